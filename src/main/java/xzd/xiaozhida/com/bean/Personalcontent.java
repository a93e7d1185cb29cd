/*
 * Describes one teacher entry: an index letter, department, contact number, identifiers, sex, sort
 * position, picture name and an int check value. It also has a public boolean select field outside
 * the accessor pattern. An instance can be built in one call through the full constructor, or
 * built empty and filled through the setters.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Personalcontent implements Serializable {
    private static final long serialVersionUID = 5018738888764901212L;
    private String letter;
    private String dept_name;
    private String mobile_number;
    private String user_id;
    private String teacher_id;
    private String teacher_name;
    private String industry_no;
    private String sex;
    /**
     * Kept as a String, so ordering by it compares text, where "10" comes before "9", unless it is
     * parsed first.
     */
    private String sort_no;
    private String pic_name;
    /**
     * An int rather than a boolean, so any value can be stored; nothing here limits it to 0 or 1.
     */
    private int ischeck;
    /**
     * Public and written directly, with no getter or setter; it starts false and neither
     * constructor sets it.
     */
    public boolean isselect;

    /**
     * Assigns the eleven arguments to the matching fields in order. Ten of them are Strings, so
     * swapping two compiles and silently stores values in the wrong fields.
     */
    public Personalcontent(String letter, String dept_name, String mobile_number, String user_id, String teacher_id,
                           String teacher_name, String industry_no, String sex, String sort_no, String pic_name, int ischeck) {
        this.letter = letter;
        this.dept_name = dept_name;
        this.mobile_number = mobile_number;
        this.user_id = user_id;
        this.teacher_id = teacher_id;
        this.teacher_name = teacher_name;
        this.industry_no = industry_no;
        this.sex = sex;
        this.sort_no = sort_no;
        this.pic_name = pic_name;
        this.ischeck = ischeck;
    }

    /**
     * Leaves every String null and ischeck at 0 until the setters run.
     */
    public Personalcontent(){

    }


    public String getDept_name() {
        return dept_name;
    }

    public String getIndustry_no() {
        return industry_no;
    }

    public int getIscheck() {
        return ischeck;
    }

    public String getLetter() {
        return letter;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getPic_name() {
        return pic_name;
    }

    public String getSex() {
        return sex;
    }

    public String getSort_no() {
        return sort_no;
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

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setIndustry_no(String industry_no) {
        this.industry_no = industry_no;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSort_no(String sort_no) {
        this.sort_no = sort_no;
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
