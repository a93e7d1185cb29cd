/*
 * Lists examinations, showing only each one's invigilator name in a row that is reused through a
 * holder kept in the view's tag.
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
import xzd.xiaozhida.com.bean.Examination;

public class ExaminationAdapter extends BaseListAdapter {

    private List<Examination> exams;
    private Context context;

    public ExaminationAdapter(Context context, List<Examination> exams) {
        // The list goes to BaseListAdapter and is also kept in this class; getView reads it
        // through the field.
        super(context, exams);
        this.context = context;
        this.exams = exams;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ExaminationViewHolder holder;
        View convertView = view;
        // A row is inflated only when no recycled view is given; otherwise the tag supplies the
        // cached TextView.
        if (convertView == null) {
            holder = new ExaminationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examination, null);
            holder.invigilatorView = convertView.findViewById(R.id.item_list_examination_invigilator);
            convertView.setTag(holder);
        } else {
            holder = (ExaminationViewHolder) convertView.getTag();
        }
        holder.invigilatorView.setText(exams.get(i).getExam_invigilate_name());
        return convertView;
    }

    class ExaminationViewHolder {
        TextView invigilatorView;
    }

}
