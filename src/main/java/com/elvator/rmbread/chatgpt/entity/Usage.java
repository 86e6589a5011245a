/*
 * Token usage record with three counts stored as primitive longs that default to 0, and two
 * TokenDetails breakdowns that stay null unless set.
 */
package com.elvator.rmbread.chatgpt.entity;

/**
 * @params completion_tokens 完成中的标记数。
 * @params completion_tokens_details 包含完成中包含的各种类型标记的细分的对象。
 * @params prompt_tokens 提示符中的标记数。
 * @params prompt_tokens_details 提示中包含的各种类型标记的细分。
 * @params total_tokens 请求中使用的标记总数 （提示 + 完成）。
 */
public class Usage {

    private long completion_tokens;
    private TokenDetails completion_tokens_details;
    private long prompt_tokens;
    private TokenDetails prompt_tokens_details;
    /**
     * total_tokens is stored, not computed from the other two; prompt 12 and completion 30 report
     * a total of 42 only if 42 was set.
     */
    private long total_tokens;

    public long getCompletion_tokens() {
        return completion_tokens;
    }

    /**
     * May return null, so callers reading its counters need a null check.
     */
    public TokenDetails getCompletion_tokens_details() {
        return completion_tokens_details;
    }

    public long getPrompt_tokens() {
        return prompt_tokens;
    }

    public TokenDetails getPrompt_tokens_details() {
        return prompt_tokens_details;
    }

    public long getTotal_tokens() {
        return total_tokens;

    }

    public void setCompletion_tokens(long completion_tokens) {
        this.completion_tokens = completion_tokens;
    }

    public void setCompletion_tokens_details(TokenDetails completion_tokens_details) {
        this.completion_tokens_details = completion_tokens_details;
    }

    public void setPrompt_tokens(long prompt_tokens) {
        this.prompt_tokens = prompt_tokens;
    }

    public void setPrompt_tokens_details(TokenDetails prompt_tokens_details) {
        this.prompt_tokens_details = prompt_tokens_details;
    }

    public void setTotal_tokens(long total_tokens) {
        this.total_tokens = total_tokens;
    }
}
