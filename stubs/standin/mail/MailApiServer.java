/*
 * Stand-in for the mail server's HTTP API (the ".../RmWeb/mail?func=user:login" and
 * ".../s?func=mbox:*|attach:*|user:*" calls that lib.httpmail sends, and the device check
 * ".../webmail/service/user?func=app:userDeviceManage", and the ad service's activity info
 * ".../webmail/service/mail/data?func=mail:getIconInfo", plain). It is not the real server:
 * a small loopback server on the JDK's com.sun.net.httpserver that keeps users, folders and
 * messages in memory and computes every answer from the request, in the JSON format the in-tree
 * parsers read ({"code":"S_OK","var":...}). Request bodies are the XML the in-tree RequestBuilder
 * writes (<object><int name="fid">1</int>...</object>), gzip-compressed or plain. Flags as the
 * app reads them (HttpFlag): "read" 1 is a read message; mbox:updateMessagesStatus marks read
 * with value 0 (UpdateMessagesStatusControl sends 1 - state) and the search filter read=1 asks
 * for unread mail, starFlag=1 and taskFlag=1 for flagged and to-do mail.
 *
 * The 139 sign-in ("/s?func=login:sdkLogin", https only) checks the sign-in token with the
 * sign-in server (standin.umc.UmcServer's tokenVerify, see setSignInServer) and opens a session
 * for <number>@139.com; the 139 middleware sign-in ("/login/inlogin.action", JSON) and
 * "/s?func=login:getMailAuthentication" (XML) check the user and password posted (S001 a wrong
 * password, S002 an unknown user). Each login opens a session and leaves the mailbox's earlier
 * ones open, as a mailbox signs in from several places (the 139 sign-in, then the app's own
 * user:login when it saves the account). listenHttps adds a TLS listener with a self-signed certificate
 * (made with the JDK's keytool, certificate()) that clients trust through trustingSocketFactory; its port also
 * takes plain HTTP, as one 139 host serves both (the mail API and the https sign-in).
 *
 * Start: java -cp target/classes standin.mail.MailApiServer [port] [user@domain:password ...]
 * The app reaches it through the account's store URI / server settings (host:port), and the
 * 139 sign-in through "server_hosts" (key mail.10086.cn).
 */
