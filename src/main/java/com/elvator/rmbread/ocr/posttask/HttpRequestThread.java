/*
 * Sends a form POST on a background AsyncTask, without any dialog, and reports the outcome to an
 * AsyncPostDialog.IAsyncPostTask. request stores the task and starts WebRequestTask. The worker
 * applies the timeout, sends the headers map as form fields, logs the sent and received header
 * sets, and passes a 200 body to handleResponse, whose code becomes the result. On the UI thread
 * onSuccess or onFail is then called and its return value is ignored, so nothing is spoken or
 * shown here.
 */
package com.elvator.rmbread.ocr.posttask;

import android.os.AsyncTask;
import android.os.Build;

import com.elvator.support.Log;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpRequestThread {

    public static final int HANDLE_EXCEPTION = 1000;
    public static final int NETWORK_EXCEPTION = 1001;
    public static final int RESPONSE_EXCEPTION = 1002;
    public static final int RESPONSE_NO_TASK = 1003;
    public static final int RESPONSE_USER_CANCEL = 1004;
    public static final int REQUEST_TIMTOUT = 10000;
    public static final int READ_TIMTOUT = 15000;
    private AsyncPostDialog.IAsyncPostTask task;

    final Map<String, String> headers = new HashMap<String, String>();
    protected int requestTimeOut = REQUEST_TIMTOUT;

    /**
     * Logs the form parameters, then checks the status; response headers are logged only for a 200
     * reply.
     */
    protected int doRequst(HttpRequest request) {
        printHeaders(headers);
        if (!request.ok()) {
            return request.code();
        }
        printResponseHeader(request);
        return 200;

    }

    void printHeaders(Map<String, String> header) {
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            Log.d("[网络]HEAD  " + key + ":" + val);
        }
    }


    /**
     * A header name with several values gets one log line per value.
     */
    void printResponseHeader(HttpRequest request) {
        for (Map.Entry<String, List<String>> entry : request.headers().entrySet()) {
            String key = entry.getKey();
            for (String val : entry.getValue()) {
                Log.d("[网络]HEAD  " + key + ":" + val);
            }
        }
    }

    /**
     * Only one task is kept per instance; a second request before the first finishes makes both
     * report to the newer task.
     */
    public void request(String url, AsyncPostDialog.IAsyncPostTask task) {
        this.task = task;
        HttpRequest request = HttpRequest.post(url);
        AsyncTask<String, Integer, Integer> webTask = new HttpRequestThread.WebRequestTask(request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            webTask.execute(url);
        }
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }


    public class WebRequestTask extends AsyncTask<String, Integer, Integer> {
        private final HttpRequest request;

        public WebRequestTask(HttpRequest request) {
            this.request = request;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result;
            try {
                request.connectTimeout(requestTimeOut);
                request.readTimeout(requestTimeOut);
                // The headers map is sent as the form body; this class has no separate map for
                // real HTTP headers.
                request.form(headers);
                result = doRequst(request);
                // The body is read and logged before the status check, so error bodies are logged
                // too.
                String str=request.body();
                Log.d("OCR","Enter into this WebRequestTask and this response:"+str);
                if (result != 200) {
                    return result;
                }
                if (str == null) {
                    return RESPONSE_EXCEPTION;
                }
                result = task.handleResponse(str);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a timeout or one thrown by handleResponse, becomes
                // NETWORK_EXCEPTION (1001).
                result = NETWORK_EXCEPTION;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a null task stops here; this class has no cancel state.
            if (task == null) {
                return;
            }

            if (result == 200) {
                task.onSuccess();
            } else {
                task.onFail();
            }
        }
    }
}
