/*
 * Serializable holder pairing a date string and a rule name with a list of Attendance entries; all
 * three stay null until set.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherAttendance implements Serializable{
	String date;
	List<Attendance> mList;
	String rule_name;
	public String getDate() {
		return date;
	}
	public String getRule_name() {
		return rule_name;
	}
	public List<Attendance> getmList() {
		return mList;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}
	/**
	 * Keeps the given list reference itself, not a copy.
	 */
	public void setmList(List<Attendance> mList) {
		this.mList = mList;
	}
	
}
