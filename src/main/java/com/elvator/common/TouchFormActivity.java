/*
 * Base activity that wires up shared services and records touch gestures for subclasses. onCreate
 * initializes display and common utilities, accessibility and service bootstrap, and onResume
 * re-initializes the speech proxy. Directional key codes come from static getters that switch to
 * letter keys when the static device flag is set. Gesture data lives in static fields shared by
 * every instance: prepareForGesture clears and starts the tracks, addForGesture appends to them,
 * and commonMotionEventHandled handles second-pointer events. Key code 1000 is consumed and
 * schedules a window-flag change and a gesture start.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.gesture.GestureHelper;
import speech.remote.SpeakService;
import base.startup.init.ServiceBootstrap;

import java.util.ArrayList;
import java.util.List;

public class TouchFormActivity extends Activity {

    protected int mSeed;
    /**
     * Static, so coordinates and times are shared by all instances of this class and its
     * subclasses; the latest activity to record overwrites them.
     */
    protected static long startTime , endTime ;
    protected static float startX, startY, endX, endY;
    public static boolean mStaticIsEvaluation = false;
    /**
     * When true, every directional getter maps to a letter key instead of a D-pad key; the enter
     * key is unaffected.
     */
    public static boolean mIsB5530 = false;

    protected Context mContext;
    protected String mEnterString = "";
    protected String mContextHelpString = "";

    protected boolean mIsEvaluationVersion = false;// 是否评估版本
    protected final int mInitSeed ;
    //构造函数
    public TouchFormActivity(){
        super();
        mInitSeed = 0;
    }

    /**
     * The first track follows pointer index 0 and the second pointer index 1; both are static
     * lists shared across activities.
     */
    protected static List<TouchPoint> points = new ArrayList<>();      //记录手势轨迹1
    protected static List<TouchPoint> point2s = new ArrayList<>();     //记录手势轨迹2
    protected static boolean gesturePrepared = false, gotPressEvent;    //手势识别前的准备标记

    /**
     * Created with no Looper argument, so it binds to the thread constructing the activity and
     * runs posted runnables there.
     */
    protected Handler mHandler = new Handler();

    protected int getLeftKeyCode() {
        return getLeftKeyCodeStatic();
    }

    protected int getUpKeyCode() {
        return getUpKeyCodeStatic();
    }

    protected int getRightKeyCode() {
        return getRightKeyCodeStatic();
    }

    protected int getDownKeyCode() {
        return getDownKeyCodeStatic();
    }

    protected int getCenterKeyCode() {
        return getCenterKeyCodeStatic();
    }

    protected int getEnterKeyCode() {
        return getEnterKeyCodeStatic();
    }

    public static int getLeftKeyCodeStatic() {
        int key;
        if (mIsB5530)
            key = KeyEvent.KEYCODE_D;
        else
            key = KeyEvent.KEYCODE_DPAD_LEFT;

        return key;
    }

    public static int getUpKeyCodeStatic() {
        int key;
        if (mIsB5530)
            key = KeyEvent.KEYCODE_R;
        else
            key = KeyEvent.KEYCODE_DPAD_UP;

        return key;
    }

    public static int getRightKeyCodeStatic() {
        int key;
        if (mIsB5530)
            key = KeyEvent.KEYCODE_G;
        else
            key = KeyEvent.KEYCODE_DPAD_RIGHT;

        return key;
    }

    public static int getDownKeyCodeStatic() {
        int key;
        if (mIsB5530)
            key = KeyEvent.KEYCODE_C;
        else
            key = KeyEvent.KEYCODE_DPAD_DOWN;

        return key;
    }

    public static int getCenterKeyCodeStatic() {
        int key;
        if (mIsB5530)
            key = KeyEvent.KEYCODE_F;
        else
            key = KeyEvent.KEYCODE_DPAD_CENTER;

        return key;
    }

    public static int getEnterKeyCodeStatic() {
        return KeyEvent.KEYCODE_ENTER;
    }

    //界面创建时调用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        CommonUtils.initDisplay(this);
        CommonUtils.init(this);
        SpeakServiceManager.getInstance().initAccessibility(this);
        ServiceBootstrap.start(this);
    }

    /**
     * Must run before addForGesture for a new gesture, since it clears both tracks. It seeds the
     * first track from pointer 0, and the second only if a second pointer is already down.
     */
    protected void prepareForGesture(MotionEvent ev) {
        startX = ev.getX(0);
        startY = ev.getY(0);
        startTime = ev.getEventTime();

        points.clear();
        points.add(new TouchPoint((int) startX, (int) startY, startTime));
        gotPressEvent = true;
        gesturePrepared = true;

        point2s.clear();
        if (ev.getPointerCount() > 1) {
            point2s.add(new TouchPoint((int) ev.getX(1), (int) ev.getY(1), startTime));
        }
    }

    /**
     * Appends the current positions, truncated to int. With clear set it ends recording by
     * resetting the flags, while keeping the tracks for reading.
     */
    protected void addForGesture(MotionEvent ev, boolean clear) {
        endX = ev.getX(0);
        endY = ev.getY(0);
        endTime = ev.getEventTime();

        if (ev.getPointerCount() == 1) {
            // A final ACTION_UP adds a point only when no second track exists, so a two-finger
            // gesture does not gain a trailing one-finger sample.
            if (ev.getAction() != MotionEvent.ACTION_UP
                    || point2s.isEmpty()) {
                points.add(new TouchPoint((int) endX, (int) endY, endTime));
            }
        } else if (ev.getPointerCount() >= 2) {
            // With two or more pointers, both tracks grow together; pointers beyond index 1 are
            // not recorded.
            points.add(new TouchPoint((int) endX, (int) endY, endTime));
            point2s.add(new TouchPoint((int) ev.getX(1), (int) ev.getY(1), ev.getEventTime()));
        }

        if (clear) {
            gotPressEvent = false;
            gesturePrepared = false;
        }
    }

    /**
     * Empty here; subclasses can override it to act on a recognized gesture type.
     */
    protected void handleGesture(int gestureType) {

    }

    /**
     * 是否评估版本
     *
     * @return boolean 评估版本返回true,否则返回false
     */
    public boolean isEvaluationVersion() {
        return mIsEvaluationVersion;
    }

    /**
     * Unbinds only when a service reference is held; any exception from unbinding, such as an
     * unregistered connection, is discarded.
     */
    public void releaseServiceConnection(SpeakService mSS, ServiceConnection mConnection) {
        if (mSS != null) {
            try {
                unbindService(mConnection);
            } catch (Exception e) {
            }
        }
    }

    protected String getContextHelpString(){
        // Maps a null help string to empty so callers can speak the result directly.
        return mContextHelpString != null ? mContextHelpString : "";
    };

    /**
     * 父类处理多点触屏事件： 1.第二个触点按下或抬起时记录触点坐标 2.第一个触点抬起时去掉最后记录的点，再记录坐标并结束手势记录。
     */
    boolean commonMotionEventHandled(MotionEvent ev) {
        boolean retVal;

        // getAction keeps the pointer index bits, so ACTION_POINTER_UP matches only when pointer
        // index 0 lifts while another finger stays down. The two POINTER_2 cases cover pointer
        // index 1 going down or up.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_POINTER_2_DOWN:
        case MotionEvent.ACTION_POINTER_2_UP:
            addForGesture(ev, false);
            retVal = true;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Replaces the last sample of each track with the lift position: [A,B,C] becomes [A,B]
            // and then [A,B,D]. A track with one point keeps its start.
            if (points.size() > 1) {
                points.remove(points.size() - 1);
            }
            if (point2s.size() > 1) {
                point2s.remove(point2s.size() - 1);
            }
            addForGesture(ev, true);
            retVal = true;
            break;
        default:
            retVal = false;
        }

        return retVal;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 1000 is consumed: window flags change after 100 ms and gesture mode starts
        // after 300 ms, always in that order.
        if (keyCode == 1000) {
            mHandler.postDelayed(fullscreenRunnable, 100);


            mHandler.postDelayed(gestureRunnable, 300);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private Runnable fullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            // Forces the window out of fullscreen by adding the not-fullscreen flag and clearing
            // the fullscreen one.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    };

    private Runnable gestureRunnable = new Runnable() {
        @Override
        public void run() {
            GestureHelper.startGesture(TouchFormActivity.this, 14);
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu without Alt speaks the context help string; the event still falls through below.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!event.isAltPressed())
            {
                String text;
                text = getContextHelpString();
                SpeakServiceManager.getInstance().speak(text);
            }
        }

        // Also consumed on key up, matching onKeyDown, so the base Activity never sees key code
        // 1000.
        if (keyCode == 1000) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 在此重新初始化语音服务代理
     */
    @Override
    protected void onResume() {
        super.onResume();
        SpeakServiceManager.getInstance().initProxy(this);
    }

    /**
     * Returning false leaves editor actions unconsumed, so the default handling applies.
     */
    protected TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            return false;
        }
    };
}
