/*
 * Stores a day as separate year, month and day strings with two lists of related objects and two
 * flags, and can be shallow-copied with clone. Code in this package that names Date without
 * importing java.util.Date gets this class.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Date implements Serializable, Cloneable{
    private static final long serialVersionUID = 480090828710625869L;
    List<Event> mList;
    String month,day,year;
    List<PersonalAttendanceDetails> mPersonalAttendanceDetails;
    /**
     * Both flags default to false; setSelect writes the field isSelect, which shares its name with
     * the isSelect() accessor.
     */
    boolean isSelect,tag;

    public List<Event> getmList() {
        return mList;
    }

    public void setmList(List<Event> mlist){
        this.mList = mlist;
    }



    public List<PersonalAttendanceDetails> getmPersonalAttendanceDetails() {
        return mPersonalAttendanceDetails;
    }

    public void setmPersonalAttendanceDetails(List<PersonalAttendanceDetails> mPersonalAttendanceDetails) {
        this.mPersonalAttendanceDetails = mPersonalAttendanceDetails;
    }
    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * super.clone copies fields one by one, so a clone shares the same mList and
     * mPersonalAttendanceDetails lists with the original and adding to one shows in both. Since
     * the class implements Cloneable the exception is not thrown here; o would stay null only on
     * that path.
     */
    public Object clone() {
        Date o = null;
        try {
            o = (Date)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
