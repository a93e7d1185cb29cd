/*
 * Holds per-user values as strings, a boolean and a list of Classes, each reached through a getter
 * and setter pair with no checks or derived values. Fields have no access modifier, so
 * same-package code may use them directly. Until set, the strings and the list are null and
 * ease_login is false. The password fields are stored as given.
 */
package xzd.xiaozhida.com.bean;

import java.util.List;

public class User{
	String  name;
	String 	im_user_id;
	String  encryptPwd;
	String 	cur_school_term;
	String 	school_type;
	String 	mobile_number;
	/**
	 * Unlike the other fields this one starts with a capital letter; its accessors are
	 * getUserTypeName and setUserTypeName.
	 */
	String 	UserTypeName;
	String 	userId;
	String 	pwd;
	String 	key;
	String 	teacher_id;
	String 	cur_school_year;
	String 	sid;
	String 	userName;
	String 	school_name;
	List<Classes> mClass;
	String 	user_type_id;
	String 	chkStr;
	boolean	ease_login;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIm_user_id() {
		return im_user_id;
	}
	public void setIm_user_id(String im_user_id) {
		this.im_user_id = im_user_id;
	}
	public String getEncryptPwd() {
		return encryptPwd;
	}
	public void setEncryptPwd(String encryptPwd) {
		this.encryptPwd = encryptPwd;
	}
	public String getCur_school_term() {
		return cur_school_term;
	}
	public void setCur_school_term(String cur_school_term) {
		this.cur_school_term = cur_school_term;
	}
	public String getSchool_type() {
		return school_type;
	}
	public void setSchool_type(String school_type) {
		this.school_type = school_type;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public String getCur_school_year() {
		return cur_school_year;
	}
	public void setCur_school_year(String cur_school_year) {
		this.cur_school_year = cur_school_year;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getUser_type_id() {
		return user_type_id;
	}
	public void setUser_type_id(String user_type_id) {
		this.user_type_id = user_type_id;
	}
	public String getUserTypeName() {
		return UserTypeName;
	}
	/**
	 * No this. is needed because the parameter name differs from the field UserTypeName in letter
	 * case.
	 */
	public void setUserTypeName(String userTypeName) {
		UserTypeName = userTypeName;
	}
	public String getChkStr() {
		return chkStr;
	}
	public void setChkStr(String chkStr) {
		this.chkStr = chkStr;
	}
	/**
	 * Named with is rather than get because the field is a primitive boolean; it returns false
	 * until setEase_login(true) runs.
	 */
	public boolean isEase_login() {
		return ease_login;
	}
	public void setEase_login(boolean ease_login) {
		this.ease_login = ease_login;
	}
	/**
	 * Returns the stored list object itself, not a copy, so adding to or removing from it changes
	 * this User; null until set.
	 */
	public List<Classes> getmClass() {
		return mClass;
	}
	/**
	 * Keeps a reference to the caller's list, so later changes the caller makes to it show through
	 * getmClass.
	 */
	public void setmClass(List<Classes> mClass) {
		this.mClass = mClass;
	}
	
}
