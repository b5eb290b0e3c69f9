/*
 * Stand-in for the vendor's upgrade and log server ("/AppClientUpgrade/..."), which the app's
 * upgrade check (ui.upgrade.manager.UpgradeManager), the upgrade download (AppInstall), the log
 * upload (lib.logupload.LogUploadManager) and the welcome-guide download
 * (lib.service.DownloadImageIntentService) call. It is not the real server: a small loopback
 * server on the JDK's com.sun.net.httpserver that keeps published versions, users whose log
 * collection is open, uploaded logs and the user guide in memory and computes every answer from
 * the request.
 *
 *  POST upgradeCheck.do?productId=P&channel=C, body <object><string name="apn">pkg</string>
 *       <int name="avc">code</int><string name="acn">name</string></object>
 *       -> JSON {"ReturnCode":"0","code":level,"lv":name,"fixLogUtil":desc,"url":download url,
 *          "fileSize":n,"fp":md5} when a version newer than avc is published for P,
 *          {"ReturnCode":"1"} when none, {"ReturnCode":"9"} for a request without apn/avc.
 *  GET|POST download.do?productId=P[&version=code] -> the package bytes (404 if none).
 *  POST data.do?func=client:getLogsUserState, body {"userId":u}
 *       -> {"code":"S_OK","var":{"userstate":"OPEN"|"CLOSE"}}
 *  POST data.do?func=client:pushUserLogs, multipart userId, logsType, type, position, logsFile
 *       -> {"code":"S_OK"} (the file is kept per user), FA_INVALID_PARAMETER without userId/file.
 *  POST data.do?func=client:getUserGuide, body {"useruid":u,"type":"ANDROID","guideVersion":v}
 *       -> {"code":"S_OK","var":{"guideVersion":n,"guideUrl":[...]}} when the published guide n is
 *          newer than v, {"code":"FA_NO_NEW_GUIDE"} otherwise.
 *  GET guide/<name> -> a guide image published with setGuideImages.
 *  POST data.do?func=client:statistics, body a statistics record (a module name or JSON)
 *       -> {"code":"S_OK"} (the record is kept, in order of arrival).
 *
 * Start: java -cp target/classes:<org.json jar> standin.upgrade.UpgradeServer [port]
 *        [productId:versionCode:versionName:level]
 * The app reaches it through the "server_hosts" setting (LibCommon.getServerHost): key the host
 * named in BaseConfig (mail.vendor.example), value 127.0.0.1:port; the log calls go to the
 * account's HTTP server host.
 */
package standin.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds published versions per product, log-collection switches, uploaded logs, statistics records
 * and one guide, all guarded by the instance lock, and dispatches requests by path suffix and the
 * func query parameter. An upgrade check reads apn and avc from the XML body, picks the highest
 * code published for the product and, only when that exceeds avc, returns a download URL built
 * from the request's Host header together with the package's MD5 and size. mountOn lets a second
 * server share this state under the same path, and any exception while handling becomes a 500
 * carrying the exception text.
 */
public class UpgradeServer {

    /** One published build of a product. */
    public static class Version {
        public final int code;
        public final String name;
        public final String desc;
        public final int level;
        public final byte[] apk;

        public Version(int code, String name, String desc, int level, byte[] apk) {
            this.code = code;
            this.name = name;
            this.desc = desc;
            this.level = level;
            this.apk = apk;
        }
    }

    /** One uploaded log file. */
    public static class UploadedLog {
        public final Map<String, String> fields;
        public final byte[] file;

        UploadedLog(Map<String, String> fields, byte[] file) {
            this.fields = fields;
            this.file = file;
        }
    }

    private final HttpServer server;
    private final Map<String, List<Version>> versions = new HashMap<String, List<Version>>();
    private final Set<String> openLogUsers = new HashSet<String>();
    private final Map<String, List<UploadedLog>> logs = new HashMap<String, List<UploadedLog>>();
    private int guideVersion = 0;
    private final List<String> guideUrls = new ArrayList<String>();
    private final Map<String, byte[]> guideImages = new HashMap<String, byte[]>();
    private final List<String> statistics = new ArrayList<String>();

