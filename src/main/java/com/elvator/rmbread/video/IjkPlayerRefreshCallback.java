/*
 * Permission callback tied to the player activity. On grant, it asks the stored handler for a
 * refresh with a null argument; on denial, it only shows the toast and does not ask again.
 */
package com.elvator.rmbread.video;

import android.widget.Toast;

import lib.permission.core.PermissionCallback;
import lib.permission.core.PermissionDenial;

import com.elvator.rmbread.kc.R;
import com.elvator.support.ui.CommonListFragment;

/**
 * Reloads the list when the permissions are granted, and shows a short toast when they are not.
 */
class IjkPlayerRefreshCallback implements PermissionCallback {
	
	final IjkPlayerActivity activity;
	final CommonListFragment.RefreshRequestHandler refreshHandler;

	IjkPlayerRefreshCallback(IjkPlayerActivity activity, CommonListFragment.RefreshRequestHandler refreshHandler) {
		this.activity = activity;
		this.refreshHandler = refreshHandler;
	}
	
	@Override
	public void onGranted() {
		// The handler receives null rather than any request details.
		refreshHandler.onRefreshRequest(null);
	}

	@Override
	public void onDenied(PermissionDenial denial) {
		Toast.makeText(activity, activity.getString(R.string.string_ijk_player_tip_95),
				Toast.LENGTH_SHORT).show();
	}

}
