package com.elvator.support.net;

import java.io.File;

/**
 * Callbacks of NetworkRequestDialog. prepare and replace return -200 to go on with the request,
 * any other value ends it with that result.
 */
public interface INetworkRequestListener {
	/**
	 * Called on the task's background thread before any network access; the dialog is passed, so
	 * setHeader can still change the fields sent.
	 */
	int prepare(NetworkRequestDialog dialog);

	int replace();

	/** True when the success has been announced already. */
	boolean onSuccess();

	/** True when the failure has been announced already. */
	boolean onFail();

	/** False turns the reply into a failure. */
	boolean handleResponse(String response);

	boolean handleDownload(File file);
}
