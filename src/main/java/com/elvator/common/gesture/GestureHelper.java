package com.elvator.common.gesture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.elvator.common.CommonUtils;
import com.elvator.common.TouchPoint;
import com.elvator.common.gesture.action.TouchAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Touch listener of a view that turns its touches into gesture codes, classified by
 * CommonUtils.classifyGesture, and calls the listener added for each code:
 * 1/2/3/4 swipe up/down/left/right, 20 tap, 21 double tap, 23 long press, 6 two-finger tap,
 * -8/-9 two-finger swipe right/left, -10/-11 two-finger swipe up/down (value: the index to go to),
 * -12 two-finger long press; raw events: 22 touch down, 25 one-finger move, 26 two-finger move
 * (start/end: previous and current y), 27 touch end (value: release velocity in dp/s of a
 * two-finger move that made no gesture, else 0).
 */
public class GestureHelper implements View.OnTouchListener {
    /**
     * Weak keys and weak values: this map keeps neither an activity nor its helper alive, and
     * holds one helper per context.
     */
    private static final WeakHashMap<Context, WeakReference<GestureHelper>> helpers = new WeakHashMap<Context, WeakReference<GestureHelper>>();

    private final Context context;
    private final SparseArray<OnTouchActionListener> listeners = new SparseArray<OnTouchActionListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TouchPoint> points = new ArrayList<TouchPoint>();
    private final List<TouchPoint> points2 = new ArrayList<TouchPoint>();
    private VelocityTracker velocityTracker;
    private boolean defaultActionsEnabled = true;
    private boolean touchEnabled = true;
    private boolean longPressEnabled = true;
    private boolean interceptEnabled = false;
    private int longPressTimeout = CommonUtils.longGestureDuration;
    private float lastY;
    private Runnable pendingTap;
    private TouchAction action = NO_ACTION;
    /**
     * Static, so it is set before the instance field above reads it.
     */
    private static final TouchAction NO_ACTION = new TouchAction(0, 0, 0);

