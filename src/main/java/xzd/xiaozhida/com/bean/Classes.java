/*
 * Holds one class: its ids, names and numbers, grade data, read and unread values, a status,
 * instructions and tags. It also holds lists of students, student details, comparison details and
 * PhotoItem images. clone gives a field-by-field copy, and the lists in that copy are shared with
 * the original, so changing a list in one shows up in the other.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class Classes implements Serializable, Cloneable {
    private static final long serialVersionUID = -3263638867624154750L;

    private String class_id;
    private String class_name;
    private String class_no;
    private String grade_id;
    private String grade_no;
    private String instructions;
    private String read;
    private String status;
    private String student_num;
    private String unread;
    /**
     * The selection flag defaults to false. Its accessors are isSelect and setSelect, not names
     * taken from the field.
     */
    private boolean isSelect;
    String grade_type;//年级类型
    String type;
    /**
     * show_tag is a String, while com_tag and com_detail_tag are booleans that default to false.
     */
    private String show_tag;
    private boolean com_detail_tag;
    private boolean com_tag;
    /**
     * These list fields start as null, and every setter stores the caller's reference, not a copy.
     */
    private List<StudentDetail> mStudentDetailList;
    private List<Student> mStudentList;

    private List<ComparisonDetail> comparisonDetailList;

    private List<PhotoItem> imageItems;

    /**
     * Uses Object.clone, which copies each field's value. Strings and booleans end up independent
     * in practice, but each List field in the clone points to the same list as in the original.
     * The class implements Cloneable, so super.clone succeeds and the catch branch is not reached,
     * meaning the result is never null here.
     */
    @Override
    public Object clone() {
        Classes classes = null;
        try {
            classes = (Classes) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return classes;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_no() {
        return class_no;
    }

    public List<ComparisonDetail> getComparisonDetailList() {
        return comparisonDetailList;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGrade_no() {
        return grade_no;
    }

    public String getGrade_type() {
        return grade_type;
    }

    public List<PhotoItem> getImageItems() {
        return imageItems;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getRead() {
        return read;
    }

    public String getShow_tag() {
        return show_tag;
    }

    public String getStatus() {
        return status;
    }

    public String getStudent_num() {
        return student_num;
    }

    public String getType() {
        return type;
    }

    public String getUnread() {
        return unread;
    }

    public List<StudentDetail> getmStudentDetailList() {
        return mStudentDetailList;
    }

    public List<Student> getmStudentList() {
        return mStudentList;
    }

    public boolean isCom_detail_tag() {
        return com_detail_tag;
    }

    public boolean isCom_tag() {
        return com_tag;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_no(String class_no) {
        this.class_no = class_no;
    }

    public void setCom_detail_tag(boolean com_detail_tag) {
        this.com_detail_tag = com_detail_tag;
    }

    public void setCom_tag(boolean com_tag) {
        this.com_tag = com_tag;
    }

    public void setComparisonDetailList(List<ComparisonDetail> comparisonDetailList) {
        this.comparisonDetailList = comparisonDetailList;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_no(String grade_no) {
        this.grade_no = grade_no;
    }

    public void setGrade_type(String grade_type) {
        this.grade_type = grade_type;
    }

    public void setImageItems(List<PhotoItem> imageItems) {
        this.imageItems = imageItems;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setRead(String read) {
        this.read = read;
    }

    /**
     * The parameter is named select and the field is named isSelect, so the assignment needs no
     * this qualifier.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShow_tag(String show_tag) {
        this.show_tag = show_tag;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudent_num(String student_num) {
        this.student_num = student_num;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public void setmStudentDetailList(List<StudentDetail> mStudentDetailList) {
        this.mStudentDetailList = mStudentDetailList;
    }

    public void setmStudentList(List<Student> mStudentList) {
        this.mStudentList = mStudentList;
    }
}
