package com.elvator.support.net;

import java.io.File;

/**
 * Goes on with every request, accepts every reply and leaves the announcements to the dialog.
 */
public class NetworkRequestDefaultListener implements INetworkRequestListener {

	@Override
	public int prepare(NetworkRequestDialog dialog) {
		return -200;
	}

	@Override
	public int replace() {
		return -200;
	}

	@Override
	public boolean onSuccess() {
		// Both return false, so the dialog speaks its own success or failure text.
		return false;
	}

	@Override
	public boolean onFail() {
		return false;
	}

	@Override
	public boolean handleResponse(String response) {
		return true;
	}

	@Override
	public boolean handleDownload(File file) {
		return true;
	}
}
