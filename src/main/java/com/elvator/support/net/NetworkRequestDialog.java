/*
 * Shows a "please wait" progress dialog that cannot be cancelled while one HTTP POST runs on an
 * AsyncTask: either a form request (WebRequestTask) or a multipart file upload (WebUploadTask).
 * request and upload store the listener in the shared callback field, start the task and then show
 * the dialog. The task asks the listener to prepare, sends the fields collected by setHeader, then
 * dismisses the dialog on the UI thread and reports the result to onSuccess or onFail. A listener
 * that returns false from those lets the dialog speak its own success or failure prompt. The
 * results 1000, 1001 and 1002 are local outcomes, not HTTP statuses.
 */
package com.elvator.support.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class NetworkRequestDialog extends ProgressDialog implements DialogInterface.OnCancelListener {

    /**
     * Read timeout in milliseconds; only the upload task applies it.
     */
    public static final int READ_TIMTOUT = 15000;

    /**
     * Connect timeout in milliseconds for both tasks, and also the read timeout of WebRequestTask.
     */
    public static final int REQUEST_TIMTOUT = 10000;

    /**
     * Text that names the operation; it starts every spoken in-progress, success and failure
     * prompt.
     */
    private final String mOnPromptText;

    /**
     * When true, WebRequestTask speaks its default result through syncForceTTS instead of syncTTS;
     * the upload task never reads it.
     */
    private boolean reportResult = false;

    /**
     * Name/value pairs sent with each call, not as HTTP headers: WebRequestTask sends them as form
     * fields and WebUploadTask as multipart parts.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * The background task reads this field when it runs, so a later request or upload call
     * replaces the listener seen by a task that is still running.
     */
    protected INetworkRequestListener callback = null;

    /**
     * Resolves the one resource id three times, so the same text serves as prompt, success and
     * failure text.
     */
    public NetworkRequestDialog(Context context, int onPromptStrId) {
        this(context, context.getString(onPromptStrId),
                context.getString(onPromptStrId),
                context.getString(onPromptStrId));
    }

    public NetworkRequestDialog(Context context, int onPromptStrId,
                                int onSuccessId, int onFailedId) {
        this(context, context.getString(onPromptStrId),
                context.getString(onSuccessId),
                context.getString(onFailedId));
    }

    public NetworkRequestDialog(Context context, String onPromptText) {
        this(context, onPromptText, onPromptText, onPromptText);
    }

    public NetworkRequestDialog(Context context, String onPromptText,
                                String onSuccess, String onFailed) {
        super(context);

        setTitle(context.getString(R.string.please_wait));
        setMessage(onPromptText);

        // With both flags off, back and outside touches cannot close the dialog; it closes only
        // through dismiss, which both tasks call in onPostExecute.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mOnPromptText = onPromptText;

        setOnCancelListener(this);
    }

    private void printHeaders(Map<String, String> headers) {
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while(it.hasNext()) {
             Map.Entry<String, String> entry = it.next();
            Log.d("[网络]HEAD" + "  " + entry.getKey() + ":" + entry.getValue());
        }
    }

    /**
     * Logs one line per header value, so a header with several values appears several times.
     */
    private void printReponseHeader(Map<String, List<String>> headers) {
        Iterator<Map.Entry<String, List<String>>> it = headers.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            String key = entry.getKey();
            Iterator<String> value = entry.getValue().iterator();
            while (value.hasNext()) {
                Log.d("[网络]HEAD" + "  " + key + ":" + value.next());
            }
        }
    }

    /**
     * Posts one file as a multipart body and speaks the upload progress; execute must be given the
     * target URL as params[0].
     */
    public class WebUploadTask extends AsyncTask<String, Integer, Integer> implements HttpRequest.UploadProgress {

        File mUploadFile;

        public WebUploadTask(File file) {
            mUploadFile = file;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // prepare and replace run on the worker thread and must each return -200 to continue.
            // Any other value skips the HTTP call and becomes the result, which onPostExecute
            // treats as a failure unless it is 200.
            if (callback != null) {
                int ret = callback.prepare(NetworkRequestDialog.this);

                if (ret != -200) return ret;

                ret = callback.replace();
                if (ret != -200) return ret;
            }

            try {
                HttpRequest request = HttpRequest.post(params[0]);
                request.connectTimeout(REQUEST_TIMTOUT);
                request.readTimeout(READ_TIMTOUT);
                request.progress(this);

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.part(entry.getKey(), entry.getValue());
                }
                printHeaders(headers);

                // The file size goes in its own SIZE part, ahead of the file content part named
                // file.
                request.part("SIZE", mUploadFile.length());
                request.part("file", mUploadFile.getName(), mUploadFile);

                Log.d("[网络上传]");

                // code() finishes the multipart body, sends it and waits for the status; any
                // exception, including a timeout, is mapped to 1000.
                return request.code();
            } catch (Exception e) {
                e.printStackTrace();
                return 1000;
            }
        }

        @Override
        protected void onPreExecute() {
            SpeakServiceManager.getInstance().speak(getContext().getString(R.string.in_progress) + mOnPromptText);
        }

        @Override
        public void onUpload(long uploaded, long total) {
            // The multiply happens in long arithmetic before the divide, so the value is not cut
            // to 0. Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
            int percentage = (int) (uploaded * 100L / total);

            SpeakServiceManager.getInstance().speak(
                    getContext().getString(R.string.upload_progress) + percentage);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d("[网络]请求返回 " + result);

            // The dialog closes before the listener runs, whatever the result.
            dismiss();

            if (callback != null) {
                // A true return from onSuccess or onFail means the listener handled the outcome
                // and the default spoken prompt is skipped; with no callback, nothing is spoken.
                if (result == 200) {
                    if (!callback.onSuccess()) {
                        Fusion.syncTTS(mOnPromptText + getContext().getString(R.string.success));
                    }
                } else {
                    if (!callback.onFail()) {
                        Fusion.syncTTS(mOnPromptText + getContext().getString(R.string.failed_the_service));
                    }
                }
            }
        }
    }

    public class WebRequestTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            // Same -200 gate as in the upload task.
            if (callback != null) {
                int ret = callback.prepare(NetworkRequestDialog.this);

                if (ret != -200) return ret;

                ret = callback.replace();
                if (ret != -200) return ret;
            }

            // 1001 remains the result only when an exception is thrown before the status is read.
            int retCode = 1001;
            try {
                HttpRequest request = HttpRequest.post(params[0]);
                request.connectTimeout(REQUEST_TIMTOUT);
                request.readTimeout(REQUEST_TIMTOUT);
                // The collected fields are written as a URL-encoded form body.
                request.form(headers);

                Log.d("[网络]请求URL" + "  " + params[0]);

                printHeaders(headers);

                // ok() holds only for status 200; any other status is logged and still returned as
                // the result.
                if (request.ok()) {
                    Map<String, List<String>> reponseHeaders = request.headers();
                    printReponseHeader(reponseHeaders);
                    String reponseBody = request.body();
                    if (reponseBody == null) {
                        return 1002; //返回内容为null
                    }

                    Log.d("[网络]POST BODY " + reponseBody);
                    // The listener parses the body on the worker thread; false turns the call into
                    // result 1000 even though the server answered 200.
                    if (!handleResponse(reponseBody)) {
                        return 1000;
                    }
                } else {
                    Log.d("[网络]" + "  " + request + "  " + request.code());
                }
                // Reached after a 200 whose body was accepted, or after a status other than 200.
                retCode = request.code();

            } catch (HttpRequest.HttpRequestException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retCode;
        }

        @Override
        protected void onPreExecute() {
            SpeakServiceManager.getInstance().speak(getContext().getString(R.string.in_progress) + mOnPromptText);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d("[网络]请求返回 " + result);

            dismiss();

            if (callback != null) {
                if (result == 200) {
                    if (!callback.onSuccess()) {
                        if (reportResult) {
                            String prompt = mOnPromptText + getContext().getString(R.string.success);
                            Fusion.syncForceTTS(prompt);
                        } else {
                            Fusion.syncTTS(mOnPromptText + getContext().getString(R.string.success));
                        }
                    }
                } else {
                    if (!callback.onFail()) {
                        String prompt = mOnPromptText + getContext().getString(R.string.failed);
                        if (Fusion.getNetworkType(getContext()) < 0) {
                            prompt += getContext().getString(R.string.check_your_networ);
                        }
                        if (reportResult) {
                            Fusion.syncForceTTS(prompt);
                        } else {
                            Fusion.syncTTS(prompt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Left empty; because setCancelable(false) is set, back and outside touches do not trigger a
     * cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    public void request(String url, INetworkRequestListener lis) {
        callback = lis;

        // From API 14 on, each request gets a new cached thread pool, so it does not wait behind
        // other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= 14) {
            new WebRequestTask().executeOnExecutor(
                    Executors.newCachedThreadPool(), url);
        } else {
            new WebRequestTask().execute(url);
        }

        // show() runs after the task has started; onPreExecute has already run on this thread and
        // spoken the in-progress prompt.
        show();
    }

    public void upload(String url, File file, INetworkRequestListener lis) {
        callback = lis;

        new WebUploadTask(file).execute(url);

        show();
    }

    /**
     * WebRequestTask calls this on the worker thread with a non-null body; with no callback, every
     * body is accepted.
     */
    public boolean handleResponse(String response) {
        if (callback != null) {
            return callback.handleResponse(response);
        }

        return true;
    }

    /**
     * Delegates to the listener and returns true when none is set.
     */
    public boolean handleDownload(File downloadFile) {
        if (callback != null) {
            return callback.handleDownload(downloadFile);
        }

        return true;
    }

    /**
     * The background task reads the map when it runs, so set fields before request or upload; the
     * same name again replaces the earlier value.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public boolean isReportResult() {
        return reportResult;
    }

    public void setReportResult(boolean reportResult) {
        this.reportResult = reportResult;
    }

    /**
     * Exceptions from the platform dismiss are printed and swallowed, so onPostExecute still
     * reaches the listener.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key release repeats the in-progress prompt while the dialog is shown; the event is
     * still passed on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mOnPromptText != null) {
            SpeakServiceManager.getInstance().speak(getContext().getString(R.string.in_progress) + mOnPromptText);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every touch event, each move included, repeats the in-progress prompt before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnPromptText != null) {
            SpeakServiceManager.getInstance().speak(getContext().getString(R.string.in_progress) + mOnPromptText);
        }

        return super.dispatchTouchEvent(ev);
    }
}
