/*
 * Serializable holder of one time entry: a type name, a time string, and separate start and end
 * status strings; all four are null until set.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the derived one changes with the field layout and older
 * serialized copies stop loading.
 */
public class TimeStatus implements Serializable {
	String type_name;	// 时间类别
	String time;// 时间
	String start_status;//上班状态
	String end_status;//下班状态
	
	
	public String getEnd_status() {
		return end_status;
	}
	public String getStart_status() {
		return start_status;
	}
	public String getTime() {
		return time;
	}
	public String getType_name() {
		return type_name;
	}
	public void setEnd_status(String end_status) {
		this.end_status = end_status;
	}
	public void setStart_status(String start_status) {
		this.start_status = start_status;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	
}
