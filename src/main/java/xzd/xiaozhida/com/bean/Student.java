/*
 * Holds one student's record as a plain data bean: identity, school placement, contact, personal,
 * health, guardian and attachment data, held in fields with matching getters and setters. Almost
 * every value is a String that is stored and returned unchanged, so dates, scores and yes/no flags
 * keep whatever text the caller set. Nothing is validated or converted. Lists of Contact, Eyes,
 * Attachment and TestInformation objects are kept by reference, and clone() makes a shallow copy
 * that shares those lists. Three separate selection fields exist (one boolean and two Strings),
 * and no method keeps them in step.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets instances go through Java serialization along with their lists. Cloneable is
 * what lets the super.clone() call in clone() succeed instead of throwing.
 */
public class Student implements Serializable, Cloneable{

    /**
     * Fixed serialization version id. If it changes, streams written under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5606040175801091304L;

    /**
     * Boolean selection flag, read by isSelect() and written only by setSelect(boolean). It
     * defaults to false and is separate from the String fields select and is_select, so changing
     * any one of the three leaves the other two as they were.
     */
    boolean isSelect;

    @Override
    public Object clone() {
        Student o = null;
        try
        {
            // Because this class implements Cloneable, this call does not throw, so the catch
            // branch does not run and the copy returned is not null.
            o = (Student) super.clone ();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace ();
        }
        return o;
    }

    /*****************学生信息**************/
    String account_id;
    /**
     * Every field here is package-private, so other classes in this package can read or write it
     * directly without going through the setters. Every field starts as null until set, except
     * isSelect, which starts as false.
     */
    String student_id;
    String student_name;
    String sex;
    String wisdomID;
    String used_name;
    String school_id;
    String school_no;
    String grade_student_id;
    String school_name;
    String school_term;
    String school_year;
    String class_no;
    String seat_no;
    String grade_no;
    String attendance_state;
    String health_state;
    String student_managerment;
    /**
     * Kept as text. No date parsing happens anywhere in this class, so the format is whatever the
     * source supplied.
     */
    String birth_day;

    String grade_id;
    String class_id;
    String class_name;
    String user_id;
    /**
     * begin_date and end_date are stored independently. Nothing checks that the begin date comes
     * before the end date.
     */
    String begin_date;
    String end_date;
    String  dormitory;       //宿舍
    String teacher_name;
    String tel_num;

    /***************** 联系人信息**************/
    List<Contact>  contact_list;                         //联系人列表
    /*****************个人信息**************/

    String nation;
    String nation_name;
    String political_status;
    String mobile_number;
    String wechat;
    String qq;
    String email;
    String birth_place;
    String domicile_place;
    String home_addr;
    String blood_type;        //血型
    String speciality;           //特长

    /*****************身体信息**************/
    String disease_history;               //重大病历史
    String disability_type;               //残疾类型
    /**
     * Like the other lists, this stays null until its setter is called, because no field has an
     * initializer.
     */
    List<Eyes> eyes_list;

    /*****************家长信息**************/
    String guardian_tel;                      //家长电话
    String guardian_mobile;

    String user_fingerprint;                 //指纹

    String course_tag;
    String picdir;                          //头像路径根目录
    String two_dimensional_code;
    String enter_school_way; // 入学方式
    String enter_school_time; // 入学时间
    String go_school_way; //上学途径
    String go_school_distance; // 上学距离
    String library_card_no; // 图书证编号
    String sign_up_no;
    String gaokao_major; // 高考专业

    String postcode;
    String floor;                  //楼层
    String is_enjoy_a_help;         //学生是否享受助学金
    /**
     * String selection state, separate from the boolean isSelect and from select. Only
     * getIs_select and setIs_select touch it.
     */
    String is_select;
    /**
     * Not written by any of the setSelect overloads, so it changes only through setSelect_time.
     */
    String select_time;
    /**
     * Written by setSelect(String). The overload setSelect(boolean) writes isSelect instead, and
     * which overload runs is fixed at compile time by the argument's static type.
     */
    String select;

    /**
     * The is_* fields are Strings, not booleans. No true/false meaning is applied to them in this
     * class; the text comes back exactly as set.
     */
    String is_orphan;            //是否是孤儿
    String is_migrant_workers_children;         //是否是外来务工子女
    String is_stay_at_home_children;            //是否是留守儿童
    String is_martyr_or_give_special_children;  //是否是烈士
    String is_live_at_school;                   //是否住校

    String is_lock;                             //锁定状态

    /*****************附件**************/
    List<Attachment>    attachment_list;

    List<TestInformation> test_information_list;

