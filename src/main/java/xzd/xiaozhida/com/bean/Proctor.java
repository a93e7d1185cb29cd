/*
 * Describes one exam supervision slot: exam and course names, place, date, begin and end times, a
 * seat layout id and a teacher name. All are Strings with plain accessors.
 */
package xzd.xiaozhida.com.bean;

/**
 * Does not implement Serializable, so passing an instance to Java serialization throws
 * NotSerializableException.
 */
public class Proctor {

    String seat_layout_kaoshi_id;
    String exam_place;
    String kaoshi_name;
    String course_name;
    String exam_date;
    /**
     * The date and the times are kept as separate text fields; nothing here parses them or checks
     * that exam_begin_time comes before exam_end_time.
     */
    String exam_begin_time;
    String exam_end_time;
    String teacher_name;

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

    public String getExam_place() {
        return exam_place;
    }

    public String getKaoshi_name() {
        return kaoshi_name;
    }

    public String getSeat_layout_kaoshi_id() {
        return seat_layout_kaoshi_id;
    }

    public String getTeacher_name() {
        return teacher_name;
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

    public void setExam_place(String exam_place) {
        this.exam_place = exam_place;
    }

    public void setKaoshi_name(String kaoshi_name) {
        this.kaoshi_name = kaoshi_name;
    }

    public void setSeat_layout_kaoshi_id(String seat_layout_kaoshi_id) {
        this.seat_layout_kaoshi_id = seat_layout_kaoshi_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

}
