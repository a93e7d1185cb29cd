/*
 * Holds a grade's number, id and name, a selection flag, two selection strings and lists of
 * Teacher and Classes objects. clone gives a shallow copy in which the strings and flag become
 * independent while the two lists stay shared, so adding to a list on the copy also changes the
 * original.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Grade implements Serializable,Cloneable{

    private static final long serialVersionUID = -4559170885013714213L;

    String grade_no ;
    String grade_id ;
    String grade_name ;
    /**
     * select_jieci and select_date start as empty strings rather than null, so a new instance
     * never reads null for them unless a setter stores one.
     */
    String select_jieci = "";
    String select_date = "";
    boolean isSelect;
    List<Teacher> mTeacherList;
    List<Classes> mTheClass;

    @Override
    public Object clone() {
        Grade grade = null;
        try{
            // super.clone copies references, so mTeacherList and mTheClass point to the same lists
            // in both objects; replacing a list through a setter on one leaves the other holding
            // the old list.
            grade = (Grade)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return grade;
    }


    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getGrade_no() {
        return grade_no;
    }

    public String getSelect_date() {
        return select_date;
    }

    public String getSelect_jieci() {
        return select_jieci;
    }

    public List<Teacher> getmTeacherList() {
        return mTeacherList;
    }

    public List<Classes> getmTheClass() {
        return mTheClass;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public void setGrade_no(String grade_no) {
        this.grade_no = grade_no;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSelect_date(String select_date) {
        this.select_date = select_date;
    }

    public void setSelect_jieci(String select_jieci) {
        this.select_jieci = select_jieci;
    }

    public void setmTeacherList(List<Teacher> mTeacherList) {
        this.mTeacherList = mTeacherList;
    }

    public void setmTheClass(List<Classes> mTheClass) {
        this.mTheClass = mTheClass;
    }
}
