/*
 * Stand-in for the cloud OCR service the app calls (CLOVA OCR request and reply shape), which is
 * not part of this project: a small HTTPS server (cloud.StandInTls) on 127.0.0.1:8090 (the JVM
 * hosts file -Djdk.net.hosts.file=stubs/hosts points ocr.example there) that does real OCR by
 * handing the image to Debian's tesseract-ocr (its Chinese model, which also reads Latin letters
 * and digits).
 *   POST /custom/v1/general              JSON {"images":[{"format","data" (Base64),"name"}],..} with
 *                                        header X-OCR-SECRET: images[].fields[] = the recognised
 *                                        words (inferText), lineBreak at the end of each line
 *   POST /custom/v1/document/<kind>      id-card, name-card, credit-card, biz-license, passport,
 *                                        receipt: the document object (idCard, nameCard, ...) with the
 *                                        fields named by the recognised "label: value" lines
 * A request without a secret gets 401, one it cannot read 400, a failed recognition 500.
 * Run by itself with main(); tests call start() and stop().
 */
package cloud.ocr;

import cloud.StandInTls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class OcrServiceStandIn {
    public static final int PORT = 8090;

    /**
     * The fields of each document endpoint: the JSON path of a field (".." between levels; a
     * trailing [] for a list of values, [r] for a list with refinedText, none for one object) and
     * the labels that name it on the document, its key included.
     */
    private static final Map<String, String[][]> DOCUMENTS = new LinkedHashMap<String, String[][]>();

    static {
        DOCUMENTS.put("id-card", new String[][] {
                {"idCard.result.ic.name[]", "姓名"}, {"idCard.result.ic.personalNum[]", "身份证号", "公民身份号码"},
                {"idCard.result.ic.address[]", "住址"}, {"idCard.result.ic.issueDate[]", "签发日期"},
                {"idCard.result.ic.authority[]", "签发机关"}});
        DOCUMENTS.put("driver", new String[][] {
                {"idCard.result.dl.name[]", "姓名"}, {"idCard.result.dl.num[]", "证号"},
                {"idCard.result.dl.personalNum[]", "身份证号"}, {"idCard.result.dl.address[]", "住址"},
                {"idCard.result.dl.issueDate[]", "初次领证日期"}, {"idCard.result.dl.authority[]", "发证机关"}});
        DOCUMENTS.put("name-card", new String[][] {
                {"nameCard.result.name[]", "姓名"}, {"nameCard.result.company[]", "公司"},
                {"nameCard.result.address[]", "地址"}, {"nameCard.result.position[]", "职位"},
                {"nameCard.result.department[]", "部门"}, {"nameCard.result.mobile[]", "手机"},
                {"nameCard.result.tel[]", "电话"}, {"nameCard.result.fax[]", "传真"},
                {"nameCard.result.email[]", "邮箱"}, {"nameCard.result.homepage[]", "网址"}});
        DOCUMENTS.put("credit-card", new String[][] {
                {"creditCard.result.number", "卡号"}, {"creditCard.result.validThru", "有效期"},
                {"creditCard.result.name", "持卡人"}, {"creditCard.result.bankName", "发卡银行"}});
        DOCUMENTS.put("biz-license", new String[][] {
                {"bizLicense.result.corpName[]", "名称"}, {"bizLicense.result.registerNumber[]", "注册号", "统一社会信用代码"},
                {"bizLicense.result.repName[]", "法定代表人"}, {"bizLicense.result.openDate[]", "成立日期"},
                {"bizLicense.result.bisAddress[]", "住所"}, {"bizLicense.result.bisType[]", "类型"}});
        DOCUMENTS.put("passport", new String[][] {
                {"passport.passportResult.pp.documentClassCode", "证件类型"}, {"passport.passportResult.pp.issuingStateCode", "签发国"},
                {"passport.passportResult.pp.documentNumber", "护照号"}, {"passport.passportResult.pp.firstName", "名"},
                {"passport.passportResult.pp.lastName1", "姓"}, {"passport.passportResult.pp.nationality", "国籍"},
                {"passport.passportResult.pp.dateOfBirth[r]", "出生日期"}, {"passport.passportResult.pp.gender[r]", "性别"},
                {"passport.passportResult.pp.dateOfExpiry[r]", "有效期至"}});
        DOCUMENTS.put("receipt", new String[][] {
                {"receipt.result.storeInfo.name", "商户名称"}, {"receipt.result.storeInfo.addresses[]", "地址"},
                {"receipt.result.storeInfo.tel[]", "电话"}, {"receipt.result.paymentInfo.date", "日期"},
                {"receipt.result.paymentInfo.time", "时间"}, {"receipt.result.totalPrice.price", "合计"}});
    }

    /** Paths asked for, in order. */
    public final List<String> requests = new ArrayList<String>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new OcrServiceStandIn().start();
    }

    public synchronized void start() throws IOException {
        server = StandInTls.create("127.0.0.1", PORT);
        server.createContext("/custom/v1/", this::handle);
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
        String kind = path.substring("/custom/v1/".length());
        synchronized (requests) {
            requests.add(path);
        }
        String secret = exchange.getRequestHeaders().getFirst("X-OCR-SECRET");
        JSONObject request;
        try {
            request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            request = null;
        }
        JSONArray images = request != null ? request.getJSONArray("images") : null;
        if (secret == null || secret.isEmpty()) {
            error(exchange, 401, "0002", "Authentication failed");
        } else if (!kind.equals("general") && !(kind.startsWith("document/") && DOCUMENTS.containsKey(kind.substring(9)))) {
            error(exchange, 404, "0001", "URL not found");
        } else if (images == null || images.isEmpty() || images.getJSONObject(0).getString("data") == null) {
            error(exchange, 400, "0011", "Request invalid");
        } else {
            JSONObject image = images.getJSONObject(0);
            List<String> lines = recognise(Base64.getMimeDecoder().decode(image.getString("data")), image.getString("format"));
            if (lines == null) {
                error(exchange, 500, "0500", "Internal server error");
                return;
            }
            JSONObject result = new JSONObject(true);
            result.put("uid", UUID.randomUUID().toString().replace("-", ""));
            result.put("name", image.getString("name"));
            result.put("inferResult", "SUCCESS");
            result.put("message", "SUCCESS");
            if (kind.equals("general")) {
                result.put("fields", fields(lines));
            } else if (kind.equals("document/id-card")) {
                // one endpoint for both cards: the driving licence when its labels are the more
                JSONObject ic = document(DOCUMENTS.get("id-card"), lines);
                JSONObject dl = document(DOCUMENTS.get("driver"), lines);
                result.putAll(count(dl) > count(ic) ? dl : ic);
            } else {
                result.putAll(document(DOCUMENTS.get(kind.substring(9)), lines));
            }
            JSONObject reply = new JSONObject(true);
            reply.put("version", request.getString("version"));
            reply.put("requestId", request.getString("requestId"));
            reply.put("timestamp", System.currentTimeMillis());
            JSONArray replyImages = new JSONArray();
            replyImages.add(result);
            reply.put("images", replyImages);
            reply(exchange, 200, reply.toJSONString());
        }
    }

    /** The lines tesseract reads in the image; null when it cannot run or read it. */
    static List<String> recognise(byte[] data, String format) {
        File file = null;
        try {
            file = File.createTempFile("ocr", "." + (format == null ? "jpg" : format));
            Files.write(file.toPath(), data);
            ProcessBuilder builder = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "chi_sim", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // one thread: several threads make each run many times slower on a busy machine
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                return null;
            }
            List<String> lines = new ArrayList<String>();
            for (String line : out.split("\n")) {
                // tesseract spaces Chinese characters apart; the service gives them as words
                line = line.replaceAll("(?<=[\\p{IsHan}：:])\\s+|\\s+(?=[\\p{IsHan}：:])", "").trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException | InterruptedException e) {
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /** One field per word, the last word of a line with lineBreak. */
    private static JSONArray fields(List<String> lines) {
        JSONArray fields = new JSONArray();
        for (String line : lines) {
            String[] words = line.split("\\s+");
            for (int i = 0; i < words.length; i++) {
                JSONObject field = new JSONObject(true);
                field.put("valueType", "ALL");
                field.put("inferText", words[i]);
                field.put("inferConfidence", 0.9);
                field.put("type", "NORMAL");
                field.put("lineBreak", i == words.length - 1);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The document object filled from the lines "label: value" whose label names a field. */
    private static JSONObject document(String[][] table, List<String> lines) {
        JSONObject document = new JSONObject(true);
        for (String line : lines) {
            String[] parts = line.split("[:：]", 2);
            if (parts.length < 2 || parts[1].trim().isEmpty()) {
                continue;
            }
            String label = parts[0].replaceAll("\\s", "");
            String value = parts[1].trim();
            for (String[] field : table) {
                String path = field[0];
                String key = path.substring(path.lastIndexOf('.') + 1).replaceAll("\\[.*\\]", "");
                boolean named = label.equalsIgnoreCase(key);
                for (int i = 1; i < field.length; i++) {
                    named |= label.equals(field[i]);
                }
                if (named) {
                    put(document, path, value);
                }
            }
        }
        return document;
    }

    private static void put(JSONObject document, String path, String value) {
        String[] levels = path.replaceAll("\\[.*\\]", "").split("\\.");
        JSONObject parent = document;
        for (int i = 0; i < levels.length - 1; i++) {
            JSONObject child = parent.getJSONObject(levels[i]);
            if (child == null) {
                child = new JSONObject(true);
                parent.put(levels[i], child);
            }
            parent = child;
        }
        JSONObject field = new JSONObject(true);
        field.put("text", value);
        JSONObject formatted = new JSONObject();
        formatted.put("value", value);
        field.put("formatted", formatted);
        if (path.endsWith("[r]")) {
            field.put("refinedText", value);
        }
        if (path.endsWith("]")) {
            JSONArray list = new JSONArray();
            list.add(field);
            parent.put(levels[levels.length - 1], list);
        } else {
            parent.put(levels[levels.length - 1], field);
        }
    }

    /** How many fields a document object holds. */
    private static int count(Object node) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.containsKey("text")) {
                return 1;
            }
            int n = 0;
            for (Object child : object.values()) {
                n += count(child);
            }
            return n;
        }
        return node instanceof JSONArray ? ((JSONArray) node).size() : 0;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        reply.put("path", exchange.getRequestURI().getPath());
        reply.put("timestamp", System.currentTimeMillis());
        reply(exchange, status, reply.toJSONString());
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }
}
