package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java computes the id from the members, so editing them
 * makes earlier serialized instances unreadable.
 */
public class School implements Serializable {

    String school_id;
    String school_name;
    String user_type_id;
    String school_type;
    String welcom_logo;
    String about_logo;
    String copy_right;
    String about_content;

    public String getAbout_content() {
        return about_content;
    }

    public String getAbout_logo() {
        return about_logo;
    }

    public String getCopy_right() {
        return copy_right;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSchool_type() {
        return school_type;
    }

    public String getUser_type_id() {
        return user_type_id;
    }

    public String getWelcom_logo() {
        return welcom_logo;
    }

    public void setAbout_content(String about_content) {
        this.about_content = about_content;
    }

    public void setAbout_logo(String about_logo) {
        this.about_logo = about_logo;
    }

    public void setCopy_right(String copy_right) {
        this.copy_right = copy_right;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSchool_type(String school_type) {
        this.school_type = school_type;
    }

    public void setUser_type_id(String user_type_id) {
        this.user_type_id = user_type_id;
    }

    public void setWelcom_logo(String welcom_logo) {
        this.welcom_logo = welcom_logo;
    }

    @Override
    public String toString() {
        // Emits every field in declaration order as name:'value' pairs joined by commas. Values
        // are inserted unescaped and a null field prints as the text null, so school_id "7" with
        // school_name unset gives {school_id:'7', school_name:'null', ...}.
        return "{" +
                "school_id:'" + school_id + '\'' +
                ", school_name:'" + school_name + '\'' +
                ", user_type_id:'" + user_type_id + '\'' +
                ", school_type:'" + school_type + '\'' +
                ", welcom_logo:'" + welcom_logo + '\'' +
                ", about_logo:'" + about_logo + '\'' +
                ", copy_right:'" + copy_right + '\'' +
                ", about_content:'" + about_content + '\'' +
                '}';
    }
}
