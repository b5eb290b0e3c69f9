/*
 * Stand-in for the unified sign-in (UMC) server that mail139.umcsdk.UMCSDK talks to at
 * <server>/umc/sdk/<call>. It is not the real service: a plain loopback server on the JDK's
 * com.sun.net.httpserver that keeps registered numbers, passwords, SMS codes, artifacts and
 * issued keys (ks) in memory and computes every answer from the request. Requests are
 * form-encoded POSTs, answers the JSON the SDK's receivers read ({"resultcode":"000",...}).
 * SMS codes are not sent anywhere: they are printed and can be read with
 * GET /umc/sdk/sms?msisdn=<number>.
 *
 * Start: java -cp target/classes standin.umc.UmcServer [port] [number:password ...]
 * The app reaches it through the SDK's server setting (SharedPreferences "umcsdk_config",
 * key "server", e.g. http://127.0.0.1:<port>).
 */
package standin.umc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the sign-in flow from in-memory maps under the instance lock. getSmsCode stores a six-digit
 * code per number for five minutes, register and resetPassword consume it, and login checks either
 * that code (logintype 2) or the password before handing out a one-use artifact. getKs trades the
 * artifact for a key ks, a hash of passid, device id, a nonce and IMSI, kept per passid for thirty
 * days; tokenVerify then expects the SHA-256 hex of ks, nonce, timestamp and machine code. A
 * password reset drops the number's key, and an unknown call gets 404.
 */
public class UmcServer {
    static final long SMS_LIFETIME = 5 * 60 * 1000L;
    static final long KS_LIFETIME = 30L * 24 * 60 * 60 * 1000L;

    static class User { String msisdn; String password; String passid; String uid; String userid; }
    static class Sms { String code; long expires; }
    static class Key { String ks; long expires; User user; }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersByPassid = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, User> artifacts = new HashMap<>();
    private final Map<String, Key> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private HttpServer server;

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/umc/sdk/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized void addUser(String msisdn, String password) {
        User u = new User();
        u.msisdn = msisdn;
        u.password = password;
        // Ids start at 1000 and rise by one per user, so the first user gets passid 1000, uid
        // u1000 and userid id1000.
        u.passid = String.valueOf(nextId++);
        u.uid = "u" + u.passid;
        u.userid = "id" + u.passid;
        users.put(msisdn, u);
        usersByPassid.put(u.passid, u);
    }

    /** The last SMS code sent to the number, or null. */
    public synchronized String smsCode(String msisdn) {
        Sms s = sms.get(msisdn);
        return s == null ? null : s.code;
    }

    private void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/umc/sdk/".length());
        String body;
        int status = 200;
        if ("GET".equals(ex.getRequestMethod()) && "sms".equals(call)) {
            String code = smsCode(parse(ex.getRequestURI().getRawQuery()).get("msisdn"));
            body = code == null ? "" : code;
        } else {
            Map<String, String> p = parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                body = answer(call, p);
            }
            if (body == null) { status = 404; body = ""; }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String answer(String call, Map<String, String> p) {
        String msisdn = p.getOrDefault("msisdn", "");
        User user = users.get(msisdn);
        switch (call) {
            case "getSmsCode": {
                if (!msisdn.matches("\\d{11}")) return json("102", "invalid number");
                Sms s = new Sms();
                s.code = String.format("%06d", random.nextInt(1000000));
                s.expires = System.currentTimeMillis() + SMS_LIFETIME;
                sms.put(msisdn, s);
                System.out.println("[umc stand-in] SMS to " + msisdn + ": " + s.code);
                return json("000", "sent");
            }
            case "register": {
                String err = checkSms(msisdn, p.get("smscode"));
                if (err != null) return err;
                if (user != null) return json("201", "number already registered");
                if (p.getOrDefault("password", "").length() < 6) return json("105", "password too short");
                addUser(msisdn, p.get("password"));
                sms.remove(msisdn);
                return json("000", "registered", "passid", users.get(msisdn).passid, "expandparams", "");
            }
            case "login": {
                if (user == null) return json("206", "no such user");
                if ("2".equals(p.get("logintype"))) {
                    String err = checkSms(msisdn, p.get("password"));
                    if (err != null) return err;
                    sms.remove(msisdn);
                } else if (!user.password.equals(p.get("password"))) {
                    return json("210", "wrong password");
                }
                String artifact = hex(16);
                artifacts.put(artifact, user);
                return json("000", "ok", "passid", user.passid, "mobilenumber", user.msisdn, "uid", user.uid,
                        "userid", user.userid, "artifact", artifact, "expandparams", "");
            }
            case "getKs": {
                User u = artifacts.remove(p.getOrDefault("artifact", ""));
                if (u == null) return json("107", "invalid artifact");
                String nonce = hex(8);
                String hashType = random.nextBoolean() ? "1" : "2";
                String msg = u.passid + p.getOrDefault("deviceid", "") + nonce + p.getOrDefault("imsi", "");
                Key k = new Key();
                k.ks = digest("1".equals(hashType) ? "MD5" : "SHA-256", msg);
                k.expires = System.currentTimeMillis() + KS_LIFETIME;
                k.user = u;
                keys.put(u.passid, k);
                return json("000", "ok", "passid", u.passid, "mobilenumber", u.msisdn,
                        "emailaddress", u.msisdn + "@139.com", "hashtype", hashType, "nonce", nonce,
                        "expiretime", String.valueOf(k.expires), "uid", u.uid);
            }
            case "tokenVerify": {
                Key k = keys.get(p.getOrDefault("passid", ""));
                if (k == null || k.expires < System.currentTimeMillis()) return json("212", "no valid ks");
                String expected = digest("SHA-256", k.ks + p.get("nonce") + p.get("timestamp") + p.get("machinecode"));
                if (!expected.equals(p.get("token"))) return json("213", "token invalid");
                return json("000", "ok", "passid", k.user.passid, "mobilenumber", k.user.msisdn, "uid", k.user.uid,
                        "expandparams", "");
            }
            case "resetPassword": {
                if (user == null) return json("206", "no such user");
                String err = checkSms(msisdn, p.get("smscode"));
                if (err != null) return err;
                String pwd = p.getOrDefault("password", "");
                if (pwd.length() < 6) return json("105", "password too short");
                if (pwd.equals(user.password)) return json("110", "same as the old password");
                user.password = pwd;
                sms.remove(msisdn);
                keys.remove(user.passid);
                return json("000", "password changed");
            }
            default:
                return null;
        }
    }

    private String checkSms(String msisdn, String code) {
        Sms s = sms.get(msisdn);
        // A wrong code is reported before an expired one, so an expired but correct code gives 103
        // and any mismatch gives 104.
        if (s == null || code == null || !s.code.equals(code)) return json("104", "wrong sms code");
        if (s.expires < System.currentTimeMillis()) return json("103", "sms code expired");
        return null;
    }

    private static String json(String resultCode, String desc, String... kv) {
        StringBuilder sb = new StringBuilder("{\"resultcode\":\"").append(resultCode).append("\",\"desc\":\"")
                .append(desc).append('"');
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(",\"").append(kv[i]).append("\":\"").append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append('"');
        }
        return sb.append('}').toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String digest(String algorithm, String msg) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(msg.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        UmcServer s = new UmcServer();
        for (int i = 1; i < args.length; i++) {
            String[] np = args[i].split(":", 2);
            if (np.length == 2) s.addUser(np[0], np[1]);
        }
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("UMC sign-in stand-in on http://127.0.0.1:" + port + "/umc/sdk/");
    }
}
