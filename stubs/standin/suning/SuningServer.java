/*
 * Stand-in for the Suning mail bill service that lib.suning's managers call at
 * http://<host>/bill/s?func=bill:checkPhone|getVerifyCode|activate|getBalance (host
 * mail.10035.com.cn, changed through the app's "server_hosts" setting). It is not the real
 * service: a plain loopback server on the JDK's com.sun.net.httpserver that keeps phone numbers
 * with their service passwords, activated mail accounts, captcha sessions and monthly bills in
 * memory and computes every answer from the request, as the JSON the screens read
 * ({"code":"S_OK"|"FAIL"|"PHONE_EXIST"|"CODE_ERRO"|"USERID_IS_EXIST",...}). A captcha is a small
 * PNG; its code is printed and can be read with GET /bill/code?session=<cookie value>.
 *
 * Start: java -cp target/classes standin.suning.SuningServer [port] [phone:servicePassword ...]
 */
package standin.suning;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers bill calls from in-memory maps under one lock: the func query parameter picks the call,
 * while phone, code and account fields come from the form body. getVerifyCode stores a random
 * four-digit code under a new random session id sent as the BILLSESSION cookie, and activate
 * succeeds only when that cookie's stored code matches, removing it either way so each code works
 * once. Activation ties one mail account to one phone, and getBalance needs a non-empty sid and a
 * known email before it returns the bill kept under email/month. The captcha picture is always the
 * same grey image.
 */
public class SuningServer {
    static final String DOMAIN = "@10035.com.cn";

    static class Phone { String servicePassword; String account; }

    private final Map<String, Phone> phones = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JSONObject> bills = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bill/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public synchronized void addPhone(String phone, String servicePassword) {
        Phone p = new Phone();
        p.servicePassword = servicePassword;
        phones.put(phone, p);
    }

    /** A phone number already activated with a mail account ("alias@10035.com.cn"). */
    public synchronized void addAccount(String phone, String servicePassword, String email, String mailPassword) {
        addPhone(phone, servicePassword);
        phones.get(phone).account = email;
        accounts.put(email, mailPassword);
    }

    /** The mail password of an activated account ("alias@10035.com.cn"), or null. */
    public synchronized String accountPassword(String email) {
        return accounts.get(email);
    }

    /** The code of the captcha last handed to a session, or null. */
    public synchronized String captcha(String session) {
        return captchas.get(session);
    }

    /** The last captcha handed out, or null. */
    public synchronized String lastCaptcha() {
        return last;
    }

    private String last;

    /** Puts an item on an account's bill of a month (yyyyMM); the totals follow the items. */
    public synchronized void addBillItem(String email, String month, String item, String fee) throws JSONException {
        JSONObject bill = bills.get(email + "/" + month);
        if (bill == null) {
            bill = new JSONObject();
            bill.put("billCycle", new JSONArray().put(month));
            bill.put("beginTime", new JSONArray().put(month + "01"));
            bill.put("endTime", new JSONArray().put(month + "28"));
            bill.put("billingDetails", new JSONArray().put(new JSONObject().put("billingDetail", new JSONArray())));
            bills.put(email + "/" + month, bill);
        }
        bill.getJSONArray("billingDetails").getJSONObject(0).getJSONArray("billingDetail")
                .put(new JSONObject().put("itemName", new JSONArray().put(item)).put("originFee", new JSONArray().put(fee)));
        long total = 0;
        JSONArray items = bill.getJSONArray("billingDetails").getJSONObject(0).getJSONArray("billingDetail");
        for (int i = 0; i < items.length(); i++) {
            total += Math.round(Double.parseDouble(items.getJSONObject(i).getJSONArray("originFee").getString(0)) * 100);
        }
        String sum = String.format("%d.%02d", total / 100, total % 100);
        bill.put("payFee", new JSONArray().put(sum));
        bill.put("unpayFee", new JSONArray().put(sum));
        bill.put("discountFee", new JSONArray().put("0.00"));
        bill.put("otherPayFee", new JSONArray().put("0.00"));
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(in);
        Map<String, String> f = form(new String(in.toByteArray(), StandardCharsets.UTF_8));
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String session = null;
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            if (c.trim().startsWith("BILLSESSION=")) session = c.trim().substring(12);
        }
        byte[] out;
        String type = "application/json;charset=utf-8";
        synchronized (this) {
            String func = q.get("func");
            if (ex.getRequestURI().getPath().equals("/bill/code")) {
                out = String.valueOf(captchas.get(q.get("session"))).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if ("bill:getVerifyCode".equals(func)) {
                String s = Long.toHexString(random.nextLong());
                String code = String.format("%04d", random.nextInt(10000));
                captchas.put(s, code);
                last = code;
                System.out.println("captcha " + s + ": " + code);
                ex.getResponseHeaders().add("Set-Cookie", "BILLSESSION=" + s + "; Path=/bill");
                out = png();
                type = "image/png";
            } else {
                try {
                    out = answer(func, q, f, session).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    out = ("{\"code\":\"FA_BAD_REQUEST\",\"summary\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String func, Map<String, String> q, Map<String, String> f, String session) throws JSONException {
        JSONObject r = new JSONObject();
        if ("bill:checkPhone".equals(func)) {
            Phone p = phones.get(f.get("phoneNum"));
            if (p == null || !p.servicePassword.equals(f.get("password"))) return r.put("code", "FAIL");
            return r.put("code", p.account != null ? "PHONE_EXIST" : "S_OK");
        }
        if ("bill:activate".equals(func)) {
            String code = session == null ? null : captchas.remove(session);
            if (code == null || !code.equals(f.get("code"))) return r.put("code", "CODE_ERRO");
            Phone p = phones.get(f.get("phoneNum"));
            if (p == null || p.account != null) return r.put("code", "FAIL");
            String email = f.get("mailAccount") + DOMAIN;
            if (accounts.containsKey(email)) return r.put("code", "USERID_IS_EXIST");
            accounts.put(email, f.get("mailPwd"));
            p.account = email;
            return r.put("code", "S_OK");
        }
        if ("bill:getBalance".equals(func)) {
            if (q.get("sid") == null || q.get("sid").isEmpty() || !accounts.containsKey(f.get("email"))) {
                return r.put("code", "FA_INVALID_SESSION");
            }
            JSONObject bill = bills.get(f.get("email") + "/" + f.get("month"));
            if (bill == null) return r.put("code", "FAIL").put("summary", "no bill");
            return r.put("code", "S_OK").put("var", new JSONObject().put("busiInfo", bill));
        }
        return r.put("code", "FA_UNKNOWN_FUNC");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** A 16x8 grey PNG: the captcha picture (its code is kept on the server). */
    private static byte[] png() throws IOException {
        int w = 16, h = 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w * 3; x++) raw.write(0xC0);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    public static void main(String[] args) throws IOException {
        SuningServer s = new SuningServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        for (int i = 1; i < args.length; i++) {
            String[] pp = args[i].split(":", 2);
            if (pp.length == 2) s.addPhone(pp[0], pp[1]);
        }
        System.out.println("Suning bill stand-in on http://127.0.0.1:" + port + "/bill/s");
    }
}
