/*
 * Lists student accounts with avatar, school number, sex, name, seat number, class name and a lock
 * icon. The avatar URL is built by ApiRequests from the student id. ImageLoader is then asked to
 * display it, given the school id, the student id and a default avatar bitmap. setStudents swaps
 * the backing list and redraws, and rows reuse a holder kept in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.R;

public class StudentAccountAdapter extends BaseAdapter {

    Context context;
    List<Student> students;
    private final MyApplication app;

    public StudentAccountAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
        // Cast from the application context, so the app's Application class must be MyApplication
        // or construction throws ClassCastException.
        app = (MyApplication) context.getApplicationContext();
    }

    public void setStudents(List<Student> students) {
        // Replaces the reference rather than copying the list, then redraws every row.
        this.students = students;
        notifyDataSetChanged();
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder;
        // Inflates a row and looks up all seven views only when no recycled view is offered.
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_account, null);
            holder.lockIconView = (TextView) convertView.findViewById(R.id.student_row_lock_icon);
            holder.schoolNoView = (TextView) convertView.findViewById(R.id.student_row_school_no);
            holder.sexView = (TextView) convertView.findViewById(R.id.student_row_sex);
            holder.nameView = (TextView) convertView.findViewById(R.id.student_row_name);
            holder.seatNoView = (TextView) convertView.findViewById(R.id.student_row_seat_no);
            holder.classNameView = (TextView) convertView.findViewById(R.id.student_row_class_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.student_row_avatar);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }

        String avatarUrl = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(), app);
        // The default avatar bitmap is decoded from resources on every getView call and passed
        // with the school and student ids.
        ImageLoader.getInstance().display(context, holder.avatarView, app.getSchoolOrRedirect().getSchool_id(), students.get(position).getStudent_id(),
                avatarUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_avatar_default));

        holder.schoolNoView.setText(students.get(position).getSchool_no());
        holder.sexView.setText(students.get(position).getSex());
        holder.nameView.setText(students.get(position).getStudent_name());

        // TextUtils.isEmpty covers both null and empty seat numbers. Either one clears the field
        // explicitly, so a recycled row never shows the previous student's seat.
        if (!TextUtils.isEmpty(students.get(position).getSeat_no())) {
            holder.seatNoView.setText(students.get(position).getSeat_no());
        } else {
            holder.seatNoView.setText("");
        }

        holder.classNameView.setText(students.get(position).getClass_name());

        // Only the exact string 1 counts as locked, and any other value hides the icon. Because
        // equals is called on the value, getIs_lock must not return null.
        if (students.get(position).getIs_lock().equals("1")) {
            holder.lockIconView.setVisibility(View.VISIBLE);
        } else {
            holder.lockIconView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class StudentViewHolder {
        TextView lockIconView;
        TextView schoolNoView;
        TextView sexView;
        TextView nameView;
        TextView seatNoView;
        TextView classNameView;
        ImageView avatarView;
    }
}
