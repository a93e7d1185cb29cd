/*
 * Holds a city's name and its districts; BaseWheelActivity.loadAddressData reads both to build its
 * city and district name maps, and either stays null until its setter runs.
 */
package xzd.xiaozhida.com.View.SelectCity;

import java.util.List;

public class City {
    private String name; // 城市名称
    private List<District> districts; // 城市下面的所有区

    //getter 方法
    public List<District> getDistricts() {
        return districts;
    }

    public String getName() {
        return name;
    }

    //setter 方法
    public void setDistricts(List<District> districts) {
        this.districts = districts;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CityModel [name=" + name + ", districtList=" + districts + "]";
    }
}
