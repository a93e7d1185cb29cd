/*
 * Lists proctoring assignments, one row per Proctor showing exam name, place, teacher, date and a
 * begin-end time range. It extends BaseListAdapter, passing it the same context and list, and
 * keeps its own references to both for building rows. Rows reuse a holder kept in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.Proctor;
import xzd.xiaozhida.com.R;

public class ProctorAdapter extends BaseListAdapter {

    List<Proctor> proctors;
    Context context;

    public ProctorAdapter(Context context, List<Proctor> proctors) {
        super(context, proctors);
        // Kept here as well because getView reads these two fields directly.
        this.context = context;
        this.proctors = proctors;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProctorViewHolder holder;
        // Inflates a row and looks up its five text views only when no recycled view is offered.
        if (convertView == null) {
            holder = new ProctorViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_proctor, null);
            holder.kaoshiNameView = (TextView) convertView.findViewById(R.id.exam_name_view);
            holder.examPlaceView = (TextView) convertView.findViewById(R.id.exam_place_view);
            holder.teacherView = (TextView) convertView.findViewById(R.id.proctor_teacher_view);
            holder.examDateView = (TextView) convertView.findViewById(R.id.exam_date_view);
            holder.examTimeView = (TextView) convertView.findViewById(R.id.item_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ProctorViewHolder) convertView.getTag();
        }

        holder.kaoshiNameView.setText(proctors.get(position).getKaoshi_name());
        // The place is wrapped in brackets after a fixed prefix. String concatenation turns a null
        // place into the word null inside the brackets.
        holder.examPlaceView.setText("[原 " + proctors.get(position).getExam_place() + "]");
        holder.teacherView.setText(proctors.get(position).getTeacher_name());
        holder.examDateView.setText(proctors.get(position).getExam_date());
        // Joined with a hyphen, so a begin of 08:00 and an end of 09:30 display as 08:00-09:30.
        holder.examTimeView.setText(proctors.get(position).getExam_begin_time() + "-" + proctors.get(position).getExam_end_time());

        return convertView;
    }

    class ProctorViewHolder {
        TextView kaoshiNameView;
        TextView examPlaceView;
        TextView teacherView;
        TextView examDateView;
        TextView examTimeView;
    }
}
