/*
 * Wraps the calendar-square network calls: listing categories, listing the calendars in a
 * category, listing and detailing a calendar's schedules, searching, and subscribing to or
 * unsubscribing from a label. Each method with a body pairs a request object with a parser inside
 * an entity and hands it to the proxy from CalendarSDK. It then reacts in an IReceiverListener
 * when the entity comes back. A call succeeds only when the entity's success flag is set and mType
 * holds a parsed body. On success, the category, calendar-list, subscribe and unsubscribe calls
 * first write the result into local DAOs, and then call the caller's listener. On failure, the
 * listener gets the parsed response's code and summary, or the entity's own fields when nothing
 * was parsed.
 */
package cn.evledex.calendar.app.calsquare;

import android.content.Context;
import android.content.Intent;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.CLabelDao;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.LabelSquareDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.CLabel;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.CalendarSquareCalendarEntity;
import cn.evledex.calendar.net.entity.CalendarSquareCategoryEntity;
import cn.evledex.calendar.net.entity.CalendarSquareSearchEntity;
import cn.evledex.calendar.net.entity.CalendarSquareShceduleDetailsEntity;
import cn.evledex.calendar.net.entity.CalendarSquareShceduleEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.SubscribeLabelEntity;
import cn.evledex.calendar.net.model.request.CalendarDetailRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareCalendarRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareCategoryRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareSearchRequest;
import cn.evledex.calendar.net.model.request.CalendarSquareShceduleRequest;
import cn.evledex.calendar.net.model.request.CancelSubscribeLabelRequest;
import cn.evledex.calendar.net.model.request.SubscribeLabelRequest;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareShceduleResponse;
import cn.evledex.calendar.net.model.response.LabelsSearchResponse;
import cn.evledex.calendar.net.model.response.OperateCalendarResponse;
import cn.evledex.calendar.parsers.CalendarDetailParser;
import cn.evledex.calendar.parsers.CalendarSquareCalendarParser;
import cn.evledex.calendar.parsers.CalendarSquareCategoryParser;
import cn.evledex.calendar.parsers.CalendarSquareSearchParser;
import cn.evledex.calendar.parsers.CalendarSquareShceduleParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.sync.ServiceUtil;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;

import java.util.List;

/**
 * Holds no instance state: all members are static methods plus nested listener interfaces.
 */
public class CalendarSquareManager {

	/**
	 * Log tag shared by every EvtLog call in these callbacks.
	 */
	private static final String TAG = "CalendarSquareManager";
	/**
	 * Requests the full category list with a request that carries no parameters. On success, it
	 * replaces every stored CLabel with the converted categories before handing the response to
	 * the listener.
	 */
	public static final void fetchCalendarCategories(final Context context, final ICalendarSquareCategory iCalendarSquareCategory) {

		Parser parser = new CalendarSquareCategoryParser();
		CalendarSquareCategoryEntity categoryEntity = new CalendarSquareCategoryEntity(context, parser, new IReceiverListener() {
			@Override
			public void onReceive(AEntity entity) {
				CalendarSquareCategoryEntity cSCE = (CalendarSquareCategoryEntity) entity;
				// mType is cast before success is checked. A null mType casts to null, and the
				// error branch handles that by falling back to the entity's code.
				CalendarSquareCategoryResponse calendarSquare = (CalendarSquareCategoryResponse) cSCE.mType;
				// Logs the raw received data before the success check, so failed replies are
				// logged too.
				EvtLog.i(TAG, entity.receiveData);
				// Success needs both the flag and a parsed mType. If success is set but mType is
				// null, neither listener method is called.
				if (cSCE.success){
					 // 成功
					if (cSCE.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							// Conversion runs before deleteAll, so if it throws, the stored
							// categories stay as they were and the error is only logged.
							List<CLabel> cLabels = ServiceUtil.convertToLabelCategory(calendarSquare.calendarCategories);
							// 保存到数据库
							CLabelDao cLabelDao=DaoManagerFactory.getDaoManager().getDataHelper(CLabelDao.class, CLabel.class);
							// deleteAll followed by batchInsert makes the table mirror this
							// response, so categories absent from it are dropped.
							cLabelDao.deleteAll();
							cLabelDao.batchInsert(cLabels);
						    // The listener is told only after the database write. An exception
						    // from either is caught below and logged, and onFetchError is not
						    // called in that case.
						    iCalendarSquareCategory.onFetchSuccess(calendarSquare);
						} catch (Exception e) {
							EvtLog.e(TAG,e);
						} 
					}
				}else{
					// On failure, the server's code and summary from a parsed body are preferred.
					// With no body, only the entity's code is passed and the message is null.
					if(calendarSquare!=null){
						iCalendarSquareCategory.onFetchError(calendarSquare.code,calendarSquare.summary);
					}else{
						iCalendarSquareCategory.onFetchError(cSCE.code,null);
					}
				}
			}
		});
		
