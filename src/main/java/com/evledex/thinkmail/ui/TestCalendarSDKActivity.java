/*
 * Builds a vertical column of six buttons in code and sends all their clicks through one listener
 * to handlers that exercise the calendar SDK. The handlers cover a date/time picker dialog pinned
 * to the bottom of the screen, mail-event add, delete, update and fetch calls, and a theme toggle
 * that opens the calendar home screen. The delete and fetch calls run on a single-thread executor
 * that is created lazily, and their SDK callbacks report results as toasts posted back to the UI
 * thread through showToast. The picker dialog is shared: showDateDialog takes the caller's
 * Calendar and listener and calls the listener when OK is tapped. init must run before ensureUi,
 * because every button is built with mContext.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.library.util.PackageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestCalendarSDKActivity extends FragmentActivity implements
		View.OnClickListener {
	
	 private static final float WIDTH_RATE = 0.85F;
	 /**
	  * Fixed mail-event id that both the delete and the fetch calls send to the SDK.
	  */
	 private static final String mid = "368300000de01d3800000015";
	 
	 private Activity mContext = null;
	 private LinearLayout mContentView = null;
	 private Button mShowDateAndTimeView = null;
	 private Button mAddMailEventView = null;
	 private Button mDelMailEventView = null;
	 private Button mUpdateMailEventView = null;
	 private Button mFetchMailEventView = null;
	 private Button mChangeCalThemeView = null;
	 
	 /**
	  * Created on the first submitRunnable call and kept for the activity's life; its single
	  * worker runs tasks one at a time, in submission order.
	  */
	 private ExecutorService mHttpThreadExecutor = null;
	 /**
	  * Minute-precision pattern shared by the picker's confirmation toast and the dialog title, so
	  * both show the time the same way.
	  */
	 private SimpleDateFormat mSimpleDateFormat = null;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	  init();
	  ensureUi();
	  // mContentView is only assigned in ensureUi, so these two calls must stay in this order or
	  // setContentView receives null.
	  setContentView(mContentView);
	 }
	
	 @Override
	 public void onClick(View v) {
	  // Matches by identity against the stored button fields; a click from any other view falls
	  // through every branch and does nothing.
	  if (v == mShowDateAndTimeView) {
	   onShowDateAndTime();
	  }
	  else if (v == mAddMailEventView) {
	   onAddMailEvent();
	  }
	  else if (v == mDelMailEventView) {
	   onDelMailEvent();
	  }
	  else if (v == mUpdateMailEventView) {
	   onUpdateMailEvent();
	  }
	  else if (v == mFetchMailEventView) {
	   onFetchMailEvent();
	  }
	  else if (v == mChangeCalThemeView) {
	   changeCalTheme();
	  }
	 }
	
	 private void init() {
	  // Set first so that ensureUi constructs its buttons with a non-null context.
	  mContext = (Activity) this;
	  mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	 }

	 private void ensureUi() {
	  mContentView = new LinearLayout(mContext);
	   // 样式为垂直
	  mContentView.setOrientation(LinearLayout.VERTICAL);

	  // One LayoutParams instance is reused for every button: full width, and height fitted to the
	  // label.
	  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  mShowDateAndTimeView = new Button(mContext);
	  ensurtButtonGroup(mContentView, mShowDateAndTimeView, "弹出时间选择器");
	  mContentView.addView(mShowDateAndTimeView, lp);
	  
	  mAddMailEventView = new Button(mContext);
	  ensurtButtonGroup(mContentView, mAddMailEventView, "添加待办活动提醒");
	  mContentView.addView(mAddMailEventView, lp);
	  
	  mDelMailEventView = new Button(mContext);
	  ensurtButtonGroup(mContentView, mDelMailEventView, "删除待办活动提醒");
	  mContentView.addView(mDelMailEventView, lp);
	  
	  mUpdateMailEventView = new Button(mContext);
	  ensurtButtonGroup(mContentView, mUpdateMailEventView, "更新待办活动提醒");
	  mContentView.addView(mUpdateMailEventView, lp);
	  
	  mFetchMailEventView = new Button(mContext);
	  ensurtButtonGroup(mContentView, mFetchMailEventView, "查询待办活动提醒");
	  mContentView.addView(mFetchMailEventView, lp);
	  
	  
	  mChangeCalThemeView = new Button(mContext);
	  ensurtButtonGroup(mContentView, mChangeCalThemeView, "切换主题跳转日历");
	  mContentView.addView(mChangeCalThemeView, lp);
	 }
	
	 /**
	  * Gives the button its label and routes its clicks to this activity's onClick; the parent is
	  * not touched here, and the caller adds the button itself.
	  */
	 private void ensurtButtonGroup(ViewGroup parent, Button child, String text) {
	  child.setText(text);
	  child.setOnClickListener(this);
	 }
	
	 private void onShowDateAndTime() {
	  // 当前时间
	  final Calendar selectedCalendar = Calendar.getInstance();
	  // 确认选择后的回调
	  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
	    // Formats selectedCalendar at the moment OK is tapped, using the shared minute pattern.
	    showToast(mContext, mSimpleDateFormat.format(selectedCalendar
	      .getTime()));
	   }
	  };
	  // Both the date part and the time part of the picker are shown.
	  showDateDialog(mContext, "选择提醒时间", selectedCalendar, listener, true, true);
	 }
	
	 /**
	  * 显示时间选择器
	  * @param context 上下文
	  * @param title	标题
	  * @param calendar 日历对象
	  * @param listener 点击确认按钮时的回调
	  */
	 private void showDateDialog(Context context, final String title, final Calendar calendar,
	   final DialogInterface.OnClickListener listener, boolean isDatePickerVisible,
	   boolean isTimePickerVisible) {
	  final Dialog dialog = new Dialog(context);
	  //设置Window标题形式
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 // 设置其他地方是否可以关闭dialog
	  dialog.setCanceledOnTouchOutside(true);

	  final CustomDateTimeView contentView = new CustomDateTimeView(context);
	  contentView.setCalendar(calendar); //设置显示时间
	  // The title is concatenated into the format string before String.format runs, so a '%'
	  // inside title would be read as a format specifier.
	  contentView.setTitle(String.format(title + "  [%s]", mSimpleDateFormat
	    .format(calendar.getTime())));//设置标题
	  // The OK button and the picker are looked up by resource name through PackageUtil; if the
	  // layout has no such id, findViewById returns null and the next call throws.
	  Button btn = (Button) contentView.findViewById(PackageUtil
	    .getIdentifierId(context, "cx_btn_ok"));
	  btn.setVisibility(View.VISIBLE);
	  btn.setOnClickListener(new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
	    // The listener runs while the dialog is still showing, reported as BUTTON_POSITIVE; only
	    // then is the dialog cancelled and closed.
	    listener.onClick(dialog, Dialog.BUTTON_POSITIVE);
	    dialog.cancel();
	   }
	  });
	  DateTimePicker dateTimePicker = (DateTimePicker) contentView
	    .findViewById(PackageUtil.getIdentifierId(context,
	      "cx_dateTimePicker"));
	  // The picker starts at the caller's calendar, matching the initial title set above.
	  dateTimePicker.setup(calendar);
	  dateTimePicker.showDatePicker(isDatePickerVisible);
	  dateTimePicker.showTimePicker(isTimePickerVisible);
	  dateTimePicker.showYearAlone(true);
	  dateTimePicker.setOnDateChangedListener(
			  new cn.evledex.calendar.ui.widget.DateTimePicker.OnDateChangedListener() {
	   @Override
	   public void onDateChanged(Calendar calendar) {
	    // Every picker change rewrites the bracketed time in the title and passes the new calendar
	    // on to the content view.
	    contentView.setTitle(String.format(title + "  [%s]",
	      mSimpleDateFormat.format(calendar.getTime())));
	    contentView.onDateChanged(calendar);
	   }
	  });
	  //设置布局大小
	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  dialog.addContentView(contentView, params);
	  Window window = dialog.getWindow();
	 // 设置显示位置
	  window.setGravity( Gravity.BOTTOM);
	  // A ColorDrawable made with no arguments has color 0, which is fully transparent, so it
	  // replaces the default dialog frame background.
	  window.setBackgroundDrawable(new ColorDrawable());
	  //窗口的宽度
	  WindowManager.LayoutParams lp = window.getAttributes();
	  // Width is set to the full screen width; together with bottom gravity, the dialog spans the
	  // bottom edge of the screen.
	  int width = PackageUtil.getScreenWidth(context);
	  lp.width = width;
	  window.setAttributes(lp);
	  dialog.show();
	 }
	
	 private void onAddMailEvent() {
	  CalendarSDK calendarSDK = CalendarSDK.getInstance(mContext);//获取当前SDK实例
	  CalendarController.IAddMailEventCallback addMailEventCallback = new CalendarController.IAddMailEventCallback() {
	   @Override
	   public void onSuccess(MailEvent mailEvent) {
	    // Goes through showToast, which posts to the UI thread, so the SDK may call this from any
	    // thread.
	    showToast(mContext, "addMailEvent successed. "
	      + mailEvent.toString());
	   }
	   @Override
	   public void onFail(String msgCode, String msg) {
	    showToast(mContext, "addMailEvent failed. ");
	   }
	  };
	  // 当前时间
	  final Calendar selectedCalendar = Calendar.getInstance();
	  // 确认选择后的回调
	  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
	    CalendarRunnable runnable = new CalendarRunnable() { 
	     @Override
	     public void runImpl() { 
	     }
	    };
	   }
	  };
	  showDateDialog(mContext, "选择提醒时间", selectedCalendar, listener, true, true);
	 }
	
	 private void onDelMailEvent() {
		  // Declared final so the anonymous runnable below can capture it and use it on the
		  // executor thread.
		  final CalendarSDK calendarSDK = CalendarSDK.getInstance(mContext);
		  final CalendarController.IDelMailEventCallback delMailEventCallback = new CalendarController.IDelMailEventCallback() {
		   @Override
		   public void onSuccess() {
		    showToast(mContext, "delMailEvent successed. ");
		   }
		   @Override
		   public void onFail(String msgCode, String msg) {
		    showToast(mContext, "delMailEvent failed. ");
		   }
		  };
		  // The SDK delete call runs on the executor, off the UI thread; its callback toasts
		  // through runOnUiThread.
		  CalendarRunnable runnable = new CalendarRunnable() {//接口多线程
		   @Override
		   public void runImpl() {
			   calendarSDK.delMailEvent(mid, delMailEventCallback);
		   }
		  };
		  submitRunnable(runnable);
	 }
	
	/**
	 * 将任务提交到单线程执行器.
	 */
	 private void submitRunnable(Runnable task) {
	  // Lazy creation with no locking; every caller shown runs on the UI thread, from a click or a
	  // dialog listener.
	  if (mHttpThreadExecutor == null) {
	   mHttpThreadExecutor = Executors
	     .newSingleThreadExecutor(new CalendarThreadFactory());
	  }
	  // The returned Future is dropped, so an exception thrown inside runImpl is held in that
	  // Future and never surfaces.
	  mHttpThreadExecutor.submit(task);
	 }
	
	 private void onUpdateMailEvent() {
	  CalendarSDK calendarSDK = CalendarSDK.getInstance(mContext);
	  CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {
	   @Override
	   public void onSuccess(MailEvent mailEvent) {
	    showToast(mContext, "updateMailEvent successed. "
	      + mailEvent.toString());
	   }

	   @Override
	   public void onFail(String msgCode, String msg) {
	    showToast(mContext, "updateMailEvent failed. ");
	   }
	  };
	  // 当前时间
	  final Calendar selectedCalendar = Calendar.getInstance();
	  // 确认选择后的回调
	  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
	    CalendarRunnable runnable = new CalendarRunnable() { 
	     @Override
	     public void runImpl() { 
	     }
	    };
	    // Queued on the same single-thread executor as delete and fetch, so it runs after any of
	    // those still pending.
	    submitRunnable(runnable);
	   }
	  };

	  showDateDialog(mContext, "选择提醒时间", selectedCalendar, listener, true, true);
	 }
	
	 private void onFetchMailEvent() {
	  final CalendarSDK calendarSDK = CalendarSDK.getInstance(mContext);
	  final CalendarController.IFetchMailEventCallback fetchMailEventCallback = new CalendarController.IFetchMailEventCallback() {
	   @Override
	   public void onSuccess(MailEvent mailEvent) { 
	    showToast(mContext, "fetchMailEvent successed. "
	      + mailEvent.toString());
	   }

	   @Override
	   public void onFail(String msgCode, String msg) {
	    showToast(mContext, "fetchMailEvent failed. ");
	   }
	  };
	  CalendarRunnable runnable = new CalendarRunnable() {//接口多线程
	   @Override
	   public void runImpl() {
		   // Runs on the executor thread; the result comes back only through the callback.
		   calendarSDK.fetchMailEvent(mid, fetchMailEventCallback);
	   }
	  };
	  submitRunnable(runnable);
	 }
	 /**
	  * 在默认主题和紫色主题间切换,然后跳转日历.
	  */
	 private void changeCalTheme() {
		 CalThemeManager mgr = CalThemeManager.getInstance(mContext);
		 // 获取当前主题
		 CalThemeManager.CalTheme theme = mgr.getCalTheme();
		 // Only DEFAULT and PURPLE swap with each other; any other theme stays as it is, but the
		 // calendar screen still opens.
		 if(theme == CalThemeManager.CalTheme.DEFAULT){
			 theme = CalThemeManager.CalTheme.PURPLE;
			 // 设置日历主题
			 mgr.setCalTheme(theme);
		 }else if(theme == CalThemeManager.CalTheme.PURPLE){
			 theme = CalThemeManager.CalTheme.DEFAULT;
			 // 设置日历默认主题
			 mgr.setCalTheme(theme);
		 }
		 // 跳转至日历首页
		 redirectToCalMainActivity();
	 }
	
	 /**
	  * 跳转至日历activity. 
	  */
	 private void redirectToCalMainActivity() {
	  Intent intent = new Intent();
	  // Explicit intent for the SDK's calendar main activity, which opens on top of this screen.
	  intent.setClass(mContext, CalMainActivity.class);
	  startActivity(intent);
	 }

	 private void showToast(final Context context, final String text) {
	  // runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
	  // which lets callbacks arriving on the executor thread show toasts.
	  runOnUiThread(new Runnable() {
	   @Override
	   public void run() { 
	    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	   }
	  });
	 }
}
