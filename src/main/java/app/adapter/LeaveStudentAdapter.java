/*
 * Lists students on leave with an avatar, seat-and-name text and an attendance badge. getView
 * reuses rows through a tagged holder and styles the badge from the attendance status string. It
 * then asks the shared ImageLoader to load the photo at the URL that ApiRequests builds from the
 * student id, with a bundled default bitmap.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.util.ApiRequests;

import app.image.ImageLoader;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.MyImageView;
import xzd.xiaozhida.com.bean.Leave;

public class LeaveStudentAdapter extends BaseAdapter {

    Context context;
    List<Leave> leaves;
    private MyApplication application;

    public LeaveStudentAdapter(Context context, List<Leave> leaves) {
        this.context = context;
        this.leaves = leaves;
        application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaveViewHolder holder;
        if (convertView == null) {
            holder = new LeaveViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_student, null);
            holder.avatarView = convertView.findViewById(R.id.item_list_leave_avatar);
            // This id is looked up in item_leave_student, so that layout has to define it.
            holder.seatNameView = convertView.findViewById(R.id.item_list_classmanage_details_name);
            holder.attendanceView = convertView.findViewById(R.id.item_list_leave_attendance);
            convertView.setTag(holder);
        } else {
            holder = (LeaveViewHolder) convertView.getTag();
        }
        // Seat number and name are joined with no separator; for example, seat 5 gives 5 followed
        // directly by the name.
        holder.seatNameView.setText(leaves.get(position).getSeat_no() + leaves.get(position).getStudent_name());
        holder.attendanceView.setText(leaves.get(position).getAttendance_status());
        // Only the exact status 请假逾期 gets the overdue background; every other value uses the
        // selected tag background.
        holder.attendanceView.setBackgroundResource(leaves.get(position).getAttendance_status().equals("请假逾期") ? R.drawable.leave_overdue_badge_bg : R.drawable.tag_bg_selected);
        // An empty status hides the badge with INVISIBLE, which keeps its space in the row, unlike
        // GONE.
        holder.attendanceView.setVisibility(leaves.get(position).getAttendance_status().equals("") ? View.INVISIBLE : View.VISIBLE);
        String mAvatarUrl = ApiRequests.studentPhotoUrl(leaves.get(position).getStudent_id(), application);
        // Unlike in DormitoryAdapter, no try/catch wraps this call, so any exception from the
        // school lookup or image load reaches the caller of getView.
        ImageLoader.getInstance().display(context, holder.avatarView, application.getSchoolOrRedirect().getSchool_id(), leaves.get(position).getStudent_id(), mAvatarUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_avatar_default));
        return convertView;
    }

    static class LeaveViewHolder {
        MyImageView avatarView;
        TextView seatNameView, attendanceView;
    }

}
