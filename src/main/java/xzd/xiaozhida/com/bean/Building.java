/*
 * Forms the top level of a nested selection tree: each Building holds a list of BuildingInfo, and
 * each BuildingInfo holds a list of FloorInfo. The selection state is a String here, not a
 * boolean.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Building implements Serializable {
    String isSelect;
    private String building;
    List<BuildingInfo> mList;

    public String getBuilding() {
        return building;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public List<BuildingInfo> getmList() {
        return mList;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show up
     * through getmList.
     */
    public void setmList(List<BuildingInfo> mList) {
        this.mList = mList;
    }
}
