/*
 * Describes one exam slot with its course name, date, begin and end time and an id, all as
 * unchecked strings with plain accessors.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class ExaminationListModel implements Serializable {
    private static final long serialVersionUID = 7684997454552664964L;
    /**
     * Date and times are separate strings, never combined or compared here, so an end time earlier
     * than the begin time is stored as given; string order puts "9:30" after "10:00".
     */
    String exam_time_id, exam_end_time, course_name, exam_date, exam_begin_time;

    public String getCourse_name() {
        return course_name;
    }

    public String getExam_begin_time() {
        return exam_begin_time;
    }

    public String getExam_date() {
        return exam_date;
    }

    public String getExam_end_time() {
        return exam_end_time;
    }

    public String getExam_time_id() {
        return exam_time_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setExam_begin_time(String exam_begin_time) {
        this.exam_begin_time = exam_begin_time;
    }

    public void setExam_date(String exam_date) {
        this.exam_date = exam_date;
    }

    public void setExam_end_time(String exam_end_time) {
        this.exam_end_time = exam_end_time;
    }

    public void setExam_time_id(String exam_time_id) {
        this.exam_time_id = exam_time_id;
    }
}
