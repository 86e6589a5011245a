package com.elvator.support.ui;

import com.elvator.common.BaseItem;

/**
 * A row that handles its own click; onClicked returns true when it did.
 */
public abstract class ExtendListItem extends BaseItem {
	/**
	 * Receives the clicked row itself.
	 */
	public abstract boolean onClicked(ExtendListItem item);
}
