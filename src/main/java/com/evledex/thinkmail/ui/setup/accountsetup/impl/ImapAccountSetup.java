/*
 * Builds an IMAP/SMTP account without manual input. finishAutoSetup fills the provider's username
 * templates, URL-encodes usernames and password, and turns the provider's incoming and outgoing
 * URI templates into store and transport URIs, picking a default port from the scheme when the
 * template has none. It then sets the standard folder names and delete policy on the account.
 * initData must come after it, because it hands the already filled account to the settings check
 * screen.
 */
package com.evledex.thinkmail.ui.setup.accountsetup.impl;

import android.app.Activity;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.ui.setup.AccountImapSetupCheckSettings;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * IMAP/SMTP accounts: the store and transport URIs are filled in from the provider's templates
 * (scheme, host, port and path) with the user's name and password, then both servers are checked.
 */
public class ImapAccountSetup extends AccountSetupBase {

    public ImapAccountSetup(Provider provider, Activity act) {
        super(provider, act);
    }

    @Override
    public boolean finishAutoSetup(Account mAccount, String mEmail, String mPassword) {
        // The user and domain parts are used only to fill the username templates.
        String[] emailParts = splitEmail(mEmail);
        String user = emailParts[0];
        String domain = emailParts[1];
        String storeUri;
        String transportUri;
        try {
            // Encoding keeps characters such as ':' and '@' in the password from splitting the
            // user-info part of the URI.
            String passwordEnc = URLEncoder.encode(mPassword, "UTF-8");
            String incomingUsername = URLEncoder.encode(
                    fillUsername(provider.incomingUsernameTemplate, mEmail, user, domain), "UTF-8");
            String outgoingUsername = URLEncoder.encode(
                    fillUsername(provider.outgoingUsernameTemplate, mEmail, user, domain), "UTF-8");
            // Store URIs carry the auth type first (PLAIN), transport URIs last (AUTOMATIC),
            // the same forms the manual server settings screen writes.
            storeUri = buildUri(provider.incomingUriTemplate,
                    "PLAIN:" + incomingUsername + ":" + passwordEnc, 143, 993, 143);
            transportUri = buildUri(provider.outgoingUriTemplate,
                    outgoingUsername + ":" + passwordEnc + ":AUTOMATIC", 25, 465, 587);
        } catch (UnsupportedEncodingException e) {
            // Returning before any setter runs leaves the account unchanged when encoding fails.
            return false;
        }
        // The account is changed only after both URIs were built.
        mAccount.setEmail(mEmail);
        mAccount.setStoreUri(storeUri);
        mAccount.setTransportUri(transportUri);
        mAccount.setFolderDisplayMode(Account.FolderMode.ALL);
        mAccount.setDraftsFolderName(act.getString(R.string.special_mailbox_name_drafts));
        mAccount.setTrashFolderName(act.getString(R.string.special_mailbox_name_trash));
        mAccount.setArchiveFolderName(act.getString(R.string.special_mailbox_name_archive));
        mAccount.setSpamFolderName(act.getString(R.string.special_mailbox_name_spam));
        mAccount.setSentFolderName(act.getString(R.string.special_mailbox_name_sent));
        mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
        return true;
    }

    /**
     * "$email", "$user" and "$domain" in the template are replaced; no template means the address.
     */
    private static String fillUsername(String template, String email, String user, String domain) {
        if (template == null) {
            return email;
        }
        return template.replace("$email", email).replace("$user", user).replace("$domain", domain);
    }

    /**
     * The template's scheme, host and path with the given user info; a template without a port
     * gets the protocol's port for its security (plain, "+ssl", "+tls").
     */
    private static String buildUri(URI template, String userInfo, int plainPort, int sslPort, int tlsPort) {
        String scheme = template.getScheme();
        int port = template.getPort();
        // URI.getPort returns -1 when the template names no port.
        if (port == -1) {
            // "+ssl" is tested before "+tls", so a scheme containing both gets the SSL port.
            port = scheme.contains("+ssl") ? sslPort : scheme.contains("+tls") ? tlsPort : plainPort;
        }
        String path = template.getRawPath();
        // An empty path becomes "/", so the URI always ends in a path after the port.
        if (path == null || path.length() == 0) {
            path = "/";
        }
        // userInfo is inserted as given, so it must already be URL-encoded.
        return scheme + "://" + userInfo + "@" + template.getHost() + ":" + port + path;
    }

    /**
     * IMAP accounts need no default step: the defaults are set in finishAutoSetup.
     */
    @Override
    public void finishAutoSetupDefault() {
    }

    @Override
    public void initData(Account mAccount) {
        // Reads the store and transport URIs set by finishAutoSetup, so it must run after a call
        // to it that returned true.
        AccountImapSetupCheckSettings.actionCheckSettings(act, mAccount, true, true);
    }
}
