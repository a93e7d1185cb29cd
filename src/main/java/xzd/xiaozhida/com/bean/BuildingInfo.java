/*
 * Forms the middle level of the Building tree. It pairs a floor value and a String selection state
 * with the list of FloorInfo entries under it.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class BuildingInfo  implements Serializable {
    String isSelect;
    private String floor;
    List<FloorInfo> mList;

    public String getFloor() {
        return floor;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public List<FloorInfo> getmList() {
        return mList;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Keeps the given list reference itself, so this object and the caller share one list.
     */
    public void setmList(List<FloorInfo> mList) {
        this.mList = mList;
    }
}
