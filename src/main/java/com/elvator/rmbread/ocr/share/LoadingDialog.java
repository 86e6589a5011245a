/*
 * A progress dialog shown while recognition runs. showDialog builds it, shows it and speaks its
 * message. Touches and key releases speak the message again. Cancelling it opens a confirm dialog.
 * Answering no shows the progress dialog again. Answering yes disables the recognizer's current
 * request and then calls the registered CancelListener.
 */
package com.elvator.rmbread.ocr.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.ConditionalListener;
import com.elvator.rmbread.ocr.recognition.OcrImageRecognizer;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.net.IRC;

/**
 * 识别过程中显示的加载进度弹框，取消时弹出确认框。
 */
public class LoadingDialog extends ProgressDialog implements IRC, DialogInterface.OnCancelListener {
    private Activity activity;
    protected String message;
    private ConfirmDialog confirmDialog;
    private CancelListener cancelListener;

    public LoadingDialog(Activity activity, String title, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.setTitle(title);
        this.setMessage(message);
        this.setOnCancelListener(this);
    }

    public static LoadingDialog showDialog(Activity activity, String title, String message) {
        final LoadingDialog dialog = new LoadingDialog(activity, title, message);
        dialog.show();
        // The message is spoken once when the dialog appears.
        Fusion.syncTTS(message);
        return dialog;
    }

    private void resetIdleTimer() {
        // Speaks the stored message through SpeakServiceManager; a null message speaks nothing.
        if (message != null) {
            SpeakServiceManager.getInstance().speak(message);
        }
    }

    public void dismissDialog() {
        // Closes any open confirm dialog first, so it does not stay on screen after a result has
        // dismissed this dialog.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
        this.dismiss();
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        resetIdleTimer();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Without an activity no confirm dialog is shown; the cancel simply closes this dialog.
        if (activity == null) {
            return;
        }
        confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.string_cancel_recog));
        confirmDialog.setOnResultListener(new FullScreenDialog.onResultListener() {

            @Override
            public void onResult(final boolean isYes) {
                if (!isYes) {
                    // Answering no shows the progress dialog again, because cancelling has already
                    // closed it.
                    LoadingDialog.this.show();
                } else {
                    final ConditionalListener request = OcrImageRecognizer.getInstance().getRequest();
                    if (request != null) {
                        // The current request is disabled before the listener runs.
                        request.setEnabled(false);
                    }
                    if (cancelListener != null) {
                        cancelListener.onCancelConfirmed();
                    }
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        resetIdleTimer();
        return super.onKeyUp(keyCode, event);
    }
}
