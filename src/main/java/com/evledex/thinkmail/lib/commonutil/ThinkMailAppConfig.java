/*
 * Holds app-wide settings as static fields. Three of them are non-final, so any code can reassign
 * them at runtime: developer mode, messages per pull-to-refresh and send retry count. The rest are
 * fixed constants for sizes, wake-lock timeouts, notification IDs, LED timing and colour, address
 * suffixes and HTTP endpoints. The attachment cap works out to 128 * 1024 * 1024 = 134217728
 * bytes, which still fits in an int. The general wake-lock timeout of 600000 is ten times the
 * 60000 used for the service, boot and push locks, and five times the manual 120000. Every
 * notification ID is negative and distinct from the others.
 */
package com.evledex.thinkmail.lib.commonutil;

public final class ThinkMailAppConfig {

    /**
     * 开发者模式
     */
    public static boolean DEVELOPER_MODE = false;

    /**
     * 默认下拉一次刷新邮件条数
     */
    public static int DEFAULT_VISIBLE_LIMIT = 50;

    /**
     * 默认邮件发送重试次数
     */
    public static int MAX_SEND_ATTEMPTS = 5;

    /**
     * 最大邮件附件下载尺寸（128MB）
     */
    public static final int MAX_ATTACHMENT_DOWNLOAD_SIZE = 128 * 1024 * 1024;


    /**
     * WakeLock默认等待释放时间
     */
    public static final int WAKE_LOCK_TIMEOUT = 600000;

    /**
     * 手机号转邮箱地址的后缀
     */
    public static final String MOBILE_PHONE_TO_EMAIL = "@139.com";

    /**
     * 最大支持账号数
     */
    public static final int MAX_SUPPORT_ACCOUNTS = 10;

    /**
     * 苏宁邮箱后缀名
     */
    public static final String DOMAIN_SUNING = "@10035.com.cn";

    /**
     * 意见反馈邮件地址
     */
    public static final String FEEDBACK_ACCOUNT = "feedback@mail.example";

    /**
     * 手动操作 Wake Lock 默认等待释放时间
     */
    public static final int MANUAL_WAKE_LOCK_TIMEOUT = 120000;

    /**
     * Wake Lock for MailService 默认等待释放时间
     */
    public static final int MAIL_SERVICE_WAKE_LOCK_TIMEOUT = 60000;

    /**
     * Wake Lock for BootReceiver 默认等待释放时间
     */
    public static final int BOOT_RECEIVER_WAKE_LOCK_TIMEOUT = 60000;

    /**
     * Wake Lock for PushService 默认等待释放时间
     */
    public static final int PUSH_WAKE_LOCK_TIMEOUT = 60000;

    /**
     * 同步时通知LED是否闪烁
     */
    public static final boolean NOTIFICATION_LED_WHILE_SYNCING = false;

    /**
     * 通知LED闪烁快/慢
     */
    public static final int NOTIFICATION_LED_BLINK_SLOW = 0;
    /**
     * Only the two values 0 and 1 are defined for choosing the blink speed.
     */
    public static final int NOTIFICATION_LED_BLINK_FAST = 1;

    /**
     * The non-FAST on and off times give a cycle of 500 + 2000 = 2500. The FAST pair gives 100 +
     * 100 = 200, a cycle 12.5 times shorter.
     */
    public static final int NOTIFICATION_LED_ON_TIME = 500;   // LED亮起时长
    public static final int NOTIFICATION_LED_FAST_ON_TIME = 100;
    public static final int NOTIFICATION_LED_OFF_TIME = 2000; // 灭灯时长
    public static final int NOTIFICATION_LED_FAST_OFF_TIME = 100;
    /**
     * The colour is packed as ARGB, with alpha 0xff, red 0xff and green and blue 0, which is
     * opaque red. As a Java int, the literal is negative.
     */
    public static final int NOTIFICATION_LED_FAILURE_COLOR = 0xffff0000;

    /**
     * 发送邮件失败通知ID
     */
    public static final int SEND_FAILED_NOTIFICATION = -1500;

    /**
     * 侧滑菜单左侧留空
     */
    public static final float SLIDE_MENU_PADDINGLEFT = 64.0f;

    /**
     * 是否处理垃圾邮件举报
     */
    public static final boolean HANDLE_TRASH_REPORT = true;

    /**
     * 是否记录普通错误日志
     */
    public static final boolean RECORD_NORMAL_EX = true;

    /**
     * 是否记录垃圾邮件相关错误日志
     */
    public static final boolean RECORD_TRASH_EX = true;

    /**
     * 证书异常通知ID（收信/发信）
     */
    public static final int CERTIFICATE_EXCEPTION_NOTIFICATION_INCOMING = -2000;
    /**
     * Incoming and outgoing certificate notices have separate IDs, 500 apart, so each direction
     * can be addressed on its own.
     */
    public static final int CERTIFICATE_EXCEPTION_NOTIFICATION_OUTGOING = -2500;

    /**
     * 取信中通知栏提示
     */
    public static final int FETCHING_EMAIL_NOTIFICATION = -5000;

    /**
     * 新邮件未读数通知
     */
    public static final int NEW_EMAIL_NOTIFICATION = -5500;

    /**
     * Unlike DEVELOPER_MODE, this flag is final and cannot be switched at runtime.
     */
    public static final boolean DEBUG = false;

    /**
     * 设置VIP分组
     */
    public static final String PERSONAL_SET_VIP_URL = "http://smsrebuild1.mail.10086.cn/addrsvr/AddGroupList";

    /**
     * 删除VIP分组
     */
    public static final String PERSONAL_DEL_VIP_URL = "http://smsrebuild1.mail.10086.cn/addrsvr/DelGroupList";

    /***
     * 查询是否 VIP
     */
    public static final String PERSONAL_QUERY_VIP_URL = "http://smsrebuild1.mail.10086.cn/addrsvr/QueryVip";

    /**
     * 查询联系人详情
     */
    public static final String PERSONAL_DETAIL_URL = "http://smsrebuild1.mail.10086.cn/addrsvr/QueryContactsAndGroup";

    /**
     * 图片服务器
     */
    public static final String PERSONAL_IMAGE_SERVER = "http://images.139cm.com";

}
