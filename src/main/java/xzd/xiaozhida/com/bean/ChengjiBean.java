/*
 * Holds a per-student message row: student and grade-student ids, the message text, the student's
 * name, an id, an int flag and a status. It offers an empty constructor and a six-argument one
 * that fills everything except status.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class ChengjiBean implements Serializable {
    String grade_student_id;
    String student_id;
    String sms_content;
    String student_name;
    /**
     * flag is an int, so it is 0 when an object is built with the empty constructor.
     */
    int flag;
    String id;
    private static final long serialVersionUID = -491090777488136011L;
    String status;

    /**
     * Leaves every field at its default: Strings are null and flag is 0.
     */
    public ChengjiBean() {

    }

    /**
     * The argument order differs from the field order: the student id comes first and the
     * grade-student id second. For example, new ChengjiBean("s1", "g1", text, name, "7", 1) sets
     * student_id to s1 and grade_student_id to g1. status stays null.
     */
    public ChengjiBean(String Student_id, String Grade_student_id, String Sms_content, String Student_name, String id, int flag) {
        this.grade_student_id = Grade_student_id;
        this.student_id = Student_id;
        this.sms_content = Sms_content;
        this.student_name = Student_name;
        this.id = id;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public String getGrade_student_id() {
        return grade_student_id;
    }

    public String getId() {
        return id;
    }

    public String getSms_content() {
        return sms_content;
    }

    public String getStatus() {
        return status;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGrade_student_id(String grade_student_id) {
        this.grade_student_id = grade_student_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSms_content(String sms_content) {
        this.sms_content = sms_content;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }
}
