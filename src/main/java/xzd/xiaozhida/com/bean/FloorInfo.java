/*
 * Stores one place record, its name, code, building, floor, responsible person, teaching place id
 * and a can_order marker, plus an isSelect string. Every value is a string written and read
 * through plain accessors, with no validation and no derived fields.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
  * 楼层信息对象实体
  */
public class FloorInfo implements Serializable {

    private String place_name;
    /**
     * A text marker, not a boolean; its accepted values are whatever callers write.
     */
    private String can_order;
    private String code;
    private String person_liable;
    private String building;
    private String teaching_place_id;
    private String floor;

    /**
     * Unlike the other fields this one is package-private rather than private, so classes in the
     * same package can read or write it without the accessors.
     */
    String isSelect;

    public String getBuilding() {
        return building;
    }

    public String getCan_order() {
        return can_order;
    }

    public String getCode() {
        return code;
    }

    public String getFloor() {
        return floor;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public String getPerson_liable() {
        return person_liable;
    }

    public String getPlace_name() {
        return place_name;
    }

    public String getTeaching_place_id() {
        return teaching_place_id;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCan_order(String can_order) {
        this.can_order = can_order;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public void setPerson_liable(String person_liable) {
        this.person_liable = person_liable;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public void setTeaching_place_id(String teaching_place_id) {
        this.teaching_place_id = teaching_place_id;
    }
}
