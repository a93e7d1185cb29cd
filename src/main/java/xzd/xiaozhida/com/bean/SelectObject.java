/*
 * Holds one grade for a class picker: its id, name, a tick flag and the list of its SelectClass
 * entries.
 */
package xzd.xiaozhida.com.bean;

import java.util.List;

/**
 * A grade in a class picker, holding its classes.
 */
public class SelectObject {

    String grade_id;
    String name;
    /**
     * Nothing ties this flag to the classes' flags, so ticking a grade leaves its classes unticked
     * unless a caller walks mList.
     */
    boolean select;
    /**
     * Stored and returned by reference, and null until set.
     */
    List<SelectClass> mList;

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<SelectClass> getmList() {
        return mList;
    }

    public void setmList(List<SelectClass> mList) {
        this.mList = mList;
    }
}
