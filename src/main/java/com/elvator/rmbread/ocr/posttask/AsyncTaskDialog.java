/*
 * Shows a cancellable progress dialog while an IAsyncTask's doInBackground runs on a worker
 * thread, and speaks its content text. open stores the task, starts ProgressTask and shows the
 * dialog. The result code then decides, on the UI thread, between onSuccess and onFail(result);
 * when either returns false a generic message is spoken and possibly toasted before the dialog is
 * dismissed. Cancelling sets userCanceled, cancels the worker and calls onCanceled, after which
 * onPostExecute does nothing. setContent and setPercent post uiTask to the handler, which rewrites
 * the message.
 */
package com.elvator.rmbread.ocr.posttask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.CursorGestureConfig;
import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.net.IRC;

import java.util.concurrent.Executors;

public class AsyncTaskDialog extends ProgressDialog implements DialogInterface.OnCancelListener, IRC {
    protected String content;
    private IAsyncTask task;
    private ProgressTask progressTask;
    /**
     * Zero means no percentage is shown or spoken; any value above 0 is appended, so 45 gives the
     * content, a separator text and 45%.
     */
    private int percent = 0;

    final Activity mActivity;
    /**
     * Set by onCancel and read by onPostExecute here and in AsyncPostDialog; it is never reset, so
     * after a cancel every later result on this instance is ignored.
     */
    boolean userCanceled = false;

    /**
     * Created on the constructing thread, so posted uiTask runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable uiTask = new Runnable() {
        @Override
        public void run() {
            // Null content leaves the current message unchanged.
            if (content != null) {
                if (percent > 0) {
                    setMessage(mActivity.getString(R.string.string_async_tips_10) + content + mActivity.getString(R.string.string_async_tips_11) + percent + "%");
                } else {
                    setMessage(mActivity.getString(R.string.string_async_tips_10) + content);
                }
            }
        }
    };

    public AsyncTaskDialog(Activity activity, String title, String content) {
        super(activity);
        this.mActivity = activity;
        this.content = content;
        setTitle(title);
        setMessage(content);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnCancelListener(this);
    }

    public static void open(Activity activity, String title, String content, IAsyncTask task) {
        // The empty parameter is not used; ProgressTask hands the dialog itself to the task.
        new AsyncTaskDialog(activity, title, content).open("", task);
    }

    private void speakContent() {
        if (content != null) {
            if (percent > 0) {
                SpeakServiceManager.getInstance().speak(mActivity.getString(R.string.string_async_tips_10) + content + mActivity.getString(R.string.string_async_tips_11) + percent + "%");
            } else {
                SpeakServiceManager.getInstance().speak(mActivity.getString(R.string.string_async_tips_10) + content);
            }
        }
    }

    /**
     * Each touch, like each key release below, repeats the spoken status.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        speakContent();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        userCanceled = true;
        if (progressTask != null) {
            if (!progressTask.isCancelled()) {
                // Interrupts the worker; a cancelled AsyncTask skips onPostExecute, and
                // userCanceled guards it as well.
                progressTask.cancel(true);
            }
        }
        if (task != null) {
            task.onCanceled();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        speakContent();
        return super.onKeyUp(keyCode, event);
    }

    public void open(String param, IAsyncTask task) {
        // A new ProgressTask is made on each call, because an AsyncTask can run only once.
        progressTask = new ProgressTask();
        this.task = task;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            progressTask.executeOnExecutor(Executors.newCachedThreadPool(), param);
        } else {
            progressTask.execute(param);
        }

        show();
        Fusion.syncTTS(mActivity.getString(R.string.string_async_tips_10) + content);
    }

    /**
     * Runs dismiss on the UI thread so worker-side code may call it; any exception from dismiss is
     * only printed.
     */
    public void safeDismiss() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setContent(String content) {
        this.content = content;
        handler.post(uiTask);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        handler.post(uiTask);
    }

    public class ProgressTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            if (task != null) {
                // The task receives the dialog, so it can update the message through setContent or
                // setPercent while it works.
                return task.doInBackground(AsyncTaskDialog.this);
            }
            // Returns -1 without a task, though onPostExecute then skips every callback.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (userCanceled) {
                return;
            }

            if (task != null) {
                // Unlike AsyncPostDialog, the dialog is dismissed after the callbacks and the
                // failure text carries no error description.
                if (result == 200) {
                    if (!task.onSuccess()) {
                        String msg = content + mActivity.getString(R.string.string_async_tips_8);
                        Fusion.syncForceTTS(msg);
                        CursorGestureConfig.toastIfEnabled(mActivity, msg);
                    }
                } else {
                    if (!task.onFail(result)) {
                        String msg = content + mActivity.getString(R.string.string_async_tips_9);
                        Fusion.syncForceTTS(msg);
                        CursorGestureConfig.toastIfEnabled(mActivity, msg);
                    }
                }
            }

            safeDismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first published value is used as the percentage.
            Integer percent = values[0];
            if (percent != null)
                setPercent(percent);
        }
    }
}
