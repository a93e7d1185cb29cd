/*
 * Holds four identifiers for an office entry. The only constructor sets all four at once, and
 * setters can change them afterward.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 *  自定义实体类
 */
public class SearchViewOfficeBean implements Serializable{

	private String account_id;
	private String office_id;
	private String office_name;
	private String teacher_id;

	/**
	 * Argument order is account_id, teacher_id, office_id, office_name, which differs from the
	 * field order, so callers must pass teacher_id second. All four are Strings, so a mix-up still
	 * compiles.
	 */
	public SearchViewOfficeBean(String account_id,String teacher_id, String office_id, String office_name){
		this.account_id = account_id;
		this.office_id = office_id;
		this.office_name = office_name;
		this.teacher_id = teacher_id;
	}

	public String getAccount_id() {
		return account_id;
	}

	public String getOffice_id() {
		return office_id;
	}

	public String getOffice_name() {
		return office_name;
	}

	public String getTeacher_id() {
		return teacher_id;
	}



	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public void setOffice_id(String office_id) {
		this.office_id = office_id;
	}

	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

}
