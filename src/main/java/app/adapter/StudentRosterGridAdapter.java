/*
 * Shows students in a grid; each cell has an avatar, school number, sex, name, seat number and
 * class name. The avatar URL comes from ApiRequests.studentPhotoUrl for the student's id.
 * ImageLoader receives that URL together with the school id, the student id and a bitmap decoded
 * from R.drawable.student. setStudents replaces the list and redraws the grid.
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

import app.util.ApiRequests;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;
import app.image.ImageLoader;

public class StudentRosterGridAdapter extends BaseAdapter {

    Context context;
    List<Student> students;
    /**
     * Passed to studentPhotoUrl, and supplies the school id through getSchoolOrRedirect on every
     * bind.
     */
    MyApplication app;

    public StudentRosterGridAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
        app = (MyApplication) context.getApplicationContext();
    }

    public void setStudents(List<Student> students) {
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
    public View getView(int position, View view, ViewGroup parent) {
        StudentHolder holder = null;
        if (view == null) {
            holder = new StudentHolder();
            view = LayoutInflater.from(context).inflate(R.layout.simple_text_item_2, null);
            holder.schoolNoView = view
                    .findViewById(R.id.simple_text_item_2_school_no);
            holder.sexView = view
                    .findViewById(R.id.simple_text_item_2_sex);
            holder.nameView = view
                    .findViewById(R.id.simple_text_item_2_name);
            holder.seatView = view
                    .findViewById(R.id.simple_text_item_2_seat);
            holder.classView = view
                    .findViewById(R.id.simple_text_item_2_class);
            holder.avatarView = view
                    .findViewById(R.id.simple_text_item_2_avatar);
            view.setTag(holder);
        } else {
            holder = (StudentHolder) view.getTag();
        }

        // 图像地址
        String photoUrl = ApiRequests.studentPhotoUrl(students.get(position)
                .getStudent_id(), app);
        // Besides the URL, display receives the school id, the student id and a bitmap decoded
        // from resources on every bind.
        ImageLoader.getInstance().display(context,holder.avatarView, app.getSchoolOrRedirect().getSchool_id(), students
                        .get(position).getStudent_id(), photoUrl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.student));

        // 学号
        holder.schoolNoView.setText(students.get(position).getSchool_no());
        // 性别
        holder.sexView.setText(students.get(position).getSex());
        // 姓名
        holder.nameView.setText(students.get(position).getStudent_name());
        // 座号
        if (!TextUtils.isEmpty(students.get(position).getSeat_no())) {
            holder.seatView.setText(students.get(position).getSeat_no());
        } else {
            // An empty or null seat number writes an empty string, so a recycled cell never keeps
            // the previous student's seat.
            holder.seatView.setText("");
        }
        // 班级名
        holder.classView.setText(students.get(position).getClass_name());

        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter; each one caches a cell's six views in
     * the view's tag.
     */
    static class StudentHolder {
        TextView schoolNoView;
        TextView sexView;
        TextView nameView;
        TextView seatView;
        TextView classView;
        ImageView avatarView;
    }
}
