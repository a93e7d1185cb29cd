/*
 * Lists students with an abnormal record, one row each: photo, class, seat number, name, sex,
 * school number and abnormal value. The photo URL comes from ApiRequests.studentPhotoUrl, and
 * ImageLoader loads it keyed by school and student id, with a bundled default image as fallback.
 * Views are cached in a static holder stored in each row's tag.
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
import app.image.ImageLoader;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

public class SeatAbnormalityStudentAdapter extends BaseAdapter {

    List<Student> students;
    Context context;
    MyApplication app;

    public SeatAbnormalityStudentAdapter(Context context, List<Student> students) {
        this.context = context;
        this.students = students;
        // The application context must be a MyApplication, or the cast throws.
        app = (MyApplication) this.context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int i) {
        return students.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        StudentViewHolder holder;
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student7, null);
            holder.avatarView = convertView.findViewById(R.id.iv_avatar);
            holder.classNameView = convertView.findViewById(R.id.tv_class_name);
            holder.seatView = convertView.findViewById(R.id.tv_seat_no);
            holder.studentNameView = convertView.findViewById(R.id.tv_student_name);
            holder.sexView = convertView.findViewById(R.id.tv_student_sex);
            holder.schoolNoView = convertView.findViewById(R.id.tv_school_no);
            holder.abnormalView = convertView.findViewById(R.id.tv_student_abnormal);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        // The URL and the ImageLoader call both use the same student id; the default bitmap is
        // decoded again from resources on every getView call.
        String url = ApiRequests.studentPhotoUrl(students.get(i).getStudent_id(), app);

        //学生头像
        ImageLoader.getInstance().display(context, holder.avatarView,
                app.getSchoolOrRedirect().getSchool_id(), students.get(i).getStudent_id(), url,
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_photo_default));
        holder.schoolNoView.setText("学号  " + students.get(i).getSchool_no());
        // TextUtils.isEmpty covers both null and "", so either case shows four spaces instead of a
        // seat; e.g. seat "12" shows "12号".
        if (!TextUtils.isEmpty(students.get(i).getSeat_no())) {
            holder.seatView.setText( students.get(i).getSeat_no() + "号");
        } else {
            holder.seatView.setText("    ");
        }
        holder.studentNameView.setText(students.get(i).getStudent_name());
        holder.classNameView.setText(students.get(i).getClass_name());
        holder.sexView.setText(students.get(i).getSex());
        // The iszero value is shown as given after the "异常:" label, without any formatting.
        holder.abnormalView.setText("异常:"+students.get(i).getIszero());
        return convertView;
    }

    static class StudentViewHolder {
        ImageView avatarView;//头像
        TextView studentNameView;//学生姓名
        TextView classNameView;//班级名称
        TextView seatView;
        TextView schoolNoView;
        TextView sexView;
        TextView abnormalView;

    }
}
