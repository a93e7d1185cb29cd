/*
 * Serializable row holding text fields rowno, count, A to D, FIName, FICode, data_json and
 * class_name, plus a list of Options, all set and read through plain accessors.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Objective implements Serializable {
	private static final long serialVersionUID = -7432541089996970606L;
	String rowno, count, A, B, C, D, FIName, FICode;
	/**
	 * data_json is stored as a raw string; nothing here parses it or builds mList from it.
	 */
	String data_json, class_name;
	List<Options> mList;

	public String getA() {
		return A;
	}

	public String getB() {
		return B;
	}

	public String getC() {
		return C;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getCount() {
		return count;
	}

	public String getD() {
		return D;
	}

	public String getData_json() {
		return data_json;
	}

	public String getFICode() {
		return FICode;
	}

	public String getFIName() {
		return FIName;
	}

	public String getRowno() {
		return rowno;
	}

	public List<Options> getmList() {
		return mList;
	}

	/**
	 * Assigns without this because the parameter a differs in case from field A; the same holds
	 * for B, C, D, FICode and FIName.
	 */
	public void setA(String a) {
		A = a;
	}

	public void setB(String b) {
		B = b;
	}

	public void setC(String c) {
		C = c;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setD(String d) {
		D = d;
	}

	public void setData_json(String data_json) {
		this.data_json = data_json;
	}

	public void setFICode(String fICode) {
		FICode = fICode;
	}

	public void setFIName(String fIName) {
		FIName = fIName;
	}

	public void setRowno(String rowno) {
		this.rowno = rowno;
	}

	public void setmList(List<Options> mList) {
		this.mList = mList;
	}
}
