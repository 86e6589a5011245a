package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

/**
 * Work done after the cloud sign-in: runAfter on the worker thread with the token (its result
 * code becomes the dialog's), postTask on the UI thread with the result code and the token or
 * the authenticator's result text.
 */
public interface IDAuthTask {
	/**
	 * Runs on the worker thread, so it must not touch views.
	 */
	int runAfter(Context ctx, AsyncTaskDialog dialog, String token);

	void postTask(Context ctx, int resultCode, String response);
}
