/*
 * Stand-in for the address-book servers the app calls (they can't be had here):
 *  - the mail server's address-book funcs:  /s?func=corp:accessListQuery | addr:* | suite:mix_search | global:sequential,
 *    and its sign-in /RmWeb/mail?func=user:login that the address-book screens call first
 *  - the contacts service:                  /webmail/service/contacts?func=addr:*Smap* | searchAddrUser | getUserMobile | getUidMobile
 *  - addrapi:  /QueryIncrementContacts /QueryDeletedContacts /QueryVip /QueryGroup /GetUserAddrJsonData
 *  - addrsvr:  /addrsvr/AddGroupList /DelGroupList /QueryVip /QueryContactsAndGroup /QueryUserInfo
 *  - avatars:  /avatar/<serialId>.png
 *  - the feedback center's access check on the contact server: /feedBackUser/data.do?func=feedback:checkUserPower,
 *    per user: the request's Cookie tells the user (this server's logins, or the mail stand-in's through `sessions`)
 * It keeps the enterprise (corp, departments, users) and the personal address book (groups, contacts,
 * deleted contacts, VIPs) in memory and computes every answer from the request, in the formats the
 * app's parsers read (JSON {"code":"S_OK","var":...} on the mail server, XML / "Resp=" JSON on addrapi/addrsvr).
 * startTls() adds an https listener with the same answers (the app calls some addrsvr funcs over https only),
 * on a self-signed key for 127.0.0.1 made with the JDK's keytool; certificate() is what a client must trust.
 * Own-written, JDK only (com.sun.net.httpserver).
 */
