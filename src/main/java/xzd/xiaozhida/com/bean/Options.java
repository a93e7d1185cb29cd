package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * Option row: name is the option title (or a photo file name), id its value (or the attachment id).
 */
public class Options implements Serializable {

    private static final long serialVersionUID = 1L;

    String name;
    String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
