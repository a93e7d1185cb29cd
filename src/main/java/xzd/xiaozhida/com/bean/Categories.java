/*
 * Holds a named item with an id and description. It also holds one selected Grade, a list of Grade
 * options, a list of Date entries, and the selected year, month and day as Strings.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Categories implements Serializable{
    String name;
    private String item_id;
    /**
     * grade and gradeList are set independently, and nothing checks that the selected grade is one
     * of the listed grades.
     */
    private Grade grade;

    private List<Grade> gradeList;

    private String desc;

    /**
     * Date has no import here and java.util is not imported with a wildcard, so Date resolves to a
     * type in this same package, not java.util.Date. The list starts empty, so getDateList returns
     * a non-null list until setDateList replaces it.
     */
    private List<Date> dateList=new ArrayList<>();

    //选择的日期下标  形如  {月0-日20}
    private String selectDay;

    //选择月份的数字  形如  "2"
    private String selectMonths;

    //选择年份的数字  形如  "2017"
    private String selectYear;

    public List<Date> getDateList() {
        return dateList;
    }

    public String getDesc() {
        return desc;
    }

    public Grade getGrade() {
        return grade;
    }

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public String getSelectDay() {
        return selectDay;
    }

    public String getSelectMonths() {
        return selectMonths;
    }

    public String getSelectYear() {
        return selectYear;
    }

    /**
     * Replaces the list reference outright. Passing null makes getDateList return null afterwards,
     * and the caller's list is shared, not copied.
     */
    public void setDateList(List<Date> dateList) {
        this.dateList = dateList;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectDay(String selectDay) {
        this.selectDay = selectDay;
    }

    public void setSelectMonths(String selectMonths) {
        this.selectMonths = selectMonths;
    }

    public void setSelectYear(String selectYear) {
        this.selectYear = selectYear;
    }
}
