/*
 * Ties the calendar screens to local event storage, reminder alarms, the background sync service
 * and the mail-calendar server. Local writes go through VEventDao. When an event has a local
 * reminder, saveEventToDb and updateEventById work out an alarm time and pass it to saveAlertToDb,
 * which stores a CAlert and sets the system alarm; the delete and hide methods clear matching
 * alerts after the event rows change. Network methods build a parser, a listener and an entity,
 * attach a request object and send it through the SDK's CalendarProxy, and the listener turns the
 * entity's success flag and code into callback calls. startSyncService must run, and its
 * connection callback must fire, before syncNow does anything; closeSyncService drops that
 * connection again.
 */
package cn.evledex.calendar.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.evledex.calendar.alert.AlertUtils;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.CAlertDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.CAlert;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.AddMailCalendarEntity;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CalendarDetailEntity;
import cn.evledex.calendar.net.entity.DelMailCalendarEntity;
import cn.evledex.calendar.net.entity.GetMailCalendarEntity;
import cn.evledex.calendar.net.entity.MeettingEntity;
import cn.evledex.calendar.net.entity.MessageCountEntity;
import cn.evledex.calendar.net.entity.UpdateMailCalendarEntity;
import cn.evledex.calendar.net.model.request.CalendarDetailRequest;
import cn.evledex.calendar.net.model.request.DelMailCalendarRequest;
import cn.evledex.calendar.net.model.request.GetMailCalendarRequest;
import cn.evledex.calendar.net.model.request.MeettingRequest;
import cn.evledex.calendar.net.model.request.MessageCountRequest;
import cn.evledex.calendar.net.model.request.PutMailCalendarRequest;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.GetMailCalendarResponse;
import cn.evledex.calendar.net.model.response.MeettingResponse;
import cn.evledex.calendar.net.model.response.MessageCountResponse;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.parsers.CalendarDetailParser;
import cn.evledex.calendar.parsers.GetMailCalendarParser;
import cn.evledex.calendar.parsers.MeettingParser;
import cn.evledex.calendar.parsers.MessageCountParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.sync.ServiceManager;
import cn.evledex.calendar.sync.ServiceManagerCallBack;
import cn.evledex.calendar.sync.ServiceRequest;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.util.ServerFieldUtils;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日历控制类
 */
public class CalendarController {

    private static final String TAG = "CalendarController";

    /**
     * Used for DAO inserts, system services, the sync broadcast and every network entity built
     * here.
     */
    private final Context mContext;

    // 同步服务
    private ServiceManager mServiceManager = null;
    /**
     * Set only by the connection callback in startSyncService and cleared in closeSyncService;
     * while it is null, syncNow logs a warning and does nothing.
     */
    private ServiceRequest mServiceRequest = null;

    /**
     * Package-private, so other code gets the instance through getFromContext, which asks
     * CalendarSDK.getInstance(context) for its controller.
     */
    CalendarController(Context context) {
        mContext = context;
    }

    public static CalendarController getFromContext(Context context) {
        return CalendarSDK.getInstance(context).getCalendarController();
    }

