/*
 * Pairs one attendance state, as display text and as a code, with a list of Student objects. The
 * two state strings are set independently, so nothing keeps them matching.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class PointState implements Serializable {

    String attendance_state;
    String attendance_state_code;
    List<Student> studentList;

    public String getAttendance_state() {
        return attendance_state;
    }

    public String getAttendance_state_code() {
        return attendance_state_code;
    }

    /**
     * Returns the stored list itself, so callers editing it change this object.
     */
    public List<Student> getStudentList() {
        return studentList;
    }

    public void setAttendance_state(String attendance_state) {
        this.attendance_state = attendance_state;
    }

    public void setAttendance_state_code(String attendance_state_code) {
        this.attendance_state_code = attendance_state_code;
    }

    public void setStudentList(List<Student> studentList) {
        this.studentList = studentList;
    }

}
