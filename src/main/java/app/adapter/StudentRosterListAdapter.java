/*
 * Reuses StudentRosterGridAdapter's list, count, item and id handling and overrides only getView
 * to draw a one-line row. Each row binds three views: the avatar, the name, and an info line that
 * joins school number, sex, seat and class.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

/**
 * List-mode partner of StudentRosterGridAdapter: one line per student with the photo, then name, school
 * number, sex, seat and class.
 */
public class StudentRosterListAdapter extends StudentRosterGridAdapter {

    public StudentRosterListAdapter(Context context, List<Student> students) {
        super(context, students);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RowHolder holder;
        // Recycled views come only from this adapter's getView, so the tag is always a RowHolder.
        if (view == null) {
            holder = new RowHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_student_line, null);
            holder.avatarView = (ImageView) view.findViewById(R.id.student_line_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.student_line_name);
            holder.infoView = (TextView) view.findViewById(R.id.student_line_info);
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }
        Student student = students.get(position);
        String photoUrl = ApiRequests.studentPhotoUrl(student.getStudent_id(), app);
        ImageLoader.getInstance().display(context, holder.avatarView, app.getSchoolOrRedirect().getSchool_id(),
                student.getStudent_id(), photoUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.student));
        holder.nameView.setText(student.getStudent_name());
        // A null field becomes empty but its two-space separators stay, so school "1001", sex "F",
        // seat null and class "C1" give "1001  F    C1".
        holder.infoView.setText(nonNull(student.getSchool_no()) + "  " + nonNull(student.getSex()) + "  "
                + nonNull(student.getSeat_no()) + "  " + nonNull(student.getClass_name()));
        return view;
    }

    /**
     * Turns null into "" so the concatenation never shows the text "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static class RowHolder {
        ImageView avatarView;
        TextView nameView, infoView;
    }
}
