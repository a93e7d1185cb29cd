/*
 * Holds one entry of a message list: message id, title and body, sender name and time, type and
 * user type strings, read and reply markers, read and unread counts, plus a list of
 * SearchViewOfficeBean objects. Every field except isRead is a string, and isRead is an int.
 * Accessors only store and return values, so no count, flag or time is derived or checked here.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 家校互联列表
 */
public class HomeSchoolBean implements Serializable {

    /**
     * Serialization version tag; changing it breaks deserialization of instances written with the
     * current value.
     */
    private static final long serialVersionUID = -8059240415417341293L;

    private String info_show_type;
    private String status;
    private String send_time;
    private String isReply;
    private String msg;
    private String send_name;
    private String message_id;
    private String type;
    private String uName;
    private String usertype;
    private String user_type_id;
    private String msg_title;
    /**
     * read_flag is a string while isRead is an int; the two are independent fields, and nothing
     * here keeps them consistent.
     */
    private String read_flag;
    private String info_type;
    private String personal;
    private String listnum;
    private String msgType;
    /**
     * readNum and noReadNum are text, so adding them needs a parse first, for example
     * Integer.parseInt("3") + Integer.parseInt("5") gives 8, while "3" + "5" concatenates to "35".
     */
    private String readNum;
    private String noReadNum;
    /**
     * Primitive int, so it reads 0 until setIsRead is called, never null.
     */
    private int isRead;

    /**
     * Package-private unlike the other fields, which are private; it is null until its setter
     * runs, and the list reference is shared, not copied.
     */
    List<SearchViewOfficeBean> searchViewOfficeBeanList;

    public String getInfo_show_type() {
        return info_show_type;
    }

    public String getInfo_type() {
        return info_type;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getIsReply() {
        return isReply;
    }

    public String getListnum() {
        return listnum;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getNoReadNum() {
        return noReadNum;
    }

    public String getPersonal() {
        return personal;
    }

    public String getReadNum() {
        return readNum;
    }

    public String getRead_flag() {
        return read_flag;
    }

    public List<SearchViewOfficeBean> getSearchViewOfficeBeanList() {
        return searchViewOfficeBeanList;
    }

    public String getSend_name() {
        return send_name;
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

    public String getUsertype() {
        return usertype;
    }

    public String getuName() {
        return uName;
    }

    public void setInfo_show_type(String info_show_type) {
        this.info_show_type = info_show_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public void setListnum(String listnum) {
        this.listnum = listnum;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public void setNoReadNum(String noReadNum) {
        this.noReadNum = noReadNum;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

    public void setSearchViewOfficeBeanList(List<SearchViewOfficeBean> searchViewOfficeBeanList) {
        this.searchViewOfficeBeanList = searchViewOfficeBeanList;
    }

    public void setSend_name(String send_name) {
        this.send_name = send_name;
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

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
