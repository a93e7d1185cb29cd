/*
 * Shows each student's attendance in one of three row styles chosen by the mode string. "0" shows
 * an avatar, a seat-and-name label and a status view; "1" shows a name and a state view; "2" shows
 * a seat number and a state view. getView makes one of three layouts in a shared item layout
 * visible and fills only that layout's views, then colours views of all three layouts from the
 * attendance state regardless of mode. setMode switches the style of every row at once by
 * rebinding the list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

/**
 * 学生签到情况
 *
 */
public class StudentAttendanceAdapter extends BaseAdapter {
    private Context context;
    private List<Student> students;
    /**
     * One of "0", "1" or "2"; any other value leaves the three layouts with whatever visibility
     * the row had from inflation or a previous bind.
     */
    private String mode;
    /**
     * The application context, cast to MyApplication, used for the avatar URL and the school id
     * passed to ImageLoader.
     */
    MyApplication app;

    public StudentAttendanceAdapter(Context _context, List<Student> _students,String _mode) {
        this.context = _context;
        this.students = _students;
        this.mode = _mode;
        this.app = (MyApplication) _context.getApplicationContext();
    }

    /**
     * notifyDataSetChanged makes the list call getView again for the visible rows, so the new mode
     * shows at once.
     */
    public void setMode(String _mode) {
        this.mode = _mode;
        this.notifyDataSetChanged();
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

    @SuppressLint({"InflateParams", "SetTextI18n", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder = null;
        // Views are looked up once per inflated row; recycled views bring their StudentViewHolder
        // back through the tag.
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_offline_student, null);

            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.student_avatar);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.student_attendance_status);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.student_attendance_name);
            holder.layoutZero = (LinearLayout) convertView.findViewById(R.id.layout_type_zero);
            holder.nameTopView = (TextView) convertView.findViewById(R.id.att_type_one_name);
            holder.stateTopView = (TextView) convertView.findViewById(R.id.att_type_one_state);
            holder.layoutOne = (LinearLayout) convertView.findViewById(R.id.layout_type_one);
            holder.seatView = (TextView) convertView.findViewById(R.id.att_type_two_seatnum);
            holder.stateView = (TextView) convertView.findViewById(R.id.att_type_two_state);
            holder.layoutTwo = (LinearLayout) convertView.findViewById(R.id.layout_type_two);

            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }

        // Each mode branch sets the visibility of all three layouts, so a recycled row never keeps
        // another mode's layout.
        if ("0".equals(mode)) {
            holder.layoutZero.setVisibility(View.VISIBLE);
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.GONE);
            holder.layoutZero.setVisibility(View.VISIBLE);
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.GONE);

            // 获取头像URL
            String avatar_url = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(), app);
            holder.statusView.setText(students.get(position).getAttendance_state());
            holder.nameView.setText(students.get(position).getSeat_no() + "-" + students.get(position).getStudent_name());
            // Names longer than three characters get 12sp and shorter ones 14sp. Both sizes are
            // set explicitly because the row may be recycled: a four-character name shows at 12sp,
            // a three-character one at 14sp.
            if (students.get(position).getStudent_name().length() > 3) {
                holder.nameView.setTextSize(12);
            } else {
                holder.nameView.setTextSize(14);
            }

            // 使用ImageLoader设置头像
            try {
                // Any exception from the school lookup or the image load is printed, and the row
                // is still returned.
                ImageLoader.getInstance().display(context, holder.avatarView,
                        app.getSchoolOrRedirect().getSchool_id(), students.get(position).getStudent_id(), avatar_url,
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("1".equals(mode)) {
            holder.layoutZero.setVisibility(View.GONE);
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.layoutTwo.setVisibility(View.GONE);
            holder.layoutZero.setVisibility(View.GONE);
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.layoutTwo.setVisibility(View.GONE);
            holder.stateTopView.setText(students.get(position).getAttendance_state());
            holder.nameTopView.setText(students.get(position).getSeat_no() + "-" + students.get(position).getStudent_name());
            if (students.get(position).getStudent_name().length() > 3) {
                holder.nameTopView.setTextSize(12);
            } else {
                holder.nameTopView.setTextSize(14);
            }
        } else if ("2".equals(mode)) {
            holder.layoutZero.setVisibility(View.GONE);
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.VISIBLE);
            holder.layoutZero.setVisibility(View.GONE);
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.VISIBLE);
            // Mode "2" shows the seat number alone, without the name.
            holder.seatView.setText(students.get(position).getSeat_no());
            holder.stateView.setText(students.get(position).getAttendance_state());
        }

        // 未点名
        if ("未点名".equals(students.get(position).getAttendance_state())) {
            // State styling runs after the mode branch and touches views of all three layouts. The
            // order matters because the stateView text set in mode "2" is blanked here for this
            // state.
            holder.statusView.setVisibility(View.GONE);
            holder.stateTopView.setBackgroundResource(R.drawable.shape_round_5_grey60);
            holder.stateTopView.setTextColor(context.getResources().getColor(R.color.grey60));
            // The layout's own text colour, readable on the grey no-state background
            holder.seatView.setTextColor(holder.nameView.getTextColors());
            holder.stateView.setText("");
            holder.layoutTwo.setBackgroundResource(R.drawable.icon_layout_grey60_nostate);
            // 正常、销假
        } else if ("正常".equals(students.get(position).getAttendance_state()) || "销假".equals(students.get(position).getAttendance_state())) {
            // Each coloured branch makes statusView visible again, because a recycled row may have
            // been hidden by the grey branch above.
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setBackgroundResource(R.color.green);
            holder.stateTopView.setBackgroundResource(R.drawable.shape_round_5_green);
            holder.stateTopView.setTextColor(context.getResources().getColor(R.color.white));
            holder.seatView.setTextColor(context.getResources().getColor(R.color.white));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.green));
            holder.layoutTwo.setBackgroundResource(R.drawable.green_edge_shape);
        } else if ("迟到".equals(students.get(position).getAttendance_state()) || "早退".equals(students.get(position).getAttendance_state()) || "旷课".equals(students.get(position).getAttendance_state())) {
            // The same set of properties as the green branch, in red, for these three states.
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setBackgroundResource(R.color.red);
            holder.stateTopView.setBackgroundResource(R.drawable.shape_round_5_red);
            holder.stateTopView.setTextColor(context.getResources().getColor(R.color.white));
            holder.seatView.setTextColor(context.getResources().getColor(R.color.white));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.red));
            holder.layoutTwo.setBackgroundResource(R.drawable.red_edge_shape);
        } else if ("事假".equals(students.get(position).getAttendance_state())) {
            // This state uses colorAccent for the status views and the blue shape for the mode "1"
            // state view.
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setBackgroundResource(R.color.colorAccent);
            holder.stateTopView.setBackgroundResource(R.drawable.shape_round_5_blue);
            holder.stateTopView.setTextColor(context.getResources().getColor(R.color.white));
            holder.seatView.setTextColor(context.getResources().getColor(R.color.white));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.layoutTwo.setBackgroundResource(R.drawable.blue_edge_shape);
        }
        // A state matching none of the four branches keeps the colours and visibility the row view
        // already had, which on a recycled row come from another student.
        return convertView;
    }

    private static class StudentViewHolder {
        // 头像
        ImageView avatarView;
        // 考勤状态
        TextView statusView;
        // 名字（带座号）
        TextView nameView;

        /**
         * Holds the avatar, status and name views; visible only in mode "0".
         */
        LinearLayout layoutZero;

        /**
         * Name and state views of the mode "1" layout.
         */
        TextView nameTopView;
        TextView stateTopView;

        /**
         * Visible only in mode "1".
         */
        LinearLayout layoutOne;

        /**
         * Seat and state views of the mode "2" layout.
         */
        TextView seatView;
        TextView stateView;

        /**
         * Visible only in mode "2"; its background also carries the state colour.
         */
        LinearLayout layoutTwo;
    }
}
