/*
 * Holds class_id, class_name, renshu, renci and a score, all strings with plain accessors;
 * numeric-looking values stay text, so any arithmetic on them needs parsing first.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Education implements Serializable {
    /**
     * Fixed UID keeps serialized instances readable after compatible changes.
     */
    private static final long serialVersionUID = 7794923297726935667L;
    String renshu, class_id, class_name, renci;
    String score;

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getRenci() {
        return renci;
    }

    public String getRenshu() {
        return renshu;
    }

    public String getScore() {
        return score;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setRenci(String renci) {
        this.renci = renci;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
