/*
 * Chat message that pairs a role string with content that is either plain text or fastjson JSON.
 * The static factories take the role from Role, and findContentStr turns any content into text.
 */
package com.elvator.rmbread.chatgpt.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.gpt.constant.Role;

import java.util.Arrays;

/**
 * Message
 * @param content 字符串，或 JSON 对象 / JSON 数组
 * @param role (user、system、assistant，或为空)
 */

public class Message {
    private Object content;
    private String role;
    public Message(String role, Object content) {
        this.role = role;
        this.content = content;
    }

    /**
     * The no-argument constructor lets a bean-style mapper create an instance and fill it through
     * the setters.
     */
    public Message() {
    }

    public static Message of(String content) {
        return new Message(Role.USER.getValue(), content);
    }
    public static Message ofAssistant(String content) {
        return new Message(Role.ASSISTANT.getValue(), content);
    }
    public static Message ofContents(JSONObject... contents) {
        // For example, ofContents(a, b) gives a user message whose content is the array [a, b];
        // with no arguments the array is empty.
        JSONArray cts = new JSONArray();
        cts.addAll(Arrays.asList(contents));
        return new Message(Role.USER.getValue(), cts);
    }
    public static Message ofNone(String content) {
        return new Message(null, content);
    }
    public static Message ofSystem(JSONObject content) {
        return new Message(Role.SYSTEM.getValue(), content);
    }
    public String findContentStr() {
        if (this.content instanceof String) {
            return (String) this.content;
        }
        // Content that is not a String, such as a JSONArray, is serialized to its JSON text.
        return JSON.toJSONString(this.content);
    }

    public Object getContent() {
        return content;
    }

    public String getRole() {
        return role;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setRole(String role) {
        this.role = role;

    }
}
