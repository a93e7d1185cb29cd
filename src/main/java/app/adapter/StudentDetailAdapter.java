/*
 * Lists students with avatar, class, seat number, name, sex and three coloured status lines:
 * account lock, face collection and fingerprint. In each status flag, only the string 1 takes the
 * first branch. Each line is rendered from HTML with a font colour around the value. Avatars use
 * the same ApiRequests URL and ImageLoader call as the account list. setStudents swaps the list
 * and redraws every row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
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

/**
 * Adapter for student details with account status
 */
public class StudentDetailAdapter extends BaseAdapter {

    Context context;
    List<Student> students;
    MyApplication app;

    public StudentDetailAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
        // Cast from the application context, so the app's Application class must be MyApplication
        // or construction throws ClassCastException.
        app = (MyApplication) context.getApplicationContext();
    }

    public void setStudents(List<Student> students) {
        this.students = students;
        // Replaces the reference rather than copying the list, then redraws every row.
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

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder;
        // Inflates a row and looks up all eight views only when no recycled view is offered.
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_detail, null);
            holder.statusView = (TextView) convertView.findViewById(R.id.student_row_account_status);
            holder.faceStatusView = (TextView) convertView.findViewById(R.id.student_row_face_status);
            holder.fingerprintStatusView = (TextView) convertView.findViewById(R.id.student_row_fingerprint_status);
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
        // The default avatar bitmap is decoded from resources on every call and passed along with
        // the school and student ids.
        ImageLoader.getInstance().display(context, holder.avatarView, app.getSchoolOrRedirect().getSchool_id(), students.get(position).getStudent_id(),
                avatarUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_avatar_default));

        holder.classNameView.setText(students.get(position).getClass_name());

        // A non-empty seat number gets a suffix character appended. An empty or null one is
        // replaced by two spaces, which also clears any seat left on a recycled row.
        if (!TextUtils.isEmpty(students.get(position).getSeat_no())) {
            holder.seatNoView.setText(students.get(position).getSeat_no() + "号");
        } else {
            holder.seatNoView.setText("  ");
        }

        holder.nameView.setText(students.get(position).getStudent_name());
        holder.sexView.setText(students.get(position).getSex());

        // An is_lock of 1 shows the value in #FF0000, and anything else shows it in #86AF44.
        // Because equals is called on each of these flags, none of the three getters may return
        // null.
        if (students.get(position).getIs_lock().equals("1")) {
            // Html.fromHtml turns the font tag into a coloured span, so only the value after the
            // label takes the colour.
            holder.statusView.setText(Html.fromHtml("账号状态:<font color='#FF0000'>锁定</font>"));
        } else {
            holder.statusView.setText(Html.fromHtml("账号状态:<font color='#86AF44'>正常</font>"));
        }

        // The colours are the reverse of the lock line: a value of 1 shows #86AF44, and anything
        // else shows #FF0000.
        if (students.get(position).getFace_collect_state().equals("1")) {
            holder.faceStatusView.setText(Html.fromHtml("人脸采集:<font color='#86AF44'>有</font>"));
        } else {
            holder.faceStatusView.setText(Html.fromHtml("人脸采集:<font color='#FF0000'>无</font>"));
        }

        // Same rule as the face line: 1 shows #86AF44, and any other value shows #FF0000.
        if (students.get(position).getUser_fingerprint().equals("1")) {
            holder.fingerprintStatusView.setText(Html.fromHtml("指纹:<font color='#86AF44'>有</font>"));
        } else {
            holder.fingerprintStatusView.setText(Html.fromHtml("指纹:<font color='#FF0000'>无</font>"));
        }

        return convertView;
    }

    static class StudentViewHolder {
        TextView statusView;
        TextView faceStatusView;
        TextView fingerprintStatusView;
        TextView sexView;
        TextView nameView;
        TextView seatNoView;
        TextView classNameView;
        ImageView avatarView;
    }
}
