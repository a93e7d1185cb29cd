/*
 * Holds one message entry for a module: module and message ids, title, content, two time strings,
 * sender name, read and top markers, a platform_extend string and an optional list of Msg objects.
 * Every field except the list is a string, and accessors store and return values as given, so any
 * date parsing or flag meaning is handled by the caller.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class GroupingModule implements Serializable {

    /**
     * Serialization version tag; keep it stable so instances already written still deserialize.
     */
    private static final long serialVersionUID = -6448496010716267715L;

    /**
     * isRead, top and is_group_module are text markers, so callers compare their string values; a
     * field never set reads as null, not as an empty string.
     */
    String isRead;
    String top;
    String top_time;
    String module_id;
    String module_name;
    String is_group_module;
    String message_id;
    String title;
    String content;
    /**
     * datetime and createdate are separate strings, and no relation between them is enforced.
     */
    String datetime;
    String createdate;
    String real_name;
    String platform_extend;

    /**
     * Null until setmMsgList is called; the same list reference is kept and handed back by
     * getmMsgList.
     */
    List<Msg> mMsgList;

    public String getContent() {
        return content;
    }

    public String getCreatedate() {
        return createdate;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getIs_group_module() {
        return is_group_module;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getModule_name() {
        return module_name;
    }

    public String getPlatform_extend() {
        return platform_extend;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTop() {
        return top;
    }

    public String getTop_time() {
        return top_time;
    }

    public List<Msg> getmMsgList() {
        return mMsgList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setIs_group_module(String is_group_module) {
        this.is_group_module = is_group_module;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setPlatform_extend(String platform_extend) {
        this.platform_extend = platform_extend;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setTop_time(String top_time) {
        this.top_time = top_time;
    }

    public void setmMsgList(List<Msg> mMsgList) {
        this.mMsgList = mMsgList;
    }
}
