/*
 * Base for one page of a CommonListActivity. The page fills the activity's shared item list,
 * speaks clicked items and dispatches them, and tells the activity's adapter to redraw. The page
 * owns no list of its own: doSomethingWithItemList and refreshFragment both clear and refill the
 * activity's list, so only the page being shown should fill it. Subclasses supply the items and
 * the prompt, and may override the no-op hooks for back confirmation, menu, activity results and
 * flings that CommonListLevel forwards.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.support.Fusion;

import java.util.List;

public abstract class CommonListFragment implements AdapterView.OnItemClickListener, ListTouchFormActivity.ItemsPreparer {
	public interface RefreshRequestHandler {
		void onRefreshRequest(Object config);
	}
	
	protected static final int LIST_ITEM_ADD = -1;
	protected static final int LIST_ITEM_RENAME = -2;
	protected static final int LIST_ITEM_DELETE = -3;
	protected static final int LIST_ITEM_PRODUCT = -4;
	protected static final int LIST_ITEM_VENDOR = -5;
	protected static final int LIST_ITEM_FAVORITE = -6;
	protected static final int LIST_ITEM_UPLOAD = -7;
	protected static final int LIST_ITEM_KEY = -8;
	protected static final int LIST_ITEM_UPDATE = -9;
	protected static final int LIST_ITEM_SEND = -10;
	protected static final int LIST_ITEM_LEARN = -11;
	protected static final int LIST_ITEM_CANCEL = -12;
	protected static final int LIST_ITEM_MATCH = -13;
	protected static final int LIST_ITEM_REMARK = -14;
	protected static final int LIST_ITEM_NOACTION = 0;
	
	protected static final int LIST_WEB_UPDATE_ITEM = -2;
	protected static final int LIST_WEB_PRODUCT_ITEM = -3;
	protected static final int LIST_WEB_VENDOR_ITEM = -4;
	protected final int LIST_WEB_CONTROLLER_ITEM = -5;
	protected static final int LIST_WEB_ERROR_ITEM = -1;
	
	protected final int WEB_REQUEST_INIT = 0;
	protected final int WEB_REQUEST_FAILED = -1;
	protected final int WEB_REQUEST_SUCCESS = 1;
	
	protected final String WEB_CODE = "code";
	protected final String WEB_TOKEN = "token";
	protected final String WEB_RESPONSE = "response";
	
	protected final String KEY_PREF_WATCH_USER = "watch_user_list";
	protected final String KEY_PREF_WATCH_TOPIC = "watch_topic_list";
	
	/**
	 * Null when the page is built with the one-argument constructor.
	 */
	protected final RefreshRequestHandler handler;
	protected final CommonListActivity mActivity;
	
	public CommonListFragment(CommonListActivity activity){
		this.mActivity = activity;
		this.handler = null;
	}
	
	public CommonListFragment(CommonListActivity activity, RefreshRequestHandler handler){
		this.mActivity = activity;
		this.handler = handler;
	}
	
	public abstract void fillListView(List<BaseItem> items);

	@Override
	public void doSomethingWithItemList() {
		// The list is cleared first, so fillListView always writes into an empty list.
		List<BaseItem> items = mActivity.getListItems();
		items.clear();
		this.fillListView(items);
	}

	public CommonListActivity getActivity(){
		return mActivity;
	}
	
	public String getBackConfirmPromt() {
		return null;
	}
	
	/**
	 * Defaults to the prompt; CommonListLevel uses this value as the level's help string.
	 */
	public String getHelpText() {
		return getPromptText();
	}
	
	public List<BaseItem> getListModel(){
		return mActivity.getListItems();
	}
	
	public abstract String getPromptText();
	public boolean isBackConfirm() {
		return false;
	}
	
	public boolean isMenuAttached() {
		return false;
	}
	
	public boolean isTopLevel() {
		return false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public void onCmdItemClicked(CommandItem item) {

	}

	public void onDataItemClicked(BaseItem item) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// position indexes the activity's shared item list, so that list must match what the
		// adapter shows.
		BaseItem item = mActivity.getListItems().get(position);
		// The item is spoken before any click handler runs.
		Fusion.syncTTS(item.getCommonSpeakString(mActivity));
		// A CommandListItem with an event stops at that event, and an ExtendListItem stops if its
		// onClicked returns true. Anything else falls through to onCmdItemClicked for a
		// CommandItem, or to onDataItemClicked otherwise.
		if(item instanceof CommandListItem){
			CommandListItem cmdItem = (CommandListItem)item;
			if(cmdItem.getEvent() != null){
				cmdItem.getEvent().onClicked(cmdItem);
				return;
			}
		}else if(item instanceof ExtendListItem){
			ExtendListItem extItem = (ExtendListItem)item;
			if(extItem.onClicked(extItem))
				return;
		}
		if (item instanceof CommandItem) {
			onCmdItemClicked((CommandItem) item);
		}else
			onDataItemClicked(item);
	}
	
	public void onRightFling() {
		
	}
	
	public void refreshFragment(){
		// Refills and redraws without handing the page back to the activity as click handler,
		// unlike refreshListView.
		List<BaseItem> items = getListModel();
		items.clear();
		this.fillListView(items);
		refreshModel();
	}
	
	public void refreshListView(){
		doSomethingWithItemList();
		// Re-applies this page as the click handler before the adapter is notified.
		mActivity.refreshListView(this);
		mActivity.getListAdapter().notifyDataSetChanged();
	}
	
	public void refreshModel(){
		mActivity.getListAdapter().notifyDataSetChanged();
	}
	
}