package standin.addressbook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AddressBookServer {

    /** Enterprise department. */
    public static class Dept {
        public final String id, parentId, name, mailGroup;
        Dept(String id, String parentId, String name, String mailGroup) {
            this.id = id; this.parentId = parentId; this.name = name; this.mailGroup = mailGroup;
        }
    }

    /** Enterprise user. */
    public static class User {
        public final String id, name, email, mobile, position, deptId;
        public final long modifySeq;
        User(String id, String name, String email, String mobile, String position, String deptId, long modifySeq) {
            this.id = id; this.name = name; this.email = email; this.mobile = mobile;
            this.position = position; this.deptId = deptId; this.modifySeq = modifySeq;
        }
    }

    /** Personal contact (field letters as the app's ContactInfoBean: c name, y email, p mobile). */
    public static class Linkman {
        public String serialId, name, email, mobile, createTime, modifyTime;
        public long seq;
        public final Set<String> groups = new LinkedHashSet<String>();
    }

    /**
     * This stub has a single enterprise with id 1, which every signed-in user gets (user:login
     * reports it as corpId), whereas a real mail server answers each account with its own company.
     */
    public static final String CORP_ID = "1";
    public final String corpName;
    public long structModifySeq = 1;
    public final List<Dept> depts = new ArrayList<Dept>();
    public final List<User> users = new ArrayList<User>();
    public final Map<String, String> groups = new LinkedHashMap<String, String>();     // group id -> name
    public final Map<String, Linkman> linkmen = new LinkedHashMap<String, Linkman>(); // serial id -> contact
    public final List<String[]> deleted = new ArrayList<String[]>();                   // {serialId, time, seq}
    public final Set<String> vips = new LinkedHashSet<String>();                        // serial ids
    public final String vipGroupId = "9000";
    /** The users (emails) whom feedback:checkUserPower lets into the feedback center. */
    public final Set<String> feedbackUsers = new LinkedHashSet<String>();
    /** The user signed in with a request's Cookie: this server's own logins, or a run sets the mail stand-in's. */
    public java.util.function.Function<String, String> sessions;
    private final Map<String, String> logins = new LinkedHashMap<String, String>(); // cookie -> email
    private int nextId = 100;
    private long clock = 0;

    private final HttpServer server;
    private HttpsServer tls;
    private X509Certificate certificate;

    public AddressBookServer(int port) throws IOException {
        corpName = "Example Corp";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                AddressBookServer.this.handle(ex);
            }
        });
    }

    public AddressBookServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        if (tls != null) tls.stop(0);
    }

    /** Starts the https listener (port 0) and returns its host:port. */
    public String startTls() throws Exception {
        File file = File.createTempFile("addressbook", ".p12");
        file.delete();
        String pass = "standin";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, pass.toCharArray());
        }
        file.delete();
        certificate = (X509Certificate) ks.getCertificate("standin");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                AddressBookServer.this.handle(ex);
            }
        });
        tls.start();
        return "127.0.0.1:" + tls.getAddress().getPort();
    }

    /** The https listener's certificate (after startTls). */
    public X509Certificate certificate() {
        return certificate;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** host:port to put in the account's contact-server setting. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    // ---------------------------------------------------------------- data

    public synchronized Dept addDept(String parentId, String name) {
        Dept d = new Dept(String.valueOf(nextId++), parentId, name, "dept" + nextId + "@corp.example");
        depts.add(d);
        structModifySeq++;
        return d;
    }

    public synchronized User addUser(String deptId, String name, String email, String mobile, String position) {
        User u = new User(String.valueOf(nextId++), name, email, mobile, position, deptId, ++structModifySeq);
        users.add(u);
        return u;
    }

    public synchronized String addGroup(String name) {
        String id = String.valueOf(nextId++);
        groups.put(id, name);
        return id;
    }

    public synchronized Linkman addLinkman(String name, String email, String mobile, String groupId) {
        Linkman l = new Linkman();
        l.serialId = String.valueOf(nextId++);
        l.name = name;
        l.email = email;
        l.mobile = mobile == null ? "" : mobile;
        touch(l);
        l.createTime = l.modifyTime;
        if (groupId != null && groups.containsKey(groupId)) {
            l.groups.add(groupId);
        }
        linkmen.put(l.serialId, l);
        return l;
    }

    public synchronized void deleteLinkman(String serialId) {
        if (linkmen.remove(serialId) != null) {
            long seq = ++clock;
            deleted.add(new String[] { serialId, time(seq), String.valueOf(seq) });
            vips.remove(serialId);
        }
    }

    /** Marks a change: the next tick of the server clock becomes the contact's modify time. */
    private void touch(Linkman l) {
        l.seq = ++clock;
        l.modifyTime = time(l.seq);
    }

    /** yyyy-MM-dd HH:mm:ss, the format the app parses; one second per change from 2026-01-01 00:00:00. */
    private static String time(long seq) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(1767225600000L + seq * 1000L));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = readBody(ex.getRequestBody());
        String func = query.get("func");
        try {
            if (path.startsWith("/avatar/")) {
                // Every /avatar/ path gets the same 1x1 grey PNG, whatever serial id or user
                // number it names, whereas the real servers serve that contact's or user's own
                // picture.
                send(ex, 200, "image/png", png());
                return;
            }
            String answer;
            synchronized (this) {
                answer = answer(path, func, body, ex.getRequestHeaders().getFirst("Cookie"));
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "unknown api".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = answer.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
                send(ex, 200, type, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Apart from feedback:checkUserPower, no answer here looks at the Cookie, so every call is
     * served as if signed in, whereas the real servers turn away requests that carry no valid
     * session.
     */
    String answer(String path, String func, String body, String cookie) {
        if (path.endsWith("/QueryIncrementContacts")) return queryIncrementContacts(body);
        if (path.endsWith("/QueryDeletedContacts")) return queryDeletedContacts(body);
        if (path.endsWith("/QueryGroup")) return queryGroup();
        if (path.endsWith("/QueryVip")) return queryVip();
        if (path.endsWith("/GetUserAddrJsonData")) return "GetUserAddrDataResp=" + userAddrJsonData();
        if (path.endsWith("/AddGroupList")) return vipChange(body, true);
        if (path.endsWith("/DelGroupList")) return vipChange(body, false);
        if (path.endsWith("/QueryContactsAndGroup")) return queryContactsAndGroup(body);
        if (path.endsWith("/QueryUserInfo")) return queryUserInfo(body);
        if (func == null) return null;
        if (func.equals("user:login")) {
            String user = xmlField(body, "userId");
            // The stub accepts any non-empty userId with any non-empty password, never checking
            // the password as a real mail server does, and it reports the userId itself as
            // trueName.
            if (user == null || user.length() == 0 || xmlField(body, "password") == null || xmlField(body, "password").length() == 0) {
                return json(obj("code", "FA_INVALID_PASSWORD", "summary", "wrong user or password"));
            }
            String sid = "sid" + (nextId++);
            logins.put("RMKEY=" + sid, user);
            User known = userByEmail(user);
            return json(obj("code", "S_OK", "var", obj("sid", sid, "attrs", "RMKEY=" + sid, "mobileNumber", known == null ? "" : known.mobile,
                    "corpId", Integer.parseInt(CORP_ID), "trueName", user)));
        }
        if (func.equals("feedback:checkUserPower")) {
            String user = sessions != null ? sessions.apply(cookie) : logins.get(cookie);
            return ok(user != null && feedbackUsers.contains(user.toLowerCase()) ? "true" : "false");
        }
        if (func.equals("corp:accessListQuery")) {
            Map<String, Object> corp = obj("corpId", CORP_ID, "corpName", corpName, "struct_modify_seq", structModifySeq);
            return json(obj("code", "S_OK", "var", list(corp), "deptSortType", 0, "userSortType", 0));
        }
        if (func.equals("addr:corpQuery") || func.equals("addr:externalCorpQuery")) {
            return ok(obj("corp_id", CORP_ID, "corp_name", corpName, "struct_modify_seq", structModifySeq));
        }
        if (func.equals("addr:listDeptUserInfo") || func.equals("addr:listDepts")) return listDepts(body);
        if (func.equals("addr:searchUsers")) return searchUsers(body);
        if (func.equals("addr:userHistoryQuery") || func.equals("addr:externalUserHistoryQuery")) return ok(new ArrayList<Object>());
        if (func.equals("addr:linkmanQuery")) return linkmanQuery();
        if (func.equals("addr:synLinkmanQuery")) return synLinkmanQuery(body);
        if (func.equals("addr:groupQuery")) return groupQuery();
        if (func.equals("addr:groupAdmin")) return groupAdmin(body);
        if (func.equals("addr:linkmanAdmin")) return linkmanAdmin(body);
        if (func.equals("global:sequential")) return sequential(body);
        if (func.equals("addr:listSmapDeptAndUser")) return listSmapDeptAndUser(body);
        if (func.equals("addr:searchAddrUser")) return searchAddrUser(body);
        if (func.equals("suite:mix_search")) return mixSearch(body);
        if (func.equals("addr:getUserMobile") || func.equals("addr:getUidMobile")) {
            User u = userByEmail(jsonField(body, "email"));
            return u == null ? json(obj("code", "FA_NO_USER")) : ok(u.mobile);
        }
        if (func.equals("addr:getSmapUserDept")) { // the user's own department
            User u = userByEmail(jsonField(body, "email"));
            Dept d = u == null ? null : dept(u.deptId);
            return d == null ? json(obj("code", "FA_NO_USER")) : ok(obj("groupId", d.id, "groupName", d.name));
        }
        if (func.equals("addr:listSmapParentDept")) { // the departments from the top down to the user's own
            User u = userByEmail(jsonField(body, "userUid"));
            List<Object> path2 = new ArrayList<Object>();
            for (Dept d = u == null ? null : dept(u.deptId); d != null; d = dept(d.parentId)) {
                path2.add(0, obj("corp_id", Integer.parseInt(CORP_ID), "id", d.id, "mail_group_id", d.mailGroup, "name", d.name,
                        "number_id", d.id, "parent_id", d.parentId));
            }
            return ok(obj("deptList", path2));
        }
        return null;
    }

    // ---- enterprise

    private String listDepts(String body) {
        int start = intValue(xmlField(body, "dept_start"), 0);
        List<Object> list = new ArrayList<Object>();
        for (int i = start; i < depts.size() && i < start + 100; i++) {
            Dept d = depts.get(i);
            list.add(obj("id", d.id, "name", d.name, "parent_id", d.parentId, "dept_count", childCount(d.id),
                    "user_count", usersIn(d.id).size(), "sort_seq", i, "auto_mail_group", d.mailGroup,
                    "name_first_char", d.name.substring(0, 1).toLowerCase(), "name_full_char", d.name.toLowerCase()));
        }
        return ok(obj("dept_count", depts.size(), "deptList", list));
    }

    private String searchUsers(String body) {
        long fromSeq = intValue(xmlField(body, "start_modify_seq"), 0);
        List<Object> list = new ArrayList<Object>();
        for (User u : users) {
            if (u.modifySeq >= fromSeq) {
                list.add(obj("id", u.id, "uin", u.id, "firstName", u.name, "secondName", "", "nameFullChar",
                        u.name.toLowerCase(), "nameFirstChar", u.name.substring(0, 1).toLowerCase(), "telephone", "",
                        "email", u.email, "imagePath", "", "position", u.position, "dept_id", list(Integer.parseInt(u.deptId)),
                        "modify_seq", u.modifySeq, "sort_seq", u.modifySeq,
                        "mobile_number_desc", list(obj("mobile_number", u.mobile))));
            }
        }
        return json(obj("code", "S_OK", "employee_count", list.size(), "var", list));
    }

    private String listSmapDeptAndUser(String body) {
        String deptId = jsonField(body, "deptId");
        if (deptId == null || deptId.length() == 0) deptId = "0";
        List<Object> ds = new ArrayList<Object>();
        for (Dept d : depts) {
            if (d.parentId.equals(deptId)) {
                ds.add(obj("corp_id", Integer.parseInt(CORP_ID), "id", d.id, "mail_group_id", d.mailGroup, "name", d.name,
                        "number_id", d.id, "parent_id", d.parentId));
            }
        }
        List<Object> us = new ArrayList<Object>();
        for (User u : usersIn(deptId)) {
            us.add(obj("uid", u.id, "name", u.name, "email", u.email));
        }
        return ok(obj("deptList", ds, "userList", us));
    }

    private String searchAddrUser(String body) {
        String key = jsonField(body, "keyword");
        int total = intValue(jsonField(body, "total"), 50);
        List<Object> list = new ArrayList<Object>();
        for (User u : users) {
            if (list.size() < total && matches(key, u.name, u.email)) {
                Dept d = dept(u.deptId);
                list.add(obj("name", u.name, "email", u.email, "deptName", d == null ? "" : d.name,
                        "deptFullName", deptPath(d)));
            }
        }
        return ok(list);
    }

    private String mixSearch(String body) {
        String key = jsonField(body, "keyword");
        if (key == null) key = jsonField(body, "true_name");
        if (key == null) key = xmlField(body, "content");
        int total = intValue(jsonField(body, "total"), intValue(xmlField(body, "total"), 50));
        List<Object> list = new ArrayList<Object>();
        for (User u : users) {
            if (list.size() < total && matches(key, u.name, u.email)) {
                list.add(obj("id", Integer.parseInt(u.deptId), "type", 3, "first_name", u.name, "email", u.email,
                        "mobile", u.mobile, "position", u.position));
            }
        }
        return ok(list);
    }

    // ---- personal address book on the mail server

    private String linkmanQuery() {
        List<Object> list = new ArrayList<Object>();
        for (Linkman l : linkmen.values()) {
            list.add(obj("id", l.serialId, "uin", l.serialId, "sort_seq", 0, "email", list(l.email),
                    "group_id", l.groups.toString().replace(" ", ""), "image_path", "", "last_contact_time", l.modifyTime,
                    "first_name", l.name, "second_name", "", "name_first_char", l.name.substring(0, 1).toLowerCase(),
                    "name_full_char", l.name.toLowerCase(), "telephone", "", "bak_str_01", "",
                    "mobile_number_desc", list(obj("mobile_number", l.mobile))));
        }
        return ok(list);
    }

    /** Phone-contact backup: contacts changed since start_modify_seq, deleted ones with delete_flag 1. */
    private String synLinkmanQuery(String body) {
        long since = intValue(xmlField(body, "start_modify_seq"), 0);
        List<Object> list = new ArrayList<Object>();
        for (Linkman l : linkmen.values()) {
            long seq = l.seq;
            if (seq <= since) continue;
            // Nickname, birthday, memo, company, position and home address are always empty here
            // because linkmanAdmin stores none of them, whereas the real backup returns what was
            // saved for the contact.
            list.add(obj("id", Integer.parseInt(l.serialId), "email", list(obj("name", l.email)), "telephone", l.mobile,
                    "mobile_number_desc", list(obj("mobile_number", l.mobile)), "first_name", l.name, "nickname", "",
                    "birthday", "", "memo", "", "company_name", "", "position", "", "home_address", "",
                    "modify_seq", seq, "delete_flag", 0));
        }
        for (String[] d : deleted) {
            long seq = Long.parseLong(d[2]);
            if (seq <= since) continue;
            list.add(obj("id", Integer.parseInt(d[0]), "telephone", "", "first_name", "", "nickname", "", "birthday", "",
                    "memo", "", "company_name", "", "position", "", "home_address", "", "modify_seq", seq, "delete_flag", 1));
        }
        return ok(list);
    }

    private String groupQuery() {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> g : groups.entrySet()) {
            list.add(obj("id", g.getKey(), "name", g.getValue(), "linkman_count", membersOf(g.getKey()).size()));
        }
        return ok(list);
    }

    private String groupAdmin(String body) {
        String op = xmlField(body, "opType");
        String name = xmlField(body, "group_name");
        String id = xmlField(body, "group_id");
        if ("add".equals(op)) {
            if (name == null || name.trim().length() == 0 || groups.containsValue(name)) return json(obj("code", "FA_GROUP_NAME"));
            return ok(obj("group_id", addGroup(name)));
        }
        if (id == null || !groups.containsKey(id)) return json(obj("code", "FA_NO_GROUP"));
        if ("delete".equals(op)) {
            groups.remove(id);
            for (Linkman l : linkmen.values()) l.groups.remove(id);
        } else {
            groups.put(id, name);
        }
        return ok(obj("group_id", id));
    }

    private String linkmanAdmin(String body) {
        String op = xmlField(body, "opType");
        String id = xmlField(body, "id");
        String name = xmlField(body, "first_name");
        String email = arrayFirst(body, "email");
        String mobile = arrayFirst(body, "mobile_number");
        String group = arrayFirst(body, "group_id");
        if ("delete".equals(op)) {
            if (!linkmen.containsKey(id)) return json(obj("code", "FA_NO_LINKMAN"));
            deleteLinkman(id);
            return ok(obj("id", id));
        }
        // Only first_name and the first item of the email, mobile_number and group_id arrays are
        // kept, and all other contact fields the request carries are dropped; the real address
        // book stores a contact's further addresses and details.
        if (name == null || name.trim().length() == 0 || email == null || !email.contains("@")) {
            return json(obj("code", "FA_INVALID_PARAMETER"));
        }
        Linkman l = linkmen.get(id);
        if (l == null) {
            l = addLinkman(name, email, mobile, group);
        } else {
            l.name = name;
            l.email = email;
            l.mobile = mobile == null ? "" : mobile;
            touch(l);
            if (group != null && groups.containsKey(group)) {
                l.groups.clear();
                l.groups.add(group);
            }
        }
        return ok(obj("id", l.serialId));
    }

    /** global:sequential carrying addr:groupMemberAdmin items (move a contact between groups). */
    private String sequential(String body) {
        // The pattern only matches addr:groupMemberAdmin items whose linkman_list holds exactly
        // one id. Any other item in the batch is skipped without an error, and an unknown id stops
        // the loop after the earlier items were already applied. A real global:sequential call
        // runs every item it is given.
        Matcher m = Pattern.compile("<string name=\"opType\">(\\w+)</string>\\s*<array name=\"linkman_list\">\\s*<int>(-?\\d+)</int>\\s*</array>\\s*<int name=\"group_id\">(-?\\d+)</int>").matcher(body);
        while (m.find()) {
            Linkman l = linkmen.get(m.group(2));
            if (l == null) return json(obj("code", "FA_NO_LINKMAN"));
            if ("delete".equals(m.group(1))) l.groups.remove(m.group(3));
            else if (groups.containsKey(m.group(3))) l.groups.add(m.group(3));
            touch(l);
        }
        return ok(new ArrayList<Object>());
    }

    // ---- addrapi / addrsvr

    private String queryIncrementContacts(String body) {
        String since = xmlTag(body, "ModifyTime");
        int start = intValue(xmlTag(body, "Start"), 0);
        int end = intValue(xmlTag(body, "End"), Integer.MAX_VALUE);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><QueryIncrementContactsResp><rm>successful</rm>");
        int index = -1;
        for (Linkman l : linkmen.values()) {
            if (since != null && since.length() > 0 && l.modifyTime.compareTo(since) < 0) continue;
            index++;
            if (index < start || index >= end) continue;
            sb.append("<ci>").append(tag("sd", l.serialId)).append(tag("c", l.name)).append(tag("y", l.email))
                    .append(tag("p", l.mobile)).append(tag("cte", l.createTime)).append(tag("mte", l.modifyTime))
                    .append(tag("b8", "/avatar/" + l.serialId + ".png"))
                    .append(tag("gd", join(l.groups))).append("</ci>");
        }
        return sb.append("</QueryIncrementContactsResp>").toString();
    }

    private String queryDeletedContacts(String body) {
        String since = xmlTag(body, "ModifyTime");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><QueryDeletedContactsResp><ResultCode>0</ResultCode><ResultMsg>successful</ResultMsg>");
        for (String[] d : deleted) {
            if (since != null && since.length() > 0 && d[1].compareTo(since) < 0) continue;
            sb.append("<QueryDeletedContactsInfo>").append(tag("SerialId", d[0])).append("</QueryDeletedContactsInfo>");
        }
        return sb.append("</QueryDeletedContactsResp>").toString();
    }

    private String queryGroup() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><QueryGroupResp><ResultCode>0</ResultCode><ResultMsg>successful</ResultMsg>");
        for (Map.Entry<String, String> g : groups.entrySet()) {
            sb.append("<GroupInfo>").append(tag("GroupId", g.getKey())).append(tag("GroupName", g.getValue()))
                    .append(tag("CntNum", String.valueOf(membersOf(g.getKey()).size()))).append("</GroupInfo>");
        }
        return sb.append("</QueryGroupResp>").toString();
    }

    private String queryVip() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><QueryVipResp><ResultCode>0</ResultCode><ResultMsg>successful</ResultMsg>");
        sb.append(tag("VipId", vipGroupId));
        for (String sd : vips) {
            Linkman l = linkmen.get(sd);
            if (l != null) {
                sb.append("<VipInfo>").append(tag("SerialId", sd)).append(tag("FamilyEmail", l.email))
                        .append(tag("BusinessEmail", " ")).append(tag("OtherEmail", " ")).append("</VipInfo>");
            }
        }
        return sb.append("</QueryVipResp>").toString();
    }

    private String vipChange(String body, boolean add) {
        String code = "0";
        Matcher m = Pattern.compile("<SerialId>\\s*([^<\\s]+)\\s*</SerialId>|<ContactId>\\s*([^<\\s]+)\\s*</ContactId>").matcher(body);
        int n = 0;
        while (m.find()) {
            String sd = m.group(1) != null ? m.group(1) : m.group(2);
            for (String one : sd.split(",")) {
                if (!linkmen.containsKey(one)) code = "21";
                else if (add) vips.add(one);
                else vips.remove(one);
                n++;
            }
        }
        if (n == 0) code = "21";
        String root = add ? "AddGroupListResp" : "DelGroupListResp";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">" + tag("ResultCode", code)
                + tag("ResultMsg", "0".equals(code) ? "successful" : "failed") + "</" + root + ">";
    }

    /** Answered through the app's BaseRequestControl: JSON with ResultCode and the contact in ContactInfoBean fields under ContactsInfo. */
    private String queryContactsAndGroup(String body) {
        String sd = xmlTag(body, "SerialId");
        Linkman l = sd == null ? null : linkmen.get(sd);
        if (l == null) {
            return json(obj("ResultCode", "21", "ResultMsg", "no such contact"));
        }
        return json(obj("ResultCode", "0", "ResultMsg", "successful", "ContactsInfo", list(obj("sd", l.serialId, "c", l.name,
                "y", l.email, "p", l.mobile, "gd", join(l.groups), "b8", "/avatar/" + l.serialId + ".png", "cte", l.createTime, "mte", l.modifyTime))));
    }

    /** The signed-in user's own profile; its avatar is served under /avatar/. */
    private String queryUserInfo(String body) {
        // Any non-empty UserNumber gets a profile that holds only that number and an avatar path,
        // and no user is looked up, whereas the real server answers with that user's stored
        // profile.
        String number = xmlTag(body, "UserNumber");
        if (number == null || number.length() == 0) {
            return "QueryUserInfoResp=" + json(obj("ResultCode", "21", "ResultMsg", "no user number"));
        }
        return "QueryUserInfoResp=" + json(obj("ResultCode", "0", "ResultMsg", "successful",
                "UserInfo", list(obj("UserNumber", number, "b8", "/avatar/user" + number + ".png"))));
    }

    private String userAddrJsonData() {
        List<Object> contacts = new ArrayList<Object>();
        List<Object> groupList = new ArrayList<Object>();
        for (Linkman l : linkmen.values()) {
            String gd = join(l.groups);
            contacts.add(obj("sd", l.serialId, "c", l.name, "y", l.email, "p", l.mobile, "z", "",
                    "b3", l.name.substring(0, 1).toUpperCase(), "d2", l.name.toLowerCase(), "d3", l.name.substring(0, 1).toLowerCase(),
                    "gd", gd, "cte", l.createTime, "mte", l.modifyTime));
            for (String g : l.groups) groupList.add(obj("sd", l.serialId, "gd", g));
        }
        List<Object> gs = new ArrayList<Object>();
        Map<String, Object> members = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> g : groups.entrySet()) {
            List<Object> ids = new ArrayList<Object>(membersOf(g.getKey()));
            gs.add(obj("gd", g.getKey(), "gn", g.getValue(), "cn", String.valueOf(ids.size())));
            members.put(g.getKey(), ids);
        }
        return json(obj("ResultCode", "0", "Contacts", contacts, "Group", gs, "GroupMember", members,
                "GroupList", groupList, "Vip", list(obj("vipc", join(vips)))));
    }

    // ---------------------------------------------------------------- helpers

    private Dept dept(String id) {
        for (Dept d : depts) if (d.id.equals(id)) return d;
        return null;
    }

    private String deptPath(Dept d) {
        StringBuilder sb = new StringBuilder();
        for (; d != null; d = dept(d.parentId)) sb.insert(0, sb.length() == 0 ? d.name : d.name + "/");
        return sb.toString();
    }

    private int childCount(String id) {
        int n = 0;
        for (Dept d : depts) if (d.parentId.equals(id)) n++;
        return n;
    }

    private List<User> usersIn(String deptId) {
        List<User> list = new ArrayList<User>();
        for (User u : users) if (u.deptId.equals(deptId)) list.add(u);
        return list;
    }

    private User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(String.valueOf(email)) || u.id.equals(email)) return u;
        return null;
    }

    private List<String> membersOf(String groupId) {
        List<String> ids = new ArrayList<String>();
        for (Linkman l : linkmen.values()) if (l.groups.contains(groupId)) ids.add(l.serialId);
        return ids;
    }

    private static boolean matches(String key, String name, String email) {
        if (key == null || key.length() == 0) return false;
        key = key.toLowerCase();
        return name.toLowerCase().contains(key) || email.toLowerCase().contains(key);
    }

    private static String join(Iterable<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) sb.append(sb.length() == 0 ? "" : ",").append(s);
        return sb.toString();
    }

    private static int intValue(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim().replace("\"", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Value of <string|int|number name="key">value</...> in the mail server's XML requests. */
    static String xmlField(String body, String key) {
        Matcher m = Pattern.compile("<(?:string|int|number|boolean) name=\"" + Pattern.quote(key) + "\">(.*?)</").matcher(body);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    /** First item of <array name="key"><string>v</string>...</array>. */
    static String arrayFirst(String body, String key) {
        Matcher m = Pattern.compile("<array name=\"" + Pattern.quote(key) + "\">\\s*<(?:string|int)>(.*?)</", Pattern.DOTALL).matcher(body);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    /** Text of <Tag>value</Tag> in the addrapi/addrsvr XML requests. */
    static String xmlTag(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    /** Value of "key":value in the flat JSON request bodies. */
    static String jsonField(String body, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(body);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String unescape(String s) {
        if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) return s.substring(9, s.length() - 3);
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** An element with text; an empty value is left out, as the real server does (the app's parsers read each child's text). */
    private static String tag(String name, String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : items) l.add(o);
        return l;
    }

    private static String ok(Object var) {
        return json(obj("code", "S_OK", "var", var));
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<Object>) o) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return m;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    /** A 1x1 grey PNG (avatar). */
    private static byte[] png() {
        int[] b = { 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 0x49, 0x48, 0x44, 0x52, 0, 0, 0, 1, 0, 0, 0, 1,
                8, 0, 0, 0, 0, 0x3A, 0x7E, 0x9B, 0x55, 0, 0, 0, 0x0A, 0x49, 0x44, 0x41, 0x54, 0x78, 0x9C, 0x63, 0x68, 0, 0, 0,
                0x82, 0, 0x81, 0x77, 0xCD, 0x72, 0xB6, 0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, 0xAE, 0x42, 0x60, 0x82 };
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) out[i] = (byte) b[i];
        return out;
    }

    /** Sample data for a manual run: one company with two departments and a small personal address book. */
    public AddressBookServer seed() {
        Dept sales = addDept("0", "Sales");
        Dept dev = addDept("0", "Development");
        addUser(sales.id, "Alice Wang", "alice@corp.example", "13800000001", "Manager");
        addUser(dev.id, "Bob Li", "bob@corp.example", "13800000002", "Engineer");
        String friends = addGroup("Friends");
        addGroup("Colleagues");
        Linkman carol = addLinkman("Carol", "carol@example.com", "13900000003", friends);
        vips.add(carol.serialId);
        return this;
    }

    /** java standin.addressbook.AddressBookServer [port]  -- serves the sample data on 127.0.0.1 until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AddressBookServer s = new AddressBookServer(port).seed().start();
        System.out.println("address-book stand-in on http://" + s.getHost() + "/");
    }
}
