/*
 * Confirm dialog whose cancel and OK labels switch between two sets of player strings, based on
 * whether cursor gesture mode is enabled. The check runs each time a label is read, so a change in
 * that setting shows up when the labels are next fetched.
 */
package com.elvator.rmbread.video;

import android.content.Context;

import com.elvator.common.CursorGestureConfig;
import com.elvator.rmbread.kc.R;
import com.elvator.support.app.ConfirmDialog;

class IjkPlayerConfirmDialog extends ConfirmDialog {

	final IjkPlayerActivity activity;
	
	IjkPlayerConfirmDialog(IjkPlayerActivity activity,
			Context context, String title) {
		super(context, title);
		this.activity = activity;
	}

	@Override
	public String optCancelText() {
		return CursorGestureConfig.isEnabled() ? activity
				.getString(R.string.string_ijk_player_tip_45) : activity
				.getString(R.string.string_ijk_player_tip_44);
	}

	@Override
	public String optOkText() {
		return CursorGestureConfig.isEnabled() ? activity
				.getString(R.string.string_ijk_player_tip_46) : activity
				.getString(R.string.string_ijk_player_tip_48);
	}
}
