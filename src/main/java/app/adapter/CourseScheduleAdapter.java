/*
 * Builds the rows of a timetable grid. Each row is a HashMap with a period name under "name",
 * start and end times under "bt" and "et", and up to seven Course objects under the keys "1" to
 * "7", one per column. getView inflates a fresh row on every call, choosing the lunch layout or
 * the normal one, and shortens the row name. It fills each column that has a course with three
 * lines of text and attaches a click listener that opens a CourseDetailDialog for that course. The
 * teacherFirst flag sets the line order in each cell and is also passed to the dialog.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import util.DateUtils;

import app.dialog.CourseDetailDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

public class CourseScheduleAdapter extends BaseListAdapter {

    Context context;
    /**
     * When true, each cell puts the teacher first and always uses the place name; when false, the
     * course name leads and an empty place name falls back to the class name.
     */
    private boolean teacherFirst;
    List<HashMap<String,Serializable>> courses;
    /**
     * Passed through unchanged to every CourseDetailDialog opened from a cell.
     */
    String week, semester;

    public CourseScheduleAdapter(Context context, List<HashMap<String,Serializable>> courses, boolean teacherFirst, String semester, String week) {
        // The list goes to BaseListAdapter and is also kept here; getView reads it through this
        // field.
        super(context, courses);
        this.context = context;
        this.courses = courses;
        this.teacherFirst = teacherFirst;
        this.semester = semester;
        this.week = week;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Row i of the list; any period key missing from it leaves that cell blank.
        final HashMap<String,Serializable> map = courses.get(i);
        // A new holder and a new row are made on every call, and the incoming view is never
        // reused, so a lunch row, which has no time views, is never rebound as a normal period.
        CourseViewHolder holder = new CourseViewHolder();
        View convertView;
        // The lunch break row uses its own layout without begin and end times
        if (Objects.equals(map.get("name"), "午休时间")) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_schedule_lunch, null);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_schedule_row, null);
            // Only the normal layout has time views; in the lunch row these holder fields stay
            // null, which is why the time step below checks for lunch again.
            holder.beginTimeView = convertView.findViewById(R.id.item_list_schedule_beginTime);
            holder.endTimeView = convertView.findViewById(R.id.item_list_schedule_endTime);
        }
        // The name and seven period views are looked up in either layout; a missing name view
        // would throw when its text is set below.
        holder.nameView = convertView.findViewById(R.id.item_list_schedule_name);
        holder.period1View = convertView.findViewById(R.id.item_list_schedule_period1);
        holder.period2View = convertView.findViewById(R.id.item_list_schedule_period2);
        holder.period3View = convertView.findViewById(R.id.item_list_schedule_period3);
        holder.period4View = convertView.findViewById(R.id.item_list_schedule_period4);
        holder.period5View = convertView.findViewById(R.id.item_list_schedule_period5);
        holder.period6View = convertView.findViewById(R.id.item_list_schedule_period6);
        holder.period7View = convertView.findViewById(R.id.item_list_schedule_period7);
        // The name is required (requireNonNull throws otherwise). It is shortened by deleting 早上,
        // 上午 and 下午 and by turning 晚自习第 or 晚自习 into 晚; for example 上午第一节 becomes 第一节 and 晚自习第二节
        // becomes 晚二节. 晚自习第 is replaced first so its 第 goes too.
        holder.nameView.setText(((String) Objects.requireNonNull(map.get("name"))).replaceAll("早上", "")
                .replaceAll("上午", "").replaceAll("晚自习第", "晚").replaceAll("晚自习", "晚")
                .replaceAll("下午", ""));
        if (!Objects.equals(map.get("name"), "午休时间")) {
            // Times are read as Strings from bt and et and passed through
            // DateUtils.formatHourMinute before display.
            holder.beginTimeView.setText(DateUtils.formatHourMinute((String) map.get("bt")));
            holder.endTimeView.setText(DateUtils.formatHourMinute((String) map.get("et")));
        }
        // The seven blocks differ only in key and target view; a null entry leaves that cell with
        // the layout's default text and no click listener.
        if (map.get("1") != null) {
            Course course = (Course) map.get("1");
            // Teacher-first text is teacher, course and place on three lines, with no class-name
            // fallback when the place is empty.
            if (teacherFirst) {
                // The place text loses full-width and ASCII brackets, then 年级, then 班; for example
                // 高一（3）班 becomes 高一3.
                holder.period1View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                // Course-first text puts the course then the teacher, and shows the class name
                // instead when the place name is empty, cleaned the same way.
                holder.period1View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            // The listener looks the course up in the map again at tap time instead of reusing the
            // local variable, so it shows whatever the map holds under that key when tapped.
            holder.period1View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("1");
                // The dialog gets the same teacherFirst flag, semester and week this adapter was
                // built with.
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        if (map.get("2") != null) {
            Course course = (Course) map.get("2");
            if (teacherFirst) {
                holder.period2View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                holder.period2View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            holder.period2View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("2");
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        if (map.get("3") != null) {
            Course course = (Course) map.get("3");
            if (teacherFirst) {
                holder.period3View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                holder.period3View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            holder.period3View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("3");
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        if (map.get("4") != null) {
            Course course = (Course) map.get("4");
            if (teacherFirst) {
                holder.period4View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                holder.period4View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            holder.period4View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("4");
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        if (map.get("5") != null) {
            Course course = (Course) map.get("5");
            if (teacherFirst) {
                holder.period5View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                holder.period5View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            holder.period5View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("5");
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        if (map.get("6") != null) {
            Course course = (Course) map.get("6");
            if (teacherFirst) {
                holder.period6View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                holder.period6View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            holder.period6View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("6");
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        // Last column; keys above "7" in a row map are never read.
        if (map.get("7") != null) {
            Course course = (Course) map.get("7");
            if (teacherFirst) {
                holder.period7View.setText((course).getTeacher_name() + "\n" + course.getCourse_name() + "\n" +
                        course.getPlace_name().replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            } else {
                holder.period7View.setText(course.getCourse_name() + "\n" + course.getTeacher_name() + "\n" +
                        (course.getPlace_name().isEmpty() ? course.getClass_name() : course.getPlace_name())
                                .replaceAll("）", "").replaceAll("（", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "").replaceAll("年级", "").replaceAll("班", ""));
            }
            holder.period7View.setOnClickListener(v -> {
                Course course1 = (Course) map.get("7");
                CourseDetailDialog dialog = new CourseDetailDialog(context, course1, teacherFirst, semester, week);
                dialog.show();
            });
        }
        // The returned view is always the freshly inflated row, never the one passed in.
        return convertView;
    }

    /**
     * Created on each call and not kept between binds, unlike the tag-based holders in the other
     * adapters.
     */
    static class CourseViewHolder{
        TextView nameView, beginTimeView, endTimeView, period1View, period2View, period3View, period4View, period5View, period6View, period7View;
    }

}
