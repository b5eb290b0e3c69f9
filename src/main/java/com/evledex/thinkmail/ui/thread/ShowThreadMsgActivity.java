/*
 * Shows either one mail message or a whole conversation inside a ShowThreadMsgFragment1, with a
 * toolbar for flag, to-do, reminder, label, move and delete actions and previous/next buttons that
 * step through the message list. Callers go through openMessage or openThread, which leave the
 * list and the chosen reference in MessageListManager's static state before starting the activity.
 * onCreate can also accept external launches that carry their own account and message id extras.
 * It then builds the views and popups and calls sendMessageData, which fills the shared hashmap of
 * operation parameters and swaps the fragment in. Results from the fragment and from label
 * requests come back as codes on updateHandler, which redraws the toolbar.
 */
package com.evledex.thinkmail.ui.thread;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.ui.MessageListManager;
import com.evledex.thinkmail.ui.dialog.AccountMoveFolderDialog;
import com.evledex.thinkmail.ui.setting.AccountLabels;
import com.evledex.thinkmail.ui.setup.AccountSetupBasics;
import com.evledex.thinkmail.ui.setup.RichmailStartActivity;
import com.evledex.thinkmail.ui.slide.BaseFragmentActivity;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.OnClickAvoidForceListener;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 场景 1、只显示单条消息，2、显示threadid 获取此会话
 */
