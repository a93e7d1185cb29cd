/*
 * Lists students with photo, name and seat number, plus two row actions: calling the guardian and
 * opening FaqiTongzhi. The call button shows the active icon only when a guardian mobile is
 * present. callGuardian dials the first entry of a comma-separated list through PhoneCaller.
 * openNotify passes the adapter's type, flag "2" and the student to FaqiTongzhi. The class and its
 * constructor are package-private, so only app.adapter code can use it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import app.util.PhoneCaller;
import app.image.ImageLoader;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.FaqiTongzhi;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

class StudentContactAdapter extends BaseAdapter {
    Context context;
    List<Student> students;
    String type;
    MyApplication app;

    StudentContactAdapter(Context context, List<Student> students, String type) {
        this.context = context;
        this.students = students;
        this.type = type;
        // The cast requires the application object to be a MyApplication.
        this.app = (MyApplication) context.getApplicationContext();
    }

    static class StudentViewHolder {
        TextView nameText;
        ImageView photoView;
        ImageView callButton;
        ImageView notifyButton;
    }

    /**
     * Does nothing when the mobile is null or empty; for "A,B" only "A" is dialed.
     */
    private void callGuardian(int position, View view) {
        if (!TextUtils.isEmpty(students.get(position).getGuardian_mobile())) {
            String guardianMobile;
            if (students.get(position).getGuardian_mobile().contains(",")) {
                guardianMobile = students.get(position).getGuardian_mobile().split(",")[0];
            } else {
                guardianMobile = students.get(position).getGuardian_mobile();
            }
            PhoneCaller.callPhone(context, guardianMobile);
        }
    }

    private void openNotify(int position, View view) {
        Intent intent = new Intent(context, FaqiTongzhi.class);
        intent.putExtra("type", type);
        // type comes unchanged from the constructor; flag is always "2" from this adapter.
        intent.putExtra("flag", "2");
        intent.putExtra("student", students.get(position));
        context.startActivity(intent);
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
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder;
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_student_view, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_student_photo);
            holder.callButton = (ImageView) convertView.findViewById(R.id.iv_call);
            holder.notifyButton = (ImageView) convertView.findViewById(R.id.iv_notify);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        // Name "A" with seat "5" renders as "A-5号".
        holder.nameText.setText(students.get(position).getStudent_name() + "-" + students.get(position).getSeat_no() + "号");
        // The photo URL is rebuilt from the student id on each bind and passed with the school id
        // to ImageLoader.
        String photoUrl = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(), app);
        ImageLoader.getInstance().display(context, holder.photoView, app.getSchool().getSchool_id(),
                students.get(position).getStudent_id(), photoUrl,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.student_head_default));
        //call
        if (TextUtils.isEmpty(students.get(position).getGuardian_mobile())) {
            holder.callButton.setImageResource(R.drawable.icon_call);
        } else {
            holder.callButton.setImageResource(R.drawable.icon_call_active);
        }
        // Listeners are rebound with the current position so a recycled row acts on the student it
        // now shows.
        holder.callButton.setOnClickListener(i -> callGuardian(position, i));
        //notify
        holder.notifyButton.setOnClickListener(i -> openNotify(position, i));
        return convertView;
    }
}
