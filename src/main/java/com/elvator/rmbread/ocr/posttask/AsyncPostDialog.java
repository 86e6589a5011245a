/*
 * Shows a progress dialog while an HTTP POST or GET runs on a background AsyncTask, then routes
 * the outcome to an IAsyncPostTask. request or requestGet stores the task, starts WebRequestTask
 * and shows the dialog. On the worker thread the propertys entries are added as headers, the
 * timeouts are set and, for POST, the headers map is sent as form fields; a 200 body is passed to
 * the task's handleResponse, whose returned code becomes the result. Back on the UI thread the
 * dialog is dismissed and onSuccess or onFail runs, and when either returns false a message is
 * spoken and possibly toasted.
 */
package com.elvator.rmbread.ocr.posttask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.elvator.common.CursorGestureConfig;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/* 
 * 带API post请求的dialog
 */
public class AsyncPostDialog extends AsyncTaskDialog {
    /**
     * Local result codes start at 1000 so they never equal the status 200 that the success path
     * compares against; getPostError maps them to messages.
     */
    public static final int HANDLE_EXCEPTION = 1000;
    public static final int NETWORK_EXCEPTION = 1001;
    public static final int RESPONSE_EXCEPTION = 1002;
    public static final int RESPONSE_NO_TASK = 1003;
    public static final int RESPONSE_USER_CANCEL = 1004;
    public static final int REQUEST_TIMTOUT = 10000;
    public static final int READ_TIMTOUT = 15000;
    private IAsyncPostTask task;

    private boolean prompt = true;
    /**
     * Holds parameters, not HTTP headers: POST sends them as form fields and requestGet appends
     * them to the URL.
     */
    final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Entries here become real HTTP request headers, added in doInBackground.
     */
    final Map<String, String> propertys = new HashMap<String, String>();
    /**
     * Applied as both the connect and the read timeout, in milliseconds, default 10000.
     */
    protected int requestTimeOut = REQUEST_TIMTOUT;

    public AsyncPostDialog(Activity activity, String title, String content) {
        super(activity, title, content);
        // Overrides the cancelable setting of the base constructor, so the back key does not
        // cancel this dialog and userCanceled stays false unless cancel is called directly.
        setCancelable(false);
    }


    /**
     * Returns the HTTP status when it is not 200, otherwise 200; reading the status is what sends
     * the request, so network failures surface as exceptions caught by the caller.
     */
    protected int doRequst(HttpRequest request) {
        if (!request.ok()) {
            return request.code();
        }
        return 200;
    }

    /**
     * Any value not listed, such as an HTTP status like 404 or a server code returned by
     * handleResponse, falls to the default text.
     */
    protected String getPostError(int error) {
        switch (error) {
            case RESPONSE_USER_CANCEL:
                return mActivity.getString(R.string.string_async_tips_4);
            case HANDLE_EXCEPTION:
                return mActivity.getString(R.string.string_async_tips_1);
            case NETWORK_EXCEPTION:
                return mActivity.getString(R.string.string_async_tips_2);
            case RESPONSE_EXCEPTION:
                return mActivity.getString(R.string.string_async_tips_3);
            default:
                return mActivity.getString(R.string.string_async_tips_5);
        }
    }

    public boolean isPrompt() {
        return prompt;
    }

