/*
 * Holds a short record that ties a student to a user, with school year and term, class and grade
 * placement, a relation value and its name, a mobile number and a read flag. Every field is a
 * String stored and returned unchanged through plain getters and setters. Any field never set
 * reads as null.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * Serializable, so instances can go through Java serialization. The version id below must stay the
 * same for streams already written.
 */
public class StudentDetail implements Serializable {

    private static final long serialVersionUID = 3769941742053761543L;
    /**
     * The only field starting with a capital letter. Its setter assigns without this. because the
     * parameter sysUserMobileAutoID differs in case from the field.
     */
    String SysUserMobileAutoID;
    String account_id;
    String student_id;
    String school_year;
    String school_term;
    String class_id;
    String grade_no;
    String user_id;
    String student_name;
    String mobile_number;
    String class_name;
    /**
     * user_relation and user_relation_name are stored separately. Setting one does not fill in the
     * other, so the two can disagree.
     */
    String user_relation;
    String user_relation_name;
    String read_flag;

    public String getAccount_id() {
        return account_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getGrade_no() {
        return grade_no;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    /**
     * Returned as text. No boolean or numeric meaning is applied to it here.
     */
    public String getRead_flag() {
        return read_flag;
    }

    public String getSchool_term() {
        return school_term;
    }

    public String getSchool_year() {
        return school_year;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getSysUserMobileAutoID() {
        return SysUserMobileAutoID;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_relation() {
        return user_relation;
    }

    public String getUser_relation_name() {
        return user_relation_name;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setGrade_no(String grade_no) {
        this.grade_no = grade_no;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setSysUserMobileAutoID(String sysUserMobileAutoID) {
        SysUserMobileAutoID = sysUserMobileAutoID;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_relation(String user_relation) {
        this.user_relation = user_relation;
    }

    public void setUser_relation_name(String user_relation_name) {
        this.user_relation_name = user_relation_name;
    }
}
