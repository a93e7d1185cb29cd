/*
 * Serializable holder for a named record and an id; data_json keeps its JSON text unparsed, so
 * reading the values inside needs a separate JSON parser.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Wage implements Serializable{
	/**
	 * A fixed version id keeps saved instances readable after compatible changes.
	 */
	private static final long serialVersionUID = 8316892052413825139L;
	/**record_name	String	薪资记录名称*/
	String record_name;
	/**data_json	JSON String	json后的excel数据*/ 
	String data_json;
	String id;
	public String getRecord_name() {
		return record_name;
	}
	public void setRecord_name(String record_name) {
		this.record_name = record_name;
	}
	public String getData_json() {
		return data_json;
	}
	public void setData_json(String data_json) {
		this.data_json = data_json;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
}
