/*
 * Exercises NetDiskActivity under Robolectric against one NetDiskServer, which is started for the
 * whole class on a MailApiServer's HTTP server. Each test gets a fresh account whose store URI
 * points at that server. Tests put files on the drive, build the screen from the intent a caller
 * fired, and wait with await, which idles the main looper until a condition holds or 20 s pass.
 * shown reads the file names out of the list's adapter. The send test goes through real compose
 * sends and checks the links the mail server received. The share and picker tests read bytes back
 * from the server to check the upload and the picked link.
 */
package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.attachment.AttachMentFragment;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.mail.MailApiServer;
import standin.netdisk.NetDiskServer;

/**
 * Net-disk screens: N1 browsing the enterprise drive from the More tab (a file tapped opens in a
 * viewer) and the personal disk from compose's attachment picker (picking a file gives its link), N7 a drive file sent by mail as a
 * link (the next mail goes without it), N8 a file shared from another app.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskScreensTest {
    private static final String EMAIL = "screens@corp.example";
    /**
     * Shared by all tests and stopped once in stopServer, so checks at the drive root use contains
     * rather than exact lists.
     */
    private static NetDiskServer server;
    private Context context;
    private Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        // as StandIns runs it: on the mail stand-in's server, the host of the account's drive
        server = new NetDiskServer(MailApiServer.start("127.0.0.1", 0).getHttpServer());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(context);
        account = prefs.newAccount();
        account.setEmail(EMAIL);
        // The account's drive lives on the class server's base URL.
        account.setStoreUri(server.baseUrl() + "/webmail");
        account.save(prefs);
        // Saves login data for EMAIL through LibCommon, so the screens find a session for the
        // account.
        LibCommon.saveLoginStringValue(context, EMAIL, "mailsid1,rmkey=k1");
    }

    @After
    public void forgetSentLinks() {
        // a link picked outside compose (the picker test) stays in the app-wide lists until a mail is sent
        ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.clear();
        ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.clear();
    }

    /**
     * Polls the condition, idling the main looper between tries so posted callbacks run, and
     * sleeps 20 ms so background threads can progress. It fails after 20 s. An exception thrown by
     * the condition ends the test.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The names are sorted so callers can compare them with fixed lists. A null adapter gives an
     * empty list, which lets await poll before the first load.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((NetDiskFileItem) adapter.getItem(i)).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void theMoreTabOpensTheDriveAndAFolderOpensOnTap() throws Exception {
        // putDrive returns the created entry's id. Called with null content, the result serves
        // here as the folder that q1.txt goes into.
        String sub = server.putDrive(server.driveRootId(), "plans", null);
        server.putDrive(server.driveRootId(), "notes.txt", new byte[]{1});
        server.putDrive(sub, "q1.txt", new byte[]{2, 3});
        Activity more = Robolectric.buildActivity(Activity.class).setup().get();
        // The More tab's entry point fires an intent on the caller, and the screen is built from
        // that intent.
        NetDiskActivity.redirectToNetDiskActivity(more, account);
        Intent intent = shadowOf(more).getNextStartedActivity();
        final NetDiskActivity screen = Robolectric.buildActivity(NetDiskActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        await("the drive's root", () -> shown(list).containsAll(java.util.Arrays.asList("notes.txt", "plans")));

        // Searches for the plans row by name. It keeps -1 if the row is missing, and the later
        // click would then fail.
        int plans = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("plans".equals(((NetDiskFileItem) list.getAdapter().getItem(i)).getName())) {
                plans = i;
            }
        }
        // Tapping a folder replaces the list with its contents.
        list.performItemClick(null, plans, plans);
        await("the folder", () -> shown(list).equals(Collections.singletonList("q1.txt")));
        // Back returns to the parent folder instead of closing the screen, as the check of plans
        // shows.
        screen.onBackPressed();
        assertTrue(shown(list).contains("plans"));
    }

    @Test
    public void aDriveFileTappedOpensInAViewer() throws Exception {
        byte[] data = "agenda".getBytes(StandardCharsets.UTF_8);
        server.putDrive(server.driveRootId(), "agenda.txt", data);
        Activity more = Robolectric.buildActivity(Activity.class).setup().get();
        NetDiskActivity.redirectToNetDiskActivity(more, account);
        final NetDiskActivity screen = Robolectric.buildActivity(NetDiskActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        await("the drive's root", () -> shown(list).contains("agenda.txt"));
        for (int i = 0; i < list.getCount(); i++) {
            if ("agenda.txt".equals(((NetDiskFileItem) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        // The file is fetched before the viewer starts. peekNextStartedActivity polls without
        // using up the intent that is read next.
        await("the viewer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme()); // a file URI throws FileUriExposedException on a device
        // The content URI has to resolve through the app's provider to exactly the stored bytes.
        assertArrayEquals(data, readAll(context.getContentResolver().openInputStream(viewer.getData())));
    }

    @Test
    public void aDriveFileSentAsMailArrivesWithItsLinkAndTheNextMailWithout() throws Exception {
        byte[] data = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        server.putDrive(server.driveRootId(), "minutes.txt", data);
        // A second mail server, separate from the one hosting the drive, receives the sent mails.
        // It is stopped in the finally block.
        MailApiServer mail = MailApiServer.start("127.0.0.1", 0);
        OpenScreens screens = new OpenScreens();
        try {
            mail.addUser("dan@vendor.example", "secret");
            mail.addUser("bob@vendor.example", "secret");
            // the vendor domain's drive host, pointed at the stand-in
            context.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.vendor.example", server.baseUrl().substring("http://".length())).commit();
            Preferences prefs = Preferences.getPreferences(context);
            Account dan = prefs.newAccount();
            dan.setEmail("dan@vendor.example");
            dan.setStoreUri("http://127.0.0.1:" + mail.getPort() + "/RmWeb/mail::::dan@vendor.example::::secret");
            dan.save(prefs);
            // Made the current account, so the Accounts home opens on dan.
            prefs.setCurrentAccount(dan);
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            Accounts.listAccounts(caller, true);
            Accounts home = screens.start(Accounts.class, shadowOf(caller).getNextStartedActivity());
            // Waits until the home has signed dan in, so the drive requests carry a session.
            await("the mail sign-in", () -> !LibCommon.isNevelLogin(context, "dan@vendor.example"));

            NetDiskActivity.redirectToNetDiskActivity(home, dan);
            final NetDiskActivity screen = screens.start(NetDiskActivity.class, shadowOf(home).getNextStartedActivity());
            final ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
            await("the drive's root", () -> shown(list).contains("minutes.txt"));
            int row = shown(list).indexOf("minutes.txt");
            // the row's menu: view, save, send as attachment, move, delete
            list.getAdapter().getView(row, null, list).findViewById(R.id.next_img).performClick();
            // The row menu shows as a popup window, reached through the application shadow.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((ListView) menu.getContentView().findViewById(R.id.lv_attachment_opt_list)).performItemClick(null, 2, 2);
            // Position 2 of the menu, send as attachment, opens compose once the link is ready.
            await("the compose screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
            MessageCompose compose = screens.start(MessageCompose.class, shadowOf(screen).getNextStartedActivity());
            // The first child of the attachment list shows the link: the file name, then a newline
            // and the URL, as the endsWith check below requires.
            String link = ((TextView) ((ViewGroup) compose.findViewById(R.id.compose_attachment_list)).getChildAt(0)).getText().toString();
            assertTrue(link.startsWith("minutes.txt"));
            sendToBob(compose, "Minutes");
            await("the mail with the link", () -> mail.subjects("bob@vendor.example", MailApiServer.INBOX).contains("Minutes"));
            // The state of Bob's first inbox message holds, under "links", the drive links that
            // were sent with it.
            List<?> links = (List<?>) mail.state("bob@vendor.example", mail.mids("bob@vendor.example", MailApiServer.INBOX).get(0)).get("links");
            assertTrue(link.endsWith("\n" + links.get(0)));
            // Downloading the link has to return the file's exact bytes.
            try (InputStream in = new URL((String) links.get(0)).openStream()) {
                assertArrayEquals(data, readAll(in));
            }

            // A fresh compose from the home. The app-wide link lists must have been emptied by the
            // first send, so this mail has to carry an empty links list.
            MessageCompose.actionCompose(home, dan, false);
            sendToBob(screens.start(MessageCompose.class, shadowOf(home).getNextStartedActivity()), "Later");
            await("the next mail", () -> mail.subjects("bob@vendor.example", MailApiServer.INBOX).contains("Later"));
            assertEquals(Collections.emptyList(), mail.state("bob@vendor.example", mail.mids("bob@vendor.example", MailApiServer.INBOX).get(0)).get("links"));
        } finally {
            screens.closeAll();
            mail.stop();
        }
    }

    /**
     * Adds Bob as recipient, sets the subject and presses send. The send goes on asynchronously,
     * so callers wait on the mail server.
     */
    private static void sendToBob(MessageCompose compose, String subject) {
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@vendor.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText(subject);
        compose.findViewById(R.id.compose_send).performClick();
    }

    @Test
    public void aFileSharedFromAnotherAppIsUploadedToTheDrive() throws Exception {
        byte[] data = "shared by the gallery".getBytes(StandardCharsets.UTF_8);
        // The file is written to external storage and shared as a file URI.
        File file = new File(Environment.getExternalStorageDirectory(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // the manifest offers the net disk among the share targets
        List<String> targets = new ArrayList<String>();
        // The package manager resolves the manifest's intent filters. NetDiskActivity has to be
        // among the targets for an ACTION_SEND of text/plain.
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0)) {
            targets.add(info.activityInfo.name);
        }
        assertTrue(targets.contains(NetDiskActivity.class.getName()));
        // The intent is then aimed at NetDiskActivity directly.
        send.setClassName(context, NetDiskActivity.class.getName());
        final NetDiskActivity screen = Robolectric.buildActivity(NetDiskActivity.class, send).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        await("the drive's root", () -> list.getAdapter() != null);
        // Submitting uploads the shared file into the drive root, and afterwards the screen
        // finishes.
        screen.findViewById(R.id.tv_submit).performClick();
        await("the upload", () -> server.driveContent(server.driveRootId(), "shared.txt") != null);
        assertArrayEquals(data, server.driveContent(server.driveRootId(), "shared.txt"));
        await("the screen to close", () -> screen.isFinishing());
    }

    @Test
    public void composePicksAPersonalDiskFileAsALink() throws Exception {
        byte[] data = "contract text".getBytes(StandardCharsets.UTF_8);
        String user = "13800000001@139.com";
        // The personal disk belongs to this address. The server registers the user with its
        // password, and the file goes into that user's disk root.
        server.addUser(user, "pw139");
        server.put139(server.disk139RootId(), "contract.pdf", data);
        String standIn = server.baseUrl().substring("http://".length());
        // Points both hosts the app uses for this address at the drive server, through the
        // server_hosts preferences.
        context.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.10086.cn", standIn).putString("smsrebuild1.mail.10086.cn", standIn).commit();
        Preferences prefs = Preferences.getPreferences(context);
        Account personal = prefs.newAccount();
        personal.setEmail(user);
        personal.setStoreUri("http://mail.10086.cn/RmWeb/mail::::" + user + "::::pw139");
        personal.save(prefs);
        prefs.setCurrentAccount(personal);

        // compose's attachment picker opens the disk in pick mode
        FragmentActivity compose = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts AttachMentFragment in place of compose.
        // executePendingTransactions attaches it, so getView is non-null.
        AttachMentFragment picker = new AttachMentFragment();
        compose.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commit();
        compose.getSupportFragmentManager().executePendingTransactions();
        // The net-disk button starts NetDiskActivity from the host activity, and the screen is
        // built from that intent.
        picker.getView().findViewById(R.id.add_from_netdisk_btn).performClick();
        final NetDiskActivity screen = Robolectric.buildActivity(NetDiskActivity.class,
                shadowOf(compose).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_netdisk_list);
        await("the personal disk's root", () -> shown(list).contains("contract.pdf"));
        // Picking the file finishes the screen with RESULT_OK and the file's URL in the "url"
        // extra.
        list.performItemClick(null, shown(list).indexOf("contract.pdf"), 0);
        await("the picked link", () -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        try (InputStream in = new URL(shadowOf(screen).getResultIntent().getStringExtra("url")).openStream()) {
            assertArrayEquals(data, readAll(in));
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1 at end of stream, and returns every
     * byte read.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
