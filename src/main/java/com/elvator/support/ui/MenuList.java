/*
 * Page that shows a fixed list of command items and reports the chosen one: a click on a
 * CommandListItem first calls back on the activity, then passes the item to the SelectionHandler.
 */
package com.elvator.support.ui;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;

import java.util.List;

public class MenuList extends CommonListFragment {

	public interface SelectionHandler{
		void onSelect(CommandListItem data);
	}
	private final SelectionHandler handler;
	private final List<CommandListItem> staticItems;
	private final String promptText;
	
	public MenuList(CommonListActivity activity, String prompt, List<CommandListItem> items, SelectionHandler handler) {
		super(activity);
		this.handler = handler;
		this.staticItems = items;
		this.promptText = prompt;
	}

	@Override
	public void fillListView(List<BaseItem> items) {
		// The given items are added in order each time the page is filled.
		if(!Fusion.isEmpty(staticItems))
			items.addAll(staticItems);
	}

	@Override
	public String getPromptText() {
		return promptText;
	}
	
	@Override
	public void onCmdItemClicked(CommandItem item) {
		if(item instanceof CommandListItem && handler != null){
			// Going back first means the handler runs after the menu level is popped, or after
			// finish is called when the menu is at level 1.
			mActivity.back();
			handler.onSelect((CommandListItem) item);
		}
	}

}
