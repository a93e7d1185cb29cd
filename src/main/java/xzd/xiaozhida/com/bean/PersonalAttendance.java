/*
 * Bundles a year, a month, a date string and a rule name with a list of TeacherAttendance entries
 * and a boolean select flag, all read and written through plain accessors with no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any member change
 * breaks reading earlier serialized instances.
 */
public class PersonalAttendance implements Serializable {
    String mYear;
    String mMonth;
    List<TeacherAttendance> mList;
    boolean select;
    String rule_name;
    String date;

    public String getDate() {
        return date;
    }

    public String getRule_name() {
        return rule_name;
    }

    /**
     * Returns the held list itself, so changes made through it change this object.
     */
    public List<TeacherAttendance> getmList() {
        return mList;
    }

    public String getmMonth() {
        return mMonth;
    }

    public String getmYear() {
        return mYear;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setmList(List<TeacherAttendance> mList) {
        this.mList = mList;
    }

    public void setmMonth(String mMonth) {
        this.mMonth = mMonth;
    }

    public void setmYear(String mYear) {
        this.mYear = mYear;
    }

}
