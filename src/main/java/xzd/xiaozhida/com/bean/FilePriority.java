/*
 * Serializable holder for one priority entry: id, priority and expected hours, all strings passed
 * through unchanged by plain getters and setters.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class FilePriority implements Serializable{
	private static final long serialVersionUID = -6308237895599167278L;
	/**
	 * Kept as text, so any hour arithmetic must parse it first.
	 */
	private String expect_take_hours;
	private String id;
	private String priority;
	public String getExpect_take_hours() {
		return expect_take_hours;
	}
	public String getId() {
		return id;
	}
	public String getPriority() {
		return priority;
	}
	public void setExpect_take_hours(String expect_take_hours) {
		this.expect_take_hours = expect_take_hours;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
}
