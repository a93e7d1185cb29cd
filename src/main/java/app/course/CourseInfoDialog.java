/*
 * Builds an alert dialog titled with the course name. Its message lists the labelled course fields
 * one per line, and its single positive button closes it.
 */
package app.course;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import xzd.xiaozhida.com.bean.Course;

/**
 * Read-only details of one course: teacher, time, section, place and the sport items. Empty
 * fields are left out.
 */
public class CourseInfoDialog extends AlertDialog {

    public CourseInfoDialog(Context context, Course course) {
        super(context);
        setTitle(course.getCourse_name());
        StringBuilder text = new StringBuilder();
        appendLine(text, "教师", course.getTeacher_name());
        // The time line appears when either end is present, and a missing end shows as empty; for
        // example, begin "08:00" with no end gives "08:00 - ".
        if (!TextUtils.isEmpty(course.getBegin_time()) || !TextUtils.isEmpty(course.getEnd_time())) {
            appendLine(text, "时间", nonNull(course.getBegin_time()) + " - " + nonNull(course.getEnd_time()));
        }
        appendLine(text, "节次", course.getSection_name());
        appendLine(text, "地点", course.getPlace_name());
        appendLine(text, "项目", course.getCate_names());
        appendLine(text, "专项", course.getSpecial());
        appendLine(text, "班级", course.getClass_name());
        // trim drops the newline left by the last appendLine. If every field is empty, the message
        // is empty.
        setMessage(text.toString().trim());
        setButton(BUTTON_POSITIVE, "关闭", (dialog, which) -> dismiss());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null and empty values are skipped, so a label never appears without a value.
     */
    private static void appendLine(StringBuilder text, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            text.append(label).append("：").append(value).append('\n');
        }
    }
}