    /**
     * 存储日程到本地
     */
    public long saveEventToDb(VEvent event) {
        // 重复规则格式
        String rrule = ServerFieldUtils.getRrule(event.getSendInterval(), event.getDateFlag());
        // Any rrule already on the event is replaced by one derived from the send interval and
        // date flag.
        event.setRrule(rrule);
        // 设置本地事件提醒
        event.setHasLocalRemincer(event.getEnable() == 1 && Constants.HAS_LOCAL_REMINDER ? 1 : 0);
        EvtLog.d(TAG, "save event rrule: " + rrule);

        VEventDao dao = getEventDao();
        // A rowid of -1 skips the whole alert step and is returned to the caller unchanged.
        long rowid = dao.insert(mContext, event);
        if (rowid != -1 && event.getHasLocalRemincer() == 1) {
            VEvent row = dao.queryEventByRowId(rowid);
            // The alert carries the saved row's id, which the reminder looks the event up by.
            if (row != null) {
                event.setId(row.getId());
                // 获取提醒时间
                int minutes = ServerFieldUtils.getMinutes(event.getBeforeType(), event.getBeforeTime());
                // Lead time in milliseconds, computed in long arithmetic because of the L suffix;
                // for example, a 15-minute lead gives 900000.
                long time = minutes * 60000L;

                // 设置闹铃，全天日程以开始时间加 8.5 小时为基准
                long current = System.currentTimeMillis();
                // All-day events are measured from dtstart plus 8.5 hours. For an all-day event
                // starting at midnight with a 30-minute lead, the alarm is at 08:00 that day; a
                // timed event just subtracts the lead from its start.
                long alarmTime = event.getAllDay() == 1 ? event.getDtstart()
                        + 30600000L - time : event.getDtstart() - time;
                EvtLog.d(TAG, "currentTime: " + new Date(current).toLocaleString());
                EvtLog.d(TAG, "alarmTime: " + new Date(alarmTime).toLocaleString());
                // If the alarm time has already passed, AlertUtils.nextOccurDate is asked for an
                // occurrence after now plus the lead. The lead is floored at one minute, so a zero
                // lead at 10:00 searches from 10:01. The returned time is stored as the alarm time
                // as is, and -1 means no alert is saved.
                if (alarmTime < current) {
                    time = Math.max(time, 60000L);
                    long nextAlertTime = AlertUtils.nextOccurDate(event, current + time);
                    if (nextAlertTime != -1) {
                        EvtLog.d(TAG, "nextOccurTime: " + new Date(nextAlertTime).toLocaleString());
                        saveAlertToDb(event, nextAlertTime, current, minutes);
                    }
                } else {
                    saveAlertToDb(event, alarmTime, current, minutes);
                }
            }
        }
        return rowid;
    }
    
    /**
     * 存储davs日程到本地
     */
    public long saveDavEventToDb(VEvent event) {
        // 重复规则格式
        String rrule = ServerFieldUtils.getRrule(event.getSendInterval(), event.getDateFlag());
        event.setRrule(rrule);
        // 设置本地事件提醒
        event.setHasLocalRemincer(event.getEnable() == 1 && Constants.HAS_LOCAL_REMINDER ? 1 : 0);
        EvtLog.d(TAG, "save event rrule: " + rrule);

        VEventDao dao = getEventDao();
        long rowid = dao.insert(mContext, event);
        // Uses the same rrule and reminder-flag handling as saveEventToDb, but only copies the
        // stored row's id back onto the event; it writes no CAlert and schedules no alarm.
        if (rowid != -1 && event.getHasLocalRemincer() == 1) {
            VEvent row = dao.queryEventByRowId(rowid);
            if (row != null) {
                event.setId(row.getId());
            }
        }
        return rowid;
    }

    /**
     * 批量删除日程，通过Gid
     *
     * @return 是否删除成功
     */
    public boolean batchDeleteEventsByGid(final List<String> gids) {
        VEventDao dao = getEventDao();
        CAlertDao dao2 = getAlertDao();
        // Alerts for the same gids are deleted only when the event delete returns true; otherwise
        // they stay in place.
        boolean result = dao.batchDeleteEventsByGid(mContext, gids);
        if (result) {
            dao2.batchDeleteByGids(gids);
        }
        return result;
    }

    /**
     * 删除日程，通过Id
     *
     * @param eventId 日程Id
     */
    public int deleteEventById(long eventId) {
        VEventDao dao = getEventDao();
        CAlertDao dao2 = getAlertDao();
        // Alerts for eventId are cleared unless the DAO returns -1, and the DAO's count is
        // returned as is.
        int result = dao.deleteEventById(mContext, eventId);
        if (result != -1) {
            dao2.deleteAlertsFromDb(eventId);
        }
        return result;
    }

    /**
     * 删除日程，通过label指定文件夹
     */
    public int deleteEventByLabel(String uid, String label) {
        // Does the same DAO lookup as getEventDao and leaves the alert table alone.
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        return dao.deleteEventByLabel(uid, label);
    }

