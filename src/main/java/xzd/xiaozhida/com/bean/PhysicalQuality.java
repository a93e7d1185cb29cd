/*
 * Holds one student's row for the quality tables: identity strings plus lists of Course and Field
 * entries. It does not implement Serializable.
 */
package xzd.xiaozhida.com.bean;

import java.util.List;

/**
 * A student row of the physical / cultural quality tables.
 */
public class PhysicalQuality {

    String student_id;
    String student_name;
    /**
     * Seat number is text, so sorting by it puts "10" before "9".
     */
    String seat_no;
    /**
     * Both lists are stored and returned by reference, so caller and object share them and edits
     * show on both sides; each stays null until set.
     */
    List<Course> courseList;
    List<Field> fieldList;

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<Course> courseList) {
        this.courseList = courseList;
    }

    public List<Field> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<Field> fieldList) {
        this.fieldList = fieldList;
    }
}
