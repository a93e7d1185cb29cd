/*
 * Pairs a side-menu row's title with a drawable resource id.
 */
package xzd.xiaozhida.com.bean;

/**
 * A side-menu row: title and drawable id.
 */
public class MainLeftMenu {

    String name;
    /**
     * This is a boxed Integer that can be null, and unboxing a null to int throws
     * NullPointerException.
     */
    Integer image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }
}
