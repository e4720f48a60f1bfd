package org.jz.virtual.dialog;

import android.widget.BaseAdapter;

/**
 * Adapter for the list and grid dialogs; it remembers the chosen row.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * -1 means no row is chosen. The setter neither range-checks the index nor refreshes the list.
     */
    protected int selectedIndex = -1;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
