/*
 * Callback interface through which a push connection reports folder syncs, message arrivals, flag
 * changes, removals, errors and push state to its host, and through which it gets a Context and
 * sleeps while holding a wake lock.
 */
package com.evledex.thinkmail.lib.mail;

import android.content.Context;

import com.evledex.thinkmail.lib.helper.power.TracingPowerManager;

import java.util.List;

public interface PushReceiver {
    Context getContext();

    void syncFolder(Folder folder);

    void messagesArrived(Folder folder, List<Message> messages);

    void messagesFlagsChanged(Folder folder, List<Message> messages);
    
    void messagesRemoved(Folder folder, List<Message> messages);

    void pushError(String errorMessage, Exception e);

    void setPushActive(String folderName, boolean enabled);

    void sleep(TracingPowerManager.TracingWakeLock wakeLock, long millis);

    String getPushState(String folderName);
}
