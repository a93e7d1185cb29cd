/*
 * Serializable record for one open class, holding forty string fields plus a list of Evaluation
 * entries and a list of PhotoItem entries, each exposed by a plain getter and setter. No method
 * reads or changes any field but its own, so related values such as a time and its display text,
 * or a status with its text and colour, stay in step only if the caller sets all of them. Every
 * value is kept as text exactly as given; nothing is parsed, checked or defaulted, so unset fields
 * are null.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class OpenClass implements Serializable{
	/**
	 * Fixed serialVersionUID keeps serialized copies readable after rebuilds while the field set
	 * stays compatible; serializing also needs the runtime classes of both lists to be
	 * serializable.
	 */
	private static final long serialVersionUID = 2901379614038031640L;
	/**
	 * Fields are package-private, so classes in this package can read or assign them without the
	 * accessors. IsPass and IsEva start with a capital letter, and their setters assign them
	 * without this because the lowercase parameters isPass and isEva do not shadow them.
	 */
	String IsPass,IsEva,type,title,place_name,teaching_place_id,teacher_name,begin_time;
	/**
	 * code and code_type are independent strings; setting one does not update the other.
	 */
	String auth_content,auth_time,auth_user_name,code,code_type,end_time,end_time_text;
	String course_id,course_name,create_time,create_user_name,evaluate_content;
	/**
	 * level and level_text, like begin_time and begin_time_text, are kept separately, so changing
	 * one leaves the other's old value in place.
	 */
	String level,level_text,open_class_id,prize,remark,rows_affected,begin_time_text;
	/**
	 * sign_begin_time and sign_end_time are strings with no ordering check between them or against
	 * begin_time and end_time.
	 */
	String school_name,sign_begin_time,sign_end_time,status,status_color;
	/**
	 * total_score is text, so summing or comparing scores needs the caller to parse it and handle
	 * a null or non-numeric value.
	 */
	String status_text,summary,total_score,webapp_url,begin_time_type_value;
	String time_type,class_id,class_name;
	/**
	 * Both lists are kept and returned as the very references given to the setters; editing a
	 * returned list edits this object's state, and each is null until set.
	 */
	List<Evaluation> evaluationList;
	/**
	 * PhotoItem comes from the Utils.File package; this list is reached through getmList and
	 * setmList.
	 */
	List<PhotoItem> mList;
	public String getAuth_content() {
		return auth_content;
	}
	public String getAuth_time() {
		return auth_time;
	}
	public String getAuth_user_name() {
		return auth_user_name;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getBegin_time_text() {
		return begin_time_text;
	}
	public String getBegin_time_type_value() {
		return begin_time_type_value;
	}
	public String getClass_id() {
		return class_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public String getCode() {
		return code;
	}
	public String getCode_type() {
		return code_type;
	}
	public String getCourse_id() {
		return course_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getCreate_user_name() {
		return create_user_name;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getEnd_time_text() {
		return end_time_text;
	}
	public String getEvaluate_content() {
		return evaluate_content;
	}
	public List<Evaluation> getEvaluationList() {
		return evaluationList;
	}
	public String getIsEva() {
		return IsEva;
	}
	public String getIsPass() {
		return IsPass;
	}
	public String getLevel() {
		return level;
	}
	public String getLevel_text() {
		return level_text;
	}
	public String getOpen_class_id() {
		return open_class_id;
	}
	public String getPlace_name() {
		return place_name;
	}
	public String getPrize() {
		return prize;
	}
	public String getRemark() {
		return remark;
	}
	public String getRows_affected() {
		return rows_affected;
	}
	public String getSchool_name() {
		return school_name;
	}
	public String getSign_begin_time() {
		return sign_begin_time;
	}
	public String getSign_end_time() {
		return sign_end_time;
	}
	public String getStatus() {
		return status;
	}
	public String getStatus_color() {
		return status_color;
	}
	/**
	 * status_text and status_color come back exactly as set; nothing here derives them from
	 * status.
	 */
	public String getStatus_text() {
		return status_text;
	}
	public String getSummary() {
		return summary;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public String getTeaching_place_id() {
		return teaching_place_id;
	}
	public String getTime_type() {
		return time_type;
	}
	public String getTitle() {
		return title;
	}
	public String getTotal_score() {
		return total_score;
	}
	public String getType() {
		return type;
	}
	public String getWebapp_url() {
		return webapp_url;
	}
	public List<PhotoItem> getmList() {
		return mList;
	}
	public void setAuth_content(String auth_content) {
		this.auth_content = auth_content;
	}
	public void setAuth_time(String auth_time) {
		this.auth_time = auth_time;
	}
	public void setAuth_user_name(String auth_user_name) {
		this.auth_user_name = auth_user_name;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public void setBegin_time_text(String begin_time_text) {
		this.begin_time_text = begin_time_text;
	}
	public void setBegin_time_type_value(String begin_time_type_value) {
		this.begin_time_type_value = begin_time_type_value;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCode_type(String code_type) {
		this.code_type = code_type;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public void setEnd_time_text(String end_time_text) {
		this.end_time_text = end_time_text;
	}
	public void setEvaluate_content(String evaluate_content) {
		this.evaluate_content = evaluate_content;
	}
	public void setEvaluationList(List<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
	}
	public void setIsEva(String isEva) {
		IsEva = isEva;
	}
	public void setIsPass(String isPass) {
		IsPass = isPass;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setLevel_text(String level_text) {
		this.level_text = level_text;
	}
	public void setOpen_class_id(String open_class_id) {
		this.open_class_id = open_class_id;
	}
	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}
	public void setPrize(String prize) {
		this.prize = prize;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRows_affected(String rows_affected) {
		this.rows_affected = rows_affected;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public void setSign_begin_time(String sign_begin_time) {
		this.sign_begin_time = sign_begin_time;
	}
	public void setSign_end_time(String sign_end_time) {
		this.sign_end_time = sign_end_time;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setStatus_color(String status_color) {
		this.status_color = status_color;
	}
	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public void setTeaching_place_id(String teaching_place_id) {
		this.teaching_place_id = teaching_place_id;
	}
	public void setTime_type(String time_type) {
		this.time_type = time_type;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * webapp_url is stored unchanged, with no format check.
	 */
	public void setWebapp_url(String webapp_url) {
		this.webapp_url = webapp_url;
	}
	public void setmList(List<PhotoItem> mList) {
		this.mList = mList;
	}
	
	

}