    /**
     * 更新日程，通过eventId
     *
     * @return 返回被更新的条目数
     */
    public int updateEventById(VEvent event, long eventId) {
        // 重复规则格式
        String rrule = ServerFieldUtils.getRrule(event.getSendInterval(), event.getDateFlag());
        event.setRrule(rrule);
        // 设置本地事件提醒
        event.setHasLocalRemincer(event.getEnable() == 1 && Constants.HAS_LOCAL_REMINDER ? 1 : 0);
        EvtLog.d(TAG, "save event rrule: " + rrule);

        VEventDao dao = getEventDao();
        CAlertDao dao2 = getAlertDao();
        int result = dao.updateEventById(mContext, event, eventId);
        // Old alerts for eventId are removed whatever the update returned. An event whose reminder
        // is now off therefore ends with no pending alert, and an enabled one gets a fresh alert
        // built from the new fields.
        dao2.deleteAlertsFromDb(eventId);
        if (eventId >= 0 && event.getHasLocalRemincer() == 1) {
            // The id is narrowed to int for the alert's event id. The scheduling below follows
            // saveEventToDb, including the 8.5-hour all-day base and the one-minute floor.
            event.setId((int) eventId);
            // 获取提醒时间
            int minutes = ServerFieldUtils.getMinutes(event.getBeforeType(), event.getBeforeTime());
            long time = minutes * 60000L;

            // 设置闹铃，全天日程以开始时间加 8.5 小时为基准
            long current = System.currentTimeMillis();
            long alarmTime = event.getAllDay() == 1 ? event.getDtstart()
                    + 30600000L - time : event.getDtstart() - time;
            EvtLog.d(TAG, "currentTime: " + new Date(current).toLocaleString());
            EvtLog.d(TAG, "alarmTime: " + new Date(alarmTime).toLocaleString());
            if (alarmTime < current) {
                time = Math.max(time, 60000L);
                long nextAlertTime = AlertUtils.nextOccurDate(event, current + time);
                if (nextAlertTime != -1) {
                    saveAlertToDb(event, nextAlertTime, current, minutes);
                }
            } else {
                saveAlertToDb(event, alarmTime, current, minutes);
            }
        }
        return result;
    }

    /**
     * 隐藏日程，通过Id
     *
     * @return 返回被隐藏的条目数
     */
    public int invisibleEventById(long eventId) {
        VEventDao dao = getEventDao();
        CAlertDao dao2 = getAlertDao();
        // Marks the row with the DAO's deleted flag instead of removing it, then drops its alerts
        // unless the result is -1.
        int result = dao.updateDeletedEventById(mContext, eventId, true);
        if (result != -1) {
            dao2.deleteAlertsFromDb(eventId);
        }
        return result;
    }

    public long saveAlertToDb(VEvent event, long alarmTime, long curTime) {
        // Convenience overload that records AlertUtils.MINUTES as the alert's lead minutes.
        return saveAlertToDb(event, alarmTime, curTime, AlertUtils.MINUTES);
    }

    /**
     * 保存一个待通知对象到数据库
     */
    public long saveAlertToDb(VEvent event, long alarmTime, long curTime, int earlyMinutes) {
        // Stays -1 for a null event or a failed insert, and in both cases no alarm is scheduled.
        long row = -1;
        if (event != null) {
            CAlert calert = creatCAlertFromCEvent(event, alarmTime, curTime, earlyMinutes);
            CAlertDao dao = getAlertDao();
            // An exception from the insert is logged and returns -1 before the AlarmManager call,
            // so the system alarm is only set after the alert row is written.
            try {
                row = dao.insert(calert);
            } catch (Exception e) {
                EvtLog.w(TAG, e);
                return row;
            }
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // AlertUtils sets the system alarm for this alert's time through AlarmManager.
            AlertUtils.scheduleAlarm(mContext, am, alarmTime);
        }
        return row;
    }

    /**
     * 根据 VEvent 创建 Alert
     */
    public static CAlert creatCAlertFromCEvent(VEvent event, long alarmTime, long curTime, int minutes) {
        CAlert calert = new CAlert();
        int eventId = event.getId();
        // Copies start, end and id from the event, so the caller must set the event's id first, as
        // saveEventToDb and updateEventById do. Every new alert starts in STATE_SCHEDULED.
        calert.setAlarmTime(alarmTime).setBegin(event.getDtstart()).setCreationTime(curTime).setEnd(event.getDtend()).setEventId(eventId)
                .setMinutes(minutes).setState(CAlert.STATE_SCHEDULED);
        return calert;
    }

    /**
     * 获取 DAO
     */
    public static VEventDao getEventDao() {
        // Looks the DAO up from DaoManagerFactory on every call; nothing is cached in the
        // controller.
        return DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
    }