public class ShowThreadMsgActivity extends BaseFragmentActivity implements
		FragmentManager.OnBackStackChangedListener {

	public static String TAG = "ShowThreadMsgActivity";

	private TextView mTitleView;
	private ImageButton lastMsg;
	private ImageButton nextMsg;
	private ImageButton mBackButton;
	private ImageButton mFlagButton;
	private ImageButton mToduButton;
	private ImageButton mMoreButton;
	/**
	 * Thread id as a string; the local-store queries parse it to int or long, so it only has to be
	 * numeric when showThread is true.
	 */
	private String threadId;
	/**
	 * True when a conversation is shown. It starts from the intent extra and sendMessageIndexData
	 * recomputes it from the reference's totalSize on every navigation.
	 */
	private boolean showThread;
	/**
	 * The fragment now in R.id.content_frame. It is replaced on each navigation, and every menu
	 * action is delegated to it.
	 */
	ShowThreadMsgFragment1 mShowThreadMsgFragment;
	/**
	 * Parameters passed to doSetTodo under the keys uid, subject, uuid, fname, isthread and
	 * rootid. In thread mode uid and subject are blank and rootid holds the thread id. In single
	 * mode rootid is blank. It is rewritten whenever the fragment changes.
	 */
	private HashMap<String, String> hashmap;

	private View mMenuOurServerContainer;
	/**
	 * Popup for accounts where LibCommon.isOurHttpServer holds (and not the isSuNingMailType
	 * case). initOptionsMenu decides which container and popup are in use.
	 */
	private PopupWindow mMenuOurServerPopupWindow;
	private View mMenuOtherServerContainer;
	private ImageButton mFlagOtherServerButton;
	private ImageButton mMoreOtherServerButton;
	/**
	 * Popup for all other accounts. It offers only move and delete.
	 */
	private PopupWindow mMenuOtherServerPopupWindow;
	private TextView mSetLableTextView;
	private TextView mCancelTodoTextView;
	private TextView mSetOrCancelRemind;
	private TextView mMoveTextView;
	private TextView mMoveOtherServerText;
	private TextView mDeleteTextView;
	private TextView mDeleteOtherServerTextView;

	/**
	 * Read from the "currentThreadPage" extra, which openThread always sets to 0.
	 */
	private int currentThreadPage;
	/**
	 * The reference now displayed. Menu actions read its folderName and uid to find the message in
	 * the local store.
	 */
	private MessageReference messageRefrence;
	/**
	 * Set only from the "foldername" extra, which only openMessage supplies, so it is null after
	 * openThread or an external launch.
	 */
	private String foldername;
	/**
	 * The list the previous/next buttons walk; it comes from MessageListManager after the first
	 * load.
	 */
	private ArrayList<MessageReference> msgRefs;
	/**
	 * Position of messageRefrence in msgRefs, seeded from the reference's currentCur.
	 */
	public int index = 0;
	/**
	 * Uids whose labels are being replaced in onActivityResult. The asynchronous observers read it
	 * later, so it must not be cleared while requests are pending.
	 */
	private ArrayList<String> mids = new ArrayList<String>();
	/**
	 * Collects ";id;" for each label added successfully. The whole growing string is written to
	 * the local store after each success.
	 */
	private String successlabel = "";

	/**
	 * Written only by checkAccountPassword, and only when both name and password match.
	 */
	private String mAccountUuid;
	/**
	 * True for the external single-message launches. It must be set before initView, which hides
	 * the previous/next buttons when it is set.
	 */
	private boolean isHide = false;

	private OnClickLabel onclickB;

	/**
	 * Previous/next handler. Both directions skip entries with isInThread == 1 and threadId "0".
	 * Example: with msgRefs [A, B(skip), C] and index 2, pressing previous tries B, skips it and
	 * shows A at index 0.
	 */
	OnClickAvoidForceListener onClickListener = new OnClickAvoidForceListener() {

		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.last_msg:
				// Kept so the backward skip can return to where it started.
				int preIndex = index;
				index--;
				// Already at the first entry: index is clamped back to 0 and nothing is reloaded.
				if (index < 0) {
					index = 0;
					break;
				}

				try {
					messageRefrence = msgRefs.get(index);
					// Keeps stepping back while the entry is one of the skipped kind.
					while (index >= 0 && messageRefrence.isInThread == 1
							&& messageRefrence.threadId.equalsIgnoreCase("0")) {
						if (index >= 0) {
							index--;
						}
						// Only skipped entries lie before the start point, so index goes back to
						// preIndex and that same message is loaded again below.
						if (index < 0) {
							index = preIndex;
							messageRefrence = msgRefs.get(index);
							break;
						} else {
							messageRefrence = msgRefs.get(index);
						}
					}
					if (index >= 0) {
						sendMessageIndexData(index);
					} else {
						index = 0;
					}
				} catch (Exception e) {

					// Any failure is logged with the list size; the index keeps whatever value it
					// had reached.
					EvtLogUtil
							.writeExceptionToFile(e, "msgRefs size:"
									+ msgRefs.size());
				}
				break;

			// Forward mirror of the case above. If the step runs past the end, index is clamped to
			// the last entry and nothing is reloaded. Example: size 3 and index 2 gives index 3,
			// which fails the size check and is set back to 2.
			case R.id.next_msg:
				index++;

				try {
					if (index < msgRefs.size()) {
						messageRefrence = msgRefs.get(index);
						while (index < msgRefs.size()
								&& messageRefrence.isInThread == 1
								&& messageRefrence.threadId
										.equalsIgnoreCase("0")) {
							index++;
							messageRefrence = msgRefs.get(index);
						}
						if (index < msgRefs.size()) {
							sendMessageIndexData(index);
						} else {
							// The skip loop ran off the end, so the index is pinned to the last
							// valid slot (or 0 for an empty list).
							if (msgRefs.size() > 0) {
								index = msgRefs.size() - 1;
							} else {
								index = 0;
							}
						}
					} else {
						if (msgRefs.size() > 0) {
							index = msgRefs.size() - 1;
						}
					}
				} catch (Exception e) {
					EvtLogUtil
							.writeExceptionToFile(e, "msgRefs size:"
									+ msgRefs.size());
				}

				break;
			}

		}
	};

	/**
	 * 从邮件列表打开单封信邮记
	 * 
	 * @param context
	 * @param msgRefs
	 * @param mMessageReference
	 * @param foldername
	 */
	public static void openMessage(Activity context,
			ArrayList<MessageReference> msgRefs,
			MessageReference mMessageReference, String foldername) {
		// The message list and the selection travel through MessageListManager's static fields,
		// not the intent. Only the clicked reference is also parceled as "prefrence", which
		// sendMessageData falls back to. The list passed to setMsgList is the reference's preData,
		// and setData gets its clickIndex.
		Intent intent = new Intent(context, ShowThreadMsgActivity.class);
		intent.putExtra("showThread", false);
		intent.putExtra("foldername", foldername);
		if (msgRefs != null) {
			MessageListManager.setMsgRefsList(msgRefs);
		}

		if (mMessageReference != null) {
			intent.putExtra("prefrence", mMessageReference);
		}

		MessageListManager.setMsgList(mMessageReference.preData);
		MessageListManager.setData(mMessageReference,
				mMessageReference.clickIndex);

		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left_scale);

	}

	/**
	 * 从邮件列表打开会话邮记
	 * 
	 * @param context
	 * @param msgRefs
	 * @param threadId
	 * @param pef
	 * @param currentThreadPage
	 */
	public static void openThread(Activity context,
			ArrayList<MessageReference> msgRefs, String threadId,
			MessageReference pef, int currentThreadPage) {
		// These extras are what sendMessageData reads when showThread is true. The thread id is
		// taken from pef, and the page is always 0.
		Intent intent = new Intent(context, ShowThreadMsgActivity.class);
		intent.putExtra("showThread", true);
		intent.putExtra("threadId", pef.threadId);
		intent.putExtra("currentThreadPage", 0);
		intent.putExtra("prefrence", pef);

		if (msgRefs != null) {
			MessageListManager.setMsgRefsList(msgRefs);
		}

		if (pef != null) {
			MessageListManager.setData(pef, pef.clickIndex);
		}

		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left_scale);

	}

	/**
	 * Puts a MimeMessage carrying only the uid into the account's local INBOX, so the detail
	 * screen has a local row to return to. A null or empty uid does nothing. If a message with
	 * that uid already exists, nothing is appended, so repeated launches add no duplicates. A
	 * MessagingException is only printed.
	 */
	private void createMessage(Account acc, String uid) {
		// 插入本地数据库，这样在信邮界面中能直接返回
		if ((uid == null) || uid.equals("")) {
			return;
		} else {
			MimeMessage message = new MimeMessage();
			message.setUid(uid);
			try {
				LocalStore.LocalFolder f = acc.getLocalStore().getFolder("INBOX");
				f.open(Folder.OpenMode.READ_WRITE);
				com.evledex.thinkmail.lib.mail.Message m = f.getMessage(message.getUid());
				if (m == null) {
					f.appendMessages(new com.evledex.thinkmail.lib.mail.Message[] { message });
				}
				f.close();
			} catch (MessagingException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Handles three kinds of start: the normal list launch, and two external launch forms chosen
	 * by LibCommon mail-type checks. The external forms build a one-element list in
	 * MessageListManager before the common setup at the end runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(R.style.theme_blue);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_thread_content_frame);
		getSlidingMenu().setSlidingEnabled(false);

		showThread = getIntent().getBooleanExtra("showThread", false);
		Bundle bundles = getIntent().getExtras();
		// This external form is recognised by the missing "prefrence" extra that openMessage and
		// openThread always add.
		if (LibCommon.isJSciqMailType() && bundles != null
				&& !bundles.containsKey("prefrence")) {

			// 外部打开
			if (!isNotEmpty(bundles)) {
				UICommon.showLongToast(TipType.error, "参数传递错误！",
						Toast.LENGTH_SHORT);
				this.finish();
				return;
			} else {

				Account[] acc = Preferences.getPreferences(this).getAccounts();

				String uid = bundles.getString("mid");

				final String emailname = bundles.getString("emailname");
				final String pwd = bundles.getString("pwd");
				// Stored as a string. Anything other than "false" counts as the first start: the
				// value is then set to "false" and the start screen is shown.
				String isFirstStartApp = Mail139SharedPreferences
						.getInstance().get(this, "isFirstStartApp");

				if (acc.length < 1) {
					// 没有账户：提示登录，首次使用则进入引导界面
					if (isFirstStartApp.equals("false")) {
						UICommon.showLongToast(TipType.info, "您尚未登录 ！",
								Toast.LENGTH_SHORT);
						AccountSetupBasics.actionNewAccount(this);
					} else {
						UICommon.showLongToast(TipType.info,
								"首次使用会有引导动画 ！", Toast.LENGTH_SHORT);
						// 弹到启动动画界面
						Mail139SharedPreferences.getInstance().put(this,
								"isFirstStartApp", "false");
						RichmailStartActivity.actionNewRichmailStartActivity(this);
					}

					this.finish();
					return;
				} else {
					// 判断账户是否存在，存在的话判断密码是否一致，不一致的话，请登录
					if (checkAccountPassword(acc, emailname, pwd).equals("0")) {
						UICommon.showLongToast(TipType.info, "您尚未登录 ！",
								Toast.LENGTH_SHORT);
						AccountSetupBasics.actionNewAccount(this);
						this.finish();
						return;
					} else if (checkAccountPassword(acc, emailname, pwd).equals("1")) {

						// On a password mismatch the stored account with that name is removed
						// before the login screen opens.
						deleteAccount(selectAccount(acc,
								bundles.getString("emailname")));
						UICommon.showLongToast(TipType.info,
								"您的账户或密码有误，请重新登陆 ！", Toast.LENGTH_SHORT);
						AccountSetupBasics.actionNewAccount(this);
						this.finish();
						return;
					} else if (checkAccountPassword(acc, emailname, pwd).equals("2")) {
						// 从这里显示具体的详细信息
						ArrayList<MessageReference> listRef = new ArrayList<MessageReference>();
						// The reference carries only the uid, the uuid found by
						// checkAccountPassword and the INBOX folder. This is enough for the
						// single-message fragment.
						MessageReference mr = new MessageReference();
						mr.uid = uid;
						mr.accountUuid = mAccountUuid;
						mr.folderName = "INBOX";
						listRef.add(mr);

						MessageListManager.setData(mr, 0);
						MessageListManager.setMsgList(listRef);
						isHide = true;
					}
				}

			}// 外部传参处理结束

		} // long gang
		else if (LibCommon.isLongGangMailType() && bundles != null) {

			// The second external form requires the "from" extra to equal the marker string;
			// without it the normal flow follows with whatever extras exist.
			if (bundles.containsKey("from")
					&& bundles.getString("from").equals("LONGGANG")) {
				// 这里显示单封邮件信息

				String uid = bundles.getString("mid");
				String email = bundles.getString("email");
				// A null uuid means no local account matches the email, so account setup opens
				// instead.
				String uuid = LibCommon.getExistingAccountUuid(this, email);

				if (uuid == null) {
					AccountSetupBasics.actionNewAccount(this);
					this.finish();
					return;

				}
				// 插入一条消息记录，只设置了uid
				ArrayList<MessageReference> listRef = new ArrayList<MessageReference>();
				MessageReference mr = new MessageReference();
				mr.uid = uid;
				mr.accountUuid = uuid;
				mr.folderName = "INBOX";
				listRef.add(mr);

				MessageListManager.setData(mr, 0);
				MessageListManager.setMsgList(listRef);
				isHide = true;

				// 建立本地数据库链接，并插入信件，否则在邮件信息界面无法返回
				Account acc = Preferences.getPreferences(
						getApplicationContext()).getCurrentAccount();
				createMessage(acc, uid);

			}

		}

		// The popups must exist before sendMessageData, because initOptionsMenu writes to their
		// text views. initView must run after isHide is final.
		initView();
		initMenuOurServerPopupWindow();
		initMenuOtherServerPopupWindow();

		// foldername and hashmap have to be ready before sendMessageData, which stores fname in
		// hashmap and passes foldername to the single-message fragment.
		this.foldername = this.getIntent().getStringExtra("foldername");

		hashmap = new HashMap<String, String>();

		sendMessageData();

		// 开启广播
		onclickB = new OnClickLabel();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.action.broadcast");
		this.registerReceiver(onclickB, intentFilter);
	}

	/**
	 * Navigation load for msgRefs[mIndex]. The mode follows totalSize: 3 gives the thread view and
	 * 1 gives the single view. msgRefs and index are left as they are, and the thread page still
	 * comes from the original intent.
	 */
	private void sendMessageIndexData(int mIndex) {
		messageRefrence = msgRefs.get(mIndex);

		showThread = messageRefrence.totalSize > 1 ? true : false;

		if (showThread) {
			mTitleView.setText(getString(R.string.thread_title));
			threadId = messageRefrence.threadId;
			currentThreadPage = getIntent().getIntExtra("currentThreadPage", 0);
			mShowThreadMsgFragment = ShowThreadMsgFragment1.newThreadInstance(
					threadId, this.messageRefrence, currentThreadPage);
			// 在操作之前需要初始化需要的数据
			hashmap.put("uid", "");
			hashmap.put("subject", "");
			hashmap.put("uuid", messageRefrence.accountUuid);
			hashmap.put("fname", foldername);
			hashmap.put("isthread", "true");
			hashmap.put("rootid", threadId);
		} else {
			mTitleView.setText("");
			mShowThreadMsgFragment = ShowThreadMsgFragment1.newSingMessageInstance(
					this.messageRefrence, foldername);
			// 在操作之前需要初始化需要的数据
			hashmap.put("uid", messageRefrence.uid);
			hashmap.put("subject", messageRefrence.subject);
			hashmap.put("uuid", messageRefrence.accountUuid);
			hashmap.put("fname", foldername);
			hashmap.put("isthread", "false");
			hashmap.put("rootid", "");

		}
		// The toolbar state is refreshed for the new reference before the fragment is swapped.
		initOptionsMenu();
		mShowThreadMsgFragment.setShowThreadFragmentListener(mShowThreadFragmentListener);
		// commitAllowingStateLoss does not throw if state was already saved. The commit runs
		// later, so the listener set afterwards is in place before the fragment is attached.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mShowThreadMsgFragment)
				.commitAllowingStateLoss();
		mShowThreadMsgFragment.setRefreshFlagListener(refreshFlagListener);

	}

	/**
	 * First load, from the intent. Thread mode takes the ids and the reference from extras. Single
	 * mode prefers MessageListManager's stored reference and falls back to the parceled one,
	 * logging that it did so. Either way index starts at the reference's currentCur.
	 */
	private void sendMessageData() {
		if (showThread) {
			mTitleView.setText(getString(R.string.thread_title));
			threadId = getIntent().getStringExtra("threadId");
			currentThreadPage = getIntent().getIntExtra("currentThreadPage", 0);
			messageRefrence = getIntent().getParcelableExtra("prefrence");
			mShowThreadMsgFragment = ShowThreadMsgFragment1.newThreadInstance(
					threadId, this.messageRefrence, currentThreadPage);

			// 在操作之前需要初始化需要的数据
			index = messageRefrence.currentCur;
			hashmap.put("uid", "");
			hashmap.put("subject", "");
			hashmap.put("uuid", messageRefrence.accountUuid);
			hashmap.put("fname", foldername);
			hashmap.put("isthread", "true");
			hashmap.put("rootid", threadId);
		} else {
			mTitleView.setText("");
			messageRefrence = MessageListManager.getMsg();
			// A missing shared reference is logged before the intent copy is used.
			if (messageRefrence == null) {
				EvtLogUtil.writeLogToFile("sendMessageData", "",
						"messageRefrence:" + messageRefrence);
				messageRefrence = getIntent().getParcelableExtra("prefrence");
			}
			index = messageRefrence.currentCur;
			mShowThreadMsgFragment = ShowThreadMsgFragment1.newSingMessageInstance(
					this.messageRefrence, foldername);

			// 在操作之前需要初始化需要的数据
			hashmap.put("uid", messageRefrence.uid);
			hashmap.put("subject", messageRefrence.subject);
			hashmap.put("uuid", messageRefrence.accountUuid);
			hashmap.put("fname", foldername);
			hashmap.put("isthread", "false");
			hashmap.put("rootid", "");

		}
		// Fetched only after the first fragment is chosen; navigation reads it later.
		msgRefs = MessageListManager.getMsgRefsList();
		initOptionsMenu();
		mShowThreadMsgFragment.setShowThreadFragmentListener(mShowThreadFragmentListener);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mShowThreadMsgFragment)
				.commitAllowingStateLoss();
		mShowThreadMsgFragment.setRefreshFlagListener(refreshFlagListener);

	}

	/**
	 * Finds the toolbar views and wires them. Previous/next use the lock-timed onClickListener.
	 * The other buttons share mOnClickListener.
	 */
	private void initView() {
		onClickListener.setLockTime(5000);
		mTitleView = (TextView) findViewById(R.id.title);
		lastMsg = (ImageButton) findViewById(R.id.last_msg);
		nextMsg = (ImageButton) findViewById(R.id.next_msg);
		// External launches have a one-entry list, so the previous/next buttons are hidden.
		if (isHide) {
			lastMsg.setVisibility(View.INVISIBLE);
			nextMsg.setVisibility(View.INVISIBLE);
		} else {
			lastMsg.setVisibility(View.VISIBLE);
			nextMsg.setVisibility(View.VISIBLE);
		}

		// Both menu containers are looked up here; initOptionsMenu shows one and hides the other.
		mMenuOurServerContainer = findViewById(R.id.menuContainer);
		mBackButton = (ImageButton) findViewById(R.id.back);
		mFlagButton = (ImageButton) findViewById(R.id.flag);
		mToduButton = (ImageButton) findViewById(R.id.todo);
		mMoreButton = (ImageButton) findViewById(R.id.more);

		mMenuOtherServerContainer = findViewById(R.id.menuContainer_otherserver);
		mFlagOtherServerButton = (ImageButton) findViewById(R.id.flag_otherserver);
		mMoreOtherServerButton = (ImageButton) findViewById(R.id.more_otherserver);

		mBackButton.setOnClickListener(mOnClickListener);
		mFlagButton.setOnClickListener(mOnClickListener);
		mToduButton.setOnClickListener(mOnClickListener);
		mMoreButton.setOnClickListener(mOnClickListener);
		mFlagOtherServerButton.setOnClickListener(mOnClickListener);
		mMoreOtherServerButton.setOnClickListener(mOnClickListener);

		lastMsg.setOnClickListener(onClickListener);
		nextMsg.setOnClickListener(onClickListener);
	}

	/**
	 * The other-server popup only offers move and delete. Its width is 200 dp converted to pixels,
	 * and it takes focus. The transparent background drawable is what lets an outside touch
	 * dismiss the PopupWindow.
	 */
	private void initMenuOtherServerPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(
				R.layout.show_thread_otherserver_more_window_layout, null);

		mMoveOtherServerText = (TextView) mMenuView
				.findViewById(R.id.move_otherServer);
		mDeleteOtherServerTextView = (TextView) mMenuView
				.findViewById(R.id.delete_otherServer);

		mMoveOtherServerText.setOnClickListener(mMenuOnClickListener);
		mDeleteOtherServerTextView.setOnClickListener(mMenuOnClickListener);

		mMenuOtherServerPopupWindow = new PopupWindow(mMenuView,
				UICommon.dip2px(this, 200), LayoutParams.WRAP_CONTENT, true);
		mMenuOtherServerPopupWindow.setTouchable(true);
		mMenuOtherServerPopupWindow.setOutsideTouchable(true);
		mMenuOtherServerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The own-server popup holds label, cancel to-do, reminder, move and delete. References to its
	 * text views are kept because initOptionsMenu changes their visibility and text on each
	 * refresh.
	 */
	private void initMenuOurServerPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(
				R.layout.show_thread_ourserver_more_window_layout, null);

		mMenuView.findViewById(R.id.setLabel).setOnClickListener(
				mMenuOnClickListener);
		mMenuView.findViewById(R.id.cancelTodo).setOnClickListener(
				mMenuOnClickListener);
		mMenuView.findViewById(R.id.setOrCancelRemind).setOnClickListener(
				mMenuOnClickListener);
		mMenuView.findViewById(R.id.move).setOnClickListener(mMenuOnClickListener);
		mMenuView.findViewById(R.id.delete).setOnClickListener(
				mMenuOnClickListener);

		mSetLableTextView = (TextView) mMenuView.findViewById(R.id.setLabel);
		mCancelTodoTextView = (TextView) mMenuView.findViewById(R.id.cancelTodo);
		mSetOrCancelRemind = (TextView) mMenuView.findViewById(R.id.setOrCancelRemind);
		mMoveTextView = (TextView) mMenuView.findViewById(R.id.move);
		mDeleteTextView = (TextView) mMenuView.findViewById(R.id.delete);

		mSetLableTextView.setOnClickListener(mMenuOnClickListener);
		mCancelTodoTextView.setOnClickListener(mMenuOnClickListener);
		mSetOrCancelRemind.setOnClickListener(mMenuOnClickListener);
		mMoveTextView.setOnClickListener(mMenuOnClickListener);
		mDeleteTextView.setOnClickListener(mMenuOnClickListener);

		mMenuOurServerPopupWindow = new PopupWindow(mMenuView,
				UICommon.dip2px(this, 200), LayoutParams.WRAP_CONTENT, true);
		mMenuOurServerPopupWindow.setTouchable(true);
		mMenuOurServerPopupWindow.setOutsideTouchable(true);
		mMenuOurServerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Called before every popup action and in onPause, so no popup stays on screen once its action
	 * runs or the activity leaves the foreground.
	 */
	private void hiddenPopUpWindow() {
		if (mMenuOurServerPopupWindow != null) {
			mMenuOurServerPopupWindow.dismiss();
		}
		if (mMenuOtherServerPopupWindow != null) {
			mMenuOtherServerPopupWindow.dismiss();
		}

	}

	/**
	 * Toolbar handler. Flag, to-do, more and back go to the fragment or the popups.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.flag:
				if (mShowThreadMsgFragment != null) {
					mShowThreadMsgFragment.trigleFlageBtn();
				}
				break;
			case R.id.flag_otherserver:
				if (mShowThreadMsgFragment != null) {
					mShowThreadMsgFragment.trigleFlageBtn();
				}
				break;
			case R.id.todo:
				// The tag is set by initOptionsMenu and updateHandler. A tag equal to set_todo
				// gives uitype 2; any other tag, such as un_todo, gives uitype 1.
				String title = v.getTag().toString();
				int uitype = 1;
				if (title.equalsIgnoreCase(getString(R.string.set_todo))) {
					// 设置待办
					uitype = 2;
				} else if (title
						.equalsIgnoreCase(getString(R.string.set_finishtodo))) {
					// 完成待办
					uitype = 1;
				}
				mShowThreadMsgFragment.doSetTodo(updateHandler, uitype, hashmap,
						mShowThreadMsgFragment.getAllMessage());
				break;
			case R.id.more:
				// The menu state is read again from the local store before the popup opens, so it
				// shows current to-do and reminder state.
				initOptionsMenu();
				mMenuOurServerPopupWindow.showAsDropDown(v);
				break;
			case R.id.more_otherserver:
				initOptionsMenu();
				mMenuOtherServerPopupWindow.showAsDropDown(v);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Popup item handler. Each case first dismisses the popups and then delegates to the fragment.
	 */
	View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setLabel:
				hiddenPopUpWindow();
				Account acc = Preferences.getPreferences(
						ShowThreadMsgActivity.this).getCurrentAccount();
				// Builds the ";id;" string of the message's or thread's current labels. Example:
				// ids 3 and 7 give ";3;;7;". Any store failure is swallowed, leaving the string
				// empty or partial, and the label screen opens regardless.
				String label = "";
				try {
					LocalStore localStore = acc.getLocalStore();
					LocalStore.LocalFolder localFolder = localStore
							.getFolder(messageRefrence.folderName);
					int folderType = localFolder.getType();
					long folderId = localFolder.getId();
					ArrayList<HashMap<String, String>> cc;
					if (showThread) {
						cc = localStore.getThreadMessageLabels(
								Integer.parseInt(threadId), folderType,
								folderId);
					} else {
						cc = localStore.getMessageLabel(messageRefrence.uid,
								folderType, folderId);
					}
					for (HashMap<String, String> ls : cc) {
						label = label + ";" + ls.get("id") + ";";
					}
				} catch (Exception e) {
				}
				AccountLabels.actionLabelFloders(ShowThreadMsgActivity.this,
						acc.getUuid(), label);
				break;
			case R.id.cancelTodo:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doCancelTodo(updateHandler);
				break;
			case R.id.setOrCancelRemind:
				hiddenPopUpWindow();
				// The reminder is cancelled (0) only when the item reads cancel_reminder. Setting
				// one goes through doSetReminder when the to-do tag is not set_todo, and through
				// doSetTodo with type 3 otherwise.
				String titlereminder = mSetOrCancelRemind.getText().toString();
				int typereminder = 1;
				if (titlereminder
						.equalsIgnoreCase(getString(R.string.cancel_reminder))) {
					// 取消提醒
					typereminder = 0;
				}
				if (1 == typereminder) {
					String title = mToduButton.getTag().toString();
					if (!title.equalsIgnoreCase(getString(R.string.set_todo))) {
						mShowThreadMsgFragment.doSetReminder(updateHandler,
								typereminder);
					} else {
						mShowThreadMsgFragment.doSetTodo(updateHandler, 3,
								hashmap,
								mShowThreadMsgFragment.getAllMessage());
					}
				} else {
					mShowThreadMsgFragment.doSetReminder(updateHandler,
							typereminder);
				}
				break;
			case R.id.move:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doMove();
				break;
			case R.id.move_otherServer:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doMove();
				break;
			case R.id.delete_otherServer:
				hiddenPopUpWindow();
				// After a delete the screen closes at once through onBackPressed.
				mShowThreadMsgFragment.doDelete();
				onBackPressed();
				break;
			case R.id.delete:
				hiddenPopUpWindow();
				mShowThreadMsgFragment.doDelete();
				onBackPressed();
				break;
			}

		}
	};
	/**
	 * Turns the fragment's flag state into handler messages so the flag icon is redrawn on the
	 * handler's thread.
	 */
	ShowThreadMsgFragment1.RefreshFlagListener refreshFlagListener = new ShowThreadMsgFragment1.RefreshFlagListener() {

		@Override
		public void onRefreshFlag(boolean isFlaged) {
			if (isFlaged) {
				updateHandler.sendEmptyMessage(98);
			} else {
				updateHandler.sendEmptyMessage(99);
			}
		}
	};

	/**
	 * Created as a field, so it is bound to the main looper; observers and the fragment post codes
	 * to it from elsewhere. 200 and 300 set the reminder text, 98 and 99 the flag icon, and 500,
	 * 100, 102 and 101 the to-do icon and tag. 214 sets a reminder, and 400 to 402 reload labels.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (mSetOrCancelRemind != null) {
					mSetOrCancelRemind.setText(getString(R.string.cancel_reminder));
				}
				break;
			case 300:
				if (mSetOrCancelRemind != null) {
					mSetOrCancelRemind.setText(getString(R.string.set_reminder));
				}
				break;
			case 98:
				if (mFlagButton != null) {
					mFlagButton.setImageResource(R.drawable.bg_flag_yellow);
				}
				break;
			case 99:
				if (mFlagButton != null) {
					mFlagButton.setImageResource(R.drawable.bg_flag_gray_black);
				}
				break;

			case 500:
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.untodo);
					mToduButton.setTag(getString(R.string.set_todo));
				}
				break;
			case 100:
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.settodo);
					mToduButton.setTag(getString(R.string.set_todo));
				}
				break;
			case 102:
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.settodo);
					mToduButton.setTag(getString(R.string.set_todo));
				}
				break;
			case 214:
				if (mShowThreadMsgFragment != null) {
					mShowThreadMsgFragment.doSetReminder(updateHandler, 1);
				}
				break;
			case 101:
				// Code 101 is the only to-do state that sets the set_finishtodo tag, and it also
				// resets the reminder text to set_reminder.
				if (mToduButton != null) {
					mToduButton.setImageResource(R.drawable.todofinish);
					mToduButton.setTag(getString(R.string.set_finishtodo));
				}
				if (mSetOrCancelRemind != null) {
					mSetOrCancelRemind.setText(getString(R.string.set_reminder));
				}
				break;
			case 400:
				// 给邮件打标签成功
				if (mShowThreadMsgFragment != null) {
					mShowThreadMsgFragment.refreshLabels();
				}
				break;
			case 401:
				// 给邮件打标签不成功
				if (mShowThreadMsgFragment != null) {
					mShowThreadMsgFragment.refreshLabels();
				}
				break;
			case 402:
				// 清除邮件标签成功
				if (mShowThreadMsgFragment != null) {
					mShowThreadMsgFragment.refreshLabels();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The exit animation is the reverse of the one used by openMessage and openThread.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 返回时的退出动画，与进入动画相反
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}

	/**
	 * Returns true without inflating anything; the actions live on the custom toolbar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 根据当前的邮件状态显示菜单
	 * 
	 * @return
	 */
	public boolean initOptionsMenu() {
		Account acc = Preferences.getPreferences(this).getCurrentAccount();
		// Own-server accounts get to-do, reminder and label controls read from the local store.
		// Other accounts get only flag, move and delete.
		if (LibCommon.isOurHttpServer(acc) &&
				!LibCommon.isSuNingMailType()) {
			mMenuOurServerContainer.setVisibility(View.VISIBLE);
			mMenuOtherServerContainer.setVisibility(View.GONE);
			int status = 0;
			// 读取本地库中的待办状态
			try {
				LocalStore localStore = acc.getLocalStore();
				LocalStore.LocalFolder localFolder = localStore
						.getFolder(messageRefrence.folderName);
				int folderType = localFolder.getType();
				long folderId = localFolder.getId();
				if (showThread) {
					status = localStore.getThreadMessageTodoStatus(
							Integer.parseInt(threadId), folderType, folderId);

				} else {
					status = localStore.getMessageTodoStatus(messageRefrence.uid,
							folderType, folderId);
				}
			} catch (Exception e) {
			}
			// The flag icon is reset to gray here; refreshFlagListener sets the real state once
			// the fragment reports it.
			mFlagButton.setImageResource(R.drawable.bg_flag_gray);
			mFlagButton.setTag(getString(R.string.flag));
			switch (status) {
			case 0:
				mToduButton.setImageResource(R.drawable.untodo);
				mToduButton.setTag(getString(R.string.un_todo));
				break;
			case 1:
				mToduButton.setImageResource(R.drawable.settodo);
				mToduButton.setTag(getString(R.string.un_todo));
				break;
			case 2:
				mToduButton.setImageResource(R.drawable.todofinish);
				mToduButton.setTag(getString(R.string.set_finishtodo));
				break;
			default:
				break;
			}
			int reminder = 0;
			// 读取本地库中的提醒状态
			try {
				LocalStore localStore = acc.getLocalStore();
				LocalStore.LocalFolder localFolder = localStore
						.getFolder(messageRefrence.folderName);
				int folderType = localFolder.getType();
				long folderId = localFolder.getId();
				if (showThread) {
					reminder = localStore.getThreadMessageReminder(Integer
							.parseInt(threadId), folderType, folderId);
				} else {
					reminder = localStore.getMessageReminder(messageRefrence.uid,
							folderType, folderId);
				}
			} catch (Exception e) {
			}

			// 待办状态为0时不显示取消待办
			if (status == 0) {
				mCancelTodoTextView.setVisibility(View.GONE);
            } else {
                mCancelTodoTextView.setVisibility(View.VISIBLE);
            }
			switch (reminder) {
			case 0:
				mSetOrCancelRemind
						.setText(getString(R.string.set_reminder));
				break;
			case 1:
				mSetOrCancelRemind
						.setText(getString(R.string.cancel_reminder));
				break;
			default:
				break;
			}
			
			// The reminder item is shown only when LibCommon.isOpenReminder allows it for the
			// account's email.
			if(LibCommon.isOpenReminder(acc.getEmail())){
				mSetOrCancelRemind.setVisibility(View.VISIBLE);
			}else{
				mSetOrCancelRemind.setVisibility(View.GONE);
			}
		} else {
			mMenuOurServerContainer.setVisibility(View.GONE);
			mMenuOtherServerContainer.setVisibility(View.VISIBLE);
			// 三方邮箱，只理会标注
			mFlagButton.setImageResource(R.drawable.bg_flag_gray);
		}
		return true;
	}

	/**
	 * Action-bar items that mirror the toolbar actions. The to-do and reminder choices are made
	 * from the item's title instead of a view.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		String title;
		Account acc;
		switch (itemId) {
		case R.id.setlabel:
			acc = Preferences.getPreferences(this).getCurrentAccount();
			String label = "";
			try {
				LocalStore localStore = acc.getLocalStore();
				LocalStore.LocalFolder localFolder = localStore
						.getFolder(messageRefrence.folderName);
				int folderType = localFolder.getType();
				long folderId = localFolder.getId();
				ArrayList<HashMap<String, String>> cc;
				if (showThread) {
					cc = localStore.getThreadMessageLabels(
							Integer.parseInt(threadId), folderType, folderId);
				} else {
					cc = localStore.getMessageLabel(messageRefrence.uid,
							folderType, folderId);
				}
				for (HashMap<String, String> ls : cc) {
					label = label + ";" + ls.get("id") + ";";
				}
			} catch (Exception e) {
			}
			AccountLabels.actionLabelFloders(ShowThreadMsgActivity.this,
					acc.getUuid(), label);
			return true;
		case R.id.flag:
			if (mShowThreadMsgFragment != null) {
				mShowThreadMsgFragment.trigleFlageBtn();
			}
			return true;
		case R.id.todo:
			title = item.getTitle().toString();
			int uitype = 1;
			if (title.equalsIgnoreCase(getString(R.string.set_todo))) {
				// 设置待办
				uitype = 2;
			} else if (title.equalsIgnoreCase(getString(R.string.set_finishtodo))) {
				// 完成待办
				uitype = 1;
			}
			mShowThreadMsgFragment.doSetTodo(updateHandler,
			          uitype, hashmap,
			          mShowThreadMsgFragment.getAllMessage());
			return true;
		case R.id.delete:
			mShowThreadMsgFragment.doDelete();
			onBackPressed();
			return true;
		case R.id.move:
			mShowThreadMsgFragment.doMove();
			return true;
		case R.id.reminder:
			title = item.getTitle().toString();
			int typereminder = 1;
			if (title.equalsIgnoreCase(getString(R.string.cancel_reminder))) {
				// 取消提醒
				typereminder = 0;
			}

			// 如果是设置提醒的话，需要与待办的状态对应起来
			if (1 == typereminder) {
				// In this path a to-do tag equal to set_todo leads to doSetReminder, and any other
				// tag to doSetTodo with type 3.
				String t = mToduButton.getTag().toString();
				if (t.equalsIgnoreCase(getString(R.string.set_todo))) {
					mShowThreadMsgFragment.doSetReminder(updateHandler,
							typereminder);
				} else {
					mShowThreadMsgFragment.doSetTodo(updateHandler, 3, hashmap,
							mShowThreadMsgFragment.getAllMessage());
				}
			} else {
				mShowThreadMsgFragment.doSetReminder(updateHandler,
						typereminder);
			}

			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Dismisses the popups so none outlives the activity's window.
		hiddenPopUpWindow();
		super.onPause();
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
	}

	/**
	 * Unregisters the receiver registered in onCreate and clears the lists. Each button's drawable
	 * callback is detached and its images dropped, so the drawables no longer point back at the
	 * views.
	 */
	@Override
	protected void onDestroy() {
		// 是否是外部启动app
		isHide = false;
		Drawable d;
		if(onclickB != null){
			unregisterReceiver(onclickB);
		}

		if (mShowThreadMsgFragment != null) {
			mShowThreadMsgFragment = null;
		}
		if (mids != null && mids.size() > 0) {
			mids.clear();
			mids = null;
		}

		if (msgRefs != null && msgRefs.size() > 0) {
			msgRefs.clear();
			msgRefs = null;
		}

		if (mBackButton != null) {
			d = mBackButton.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			mBackButton.setImageDrawable(null);
			mBackButton.setBackgroundDrawable(null);
		}

		if (mFlagButton != null) {
			d = mFlagButton.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			mFlagButton.setImageDrawable(null);
			mFlagButton.setBackgroundDrawable(null);
		}

		if (mToduButton != null) {
			d = mToduButton.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			mToduButton.setImageDrawable(null);
			mToduButton.setBackgroundDrawable(null);
		}

		if (mMoreButton != null) {
			d = mMoreButton.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			mMoreButton.setImageDrawable(null);
			mMoreButton.setBackgroundDrawable(null);
		}
		if (mFlagOtherServerButton != null) {
			d = mFlagOtherServerButton.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			mFlagOtherServerButton.setImageDrawable(null);
			mFlagOtherServerButton.setBackgroundDrawable(null);
		}

		if (mFlagOtherServerButton != null) {
			d = mFlagOtherServerButton.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			mFlagOtherServerButton.setImageDrawable(null);
			mFlagOtherServerButton.setBackgroundDrawable(null);
		}

		if (lastMsg != null) {
			d = lastMsg.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			lastMsg.setImageDrawable(null);
			lastMsg.setBackgroundDrawable(null);
		}

		if (nextMsg != null) {
			d = nextMsg.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			nextMsg.setImageDrawable(null);
			nextMsg.setBackgroundDrawable(null);
		}

		System.gc();

		super.onDestroy();
	}

	@Override
	public void onBackStackChanged() {
	}

	/**
	 * Groups the messages by source folder and skips those already in the destination. If any
	 * message cannot be moved or copied, the whole operation stops with a toast. Groups of two or
	 * more use the thread variants. Example: two INBOX messages and one Sent message moved to
	 * another folder call moveMessagesInThread for INBOX and moveMessages for Sent.
	 */
	private void copyOrMove(List<com.evledex.thinkmail.lib.mail.Message> messages, String folder,
			SlideMessageListFragment.FolderOperation operation) {
		IMessagingController mController = IMessagingControllerFactory.create(
				mShowThreadMsgFragment.getAccount(),
				ThinkMailSDKManager.instance.getApplication());
		// 按源文件夹分组
		Map<String, List<com.evledex.thinkmail.lib.mail.Message>> outMessages = new HashMap<String, List<com.evledex.thinkmail.lib.mail.Message>>();

		for (com.evledex.thinkmail.lib.mail.Message message : messages) {
			if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !mController
					.isMoveCapable(message))
					|| (operation == SlideMessageListFragment.FolderOperation.COPY && !mController
							.isCopyCapable(message))) {
				UICommon.showLongToast(TipType.error,
						getString(R.string.move_copy_cannot_copy_unsynced_message),
						Toast.LENGTH_SHORT);
				return;
			}

			String srcFolder = message.getFolder().getName();
			if (!srcFolder.equals(folder)) {
				List<com.evledex.thinkmail.lib.mail.Message> messageList = outMessages.get(srcFolder);
				if (messageList == null) {
					messageList = new ArrayList<com.evledex.thinkmail.lib.mail.Message>();
					outMessages.put(srcFolder, messageList);
				}
				messageList.add(message);
			}
		}

		for (String outFolder : outMessages.keySet()) {
			List<com.evledex.thinkmail.lib.mail.Message> outMessageList = outMessages.get(outFolder);
			// The account for each group is taken from its first message's folder, not from the
			// fragment.
			Account logicalAcct = outMessageList.get(0).getFolder()
					.getAccount();

			if (operation == SlideMessageListFragment.FolderOperation.MOVE) {
				if (outMessageList != null && outMessageList.size() > 1) {
					mController.moveMessagesInThread(logicalAcct, outFolder,
							outMessageList, folder);
				} else {
					mController.moveMessages(logicalAcct, outFolder,
							outMessageList, folder, null);
				}
			} else {
				if (outMessageList != null && outMessageList.size() > 1) {
					mController.copyMessagesInThread(logicalAcct, outFolder,
							outMessageList, folder);
				} else {
					mController.copyMessages(logicalAcct, outFolder,
							outMessageList, folder, null);
				}
			}
		}
	}

	/**
	 * Only the folder-picked callback does anything here. It records the destination as the
	 * account's last selected folder, runs a MOVE and returns the sliding menu to its content
	 * view.
	 */
	FolderListFragmentListener mFolderListFragmentListener = new FolderListFragmentListener() {

		@Override
		public void openFolder(Account account, FolderInfoHolder folder) {
		}

		@Override
		public void onSwitchAccount(Account oldAccount, Account newAccount) {
		}

		@Override
		public void openAttachment(Account account) {
		}

		@Override
		public void openFlagFolder(Account account, FolderInfoHolder folder) {
		}

		@Override
		public void openTodoFolder(Account account, FolderInfoHolder folder) {
		}

		@Override
		public void openLabelFolder(Account account, FolderInfoHolder folder) {
		}

		@Override
		public void doMoveMessageAfterSelectFolder(
				FolderInfoHolder destinationFolder) {
			String destinationFolderName = destinationFolder.name;
			List<com.evledex.thinkmail.lib.mail.Message> messages = mShowThreadMsgFragment.getToMoveMessagees();
			if (destinationFolderName != null) {
				if (messages != null && messages.size() > 0) {
					Account account = messages.get(0).getFolder().getAccount();
					account.setLastSelectedFolderName(destinationFolderName);
				}
				copyOrMove(messages, destinationFolderName,
						SlideMessageListFragment.FolderOperation.MOVE);
			}

			getSlidingMenu().showContent();
			EvtLogUtil.writeLogToFile("doMoveMessageAfterSelectFolder", "doMoveMessageAfterSelectFolder",
					"ShowThreadMsgActivity");
		}

		@Override
		public void openOutBoxFolder(Account account, FolderInfoHolder folder) {
		}

		@Override
		public void switchThreadMode(Account account, FolderInfoHolder folder) {
		}
	};

	/**
	 * Opens the move dialog. The messages are handed over through AccountMoveFolderDialog's static
	 * setMessages before show, and the dialog is always built with showThread false.
	 */
	ShowThreadFragmentListener mShowThreadFragmentListener = new ShowThreadFragmentListener() {

		@Override
		public void onMoveMessage(Account account, Folder currentFolder,
				List<com.evledex.thinkmail.lib.mail.Message> needToOperateMessagees) {
			String title = "移动到其它文件夹";
			boolean showThread = false;
			AccountMoveFolderDialog dialog = new AccountMoveFolderDialog(ShowThreadMsgActivity.this, title,
					showThread, account.getUuid(), currentFolder.getName());
			AccountMoveFolderDialog.setMessages(needToOperateMessagees);
			dialog.show();
		}
	};

	/**
	 * Switches on resultCode, not requestCode. 1010 closes the screen after a delay. 600 replaces
	 * the labels of the current message or thread.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1010:
			backToMessageListPage();
			break;
		case 600:
			try {
				// The extra uses the same ";id;" form, so ";3;;7;" splits to "", "3", "", "7";
				// empty entries and "null" are skipped below.
				String[] fids = data.getStringExtra("fids").split(";");

				Account account = Preferences.getPreferences(this)
						.getCurrentAccount();
				final LocalStore localStore = account.getLocalStore();
				mids.clear();
				successlabel = "";
				// In thread mode every message of the thread in that folder is relabelled;
				// otherwise just the displayed one.
				if (showThread) {
					com.evledex.thinkmail.lib.mail.Message[] mess = account.getLocalStore()
							.getMessagesInThread(
									Long.valueOf(threadId).longValue(),
									messageRefrence.folderName);
					for (com.evledex.thinkmail.lib.mail.Message msg : mess) {
						mids.add(msg.getUid());

					}
				} else {
					com.evledex.thinkmail.lib.mail.Message msg = localStore.getFolder(
							messageRefrence.folderName).getMessage(
							messageRefrence.uid);

					mids.add(msg.getUid());
				}

				final String[] labelinfos = fids;

				final Account acc = account;

				HttpMailController mHttpMailController = HttpMailController
						.getInstance(ThinkMailSDKManager.instance
								.getApplication());

				// 先清除原有标签，成功后逐个添加所选标签
				mHttpMailController.updateMessagesLabel(this, account,
						new Observer() {

							@Override
							public void update(Observable o, Object arg) {
								BaseRequestControl.Result result = (BaseRequestControl.Result) arg;
								try {
									if (result.isSuc()) {
										if (mids != null && mids.size() > 0) {
											localStore.clearMessagesLabel(mids);
											updateHandler
													.sendEmptyMessage(402);
										}
										for (int i = 0; i < labelinfos.length; i++) {
											final String label = labelinfos[i];
											if (label != null
													&& !label
															.equalsIgnoreCase("")
													&& !label
															.equalsIgnoreCase("null")) {
												HttpMailController
														.getInstance(
																ThinkMailSDKManager.instance
																		.getApplication())
														.updateMessagesLabel(
																ShowThreadMsgActivity.this,
																acc,
																new Observer() {
																	@Override
																	public void update(
																			Observable o,
																			Object arg) {
																		BaseRequestControl.Result result = (BaseRequestControl.Result) arg;
																		try {

																			if (result
																					.isSuc()) {
																				// Each success adds its id to the running string and
																				// writes the whole string to the local store, so
																				// later successes keep the earlier ones.
																				successlabel = successlabel
																						+ ";"
																						+ label
																						+ ";";
																				localStore
																						.updateMessagesLabel(
																								mids,
																								successlabel);
																				updateHandler
																						.sendEmptyMessage(400);
																			} else {
																				updateHandler
																						.sendEmptyMessage(401);
																			}
																		} catch (Exception e) {
																			e.printStackTrace();
																			updateHandler
																					.sendEmptyMessage(401);
																		}

																	}
																}, 1, label,
																mids);
											}

										}
									} else {
										updateHandler.sendEmptyMessage(401);
									}
								} catch (Exception e) {
									e.printStackTrace();
									updateHandler.sendEmptyMessage(401);
								}

							}

						}, 3, mids);

			} catch (Exception e1) {

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The 400 delay lets the result-handling path finish before the back navigation runs.
	 */
	public void backToMessageListPage() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onBackPressed();
			}
		}, 400);
	}

	/**
	 * 判断参数是否非空
	 * 
	 * @param b
	 * @return true:参数非空，false:参数为空
	 */
	private boolean isNotEmpty(Bundle b) {
		if (b.containsKey("emailname")) {
			if (b.getString("emailname") == null) {
				return false;
			}
			if (b.getString("emailname").equals("")) {
				return false;
			}
		} else {
			return false;
		}
		if (b.containsKey("pwd")) {
			if (b.getString("pwd") == null) {
				return false;
			}
			if (b.getString("pwd").equals("")) {
				return false;
			}
		} else {
			return false;
		}
		if (b.containsKey("mid")) {
			if (b.getString("mid") == null) {
				return false;
			}
			if (b.getString("mid").equals("")) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 根据用户名选择Account对象
	 * 
	 * @param account
	 * @param emailname
	 * @return
	 */
	private Account selectAccount(Account[] account, String emailname) {
		// Matches on the trimmed description, not the email. It returns the first match, or null
		// when none match.
		for (int i = 0; i < account.length; i++) {
			if (account[i].getDescription().trim().equals(emailname)) {
				return account[i];
			}
		}
		return null;
	}

	/**
	 * 判断账户是否存在，存在的话判断密码是否一致 返回0该账户数据不存在，返回1表示账户存在但密码错误，返回2表示账户存在且密码正确
	 * 
	 * @param account
	 * @param emailname
	 * @param pwd
	 * @return
	 */
	private String checkAccountPassword(Account[] account, String emailname,
			String pwd) {
		// Matching is on the trimmed description and stops at the first match. Example: the name
		// matches and the stored trimmed password equals pwd, so the result is "2" and
		// mAccountUuid is set; if the password differs the result is "1" and mAccountUuid is not
		// touched.
		String tag = "0";
		for (int i = 0; i < account.length; i++) {
			if (account[i].getDescription().trim().equals(emailname)) {
				tag = "1";
				if (account[i].getPassword().trim().equals(pwd)) {
					tag = "2";
					mAccountUuid = account[i].getUuid();
					break;
				}
				break;
			}
		}
		return tag;
	}

	/**
	 * 删除账户
	 * 
	 * @param mAccount
	 *            Account
	 */
	private void deleteAccount(Account mAccount) {
		// Removes the account's registration, preferences, local store and cloud caches, then
		// picks a new current account. Store and cache failures are ignored.
		if (mAccount == null) {
			return;
		}
		// 清除自动登录记录
		Preferences p = Preferences.getPreferences(this);
		Account.clearRegister(Preferences.getPreferences((this)));
		// Captured before the delete, so the length checks below count the deleted account.
		// Example: with 3 accounts and the current one deleted, the default account becomes
		// current; with exactly 2, the default is set whichever was deleted; with 1, nothing
		// changes.
		Account[] accts = p.getAccounts();
		p.deleteAccount(mAccount);
		String email = mAccount.getEmail().trim();
		if ((email != null) && !email.equals("")) {
		}
		try {
			mAccount.getLocalStore().delete();
		} catch (Exception e) {
			// 忽略
		}

		// 清空云缓存
		if ((this != null) && (mAccount != null)) {
			try {
				CloudMsgManager.getInstance(this).clearAllCloudMsg(
						mAccount.getUuid());
				CloudAttachManager.getInstance(this).clearAllCloudAttach(
						mAccount.getUuid());

			} catch (Exception e) {

			}
		}

		Account currentAccount = Preferences.getPreferences(
				ThinkMailSDKManager.instance.getApplication())
				.getCurrentAccount();
		Account defaultAccount = Preferences.getPreferences(
				ThinkMailSDKManager.instance.getApplication())
				.getDefaultAccount();

		if ((accts.length > 1) && mAccount.getUuid()
				.equals(currentAccount.getUuid())) {
			Preferences.getPreferences(
					ThinkMailSDKManager.instance.getApplication())
					.setCurrentAccount(defaultAccount);
		} else if (accts.length == 2) {
			Preferences.getPreferences(
					ThinkMailSDKManager.instance.getApplication())
					.setCurrentAccount(defaultAccount);
		}
	}

	/**
	 * 长按打标签的广播
	 */
	private class OnClickLabel extends BroadcastReceiver {

		/**
		 * Reads the long-pressed message's folder_name and uid from the broadcast and builds its
		 * ";id;" label string as the menu does. It then opens the label screen for the current
		 * account; lookup failures are swallowed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Account acc = Preferences.getPreferences(
					ShowThreadMsgActivity.this).getCurrentAccount();
			String label = "";
			// 得到长按打标签的文件夹
			String fname = intent.getStringExtra("folder_name");
			String uid = intent.getStringExtra("uid");
			try {
				LocalStore localStore = acc.getLocalStore();
				LocalStore.LocalFolder localFolder = localStore.getFolder(fname);
				int folderType = localFolder.getType();
				long folderId = localFolder.getId();
				ArrayList<HashMap<String, String>> cc;

				cc = localStore.getMessageLabel(uid, folderType, folderId);

				for (HashMap<String, String> ls : cc) {
					label = label + ";" + ls.get("id") + ";";

				}
			} catch (Exception e) {
			}
			AccountLabels.actionLabelFloders(ShowThreadMsgActivity.this,
					acc.getUuid(), label);
		}

	}

}
