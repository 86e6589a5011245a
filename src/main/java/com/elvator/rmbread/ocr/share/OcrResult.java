package com.elvator.rmbread.ocr.share;

/**
 * 标记接口，无成员。
 */
public interface OcrResult {
}
