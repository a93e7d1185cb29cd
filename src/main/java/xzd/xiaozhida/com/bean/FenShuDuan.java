/*
 * Plain holder for range_id, title and visible, each read and written through its own accessor
 * with no checks; visible is kept as text, not a boolean.
 */
package xzd.xiaozhida.com.bean;

public class FenShuDuan {
    String range_id;
    String title;
    String visible;

    public String getRange_id() {
        return range_id;
    }

    public String getTitle() {
        return title;
    }

    public String getVisible() {
        return visible;
    }

    public void setRange_id(String range_id) {
        this.range_id = range_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
