/*
 * Holds one student entry with a bed_no, an is_leader flag, sex, ids, a name and a sign status
 * code paired with display text, all as strings with plain accessors and no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the field list and changing it
 * breaks reading older serialized objects.
 */
public class DormitoryStudent implements Serializable {

    String hostel_student_id;
    String bed_no;
    String is_leader;
    String sex;
    String student_id;
    String student_name;
    /**
     * sign_status and sign_status_text are set separately; nothing keeps the text in step with the
     * status, so updating one without the other leaves them disagreeing.
     */
    String sign_status;
    String sign_status_text;

    public String getHostel_student_id() {
        return hostel_student_id;
    }

    public void setHostel_student_id(String hostel_student_id) {
        this.hostel_student_id = hostel_student_id;
    }

    public String getBed_no() {
        return bed_no;
    }

    public void setBed_no(String bed_no) {
        this.bed_no = bed_no;
    }

    public String getIs_leader() {
        return is_leader;
    }

    public void setIs_leader(String is_leader) {
        this.is_leader = is_leader;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getSign_status() {
        return sign_status;
    }

    public void setSign_status(String sign_status) {
        this.sign_status = sign_status;
    }

    public String getSign_status_text() {
        return sign_status_text;
    }

    public void setSign_status_text(String sign_status_text) {
        this.sign_status_text = sign_status_text;
    }
}
