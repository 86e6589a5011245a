/*
 * Base post task that hands the raw body to the subclass's onJsonParse, which is expected to fill
 * the response field; that response's code becomes the task status. Success runs onComplete. On
 * failure, a non-null result text is spoken through Fusion.syncForceTTS.
 */
package com.elvator.rmbread.ocr.posttask;

import android.app.Activity;

import com.elvator.rmbread.ocr.entity.QueryResponse;
import com.elvator.support.Fusion;
import com.elvator.support.Log;

public abstract class QueryResponseIAsyncPostTask<T> implements AsyncPostDialog.IAsyncPostTask {
	
	private Activity activity;
	public QueryResponse<T> response;
	
	public QueryResponseIAsyncPostTask(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onSuccess() {
		onComplete();
		return true;
	}
	
	@Override
	public int handleResponse(String responseBody) {
		try {
			Log.d("-------update/create  response:"+responseBody);
			onJsonParse(responseBody);
			// A parse that leaves response null, or that throws, yields 1000.
			if(response!=null){
				return response.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1000;
		}
		return 1000;
	}

	@Override
	public boolean onFail() {
		// Returns true only when there was a result to speak, which marks the failure as handled.
		if(response!=null&&response.getResult()!=null&&response.getResult()!=null ){
			Fusion.syncForceTTS(response.getResult());
			return true;
		}
		return false;
	}
	
	
	public abstract void onComplete();
	public abstract void onJsonParse(String responseBody);
}
