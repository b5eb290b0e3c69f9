/*
 * Starts the mail stand-ins for a run on loopback: the mail HTTP API stand-in (MailApiServer) and
 * GreenMail as the IMAP and SMTP server, with the same users on both.
 * java -cp target/test-classes:target/classes:<test class path> standin.mail.MailServers [httpPort imapPort smtpPort]
 */
package standin.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailServers {

    /**
     * The arguments are optional ports, taken by position: one argument "9090" gives HTTP 9090,
     * IMAP 3143 and SMTP 3025. An argument that is not a number stops the run with
     * NumberFormatException.
     */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 3143,
                args.length > 2 ? Integer.parseInt(args[2]) : 3025);
    }

    public static MailApiServer start(int http, int imap, int smtp) throws Exception {
        String[][] users = {{"alice@mail.corp.example", "alice", "secret"}, {"bob@mail.corp.example", "bob", "secret"}};

        MailApiServer api = MailApiServer.start("127.0.0.1", http);
        GreenMail mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        for (String[] u : users) {
            api.addUser(u[0], u[2]);
            mail.setUser(u[0], u[1], u[2]);
        }
        api.deliver(users[0][0], users[1][0], "Welcome", "<p>Hello Alice</p>");
        System.out.println("mail HTTP API: store URI http://127.0.0.1:" + api.getPort() + "/RmWeb/mail::::<email>::::<password>");
        System.out.println("IMAP: imap://PLAIN:<login>:<password>@127.0.0.1:" + imap + "/  SMTP: smtp://<login>:<password>:PLAIN@127.0.0.1:" + smtp);
        System.out.println("users: alice/bob @mail.corp.example, password secret (IMAP/SMTP logins alice, bob)");
        // The GreenMail instance stays local, so only the API server is handed back to the caller.
        return api;
    }
}
