/*
 * Holds a real name, account id and status as strings; not serializable, created empty or with all
 * three values at once.
 */
package xzd.xiaozhida.com.bean;

public class MeetingMSGActBean {
			String real_name,account_id, status;

	public MeetingMSGActBean() {

	}

	/**
	 * Arguments come in the order real_name, account_id, status; each lands in its matching field.
	 */
	public MeetingMSGActBean(String real_name, String account_id, String status) {
		this.account_id = account_id;
		this.real_name = real_name;
		this.status = status;
	}

	public String getAccount_id() {
		return account_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getStatus() {
		return status;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
