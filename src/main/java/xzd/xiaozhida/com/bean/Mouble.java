/*
 * Describes one module entry with string fields for name, url, logo, type, pictures, summary and
 * display settings, plus int platform, id and status. Plain getters and setters pass values
 * through unchanged, and nothing ties one field to another.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Mouble implements Serializable{
	private String action,module_name,module_url,module_logo;
	/**
	 * mouble_id is a string independent of the int id; picture and pictures are also two separate
	 * strings.
	 */
	private String mouble_id,module_type,picture,summary,display_module,display_group,pictures;
	private String function_type_id;
	/**
	 * platform, like id and status below, is an int that defaults to 0, so an unset value reads as
	 * 0 rather than null.
	 */
	private int platform;
	/**
	 * id and status have no access modifier, unlike the private fields above, so same-package code
	 * can assign them without the setters.
	 */
	int id,status;
	/**
	 * Leaves every String null and every int 0.
	 */
	public Mouble() {
	}
	public String getAction() {
		return action;
	}
	public String getDisplay_group() {
		return display_group;
	}
	public String getDisplay_module() {
		return display_module;
	}
	public String getFunction_type_id() {
		return function_type_id;
	}
	public int getId() {
		return id;
	}
	public String getModule_logo() {
		return module_logo;
	}
	public String getModule_name() {
		return module_name;
	}
	public String getModule_type() {
		return module_type;
	}
	public String getModule_url() {
		return module_url;
	}
	public String getMouble_id() {
		return mouble_id;
	}
	public String getPicture() {
		return picture;
	}
	public String getPictures() {
		return pictures;
	}
	public int getPlatform() {
		return platform;
	}
	public int getStatus() {
		return status;
	}
	public String getSummary() {
		return summary;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setDisplay_group(String display_group) {
		this.display_group = display_group;
	}
	public void setDisplay_module(String display_module) {
		this.display_module = display_module;
	}
	public void setFunction_type_id(String function_type_id) {
		this.function_type_id = function_type_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setModule_logo(String module_logo) {
		this.module_logo = module_logo;
	}
	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}
	public void setModule_url(String module_url) {
		this.module_url = module_url;
	}
	public void setMouble_id(String mouble_id) {
		this.mouble_id = mouble_id;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
}