    public UpgradeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mountOn(server);
    }

    /**
     * Serves /AppClientUpgrade/ on another running server too, with the same state: the log calls
     * and the guide download go to the account's HTTP host, e.g. the mail stand-in's server.
     */
    public void mountOn(HttpServer other) {
        other.createContext("/AppClientUpgrade/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void publish(String productId, Version version) {
        versions.computeIfAbsent(productId, k -> new ArrayList<Version>()).add(version);
    }

    public synchronized void setLogState(String userId, boolean open) {
        if (open) {
            openLogUsers.add(userId);
        } else {
            openLogUsers.remove(userId);
        }
    }

    public synchronized List<UploadedLog> getLogs(String userId) {
        List<UploadedLog> l = logs.get(userId);
        return l == null ? new ArrayList<UploadedLog>() : new ArrayList<UploadedLog>(l);
    }

    public synchronized void setGuide(int version, List<String> urls) {
        guideVersion = version;
        guideUrls.clear();
        guideUrls.addAll(urls);
    }

    /** Publishes guide version with these images, served by this server under guide/. */
    public synchronized void setGuideImages(int version, Map<String, byte[]> images) {
        List<String> urls = new ArrayList<String>();
        for (String name : images.keySet()) {
            urls.add("http://127.0.0.1:" + getPort() + "/AppClientUpgrade/guide/" + name);
        }
        guideImages.clear();
        guideImages.putAll(images);
        setGuide(version, urls);
    }

    /** The statistics records received so far. */
    public synchronized List<String> getStatistics() {
        return new ArrayList<String>(statistics);
    }

    private synchronized Version latest(String productId) {
        Version best = null;
        List<Version> list = versions.get(productId);
        if (list != null) {
            for (Version v : list) {
                if (best == null || v.code > best.code) {
                    best = v;
                }
            }
        }
        return best;
    }

    private synchronized Version find(String productId, int code) {
        List<Version> list = versions.get(productId);
        if (list != null) {
            for (Version v : list) {
                if (v.code == code) {
                    return v;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (path.endsWith("/upgradeCheck.do")) {
            sendJson(ex, upgradeCheck(ex, query, new String(body, StandardCharsets.UTF_8)));
        } else if (path.endsWith("/download.do")) {
            String productId = query.get("productId");
            // With a version parameter only that exact code is served, and an unparsable one
            // becomes -1 and finds nothing; without it, the highest code is served.
            Version v = query.containsKey("version") ? find(productId, parseInt(query.get("version"), -1)) : latest(productId);
            if (v == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/vnd.android.package-archive", v.apk);
            }
        } else if (path.startsWith("/AppClientUpgrade/guide/")) {
            byte[] image;
            synchronized (this) {
                image = guideImages.get(path.substring("/AppClientUpgrade/guide/".length()));
            }
            if (image == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "image/png", image);
            }
        } else if (path.endsWith("/data.do")) {
            String func = query.get("func");
            if ("client:getLogsUserState".equals(func)) {
                String user = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("userId");
                boolean open;
                synchronized (this) {
                    open = openLogUsers.contains(user);
                }
                sendJson(ex, new JSONObject().put("code", "S_OK")
                        .put("var", new JSONObject().put("userstate", open ? "OPEN" : "CLOSE")));
            } else if ("client:pushUserLogs".equals(func)) {
                sendJson(ex, pushUserLogs(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if ("client:getUserGuide".equals(func)) {
                int known = parseInt(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("guideVersion"), 0);
                JSONObject var = new JSONObject();
                synchronized (this) {
                    // A guide version that is missing or unparsable counts as 0, so any published
                    // guide above 0 is offered.
                    if (guideVersion <= known) {
                        sendJson(ex, new JSONObject().put("code", "FA_NO_NEW_GUIDE"));
                        return;
                    }
                    var.put("guideVersion", guideVersion).put("guideUrl", new JSONArray(guideUrls));
                }
                sendJson(ex, new JSONObject().put("code", "S_OK").put("var", var));
            } else if ("client:statistics".equals(func)) {
                synchronized (this) {
                    statistics.add(new String(body, StandardCharsets.UTF_8));
                }
                sendJson(ex, new JSONObject().put("code", "S_OK"));
            } else {
                sendJson(ex, new JSONObject().put("code", "FA_UNKNOWN_FUNC"));
            }
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject upgradeCheck(HttpExchange ex, Map<String, String> query, String xml) throws Exception {
        String apn = xmlValue(xml, "string", "apn");
        String avc = xmlValue(xml, "int", "avc");
        if (apn == null || apn.isEmpty() || avc == null) {
            return new JSONObject().put("ReturnCode", "9");
        }
        String productId = query.get("productId");
        Version v = latest(productId);
        // An avc that does not parse counts as Integer.MAX_VALUE, so it never gets an upgrade.
        if (v == null || v.code <= parseInt(avc, Integer.MAX_VALUE)) {
            return new JSONObject().put("ReturnCode", "1");
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String url = "http://" + host + "/AppClientUpgrade/download.do?productId=" + productId + "&version=" + v.code;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder fp = new StringBuilder();
        for (byte b : md5.digest(v.apk)) {
            fp.append(String.format("%02x", b));
        }
        return new JSONObject().put("ReturnCode", "0").put("code", String.valueOf(v.level)).put("lv", v.name)
                .put("fixLogUtil", v.desc).put("url", url).put("fileSize", String.valueOf(v.apk.length))
                .put("fp", fp.toString());
    }

    private JSONObject pushUserLogs(String contentType, byte[] body) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[] file = null;
        // The multipart body is split on the boundary from Content-Type; a part counts as the file
        // when its headers carry filename=, the last such part wins, and other named parts become
        // UTF-8 fields.
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (m.find()) {
            // ISO-8859-1 keeps one char per byte, so file bytes come back unchanged.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(m.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (headers.contains("filename=")) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        String user = fields.get("userId");
        if (user == null || file == null) {
            return new JSONObject().put("code", "FA_INVALID_PARAMETER");
        }
        synchronized (this) {
            logs.computeIfAbsent(user, k -> new ArrayList<UploadedLog>()).add(new UploadedLog(fields, file));
        }
        return new JSONObject().put("code", "S_OK");
    }

    private static String xmlValue(String xml, String type, String name) {
        Matcher m = Pattern.compile("<" + type + " name=\"" + name + "\">([^<]*)</" + type + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&") : null;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "text/javascript; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        UpgradeServer s = new UpgradeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":");
            s.publish(p[0], new Version(Integer.parseInt(p[1]), p[2], "", p.length > 3 ? Integer.parseInt(p[3]) : 1,
                    ("package " + p[0] + " " + p[2]).getBytes(StandardCharsets.UTF_8)));
        }
        s.start();
        System.out.println("upgrade stand-in on 127.0.0.1:" + s.getPort());
    }
}
