/*
 * Shows each Student as a seat label, with a style that marks selection. An empty seat number is
 * shown as seat "0". Selected students get the class_background2 drawable with black text, and the
 * others get the normal item drawable with orange text. Selection is read from each Student on
 * every bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class SeatNumberAdapter extends BaseAdapter {

    List<Student> students;

    Context context;

    public SeatNumberAdapter(Context context, List<Student> students) {
        this.context = context;

        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            // Inflated without a parent, so the root's XML layout params are not applied.
            v = LayoutInflater.from(context).inflate(R.layout.seat_item, null);

            viewHolder.seatView = (TextView) v.findViewById(R.id.seat_seat);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // getSeat_no must be non-null, since isEmpty is called on it directly. For example, ""
        // gives "0号" and "7" gives "7号".
        viewHolder.seatView.setText((students.get(position).getSeat_no().isEmpty() ? "0" : students.get(position).getSeat_no()) + "号");

        // Both branches reset the background and the color, so a recycled label never carries the
        // previous student's style.
        if (students.get(position).isSelect()) {
            viewHolder.seatView.setBackgroundResource(R.drawable.class_background2);
            viewHolder.seatView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            viewHolder.seatView.setBackgroundResource(R.drawable.grade_item_bg_normal);
            viewHolder.seatView.setTextColor(context.getResources().getColor(R.color.orange));
        }

        return v;
    }

    class ViewHolder {
        TextView seatView;
    }
}
