package com.elvator.rmbread.ocr.posttask;

import com.elvator.support.net.IRC;

/**
 * Work run by AsyncTaskDialog: the request happens in doInBackground, and UI updates happen in the
 * callbacks.
 */
public interface IAsyncTask extends IRC {
    /**
     * @param dialog， 建立好的对话框
     * @return 请求返回的结果，如果是200表示是成功
     * @Description 只做请求，解析部分交给客户来
     */
    Integer doInBackground(AsyncTaskDialog dialog);

    /**
     * 当请求成功，并且解析成功后，就会调用该函数
     * 更新UI界面处理， 这里客户端可以再次弹出 进度Dialog
     */
    boolean onSuccess();

    /**
     * 当请求失败，或者解析失败后，就会调用该函数
     * 更新UI界面处理， 这里客户端可以自己取消进度对话框，并且提示用户
     */
    boolean onFail(int errorCode);

    /**
     * 用户取消异步任务时，关闭进度对话框
     */
    void onCanceled();
}
