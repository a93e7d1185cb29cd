package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

import app.contacts.Contact2;

public class TeacherRetroactiveDate implements Serializable{
	/**
	 * Month and year are text, and nothing here checks their values.
	 */
	String month;
	String year;
	List<PersonalAttendance> mPersonalAttendanceDetails;
	
	/**
	 * This is serialized with the object, so Contact2 must be serializable too, or writing fails
	 * with NotSerializableException.
	 */
	Contact2 selectPersonnel;

	
	public Contact2 getSelectPersonnel() {
		return selectPersonnel;
	}
	public void setSelectPersonnel(Contact2 selectPersonnel) {
		this.selectPersonnel = selectPersonnel;
	}
	public String getMonth() {
		return month;
	}
	public String getYear() {
		return year;
	}
	public List<PersonalAttendance> getmPersonalAttendanceDetails() {
		return mPersonalAttendanceDetails;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public void setmPersonalAttendanceDetails(
			List<PersonalAttendance> mPersonalAttendanceDetails) {
		this.mPersonalAttendanceDetails = mPersonalAttendanceDetails;
	}
	
}
