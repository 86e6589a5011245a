package com.elvator.rmbread.chatgpt.entity;

/**
 * Message of a reply: the whole message, or a streamed piece of it (delta).
 */
public class MessageBack {
    /**
     * Both fields stay null until set, so a reply may lack a role or content.
     */
    private String role;
    private String content;

    public String getContent() {
        return content;
    }

    public String getRole() {
        return role;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
