/*
 * Groups a type name and key with a list of Conditions. getmList and setmList pass the list
 * reference through without copying, and the class is not Serializable.
 */
package xzd.xiaozhida.com.bean;

import java.util.List;

/**
 * @ClassName: Screening
 */
public class Screening  {
	
	String type_name;

	String key;
	
	List<Conditions> mList;

	public String getKey() {
		return key;
	}

	public String getType_name() {
		return type_name;
	}

	public List<Conditions> getmList() {
		return mList;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public void setmList(List<Conditions> mList) {
		this.mList = mList;
	}
	
	
	
	
	
}
