/*
 * Holds one teacher's profile as flat text fields plus two lists, one of DeptOffice entries and
 * one of Options entries. Every String field starts as an empty string, so a getter returns ""
 * rather than null until a setter stores something else, while the two lists start null. Each
 * getter and setter passes its value through with no validation or conversion, so dates, flags and
 * counts are held as whatever text the caller supplies. The class is Serializable under a fixed
 * version id.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

// 班级老师
public class Teacher implements Serializable {
 
	/**
	 * Fixed id keeps earlier serialized Teacher objects loadable after compatible changes such as
	 * adding a field; changing it makes those stored copies fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2209375500055794026L;
	/**
	 * Like every String field below, this starts as an empty string, so callers can use equals or
	 * length on a getter result without a null check, unless a setter has since stored null.
	 */
	String teacher_id = "";//教师ID
	String user_id = "";//用户ID
	/**
	 * Kept as text, so sorting teachers by it compares characters: "10" comes before "2" unless
	 * the caller parses it to a number first.
	 */
	String sort_no = "";//排序号
	String mobile_number = "";//手机联系号码
	String pic_name= "";//头像名称
	String industry_no = "";//行业id
	String teacher_name = "";//教师姓名
	String teacher_old_name = "";//曾用名
	String teacher_image = "";//头像
	/**
	 * age is stored apart from date_birth and nothing in this class keeps the two consistent; a
	 * caller needing both must derive one from the other itself.
	 */
	String age = "";//年龄
	String sex = "";//性别
	String political_landscape = "";//政治面貌
	String health = "";//身体状况
	String date_birth = "";//出生日期
	String place_birth = "";//出生地
	String nationality = "";//国籍
	String document_type = "";//证件类型
	/**
	 * document_num is stored as given and document_type separately; neither is checked against the
	 * other here.
	 */
	String document_num = "";//证件号
	String native_place = "";//籍贯
	String national = "";//民族
	String home_address = "";//家庭住址
	String marital_status = "";//婚姻状况
	String admission_time = "";//入校时间
	String work_time = "";//工作时间
	String post_status = "";//岗位状态
	String staff_source = "";//工作来源
	String teaching_staff_category = "";//教师类别
	/**
	 * This field and the other yes/no style fields (sign_contract, is_full, is_education,
	 * is_certificate, is_normal, is_participate, is_special_teacher, is_backbone_teachers,
	 * is_psychological_teachers) are Strings, not booleans, so their accepted values depend on
	 * whoever fills them; compare them with equals, not ==.
	 */
	String whether_at = "";//是否在编
	String employ_persons = "";//聘用组织
	String sign_contract = "";//是否签劳动合同
	String is_full= "";//是否全职人员
	String is_education= "";//是否教育人员
	String is_certificate= "";//是否有教师证
	String ability_apply= "";//能力等级
	String is_normal= "";//是否夕阳返聘
	String is_participate= "";//是否参加过教育部级培训
	/**
	 * participate_start_time and participate_end_time are independent strings; no check here
	 * orders them or ties them to is_participate.
	 */
	String participate_start_time= "";//参加培训开始时间
	String participate_end_time= "";//参加培训结束时间
	String is_special_teacher= "";//是否特级教师
	String is_backbone_teachers= "";//是否骨干教师
	String is_psychological_teachers= "";//是否心理教师
	/**
	 * phone1, phone2, fixed_telephone and mobile_number are separate slots; setting one neither
	 * fills nor clears the others.
	 */
	String phone1= "";//手机1
	String phone2= "";//手机2
	String fixed_telephone= "";//固定电话
	String e_mail= "";//邮箱
	String wx= "";//微信
	String qq= "";//qq
	String expired_date= "";//证件有效日期(多个已“，”分割)
	String specialty= "";//擅长领域
	String motto= "";//座右铭
	/**
	 * picdir, pic_name and teacher_image are three independent strings; this class never combines
	 * them into a path.
	 */
	String picdir= "";//图片路径
	String et99_status= "";//云通话状态
	String grade_no= "";//年级
	/**
	 * dept_list and life_photos have no initialiser, so unlike the String fields they are null
	 * until their setters run; check for null before iterating. Writing a Teacher through
	 * serialization also needs both lists and their DeptOffice and Options elements to be
	 * serializable, or it fails with NotSerializableException.
	 */
	List<DeptOffice> dept_list;//部门和职务信息
	List<Options> life_photos;//生活照
	
	
	public String getAbility_apply() {
		return ability_apply;
	}
	public String getAdmission_time() {
		return admission_time;
	}
	public String getAge() {
		return age;
	}
	public String getDate_birth() {
		return date_birth;
	}
	/**
	 * Returns the stored list itself, so any change a caller makes to it also changes this
	 * Teacher.
	 */
	public List<DeptOffice> getDept_list() {
		return dept_list;
	}
	public String getDocument_num() {
		return document_num;
	}
	public String getDocument_type() {
		return document_type;
	}
	public String getE_mail() {
		return e_mail;
	}
	public String getEmploy_persons() {
		return employ_persons;
	}
	public String getEt99_status() {
		return et99_status;
	}
	public String getExpired_date() {
		return expired_date;
	}
	public String getFixed_telephone() {
		return fixed_telephone;
	}
	public String getGrade_no() {
		return grade_no;
	}
	public String getHealth() {
		return health;
	}
	public String getHome_address() {
		return home_address;
	}
	public String getIndustry_no() {
		return industry_no;
	}
	public String getIs_backbone_teachers() {
		return is_backbone_teachers;
	}
	public String getIs_certificate() {
		return is_certificate;
	}
	public String getIs_education() {
		return is_education;
	}
	public String getIs_full() {
		return is_full;
	}
	public String getIs_normal() {
		return is_normal;
	}
	public String getIs_participate() {
		return is_participate;
	}
	public String getIs_psychological_teachers() {
		return is_psychological_teachers;
	}
	public String getIs_special_teacher() {
		return is_special_teacher;
	}
	public List<Options> getLife_photos() {
		return life_photos;
	}
	public String getMarital_status() {
		return marital_status;
	}
	public String getMobile_number() {
		return mobile_number;
	}
	public String getMotto() {
		return motto;
	}
	public String getNational() {
		return national;
	}
	public String getNationality() {
		return nationality;
	}
	public String getNative_place() {
		return native_place;
	}
	public String getParticipate_end_time() {
		return participate_end_time;
	}
	public String getParticipate_start_time() {
		return participate_start_time;
	}
	public String getPhone1() {
		return phone1;
	}
	public String getPhone2() {
		return phone2;
	}
	public String getPic_name() {
		return pic_name;
	}
	public String getPicdir() {
		return picdir;
	}
	public String getPlace_birth() {
		return place_birth;
	}
	public String getPolitical_landscape() {
		return political_landscape;
	}
	public String getPost_status() {
		return post_status;
	}
	public String getQq() {
		return qq;
	}
	public String getSex() {
		return sex;
	}
	public String getSign_contract() {
		return sign_contract;
	}
	public String getSort_no() {
		return sort_no;
	}
	public String getSpecialty() {
		return specialty;
	}
	public String getStaff_source() {
		return staff_source;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public String getTeacher_image() {
		return teacher_image;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public String getTeacher_old_name() {
		return teacher_old_name;
	}
	public String getTeaching_staff_category() {
		return teaching_staff_category;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getWhether_at() {
		return whether_at;
	}
	public String getWork_time() {
		return work_time;
	}
	public String getWx() {
		return wx;
	}
	/**
	 * Every setter stores its argument exactly as given, including null, which replaces the
	 * empty-string default and ends the no-null guarantee for that field.
	 */
	public void setAbility_apply(String ability_apply) {
		this.ability_apply = ability_apply;
	}
	public void setAdmission_time(String admission_time) {
		this.admission_time = admission_time;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setDate_birth(String date_birth) {
		this.date_birth = date_birth;
	}
	/**
	 * Keeps the caller's list reference rather than a copy; later edits through the caller's
	 * handle show up in getDept_list.
	 */
	public void setDept_list(List<DeptOffice> dept_list) {
		this.dept_list = dept_list;
	}
	public void setDocument_num(String document_num) {
		this.document_num = document_num;
	}
	public void setDocument_type(String document_type) {
		this.document_type = document_type;
	}
	public void setE_mail(String e_mail) {
		this.e_mail = e_mail;
	}
	public void setEmploy_persons(String employ_persons) {
		this.employ_persons = employ_persons;
	}
	public void setEt99_status(String et99_status) {
		this.et99_status = et99_status;
	}
	public void setExpired_date(String expired_date) {
		this.expired_date = expired_date;
	}
	public void setFixed_telephone(String fixed_telephone) {
		this.fixed_telephone = fixed_telephone;
	}
	public void setGrade_no(String grade_no) {
		this.grade_no = grade_no;
	}
	public void setHealth(String health) {
		this.health = health;
	}
	public void setHome_address(String home_address) {
		this.home_address = home_address;
	}
	public void setIndustry_no(String industry_no) {
		this.industry_no = industry_no;
	}
	public void setIs_backbone_teachers(String is_backbone_teachers) {
		this.is_backbone_teachers = is_backbone_teachers;
	}
	public void setIs_certificate(String is_certificate) {
		this.is_certificate = is_certificate;
	}
	public void setIs_education(String is_education) {
		this.is_education = is_education;
	}
	public void setIs_full(String is_full) {
		this.is_full = is_full;
	}
	public void setIs_normal(String is_normal) {
		this.is_normal = is_normal;
	}
	public void setIs_participate(String is_participate) {
		this.is_participate = is_participate;
	}
	public void setIs_psychological_teachers(String is_psychological_teachers) {
		this.is_psychological_teachers = is_psychological_teachers;
	}
	public void setIs_special_teacher(String is_special_teacher) {
		this.is_special_teacher = is_special_teacher;
	}
	/**
	 * Shares the reference in the same way as setDept_list: the Options list is kept, not copied.
	 */
	public void setLife_photos(List<Options> life_photos) {
		this.life_photos = life_photos;
	}
	public void setMarital_status(String marital_status) {
		this.marital_status = marital_status;
	}
	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}
	public void setMotto(String motto) {
		this.motto = motto;
	}
	public void setNational(String national) {
		this.national = national;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	public void setNative_place(String native_place) {
		this.native_place = native_place;
	}
	public void setParticipate_end_time(String participate_end_time) {
		this.participate_end_time = participate_end_time;
	}
	public void setParticipate_start_time(String participate_start_time) {
		this.participate_start_time = participate_start_time;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}
	public void setPicdir(String picdir) {
		this.picdir = picdir;
	}
	public void setPlace_birth(String place_birth) {
		this.place_birth = place_birth;
	}
	public void setPolitical_landscape(String political_landscape) {
		this.political_landscape = political_landscape;
	}
	public void setPost_status(String post_status) {
		this.post_status = post_status;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSign_contract(String sign_contract) {
		this.sign_contract = sign_contract;
	}
	public void setSort_no(String sort_no) {
		this.sort_no = sort_no;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	public void setStaff_source(String staff_source) {
		this.staff_source = staff_source;
	}
	/**
	 * teacher_id and user_id are separate identifiers, each set on its own; nothing here derives
	 * one from the other.
	 */
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public void setTeacher_image(String teacher_image) {
		this.teacher_image = teacher_image;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public void setTeacher_old_name(String teacher_old_name) {
		this.teacher_old_name = teacher_old_name;
	}
	public void setTeaching_staff_category(String teaching_staff_category) {
		this.teaching_staff_category = teaching_staff_category;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setWhether_at(String whether_at) {
		this.whether_at = whether_at;
	}
	public void setWork_time(String work_time) {
		this.work_time = work_time;
	}
	public void setWx(String wx) {
		this.wx = wx;
	}

	
	
}
