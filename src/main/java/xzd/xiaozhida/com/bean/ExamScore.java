/*
 * Holds one exam score record as plain String fields plus a String-to-String map. It is built
 * through one of two constructors that fill different field sets. The nine-argument constructor
 * sets the exam-level fields: year, term, dates and hasScore. The fifteen-argument constructor
 * sets the per-student fields: class, seat, name, total, map and rank. Fields outside the chosen
 * constructor's set stay null until a setter fills them. Getters and setters are direct field
 * access with no checks or conversion, and the class is Serializable under the fixed id declared
 * below.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @ClassName: ExamScore
 */
public class ExamScore implements Serializable {
	/**
	 * This id is fixed so that saved instances stay readable after field edits. Changing it makes
	 * previously serialized ExamScore objects fail to deserialize.
	 */
	private static final long serialVersionUID = -65562749660826690L;
	/**
	 * Only field that both constructors assign, so it is the one value both kinds of instance
	 * carry from construction.
	 */
	private String stu_exam_id;
	private String school_year;
	private String grade_name;
	private String school_term;
	private String stu_exam_no;
	private String stu_exam_name;
	private String begin_date;
	private String end_date;
	/**
	 * Kept as a String rather than a boolean, so callers compare its text; nothing here parses it.
	 */
	private String hasScore;
	
	private String grade_id;
	private String grade_student_id;
	private String class_name;
	private String class_no;
	private String school_no;
	private String seat_no;
	private String student_name;
	private String sex;
	/**
	 * Score and rank are stored as text, so any numeric ordering or arithmetic must parse them
	 * first; this class does no parsing.
	 */
	private String total_score;
	/**
	 * Stored by reference from the constructor or setter and returned as is by getHash, so changes
	 * made through either side show in this object too.
	 */
	private HashMap<String, String> hash;
	private String student_id;
	private String temporary_name;
	private String temporary_id;
	private String class_rank;

	/**
	 * Exam-level constructor: the per-student fields, including hash, are left null.
	 */
	public ExamScore(String stu_exam_id, String school_year, String grade_name, String school_term,
			String stu_exam_no, String stu_exam_name, String begin_date, String end_date, String hasScore) {
		this.stu_exam_id = stu_exam_id;
		this.school_year = school_year;
		this.grade_name = grade_name;
		this.school_term = school_term;
		this.stu_exam_no = stu_exam_no;
		this.stu_exam_name = stu_exam_name;
		this.begin_date = begin_date;
		this.end_date = end_date;
		this.hasScore = hasScore;
	}

	/**
	 * Per-student constructor: school_year, grade_name, school_term, stu_exam_no, stu_exam_name,
	 * begin_date, end_date and hasScore stay null. Every argument except hash is a positional
	 * String, so a swapped pair such as class_name and class_no still compiles.
	 */
	public ExamScore(String stu_exam_id,
		String grade_id, String grade_student_id, String class_name, String class_no, String school_no,
		String seat_no, String student_name, String sex, String total_score, HashMap<String, String> hash,
		String student_id, String temporary_name, String temporary_id, String class_rank) {
		this.stu_exam_id = stu_exam_id;
		this.grade_id = grade_id;
		this.grade_student_id = grade_student_id;
		this.class_name = class_name;
		this.class_no = class_no;
		this.school_no = school_no;
		this.seat_no = seat_no;
		this.student_name = student_name;
		this.sex = sex;
		this.total_score = total_score;
		this.hash = hash;
		this.student_id = student_id;
		this.temporary_name = temporary_name;
		this.temporary_id = temporary_id;
		this.class_rank = class_rank;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getClass_no() {
		return class_no;
	}

	public String getClass_rank() {
		return class_rank;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public String getGrade_student_id() {
		return grade_student_id;
	}

	public String getHasScore() {
		return hasScore;
	}

	/**
	 * Returns the live map, not a copy; it is null when the exam-level constructor was used and no
	 * setHash call followed.
	 */
	public HashMap<String, String> getHash() {
		return hash;
	}

	public String getSchool_no() {
		return school_no;
	}

	public String getSchool_term() {
		return school_term;
	}

	public String getSchool_year() {
		return school_year;
	}

	public String getSeat_no() {
		return seat_no;
	}

	public String getSex() {
		return sex;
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

	public String getStudent_id() {
		return student_id;
	}

	public String getStudent_name() {
		return student_name;
	}

	public String getTemporary_id() {
		return temporary_id;
	}

	public String getTemporary_name() {
		return temporary_name;
	}

	public String getTotal_score() {
		return total_score;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setClass_no(String class_no) {
		this.class_no = class_no;
	}

	public void setClass_rank(String class_rank) {
		this.class_rank = class_rank;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public void setGrade_student_id(String grade_student_id) {
		this.grade_student_id = grade_student_id;
	}

	public void setHasScore(String hasScore) {
		this.hasScore = hasScore;
	}

	/**
	 * Replaces the stored map reference; passing null makes later getHash calls return null.
	 */
	public void setHash(HashMap<String, String> hash) {
		this.hash = hash;
	}

	public void setSchool_no(String school_no) {
		this.school_no = school_no;
	}

	public void setSchool_term(String school_term) {
		this.school_term = school_term;
	}

	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}

	public void setSeat_no(String seat_no) {
		this.seat_no = seat_no;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public void setTemporary_id(String temporary_id) {
		this.temporary_id = temporary_id;
	}

	public void setTemporary_name(String temporary_name) {
		this.temporary_name = temporary_name;
	}

	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}

	
}
