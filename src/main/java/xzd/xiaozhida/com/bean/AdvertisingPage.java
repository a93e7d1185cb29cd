/*
 * A Serializable bean for one advertising-page module entry: name, logo, type, target object and
 * address, all strings, each with a plain getter and setter.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * 
 * 广告页
 *
 */
public class AdvertisingPage implements Serializable{

	/**
	 * 序列
	 */
	private static final long serialVersionUID = -2267437087980932256L;

    /**
     * 模块名称
     */
	private String module_name;

    /**
     * 模块应用图标
     */
	private String module_logo;

    /**
     * 模块应用类型
     */
	private String module_type;

    /**
     * 模块应用对象
     */
	private String module_object;

     /**
      * 模块对象地址
      */
	private String module_url;
	
	/**
	 * Every field is null until its setter is called; there is no validation.
	 */
	public String getModule_name() {
		return module_name;
	}
	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
	public String getModule_logo() {
		return module_logo;
	}
	public void setModule_logo(String module_logo) {
		this.module_logo = module_logo;
	}
	public String getModule_type() {
		return module_type;
	}
	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}
	public String getModule_object() {
		return module_object;
	}
	public void setModule_object(String module_object) {
		this.module_object = module_object;
	}
	public String getModule_url() {
		return module_url;
	}
	public void setModule_url(String module_url) {
		this.module_url = module_url;
	}
	
}
