/*
 * Pushes an account's locally changed calendar events to the server, then pulls the server's
 * changes back into the local database. Each step picks the CalDav path or the plain request path
 * according to LibCommon.isSupportCalDav. doSyncCalendar reads the account's events and sorts them
 * into new, deleted and dirty groups, sending one request per event through the CalendarProxy. It
 * then starts a token-based incremental pull whose listeners delete rows, fetch details, merge
 * them and save the new sync token. Label sync is separate and replaces all local labels with the
 * server's list. setCredentials must come first, since every query and request uses mAccount.
 */
package cn.evledex.calendar.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.app.defaultCalendar.ProtogenicCalendarSyncManager;
import cn.evledex.calendar.app.defaultCalendar.listener.EventDetailListener;
import cn.evledex.calendar.app.defaultCalendar.listener.EventSyncListener;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.AttendeesDao;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.AddCalendarDavEntity;
import cn.evledex.calendar.net.entity.AddCalendarEntity;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelInvitedEntity;
import cn.evledex.calendar.net.entity.DelCalendarEntity;
import cn.evledex.calendar.net.entity.DelCalendarEntityDavEntity;
import cn.evledex.calendar.net.entity.LabelsDavEntity;
import cn.evledex.calendar.net.entity.LabelsEntity;
import cn.evledex.calendar.net.entity.RecentCalendarListEntity;
import cn.evledex.calendar.net.entity.SetRemindEntity;
import cn.evledex.calendar.net.entity.UpdateCalendarEntity;
import cn.evledex.calendar.net.model.request.CancelInvitedRequest;
import cn.evledex.calendar.net.model.request.DelCalendarRequest;
import cn.evledex.calendar.net.model.request.LabelsDavRequest;
import cn.evledex.calendar.net.model.request.LabelsRequest;
import cn.evledex.calendar.net.model.request.RecentCalendarListRequest;
import cn.evledex.calendar.net.model.response.AddCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarListResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse.LabelVar;
import cn.evledex.calendar.net.model.response.UpdateCalendarResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.SyncVEventListReponse.SyncScheduleByTokenResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse;
import cn.evledex.calendar.parsers.AddCalendarParser;
import cn.evledex.calendar.parsers.CalendarListParser;
import cn.evledex.calendar.parsers.LabelsDavParser;
import cn.evledex.calendar.parsers.LabelsParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.parsers.UpdateCalendarParser;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.SyncSettingsUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarIf {
	private static final String TAG = "CalendarIf";
	/**
	 * Account whose events, labels, attendees and sync token are read and written; it stays null
	 * until setCredentials is called.
	 */
	private String mAccount;
	/**
	 * The sync service, used as the Android context for requests, controller lookups and usage
	 * reporting.
	 */
	private SyncService mContext;
	/**
	 * Token from the latest incremental-pull response, shared between the pull and detail
	 * listeners; it starts empty, and saveSyncTimestamp ignores empty values.
	 */
	private String mSyncToken = "";
	/**
	 * Snapshot of the account's events taken when a calendar sync starts; mergeEvents and
	 * mergeDavEvents iterate it without a null check, so they rely on doSyncCalendarIncre having
	 * filled it first.
	 */
	private List<VEvent> localEvents;

	/**
	 * Keeps only the service as context; the account is supplied separately through
	 * setCredentials.
	 */
	public CalendarIf(SyncService context, SyncJob syncJob) {
		this.mContext = context;
	}
	
	public void setCredentials(String account) {
        mAccount = account;
	}
	
	/**
	 * Label sync: CalDav accounts send a PROPFIND-style request, other accounts a plain request;
	 * both callbacks replace the local labels wholesale.
	 */
	public void doSyncLebel(){
		if(LibCommon.isSupportCalDav(mContext.getApplicationContext(), mAccount)) {
			getDavLabels();
		} else{
			getLabels();
		}
	}
	
	/**
	 * Calendar sync is always incremental: push local changes first, then pull from the saved
	 * token.
	 */
	public void doSyncCalendar(){
		doSyncCalendarIncre();
	}
	
	private void doSyncCalendarIncre(){
		// Stored in the field, not just used locally, because the merge step that runs from the
		// pull callbacks scans this same snapshot for unacknowledged events.
		localEvents = getEventsFromDB();
		Map<String, VEvent> newdevevs = new HashMap<String, VEvent>();
		Map<String, VEvent> removedevs = new HashMap<String, VEvent>();
		Map<String, VEvent> dirtyevs = new HashMap<String, VEvent>();
		Map<String, VEvent> localevs = new HashMap<String, VEvent>();
		Map<String, Integer> localIds = new HashMap<String, Integer>();
		// Fills the four event maps and localIds in one pass; the maps are keyed by gid.
		generateEvents(localEvents, newdevevs, removedevs,
				dirtyevs, localevs, localIds);
		
		//新增
		Iterator<String> iter = newdevevs.keySet().iterator();
		// One request per new event; the per-event listener later writes the server's seq_no back
		// to the row, which moves it out of the new group on later syncs.
		while (iter.hasNext()) {
			String gid = iter.next();
			VEvent event = newdevevs.get(gid);
			if(LibCommon.isSupportCalDav(mContext.getApplicationContext(), mAccount)) {
				addEventDavOnServer(event);
			} else {
				addEventOnServer(event);
			}
		}
		EvtLog.i(TAG, "addEventOnServer end.");
		
		//删除
		iter = removedevs.keySet().iterator();
		// Deletions are sent only for events the server already knows (non-empty seq_no); the
		// local row is removed only when the delete callback reports success.
		while (iter.hasNext()) {
			String gid = iter.next();
			VEvent event = removedevs.get(gid);
			if(LibCommon.isSupportCalDav(mContext.getApplicationContext(), mAccount)){
				removeEventDavOnServer(event);
			} else{
				removeEventOnServer(event);
			}
		}
		EvtLog.i(TAG, "removeEventOnServer end.");
		//修改
		iter = dirtyevs.keySet().iterator();
		// Dirty events go through the update path, which picks a full update or a reminder-only
		// request depending on the calendar kind.
		while (iter.hasNext()) {
			String gid = iter.next();
			VEvent event = dirtyevs.get(gid);
			if(LibCommon.isSupportCalDav(mContext.getApplicationContext(), mAccount)) {
				updateEventDavOnServer(event);
			} else{
				updateEventOnServer(event);
			}
		}
		EvtLog.i(TAG, "updateEventOnServer end.");
		// Read after the push loops; the pull starts from the last token that was successfully
		// saved, not from mSyncToken.
		String syncToken = SyncSettingsUtils.getSyncTimestamp(mAccount);
		if(LibCommon.isSupportCalDav(mContext.getApplicationContext(), mAccount)){
			//拉取对比
			pullDavEventFromServer(syncToken,localIds);
		}else{
			//拉取对比
			pullEventFromServer(syncToken,localIds);
		}
	}
	
	/**
	 * Sorts local events by checking, in order: empty seq_no means new (even if deleted or dirty
	 * is also 1), then deleted == 1, then dirty == 1, else in sync. For example, an event with
	 * seq_no "" and deleted 1 lands in newdevevs and is uploaded, not deleted. localIds maps every
	 * gid to its row id whatever the group. A duplicate gid keeps the last event, and a null or
	 * empty list leaves every map empty.
	 */
	private void generateEvents(List<VEvent> localEvents, Map<String, VEvent> newdevevs, 
			Map<String, VEvent> removedevs, Map<String, VEvent> dirtyevs, 
			Map<String, VEvent> localevs, Map<String, Integer> localIds){
		if(localEvents != null && !localEvents.isEmpty()){
			for(int index = 0;index<localEvents.size();index++){
				VEvent event = localEvents.get(index);
				String gid = event.getGid();
				int eventId = event.getId();
				localIds.put(gid, eventId);
				// seq_no is only set from the add response, so an empty one marks an event the
				// server has never acknowledged.
				if(StringUtil.isNullOrEmpty(event.getSeq_no())){
					newdevevs.put(gid, event);
					continue;
				}
				if(event.getDeleted() == 1){
					removedevs.put(gid, event);
					continue;
				}
				if(event.getDirty() == 1){
					dirtyevs.put(gid, event);
					continue;
				}
				//同步状态
				localevs.put(gid, event);
			}
		}
	}
	
	/**
	 * 拉取增量数据
	 */
	private void pullEventFromServer(String syncToken,Map<String, Integer> localIds) {
		// localIds goes to the listener so the later merge can tell updates of known rows from
		// inserts.
		ProtogenicCalendarSyncManager.getInstance(mContext).syncEventByToken(null,syncToken, new ExEventSyncListener(localIds));
	}
	
	/**
	 * 拉取增量数据
	 */
	private void pullDavEventFromServer(String syncToken,Map<String, Integer> localIds) {
		// CalDav variant of the incremental pull; the listener carries the same id map through any
		// further pages.
		ProtogenicCalendarSyncManager.getInstance(mContext).syncDavEventByToken(syncToken, new ExEventSyncDavListener(localIds));
	}
	
	/**
     * 保存最新同步时间
     */
    private void saveSyncTimestamp(String syncToken) {
        // Null, empty and "0" tokens are never saved, so an unusable response cannot overwrite the
        // stored token.
        if (!StringUtil.isNullOrEmpty(syncToken)
        && !"0".equals(syncToken)) {
            SyncSettingsUtils.saveSyncTimestamp(mAccount, syncToken);
       }
    
    }
	
	/**
	 * 获取标签列表
	 */
	private void getLabels() {
		// The response is handled by LabelsReceiverListener, which clears and reinserts the
		// account's labels.
		Parser parser = new LabelsParser();
		BaseEntity entity = new LabelsEntity(mContext, parser,new LabelsReceiverListener());
		entity.setRequestObj(new LabelsRequest());
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(entity);
		EvtLog.i(TAG, "start request labels.");
	}
	
	/**
	 * 获取标签列表(CalDav)
	 */
	private void getDavLabels() {
		Parser parser = new LabelsDavParser();
		BaseEntity entity = new LabelsDavEntity(mContext, parser,new LabelsDavReceiverListener());
		entity.setRequestObj(new LabelsDavRequest());
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendPropfindSyncRequest(entity);
		EvtLog.i(TAG, "start request labels.");
	}
	

	/**
	 * 移除本地标签数据
	 */
	private void removeLocalLabels(String account) {
		// Deletes every label record of mAccount; the callers follow this with a batch insert of
		// the server's list.
		LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
		dao.deleteLabelRecord(mAccount);
	}
	
	/**
	 * 添加日程CalDav
	 * @param event
	 */
	private void addEventDavOnServer(VEvent event) {
		// Creating a CalDav event uses a fresh random UUID as the resource id.
		EvtLog.d(TAG, "提交日程到服务器："+event);
        String uuid = java.util.UUID.randomUUID().toString();
        // The UUID and the label id are written to static BaseEntity fields before the entity is
        // created; being static, each request overwrites the values the previous one left.
        BaseEntity.mUuid = uuid;
        BaseEntity.mSeq_no = event.getLabelId();
        if(TextUtils.isEmpty(uuid) || "null".equals(uuid)) {
        	return;
        }
		// No parser is given; the request body comes from ServiceUtil using the event, account and
		// UUID, and is sent as a PUT.
		AddCalendarDavEntity entity =  new AddCalendarDavEntity(mContext,null,new AddCalendarDavReceiverListener(event));
		entity.setRequestObj(ServiceUtil.converToAddCalendarDavRequest(event, mAccount,uuid));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendPutSyncRequest(entity);
	}
	
	/**
	 * 添加日程
	 * @param event
	 */
	private void addEventOnServer(VEvent event) {
		// The plain add request is parsed by AddCalendarParser; on success the listener stores the
		// returned seq_no and modify time in the local row.
		EvtLog.d(TAG, "提交日程到服务器："+event);
		Parser parser = new AddCalendarParser();
		AddCalendarEntity entity = new AddCalendarEntity(mContext,parser,new AddCalendarReceiverListener(event));
		entity.setRequestObj(ServiceUtil.converToAddCalendarRequest(event, mAccount));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(entity);
	}
	
	/**
	 * 将事件添加到本地
	 * @param context
	 * @param event
	 */
	private void addEventOnLocal(Context context,VEvent event) {
		// Inserts a pulled event through the controller's plain save path.
		CalendarController.getFromContext(context).saveEventToDb(event);
	}
	
	/**
	 * 将事件添加到本地(CalDav)
	 * @param context
	 * @param event
	 */
	private void addDavEventOnLocal(Context context,VEvent event) {
		// Inserts a pulled event through the controller's CalDav save path.
		CalendarController.getFromContext(context).saveDavEventToDb(event);
	}
	
	/**
	 * 删除服务器端事件
	 * @param event
	 */
	private void removeEventOnServer(VEvent event) {
		// Events the user owns get a delete request with seq_no and the last modify time formatted
		// as "yyyy-MM-dd HH:mm:ss". Invited events (getIsInvitedCalendar() == 1) get a
		// cancel-invitation request with seq_no only. Both share DelCalendarReceiverListener.
		BaseEntity entity = null;
		Parser parser = new OperateCalendarParser();
		if(event.getIsInvitedCalendar() != 1){
			entity =  new DelCalendarEntity(mContext,parser,new DelCalendarReceiverListener(event));
			String lastModifyTime = DateUtil.fmtTimeMillsToString(event.getModifyTime(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			entity.setRequestObj(new DelCalendarRequest(event.getSeq_no(),lastModifyTime));
		} else {
			entity = new CancelInvitedEntity(mContext,parser,new DelCalendarReceiverListener(event));
			entity.setRequestObj(new CancelInvitedRequest(event.getSeq_no()));
		}
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(entity);
	}
	
	/**
	 * 删除服务器端事件(CalDav)
	 * @param event
	 */
	private void removeEventDavOnServer(VEvent event) {
        // CalDav deletes are addressed by the event's gid through the static BaseEntity.mUuid. An
        // empty gid or the literal "null" sends nothing, so the row keeps deleted = 1 and is
        // picked again by the next sync.
        String uuid = event.getGid();
        BaseEntity.mUuid = uuid;
        if (TextUtils.isEmpty(uuid) || "null".equals(uuid)) {
            return;
        }
		BaseEntity entity =  new DelCalendarEntityDavEntity(mContext,null,new DelCalendarDavReceiverListener(event));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendDeleteSyncRequest(entity);
	}
	
	/**
	 * 删除本地事件
	 * @param event
	 */
	private void removeLocalEvent(VEvent event) {
		// Removes the row by its local id, not by gid.
		CalendarController.getFromContext(mContext).deleteEventById(event.getId());
	}
	
	/**
	 * 修改服务器端事件 (Calendar Dav)
	 * @param event
	 */
	private void updateEventDavOnServer(VEvent event) {
		// Same PUT as a CalDav add, except the resource id is the event's existing gid instead of
		// a fresh UUID.
		EvtLog.d(TAG, "更新日程到服务器："+event);
        String uuid = event.getGid();
        BaseEntity.mUuid = uuid;
        BaseEntity.mSeq_no = event.getLabelId();
        if(TextUtils.isEmpty(uuid) || "null".equals(uuid)) {
        	return;
        }
		AddCalendarDavEntity entity =  new AddCalendarDavEntity(mContext,null,new AddCalendarDavReceiverListener(event));
		entity.setRequestObj(ServiceUtil.converToAddCalendarDavRequest(event, mAccount,uuid));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendPutSyncRequest(entity);
	}
	
	/**
	 * 修改服务器端事件
	 * @param event 
	 */
	private void updateEventOnServer(VEvent event) {
		// Chooses the request by calendar kind: invited gives "1", else shared gives "2", else
		// subscribed gives "3", so an invited flag wins over the others. Own events (no flag) and
		// shared events take the full update. For example, invited 0, shared 0 and subscribed 1
		// gives type "3", which sends a set-remind request.
		EvtLog.d(TAG, "更新日程到服务器："+event);
		BaseEntity entity = null;
		Parser parser = null;
		String type = null;
		// 1：邀请，2：共享，3：订阅
		if(event.getIsInvitedCalendar() == 1){
			type = "1";
		} else if (event.getIsSharedCalendar() == 1) {
			type = "2";
		} else if (event.getIsSubCalendar() == 1) {
			type = "3";
		}
		if(type == null){
			updateCalendar(event);
			return;
		}
		if(type == "2") {
			updateCalendar(event);
			return;
		}else {
			parser = new UpdateCalendarParser();
		    entity =  new SetRemindEntity(mContext,parser,new SetRemindReceiverListener(event));
			entity.setRequestObj(ServiceUtil.converToSetRemindRequest(event, mAccount,event.getSeq_no(), type));
			CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
			proxy.sendSyncRequest(entity);
		}
	}
	
	/**
	 * Full update keyed by the event's seq_no; the response's modify time is written back by
	 * UpdateCalendarReceiverListener.
	 */
	private void updateCalendar(VEvent event) {
		Parser parser = new UpdateCalendarParser();
		UpdateCalendarEntity entity = new UpdateCalendarEntity(mContext,parser,new UpdateCalendarReceiverListener(event));
		entity.setRequestObj(ServiceUtil.converToUpdateCalendarRequest(event, mAccount,event.getSeq_no()));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(entity);
	}
	
	/**
	 * 更新本地事件
	 * @param entity
	 * @param eventId
	 */
	private void updateEventOnLocal(VEvent entity,long eventId) {
		// Overwrites the row with the given local id using the values in entity.
		CalendarController.getFromContext(mContext).updateEventById(entity, eventId);
	}
	
	/**
	 * 获取最近三个月的日程
	 */
	private void getRecentEvFromServer() {
		// Requests events from the first day of the previous month through the last day of the
		// next month, then merges them as new events.
		EvtLog.d(TAG, "start get recent three month events.");
		Parser parser = new CalendarListParser();
		BaseEntity entity = new RecentCalendarListEntity(mContext,parser,new RecentCalendarListReceiverListener());
		entity.setRequestObj(new RecentCalendarListRequest(getRecentEventsStartDate(), getRecentEventsEndDate()));
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendSyncRequest(entity);
	}
	
	/**
	 * 与本地比较，远端事件需合并到本地
	 * @param remoteEvents
	 * @param localIds
	 */
	private void mergeEvents(List<VEvent> remoteEvents, Map<String, Integer> localIds) {
		// Each remote event updates the local row with its gid when localIds holds a positive id
		// for it; otherwise it is inserted. Afterwards, snapshot events with an empty seq_no whose
		// gid is not in the remote batch are deleted. For example, a local unacknowledged event
		// with gid A and a batch holding only B removes A. A batch containing A updates A and
		// keeps it.
		List<String> agidlist = new ArrayList<String>(remoteEvents.size());
		for(VEvent ve : remoteEvents){
			String gid = ve.getGid();
			agidlist.add(gid);
			// A null map, a missing gid, or an id of zero or less all count as not stored locally;
			// the recent-list path passes an empty map, so every event is inserted.
			if(localIds == null || !localIds.containsKey(gid) || !(localIds.get(gid) > 0)){
				addEventOnLocal(mContext,ve);
			}else{
				updateEventOnLocal(ve, localIds.get(gid));
			}
		}
			
		for(VEvent ves : localEvents){
			if(ves.getSeq_no().isEmpty()){
				String ttgid = ves.getGid();
				if(agidlist == null || !agidlist.contains(ttgid)){
					EvtLog.d(TAG,"del localee:");
					removeLocalEvent(ves);
				}
				else{
				   EvtLog.d(TAG,"del continue:");
				   continue;	
				}
			}
		}
	}
	
	/**
	 * 与本地比较，远端事件需合并到本地(CalDav)
	 * @param remoteEvents
	 * @param localIds
	 */
	private void mergeDavEvents(List<VEvent> remoteEvents, Map<String, Integer> localIds) {
		// A remote event whose gid maps to a positive local id updates that row. Otherwise, every
		// snapshot event with an empty seq_no is deleted by id, and the remote event is inserted
		// through the CalDav save path. Unlike mergeEvents, the gids in the remote batch are not
		// checked before those deletions.
		for(VEvent ve : remoteEvents){
			String gid = ve.getGid();
			if(localIds != null && localIds.containsKey(gid) && localIds.get(gid) > 0){
				updateEventOnLocal(ve, localIds.get(gid));
			} else{
				//清除本地新建日程
				for(VEvent ves : localEvents){
					if(ves.getSeq_no().isEmpty()){
						removeLocalEvent(ves);
					}
				}
				addDavEventOnLocal(mContext,ve);
			}
		}
				
	}
	/**
	 * 获取本地日程数据
	 */
	private List<VEvent> getEventsFromDB(){
		// Returns every stored event of mAccount, including rows marked deleted or dirty, which
		// generateEvents needs to classify.
		VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
		List<VEvent> events = dao.queryEventList(mAccount);
		return events;
	}
	
	/**
	 * 将标签数据添加进去
	 * @param collection
	 */
	private void addLabelsOnLocal(List<LabelVar> collection, String account) throws Exception {
		// A null or empty conversion returns before touching the database; since the callers have
		// already cleared the labels, an empty server list leaves the account with no labels.
		List<Label> list = ServiceUtil.converToLabelCollection(mContext, collection, account);
		if(list == null || list.size() == 0){
			return;
		}
		LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
		dao.batchInsert(list);
	}
	
	/**
	 * True only when the DAO returns a non-empty attendee list for this account and local event
	 * id; the result only decides whether an attendee usage event is reported.
	 */
	private boolean isHasAttendees(String userId, long eventId){
		AttendeesDao dao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
		List<Attendees> attendees = dao.queryAttendeesList(userId,eventId);
		return attendees == null || attendees.size() ==0 ? false : true;
	}
	
	/**
	 * 获取上个月第一天的日期
	 * @return
	 */
	private String getRecentEventsStartDate() {
    	// Steps back one month and sets day 1, so any day in month M gives day 1 of month M-1; in
    	// January, Calendar.add rolls back to December of the previous year.
    	Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, 1);
        return CalendarUtil.getYearMonthDay(cal);
	}
	
	/**
	 * 获取下个月最后一天的日期
	 * @return
	 */
	private String getRecentEventsEndDate() {
    	// Steps forward one month, then sets the day to that month's length from
    	// CalendarUtil.getMDay. cal.get(Calendar.MONTH) is zero-based (0 for January) and is
    	// passed to getMDay unchanged.
    	Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        int days = CalendarUtil.getMDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        cal.set(Calendar.DATE, days);
        return CalendarUtil.getYearMonthDay(cal);
	}
	
	/**
	 * 截取路径最后一段，并去掉末尾4个字符的扩展名
	 * @param list
	 * @return
	 */
	private List<String> coventListString(List<String> list){
		// Keeps the text after the last "/" minus its final four characters; for example
		// "dir/event1.ext" gives "event1". With no slash, lastIndexOf returns -1 and the cut
		// starts at index 0. A final segment shorter than four characters makes substring throw
		// StringIndexOutOfBoundsException.
		List<String> ret_string = new ArrayList<String>();
		if(list != null && list.size() > 0){
			for(String text : list){
				int pos = text.lastIndexOf("/");
				String result = text.substring(pos+1, text.length()-4);
				ret_string.add(result);
			}
		}
		return ret_string;
	}
	
	/**
	 * 标签同步请求回调（CalDav）
	 *
	 */
	private class LabelsDavReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			LabelsDavEntity labelsEntity = (LabelsDavEntity)entity;
			// Labels are replaced only when the request succeeded, a response was parsed and its
			// code is "S_OK"; any other outcome leaves the local labels as they were.
			if((labelsEntity.success) && (labelsEntity.mType != null)) {
				LabelsResponse type = (LabelsResponse)labelsEntity.mType;
				if("S_OK".equals(type.code)) {
					EvtLog.i(TAG, "request labels and parse end.");
					// The clear runs before the insert, so a failing insert, which is only logged,
					// leaves the account without labels until the next label sync.
					removeLocalLabels(mAccount);
					try {
						addLabelsOnLocal(type.labels,mAccount);
					} catch (Exception e) {
						EvtLog.e(TAG, e);
					}
					EvtLog.i(TAG, "batchInsert labels to db end.");
				}
			}
		}
	}
	
	/**
	 * 标签同步请求回调
	 *
	 */
	private class LabelsReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			LabelsEntity labelsEntity = (LabelsEntity)entity;
			// Same replacement rule as the CalDav label callback: success, a parsed response and
			// code "S_OK" are all required.
			if((labelsEntity.success) && (labelsEntity.mType != null)) {
				LabelsResponse type = (LabelsResponse)labelsEntity.mType;
				if("S_OK".equals(type.code)) {
					EvtLog.i(TAG, "request labels and parse end.");
					removeLocalLabels(mAccount);
					try {
						addLabelsOnLocal(type.labels,mAccount);
					} catch (Exception e) {
						EvtLog.e(TAG, e);
					}
					EvtLog.i(TAG, "batchInsert labels to db end.");
				}
			}
		}
		
	}
	
	/**
	 * 添加日程监听(CalDav)
	 *
	 */
	private class AddCalendarDavReceiverListener implements IReceiverListener {
		private VEvent optEvent;
		public AddCalendarDavReceiverListener(VEvent optEvent) {
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) {
			AddCalendarDavEntity addCalendarEntity = (AddCalendarDavEntity) entity;
			if(addCalendarEntity.success) {
			} else {
				if(addCalendarEntity.errorCode == BaseEntity.ERROR_CODE_CALENDAR_BEEN_ADDED){
					if(optEvent != null){
					}
				}			
			}
		}
	}
	
	/**
	 * 添加日程监听
	 *
	 */
	private class AddCalendarReceiverListener implements IReceiverListener {
		private VEvent optEvent;
		public AddCalendarReceiverListener(VEvent optEvent) {
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) {
			// On success with a parsed response, the local row becomes acknowledged: it gets the
			// server's seq_no and modify time, and dirty and deleted are cleared. Usage counters
			// are then reported.
			AddCalendarEntity addCalendarEntity = (AddCalendarEntity) entity;
			if(addCalendarEntity.success) {
				if(addCalendarEntity.mType != null) {
					EvtLog.d(TAG, "add calendar receiver: " + addCalendarEntity.mType.toString());
					AddCalendarResponse type = (AddCalendarResponse)addCalendarEntity.mType;
					if(optEvent != null){
						// Changes are applied to a copy that is written over the original row by
						// its id, leaving optEvent as it was sent.
						VEvent newEntity = optEvent.copyEntity();
						newEntity.setSeq_no(type.seqNo);
						newEntity.setDirty(0);
						newEntity.setDeleted(0);
						newEntity.setModifyTime(type.modifyTime);
						updateEventOnLocal(newEntity, optEvent.getId());
						// Email and SMS reminder usage is reported only when the event's reminder
						// is enabled.
						if(optEvent.getEnable() == 1){
							if(optEvent.getRecMyEmail() == 1){
								MobclickAgentUtil.onRemindUsageEvent(mContext, Constants.MOB_REMIND_USAGE_ACTION_EMAIL);
							}
							if(optEvent.getRecMySms() == 1){
								MobclickAgentUtil.onRemindUsageEvent(mContext, Constants.MOB_REMIND_USAGE_ACTION_SMS);
							}
						}
						if(isHasAttendees(mAccount,optEvent.getId())){
							MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_ADDATTENDEES);
						}
					}
					// The add-event usage counter is reported even when optEvent is null, as long
					// as a response was parsed.
					MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_ADDEVENT);
				}
			} else {
				if(addCalendarEntity.errorCode == BaseEntity.ERROR_CODE_CALENDAR_BEEN_ADDED){
					if(optEvent != null){
					}
				}			
			}
		}
	}
	/**
	 * 编辑日程请求回调
	 *
	 */
	private class UpdateCalendarReceiverListener implements IReceiverListener {
		private VEvent optEvent;
		public  UpdateCalendarReceiverListener(VEvent optEvent) {
			this.optEvent = optEvent;
		}
		@Override
		public void onReceive(AEntity entity) {
			// On success, the row keeps its seq_no, takes the server's modify time and has dirty
			// and deleted cleared, so it counts as in sync next time.
			UpdateCalendarEntity updateCalendarEntity = (UpdateCalendarEntity)entity;
			if(updateCalendarEntity.success){
				if(updateCalendarEntity.mType != null){
					UpdateCalendarResponse type = (UpdateCalendarResponse)updateCalendarEntity.mType;
					if(optEvent != null && type != null){
						VEvent newEntity = optEvent.copyEntity();
						newEntity.setDirty(0);
						newEntity.setDeleted(0);
						newEntity.setModifyTime(type.modifyTime);
						updateEventOnLocal(newEntity, optEvent.getId());
						if(optEvent.getEnable() == 1){
							if(optEvent.getRecMyEmail() == 1){
								MobclickAgentUtil.onRemindUsageEvent(mContext, Constants.MOB_REMIND_USAGE_ACTION_EMAIL);
							}
							if(optEvent.getRecMySms() == 1){
								MobclickAgentUtil.onRemindUsageEvent(mContext, Constants.MOB_REMIND_USAGE_ACTION_SMS);
							}
						}
						if(isHasAttendees(mAccount,optEvent.getId())){
							MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_ADDATTENDEES);
						}
					}
					MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_EDITEVENT);
				}
			} else{
				// When the server reports the event does not exist, the local row is deleted
				// rather than retried on every sync.
				if(updateCalendarEntity.errorCode == BaseEntity.ERROR_CODE_CALENDAR_ERROR_NOT_EXIST){
					if(optEvent != null){
						removeLocalEvent(optEvent);
					}
				}
			}
		}
	}
	
	/**
	 * 日程提醒(订阅，邀请)监听
	 *
	 */
	private class SetRemindReceiverListener implements IReceiverListener {
		private VEvent optEvent;
		public SetRemindReceiverListener(VEvent optEvent) {
			this.optEvent = optEvent;
		}
		
		@Override
		public void onReceive(AEntity entity) {
			// Reminder-only updates for invited or subscribed events settle the row the same way
			// as a full update, but report no attendee usage.
			SetRemindEntity setRemindEntity = (SetRemindEntity)entity;
			if(setRemindEntity.success){
				if(setRemindEntity.mType != null){
					UpdateCalendarResponse type = (UpdateCalendarResponse)setRemindEntity.mType;
					if(optEvent != null && type != null){
						VEvent newEntity = optEvent.copyEntity();
						newEntity.setDirty(0);
						newEntity.setDeleted(0);
						newEntity.setModifyTime(type.modifyTime);
						updateEventOnLocal(newEntity, optEvent.getId());
						if(optEvent.getEnable() == 1){
							if(optEvent.getRecMyEmail() == 1){
								MobclickAgentUtil.onRemindUsageEvent(mContext, Constants.MOB_REMIND_USAGE_ACTION_EMAIL);
							}
							if(optEvent.getRecMySms() == 1){
								MobclickAgentUtil.onRemindUsageEvent(mContext, Constants.MOB_REMIND_USAGE_ACTION_SMS);
							}
						}
					}
					MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_EDITEVENT);
				}
			}else{
				// A missing-on-server error removes the local row, as in the full-update callback.
				if(setRemindEntity.errorCode == BaseEntity.ERROR_CODE_CALENDAR_ERROR_NOT_EXIST){
					if(optEvent != null){
						removeLocalEvent(optEvent);
					}
				}
			}
		}
	}
	
	
	/**
	 * 删除日程请求监听(CalDav)
	 *
	 */
	private class DelCalendarDavReceiverListener implements IReceiverListener {
		private VEvent optEvent;
		public DelCalendarDavReceiverListener(VEvent optEvent) {
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) {
			BaseEntity delCalendarEntity = (BaseEntity)entity;
			// The local row is deleted when the request succeeded or the error code is 999; on any
			// other failure it keeps deleted = 1 and is sent again on the next sync.
			if(delCalendarEntity.success || 999 == delCalendarEntity.errorCode){
				if(optEvent != null) {
					removeLocalEvent(optEvent);
				}
				MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_DELEVENT);
			}
		}
	}

	/**
	 * 删除日程请求监听
	 *
	 */
	private class DelCalendarReceiverListener implements IReceiverListener {
		private VEvent optEvent;
		public DelCalendarReceiverListener(VEvent optEvent) {
			this.optEvent = optEvent;
		}

		@Override
		public void onReceive(AEntity entity) {
			BaseEntity delCalendarEntity = (BaseEntity)entity;
			// Same rule as the CalDav delete callback: success or error code 999 removes the local
			// row, anything else keeps it for retry.
			if(delCalendarEntity.success || 999 == delCalendarEntity.errorCode){
				if(optEvent != null) {
					removeLocalEvent(optEvent);
				}
				MobclickAgentUtil.onCalendarUsageEvent(mContext, Constants.MOB_CALENDAR_USAGE_ACTION_DELEVENT);
			}
		}
	}
	
	/**
	 * 近三个月日程拉取监听
	 *
	 */
	private class RecentCalendarListReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			// Converts the returned calendars and merges them with an empty id map, so each is
			// inserted. Unacknowledged snapshot events missing from the list are removed.
			RecentCalendarListEntity calendarListEntity = (RecentCalendarListEntity)entity;
			if(calendarListEntity.success && calendarListEntity.mType != null){
				EvtLog.i(TAG, "request events end.");
				CalendarListResponse type = (CalendarListResponse)calendarListEntity.mType;
				if(type.calendars != null){
					List<VEvent> recentEvents = ServiceUtil.converToEventList(type.calendars,mAccount);
					mergeEvents(recentEvents,new HashMap<String, Integer>());
				}
			}
		}
	}
	
	/**
	 * 增量event监听(CalDav)
	 */
	private class ExEventSyncDavListener implements EventSyncListener{
        private Map<String, Integer> localIds;
		private ExEventSyncDavListener(Map<String, Integer> localIds){
			this.localIds = localIds;
		}
		@Override
		public void onSuccess(SyncVEventListReponse eventListResponse) {
			// The token is stored in the shared field before any detail fetch, so
			// ExEventDetailDavListener saves this response's token after merging.
			mSyncToken = eventListResponse.syncToken;
			boolean hasMoreOfIncre = eventListResponse.isHasNext;
			List<String> delGids = eventListResponse.delCalendar;
			if(delGids != null && delGids.size() > 0){				
				// Deleted entries arrive as resource paths and are cut down to gids by
				// coventListString before the batch delete.
				CalendarController.getFromContext(mContext).batchDeleteEventsByGid(coventListString(delGids));
			}
			List<String> updateGids = eventListResponse.updateCalendar;
			if(updateGids != null && updateGids.size() > 0){
				// When there are updates, saving the token is left to the detail listener; with no
				// updates it is saved at once.
				ProtogenicCalendarSyncManager.getInstance(mContext).fetchDavEventDetailsBatch(updateGids,new ExEventDetailDavListener(localIds));
			} else {
				saveSyncTimestamp(mSyncToken);
			}
			// The next page is requested here, right after the detail fetch is started, using the
			// in-memory token rather than the saved one.
			if(hasMoreOfIncre) {
				pullDavEventFromServer(mSyncToken,localIds);
			}
		}

		/**
		 * Errors are ignored; the saved token is unchanged, so the next sync starts again from it.
		 */
		@Override
		public void onError(String code, String summary) {
			
		}	
	}
	
	/**
	 * 增量event监听
	 */
	private class ExEventSyncListener implements EventSyncListener{
        private Map<String, Integer> localIds;
		private ExEventSyncListener(Map<String, Integer> localIds){
			this.localIds = localIds;
		}
		@Override
		public void onSuccess(SyncVEventListReponse eventListResponse) {
			mSyncToken = eventListResponse.syncToken;
			// A further page exists only when isHasNextPage equals
			// SyncVEventListReponse.HASNEXTPAGE.
			boolean hasMoreOfIncre = eventListResponse.isHasNextPage == SyncVEventListReponse.HASNEXTPAGE ? true :false;
			List<SyncScheduleByTokenResponse> delResponses = eventListResponse.delCalendars;
			if(delResponses != null && delResponses.size() > 0){
				List<String> gids = new ArrayList<String>();
				for(SyncScheduleByTokenResponse delResponse : delResponses){
					gids.add(delResponse.gid);
				}
				EvtLog.d(TAG, "delResponses>>"+gids);
				CalendarController.getFromContext(mContext).batchDeleteEventsByGid(gids);
			}
			List<SyncScheduleByTokenResponse> updateResponses = eventListResponse.updateCalendars;
			if(updateResponses != null && updateResponses.size() > 0){
				List<String> gids = new ArrayList<String>();
				for(SyncScheduleByTokenResponse updateResponse : updateResponses){
					gids.add(updateResponse.gid);
				}
				EvtLog.d(TAG, "updateResponses>>"+gids);
				ProtogenicCalendarSyncManager.getInstance(mContext).fetchEventDetailsBatch(null,gids,new ExEventDetailListener(localIds));
			} else {
				saveSyncTimestamp(mSyncToken);
			}
			String syncToken = SyncSettingsUtils.getSyncTimestamp(mAccount);
			// The next page is requested only if the saved token already equals this response's
			// token. That holds when there were no updates, or when the detail listener has saved
			// it by now. A "0" or empty token is never saved, so it never matches.
			if(hasMoreOfIncre && syncToken.equals(mSyncToken)) {
				pullEventFromServer(syncToken,localIds);
			}
		}

		@Override
		public void onError(String code, String summary) {
			// Only logs; the token is not advanced, so the next sync repeats from the saved token.
			EvtLog.d(TAG, "ExEventSync error>>"+code+"====="+summary);
		}	
	}
	
	/**
	 * 更新event监听(CalDav)
	 *
	 */
	private class ExEventDetailDavListener implements EventDetailListener{
        private Map<String, Integer> localIds;
		private ExEventDetailDavListener(Map<String, Integer> localIds){
			this.localIds = localIds;
		}

		@Override
		public void onSuccess(VEventDetailReponse vEventDetailReponse) {
			// Converts and merges the details, saves the token, then rebuilds attendees for each
			// returned event found locally by gid.
			List<ScheduleDetailResponse> responses = vEventDetailReponse.getScheduleDetailLists();
			if(responses != null){
				List<VEvent> remoteEvents = ServiceUtil.converToDavEventListBatch(mContext,responses,mAccount);
				if(remoteEvents != null){
					EvtLog.d(TAG,remoteEvents.toString());
					mergeDavEvents(remoteEvents,localIds);
				}
				// The token is saved before the attendee refresh, so a failure there does not make
				// the next sync fetch these changes again.
				saveSyncTimestamp(mSyncToken);
				VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
				AttendeesDao attendeesDao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
				for(ScheduleDetailResponse response : responses){
					VEvent vEvent = dao.queryEventIdByGid(response.getGid(), mAccount);
					//本地未找到对应日程时跳过
					if(vEvent != null) {
						//拉取最新数据前，先删除本地原始参与人
						attendeesDao.deleteAttendeesRecord(mAccount,vEvent.getId());
						if(response.getInviteInfos() != null && response.getInviteInfos().size() > 0){
							List<Attendees> attendees = AttendeesUtil.converToAttendeesListBatch(response.getInviteInfos(),mAccount,vEvent.getId());
							try {
								attendeesDao.batchInsert(attendees);
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
					}
				}
			}
		}

		@Override
		public void onError(String code, String summary, String sentStatus) {
			
		}	
	}
	
	/**
	 * 更新event监听
	 *
	 */
	private class ExEventDetailListener implements EventDetailListener{
        private Map<String, Integer> localIds;
		private ExEventDetailListener(Map<String, Integer> localIds){
			this.localIds = localIds;
		}

		@Override
		public void onSuccess(VEventDetailReponse vEventDetailReponse) {
			// Converts and merges the details, then saves mSyncToken; attendees are not refreshed
			// on this path.
			List<ScheduleDetailResponse> responses = vEventDetailReponse.getScheduleDetailLists();
			if(responses != null){
				List<VEvent> remoteEvents = ServiceUtil.converToEventListBatch(mContext,responses,mAccount);
				if(remoteEvents != null){
					EvtLog.d(TAG,remoteEvents.toString());
					mergeEvents(remoteEvents,localIds);
				}
				saveSyncTimestamp(mSyncToken);
			}
		}

		@Override
		public void onError(String code, String summary, String sentStatus) {
			// Only logs; without saveSyncTimestamp the token stays at its old value and these
			// changes are pulled again next time.
			EvtLog.e(TAG,"code::"+code+"===="+summary+"===="+sentStatus);
		}	
	}
}
