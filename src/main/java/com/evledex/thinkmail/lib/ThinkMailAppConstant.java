/*
 * Holds app-wide string keys, action names and HTML patterns, plus a few mutable static fields
 * that act as shared state for the whole process. The ACTION_ values follow the Android intent
 * action naming form and the EXTRA_ values are short keys, so whichever side writes a value and
 * whichever side reads it must use the same constant. Each FIND_INSERTION_POINT pattern captures
 * one HTML tag in group 1. The non-final fields can be read and reassigned from any class without
 * synchronization.
 */
package com.evledex.thinkmail.lib;

import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ThinkMailAppConstant {
    public static final String EXTRA_SPECIAL_FOLDER = "special_folder";
    /**
     * action
     */
    public static final String ACTION_COMPOSE = "com.evledex.thinkmail.intent.action.COMPOSE";

    public static final String ACTION_REPLY = "com.evledex.thinkmail.intent.action.REPLY";

    public static final String ACTION_REPLY_ALL = "com.evledex.thinkmail.intent.action.REPLY_ALL";

    public static final String ACTION_FORWARD = "com.evledex.thinkmail.intent.action.FORWARD";

    public static final String ACTION_SHARE = "com.evledex.thinkmail.intent.action.SHARE";

    public static final String ACTION_EDIT_DRAFT = "com.evledex.thinkmail.intent.action.EDIT_DRAFT";
    /**
     * 快捷通道进入的action
     */
    public static final String ACTION_SHORTCUT = "shortcut";
    /**
     * fromShortcut
     */
    public static final String EXTRA_FROM_SHORTCUT = "fromShortcut";
    /**
     * save draft
     */
    public static final String EXTRA_SAVE_DRAFT = "save_draft";
    /**
     * not for delete action
     */
    public static final String EXTRA_NOT_FOR_DELETE_ACTION = "notForDeleteAction";
    /**
     * message reference
     */
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    /**
     * attach remind type
     */
    public static final String EXTRA_ATTACH_REMIND_TYPE = "attachRemindType";
    public static final String EXTRA_MESSAGE_BODY = "messageBody";
    public static final String EXTRA_HTML_ATTACHMENT_URL = "html_attachment_url";
    public static final String EXTRA_HTML_ATTACHMENT_SIZE = "html_attachment_size";
    public static final String EXTRA_HTML_ATTACHMENT_NAME = "html_attachment_name";

    /**
     * html content
     */
    public static final String EXTRA_HTML_CONTENT = "html_content";

    /**
     * account
     */
    public static final String EXTRA_ACCOUNT = "account";

    /**
     * accountUuid
     */
    public static final String EXTRA_ACCOUNT_UID = "accountuuid";

    public static final String EXTRA_ADDRESS = "address";

    public static final String EXTRA_HOST_ADDRESS = "host_address";

    /**
     * cloudmsgid
     */
    public static final String EXTRA_CLOUD_MSGID = "cloudmsgid";

    /**
     * 原邮件id
     */
    public static final String EXTRA_ORIGIN_MSGID = "originmsgid";

    /**
     * search
     */
    public static final String EXTRA_SEARCH = "search";

    public static final String EXTRA_NO_THREADING = "no_threading";

    public static final String DELIMITER = "::::";

    public static final String EXTRA_STARTUP = "com.evledex.thinkmail.startup";

    /**
     * Together with HEAD_CONTENT and HTML_END_CONTENT, these strings form a bare document
     * skeleton: a doctype with an opening html tag, a head declaring UTF-8, and the closing tag.
     */
    public static final String FIND_INSERTION_POINT_HTML_CONTENT = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n<html>";

    public static final String FIND_INSERTION_POINT_HTML_END_CONTENT = "</html>";

    public static final String FIND_INSERTION_POINT_HEAD_CONTENT = "<head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"></head>";
    /**
     * The s and i flags make '.' match newlines and make tag names match in any case. The lazy
     * prefix finds the first html tag, which must be followed by '>' or by whitespace and
     * attributes. So matches() on "x\n<HTML lang=en><body>" gives group 1 "<HTML lang=en>", and
     * the head and body patterns built the same way do not take "<header>" for a head tag.
     */
    public static final Pattern FIND_INSERTION_POINT_HTML =
            Pattern.compile("(?si:.*?(<html(?:>|\\s+[^>]*>)).*)");
    // Index 1
    public static final Pattern FIND_INSERTION_POINT_HEAD =
            Pattern.compile("(?si:.*?(<head(?:>|\\s+[^>]*>)).*)");
    // Index 1
    public static final Pattern FIND_INSERTION_POINT_BODY =
            Pattern.compile("(?si:.*?(<body(?:>|\\s+[^>]*>)).*)");
    /**
     * The greedy .* before the group makes this capture the last closing tag. For
     * "a</html>b</html>c", group 1 starts at the second </html>, and the lazy tail lets the
     * remaining "c" match.
     */
    public static final Pattern FIND_INSERTION_POINT_HTML_END =
            Pattern.compile("(?si:.*(</html>).*?)");
    /**
     * This one is also greedy, so it finds the last </body>. matches() returns false when the tag
     * is absent.
     */
    public static final Pattern FIND_INSERTION_POINT_BODY_END =
            Pattern.compile("(?si:.*(</body>).*?)");

    /**
     * A plain mutable static flag that starts false on each process start, since nothing here
     * persists it.
     */
    public static boolean isExitAccount = false;

    public static final int FIND_INSERTION_POINT_START_OF_STRING = 0;

    /**
     * This value equals the index of the single capture group that each FIND_INSERTION_POINT
     * pattern defines.
     */
    public static final int FIND_INSERTION_POINT_FIRST_GROUP = 1;

    public static String unifieduid = "UnifiedInbox";

    /**
     * Unlike the other ACTION_ values, this one is not final and can be reassigned at runtime.
     */
    public static String ACTION_CLEAR_ACCOUNT = "com.evledex.thinkmail.ACTION.ACCOUNT";

    // 网盘和大头贴url比对的key值
    public static final String [] DRIVE_BASE_URL = {"@vendor.example=http://mail.vendor.example/drive",
            "@partner.example=http://mail.partner.example/drive",
            "@sub.carrier.example=http://mail.carrier.example/drive",
            "@carrier.example=http://mail.carrier.example/drive"};

    /**
     * Each entry packs an '@'-prefixed key and a base URL into one string separated by '=', in the
     * same form as DRIVE_BASE_URL. Splitting at the first '=' yields the two parts, because the
     * keys contain none.
     */
    public static final String[] BIGICON_BASE_URL = { "@vendor.example=http://mail.vendor.example/resource/se/images/fileExt",
            "@partner.example=http://mail.partner.example/resource/se/images/fileExt"};


    public static final String NO_PERMISSION = "NO_PERMISSION";

    /**
     * 从网盘附件列表里中选中的附件名
     */
    public static ArrayList<String> ATTACH_FROM_NETDISK_NAMES = new ArrayList<String>(10);

    /**
     * 从网盘附件列表里中选中的附件下载url
     */
    public static ArrayList<String> ATTACH_FROM_NETDISK_URLS = new ArrayList<String>(10);

    // 所有的身份
    public static List<ContactUserInfo> personalUsers = new ArrayList<ContactUserInfo>();
}
