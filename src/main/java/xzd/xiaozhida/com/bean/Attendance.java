/*
 * A Serializable, Cloneable record of one attendance entry: user, date, rule and period detail
 * ids, status text, note, display category, text color and begin and end time. Every field is a
 * String with a plain getter and setter. clone gives a field-by-field copy.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * 
 * 考勤信息
 *
 */
public class Attendance implements Serializable,Cloneable{

	/**
	 * 真实姓名
	 */
	String real_name;

	/**
	 * 用户ID
	 */
	String user_id;

	/**
	 * 考勤日期
	 */
	private String attendance_date;

	/**
	 * 考勤规则名称
	 */
	private String rule_name;

	/**
	 * 考勤规则ID
	 */
	private String rule_id;


	/**
	 * 考勤明细号 
	 */
	private String rule_period_detail_id;

	/**
	 * 考勤状态
	 */
	private String text_status;

	/**
	 * 考勤说明 
	 */
	private String text;
	private String another_name;

	/**
	 * 显示类别
	 */
	private String split;
	/**
	 * 文本颜色
	 */
	private String text_color;

	/**
	 * 开始时间
	 */
	private String begin_time;

	/**
	 * 结束时间
	 */
	private String end_time;

	
	@Override
	public Object clone(){
		// Object.clone copies each field; all fields are immutable Strings, so the copy and
		// original share no state that either can change.
		Attendance copy = null;
			try {
				// The class implements Cloneable, so super.clone does not throw here and the null
				// path is not taken.
				copy =  (Attendance) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
        return copy;
         
	}
	
	public String getAnother_name() {
		return another_name;
	}

	public void setAnother_name(String another_name) {
		this.another_name = another_name;
	}

	public String getText_color() {
		return text_color;
	}

	public void setText_color(String text_color) {
		this.text_color = text_color;
	}

	/**
	 * split holds the display category string as given; nothing here checks its value.
	 */
	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}
	
	public String getReal_name() {
		return real_name;
	}
	
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	
	public String getUser_id() {
		return user_id;
	}
	
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public String getAttendance_date() {
		return attendance_date;
	}
	
	public void setAttendance_date(String attendance_date) {
		this.attendance_date = attendance_date;
	}
	
	public String getRule_name() {
		return rule_name;
	}
	
	public void setRule_name(String rule_name) {
		this.rule_name = rule_name;
	}
	
	public String getRule_id() {
		return rule_id;
	}
	
	public void setRule_id(String rule_id) {
		this.rule_id = rule_id;
	}
	
	public String getRule_period_detail_id() {
		return rule_period_detail_id;
	}
	
	public void setRule_period_detail_id(String rule_period_detail_id) {
		this.rule_period_detail_id = rule_period_detail_id;
	}
	
	public String getText_status() {
		return text_status;
	}
	
	public void setText_status(String text_status) {
		this.text_status = text_status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
