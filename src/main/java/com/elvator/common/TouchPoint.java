/*
 * Immutable touch sample: its position is in the view's pixels cast to int, and its time is the
 * event time in milliseconds.
 */
package com.elvator.common;

/**
 * One point of a recorded gesture track.
 */
public class TouchPoint {
    private final int x;
    private final int y;
    private final long time;

    public TouchPoint(int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getTime() {
        return time;
    }
}
