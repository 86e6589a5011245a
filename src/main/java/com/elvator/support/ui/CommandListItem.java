package com.elvator.support.ui;

import com.elvator.common.CommandItem;

/**
 * A command row of a CommonListFragment page; with an event, a click goes to the event instead
 * of the page's onCmdItemClicked.
 */
public class CommandListItem extends CommandItem {
	public interface OnClickedEvent {
		void onClicked(CommandListItem item);
	}

	private OnClickedEvent event;

	public CommandListItem(int id, String title) {
		super(id, title);
	}

	public CommandListItem(int id, String title, String description) {
		super(id, title, description);
	}

	/**
	 * The id is always 0 for these items, so they are told apart by their event, not by id.
	 */
	public CommandListItem(String title, OnClickedEvent event) {
		super(0, title);
		this.event = event;
	}

	/**
	 * This is null for items built without an event.
	 */
	public OnClickedEvent getEvent() {
		return event;
	}
}
