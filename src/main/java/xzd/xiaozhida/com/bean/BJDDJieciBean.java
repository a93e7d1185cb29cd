/*
 * Holds a code, a name and a begin and end time, all as Strings. The single constructor sets all
 * four values at once, and the setters can replace them later.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class BJDDJieciBean implements Serializable {
    private String code;
    private String name;
    private String begin_time;
    private String end_time;

    /**
     * The only constructor, so every instance starts with all four fields taken from the
     * arguments, nulls included. Nothing checks that begin_time comes before end_time.
     */
    public BJDDJieciBean(String code, String name, String begin_time, String end_time) {
        this.code = code;
        this.name = name;
        this.begin_time = begin_time;
        this.end_time = end_time;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getCode() {
        return code;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getName() {
        return name;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setName(String name) {
        this.name = name;
    }
}
