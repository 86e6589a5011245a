package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elvator.common.BaseItem;

import java.util.List;

/**
 * The plain list of cursor gesture mode, left to the platform's screen reader.
 */
public class CommonNormalListView extends ListView {
    public CommonNormalListView(Context context) {
        super(context);
    }

    public CommonNormalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a new adapter over the given list, so the previous adapter and its state
     * are dropped.
     */
    public void setItemsData(List<? extends BaseItem> items) {
        setAdapter(new CommonListAdapter(getContext(), items));
    }
}
