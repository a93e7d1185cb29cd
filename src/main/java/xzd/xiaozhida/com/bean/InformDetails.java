/*
 * Collects the details of one notice: title, content, a personal string, read and unread counts, a
 * studentNoParents string, and three lists, Classes entries in mClassList and ParentUnreadInfo
 * entries in both mParentReplyInfoList and mPersonList. Accessors store and return values
 * unchanged, so the counts are not computed from the lists.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class InformDetails implements Serializable{

    /**
     * Serialization version tag; keep it unchanged so stored instances still deserialize.
     */
    private static final long serialVersionUID = -3194659543199840270L;

    String personal;
    String title;
    String content;
    /**
     * unreadCount and readCount are strings and are never checked against the sizes of the lists
     * below.
     */
    String unreadCount;
    String readCount;
    String studentNoParents;
    List<Classes> mClassList;
    /**
     * The two ParentUnreadInfo lists are separate fields, but the same list object can be set into
     * both, and then a change made through one is seen through the other.
     */
    List<ParentUnreadInfo> mParentReplyInfoList;
    List<ParentUnreadInfo> mPersonList;

    public String getContent() {
        return content;
    }

    public String getPersonal() {
        return personal;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getStudentNoParents() {
        return studentNoParents;
    }

    public String getTitle() {
        return title;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public List<Classes> getmClassList() {
        return mClassList;
    }

    public List<ParentUnreadInfo> getmParentReplyInfoList() {
        return mParentReplyInfoList;
    }

    public List<ParentUnreadInfo> getmPersonList() {
        return mPersonList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setStudentNoParents(String studentNoParents) {
        this.studentNoParents = studentNoParents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setmClassList(List<Classes> mClassList) {
        this.mClassList = mClassList;
    }

    public void setmParentReplyInfoList(List<ParentUnreadInfo> mParentReplyInfoList) {
        this.mParentReplyInfoList = mParentReplyInfoList;
    }

    public void setmPersonList(List<ParentUnreadInfo> mPersonList) {
        this.mPersonList = mPersonList;
    }
}
