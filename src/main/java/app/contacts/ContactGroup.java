/*
 * Holds a named group of ClassItem entries through plain getters and setters; setItems stores the
 * caller's list itself rather than a copy.
 */
package app.contacts;

import java.util.List;

public class ContactGroup {
    List<ClassItem> items;
    private String name;

    public String getName()
    {
        return name;
    }

    public List<ClassItem> getItems()
    {
        return items;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setItems(List<ClassItem> list)
    {
        this.items = list;
    }
}
