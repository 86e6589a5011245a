/*
 * Keeps the raw body and always reports status 200, so the subclass's onComplete runs; onFail
 * returns false.
 */
package com.elvator.rmbread.ocr.posttask;

public abstract class ResponseAsyncPostTask implements AsyncPostDialog.IAsyncPostTask {
	public String response;
	
	@Override
	public int handleResponse(String response) {
		this.response = response;
		return 200;
	}

	@Override
	public boolean onSuccess() {
		onComplete();
		return true;
	}

	@Override
	public boolean onFail() {
		return false;
	}
	
	public abstract void onComplete();
}
