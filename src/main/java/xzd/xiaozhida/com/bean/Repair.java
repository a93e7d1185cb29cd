/*
 * Describes one repair request. It records who reported it and how to reach them, and where it is:
 * building, floor, place and teaching place id. It also holds the category and parent category
 * name, description, status as code and text, creation and update times, an SMS flag, attachments
 * and a status history. Every scalar is a String and both lists are held by reference, so nothing
 * is parsed, validated or derived.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Repair implements Serializable {
    /**
     * An explicit serialization id; keeping it unchanged keeps earlier serialized instances
     * readable after compatible field changes.
     */
    private static final long serialVersionUID = -186357998359991737L;

    /**
     * status_text and status are independent fields, so updating the status code leaves the text
     * as it was until the text is set too.
     */
    String status_text;
    String id;
    String user_type_id;
    String status;
    String real_name;
    String repair_number;
    /**
     * mobile_number and mobile are two separate fields with separate accessors. Setting one never
     * fills the other, so callers must read whichever one their data source filled.
     */
    String mobile_number;
    String user_id;
    String place;
    String pid;
    String mobile;
    String description;
    String repair_name;
    /**
     * Timestamps are raw text in whatever format they were set; nothing here parses them or orders
     * create_time against update_time.
     */
    String update_time;
    String floor;
    String teaching_place_id;
    String building;
    String user_type_text;
    String create_time;
    /**
     * cate_id and cate_name are set separately, and p_cate_name has no matching id field here, so
     * nothing links a name to its id.
     */
    String p_cate_name;
    String teacher_id;
    String cate_id;
    String cate_name;
    /**
     * Stored as text rather than a boolean, so callers compare string values to decide anything
     * from it.
     */
    String send_sms;
    List<String> ATTACHMENT_File;
    List<StatusLog> statusList;

    /**
     * Returns the stored list itself, or null if it was never set; callers editing it change this
     * object.
     */
    public List<String> getATTACHMENT_File() {
        return ATTACHMENT_File;
    }


    public String getBuilding() {
        return building;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public String getFloor() {
        return floor;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getP_cate_name() {
        return p_cate_name;
    }

    public String getPid() {
        return pid;
    }

    public String getPlace() {
        return place;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRepair_name() {
        return repair_name;
    }

    public String getRepair_number() {
        return repair_number;
    }

    public String getSend_sms() {
        return send_sms;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored status history list by reference, or null until setStatusList runs.
     */
    public List<StatusLog> getStatusList() {
        return statusList;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeaching_place_id() {
        return teaching_place_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_type_id() {
        return user_type_id;
    }

    public String getUser_type_text() {
        return user_type_text;
    }

    public void setATTACHMENT_File(List<String> aTTACHMENT_File) {
        // Works without this because the parameter name differs from the field only in the case of
        // its first letter. Renaming the parameter to match the field would turn this into a
        // self-assignment that leaves the field unchanged.
        ATTACHMENT_File = aTTACHMENT_File;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setP_cate_name(String p_cate_name) {
        this.p_cate_name = p_cate_name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRepair_name(String repair_name) {
        this.repair_name = repair_name;
    }

    public void setRepair_number(String repair_number) {
        this.repair_number = repair_number;
    }

    public void setSend_sms(String send_sms) {
        this.send_sms = send_sms;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusList(List<StatusLog> statusList) {
        this.statusList = statusList;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeaching_place_id(String teaching_place_id) {
        this.teaching_place_id = teaching_place_id;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_type_id(String user_type_id) {
        this.user_type_id = user_type_id;
    }

    public void setUser_type_text(String user_type_text) {
        this.user_type_text = user_type_text;
    }


}
