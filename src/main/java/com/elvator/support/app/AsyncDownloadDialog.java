/*
 * Downloads a URL into a file while the inherited progress dialog is shown, reusing
 * AsyncPostDialog's parameter map, request logging and error messages. download stores the
 * callback, method and target file in fields that WebDownloadTask then reads on a background
 * thread, so they are set before the task starts. IAsyncDownloadTask.handleDownload runs on that
 * thread, and its return code picks onSuccess or onFail on the UI thread. A true return from
 * either skips the default spoken and toast message.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.elvator.common.CursorGestureConfig;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

public class AsyncDownloadDialog extends AsyncPostDialog {

    /**
     * Target of the transfer, either the caller's file or a temporary one, and the file onSuccess
     * receives.
     */
    File file;

    private boolean isGet;

    private IAsyncDownloadTask task;

    public AsyncDownloadDialog(Activity activity, String title, String content) {
        super(activity, title, content);
    }

    public void download(String url, String extension, IAsyncDownloadTask task) {
        download(url, extension, task, false);
    }

    public void download(String url, String extension, IAsyncDownloadTask task, boolean isGet) {
        download(url, extension, null, task, isGet);
    }

    public void download(String url, String extension, File customFile, IAsyncDownloadTask task, boolean isGet) {
        this.task = task;
        this.isGet = isGet;
        if (customFile != null) {
            file = customFile;
        } else {
            try {
                // The temp name starts with "download" and ends with "." plus extension, in the
                // app's files directory; if it can't be created, onFail is called and nothing is
                // shown or started.
                file = File.createTempFile("download", "." + extension, getContext().getFilesDir());
                file.deleteOnExit();
            } catch (IOException e) {
                e.printStackTrace();
                task.onFail();
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // A fresh cached pool per call keeps this download from waiting behind other
            // AsyncTasks on the default serial executor.
            new WebDownloadTask().executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            new WebDownloadTask().execute(url);
        }

        show();

        Fusion.syncTTS(getContext().getString(R.string.in_progress) + content);
    }

    public class WebDownloadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                HttpRequest request;
                if (isGet) {
                    // For GET the parameter map is encoded into the URL query; for POST it is sent
                    // as a form body below.
                    request = HttpRequest.get(params[0], headers, true);
                } else {
                    request = HttpRequest.post(params[0]);
                }
                request.connectTimeout(AsyncPostDialog.REQUEST_TIMTOUT);
                request.readTimeout(AsyncPostDialog.REQUEST_TIMTOUT);
                // 添加POST参数
                if (!isGet) {
                    request.form(headers);
                }
                // doRequst returns 200 only for a successful response; any other status becomes
                // the result as is.
                int httpCode = doRequst(request);
                if (httpCode != 200) {
                    Log.d("[网络]请求Code : " + httpCode);
                    return httpCode;
                } else {
                    is = request.stream();

                    byte[] buffer = new byte[2048];
                    int len;
                    // The stream is opened in overwrite mode, so any earlier content of a
                    // custom file is replaced by the new data.
                    fos = new FileOutputStream(file, false);
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        // Cancellation is checked after each 2048-byte chunk, and the partly
                        // written file is left in place.
                        if (userCanceled) {
                            is.close();
                            is = null;
                            return AsyncPostDialog.RESPONSE_USER_CANCEL;
                        }
                        // Percent is computed from the file's total size written so far. A missing
                        // Content-Length of -1 gives a negative divisor.
                        setPercent((int) (file.length() * 100 / request.getConnection().getContentLength()));
                    }
                    // handleDownload runs on this background thread and its return becomes the
                    // result, so only 200 leads to onSuccess.
                    return task.handleDownload(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return AsyncPostDialog.NETWORK_EXCEPTION;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
			// The dialog is dismissed and callbacks run even after a user cancel, so the fail path
			// runs with RESPONSE_USER_CANCEL and the default message uses the cancel text.
			safeDismiss();
			if (task == null) {
                return;
            }
            if (result == 200) {
                if (task.onSuccess(file)) {
                    return;
                }
                Fusion.syncForceTTS(content + getContext().getString(R.string.success));
                CursorGestureConfig.toastIfEnabled(mActivity, content + getContext().getString(R.string.success));
            } else {
                if (task.onFail()) {
                    return;
                }
                Fusion.syncForceTTS(content + getContext().getString(R.string.failed_with_msg, getPostError(result)));
                CursorGestureConfig.toastIfEnabled(mActivity, content + getContext().getString(R.string.failed_with_msg, getPostError(result)));
            }
        }

    }

    /**
     * onSuccess and onFail return true when they have given feedback themselves.
     */
    public static interface IAsyncDownloadTask {

        public int handleDownload(File file);

        public boolean onSuccess(File file);

        public boolean onFail();

    }

    /**
     * Treats every completed transfer as success and lets the default messages play.
     */
    public static class DefaultAsyncDownloadTask implements IAsyncDownloadTask {

        @Override
        public boolean onSuccess(File file) {
            return false;
        }

        @Override
        public int handleDownload(File file) {
            return 200;
        }

        @Override
        public boolean onFail() {
            return false;
        }

    }
}
