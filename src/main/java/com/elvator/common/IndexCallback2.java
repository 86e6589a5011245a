package com.elvator.common;

/**
 * Result of a listener registered with the speech service: the id it reports.
 */
public interface IndexCallback2 {
    /**
     * Only an id is reported here; no status accompanies it.
     */
    void onResult(int id);
}
