/*
 * Callback through which an account's messages and a target folder are passed to onMoveMessage.
 */
package com.evledex.thinkmail.ui.thread;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;

import java.util.List;

public interface ShowThreadFragmentListener {
    void onMoveMessage(Account account, Folder folder, List<Message> messages);
}
