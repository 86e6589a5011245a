/*
 * Wraps another OcrResultListener and passes each result on only while the enabled flag is true;
 * setEnabled can switch forwarding on or off at any time.
 */
package com.elvator.rmbread.ocr;

public class ConditionalListener implements OcrResultListener{
    private boolean enabled;
    private OcrResultListener listener;

    public ConditionalListener(boolean enabled, OcrResultListener listener) {
        this.enabled = enabled;
        this.listener = listener;
    }

    @Override
    public void onResult(ResultEntry entry) {
        if(enabled) {
            listener.onResult(entry);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
