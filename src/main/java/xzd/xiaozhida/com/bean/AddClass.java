/*
 * A Serializable data holder for a class-and-exam entry: grade, course, exam, date range, full
 * score and remark as strings, grade_id as an int, and a list of Classes. It only stores values
 * through getter and setter pairs.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class AddClass implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7935513768567798473L;
	private String grade_name;
	/**
	 * user_id and mList are package-private, so code in this package can reach them without the
	 * accessors.
	 */
	String user_id;
	private String grade_no;
	private String course_id;
	private String course_name;
	private String begin_date;
	private String stu_exam_id;
	private String full_score;
	/**
	 * The only numeric field; it reads 0 until set.
	 */
	private int grade_id;
	private String end_date;
	private String remark;
	private String stu_exam_name;
	/**
	 * Not initialized, so getmList returns null until setmList is called; its elements must be
	 * Serializable for this object to serialize.
	 */
	List<Classes> mList;

	public String getGrade_name() {
		return grade_name;
	}


	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	/**
	 * Hands out the stored list itself, so edits through it change this object.
	 */
	public List<Classes> getmList() {
		return mList;
	}

	public void setmList(List<Classes> mList) {
		this.mList = mList;
	}

	public String getGrade_no() {
		return grade_no;
	}

	public void setGrade_no(String grade_no) {
		this.grade_no = grade_no;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getStu_exam_id() {
		return stu_exam_id;
	}

	public void setStu_exam_id(String stu_exam_id) {
		this.stu_exam_id = stu_exam_id;
	}

	public String getFull_score() {
		return full_score;
	}

	public void setFull_score(String full_score) {
		this.full_score = full_score;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getStu_exam_name() {
		return stu_exam_name;
	}

	public void setStu_exam_name(String stu_exam_name) {
		this.stu_exam_name = stu_exam_name;
	}
}