    /**
     * 获取 DAO
     */
    public static CAlertDao getAlertDao() {
        return DaoManagerFactory.getDaoManager().getDataHelper(CAlertDao.class, CAlert.class);
    }

    public void startSyncService(final SyncStatusHandler syncStatusHandler) {
        Intent intent = new Intent(Constants.ACTION_ALARM);
        // Sends the ACTION_ALARM broadcast before creating the service connection.
        mContext.sendBroadcast(intent);
        ServiceManagerCallBack cb = new ServiceManagerCallBack() {
            @Override
            public void serviceConnected(ServiceRequest request) {
                // Runs once the service connects. It stores the request for syncNow and
                // closeSyncService and registers the caller's status handler under TAG.
                mServiceRequest = request;
                EvtLog.i(Calendar.class, TAG, "Using Debug Log:\t" + (mServiceRequest == null));
                mServiceRequest.addSyncStatusHandler(syncStatusHandler, TAG);
            }
        };
        // Setup service connection
        mServiceManager = new ServiceManager(mContext, cb);
    }

    public void syncNow() {
        if (mServiceRequest != null) {
            mServiceRequest.syncNow();
        } else {
            EvtLog.w(TAG, "Remote syncService not started.");
        }
    }

    public void closeSyncService() {
        if (mServiceManager != null) {
            // The request is cleared before the manager closes, so later syncNow calls log a
            // warning instead of using the closed service.
            mServiceRequest = null;
            mServiceManager.close();
        }
    }

    public interface MessageCountCallback {

        void onSuccess(int count);

        void onFail(String code, String msg);
    }

    /**
     * 获取日程消息条数
     *
     * @param messageCountCallback 结果回调
     */
    public void queryMessageCount(final MessageCountCallback messageCountCallback) {
        Parser parser = new MessageCountParser();
        IReceiverListener listener = new IReceiverListener() {

            @Override
            public void onReceive(final AEntity entity) {
                MessageCountEntity messageCountEntity = (MessageCountEntity) entity;
                // Any exception while reading the response, such as a failed cast of mType, is
                // reported through onFail with the entity's code and error message.
                try {
                    if (messageCountEntity.success && null != messageCountEntity.mType) {
                        MessageCountResponse response = (MessageCountResponse) messageCountEntity.mType;
                        messageCountCallback.onSuccess(response.count);
                    } else {
                        messageCountCallback.onFail(messageCountEntity.code, messageCountEntity.errorMsg);
                    }
                } catch (Exception e) {
                    messageCountCallback.onFail(messageCountEntity.code, messageCountEntity.errorMsg);
                }
            }
        };
        MessageCountEntity entity = new MessageCountEntity(mContext, parser, listener);
        entity.setRequestObj(new MessageCountRequest());
        CalendarProxy calendarProxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        // The request goes through the SDK's CalendarProxy, and the listener above receives the
        // parsed entity.
        calendarProxy.sendSyncRequest(entity);
    }

    public int getTodayBacklogCount(String uid) {
        int backlogCount = 0;
        if (!StringUtil.isNullOrEmpty(uid)) {
            Calendar calendar = Calendar.getInstance();
            Map<Integer, List<VEvent>> map = VEventUtil.getTodoEvents(calendar, uid, VEventUtil.QueryType.MonthType);
            if (null != map && !map.isEmpty()) {
                List<VEvent> todoList = null;
                if (map.containsKey(0)) {
                    todoList = map.get(0);
                }
                if (todoList != null) {
                    backlogCount = todoList.size();
                }
            }
        }
        return backlogCount;
    }

    public interface IAddMailEventCallback {
        void onSuccess(MailEvent event);

        void onFail(String code, String msg);
    }

