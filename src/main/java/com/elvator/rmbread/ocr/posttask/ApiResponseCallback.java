/*
 * Declares a callback whose single method takes no arguments and returns nothing.
 */
package com.elvator.rmbread.ocr.posttask;

/**
 * 请求任务的回调接口
 *
 */
public interface ApiResponseCallback {

    public void onResponse();
}
