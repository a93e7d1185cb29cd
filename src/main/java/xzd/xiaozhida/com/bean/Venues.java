package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also writes both lists, so the list objects and StatusLog must be
 * serializable, or writing fails with NotSerializableException.
 */
public class Venues implements Serializable{
	/**
	 * Keep this value when adding or removing fields so that instances serialized earlier still
	 * read back. Changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6391376130725850345L;
	/**id	String	是	到场签到 id*/
	String id;
	/**teaching_place_id	String	是	教学地点 id*/
	String teaching_place_id;
	/**place_name	String	是	教学地点*/
	String place_name;
	/**user_id	String	是	预约老师*/
	String user_id;
	/**user_ids	String	是	副预约老师*/
	String user_ids;
	/**person_liables	String	是	预留责任人*/
	String person_liables;//预留责任人
	/**real_name	String	是	预留老师姓名*/
	String real_name;//预留老师姓名
	/**mobile_number	String	是	预留老师手机号*/
	String mobile_number;//预留老师手机号
	/**field_service	String	是	现场服务情况*/
	String field_service;//现场服务情况
	/**environment_hygiene	String	是	环境卫生情况*/ 
	String environment_hygiene;//环境卫生情况
	/**remark	String	是	备注*/
	String remark;//备注
	/**cate_names	String	是	设施名称*/
	String cate_names;//设施名称
	/**building	String	是	大楼*/
	String building;//大楼
	/**floor	String	是	楼层*/
	String floor;//楼层
	/**event_name	String	是	事件名称*/
	String event_name;//事件名称
	/**desc	String	是	描述*/
	String desc;//描述
	/**create_time	String	是	申请使用时间*/
	String create_time;//申请使用时间
	/**begin_time	String	是	开始时间*/
	String begin_time;//开始时间
	/**end_time	String	是	预计结束时间*/
	String end_time;//预计结束时间
	/**use_time	String	是	实际使用时长*/
	String use_time;//实际使用时长
	/**response_time	String	是	场地响应时间*/
	String response_time;//场地响应时间
	/**status	String	是	状态*/
	String status;//状态
	/**status_text	String	是	状态文本*/
	String status_text;
	/**
	 * The count is kept as text, apart from ATTACHMENT_File. Nothing here keeps the two in step,
	 * so use the list size when the actual files matter.
	 */
	String ATTACHMENT_count;//图片数量
	List<String> ATTACHMENT_File;
	List<StatusLog> statusList;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getTeaching_place_id() {
		return teaching_place_id;
	}
	public void setTeaching_place_id(String teaching_place_id) {
		this.teaching_place_id = teaching_place_id;
	}
	public String getPlace_name() {
		return place_name;
	}
	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * user_ids holds whatever single string was set, and no list is built from it here.
	 */
	public String getUser_ids() {
		return user_ids;
	}
	public void setUser_ids(String user_ids) {
		this.user_ids = user_ids;
	}
	public String getPerson_liables() {
		return person_liables;
	}
	public void setPerson_liables(String person_liables) {
		this.person_liables = person_liables;
	}
	
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	
	public String getField_service() {
		return field_service;
	}
	public void setField_service(String field_service) {
		this.field_service = field_service;
	}
	public String getEnvironment_hygiene() {
		return environment_hygiene;
	}
	public void setEnvironment_hygiene(String environment_hygiene) {
		this.environment_hygiene = environment_hygiene;
	}
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCate_names() {
		return cate_names;
	}
	public void setCate_names(String cate_names) {
		this.cate_names = cate_names;
	}
	public String getBuilding() {
		return building;
	}
	public void setBuilding(String building) {
		this.building = building;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getEvent_name() {
		return event_name;
	}
	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/**
	 * All time fields are plain strings. Nothing here parses them or checks that begin_time comes
	 * before end_time.
	 */
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * use_time is stored as given and is not computed from begin_time and end_time.
	 */
	public String getUse_time() {
		return use_time;
	}
	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}
	public String getResponse_time() {
		return response_time;
	}
	public void setResponse_time(String response_time) {
		this.response_time = response_time;
	}
	/**
	 * status and status_text are set independently, and nothing keeps the text matched to the
	 * code.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus_text() {
		return status_text;
	}
	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}
	public String getATTACHMENT_count() {
		return ATTACHMENT_count;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment needs no this. prefix.
	 */
	public void setATTACHMENT_count(String aTTACHMENT_count) {
		ATTACHMENT_count = aTTACHMENT_count;
	}
	public List<String> getATTACHMENT_File() {
		return ATTACHMENT_File;
	}
	public void setATTACHMENT_File(List<String> aTTACHMENT_File) {
		ATTACHMENT_File = aTTACHMENT_File;
	}
	public List<StatusLog> getStatusList() {
		return statusList;
	}
	public void setStatusList(List<StatusLog> statusList) {
		this.statusList = statusList;
	}
	
	
	
}
