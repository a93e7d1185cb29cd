/*
 * Serializable holder for a school calendar's week values, all kept as strings. Nothing compares
 * them, so now_week is not checked to lie between start_week and end_week.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class WeekDay implements Serializable{
	/**
	 * Fixed version id so stored instances stay readable when the class changes compatibly.
	 */
	private static final long serialVersionUID = 9101166127817569470L;
	private String week;
	private String start_week;
	private String end_week;
	private String school_calendar_id;
	private String now_week;
	
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getStart_week() {
		return start_week;
	}
	public void setStart_week(String start_week) {
		this.start_week = start_week;
	}
	public String getEnd_week() {
		return end_week;
	}
	public void setEnd_week(String end_week) {
		this.end_week = end_week;
	}
	public String getSchool_calendar_id() {
		return school_calendar_id;
	}
	public void setSchool_calendar_id(String school_calendar_id) {
		this.school_calendar_id = school_calendar_id;
	}
	public String getNow_week() {
		return now_week;
	}
	public void setNow_week(String now_week) {
		this.now_week = now_week;
	}
	
	
}
