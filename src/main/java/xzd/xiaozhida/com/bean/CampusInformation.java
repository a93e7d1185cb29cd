/*
 * Holds one information message and its metadata: type and display type, title and body, sender,
 * send time, read and reply status, counts, a color and a row value. Every field is a String, set
 * and returned one to one with no conversion or validation.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class CampusInformation implements Serializable{
    private String color;
    private String info_show_type;
    private String info_type;
    /**
     * isRead, isReply and read_flag are separate Strings. Nothing keeps isRead and read_flag in
     * step, so code that changes one must update the other itself.
     */
    private String isRead;
    private String isReply;
    private String message_id;
    private String msg_title;
    /**
     * noReadNum and readNum are counts stored as text, so callers must parse them before doing
     * arithmetic, and they must handle null or non-numeric values.
     */
    private String noReadNum;
    private String readNum;
    private String read_flag;
    private String row;
    private String send_time;
    private String type;
    /**
     * For the field uName, the accessors are named getuName and setuName, with a lowercase u. Code
     * that finds accessors by name must use exactly that spelling.
     */
    private String uName;
    private String user_type_id;
    /**
     * msg and status are package-private, while all the other fields are private.
     */
    String msg;
    String status;

    public String getColor() {
        return color;
    }

    public String getInfo_show_type() {
        return info_show_type;
    }

    public String getInfo_type() {
        return info_type;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getIsReply() {
        return isReply;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getNoReadNum() {
        return noReadNum;
    }

    public String getReadNum() {
        return readNum;
    }

    public String getRead_flag() {
        return read_flag;
    }

    public String getRow() {
        return row;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUser_type_id() {
        return user_type_id;
    }

    /**
     * Returns the sender name field. The accessor names keep the field's lowercase first letter.
     */
    public String getuName() {
        return uName;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setInfo_show_type(String info_show_type) {
        this.info_show_type = info_show_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public void setNoReadNum(String noReadNum) {
        this.noReadNum = noReadNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_type_id(String user_type_id) {
        this.user_type_id = user_type_id;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
