/*
 * Adapts a post task to a JSON reply of the ApiResponse type. handleResponse parses the body into
 * the public response field and returns its code as the status. onSuccess hands control to the
 * subclass's onComplete, and onFail speaks the reply's result text when one was parsed.
 */
package com.elvator.rmbread.ocr.posttask;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.push.ApiResponse;
import com.elvator.support.Fusion;

/**
 * 请求返回结果为ApiResponse类型 请求的方法
 *
 */
public abstract class ApiResponseIAsyncPostTask implements AsyncPostDialog.IAsyncPostTask {
    private Activity activity;
    public ApiResponse response;

    public ApiResponseIAsyncPostTask(Activity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onFail() {
        // Returns true only when a parsed result text was spoken, so AsyncPostDialog adds no
        // failure message of its own; false lets the dialog announce a generic error.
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
        // FINSHED is true, so the dialog adds no message of its own after success.
        return FINSHED;
    }

    abstract public void onComplete();

    @Override
    public int handleResponse(String res) {
        try {
            // The anonymous TypeReference subclass gives fastjson the full type; a parse exception
            // or a null result both end in HANDLE_EXCEPTION (1000).
            response = JSON.parseObject(res, new TypeReference<ApiResponse>() {
            });
            if (response != null) {
                return response.getCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AsyncPostDialog.HANDLE_EXCEPTION;
    }
}
