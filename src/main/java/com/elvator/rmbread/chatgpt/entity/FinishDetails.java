/*
 * Plain holder for why a reply stopped: it stores the type and stop strings and returns them
 * unchanged, with no checks.
 */
package com.elvator.rmbread.chatgpt.entity;

/**
 * Why a reply stopped.
 */
public class FinishDetails {
    private String type;
    private String stop;

    public String getStop() {
        return stop;
    }

    public String getType() {
        return type;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setType(String type) {
        this.type = type;
    }
}
