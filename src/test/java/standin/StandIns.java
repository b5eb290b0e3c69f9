/*
 * Starts every stand-in server on loopback for a run of the app (see README, "Stand-ins"):
 * the mail HTTP API with GreenMail's IMAP/SMTP, the address book, the net disk, the sign-in (UMC)
 * server, the Suning bill server, the calendar and the upgrade/log server.
 */
package standin;

public class StandIns {

    public static void main(String[] args) throws Exception {
        standin.mail.MailServers.main(new String[]{"8080", "3143", "3025"});
        standin.addressbook.AddressBookServer.main(new String[]{"8081"});
        standin.netdisk.NetDiskServer.main(new String[]{"8082"});
        standin.umc.UmcServer.main(new String[]{"8083", "13800138000:secret1"});
        standin.suning.SuningServer.main(new String[]{"8092"});
        standin.calendar.CalendarServer.main(new String[]{"8095"});
        standin.upgrade.UpgradeServer.main(new String[]{"8096"});
    }
}
