/*
 * Holds one evaluation record for a student. It has class and grade names, seat number, evaluator,
 * evaluation id and date, creation date, score and adjustment values, a remark, an attachment and
 * a term value, all as Strings. The accessors map one to one onto the fields, with no parsing.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class ClassDetails implements Serializable{
    /**
     * All data fields are package-private, so same-package code can assign them directly without
     * the setters. Nothing enforces that they are filled in.
     */
    String attachment;
    String class_name;
    String crtdate;
    String  dspName;
    String dst_id;
    String dst_name;
    /**
     * eva_date and crtdate are stored as raw text, so code that orders or compares records by date
     * has to parse them itself.
     */
    String eva_date;
    String eva_id;
    String eva_user_name;
    String  grade_name;
    String jiajianfen;
    String mobile_number;
    String  remark;
    /**
     * score and jiajianfen are Strings, so callers must turn them into numbers before any
     * arithmetic, and they must handle null or malformed text.
     */
    String  score;
    String seat_no;
    String  student_id;
    String  student_name;
    String  xnxq;
    /**
     * A fixed serialVersionUID keeps serialized instances readable after a recompile, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1361065798049404156L;
    /**
     * The only constructor leaves every field null until its setter is called or the field is
     * assigned directly.
     */
    public ClassDetails() {
    }

    public String getAttachment() {
        return attachment;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getCrtdate() {
        return crtdate;
    }

    public String getDspName() {
        return dspName;
    }

    public String getDst_id() {
        return dst_id;
    }

    public String getDst_name() {
        return dst_name;
    }

    public String getEva_date() {
        return eva_date;
    }

    public String getEva_id() {
        return eva_id;
    }

    public String getEva_user_name() {
        return eva_user_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getJiajianfen() {
        return jiajianfen;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getXnxq() {
        return xnxq;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setCrtdate(String crtdate) {
        this.crtdate = crtdate;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public void setDst_id(String dst_id) {
        this.dst_id = dst_id;
    }

    public void setDst_name(String dst_name) {
        this.dst_name = dst_name;
    }

    public void setEva_date(String eva_date) {
        this.eva_date = eva_date;
    }

    public void setEva_id(String eva_id) {
        this.eva_id = eva_id;
    }

    public void setEva_user_name(String eva_user_name) {
        this.eva_user_name = eva_user_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public void setJiajianfen(String jiajianfen) {
        this.jiajianfen = jiajianfen;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setXnxq(String xnxq) {
        this.xnxq = xnxq;
    }
}
