/*
 * Callback interface through which a caller is handed account UUIDs and descriptions.
 */
package com.evledex.thinkmail.lib.remotecontrol;

public interface ThinkMailAccountReceptor
{
    public void accounts(String[] uuids, String[] descriptions);
}
