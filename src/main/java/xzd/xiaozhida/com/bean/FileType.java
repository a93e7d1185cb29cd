/*
 * Holds one file type entry, its id, type name, priority and expected hours, all as strings;
 * FileType_Result uses it as the element type of its results list.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class FileType implements Serializable {

    private static final long serialVersionUID = -3229993940048081326L;
    private String id;
    private String type_name;
    /**
     * priority and expect_take_hours are stored as text, so any comparison on the strings
     * themselves is by characters, for example "10" sorts before "9".
     */
    private String priority;
    private String expect_take_hours;

    public String getExpect_take_hours() {
        return expect_take_hours;
    }

    public String getId() {
        return id;
    }

    public String getPriority() {
        return priority;
    }

    public String getType_name() {
        return type_name;
    }

    public void setExpect_take_hours(String expect_take_hours) {
        this.expect_take_hours = expect_take_hours;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
