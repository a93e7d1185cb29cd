/*
 * Records one status-log entry, all as Strings: the reviewer, the operator, their numbers, the
 * status and the time. There is only the default constructor, so each field is null until its
 * setter runs, and the getters return the fields unchanged. Fields are package-private, so code in
 * the same package can reach them directly.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class StatusLog implements Serializable {
	
	private static final long serialVersionUID = -3565453168849846333L;


	String description;// （string）审核描述,

	String director ;//（string）审核人,
	
	String director_number ;//（string）负责人工号,
	
	/**
	 * Kept as a String, not a boolean, so its values are compared as text.
	 */
	String is_external ;
	
	String operator ;//（string）操作人姓名
	
	String operator_number ;//（string）操作人工号
	
	/**
	 * No allowed values are checked here; whatever text the setter receives is stored.
	 */
	String operator_type ;
	
	String status ;//（string）状态,
	
	/**
	 * Stored as text exactly as received, with no parsing or format check.
	 */
	String time ;//（string）操作时间
	

	public String getDescription() {
		return description;
	}
	public String getDirector() {
		return director;
	}
	public String getDirector_number() {
		return director_number;
	}
	public String getIs_external() {
		return is_external;
	}
	public String getOperator() {
		return operator;
	}
	public String getOperator_number() {
		return operator_number;
	}
	public String getOperator_type() {
		return operator_type;
	}
	public String getStatus() {
		return status;
	}
	public String getTime() {
		return time;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public void setDirector_number(String director_number) {
		this.director_number = director_number;
	}
	public void setIs_external(String is_external) {
		this.is_external = is_external;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setOperator_number(String operator_number) {
		this.operator_number = operator_number;
	}
	public void setOperator_type(String operator_type) {
		this.operator_type = operator_type;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	
	
	

}
