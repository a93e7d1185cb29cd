/*
 * Pairs an attendance state label with its code and a selection flag, and is Serializable under
 * the id below.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class State implements Serializable{
	private static final long serialVersionUID = 2606086801520602952L;
	String attendance_state;
	String attendance_state_code;
	/**
	 * Named isSelect but exposed through isSelect() and setSelect(); it starts false on a new
	 * instance.
	 */
	boolean isSelect;
	public String getAttendance_state() {
		return attendance_state;
	}
	public String getAttendance_state_code() {
		return attendance_state_code;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setAttendance_state(String attendance_state) {
		this.attendance_state = attendance_state;
	}
	public void setAttendance_state_code(String attendance_state_code) {
		this.attendance_state_code = attendance_state_code;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	
}
