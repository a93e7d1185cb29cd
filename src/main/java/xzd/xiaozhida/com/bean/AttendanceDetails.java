/*
 * Holds one person's attendance record, with the record's dates, a rule name and a set of status
 * values, all stored as Strings. Every setter stores its argument as given, with no parsing or
 * validation, so null and empty values pass straight through. The separate select flag is kept
 * next to the data and is serialized with it.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class AttendanceDetails implements Serializable{
    /**
     * real_name and user_id are package-private, so code in the same package can read or write
     * them directly and skip the accessors.
     */
    String real_name;
    String user_id;
    /**
     * The remaining text fields are private and are reached only through the getters and setters
     * below. None of them is checked against another; for example, begin_date is never compared
     * with end_date.
     */
    private String begin_date;
    private String chidao;
    private String date;
    private String end_date;
    private String qingjia;
    private String rule_name;
    private String weiqiandao;
    private String weiqiantui;
    private String zaotui;
    private String zhengchang;
    /**
     * A plain boolean that defaults to false until setSelect is called. It is not transient, so it
     * goes into the serialized form along with the data.
     */
    boolean select;

    public String getBegin_date() {
        return begin_date;
    }

    public String getChidao() {
        return chidao;
    }

    public String getDate() {
        return date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getQingjia() {
        return qingjia;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRule_name() {
        return rule_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getWeiqiandao() {
        return weiqiandao;
    }

    public String getWeiqiantui() {
        return weiqiantui;
    }

    public String getZaotui() {
        return zaotui;
    }

    public String getZhengchang() {
        return zhengchang;
    }

    public boolean isSelect() {
        return select;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public void setChidao(String chidao) {
        this.chidao = chidao;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setQingjia(String qingjia) {
        this.qingjia = qingjia;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWeiqiandao(String weiqiandao) {
        this.weiqiandao = weiqiandao;
    }

    public void setWeiqiantui(String weiqiantui) {
        this.weiqiantui = weiqiantui;
    }

    public void setZaotui(String zaotui) {
        this.zaotui = zaotui;
    }

    public void setZhengchang(String zhengchang) {
        this.zhengchang = zhengchang;
    }
}
