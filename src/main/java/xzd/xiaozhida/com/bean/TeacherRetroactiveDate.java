/*
 * Serializable holder grouping a year and a month string, the PersonalAttendance details for them
 * and a selected ContactPerson. Each field is package-private and null until its setter runs.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

import app.contacts.ContactPerson;

public class TeacherRetroactiveDate implements Serializable{
	String month;
	String year;
	List<PersonalAttendance> mPersonalAttendanceDetails;
	
	/**
	 * This is serialized with the object, so ContactPerson must be serializable too, or writing fails
	 * with NotSerializableException.
	 */
	ContactPerson selectPersonnel;

	
	public ContactPerson getSelectPersonnel() {
		return selectPersonnel;
	}
	public void setSelectPersonnel(ContactPerson selectPersonnel) {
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
	/**
	 * Stores the caller's list reference, so edits made to that list after this call are visible
	 * through getmPersonalAttendanceDetails.
	 */
	public void setmPersonalAttendanceDetails(
			List<PersonalAttendance> mPersonalAttendanceDetails) {
		this.mPersonalAttendanceDetails = mPersonalAttendanceDetails;
	}
	
}
