/*
 * Declares a reduced adapter contract: a count, a per-position view, a drop-down view that takes
 * no position, and registration and removal of data-set observers.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface SimpleListAdapter {

    int getCount();

    View getView(int position, View convertView, ViewGroup parent);

    View getDropDownView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
