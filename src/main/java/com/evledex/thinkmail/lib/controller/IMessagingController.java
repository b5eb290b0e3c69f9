package com.evledex.thinkmail.lib.controller;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Most operations take an Account plus a MessagingListener for results. Many names are overloaded
 * by argument type (Account or Message, a single message or a list), so the overload is picked by
 * the arguments passed.
 */
public interface IMessagingController {

	/**
	 * Lists folders that are available locally and remotely.
	 * @param account
	 * @param refreshRemote
	 * @param listener
	 */
	void listFolders(final Account account, boolean refreshRemote, final MessagingListener listener);

	/**
	 * Start background synchronization of the specified folder.
	 * @param account
	 * @param folder
	 * @param listener
	 * @param remoteFolder 可传入到后台的folder以减少数据库查询量
	 */
	void synchronizeMailbox(final Account account, final String folder, final MessagingListener listener, final Folder remoteFolder);

	/**
	 * Copies the given messages from one folder to another.
	 * @param account
	 * @param srcFolder
	 * @param messages
	 * @param destFolder
	 */
	void copyMessagesInThread(final Account account, final String srcFolder, final List<Message> messages, final String destFolder);

	/**
	 * Moves the given messages from one folder to another.
	 * @param account
	 * @param srcFolder
	 * @param messages
	 * @param destFolder
	 */
	void moveMessagesInThread(final Account account, final String srcFolder, final List<Message> messages, final String destFolder);

	/**
	 * Set or clear a flag for the given threads.
	 * @param account
	 * @param threadRootIds
	 * @param flag
	 * @param newState
	 */
	void setFlagForThreads(final Account account, final List<Long> threadRootIds, final Flag flag, final boolean newState);

	/**
	 * Attempt to send any messages that are sitting in the Outbox.
	 * @param account
	 * @param listener
	 */
	void sendPendingMessages(final Account account, final String uid, MessagingListener listener);
	
	/**
	 * Takes the same arguments as sendPendingMessages.
	 */
	void sendPendingMessagesSynchronous(final Account account, final String uid, MessagingListener listener);

	/**
	 * Mark or do not mark the mail as read if it's opening.
	 */
	void markMessageAsReadOnView(Account account, Message message) throws MessagingException;

	/**
	 * Load a single message for viewing.
	 * @param account
	 * @param folder
	 * @param uid
	 * @param listener
	 */
	void loadMessageForView(final Account account, final String folder, final String uid, final MessagingListener listener);

    /**
     * 从远端服务器加载邮件
     * @param account
     * @param folder
     * @param uid
     * @param listener
     */
    public void loadMessageForViewRemote(final Account account, final String folder, final String uid, final MessagingListener listener);

	/**
	 * Returns the Volley Request, so the caller can keep it and cancel it.
	 */
	Request loadAttachment(final Account account, final Message message, final Part part,
						   final Object tag, final MessagingListener listener);

	void loadSearchResults(final Account account, final String folder, final List<Message> messages, final MessagingListener listener);

	/**
	 * Takes the account UUID string instead of an Account. The returned Future can be cancelled.
	 */
	Future<?> searchRemoteMessages(final String acctUuid, final String folderName,
								   final String query, final Flag[] requiredFlags, final Flag[] forbiddenFlags,
								   final SearchRemoteHelper searchHelper, final MessagingListener listener);

	/**
	 * Move and copy each come in three forms: a single message with a listener, a list with a
	 * listener, and a list without one (the InThread methods).
	 */
	void moveMessage(final Account account, final String srcFolder, final Message message,
					 final String destFolder, final MessagingListener listener);

	void moveMessages(final Account account, final String srcFolder, final List<Message> messages,
					  final String destFolder, final MessagingListener listener);

	void copyMessage(Account account, final String srcFolder, final Message message,
					 final String destFolder, final MessagingListener listener);

	void copyMessages(Account account, final String srcFolder, final List<Message> messages,
					  final String destFolder, final MessagingListener listener);

	void deleteMessages(final List<Message> messages, Account account, boolean forThread, final MessagingListener listener);

	/**
	 * Unlike deleteMessages, this takes no Account argument.
	 */
	void deleteThreads(final List<Message> messages, final MessagingListener listener);

	/**
	 * Returns a Message directly instead of reporting through a listener.
	 */
	Message saveDraft(final Account account, final Message draft, long existingDraftId);

	void restoreDraft(Account account, String folder, String uid, MessagingListener listener);

