/*
 * Holds one course result for one student in an exam: score and assist score, class and grade
 * rank, percent positions, average, comment, visibility flags and update time. Every value is a
 * String, and each accessor passes it through unchanged. Scores and ranks are neither parsed nor
 * range-checked, and a field never set reads as null.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 *个人考试的成绩-记录
 */
public class StudentExp implements Serializable{

    /**
     * Fixed serialization version id. Changing it makes records serialized under the old value
     * fail to load.
     */
    private static final long serialVersionUID = -3971309766046073054L;

    /**
     * stu_ability_score_id and stu_exam_id are separate keys. Nothing here links or checks them
     * against each other.
     */
    String stu_ability_score_id;
    String stu_exam_id;
    String student_id;
    String student_name;
    String course_id;
    String course_name;
    /**
     * Ranks are stored as text. Comparing them as strings puts "10" before "2", so they must be
     * parsed before any numeric ordering.
     */
    String class_rank;
    String grade_rank;
    /**
     * visible and parent_visible are independent flags. Setting one leaves the other unchanged.
     */
    String visible;
    /**
     * score, assist_score and average are kept side by side. None is computed from the others
     * here.
     */
    String score;
    String assist_score;
    String remark;
    String school_no;
    String grade_student_id;
    String notice;
    String average;
    /**
     * Its getter and setter are named getIsSMS and setIsSMS, matching the field name as written.
     */
    String isSMS;
    /**
     * Not touched by the other setters, so it changes only through setLast_update_time.
     */
    String last_update_time;
    /**
     * position_percent and position_actual_percent are separate values. Neither is derived from
     * the other in this class.
     */
    String position_percent;
    String position_actual_percent;
    String results;
    String comment;
    String seat_no;
    String class_name;
    String grade_id;

    String parent_visible;
    /**
     * Stored as text, with no fixed set of values enforced.
     */
    String score_type;

    public String getAssist_score() {
        return assist_score;
    }

    public String getAverage() {
        return average;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_rank() {
        return class_rank;
    }

    public String getComment() {
        return comment;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_rank() {
        return grade_rank;
    }

    public String getGrade_student_id() {
        return grade_student_id;
    }

    /**
     * Returns the isSMS text as set. No boolean conversion is done.
     */
    public String getIsSMS() {
        return isSMS;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public String getNotice() {
        return notice;
    }

    public String getParent_visible() {
        return parent_visible;
    }

    public String getPosition_actual_percent() {
        return position_actual_percent;
    }

    public String getPosition_percent() {
        return position_percent;
    }

    public String getRemark() {
        return remark;
    }

    public String getResults() {
        return results;
    }

    public String getSchool_no() {
        return school_no;
    }

    public String getScore() {
        return score;
    }

    public String getScore_type() {
        return score_type;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public String getStu_ability_score_id() {
        return stu_ability_score_id;
    }

    public String getStu_exam_id() {
        return stu_exam_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getVisible() {
        return visible;
    }

    public void setAssist_score(String assist_score) {
        this.assist_score = assist_score;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_rank(String class_rank) {
        this.class_rank = class_rank;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_rank(String grade_rank) {
        this.grade_rank = grade_rank;
    }

    public void setGrade_student_id(String grade_student_id) {
        this.grade_student_id = grade_student_id;
    }

    public void setIsSMS(String isSMS) {
        this.isSMS = isSMS;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setParent_visible(String parent_visible) {
        this.parent_visible = parent_visible;
    }

    public void setPosition_actual_percent(String position_actual_percent) {
        this.position_actual_percent = position_actual_percent;
    }

    public void setPosition_percent(String position_percent) {
        this.position_percent = position_percent;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public void setSchool_no(String school_no) {
        this.school_no = school_no;
    }

    /**
     * Stores the text as given and recomputes nothing. Average, ranks and percent positions keep
     * their old values until they are set separately.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public void setScore_type(String score_type) {
        this.score_type = score_type;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public void setStu_ability_score_id(String stu_ability_score_id) {
        this.stu_ability_score_id = stu_ability_score_id;
    }

    public void setStu_exam_id(String stu_exam_id) {
        this.stu_exam_id = stu_exam_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    /**
     * Changes only visible. parent_visible is left as it was.
     */
    public void setVisible(String visible) {
        this.visible = visible;
    }
}
