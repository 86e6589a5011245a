/*
 * Builds chat messages, optionally with a base64 image sent as a data URL, and posts them as JSON
 * to a chat-completions endpoint. The reply is read either as server-sent "data:" lines or as one
 * JSON body. The Builder and every service it builds share one message list, because build hands
 * over the Builder's own list. Adds through the Builder and a running chat lock that same list, so
 * an add waits until the chat in progress ends. Each successful chat appends the answer to the
 * list, so the next call sends the whole exchange so far.
 */
package com.elvator.rmbread.gpt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.chatgpt.entity.ChatChoice;
import com.elvator.rmbread.chatgpt.entity.ChatCompletion;
import com.elvator.rmbread.chatgpt.entity.Message;
import com.elvator.rmbread.gpt.constant.GptModel;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 对话服务（chat completions）客户端。Builder 保存一次对话的消息；每次回答后把回答作为
 * assistant 消息加入，这样追问时模型能看到之前的回答。chat 在调用线程上阻塞执行。
 */
public class ChatApiService {
    private static final String API_URL = "https://chat.example:8091/v1/chat/completions";
    private static final String API_KEY = "chat-api-key";

    /**
     * The Builder's own list, not a copy; a successful chat adds one assistant message to it.
     */
    private final List<Message> messages;

    private ChatApiService(List<Message> messages) {
        this.messages = messages;
    }

    public static class Builder {
        /**
         * Passed uncopied to each service built from this Builder, so later adds here also reach
         * those services' next requests.
         */
        private final List<Message> messages = new ArrayList<>();

        /**
         * 一条带 JPEG 图片的提问
         */
        public Builder withImageMessage(String base64Jpeg, String question) {
            return addImageMessage("image/jpeg", base64Jpeg, question);
        }

        /**
         * 一条带 PNG 图片的提问
         */
        public Builder addUserMessageWithImage(String base64Png, String question) {
            return addImageMessage("image/png", base64Png, question);
        }

        public Builder addUserMessage(String question) {
            // Locks the shared list, so this add waits while a chat on a service built from this
            // Builder is running.
            synchronized (messages) {
                messages.add(Message.of(question));
            }
            return this;
        }

        /**
         * Puts the question and the image into one message as two content parts, text first; e.g.
         * mimeType "image/png" gives a url starting "data:image/png;base64," followed by the
         * base64 text.
         */
        private Builder addImageMessage(String mimeType, String base64, String question) {
            JSONObject text = new JSONObject();
            text.put("type", "text");
            text.put("text", question);
            JSONObject imageUrl = new JSONObject();
            // A data URL holds no line breaks.
            imageUrl.put("url", "data:" + mimeType + ";base64," + base64.replaceAll("\\s", ""));
            JSONObject image = new JSONObject();
            image.put("type", "image_url");
            image.put("image_url", imageUrl);
            synchronized (messages) {
                messages.add(Message.ofContents(text, image));
            }
            return this;
        }

        public ChatApiService build() {
            // Calling build again gives another service over the same list, so both services'
            // chats add to one conversation.
            return new ChatApiService(messages);
        }
    }

    /**
     * 发送对话。stream 为 true 时回答分段到达，每段调用一次 onPartial；否则整段回答调用一次
     * onPartial。成功时再调用 onFinish 并返回 200；失败时调用 onError 并返回错误码。
     */
    public int chat(boolean stream, ChatCallback callback) {
        // One question at a time per talk, so the answers stay in the order of the questions.
        synchronized (messages) {
            // Collects every streamed piece, or the single full reply, so the complete answer can
            // be checked and stored at the end.
            StringBuilder answer = new StringBuilder();
            int code;
            try {
                ChatCompletion completion = new ChatCompletion();
                completion.setModel(GptModel.GPT_4O_MINI.getValue());
                completion.setStream(stream);
                // The live list is sent, so the request carries every message added so far,
                // including earlier assistant answers.
                completion.setMessages(messages);
                HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
                // 15 s to connect and 60 s between reads; a timeout throws, which leads to the
                // catch below and a return of -1.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(60000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Authorization", "Bearer " + API_KEY);
                OutputStream out = conn.getOutputStream();
                out.write(JSON.toJSONString(completion).getBytes(StandardCharsets.UTF_8));
                out.close();
                code = conn.getResponseCode();
                // Any 2xx code counts as success, e.g. 201 / 100 == 2; other codes read their body
                // from the error stream instead.
                InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                if (code / 100 != 2) {
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                    reader.close();
                    // The HTTP code itself is returned, which callers can tell apart from 200, -1
                    // (exception) and -2 (empty answer).
                    callback.onError(errorMessage(body.toString()));
                    return code;
                }
                if (stream) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Only "data:" lines carry a chunk; blank separator lines and other lines
                        // are skipped.
                        if (!line.startsWith("data:")) {
                            continue;
                        }
                        // Drops the 5-character "data:" prefix and surrounding spaces, so "data:
                        // {...}" gives "{...}".
                        String data = line.substring(5).trim();
                        // The end marker stops reading even if the connection is still open.
                        if ("[DONE]".equals(data)) {
                            break;
                        }
                        // A chunk that is not valid JSON throws; the call then reports the generic
                        // error and returns -1, even after earlier pieces reached onPartial.
                        ChatChoice choice = firstChoice(data);
                        if (choice != null && choice.getDelta() != null && !Fusion.isEmpty(choice.getDelta().getContent())) {
                            answer.append(choice.getDelta().getContent());
                            callback.onPartial(choice.getDelta().getContent());
                        }
                    }
                } else {
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are kept here, unlike the error body above, so multi-line
                        // JSON still parses the same way.
                        body.append(line).append('\n');
                    }
                    ChatChoice choice = firstChoice(body.toString());
                    if (choice != null && choice.getMessage() != null && !Fusion.isEmpty(choice.getMessage().getContent())) {
                        answer.append(choice.getMessage().getContent());
                        callback.onPartial(answer.toString());
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(DMRMBApplication.getInstance().getString(R.string.string_chat_service_error));
                return -1;
            }
            // Reached only after a 2xx reply; an answer with no text is reported with its own
            // message, returns -2 and is not added to the list.
            if (answer.length() == 0) {
                callback.onError(DMRMBApplication.getInstance().getString(R.string.string_ocr_utils_photo_not_find_2));
                return -2;
            }
            // Added while still holding the lock, so the next chat on this list sends this answer
            // before any later question.
            messages.add(Message.ofAssistant(answer.toString()));
            callback.onFinish(answer.toString());
            return 200;
        }
    }

    /**
     * Only the first choice is used; a missing or empty "choices" array gives null, which both
     * callers treat as no text.
     */
    private static ChatChoice firstChoice(String json) {
        JSONArray choices = JSON.parseObject(json).getJSONArray("choices");
        return choices == null || choices.isEmpty() ? null : choices.getObject(0, ChatChoice.class);
    }

    /**
     * Takes error.message from a body like {"error":{"message":"..."}}. A body that is not JSON,
     * has no error object or has an empty message falls back to the app's generic error string.
     */
    private static String errorMessage(String body) {
        try {
            JSONObject error = JSON.parseObject(body).getJSONObject("error");
            if (error != null && !Fusion.isEmpty(error.getString("message"))) {
                return error.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DMRMBApplication.getInstance().getString(R.string.string_chat_service_error);
    }
}
