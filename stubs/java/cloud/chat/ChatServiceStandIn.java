/*
 * Stand-in for the chat-completions service the app asks about images (OpenAI chat-completions
 * request and reply shape), which is not part of this project: no served package can answer
 * questions about an image, so this small HTTPS server (cloud.StandInTls) on 127.0.0.1:8091 (the
 * JVM hosts file -Djdk.net.hosts.file=stubs/hosts points chat.example there) answers from what it
 * is sent: the last question, the size and average colour of the last image in the talk, and how
 * many answers the talk already holds.
 *   POST /v1/chat/completions   JSON {"model","messages":[{"role","content"}],"stream"} with header
 *                               Authorization: Bearer <key>; content is a text or a list of
 *                               {"type":"text","text"} and {"type":"image_url","image_url":{"url":
 *                               "data:image/..;base64,.."}}
 * The answer comes whole (choices[0].message) or, with "stream":true, as server-sent events
 * (choices[0].delta, a piece of a few characters every 30 ms, then finish_reason "stop" and [DONE]).
 * A request without a key gets 401, one it cannot read 400, each with {"error":{"message"}}.
 * Run by itself with main(); tests call start() and stop().
 */
package cloud.chat;

import cloud.StandInTls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public class ChatServiceStandIn {
    public static final int PORT = 8091;
    /** Characters per streamed piece. */
    private static final int PIECE = 6;
    /** Milliseconds between streamed pieces. */
    private static final int PACE = 30;

    /** The requests received, in order, as JSON. */
    public final List<JSONObject> requests = new ArrayList<JSONObject>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new ChatServiceStandIn().start();
    }

    public synchronized void start() throws IOException {
        server = StandInTls.create("127.0.0.1", PORT);
        server.createContext("/v1/chat/completions", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject request;
        try {
            request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            request = null;
        }
        JSONArray messages = request != null ? request.getJSONArray("messages") : null;
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            error(exchange, 401, "You didn't provide an API key.");
            return;
        }
        if (messages == null || messages.isEmpty()) {
            error(exchange, 400, "'messages' is a required property");
            return;
        }
        synchronized (requests) {
            requests.add(request);
        }
        String answer;
        try {
            answer = answer(messages);
        } catch (IOException | RuntimeException e) {
            error(exchange, 400, "Invalid image.");
            return;
        }
        String id = "chatcmpl-" + requests.size();
        long created = System.currentTimeMillis() / 1000;
        String model = request.getString("model");
        if (request.getBooleanValue("stream")) {
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            OutputStream os = exchange.getResponseBody();
            for (int i = 0; i < answer.length(); i += PIECE) {
                JSONObject delta = new JSONObject(true);
                delta.put("content", answer.substring(i, Math.min(answer.length(), i + PIECE)));
                event(os, chunk(id, created, model, delta, null));
                pause();
            }
            event(os, chunk(id, created, model, new JSONObject(), "stop"));
            os.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            os.close();
        } else {
            JSONObject message = new JSONObject(true);
            message.put("role", "assistant");
            message.put("content", answer);
            JSONObject choice = new JSONObject(true);
            choice.put("index", 0);
            choice.put("message", message);
            choice.put("finish_reason", "stop");
            JSONObject reply = new JSONObject(true);
            reply.put("id", id);
            reply.put("object", "chat.completion");
            reply.put("created", created);
            reply.put("model", model);
            JSONArray choices = new JSONArray();
            choices.add(choice);
            reply.put("choices", choices);
            JSONObject usage = new JSONObject(true);
            usage.put("prompt_tokens", JSON.toJSONString(messages).length() / 4);
            usage.put("completion_tokens", answer.length());
            usage.put("total_tokens", JSON.toJSONString(messages).length() / 4 + answer.length());
            reply.put("usage", usage);
            reply(exchange, 200, "application/json", reply.toJSONString());
        }
    }

    /** The answer to the talk: its last question, its last image, its earlier answers. */
    static String answer(JSONArray messages) throws IOException {
        String question = null;
        String image = null;
        int answers = 0;
        for (int i = 0; i < messages.size(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if ("assistant".equals(message.getString("role"))) {
                answers++;
                continue;
            }
            Object content = message.get("content");
            if (content instanceof String) {
                question = (String) content;
            } else if (content instanceof JSONArray) {
                for (int j = 0; j < ((JSONArray) content).size(); j++) {
                    JSONObject part = ((JSONArray) content).getJSONObject(j);
                    if ("text".equals(part.getString("type"))) {
                        question = part.getString("text");
                    } else if ("image_url".equals(part.getString("type"))) {
                        image = part.getJSONObject("image_url").getString("url");
                    }
                }
            }
        }
        StringBuilder answer = new StringBuilder();
        answer.append("你问的是：").append(question).append(question != null && question.matches(".*[。？！?!.]") ? "" : "。");
        if (image != null) {
            byte[] data = Base64.getDecoder().decode(image.substring(image.indexOf(",") + 1));
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(data));
            long r = 0, g = 0, b = 0;
            int n = picture.getWidth() * picture.getHeight();
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    int rgb = picture.getRGB(x, y);
                    r += (rgb >> 16) & 0xff;
                    g += (rgb >> 8) & 0xff;
                    b += rgb & 0xff;
                }
            }
            answer.append("这张图片宽").append(picture.getWidth()).append("像素，高").append(picture.getHeight())
                    .append("像素，平均颜色是RGB(").append(r / n).append(",").append(g / n).append(",").append(b / n).append(")。");
        }
        if (answers > 0) {
            answer.append("前面已经回答过").append(answers).append("次。");
        }
        return answer.toString();
    }

    /** The time a piece takes to come, as the answer is written. */
    private static void pause() {
        try {
            Thread.sleep(PACE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static JSONObject chunk(String id, long created, String model, JSONObject delta, String finish) {
        JSONObject choice = new JSONObject(true);
        choice.put("index", 0);
        choice.put("delta", delta);
        choice.put("finish_reason", finish);
        JSONObject chunk = new JSONObject(true);
        chunk.put("id", id);
        chunk.put("object", "chat.completion.chunk");
        chunk.put("created", created);
        chunk.put("model", model);
        JSONArray choices = new JSONArray();
        choices.add(choice);
        chunk.put("choices", choices);
        return chunk;
    }

    private static void event(OutputStream os, JSONObject data) throws IOException {
        os.write(("data: " + JSON.toJSONString(data, SerializerFeature.WriteMapNullValue) + "\n\n")
                .getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JSONObject error = new JSONObject(true);
        error.put("message", message);
        error.put("type", "invalid_request_error");
        JSONObject reply = new JSONObject();
        reply.put("error", error);
        reply(exchange, status, "application/json", reply.toJSONString());
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }
}
