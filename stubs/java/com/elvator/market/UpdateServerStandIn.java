/*
 * Stand-in for the vendor's app market, which is not part of this project: the update check
 * (https://update.example/market/checkupdate.do) and the download site
 * (https://download.example:8080/MarketSite/...). Two small HTTPS servers (cloud.StandInTls) on
 * 127.0.0.2, ports 443 and 8080 (the JVM hosts file -Djdk.net.hosts.file=stubs/hosts points both
 * names there, so the cloud stand-in keeps 127.0.0.1:8080). They answer from the APK files in one
 * folder, reading each file's package, version code and version name from its binary manifest,
 * and its size and md5 from the file:
 *   /market/checkupdate.do        form (name = last part of the package, version, ...):
 *                                 {"success":true,"version","code","desc","size","md5"} of the
 *                                 newest APK of that app, {"success":false} when there is none
 *   /MarketSite/getfullurl.do     form (package): {"filePath","mirror"}; mirror + filePath is the
 *                                 newest APK of that package
 *   /MarketSite/apk/<file>        the APK file
 * Run by itself with main(<folder>); tests and the start call start() and stop().
 */
package com.elvator.market;

import cloud.StandInTls;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public class UpdateServerStandIn {
    public static final String HOST = "127.0.0.2";

    /** What the server reads from one APK file. */
    public static class Apk {
        public File file;
        public String packageName;
        public int versionCode;
        public String versionName;
    }

    private final File folder;
    private HttpServer update;
    private HttpServer download;

    public UpdateServerStandIn(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        new UpdateServerStandIn(new File(args[0])).start();
    }

    public synchronized void start() throws IOException {
        update = StandInTls.create(HOST, 443);
        update.createContext("/", this::handle);
        update.start();
        download = StandInTls.create(HOST, 8080);
        download.createContext("/", this::handle);
        download.start();
    }

    public synchronized void stop() {
        if (update != null) {
            update.stop(0);
            download.stop(0);
            update = download = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals("/market/checkupdate.do")) {
            Apk apk = newest(form.get("name"), false);
            JSONObject reply = new JSONObject();
            reply.put("success", apk != null);
            if (apk != null) {
                reply.put("version", apk.versionName);
                reply.put("code", apk.versionCode);
                reply.put("desc", "");
                reply.put("size", apk.file.length());
                reply.put("md5", md5(apk.file));
            }
            reply(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/MarketSite/getfullurl.do")) {
            Apk apk = newest(form.get("package"), true);
            JSONObject reply = new JSONObject();
            reply.put("filePath", apk != null ? apk.file.getName() : "");
            reply.put("mirror", "https://download.example:8080/MarketSite/apk/");
            reply(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/MarketSite/apk/") && new File(folder, path.substring(16)).isFile()) {
            reply(exchange, 200, "application/vnd.android.package-archive",
                    Files.readAllBytes(new File(folder, path.substring(16)).toPath()));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The APK of the highest version code whose package is (or, by app name, ends in ".") name. */
    private Apk newest(String name, boolean wholePackage) throws IOException {
        Apk best = null;
        File[] files = folder.listFiles((dir, n) -> n.endsWith(".apk"));
        if (name == null || files == null) {
            return null;
        }
        for (File f : files) {
            Apk apk = read(f);
            boolean match = wholePackage ? name.equals(apk.packageName)
                    : apk.packageName != null && apk.packageName.endsWith("." + name);
            if (match && (best == null || apk.versionCode > best.versionCode)) {
                best = apk;
            }
        }
        return best;
    }

    /** Reads package, versionCode and versionName from the APK's binary AndroidManifest.xml. */
    public static Apk read(File file) throws IOException {
        Apk apk = new Apk();
        apk.file = file;
        byte[] xml;
        try (ZipFile zip = new ZipFile(file)) {
            xml = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }
        ByteBuffer b = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
        String[] strings = null;
        int pos = 8;
        while (pos < xml.length) {
            int type = b.getShort(pos) & 0xffff, headerSize = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0001) {
                strings = stringPool(b, pos);
            } else if (type == 0x0102) {
                // the first start tag is <manifest>: its attributes are 20 bytes each
                int count = b.getShort(pos + 28) & 0xffff;
                for (int i = 0; i < count; i++) {
                    int a = pos + headerSize + 20 + i * 20;
                    String attr = strings[b.getInt(a + 4)];
                    int raw = b.getInt(a + 8), data = b.getInt(a + 16);
                    if (attr.equals("package")) {
                        apk.packageName = strings[raw];
                    } else if (attr.equals("versionCode")) {
                        apk.versionCode = data;
                    } else if (attr.equals("versionName")) {
                        apk.versionName = raw >= 0 ? strings[raw] : null;
                    }
                }
                break;
            }
            pos += size;
        }
        return apk;
    }

    private static String[] stringPool(ByteBuffer b, int pos) {
        int count = b.getInt(pos + 8), flags = b.getInt(pos + 16), start = pos + b.getInt(pos + 20);
        boolean utf8 = (flags & 0x100) != 0;
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            int p = start + b.getInt(pos + 28 + i * 4);
            if (utf8) {
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (b.get(p + 1) & 0xff);
                    p++;
                }
                strings[i] = new String(b.array(), p + 1, len, StandardCharsets.UTF_8);
            } else {
                int len = b.getShort(p) & 0xffff;
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | (b.getShort(p + 2) & 0xffff);
                    p += 2;
                }
                strings[i] = new String(b.array(), p + 2, len * 2, StandardCharsets.UTF_16LE);
            }
        }
        return strings;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
