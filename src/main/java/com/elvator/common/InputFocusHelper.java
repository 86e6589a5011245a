/*
 * Shows the soft keyboard for an EditText after a 200 ms delay on a shared Handler, making sure
 * the field has focus first. Only when SystemUtils reports that the app's own input method is not
 * the default does it make a speech call and ask InputMethodManager to show the keyboard.
 */
package com.elvator.common;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputFocusHelper {
    /**
     * A Handler created without a Looper binds to the looper of the thread that loads this class,
     * so the class must first be used on a thread with a Looper, normally the main thread.
     */
    private static final Handler handler = new Handler();

    public static void showKeyboard(final EditText editText) {
        final Context context = editText.getContext();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Focus is requested in both branches; the keyboard is shown only in the branch
                // below.
                if (!editText.hasFocus()) {
                    editText.requestFocus();
                }
                if (!SystemUtils.isElvatorImeDefault(context)) {
                    SpeakServiceManager.getInstance().speakWithCallback(1, null);
                    // 确保输入框获得焦点后再弹出软键盘
                    if (!editText.hasFocus()) {
                        editText.requestFocus();
                    }
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // showSoftInput acts on a focused view, which is why focus and focusability
                    // are set just before.
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 200);
    }
}
