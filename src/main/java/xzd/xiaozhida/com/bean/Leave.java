/*
 * Carries one leave entry as seventeen string fields and a list of picture strings, each with a
 * plain getter and setter. Nothing is parsed, checked or derived, so dates, flags and statuses
 * stay text exactly as set, and unset values are null.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Leave implements Serializable{
	/**
	 * Fixed serialVersionUID keeps serialized copies readable across rebuilds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 870918400963434735L;
	/**
	 * Fields have no access modifier, so classes in this package can set them directly, bypassing
	 * the setters.
	 */
	String active_flag;
	String attendance_state;
	/**
	 * attendance_state and attendance_status are separate values with separate accessors; setting
	 * one leaves the other unchanged.
	 */
	String attendance_status;
	String audit_status;
	/**
	 * begin_date, end_date, cancle_date and confirm_leave_date are plain strings, so any ordering
	 * or range test must parse them first; nothing here checks that begin_date comes before
	 * end_date.
	 */
	String begin_date;
	String cancle_date;
	String confirm_leave_date;
	String end_date;
	String event_id;
	/**
	 * grade_student_id and student_id are independent; neither is filled in from the other.
	 */
	String grade_student_id;
	String mobile_number;
	String office_name;
	String real_name;
	String remark;
	String seat_no;
	String student_id;
	String student_name;
	/**
	 * Serializing a Leave also requires the runtime list held here to be serializable.
	 */
	List<String> picList;
	public String getActive_flag() {
		return active_flag;
	}
	public String getAttendance_state() {
		return attendance_state;
	}
	public String getAttendance_status() {
		return attendance_status;
	}
	public String getAudit_status() {
		return audit_status;
	}

	public String getBegin_date() {
		return begin_date;
	}
	public String getCancle_date() {
		return cancle_date;
	}
	public String getConfirm_leave_date() {
		return confirm_leave_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getEvent_id() {
		return event_id;
	}
	public String getGrade_student_id() {
		return grade_student_id;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public String getOffice_name() {
		return office_name;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object; null until
	 * setPicList is called.
	 */
	public List<String> getPicList() {
		return picList;
	}
	public String getReal_name() {
		return real_name;
	}
	public String getRemark() {
		return remark;
	}
	public String getSeat_no() {
		return seat_no;
	}
	public String getStudent_id() {
		return student_id;
	}
	public String getStudent_name() {
		return student_name;
	}

	public void setActive_flag(String active_flag) {
		this.active_flag = active_flag;
	}
	public void setAttendance_state(String attendance_state) {
		this.attendance_state = attendance_state;
	}
	public void setAttendance_status(String attendance_status) {
		this.attendance_status = attendance_status;
	}
	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}
	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}
	public void setCancle_date(String cancle_date) {
		this.cancle_date = cancle_date;
	}
	public void setConfirm_leave_date(String confirm_leave_date) {
		this.confirm_leave_date = confirm_leave_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
	public void setGrade_student_id(String grade_student_id) {
		this.grade_student_id = grade_student_id;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setSeat_no(String seat_no) {
		this.seat_no = seat_no;
	}
	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}
	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}
}
