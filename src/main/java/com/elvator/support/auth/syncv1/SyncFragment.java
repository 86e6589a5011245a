/*
 * Shows the sync menu for one SyncType with backup, recover and manage entries, and routes each
 * pick. Backup goes to the supplied backup handler, while recover and manage fetch the cloud list
 * through SyncHelper.
 */
package com.elvator.support.auth.syncv1;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class SyncFragment extends CommonListFragment {

	private final SyncType syncType;
	private final IOnRecoverHandler recoverHandler;
	private final IOnBackupHandler backupHandler;

	public SyncFragment(CommonListActivity activity, SyncType syncType, IOnRecoverHandler recoverHandler,
			IOnBackupHandler backupHandler) {
		super(activity);
		this.syncType = syncType;
		this.recoverHandler = recoverHandler;
		this.backupHandler = backupHandler;
	}

	@Override
	public void fillListView(List<BaseItem> items) {
		// The ids 0, 1 and 2 given here are the values the switch in onCmdItemClicked matches.
		items.add(new CommandListItem(0, mActivity.getString(R.string.item_backup)));
		items.add(new CommandListItem(1, mActivity.getString(R.string.item_recover),
				mActivity.getString(R.string.you_can_select_one)));
		items.add(new CommandListItem(2, mActivity.getString(R.string.item_list_sync_manage)));
	}

	@Override
	public String getPromptText() {
		return syncType.getName() + mActivity.getString(R.string.cloud_sync_configur);
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		switch (item.cmdStrId) {
		case 0:
			// 备份
			if (NewDAuth.isLogin()) {
				backupHandler.run(syncType);
			} else {
				// Backup and recover both require a logged-in account; only this message appends
				// the type name.
				String tts = mActivity.getString(R.string.you_need_to_log_in_3) + syncType.getName();
				Fusion.syncTTS(tts);
			}
			break;
		case 1:
			// 恢复
			if (NewDAuth.isLogin()) {
				SyncHelper.jumpToListForSync(mActivity, syncType, recoverHandler);
			} else {
				String tts = mActivity.getString(R.string.you_need_to_log_in_3);
				Fusion.syncTTS(tts);
			}
			break;
		// Managing backups has no login check here; the list request itself sends the current auth
		// token.
		case 2:
			// 删除
			SyncHelper.jumpToListForDelete(mActivity, syncType);
		}
		// Runs for every id, after the case-specific work.
		super.onCmdItemClicked(item);
	}
}
