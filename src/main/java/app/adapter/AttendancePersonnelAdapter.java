/*
 * Feeds a list view with one name cell per attendance record, recycling rows through a holder kept
 * in each row's tag. The mode string, fixed at construction, picks the colouring. "0" gives the
 * blue style to every row, "1" colours each row by its record's select flag, and any other value
 * gives the red style to every row.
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
import xzd.xiaozhida.com.bean.AttendanceDetails;

public class AttendancePersonnelAdapter extends BaseAdapter {

    Context context;
    List<AttendanceDetails> attendances;
    /**
     * Read only by the string switch in getView, which calls hashCode on it, so a null mode throws
     * NullPointerException on the first row drawn.
     */
    String mode;

    public AttendancePersonnelAdapter(Context context, List<AttendanceDetails> teachers, String
            mode) {
        this.context = context;
        this.attendances = teachers;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int i) {
        return attendances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AttendanceHolder attendanceHolder;
        // A fresh row is inflated and its TextView is cached in a new holder. A recycled row
        // reuses the holder from its tag and skips findViewById.
        if (view == null) {
            attendanceHolder = new AttendanceHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_home_attendance_new, null);
            attendanceHolder.nameView = (TextView) view.findViewById(R.id.name_text);
            view.setTag(attendanceHolder);
        } else {
            attendanceHolder = (AttendanceHolder) view.getTag();
        }
        attendanceHolder.nameView.setText(attendances.get(position).getReal_name());

        // Every branch sets both background and text colour, because a recycled row still carries
        // the styling of whatever position it showed before.
        switch (mode) {
            case "0":
                attendanceHolder.nameView.setBackgroundResource(R.drawable.home_item_attendance_bg);
                attendanceHolder.nameView.setTextColor(context.getResources().getColor(R.color
                        .blue20));
                break;
            case "1":
                // In mode "1" a selected record gets the attendance3 background with lblue7 text.
                // An unselected record gets the same red look as the default case.
                if (attendances.get(position).isSelect()) {
                    attendanceHolder.nameView.setBackgroundResource(R.drawable.home_item_attendance3_bg);
                    attendanceHolder.nameView.setTextColor(context.getResources().getColor(R.color
                            .lblue7));
                } else {
                    attendanceHolder.nameView.setBackgroundResource(R.drawable.home_item_attendance2_bg);
                    attendanceHolder.nameView.setTextColor(context.getResources().getColor(R.color
                            .red20));
                }
                break;
            default:
                attendanceHolder.nameView.setBackgroundResource(R.drawable.home_item_attendance2_bg);
                attendanceHolder.nameView.setTextColor(context.getResources().getColor(R.color
                        .red20));
                break;
        }
        return view;
    }

    class AttendanceHolder {
        TextView nameView;

    }
}
