/*
 * Holds one SMS record as nine String fields with matching getters and setters. There is no
 * constructor besides the default one, so every field starts null. The fields have package access,
 * so classes in this bean package can read or write them without the accessors. The class is
 * Serializable under the fixed id declared below.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Sms implements Serializable {
	
	private static final long serialVersionUID = 8345146497193953163L;
	String account_id;
	String content;
	String content_id;
	String content_title;
	/**
	 * The date is kept as raw text, so any formatting or comparison must parse it first.
	 */
	String createdate;
	String mobile_number;
	String real_name;
	/**
	 * Status is a String compared as text; no allowed values are enforced here.
	 */
	String status;
	String user_id_fk;
	public String getAccount_id() {
		return account_id;
	}
	public String getContent() {
		return content;
	}
	public String getContent_id() {
		return content_id;
	}
	public String getContent_title() {
		return content_title;
	}
	public String getCreatedate() {
		return createdate;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public String getReal_name() {
		return real_name;
	}
	public String getStatus() {
		return status;
	}
	public String getUser_id_fk() {
		return user_id_fk;
	}
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public void setContent_title(String content_title) {
		this.content_title = content_title;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUser_id_fk(String user_id_fk) {
		this.user_id_fk = user_id_fk;
	}
	
	
}