    String homework_status;                     //作业状态
    String homework_status_text;                     //作业状态文本

    String face_collect_state;
    String community;              //小区
    String  police_station;      //所在派出所
    String low_income_card_type;   //低收入卡类型
    String low_income_idcard;    //低收入证件号
    String country;                //国籍
    String idcard_type_name;         //证件类型
    String IDCard;                  //证件号码
    String idcard_valid_period;          //证件有效期
    String mailing_addr;         //通信的地址
    String present_addr;         //现居住地址
    String give_up_long;         //休学时长
    String iszero;
    String accommodation_type;
    String gatqw;

    String home_page_addr;   //主页地址
    String mid_term_score;  //中考成绩
    String name_pinyin;   //拼音姓名

    String is_need_apply_funding;
    String is_only_child;                                //独生子女


    public String getAccommodation_type() {
        return accommodation_type;
    }

    public String getAccount_id() {
        return account_id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this student
     * and any clone that shares it. It returns null if the list was never set.
     */
    public List<Attachment> getAttachment_list() {
        return attachment_list;
    }

    public String getAttendance_state() {
        return attendance_state;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public String getBirth_day() {
        return birth_day;
    }

    public String getBirth_place() {
        return birth_place;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_no() {
        return class_no;
    }

    public String getCommunity() {
        return community;
    }

    /**
     * Returns the same list object that was passed to setContact_list, or null if none was set. It
     * is shared with clones.
     */
    public List<Contact> getContact_list() {
        return contact_list;
    }

    public String getCountry() {
        return country;
    }

    public String getCourse_tag() {
        return course_tag;
    }

    public String getDisability_type() {
        return disability_type;
    }

    public String getDisease_history() {
        return disease_history;
    }

    public String getDomicile_place() {
        return domicile_place;
    }

    public String getDormitory() {
        return dormitory;
    }

    public String getEmail() {
        return email;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnter_school_time() {
        return enter_school_time;
    }

    public String getEnter_school_way() {
        return enter_school_way;
    }

    /**
     * Returns the stored reference directly, so callers should check for null before iterating.
     */
    public List<Eyes> getEyes_list() {
        return eyes_list;
    }

    public String getFace_collect_state() {
        return face_collect_state;
    }

    public String getFloor() {
        return floor;
    }

    public String getGaokao_major() {
        return gaokao_major;
    }

    public String getGatqw() {
        return gatqw;
    }

    public String getGive_up_long() {
        return give_up_long;
    }

    public String getGo_school_distance() {
        return go_school_distance;
    }

    public String getGo_school_way() {
        return go_school_way;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_no() {
        return grade_no;
    }

    public String getGrade_student_id() {
        return grade_student_id;
    }

    public String getGuardian_mobile() {
        return guardian_mobile;
    }

    public String getGuardian_tel() {
        return guardian_tel;
    }

    public String getHealth_state() {
        return health_state;
    }

    public String getHome_addr() {
        return home_addr;
    }

    public String getHome_page_addr() {
        return home_page_addr;
    }

    public String getHomework_status() {
        return homework_status;
    }

    public String getHomework_status_text() {
        return homework_status_text;
    }

    /**
     * Returns the field with the uppercase name IDCard, as stored by setIDCard.
     */
    public String getIDCard() {
        return IDCard;
    }

    public String getIdcard_type_name() {
        return idcard_type_name;
    }

    public String getIdcard_valid_period() {
        return idcard_valid_period;
    }

    public String getIs_enjoy_a_help() {
        return is_enjoy_a_help;
    }

    public String getIs_live_at_school() {
        return is_live_at_school;
    }

    public String getIs_lock() {
        return is_lock;
    }

    public String getIs_martyr_or_give_special_children() {
        return is_martyr_or_give_special_children;
    }

    public String getIs_migrant_workers_children() {
        return is_migrant_workers_children;
    }

    public String getIs_need_apply_funding() {
        return is_need_apply_funding;
    }

    public String getIs_only_child() {
        return is_only_child;
    }

    public String getIs_orphan() {
        return is_orphan;
    }

    /**
     * Reads only the is_select String. It does not reflect isSelect() or getSelect().
     */
    public String getIs_select() {
        return is_select;
    }

    public String getIs_stay_at_home_children() {
        return is_stay_at_home_children;
    }

    public String getIszero() {
        return iszero;
    }

    public String getLibrary_card_no() {
        return library_card_no;
    }

    public String getLow_income_card_type() {
        return low_income_card_type;
    }

    public String getLow_income_idcard() {
        return low_income_idcard;
    }

    public String getMailing_addr() {
        return mailing_addr;
    }

    public String getMid_term_score() {
        return mid_term_score;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getName_pinyin() {
        return name_pinyin;
    }

    public String getNation() {
        return nation;
    }

    public String getNation_name() {
        return nation_name;
    }

    public String getPicdir() {
        return picdir;
    }

    public String getPolice_station() {
        return police_station;
    }

    public String getPolitical_status() {
        return political_status;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPresent_addr() {
        return present_addr;
    }

    public String getQq() {
        return qq;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSchool_no() {
        return school_no;
    }

    public String getSchool_term() {
        return school_term;
    }

    public String getSchool_year() {
        return school_year;
    }

    public String getSeat_no() {
        return seat_no;
    }

    /**
     * Reads only the String field select. It does not reflect isSelect().
     */
    public String getSelect() {
        return select;
    }

    public String getSelect_time() {
        return select_time;
    }

    public String getSex() {
        return sex;
    }

    public String getSign_up_no() {
        return sign_up_no;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_managerment() {
        return student_managerment;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTel_num() {
        return tel_num;
    }

    /**
     * Returns the stored list reference unchanged, so it is null when setTest_information_list was
     * never called.
     */
    public List<TestInformation> getTest_information_list() {
        return test_information_list;
    }

    public String getTwo_dimensional_code() {
        return two_dimensional_code;
    }

    public String getUsed_name() {
        return used_name;
    }

    public String getUser_fingerprint() {
        return user_fingerprint;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWisdomID() {
        return wisdomID;
    }

    /**
     * Reads the boolean field. It returns false until setSelect(boolean) is called, whatever
     * select or is_select hold.
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Each setter stores its argument as given, including null or empty text, with no trimming and
     * no checks.
     */
    public void setAccommodation_type(String accommodation_type) {
        this.accommodation_type = accommodation_type;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    /**
     * Keeps the caller's list reference. Later changes the caller makes to that list show through
     * getAttachment_list and are shared with any clone.
     */
    public void setAttachment_list(List<Attachment> attachment_list) {
        this.attachment_list = attachment_list;
    }

    public void setAttendance_state(String attendance_state) {
        this.attendance_state = attendance_state;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public void setBirth_day(String birth_day) {
        this.birth_day = birth_day;
    }

    public void setBirth_place(String birth_place) {
        this.birth_place = birth_place;
    }

    public void setBlood_type(String blood_type) {
        this.blood_type = blood_type;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_no(String class_no) {
        this.class_no = class_no;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /**
     * Stores the list object itself. Passing null clears the contacts, and getContact_list then
     * returns null.
     */
    public void setContact_list(List<Contact> contact_list) {
        this.contact_list = contact_list;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCourse_tag(String course_tag) {
        this.course_tag = course_tag;
    }

    public void setDisability_type(String disability_type) {
        this.disability_type = disability_type;
    }

    public void setDisease_history(String disease_history) {
        this.disease_history = disease_history;
    }

    public void setDomicile_place(String domicile_place) {
        this.domicile_place = domicile_place;
    }

    public void setDormitory(String dormitory) {
        this.dormitory = dormitory;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnter_school_time(String enter_school_time) {
        this.enter_school_time = enter_school_time;
    }

    public void setEnter_school_way(String enter_school_way) {
        this.enter_school_way = enter_school_way;
    }

    /**
     * Stores the list reference without copying, so the caller and this student share one list.
     */
    public void setEyes_list(List<Eyes> eyes_list) {
        this.eyes_list = eyes_list;
    }

    public void setFace_collect_state(String face_collect_state) {
        this.face_collect_state = face_collect_state;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setGaokao_major(String gaokao_major) {
        this.gaokao_major = gaokao_major;
    }

    public void setGatqw(String gatqw) {
        this.gatqw = gatqw;
    }

    public void setGive_up_long(String give_up_long) {
        this.give_up_long = give_up_long;
    }

    public void setGo_school_distance(String go_school_distance) {
        this.go_school_distance = go_school_distance;
    }

    public void setGo_school_way(String go_school_way) {
        this.go_school_way = go_school_way;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_no(String grade_no) {
        this.grade_no = grade_no;
    }

    public void setGrade_student_id(String grade_student_id) {
        this.grade_student_id = grade_student_id;
    }

    public void setGuardian_mobile(String guardian_mobile) {
        this.guardian_mobile = guardian_mobile;
    }

    public void setGuardian_tel(String guardian_tel) {
        this.guardian_tel = guardian_tel;
    }

    public void setHealth_state(String health_state) {
        this.health_state = health_state;
    }

    public void setHome_addr(String home_addr) {
        this.home_addr = home_addr;
    }

    public void setHome_page_addr(String home_page_addr) {
        this.home_page_addr = home_page_addr;
    }

    public void setHomework_status(String homework_status) {
        this.homework_status = homework_status;
    }

    public void setHomework_status_text(String homework_status_text) {
        this.homework_status_text = homework_status_text;
    }

    /**
     * The parameter has the same name as the field, so this. is what sends the value to the field
     * rather than back to the parameter.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public void setIdcard_type_name(String idcard_type_name) {
        this.idcard_type_name = idcard_type_name;
    }

    public void setIdcard_valid_period(String idcard_valid_period) {
        this.idcard_valid_period = idcard_valid_period;
    }

    public void setIs_enjoy_a_help(String is_enjoy_a_help) {
        this.is_enjoy_a_help = is_enjoy_a_help;
    }

    public void setIs_live_at_school(String is_live_at_school) {
        this.is_live_at_school = is_live_at_school;
    }

    public void setIs_lock(String is_lock) {
        this.is_lock = is_lock;
    }

    public void setIs_martyr_or_give_special_children(String is_martyr_or_give_special_children) {
        this.is_martyr_or_give_special_children = is_martyr_or_give_special_children;
    }

    public void setIs_migrant_workers_children(String is_migrant_workers_children) {
        this.is_migrant_workers_children = is_migrant_workers_children;
    }

    public void setIs_need_apply_funding(String is_need_apply_funding) {
        this.is_need_apply_funding = is_need_apply_funding;
    }

    public void setIs_only_child(String is_only_child) {
        this.is_only_child = is_only_child;
    }

    public void setIs_orphan(String is_orphan) {
        this.is_orphan = is_orphan;
    }

    /**
     * Changes only is_select. isSelect and select keep their values.
     */
    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }

    public void setIs_stay_at_home_children(String is_stay_at_home_children) {
        this.is_stay_at_home_children = is_stay_at_home_children;
    }

    public void setIszero(String iszero) {
        this.iszero = iszero;
    }

    public void setLibrary_card_no(String library_card_no) {
        this.library_card_no = library_card_no;
    }

    public void setLow_income_card_type(String low_income_card_type) {
        this.low_income_card_type = low_income_card_type;
    }

    public void setLow_income_idcard(String low_income_idcard) {
        this.low_income_idcard = low_income_idcard;
    }

    public void setMailing_addr(String mailing_addr) {
        this.mailing_addr = mailing_addr;
    }

    public void setMid_term_score(String mid_term_score) {
        this.mid_term_score = mid_term_score;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setName_pinyin(String name_pinyin) {
        this.name_pinyin = name_pinyin;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNation_name(String nation_name) {
        this.nation_name = nation_name;
    }

    public void setPicdir(String picdir) {
        this.picdir = picdir;
    }

    public void setPolice_station(String police_station) {
        this.police_station = police_station;
    }

    public void setPolitical_status(String political_status) {
        this.political_status = political_status;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setPresent_addr(String present_addr) {
        this.present_addr = present_addr;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSchool_no(String school_no) {
        this.school_no = school_no;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    /**
     * String overload. setSelect(null) compiles and lands here, clearing select, because null
     * cannot be passed as a boolean.
     */
    public void setSelect(String select) {
        this.select = select;
    }

    /**
     * Writes only isSelect. The parameter named select hides the String field select inside this
     * method, so the assignment goes to the boolean field. A Boolean argument is unboxed to reach
     * this overload, and a null Boolean throws NullPointerException.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSelect_time(String select_time) {
        this.select_time = select_time;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSign_up_no(String sign_up_no) {
        this.sign_up_no = sign_up_no;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    /**
     * The identity fields student_id, account_id, user_id and grade_student_id are independent.
     * Setting one does not update the others.
     */
    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_managerment(String student_managerment) {
        this.student_managerment = student_managerment;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setTel_num(String tel_num) {
        this.tel_num = tel_num;
    }

    /**
     * Stores the reference as given, so the list is shared with the caller and with clones.
     */
    public void setTest_information_list(List<TestInformation> test_information_list) {
        this.test_information_list = test_information_list;
    }

    public void setTwo_dimensional_code(String two_dimensional_code) {
        this.two_dimensional_code = two_dimensional_code;
    }

    public void setUsed_name(String used_name) {
        this.used_name = used_name;
    }

    public void setUser_fingerprint(String user_fingerprint) {
        this.user_fingerprint = user_fingerprint;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    /**
     * Stores wisdomID unchanged. Its getter, getWisdomID, returns the same reference.
     */
    public void setWisdomID(String wisdomID) {
        this.wisdomID = wisdomID;
    }
}
