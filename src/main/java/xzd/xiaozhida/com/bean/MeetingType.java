/*
 * Holds a meeting type's id and name, plus a flag that marks it as chosen in a list.
 */
package xzd.xiaozhida.com.bean;

/**
 * A meeting type that can be chosen.
 */
public class MeetingType {

    String id;
    String name;
    /**
     * Starts false and changes only through setSelect; for single choice, callers must clear the
     * other items themselves.
     */
    boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
