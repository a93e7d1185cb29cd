/*
 * Holds one scored item as plain data: text fields for identity, mode and scores, a UI flag, and
 * two lists of related objects. Every member is a getter or setter over one field, with no
 * validation, parsing or derived values, so any rule about what the strings contain lives with the
 * code that fills them.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a member makes previously serialized instances unreadable.
 */
public class ComparisonDetail implements Serializable {
    String index_id, index_name,index_desc, eva_mode,is_attached_score;
    /**
     * Scores stay as strings, so arithmetic needs parsing by the caller, and an empty or
     * non-numeric value passes through untouched.
     */
    String every_score, get_score,edit_text, score;
    /**
     * Serializing this object also writes every element of both lists, so their element types must
     * be serializable or writeObject throws NotSerializableException.
     */
    List<Student> selectStudent;
    boolean click_tag;
    List<Extend> extendList;


    public String getEdit_text() {
        return edit_text;
    }

    public String getEva_mode() {
        return eva_mode;
    }

    public String getEvery_score() {
        return every_score;
    }

    public List<Extend> getExtendList() {
        return extendList;
    }



    public String getGet_score() {
        return get_score;
    }

    public String getIndex_desc() {
        return index_desc;
    }

    public String getIndex_id() {
        return index_id;
    }

    public String getIndex_name() {
        return index_name;
    }

    public String getIs_attached_score() {
        return is_attached_score;
    }

    public String getScore() {
        return score;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object; it is null until setSelectStudent runs.
     */
    public List<Student> getSelectStudent() {
        return selectStudent;
    }

    public boolean isClick_tag() {
        return click_tag;
    }

    public void setClick_tag(boolean click_tag) {
        this.click_tag = click_tag;
    }

    public void setEdit_text(String edit_text) {
        this.edit_text = edit_text;
    }

    public void setEva_mode(String eva_mode) {
        this.eva_mode = eva_mode;
    }

    public void setEvery_score(String every_score) {
        this.every_score = every_score;
    }

    public void setExtendList(List<Extend> extendList) {
        this.extendList = extendList;
    }

    public void setGet_score(String get_score) {
        this.get_score = get_score;
    }

    public void setIndex_desc(String index_desc) {
        this.index_desc = index_desc;
    }

    public void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public void setIndex_name(String index_name) {
        this.index_name = index_name;
    }

    public void setIs_attached_score(String is_attached_score) {
        this.is_attached_score = is_attached_score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSelectStudent(List<Student> selectStudent) {
        this.selectStudent = selectStudent;
    }
}
