/*
 * Wraps a row view and finds its title, descriptions and icon by id on each call, with no caching.
 * A getter returns null when the row layout lacks that view. viewType is a plain field that is 0
 * until set.
 */
package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.CommonIdRes;

/**
 * The views of one row layout; a row layout holds only some of them.
 */
public class ItemViewHolder {
    private final View view;
    private int viewType;

    public ItemViewHolder(View view) {
        this.view = view;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public TextView getTitleView() {
        return (TextView) view.findViewById(CommonIdRes.tv_list_item_title);
    }

    public TextView getDescriptionView() {
        return (TextView) view.findViewById(CommonIdRes.tv_list_item_description);
    }

    public TextView getDescription2View() {
        return (TextView) view.findViewById(CommonIdRes.tv_list_item_description2);
    }

    public ImageView getIconView() {
        return (ImageView) view.findViewById(CommonIdRes.iv_list_item_icon);
    }
}
