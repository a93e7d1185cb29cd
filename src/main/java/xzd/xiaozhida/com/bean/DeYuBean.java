/*
 * Holds one record as seventeen private strings about class, grade, student, teacher, course,
 * score, sex and the eva_ fields, exposed only through plain getters and setters. Nothing here
 * converts or checks values, so ids, dates, scores and flags keep whatever text the setter
 * received.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class DeYuBean implements Serializable {
    /**
     * Fixed UID keeps serialized instances readable after compatible class changes; editing it
     * breaks reading data written under the old value.
     */
    private static final long serialVersionUID = 362747657992977177L;
    private String class_id,grade_id,eva_id;
    private String course_name,seat_no,eva_user_name,eva_date,class_name,student_name,teacher_name,student_id,teacher_id;
    /**
     * is_class_teacher and sex are strings rather than boolean or enum, so callers test them by
     * comparing text, and a null or unexpected value matches no case.
     */
    private String school_no,sex,score,is_class_teacher,dsp_name;

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getDsp_name() {
        return dsp_name;
    }

    public String getEva_date() {
        return eva_date;
    }

    public String getEva_id() {
        return eva_id;
    }

    public String getEva_user_name() {
        return eva_user_name;
    }

    public String getGrade_id() {
        return grade_id;
    }

    /**
     * Returns the flag as stored text; code that needs a yes or no answer must compare it against
     * whatever values the data source uses.
     */
    public String getIs_class_teacher() {
        return is_class_teacher;
    }

    public String getSchool_no() {
        return school_no;
    }

    /**
     * score is text, so summing or sorting scores needs parsing first; as strings "9" orders after
     * "10".
     */
    public String getScore() {
        return score;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public String getSex() {
        return sex;
    }

    /**
     * student_id and teacher_id are plain text with no link to student_name or teacher_name, so
     * setting one leaves the other unchanged.
     */
    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setDsp_name(String dsp_name) {
        this.dsp_name = dsp_name;
    }

    public void setEva_date(String eva_date) {
        this.eva_date = eva_date;
    }

    public void setEva_id(String eva_id) {
        this.eva_id = eva_id;
    }

    public void setEva_user_name(String eva_user_name) {
        this.eva_user_name = eva_user_name;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setIs_class_teacher(String is_class_teacher) {
        this.is_class_teacher = is_class_teacher;
    }

    public void setSchool_no(String school_no) {
        this.school_no = school_no;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }
}
