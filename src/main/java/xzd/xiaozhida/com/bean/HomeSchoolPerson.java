/*
 * Holds one person row: account id, student name, a relation code and its display name, a read
 * flag, a mobile number and content text. Values are strings written and read through plain
 * accessors, with no formatting or validation of the number or the flag.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
  * 家校互联人员列表
  */
public class HomeSchoolPerson implements Serializable{

    /**
     * Serialization version tag; keep it unchanged so instances serialized earlier still load.
     */
    private static final long serialVersionUID = 3659798505074053527L;
    String account_id;
    String student_name;
    String user_relation_name;
    /**
     * user_relation and user_relation_name are set separately, so nothing ensures that the name
     * matches the code.
     */
    String user_relation;
    String read_flag;
    String mobile_number;
    String content;

    public String getAccount_id() {
        return account_id;
    }

    public String getContent() {
        return content;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getRead_flag() {
        return read_flag;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getUser_relation() {
        return user_relation;
    }

    public String getUser_relation_name() {
        return user_relation_name;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setUser_relation(String user_relation) {
        this.user_relation = user_relation;
    }

    public void setUser_relation_name(String user_relation_name) {
        this.user_relation_name = user_relation_name;
    }
}