package standin.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class MailApiServer {

    /** Built-in folder ids, as lib.httpmail.control.entity.FolderInfo names them. */
    public static final int INBOX = 1, DRAFTS = 2, SENT = 3, DELETED = 4, SPAM = 5;

    static class Folder {
        int fid; String name; int type; int parentId; int location; int folderColor;
    }

    static class Attach {
        String fileId; String fileName; String contentType = "application/octet-stream"; byte[] data = new byte[0];
        /** The link of an attachment of type "url" (a net-disk file sent as its link). */
        String url;
    }

    static class Msg {
        String mid; int fid; String from = ""; String to = ""; String cc = ""; String bcc = "";
        String subject = ""; String content = ""; long receiveDate; long sendDate;
        boolean seen; int starFlag; int replied; int forwarded; int taskFlag; int top; int recallok;
        int mailSession; List<Integer> labels = new ArrayList<>(); List<Attach> attachments = new ArrayList<>();
        String composeId;
        /** A meeting invitation, and the answer its recipient gave (0 none, 1 accepted, 2 refused, 3 tentative). */
        boolean meeting; int partStat;
        int size() { int s = subject.length() + content.length(); for (Attach a : attachments) s += a.data.length; return s; }
    }

    static class User {
        String email; String password; String trueName; String sid; String mobile;
        boolean devicesLoggedOut;
        boolean sessionsRefused;
        Map<Integer, Folder> folders = new LinkedHashMap<>();
        List<Msg> messages = new ArrayList<>();
        Map<String, Attach> uploads = new LinkedHashMap<>();
        int nextFid = 100;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new LinkedHashMap<>();
    /** QR-code web logins: uuid shown on the PC page -> "" once scanned, the email once confirmed. */
    private final Map<String, String> qrLogins = new LinkedHashMap<>();
    /** The ad activity that mail:getIconInfo announces; none (status 0) until one is started. */
    private JSONObject activity;
    private HttpServer server;
    private InetSocketAddress pausedAt;
    private HttpsServer httpsServer;
    private ServerSocket front;
    private KeyStore keyStore;
    private String signInServer;
    private int nextMid = 1;
    private int nextSession = 1;

    public static MailApiServer start(String host, int port) throws IOException {
        MailApiServer s = new MailApiServer();
        s.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The user whose login gave this Cookie (attrs "RMKEY=..."), or null. */
    public synchronized String userOfCookie(String cookie) {
        for (Map.Entry<String, User> e : sessions.entrySet()) {
            if (("RMKEY=" + Integer.toHexString(e.getKey().hashCode())).equals(cookie)) return e.getValue().email;
        }
        return null;
    }

    /** The HTTP server, on which a run can mount the stand-ins that the app reaches at the account's host. */
    public HttpServer getHttpServer() { return server; }

    public void stop() {
        server.stop(0);
        if (httpsServer != null) httpsServer.stop(0);
        try { if (front != null) front.close(); } catch (IOException ignored) { }
    }

    /** Stops answering on its port, as a server out of reach, until resume(); the mailboxes stay. */
    public void pause() { pausedAt = server.getAddress(); server.stop(0); }

    public void resume() throws IOException {
        server = HttpServer.create(pausedAt, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sets a message's "starFlag" or "taskFlag", as the user's other mail clients do. */
    public synchronized void mark(String email, String mid, String flag, int value) {
        Msg m = find(users.get(email.toLowerCase(Locale.ROOT)), mid);
        if ("starFlag".equals(flag)) m.starFlag = value; else m.taskFlag = value;
    }

    /** The sign-in server that checks the tokens of login:sdkLogin, e.g. http://127.0.0.1:8083. */
    public synchronized void setSignInServer(String url) { signInServer = url; }

    /** Serves the same API over TLS, and plain HTTP too, on host:port (0 = any free port) and returns the port. */
    public int listenHttps(String host, int port) throws Exception {
        File file = File.createTempFile("mailstandin", ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
                "-ext", "SAN=ip:" + host).redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(new ByteArrayOutputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { keyStore.load(in, "standin".toCharArray()); }
        file.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress(host, 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        httpsServer.createContext("/", this::handle);
        httpsServer.start();
        front = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> relay(client, host)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return front.getLocalPort();
    }

    /** A TLS handshake (first byte 0x16) goes on to the TLS listener, anything else to the plain one. */
    private void relay(Socket client, String host) {
        try (Socket c = client) {
            int first = c.getInputStream().read();
            if (first < 0) return;
            try (Socket b = new Socket(host, (first == 0x16 ? httpsServer.getAddress() : server.getAddress()).getPort())) {
                b.getOutputStream().write(first);
                Thread back = new Thread(() -> pipe(b, c));
                back.start();
                pipe(c, b);
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** The TLS listener's certificate (after listenHttps), e.g. for a user to accept it. */
    public X509Certificate certificate() throws Exception {
        return (X509Certificate) keyStore.getCertificate("server");
    }

    /** TLS sockets that trust this server's certificate (a client that has it installed). */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    /** Creates a mailbox with the five built-in folders. */
    public synchronized void addUser(String email, String password) {
        User u = new User();
        u.email = email.toLowerCase(Locale.ROOT);
        u.password = password;
        u.trueName = email.substring(0, email.indexOf('@'));
        // a 139 mailbox is named after its number; other users get the next free test number
        u.mobile = u.trueName.matches("1\\d{10}") ? u.trueName : String.format(Locale.ROOT, "1380000%04d", users.size() + 1);
        String[] names = {"收件箱", "草稿箱", "已发送", "已删除", "垃圾邮件"};
        for (int i = 0; i < names.length; i++) {
            Folder f = new Folder();
            f.fid = i + 1; f.name = names[i]; f.type = 1; f.location = i + 1;
            u.folders.put(f.fid, f);
        }
        users.put(u.email, u);
    }

    /** Logs the user's devices out: app:userDeviceManage then tells the app to remove its accounts. */
    public synchronized void logoutDevices(String email) {
        users.get(email.toLowerCase(Locale.ROOT)).devicesLoggedOut = true;
    }

    /** Starts an ad activity: the app shows picIcon (base64 image) above the inbox, a tap opens pagePath here. */
    public synchronized void startActivity(String subject, String picIcon, String pagePath) throws JSONException {
        activity = new JSONObject().put("activityId", 1).put("activityStatus", 1).put("subject", subject)
                .put("picIcon", picIcon).put("picIconUrl", pagePath);
    }

    /** From now on every session of the user is refused at once, though logins still succeed. */
    public synchronized void refuseSessions(String email) {
        users.get(email.toLowerCase(Locale.ROOT)).sessionsRefused = true;
    }

    /** Puts a message from outside into a user's inbox and returns its mid. */
    public synchronized String deliver(String to, String from, String subject, String content) {
        User u = users.get(to.toLowerCase(Locale.ROOT));
        Msg m = newMsg(INBOX, from, to, "", subject, content);
        u.messages.add(m);
        return m.mid;
    }

    /** Puts a message with one attachment from outside into a user's inbox and returns its mid. */
    public synchronized String deliver(String to, String from, String subject, String content, String fileName, String contentType, byte[] data) {
        String mid = deliver(to, from, subject, content);
        Attach at = new Attach();
        at.fileId = UUID.randomUUID().toString().replace("-", "");
        at.fileName = fileName; at.contentType = contentType; at.data = data;
        find(users.get(to.toLowerCase(Locale.ROOT)), mid).attachments.add(at);
        return mid;
    }

    /** Dates a user's message that many days back. */
    public synchronized void backdate(String email, String mid, int days) {
        Msg m = find(users.get(email.toLowerCase(Locale.ROOT)), mid);
        m.receiveDate -= days * 86400L; m.sendDate = m.receiveDate;
    }

    /** Puts a reply to an earlier message into a user's inbox, in that message's conversation. */
    public synchronized String deliverReply(String to, String from, String subject, String content, String inReplyTo) {
        String mid = deliver(to, from, subject, content);
        find(users.get(to.toLowerCase(Locale.ROOT)), mid).mailSession = find(users.get(to.toLowerCase(Locale.ROOT)), inReplyTo).mailSession;
        return mid;
    }

    /**
     * The state of one message of a user ("fid", "seen", "starFlag", "taskFlag", "labels" by
     * folder name, "recallok", "partStat", "content", "links" of its url attachments), or null
     * when the user has no such message.
     */
    public synchronized Map<String, Object> state(String email, String mid) {
        Msg m = find(users.get(email.toLowerCase(Locale.ROOT)), mid);
        if (m == null) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("fid", m.fid); out.put("seen", m.seen); out.put("starFlag", m.starFlag);
        out.put("taskFlag", m.taskFlag); List<String> labels = new ArrayList<>();
        for (int id : m.labels) { Folder f = users.get(email.toLowerCase(Locale.ROOT)).folders.get(id); labels.add(f == null ? "#" + id : f.name); }
        out.put("labels", labels); out.put("partStat", m.partStat); out.put("recallok", m.recallok);
        List<String> links = new ArrayList<>();
        for (Attach a : m.attachments) if (a.url != null) links.add(a.url);
        out.put("content", m.content); out.put("links", links);
        return out;
    }

    /** Sends a mail from one user to another as mbox:compose does; returns the sender's sent copy's mid. */
    public synchronized String send(String from, String to, String subject, String content) throws Exception {
        JSONObject attrs = new JSONObject().put("id", UUID.randomUUID().toString().replace("-", ""))
                .put("account", from).put("to", to).put("subject", subject).put("content", content);
        return new JSONObject(compose(users.get(from.toLowerCase(Locale.ROOT)), new JSONObject().put("attrs", attrs))).getString("var");
    }

    /** Puts a meeting invitation from an organizer into a user's inbox and returns its mid. */
    public synchronized String invite(String to, String organizer, String subject) {
        String mid = deliver(to, organizer, subject, "<p>" + subject + "</p>");
        find(users.get(to.toLowerCase(Locale.ROOT)), mid).meeting = true;
        return mid;
    }

    /** The names of a user's folders. */
    public synchronized List<String> folderNames(String email) {
        List<String> out = new ArrayList<>();
        for (Folder f : users.get(email.toLowerCase(Locale.ROOT)).folders.values()) out.add(f.name);
        return out;
    }

    /** The subjects of the messages in one folder of a user, newest first. */
    public synchronized List<String> subjects(String email, int fid) {
        List<String> out = new ArrayList<>();
        for (Msg m : sorted(users.get(email.toLowerCase(Locale.ROOT)), fid)) out.add(m.subject);
        return out;
    }

    /** The mids of the messages in one folder of a user, newest first. */
    public synchronized List<String> mids(String email, int fid) {
        List<String> out = new ArrayList<>();
        for (Msg m : sorted(users.get(email.toLowerCase(Locale.ROOT)), fid)) out.add(m.mid);
        return out;
    }

    /** The attachment names of the messages in one folder of a user, newest message first. */
    public synchronized List<String> attachmentNames(String email, int fid) {
        List<String> out = new ArrayList<>();
        for (Msg m : sorted(users.get(email.toLowerCase(Locale.ROOT)), fid)) for (Attach a : m.attachments) out.add(a.fileName);
        return out;
    }

    /** The attachments (name to bytes) of the messages in one folder of a user, newest message first. */
    public synchronized Map<String, byte[]> attachmentData(String email, int fid) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        for (Msg m : sorted(users.get(email.toLowerCase(Locale.ROOT)), fid)) for (Attach a : m.attachments) out.put(a.fileName, a.data);
        return out;
    }

    private Msg newMsg(int fid, String from, String to, String cc, String subject, String content) {
        Msg m = new Msg();
        m.mid = String.format("%08dMID%s", nextMid++, Long.toHexString(System.nanoTime()));
        m.fid = fid; m.from = from; m.to = to; m.cc = cc == null ? "" : cc;
        m.subject = subject == null ? "" : subject; m.content = content == null ? "" : content;
        // The date is the clock's seconds plus the message counter, which keeps dates unique and
        // rising even for several messages made in the same second. For example, the fifth message
        // made at second 1000 is dated 1005. A real server dates a message by when it actually
        // arrives.
        m.receiveDate = System.currentTimeMillis() / 1000 + nextMid; // strictly increasing
        m.sendDate = m.receiveDate;
        m.mailSession = nextSession++;
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        byte[] raw = null;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readBody(ex.getRequestBody());
            String func = q.getOrDefault("func", ex.getRequestURI().getPath());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                if ("attach:upload".equals(func) && type != null && type.contains("boundary=")) {
                    answer = fileUpload(q, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
                } else if ("attach:download".equals(func)) {
                    raw = download(q);
                    answer = raw == null ? fail("FA_ATTACH_NOT_FOUND") : null;
                } else {
                    answer = dispatch(func, q, body);
                }
            }
        } catch (Exception e) {
            answer = "{\"code\":\"FA_BAD_REQUEST\",\"summary\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = raw != null ? raw : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw != null ? "application/octet-stream"
                : answer.startsWith("{") ? "application/json;charset=utf-8" : "text/html;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        byte[] b = bo.toByteArray();
        if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
            ByteArrayOutputStream unz = new ByteArrayOutputStream();
            new GZIPInputStream(new ByteArrayInputStream(b)).transferTo(unz);
            b = unz.toByteArray();
        }
        return b;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    String dispatch(String func, Map<String, String> q, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if ("user:login".equals(func)) return login(parse(text));
        if ("login:sdkLogin".equals(func)) return sdkLogin(q);
        if ("/login/inlogin.action".equals(func) || "login:getMailAuthentication".equals(func)) return login139(func, parse(text));
        if ("scan".equals(func) && q.containsKey("uuid")) {
            qrLogins.put(q.get("uuid"), "");
            return ok(null);
        }
        if ("login".equals(func) && q.containsKey("uuid")) {
            String uuid = q.get("uuid"), email = q.getOrDefault("email", "").toLowerCase(Locale.ROOT);
            if (!qrLogins.containsKey(uuid) || !users.containsKey(email)
                    || !md5(uuid + "CMCC").equals(q.get("skey"))) return fail("FA_QRCODE_INVALID");
            qrLogins.put(uuid, email);
            return ok(null);
        }
        User u = sessions.get(q.get("sid"));
        if (u == null || u.sessionsRefused) return "{\"code\":\"FA_INVALID_SESSION\",\"summary\":\"invalid session\"}";
        if ("attach:upload2".equals(func) || "attach:upload".equals(func)) return upload(u, text);
        JSONObject req = text.startsWith("<") ? parse(text) : new JSONObject();
        return run(u, func, q, req);
    }

    private String run(User u, String func, Map<String, String> q, JSONObject req) throws Exception {
        switch (func) {
            case "app:userDeviceManage": return ok(u.devicesLoggedOut ? "logout" : null);
            case "mbox:getAllFolders": return ok(folders(u));
            case "mbox:searchMessages": return search(u, req);
            case "mbox:getMessageInfo": {
                JSONArray out = new JSONArray();
                for (String mid : strings(req.opt("ids"))) {
                    Msg m = find(u, mid);
                    if (m != null) out.put(header(m));
                }
                return ok(out);
            }
            case "mbox:readMessage": {
                Msg m = find(u, req.optString("mid"));
                if (m == null) return fail("FA_ID_NOT_FOUND");
                if (req.optInt("markRead", 0) == 1) m.seen = true;
                return ok(full(m));
            }
            case "mbox:getComposeId": return ok(UUID.randomUUID().toString().replace("-", ""));
            case "mbox:compose": return compose(u, req);
            case "mbox:restoreDraft": {
                Msg m = find(u, req.optString("mid"));
                if (m == null) return fail("FA_ID_NOT_FOUND");
                JSONObject o = new JSONObject();
                o.put("id", m.composeId == null ? m.mid : m.composeId);
                o.put("account", m.from); o.put("to", m.to); o.put("cc", m.cc); o.put("bcc", m.bcc);
                o.put("subject", m.subject); o.put("content", m.content); o.put("isHtml", 1);
                o.put("attachments", attachments(m));
                return ok(o);
            }
            case "mbox:moveMessages": {
                int to = req.optInt("newFid");
                if (!u.folders.containsKey(to)) return fail("FA_FOLDER_NOT_FOUND");
                for (String mid : strings(req.opt("ids"))) {
                    Msg m = find(u, mid);
                    if (m != null) m.fid = to;
                }
                return ok(null);
            }
            case "mbox:deleteMessages": {
                for (String mid : strings(req.opt("ids"))) u.messages.remove(find(u, mid));
                return ok(null);
            }
            case "mbox:updateMessagesStatus": {
                String type = req.optString("type");
                int value = req.optInt("value");
                List<Msg> target = new ArrayList<>();
                for (String mid : strings(req.opt("ids"))) { Msg m = find(u, mid); if (m != null) target.add(m); }
                for (String s : strings(req.opt("sessionIds")))
                    for (Msg m : u.messages) if (String.valueOf(m.mailSession).equals(s)) target.add(m);
                for (Msg m : target) {
                    switch (type) {
                        case "read": m.seen = value == 0; break; // the client sends 0 to mark read
                        case "starFlag": m.starFlag = value; break;
                        case "replied": m.replied = value; break;
                        case "forwarded": m.forwarded = value; break;
                        case "top": m.top = value; break;
                        default: return fail("FA_INVALID_TYPE");
                    }
                }
                return ok(null);
            }
            case "mbox:setTaskMessages": {
                int value = req.optInt("value");
                for (String mid : strings(req.opt("ids"))) { Msg m = find(u, mid); if (m != null) m.taskFlag = value; }
                return ok(null);
            }
            case "mbox:updateMessagesLabel": {
                String type = req.optString("type");
                int label = req.optInt("labelId");
                for (String mid : strings(req.opt("ids"))) {
                    Msg m = find(u, mid);
                    if (m == null) continue;
                    if ("add".equals(type) && !m.labels.contains(label)) m.labels.add(label);
                    else if ("delete".equals(type)) m.labels.remove(Integer.valueOf(label));
                    else if ("empty".equals(type)) m.labels.clear();
                }
                return ok(null);
            }
            case "mbox:createUserFolder": {
                String name = req.optString("name");
                for (Folder f : u.folders.values()) if (f.name.equals(name)) return fail("FA_NAME_EXISTS");
                Folder f = new Folder();
                f.fid = u.nextFid++; f.name = name; f.type = req.optInt("type", 3);
                f.parentId = req.optInt("parentId"); f.location = req.optInt("location", f.fid);
                f.folderColor = req.optInt("folderColor");
                u.folders.put(f.fid, f);
                return "{\"code\":\"S_OK\",\"var\":" + f.fid + "}";
            }
            case "mbox:updateFolders": {
                Folder f = u.folders.get(req.optInt("fid"));
                if (f == null) return fail("FA_FOLDER_NOT_FOUND");
                if (req.has("name")) {
                    if (f.type == 1) return fail("FA_FORBIDDEN");
                    f.name = req.optString("name");
                }
                if (req.has("location")) f.location = req.optInt("location");
                return ok(null);
            }
            case "mbox:deleteFolders": {
                Folder f = u.folders.get(req.optInt("fid"));
                if (f == null || f.type == 1) return fail("FA_FORBIDDEN");
                u.folders.remove(f.fid);
                u.messages.removeIf(m -> m.fid == f.fid);
                return "{\"code\":\"S_OK\",\"var\":[0]}";
            }
            case "mbox:recallMessage": {
                Msg sent = find(u, req.optString("mid"));
                if (sent == null) return fail("FA_ID_NOT_FOUND");
                JSONObject out = new JSONObject();
                for (String rcpt : strings(req.opt("rcpts"))) {
                    User r = users.get(rcpt.toLowerCase(Locale.ROOT));
                    int type = 0;
                    if (r != null) {
                        for (Iterator<Msg> it = r.messages.iterator(); it.hasNext(); ) {
                            Msg m = it.next();
                            if (sent.composeId != null && sent.composeId.equals(m.composeId) && m.fid == INBOX) {
                                if (!m.seen) { it.remove(); type = 2; }
                                break;
                            }
                        }
                    }
                    out.put(rcpt, type);
                }
                if (out.length() > 0) sent.recallok = 1;
                return ok(out);
            }
            case "mbox:setSessionMode": return ok(null);
            case "mail:getIconInfo": return ok(activity != null ? activity : new JSONObject().put("activityStatus", 0));
            case "user:getInitData": {
                int count = 0, unread = 0; long size = 0;
                for (Msg m : u.messages) { count++; if (!m.seen) unread++; size += m.size(); }
                JSONObject info = new JSONObject();
                info.put("messageCount", count); info.put("unreadMessageCount", unread);
                // sizes in KB, as the app reads them
                info.put("messageSize", size / 1024); info.put("limitMessageSize", 1024L * 1024);
                return ok(new JSONObject().put("messageInfo", info));
            }
            case "attach:refresh": {
                // one mid (ForwardCommonRequest): that message's attachments; mids: one entry a message
                if (req.has("mid")) {
                    Msg m = find(u, req.optString("mid"));
                    return m == null ? fail("FA_ID_NOT_FOUND") : ok(attachments(m));
                }
                JSONArray out = new JSONArray();
                for (String mid : strings(req.opt("mids"))) {
                    Msg m = find(u, mid);
                    if (m != null) out.put(new JSONObject().put("mid", mid).put("attachments", attachments(m)));
                }
                return ok(out);
            }
            case "user:alias": // the local parts of the user's addresses (name and number): the app adds the domain
                return ok(u.mobile.equals(u.trueName) ? new JSONArray().put(u.mobile) : new JSONArray().put(u.trueName).put(u.mobile));
            case "user:getAttrs": return ok(new JSONObject().put("trueName", u.trueName).put("email", u.email));
            case "user:queryRegisterId": return ok(u.email);
            case "global:sequential": {
                JSONArray out = new JSONArray();
                for (Object item : list(req.opt("item"))) {
                    JSONObject it = (JSONObject) item;
                    JSONObject var = it.optJSONObject("var");
                    out.put(new JSONObject(run(u, it.optString("func"), q, var == null ? new JSONObject() : var)));
                }
                return ok(out);
            }
            default:
                return fail("FA_UNKNOWN_FUNC");
        }
    }

    private String login(JSONObject req) throws Exception {
        User u = users.get(req.optString("userId").toLowerCase(Locale.ROOT));
        if (u == null) return "{\"code\":\"FA_MD_UNKNOWN_REGISTERID\",\"summary\":\"user not found\"}";
        String given = req.optString("password");
        if (!given.equals(u.password) && !given.equalsIgnoreCase(md5(u.password))) {
            return "{\"code\":\"FA_INVALID_PASSWORD\",\"summary\":\"invalid password\"}";
        }
        // the user's earlier sessions stay valid, as a mail server keeps those of the user's other clients
        u.sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.sid, u);
        JSONObject var = new JSONObject();
        var.put("sid", u.sid);
        var.put("attrs", "RMKEY=" + Integer.toHexString(u.sid.hashCode()));
        var.put("mobileNumber", u.mobile);
        var.put("corpId", 1);
        var.put("trueName", u.trueName);
        return ok(var);
    }

    /** Serves the calendar (standin.calendar.CalendarServer) on this host, as the app's calendar url names it; it accepts this server's sessions. */
    public standin.calendar.CalendarServer mountCalendar() {
        standin.calendar.CalendarServer calendar = new standin.calendar.CalendarServer(server);
        calendar.setSessionCheck(sid -> { synchronized (this) { return sessions.containsKey(sid) && !sessions.get(sid).sessionsRefused; } });
        return calendar;
    }

    /** The 139 sign-in: the token is checked with the sign-in server, the mailbox is <number>@139.com. */
    private String sdkLogin(Map<String, String> q) throws Exception {
        if (signInServer == null) return fail("S008");
        String form = "passid=" + enc(q.get("passid")) + "&token=" + enc(q.get("token")) + "&nonce=" + enc(q.get("token_cnonce"))
                + "&timestamp=" + enc(q.get("token_timestamp")) + "&machinecode=" + enc(q.get("machinecode"));
        HttpURLConnection c = (HttpURLConnection) new URL(signInServer + "/umc/sdk/tokenVerify").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) { os.write(form.getBytes(StandardCharsets.UTF_8)); }
        JSONObject verified = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!"000".equals(verified.optString("resultcode"))) return fail("S001");
        String number = verified.optString("mobilenumber");
        User u = users.get(number + "@139.com");
        if (u == null) return fail("S002");
        return ok(session139(u, verified.optString("uid"), number));
    }

    /**
     * The 139 middleware sign-in: loginName (the mailbox or its name before @139.com) and
     * loginPassword, answered in JSON; getMailAuthentication takes uid and artifact (the password)
     * and answers in XML.
     */
    private String login139(String func, JSONObject req) throws Exception {
        boolean xml = func.startsWith("login:");
        String name = req.optString(xml ? "uid" : "loginName").toLowerCase(Locale.ROOT);
        User u = users.get(name.contains("@") ? name : name + "@139.com");
        String code = u == null ? "S002" : !u.password.equals(req.optString(xml ? "artifact" : "loginPassword")) ? "S001" : "S_OK";
        JSONObject var = u == null || !code.equals("S_OK") ? null : session139(u, name, u.email.substring(0, u.email.indexOf('@')));
        if (!xml) return new JSONObject(var == null ? fail(code) : ok(var)).put("summary", code).toString();
        StringBuilder sb = new StringBuilder("<object><string name=\"code\">" + code + "</string>");
        for (String key : var == null ? new String[0] : new String[] {"sid", "rmkey", "partid", "trueName", "userNumber"}) {
            sb.append("<string name=\"").append(key).append("\">").append(var.optString(key)).append("</string>");
        }
        return sb.append("</object>").toString();
    }

    /** Opens a session for the 139 mailbox and gives the login answer's var. */
    private JSONObject session139(User u, String uin, String number) throws JSONException {
        u.sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.sid, u);
        JSONObject var = new JSONObject();
        var.put("uin", uin).put("userNumber", "86" + number).put("partid", "1");
        var.put("sid", u.sid).put("rmkey", Integer.toHexString(u.sid.hashCode())).put("maildomain", "139.com");
        var.put("prov", 1).put("areacode", 10).put("serviceItem", "0010").put("cardType", 1).put("serviceIds", "")
                .put("serviceitems", "0010").put("defaultSender", 0).put("lastlogintime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("lastloginip", "127.0.0.1").put("userLevel", "1").put("levelimg", "").put("effectIntergal", 0)
                .put("weathercode", 0).put("userType", 1).put("userAttrType", 0).put("trueName", u.trueName);
        var.put("aliases", new JSONObject().put("aliasName", u.email).put("alaisFetion", u.email));
        var.put("configs", new JSONArray());
        return var;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private String compose(User u, JSONObject req) throws Exception {
        JSONObject a = req.optJSONObject("attrs");
        if (a == null) return fail("FA_INVALID_PARAMETER");
        String composeId = a.optString("id", null);
        String from = a.optString("account", u.email);
        if ("save".equals(req.optString("action"))) {
            Msg d = null;
            for (Msg m : u.messages) if (m.fid == DRAFTS && composeId != null && composeId.equals(m.composeId)) d = m;
            if (d == null) { d = newMsg(DRAFTS, from, "", "", "", ""); u.messages.add(d); }
            d.to = a.optString("to"); d.cc = a.optString("cc"); d.bcc = a.optString("bcc");
            d.subject = a.optString("subject"); d.content = a.optString("content"); d.composeId = composeId; d.seen = true;
            return ok(d.mid);
        }
        // an answer to a meeting invitation (sendWay 5) records the answer on the invitation
        JSONObject meetingAttr = a.optJSONObject("meetingAttr");
        if (meetingAttr != null) {
            Msg invitation = find(u, meetingAttr.optString("uid"));
            if (invitation == null || !invitation.meeting) return fail("FA_ID_NOT_FOUND");
            invitation.partStat = meetingAttr.optInt("partStat");
        }
        String to = a.optString("to"), cc = a.optString("cc"), bcc = a.optString("bcc");
        List<Attach> att = new ArrayList<>();
        for (Object o : list(a.opt("attachments"))) {
            JSONObject entry = (JSONObject) o;
            Attach up = u.uploads.containsKey(entry.optString("fileId")) ? u.uploads.get(entry.optString("fileId")) : stored(u, entry.optString("fileId"));
            if ("url".equals(entry.optString("type"))) {
                up = new Attach();
                up.fileId = UUID.randomUUID().toString().replace("-", "");
                up.fileName = entry.optString("fileName"); up.url = entry.optString("url");
            }
            if (up != null) att.add(up);
        }
        Msg sent = null;
        if (a.optInt("saveSentCopy", 1) == 1) {
            sent = newMsg(SENT, from, to, cc, a.optString("subject"), a.optString("content"));
            sent.bcc = bcc; sent.seen = true; sent.composeId = composeId; sent.attachments.addAll(att);
            u.messages.add(sent);
        }
        u.messages.removeIf(m -> m.fid == DRAFTS && composeId != null && composeId.equals(m.composeId));
        for (String rcpt : addresses(to + "," + cc + "," + bcc)) {
            User r = users.get(rcpt);
            // A recipient without a mailbox in this server's memory is skipped, so mail to any
            // outside address only leaves the sender's sent copy (when saveSentCopy is 1). A real
            // mail server would instead pass such mail on for delivery to that address's own
            // server.
            if (r == null) continue;
            Msg in = newMsg(INBOX, from, to, cc, a.optString("subject"), a.optString("content"));
            in.composeId = composeId; in.attachments.addAll(att);
            if (sent != null) in.mailSession = sent.mailSession;
            r.messages.add(in);
        }
        return ok(sent == null ? "" : sent.mid);
    }

    private String upload(User u, String body) throws Exception {
        Map<String, String> parts = new LinkedHashMap<>();
        for (String chunk : body.split("--[^\\n]*\\n")) {
            int nameAt = chunk.indexOf("name=\"");
            if (nameAt < 0) continue;
            int end = chunk.indexOf('"', nameAt + 6);
            String name = chunk.substring(nameAt + 6, end);
            int valueAt = chunk.indexOf("\n\n", end);
            parts.put(name, valueAt < 0 ? "" : chunk.substring(valueAt + 2).replaceAll("\\n+$", ""));
        }
        Attach at = new Attach();
        at.fileId = UUID.randomUUID().toString().replace("-", "");
        at.fileName = parts.getOrDefault("Filename", parts.getOrDefault("url", "file"));
        // the file is fetched from the url the form names, with its type
        HttpURLConnection c = (HttpURLConnection) new URL(parts.getOrDefault("url", "")).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            at.data = in.readAllBytes();
        }
        if (c.getContentType() != null) at.contentType = c.getContentType();
        u.uploads.put(at.fileId, at);
        JSONObject var = new JSONObject();
        var.put("code", "S_OK");
        var.put("varObj", new JSONObject().put("fileId", at.fileId).put("fileName", at.fileName).put("fileSize", at.data.length));
        return ok(var);
    }

    /**
     * attach:upload as HttpFileUploadUtil posts it (a multipart file part); the answer is the page
     * text the uploader reads: return_obj={"code":"S_OK","var":{"fileId":...}};
     */
    private String fileUpload(Map<String, String> q, byte[] body, String boundary) throws Exception {
        User u = sessions.get(q.get("sid"));
        if (u == null) return "return_obj={\"code\":\"FA_INVALID_SESSION\"};";
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Attach at = null;
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            at = new Attach();
            at.fileId = UUID.randomUUID().toString().replace("-", "");
            at.fileName = new String(part.substring(nameAt + 10, part.indexOf('"', nameAt + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            at.data = data.getBytes(StandardCharsets.ISO_8859_1);
            u.uploads.put(at.fileId, at);
        }
        if (at == null) return "return_obj={\"code\":\"FA_NO_FILE\"};";
        JSONObject var = new JSONObject().put("fileId", at.fileId).put("fileName", at.fileName).put("fileSize", at.data.length);
        return "<script>var return_obj=" + new JSONObject().put("code", "S_OK").put("var", var) + ";</script>";
    }

    private byte[] download(Map<String, String> q) {
        User u = sessions.get(q.get("sid"));
        if (u == null) return null;
        Msg m = find(u, q.get("mid"));
        if (m == null) return null;
        for (Attach a : m.attachments) {
            if (a.fileName.equals(q.get("name")) || a.fileId.equals(q.get("offset"))) return a.data;
        }
        return null;
    }

    private String search(User u, JSONObject req) throws Exception {
        int fid = req.optInt("fid", 0);
        List<Msg> ms = sorted(u, fid);
        JSONObject flags = req.optJSONObject("flags");
        List<Integer> labels = new ArrayList<>();
        for (String s : strings(req.opt("label"))) labels.add(Integer.parseInt(s));
        List<Object> conds = list(req.opt("condictions"));
        List<Msg> out = new ArrayList<>();
        for (Msg m : ms) {
            if (fid == 0 && labels.isEmpty() && m.fid == DELETED) continue;
            if (!labels.isEmpty() && !m.labels.containsAll(labels)) continue;
            if (flags != null) {
                if (flags.optInt("read", 0) == 1 && m.seen) continue; // read=1 asks for unread mail only
                if (flags.optInt("attached", 0) == 1 && m.attachments.isEmpty()) continue;
                if (flags.optInt("starFlag", 0) == 1 && m.starFlag != 1) continue;
                if (flags.optInt("taskFlag", 0) == 1 && m.taskFlag != 1) continue;
            }
            if (!matches(m, conds)) continue;
            out.add(m);
        }
        int unread = 0;
        for (Msg m : out) if (!m.seen) unread++;
        int start = Math.max(1, req.optInt("start", 1)) - 1;
        int total = req.optInt("total", 0);
        int endAt = total <= 0 ? out.size() : Math.min(out.size(), start + total);
        String fields = req.optString("filterFields", "");
        JSONArray var = new JSONArray();
        for (int i = start; i < endAt; i++) {
            JSONObject h = header(out.get(i));
            if (!fields.isEmpty()) {
                JSONObject f = new JSONObject();
                for (String k : fields.split(",")) if (h.has(k)) f.put(k, h.get(k));
                h = f;
            }
            var.put(h);
        }
        JSONObject r = new JSONObject();
        r.put("code", "S_OK");
        r.put("var", var);
        r.put("stats", new JSONObject().put("messageCount", out.size()).put("unreadMessageCount", unread));
        return r.toString();
    }

    /** Text conditions (contains) are alternatives; date conditions must all hold. */
    private static boolean matches(Msg m, List<Object> conds) {
        boolean sawText = false, textHit = false;
        for (Object o : conds) {
            JSONObject c = (JSONObject) o;
            String field = c.optString("field"), op = c.optString("operator"), value = c.optString("value");
            if ("contains".equals(op)) {
                sawText = true;
                String hay = "from".equals(field) ? m.from : "to".equals(field) ? m.to
                        : "subject".equals(field) ? m.subject : "content".equals(field) ? m.content : "";
                if (hay.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))) textHit = true;
                continue;
            }
            if (!"receiveDate".equals(field) || "null".equals(value)) continue;
            long v = Long.parseLong(value);
            boolean ok = "LT".equals(op) ? m.receiveDate < v : "LE".equals(op) ? m.receiveDate <= v
                    : "GT".equals(op) ? m.receiveDate > v : "GE".equals(op) ? m.receiveDate >= v : m.receiveDate == v;
            if (!ok) return false;
        }
        return !sawText || textHit;
    }

    private List<Msg> sorted(User u, int fid) {
        List<Msg> ms = new ArrayList<>();
        for (Msg m : u.messages) if (fid == 0 || m.fid == fid) ms.add(m);
        ms.sort((a, b) -> Long.compare(b.receiveDate, a.receiveDate));
        return ms;
    }

    private JSONArray folders(User u) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Folder f : u.folders.values()) {
            int count = 0, unread = 0; long size = 0;
            for (Msg m : u.messages) if (m.fid == f.fid) { count++; size += m.size(); if (!m.seen) unread++; }
            JSONObject o = new JSONObject();
            o.put("fid", f.fid); o.put("name", f.name); o.put("type", f.type); o.put("parentId", f.parentId);
            o.put("location", f.location); o.put("folderColor", f.folderColor);
            o.put("stats", new JSONObject().put("messageCount", count).put("unreadMessageCount", unread)
                    .put("messageSize", size).put("unreadMessageSize", 0).put("attachmentNum", 0));
            arr.put(o);
        }
        return arr;
    }

    private static JSONObject header(Msg m) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("mid", m.mid); o.put("fid", m.fid);
        JSONObject f = new JSONObject();
        f.put("read", m.seen ? 1 : 0); f.put("starFlag", m.starFlag); f.put("replied", m.replied);
        f.put("forwarded", m.forwarded); f.put("taskFlag", m.taskFlag); f.put("top", m.top);
        f.put("attached", m.attachments.isEmpty() ? 0 : 1); f.put("recallok", m.recallok);
        o.put("flags", f);
        o.put("subject", m.subject); o.put("receiveDate", m.receiveDate); o.put("sendDate", m.sendDate);
        o.put("from", m.from); o.put("to", m.to); o.put("cc", m.cc); o.put("size", m.size());
        o.put("attachmentNum", m.attachments.size()); o.put("mailSession", m.mailSession);
        // the subscription platform's senders ("..._cmpost@139.com") are flagged as subscription mail
        o.put("subscriptionFlag", m.from.toLowerCase(Locale.ROOT).endsWith("_cmpost@139.com") ? 1 : 0);
        o.put("label", new JSONArray(m.labels));
        if (m.meeting) {
            o.put("meetingAttr", new JSONObject().put("uid", m.mid).put("partStat", m.partStat).put("location", "")
                    .put("meetingStart", m.sendDate).put("meetingEnd", m.sendDate + 3600));
        }
        String text = m.content.replaceAll("<[^>]*>", "");
        o.put("summary", text.length() > 100 ? text.substring(0, 100) : text);
        return o;
    }

    private static JSONObject full(Msg m) throws JSONException {
        JSONObject o = header(m);
        o.put("account", m.from); o.put("bcc", m.bcc);
        o.put("html", new JSONObject().put("content", m.content).put("contentType", "text/html"));
        o.put("text", new JSONObject().put("content", m.content.replaceAll("<[^>]*>", "")).put("contentType", "text/plain"));
        o.put("attachments", attachments(m));
        o.put("headers", new JSONObject().put("Subject", m.subject).put("From", m.from).put("To", m.to).put("Cc", m.cc));
        return o;
    }

    private static JSONArray attachments(Msg m) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Attach a : m.attachments) {
            arr.put(new JSONObject().put("fileId", a.fileId).put("fileName", a.fileName).put("type", a.url == null ? "attach" : "url").put("url", a.url)
                    .put("contentType", a.contentType).put("fileSize", a.data.length).put("fileRealSize", a.data.length)
                    .put("fileOffSet", 0).put("encoding", 0));
        }
        return arr;
    }

    /** An attachment of one of the user's messages, by its file id (a forward sends it by that id). */
    private static Attach stored(User u, String fileId) {
        for (Msg m : u.messages) for (Attach a : m.attachments) if (a.fileId.equals(fileId)) return a;
        return null;
    }

    /** Attaches a file to one of a user's messages, as its sender attached it. */
    public synchronized void attach(String email, String mid, String name, byte[] data) {
        Attach a = new Attach();
        a.fileId = UUID.randomUUID().toString().replace("-", "");
        a.fileName = name; a.data = data;
        find(users.get(email.toLowerCase(Locale.ROOT)), mid).attachments.add(a);
    }

    private Msg find(User u, String mid) {
        for (Msg m : u.messages) if (m.mid.equals(mid)) return m;
        return null;
    }

    private static List<String> addresses(String list) {
        List<String> out = new ArrayList<>();
        for (String part : list.split("[,;]")) {
            String p = part.trim();
            int lt = p.indexOf('<'), gt = p.indexOf('>');
            if (lt >= 0 && gt > lt) p = p.substring(lt + 1, gt);
            p = p.replace("\"", "").trim().toLowerCase(Locale.ROOT);
            if (p.contains("@") && !out.contains(p)) out.add(p);
        }
        return out;
    }

    private static String ok(Object var) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", "S_OK");
        if (var != null) o.put("var", var);
        return o.toString();
    }

    /** The email a QR-code web login was confirmed for, "" if only scanned, null if unknown. */
    public synchronized String qrLoginOf(String uuid) {
        return qrLogins.get(uuid);
    }

    private static String fail(String code) {
        return "{\"code\":\"" + code + "\",\"summary\":\"" + code + "\"}";
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---------------------------------------------------------------- request XML

    /** Reads the RequestBuilder XML (object/array/string/int nodes) into JSON values. */
    static JSONObject parse(String xml) throws Exception {
        if (xml.isEmpty()) return new JSONObject();
        xml = xml.replaceFirst("^<\\?xml[^>]*>", "").trim();
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setCoalescing(true);
        Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Object v = value(d.getDocumentElement());
        return v instanceof JSONObject ? (JSONObject) v : new JSONObject();
    }

    private static Object value(Element e) throws JSONException {
        String tag = e.getTagName();
        if ("object".equals(tag)) {
            JSONObject o = new JSONObject();
            for (Element c : children(e)) {
                String name = c.getAttribute("name");
                Object v = value(c);
                Object old = o.opt(name);
                // the same name twice: keep a filled array over a bare one, merge objects
                if (old instanceof JSONArray && ((JSONArray) old).length() > 0 && v instanceof JSONArray && ((JSONArray) v).length() == 0) continue;
                if (old instanceof JSONObject && v instanceof JSONObject) {
                    for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                        String k = it.next();
                        ((JSONObject) old).put(k, ((JSONObject) v).get(k));
                    }
                    continue;
                }
                o.put(name, v);
            }
            return o;
        }
        if ("array".equals(tag)) {
            JSONArray a = new JSONArray();
            for (Element c : children(e)) a.put(value(c));
            return a;
        }
        return e.getTextContent();
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) out.add((Element) nl.item(i));
        return out;
    }

    private static List<Object> list(Object v) {
        List<Object> out = new ArrayList<>();
        if (v instanceof JSONArray) for (int i = 0; i < ((JSONArray) v).length(); i++) out.add(((JSONArray) v).opt(i));
        return out;
    }

    private static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        for (Object o : list(v)) out.add(String.valueOf(o));
        return out;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        MailApiServer s = start("127.0.0.1", port);
        for (int i = 1; i < args.length; i++) {
            int at = args[i].lastIndexOf(':');
            s.addUser(args[i].substring(0, at), args[i].substring(at + 1));
        }
        if (args.length < 2) {
            s.addUser("alice@mail.corp.example", "secret");
            s.addUser("bob@mail.corp.example", "secret");
            s.deliver("alice@mail.corp.example", "bob@mail.corp.example", "Welcome", "<p>Hello Alice</p>");
        }
        System.out.println("mail HTTP API stand-in on http://127.0.0.1:" + s.getPort() + "/RmWeb/mail");
    }
}
