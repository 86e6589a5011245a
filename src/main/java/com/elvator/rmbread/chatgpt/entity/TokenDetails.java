/*
 * Holds three token counters from a usage breakdown as plain long fields. Getters and setters are
 * named after snake_case keys, and unset counters read as 0.
 */
package com.elvator.rmbread.chatgpt.entity;

/**
 * @params audio_tokens 可用的音频输入标记。
 * @return cached_tokens 提示中缓存的标记
 * @return reasoning_tokens  模型生成的用于推理的标记。
 */
public class TokenDetails {
    private long audio_tokens;
    private long cached_tokens;
    private long reasoning_tokens;


    /**
     * No value is derived here; each getter returns exactly what its setter stored.
     */
    public long getAudio_tokens() {
        return audio_tokens;
    }

    public long getCached_tokens() {
        return cached_tokens;
    }

    public long getReasoning_tokens() {
        return reasoning_tokens;
    }

    public void setAudio_tokens(long audio_tokens) {
        this.audio_tokens = audio_tokens;
    }

    public void setCached_tokens(long cached_tokens) {
        this.cached_tokens = cached_tokens;
    }

    public void setReasoning_tokens(long reasoning_tokens) {
        this.reasoning_tokens = reasoning_tokens;
    }
}
