/*
 * Carries one class-and-course row of exam statistics: an average, three rates and the matching
 * head counts, plus a second set of the same figures prefixed jidu, along with a teacher name and
 * a publish list id. Every value, counts included, is a String, so any arithmetic needs parsing by
 * the caller. The class is not Serializable, and all fields are null until set.
 */
package xzd.xiaozhida.com.bean;

public class ThreeRate {
	/**
	 * Rates and averages are kept as the text that was set. Nothing here ties hegelv to
	 * hegelv_people divided by join_Exam_people, for example 30 of 40 giving 75%; the supplier of
	 * the values must keep them consistent.
	 */
	String average;//平均分
	String hegelv;//合格率
	String xuekunshenglv;//学困生率
	String youxiulv;//优秀率
	String class_name;//班级名称
	String course_name;//课程名称
	/**
	 * Counts are Strings too, so summing them across rows needs Integer.parseInt, which throws
	 * NumberFormatException on null, empty or non-numeric text.
	 */
	String join_Exam_people;//参加考试人数
	String hegelv_people;//合格人数
	String xuekunshenglv_people;//学困生人数
	String youxiulv_people;//优秀人数
	String publish_list_id;//成绩编号
	/**
	 * The eight jidu fields mirror the eight plain statistic fields one to one and have
	 * independent setters, so filling one set leaves the other null.
	 */
	String jidu_average;//季度平均分
	String jidu_hegelv;//季度合格率
	String jidu_xuekunshenglv;//季度学困生率
	String jidu_youxiulv;//季度优秀率
	String teacher_name;//教师名称
	String jidu_join_Exam_people;//季度参加考试人数
	String jidu_hegelv_people;//季度合格人数
	String jidu_xuekunshenglv_people;//季度学困生人数
	String jidu_youxiulv_people;//季度优秀人数
	public String getAverage() {
		return average;
	}
	public String getClass_name() {
		return class_name;
	}
	public String getCourse_name() {
		return course_name;
	}
	public String getHegelv() {
		return hegelv;
	}
	public String getHegelv_people() {
		return hegelv_people;
	}
	public String getJidu_average() {
		return jidu_average;
	}
	public String getJidu_hegelv() {
		return jidu_hegelv;
	}
	public String getJidu_hegelv_people() {
		return jidu_hegelv_people;
	}
	public String getJidu_join_Exam_people() {
		return jidu_join_Exam_people;
	}
	public String getJidu_xuekunshenglv() {
		return jidu_xuekunshenglv;
	}
	public String getJidu_xuekunshenglv_people() {
		return jidu_xuekunshenglv_people;
	}
	public String getJidu_youxiulv() {
		return jidu_youxiulv;
	}
	public String getJidu_youxiulv_people() {
		return jidu_youxiulv_people;
	}
	public String getJoin_Exam_people() {
		return join_Exam_people;
	}
	public String getPublish_list_id() {
		return publish_list_id;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public String getXuekunshenglv() {
		return xuekunshenglv;
	}
	public String getXuekunshenglv_people() {
		return xuekunshenglv_people;
	}
	public String getYouxiulv() {
		return youxiulv;
	}
	public String getYouxiulv_people() {
		return youxiulv_people;
	}
	public void setAverage(String average) {
		this.average = average;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public void setHegelv(String hegelv) {
		this.hegelv = hegelv;
	}
	public void setHegelv_people(String hegelv_people) {
		this.hegelv_people = hegelv_people;
	}
	public void setJidu_average(String jidu_average) {
		this.jidu_average = jidu_average;
	}
	public void setJidu_hegelv(String jidu_hegelv) {
		this.jidu_hegelv = jidu_hegelv;
	}
	public void setJidu_hegelv_people(String jidu_hegelv_people) {
		this.jidu_hegelv_people = jidu_hegelv_people;
	}
	public void setJidu_join_Exam_people(String jidu_join_Exam_people) {
		this.jidu_join_Exam_people = jidu_join_Exam_people;
	}
	public void setJidu_xuekunshenglv(String jidu_xuekunshenglv) {
		this.jidu_xuekunshenglv = jidu_xuekunshenglv;
	}
	public void setJidu_xuekunshenglv_people(String jidu_xuekunshenglv_people) {
		this.jidu_xuekunshenglv_people = jidu_xuekunshenglv_people;
	}
	public void setJidu_youxiulv(String jidu_youxiulv) {
		this.jidu_youxiulv = jidu_youxiulv;
	}
	public void setJidu_youxiulv_people(String jidu_youxiulv_people) {
		this.jidu_youxiulv_people = jidu_youxiulv_people;
	}
	public void setJoin_Exam_people(String join_Exam_people) {
		this.join_Exam_people = join_Exam_people;
	}
	public void setPublish_list_id(String publish_list_id) {
		this.publish_list_id = publish_list_id;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public void setXuekunshenglv(String xuekunshenglv) {
		this.xuekunshenglv = xuekunshenglv;
	}
	public void setXuekunshenglv_people(String xuekunshenglv_people) {
		this.xuekunshenglv_people = xuekunshenglv_people;
	}
	public void setYouxiulv(String youxiulv) {
		this.youxiulv = youxiulv;
	}
	public void setYouxiulv_people(String youxiulv_people) {
		this.youxiulv_people = youxiulv_people;
	}

	
}
