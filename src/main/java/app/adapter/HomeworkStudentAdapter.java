/*
 * Shows one student per row on a homework screen, in one of three layouts chosen by the type
 * string given at construction. Type "0" fills the left block with photo, seat and name, and an
 * optional major. Type "1" fills the right block with seat and name plus status text. Type "2"
 * fills the bottom block with the seat number and status text. After the layout is chosen, a
 * second switch on the student's homework_status sets the label, colours and backgrounds that all
 * three layouts share. Photos come from a URL built by ApiRequests and load through the
 * ImageLoader singleton, keyed by school id and student id.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class HomeworkStudentAdapter extends BaseAdapter {
    private Context context;
    private List<Student> students;
    /**
     * Expected to be "0", "1" or "2". Any other value skips every layout branch, so the block
     * visibilities stay as inflated or as the recycled row last had them.
     */
    private String type;
    /**
     * The cast needs the context's application object to be a MyApplication. If it is not,
     * construction throws ClassCastException.
     */
    private MyApplication app;

    public HomeworkStudentAdapter(Context context, List<Student> students, String type) {
        this.context = context;
        this.students = students;
        this.type = type;
        this.app = (MyApplication) context.getApplicationContext();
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
        HomeworkViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HomeworkViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_homework_item, null);
            viewHolder.photo = convertView.findViewById(R.id.imageView);
            viewHolder.statusLabel = convertView.findViewById(R.id.txt_status_label);
            viewHolder.nameText = convertView.findViewById(R.id.txt_name);
            viewHolder.leftBlock = convertView.findViewById(R.id.layout_left);
            viewHolder.majorText = convertView.findViewById(R.id.txt_major);
            viewHolder.rightNameText = convertView.findViewById(R.id.txt_right_name);
            viewHolder.rightStatusText = convertView.findViewById(R.id.txt_right_status);
            viewHolder.rightBlock = convertView.findViewById(R.id.layout_right);
            viewHolder.scoreText = convertView.findViewById(R.id.txt_score);
            viewHolder.scoreStatusText = convertView.findViewById(R.id.txt_score_status);
            viewHolder.bottomBlock = convertView.findViewById(R.id.layout_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeworkViewHolder) convertView.getTag();
        }

        // Type "0" shows only the left block with photo, name, status label and optional major.
        if ("0".equals(type)) {
            // 显示左侧内容
            viewHolder.leftBlock.setVisibility(View.VISIBLE);
            viewHolder.rightBlock.setVisibility(View.GONE);
            viewHolder.bottomBlock.setVisibility(View.GONE);

            viewHolder.leftBlock.setVisibility(View.VISIBLE);
            viewHolder.rightBlock.setVisibility(View.GONE);
            viewHolder.bottomBlock.setVisibility(View.GONE);
            // The photo URL is built from the student id and the application object before any
            // view is filled.
            String url = ApiRequests.studentPhotoUrl(students.get(position).getStudent_id(), app);
            viewHolder.statusLabel.setText(students.get(position).getHomework_status_text());
            // A null major makes isEmpty throw. The catch then hides majorText, the same as for an
            // empty major.
            try {
                if (students.get(position).getGaokao_major().isEmpty()) {
                    viewHolder.majorText.setVisibility(View.GONE);
                } else {
                    viewHolder.majorText.setVisibility(View.VISIBLE);
                    viewHolder.majorText.setText(students.get(position).getGaokao_major());
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.majorText.setVisibility(View.GONE);
            }
            // 学生姓名带座号
            viewHolder.nameText.setText(students.get(position).getSeat_no() + "-" + students.get(position).getStudent_name());
            // Names longer than three characters get 12 sp text instead of 14 sp. A four-character
            // name takes the smaller size and a three-character name the larger.
            if (students.get(position).getStudent_name().length() > 3)
                viewHolder.nameText.setTextSize(12);
            else
                viewHolder.nameText.setTextSize(14);
            // The default bitmap is decoded from resources on every bind and passed in as the
            // placeholder. Any exception from the loader, or from getSchoolOrRedirect, is printed
            // and swallowed, so the row still shows without a photo.
            try {
                ImageLoader.getInstance().display(context, viewHolder.photo, app.getSchoolOrRedirect().getSchool_id(),
                        students.get(position).getStudent_id(), url, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_default1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("1".equals(type)) {
            // 显示右侧内容
            viewHolder.leftBlock.setVisibility(View.GONE);
            viewHolder.rightBlock.setVisibility(View.VISIBLE);
            viewHolder.bottomBlock.setVisibility(View.GONE);

            viewHolder.leftBlock.setVisibility(View.GONE);
            viewHolder.rightBlock.setVisibility(View.VISIBLE);
            viewHolder.bottomBlock.setVisibility(View.GONE);

            // Type "1" shows only the right block. Its status text is later styled by the
            // homework_status switch.
            viewHolder.rightStatusText.setText(students.get(position).getHomework_status_text());
            viewHolder.rightNameText.setText(students.get(position).getSeat_no() + "-" + students.get(position).getStudent_name());
            if (students.get(position).getStudent_name().length() > 3)
                viewHolder.rightNameText.setTextSize(12);
            else
                viewHolder.rightNameText.setTextSize(14);
        } else if ("2".equals(type)) {
            // 显示底部内容
            viewHolder.leftBlock.setVisibility(View.GONE);
            viewHolder.rightBlock.setVisibility(View.GONE);
            viewHolder.bottomBlock.setVisibility(View.VISIBLE);

            viewHolder.leftBlock.setVisibility(View.GONE);
            viewHolder.rightBlock.setVisibility(View.GONE);
            viewHolder.bottomBlock.setVisibility(View.VISIBLE);

            // In type "2" the score view shows the seat number, not a score. Its status text may
            // be cleared again below when the status is "0".
            viewHolder.scoreText.setText(students.get(position).getSeat_no());
            viewHolder.scoreStatusText.setText(students.get(position).getHomework_status_text());
        }
        // 根据status设置背景和文字颜色
        if ("0".equals(students.get(position).getHomework_status())) {
            viewHolder.statusLabel.setVisibility(View.GONE);
            viewHolder.rightStatusText.setBackgroundResource(R.drawable.status_go);
            viewHolder.rightStatusText.setTextColor(context.getResources().getColor(R.color.unselected));
            viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.unselected));
            viewHolder.scoreStatusText.setTextColor(context.getResources().getColor(R.color.unselected));
            viewHolder.scoreStatusText.setText("");
            viewHolder.bottomBlock.setBackgroundResource(R.drawable.status_go_bg);
        } else if ("1".equals(students.get(position).getHomework_status())) {
            viewHolder.statusLabel.setVisibility(View.VISIBLE);
            viewHolder.statusLabel.setBackgroundResource(R.color.color_green);
            viewHolder.rightStatusText.setBackgroundResource(R.drawable.status_gone);
            viewHolder.rightStatusText.setTextColor(context.getResources().getColor(R.color.selected));
            viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.selected));
            viewHolder.scoreStatusText.setTextColor(context.getResources().getColor(R.color.color_green));
            viewHolder.bottomBlock.setBackgroundResource(R.drawable.status_gone_bg);
        } else if ("2".equals(students.get(position).getHomework_status())) {
            viewHolder.statusLabel.setVisibility(View.VISIBLE);
            viewHolder.statusLabel.setBackgroundResource(R.color.grey);
            viewHolder.rightStatusText.setBackgroundResource(R.drawable.status_over);
            viewHolder.rightStatusText.setTextColor(context.getResources().getColor(R.color.selected));
            viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.selected));
            viewHolder.scoreStatusText.setTextColor(context.getResources().getColor(R.color.grey));
            viewHolder.bottomBlock.setBackgroundResource(R.drawable.status_over_bg);
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. One holder caches the views of all three
     * layouts, because each row inflates all three blocks.
     */
    private static class HomeworkViewHolder {
        ImageView photo;
        TextView statusLabel;
        TextView majorText;
        TextView nameText;
        TextView rightNameText, rightStatusText;
        TextView scoreText, scoreStatusText;
        LinearLayout bottomBlock;
        LinearLayout leftBlock;
        LinearLayout rightBlock;
    }
}
