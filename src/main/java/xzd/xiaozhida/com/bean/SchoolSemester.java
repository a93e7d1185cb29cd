/*
 * Carries one school term as four String fields. The class has only the implicit no-argument
 * constructor, so each field is null until its setter runs. The accessors read and write the
 * fields directly with no checks, and the class is Serializable.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * @ClassName: SchoolSemester
 */
public class SchoolSemester implements Serializable {
	private String school_term;
	
	private String school_term_id;
	
	private String school_term_text;
	
	private String school_year;

	public String getSchool_term() {
		return school_term;
	}

	public String getSchool_term_id() {
		return school_term_id;
	}

	public String getSchool_term_text() {
		return school_term_text;
	}

	public String getSchool_year() {
		return school_year;
	}

	public void setSchool_term(String school_term) {
		this.school_term = school_term;
	}

	public void setSchool_term_id(String school_term_id) {
		this.school_term_id = school_term_id;
	}

	public void setSchool_term_text(String school_term_text) {
		this.school_term_text = school_term_text;
	}

	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}
	
	
	
	

}
