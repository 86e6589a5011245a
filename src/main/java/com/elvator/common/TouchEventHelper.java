/*
 * Turns hover events into a copied touch-style sequence marked as mouse input: hover enter becomes
 * down, hover move becomes move, hover exit becomes up. A static lastDownTime carries the down
 * time from the enter event to the later moves and the exit, and is cleared on exit. Source and
 * down time are set through Method handles looked up once via ReflectUtil, so if a lookup fails
 * the matching setter call does nothing.
 */
package com.elvator.common;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class TouchEventHelper {
    private static final Class<?> motionEventClass = MotionEvent.class;
    /**
     * Resolved once at class load; a null handle makes invokeOrDefault return without acting.
     */
    private static final Method getSourceMethod = ReflectUtil.findMethod(motionEventClass, "getSource");
    private static final Method setSourceMethod = ReflectUtil.findMethod(motionEventClass, "setSource", int.class);
    private static final Method setDownTimeMethod = ReflectUtil.findMethod(motionEventClass, "setDownTime", long.class);

    /**
     * Shared by all calls, so it assumes one hover sequence at a time; overlapping sequences would
     * share one down time.
     */
    private static long lastDownTime = 0;
    public static MotionEvent convertToMouse(MotionEvent event) {
        // obtain makes a copy, so the caller's event is left unchanged and the returned event is a
        // new object the caller owns.
        MotionEvent mapped = MotionEvent.obtain(event);
        long downTime;
        switch(mapped.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE: // 虚拟鼠标移动
                mapped.setAction(MotionEvent.ACTION_MOVE);
                downTime = lastDownTime;
                break;
            case MotionEvent.ACTION_HOVER_ENTER: // 虚拟鼠标按下
                mapped.setAction(MotionEvent.ACTION_DOWN);
                downTime = lastDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_HOVER_EXIT: // 虚拟鼠标抬起
                mapped.setAction(MotionEvent.ACTION_UP);
                // Example: enter at 1000 sets lastDownTime to 1000, later moves and this exit
                // reuse 1000, then it resets to 0, so a move with no prior enter gets down time 0.
                downTime = lastDownTime;
                lastDownTime = 0;
                break;
            default:
                // Other actions keep their own action and down time but are still marked as mouse
                // input below.
                downTime = mapped.getDownTime();
                break;
        }
        setEventSource(mapped, InputDevice.SOURCE_MOUSE); // 伪装为鼠标操作
        setDownTime(mapped, downTime);
        return mapped;
    }

    public static void setEventSource(MotionEvent e, int source) {
        ReflectUtil.invokeOrDefault(e, null, setSourceMethod, source);
    }

    public static void setDownTime(MotionEvent e, long downTime) {
        ReflectUtil.invokeOrDefault(e, null, setDownTimeMethod, downTime);
    }
}
