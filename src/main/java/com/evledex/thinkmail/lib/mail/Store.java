/*
 * Maps store URIs to store implementations and builds those URIs from ServerSettings.
 * getRemoteInstance creates at most one store per exact URI string, through instantiate, and
 * caches it in a static map guarded by the class lock. removeRemoteInstance drops an entry so the
 * next call builds a fresh store. instantiate is shared with Transport and reads the scheme, drops
 * the security suffix and calls the class's public Account constructor by reflection.
 */
package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.Account;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message store: the local database (LocalStore) or a remote server (e.g. ImapStore).
 *
 * Store URIs have the form
 * {@code scheme://authType:user:password@host:port/extra} where the scheme is the lower-case
 * server type, followed by "+ssl+" or "+tls+" for SSL/TLS or STARTTLS, and extra is a list of
 * "key=value" pairs joined with "&". User, password and values are URL-encoded.
 */
public abstract class Store {
    /** Remote stores by store URI, so that all callers share one connection state. */
    private static final Map<String, Store> sStores = new HashMap<String, Store>();

    /** Remote store classes by URI scheme (without the security suffix). */
    private static final Map<String, String> sStoreClasses = new HashMap<String, String>();
    static {
        // Only "imap" is registered, so any other scheme makes instantiate throw.
        sStoreClasses.put("imap", "com.evledex.thinkmail.lib.mail.store.ImapStore");
    }

    /**
     * The remote store of the account, made from its store URI (one instance per URI).
     */
    public synchronized static Store getRemoteInstance(Account account) throws MessagingException {
        String uri = account.getStoreUri();
        if (uri == null) {
            throw new MessagingException("Account has no store URI");
        }
        Store store = sStores.get(uri);
        // Runs under the class lock, so two threads asking for the same URI get the same instance.
        if (store == null) {
            store = (Store) instantiate(sStoreClasses, uri, account);
            sStores.put(uri, store);
        }
        return store;
    }

    /**
     * Forgets the account's remote store (after its settings changed or it was removed).
     */
    public synchronized static void removeRemoteInstance(Account account) {
        if (account.getStoreUri() != null) {
            // Removes the entry for the account's current URI at the time of the call.
            sStores.remove(account.getStoreUri());
        }
    }

    /**
     * Creates the protocol class registered for the URI's scheme with its (Account) constructor.
     */
    static Object instantiate(Map<String, String> classes, String uri, Account account)
            throws MessagingException {
        int colon = uri.indexOf(':');
        // "imap+ssl+://x" gives colon 9 and scheme "imap+ssl+". With no colon, or a colon at
        // position 0, the whole URI is used.
        String scheme = (colon > 0 ? uri.substring(0, colon) : uri).toLowerCase();
        int plus = scheme.indexOf('+');
        if (plus > 0) {
            // Here "imap+ssl+" loses everything from the plus at index 4 on and becomes "imap".
            scheme = scheme.substring(0, plus);
        }
        String className = classes.get(scheme);
        if (className == null) {
            throw new MessagingException("Unable to locate an applicable Store for " + scheme);
        }
        try {
            // getConstructor finds only a public constructor taking exactly an Account; anything
            // else ends in the generic exception below.
            Constructor<?> ctor = Class.forName(className).getConstructor(Account.class);
            return ctor.newInstance(account);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof MessagingException) {
                throw (MessagingException) cause;
            }
            throw new MessagingException("Unable to create the store for " + scheme, cause);
        } catch (Exception e) {
            throw new MessagingException("Unable to create the store for " + scheme, e);
        }
    }

    /**
     * Builds the store URI of the settings (see the class comment).
     */
    public static String createStoreUri(ServerSettings server) {
        return createUri(server);
    }

    static String createUri(ServerSettings server) {
        // Type "IMAP" with SSL_TLS_REQUIRED gives the scheme "imap+ssl+".
        String scheme = server.type.toLowerCase();
        if (server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl+";
        } else if (server.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            scheme += "+tls+";
        }
        StringBuilder userInfo = new StringBuilder();
        userInfo.append(server.authenticationType == null ? "" : server.authenticationType);
        // URLEncoder turns ':' into %3A and '@' into %40, so the user name and password cannot
        // break the separators. User "a@b" and password "p w" give "a%40b:p+w".
        userInfo.append(':').append(encode(server.username));
        userInfo.append(':').append(encode(server.password));
        StringBuilder path = new StringBuilder();
        Map<String, String> extra = server.getExtra();
        if (extra != null) {
            // Pairs follow HashMap iteration order, which is not defined, so the pair order in the
            // path is not fixed by the settings alone.
            for (Map.Entry<String, String> e : extra.entrySet()) {
                if (path.length() > 0) {
                    path.append('&');
                }
                path.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        // Host and port go in unencoded, and port -1 is written as "-1". Type IMAP with SSL, auth
        // PLAIN, user "u", password "p", host "h", port 993 and extra {pathPrefix: "INBOX/"} give
        // "imap+ssl+://PLAIN:u:p@h:993/pathPrefix=INBOX%2F".
        return scheme + "://" + userInfo + "@" + server.host + ":" + server.port + "/" + path;
    }

    private static String encode(String s) {
        if (s == null) {
            // Null values become empty, so a missing password still leaves both colons in place.
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Unreachable in practice, because every Java platform must support UTF-8.
            throw new AssertionError(e);
        }
    }

    protected final Account mAccount;

    protected Store(Account account) {
        mAccount = account;
    }

    public abstract Folder getFolder(String name);

    /**
     * The folders of the account's personal namespace.
     *
     * @param forceListAll list every folder, not only the subscribed ones
     */
    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll)
            throws MessagingException;

    /**
     * Connects and logs in once, to check the settings; throws when that fails.
     */
    public abstract void checkSettings() throws MessagingException;

    /**
     * The capability checks all default to false; stores that support copy, move or expunge
     * override them.
     */
    public boolean isCopyCapable() {
        return false;
    }

    public boolean isMoveCapable() {
        return false;
    }

    public boolean isExpungeCapable() {
        return false;
    }

    public Account getAccount() {
        return mAccount;
    }
}
