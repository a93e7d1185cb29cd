/*
 * Carries one course or timetable entry as plain data: names and ids for course, class, grade and
 * teacher, time and place text, and two selection markers. All methods are direct accessors;
 * nothing converts times, checks ids or relates fields to each other, so begin_time and end_time,
 * for example, are never compared.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Course implements Serializable {
    /**
     * Explicit UID keeps serialized Course objects readable across compatible changes to the field
     * list; changing this number breaks reading of anything written with the old value.
     */
    private static final long serialVersionUID = -1615669899227771549L;
    private String special;
    private String course_name,course_id;
    private String cate_names;
    private String score;
    private String section_name;
    private String begin_time;
    private String end_time;
    private String week_day;
    private String class_section;
    private String grade_no;
    private String place_name;
    /**
     * name, select, user_id, mobile_number, grade_id, class_id and class_name have package access,
     * so other classes in this package can write them directly without going through the setters.
     */
    String name;
    private String teacher_name;
    private String real_name;
    /**
     * selectTag is a String and select below is a boolean; the two are stored separately and no
     * method keeps one in step with the other.
     */
    private String startWeek,selectTag;
    /**
     * Defaults to false for a new instance and changes through setSelect or a direct write from
     * within the package.
     */
    boolean select;
    String user_id,mobile_number;
    String grade_id;
    String class_id,class_name;

    /**
     * Returns the stored text without parsing, so callers that compare or order times must parse
     * it themselves; plain string order puts "9:00" after "10:00".
     */
    public String getBegin_time() {
        return begin_time;
    }

    public String getCate_names() {
        return cate_names;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_section() {
        return class_section;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_no() {
        return grade_no;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getName() {
        return name;
    }

    public String getPlace_name() {
        return place_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getScore() {
        return score;
    }

    public String getSection_name() {
        return section_name;
    }

    public String getSelectTag() {
        return selectTag;
    }

    public String getSpecial() {
        return special;
    }

    public String getStartWeek() {
        return startWeek;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * week_day is text too; nothing maps it to a day of the week or checks its range.
     */
    public String getWeek_day() {
        return week_day;
    }

    public boolean isSelect() {
        return select;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public void setCate_names(String cate_names) {
        this.cate_names = cate_names;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_section(String class_section) {
        this.class_section = class_section;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_no(String grade_no) {
        this.grade_no = grade_no;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSelectTag(String selectTag) {
        this.selectTag = selectTag;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void setStartWeek(String startWeek) {
        this.startWeek = startWeek;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWeek_day(String week_day) {
        this.week_day = week_day;
    }
}
