/*
 * Serializable wrapper that pairs a code and message with a list of FilePriority entries.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class FilePriority_Result implements Serializable{
	private static final long serialVersionUID = -6650773980362890147L;
	private String code;
	private String msg;
	private List<FilePriority> results;
	public String getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	
	/**
	 * Returns the list given to setResults, not a copy, so edits through it change this result;
	 * null until set.
	 */
	public List<FilePriority> getResults() {
		return results;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setResults(List<FilePriority> results) {
		this.results = results;
	}
}
