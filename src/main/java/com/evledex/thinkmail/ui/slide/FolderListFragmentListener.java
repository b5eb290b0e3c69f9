/*
 * Callbacks that a folder list sends to its host. Each folder kind has its own open method taking
 * the account and folder. There are also calls for switching account (new and current), thread
 * mode, attachment management, and a chosen move target.
 */
package com.evledex.thinkmail.ui.slide;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;

public interface FolderListFragmentListener {
	// 普通文件夹
	void openFolder(Account account, FolderInfoHolder mFolder);

	// 待办文件夹
	void openTodoFolder(Account account, FolderInfoHolder mFolder);

	// 标记邮件文件夹
	void openFlagFolder(Account account, FolderInfoHolder mFolder);

	// 发件箱邮件文件夹
	void openOutBoxFolder(Account account, FolderInfoHolder mFolder);

	// 标签文件夹
	void openLabelFolder(Account account, FolderInfoHolder mFolder);

	// 切换账号帐号
	void onSwitchAccount(Account account, Account mCurrentAccount);

	// 切换会话
	void switchThreadMode(Account account, FolderInfoHolder mFolder);

	// 打开附件管理
	void openAttachment(Account account);

	/**
	 * Receives the folder picked as the destination for moving messages.
	 */
	void doMoveMessageAfterSelectFolder(FolderInfoHolder newFolder);
}
