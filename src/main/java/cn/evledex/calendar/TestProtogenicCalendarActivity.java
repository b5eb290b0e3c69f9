/*
 * Test screen that drives a calendar sync manager by hand, with one button for each label or event
 * operation. onCreate builds a vertical column of six buttons, and onClick sends each tap to a
 * handler. Each handler gets the manager, builds a request and a listener, and wraps the manager
 * call in a CalendarRunnable. That task goes to a lazily created single-thread executor, so calls
 * run off the UI thread one after another. Listener results come back as toasts, which showToast
 * posts to the UI thread. Every operation uses the same two fixed ids, labelGid and eventGid.
 */
package cn.evledex.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evledex.calendar.app.defaultCalendar.LabelType;
import cn.evledex.calendar.app.defaultCalendar.ProtogenicCalendarSyncManager;
import cn.evledex.calendar.app.defaultCalendar.listener.EventCreateOrUpdateListener;
import cn.evledex.calendar.app.defaultCalendar.listener.EventDeleteListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelCreateOrUpdateListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelDeleteListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelDetailListener;
import cn.evledex.calendar.app.defaultCalendar.listener.LabelDetailsAllListener;
import cn.evledex.calendar.net.model.request.defaultCalendar.CalendarCreateOrUpdateRequest;
import cn.evledex.calendar.net.model.request.defaultCalendar.ScheduleCreateOrUpdateRequest;
import cn.evledex.calendar.net.model.response.defaultCalendar.CalendarFetchDetailResponse;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestProtogenicCalendarActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Shared by creating or updating, deleting and fetching the label, and also given as the
	 * parent label of the event request. This lets the buttons act on one and the same label in
	 * turn.
	 */
	private final String labelGid = "36ce92bc13c049dfbac23c56b8699da9";
	/**
	 * Used by both the event create/update request and the event delete list, so deleting removes
	 * the event the other button made.
	 */
	private final String eventGid = "2a4c7a0b1a1c49969135d4f036944fdb";
	/**
	 * Set to this activity by init. It is used to construct every view and as the toast context.
	 */
	private Activity mContext = null;
	private LinearLayout mContentView;
	private Button mCreateOrUpdateLabelView;
	private Button mDeleteLabelView;
	private Button mLabelDetailView;
	private Button mLabelDetailsAllView;
	private Button mCreateOrUpdateEventView;
	private Button mDeleteEventView;
	/**
	 * Left null until the first click. submitRunnable creates it then.
	 */
	private ExecutorService mHttpThreadExecutor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before ensureUi: the buttons are constructed with mContext, which would
		// still be null otherwise.
		init();
		ensureUi();
		setContentView(mContentView);
	}
	
	@Override
	public void onClick(View v){
		// Matches by reference against the six stored buttons. A view that is none of them falls
		// through and nothing happens.
		if (v == mCreateOrUpdateLabelView) { // 创建或更新日历
			this.onCreateOrUpdateLabel();
		} else if (v == mDeleteLabelView) { // 删除日历
			this.onDeleteLabel();
		} else if (v == mLabelDetailView) { // 获取日历详情
			this.onLabelDetail();
		} else if (v == mLabelDetailsAllView) { // 获取全量日历详情
			this.onLabelDetailsAll();
		} else if (v == mCreateOrUpdateEventView) { // 创建或更新活动
			this.onCreateOrUpdateEvent();
		} else if (v == mDeleteEventView) { // 删除活动
			this.onDeleteEvent();
		}
	}
	
	private void init(){
		mContext = this;
	}
	
	private void ensureUi(){
		mContentView = new LinearLayout(mContext);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		// One params object shared by all six buttons: each fills the width and takes its own
		// height, stacked top to bottom.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mCreateOrUpdateLabelView = new Button(mContext);
		ensurtButtonGroup(mContentView, mCreateOrUpdateLabelView, "创建或更新日历");
		mContentView.addView(mCreateOrUpdateLabelView, lp);
		
		mDeleteLabelView = new Button(mContext);
		ensurtButtonGroup(mContentView, mDeleteLabelView, "删除日历");
		mContentView.addView(mDeleteLabelView, lp);
		
		mLabelDetailView = new Button(mContext);
		ensurtButtonGroup(mContentView, mLabelDetailView, "日历详情");
		mContentView.addView(mLabelDetailView, lp);
		
		mLabelDetailsAllView = new Button(mContext);
		ensurtButtonGroup(mContentView, mLabelDetailsAllView, "全量日历详情");
		mContentView.addView(mLabelDetailsAllView, lp);
		
		mCreateOrUpdateEventView = new Button(mContext);
		ensurtButtonGroup(mContentView, mCreateOrUpdateEventView, "创建或更新活动");
		mContentView.addView(mCreateOrUpdateEventView, lp);
		
		mDeleteEventView = new Button(mContext);
		ensurtButtonGroup(mContentView, mDeleteEventView, "删除活动");
		mContentView.addView(mDeleteEventView, lp);
	}
	
	/**
	 * The parent argument is not used here. This only sets the label and routes clicks to onClick,
	 * and the caller adds the button to the layout itself.
	 */
	private void ensurtButtonGroup(ViewGroup parent,Button child, String text){
		child.setText(text);
		child.setOnClickListener(this);
	}

	/**
	 * Every handler below follows this pattern. The manager call happens inside runImpl on the
	 * executor thread, never on the click thread, and results only reach the screen through the
	 * listener.
	 */
	private void onCreateOrUpdateLabel() {
		final ProtogenicCalendarSyncManager instance = ProtogenicCalendarSyncManager
				.getInstance(this);
		// Besides labelGid, the builder receives fixed text values and a hex colour string.
		final CalendarCreateOrUpdateRequest labelRequest = new CalendarCreateOrUpdateRequest.Builder( labelGid,
				"更新日历", "#90cf61", "这是一个测试创建或更新日历").build();
		final LabelCreateOrUpdateListener listener = new LabelCreateOrUpdateListener() {

			@Override
			public void onSuccess(String calendarId, String gid) {
				showToast(mContext, String.format("createOrUpdateLabel success. labelId: %s, gid: %s", calendarId, gid));
			}

			@Override
			public void onError(String errorCode, String msg) {
				showToast(mContext, String.format("createOrUpdateLabel error. code: %s, summary: %s", errorCode, msg));
			}
		};
		CalendarRunnable task = new CalendarRunnable() {

			@Override
			public void runImpl() {
				instance.createOrUpdateLabel(labelRequest, listener);
			}
		};
		submitRunnable(task);
	}
	
	private void onDeleteLabel() {
		final ProtogenicCalendarSyncManager instance = ProtogenicCalendarSyncManager
				.getInstance(this);
		// deleteLabel takes a list, so several labels could go in one call; here it holds just the
		// single shared label id.
		final List<String> labelGids = new ArrayList<String>();
		labelGids.add(labelGid);
		final LabelDeleteListener listener = new LabelDeleteListener() { 

			@Override
			public void onSuccess() {
				showToast(mContext, String.format("deleteLabel success."));
			}

			@Override
			public void onError(String errorCode, String msg) {
				showToast(mContext, String.format("deleteLabel error. code: %s, summary: %s", errorCode, msg));
			}
		};
		CalendarRunnable task = new CalendarRunnable() {

			@Override
			public void runImpl() {
				instance.deleteLabel(labelGids, listener);
			}
		};
		submitRunnable(task);
	}
	
	private void onLabelDetail(){
		final ProtogenicCalendarSyncManager instance = ProtogenicCalendarSyncManager
		.getInstance(this);
		final LabelDetailListener listener = new LabelDetailListener() {

			@Override
			public void onSuccess(CalendarFetchDetailResponse hint) {
				// The whole response is shown through its toString.
				showToast(mContext, String.format("labelDetail success. %s", hint.toString()));
			}
			
			@Override
			public void onError(String errorCode, String msg) {
				showToast(mContext, String.format("labelDetail error. code: %s, summary: %s", errorCode, msg));
			}
		};
		CalendarRunnable task = new CalendarRunnable() {

			@Override
			public void runImpl() {
				instance.getLabelDetail(labelGid, listener);
			}
		};
		submitRunnable(task);
	}
	
	private void onLabelDetailsAll(){
		final ProtogenicCalendarSyncManager instance = ProtogenicCalendarSyncManager
		.getInstance(this);
		final LabelDetailsAllListener listener = new LabelDetailsAllListener() {

			@Override
			public void onSuccess(List<CalendarFetchDetailResponse> hints) {
				// Appends each response's toString with no separator between entries. An empty
				// list gives a toast with nothing after the success text.
				StringBuffer str = new StringBuffer();
				for(CalendarFetchDetailResponse hint : hints){
					str.append(hint.toString());
				}
				showToast(mContext, String.format("labelDetailsAll success. %s", str.toString()));
			}

			@Override
			public void onError(String errorCode, String msg) {
				showToast(mContext, String.format("labelDetailsAll error. code: %s, summary: %s", errorCode, msg));
			}
		};
		CalendarRunnable task = new CalendarRunnable() {
			
			@Override
			public void runImpl() {
				// Requests every label type at once through LabelType.TYPE_ALL.
				instance.getLabelDetailsAll(LabelType.TYPE_ALL, listener);
			}
		};
		submitRunnable(task);
	}

	private void onCreateOrUpdateEvent() {
		final ProtogenicCalendarSyncManager instance = ProtogenicCalendarSyncManager
				.getInstance(this);
        // The event is created under labelGid with its own eventGid. Its start and end strings are
        // one hour apart (170000 to 180000), and setFreq("DAILY") adds a daily recurrence before
        // build.
        final ScheduleCreateOrUpdateRequest eventRequest = 
        		new ScheduleCreateOrUpdateRequest.Builder( labelGid,
        		eventGid, "测试创建或更新活动",
        		"20140508T170000", "20140508T180000").setFreq("DAILY").build();
		final EventCreateOrUpdateListener listener = new EventCreateOrUpdateListener() {
			
			@Override
			public void onSuccess(String gid, String modifyTimestamp) {
				showToast(mContext, String.format("createOrUpdateEvent success. vGid: %s, modifyTime: %s", gid, modifyTimestamp));
			}
			
			@Override
			public void onError(String errorCode, String msg) {
				showToast(mContext, String.format("createOrUpdateEvent error. code: %s, summary: %s", errorCode, msg));
			}
		};
		CalendarRunnable task = new CalendarRunnable() {
			
			@Override
			public void runImpl() {
				instance.createOrUpdateEvent(eventRequest, listener);
			}
		};
		submitRunnable(task);
	}
	
	private void onDeleteEvent() {
		final ProtogenicCalendarSyncManager instance = ProtogenicCalendarSyncManager
				.getInstance(this);
		final List<String> gids = new ArrayList<String>();
		gids.add(eventGid);
		final EventDeleteListener listener = new EventDeleteListener() {
			
			@Override
			public void onSuccess() {
				showToast(mContext, String.format("deleteEvent success."));
			}
			
			@Override
			public void onError(String errorCode, String msg, String netState) {
				showToast(mContext, String.format("deleteEvent error. code: %s, summary: %s", errorCode, msg));
			}
		};
		CalendarRunnable task = new CalendarRunnable() {
			
			@Override
			public void runImpl() {
				instance.deleteEvent(gids, listener);
			}
		};
		submitRunnable(task);
	}
	
	/**
	 * Listener callbacks may arrive off the main thread because the manager calls run on the
	 * executor. A Toast must be shown from the UI thread, so the work is posted through
	 * runOnUiThread.
	 */
	private void showToast(final Context context, final String text){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	private void submitRunnable(Runnable task) {
		// onClick runs on the main thread, so this null check and creation happen on that one
		// thread. The first click creates the executor and later clicks reuse it.
		if (mHttpThreadExecutor == null) {
			// A single worker thread means tasks run one at a time in click order. For example, a
			// create tapped before a delete is sent first.
			mHttpThreadExecutor = Executors.newSingleThreadExecutor(new CalendarThreadFactory());
		}
		mHttpThreadExecutor.submit(task);
	}
}
