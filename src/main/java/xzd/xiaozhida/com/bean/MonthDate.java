/*
 * Holds a year and month as strings with a list of Date entries, and can be copied via clone.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class MonthDate implements Serializable,Cloneable{
	String year,month;
	List<Date> dateList;
	/**
	 * super.clone copies fields shallowly, so the copy shares the same dateList; give it a new
	 * list before changing entries independently. Returns null if cloning throws.
	 */
	public Object clone(){
		MonthDate monthDate = null;
		try {
			monthDate = (MonthDate)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	return monthDate;
	}
	public List<Date> getDateList() {
		return dateList;
	}
	public String getMonth() {
		return month;
	}
	public String getYear() {
		return year;
	}
	public void setDateList(List<Date> dateList) {
		this.dateList = dateList;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setYear(String year) {
		this.year = year;
	}
}
