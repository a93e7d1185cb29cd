/*
 * Serializable record of one exam period for listing: school year and term, grade, exam ids and
 * name, begin and end dates, and a score-published marker. Values are stored as plain strings with
 * no parsing.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class TheTestBean implements Serializable{
	/**
	 * Fixed version id lets stored copies deserialize after compatible field changes; changing it
	 * makes earlier copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -102636760512461875L;
	String school_year;//学年
	String stu_exam_id;//学生考试期编号
	String stu_exam_name;//考试名称
	/**
	 * Held as a String, not a boolean, so callers compare it to the literal marker; null before
	 * setHasScore, or any other text, matches neither state.
	 */
	String hasScore;//是否出分：Y为已经出分，N为未出分
	String school_term;//学期
	String stu_exam_no;//考试期编号
	/**
	 * begin_date and end_date are stored as given; no parsing or ordering check happens in this
	 * class.
	 */
	String begin_date;//考试开始日期
	String end_date;//考试结束日期
	String grade_name;//年级
	public String getBegin_date() {
		return begin_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getGrade_name() {
		return grade_name;
	}
	public String getHasScore() {
		return hasScore;
	}
	public String getSchool_term() {
		return school_term;
	}
	public String getSchool_year() {
		return school_year;
	}
	public String getStu_exam_id() {
		return stu_exam_id;
	}
	public String getStu_exam_name() {
		return stu_exam_name;
	}
	public String getStu_exam_no() {
		return stu_exam_no;
	}
	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}
	public void setHasScore(String hasScore) {
		this.hasScore = hasScore;
	}
	public void setSchool_term(String school_term) {
		this.school_term = school_term;
	}
	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}
	public void setStu_exam_id(String stu_exam_id) {
		this.stu_exam_id = stu_exam_id;
	}
	public void setStu_exam_name(String stu_exam_name) {
		this.stu_exam_name = stu_exam_name;
	}
	public void setStu_exam_no(String stu_exam_no) {
		this.stu_exam_no = stu_exam_no;
	}
	

}
