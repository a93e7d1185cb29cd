/*
 * Holds a province's name and its cities; loadAddressData takes the first province as the default
 * and maps each name to its cities' names.
 */
package xzd.xiaozhida.com.View.SelectCity;

import java.util.List;

public class Province {
    private String name; // 省份名称
    private List<City> cities;

    //getter 方法
    public List<City> getCities() {
        return cities;
    }

    public String getName() {
        return name;
    }

    //setter 方法
    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ProvinceModel [name=" + name + ", cityList=" + cities + "]";
    }
}
