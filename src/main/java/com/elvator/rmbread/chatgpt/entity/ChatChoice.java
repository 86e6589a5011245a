/*
 * Data holder for one choice of a chat reply. The field names mirror snake_case JSON keys and each
 * field has a plain getter and setter, so a bean-style JSON mapper can fill it.
 */
package com.elvator.rmbread.chatgpt.entity;

/**
 * @params MessageBack  流式才返回的部分消息
 * @return index 序号
 * @return message MessageBack 你得到的最终消息
 * @return finish_reason  停止原因
 * @return finish_details 停止时的详细停止信息
 */
public class ChatChoice {
    private MessageBack delta;
    private FinishDetails finish_details;
    private String finish_reason;
    /**
     * index is a primitive long, so a missing value reads as 0, while the object fields read as
     * null.
     */
    private long index;
    private MessageBack message;

    public MessageBack getDelta() {
        return delta;
    }

    public FinishDetails getFinish_details() {
        return finish_details;
    }

    public String getFinish_reason() {
        return finish_reason;
    }

    public long getIndex() {
        return index;
    }

    public MessageBack getMessage() {
        return message;
    }

    public void setDelta(MessageBack delta) {
        this.delta = delta;
    }

    public void setFinish_details(FinishDetails finish_details) {
        this.finish_details = finish_details;
    }

    public void setFinish_reason(String finish_reason) {
        this.finish_reason = finish_reason;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setMessage(MessageBack message) {
        this.message = message;
    }
}
