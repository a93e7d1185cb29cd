package xzd.xiaozhida.com.bean;

/**
 * One filter condition of a Screening group; isSelect is "1" when chosen, "0" otherwise.
 */
public class Conditions {

    String name;
    String type_id;
    String isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}
