/*
 * Gathers app-wide values: broadcast actions, calendar type and share codes, analytics action ids,
 * handler message codes, invite states, recurrence and reminder codes, plus enums for template
 * type, server mode and auth type. Many are final, but PAGE_SIZE, CALENDAR_LIST_PAGE_SIZE,
 * HAS_LOCAL_REMINDER and USE_SERVER_MODE are only set by init(Context). That method also fills
 * ConstantSet's database path and developing flag and EvtLog's log switches from config read
 * through PackageUtil. init must run before those fields are read, or they hold 0, false or their
 * declared defaults.
 */
package cn.evledex.calendar.data;

import android.content.Context;

import cn.evledex.library.data.ConstantSet;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

/**
 * 
 * 常量
 * 
 */
public class Constants {
    private final static String TAG = "Constants";


    public static final String CONFIGFILE_PATH = "/assets/config.prop";
    // action:日历变化时发消息
    public static final String ACTION_LABEL_CHANGED = "cn.evledex.calendar.LABEL_CHANGED";
    // event:日程变化时发消息
    public static final String ACTION_EVENT_CHANGED = "cn.evledex.calendar.EVENT_CHANGED";

    // 默认日历的seqno在11以下。
    public static final int DEFAULT_LEBEL_SEQNO = 10;
    // 系统日历的seqno在1000以下。
    public static final int MAX_SYSTEM_LEBEL_SEQNO = 1000;


    /**
     * Stays 0 until init sets it to 50.
     */
    public static int CALENDAR_LIST_PAGE_SIZE;
    // 服务类型：正式、测试、调试
    public static Mode USE_SERVER_MODE = Mode.RELEASE;


    public static String ACTION_ALARM = "cn.evledex.calendar.action.SYNC_ALARM";

    public static String ACTION_SYNC = "cn.evledex.calendar.action.SYNC_SERVICE";

    public static final int CALENDAR_TYPE_DEF = 0;
    public static final int CALENDAR_TYPE_SYS = 1;
    public static final int CALENDAR_TYPE_USER = 2;

    /**
     * These two group codes (5, 6) and the CALENDAR_TYPE_PERSON..SUBSCRIBED codes (0–4) overlap in
     * value with CALENDAR_TYPE_DEF/SYS/USER (0–2). A bare number therefore does not say which set
     * it comes from.
     */
    public static final int CALENDAR_GROUPS = 5;
    public static final int CALENDAR_LEADER = 6;
    public static final int CALENDAR_TYPE_PERSON = 0;
    public static final int CALENDAR_TYPE_GROUP = 1;
    public static final int CALENDAR_TYPE_LEADER = 2;
    public static final int CALENDAR_TYPE_SHARE = 3;
    public static final int CALENDAR_TYPE_SUBSCRIBED = 4;

    /**
     * The creator code is -1, so it can't collide with the edit (1) and view (2) codes.
     */
    public static final int CALENDAR_SHARETYPE_CREAT = -1;
    public static final int CALENDAR_SHARETYPE_EDIT = 1;
    public static final int CALENDAR_SHARETYPE_LOOK = 2;

    // 取XML成功的code
    public static final int XML_SUCCESS_CODE = 0;

    public static final boolean MOBILE_MOBCLICKAGENT_ENABLE = true;

    /**
     * REMIND_USAGE_ACTION, EVENT_USAGE_ACTION and CLICK_ACTION are all the same string, so the
     * prefix alone can't tell the three analytics groups apart; the int ids below must be read
     * with their group.
     */
    public static final String REMIND_USAGE_ACTION = "cx_";

    public static final int MOB_REMIND_USAGE_ACTION_EMAIL = 0;
    public static final int MOB_REMIND_USAGE_ACTION_SMS = 1;

    public static final String EVENT_USAGE_ACTION = "cx_";

    public static final int MOB_CALENDAR_USAGE_ACTION_ADDEVENT = 0;
    public static final int MOB_CALENDAR_USAGE_ACTION_EDITEVENT = 1;
    public static final int MOB_CALENDAR_USAGE_ACTION_DELEVENT = 2;

    public static final int MOB_CALENDAR_USAGE_ACTION_ADDATTENDEES = 3;
    public static final int MOB_CALENDAR_USAGE_ACTION_SELECTCONTACTS = 4;

    public static final String CLICK_ACTION = "cx_";

    public static final int MOB_CLICK_ACTION_TODAY = 0;
    public static final int MOB_CLICK_ACTION_MESSAGEBOX = 1;
    public static final int MOB_CLICK_ACTION_ADDEVENT = 2;
    public static final int MOB_CLICK_ACTION_EVENTDETAIL = 3;

    public static final int INVITE_SIZE_MAX = 20;

    /**
     * 是否使用友盟统计
     */
    public static final boolean UMENG_MOBCLICKAGENT_ENABLE = true;
    public static final String UM_ACTION_DETAIL_FROM_NOTIFICATION = "um_action_detail_from_notification";

    /**
     * The login and user-change codes sit at 0x10000 and up, while MSG_COUNT_REFRESH is 0x00064,
     * which is 100 in decimal. That keeps them apart when they share one handler.
     */
    public static final int MSG_LOGIN_SUCCEED = 0x10000;
    public static final int MSG_LOGIN_FAILURED = 0x10001;
    public static final int MSG_USER_CHANGED = 0x10002;
    // 获取消息数刷新数据
    public static final int MSG_COUNT_REFRESH = 0x00064;


