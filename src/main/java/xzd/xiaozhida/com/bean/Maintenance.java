/*
 * Stores a category record (id, cate_name, cate_id, parent_id), a person's real_name,
 * mobile_number and teacher_id, and a list of Items, with plain accessors and no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Maintenance implements Serializable{
	private static final long serialVersionUID = -6902871455899565028L;
	/**
	 * id and cate_id are separate fields; parent_id is kept as text and is not resolved to another
	 * object here.
	 */
	String id,cate_name,cate_id,parent_id;
	String real_name,mobile_number,teacher_id;
	List<Items> mList;
	public String getCate_id() {
		return cate_id;
	}
	public String getCate_name() {
		return cate_name;
	}
	public String getId() {
		return id;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public String getParent_id() {
		return parent_id;
	}
	public String getReal_name() {
		return real_name;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	/**
	 * Returns the stored list reference, not a copy; null until setmList runs.
	 */
	public List<Items> getmList() {
		return mList;
	}
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public void setmList(List<Items> mList) {
		this.mList = mList;
	}
}
