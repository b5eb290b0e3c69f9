/*
 * Static entry points that open this compose screen for a new message, a mailto address, a reply,
 * a forward or a shared attachment. Each builds an Intent for MediaMessageCompose with an action
 * chosen by the case, and passes the account, the source message and the new-task flag to the
 * inherited fill. It then puts any body or stream into extras and starts the activity from the
 * given context.
 */
package com.evledex.thinkmail.ui.messagecompose;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.mail.Message;

import java.util.List;

/**
 * 写邮件 (OA 账号): 与 MessageCompose 相同的写信页; 录制的音频/视频由 FileTransferUtil
 * 上传, 结果经 uploadMediaListener 返回。
 */
public class MediaMessageCompose extends MessageCompose {

    /**
     * 录制的音频/视频上传结果
     */
    public interface uploadMediaListener {
        void onFailure(String message);

        void onSuccess(List<RecordFileBean> records);
    }

    public static void actionCompose(Context context, Account account, boolean newTask) {
        Intent intent = new Intent(context, MediaMessageCompose.class);
        intent.setAction(ThinkMailAppConstant.ACTION_COMPOSE);
        // A new mail has no source message; newTask is passed on to fill.
        fill(intent, account, null, newTask);
        context.startActivity(intent);
    }

    public static void actionCompose(Context context, String address) {
        context.startActivity(mailtoIntent(context, MediaMessageCompose.class, address));
    }

    /**
     * 写信给某个地址, 带主题和正文 (网页中的 mailto 链接)
     */
    public static void actionCompose(Context context, String address, String subject, String body) {
        Intent intent = mailtoIntent(context, MediaMessageCompose.class, address);
        // The standard subject and text extras carry the mailto subject and body.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    public static void actionMediaReply(Context context, Account account, Message message, boolean replyAll,
            String messageBody) {
        Intent intent = new Intent(context, MediaMessageCompose.class);
        // replyAll chooses between the two reply actions; the rest of the intent is the same.
        intent.setAction(replyAll ? ThinkMailAppConstant.ACTION_REPLY_ALL : ThinkMailAppConstant.ACTION_REPLY);
        // Replies never ask for a new task, unlike actionCompose and actionForward.
        fill(intent, account, message, false);
        intent.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        context.startActivity(intent);
    }

    public static void actionForward(Context context, Account account, Message message, String messageBody,
            boolean newTask) {
        Intent intent = new Intent(context, MediaMessageCompose.class);
        intent.setAction(ThinkMailAppConstant.ACTION_FORWARD);
        fill(intent, account, message, newTask);
        intent.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        context.startActivity(intent);
    }

    /**
     * 把一个附件 (如读信页中的附件) 作为新邮件的附件发送
     */
    public static void actionAttachment(Context context, Account account, Uri uri, String contentType) {
        Intent intent = new Intent(context, MediaMessageCompose.class);
        // ACTION_SEND with the URI in EXTRA_STREAM is the standard shape of a single-file share
        // intent.
        intent.setAction(Intent.ACTION_SEND);
        fill(intent, account, null, false);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A null or empty content type falls back to application/octet-stream, the generic binary
        // type.
        intent.setType(contentType == null || contentType.length() == 0 ? "application/octet-stream" : contentType);
        context.startActivity(intent);
    }
}
