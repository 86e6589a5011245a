/*
 * A full-screen, title-less dialog base that turns touch gestures and key taps into confirm,
 * cancel and scroll callbacks, passing each outcome's phrase to SpeakServiceManager. onCreate
 * builds the GestureDetector that onTouchEvent feeds. onFling sorts a fling into left, right, up
 * or down using thresholds the constructor derives from screen size, and onScroll accumulates drag
 * distance until it crosses the vertical threshold. Left and back report false to the result
 * listener and dismiss, right reports true and dismisses, and key taps from a KeyTapDetector map
 * onto the same actions. Subclasses supply the prompt, cancel and ok texts.
 */
package com.elvator.support.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import input.key.tap.KeyTapDetector;

import com.elvator.common.SpeakServiceManager;
import com.elvator.common.TouchEventHelper;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;

public abstract class FullScreenDialog extends Dialog implements android.view.GestureDetector.OnGestureListener,
        ViewSwitcher.ViewFactory, KeyTapDetector.OnKeyTapListener {
    /* 抽象方法 */
    public abstract String optPromptText();

    /**
     * Read in onCreate: true only speaks the entering text, false hands onPromptDone to speakThen
     * along with that text.
     */
    public boolean optPromptCancelable() {
        return true;
    }

    public abstract String optCancelText();

    public abstract String optOkText();

    /* 接口 */
    public interface onResultListener {
        void onResult(boolean res);
    }

    /* 成员变量定义 */

    protected static float MinYDelta = 100, MinXDelta = 240;
    /**
     * Gets true from onFlingRight and false from onBackPressed; while null, results are dropped
     * and the dialog still dismisses.
     */
    protected onResultListener listener = null;
    /**
     * Built in onCreate, so onTouchEvent relies on onCreate having run first.
     */
    protected GestureDetector mGestureDetector;

    /**
     * Fed by onKeyDown and onKeyUp; its tap callback is this dialog, registered in onCreate.
     */
    private final KeyTapDetector keyEventObserver = new KeyTapDetector();
    /**
     * Running totals of onScroll distances, zeroed after each scroll action or when the drag turns
     * mostly horizontal.
     */
    private float mScrollDeltaY = 0;
    private float mScrollDeltaX = 0;
    /**
     * Captured once in the constructor and used only to set the swipe thresholds.
     */
    private final DisplayMetrics displayMetrics;

    /* 构造函数放在后面 */

    @TargetApi(14)
    protected void compatIceCream(int id) {
        // setOnHoverListener exists only from API 14, so older devices get no hover handling.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            findViewById(id).setOnHoverListener(new android.view.View.OnHoverListener() {
                @Override
                public boolean onHover(android.view.View v, MotionEvent event) {
                    // With accessibility on, each hover is converted to a touch event and run
                    // through onTouchEvent so the gesture detector still sees swipes, then the
                    // copy is recycled; otherwise the hover is consumed and does nothing.
                    if (SpeakServiceManager.getInstance().isAccessibilityEnabledGlobal()) {
                        MotionEvent touchEvent = TouchEventHelper.convertToMouse(event);
                        boolean ret = onTouchEvent(touchEvent);
                        touchEvent.recycle();
                        return ret;
                    } else {
                        return true;
                    }
                }
            });
        }
    }

    protected DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //获取用于显示的接口, 根据当前视图所在的 activity 来获取display
        Display disp = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        //获取屏幕信息
        disp.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * The context is cast to Activity to become the owner, so any other Context type throws
     * ClassCastException here.
     */
    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.setOwnerActivity((Activity) context);
        displayMetrics = getDisplayMetrics(context);
        // Integer division, then widened to float: a 1080x1920 screen gives MinYDelta 240 and
        // MinXDelta 270. These fields are static, so every instance uses the values from the most
        // recently built dialog.
        MinYDelta = displayMetrics.heightPixels / 8;
        MinXDelta = displayMetrics.widthPixels / 4;
        this.setCancelable(true);
    }

    public void setOnResultListener(onResultListener l) {
        listener = l;
    }

    protected int textSize = 32;

    public void setTextSize(int size) {
        textSize = size;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        // Uses textSize as it is when the TextSwitcher calls the factory, so subclasses set it
        // before optTextViewText.
        t.setTextSize(textSize);
        return t;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Speaks the back phrase, reports false to the listener, then dismisses.
        SpeakServiceManager.getInstance().speak(onCanelText());
        if (listener != null) {
            listener.onResult(false);
        }
        dismiss();
    }

    protected String onCanelText() {
        // The back string followed by cancelText, or by nothing when cancelText is empty.
        return getContext().getString(R.string.back) + (Fusion.isEmpty(cancelText) ? "" : cancelText);
    }

    /**
     * Hook run through speakThen when optPromptCancelable returns false; empty by default.
     */
    public void onPromptDone() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(getContext(), this);
        if (optPromptCancelable()) {
            SpeakServiceManager.getInstance().speak(optEnteringText());
        } else {
            SpeakServiceManager.getInstance().speakThen(optEnteringText(), new Runnable() {
                @Override
                public void run() {
                    onPromptDone();
                }
            });
        }
        keyEventObserver.setOnKeyTapListener(this);
    }

    /**
     * Defaults to the prompt; override to speak something else on entry.
     */
    public String optEnteringText() {
        return optPromptText();
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    public void onFlingUp() {

    }

    protected String onOkText() {
        return getContext().getString(R.string.confirm);
    }

    public void onFlingDown() {

    }

    public void onFlingLeft() {
        Log.d("onFlingLeft");
        // A left swipe takes the same path as the back key, including any subclass override of
        // onBackPressed.
        onBackPressed();
    }

    public void onFlingRight() {
        SpeakServiceManager.getInstance().speak(onOkText());
        if (listener != null) {
            listener.onResult(true);
        }
        dismiss();
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Repeats the prompt on a tap.
        Fusion.syncTTS(optPromptText());
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Needs one axis over twice the other and past its threshold: dx 300, dy 100, MinXDelta
        // 270 goes horizontal, and left when e2 is left of e1; dx 300, dy 200 triggers nothing.
        // Always returns false.
        float x = Math.abs(e2.getX() - e1.getX());
        float y = Math.abs(e2.getY() - e1.getY());
        if (x > 2 * y && x > MinXDelta) {
            if (e2.getX() < e1.getX()) {
                onFlingLeft();
            } else {
                onFlingRight();
            }
        } else if (y > 2 * x && y > MinYDelta) {
            if (e2.getY() < e1.getY()) {
                onFlingUp();
            } else {
                onFlingDown();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The detector sees the key first, then super still handles it, so back keeps its normal
        // behaviour.
        keyEventObserver.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyEventObserver.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    public void onScrollDown(int x) {
    }

    public void onScrollUp(int x) {
    }

    @Override
    public boolean onKeyTap(int keyCode) {
        Log.d(" on key tap :  " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                onFlingRight();
                break;
            case KeyEvent.KEYCODE_MENU:
                // Menu speaks the prompt, cancel and ok hints joined into one string.
                Fusion.syncForceTTS(optPromptText() + optCancelText() + "," + optOkText());
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // DPAD_UP maps to onScrollDown, matching onScroll, where an upward drag (positive
                // distanceY) also calls onScrollDown.
                onScrollDown(1);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onScrollUp(1);
                break;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Sums per-event distances; a drag whose |x| doubled exceeds |y| resets both and does
        // nothing. With MinYDelta 240, totals y 250 and x 100 pass (200 < 250) and call
        // onScrollDown with the start x, then reset so each further 240 fires again.
        mScrollDeltaY += distanceY;
        mScrollDeltaX += distanceX;
        if ((Math.abs(mScrollDeltaX) * 2 > Math.abs(mScrollDeltaY))) {
            mScrollDeltaY = 0;
            mScrollDeltaX = 0;
            return false;
        }
        if (mScrollDeltaY > MinYDelta) {
            onScrollDown((int) e1.getX());
        } else if (mScrollDeltaY < -MinYDelta) {
            onScrollUp((int) e1.getX());
        } else {
            return false;
        }
        mScrollDeltaY = 0;
        mScrollDeltaX = 0;
        return false;
    }

    /**
     * Appended to the back phrase by onCanelText; set through setCancelText.
     */
    private String cancelText;

    public void setCancelText(String text) {
        cancelText = text;
    }

    protected void optTextViewText() {
        // Set its view factory so it creates views as needed to display the
        // current text.
        TextSwitcher text = findViewById(R.id.title);
        // The factory must be set before setText so the switcher has views to fill.
        text.setFactory(this);
        // Set the current text.  No animation will be done (that wouldn't
        // make much sense) so we can just directly set the text.
        text.setText(optPromptText());
    }
}
