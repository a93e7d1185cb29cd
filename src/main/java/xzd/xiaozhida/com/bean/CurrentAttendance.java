/*
 * Holds three strings, title, num_text and name_list, with plain getters and setters; num_text is
 * text, so any count it holds must be parsed before arithmetic.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class CurrentAttendance implements Serializable {
    String name_list,num_text,title;

    public String getName_list() {
        return name_list;
    }

    public String getNum_text() {
        return num_text;
    }

    public String getTitle() {
        return title;
    }

    public void setName_list(String name_list) {
        this.name_list = name_list;
    }

    public void setNum_text(String num_text) {
        this.num_text = num_text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
