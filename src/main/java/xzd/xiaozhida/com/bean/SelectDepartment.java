/*
 * Describes a department with id, name and tag text plus a select flag. All fields are
 * package-private and are set through setters after the default constructor.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class SelectDepartment implements Serializable {

	private static final long serialVersionUID = -5941724575772474555L;
	String dept_id;
	String dept_name;
	String dept_tag;
	/**
	 * Defaults to false, so a new instance starts unselected until setSelect(true) is called.
	 */
	boolean select;
	
	public String getDept_id() {
		return dept_id;
	}
	public String getDept_name() {
		return dept_name;
	}
	public String getDept_tag() {
		return dept_tag;
	}
	public boolean isSelect() {
		return select;
	}
	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	public void setDept_tag(String dept_tag) {
		this.dept_tag = dept_tag;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
	
}
