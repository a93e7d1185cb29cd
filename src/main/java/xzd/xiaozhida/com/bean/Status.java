/*
 * Holds an id, display text and a select flag, each set only through setters. The flag starts
 * false and the strings start null.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Status implements Serializable{
	String id;
	String text;
	boolean select;
	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public boolean isSelect() {
		return select;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public void setText(String text) {
		this.text = text;
	}
	
}
