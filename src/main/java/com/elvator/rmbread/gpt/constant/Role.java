/*
 * Maps each chat role to the lowercase string that getValue returns for a message.
 */
package com.elvator.rmbread.gpt.constant;

/**
 * Roles of a chat message.
 */
public enum Role {
    USER("user"),
    ASSISTANT("assistant"),
    SYSTEM("system");

    private final String value;

    Role(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
