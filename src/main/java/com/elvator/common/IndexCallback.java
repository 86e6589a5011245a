package com.elvator.common;

/**
 * Result of a speak call, delivered on the main looper: the speak id and its status (0 = finished,
 * 10 = refused).
 */
public interface IndexCallback {
    /**
     * Compare id with the speak call's id before acting on status.
     */
    void onResult(int id, int status);
}
