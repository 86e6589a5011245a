/*
 * Lists cloud backups and deletes the one the user confirms. A tap opens a confirmation dialog; on
 * yes, a signed post carrying the backup id is sent. On success the entry is removed from the
 * shared list and the server's message is spoken. The view then refreshes, or returns to the
 * previous screen once the list is empty.
 */
package com.elvator.support.auth.syncv1;

import com.alibaba.fastjson.JSON;
import com.elvator.common.BaseItem;
import com.elvator.common.CommonUtils;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.push.ApiResponse;
import com.elvator.push.DeviceFeature;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class SyncListDeleteFragment extends CommonListFragment {
	/**
	 * Shared with the caller and shown as-is by fillListView; deletions remove entries from it
	 * directly.
	 */
	private final List<SyncFile> slist;

	public SyncListDeleteFragment(CommonListActivity activity, List<SyncFile> slist) {
		super(activity);
		this.slist = slist;
	}

	// 删除备份
	private void deleteSyncFile(final SyncFile sf) {
		DeviceFeature df = new DeviceFeature();
		df.init(mActivity);
		df.setModel(CommonUtils.getDeviceId());
		AsyncPostDialog apad = new AsyncPostDialog(mActivity,sf.getSyncType(), mActivity.getString(R.string.delete_backup_conte));
		apad.setHeader("token", NewDAuth.getInstance().getAuthToken());
		apad.setHeader("id", String.valueOf(sf.getId()));
		apad.setHeader("device", JSON.toJSONString(df));
		// All headers, including this timestamp, must be set before the key is computed so that
		// they feed it.
		apad.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		String secret_key = SecretUtil.getSecrectKey(mActivity, apad.getHeaders());
		apad.setHeader("secret_key", secret_key);
		apad.request(Fusion.getURL("cloud.example:8080/mcloud/", "apisync/backupdelete.do"), new AsyncPostDialog.IAsyncPostTask() {
			ApiResponse ar = null;
			@Override
            public int handleResponse(String response) {
				ar = JSON.parseObject(response, ApiResponse.class);
				// A body that cannot be parsed becomes 1000; otherwise the server's code is
				// returned unchanged.
				return ar != null ? ar.getCode() : 1000;
            }

            @Override
            public boolean onFail() {
            	// Speaks the server's message only if a response was parsed and carries one;
            	// otherwise returns false.
            	if (ar != null && ar.getResult() != null)
            	{
            		Fusion.syncForceTTS(ar.getResult());
            		return true;
            	}
	            return false;
            }

            @Override
            public boolean onSuccess() {
            	slist.remove(sf); // 删除成功
				Fusion.syncForceTTS(ar.getResult());
				// Going back once the last entry is gone keeps an empty list from being shown. For
				// example, with one entry left, its deletion triggers back().
				if (Fusion.isEmpty(slist)) {
					mActivity.back();
				} else {
					refreshListView();
				}
	            return true;
            }
		});
	}

	@Override
	public void fillListView(List<BaseItem> items) {
		items.addAll(slist);
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.please_select_the_d);
	}

	@Override
	public void onDataItemClicked(BaseItem item) {
		if (item instanceof SyncFile) {
			final SyncFile sf = (SyncFile) item;
			FullScreenDialog.onResultListener onResult = new FullScreenDialog.onResultListener() {

				@Override
				public void onResult(boolean res) {
					if (res) {
						deleteSyncFile(sf);
					}

				}
			};
			ConfirmDialog.open(this, mActivity.getString(R.string.are_you_sure_del_backup), onResult);
		}

	}

}
