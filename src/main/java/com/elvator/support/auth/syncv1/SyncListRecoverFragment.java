/*
 * Lists the cloud backups of one SyncType and, after the user confirms a pick, hands that SyncFile
 * to the recover handler.
 */
package com.elvator.support.auth.syncv1;

import com.elvator.common.BaseItem;
import com.elvator.support.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class SyncListRecoverFragment extends CommonListFragment {

	private final SyncType syncType;
	private final List<SyncFile> list;
	/**
	 * Must be non-null: restore calls it without a check once the user confirms.
	 */
	private final IOnRecoverHandler handler;

	public SyncListRecoverFragment(CommonListActivity activity, SyncType syncType, List<SyncFile> list, IOnRecoverHandler handler) {
		super(activity);
		this.syncType = syncType;
		this.list = list;
		this.handler = handler;
	}

	private void restore(final SyncFile sf) {
		FullScreenDialog.onResultListener onResult = new FullScreenDialog.onResultListener() {

			@Override
			public void onResult(boolean res) {
				if (res) {
					handler.run(sf);
				}
			}
		};
		// The prompt names the backup by its timestamped title from getItem, followed by the type
		// name.
		ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_recover, sf.getItem(), syncType.getName()), onResult);
	}

	@Override
	public void fillListView(List<BaseItem> items) {
		items.addAll(list);
	}

	@Override
	public String getPromptText() {
		// The prompt text joins three resource pieces, with the type name in the middle.
		return mActivity.getString(R.string.please_select_which) + syncType.getName() + mActivity.getString(R.string.data);
	}

	@Override
	public void onDataItemClicked(BaseItem item) {
		if (item instanceof SyncFile) {
			restore((SyncFile) item);
		}
	}

}
