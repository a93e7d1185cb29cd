/*
 * Serializable record for one question entry: a row number, the question text, its QID, a class
 * name, a web evaluation id and a list of student feedback strings, each read and written through
 * plain getters and setters.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Subjective implements Serializable{
	private static final long serialVersionUID = -7214017476528547184L;
	String rowno;
	String Question;
	String QID;
	String className;
	String webEvaluateId;
	/**
	 * Stays null until setStu_feedback runs, and the setter keeps the caller's list reference
	 * rather than a copy, so later edits to that list show through getStu_feedback.
	 */
	List<String> stu_feedback;
	
	public String getClassName() {
		return className;
	}
	public String getQID() {
		return QID;
	}
	public String getQuestion() {
		return Question;
	}
	public String getRowno() {
		return rowno;
	}
	public List<String> getStu_feedback() {
		return stu_feedback;
	}
	public String getWebEvaluateId() {
		return webEvaluateId;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setQID(String qID) {
		QID = qID;
	}
	public void setQuestion(String question) {
		Question = question;
	}
	public void setRowno(String rowno) {
		this.rowno = rowno;
	}
	public void setStu_feedback(List<String> stu_feedback) {
		this.stu_feedback = stu_feedback;
	}
	public void setWebEvaluateId(String webEvaluateId) {
		this.webEvaluateId = webEvaluateId;
	}

	
}
