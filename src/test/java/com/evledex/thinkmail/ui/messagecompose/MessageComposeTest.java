/*
 * Drives MessageCompose end to end against a MailApiServer holding alice and bob, with alice as
 * the current account. A compose screen is started in one of three ways: from a launcher called on
 * the bare caller (startLaunched), from the mail home's write button (composeFromHome), or from a
 * crafted intent. Each test then fills fields and presses send. Delivery runs asynchronously, so
 * the local await idles the main looper until the server reports the mail or a 20-second deadline
 * fails the test. tearDown closes the OpenScreens screens and clears the audio source before
 * stopping the server.
 */
package com.evledex.thinkmail.ui.messagecompose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.attachment.AttachMentFragment;
import com.evledex.thinkmail.ui.attachment.AttachmentPreviewActivity;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.photo.PhotoAlbumActivity;
import com.evledex.thinkmail.ui.setting.AccountSignInfo;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import it.sephiroth.android.library.widget.HListView;

import standin.mail.MailApiServer;

/**
 * Compose (M5) against the mail HTTP API stand-in: a new mail reaches the recipient, a mail with
 * no recipient is refused, and a reply is addressed to the sender with the "Re:" subject; from the
 * mail home's write button, a mail carries a picked photo and a recorded voice (A7), the "+"
 * adds the contacts picked in the contacts picker (C1), and a new mail starts with the signature
 * set in the settings (T3), below the text where the cursor is (T1); a tapped photo is the one the
 * preview shows (A7).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {

    private MailApiServer server;
    private Application app;
    private Account account;
    /** The screen the compose launchers are called from. */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        // bob is a real user on the server, so mail to him lands in his INBOX, which the tests
        // read.
        server.addUser("bob@corp.example", "secret");
        app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        account.save(prefs);
        prefs.setCurrentAccount(account);
        // The bare caller is set up once per test and records the intents the launchers start.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private final OpenScreens screens = new OpenScreens();

    @After
    public void tearDown() {
        screens.closeAll();
        // The audio source is set through a static call on ShadowAudioRecord, so it is cleared to
        // keep the tone out of later tests.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** The mail home's write button, and the compose screen it opens. */
    private MessageCompose composeFromHome() {
        Accounts.listAccounts(caller, true);
        Accounts home = screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
        assertEquals(View.VISIBLE, home.findViewById(R.id.accounts_compose).getVisibility());
        // The click only records the compose intent, which is checked to name MessageCompose and
        // then started through OpenScreens so tearDown closes it.
        home.findViewById(R.id.accounts_compose).performClick();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), started.getComponent().getClassName());
        return screens.start(MessageCompose.class, started);
    }

    /** Starts the screen with the intent the launcher sent. */
    private MessageCompose startLaunched() {
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), started.getComponent().getClassName());
        // Unlike composeFromHome, this screen is built directly and is not registered with
        // OpenScreens.
        return Robolectric.buildActivity(MessageCompose.class, started).setup().get();
    }

    /**
     * Checks done, fails with the message what once 20 seconds have passed, and otherwise idles
     * the main looper so callbacks posted there can run, then sleeps 20 ms.
     */
    private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void newMailReachesTheRecipient() throws Exception {
        MessageCompose.actionCompose(caller, account, false);
        MessageCompose compose = startLaunched();
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Lunch");
        ((EditText) compose.findViewById(R.id.compose_body)).setText("At noon?");
        compose.findViewById(R.id.compose_send).performClick();

        // The screen finishes right after send, before the server has the mail, so delivery is
        // awaited afterwards.
        assertTrue(compose.isFinishing());
        await("mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Lunch"));
        assertTrue(server.subjects("alice@corp.example", MailApiServer.SENT).contains("Lunch"));
    }

    @Test
    public void writeButtonSendsAPickedPhotoAndARecordedVoice() throws Exception {
        MessageCompose compose = composeFromHome();
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Holiday");
        compose.findViewById(R.id.compose_attach).performClick();
        // The attach button must open the attachment panel before the attach buttons below are
        // used.
        assertEquals(View.VISIBLE, compose.findViewById(R.id.compose_attach_panel).getVisibility());

        // the photo album answers with the photo the user chose
        File photo = new File(app.getExternalFilesDir(null), "beach.jpg");
        // These bytes become the photo file and are later compared byte for byte with the
        // attachment bob receives.
        byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9 };
        Files.write(photo.toPath(), jpeg);
        compose.findViewById(R.id.add_from_gallery_btn).performClick();
        Intent album = Shadows.shadowOf(compose).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // receiveResult hands the compose screen the album's answer as RESULT_OK, with the chosen
        // path in the ChooseImg list.
        Shadows.shadowOf(compose).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ChooseImg", new ArrayList<String>(Arrays.asList(photo.getPath()))));

        // a voice: hold the record button while the microphone hears a tone, release, keep it
        final int[] heard = { 0 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // Supplies at most 8000 samples in total: if each read asks for 1024, seven full
                // reads give 7168, the eighth gives 832, and every later read returns 0.
                int n = Math.min(size, 8000 - heard[0]);
                // Writes a sine of amplitude 8000 whose period is 2π·3, about 19 samples; heard
                // counts the samples written and also drives the wave.
                for (int i = 0; i < n; i++) audio[offset + i] = (short) (8000 * Math.sin(heard[0]++ / 3.0));
                return n;
            }
        });
        compose.findViewById(R.id.add_from_audio_btn).performClick();
        View record = compose.findViewById(R.id.record_audio_btn);
        // The button is held rather than clicked: ACTION_DOWN starts the recording, and ACTION_UP
        // comes only after all 8000 samples have been read.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        await("microphone not read", () -> heard[0] == 8000);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        compose.findViewById(R.id.audio_end_ok).performClick();
        final AttachMentFragment picked = (AttachMentFragment) compose.getSupportFragmentManager().findFragmentByTag(AttachMentFragment.TAG);
        // The recording's path is taken from the fragment so that its bytes can be compared with
        // the delivered attachment.
        File voice = new File(picked.recordAudioFilePath);
        await("attachments not loaded", () -> picked.getAttachments().size() == 2
                && picked.getAttachments().get(0).state == Attachment.LoadingState.COMPLETE
                && picked.getAttachments().get(1).state == Attachment.LoadingState.COMPLETE);

        compose.findViewById(R.id.compose_send).performClick();
        // Two attachment names in bob's INBOX mean the mail carrying both files arrived.
        await("mail not delivered", () -> server.attachmentNames("bob@corp.example", MailApiServer.INBOX).size() == 2);
        Map<String, byte[]> delivered = server.attachmentData("bob@corp.example", MailApiServer.INBOX);
        assertTrue(Arrays.equals(jpeg, delivered.get("beach.jpg")));
        // A non-empty voice file keeps the next comparison from passing on two empty arrays.
        assertTrue(voice.length() > 0);
        // The voice is looked up by its file name, so the upload must keep the recorded file's
        // name.
        assertTrue(Arrays.equals(Files.readAllBytes(voice.toPath()), delivered.get(voice.getName())));
    }

    @Test
    public void tappedPhotoAfterAFileIsTheOneThePreviewShows() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a text file is no photo, as on a phone
        MessageCompose compose = composeFromHome();
        compose.findViewById(R.id.compose_attach).performClick();
        File notes = new File(app.getExternalFilesDir(null), "notes.txt");
        Files.write(notes.toPath(), "agenda".getBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        compose.findViewById(R.id.add_from_file_btn).performClick();
        // The file picker answers with the text file's URI as its data, making notes.txt the
        // strip's first item, at position 0.
        Shadows.shadowOf(compose).receiveResult(Shadows.shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        ArrayList<String> photos = new ArrayList<String>();
        for (String name : new String[] { "beach.png", "hills.png" }) {
            File photo = new File(app.getExternalFilesDir(null), name);
            // Real 4x4 PNGs are written with ImageIO so they decode as photos while invalid image
            // data is refused.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
            photos.add(photo.getPath());
        }
        compose.findViewById(R.id.add_from_gallery_btn).performClick();
        Shadows.shadowOf(compose).receiveResult(Shadows.shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ChooseImg", photos));
        final AttachMentFragment picked = (AttachMentFragment) compose.getSupportFragmentManager().findFragmentByTag(AttachMentFragment.TAG);
        await("attachments not loaded", () -> picked.getAttachments().size() == 3
                && picked.getAttachments().get(2).state == Attachment.LoadingState.COMPLETE);

        HListView strip = (HListView) picked.getView().findViewById(R.id.pager);
        // Position 1 is the first photo but the strip's second item, so the preview must show
        // beach.png; counting among photos only would give hills.png.
        strip.performItemClick(null, 1, 0); // beach.png
        AttachmentPreviewActivity preview = screens.start(AttachmentPreviewActivity.class, Shadows.shadowOf(compose).getNextStartedActivity());
        AdapterView<?> shown = (AdapterView<?>) preview.findViewById(R.id.viewflow);
        // The preview's flow must select the tapped item, whose adapter entry is the attachment
        // named beach.png.
        assertEquals("beach.png", ((Attachment) shown.getAdapter().getItem(shown.getSelectedItemPosition())).name);
    }

    @Test
    public void plusAddsTheContactsPickedInTheContactsPicker() throws Exception {
        // the picker's common list holds whom the account has mailed
        MessageCompose first = composeFromHome();
        ((MailAddressInputView) first.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((MailAddressInputView) first.findViewById(R.id.compose_to)).addMailContact(new MailContact("Carol", "carol@corp.example"));
        ((EditText) first.findViewById(R.id.compose_subject)).setText("Team");
        // carol is not a user on the server, so only bob's inbox is awaited.
        first.findViewById(R.id.compose_send).performClick();
        await("mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Team"));

        MessageCompose compose = composeFromHome();
        MailAddressInputView to = (MailAddressInputView) compose.findViewById(R.id.compose_to);
        // The "+" button sits inside the To field's view, so it is looked up there.
        to.findViewById(R.id.mailcompose_btn_add).performClick();
        Intent pick = Shadows.shadowOf(compose).getNextStartedActivity();
        // The picker must be started in selection mode, flagged by EXTRA_IS_FOR_SELECT_USER.
        assertTrue(pick.getBooleanExtra(ContactUserActivity.EXTRA_IS_FOR_SELECT_USER, false));
        ContactUserActivity picker = screens.start(ContactUserActivity.class, pick);
        final ListView common = (ListView) picker.findViewById(R.id.listView);
        await("contacts not listed", () -> common.getAdapter().getCount() == 3); // the header, Bob and Carol
        // Positions 1 and 2 skip the header at 0 and select Bob and Carol.
        common.performItemClick(null, 1, 0);
        common.performItemClick(null, 2, 0);
        picker.findViewById(R.id.submit_tv).performClick();
        // The picker's result code and intent are passed back to the compose screen by hand, as
        // Robolectric does not route one activity's result to another by itself.
        Shadows.shadowOf(compose).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        List<String> added = new ArrayList<String>();
        for (MailContact contact : to.getMailContactList()) added.add(contact.getAddress());
        // Sorting makes the check independent of the order in which the contacts are added.
        Collections.sort(added);
        assertEquals(Arrays.asList("bob@corp.example", "carol@corp.example"), added);
    }

    @Test
    public void aLinkWithSeveralParametersStaysWholeInTheSentMail() throws Exception {
        MessageCompose.actionCompose(caller, account, false);
        MessageCompose compose = startLaunched();
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Report");
        ((EditText) compose.findViewById(R.id.compose_body)).setText("See http://reports.corp.example/view?year=2026&month=12");
        compose.findViewById(R.id.compose_send).performClick();

        await("mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Report"));
        // get(0) is bob's only mail in this test, since each test starts a fresh server.
        String mid = server.mids("bob@corp.example", MailApiServer.INBOX).get(0);
        // The stored HTML must link the whole URL, with the ampersand escaped as &amp; inside the
        // href, so the link runs through month=12.
        assertTrue(((String) server.state("bob@corp.example", mid).get("content"))
                .contains("href=\"http://reports.corp.example/view?year=2026&amp;month=12\""));
    }

    @Test
    public void mailWithoutRecipientIsNotSent() throws Exception {
        MessageCompose.actionCompose(caller, account, false);
        MessageCompose compose = startLaunched();
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Nobody");
        compose.findViewById(R.id.compose_send).performClick();

        assertFalse(compose.isFinishing());
        // A fixed 300 ms wait gives any send time to reach the server, because a mail that never
        // arrives leaves nothing to poll for.
        Thread.sleep(300);
        // alice's SENT folder is checked because there is no recipient inbox to look in.
        assertFalse(server.subjects("alice@corp.example", MailApiServer.SENT).contains("Nobody"));
    }

    @Test
    public void replyGoesToTheSenderWithReSubject() throws Exception {
        // deliver puts a mail from bob into alice's server INBOX and returns its id, the same id
        // the local store later answers to.
        final String mid = server.deliver("alice@corp.example", "bob@corp.example", "Plans", "<p>See you</p>");
        // The mail exists only on the server until this sync copies alice's inbox into the local
        // store; the await below waits until it has arrived there.
        IMessagingControllerFactory.create(account, ThinkMailSDKManager.instance.getApplication())
                .synchronizeMailbox(account, account.getInboxFolderName(), new MessagingListener(), null);
        final LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        inbox.open(Folder.OpenMode.READ_WRITE);
        await("inbox not synchronized", () -> inbox.getMessage(mid) != null);

        // The reply is built from the locally stored message, which is why the sync must finish
        // first.
        MessageCompose.actionReply(caller, account, inbox.getMessage(mid), false, null);
        MessageCompose compose = startLaunched();
        assertEquals("Re: Plans", ((EditText) compose.findViewById(R.id.compose_subject)).getText().toString());
        MailAddressInputView to = (MailAddressInputView) compose.findViewById(R.id.compose_to);
        // Exactly one recipient is expected: the sender, bob.
        assertEquals(1, to.getMailContactList().size());
        assertEquals("bob@corp.example", to.getMailContactList().get(0).getAddress());

        compose.findViewById(R.id.compose_send).performClick();
        await("reply not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Re: Plans"));
    }

    @Test
    public void mailSharedFromAnotherAppIsSent() throws Exception {
        // An ACTION_SEND intent as another app would send it, with recipients as a String array in
        // EXTRA_EMAIL and no account named.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_EMAIL, new String[] { "bob@corp.example" });
        share.putExtra(Intent.EXTRA_SUBJECT, "A link");
        share.putExtra(Intent.EXTRA_TEXT, "http://example.org/page");
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, share).setup().get();
        assertEquals("A link", ((EditText) compose.findViewById(R.id.compose_subject)).getText().toString());
        compose.findViewById(R.id.compose_send).performClick();
        await("shared mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("A link"));
    }

    @Test
    public void mailtoLinkWithAnAmpersandInTheSubjectIsSentAsWritten() throws Exception {
        // The subject arrives percent-encoded: %26 decodes to & and %20 to a space, giving "Q&A
        // notes"; treating the & as a parameter separator would cut the subject to "Q".
        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@corp.example?subject=Q%26A%20notes"));
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, link).setup().get();
        assertEquals("Q&A notes", ((EditText) compose.findViewById(R.id.compose_subject)).getText().toString());
        compose.findViewById(R.id.compose_send).performClick();
        await("mailto mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Q&A notes"));
    }

    @Test
    public void newMailStartsWithTheSignatureAndCarriesIt() throws Exception {
        // The signature is set through the settings screen for alice's account, found by its UUID,
        // before any compose screen opens.
        AccountSignInfo.actionSignInfo(caller, account.getUuid());
        AccountSignInfo settings = screens.start(AccountSignInfo.class, Shadows.shadowOf(caller).getNextStartedActivity());
        ((EditText) settings.findViewById(R.id.signedit)).setText("Alice, accounts team");
        settings.findViewById(R.id.save).performClick();

        MessageCompose compose = composeFromHome();
        EditText body = (EditText) compose.findViewById(R.id.compose_body);
        // A new body starts with two line breaks and then the signature, which leaves empty lines
        // above it to type in.
        assertEquals("\n\nAlice, accounts team", body.getText().toString());
        assertTrue(body.hasFocus());
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Signed");
        compose.findViewById(R.id.compose_send).performClick();
        await("mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Signed"));
        String mid = server.mids("bob@corp.example", MailApiServer.INBOX).get(0);
        // The delivered content must still carry the signature after sending.
        assertTrue(((String) server.state("bob@corp.example", mid).get("content")).contains("Alice, accounts team"));
    }
}
