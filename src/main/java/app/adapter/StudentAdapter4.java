package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

/**
 * List-mode partner of StudentAdapter3: one line per student with the photo, then name, school
 * number, sex, seat and class.
 */
public class StudentAdapter4 extends StudentAdapter3 {

    public StudentAdapter4(Context context, List<Student> students) {
        super(context, students);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RowHolder holder;
        if (view == null) {
            holder = new RowHolder();
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (10 * density);
            row.setPadding(pad, pad, pad, pad);
            holder.avatarView = new ImageView(context);
            int size = (int) (40 * density);
            row.addView(holder.avatarView, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            holder.nameView = new TextView(context);
            holder.nameView.setTextSize(16);
            holder.nameView.setTextColor(Color.parseColor("#333333"));
            holder.infoView = new TextView(context);
            holder.infoView.setTextSize(13);
            holder.infoView.setTextColor(Color.parseColor("#999999"));
            texts.addView(holder.nameView);
            texts.addView(holder.infoView);
            row.addView(texts);
            row.setTag(holder);
            view = row;
        } else {
            holder = (RowHolder) view.getTag();
        }
        Student student = students.get(position);
        String photoUrl = ApiRequests.studentPhotoUrl(student.getStudent_id(), app);
        ImageLoader.getInstance().display(context, holder.avatarView, app.getSchoolOrRedirect().getSchool_id(),
                student.getStudent_id(), photoUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.student));
        holder.nameView.setText(student.getStudent_name());
        holder.infoView.setText(nonNull(student.getSchool_no()) + "  " + nonNull(student.getSex()) + "  "
                + nonNull(student.getSeat_no()) + "  " + nonNull(student.getClass_name()));
        return view;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static class RowHolder {
        ImageView avatarView;
        TextView nameView, infoView;
    }
}
