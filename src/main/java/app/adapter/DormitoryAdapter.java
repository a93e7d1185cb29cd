/*
 * Shows dormitory students as tiles with an avatar, a sign-in status badge and a bed-and-name
 * label. getView reuses rows through a tagged holder and builds the photo URL from the student id
 * with ApiRequests. It maps the sign status code to a badge text and colour, then hands the avatar
 * to the shared ImageLoader with the school id and a default bitmap. The MyApplication instance
 * taken from the context is passed to ApiRequests and also supplies the school.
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
import android.widget.TextView;

import java.util.List;

import app.util.ApiRequests;

import app.image.ImageLoader;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.DormitoryStudent;

public class DormitoryAdapter extends BaseAdapter {

    Context context;
    List<DormitoryStudent> students;
    MyApplication application;

    public DormitoryAdapter(Context context, List<DormitoryStudent> students) {
        this.context = context;
        this.students = students;
        // The cast expects the application object to be a MyApplication; any other type throws
        // ClassCastException here.
        application = (MyApplication) context.getApplicationContext();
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

    @SuppressLint({"SetTextI18n","InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DormitoryViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new DormitoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_dormitory_student, null);
            holder.avatarView = view.findViewById(R.id.item_list_dormitory_avatar);
            holder.statusView = view.findViewById(R.id.item_list_dormitory_status);
            holder.bedAndNameView = view.findViewById(R.id.item_list_dormitory_bedAndName);
            view.setTag(holder);
        } else {
            holder = (DormitoryViewHolder) view.getTag();
        }
        String url = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(), application);
        // An empty status hides the badge. Codes 0 (未归) and 2 (晚归) share one background, while 1
        // is 在寝 and 3 is 请假.
        if (students.get(position).getSign_status().isEmpty()) {
            holder.statusView.setVisibility(View.GONE);
        } else {
            // A code outside 0 to 3 changes nothing, so a recycled row keeps the previous
            // student's badge text, colour and visibility.
            if (students.get(position).getSign_status().equals("0")) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("未归");
                holder.statusView.setBackgroundResource(R.color.dorm_status_out_bg);
            } else if (students.get(position).getSign_status().equals("1")) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("在寝");
                holder.statusView.setBackgroundResource(R.color.dorm_status_in_bg);
            } else if (students.get(position).getSign_status().equals("2")) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("晚归");
                holder.statusView.setBackgroundResource(R.color.dorm_status_out_bg);
            } else if (students.get(position).getSign_status().equals("3")) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("请假");
                holder.statusView.setBackgroundResource(R.color.highlight_text);
            }
        }
        // The label joins the bed number and the name with 床-; for example, bed 3 gives 3床-
        // followed by the name.
        holder.bedAndNameView.setText(students.get(position).getBed_no() + "床-" + students.get(position).getStudent_name());
        // Names longer than three characters get 12sp text instead of 14sp. Both branches set a
        // size, so a recycled row never keeps the other size.
        if (students.get(position).getStudent_name().length() > 3) {
            holder.bedAndNameView.setTextSize(12f);
        } else {
            holder.bedAndNameView.setTextSize(14f);
        }
        // Any exception from the school lookup or the image load is printed and swallowed, so the
        // row is still returned without a fresh avatar.
        try {
            ImageLoader.getInstance().display(context, holder.avatarView, application.getSchoolOrRedirect().getSchool_id(), students.get(position).getStudent_id(), url, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_avatar_default));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    static class DormitoryViewHolder{
        public ImageView avatarView;
        public TextView statusView, bedAndNameView;
    }

}
