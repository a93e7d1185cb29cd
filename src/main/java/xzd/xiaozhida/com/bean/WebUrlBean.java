/*
 * Holds the strings describing one module entry, such as its name, logo, address and access code,
 * with getter and setter pairs only. All fields are private, so these accessors are the only way
 * in, and none of them checks, trims or combines values.
 */
package xzd.xiaozhida.com.bean;

public class WebUrlBean{
	private String text_closed;
	private String auth_code;
	private String module_logo;
	private String module_name;
	private String module_url;
	public String getAuth_code() {
		return auth_code;
	}
	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}
	public String getModule_logo() {
		return module_logo;
	}
	public void setModule_logo(String module_logo) {
		this.module_logo = module_logo;
	}
	public String getModule_name() {
		return module_name;
	}
	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
	public String getModule_url() {
		return module_url;
	}
	public void setModule_url(String module_url) {
		this.module_url = module_url;
	}
	public String getText_closed() {
		return text_closed;
	}
	public void setText_closed(String text_closed) {
		this.text_closed = text_closed;
	}
	/**
	 * These fields are declared after the methods above them; Java allows members in any order, so
	 * they behave like the fields at the top.
	 */
	private String module_place;
	private String modulePlaceChild;
	private String module_quxian;
	private String module_object;
	private String module_type;
	
	public String getModule_place() {
		return module_place;
	}
	public void setModule_place(String module_place) {
		this.module_place = module_place;
	}
	public String getModule_type() {
		return module_type;
	}
	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}
	public String getModule_quxian() {
		return module_quxian;
	}
	public void setModule_quxian(String module_quxian) {
		this.module_quxian = module_quxian;
	}
	public String getModule_object() {
		return module_object;
	}
	public void setModule_object(String module_object) {
		this.module_object = module_object;
	}
	
	/**
	 * Its camel-case name differs from the snake-case fields, and the accessor names follow it.
	 */
	public String getModulePlaceChild() {
		return modulePlaceChild;
	}
	public void setModulePlaceChild(String modulePlaceChild) {
		this.modulePlaceChild = modulePlaceChild;
	}
	
}
