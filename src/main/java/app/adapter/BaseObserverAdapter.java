/*
 * Subclasses implementing SimpleListAdapter get a lazily created list of data-set observers,
 * filled by registration and emptied by removal.
 */
package app.adapter;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseObserverAdapter implements SimpleListAdapter {
    private List<DataSetObserver> observers;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on first registration, so removing an observer before any
        // registration does nothing.
        if (observers == null) {
            observers = new LinkedList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
