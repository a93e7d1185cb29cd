/*
 * Holds one item record with its id, name, category id and name, parent id, and a teacher id, real
 * name and mobile number, plus an isSelect string. All fields are strings stored and returned by
 * plain accessors, so any tree built from parent_id or grouping by cate_id is done by the caller.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Items implements Serializable {

    /**
     * Serialization version tag; keep it unchanged so stored instances still deserialize.
     */
    private static final long serialVersionUID = 6375335398427574488L;

    String cate_id ;
    String cate_name ;
    String id ;
    /**
     * A text marker, not a boolean; on a new instance it reads null until setIsSelect is called.
     */
    String isSelect;
    String item_name ;
    String mobile_number ;
    String parent_id ;
    String real_name ;
    String teacher_id ;

    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getId() {
        return id;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }
}