    public static final int STATUS_PROCESS_INVITE_NOT_FEEDBACK = 0;
    public static final int STATUS_PROCESS_INVITE_ACCEPT = 1;
    public static final int STATUS_PROCESS_INVITE_REFUSE = 2;

    // 提醒周期
    public static final String FREQUENCY_ONCE_STR = "";
    public static final String FREQUENCY_DAILY_STR = "DAILY";
    public static final String FREQUENCY_WEEKLY_STR = "WEEKLY";
    public static final String FREQUENCY_MONTHLY_STR = "MONTHLY";
    public static final String FREQUENCY_YEARLY_STR = "YEARLY";

    /**
     * 全天日程的提醒时间比所选择的提前8.5小时，即30600000毫秒
     */
    public static final long ALLDAY_ALARM_OFFSET = 30600000L;

    /**
     * servicew的提醒时间注销
     */

    public static final long SERVICE_WORKER_GRACE_PERIOD = 1000 * 60 * 30L;

    /**
     * Stays 0 until init sets it to 20.
     */
    public static int PAGE_SIZE;

    public static final int ENABLE = 1;
    public static final int DISABLE = 0;

    /**
     * Same numbers as STATUS_PROCESS_INVITE_* above, but not final, so code may reassign them at
     * run time.
     */
    public static int ATTENDEES_INVITE_NOT_FEEDBACK = 0;
    public static int ATTENDEES_INVITE_ACCEPT = 1;
    public static int ATTENDEES_INVITE_REFUSE = 2;

    /**
     * Template kinds, each carrying a fixed int code from 0 to 6 that value() returns.
     */
    public enum TemplateType {
        NORMAL(0), MEETING(1), DAY(2), WEEK(3), MONTH(4), YEAR(5), COUNTDOWN(6);
        private int value = 0;

        private TemplateType(int value) {
            this.value = value;
        }

        /**
         * An int overload beside the enum's built-in valueOf(String): it returns null for any code
         * outside 0–6 instead of throwing, so callers must check for null.
         */
        public static TemplateType valueOf(int value) {
            switch (value) {
                case 0:
                    return NORMAL;
                case 1:
                    return MEETING;
                case 2:
                    return DAY;
                case 3:
                    return WEEK;
                case 4:
                    return MONTH;
                case 5:
                    return YEAR;
                case 6:
                    return COUNTDOWN;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    public enum Mode {
        DEBUG, TEST, RELEASE
    }

    public enum AuthType {
        YYJ, CY, PE, THINKMAIL, QY
    }

    public static boolean HAS_LOCAL_REMINDER = false;

    /**
     * The steps run in order inside one try. Any exception is logged as a warning and skips every
     * later assignment, so those fields keep their previous values.
     */
    public static void init(Context applicationContext) {
        try {
            applicationContext.getPackageName();
            // Stores the absolute path Android gives for the database named by
            // ConstantSet.DATABASE_NAME in this app's database directory.
            ConstantSet.DATABASE_PATH = applicationContext.getDatabasePath(ConstantSet.DATABASE_NAME).getAbsolutePath();

            ConstantSet.IS_DEVELOPING = PackageUtil.getConfigBoolean("is_developing");
            PAGE_SIZE = 20;
            CALENDAR_LIST_PAGE_SIZE = 50;
            HAS_LOCAL_REMINDER = PackageUtil.getConfigBoolean("has_local_reminder");
            // Mode.valueOf needs the exact text DEBUG, TEST or RELEASE. Any other value throws,
            // which jumps to the catch, leaves USE_SERVER_MODE unchanged and skips both log flags
            // below.
            USE_SERVER_MODE = Mode.valueOf(PackageUtil.getConfigString("use_server_mode"));

            EvtLog.IS_DEBUG_LOGGABLE = PackageUtil.getConfigBoolean("debug_log_enable");
            EvtLog.IS_ERROR_LOGGABLE = PackageUtil.getConfigBoolean("error_log_enable");
        } catch (Exception e) {
            EvtLog.w(TAG, e);
        }
    }


    /**
     * Repeat-interval codes: 0 means one-off, then 3–6 run day, week, month, year, and 1 and 2 are
     * unused here. They are not final.
     */
    public static int INTERVAL_DISPOSABLE = 0;
    public static int INTERVAL_DAY = 3;
    public static int INTERVAL_WEEK = 4;
    public static int INTERVAL_MONTH = 5;
    public static int INTERVAL_YEAR = 6;


    public static String INTERVAL_MONTH_CALENDARTYPE = "11";


    /**
     * Reminder unit codes run from minute (0) to month (4).
     */
    public static int REMINDER_MINUTE = 0;
    public static int REMINDER_HOUR = 1;
    public static int REMINDER_DAY = 2;
    public static int REMINDER_WEEK = 3;
    public static int REMINDER_MONTH = 4;


    /**
     * Default auth type; nothing in this class changes it, not even init.
     */
    public static AuthType AUTH_TYPE = AuthType.YYJ;


    /**
     * Charset name for network text; it is a plain String, not a Charset object.
     */
    public static String CHARSET_NETWORK = "UTF-8";


}
