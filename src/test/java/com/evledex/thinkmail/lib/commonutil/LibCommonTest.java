package com.evledex.thinkmail.lib.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.HttpMessagingController;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibCommonTest {

    private static Account account(Preferences prefs, String email, String storeUri) {
        Account account = prefs.newAccount();
        account.setEmail(email);
        account.setStoreUri(storeUri);
        account.save(prefs);
        return account;
    }

    @Test
    public void theStoreUriChoosesTheHttpOrImapControllerAndBuildsTheUrls() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account http = account(prefs, "alice@corp.example", "http://127.0.0.1:8080/RmWeb/mail::::alice@corp.example::::pw");
        Account imap = account(prefs, "bob@qq.com", "imap+ssl+://bob%40qq.com:pw@imap.qq.com");
        prefs.setCurrentAccount(http);

        assertTrue(IMessagingControllerFactory.create(http, app) instanceof HttpMessagingController);
        assertTrue(IMessagingControllerFactory.create(imap, app) instanceof MessagingController);

        assertEquals("http://127.0.0.1:8080/RmWeb/mail?func=user:login", LoginRequest.getLoginUrlByAccount(app, http));
        assertEquals("127.0.0.1:8080", LibCommon.getHttpUrlDomainByAccount(http));
        assertEquals("http://127.0.0.1:8080/s", LibCommon.getForwardBaseMailUrl(http));
        assertEquals("http://127.0.0.1:8080/calendar/s", LibCommon.getCalendarBaseUrl());
        assertEquals("http://127.0.0.1:8080/drive", LibCommon.getThinkDriveBaseUrl("alice@corp.example"));
        assertNull(LibCommon.getHttpUrlByAccount(imap));
        assertNull(LibCommon.getForwardBaseMailUrl(imap));

        // An account that carries only the address (as the calendar broadcast builds it) is
        // judged by the saved account with that address.
        Account byEmail = new Account(app);
        byEmail.setEmail("alice@corp.example");
        assertTrue(LibCommon.isHaveCalendarAccount(byEmail));
        assertFalse(LibCommon.isSupportCalDav(app, "alice@corp.example"));
        assertTrue(LibCommon.isSupportCalDav(app, "bob@qq.com"));
    }

    @Test
    public void aNamedHostIsReadFromTheHostSettingAndTheSessionFromTheLoginValue() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://mail.vendor.example/drive", LibCommon.getThinkDriveBaseUrl("x@vendor.example"));
        app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.vendor.example", "127.0.0.1:9090").commit();
        assertEquals("http://127.0.0.1:9090/drive", LibCommon.getThinkDriveBaseUrl("x@vendor.example"));

        assertTrue(LibCommon.isNevelLogin(app, "alice@corp.example"));
        LibCommon.saveLoginStringValue(app, "Alice@corp.example", "sid1,RMKEY=k1,13800000000,7");
        assertFalse(LibCommon.isNevelLogin(app, "alice@corp.example"));
        assertEquals("sid1", LibCommon.buildHttpSid(app, "alice@corp.example"));
        assertEquals("RMKEY=k1", LibCommon.buildHttpHeader(app, "alice@corp.example").get("Cookie"));
        assertEquals("k1", LibCommon.buildHttpCookieValue(app, "alice@corp.example"));
        assertEquals("7", LibCommon.getLoginStringValueMap(app, "alice@corp.example").get("corpId"));
        LibCommon.saveLoginStringValue(app, "alice@corp.example", "");
        assertTrue(LibCommon.isNevelLogin(app, "alice@corp.example"));
    }
}
