/*
 * Holds one person's identifiers, name, sex and mobile number, plus a selection flag. Unlike most
 * beans here, it does not implement Serializable, so it cannot be written with standard Java
 * serialization.
 */
package xzd.xiaozhida.com.bean;

public class BumenPersonBean {
    private String industry_no;
    /**
     * A public field with no getter or setter. Code reads and writes it directly, and it starts as
     * false.
     */
    public boolean isselect;
    private String mobile_number;
    private String sex;
    private String teacher_id;
    private String teacher_name;
    /**
     * user_id is kept separate from teacher_id, and the class never checks or ties the two
     * together.
     */
    private String user_id;

    public String getIndustry_no() {
        return industry_no;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getSex() {
        return sex;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setIndustry_no(String industry_no) {
        this.industry_no = industry_no;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
