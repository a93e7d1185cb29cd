/*
 * Holds one parent contact record tied to a student: a relation code and its display name, a
 * mobile number and a read flag. Each value is a String with a plain getter and setter, and
 * nothing is validated or converted.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class ParentUnreadInfo implements Serializable {

    /**
     * A fixed serialization id lets Java serialization keep reading earlier instances after
     * compatible field changes. Changing it makes old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 162129982456488898L;
    String account_id;
    String student_name;
    String user_relation;
    String user_relation_name;
    String mobile_number;
    /**
     * Stored as raw text, so callers must compare string values; nothing here maps it to a
     * boolean.
     */
    String read_flag;

    public String getAccount_id() {
        return account_id;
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
