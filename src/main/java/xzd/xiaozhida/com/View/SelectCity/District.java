/*
 * Holds one district's name and zipcode, set through the two-argument constructor or the setters;
 * loadAddressData copies each into a new instance and maps the name to the zipcode.
 */
package xzd.xiaozhida.com.View.SelectCity;

public class District {
    private String name; // 区名称
    private String zipcode; // 邮编

    public District() { }

    public District(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    //getter 方法
    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }

    //setter 方法
    public void setName(String name) {
        this.name = name;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public String toString() {
        return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
    }
}
