package com.elvator.rmbread.ocr;

import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;

public class ResultEntry {
    private String text;
    private boolean enabled;
    public ResultEntry(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
    public ResultEntry(String text, boolean enabled, int position) {
        this(text, enabled);
    }
    static {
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

    public boolean isEnabled() {
        return enabled;
    }
}
