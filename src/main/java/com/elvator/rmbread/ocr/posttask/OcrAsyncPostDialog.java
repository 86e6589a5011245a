/*
 * Runs OCR post requests through the base posting dialog with the request timeout set to 20000,
 * and ignores a repeat request for the same path while one is still posting. The posting flag and
 * last path are static, so they are shared by every instance. The flag is set in request and
 * cleared only when the dialog is dismissed or resetNet is called. For error 1001 with no mobile
 * or Wi-Fi network, a network tip replaces the parent's error text.
 */
package com.elvator.rmbread.ocr.posttask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvator.rmbread.kc.R;
import com.elvator.support.Log;

public class OcrAsyncPostDialog extends AsyncPostDialog implements
        DialogInterface.OnDismissListener {
    private final Context context;

    /**
     * Static, so a post started from one dialog blocks the same path in any other instance until
     * that dialog is dismissed or resetNet runs.
     */
    private static boolean isPosting = false;
    private static String LAST_REQUEST_URL = null;

    public OcrAsyncPostDialog(Activity activity, String label, String text,
            boolean cancelable) {
        super(activity, label, text);

        context = activity;

        requestTimeOut = 20000;
    }

    public OcrAsyncPostDialog(Activity activity, String label, String text) {
        super(activity, label, text);

        context = activity;

        requestTimeOut = 20000;
    }

    /**
     * 判断手机是否联网
     */
    private boolean isNetworkAvailable() {
        // Checks mobile first and then Wi-Fi; either one being available gives true, and a missing
        // connectivity service gives false.
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == conn) {
            return false;
        } else {
            NetworkInfo netWorkInfo = conn
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                return true;
            }

            netWorkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            return netWorkInfo != null && netWorkInfo.isAvailable();
        }
    }

    @Override
    public String getPostError(int errorCode) {
        if (errorCode == 1001 && !isNetworkAvailable())
            return mActivity.getString(R.string.string_async_tips_12);

        return super.getPostError(errorCode);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d("--------------request dialog onDismiss");
        isPosting = false;
    }

    @Override
    public void request(String requestPath, IAsyncPostTask asyncPostTask) {
        // Registers itself before the duplicate check, so dismissing the dialog always clears the
        // posting flag.
        setOnDismissListener(this);
        // Only the same path is suppressed; a different path goes ahead even while posting and
        // replaces the remembered path. With the flag set, a null path would throw here.
        if (isPosting && requestPath.equals(LAST_REQUEST_URL)) {
            return;
        }
        isPosting = true;

        LAST_REQUEST_URL = requestPath;

        super.request(requestPath, asyncPostTask);
    }

    public void resetNet() {
        isPosting = false;
    }
}
