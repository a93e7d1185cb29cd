/*
 * Serializable holder for five exam-related strings: name, place, seat number, admission number
 * and seat layout name, each null until set.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * renaming fields makes previously serialized copies unreadable.
 */
public class TestInformation implements Serializable{
	String kaoshi_name ;//考试名称
	String exam_place ;//考试地点
	String kaoshi_seat_no ;//考试座位
	String exam_admission_no ;//准考证号
	String seat_layout_name ;//座位布局
	public String getExam_admission_no() {
		return exam_admission_no;
	}
	public String getExam_place() {
		return exam_place;
	}
	public String getKaoshi_name() {
		return kaoshi_name;
	}
	public String getKaoshi_seat_no() {
		return kaoshi_seat_no;
	}
	public String getSeat_layout_name() {
		return seat_layout_name;
	}
	public void setExam_admission_no(String exam_admission_no) {
		this.exam_admission_no = exam_admission_no;
	}
	public void setExam_place(String exam_place) {
		this.exam_place = exam_place;
	}
	public void setKaoshi_name(String kaoshi_name) {
		this.kaoshi_name = kaoshi_name;
	}
	public void setKaoshi_seat_no(String kaoshi_seat_no) {
		this.kaoshi_seat_no = kaoshi_seat_no;
	}
	public void setSeat_layout_name(String seat_layout_name) {
		this.seat_layout_name = seat_layout_name;
	}
	
}
