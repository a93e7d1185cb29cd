/*
 * Pairs a department tag string with a list of SelectDepartment entries. The list is stored and
 * returned by reference, so edits made through either side change this object.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class PrintAdmin implements Serializable {

    private static final long serialVersionUID = 522125230060210791L;
    String dept_tag;
    List<SelectDepartment> mList;

    public String getDept_tag() {
        return dept_tag;
    }

    public List<SelectDepartment> getmList() {
        return mList;
    }

    public void setDept_tag(String dept_tag) {
        this.dept_tag = dept_tag;
    }

    public void setmList(List<SelectDepartment> mList) {
        this.mList = mList;
    }

}
