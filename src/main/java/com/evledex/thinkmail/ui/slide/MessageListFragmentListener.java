/*
 * Callbacks that a message list sends to its host. They report unread and flagged counts,
 * per-folder state counts and sync completion. They also ask the host to open a message or thread,
 * compose, reply or move messages, report the selection size, and hand over the swipe list view.
 */
package com.evledex.thinkmail.ui.slide;

import com.jeremyfeinstein.slidingmenu.lib.SwipeListView;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;

import java.util.HashMap;
import java.util.List;

public interface MessageListFragmentListener {
	// 刷新未读和标记邮件数
	void onRefreshUnreadAndFlag();

	// 同步邮件成功
	void onSyncEmailSuccess(Account account);

	// 已读未读和加星邮件刷新
	void onRefreshFolderStateCount( Account account,HashMap<String, Integer> folderCountMap);

	/**
	 * The account uuid is passed separately from the message reference.
	 */
	void openMessage(MessageReference messageReference,String account_uuid);

	void setUnreadCount(int unreadCount);

	void setFlagedCount(int flaggedCount);

	void showThread(MessageReference messageReference);

	void onCompose(Account account);

	void onReply(Message message);

	void onSelectedChange(int length);

	void onMoveMessage(Account account ,final Folder folder,final List<Message> messages);

	void onBindSwipListView(SwipeListView listView);
}
