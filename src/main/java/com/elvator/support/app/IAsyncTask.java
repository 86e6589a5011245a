package com.elvator.support.app;

/**
 * Work run by AsyncTaskDialog: doInBackground returns 200 for success, any other code for
 * failure; onSuccess / onFail return true when they have announced the outcome themselves.
 */
public interface IAsyncTask {
	/**
	 * Any code other than 200 counts as failure, including other 2xx codes.
	 */
	Integer doInBackground(AsyncTaskDialog dialog);

	boolean onSuccess();

	boolean onFail(int resultCode);

	void onCanceled();
}
