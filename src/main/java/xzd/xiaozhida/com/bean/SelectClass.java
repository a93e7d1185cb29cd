/*
 * Holds one pickable class's id, name and number with a tick flag. The flag starts false and
 * changes only through setSelect.
 */
package xzd.xiaozhida.com.bean;

/**
 * A class that can be ticked in a class picker.
 */
public class SelectClass {

    String class_id;
    String class_name;
    /**
     * class_no is text, so numeric ordering needs parsing, since "10" sorts before "2" as strings.
     */
    String class_no;
    boolean select;

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_no() {
        return class_no;
    }

    public void setClass_no(String class_no) {
        this.class_no = class_no;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
