/*
 * Shows students for a seating screen in two modes switched by setSelectMode. In select mode a row
 * shows the photo view and the seat number joined with the name. In the other mode a row shows
 * only the seat number. Rows reuse a view holder. Every bind requests the photo through
 * ImageLoader, using a URL from ApiRequests.studentPhotoUrl and keyed by school and student id.
 * The same context and list also go to BaseListAdapter.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.util.ApiRequests;
import app.image.ImageLoader;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

public class SeatStudentAdapter extends BaseListAdapter {
    private Context context;
    private List<Student> list;
    private boolean select;

    public SeatStudentAdapter(Context context, List<Student> list, boolean select) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.select = select;
        // app is set here although the field is declared below; declaration order does not affect
        // this assignment.
        this.app = (MyApplication) context.getApplicationContext();
    }
    private MyApplication app;
    static class StudentViewHolder {
        TextView nameText;
        /**
         * checkBox holds the iv_photo view, which receives the student photo in getView.
         */
        ImageView checkBox;
        TextView number;
    }

    public void setSelectMode(boolean mode) {
        this.select = mode;
        // notifyDataSetChanged rebinds visible rows so they switch mode at once.
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentViewHolder holder;
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.seat_student_data_item, null);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.number = convertView.findViewById(R.id.tv_number);
            holder.checkBox = convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        // Select mode shows photo and name text and hides the number; the other mode does the
        // reverse.
        if (select) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);
        }
        // A null or empty seat number is shown as "0", since TextUtils.isEmpty treats null as
        // empty.
        holder.number.setText(TextUtils.isEmpty(list.get(position).getSeat_no()) ? "0" : list.get(position).getSeat_no());
        // With seat "12" and name "A" the text is "12A", with no separator; without a seat number
        // the whole text is "0".
        holder.nameText.setText(!TextUtils.isEmpty(list.get(position).getSeat_no()) ? list.get(position).getSeat_no() + list.get(position).getStudent_name() : "0");
        String photoUrl = ApiRequests.studentPhotoUrl(list.get(position).getStudent_id(), app);
        // The photo is requested on every bind, even in number-only mode where the view is hidden.
        ImageLoader.getInstance().display(context, holder.checkBox, app.getSchool().getSchool_id(), list.get(position).getStudent_id(), photoUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_head_default));
        return convertView;
    }
}
