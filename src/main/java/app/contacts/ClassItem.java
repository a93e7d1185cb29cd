/*
 * Plain serializable model for one class of contacts: an id, a title and subtitle, a selected flag
 * and the ContactPerson list whose checked values the popup and grid adapter read and flip in
 * place.
 */
package app.contacts;

import java.io.Serializable;
import java.util.List;

public class ClassItem implements Serializable, Cloneable {

    private String id;
    private String title;
    private String subtitle;
    List<ContactPerson> students;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public Object clone() {
        ClassItem o = null;
        try {
            o = (ClassItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    public List<ContactPerson> getStudents() {
        return students;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRemark(String remark) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStudents(List<ContactPerson> students) {
        this.students = students;
    }

}
