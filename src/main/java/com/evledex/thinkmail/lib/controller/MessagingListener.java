/*
 * Declares every event the messaging controllers can report, each as an empty method. A subclass
 * overrides only the events it handles and does not need to call super. Most operations come as a
 * Started method, a Finished or Success method, and a Failed method. These carry the Account and,
 * for mailbox work, the folder name, and most failures carry a text message. Nothing is stored
 * here, so the class keeps no state between callbacks.
 */
package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Part;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callbacks of the messaging controllers. Every callback does nothing here; screens override
 * those they need. A controller calls them on its worker thread.
 */
public class MessagingListener {

    public void listFoldersStarted(Account account) {
    }

    public void listFolders(Account account, Folder[] folders) {
    }

    public void listFoldersFailed(Account account, String message) {
    }

    public void listFoldersFinished(Account account) {
    }

    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMailboxHeadersStarted(Account account, String folder) {
    }

    /**
     * completed and total are plain ints; nothing here checks them, so an override that shows a
     * percentage must handle a total of zero itself.
     */
    public void synchronizeMailboxHeadersProgress(Account account, String folder, int completed, int total) {
    }

    public void synchronizeMailboxHeadersFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
    }

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void synchronizeMailboxHasMore(Account account, String folder, boolean hasMore) {
    }

    public void synchronizeMoreMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMoreMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
    }

    public void synchronizeMoreMailboxFailed(Account account, String folder, String message) {
    }

    /**
     * The values are boxed Integers, so reading a key that is missing gives null, not zero.
     */
    public void folderStateCountChanged(Account account, HashMap<String, Integer> stateCountMap) {
    }

    public void loadMessageForViewStarted(Account account, String folder, String uid) {
    }

    public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {
    }

    /**
     * The other failure callbacks get a String, but this one gets the Throwable itself, so an
     * override can check its type or cause.
     */
    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    /**
     * All four attachment callbacks take tag, an untyped Object, along with the same Account,
     * Message and Part, so an override can tell which request an event belongs to.
     */
    public void loadAttachmentStarted(Account account, Message message, Part part, Object tag,
            boolean requiresDownload) {
    }

    public void loadAttachmentProgress(Account account, Message message, Part part, Object tag, int progress) {
    }

    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
    }

    public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {
    }

    public void remoteSearchStarted(Account account, String folder) {
    }

    public void remoteSearchServerQueryComplete(Account account, String folderName, int numResults,
            ArrayList<String> midList) {
    }

    public void remoteSearchFinished(Account account, String folder, int numResults, List<Message> extraResults) {
    }

    public void remoteSearchFailed(Account account, String folder, String err) {
    }

    public void createRemoteFolderFinished(Account account) {
    }

    public void createRemoteFolderFailed(Account account, String errMsg) {
    }

    public void renameRemoteFolderFinished(Account account) {
    }

    public void renameRemoteFolderFailed(Account account, String errorMessage) {
    }

    /**
     * Unlike the create and rename callbacks, this one also passes the deleted folder's folderId
     * and folderType.
     */
    public void deleteRemoteFolderFinished(Account account, long folderId, int folderType) {
    }

    public void deleteRemoteFolderFailed(Account account, String errorMessage) {
    }

    /**
     * There is no Account parameter, so an override that serves several accounts cannot tell from
     * this call which account failed.
     */
    public void moveMessageFailed(String message) {
    }

    public void searchAccountOurServerStarted(Account account) {
    }

    public void searchAccountOurServerSucceed(Account account) {
    }

    public void searchAccountOurServerFailed(Account account) {
    }

    public void getContactDetailStarted(Account account) {
    }

    /**
     * data is an untyped Object, here and in the failure callback, so an override must check its
     * type before casting it.
     */
    public void getContactDetailSuccess(Account account, Object data) {
    }

    public void getContactDetailFailed(Account account, Object data, String message) {
    }

    public void setVipStarted(Account account) {
    }

    public void setVipSuccess(Account account, boolean isVip) {
    }

    public void setVipFailed(Account account, boolean isVip, String message) {
    }

    public void removeVipStarted(Account account) {
    }

    public void removeVipSuccess(Account account, boolean isVip) {
    }

    public void removeVipFailed(Account account, boolean isVip, String message) {
    }

    public void sendPendingMessagesStarted(Account account) {
    }

    public void sendPendingMessagesCompleted(Account account) {
    }

    public void sendPendingMessagesFailed(Account account) {
    }

    public void messageDeleted(Account account, String folder, Message message) {
    }

    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
    }

    /**
     * Both sizes are passed, so an override can work out the change; for example, an oldSize of
     * 1000 and a newSize of 1500 is a growth of 500.
     */
    public void accountSizeChanged(Account account, long oldSize, long newSize) {
    }

    /**
     * Takes no account or folder; moreCommandsToRun is the only information this callback gives.
     */
    public void controllerCommandCompleted(boolean moreCommandsToRun) {
    }
}
