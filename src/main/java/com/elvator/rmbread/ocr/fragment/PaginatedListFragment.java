/*
 * Shows one page of items at a time on top of multi-select. The first fill calls loadPage(1), and
 * the subclass then supplies the page through setItems, which stores the items and pagination and
 * refills the view. Each fill puts the head select row first in multi mode. Otherwise it places
 * previous-page and next-page commands around the items, according to the pagination flags, and
 * clicking them loads the neighbouring page.
 */
package com.elvator.rmbread.ocr.fragment;

import android.annotation.SuppressLint;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.rmbread.ocr.entity.Pagination;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginatedListFragment extends MultiSelectListFragment {


    /**
     * Items of the current page, null until the first setItems. They are kept apart from the
     * displayed list, which also holds command rows.
     */
    protected List<BaseItem> items = null;
    protected Pagination pagination = null;

    public PaginatedListFragment(CommonListActivity activity) {
        super(activity);
    }

    abstract protected void loadPage(int page);

    protected void removeItem(BaseItem item){
        if(items != null){
            items.remove(item);
            // The item is removed from both the page copy and the displayed list, so the refreshed
            // view matches the stored page.
            mActivity.getListItems().remove(item);
            refreshModel();
        }
    }

    protected void setItems(List<? extends BaseItem> newItems, Pagination p) {
        if(items == null){
            items = new ArrayList<>();
        }else{
            items.clear();
        }
        items.addAll(newItems);
        pagination = p;
        // Runs fillListView again, which now takes the populated branch.
        refreshListView();
    }

    @Override
    public void fillListView(List<BaseItem> items) {
        if(this.items == null){
            loadPage(1);
        }else{
            if(multiMode){
                // Shows cancel-select-all when every page item is already selected, and select-all
                // otherwise.
                items.add(allSelected() ? cancelSelectAllItem : selectAllItem);
            }
            if(!multiMode && pagination != null && pagination.isHasPrev()){
                items.add(new CommandItem(R.string.previous_page, mActivity.getString(R.string.previous_page)));
            }
            items.addAll(this.items);
            if(!multiMode && pagination != null && pagination.isHasNext()){
                items.add(new CommandItem(R.string.next_page, mActivity.getString(R.string.next_page)));
            }
        }
    }

    /**
     * An empty but non-null page counts as all selected.
     */
    private boolean allSelected(){
        if(items == null){
            return false;
        }
        for(BaseItem item : items){
            if(!item.isSelected()){
                return false;
            }
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCmdItemClicked(CommandItem item) {
        // The base class handles the select-all pair first, and the switch then returns for them.
        // For example, on page 3 next loads page 4 and previous loads page 2.
        super.onCmdItemClicked(item);
        int page;
        switch (item.cmdStrId){
            case R.string.next_page:
                page = pagination.getPage() + 1;
                break;
            case R.string.previous_page:
                page = pagination.getPage() - 1;
                break;
            default:
                return;
        }
        loadPage(page);
    }
}
