/*
 * Carries one family contact record as plain strings in getter and setter pairs with no parsing or
 * checks, so each field stays null until its setter runs.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * A student's family contact.
 */
public class Contact implements Serializable {

    /**
     * Fixed serial id; changing it makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;

    String id;
    String title;
    String name;
    /**
     * Age is text, so numeric use must parse it and handle empty or non-number values.
     */
    String age;
    String work_addr;
    /**
     * The phone number is stored as given, keeping any leading zero or plus sign that a number
     * type would drop.
     */
    String contact_tel;
    String work_nature;
    String card_type;
    /**
     * card_no and card_type are set separately, and nothing here keeps them in step.
     */
    String card_no;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getWork_addr() {
        return work_addr;
    }

    public void setWork_addr(String work_addr) {
        this.work_addr = work_addr;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getWork_nature() {
        return work_nature;
    }

    public void setWork_nature(String work_nature) {
        this.work_nature = work_nature;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }
}