    public void addMailEvent(String mid, String title, long dtStart,
                             boolean enable, boolean recSMS, boolean recMail,
                             final IAddMailEventCallback callback) {
        // Final so the listener can hand this same instance to onSuccess.
        final MailEvent event = new MailEvent();
        String uid = CalendarSDK.getInstance(mContext).getCalAccount().getAccount();
        // With no account, nothing is sent and the callback is never called.
        if (!StringUtil.isNullOrEmpty(uid)) {
            // The title is also used as the content and dtStart as dtEnd; the account id becomes
            // the receiving mobile, and each boolean flag is stored as 1 or 0.
            event.setMid(mid)
                    .setTitle(title)
                    .setContent(title)
                    .setDtStart(dtStart)
                    .setDtEnd(dtStart)
                    .setRecMobile(uid)
                    .setEnable(enable ? 1 : 0)
                    .setRecMySms(recSMS ? 1 : 0)
                    .setRecMyEmail(recMail ? 1 : 0);

            Parser parser = new OperateCalendarParser();
            IReceiverListener rcv = new IReceiverListener() {

                @Override
                public void onReceive(AEntity aEntity) {
                    AddMailCalendarEntity entity = (AddMailCalendarEntity) aEntity;
                    // Success needs both the entity's success flag and the code S_OK; anything
                    // else goes to onFail with the code and error message. A null callback is
                    // allowed.
                    if (entity.success && "S_OK".equals(entity.code)) {
                        if (callback != null) {
                            callback.onSuccess(event);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(entity.code, entity.errorMsg);
                        }
                    }
                }
            };

            AddMailCalendarEntity e = new AddMailCalendarEntity(mContext, parser, rcv);
            CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
            // Add and update both send a PutMailCalendarRequest built from the event; only the
            // entity class differs.
            PutMailCalendarRequest request = new PutMailCalendarRequest(event);
            e.setRequestObj(request);
            proxy.sendSyncRequest(e);
        }
    }
    
