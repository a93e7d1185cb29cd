/*
 * Pairs a title with a list of GroupingModule entries, so that they can be shown or passed along
 * as one titled group.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class ClassificationMessageTimes implements Serializable {
    String title;
    List<GroupingModule> mList;
    private static final long serialVersionUID = 7881073621535733944L;

    public String getTitle() {
        return title;
    }

    public List<GroupingModule> getmList() {
        return mList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list change what getmList returns.
     */
    public void setmList(List<GroupingModule> mList) {
        this.mList = mList;
    }
}
