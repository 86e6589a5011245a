/*
 * Adds a multi-select mode to a list page. Toggling it clears every row's selection, sets each
 * row's selectable flag to the new mode, puts a select-all command row at index 0 and announces
 * the change by speech. While the mode is on, the head row swaps between select-all and
 * cancel-select-all, and each click marks the rows from index 1 onward as selected or not.
 * Subclasses fill the list and rely on index 0 holding the head row whenever multiMode is true.
 */
package com.elvator.rmbread.ocr.fragment;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public abstract class MultiSelectListFragment extends CommonListFragment {
    /**
     * True while rows are selectable and index 0 of the list model holds selectAllItem or
     * cancelSelectAllItem.
     */
    protected boolean multiMode = false;
    /**
     * Head row while multi-select is on. Clicks are matched by reference, so this exact instance
     * must be the one placed in the list.
     */
    protected CommandItem selectAllItem = new CommandItem(R.string.select_all, mActivity.getString(R.string.select_all)){

        @Override
        public boolean isInMultiMode() {
            return true;
        }

        @Override
        public boolean isLongClickable() {
            return true;
        }

        @Override
        public boolean isMultiSelectable() {
            return true;
        }
    };
    /**
     * Takes the place of selectAllItem at index 0 once every row has been selected, and swaps back
     * when clicked.
     */
    protected CommandItem cancelSelectAllItem = new CommandItem(R.string.quit_select_all, mActivity.getString(R.string.quit_select_all)){
        @Override
        public boolean isInMultiMode() {
            return true;
        }

        @Override
        public boolean isLongClickable() {
            return true;
        }

        @Override
        public boolean isMultiSelectable() {
            return true;
        }
    };

    public MultiSelectListFragment(CommonListActivity activity) {
        super(activity);
    }

    // 切换多选模式
    public void toggleMultiMode(){
        List<BaseItem> items = getListModel();
        if(items.isEmpty()){ //没有条目的时候，不切换模式
            return;
        }
        multiMode = !multiMode;
        // Every row is reset before the head row is added or removed, so the head row itself is
        // never touched by this loop.
        for(BaseItem item : items){
            item.setSelected(false);
            item.setSelectable(multiMode);
        }
        if(multiMode){
            items.add(0, selectAllItem);
        }else{
            // Turning the mode off drops index 0 on the rule that it holds the head row added when
            // the mode was turned on.
            items.remove(0);
        }
        Fusion.syncTTS(mActivity.getString(multiMode
                ? com.elvator.rmbread.kc.R.string.string_switch_multiple_in
                : com.elvator.rmbread.kc.R.string.string_switch_multiple_out));
        refreshModel();
    }

    protected void setAllSelected(boolean selected){
        List<BaseItem> items = getListModel();
        // Starts at 1 to skip the head command row at index 0.
        for(int i = 1; i < items.size(); i++){
            items.get(i).setSelected(selected);
        }
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // Any other command skips both branches but still refreshes the view.
        if(item == selectAllItem){
            setAllSelected(true);
            getListModel().set(0, cancelSelectAllItem);
            Fusion.syncTTS(mActivity.getString(com.elvator.rmbread.kc.R.string.string_select_all));
        }else if(item == cancelSelectAllItem){
            setAllSelected(false);
            getListModel().set(0, selectAllItem);
            Fusion.syncTTS(mActivity.getString(com.elvator.rmbread.kc.R.string.string_cancel_select_all));
        }
        refreshModel();
    }
}
