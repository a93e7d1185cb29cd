/*
 * Holds a class's id, name and grade id as plain strings, set and read with no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * A class.
 */
public class BanJi implements Serializable {

    /**
     * Fixed serial id; changing it stops older serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;

    String class_id;
    String class_name;
    String grade_id;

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

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }
}
