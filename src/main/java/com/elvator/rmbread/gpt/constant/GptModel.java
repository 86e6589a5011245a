package com.elvator.rmbread.gpt.constant;

/**
 * Chat models; only the vision model can read images.
 */
public enum GptModel {
    GPT_3_5_TURBO("gpt-3.5-turbo"),
    GPT_4O_MINI("gpt-4o-mini");

    /**
     * The id string sent with requests, e.g. "gpt-4o-mini" for GPT_4O_MINI. Use this, not name(),
     * which gives the constant's name.
     */
    private final String value;

    GptModel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
