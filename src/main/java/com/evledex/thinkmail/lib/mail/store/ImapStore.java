/*
 * Connects an account to its IMAP server through Jakarta Mail. ServerUri reads host, port,
 * security and credentials from the store URI, StoreImapSettings exposes them, and connect opens a
 * fresh logged-in jakarta.mail.Store for each use. An ImapFolder keeps one such connection while
 * it is open, while exists, create, delete and the folder listing each open and close their own.
 * Server messages become the app's MimeMessage either as headers and flags only (toHeaders) or
 * whole (toMessage), always with the IMAP UID as uid.
 */
package com.evledex.thinkmail.lib.mail.store;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.MessageRetrievalListener;
import com.evledex.thinkmail.lib.mail.AuthenticationFailedException;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.transport.imap.ImapSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.UIDFolder;

/**
 * The IMAP server of an account (store URI imap[+ssl+|+tls+]://[AUTH:]user:password@host:port/).
 * The protocol work is done by Jakarta Mail (Angus Mail).
 */
public class ImapStore extends Store {

    /**
     * These names are recognised as the optional auth prefix in a URI's user info; the settings
     * always report PLAIN whatever the URI says.
     */
    public enum AuthType {
        PLAIN, CRAM_MD5, EXTERNAL, LOGIN, AUTOMATIC
    }

    /** Host, port, security and credentials read from a store or transport URI. */
    public static class ServerUri {
        public String host;
        public int port;
        public boolean ssl;
        public boolean startTls;
        public String user;
        public String password;

        /**
         * Reads "scheme://[AUTH:]user:password@host:port" and "scheme://user:password[:AUTH]@host:port";
         * a scheme with "+ssl" means SSL/TLS, with "+tls" STARTTLS.
         */
        public static ServerUri parse(String uri, int plainPort, int sslPort) throws MessagingException {
            try {
                URI u = new URI(uri);
                ServerUri s = new ServerUri();
                String scheme = u.getScheme() == null ? "" : u.getScheme();
                s.ssl = scheme.contains("+ssl");
                s.startTls = scheme.contains("+tls");
                s.host = u.getHost();
                // getPort is -1 when the URI names no port. STARTTLS still uses the plain port;
                // only "+ssl" switches to sslPort.
                s.port = u.getPort() > 0 ? u.getPort() : (s.ssl ? sslPort : plainPort);
                String info = u.getRawUserInfo() == null ? "" : u.getRawUserInfo();
                // A limit of -1 keeps empty fields, so "me:" gives password "" instead of losing
                // the field.
                String[] parts = info.split(":", -1);
                int at = 0;
                // The first field counts as an auth type only when there are at least three fields
                // and it equals an AuthType name exactly. "PLAIN:me:pw" gives user "me", but
                // "PLAIN:pw" gives user "PLAIN"; in "me:pw:PLAIN" the third field is ignored.
                if (parts.length >= 3 && isAuthType(URLDecoder.decode(parts[0], "UTF-8"))) {
                    at = 1;
                }
                // Fields are decoded after the split, so "%3A" puts a colon into a password
                // without breaking it; '+' also decodes to a space.
                s.user = parts.length > at ? URLDecoder.decode(parts[at], "UTF-8") : "";
                s.password = parts.length > at + 1 ? URLDecoder.decode(parts[at + 1], "UTF-8") : "";
                return s;
            } catch (Exception e) {
                throw new MessagingException("Invalid server URI " + uri, e);
            }
        }

        private static boolean isAuthType(String s) {
            for (AuthType t : AuthType.values()) {
                if (t.name().equals(s)) {
                    return true;
                }
            }
            return false;
        }

        /** Jakarta Mail session properties for this server and protocol ("imap", "smtps", ...). */
        public Properties properties(String protocol) {
            Properties p = new Properties();
            p.put("mail." + protocol + ".host", host);
            p.put("mail." + protocol + ".port", String.valueOf(port));
            // Times are in milliseconds: 30 s to connect and 60 s per read. The keys carry the
            // protocol name, so they only apply when connect asks for a store of that same
            // protocol.
            p.put("mail." + protocol + ".connectiontimeout", "30000");
            p.put("mail." + protocol + ".timeout", "60000");
            if (startTls) {
                p.put("mail." + protocol + ".starttls.enable", "true");
                // Required means the connection fails, instead of carrying on unencrypted, when
                // the server offers no STARTTLS.
                p.put("mail." + protocol + ".starttls.required", "true");
            }
            return p;
        }
    }

