/*
 * Opens a schedule identified by an id and a type from the intent extras. If either is missing it
 * finishes at once; otherwise it sends a detail request through the calendar proxy and shows a
 * cancelable loading dialog. The request listener turns a successful response into a VEvent, saves
 * it, reads it back by row id and posts it to mHandler. handleMessage then finishes on an empty
 * result, or starts ScheduleDetailActivity with the event and finishes. finish is overridden so
 * the dialog is dismissed on every exit path.
 */
package cn.evledex.calendar.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CalendarDetailEntity;
import cn.evledex.calendar.net.model.request.CalendarDetailRequest;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.parsers.CalendarDetailParser;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.util.HandlerUtil;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.text.SimpleDateFormat;

public class ExternalScheduleDetailActivity extends FragmentActivity {
	
	static final String TAG = "ExternalScheduleDetailActivity";
	
	/**
	 * Extra keys; both values must be non-empty or the activity finishes without a request.
	 */
	public static final String EXA_CALENDAR_ID = "calendarId";
	
	public static final String EXA_CALENDAR_TYPE = "type";
	private static final int MSG_CALENDAR_DETAIL = 1;

	private Context mContext;
	/**
	 * 等待进度框
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Cached in init; its getAccount value becomes the user id of the built event.
	 */
	private CalAccount mCalAccount;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		ensureUi();
	}

	@Override
	public void finish() {
		hideProgressDialog();
		super.finish();
	}

	private void init() {
		mContext = this;
		mCalAccount = CalendarSDK.getInstance(mContext).getCalAccount();
		
		Intent intent = getIntent();
        String calendarId = null;
        String type = null;
        if (intent != null) {
        	calendarId = intent.getStringExtra(EXA_CALENDAR_ID);
        	type = intent.getStringExtra(EXA_CALENDAR_TYPE);
        }
        // An empty string counts as missing, just like null.
        if (StringUtil.isNullOrEmpty(calendarId) || StringUtil.isNullOrEmpty(type)) {
        	finish();
        }else {
        	getCalendarDetail(calendarId, type);
        }
	}
	
	private void ensureUi() {
		showProgressDialog(getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_loading")));
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there whichever thread
	 * delivers the response.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ExternalScheduleDetailActivity.this.handleMessage(msg);
		}
	};
	
	private void getCalendarDetail(String calendarId, String type) {
		// The parser and listener are bound to the entity, and the request object carries the id
		// and type to the proxy.
		Parser parser = new CalendarDetailParser();
		BaseEntity entity = new CalendarDetailEntity(this, parser,
				new CalendarDetailReceiverListener());
		entity.setRequestObj(new CalendarDetailRequest(calendarId, type));
		CalendarProxy calendarProxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		calendarProxy.sendRequest(entity);
	}
	
	private void handleMessage(Message msg) {
		// obj is the one-element array built by the listener. A null event at index 0 means the
		// request did not succeed.
		Object[] objs = (Object[]) msg.obj;
		if(objs == null) {
			finish();
			return;
		}
		VEvent event = (VEvent) objs[0];
		if(event == null) {
			finish();
			return;
		}
		redirectToAddScheduleActivity(event);
	}
	
	private void redirectToAddScheduleActivity(VEvent event) {
		Intent intent = new Intent(mContext, ScheduleDetailActivity.class);
		intent.putExtra("schedule", event);
		startActivity(intent);
		finish();
	}
	
	private void showProgressDialog(String hint) {
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("", hint);
		// Cancelable, so back dismisses the dialog while the request keeps running.
		mProgressDialog.setCancelable(true);
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private VEvent createVEventFromCalendarDetail(CalendarDetailResponse response) {
		// Returns null when the response or its calendarDetailVar is null; otherwise it copies
		// field by field.
		VEvent event = null;
		if(null != response && null != response.calendarDetailVar) {
			CalendarDetailResponse.CalendarDetailVar detailVar = response.calendarDetailVar;
			event = new VEvent();
			event.setUser_id(mCalAccount.getAccount());			
			event.setSeq_no(detailVar.seqNo);// 日程序列号
			event.setIsInvitedCalendar(detailVar.isInvitedCalendar);// 是否是外部邀请日程
			event.setIsSharedCalendar(detailVar.isSharedCalendar);// 是否是共享日程
			event.setLabelId(detailVar.labelId);// 日程标签Id
			event.setLabelName(detailVar.labelName);// 日程标签名称
			event.setColor(detailVar.color);// 标签颜色
			event.setTitle(detailVar.title);// 标题
			event.setContent(detailVar.content); // 内容
			event.setSite(detailVar.site);// 地点
			// Start and end strings are parsed with the pattern year-month-day plus 24-hour hours,
			// minutes and seconds into milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			event.setDtstart(DateUtil.fmtStringToTimeMills(detailVar.dtStart, sdf));
			event.setDtend(DateUtil.fmtStringToTimeMills(detailVar.dtEnd, sdf)); // 结束时间
			event.setAllDay(detailVar.allDay); // 是否是全天事件
			event.setDateDescript(detailVar.dateDescript);// 日期描述
			event.setRecMySms(detailVar.recMySms);// 短信提醒的号码
			event.setRecMyEmail(detailVar.recMyEmail); // 邮箱提醒的邮箱
			event.setRecMobile(detailVar.recMobile); // 是否短信提醒
			event.setRecEmail(detailVar.recEmail); // 是否邮箱提醒
			event.setSendInterval(detailVar.sendInterval); // 提醒时间间隔
			event.setDateFlag(detailVar.dateFlag); // 日程日期标记
			event.setCalendarType(detailVar.calendarType); // 日程类型
			event.setBeforeType(detailVar.beforeType);// 提前提醒类型
			event.setBeforeTime(detailVar.beforeTime);// 提前提醒时间
			event.setEnable(detailVar.enable);
			// Fields not copied from the response keep their VEvent defaults; only the dirty and
			// deleted flags are forced to 0 here.
			event.setDirty(0);
			event.setDeleted(0);
			event.setGid(detailVar.gid);
			event.setIsSubCalendar(detailVar.isSubCalendar);
			event.setSpecialType(detailVar.specialType);
		}
		return event;
	}
	
	/**
	 * 日程详情请求回调类
	 * 
	 */
	private class CalendarDetailReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity aEntity) {
			VEvent event = null;
			CalendarDetailEntity entity = (CalendarDetailEntity) aEntity;
			// All three must hold: the success flag, the code "S_OK" and a parsed body. Otherwise
			// event stays null and the activity finishes.
			if (entity.success && "S_OK".equals(entity.code) && entity.mType != null) {
				CalendarDetailResponse response = (CalendarDetailResponse) entity.mType;
				event = createVEventFromCalendarDetail(response);
				
				CalendarController controller = CalendarController.getFromContext(mContext);
				long rowId = controller.saveEventToDb(event);
				// The row is re-read by its row id, so the event passed on is the stored copy
				// rather than the one built here.
				event = CalendarController.getEventDao().queryEventByRowId(rowId);
			}

			// A message is sent on every response, with a null event on failure.
			mHandler.sendMessage(HandlerUtil.obtainMessage(MSG_CALENDAR_DETAIL, new Object[] {event}));
		}

	}
}
