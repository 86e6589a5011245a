package com.elvator.rmbread.ocr;

/**
 * Receives one recognition result from an engine.
 */
public interface OcrResultListener {
    void onResult(ResultEntry entry);
}