    /**
     * Only one task is held, so starting a second request on the same dialog makes the first one
     * report to the newer task.
     */
    public void request(String url, IAsyncPostTask task) {
        this.task = task;
        HttpRequest request = HttpRequest.post(url);
        AsyncTask<String, Integer, Integer> webTask = new WebRequestTask(request);
        // On API 14 and above a new cached thread pool is passed, so the request does not wait
        // behind other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            webTask.execute(url);
        }
        show();
        // The spoken announcement is skipped when content is empty or setPrompt(false) was called
        // beforehand.
        if (!Fusion.isEmpty(content) && prompt) {
            Fusion.syncTTS(mActivity.getString(R.string.string_async_tips_7) + content);
        }
    }

    public void requestGet(String url, IAsyncPostTask task) {
        this.task = task;
        // The third argument asks the library to URL-encode the parameters taken from headers.
        HttpRequest request = HttpRequest.get(url, headers, true);
        AsyncTask<String, Integer, Integer> webTask = new WebRequestTask(request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            webTask.execute(url);
        }
        show();
        if (!Fusion.isEmpty(content) && prompt) {
            Fusion.syncTTS(mActivity.getString(R.string.string_async_tips_7) + content);
        }
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }


    public void setPrompt(boolean toPrompt) {
        this.prompt = toPrompt;
    }

    public void setPropery(String key, String value) {
        propertys.put(key, value);
    }

    /**
     * Reads the dialog's propertys, headers, requestTimeOut and task when doInBackground runs, so
     * these must be set before request or requestGet.
     */
    public class WebRequestTask extends AsyncTask<String, Integer, Integer> {
        private final HttpRequest request;

        public WebRequestTask(HttpRequest request) {
            this.request = request;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result;
            try {
                for (Map.Entry<String, String> entry : propertys.entrySet()) {
                    request.header(entry.getKey(), entry.getValue());
                }
                request.connectTimeout(requestTimeOut);
                request.readTimeout(requestTimeOut);
                // Only POST carries headers as a form body; for GET they are already in the URL.
                if (HttpRequest.METHOD_POST.equals(request.method())) {
                    request.form(headers);
                }
                result = doRequst(request);
                // A non-200 status is returned as is, skipping the body and handleResponse.
                if (result != 200) {
                    return result;
                }
                String str = request.body();

                if (str == null) {
                    return RESPONSE_EXCEPTION;
                }
                // The task's own code replaces 200 here, so a server error code found in the
                // parsed body sends the flow to onFail.
                result = task.handleResponse(str);
            } catch (Exception e) {
                e.printStackTrace();
                result = NETWORK_EXCEPTION;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a user cancel no callback runs and nothing is spoken.
            if (userCanceled) {
                return;
            }

            safeDismiss();

            if (task == null) {
                return;
            }

            String msg = null;
            // Example: status 200 with handleResponse returning 200 calls onSuccess, and if it
            // returns false the content plus a suffix is spoken; a 404 calls onFail, and if that
            // returns false the message ends with getPostError(404), the default text.
            if (result == 200) {
                if (!task.onSuccess()) {
                    msg = content + mActivity.getString(R.string.string_async_tips_8);
                }
            } else {
                if (!task.onFail()) {
                    msg = content + mActivity.getString(R.string.string_async_tips_9) + getPostError(result);
                }
            }
            if (msg != null) {
                Fusion.syncForceTTS(msg);
                CursorGestureConfig.toastIfEnabled(mActivity, msg);
            }
        }
    }

    /**
     * 异步请求任务分两个阶，第一阶段网络请求，和本地逻辑处理，第二阶段UI更新
     */
    public static interface IAsyncPostTask {
        /**
         * FINSHED (true) tells the dialog the callback handled feedback itself; CONTINUE (false)
         * asks it to speak and toast its own message.
         */
        static final boolean FINSHED = true;
        static final boolean CONTINUE = false;

        /**
         * 基于http的通信请求是否成功
         *
         * @return
         */
        public boolean onSuccess();

        /**
         * 基于http的通信请求是失败
         *
         * @return
         */
        public boolean onFail();

        /**
         * 解析服务器返回的response, 如果解析出错，返回错误码
         *
         * @param res
         * @return
         */
        public int handleResponse(String res);
    }

    /**
     * 处理系统级别的错误
     */
    public static class DefaultAsyncPostTask implements IAsyncPostTask {

        /**
         * Both callbacks return false, so the dialog always reports the outcome itself, and
         * handleResponse treats every body as success.
         */
        @Override
        public boolean onSuccess() {
            return false;
        }


        @Override
        public boolean onFail() {
            return false;
        }

        @Override
        public int handleResponse(String res) {
            return 200;
        }
    }
}
