/*
 * Carries one student position record: class and grade identifiers, the job and job type as id and
 * name pairs, a student id and names, school year and term, insert and leave times, a score, a
 * status, a remark, and the peoples and students text fields. Every value is a String with a
 * direct getter and setter. No field is parsed, checked or derived from another, and an unset
 * field reads as null.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Position implements Serializable {

    /**
     * An explicit serialization id; keeping it unchanged lets Java serialization read instances
     * written before compatible field additions. A different value makes older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4480452966451818976L;
    String class_name;
    String classid;
    String grade_id;
    String grade_student_id;
    String insert_time;
    String job_id;
    String job_name;
    /**
     * Each id and name pair, such as job_type_id and job_type_name, is stored separately, so
     * setting one never updates the other and callers must keep them in step.
     */
    String job_type_id;
    String job_type_name;
    /**
     * Times are plain text; no format is enforced, and nothing here compares insert_time with
     * leave_time.
     */
    String leave_time;
    String peoples;
    String real_name;
    String remark;
    String school_term;
    String school_year;
    /**
     * Held as text, so arithmetic or ordering on scores needs parsing first, and a non-numeric
     * value is stored without complaint.
     */
    String score;
    String status;
    String stu_job_id;
    String student_id;
    String student_name;
    String students;

    /**
     * Getters return stored values unchanged, or null when a field was never set.
     */
    public String getClass_name() {
        return class_name;
    }

    public String getClassid() {
        return classid;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_student_id() {
        return grade_student_id;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public String getJob_id() {
        return job_id;
    }

    public String getJob_name() {
        return job_name;
    }

    public String getJob_type_id() {
        return job_type_id;
    }

    public String getJob_type_name() {
        return job_type_name;
    }

    public String getLeave_time() {
        return leave_time;
    }

    public String getPeoples() {
        return peoples;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRemark() {
        return remark;
    }

    public String getSchool_term() {
        return school_term;
    }

    public String getSchool_year() {
        return school_year;
    }

    public String getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getStu_job_id() {
        return stu_job_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudents() {
        return students;
    }

    /**
     * Setters accept any value, including null or empty text, and overwrite the previous one with
     * no validation.
     */
    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_student_id(String grade_student_id) {
        this.grade_student_id = grade_student_id;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public void setJob_type_id(String job_type_id) {
        this.job_type_id = job_type_id;
    }

    public void setJob_type_name(String job_type_name) {
        this.job_type_name = job_type_name;
    }

    public void setLeave_time(String leave_time) {
        this.leave_time = leave_time;
    }

    public void setPeoples(String peoples) {
        this.peoples = peoples;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStu_job_id(String stu_job_id) {
        this.stu_job_id = stu_job_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setStudents(String students) {
        this.students = students;
    }


}
