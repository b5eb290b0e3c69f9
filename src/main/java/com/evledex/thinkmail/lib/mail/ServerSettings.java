/*
 * Holds one server's connection settings in immutable public fields, ready for Store.createUri to
 * encode. The constructor copies the extra map into an unmodifiable map, so later changes to the
 * caller's map do not reach this object, and readers cannot change it.
 */
package com.evledex.thinkmail.lib.mail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one incoming or outgoing server, as put into and read from a store/transport
 * URI (Store.createStoreUri).
 */
public class ServerSettings {
    /** "IMAP", "POP3", "SMTP", ... */
    public final String type;
    public final String host;
    /** -1 means the protocol's default port. */
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    /** "PLAIN", "CRAM_MD5", "AUTOMATIC", ... */
    public final String authenticationType;
    public final String username;
    /**
     * Kept as given; createUri URL-encodes it into the URI's user info.
     */
    public final String password;
    private final Map<String, String> extra;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            String authenticationType, String username, String password, Map<String, String> extra) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        // A null map stays null rather than becoming empty, so getExtra callers must check for
        // null. Writing to a non-null result throws UnsupportedOperationException.
        this.extra = (extra != null) ? Collections.unmodifiableMap(new HashMap<String, String>(extra)) : null;
    }

    /**
     * Protocol-specific settings (e.g. IMAP's "autoDetectNamespace" and "pathPrefix"); may be null.
     */
    public Map<String, String> getExtra() {
        return extra;
    }
}
