/*
 * Runs one HTTP POST or GET on a background thread while the dialog is shown, passes the response
 * body to an IAsyncPostTask, and turns the outcome into a spoken message and a toast. A shared
 * parameter map feeds the request. request or requestGet stores the callback, starts
 * WebRequestTask and speaks an in-progress note. Results travel as one Integer, either an HTTP
 * status or one of the 1000-range codes below, which getPostError turns into text.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.elvator.common.CursorGestureConfig;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AsyncPostDialog extends AsyncTaskDialog {

    /**
     * These local codes share the result channel with HTTP statuses, and none of them equals a
     * standard HTTP status code.
     */
    public static final int HANDLE_EXCEPTION = 1000;
    public static final int NETWORK_EXCEPTION = 1001;
    public static final int RESPONSE_EXCEPTION = 1002;
    public static final int RESPONSE_NO_TASK = 1003;
    public static final int RESPONSE_USER_CANCEL = 1004;
    /**
     * Connect and read timeout in milliseconds, and the starting value of requestTimeOut.
     */
    public static final int REQUEST_TIMTOUT = 10000;

    public static final int READ_TIMTOUT = 15000;

    /**
     * 请求内容
     */
    final Map<String, String> headers = new HashMap<String, String>();

    private IAsyncPostTask task;

    private boolean prompt = true;

    /**
     * Subclasses may change this before a request; WebRequestTask reads it at run time, while
     * AsyncDownloadDialog uses REQUEST_TIMTOUT directly.
     */
    protected int requestTimeOut = REQUEST_TIMTOUT;

    public AsyncPostDialog(Activity activity, String title, String content) {
        super(activity, title, content);
        this.setCancelable(false);
    }

    public class WebRequestTask extends AsyncTask<String, Integer, Integer> {
        private final HttpRequest request;

        public WebRequestTask(HttpRequest request) {
            this.request = request;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                request.connectTimeout(requestTimeOut);
                request.readTimeout(requestTimeOut);
                // 添加POST参数
                if (HttpRequest.METHOD_POST.equals(request.method())) {
                    request.form(headers);
                }
                int httpCode = doRequst(request);
                if (httpCode != 200) {
                    return httpCode;
                } else {
                    // A null body counts as RESPONSE_EXCEPTION; handleResponse runs on this
                    // background thread and its code becomes the result.
                    String stream = request.body();
                    if (stream != null) {
                        return task.handleResponse(stream);
                    } else {
                        return AsyncPostDialog.RESPONSE_EXCEPTION;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return AsyncPostDialog.NETWORK_EXCEPTION;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a user cancel neither the dialog nor the callback is touched.
            if(userCanceled) return;
            safeDismiss();
            if (task == null) {
                return;
			}
            if (result == 200) {
				if (task.onSuccess()) return;
                Fusion.syncForceTTS(content + getContext().getString(R.string.success));
                CursorGestureConfig.toastIfEnabled(mActivity, content + getContext().getString(R.string.success));
            } else {
				if (task.onFail()) return;
                Fusion.syncForceTTS(content + getContext().getString(R.string.failed_with_msg, getPostError(result)));
                CursorGestureConfig.toastIfEnabled(mActivity, content + getContext().getString(R.string.failed_with_msg, getPostError(result)));
            }
        }
    }

    /**
     * Logs the URL and parameter map, then request.ok() sends the request; any status other than
     * 200 is returned as is, and a 200 also logs the response headers.
     */
    protected int doRequst(HttpRequest request) {
        Log.d("[网络]请求URL  " + request.getConnection().getURL().toString());
        printHeaders(headers);
        if (!request.ok()) {
            return request.code();
        }
        printResponseHeader(request);
        return 200;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * HTTP statuses and unknown codes all fall to the generic network failure text.
     */
    protected String getPostError(int result) {
        switch (result) {
            case NETWORK_EXCEPTION:
                return getContext().getString(R.string.unable_to_connect_t);
            case RESPONSE_EXCEPTION:
                return getContext().getString(R.string.server_returned_dat);
            case HANDLE_EXCEPTION:
                return getContext().getString(R.string.an_exception_occurr);
            case RESPONSE_USER_CANCEL:
                return getContext().getString(R.string.user_cancel);
            default:
                return getContext().getString(R.string.network_request_fai);
        }
    }

    public boolean isPrompt() {
        return prompt;
    }

    void printHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            Log.d("[网络]HEAD  " + entry.getKey() + ":" + entry.getValue());
        }
    }

    void printResponseHeader(HttpRequest request) {
        Map<String, List<String>> map = request.headers();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String key = entry.getKey();
            for (String value : entry.getValue()) {
                Log.d("[网络]HEAD  " + key + ":" + value);
            }
        }
    }

    /**
     * Always a POST, and parameters added with setHeader before the task runs end up in the form
     * body.
     */
    public void request(String url, IAsyncPostTask task) {
        this.task = task;
        AsyncTask<String, Integer, Integer> webTask = new WebRequestTask(HttpRequest.post(url));
        if (Build.VERSION.SDK_INT >= 14) {
            webTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            webTask.execute(url);
        }
        show();
        // The in-progress note needs non-empty content and prompt set, and syncTTS also drops it
        // while TTS is forbidden.
        if (!Fusion.isEmpty(content) && prompt) {
            Fusion.syncTTS(getContext().getString(R.string.in_progress) + content);
        }

    }

    public void requestGet(String url, IAsyncPostTask task) {
        this.task = task;
        // The encoded query string is built from the map here, so setHeader calls made after this
        // point don't reach the URL.
        AsyncTask<String, Integer, Integer> webTask = new WebRequestTask(HttpRequest.get(url, headers, true));
        if (Build.VERSION.SDK_INT >= 14) {
            webTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            webTask.execute(url);
        }
        show();
        if (!Fusion.isEmpty(content) && prompt) {
            Fusion.syncTTS(getContext().getString(R.string.in_progress) + content);
        }

    }

    public void setHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public void setPrompt(boolean prompt) {
        this.prompt = prompt;
    }

    /**
     * onSuccess and onFail return FINSHED (true) to skip the default message or CONTINUE (false)
     * to let it play; handleResponse returns the result code.
     */
    public static interface IAsyncPostTask {

        public static final boolean FINSHED = true;
        public static final boolean CONTINUE = false;

        public int handleResponse(String stream);

        public boolean onSuccess();

        public boolean onFail();
    }

    /**
     * Accepts any body as success and keeps the default messages.
     */
    public static class DefaultAsyncPostTask implements IAsyncPostTask {

        @Override
        public int handleResponse(String stream) {
            return 200;
        }

        @Override
        public boolean onSuccess() {
            return IAsyncPostTask.CONTINUE;
        }

        @Override
        public boolean onFail() {
            return IAsyncPostTask.CONTINUE;
        }

    }

}
