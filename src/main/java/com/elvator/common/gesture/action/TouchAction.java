package com.elvator.common.gesture.action;

/**
 * What a gesture carries besides its code: a value (the list index a two-finger swipe goes to, the
 * release velocity in dp/s at touch end) and, for a two-finger move, the previous and current y.
 */
public class TouchAction {
    /**
     * 0 when unused; for a two-finger swipe, 0 selects the first row and Integer.MAX_VALUE the
     * last.
     */
    private final int value;
    private final float start;
    private final float end;

    public TouchAction(int value, float start, float end) {
        this.value = value;
        this.start = start;
        this.end = end;
    }

    public int getValue() {
        return value;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }
}