    private final ServerUri mServer;
    private final StoreImapSettings mSettings = new StoreImapSettings();

    public ImapStore(Account account) throws MessagingException {
        super(account);
        // 143 is the default for plain and STARTTLS, 993 for SSL/TLS.
        mServer = ServerUri.parse(account.getStoreUri(), 143, 993);
        // Options sit in the URI path as '&'-separated pairs after the leading '/':
        // ".../pathPrefix=INBOX" sets the prefix "INBOX", and other pairs are skipped. parse
        // already accepted the same string, so URI.create does not fail here.
        String path = URI.create(account.getStoreUri()).getRawPath();
        if (path != null) {
            for (String pair : path.replaceFirst("^/", "").split("&")) {
                if (pair.startsWith("pathPrefix=")) {
                    try {
                        mSettings.setPathPrefix(URLDecoder.decode(pair.substring("pathPrefix=".length()), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this branch cannot run.
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** The connection settings of this store. */
    public ImapSettings getSettings() {
        return mSettings;
    }

    /**
     * The store's settings as the in-tree ImapSettings: security 0 none, 1 SSL/TLS, 2 STARTTLS.
     */
    private class StoreImapSettings implements ImapSettings {
        /**
         * Prefix and delimiter feed getCombinedPrefix, which caches their join in mCombinedPrefix
         * until either setter clears it.
         */
        private String mPathPrefix = "";
        private String mPathDelimeter = "/";
        private String mCombinedPrefix;

        @Override
        public String getHost() {
            return mServer.host;
        }

        @Override
        public int getPort() {
            return mServer.port;
        }

        @Override
        public int getConnectionSecurity() {
            // SSL wins when a scheme carries both "+ssl" and "+tls".
            return mServer.ssl ? 1 : mServer.startTls ? 2 : 0;
        }

        @Override
        public AuthType getAuthType() {
            return AuthType.PLAIN;
        }

        @Override
        public String getUsername() {
            return mServer.user;
        }

        @Override
        public String getPassword() {
            return mServer.password;
        }

        @Override
        public String getPathPrefix() {
            return mPathPrefix;
        }

        @Override
        public void setPathPrefix(String prefix) {
            mPathPrefix = prefix == null ? "" : prefix;
            mCombinedPrefix = null;
        }

        @Override
        public String getPathDelimeter() {
            return mPathDelimeter;
        }

        @Override
        public void setPathDelimeter(String delimeter) {
            mPathDelimeter = delimeter;
            mCombinedPrefix = null;
        }

        @Override
        public String getCombinedPrefix() {
            if (mCombinedPrefix == null) {
                // Prefix "INBOX" with delimiter "/" gives "INBOX/". An empty prefix gives "", so
                // no stray delimiter goes in front of folder patterns.
                mCombinedPrefix = mPathPrefix.length() == 0 ? "" : mPathPrefix + mPathDelimeter;
            }
            return mCombinedPrefix;
        }

        @Override
        public void setCombinedPrefix(String prefix) {
            // This value stands until setPathPrefix or setPathDelimeter is called, which discards
            // it.
            mCombinedPrefix = prefix;
        }

        @Override
        public boolean useCompression(int type) {
            return false;
        }
    }

    /**
     * A new connection to the server, logged in.
     */
    public jakarta.mail.Store connect() throws MessagingException {
        ImapSettings settings = getSettings();
        // Only SSL/TLS uses the "imaps" store. STARTTLS and plain share "imap", and the properties
        // switch STARTTLS on.
        String protocol = settings.getConnectionSecurity() == 1 ? "imaps" : "imap";
        try {
            // Each call builds a new Session and Store, so every caller owns the returned
            // connection and must close it.
            jakarta.mail.Store store = jakarta.mail.Session.getInstance(mServer.properties(protocol)).getStore(protocol);
            store.connect(settings.getHost(), settings.getPort(), settings.getUsername(), settings.getPassword());
            return store;
        } catch (jakarta.mail.AuthenticationFailedException e) {
            // Login failures keep their own exception type, so callers can tell wrong credentials
            // apart from other errors.
            throw new AuthenticationFailedException(e.getMessage());
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public void checkSettings() throws MessagingException {
        try {
            // Success means a full connect and login went through; the connection is closed at
            // once.
            connect().close();
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public Folder getFolder(String name) {
        // No server round trip happens here; the folder only connects in open or in the calls that
        // open their own connection.
        return new ImapFolder(name);
    }

    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        List<ImapFolder> folders = new ArrayList<ImapFolder>();
        jakarta.mail.Store store = connect();
        try {
            // IMAP's '*' wildcard matches across hierarchy levels, so the prefix "INBOX/" lists
            // every folder below INBOX, and an empty prefix lists every folder.
            for (jakarta.mail.Folder f : store.getDefaultFolder().list(getSettings().getCombinedPrefix() + "*")) {
                // Folders that can only hold other folders are left out, but their children are
                // still listed.
                if ((f.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                    folders.add(new ImapFolder(f.getFullName()));
                    // Runs for each kept folder, so listing can change the account's special
                    // folder names as a side effect.
                    takeSpecialUse(f);
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            try {
                // Runs even when LIST fails, so the listing connection is always released.
                store.close();
            } catch (jakarta.mail.MessagingException e) {
                // closed anyway
            }
        }
        return folders;
    }

    /**
     * Gives the account the server's Sent, Drafts, Trash and Junk folders (RFC 6154 special-use
     * attributes) where it has none yet.
     */
    private void takeSpecialUse(jakarta.mail.Folder folder) throws jakarta.mail.MessagingException {
        // Only Angus's IMAPFolder exposes the LIST attributes; any other folder type leaves the
        // account unchanged.
        if (!(folder instanceof org.eclipse.angus.mail.imap.IMAPFolder)) {
            return;
        }
        String name = folder.getFullName();
        for (String attribute : ((org.eclipse.angus.mail.imap.IMAPFolder) folder).getAttributes()) {
            // Each role is filled only while the account's name for it is still null, so the first
            // listed folder with that attribute wins and names already set are kept.
            if ("\\Sent".equalsIgnoreCase(attribute) && mAccount.getSentFolderName() == null) {
                mAccount.setSentFolderName(name);
            } else if ("\\Drafts".equalsIgnoreCase(attribute) && mAccount.getDraftsFolderName() == null) {
                mAccount.setDraftsFolderName(name);
            } else if ("\\Trash".equalsIgnoreCase(attribute) && mAccount.getTrashFolderName() == null) {
                mAccount.setTrashFolderName(name);
            } else if ("\\Junk".equalsIgnoreCase(attribute) && mAccount.getSpamFolderName() == null) {
                mAccount.setSpamFolderName(name);
            }
        }
    }

    @Override
    public boolean isCopyCapable() {
        return true;
    }

    @Override
    public boolean isMoveCapable() {
        return true;
    }

    @Override
    public boolean isExpungeCapable() {
        return true;
    }

    /**
     * One folder on the IMAP server; message uids are the IMAP UIDs.
     */
    public class ImapFolder extends Folder {
        private final String mName;
        /**
         * Set only while open: the folder's own connection, separate from the short ones used by
         * exists, create and delete.
         */
        private jakarta.mail.Store mConnection;
        private jakarta.mail.Folder mFolder;
        private OpenMode mMode;

        ImapFolder(String name) {
            super(ImapStore.this.mAccount);
            mName = name;
        }

        private jakarta.mail.Folder remote() throws MessagingException {
            // Every call that reads server messages needs open first; otherwise it fails here.
            if (mFolder == null) {
                throw new MessagingException("Folder " + mName + " is not open");
            }
            return mFolder;
        }

        @Override
        public void open(OpenMode mode) throws MessagingException {
            // An already open folder returns at once, even when a different mode is asked for, so
            // the first mode stays.
            if (isOpen()) {
                return;
            }
            try {
                mConnection = connect();
                mFolder = mConnection.getFolder(mName);
                mFolder.open(mode == OpenMode.READ_WRITE ? jakarta.mail.Folder.READ_WRITE : jakarta.mail.Folder.READ_ONLY);
                mMode = mode;
            } catch (jakarta.mail.MessagingException e) {
                // Clears any half-opened connection, so a later open starts again from scratch.
                close();
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public void close() {
            try {
                if (mFolder != null && mFolder.isOpen()) {
                    // Closing with true expunges, so messages marked DELETED through setFlags
                    // leave the server when a READ_WRITE folder is closed.
                    mFolder.close(mMode == OpenMode.READ_WRITE);
                }
                if (mConnection != null) {
                    mConnection.close();
                }
            } catch (jakarta.mail.MessagingException e) {
                // closed by the server already
            }
            // Fields are cleared even if the server already dropped the connection, so isOpen
            // turns false afterwards.
            mFolder = null;
            mConnection = null;
            mMode = null;
        }

        @Override
        public boolean isOpen() {
            // Also false when the server closed the folder on its own.
            return mFolder != null && mFolder.isOpen();
        }

        @Override
        public OpenMode getMode() {
            return mMode;
        }

        @Override
        public boolean exists() throws MessagingException {
            jakarta.mail.Store store = connect();
            try {
                return store.getFolder(mName).exists();
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            } finally {
                try {
                    store.close();
                } catch (jakarta.mail.MessagingException e) {
                    // closed anyway
                }
            }
        }

        @Override
        public boolean create() throws MessagingException {
            jakarta.mail.Store store = connect();
            try {
                jakarta.mail.Folder f = store.getFolder(mName);
                // An existing folder counts as success; otherwise the result is that of creating a
                // folder that holds messages.
                return f.exists() || f.create(jakarta.mail.Folder.HOLDS_MESSAGES);
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            } finally {
                try {
                    store.close();
                } catch (jakarta.mail.MessagingException e) {
                    // closed anyway
                }
            }
        }

        @Override
        public int getMessageCount() throws MessagingException {
            try {
                return remote().getMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public int getUnreadMessageCount() throws MessagingException {
            try {
                return remote().getUnreadMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            try {
                // A non-numeric uid fails in parseLong and comes out as a MessagingException, like
                // server errors; a UID the server doesn't have gives null.
                jakarta.mail.Message m = ((UIDFolder) remote()).getMessageByUID(Long.parseLong(uid));
                return m == null ? null : toMessage(m, Long.parseLong(uid));
            } catch (Exception e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        /**
         * The folder's messages with their headers, flags and UIDs only (oldest first);
         * getMessage(uid) gives a whole message.
         */
        @Override
        public Message[] getMessages(MessageRetrievalListener listener) throws MessagingException {
            try {
                // The whole folder, in the server's message-number order.
                jakarta.mail.Message[] all = remote().getMessages();
                jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
                fp.add(jakarta.mail.FetchProfile.Item.ENVELOPE);
                fp.add(jakarta.mail.FetchProfile.Item.FLAGS);
                fp.add(UIDFolder.FetchProfileItem.UID);
                // One batched fetch of envelope, flags and UIDs, so the getters in toHeaders and
                // getUID don't go back to the server once per message.
                remote().fetch(all, fp);
                Message[] out = new Message[all.length];
                for (int i = 0; i < all.length; i++) {
                    out[i] = toHeaders(all[i], ((UIDFolder) remote()).getUID(all[i]));
                    if (listener != null) {
                        // The listener gets index i out of the total for each message, then one
                        // messagesFinished with the count.
                        listener.messageFinished(out[i], i, all.length);
                    }
                }
                if (listener != null) {
                    listener.messagesFinished(all.length);
                }
                return out;
            } catch (Exception e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public void appendMessages(Message[] messages) throws MessagingException {
            try {
                jakarta.mail.Session session = jakarta.mail.Session.getInstance(new Properties());
                jakarta.mail.Message[] out = new jakarta.mail.Message[messages.length];
                for (int i = 0; i < messages.length; i++) {
                    // Each message must be a MimeMessage. It is serialized and parsed again into a
                    // Jakarta message, because APPEND takes only those; the bare Session is there
                    // only for the parser.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ((MimeMessage) messages[i]).writeTo(bytes);
                    out[i] = new jakarta.mail.internet.MimeMessage(session, new ByteArrayInputStream(bytes.toByteArray()));
                }
                remote().appendMessages(out);
            } catch (Exception e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
            try {
                jakarta.mail.Flags remoteFlags = new jakarta.mail.Flags();
                for (Flag f : flags) {
                    // Only SEEN, FLAGGED, ANSWERED and DELETED map to server flags. Other flags
                    // are dropped, and if none are left an empty set is still sent.
                    if (f == Flag.SEEN) {
                        remoteFlags.add(jakarta.mail.Flags.Flag.SEEN);
                    } else if (f == Flag.FLAGGED) {
                        remoteFlags.add(jakarta.mail.Flags.Flag.FLAGGED);
                    } else if (f == Flag.ANSWERED) {
                        remoteFlags.add(jakarta.mail.Flags.Flag.ANSWERED);
                    } else if (f == Flag.DELETED) {
                        remoteFlags.add(jakarta.mail.Flags.Flag.DELETED);
                    }
                }
                for (Message m : messages) {
                    // Each message is looked up by UID one at a time, and ones the server no
                    // longer has are skipped. value true sets the flags and false clears them.
                    jakarta.mail.Message rm = ((UIDFolder) remote()).getMessageByUID(Long.parseLong(m.getUid()));
                    if (rm != null) {
                        rm.setFlags(remoteFlags, value);
                    }
                }
            } catch (Exception e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }

        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener) throws MessagingException {
            // getMessage and getMessages already return whole messages
            if (listener != null) {
                // The listener gets the same callbacks as in getMessages, without any server
                // access.
                for (int i = 0; i < messages.length; i++) {
                    listener.messageFinished(messages[i], i, messages.length);
                }
                listener.messagesFinished(messages.length);
            }
        }

        @Override
        public void delete(boolean recurse) throws MessagingException {
            // The folder's own connection is closed first, so it doesn't keep the folder open
            // while it is deleted.
            close();
            jakarta.mail.Store store = connect();
            try {
                jakarta.mail.Folder f = store.getFolder(mName);
                // A folder that is already gone is left alone; recurse is passed through for its
                // subfolders.
                if (f.exists()) {
                    f.delete(recurse);
                }
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException(e.getMessage(), e);
            } finally {
                try {
                    store.close();
                } catch (jakarta.mail.MessagingException e) {
                    // closed anyway
                }
            }
        }

        @Override
        public String getName() {
            return mName;
        }
    }

    /** A server message's headers and flags as the app's MIME message, with the IMAP UID as uid. */
    static MimeMessage toHeaders(jakarta.mail.Message remote, long uid) throws Exception {
        MimeMessage local = new MimeMessage();
        local.setSubject(remote.getSubject());
        jakarta.mail.Address[] from = remote.getFrom();
        if (from != null && from.length > 0) {
            // Only the first From address is kept; its string form is parsed back into the app's
            // Address type.
            local.setFrom(com.evledex.thinkmail.lib.mail.Address.parse(from[0].toString())[0]);
        }
        // Only TO and CC are copied; other recipient types stay unset.
        setRecipients(local, Message.RecipientType.TO, remote.getRecipients(jakarta.mail.Message.RecipientType.TO));
        setRecipients(local, Message.RecipientType.CC, remote.getRecipients(jakarta.mail.Message.RecipientType.CC));
        if (remote.getSentDate() != null) {
            local.addSentDate(remote.getSentDate());
        }
        local.setUid(String.valueOf(uid));
        if (remote.getReceivedDate() != null) {
            // The server's received date becomes the message's internal date.
            local.setInternalDate(remote.getReceivedDate());
        }
        // DELETED is not copied, and X_DOWNLOADED_FULL is left unset, unlike in toMessage.
        local.setFlag(Flag.SEEN, remote.isSet(jakarta.mail.Flags.Flag.SEEN));
        local.setFlag(Flag.FLAGGED, remote.isSet(jakarta.mail.Flags.Flag.FLAGGED));
        local.setFlag(Flag.ANSWERED, remote.isSet(jakarta.mail.Flags.Flag.ANSWERED));
        return local;
    }

    private static void setRecipients(MimeMessage local, Message.RecipientType type, jakarta.mail.Address[] addresses)
            throws MessagingException {
        // A null or empty list leaves that recipient type unset on the local message.
        if (addresses == null || addresses.length == 0) {
            return;
        }
        // Addresses are joined with ", " and parsed in one go, so addresses a and b become "a, b".
        StringBuilder sb = new StringBuilder();
        for (jakarta.mail.Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(a.toString());
        }
        local.setRecipients(type, com.evledex.thinkmail.lib.mail.Address.parse(sb.toString()));
    }

    /** A whole server message as the app's MIME message, with the IMAP UID as uid. */
    public static MimeMessage toMessage(jakarta.mail.Message remote, long uid) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo downloads the whole raw message from the server, which is then parsed into the
        // app's MimeMessage.
        remote.writeTo(out);
        MimeMessage local = new MimeMessage(new ByteArrayInputStream(out.toByteArray()));
        local.setUid(String.valueOf(uid));
        if (remote.getReceivedDate() != null) {
            local.setInternalDate(remote.getReceivedDate());
        }
        local.setFlag(Flag.SEEN, remote.isSet(jakarta.mail.Flags.Flag.SEEN));
        local.setFlag(Flag.FLAGGED, remote.isSet(jakarta.mail.Flags.Flag.FLAGGED));
        local.setFlag(Flag.ANSWERED, remote.isSet(jakarta.mail.Flags.Flag.ANSWERED));
        // Marks the local copy as complete, which the header-only messages from toHeaders never
        // are.
        local.setFlag(Flag.X_DOWNLOADED_FULL, true);
        return local;
    }
}
