/*
 * Pairs a title with a list of Leave entries, so that a group of entries can travel under one
 * heading.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class ClassLeave implements Serializable {
    String title_name;
    List<Leave> mList;
    private static final long serialVersionUID = -1070826557449060235L;

    public String getTitle_name() {
        return title_name;
    }

    public List<Leave> getmList() {
        return mList;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
    }

    /**
     * Stores the given list reference, so the caller and this object share the same list.
     */
    public void setmList(List<Leave> mList) {
        this.mList = mList;
    }
}
