/*
 * Serializable message record whose title, content, ids, dates, read flag, sender name and top
 * settings are all strings with plain accessors and no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Msg implements Serializable{
	private static final long serialVersionUID = 2119371499691679256L;
	/**
	 * createdate here and datetime below are separate fields; neither is derived from the other.
	 */
	String title,content,message_id,createdate;
	/**
	 * isRead is text, so a read test must compare strings, and a null value means it was never
	 * set.
	 */
	String isRead,module_id,real_name;
	String datetime;
	/**
	 * platform_extend is kept as one raw string, not split or parsed here.
	 */
	String platform_extend;
	/**
	 * top and top_time are independent strings; setting top does not stamp top_time.
	 */
	String top;
	String top_time;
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
	public String getMessage_id() {
		return message_id;
	}
	public String getModule_id() {
		return module_id;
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
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public void setModule_id(String module_id) {
		this.module_id = module_id;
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
	
}