	void sendMessage(final Account account, final String sendFolderLabel, final Message message,
					 final MessagingListener listener);

	void sendAlternate(Context context, Account account, Message message);

	/**
	 * Requires LocalStore's LocalFolder and HttpMimeMessage types, not the general Folder and
	 * Message.
	 */
	void getMessageContent(final LocalStore.LocalFolder messageFolder, final Account account,
						   final LocalStore.HttpMimeMessage message, final MessagingListener listener);

	/**
	 * Add a MessagingListener to be notified of certain events.
	 * @param listener
	 */
	void addListener(MessagingListener listener);

	void removeListener(MessagingListener listener);

	/**
	 * In these three folder methods the listener comes before the folder name, unlike most other
	 * methods here. The rowId parameters are int, while deleteDraft takes a long id.
	 */
	void deleteRemoteFolder(Account mAccount, MessagingListener mListener, final String folder, int rowId);

	void renameRemoteFolder(Account mAccount, final MessagingListener mListener, String oldName, String newName);

	void createRemoteFolder(Account mAccount, final MessagingListener listener, final String folderName, final int rowId);

	/**
	 * @param dbId
	 */
	void deleteDraft(final Account account, long dbId);

	/**
	 * 通知folder状态改变
	 * @param account
	 * @param listener
	 */
	void notifyFolderStatusChanged(final Account account, final MessagingListener listener);

	/**
	 * 更新账号是否为自有服务器
	 * @param account
	 * @param listener 假如需要listener处理结果，则输入否则输入null
	 */
	void updateAccountIsOurServer(Account account, MessagingListener listener);

	/**
	 * 获取联系人详情
	 * @param account
	 * @param email
	 * @param listener
	 */
	void getContactDetail(final Account account, final String email, final MessagingListener listener);

	/**
	 * 设置VIP联系人
	 * @param account
	 * @param vipType
	 * @param email
	 * @param name
	 * @param listener
	 */
	void setVip(final Account account, final String vipType, final String email, final String name, final MessagingListener listener);

	/**
	 * 移除VIP联系人
	 * @param account
	 * @param vipType
	 * @param email
	 * @param listener
	 */
	void removeVip(final Account account, final String vipType, final String email, final MessagingListener listener);

	/**
	 * 发送XCLIENT信息
	 * @param account
	 * @param server
	 * @param protocol
	 */
	void sendXClient(final Account account, final String server, final String protocol);

	/**
	 * 通知账号已取消
	 * @param context
	 * @param account
	 * @param message
	 */
	void notifyAccountCancel(Context context, Account account, String message);

	/**
	 * Takes a Handler instead of a MessagingListener.
	 */
	void setMeettingStatus(Account account, Message message, int meetingStatus, Handler mHandler);

	/**
	 * Each capability check has both an Account overload and a Message overload.
	 */
	boolean isMoveCapable(Account account);

	boolean isCopyCapable(Account account);

	boolean isMoveCapable(Message message);

	boolean isCopyCapable(Message message);

	/**
	 * Returns a primitive long, so the result is never null.
	 */
	long getId(Message message);

	void setSessionModeEnable(final Account account, final boolean enable, final MessagingListener listener);

	void loadMoreMessages(Account currentAccount, String currentFolderName, MessagingListener syncListener);

	/**
	 * Set or clear the 'flagged' or 'seen' flag for a list of messages
	 *
	 * @param messageIds List of message ids to change the flag for.
	 * @param flag     The flag to change.
	 * @param newState {@code true}, if the flag should be set. {@code false} if it should be cleared.
	 */
	void setFlag(Account account, List<Long> messageIds, Flag flag, boolean newState);

	/**
	 * The setFlag overloads select messages in three ways: a list of ids, a folder name with one
	 * message id, or a folder name with a message array.
	 */
	void setFlag(Account account, String folderName, String messageId, Flag flag, boolean newState);

	void setFlag(Account account, String folderName, Message[] messages, Flag flag, boolean newState);

	/**
	 * Id-list form with an extra isSelecting argument.
	 */
	void setFlagSynchronous(Account account, List<Long> messageIds, Flag flag, boolean newState, boolean isSelecting);

	/**
	 * The parameter named remoteFolder is typed as LocalStore.LocalFolder. Because the UIDs are in
	 * a HashSet, each UID appears at most once.
	 */
	void syncFlagDeleteMessageList(final Account account, final LocalStore.LocalFolder remoteFolder,
								   HashSet<String> flagDeleteUidList);
}