    public GestureHelper(Context context, View view) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        CommonUtils.initScreenMetrics(dm.widthPixels, dm.heightPixels);
        view.setOnTouchListener(this);
        // A later helper on the same context replaces this one for startGesture.
        helpers.put(context, new WeakReference<GestureHelper>(this));
    }

    /** Runs gesture code on the helper last created in this activity. */
    public static void startGesture(Activity activity, int code) {
        WeakReference<GestureHelper> ref = helpers.get(activity);
        GestureHelper helper = ref != null ? ref.get() : null;
        if (helper != null) {
            // Listeners for codes run this way get a null event and the current action, which is
            // NO_ACTION outside fire.
            helper.onGesture(code, null);
        }
    }

    public void addGestureListener(int code, OnTouchActionListener listener) {
        // One listener per code; adding another for the same code replaces the earlier one.
        listeners.put(code, listener);
    }

    public void setBinding(GestureBinding binding) {
        binding.applyTo(this);
    }

    /** With the default actions on, a swipe left that has no listener goes back. */
    public void setEnabled(boolean enabled) {
        defaultActionsEnabled = enabled;
    }

    /** Whether touch down is reported as gesture 22. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    /** Whether the parents of the view are kept from taking the touch over. */
    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    /** Long press on or off, and how long it must be held (ms). */
    public void configure(boolean longPress, int timeout) {
        longPressEnabled = longPress;
        longPressTimeout = timeout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        long time = event.getEventTime();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            points.clear();
            points2.clear();
            points.add(new TouchPoint((int) event.getX(), (int) event.getY(), time));
            lastY = event.getY();
            // One tracker per touch sequence; it is recycled on ACTION_UP.
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            if (interceptEnabled && v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (touchEnabled) {
                onGesture(22, event);
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only the second finger is tracked; a third or later finger is ignored.
            if (event.getActionIndex() == 1) {
                points2.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), time));
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            points.add(new TouchPoint((int) event.getX(0), (int) event.getY(0), time));
            // A move counts as two-finger only when the second finger's down was recorded.
            if (event.getPointerCount() > 1 && !points2.isEmpty()) {
                points2.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), time));
                fire(26, event, new TouchAction(0, lastY, event.getY(0)));
            } else {
                onGesture(25, event);
            }
            // Updated after reporting, so each code 26 carries the y of the previous move as
            // start.
            lastY = event.getY(0);
            break;
        case MotionEvent.ACTION_UP:
            points.add(new TouchPoint((int) event.getX(), (int) event.getY(), time));
            int velocity = 0;
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                // Pixels per second divided by density gives dp/s, e.g. 1600 px/s at density 2.0
                // gives 800; positive means downward.
                velocity = (int) (velocityTracker.getYVelocity() / context.getResources().getDisplayMetrics().density);
                velocityTracker.recycle();
                velocityTracker = null;
            }
            int gesture = classify(event, time - points.get(0).getTime());
            // The velocity goes out only for a two-finger track that no gesture matched.
            fire(27, event, new TouchAction(points2.isEmpty() || gesture != 0 ? 0 : velocity, 0, 0));
            break;
        case MotionEvent.ACTION_CANCEL:
            points.clear();
            points2.clear();
            break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the sequence.
        return true;
    }

    private int classify(MotionEvent event, long duration) {
        int gesture = CommonUtils.classifyGesture(points, points2);
        switch (gesture) {
        case 257:
            onGesture(4, event);
            break;
        case 258:
            onGesture(3, event);
            break;
        case 259:
            onGesture(1, event);
            break;
        case 260:
            onGesture(2, event);
            break;
        case 261:
            onTap(event);
            break;
        case 267:
            // A long track released before the timeout, or with long press off, reports nothing.
            if (longPressEnabled && duration >= longPressTimeout) {
                onGesture(23, event);
            }
            break;
        case 262:
            onGesture(-8, event);
            break;
        case 263:
            onGesture(-9, event);
            break;
        case 264:
            // NO_ACTION has value 0, the first index.
            fire(-10, event, NO_ACTION);
            break;
        case 265:
            // CommonGestureListView.goToIndex clamps Integer.MAX_VALUE to the last row.
            fire(-11, event, new TouchAction(Integer.MAX_VALUE, 0, 0));
            break;
        case 266:
            onGesture(6, event);
            break;
        case 268:
            onGesture(-12, event);
            break;
        }
        // onTouch treats 0 as no gesture matched.
        return gesture;
    }

    /** A tap waits for a second one only when a double tap has a listener or a subclass's onGesture. */
    private void onTap(final MotionEvent event) {
        if (listeners.get(21) == null && getClass() == GestureHelper.class) {
            onGesture(20, event);
        } else if (pendingTap != null) {
            handler.removeCallbacks(pendingTap);
            pendingTap = null;
            onGesture(21, event);
        } else {
            // Copied because the framework may reuse the original event after dispatch.
            final MotionEvent copy = MotionEvent.obtain(event);
            pendingTap = new Runnable() {
                @Override
                public void run() {
                    pendingTap = null;
                    onGesture(20, copy);
                }
            };
            handler.postDelayed(pendingTap, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    private void fire(int code, MotionEvent event, TouchAction touchAction) {
        // The action is only valid during the callback; listeners must read it there.
        action = touchAction;
        onGesture(code, event);
        action = NO_ACTION;
    }

    /** Called for each recognised gesture; the default runs the listener added for the code. */
    protected void onGesture(int code, MotionEvent event) {
        OnTouchActionListener listener = listeners.get(code);
        if (listener != null) {
            listener.onTouchActionPerformed(event, action);
        } else if (code == 3 && defaultActionsEnabled && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    public interface OnTouchActionListener {
        void onTouchActionPerformed(MotionEvent event, TouchAction action);
    }

    /** A set of listeners that a GestureHelper takes over in one call. */
    public interface GestureBinding {
        void applyTo(GestureHelper gestureHelper);
    }
}