		// The listener is already attached to the entity, so the reply arrives through onReceive
		// above once the proxy sends this request.
		categoryEntity.setRequestObj(new CalendarSquareCategoryRequest());
		
		final CalendarProxy mProxy = CalendarSDK.getInstance(context)
				.getCalendarProxy();
		mProxy.sendRequest(categoryEntity);
	}


	public static final void fetchLabelSearchByCCID(final Context context,int  CCID){
	}
	
	/**
	 * Fetches one page of calendars in the category seqNo, stores them as LabelSquare rows and
	 * returns the converted rows in the response. Example: seqNo 3, pageSize 20 and curPage 2 send
	 * CalendarSquareCalendarRequest(3, 20, 2).
	 */
	public static final void fetchCalendarListByCategory(final Context context,
			final ICalendarSquareCalendar calendarSquareCalendar,final int seqNo, final int pageSize,
			final int curPage) {

		Parser parser = new CalendarSquareCalendarParser();
		CalendarSquareCalendarEntity calendarEntity = new CalendarSquareCalendarEntity(context, parser, new IReceiverListener() {

					@Override
					public void onReceive(AEntity entity) {
						CalendarSquareCalendarEntity cSEC =(CalendarSquareCalendarEntity) entity;
						CalendarSquareCalendarResponse calendarSquare = (CalendarSquareCalendarResponse) cSEC.mType;
						if (cSEC.success) {
							// 成功
							if (cSEC.mType != null) {
								EvtLog.i(TAG, "request events end.");
								try {
								    // seqNo goes into the converter, and the same seqNo is then
								    // passed to deleteByCID, so the delete and the new rows share
								    // one key.
								    List<LabelSquare> labelSquares = ServiceUtil.convertCalendarSquareToLabelSquare(calendarSquare.calendarSquares,seqNo);
								    EvtLog.i(TAG, "labelSquares::" + labelSquares.toString());
								    //保存到数据库中
								    LabelSquareDao labelSquareDao = DaoManagerFactory.getDaoManager().getDataHelper(LabelSquareDao.class, LabelSquare.class);
								    labelSquareDao.deleteByCID(seqNo);
								    labelSquareDao.batchInsert(labelSquares);
								    // The listener sees the converted labelSquares rather than the
								    // raw calendarSquares, which are cleared. categorySeqNo is
								    // stamped so the caller can tell which category the page
								    // belongs to.
								    calendarSquare.labelSquares = labelSquares;
								    if (calendarSquare.calendarSquares != null) {
								    	calendarSquare.calendarSquares.clear();
								    }
								    calendarSquare.categorySeqNo = seqNo;
								    calendarSquareCalendar.onFetchSuccess(calendarSquare);
								} catch (Exception e) {
								   EvtLog.e(TAG,e);
								}
							}
						} else {
							// Same fallback as the category call: the parsed code and summary, or
							// else the entity code with a null message.
							if (calendarSquare != null) {
								calendarSquareCalendar.onFetchError(
										calendarSquare.code,
										calendarSquare.summary);
							} else {
								calendarSquareCalendar.onFetchError(
										cSEC.code, null);
							}
						}
					}
		});

		calendarEntity.setRequestObj(new CalendarSquareCalendarRequest(
				seqNo, pageSize, curPage));

		CalendarProxy mProxy = CalendarSDK.getInstance(context)
				.getCalendarProxy();
		mProxy.sendRequest(calendarEntity);
	}
	
	/**
	 * Fetches a page of schedules for calendarId and passes the parsed response straight to the
	 * listener, without touching the database.
	 */
	public static void fetchShceduleByCalendarId(final Context context,
			final ICalendarSquareShcedule iCalendarSquareShcedule, int calendarId,int pageSize,int curPage) {
		Parser parser = new CalendarSquareShceduleParser();
		CalendarSquareShceduleEntity shceduleEntity = new CalendarSquareShceduleEntity(context, parser,new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity entity) {
				CalendarSquareShceduleEntity cSSE = (CalendarSquareShceduleEntity) entity;
				CalendarSquareShceduleResponse calendarSquare = (CalendarSquareShceduleResponse)cSSE.mType;
				if (cSSE.success) {
					if (cSSE.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
						    iCalendarSquareShcedule.onFetchSuccess(calendarSquare);
						} catch (Exception e) {
							EvtLog.e(TAG,e);
						}
					}	
				} else {
					if (calendarSquare != null) {
						iCalendarSquareShcedule.onFetchError(
								calendarSquare.code, calendarSquare.summary);
					} else {
						iCalendarSquareShcedule
								.onFetchError(cSSE.code, null);
					}
				}
			}
		});
		// CalendarSquareShceduleRequest takes curPage before pageSize, the reverse of this
		// method's parameter order. Keep that pairing when editing either side.
		shceduleEntity.setRequestObj(new CalendarSquareShceduleRequest(calendarId,curPage,pageSize));
		CalendarProxy mProxy = CalendarSDK.getInstance(context)
				.getCalendarProxy();
		mProxy.sendRequest(shceduleEntity);
	}
	/**
	 * 订阅日历列表详情
	 */
	public static void fetchShceduleDetailsByCalendarId(final Context context,String labelId,final ICalendarSquareShcedules iCalendarSquareShcedules){
		// CalendarDetailParser fills mType with a CalendarDetailResponse, which goes to the
		// listener unchanged. Nothing is stored locally.
		Parser parser = new CalendarDetailParser();
		CalendarSquareShceduleDetailsEntity shceduleEntity = new CalendarSquareShceduleDetailsEntity(context, parser,new IReceiverListener() {
			
			@Override
			public void onReceive(AEntity entity) {
				CalendarSquareShceduleDetailsEntity cSSDE = (CalendarSquareShceduleDetailsEntity) entity;
				CalendarDetailResponse squareShceduleDetailsResponse = (CalendarDetailResponse)cSSDE.mType;
				if (cSSDE.success) {
					if(cSSDE.mType != null){
						EvtLog.i(TAG, "request events end.");
						try {
							iCalendarSquareShcedules.onFetchSuccess(squareShceduleDetailsResponse);
						} catch (Exception e) {
							EvtLog.e(TAG,e);
						}
					}
				}else {
					// The no-body failure passes the entity code with a null message, as the fetch
					// calls above do.
					if (squareShceduleDetailsResponse != null) {
						iCalendarSquareShcedules.onFetchError(squareShceduleDetailsResponse.code,  squareShceduleDetailsResponse.summary);
					}else {
						iCalendarSquareShcedules.onFetchError(cSSDE.code, null);
					}
				}
			}
		});
		shceduleEntity.setRequestObj(new CalendarDetailRequest(labelId,""));
		CalendarProxy mProxy = CalendarSDK.getInstance(context).getCalendarProxy();
		mProxy.sendRequest(shceduleEntity);
	
	}
	
	
	/**
	 * Sends searchString as a CalendarSquareSearchRequest and forwards the parsed
	 * LabelsSearchResponse unchanged.
	 */
	public static void searchCaleandar(final Context context,String searchString,final ICalendarSquareSearchListener squareSearchListener){
		
		Parser parser = new CalendarSquareSearchParser();
		CalendarSquareSearchEntity  squareSearchEntity = new CalendarSquareSearchEntity(context, parser, new  IReceiverListener() {
			
			@Override
			public void onReceive(AEntity entity) {
				CalendarSquareSearchEntity squareSearchEntity = (CalendarSquareSearchEntity) entity;
				LabelsSearchResponse searchResponse = (LabelsSearchResponse) squareSearchEntity.mType;
				if (squareSearchEntity.success) {
					if (squareSearchEntity.mType != null) {
						EvtLog.i(TAG, "request events end.");
						try {
							squareSearchListener.onFetchSuccess(searchResponse);
						} catch (Exception e) {
							EvtLog.e(TAG,e);
						}
					}
				}else{
					if (searchResponse != null) {
						squareSearchListener.onFetchError(searchResponse.code, searchResponse.summary);
					}else {
						// Unlike the fetch calls, a failure with no parsed body passes the
						// entity's errorMsg instead of null.
						squareSearchListener.onFetchError(squareSearchEntity.code, squareSearchEntity.errorMsg);
					}
				}
				
			}
		});
		
		squareSearchEntity.setRequestObj(new CalendarSquareSearchRequest(searchString));
		CalendarProxy mProxy = CalendarSDK.getInstance(context)
				.getCalendarProxy();
		mProxy.sendRequest(squareSearchEntity);
		
		
	}
	
	/***
	 * 订阅日历
	 * @param context
	 * @param labelId  标签即日历ID
	 */
	public static void subscribeLabel(final Context context,final  String labelId,String labelColor,final  ICalendarSquareSubscribeListener  calendarSquareSubscribeListener){
		    // labelColor only travels in the request. The local update below sets the subscribe
		    // status and nothing else.
		    final SubscribeLabelEntity subscribeLabelEntity = new SubscribeLabelEntity(context, new OperateCalendarParser(), new IReceiverListener() {
				@Override
				public void onReceive(AEntity entity) {
				SubscribeLabelEntity subscribeLabelEntity = (SubscribeLabelEntity) entity;
				OperateCalendarResponse calendarResponse = (OperateCalendarResponse)subscribeLabelEntity.mType;
				if(subscribeLabelEntity.success){
					if (subscribeLabelEntity.mType != null) { // 成功
						EvtLog.i(TAG, "request events end.");
						try {
							// 更新数据库 置位标识
							LabelSquareDao labelSquareDao = DaoManagerFactory.getDaoManager().getDataHelper(LabelSquareDao.class, LabelSquare.class);
							// Status 1 marks the square row as subscribed; disSubscribeLabel
							// writes 0 for the reverse.
							labelSquareDao.updateSubscribeStatus(labelId, 1);
							// The sync broadcast is sent after onSuccess, inside the same try. An
							// exception thrown by the listener therefore skips the broadcast and
							// is only logged.
							calendarSquareSubscribeListener.onSuccess(labelId);
							// 订阅成功发送广播去同步事件
							context.sendBroadcast(new Intent(Constants.ACTION_ALARM));
						} catch (Exception e) {
							EvtLog.e(TAG,e);
						}
					}
				}else{//访问失败
					if(calendarResponse!=null){
						calendarSquareSubscribeListener.onFail(labelId,calendarResponse.code, calendarResponse.summary);
					}else{
						// Failure hands back the labelId together with the code and message, so
						// one listener can tell which label failed.
						calendarSquareSubscribeListener.onFail(labelId,subscribeLabelEntity.code,subscribeLabelEntity.errorMsg);
					}
				}
			}
		});
		subscribeLabelEntity.setRequestObj(new SubscribeLabelRequest(labelId,labelColor));
		CalendarProxy calendarProxy = CalendarSDK.getInstance(context).getCalendarProxy();
		calendarProxy.sendRequest(subscribeLabelEntity);
	}
	
	
  /**
   * Cancels the subscription for labelID. Once the server confirms, it clears the local copy: the
   * square flag, the Label row and the label's events.
   */
  public static void disSubscribeLabel(final Context context,final String labelID,final ICalendarSquareDisSbuscribeListener calendarSquareDisSbuscribeListener){
	  CancelSubscribeLabelEntity entity = new CancelSubscribeLabelEntity(context, new OperateCalendarParser(), new IReceiverListener() {
		@Override
		public void onReceive(AEntity entity) {
			CancelSubscribeLabelEntity subscribeLabelEntity = (CancelSubscribeLabelEntity) entity;
			OperateCalendarResponse calendarResponse = (OperateCalendarResponse) subscribeLabelEntity.mType;
			if(subscribeLabelEntity.success){
				if (subscribeLabelEntity.mType != null) { // 成功
					EvtLog.i(TAG, "request events end.");
					try {
						// 更新数据库
						LabelSquareDao labelSquareDao = DaoManagerFactory.getDaoManager().getDataHelper(LabelSquareDao.class, LabelSquare.class);
						// Order: flag reset, label delete, event delete, listener. The listener runs
						// once the label and its events are gone, so an exception in it is only
						// logged.
						labelSquareDao.updateSubscribeStatus(labelID, 0);
						//删除标签
						LabelDao labelDao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
						// Labels are matched on seq_no and events on label_id, both using the same
						// labelID string.
						labelDao.delete("seq_no=?", new String[]{labelID});
						//删除事件
						VEventDao vEventDao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
						//删除labelId关联的所有事件
						vEventDao.delete("label_id=?", new String[]{labelID});
						calendarSquareDisSbuscribeListener.onSuccess(labelID);
					} catch (Exception e) {
						EvtLog.e(TAG,e);
					}
				}
			}else{
				if(calendarResponse!=null){
					calendarSquareDisSbuscribeListener.onFail(labelID, calendarResponse.code, calendarResponse.summary);
				}else{
					calendarSquareDisSbuscribeListener.onFail(labelID, subscribeLabelEntity.code, subscribeLabelEntity.errorMsg);
				}
			}
		}
	});
	  // Only labelID is sent. The local deletions wait for a confirmed reply, so a failed request
	  // leaves everything stored.
	  entity.setRequestObj(new CancelSubscribeLabelRequest(labelID));
	  CalendarProxy proxy = CalendarSDK.getInstance(context).getCalendarProxy();
	  proxy.sendRequest(entity);
  }
	//=============================监听===========================//
	public static interface ICalendarSquareCategory{
		/**
		 * onFetchSuccess receives the response only after the categories have been saved to
		 * CLabel. errorCode is a string taken from the response or from the entity.
		 */
		public void onFetchSuccess(CalendarSquareCategoryResponse calendarsquareCategoryResponse);
		public void onFetchError(String errorCode, String errorMsg);

	}
	
	public static interface ICalendarSquareCalendar{
		/**
		 * onFetchSuccess is reached only after the page has been written to LabelSquare.
		 */
		public void onFetchSuccess(CalendarSquareCalendarResponse calendarsquareCalendarResponse);
		public void onFetchError(String errorCode, String errorMsg);

	}
	
	/**
	 * Receives schedule pages from fetchShceduleByCalendarId exactly as parsed.
	 */
	public static interface ICalendarSquareShcedule {
		public void onFetchSuccess(CalendarSquareShceduleResponse calendarSquareShceduleResponse);
		public void onFetchError(String errorCode, String errorMsg);
	}
	
	/**
	 * Receives the CalendarDetailResponse parsed for one label's details.
	 */
	public static interface ICalendarSquareShcedules {
		public void onFetchSuccess(CalendarDetailResponse calendarSquareShceduleResponse);
		public void onFetchError(String errorCode, String errorMsg);
	}
	
	/**
	 * When no body was parsed, errorMsg carries the entity's errorMsg rather than null.
	 */
	public interface ICalendarSquareSearchListener{
		public void onFetchSuccess(LabelsSearchResponse  searchResponse);
		public void onFetchError(String errorCode, String errorMsg);
	}
	
	/**
	 * onSuccess runs after the subscribe status is set to 1 and before the sync broadcast.
	 */
	public interface ICalendarSquareSubscribeListener{
		public void onSuccess(String  labelId);
		public void onFail(String  labelId,String errorCode,String errorMsg);
	}
	/**
	 * Both methods receive the labelID that was passed to disSubscribeLabel.
	 */
	public interface ICalendarSquareDisSbuscribeListener{
		public void onSuccess(String  labelId);
		public void onFail(String  labelId,String errorCode,String errorMsg);
	}
	
}
