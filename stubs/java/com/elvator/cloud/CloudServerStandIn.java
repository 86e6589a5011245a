/*
 * Stand-in for the vendor's cloud server (https://cloud.example:8080), which is not part of this
 * project: a small HTTPS server (cloud.StandInTls) on 127.0.0.1:8080 (the JVM hosts file
 * -Djdk.net.hosts.file=stubs/hosts points cloud.example there). It keeps what it is sent, in memory:
 *   /mcloud/apisync/backup.do        multipart (token, device, type, file): stores a backup
 *   /mcloud/apisync/backuplist.do    form (token, type): the backups of that token and type
 *   /mcloud/apisync/restore.do       form (token, type, id): the backup's file
 *   /mcloud/apisync/backupdelete.do  form (token, id): removes a backup
 *   /cloudapi/api/cloud/addorupdateclip.do  form (token, type, content[, id]): adds or updates a clip
 * Replies are JSON {"code":..,"result":..[,"synclist":[..]]}; a request without token gets code 401.
 * Run by itself with main(); tests call start() and stop().
 */
package com.elvator.cloud;

import cloud.StandInTls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServerStandIn {
    public static final int PORT = 8080;

    /** One stored backup. */
    public static class Backup {
        public int id;
        public String token;
        public int type;
        public String vendorCnName;
        public String model;
        public Date ldate;
        public byte[] data;
    }

    /** One stored clip. */
    public static class Clip {
        public int id;
        public String token;
        public String type;
        public String content;
    }

    public final Map<Integer, Backup> backups = new LinkedHashMap<Integer, Backup>();
    public final Map<Integer, Clip> clips = new LinkedHashMap<Integer, Clip>();
    /** Paths asked for, in order. */
    public final List<String> requests = new ArrayList<String>();
    private int nextId = 0;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new CloudServerStandIn().start();
    }

    public synchronized void start() throws IOException {
        server = StandInTls.create("127.0.0.1", PORT);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = contentType != null && contentType.startsWith("multipart/form-data")
                ? parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                : parseForm(new String(body, StandardCharsets.UTF_8));
        synchronized (this) {
            requests.add(path);
            String token = text(fields, "token");
            if (!known(path)) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (token == null || token.isEmpty()) {
                json(exchange, 401, "请先登录", null);
            } else if (path.equals("/mcloud/apisync/backup.do")) {
                Backup b = new Backup();
                b.id = ++nextId;
                b.token = token;
                b.type = Integer.parseInt(text(fields, "type"));
                JSONObject device = JSON.parseObject(text(fields, "device"));
                b.vendorCnName = device != null ? device.getString("vendor") : null;
                b.model = device != null ? device.getString("model") : null;
                b.ldate = new Date();
                b.data = fields.get("file");
                backups.put(b.id, b);
                json(exchange, 200, "备份成功", null);
            } else if (path.equals("/mcloud/apisync/backuplist.do")) {
                int type = Integer.parseInt(text(fields, "type"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Backup b : backups.values()) {
                    if (b.token.equals(token) && b.type == type) {
                        Map<String, Object> f = new HashMap<String, Object>();
                        f.put("id", b.id);
                        f.put("syncType", String.valueOf(b.type));
                        f.put("vendorCnName", b.vendorCnName);
                        f.put("model", b.model);
                        f.put("ldate", b.ldate);
                        f.put("filesize", b.data.length);
                        list.add(f);
                    }
                }
                json(exchange, 200, null, list);
            } else if (path.equals("/mcloud/apisync/restore.do")) {
                Backup b = backups.get(Integer.valueOf(text(fields, "id")));
                if (b == null || !b.token.equals(token)) {
                    reply(exchange, 404, "text/plain", "no such backup".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/octet-stream", b.data);
                }
            } else if (path.equals("/mcloud/apisync/backupdelete.do")) {
                Backup b = backups.get(Integer.valueOf(text(fields, "id")));
                if (b == null || !b.token.equals(token)) {
                    json(exchange, 404, "备份不存在", null);
                } else {
                    backups.remove(b.id);
                    json(exchange, 200, "删除成功", null);
                }
            } else {
                String id = text(fields, "id");
                Clip c = id != null ? clips.get(Integer.valueOf(id)) : null;
                if (c == null || !c.token.equals(token)) {
                    c = new Clip();
                    c.id = ++nextId;
                    c.token = token;
                    clips.put(c.id, c);
                }
                c.type = text(fields, "type");
                c.content = text(fields, "content");
                json(exchange, 200, String.valueOf(c.id), null);
            }
        }
    }

    private static boolean known(String path) {
        return path.equals("/mcloud/apisync/backup.do") || path.equals("/mcloud/apisync/backuplist.do")
                || path.equals("/mcloud/apisync/restore.do") || path.equals("/mcloud/apisync/backupdelete.do")
                || path.equals("/cloudapi/api/cloud/addorupdateclip.do");
    }

    private static void json(HttpExchange exchange, int code, String result, Object synclist) throws IOException {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("result", result);
        if (synclist != null) {
            reply.put("synclist", synclist);
        }
        reply(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    private static String text(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    private static Map<String, byte[]> parseForm(String body) throws IOException {
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Parts by name; bytes are kept as sent (ISO-8859-1 maps each byte to one char). */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }
}
