/*
 * Names a group and holds its list of EvaluationChild entries through plain accessors.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Evaluation implements Serializable {
    private static final long serialVersionUID = 5886665633038368452L;
    String name;
    /**
     * Starts as an empty ArrayList, so a new Evaluation returns a list callers can add to at once;
     * setmList replaces the reference and may set it to null.
     */
    List<EvaluationChild> mList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<EvaluationChild> getmList() {
        return mList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setmList(List<EvaluationChild> mList) {
        this.mList = mList;
    }
}
