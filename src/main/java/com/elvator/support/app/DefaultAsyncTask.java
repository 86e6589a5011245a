/*
 * No-op IAsyncTask: its work reports 200, both result callbacks return false so the dialog
 * announces outcomes itself, and cancelling speaks the cancel string when appContext is set.
 */
package com.elvator.support.app;

import com.elvator.common.CommonUtils;
import com.elvator.support.Fusion;
import com.elvator.support.R;

public class DefaultAsyncTask implements IAsyncTask {

	@Override
	public boolean onSuccess() {
		return false;
		
	}

	@Override
	public boolean onFail(int resultCode) {
		return false;
		
	}

	@Override
	public void onCanceled() {
		if (CommonUtils.appContext != null) {
			Fusion.syncForceTTS(CommonUtils.appContext.getString(R.string.cancel));
		}
	}

	@Override
	public Integer doInBackground(AsyncTaskDialog dialog) {
		return 200;
	}

}
