/*
 * Exposes an IMAP connection's host, port, security mode, auth type and credentials, lets the path
 * prefix, path delimeter and combined prefix be read and reset, and tells whether compression
 * applies to a given type.
 */
package com.evledex.thinkmail.lib.mail.transport.imap;

import com.evledex.thinkmail.lib.mail.store.ImapStore;

public interface ImapSettings {

    String getHost();

    int getPort();

    int getConnectionSecurity();

    ImapStore.AuthType getAuthType();

    String getUsername();

    String getPassword();

    String getPathPrefix();

    void setPathPrefix(String prefix);

    String getPathDelimeter();

    void setPathDelimeter(String delimeter);

    String getCombinedPrefix();

    void setCombinedPrefix(String prefix);

    boolean useCompression(int type);

}
