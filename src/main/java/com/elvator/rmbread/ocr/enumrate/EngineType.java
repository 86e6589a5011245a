package com.elvator.rmbread.ocr.enumrate;

/**
 * 识字引擎。The ordinal is what OcrSettings stores, so the order must stay: naver 0, chatgpt 1.
 */
public enum EngineType {
    /**
     * OcrSettings maps stored values of 2 or more to naver, so a third engine would need that
     * check changed too.
     */
    naver("通用识字引擎"),
    chatgpt("AI识字引擎");

    private final String description;

    EngineType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
