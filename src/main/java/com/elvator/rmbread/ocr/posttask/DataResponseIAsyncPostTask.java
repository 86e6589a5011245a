/*
 * Adapts a post task to a reply of the DataResponse type whose parsing is left to the subclass.
 * handleResponse logs the body and calls onJsonParse, which must fill the public response field
 * for its code to be returned as the status. A null response after parsing, or any exception,
 * yields HANDLE_EXCEPTION (1000). onSuccess defers to onComplete, and onFail speaks the response's
 * result text when present.
 */
package com.elvator.rmbread.ocr.posttask;

import android.app.Activity;

import com.elvator.push.DataResponse;
import com.elvator.support.Fusion;
import com.elvator.support.Log;

/**
 * 请求返回结果为DataResponse类型
 *
 */
public abstract class DataResponseIAsyncPostTask<T> implements AsyncPostDialog.IAsyncPostTask {
    private Activity activity;
    public DataResponse<T> response;

    public DataResponseIAsyncPostTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFail() {
        // Returning true means feedback was given, so AsyncPostDialog adds no failure message of
        // its own.
        if (response != null) {
            if (response.getResult() != null) {
                if (response.getResult() != null) {
                    Fusion.syncForceTTS(response.getResult());
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onSuccess() {
        onComplete();
        return FINSHED;
    }

    abstract public void onComplete();
    /**
     * Must set response from the raw body; leaving it null makes handleResponse report
     * HANDLE_EXCEPTION.
     */
    abstract public void onJsonParse(String res);

    @Override
    public int handleResponse(String res) {
        try {
            Log.d("-------update/create  response:" + res);
            onJsonParse(res);
            if (response != null) {
                return response.getCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AsyncPostDialog.HANDLE_EXCEPTION;
    }
}
