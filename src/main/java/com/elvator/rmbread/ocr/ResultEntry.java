/*
 * Holds one OCR result's text and whether recognition succeeded. The text can be replaced later,
 * while success is fixed at construction; the position arguments are accepted but not stored.
 */
package com.elvator.rmbread.ocr;

import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;

public class ResultEntry {
    private String text;
    private boolean success;
    public ResultEntry(String text, boolean success) {
        this.text = text;
        this.success = success;
    }
    public ResultEntry(String text, boolean success, int position) {
        this(text, success);
    }
    static {
        // Runs once when the class loads and reads a string resource, so the application instance
        // must already exist at that point.
        new ResultEntry(DMRMBApplication.getInstance().getString(R.string.string_entity_empty), false);
    }

    public String getText() {
        return text;
    }

    public void setPosition(int position){
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSuccess() {
        return success;
    }
}
