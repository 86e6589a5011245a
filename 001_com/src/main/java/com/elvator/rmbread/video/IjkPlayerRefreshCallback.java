package com.elvator.rmbread.video;

import android.widget.Toast;

import lib.task.callback.TaskError;
import lib.task.callback.ResultCallback;

import com.elvator.rmbread.kc.R;
import com.elvator.support.ui.CommonListFragment;

/**
 * Reloads the list when the task succeeds, and shows a short toast when it fails.
 */
class IjkPlayerRefreshCallback implements ResultCallback {
	
	final IjkPlayerActivity activity;
	final CommonListFragment.RefreshRequestHandler refreshHandler;

	IjkPlayerRefreshCallback(IjkPlayerActivity activity, CommonListFragment.RefreshRequestHandler refreshHandler) {
		this.activity = activity;
		this.refreshHandler = refreshHandler;
	}
	
	@Override
	public void onSuccess() {
		// A null request asks the handler for a plain refresh.
		refreshHandler.onRefreshRequest(null);
	}

	@Override
	public void onFailure(TaskError errorInfo) {
		Toast.makeText(activity, activity.getString(R.string.string_ijk_player_tip_95),
				Toast.LENGTH_SHORT).show();
	}

}
