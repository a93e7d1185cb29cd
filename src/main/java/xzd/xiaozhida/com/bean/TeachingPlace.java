/*
 * Serializable record tying a class id and a course id to a place name and its schedule-place id,
 * plus a select flag for marking the entry.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class TeachingPlace implements Serializable {
	private String class_id;// 班级编号
	private String course_id;// 课程编号
	private String place_name;// 上课内容(地点)
	private String courses_schedule_place_id;// 课程安排上课地点编号
	/**
	 * Package-private, unlike the four private ids; as a primitive it starts false and is
	 * serialized with the other fields.
	 */
	boolean select;
	
	public String getClass_id() {
		return class_id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public String getCourses_schedule_place_id() {
		return courses_schedule_place_id;
	}
	public String getPlace_name() {
		return place_name;
	}
	public boolean isSelect() {
		return select;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public void setCourses_schedule_place_id(String courses_schedule_place_id) {
		this.courses_schedule_place_id = courses_schedule_place_id;
	}
	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	

}
