/*
 * Holds a message entry: its title, body, sending department, send time, an active flag and a
 * class id. It is not Serializable.
 */
package xzd.xiaozhida.com.bean;

public class CamPus {
    private String active_flag;
    private String dept_name;
    private String msg_title;
    /**
     * send_time is an unparsed String, so any sorting or date logic has to parse it first.
     */
    private String send_time;
    /**
     * class_id and msg are package-private, so same-package code can set them directly. The other
     * fields go through the accessors.
     */
    String class_id;
    String msg;

    public String getActive_flag() {
        return active_flag;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setActive_flag(String active_flag) {
        this.active_flag = active_flag;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }
}
