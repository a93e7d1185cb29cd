/*
 * Lists examinations, one TextView per ExaminationListModel, showing the course name followed by
 * the date and time range in parentheses. BaseListAdapter receives the same context and list; this
 * class keeps its own references to them for use in getView.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ExaminationListModel;

/**
 * @ClassName ExamListAdapter
 * @Description 考试列表
 */
public class ExamListAdapter extends BaseListAdapter {

    Context context;
    List<ExaminationListModel> exams;

    public ExamListAdapter(Context context, List<ExaminationListModel> exams) {
        super(context, exams);
        this.context = context;
        this.exams = exams;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamHolder holder;
        if (convertView == null) {
            holder = new ExamHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_examination, null);
            holder.courseView = convertView.findViewById(R.id.name_text);
            convertView.setTag(holder);
        } else {
            holder = (ExamHolder) convertView.getTag();
        }
        // String concatenation turns a null getter result into the text "null". Example: course A
        // with date D, begin 9:00 and end 11:00 reads "A(D 9:00-11:00)".
        holder.courseView.setText(exams.get(position).getCourse_name() + "(" + exams.get(position).getExam_date() + " " + exams.get(position).getExam_begin_time() + "-" + exams.get(position).getExam_end_time() + ")");
        return convertView;
    }

    class ExamHolder {
        TextView courseView;
    }

}
