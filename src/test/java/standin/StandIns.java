/*
 * Starts every stand-in server on loopback for a run of the app (see README, "Stand-ins"):
 * the mail HTTP API with GreenMail's IMAP/SMTP, the address book, the net disk (on the mail HTTP
 * port), the sign-in (UMC) server, the Suning bill server, the calendar and the upgrade/log server
 * (also on the mail HTTP port).
 */
package standin;

public class StandIns {

    public static void main(String[] args) throws Exception {
        // The mail server's HTTP server is reused below: the net-disk and upgrade handlers are
        // mounted on it instead of getting ports of their own.
        standin.mail.MailApiServer api = standin.mail.MailServers.start(8080, 3143, 3025);
        // the app finds the enterprise drive, the log collection and the user guide at the account's HTTP host
        new standin.netdisk.NetDiskServer(api.getHttpServer());
        // Seeded with contacts before it starts, on port 8081.
        standin.addressbook.AddressBookServer contacts = new standin.addressbook.AddressBookServer(8081).seed().start();
        // Maps a mail session cookie to its user, so address-book checks see the user signed in to
        // mail.
        contacts.sessions = api::userOfCookie; // the feedback centre's check tells the user by the mail session
        System.out.println("address-book stand-in on http://" + contacts.getHost() + "/");
        // Started through its main, with its port and one user given as number:password.
        standin.umc.UmcServer.main(new String[]{"8083", "13800138000:secret1"});
        standin.suning.SuningServer.main(new String[]{"8092"});
        standin.calendar.CalendarServer.main(new String[]{"8095"});
        standin.upgrade.UpgradeServer upgrade = new standin.upgrade.UpgradeServer(8096);
        // Mounted on the mail HTTP server before the upgrade server itself starts.
        upgrade.mountOn(api.getHttpServer());
        upgrade.start();
    }
}
