/*
 * Pairs a name string with a list of Position objects; both are stored and returned as given, and
 * the list is null until setmList is called.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 职位分类列表
 */
public class JobClassification implements Serializable {

    private static final long serialVersionUID = 8412181672756421831L;
    String name;
    List<Position> mList;

    public String getName() {
        return name;
    }

    public List<Position> getmList() {
        return mList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setmList(List<Position> mList) {
        this.mList = mList;
    }
}
