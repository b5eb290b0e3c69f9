/*
 * Shows an undo bar in a PopupWindow after a mail operation and holds that operation back so it
 * can be revoked. showControlViews first flushes any earlier pending action, records the new
 * action's uid maps in a static set, queues its Runnable in a static list and starts a 5000 ms
 * timer. When the timer fires, doAction starts the queued Runnables on new threads, but starts the
 * newest one only while shouldDoAction is still true; the undo button and the hide methods clear
 * that flag. For to-do operations a second button runs the action at once, then turns the date
 * chosen in a dialog into calendar reminder updates whose combined result a Handler reports.
 */
package com.evledex.thinkmail.ui.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class RevocationPop {
	/**
	 * Number of reminder updates still awaiting a callback; set to the target count before they
	 * are submitted, and each success or failure callback decrements it, stopping at zero.
	 */
	private int msgcount = 0;
	/**
	 * Chooses the title text in showControlViews; only SetTodo also reveals the to-do button.
	 */
	public enum TypeOperation {
		DeleteSingle,DeleteSingleForver, DeleteThread, DeleteThreadForver, MoveSingle, MoveThread, SetTodo, CancelTodo
	}

	/**
	 * Returns the static set itself, so callers see maps added by showControlViews and removed on
	 * undo, until doAction clears it.
	 */
	public HashSet<HashMap<String, String>> getActionMessagesUids() {
		return _actionMessagesUids;
	}

	/**
	 * One deferred operation: a label, the Runnable doing the work, and the uid maps of the
	 * affected messages. The to-do flow reads the keys uuid, uid, subject, isthread, rootid and
	 * fname, from the first map only.
	 */
	public static class PopDelayAction {
		String mName;
		Runnable mRunnable;
		List<HashMap<String, String>> mMessageUids;

		public PopDelayAction(String string, Runnable runnable,
				List<HashMap<String, String>> mMessageUids) {
			this.mName = string;
			this.mRunnable = runnable;
			this.mMessageUids = mMessageUids;
		}

		public List<HashMap<String, String>> getMessageUids() {
			return mMessageUids;
		}

		public void setMessageUids(List<HashMap<String, String>> messageUids) {
			this.mMessageUids = messageUids;
		}

		public String getmName() {
			return mName;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}

		public Runnable getmRunnable() {
			return mRunnable;
		}

		public void setmRunnable(Runnable mRunnable) {
			this.mRunnable = mRunnable;
		}
	}

	public interface RevocationPopListener {
		void onPreExecute();

		void onActionFinish();

		void onCancel();
	}

	LayoutInflater inflater;
	PopupWindow pop;

	/**
	 * Shared by all instances; the code here only ever resets it to null.
	 */
	private static RevocationPop _g = null;
	private RevocationPopListener mRevocationPopListener;
	/**
	 * Static, so an action queued by one instance is flushed by the next instance's
	 * showControlViews; doAction and doAllAction lock on this list.
	 */
	private static List<PopDelayAction> _actionList = new ArrayList<PopDelayAction>();
	/**
	 * Maps compare by content, so two maps with the same entries count once here.
	 */
	private static HashSet<HashMap<String, String>> _actionMessagesUids = new HashSet<HashMap<String, String>>();// 用于记录当前要进行的操作的邮件集合

	/**
	 * Revocation window in milliseconds; every addToActionList call restarts it.
	 */
	private static final int DELAY = 5000;
	private ImageButton RevocationBtn;
	private Context context;

	/**
	 * Created on first use by submitRunnable.
	 */
	private ExecutorService mHttpThreadExecutor = null;

	/**
	 * Built with no Looper argument, so it belongs to the thread creating this object; the
	 * calendar callbacks post 212 or 213 here so the toast and the listener run on that thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when the last outstanding reminder update succeeded.
			case 212:
				UICommon.showShortToast(TipType.info,
						context.getString(R.string.set_reminder_success), 0);
				if(mRevocationPopListener!=null){
					mRevocationPopListener.onActionFinish();
				}
				break;
			// Sent when the last outstanding update failed; the listener is not told in this case.
			case 213:
				UICommon.showShortToast(TipType.info,
						context.getString(R.string.set_reminder_fail), 0);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private TextView textView;
	private PopDelayAction cancelAction;
	private TypeOperation optype;
	private View view;
	private Button todo_btn;
	

	public RevocationPop(Context mContext) {
		this.context = mContext;
		// inflater is an instance field, so this is always true in the constructor.
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}

		view = inflater.inflate(R.layout.toast_revocation_layout, null);
		RevocationBtn = (ImageButton) view.findViewById(R.id.revoction_btn);
		todo_btn = (Button) view.findViewById(R.id.todo_btn);
		textView = (TextView) view.findViewById(R.id.checked_msg);
		todo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset so a map from an earlier dialog cannot be reused.
				opmsg = null;
				shouldDoAction=false;
				// Starts the queued action now without clearing the list; hideControlViews then
				// clears shouldDoAction, so the still-pending timer's doAction skips that last
				// entry rather than starting it again. showControlViews flushes the list before
				// queuing, so it normally holds just this action.
				doAllAction();
				hideControlViews();
				// Initial value of the picker; it is read again when OK is pressed to get the
				// reminder start time.
				final Calendar c = Calendar.getInstance();
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						try {
							// Same revoke bookkeeping as the undo button, done only once the user
							// confirms a time.
							if(cancelAction!=null){
								List<HashMap<String, String>> uids = cancelAction
										.getMessageUids();
								if (uids != null && uids.size() > 0) {
									// Only the first map decides the account, thread and subject.
									// If cancelAction is null or has no maps, opmsg stays null and
									// the exception from reading it is swallowed below, so nothing
									// is scheduled.
									opmsg = uids.get(0);
								}
								for (HashMap<String, String> uid : uids) {
									_actionMessagesUids.remove(uid);
								}
							}
							if (mRevocationPopListener != null) {
								mRevocationPopListener.onCancel();
							}
							_g = null;

							String uuid = opmsg.get("uuid");
							String uid = opmsg.get("uid");
							String subject = opmsg.get("subject");
							String isthread = opmsg.get("isthread");
							String rootid = opmsg.get("rootid");
							String fname = opmsg.get("fname");

							// uuid selects the account whose local store is searched for thread
							// members.
							Account mAccount = Preferences.getPreferences(
									ThinkMailSDKManager.instance
											.getApplication()).getAccount(uuid);
							LocalStore localStore = mAccount.getLocalStore();
							final ArrayList<String> mids = new ArrayList<String>();
							ArrayList<com.evledex.thinkmail.lib.mail.Message> msginfos =new ArrayList<com.evledex.thinkmail.lib.mail.Message>();

							try {
								// Thread members are loaded only for accounts on our HTTP server;
								// otherwise msginfos stays empty and a thread yields no updates. A
								// rootid that does not parse as a long is printed and also leaves
								// msginfos empty.
								if (LibCommon.isOurHttpServer(mAccount)) {
									if(isthread!=null&&isthread.equalsIgnoreCase("true")){
										com.evledex.thinkmail.lib.mail.Message[] messages =localStore.getMessagesInThread(Long.valueOf(rootid), fname);
										msginfos.clear();
										for(com.evledex.thinkmail.lib.mail.Message msg:messages){
											msginfos.add(msg);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// For a thread each member's uid is a target; for a single message
							// only the map's uid.
							if (isthread != null && isthread.equalsIgnoreCase("true")) {
								for (com.evledex.thinkmail.lib.mail.Message msg : msginfos) {
									mids.add(msg.getUid());
								}
							} else {
								mids.add(uid);
							}

							final long starttime = c.getTimeInMillis();
							// Example: a thread of 3 messages sets msgcount to 3; the three
							// callbacks bring it to 0, and whichever arrives last decides whether
							// 212 or 213 is sent. With 0 targets nothing is submitted and no toast
							// appears.
							msgcount = mids.size();

							if (isthread != null && isthread.equalsIgnoreCase("true")) {
								for (com.evledex.thinkmail.lib.mail.Message msg : msginfos) {
									final String mid = msg.getUid();
									final String title = msg.getSubject();
									final CalendarSDK instance = CalendarSDK
											.getInstance(context);
									CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {

										@Override
										public void onSuccess(MailEvent event) {
											if (msgcount > 0) {
												msgcount--;
											}
											if (msgcount == 0) {
												updateHandler
														.sendEmptyMessage(212);
											}
										}

										@Override
										public void onFail(String code,
												String msg) {
											if (msgcount > 0) {
												msgcount--;
											}
											if (msgcount == 0) {
												updateHandler
														.sendEmptyMessage(213);
											}
										}
									};
									CalendarRunnable cr = new CalendarRunnable() {
										@Override
										public void runImpl() {

											// Every member gets the same start time and the same
											// three flags.
											instance.updateMailEvent(mid,
													title, starttime, true,
													false, true,
													updateMailEventCallback);
										}
									};
									submitRunnable(cr);
								}
							} else {
								// A single message uses the map's uid and subject directly.
								final String mid = uid;
								final String title = subject;
								final CalendarSDK instance = CalendarSDK
										.getInstance(context);
								CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {

									@Override
									public void onSuccess(MailEvent event) {
										if (msgcount > 0) {
											msgcount--;
										}
										if (msgcount == 0) {
											updateHandler.sendEmptyMessage(212);
										}
									}

									@Override
									public void onFail(String code, String msg) {
										if (msgcount > 0) {
											msgcount--;
										}
										if (msgcount == 0) {
											updateHandler.sendEmptyMessage(213);
										}
									}
								};
								CalendarRunnable cr = new CalendarRunnable() {
									@Override
									public void runImpl() {
										instance.updateMailEvent(mid, title,
												starttime, true, false, true,
												updateMailEventCallback);
									}
								};
								submitRunnable(cr);
							}
						} catch (Exception e) {
						}
					}

				};
				// l runs only if the dialog's OK button is pressed.
				showDateDialog(context, "选择提醒时间", c, l, true, true);
			}
		});

		// Undo leaves the timer pending; with shouldDoAction cleared, the timer's doAction skips
		// the newest queued action and then empties the list, which is what revokes it.
		RevocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				shouldDoAction = false;
				hideNonLockControlViews();
				if (cancelAction != null) {
					List<HashMap<String, String>> uids = cancelAction
							.getMessageUids();
					for (HashMap<String, String> uid : uids) {
						// Drops the revoked operation's maps from the shared set.
						_actionMessagesUids.remove(uid);
					}
				}
				if (mRevocationPopListener != null) {
					mRevocationPopListener.onCancel();
				}
				_g = null;
			}
		});
		
		
		// Always true here; false makes the popup not focusable, and it spans the parent's width.
		if (pop == null) {
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
		}

	}
	

	private void showDateDialog(Context context, String title, Calendar c,
			final DialogInterface.OnClickListener l, boolean isDatePickerVisible,
			boolean isTimePickerVisible) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		final CustomDateTimeView contentView = new CustomDateTimeView(context);
		contentView.setCalendar(c);
		contentView.setTitle(title);

		// Found by resource name; clicking calls l with BUTTON_POSITIVE and only then cancels the
		// dialog. Closing by an outside touch does not call l.
		final Button btn = (Button) contentView.findViewById(PackageUtil
				.getIdentifierId(context, "cx_btn_ok"));
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				l.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.cancel();
			}
		});

		DateTimePicker dateTimePicker = (DateTimePicker) contentView
				.findViewById(PackageUtil.getIdentifierId(context,
						"cx_dateTimePicker"));
		dateTimePicker.setup(c);
		dateTimePicker.showDatePicker(isDatePickerVisible);
		dateTimePicker.showTimePicker(isTimePickerVisible);

		dateTimePicker.showYearAlone(true);

		// Each picker change reapplies the title and passes the new date to the content view.
		dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(Calendar c) {
				contentView.setTitle(title);
				contentView.onDateChanged(c);
			}
		});

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(contentView, layoutParams);

		// Anchored to the bottom with the default background replaced, and widened to the screen
		// width before show.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setBackgroundDrawable(new ColorDrawable());

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int width = PackageUtil.getScreenWidth(context);
		lp.width = width;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Set by addToActionList and cleared by undo, hide and the to-do button; decides whether
	 * doAction runs the newest entry.
	 */
	private boolean shouldDoAction = false;

	/**
	 * Starts each queued Runnable on its own thread, skipping the last one while shouldDoAction is
	 * false, then empties both static collections either way. Example: list [A, B] with the flag
	 * false runs A and drops B.
	 */
	private void doAction() {
		synchronized (_actionList) {
			if (_actionList != null && _actionList.size() > 0) {
				for (int i = 0; i < _actionList.size(); i++) {
					if (i != _actionList.size() - 1 || shouldDoAction) {
						new Thread(_actionList.get(i).getmRunnable()).start();
					}

				}
			}

			_actionMessagesUids.clear();
			_actionList.clear();
		}

	}

	/**
	 * Starts every queued Runnable regardless of shouldDoAction and leaves the list and the uid
	 * set as they are.
	 */
	private void doAllAction() {
		synchronized (_actionList) {
			if (_actionList != null && _actionList.size() > 0) {
				for (int i = 0; i < _actionList.size(); i++) {
					new Thread(_actionList.get(i).getmRunnable()).start();
				}
			}
		}
	}

	/**
	 * Removes any pending timer message with what 1 and this context before posting a new one, so
	 * each added action restarts the full 5000 ms window.
	 */
	private void addToActionList(PopDelayAction action) {
		_actionList.add(action);
		shouldDoAction = true;

		handlerr.removeMessages(1, context);
		Message msg = handlerr.obtainMessage();
		msg.obj = context;
		msg.what = 1;
		handlerr.sendMessageDelayed(msg, DELAY);
	}

	/**
	 * Cancels the timer without running or clearing anything; queued actions wait for the next
	 * doAction.
	 */
	public void stop() {
		handlerr.removeMessages(1, context);
	}

	/**
	 * Clearing shouldDoAction means a timer still pending will drop the newest action; exceptions
	 * from dismiss are swallowed.
	 */
	public void hideNonLockControlViews() {
		try {
			shouldDoAction = false;
			_g = null;
			if (pop != null) {
				pop.dismiss();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * The uid map the to-do dialog acts on.
	 */
	private HashMap<String, String> opmsg = null;

	public void showControlViews(View v, PopDelayAction action,
			String folderName, TypeOperation type,
			RevocationPopListener revocationPopListener, int showWay, int offset) {
		if (type==TypeOperation.SetTodo) {
			todo_btn.setVisibility(View.VISIBLE);
			RevocationBtn
					.setBackgroundResource(R.drawable.bg_close_btn_selector);
		} else {
			todo_btn.setVisibility(View.GONE);
		}

		// Flushes the previous operation first: it runs if still armed and is dropped if revoked,
		// and both static collections are emptied before this action is recorded.
		doAction();
		cancelAction = action;
		optype = type;
		mRevocationPopListener = revocationPopListener;
		List<HashMap<String, String>> messageUids = action.getMessageUids();

		if (messageUids != null) {
			for (HashMap<String, String> uid : messageUids) {
				_actionMessagesUids.add(uid);
			}
		}

		if (mRevocationPopListener != null) {
			mRevocationPopListener.onPreExecute();
		}

		String strTitle = null;
		switch (type) {
		case DeleteSingle:
			strTitle = context.getString(R.string.delete_title_one_text);
			break;
		case DeleteSingleForver:
			strTitle = context.getString(R.string.delete_title_delete);
			break;
		case DeleteThread:
			// Counts the set, which after the flush holds only this action's distinct maps;
			// MoveThread counts the list, duplicates included.
			strTitle = String.format(
					context.getString(R.string.delete_title_text),
					_actionMessagesUids.size());
			break;
		case DeleteThreadForver:
			strTitle = String.format(
					context.getString(R.string.delete_thread_forver_title_text),
					_actionMessagesUids.size());
			break;
		case MoveSingle:
			strTitle = String.format(
					context.getString(R.string.move_title_one_text),
					folderName);
			break;
		case MoveThread:
			strTitle = String.format(context.getString(R.string.move_title_text),
					messageUids.size(), folderName);
			break;
		case SetTodo:
			strTitle = context.getString(R.string.settodo_title_one_text);
			break;
		case CancelTodo:
			strTitle = context.getString(R.string.canceltodo_title_one_text);
			break;
		}

		textView.setText(strTitle);
		// Arms shouldDoAction and starts the timer before the popup appears with gravity showWay
		// at x 0 and y offset.
		addToActionList(action);
		pop.showAtLocation(v, showWay, 0, offset);
	}

	public TypeOperation getOpType() {
		return optype;
	}

	public void hideControlViews() {
		hideNonLockControlViews();
	}

	// Runs the pending actions once the revocation delay has passed.
	private Handler handlerr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Must come before hideControlViews, which clears shouldDoAction and would make the
			// armed newest action be skipped.
			doAction();
			hideControlViews();
			super.handleMessage(msg);
		}
	};

	/**
	 * One worker thread, so reminder updates run one after another in submission order.
	 */
	private void submitRunnable(Runnable task) {
		if (mHttpThreadExecutor == null) {
			mHttpThreadExecutor = Executors
					.newSingleThreadExecutor(new CalendarThreadFactory());
		}
		mHttpThreadExecutor.submit(task);
	}
}