    /**
     * 添加会议到日历
     */
    public void addMeettingToCalendar(final  MeettingRequest seq) {
    	Parser parser = new MeettingParser();
    	IReceiverListener rcv = new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity entity) {
				MeettingEntity MeettingEntity = (MeettingEntity) entity;
				// The outcome is only logged and there is no callback; a failed entity or a null
				// mType produces no log line at all.
				if (MeettingEntity.success && null != MeettingEntity.mType) {
		               MeettingResponse response = (MeettingResponse) MeettingEntity.mType;
		               if ("S_OK".equals(response.code)) {
		                	Log.e(TAG, "add Meetting success.");
		               }else{
		            	   Log.e(TAG, "add Meetting fail.");
		               }
		           } 
			}
		};
		
		BaseEntity e = new MeettingEntity(mContext,parser,rcv);
		// The caller's MeettingRequest is sent as given, with no account check.
		e.setRequestObj(seq);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(e);
		Log.e(TAG, "start request MeettingToCalendar.");
    }
    
    
    public interface IDelMailEventCallback {
        void onSuccess();

        void onFail(String code, String msg);
    }

    public void delMailEvent(String mid, final IDelMailEventCallback callback) {

        Parser parser = new OperateCalendarParser();
        IReceiverListener rcv = new IReceiverListener() {

            @Override
            public void onReceive(AEntity aEntity) {
                DelMailCalendarEntity entity = (DelMailCalendarEntity) aEntity;
                if (entity.success && "S_OK".equals(entity.code)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(entity.code, entity.errorMsg);
                    }
                }
            }
        };

        DelMailCalendarEntity e = new DelMailCalendarEntity(mContext, parser, rcv);
        CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        // Only the mid is sent; unlike add and update, this method makes no account check before
        // sending.
        DelMailCalendarRequest request = new DelMailCalendarRequest(mid);
        e.setRequestObj(request);
        proxy.sendSyncRequest(e);
    }

    public interface IUpdateMailEventCallback {
        void onSuccess(MailEvent event);

        void onFail(String code, String msg);
    }

    public void updateMailEvent(String mid, String title, long dtStart,
                                boolean enable, boolean recSMS, boolean recMail,
                                final IUpdateMailEventCallback callback) {
        final MailEvent event = new MailEvent();
        String uid = CalendarSDK.getInstance(mContext).getCalAccount().getAccount();
        // Builds the same MailEvent as addMailEvent; with no account, nothing is sent and the
        // callback is not called.
        if (!StringUtil.isNullOrEmpty(uid)) {
            event.setMid(mid)
                    .setTitle(title)
                    .setContent(title)
                    .setDtStart(dtStart)
                    .setDtEnd(dtStart)
                    .setRecMobile(uid)
                    .setEnable(enable ? 1 : 0)
                    .setRecMySms(recSMS ? 1 : 0)
                    .setRecMyEmail(recMail ? 1 : 0);

            Parser parser = new OperateCalendarParser();
            IReceiverListener rcv = new IReceiverListener() {

                @Override
                public void onReceive(AEntity aEntity) {
                    UpdateMailCalendarEntity entity = (UpdateMailCalendarEntity) aEntity;
                    if (entity.success && "S_OK".equals(entity.code)) {
                        if (callback != null) {
                            callback.onSuccess(event);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(entity.code, entity.errorMsg);
                        }
                    }
                }
            };

            UpdateMailCalendarEntity e = new UpdateMailCalendarEntity(mContext, parser, rcv);
            CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
            PutMailCalendarRequest request = new PutMailCalendarRequest(event);
            e.setRequestObj(request);
            proxy.sendSyncRequest(e);
        }
    }

    public interface IFetchMailEventCallback {
        void onSuccess(MailEvent event);

        void onFail(String code, String msg);
    }

    public void fetchMailEvent(String mid, final IFetchMailEventCallback callback) {

        Parser parser = new GetMailCalendarParser();
        IReceiverListener rcv = new IReceiverListener() {

            @Override
            public void onReceive(AEntity aEntity) {
                GetMailCalendarEntity entity = (GetMailCalendarEntity) aEntity;
                if (entity.success && "S_OK".equals(entity.code)) {
                    if (callback != null) {

                        // The response is read only when a callback exists; mType is cast and
                        // converted by MailEvent.from into the event passed to onSuccess.
                        GetMailCalendarResponse response = (GetMailCalendarResponse) entity.mType;
                        MailEvent event = MailEvent.from(response.mailEventType);
                        callback.onSuccess(event);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(entity.code, entity.errorMsg);
                    }
                }
            }
        };

        GetMailCalendarEntity e = new GetMailCalendarEntity(mContext, parser, rcv);
        CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        GetMailCalendarRequest request = new GetMailCalendarRequest(mid);
        e.setRequestObj(request);
        proxy.sendSyncRequest(e);
    }
    
    public interface IFetchEventCallback {
        void onSuccess(VEvent item);
        void onFail(String code, String msg);
    }

    public void fetchEvent(String mid, int pType, final IFetchEventCallback callback) {
        Parser parser = new CalendarDetailParser();
        // The account is read once when the request is built, so the listener stores the event
        // under the account that was active at call time.
        final String uid = CalendarSDK.getInstance(mContext).getCalAccount().getAccount();
        IReceiverListener rcv = new IReceiverListener() {

            @Override
            public void onReceive(AEntity entity) {
                CalendarDetailEntity calendarDetailEntity = (CalendarDetailEntity) entity;
                if (calendarDetailEntity.success && "S_OK".equals(calendarDetailEntity.code)
                        && null != calendarDetailEntity.mType) {
                    CalendarDetailResponse response = (CalendarDetailResponse) calendarDetailEntity.mType;
                    VEvent event = VEventUtil.createVEventFromCalendarDetail(uid, response);
                    if (null != event) {
                        // When the detail carries no gid, its sequence number is used as the gid
                        // before the event is stored.
                        if (StringUtil.isNullOrEmpty(event.getGid())) {
                            event.setGid(event.getSeq_no());
                        }
                        VEventDao dao = getEventDao();
                        // Saving goes through saveEventToDb, which may also schedule a reminder;
                        // the row is then read back by rowid so the callback gets the stored copy
                        // with its id.
                        long row = saveEventToDb(event);
                        event = dao.queryEventByRowId(row);
                        if (callback != null) {
                            callback.onSuccess(event);
                        }
                    } else {
                        if (callback != null) {
                            // A detail that VEventUtil cannot turn into an event is reported as a
                            // failure with the entity's own code and message.
                            callback.onFail(calendarDetailEntity.code, calendarDetailEntity.errorMsg);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(calendarDetailEntity.code, calendarDetailEntity.errorMsg);
                    }
                }
            }

        };
        BaseEntity e = new CalendarDetailEntity(mContext, parser, rcv);
        // pType is sent as its decimal string.
        e.setRequestObj(new CalendarDetailRequest(mid, String.valueOf(pType)));
        CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        // Sent with sendRequest, unlike the sendSyncRequest used by the other network methods
        // here.
        proxy.sendRequest(e);
    }
    
}
