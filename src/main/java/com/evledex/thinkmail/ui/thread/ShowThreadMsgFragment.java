/*
 * Shows one mail thread as a list whose header holds the subject and a flag button, with a
 * quick-reply box under it. onCreate reads the arguments, resolves the account and loads the
 * thread's messages from the local store at once; onCreateView and initView then hand those
 * messages and the subject to the adapter, so onCreate must run first. loadThread restarts a
 * cursor loader for the same thread, and onLoadFinished refreshes the flag icon, adapter account
 * and subject from its rows. The flag button, doMove and doDelete act on the whole thread through
 * the messaging controller or the fragment listener.
 */
package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchSpecification;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.BounceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class ShowThreadMsgFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{
	public static String TAG = "ShowThreadMsgFragment";

	private Context mContext;
	LayoutInflater mLayoutInflater;

	private TextView mSendBtn;
	private ImageButton mFlagBtn;
	private TextView mSubjectTextView;
	private View tableTitleView;

	ShowThreadAdapter mAdapter;

	private String threadId;
	private MessageReference messageRefrence;
	private int currentThreadPage;
	
	private boolean isThreadFlagged = false;

	private BounceListView mListView;

	private View mContentView;
	private EditText mInputEditText;
	
	private Message[] mThreadMesssages;
	Account mAccount;
	String mSubject;

	private IMessagingController mMessagingController;
	
	/**
	 * The bundle keys written here, including the "prefrence" spelling, must match the ones
	 * onCreate reads back.
	 */
	public static ShowThreadMsgFragment newInstance(String id,MessageReference messageRefrence,int currentThreadPage){
		ShowThreadMsgFragment showThreadFragment = new ShowThreadMsgFragment();
		Bundle data = new Bundle();
		data.putString("threadId", id);
		data.putParcelable("prefrence", messageRefrence);
		data.putInt("currentThreadPage", currentThreadPage);
		showThreadFragment.setArguments(data);
		return showThreadFragment;
	}
	
	public void setSelection(int position) {
		mListView.setSelection(position);
	}

	ShowThreadFragmentListener mFragmentListener;
	public void setShowThreadFragmentListener(
			ShowThreadFragmentListener showThreadFragmentListener) {
		mFragmentListener = showThreadFragmentListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is wrapped in the message-view theme, so the main layout is themed; the
		// header in initView is inflated with LayoutInflater.from(mContext) and takes the
		// activity's theme instead.
		mLayoutInflater = (LayoutInflater)new ContextThemeWrapper(inflater.getContext(),
                ThinkMailSDKManager.getThinkMailThemeResourceId(ThinkMailSDKManager.getThinkMailMessageViewTheme())).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.show_thread, container, false);
		
		initView(view);
		
		return view;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context is stored before anything else because the Preferences lookup below needs
		// it.
		mContext = this.getSherlockActivity();
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		threadId = data.getString("threadId");
		messageRefrence = data.getParcelable("prefrence");
		currentThreadPage = data.getInt("currentThreadPage");
		// The account is looked up by the reference's uuid and used without a null check.
		mAccount = Preferences.getPreferences(mContext).getAccount(messageRefrence.accountUuid);
		mMessagingController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());

		try {
			// If threadId does not parse as a long or the store throws, the catch blocks leave
			// mThreadMesssages and mSubject null, and initView passes those nulls to the adapter
			// and the subject view.
			mThreadMesssages = mAccount.getLocalStore().getMessagesInThread(Long.valueOf(threadId));
			if(mThreadMesssages == null || mThreadMesssages.length == 0){
				mSubject = getString(R.string.abbrev_bytes);
			}else{
				// The subject comes from the last element of the array; for a three-message thread
				// that is index 2.
				Message latestMessage = mThreadMesssages[mThreadMesssages.length - 1];
				mSubject = latestMessage.getSubject();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadThread() {
		LoaderManager loaderManager = getLoaderManager();
		// The loader id is the thread id parsed as an int, and onCreateLoader turns that id back
		// into the thread id; restartLoader drops any earlier result for the same id.
		loaderManager.restartLoader(Integer.valueOf(messageRefrence.threadId), null, this);
	}

	/**
	 * Returns false for an empty list; otherwise the account capability is checked once, from the
	 * first message's folder, then each message is checked, and the first message that fails shows
	 * a warning toast and ends the scan with false.
	 */
	private boolean checkCopyOrMovePossible(final List<Message> msgList,
            final SlideMessageListFragment.FolderOperation operation) {

        if (msgList.size() == 0) {
            return false;
        }

        boolean first = true;

        for (Message message : msgList) {
            if (first) {
                first = false;
                final Account account = message.getFolder().getAccount();
                if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !mMessagingController.isMoveCapable(account))
                        || (operation == SlideMessageListFragment.FolderOperation.COPY && !mMessagingController.isCopyCapable(account))) {

                    return false;
                }
            }

            if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !mMessagingController.isMoveCapable(message))
                    || (operation == SlideMessageListFragment.FolderOperation.COPY && !mMessagingController.isCopyCapable(message))) {
            	UICommon.showLongToast(TipType.warn, mContext.getString(
                    R.string.move_copy_cannot_copy_unsynced_message), 0);
                return false;
            }
        }
		return true;
    }
	
	/**
	 * Reads the thread again from the local store on each call; any exception is swallowed and
	 * null is returned, so callers must check for null and an empty array.
	 */
	public Message[] getAllMessage(){
		Message[] msgs = null;
		try {
			final LocalStore localStore = Preferences.getPreferences(mContext).getAccount(messageRefrence.accountUuid).getLocalStore();
			long tid = Long.valueOf(messageRefrence.threadId);
			msgs = localStore.getMessagesInThread(tid);
		} catch (Exception e) {}
		return msgs;
	}

	private void showInputMethod(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so if it is already shown this call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void closeInputMethod(EditText edit) {
		InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	private TextView mClickedTextView;
	public void setClickedTextView(TextView textView){
		this.mClickedTextView = textView;
	}
	
	/**
	 * Scrolls the list by the vertical gap between the clicked text view and the list in window
	 * coordinates; a view at y=900 in a list starting at y=200 scrolls the list by 700, bringing
	 * it to the top. Nothing happens until setClickedTextView has been called.
	 */
	private void adjustListScroll(){
		if(mClickedTextView != null){
			//列表中输入框位置
			int[] location = new int[2];
			mClickedTextView.getLocationInWindow(location);
			int[] listLocation = new int[2];
			mListView.getLocationInWindow(listLocation);
			//计算其差
			int deltaY = location[1] - listLocation[1];
			mListView.scrollBy(0, deltaY);
		}
	}
	
	View.OnLayoutChangeListener OnInputPanelLayoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight,
				int oldBottom) {
			// A zero old value means there was no earlier layout, so the first layout pass is
			// ignored.
			if (oldTop != 0 && top != oldTop) {
				//输入法弹出或者隐藏
				adjustListScroll();
			}

			if (oldBottom != 0 && oldBottom > bottom) {
				//输入法弹出
				adjustListScroll();
			} else if (oldBottom != 0 && oldBottom < bottom) {
				// 输入法隐藏,需重新计算列表文本框的宽度
				mListView.computeScroll();
				mListView.requestFocus();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mContentView.requestLayout();
					}
				}, 500);
			}
		}
	};
	
	/**
	 * The handler is created when the fragment is constructed and posts to that thread's looper.
	 */
	Handler mHandler = new Handler();
	
	private void initView(View view){
		mContentView = view.findViewById(R.id.contentView);
		
		mInputEditText = (EditText)view.findViewById(R.id.inputEditText);
		mSendBtn = (TextView)view.findViewById(R.id.sendBtn);
		
		tableTitleView = LayoutInflater.from(mContext).inflate(R.layout.show_thread_header, null);
		mFlagBtn = (ImageButton)tableTitleView.findViewById(R.id.flagBtn);
		mSubjectTextView = (TextView)tableTitleView.findViewById(R.id.subjectTextView);
		
		mListView = (BounceListView)view.findViewById(R.id.listView);
		// Because the header is a list header, list positions, including those passed to
		// setSelection, are one higher than adapter positions.
		mListView.addHeaderView(tableTitleView);
		mAdapter = new ShowThreadAdapter(this, mAccount);
		mAdapter.setData(mThreadMesssages);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(mListViewOnTouchListener);
		mFlagBtn.setOnClickListener(mOnClickListener);
		mSendBtn.setOnClickListener(mOnClickListener);
		
		mSubjectTextView.setText(mSubject);
	}
	
	View.OnTouchListener mListViewOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.flagBtn:
					try {
						String accountUuid = messageRefrence.accountUuid;
						Preferences mPreferences = Preferences.getPreferences(mContext);
						Account mAccount = mPreferences.getAccount(accountUuid);
						// Requests the opposite of isThreadFlagged, which only onLoadFinished
						// updates; the icon is not changed here, and any exception is silently
						// dropped.
						long threadRootId = Long.valueOf(messageRefrence.threadId);
						mMessagingController.setFlagForThreads(mAccount,
								Collections.singletonList(threadRootId), Flag.FLAGGED,
								!isThreadFlagged);
					} catch (Exception e) {
					}
					break;
				case R.id.sendBtn:
					// The text goes to the adapter first, then the box is cleared, loses focus and
					// the keyboard is hidden.
					mAdapter.sendQuickReply(mInputEditText.getText().toString());
					mInputEditText.getEditableText().clear();
					mInputEditText.clearComposingText();
					mInputEditText.clearFocus();
					closeInputMethod(mInputEditText);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Requires mFragmentListener to be set; the folder and account handed on are taken from the
	 * first message of the thread.
	 */
	public void doMove(){
		Message[] messages = getAllMessage();
		if (messages != null && messages.length > 0) {
			ArrayList<Message> msglist = new ArrayList<Message>();
			if (messages != null) {
				for (int i = 0; i < messages.length; i++) {
					msglist.add(messages[i]);
				}
			}
			Folder folder = messages[0].getFolder();
			Account account = messages[0].getFolder().getAccount();
			Bundle mBundle = new Bundle();
			mBundle.putInt("action", FolderList.ACTION_CHOOSE_FOLDER);
			mBundle.putSerializable("folder", folder);
			mBundle.putSerializable("account", account);

			mFragmentListener.onMoveMessage(account, folder, msglist);
		}
	}

	/**
	 * Builds a list of every message in the thread and passes it to onDelete; a null or empty read
	 * does nothing.
	 */
	public void doDelete(){
		Message[] messages = getAllMessage();
		if (messages != null && messages.length > 0) {
			ArrayList<Message> msglist = new ArrayList<Message>();
			if (messages != null) {
				for (int i = 0; i < messages.length; i++) {
					msglist.add(messages[i]);
				}
			}

			onDelete(msglist);
		}
	}

	/**
	 * Only in the trash folder: if any message uid starts with "THINKMAILLOCAL:", the delete is
	 * abandoned, the folder is synced (VIP_FOLDER syncs INBOX instead) and a warning toast is
	 * shown; in all other cases the threads are deleted.
	 */
	private void onDelete(List<Message> messages) {
		try {
			Message msg = messages.get(0);
			Folder folder = msg.getFolder();
			Account account = msg.getFolder().getAccount();
			String mFolderName = folder.getName();
			if (mFolderName.equals(account.getTrashFolderName())){
				boolean isExist = false;
				for (int i = 0; i<messages.size(); i++){
					Message message = messages.get(i);
					if (message.getUid().startsWith("THINKMAILLOCAL:")){
						isExist = true;
						break;
					}
				}
				if (isExist){
					if (mFolderName != null && mFolderName.equals("VIP_FOLDER")){
						mMessagingController.synchronizeMailbox(account, "INBOX", null, null);
					}else{
						mMessagingController.synchronizeMailbox(account, mFolderName, null, null);
					}
					UICommon.showShortToast(TipType.warn, getString(R.string.deletefailtip), 0);
					return;
				}
			}
		} catch (Exception e) {
			// 有异常抛出原样删除邮件
			Debug.printStackTrace(e);
		}
		mMessagingController.deleteThreads(messages, null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String accountUuid = messageRefrence.accountUuid;

		// The loader id is the thread id that loadThread passed in.
		String threadId = id + "";
		LocalSearch tmpSearch = new LocalSearch();
		tmpSearch.addAccountUuid(accountUuid);
		tmpSearch.and(SearchSpecification.Searchfield.THREAD_ID, threadId, SearchSpecification.Attribute.EQUALS);

		Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/thread/" + threadId);

		String[] projection = MessageQuery.PROJECTION;

		StringBuilder query = new StringBuilder();
		List<String> queryArgs = new ArrayList<String>();
		String selection = query.toString();
		String[] selectionArgs = queryArgs.toArray(new String[0]);

		// Rows are sorted newest first, so the last row that onLoadFinished reads is the oldest
		// message.
		String sortOrder = "date DESC, id DESC";

		return new CursorLoader(mContext, uri, projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The thread counts as flagged only if every row's flagged column is 1. The scan stops
		// at the first row that fails. An empty cursor leaves the flag true, so the yellow icon
		// shows.
		if(cursor != null){
			isThreadFlagged = true;
			while(cursor.moveToNext()){
				int isflag = cursor.getInt(MessageQuery.FLAGGED_COLUMN);
				if(isflag != 1){
					isThreadFlagged = false;
					break;
				}
			}
			if(isThreadFlagged){
				mFlagBtn.setImageResource(R.drawable.bg_flag_yellow);
			}else{
				mFlagBtn.setImageResource(R.drawable.bg_flag_gray);
			}

			// The flag scan has already moved the cursor, so it is repositioned explicitly on the
			// last (oldest) row; an empty cursor fails this and leaves the subject unchanged.
			if (cursor.moveToPosition(cursor.getCount() - 1)) {
				String accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
				Preferences preferences = Preferences.getPreferences(mContext);
				Account account = preferences.getAccount(accountUuid);
				mAdapter.setAccount(account);
				
				String subject = cursor.getString(cursor.getColumnIndex("subject"));
				int root = cursor.getInt(cursor.getColumnIndex("root"));
				// A root value of 0 shows the fixed subscription title resource instead of the
				// row's subject.
				if (root == 0) {
					mSubjectTextView.setText(mContext.getString(R.string.subscribeemailtitle));
				} else {
					mSubjectTextView.setText(subject);
				}
			}
		}
		// The list returns to the top after every load, even when the cursor is null.
		mListView.scrollTo(mListView.getScrollX(), 0);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
