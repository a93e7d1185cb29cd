/*
 * Renders each student as one line of eight fields, each followed by four spaces: name, seat
 * number, sex, accommodation type, dormitory, floor, give_up_long and student_managerment. One
 * field is wrapped in an orange font tag and the string is parsed with Html.fromHtml. The mode,
 * set at construction or by setMode, numbers the highlighted field from 1 to 8 in that order. Rows
 * are recycled through a holder kept in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class BoarderStudentAdapter extends BaseAdapter {

    Context context;
    List<Student> students;
    /**
     * Only values 1 to 8 set any text. Any other value matches no case, so a recycled row keeps
     * the previous student's line and a new row keeps the layout's own text.
     */
    int mode;

    public BoarderStudentAdapter(Context context, List<Student> students, int mode) {
        this.context = context;
        this.students = students;
        this.mode = mode;
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so every row shows the new
     * highlight. Adapter notifications reach the list view, so this belongs on the UI thread.
     */
    public void setMode(int mode) {
        this.mode = mode;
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
        StudentHolder studentHolder;
        if (convertView == null) {
            studentHolder = new StudentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.student_item8, null);
            studentHolder.infoView = (TextView) convertView.findViewById(R.id.student_info);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.head_image);
            convertView.setTag(studentHolder);
        } else {
            studentHolder = (StudentHolder) convertView.getTag();
        }

        // the mode selects which field is highlighted
        switch (mode) {
            // Mode 1 colours the name and the gap after it. For a name N and seat 12 the string
            // begins "<font color='#F7963F'>N    </font>12    ". A null field is concatenated as
            // the text "null".
            case 1:
                studentHolder.infoView.setText(Html.fromHtml("<font color='#F7963F'>" +
                        students.get(position).getStudent_name() + "    </font>" + students
                        .get(position).getSeat_no() + "    " + students.get(position).getSex() +
                        "    " + students.get(position).getAccommodation_type() + "    " +
                        students.get(position).getDormitory() + "    " + students.get(position)
                        .getFloor() + "    " + students.get(position).getGive_up_long() + "    " +
                        students.get(position).getStudent_managerment()));
                break;
            // Mode 2 opens the font tag after the name's gap and closes it after the seat number's
            // gap.
            case 2:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    <font color='#F7963F'>" + students.get(position)
                        .getSeat_no() + "    </font>" + students.get(position).getSex() + "    " +
                        students.get(position).getAccommodation_type() + "    " + students.get
                        (position).getDormitory() + "    " + students.get(position).getFloor() +
                        "    " + students.get(position).getGive_up_long() + "    " + students.get
                        (position).getStudent_managerment()));
                break;
            // Mode 3 colours the sex. The closing tag sits in its own literal after the gap, which
            // gives the same markup as the other cases.
            case 3:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    " + students.get(position).getSeat_no() +
                        "    <font color='#F7963F'>" + students.get(position).getSex() + "    " +
                        "</font>" + students.get(position).getAccommodation_type() + "    " + students
                        .get(position).getDormitory() + "    " + students.get(position).getFloor
                        () + "    " + students.get(position).getGive_up_long() + "    " + students
                        .get(position).getStudent_managerment()));
                break;
            // Mode 4 colours the accommodation type.
            case 4:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    " + students.get(position).getSeat_no() +
                        "    " + students.get(position).getSex() + "    <font color='#F7963F'>" +
                        students.get(position).getAccommodation_type() + "    </font>" + students
                        .get(position).getDormitory() + "    " + students.get(position).getFloor
                        () + "    " + students.get(position).getGive_up_long() + "    " + students
                        .get(position).getStudent_managerment()));
                break;
            // Mode 5 colours the dormitory.
            case 5:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    " + students.get(position).getSeat_no() +
                        "    " + students.get(position).getSex() + "    " + students.get(position)
                        .getAccommodation_type() + "    <font color='#F7963F'>" + students.get
                        (position).getDormitory() + "    </font>" + students.get(position)
                        .getFloor() + "    " + students.get(position).getGive_up_long() + "    "
                        + students.get(position).getStudent_managerment()));
                break;

            // Mode 6 colours the floor.
            case 6:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    " + students.get(position).getSeat_no() +
                        "    " + students.get(position).getSex() + "    " + students.get(position)
                        .getAccommodation_type() + "    " + students.get(position).getDormitory
                        () + "    <font color='#F7963F'>" + students.get(position).getFloor() +
                        "    </font>" + students.get(position).getGive_up_long() + "    " +
                        students.get(position).getStudent_managerment()));
                break;
            // Mode 7 colours give_up_long.
            case 7:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    " + students.get(position).getSeat_no() +
                        "    " + students.get(position).getSex() + "    " + students.get(position)
                        .getAccommodation_type() + "    " + students.get(position).getDormitory
                        () + "    " + students.get(position).getFloor() + "    <font color='#F7963F'>"
                        + students.get(position).getGive_up_long() + "    </font>" + students
                        .get(position).getStudent_managerment()));
                break;
            // Mode 8 colours the last field. The tag closes directly after the value because no
            // gap follows the final field.
            case 8:
                studentHolder.infoView.setText(Html.fromHtml(students.get(position)
                        .getStudent_name() + "    " + students.get(position).getSeat_no() +
                        "    " + students.get(position).getSex() + "    " + students.get(position)
                        .getAccommodation_type() + "    " + students.get(position).getDormitory
                        () + "    " + students.get(position).getFloor() + "    " + students.get
                        (position).getGive_up_long() + "    <font color='#F7963F'>" + students
                        .get(position).getStudent_managerment() + "</font>"));
                break;

        }

        return convertView;
    }

    class StudentHolder {
        TextView infoView;
    }
}
