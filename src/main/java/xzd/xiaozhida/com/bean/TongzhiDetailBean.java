/*
 * Holds a notice's read statistics for one class or child. The constructor sets grade, class,
 * child name, read flag and the read and unread counts, while classRead and classUnread start at
 * zero and change only through their setters.
 */
package xzd.xiaozhida.com.bean;

public class TongzhiDetailBean {
	private int grade_no, read, unread, read_flag;// 年级编号，已读人数，未读人数，全部阅读标志
	private String class_id, class_name, student_name;// 班级编号，班级名称，孩子姓名
	private int classRead;// 本班孩子家长已读的人数
	private int classUnread;// 本班孩子家长未读的人数
	
	/**
	 * Parameter order differs from field order: read_flag comes before read and unread, so swapped
	 * int arguments compile silently and store the wrong counts.
	 */
	public TongzhiDetailBean(int grade_no, String class_id, String class_name,
			String student_name, int read_flag, int read, int unread) {
		super();
		this.grade_no = grade_no;
		this.class_id = class_id;
		this.class_name = class_name;
		this.student_name = student_name;
		this.read_flag = read_flag;
		this.read = read;
		this.unread = unread;
	}
	
	/**
	 * Returns 0 unless setClassRead ran, since the constructor never sets it; getClassUnread works
	 * the same way.
	 */
	public int getClassRead() {
		return classRead;
	}
	public int getClassUnread() {
		return classUnread;
	}
	public String getClass_id() {
		return class_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public int getGrade_no() {
		return grade_no;
	}
	public int getRead() {
		return read;
	}
	public int getRead_flag() {
		return read_flag;
	}
	public String getStudent_name() {
		return student_name;
	}
	public int getUnread() {
		return unread;
	}
	public void setClassRead(int classRead) {
		this.classRead = classRead;
	}
	public void setClassUnread(int classUnread) {
		this.classUnread = classUnread;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public void setGrade_no(int grade_no) {
		this.grade_no = grade_no;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public void setRead_flag(int read_flag) {
		this.read_flag = read_flag;
	}
	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	
}
