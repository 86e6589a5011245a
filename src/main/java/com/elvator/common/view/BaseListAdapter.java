/*
 * The platform's getView delegates to a variant that is told whether the row is selected or
 * pressed, passing false for both. The selection hooks do nothing unless overridden.
 */
package com.elvator.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a CommonListView: rows are AdapterItems and hear when the list selects them.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public abstract View getView(int position, boolean selected, View convertView, ViewGroup parent, boolean pressed);

    /**
     * Narrows the return type so the list can read each row's speech text.
     */
    @Override
    public abstract AdapterItem getItem(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, false, convertView, parent, false);
    }

    public void onItemSelected(Context context, int position, View view) {
    }

    public void onItemDeselected(Context context, int position, View view) {
    }
}
