/*
 * Holds a process id, school year and term, a survey name and a time string, plus a list of BanJi
 * objects, all through plain accessors with no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluationTeaching implements Serializable {
    /**
     * Fixed UID keeps serialized instances readable; serializing also writes every element of
     * mList.
     */
    private static final long serialVersionUID = 4442333685770525708L;
    String process_id, school_year, surveyName, school_term,time;
    /**
     * Unlike the list in Evaluation, mList has no initializer, so getmList returns null until
     * setmList is called.
     */
    List<BanJi> mList;

    public String getProcess_id() {
        return process_id;
    }

    public String getSchool_term() {
        return school_term;
    }

    public String getSchool_year() {
        return school_year;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public String getTime() {
        return time;
    }

    public List<BanJi> getmList() {
        return mList;
    }

    public void setProcess_id(String process_id) {
        this.process_id = process_id;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setmList(List<BanJi> mList) {
        this.mList = mList;
    }
}
