/*
 * Holds the icon, name, platform and url strings of one third-party login entry, each read and
 * written through a getter and setter with no checks.
 */
package xzd.xiaozhida.com.bean;

/**
 * A third-party login entry.
 */
public class ThreeLogin {

    /**
     * Package-private fields, so code in this package can reach them without the accessors.
     */
    String icon;
    String name;
    String platform;
    String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
