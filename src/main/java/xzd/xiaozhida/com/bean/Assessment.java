/*
 * A Serializable, selectable item with an id, a title, a selection flag and a string field named
 * Object, each with getter and setter.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Assessment implements Serializable{

	String id;
	String title;
	/**
	 * Defaults to false until setSelect is called.
	 */
	boolean select;
	String Object;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public String getObject() {
		return Object;
	}
	public void setObject(String object) {
		Object = object;
	}
	
	
}
