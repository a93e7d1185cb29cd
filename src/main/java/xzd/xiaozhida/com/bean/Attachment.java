/*
 * Holds one picture attachment's id, URL, type and sort value as strings, with no parsing or
 * checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * A student's attached picture.
 */
public class Attachment implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after field edits; changing it stops older
     * copies from loading.
     */
    private static final long serialVersionUID = 1L;

    String id;
    String picurl;
    String type;
    /**
     * sort is text, so ordering by it compares characters and puts "10" before "9".
     */
    String sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
