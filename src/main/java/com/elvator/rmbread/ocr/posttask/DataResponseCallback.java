package com.elvator.rmbread.ocr.posttask;

/**
 * 请求任务的回调接口
 *
 */
public interface DataResponseCallback<T> {
    /**
     * @param data, 返回的数据，包含在返回结果中的data字段，如果返回结果中没有data字段，此参数为null
     *              注意：返回的错误码是200时调用该方法。
     */
    void onResponse(T data);

    /**
     * @param code
     * @param result, 服务器返回的错误码，以及错误信息
     * @return 是否处理该异常， false： 要求执行显示，提示用户。 true： 代表已经处理返回给用户提示。
     */
    boolean onFail(int code, String result);
}
