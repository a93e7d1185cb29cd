/*
 * Public-field holder of a type, a position and a score string, with constructors that also take
 * an edit text or a student list.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {
	public int type;
	public int pos;
	
	public String get_score;
	public List<Student>studentList;
	public String edit_text;
	
	/**
	 * edit_text and studentList stay null.
	 */
	public MessageBean(int type,int pos,String get_score){
		this.type = type;
		this.pos = pos;
		this.get_score = get_score;
		
	}
	/**
	 * studentList stays null.
	 */
	public MessageBean(int type,int pos,String get_score,String edit_text){
		this.type = type;
		this.pos = pos;
		this.get_score = get_score;
		this.edit_text = edit_text;
		
	}
	/**
	 * edit_text stays null; the list is kept by reference.
	 */
	public MessageBean(int type,int pos,String get_score,List<Student> studentList){
		this.type = type;
		this.pos = pos;
		this.get_score = get_score;
		this.studentList = studentList;
		
	}
}
