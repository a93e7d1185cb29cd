/*
 * Groups a list of Mouble entries under one disgroup string; the list is stored and returned as
 * the same reference.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Moubles implements Serializable{

	private static final long serialVersionUID = 1L;
	String disgroup;
	List<Mouble> mList;
	public String getDisgroup() {
		return disgroup;
	}
	public List<Mouble> getmList() {
		return mList;
	}
	public void setDisgroup(String disgroup) {
		this.disgroup = disgroup;
	}
	public void setmList(List<Mouble> mList) {
		this.mList = mList;
	}
}
