/*
 * Keeps the same year, month, date, rule name and select flag layout as the attendance group, but
 * holds Attendance entries. It adds a shallow clone.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class PersonalAttendanceDetails implements Serializable,Cloneable {

    String mYear;
    String mMonth;
    List<Attendance> mList;
    boolean select;
    String rule_name;
    String date;

    /**
     * A shallow copy: Object.clone copies the field values, so the copy and the original share one
     * mList instance and its Attendance entries. Replacing the list on one leaves the other
     * intact, while adding to the shared list affects both.
     */
    @Override
    public Object clone() {
        PersonalAttendanceDetails o = null;
        try {
            o = (PersonalAttendanceDetails) super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here; the
            // handler only satisfies the checked exception.
            e.printStackTrace();
        }
        return o;
    }

    public String getDate() {
        return date;
    }

    public String getRule_name() {
        return rule_name;
    }

    public List<Attendance> getmList() {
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

    public void setmList(List<Attendance> mList) {
        this.mList = mList;
    }

    public void setmMonth(String mMonth) {
        this.mMonth = mMonth;
    }

    public void setmYear(String mYear) {
        this.mYear = mYear;
    }

}
