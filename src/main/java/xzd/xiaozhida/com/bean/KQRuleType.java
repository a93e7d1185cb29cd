/*
 * Wraps a single list of TimeStatus objects, null until setmList stores one.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤类型
 */
public class KQRuleType implements Serializable {

    List<TimeStatus> mList;

    public List<TimeStatus> getmList() {
        return mList;
    }

    public void setmList(List<TimeStatus> mList) {
        this.mList = mList;
    }
}
