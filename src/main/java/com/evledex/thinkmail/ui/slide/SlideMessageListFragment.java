/*
 * Shows the messages of one folder, or the inboxes of all accounts, as a swipeable and selectable
 * list. Each account uuid in mAccountUuids gets a CursorLoader whose id is its index, and
 * onLoadFinished merges the results into the MessageListAdapter. Lifecycle order matters: onCreate
 * decodes the arguments into account, folder, uuids and controller. onCreateView builds the views,
 * then onActivityCreated creates the adapter and starts the loaders. User actions go to
 * IMessagingController or HttpMailController, and sync progress comes back through
 * MessageListActivityListener, which drives the progress bar, footer and empty view via
 * MessageListHandler. Selection state (mSelected, mSelectedCount and the flag and read counters)
 * is shared by long click, the bottom bar, the action-mode view and every cursor reload.
 */
package com.evledex.thinkmail.ui.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.jeremyfeinstein.slidingmenu.lib.BaseSwipeListViewListener;
import com.jeremyfeinstein.slidingmenu.lib.SwipeListView;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.SortType;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.helper.MergeCursorWithUniqueId;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.AdManagerControl;
import com.evledex.thinkmail.lib.manager.QueryVipManager;
import com.evledex.thinkmail.lib.manager.beans.AdInfoBean;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.lib.search.ConditionsTreeNode;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchSpecification;
import com.evledex.thinkmail.lib.search.SqlQueryBuilder;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.MessageListManager;
import com.evledex.thinkmail.ui.adwebview.AdWebViewActivity;
import com.evledex.thinkmail.ui.attachment.Util;
import com.evledex.thinkmail.ui.eventbus.SendMailEvent;
import com.evledex.thinkmail.ui.eventbus.TabBottomEvent;
import com.evledex.thinkmail.ui.lockpattern.GestureVerifyActivity;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.RevocationPop;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.util.UMStatUtil;
import com.evledex.thinkmail.ui.view.CustomSelectActionView;
import com.evledex.thinkmail.ui.view.SlideOpenMailView;
import com.evledex.thinkmail.ui.view.SwipeListHeaderTransformer;
import com.evledex.thinkmail.ui.view.SwipePullListView;
import com.umeng.analytics.MobclickAgent;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements LoaderCallbacks so each loader id can double as an index into mAccountUuids, mCursors
 * and mCursorValid, which keeps one result slot per account.
 */
public class SlideMessageListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>{
    public static String TAG ="SlideMessageListFragment";
    /**
     * Action of the broadcast that myReceiver listens for; onResume registers it only while a
     * notification uid is pending.
     */
    public static final String NOTIFY_ACTION = "com.GestureVerifyActivity.SENDBROADCAST";
    /**
     * Set to true when a sync is requested or starts, and cleared by the first progress(false)
     * message. While it is true, an empty list keeps the loading layout instead of the no-mail
     * layout.
     */
    private boolean synchronizeMailFlag = false;
    public static final String ARG_SEARCH = "searchObject";
    public static final String ARG_THREADED_LIST = "threadedList";

    /**
     * Message codes posted to updateHandler (handed to SlideOpenMailView in
     * initializePullToRefresh) that open the video or the regular compose screen for mAccount.
     */
    public static final int OPEN_VOIDEO_MAIL = 300; //视频邮件撰写
    public static final int OPEN_REGULAR_MAIL = 301; //普通邮件撰写
    
    private LinearLayout mPullEmptyView;
    private View mHeaderView,mFooterView;

    private LayoutInflater mInflater;
    /**
     * Mirrors the hasMore argument of the last showFooterView call; a footer tap loads more only
     * while it is true.
     */
    private boolean isFooterEnable;

    /**
     * Created in initializeMessageList, so any method that dereferences it must run after
     * onActivityCreated.
     */
    private MessageListAdapter mAdapter;
    /**
     * May be null when getFolder fails to open the local folder. initializeMessageList, onDelete
     * and showFooterView dereference it directly.
     */
    private FolderInfoHolder mCurrentFolder;

    /**
     * Switching folders re-arms isCommitSure so the next load repeats the label check. Threading
     * is enabled only when the folder is the account's inbox and the saved thread mode is on; for
     * any other folder mIsThreadedList is forced to false.
     */
    public void setCurrentFolder(String mFolderName){
    	this.isCommitSure = true;
    	this.mFolderName = mFolderName ;
    	this.mCurrentFolder = getFolder(mFolderName, mAccount);
    	// equalsIgnoreCase keeps the inbox test independent of the case of the folder name.
    	if(this.mFolderName != null &&  this.mAccount !=null && this.mAccount.getInboxFolderName().equalsIgnoreCase(this.mFolderName)){
    		this.mIsThreadedList = LibCommon.getThreadMode(ThinkMailSDKManager.instance.getApplication());
    	}else{
    		this.mIsThreadedList = false ;
    	}
    }
    
    public String getCurrentFolder(){
    	return mFolderName;
    }
    private int mScrollState;
    
    private String mFolderName;
    /**
     * Read from the arguments in decodeWithArguments; when true, onCreateView queues a manual
     * refresh as soon as the view exists.
     */
    boolean shouldLoadMailOnCreate = false;
    
    /**
     * Set when the fragment opens from the welcome page. getAdInfo then opens the ad page once on
     * its own if the banner was never clicked before.
     */
    boolean isFromWelcomePage = false;
    /**
     * Builds the argument bundle that decodeWithArguments reads back. The isShowSubscrible key is
     * not written here, so a fragment made this way starts with its default of true.
     */
    public static SlideMessageListFragment newInstance(
            LocalSearch search, boolean isThreadDisplay, boolean shouldLoadMailOnCreate,boolean isFromWelcomePage) {
        SlideMessageListFragment fragment = new SlideMessageListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SEARCH, search);
        args.putBoolean(ARG_THREADED_LIST, isThreadDisplay);
        args.putBoolean("shouldLoadMailOnCreate", shouldLoadMailOnCreate);
        args.putBoolean("isFromWelcomePage",isFromWelcomePage);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Passed to the adapter and checked by the touch listener; when false, swiping stays unlocked
     * for every row.
     */
    private boolean isShowSubscrible = true;
	public void setNotifyUid(String notifyUid) {
		this.notifyUid = notifyUid;
	}
	public String getNotifyUid() {
		return notifyUid;
	}
	/**
	 * Uid of a message to open automatically once it appears in the list. It is cleared after
	 * opening, in onPause, or when the lookup throws.
	 */
	private String notifyUid = null ;
	/**
	 * Holds -1 until select-all runs, then the message count selected at that moment. Comparing it
	 * with mSelectedCount decides whether the action view offers "select all" or "unselect all".
	 */
	private int mAllSelectCount = -1;
    private AdManagerControl control = null;
    /**
     * Set from the ad response's activity status; isShowAdBanner requires it, so list positions
     * shift by one only while it is true.
     */
    private boolean isServerAllowShowBanner = false;
    private ImageView adImageView;
    /**
     * Click target for the banner, built by buildAdUrl; null when no sid or cookie was available,
     * in which case actionToWebView does nothing.
     */
    private String adUrl = null ;
    
    /**
     * Main-thread handler for UI work that other objects request by message code. It handles 220
     * (refresh adapter), 221 (redo pull-to-refresh setup) and the two compose codes; every other
     * code falls through to default.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 220:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 221:
                    // Repeats the same pull-to-refresh wiring as initializePullToRefresh;
                    // updateBottomBarButtonState sends code 221 after each selection change to
                    // trigger it.
                    ActionBarPullToRefresh.from(getActivity())
                            .theseChildrenArePullable(R.id.pull_empty_view, R.id.message_list)
                            .options(Options.create()
                                    .headerTransformer(new SwipeListHeaderTransformer())
                                    .build())
                            .listener(new OnRefreshListener() {
                                @Override
                                public void onRefreshStarted(View view) {
                                    onRefreshAction();
                                }
                            })
                            .setup(mPullToRefreshLayout);
                    break;
                // Posted by SlideOpenMailView, which receives this handler through setMainHandler.
                case OPEN_VOIDEO_MAIL:
                    MediaMessageCompose.actionCompose(getActivity(), mAccount, false);
                    break;
                case OPEN_REGULAR_MAIL:
                    MessageCompose.actionCompose(getActivity(), mAccount, false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Handles the four bottom-bar buttons shown in selection mode. Each acts on
     * getCheckedMessages, which expands a selected thread row into all messages of that thread.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
    	// Set only by the move button so that this click keeps selection mode alive while the
    	// folder chooser is open; the next click resets it and leaves selection mode as usual.
    	boolean isSelected = false;
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// isAllFlaged is true when every selected row is starred, so the button removes the
			// star; otherwise it stars every checked message. Example: three rows selected, two
			// starred, so it stars all three.
			case R.id.longClickFlag:
				if(isAllFlaged){
					List<Message> msgs = getCheckedMessages();
					List<Long> ids = new ArrayList<Long>();
					for (Message msg : msgs) {
						ids.add(msg.getId());
					}
					mController.setFlag(mAccount, ids, Flag.FLAGGED, false);
				}else{
					List<Message> msgs = getCheckedMessages();
					List<Long> ids = new ArrayList<Long>();
					for (Message msg : msgs) {
						ids.add(msg.getId());
					}
					mController.setFlag(mAccount, ids, Flag.FLAGGED, true);
				}
				
				break;

			// Same toggle for read state: with isAllReaded true the messages become unread,
			// otherwise read. Example: three selected, one unread, so isAllReaded is false and
			// SEEN is set to true.
			case R.id.longClickRead:
				List<Message> msgs = getCheckedMessages();
				
				List<Long> ids = new ArrayList<Long>();
				for (Message msg : msgs) {
					ids.add(msg.getId());
				}
				mController.setFlag(mAccount, ids, Flag.SEEN, !isAllReaded);
				break;
				
			// Hands the messages to onMove, which stores them in mActiveMessages and asks the host
			// to pick a destination folder.
			case R.id.longClickMove:
				 List<Message> moveMsgsList = getCheckedMessages();
				 onMove(moveMsgsList);
				 isSelected = true;
				 
				break;
			// Deletes only when something resolved. The count is zeroed and the adapter
			// invalidated before setSelectionState(false) below clears the set and restores the
			// normal title bar.
			case R.id.longClickDelete:
				Log.d(TAG,"longClickDelete");
				List<Message> msgsList = getCheckedMessages();
				EvtLogUtil.writeLogToFile("onClick", "onDelete","");
				if(msgsList != null && msgsList.size() > 0){
					onDelete(msgsList);
				}
				mSelectedCount = 0 ;
				mAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
			//底部按钮消失
			if(!isSelected) {
				// Every button except move leaves selection mode here.
				setSelectionState(false);
			}else {
				isSelected = false;
			}
		}
		
	};
	
	/**
	 * Row clicks fall into three cases: the footer loads more, the ad header opens the banner
	 * page, and a normal row only toggles its checkbox while selection mode is active. Opening a
	 * message is handled by the swipe listener's onClickFrontView.
	 */
	AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

			// Index of the action-bar title option; load-more is honoured only when it is 0, the
			// same condition under which showFooterView offers load-more.
			int isRead = mAccounts.mActionBarView.getmCurrentTitlteAccountClickIndex();
            if (view == mFooterView && 0 == isRead) {
                if (SlideMessageListFragment.this.isFooterEnable) {
                    // A manual search has no folder to page through, so footer taps are ignored
                    // for it.
                    if (mCurrentFolder != null && !mSearch.isManualSearch()) {
                        /*
                         * Re-use the existing {@link ActivityListener} to prevent passing
                         * {@link MessagingListener}.
                         */
                        if (mAllAccounts) {
                            // In all-accounts mode every account loads more of mFolderName through
                            // the shared listener.
                            for (String accountUuid : mAccountUuids) {
                                Account account = mPreferences
                                        .getAccount(accountUuid);
                                mController.loadMoreMessages(account,
                                        mFolderName, mListener);
                            }
                        } else {
                            mController.loadMoreMessages(mAccount,
                                    mFolderName, mListener);
                        }
                    }
                    // Disables further footer taps until a later showFooterView(true, ...) call
                    // re-enables them; this stops repeat requests while one is running.
                    SlideMessageListFragment.this.isFooterEnable = false;
                    updateFooterBackground(isFooterEnable);
                }

            } else if(view == mHeaderView){
            	// The header view exists only after getAdInfo added the banner.
            	actionToWebView();
            } else {
                // A null cursor means the position has no row behind it, so nothing is toggled.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // 添加判断，当cursor为null 不执行任务
                if (cursor != null) {
                    // ...and we're in selection mode...
                    if ((mSelectedCount > 0)) {
                        // ...toggle the checkbox
                        toggleMessageSelect(position);
                    }
                }
            }
        }
    };

    /**
     * Bundle keys for the selected unique ids, the active message reference and the list scroll
     * state.
     */
    private static final String STATE_SELECTED_MESSAGES = "selectedMessages";
    private static final String STATE_ACTIVE_MESSAGE = "activeMessage";
    private static final String STATE_MESSAGE_LIST = "listState";

    /**
     * Created in createCacheBroadcastReceiver, registered in onResume and unregistered in onPause
     * through mLocalBroadcastManager.
     */
    private BroadcastReceiver mCacheBroadcastReceiver;
    private IntentFilter mCacheIntentFilter;
    /**
     * Scroll state captured in onDestroyView or restored from a bundle. restoreListPosition
     * consumes it once, after every loader has delivered.
     */
    private Parcelable mSavedListState;
   
    /**
     * Selection-mode bar holding the four buttons; toggleMessageSelect shows it and
     * setSelectionState(false) hides it.
     */
    private View mLongClickBottomBar;
    private Button mLongClickDelete,mLongClickMove,mLongClickFlag,mLongClickRead;

    private Preferences mPreferences;
    private ActionBar mActionBar;
    /**支持action mode*/
    private CustomSelectActionView mActionModeView;
    /**
     * Only carried through onSaveInstanceState and restoreInstanceState.
     */
    private MessageReference mActiveMessage;
    /**
     * Relevant messages for the current context when we have to remember the chosen messages
     * between user interactions (e.g. selecting a folder for move operation).
     */
    public List<Message> mActiveMessages;
    
    /**
     * Slide-to-open view; hidden on resume, on refresh and whenever selection mode starts or ends.
     */
    private SlideOpenMailView mSlideOpenMailView;
    /**
     * True when the search names the all-accounts sentinel and more than one account exists.
     * Several paths then loop over every account.
     */
    private boolean mAllAccounts;
    /**
     * Serialises sync callbacks onto the main thread; see MessageListHandler for the message
     * codes.
     */
    private MessageListHandler mHandler = new MessageListHandler();

	/**
	 * Set by onActivityCreated right after the loaders start, so that the first refresh() call
	 * only clears it instead of restarting a loader that is already loading.
	 */
	private boolean mLoaderJustInitialized = true;
    private Account mAccount;
    private String[] mAccountUuids;
    private int mPreviewLines = 0;
    /**
     * Server-type value of mAccount captured at refresh time; searchAccountOurServerSucceed
     * compares it with the new value to spot a change from unknown (0).
     */
    private int mPreIsOurServerState = 0;
    /**
     * Counts messages, not rows: in a threaded list a selected row adds its thread count. Example:
     * rows with thread counts 3 and 1 give 4.
     */
    private int mSelectedCount = 0 ;
    /**
     * Holds unique ids read from mUniqueIdColumn, so ids stay distinct even across merged account
     * cursors.
     */
    public Set<Long> mSelected = new HashSet<Long>();
    /**
     * Both flags are recomputed in toggleMessageSelectWithAdapterPosition by comparing the flagged
     * and read counters with mSelected.size(); they drive the bottom-bar labels and the direction
     * of the batch flag and read actions.
     */
    private boolean isAllFlaged = true ;
    private boolean isAllReaded = true ;
    private SmoothProgressBar mSmoothProgressBar;
    private Context mContext;
    /**
     * Column 0 of a single loader cursor, or the "_id" column that MergeCursorWithUniqueId
     * provides when several cursors are merged.
     */
    private int mUniqueIdColumn;
    /**
     * One slot per loader id, filled by onLoadFinished. A slot's valid flag stays false until that
     * loader reports.
     */
    private Cursor[] mCursors;
    private boolean[] mCursorValid ;
    private boolean mIsThreadedList;
    // 下拉刷新层对象
    private PullToRefreshLayout mPullToRefreshLayout;
	/* 上拉ListView */
	public SwipePullListView mListView;
	/**
	 * Makes the label check in onLoadFinished run once per folder; setCurrentFolder sets it again.
	 */
	private boolean isCommitSure = true;
    
    /**
     * Numbers of selected rows that are flagged or read, kept in step with mSelected on each
     * toggle and zeroed when selection ends.
     */
    private int selectFlagedCount = 0 ;
    private int selectReadedCount = 0 ;

	/**
	 * Set from the arguments and never null afterwards in normal use; onCreateLoader, updateForMe
	 * and refresh read its conditions and folder names.
	 */
	private LocalSearch mSearch = null;
    
    /** 打开通知指定邮件的广播监听 */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        
        // Handles the broadcast registered in onResume: it looks for the row whose uid equals
        // notifyUid, opens it as a thread when its thread count is above 1 or as a single message
        // otherwise, then unregisters itself. An exception only clears notifyUid.
        @Override
        public void onReceive(Context context,Intent intent) {
            try {
                if (LibCommon.isSuNingMailType() && notifyUid != null && !notifyUid.equals("")) {
					for(int i=0;i<mAdapter.getCount();i++){
						// i is always inside the adapter range here, so listViewToAdapterPosition
						// returns it unchanged.
						Cursor cursor_ = (Cursor) mAdapter.getItem(listViewToAdapterPosition(i));
						String uid = cursor_.getString(MessageQuery.UID_COLUMN);
						if(!uid.equals(notifyUid))continue;
						if(cursor_.getInt(MessageQuery.THREAD_COUNT_COLUMN) > 1)mFragmentListener.showThread(getReferenceForPosition(i));
						else openMessageAtPosition(i);
						notifyUid = null;
						break;
					}
                    // Unregisters even when no row matched, so the receiver fires at most once per
                    // registration.
                    mContext.unregisterReceiver(myReceiver);
                    return;
                }
			} catch (Exception e) {
				notifyUid = null ;
			}
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Preferences must be loaded before decodeArguments, which resolves accounts through
    	// mPreferences.
    	mPreferences = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
        mContext =  getActivity();
        mPreviewLines = ThinkMailSDKManager.messageListPreviewLines();
        mActionBar = getSherlockActivity().getSupportActionBar() ;
        
        // Restores the selection, scroll state and active message before the arguments are
        // decoded; the list itself is restored later from onLoadFinished.
        restoreInstanceState(savedInstanceState);
        
        // The ad control must exist before decodeArguments schedules getAdInfo, which returns at
        // once when control is null.
        control = AdManagerControl.getInstance(mContext);

        // Sets mSearch, mAccount, mAccountUuids, the folder and the controller; onActivityCreated
        // relies on all of them.
        decodeArguments();

        // Uses the application context, so the local broadcast manager outlives this fragment's
        // activity.
        createCacheBroadcastReceiver(ThinkMailSDKManager.instance.getApplication());
        
    }
    
    /**
	 * 接收发送邮件的状态回调
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SendMailEvent event) {
		// Follows the state of an outgoing mail: the progress bar is shown while sending and
		// hidden with a toast on success or failure. Events arrive only between onStart and
		// onStop, where the EventBus registration lives.
		LogUtil.i(TAG, "recieved send mail state");
		switch (event.getState()) {
		case SendMailEvent.STATE_SENDING:
			if (mSmoothProgressBar != null) {
				mSmoothProgressBar.setVisibility(View.VISIBLE);
			}
			break;
		case SendMailEvent.STATE_FAILED:
			if (mSmoothProgressBar != null) {
				mSmoothProgressBar.setVisibility(View.GONE);
			}
			Toast.makeText(getActivity(), R.string.send_fail, Toast.LENGTH_SHORT).show();
			break;
		case SendMailEvent.STATE_SUCCESS:
			if (mSmoothProgressBar != null) {
				mSmoothProgressBar.setVisibility(View.GONE);
			}
			Toast.makeText(getActivity(), R.string.send_success, Toast.LENGTH_SHORT).show();

			break;
		default:
			break;
		}

	}
    
    @Override
    public void onStart() {
    	super.onStart();
		// Paired with the unregister in onStop so the fragment never receives events while
		// stopped.
		EventBus.getDefault().register(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	EventBus.getDefault().unregister(this);
    }
    
    /**
     * Type 1 puts the account action-bar view back, for instance after selection mode replaced it
     * with mActionModeView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TabBottomEvent event) {
    	LogUtil.i(TAG, " ------------  onMessageEvent is showing   ------------");
		if(event.getType() == 1 && mAccounts != null && mActionBar != null) {
			  mActionBar.setCustomView(mAccounts.mActionBarView);
		}
	}
    
    /**
     * The hosting activity, set in onAttach; many paths call it without a null check.
     */
    private MessageListFragmentListener mFragmentListener;
    /**
     * Set only when the host is an Accounts activity. Footer, long-click and selection code read
     * its action-bar view and bottom layout.
     */
    private Accounts mAccounts;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof test keeps mAccounts null for other hosts instead of throwing.
        if(getActivity() instanceof Accounts){
        	mAccounts = (Accounts)getActivity();
        }
        // A host that does not implement the listener leaves mFragmentListener null because the
        // ClassCastException is swallowed.
        try {
			mFragmentListener = (MessageListFragmentListener) activity;
		} catch (Exception e) {
		}
    }


    /**
     * Builds the layout in a fixed order: initializePullToRefresh finds mListView and the buttons
     * that initializeLayout then configures. mInflater is kept because setEmptyView and
     * getFooterView inflate later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;

		View view = inflater.inflate(R.layout.message_list_fragment,
				container, false);

		initializePullToRefresh(inflater, view);
		initializeLayout(inflater);
		mListView.setVerticalFadingEdgeEnabled(false);
		// Queues a manual refresh through mHandler, so it runs after the view is attached.
		if (shouldLoadMailOnCreate) {
			mHandler.startManualRefreshing();
		}
		return view;

	}

	@Override
	public void onDestroyView() {
		try {
			// Captures scroll state while the list still exists; saveListState prefers this copy
			// because the view may be gone when the bundle is written.
			mSavedListState = mListView.onSaveInstanceState();
		} catch (Exception e) {
		}
		super.onDestroyView();
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the selection, the scroll state and the active message so that
        // restoreInstanceState can rebuild them in onCreate.
        saveSelectedMessages(outState);
        saveListState(outState);
        outState.putParcelable(STATE_ACTIVE_MESSAGE, mActiveMessage);
    }
    
    private void saveListState(Bundle outState) {
        // A state captured in onDestroyView wins over asking the list, which may already be
        // detached.
        if (mSavedListState != null) {
            // The list state was already saved e.g. in  onDestroyView()
            outState.putParcelable(STATE_MESSAGE_LIST, mSavedListState);
        } else if (mListView != null) {
            outState.putParcelable(STATE_MESSAGE_LIST, mListView.onSaveInstanceState());
        }
    }
    
    /**
     * A Bundle cannot hold a Set<Long>, so the ids are copied into a long[]; example: the set {5,
     * 9} becomes [5, 9] in iteration order.
     */
    private void saveSelectedMessages(Bundle outState) {
        // build long[] from Set<Long>
        long[] selected = new long[mSelected.size()];
        int i = 0;
        for (Long id : mSelected) {
            selected[i++] = id;
        }
        outState.putLongArray(STATE_SELECTED_MESSAGES, selected);
    }
    
    private void restoreInstanceState(Bundle savedInstanceState) {
        // Nothing to restore on a first creation.
        if (savedInstanceState == null) return;
        restoreSelectedMessages(savedInstanceState);
        mSavedListState = savedInstanceState.getParcelable(STATE_MESSAGE_LIST);
        mActiveMessage = savedInstanceState.getParcelable(STATE_ACTIVE_MESSAGE);
    }
    
    /**
     * Adds the saved ids to the existing set instead of replacing it.
     */
    private void restoreSelectedMessages(Bundle savedInstanceState) {
        long[] selected = savedInstanceState.getLongArray(STATE_SELECTED_MESSAGES);
        for (long id : selected) {
        	mSelected.add(id);
        }
    }

    /**
     * Requires decodeArguments to have run. The adapter is built first, then one loader per
     * account uuid is restarted with id i, and each slot is marked not yet valid. Example: two
     * accounts start loaders 0 and 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeMessageList();

        // Tells the next refresh() call that loaders were just started, so it does not restart
        // them again.
        mLoaderJustInitialized = true;

        LoaderManager loaderManager = getLoaderManager();
        if (mAccountUuids != null){
            int len = mAccountUuids.length;
	        mCursors = new Cursor[len];
	        mCursorValid = new boolean[len];
	        for (int i = 0; i < len; i++) {
	            // Shows the loading layout until onLoadFinished decides between the list and the
	            // empty view.
	            setEmptyView(true);
	        	loaderManager.restartLoader(i, null, this);
	            mCursorValid[i] = false;
	        }
        }
    }

    /**
     * Needs mCurrentFolder to be non-null because the adapter is built from the folder's type and
     * id. The footer is added before setAdapter, the order older ListView versions require, and
     * initially shows the local message count.
     */
    public void initializeMessageList() {
    	if(this.mFolderName != null){
    		this.mCurrentFolder = getFolder(this.mFolderName, this.mAccount);
    	}
        this.mAdapter = new MessageListAdapter(this,
        		this.mIsThreadedList, this.mCurrentFolder.folder.getType(), this.mCurrentFolder.folder.getId());
        mListView.addFooterView(getFooterView(mListView));
        mListView.setAdapter(mAdapter);
		// -1 makes showFooterView read the count from the current folder instead of from a cursor.
		showFooterView(false, -1);

	}
 
    /**
     * Inflates the banner header once and keeps it; getAdInfo adds it to the list only when the
     * list has no header yet.
     */
    private View getHeadView(ViewGroup viewGroup){
    	if(mHeaderView == null){
			mHeaderView = mInflater.inflate(R.layout.ad_banner_layout, viewGroup,
					false);
			mHeaderView.setId(R.id.adBannerLayout);
			adImageView = (ImageView)mHeaderView.findViewById(R.id.adImageView);
    	}
    	return mHeaderView;    	
    }
    
    /**
     * Inflates the footer once and tags it with a FooterViewHolder, which updateFooter and the
     * sync callbacks use to change its text and colour.
     */
    private View getFooterView(ViewGroup viewGroup){
    	
    	if(mFooterView == null){
			mFooterView = mInflater.inflate(R.layout.message_list_item_footer,
					viewGroup, false);

			mFooterView.setId(R.id.ll_footer_view);
			FooterViewHolder holder = new FooterViewHolder();
			holder.main = (TextView) mFooterView .findViewById(R.id.main_text);
			mFooterView.setTag(holder);
    	}
    	return mFooterView;    	
    }
    /**
     * Points at the "toast_time" preferences once synchronizeMailboxFailed has run; onDestroy
     * drops the reference.
     */
    SharedPreferences toastPrefs ;

	@Override
	public void onDestroy() {
        if(toastPrefs != null){
        	toastPrefs.edit().clear();
        	toastPrefs = null ;
        }
		super.onDestroy();
	}

	/**
	 * Reads the bundle set by newInstance.
	 */
	public void decodeArguments(){
		Bundle args = getArguments();
		decodeWithArguments(args);
	}
	
	/**
	 * Can be called again with new arguments; when the adapter already exists, the subscription
	 * flag is re-applied to it and swiping is unlocked when the flag is false. The account uuids
	 * in the search pick between single-account and all-accounts mode, and the controller is
	 * created only when an account was resolved.
	 */
	public void decodeWithArguments(Bundle args){
		isFromWelcomePage = args.getBoolean("isFromWelcomePage", false);
    	shouldLoadMailOnCreate = args.getBoolean("shouldLoadMailOnCreate");
    	if(args != null){
			if(mAdapter !=null){
				isShowSubscrible = args.getBoolean("isShowSubscrible", true);
				mAdapter.setShowSubscrible(isShowSubscrible);
				if(!isShowSubscrible){
					mListView.getSwipeListViewTouchListener().setIsCanNotSwpe(false);
				}
			}
	    	this.mSearch = (LocalSearch) args.getParcelable(ARG_SEARCH);
			final String[] accountUuids = mSearch.getAccountUuids();
			
			// A single real uuid selects that account; its first search folder, if any, becomes
			// the current folder.
			if (accountUuids.length == 1 && !accountUuids[0].equals("allAccounts")) {
				mAllAccounts = false;
				mAccount = mPreferences.getAccount(accountUuids[0]);
				if (mSearch.getFolderNames().size() >= 1) {
					mFolderName = mSearch.getFolderNames().get(0);
					mCurrentFolder = getFolder(mFolderName, mAccount);
				}
				mAccountUuids = new String[] { 
						mAccount.getUuid() 
					};
			} else if (accountUuids.length == 1 && accountUuids[0].equals("allAccounts")) {
				// The all-accounts sentinel uses the current account's auto-expand folder and
				// collects every account uuid so that each one gets a loader.
				mAllAccounts = true;
				mIsThreadedList = false ;
				mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
				mFolderName = mAccount.getAutoExpandFolderName();
				mCurrentFolder = getFolder(mFolderName, mAccount);
				Account[] accounts = mPreferences.getAccounts();
				mAccountUuids = new String[accounts.length];
				
				for(int i=0, len=accounts.length; i < len; i++){
					mAccountUuids[i] = accounts[i].getUuid();
				}
				
				// With exactly one account configured, the sentinel falls back to single-account
				// mode for that account; with more, mAccount stays null and the loops over
				// accounts are used instead.
				if(mAccountUuids.length == 1){
					mAllAccounts = false ;
					mAccount = accounts[0];
				}else{
					mAccount = null;
				}
			}
	
			// Threading applies only to the inbox, using the same rule as setCurrentFolder.
			if(mFolderName != null &&  mAccount != null && mAccount.getInboxFolderName().equalsIgnoreCase(mFolderName)){
				this.mIsThreadedList = LibCommon.getThreadMode(ThinkMailSDKManager.instance.getApplication());
			}else{
				this.mIsThreadedList = false ;
			} 
			if(mAccount != null){
				mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
			}
			 // Schedules the ad banner request even when the account could not be resolved;
			 // getAdInfo works from the current account instead.
			 doGetAdInfo();
    	}
	}
	
	
	private void doGetAdInfo(){
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper, which is the main thread when
		// called from onCreate, so getAdInfo starts there 2000 ms later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getAdInfo();
			}
		}, 2000);
	}
	
	/**
	 * Returns early when the control, preferences or current account is missing. The response
	 * callback stores adUrl and, when the activity status is 1, allows the banner and adds the
	 * header at most once, on the UI thread and only for the inbox.
	 */
	private void getAdInfo() {
		if (control == null)return;
		Preferences mPreferences =  Preferences.getPreferences(mContext);
		if (null == mPreferences)return;
		final Account account = mPreferences.getCurrentAccount();
		if(account == null)return;
		control.requestAdInfoSuccess(mContext, account,
				new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						BaseRequestControl.Result result = (BaseRequestControl.Result) data;
						if (result.isSuc()) {
							final AdInfoBean bean = (AdInfoBean) result.getData();
							if (bean != null) {
								adUrl = buildAdUrl(account,
										bean.getPicIconUrl());
								if (bean.getActivityStatus() == 1) {
									isServerAllowShowBanner = true;
									// The header is added only when isShowAdBanner holds, the list
									// exists and no header is present, so repeated responses never
									// stack banners.
									if (!isShowAdBanner() || mListView == null || mListView.getHeaderViewsCount() > 0) {
										return;
									}
									final Activity activity = getActivity();
									if (activity == null) {
										return;
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mListView.addHeaderView(getHeadView(mListView)) ;
											adImageView.setImageBitmap(UICommon.base64ToBitmap(bean.getPicIcon()));
											// Opens the ad page on its own only for a launch from
											// the welcome page when the banner has never been
											// clicked before.
											if (isFromWelcomePage && !ThinkMailAppSetting.getInstance(mContext).getFirstClickAdBanner()) {
												actionToWebView();
											}
										}
									});
								} else {
									isServerAllowShowBanner = false;
								}
							}
					}
				}
			});
	  }
	 
	
	/**
	 * Does nothing when buildAdUrl returned null or empty.
	 */
	private void actionToWebView(){
		if (!android.text.TextUtils.isEmpty(adUrl) ) {
			AdWebViewActivity.actionAdWebViewActivity(getActivity(), adUrl);
		}
	}

	private String buildAdUrl(Account account, String mPicIconUrl) {
		if (android.text.TextUtils.isEmpty(mPicIconUrl) || account == null)return null;
		URI uri = null;
		String url = null;
		try {
			// A URISyntaxException leaves uri null, which makes the method return null.
			uri = new URI(account.getStoreUri().split("::::")[0]);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		if (uri != null) {
			url = ("https".equalsIgnoreCase(uri.getScheme()) ? "https://" : "http://") + uri.getRawAuthority() + mPicIconUrl;
			String sid = LibCommon.buildHttpSid(mContext, account.getEmail());

			if (!TextUtils.isEmpty(sid)) {
				url += "?sid=" + sid;
				String  cookie = LibCommon.getLoginInfo(account, mContext).get("cookie");
				if(!TextUtils.isEmpty(cookie)) {
					cookie = cookie.replace("RMKEY=", "");
					url += "&rmkey=" + cookie;
					return url;
				} 
			}
		}
		return null;
	}

	private void createCacheBroadcastReceiver(Context appContext) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        mCacheBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // The action string that the local broadcasts must carry to reach mCacheBroadcastReceiver.
        mCacheIntentFilter = new IntentFilter("EmailProviderCache.ACTION_CACHE_UPDATED");
    }

	/**
	 * Created lazily in several places from mAccount; in all-accounts mode with several accounts
	 * it stays null until onResume creates it.
	 */
	private IMessagingController mController;

	private LocalBroadcastManager mLocalBroadcastManager;


    /**
     * Chooses between the capability checks and controller calls used by checkCopyOrMovePossible
     * and copyOrMove.
     */
    public enum FolderOperation {
        COPY, MOVE
    }
    
	/**
	 * Finds the list, buttons, slide view, progress bar and pull layout, then wires them.
	 * Pull-to-refresh starts disabled; onLoadFinished enables it through isManuPullSupported once
	 * data is known.
	 */
	private void initializePullToRefresh(LayoutInflater inflater, View layout) {
		mListView = (SwipePullListView)layout.findViewById(R.id.message_list);
		mLongClickFlag = (Button)layout.findViewById(R.id.longClickFlag);
		mLongClickRead = (Button)layout.findViewById(R.id.longClickRead);
		mLongClickMove = (Button)layout.findViewById(R.id.longClickMove);
		mLongClickDelete = (Button)layout.findViewById(R.id.longClickDelete);


		// All four buttons share mOnClickListener, which switches on the view id.
		mLongClickFlag.setOnClickListener(mOnClickListener);
		mLongClickRead.setOnClickListener(mOnClickListener);
		mLongClickMove.setOnClickListener(mOnClickListener);
		mLongClickDelete.setOnClickListener(mOnClickListener);

        mSlideOpenMailView = (SlideOpenMailView)layout.findViewById(R.id.SlideOpenMailView);
        // Lets the slide view post the compose codes to updateHandler.
        mSlideOpenMailView.setMainHandler(updateHandler);
        mSlideOpenMailView.setVisibility(View.GONE);
		// Now find the PullToRefreshLayout to setup
		mPullToRefreshLayout = (PullToRefreshLayout)layout.findViewById(R.id.ptr_layout);

		mSmoothProgressBar = (SmoothProgressBar)layout.findViewById(R.id.smoothPressBar);
		
		mSmoothProgressBar.setSmoothProgressDrawableColor(getResources().getColor(R.color.default_progress_bar_color));
		// Both the empty view and the list are pullable, so a pull works whether or not there are
		// rows.
		ActionBarPullToRefresh.from(getActivity())
		  // Mark the empty view and the list as pullable
		  .theseChildrenArePullable(R.id.pull_empty_view, R.id.message_list)
		  .options(Options.create()
				  .headerTransformer(new SwipeListHeaderTransformer())
				  .build())
		  // Set the OnRefreshListener
		  .listener(new OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				onRefreshAction();
			}
		  })
		  // Finally commit the setup to our PullToRefreshLayout
		  .setup(mPullToRefreshLayout);
		
		setSmoothProgressBarTopMargin();
		setPullToRefreshEnabled(false);
		mLongClickBottomBar = layout.findViewById(R.id.longClickBottomBar);
		mPullEmptyView = (LinearLayout)layout.findViewById(R.id.pull_empty_view);
		setEmptyView(true);
		mListView.getSwipeListViewTouchListener().setIsCanNotSwpe(false);
		// Before each touch, decides whether this row may be swiped. Only the inbox with threads
		// and subscription shown is affected: a row whose thread root column is 0 gets
		// setIsCanNotSwpe(true), any other root gets false.
		mListView.setOnTouchItemListener(new SwipePullListView.OnTouchItemListener(){
			@Override
			public void onTouchItem(int position) {
				// Reads thread mode from storage on every touch, so a change elsewhere takes
				// effect without rebuilding the list.
				boolean isThreadMode = LibCommon.getThreadMode(mContext);
				try{
	            	// Any exception, such as a position outside the current cursor, leaves the
	            	// swipe flag as it was.
	            	if(listViewToAdapterPosition(position) != -1 && getCurrentFolder().equals("INBOX") && isShowSubscrible && isThreadMode){
	            		// thread root of the touched item
	            		int cout = (int) ((Cursor) mAdapter.getItem(position))
								.getLong(MessageQuery.THREAD_ROOT_COLUMN);
						if(cout == 0){
							mListView.getSwipeListViewTouchListener().setIsCanNotSwpe(true);
						}else{
							mListView.getSwipeListViewTouchListener().setIsCanNotSwpe(false);
						}
	            	}
        		}catch (Exception e){
        		}
				
			}
			
		});
	}
	
	/**
	 * Pulls the progress bar up so that its stroke lines up with the top edge. The bar is measured
	 * unconstrained, then half of the height beyond the stroke width becomes a negative top
	 * margin. Example: height 20 px and stroke 4 px give a margin of 8, so topMargin is -8.
	 */
	private void setSmoothProgressBarTopMargin() {
		mSmoothProgressBar.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int height = mSmoothProgressBar.getMeasuredHeight();
		int margin = (int) (0.5 * (height - getResources()
				.getDimensionPixelSize(R.dimen.spb_default_stroke_width)));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSmoothProgressBar
				.getLayoutParams();
		params.topMargin = -margin;
		mSmoothProgressBar.setLayoutParams(params);
	}

	/**
	 * Pull-to-refresh entry point, also used by manual refresh. It hides the slide view, shows
	 * progress, records the server type, asks the controller to detect it while it is still 0 in
	 * single-account mode, then starts the sync and reports the receive statistic. mAccount is
	 * dereferenced, so a resolved account is needed.
	 */
	private void onRefreshAction() {
        mSlideOpenMailView.setVisibility(View.GONE);//下拉时候滑动打开消失
        mSmoothProgressBar.setVisibility(View.VISIBLE);
        // Saved so that searchAccountOurServerSucceed can tell whether the server type was unknown
        // before this refresh.
        mPreIsOurServerState = mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
        if (!mAllAccounts && mAccount.isOurServer(Preferences
                .getPreferences(ThinkMailSDKManager.instance.getApplication())) == 0) {
            mController.updateAccountIsOurServer(mAccount, mListener);
        }
        try{
            EvtLogUtil.writeLogToFile("onRefreshAction", "start", "email:"+mAccount.getEmail()+"/foldername:"+mFolderName);
        }catch (Exception ext){
        }
        
		// Sets synchronizeMailFlag and starts the controller sync whose callbacks drive the
		// progress bar and footer.
		checkMail();
        
		DataStatisticsManager.getInstance().reportDataStatisticsToServer(mContext, "RECEIVERMAIL");
	}

    /**
     * Replaces the content of the pull empty view with the loading layout or the no-mail layout.
     * removeAllViews keeps exactly one child, however often this is called.
     */
    public void setEmptyView(boolean isLoading){
    	View viewEmpty = null;
        if (isLoading) {
            viewEmpty = mInflater.inflate(R.layout.message_list_loading, null);
        } else {
			if (mCurrentFolder != null && mCurrentFolder.name != null && !mCurrentFolder.name.equals("VIP_FOLDER")) {
				viewEmpty = mInflater.inflate(R.layout.empty_no_email_layout,
						null);
			} else {
				viewEmpty = mInflater.inflate(R.layout.empty_no_email_layout,
						null);
			}
        }
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    	lp.gravity = Gravity.CENTER;
    	mPullEmptyView.removeAllViews();
    	mPullEmptyView.addView(viewEmpty,lp);
    }
    
	/**
	 * Enables or disables the pull gesture on the whole layout.
	 */
	private void setPullToRefreshEnabled(boolean enable) {
		this.mPullToRefreshLayout.setEnabled(enable);
	}
	
	/**
	 * Configures the list for left-swipe reveal only, binds it to the host, and sets the swipe
	 * offsets from the screen width. Example: on a 1080 px wide display the left offset is 360 px
	 * and the right offset 1080 px. A long click enters batch mode and toggles the pressed row.
	 */
	private void initializeLayout(LayoutInflater inflater) {
		mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mListView.setLongClickable(true);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOnItemClickListener(OnItemClickListener);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setSelected(false);
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		mListView.setSwipeActionRight(SwipeListView.SWIPE_ACTION_NONE);
		mListView.setSwipeOpenOnLongPress(false);
		mListView.setFastScrollEnabled(false);
		
		// mFragmentListener must be set here; this is the first call on it after onAttach.
		mFragmentListener.onBindSwipListView(mListView);
		
		WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		mListView.setOffsetLeft(width/3);
		mListView.setOffsetRight(width);
		
		mListView.setSwipeListViewListener(mOnSwipeListViewListener);
		
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int listPosition,
					long id) {
				
                // Removes the banner header from the list position. Example: with the banner
                // shown, list position 3 is row 2.
                int position = listPosition - (isShowAdBanner()?1:0);
                // Selection mode starts only when the folder and the account's outbox name are
                // known; the long click is consumed in either case.
                if (mCurrentFolder != null && mCurrentFolder.name != null
                        && mAccount != null
                        && mAccount.getOutboxFolderName() != null) {
                	
                	mAccounts.setBottomLayoutVisisbale(false);
                    setBatchChoice(true);
                	toggleMessageSelect(position);
					UMStatUtil.onEvent(mContext, "UM_E_EnterMultiSelect");
                }
                return true;
			}

        });
	}
	
	/**
	 * Delegates to the list to clear its selected-row highlight.
	 */
	public void dismissSelected() {
        mListView.dismissSelected();
    }

	/**
	 * Swiping is switched off for the outbox and set back to left-swipe otherwise.
	 */
	public void setListViewEn(boolean isOUTBOX) {
		if (isOUTBOX) {
			mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
		} else {
			mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		}
	}

	/**
	 * Updates the VIP contact data for mAccount and reloads the list through refresh() when that
	 * succeeds; a failure leaves the list as it is.
	 */
	public void checkContactInfo() {
		QueryVipManager queryVipManager = new QueryVipManager(mAccount, new QueryVipManager.QueryVipManagerListener() {
			@Override
			public void onUpdateVipSucceed() {
				refresh();
			}

			@Override
			public void onUpdateVipFailed() {
			}
		}, mContext);
		queryVipManager.updateContactInfo();
	}

	BaseSwipeListViewListener mOnSwipeListViewListener = new BaseSwipeListViewListener(){

        // Closes every other opened row so that at most one row shows its back buttons.
        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);
        	try {
        		mListView.getSwipeListViewTouchListener().closeOpenedItemsExcept(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
            super.onClosed(position, fromRight);
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            super.onStartOpen(position, action, right);
        }

        // Handles a dismissed row: only the first position is used. A single-entry undo popup is
        // shown, and the delete runnable runs through the popup's delayed action. The trash and
        // the internal outbox use the permanent-delete type.
        @Override
        public void onDismiss(int[] reverseSortedPositions) {
			Log.e("test", reverseSortedPositions+"");
			
			int position = listViewToAdapterPosition(reverseSortedPositions[0]);

			try {
				// Resolved before the popup, so the runnable deletes this message even if the list
				// changes meanwhile.
				final Message message = getMessageAtPosition(position);
				final Account account = Preferences
						.getPreferences(
								ThinkMailSDKManager.instance.getApplication())
						.getCurrentAccount();

				RevocationPop pop = new RevocationPop(mContext);
				ArrayList<HashMap<String, String>> removeUids = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("uid", message.getUid());
				hashmap.put("subject", message.getSubject());
				hashmap.put("uuid", account.getUuid());
				// The thread marker tells the popup whether the entry stands for a whole thread;
				// rootid is left empty here.
				if (mIsThreadedList)
					hashmap.put("isthread", "true");
				else
					hashmap.put("isthread", "false");
				hashmap.put("rootid", "");
				removeUids.add(hashmap);

				RevocationPop.PopDelayAction action = new RevocationPop.PopDelayAction(
						"移动到收件箱",
						new Runnable() {

							@Override
							public void run() {
								onDelete(message, account);
							}
						}, removeUids);

				RevocationPop.TypeOperation typ = RevocationPop.TypeOperation.DeleteSingle;
				if (mFolderName.equals(mAccount.getTrashFolderName())
						|| mFolderName.equals("THINKMAIL_INTERNAL_OUTBOX")) {
					typ = RevocationPop.TypeOperation.DeleteSingleForver;
				}
				pop.showControlViews(getView(), action, "收件箱", typ,
						new RevocationPop.RevocationPopListener() {

							@Override
							public void onPreExecute() {
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onCancel() {
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onActionFinish() {
							}
						}, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void refreshBackView(int position, View backView) {
		}

		@Override
		public void refreshFrontHintView(View frontHintView,
				boolean isInDeleteState) {
		}

		// When a row opens, its front view loses pressed, selected and focus state so it is not
		// drawn highlighted while revealed.
		@Override
		public void refreshFrontViewDrawable(View fontView, boolean isOpen) {
			if(isOpen){
				fontView.setPressed(false);
				fontView.setSelected(false);
				fontView.setDrawingCacheEnabled(true);
				fontView.setFocusable(false);
				fontView.setSaveEnabled(false);
				fontView.requestLayout();
				fontView.refreshDrawableState();
			}
		}

		// Handles a tap on a back-view button of a swiped row. It closes the row, converts the
		// position (minus the banner) to an adapter position, and runs the button's action. A 200
		// ms delayed notify redraws the list afterwards.
		@Override
        public void onClickBackView(final int position, int right) {
            mListView.requestFocus();
            mListView.getSwipeListViewTouchListener().closeOpenedItems();
            
            int itemId = mListView.getSwipeItemViewId(right);
            mListView.getSwipeItemViewTag(right);
            // p is -1 when the row is outside the adapter; most branches check for that before
            // reading the cursor.
            final int p = listViewToAdapterPosition(position - (isShowAdBanner() ? 1 : 0));
            
            //查询当前邮件夹，如果是发件箱，只允许单项模式的删除功能
            if((mFolderName.equals("") || !mFolderName.equals("THINKMAIL_INTERNAL_OUTBOX")) || (right == 4)){
            // Outside the internal outbox every button is handled; inside it only the button
            // reported with right == 4 is.
            switch (itemId) {
                case R.id.moreBtn: {
                	LayoutInflater inflater = (LayoutInflater) getActivity()
                			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                	View contentView = inflater.inflate(R.layout.window_mail_touch_more_layout, null);
                	final PopupWindow popupWindow = new PopupWindow(contentView,
                			ViewGroup.LayoutParams.MATCH_PARENT,
                			ViewGroup.LayoutParams.WRAP_CONTENT);
                	popupWindow.setBackgroundDrawable(new BitmapDrawable());
                	popupWindow.setOutsideTouchable(true);
                	popupWindow.setFocusable(true);
                	WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                	lp.alpha = 0.8f;
                	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                	getActivity().getWindow().setAttributes(lp);
                	final Cursor moreCursor = (Cursor) mAdapter.getItem(p);
                	boolean isStared = moreCursor.getInt(MessageQuery.FLAGGED_COLUMN) == 1;
                	boolean isFlagComplete = moreCursor.getInt(MessageQuery.TODO) == 1;
                	boolean read = moreCursor.getInt(MessageQuery.READ_COLUMN) == 1;
                	TextView unreadText = (TextView) contentView.findViewById(R.id.unreadText);
                	TextView starText = (TextView) contentView.findViewById(R.id.starText);
                	TextView todoText = (TextView) contentView.findViewById(R.id.todoText);
                	starText.setText(isStared ? "取消星标" : "添加星标");
                	unreadText.setText(read ? "标记未读" : "标记已读");
                	todoText.setText(isFlagComplete ? "标记完成" : "设置代办");
                	// Sets alpha back to 1.0 when the popup closes, in every way it can close.
                	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                		@Override
                		public void onDismiss() {
                			WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
                			attributes.alpha = 1.0f;
                			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                			getActivity().getWindow().setAttributes(attributes);
                		}
                	});
                	RelativeLayout unreadLayout = (RelativeLayout) contentView.findViewById(R.id.unreadLayout);
                	unreadLayout.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			popupWindow.dismiss();
                			MobclickAgent.onEvent(mContext, "UM_E_OptMarkReadUnRead");
                			// The read state is read again at click time rather than reused from
                			// the popup, since the cursor may have changed while the popup was
                			// open.
                			if (p != -1) {
                				boolean state = ((Cursor) mAdapter.getItem(p)).getInt(MessageQuery.READ_COLUMN) == 1;
                				setFlag(p, Flag.SEEN, !state);
                			}
                		}
                	});
                	RelativeLayout starLayout = (RelativeLayout) contentView.findViewById(R.id.starLayout);
                	starLayout.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			popupWindow.dismiss();
                			MobclickAgent.onEvent(mContext, "UM_E_OptStar");
                			if (p != -1) {
                				boolean state = ((Cursor) mAdapter.getItem(p)).getInt(MessageQuery.FLAGGED_COLUMN) == 1;
                				setFlag(p, Flag.FLAGGED, !state);
                				UMStatUtil.onEvent(mContext, "UM_E_OptStar");
                			}
                		}
                	});
                	RelativeLayout toDoLayout = (RelativeLayout) contentView.findViewById(R.id.toDoLayout);
                	toDoLayout.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			popupWindow.dismiss();
                			if (p != -1) {
                				final Message message_ = getMessageAtPosition(p);
                				final Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
                				ArrayList<HashMap<String,String>> removeUids = new ArrayList<HashMap<String, String>>();
                				int todoflag = ((Cursor) mAdapter.getItem(p)).getInt(MessageQuery.TODO);
                				boolean state = false ;
                				if(todoflag == 1){
                					state = true ;
                				}
                				// Reads the thread root from the cursor captured when the popup
                				// opened.
                				int root = moreCursor.getInt(MessageQuery.THREAD_ROOT_COLUMN);
                				final ArrayList<Message> msginfos = new ArrayList<Message>();
                				msginfos.add(message_);
                				HashMap<String, String> hashmap = new HashMap<String, String>();
                				hashmap.put("uid", message_.getUid());
                				hashmap.put("subject", message_.getSubject());
                				hashmap.put("uuid",account.getUuid());
                				hashmap.put("fname", mCurrentFolder.folder.getName());
                				if(mIsThreadedList)hashmap.put("isthread", "true");
                				else hashmap.put("isthread", "false");
                				hashmap.put("rootid", "" + root);
                				try{
                					// If gathering the thread throws, msginfos keeps just the
                					// tapped message.
                					if(LibCommon.isOurHttpServer(account)){
                						LocalStore localStore = account.getLocalStore();
                						if(mIsThreadedList){
                							Message[] mthreadmessageList = localStore
                									.getMessagesInThread(
                											Long.valueOf(root),
                											mCurrentFolder.folder
                											.getName());
                							msginfos.clear();
                							for (final Message msg : mthreadmessageList) {
                								msginfos.add(msg);
                							}
                						}
                					}
                				}catch (Exception e) {
                				}
                				if(state){
                					cancelTodo(message_, removeUids,msginfos);
                				}else{
                					removeUids.add(hashmap);
                					setMsgTodo(message_, removeUids,msginfos,todoflag);
                				}
                			}
                		}
                	});
                	popupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                	break;
                }
                case R.id.toDoBtn:
                	
                	if(p != -1){
                		final Message message_ = getMessageAtPosition(p);
                		final Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
                		ArrayList<HashMap<String,String>> removeUids = new ArrayList<HashMap<String, String>>();
                		Cursor cursor = (Cursor) mAdapter.getItem(p);
                		int todoflag = cursor.getInt(MessageQuery.TODO);
                		
                		boolean state = false ;
                		
                		if(todoflag == 1){
                			state = true ;
                		}
                		
                		int root = cursor.getInt(MessageQuery.THREAD_ROOT_COLUMN);
                		
                		final ArrayList<Message> msginfos = new ArrayList<Message>();
                		msginfos.add(message_);
                		HashMap<String, String> hashmap = new HashMap<String, String>();
                        hashmap.put("uid", message_.getUid());  
                        hashmap.put("subject", message_.getSubject());
                        hashmap.put("uuid",account.getUuid());
                        hashmap.put("fname", mCurrentFolder.folder.getName());
                        if(mIsThreadedList)hashmap.put("isthread", "true");
                        else hashmap.put("isthread", "false");
                        hashmap.put("rootid", "" + root);
                        try{
                        	// Only the account's own HTTP server with a threaded list expands to
                        	// every message of the thread; any other case keeps the single
                        	// message.
                        	if(LibCommon.isOurHttpServer(account)){
		                		LocalStore localStore = account.getLocalStore();
								if(mIsThreadedList){
									Message[] mthreadmessageList = localStore
											.getMessagesInThread(
													Long.valueOf(root),
													mCurrentFolder.folder
															.getName());
									msginfos.clear();
									for (final Message msg : mthreadmessageList) {
										msginfos.add(msg);
									}
								}
                		}
                        }catch (Exception e) {
						}
                        if(state){
                        	cancelTodo(message_, removeUids,msginfos);
                        }else{
                        	removeUids.add(hashmap);
                        	setMsgTodo(message_, removeUids,msginfos,todoflag);
                        }
                        break;
                	}
                	return;
                // Flips SEEN for the row, or for its whole thread through setFlag.
                case R.id.readBtn:
                	MobclickAgent.onEvent(mContext,"UM_E_OptMarkReadUnRead");
                    if (p != -1) {
                    	Cursor cursor = (Cursor) mAdapter.getItem(p);
                    	boolean state = false;
                    	if (cursor.getInt(MessageQuery.READ_COLUMN) == 1) {
                    		state = true;
                    	}
                        setFlag(p, Flag.SEEN, !state);
                        break;
                    }
                    return;
                // Flips FLAGGED the same way; an invalid position returns before the base call.
                case R.id.flagBtn:
                	MobclickAgent.onEvent(mContext,"UM_E_OptStar");
                    if (p != -1) {
                    	Cursor cursor = (Cursor) mAdapter.getItem(p);
                    	boolean state = false;
                    	if (cursor.getInt(MessageQuery.FLAGGED_COLUMN) == 1) {
                    		state = true;
                    	}
                        setFlag(p, Flag.FLAGGED, !state);
                		UMStatUtil.onEvent(mContext, "UM_E_OptStar");
                		break;
                    }
                    return;
                // Moves through onMove, which runs the capability checks and hands the messages to
                // the host's folder chooser.
                case R.id.moveBtn:
                	MobclickAgent.onEvent(mContext,"UM_E_OptMove");
                    final Message message = getMessageAtPosition(p);
                    SlideMessageListFragment.this.onMove(message);  
            		UMStatUtil.onEvent(mContext, "UM_E_OptMove");
                    break;
                // A threaded delete gathers every message of the thread from the local store;
                // otherwise the single message goes through onDelete(message, account), which may
                // ask for confirmation first.
                case R.id.deleteBtn:
                    Cursor cursor = (Cursor) mAdapter.getItem(p);
                    int root = cursor.getInt(MessageQuery.THREAD_ROOT_COLUMN);
                    final Message message_ = getMessageAtPosition(p);
                    final Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
                    final ArrayList<Message> msginfos = new ArrayList<Message>();
            		if(mIsThreadedList){
                		try {

            				LocalStore localStore = account.getLocalStore();
            				Message[] mthreadmessageList = localStore
            						.getMessagesInThread(
            								Long.valueOf(root),
            								mCurrentFolder.folder
            										.getName());
    						msginfos.clear();
    						
    						for (final Message msg : mthreadmessageList) {
    							msginfos.add(msg);
    						}
            				EvtLogUtil.writeLogToFile("onClickBackView", "onDelete","");
            				onDelete(msginfos);
            			} catch (MessagingException me) {
            				me.printStackTrace();
            			}
            		}else{
            			onDelete(message_, mAccount);
            		}
                	
                	// Queues a dataset refresh so the row disappears as soon as the controller
                	// updates the store.
                	mHandler.notifyDatasetChanged();
					UMStatUtil.onEvent(mContext, "UM_E_OptMove");
                    break;
                default:
                    break;
            }
  
            super.onClickBackView(position, right);

            // A second refresh 200 ms later redraws rows whose swipe state the base class just
            // reset.
            mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 200);
            }

        }
        // Handles a tap on a row's front. In selection mode it toggles the row; otherwise it opens
        // the message or thread. A local placeholder in the trash that is not fully downloaded is
        // not opened: a sync starts and a warning is shown instead.
        @Override
		public void onClickFrontView(int position) {
        	// Removes the banner header from the position, as long-click does.
        	int p = position - ((isShowAdBanner())?1:0);
        	super.onClickFrontView(p);
			try {
				MobclickAgent.onEvent(mContext, "UM_E_OptDeleteByDrag");
				mListView.getSwipeListViewTouchListener().closeOpenedItems();
				Cursor cursor = (Cursor) mAdapter.getItem(listViewToAdapterPosition(p));
				if (cursor != null) {
					// ...and we're in selection mode...
					if ((mSelectedCount > 0)) {
						// ...toggle the checkbox
						toggleMessageSelect(p);
					} else {
						try {
							String folderName = mCurrentFolder.name;
							// 如果是本地垃圾箱 ，消息状态是未下载的，给出提示
							if (folderName.equals(mAccount
									.getTrashFolderName())) {
								boolean p_ = false;
								MessageReference ref = getReferenceForPosition(listViewToAdapterPosition(p));
								LocalStore localStore = mAccount.getLocalStore();
								LocalStore.LocalFolder localFolder = localStore.getFolder(folderName);
								localFolder.open(Folder.OpenMode.READ_WRITE);
								LocalStore.LocalMessage msg = localFolder.getMessage(ref.uid);

								// A placeholder is recognised by the "THINKMAILLOCAL:" uid prefix
								// together with a missing X_DOWNLOADED_FULL flag.
								if (ref.uid.startsWith("THINKMAILLOCAL:")&& msg != null&& !msg.isSet(Flag.X_DOWNLOADED_FULL)) {
									p_ = true ;
								} 

								if(p_){
									checkMail();
									UICommon.showShortToast(
											TipType.warn, 
											getString(R.string.nonsynchronoustip), Toast.LENGTH_SHORT
											);
									return ;
							    }
							}
						} catch (Exception e) {
							Debug.printStackTrace(e);
						}
						// otherwise, just open the message

						if (mIsThreadedList
								&& (cursor
										.getInt(MessageQuery.THREAD_COUNT_COLUMN) > 1)) {

							// Rows of a thread with more than one message open the thread view
							// instead of a single message.
							Account account_ = getAccountFromCursor(cursor);
							long folderId = cursor.getLong(MessageQuery.FOLDER_ID_COLUMN);
							getFolderNameById(account_, folderId);
							cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
							mFragmentListener.showThread(getReferenceForPosition(listViewToAdapterPosition(p)));
						} else {
							openMessageAtPosition(listViewToAdapterPosition(p));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
    
    protected void setMsgTodo(final Message message_,ArrayList<HashMap<String,String>> removeUids,final ArrayList<Message> msginfos,int todoflag){
    	
    	MobclickAgent.onEvent(mContext, "UM_E_OptMarkTodo");
    	
		try {
			final ArrayList<String> mids = new ArrayList<String>();
			// In a threaded list every gathered thread member is sent; otherwise only the tapped
			// message's uid.
			if (mIsThreadedList){
				for (final Message msg : msginfos) {
					mids.add(msg.getUid());
				}
			} else{
				mids.add(message_.getUid());
			}
			/**
			* 用于设置待办的开始时间，当前时间加上一天
			 */
			final long starttime = System.currentTimeMillis() + (1000 * 60 * 60 * 24);

			HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).setTaskMessages(mContext, mAccount, new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					
					BaseRequestControl.Result result = (BaseRequestControl.Result) data;
					try {
						if (result.isSuc()) {
					
							/** Http调用成功之后,数据库更新,添加日程 */
							try {
                    				LocalStore localStore = mAccount
                    						.getLocalStore();
                    				localStore.updateMessageTodoStatus(mids, 1);
							} catch (Exception e) {
								
							}
							// Starts the countdown at the number of uids; each calendar callback
							// decrements it, and the one that reaches 0 sends the final handler
							// code.
							msgcount = mids.size();

							if(LibCommon.isOpenReminder(mAccount.getEmail())){
				                for (final Message msg : msginfos) {
									final String mid = msg.getUid();
									final  String title = msg.getSubject();
									final CalendarSDK instance = CalendarSDK.getInstance(mContext); 
									final CalendarController.IAddMailEventCallback addMailEventCallback = new CalendarController.IAddMailEventCallback() {
										
										@Override
										public void onSuccess(MailEvent event) {
											try {
			                                    LocalStore localStore = mAccount.getLocalStore();
			                                    ArrayList<String> msglist = new ArrayList<String>();
			                                    msglist.add(mid);
			                                    localStore.updateMessageReminderStatus(msglist, 1);
			                                } catch (Exception e) {
			                                }
											// The guard keeps the counter from going below 0 if
											// callbacks arrive after the count was reset.
											if (msgcount > 0)msgcount--;
											if (msgcount == 0){
							            		updateHandler.sendEmptyMessage(212);
											}
										}
										
										@Override
										public void onFail(String errorCode, String errorMessage) {
							            	if (msgcount > 0)msgcount--;
							            	if (msgcount == 0){
							            		updateHandler.sendEmptyMessage(213);
							            	}
										}
									};
									
									
									final CalendarRunnable addRunnable = new CalendarRunnable() {
										@Override
										public void runImpl() {
											instance.addMailEvent(mid, title,starttime,false,false,false,addMailEventCallback);
										}
									};
									// Calendar calls go through submitRunnable, so they run one at
									// a time off the main thread.
									submitRunnable(addRunnable);
								}
							}
						} else {
							// A failed HTTP call sends the failure code without touching local
							// state.
							updateHandler.sendEmptyMessage(213);
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}

	        }, "taskFlag",1, starttime,mids);
		} catch (Exception e) {
			
		}
		// The undo popup appears only when reminders are on for the account; its runnable is
		// empty.
		if(LibCommon.isOpenReminder(mAccount.getEmail())){
			RevocationPop.PopDelayAction action = new RevocationPop.PopDelayAction("设置待办", new Runnable() {

				@Override
				public void run() {

				}
			}, removeUids);
			RevocationPop.TypeOperation typ = RevocationPop.TypeOperation.SetTodo;
			
			RevocationPop pop = new RevocationPop(mContext);
			// The popup's top offset is the action-bar height, plus a fixed extra for the listed
			// phone models, plus the status-bar height.
			int necessaryHeight = (int)ThinkMailSDKManager.instance.getApplication().getResources().getDimension(R.dimen.actionbar_height);
			
            int toastTop = 0;
            if (UICommon.phoneModels().equals("M045")
                    || UICommon.phoneModels().equals("M032")||UICommon.phoneModels().equals("M351")
                    || UICommon.phoneModels().equals("M353")||UICommon.phoneModels().equals("M040")) {
                toastTop = ThinkMailSDKManager.TOAST_MARGIN_TOP_OFFSET;
            }
            
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame gives the status-bar height.
            int statusBarHeight = frame.top;
            
			pop.showControlViews(getView(), action, "设置待办",typ, new RevocationPop.RevocationPopListener(){

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onActionFinish() {
				}
				
			}, Gravity.TOP|Gravity.FILL_HORIZONTAL, necessaryHeight+toastTop+statusBarHeight);
		}
		UMStatUtil.onEvent(mContext, "UM_E_OptTodo");
	
    }
    
    /**
     * Shared countdown of pending calendar callbacks, used by both setMsgTodo and cancelTodo; a
     * new call resets it.
     */
    private int msgcount = 0;
    
    protected void cancelTodo(final Message message_,ArrayList<HashMap<String,String>> removeUids,final ArrayList<Message> msginfos){

    	MobclickAgent.onEvent(mContext, "UM_E_OptMarkTodo");
    	
		try {
			final ArrayList<String> mids = new ArrayList<String>();
			if (mIsThreadedList) {
				for (final Message msg : msginfos) {
					mids.add(msg.getUid());
				}
			} else{
				mids.add(message_.getUid());
			}
			
			HttpMailController.getInstance(
					ThinkMailSDKManager.instance.getApplication())
					.setTaskMessages(mContext, mAccount, new Observer() {

						@Override
						public void update(Observable observable, Object data) {
							BaseRequestControl.Result result = (BaseRequestControl.Result) data;
							try {
								if (result.isSuc()) {
									/**
									 * 1.调用http接口成功之后 2.更新本地数据库
									 */
									try {
		                                LocalStore localStore = mAccount.getLocalStore();
		                                localStore.updateMessageTodoStatus(mids, 2);
		                                updateHandler.sendEmptyMessage(220);
                            		} catch (Exception e) {
									}
									// Set before the deletions are submitted so that every
									// callback counts down from the full number of uids.
									msgcount = mids.size();
									// 3.移除本地日历
									if (LibCommon.isOpenReminder(mAccount
											.getEmail())) {
										for (final String mid : mids) {
											final CalendarSDK instance = CalendarSDK
													.getInstance(mContext);
											final CalendarController.IDelMailEventCallback delMailEventCallback = new CalendarController.IDelMailEventCallback() {

												@Override
												public void onSuccess() {
													try {
					                                    LocalStore localStore = mAccount.getLocalStore();
					                                    ArrayList<String> msglist = new ArrayList<String>();
					                                    msglist.add(mid);
					                                    localStore.updateMessageReminderStatus(msglist, 0);
					                                } catch (Exception e) {
					                                }
													if (msgcount > 0)msgcount--;
													if (msgcount == 0){
									            		updateHandler.sendEmptyMessage(210);
													}
												}

												@Override
												public void onFail(
														String errorCode, String errorMessage) {
													if (msgcount > 0)msgcount--;
													if (msgcount == 0){
									            		updateHandler.sendEmptyMessage(211);
									            	}
												}
											};
											final CalendarRunnable delRunnable = new CalendarRunnable() {
												@Override
												public void runImpl() {
													instance.delMailEvent(mid,
															delMailEventCallback);
												}
											};
											submitRunnable(delRunnable);
										}
									}
								} else {
									updateHandler.sendEmptyMessage(211);
								}
							} catch (Exception e) { 
								e.printStackTrace();
							}
						}
					}, "taskFlag", 2, System.currentTimeMillis(),
					mids);

		} catch (Exception e) {

		}
		UMStatUtil.onEvent(mContext, "UM_E_OptTodo");
    }
    
    /**
	 * 执行下一步添加任务操作
	 * 
	 * @param r
	 */
	private void submitRunnable(Runnable r) {
		// Creates the executor on first use; being single-threaded, it runs calendar tasks one at
		// a time in submission order.
		if (mHttpThreadExecutor == null) {
			mHttpThreadExecutor = Executors
					.newSingleThreadExecutor(new CalendarThreadFactory());
		}
		mHttpThreadExecutor.submit(r);
	}

	/**
	 * Lazily created by submitRunnable.
	 */
	private ExecutorService mHttpThreadExecutor = null;

    /**
     * 执行同步邮件
     */
    public void checkMail() {
    	// Single-account mode syncs one folder: the VIP folder syncs INBOX instead, and for
    	// is139Server accounts also refreshes VIP contacts. The controller is created if missing,
    	// and errors are logged instead of thrown.
    	if(!mAllAccounts){
    		if(mFolderName != null && mFolderName.equals("VIP_FOLDER")){
    			if(!mAllAccounts && LibCommon.is139Server(mAccount)){
    				checkContactInfo();
    			}
				// Set before the sync so that an empty list shows the loading layout until
				// progress ends.
				synchronizeMailFlag = true ;
				try {
					if (mController == null && mAccount != null)
						mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
					mController.synchronizeMailbox(mAccount, "INBOX", mListener, null);
				} catch (Exception ex) {
					EvtLogUtil.writeExceptionToFile(ex, "[checkMail]mController:"+ mController + "//mAccount:" + mAccount + "//mListener:" + mListener);
				}
    		}else{
    			synchronizeMailFlag = true ;
    			try {
    				if (mController == null && mAccount != null)
    					mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
    				mController.synchronizeMailbox(mAccount, mFolderName, mListener, null);
    			} catch (Exception ex) {
    				EvtLogUtil.writeExceptionToFile(ex, "mController:" + mController + "//mAccount:"+ mAccount + "//mListener:" + mListener+ "//mFolderName:" + mFolderName);
    			}
    		}
    		// Sends the client version after each single-account sync request.
    		sendXClient(mAccount);
    	} else if (mAllAccounts) {
    		// All-accounts mode syncs every account's INBOX and sends the version for each.
    		Account[] accountActions = mPreferences.getAccounts();
    		if (accountActions != null) {
    			for (int i = 0; i < accountActions.length; i++) {
    				synchronizeMailFlag = true;
    				mController.synchronizeMailbox(accountActions[i],
    						"INBOX", mListener ,null);
    				sendXClient(accountActions[i]);
    			}
    		}
    	}
	}
    
    private void sendXClient(Account account){
        try {
            // Creates the controller from mAccount if needed, even when the version goes to
            // another account.
            if (mController == null && mAccount != null)
                mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
            /**只有自有服务器的邮箱才发送版本信息*/
            if (account != null &&
                    account.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) == 1) {
                // Sent only for accounts whose isOurServer value is 1.
                mController.sendXClient(account, "ThinkMail_Android", getVersionName());
            }
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "[sendXClient]mController:"+ mController + "//account:" + account);
        }
    }
    
    /**
     * 获取应用程序版本名称信息
     * @return 当前应用的版本名称
     */
    private String getVersionName() {
    	PackageManager packageManager = mContext.getPackageManager();
    	PackageInfo packInfo;
        String version = "";
		// Returns an empty string when the package lookup fails.
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	 return version;
    }

    /**
     * Resolves the row's reference, records the clicked index and lets the host open it with the
     * current folder name.
     */
    private void openMessageAtPosition(int position) {
        MessageReference ref = getReferenceForPosition(position);
        ref.clickIndex = position ;
        mFragmentListener.openMessage(ref, this.mFolderName);
    }

    /**
     * Only a bounds check against the adapter count; it does not remove the banner header, so
     * callers subtract it first. Example: with 10 rows, 9 is returned as is and 10 gives
     * INVALID_POSITION (-1).
     */
    private int listViewToAdapterPosition(int position) {
        if (position >= 0 && position < mAdapter.getCount()) {
            return position;
        }
        return AdapterView.INVALID_POSITION;
    }

    /**
     * Copies the row's columns into a MessageReference for opening. threadId is set only for a
     * threaded row with more than one message; isInThread holds the raw thread root value.
     */
    private MessageReference getReferenceForPosition(int position) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        MessageReference ref = new MessageReference();
        ref.accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
        ref.folderName = cursor.getString(MessageQuery.FOLDER_NAME_COLUMN);
        ref.uid = cursor.getString(MessageQuery.UID_COLUMN);
        ref.currentCur = position;
        // totalSize here is the number of rows in the list cursor.
        ref.totalSize = cursor.getCount();

        if (mIsThreadedList && cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN) > 1) {
            long rootid = cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
            ref.threadId = rootid + "";
        }
        ref.isInThread = (int)cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
        ref.fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
        ref.toList = cursor.getString(MessageQuery.TO_LIST_COLUMN);
        ref.ccList = cursor.getString(MessageQuery.CC_LIST_COLUMN);
        ref.subject = cursor.getString(MessageQuery.SUBJECT_COLUMN);
        ref.date = cursor.getLong(MessageQuery.DATE_COLUMN);
        ref.haveRead = cursor.getInt(MessageQuery.READ_COLUMN) == 1;
        ref.messageId = cursor.getLong(MessageQuery.ID_COLUMN);
        ref.isflag = cursor.getInt(MessageQuery.FLAGGED_COLUMN);
        ref.denyForward = cursor.getInt(MessageQuery.DENY_FORWARD) == 1 ;
        ref.isMeetting = cursor.getInt(MessageQuery.IS_MEETTING) == 1 ;
        ref.location = cursor.getString(MessageQuery.LOCATION);
        ref.startTime = cursor.getString(MessageQuery.START_TIME);
        ref.endTime = cursor.getString(MessageQuery.END_TIME);

        return ref;

    }

    /**
     * Builds references for every row so that onPause can hand the list to MessageListManager.
     * Here totalSize is the thread count, and isInThread is 1 or 0 depending on whether that count
     * exceeds 1.
     */
    public ArrayList<MessageReference> getMessageReferences() {

        ArrayList<MessageReference> messRefereIds = new ArrayList<MessageReference>();
        for (int i = 0, len = mAdapter.getCount(); i < len; i++){
        Cursor cursor = (Cursor) mAdapter.getItem(i);
        MessageReference ref = new MessageReference();
        ref.accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
        ref.folderName = cursor.getString(MessageQuery.FOLDER_NAME_COLUMN);
        ref.uid = cursor.getString(MessageQuery.UID_COLUMN);
        ref.fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
        ref.toList = cursor.getString(MessageQuery.TO_LIST_COLUMN);
        ref.ccList = cursor.getString(MessageQuery.CC_LIST_COLUMN);
        ref.subject = cursor.getString(MessageQuery.SUBJECT_COLUMN);
        ref.date = cursor.getLong(MessageQuery.DATE_COLUMN);
        ref.haveRead = cursor.getInt(MessageQuery.READ_COLUMN) == 1;

        // If reading the thread count throws, 0 is used and the row counts as a single message.
        int totalSize = 0;
        try {
            totalSize = cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN);
        } catch (Exception e) {
        }
        ref.totalSize = totalSize;
        		
		if (totalSize > 1) {
				long rootid = cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
				ref.threadId = rootid + "";
				ref.isInThread = 1;
		} else {
			ref.threadId = "0";
			ref.isInThread = 0;	
		}
		
		// currentCur is always 1 in these snapshots.
		ref.currentCur = 1 ;
            
        messRefereIds.add(ref);
        }
        return messRefereIds;
    }

	/**
	 * Enters or continues selection mode for a list position: the action bar gets mActionModeView,
	 * the title bar is hidden, the bottom bar is shown and pull-to-refresh is disabled before the
	 * row is toggled. Invalid positions are ignored.
	 */
	@SuppressLint("NewApi")
	private void toggleMessageSelect(int listViewPosition) {
        int adapterPosition = listViewToAdapterPosition(listViewPosition);
        if (adapterPosition != AdapterView.INVALID_POSITION) {
			mActionBar.setCustomView(mActionModeView);
			if (mAccounts != null) {
				mAccounts.hiddenTitleBarAllComponent();
			}
			mLongClickBottomBar.setVisibility(View.VISIBLE);
            mSlideOpenMailView.setVisibility(View.GONE);
			mPullToRefreshLayout.setEnabled(false);
			toggleMessageSelectWithAdapterPosition(adapterPosition);
			if (mActionModeView != null)
				mActionModeView.setImageDrawable(R.drawable.ic_action_back_blue_selector);
			// In the internal outbox only delete stays visible; the other buttons become INVISIBLE
			// so the delete button keeps its place.
			if(mFolderName.equals("") || !mFolderName.equals("THINKMAIL_INTERNAL_OUTBOX")){
				mLongClickFlag.setVisibility(View.VISIBLE);
				mLongClickRead.setVisibility(View.VISIBLE);
				mLongClickMove.setVisibility(View.VISIBLE);
			}else{
				//在发件箱模式底部View不显示标记为和移动按钮；
				mLongClickFlag.setVisibility(View.INVISIBLE);
				mLongClickRead.setVisibility(View.INVISIBLE);
				mLongClickMove.setVisibility(View.INVISIBLE);
			}
        }
    }

	/**
	 * Toggles one row and updates every piece of selection state. The unique id is added or
	 * removed, the flag and read counters follow, and mSelectedCount moves by the row's weight
	 * (its thread count in a threaded list, else 1). The first call creates mActionModeView and
	 * its listeners.
	 */
	public void toggleMessageSelectWithAdapterPosition(int adapterPosition) {
		Cursor cursor = (Cursor) mAdapter.getItem(adapterPosition);
		long uniqueId = cursor.getLong(mUniqueIdColumn);

        boolean isThisFlaged = cursor.getInt(MessageQuery.FLAGGED_COLUMN) == 1;
        boolean isThisReaded = cursor.getInt(MessageQuery.READ_COLUMN) == 1;

        // Read before the toggle; true means this call deselects the row.
        boolean selected = mSelected.contains(uniqueId);
        if (!selected) {
			mSelected.add(uniqueId);
			if (isThisFlaged) {
				selectFlagedCount++;
			}
			if (isThisReaded) {
				selectReadedCount++;
			}
		} else {
			mSelected.remove(uniqueId);
			if (isThisFlaged) {
				selectFlagedCount--;
			}
			if (isThisReaded) {
				selectReadedCount--;
			}
		}

		// Example: in a threaded list a row with thread count 4 weighs 4, and a row with count 0
		// or 1 weighs 1.
		int selectedCountDelta = 1;
		if (mIsThreadedList) {
			int threadCount = cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN);
			if (threadCount > 1)
				selectedCountDelta = threadCount;
		}

		if (mActionModeView != null) {
			if (mAllSelectCount != mSelectedCount) {
				mActionModeView.setSelectAllTitle(getResources()
						.getString(R.string.all_select));
			} else {
				mActionModeView.setSelectAllTitle(getResources()
						.getString(R.string.all_unselect));
			}

			// Deselecting the row that makes up the whole count ends selection mode. Example: a
			// single selected thread of 4 gives a count of 4 equal to delta, so
			// setSelectionState(false) runs; the subtraction below then gives -4, which is clamped
			// to 0.
			if (mSelectedCount == selectedCountDelta && selected) {
				setSelectionState(false);
			}
		} else {
			// The first toggle creates the action view; its select-all button toggles between
			// selecting everything and clearing, and its close button ends batch mode.
			mActionModeView = new CustomSelectActionView(mContext);
			mActionModeView.setAllSelect(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When everything is already selected (counts equal), the button clears the
					// selection and shows the host's bottom layout again.
					boolean selectState = mAllSelectCount != mSelectedCount;
					if (!selectState) {
						mAccounts.setBottomLayoutVisisbale(true);
					}
					setSelectionState(selectState);
				}
			});
			mActionModeView.setCloseAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAccounts.setBottomLayoutVisisbale(true);
                    setBatchChoice(false);
					setSelectionState(false);
				}
			});
			mActionBar.setCustomView(mActionModeView);

			if (mAccounts != null) {
				mAccounts.hiddenTitleBarAllComponent();
			}
        }

        if (selected) {
            mSelectedCount -= selectedCountDelta;
        } else {
            mSelectedCount += selectedCountDelta;
        }
        // Keeps the count at 0 or above after the subtraction that follows an early exit from
        // selection mode.
        if(mSelectedCount < 0){
        	mSelectedCount = 0;
        }
        
        // Example: 3 rows selected, 3 flagged and 2 read give isAllFlaged true and isAllReaded
        // false.
        isAllFlaged = selectFlagedCount == mSelected.size();
        isAllReaded = selectReadedCount == mSelected.size();
        
        mAdapter.notifyDataSetChanged();

		updateSlideEnable(mSelectedCount);
		updateBottomBarButtonState();
		if (mSelectedCount > 0) {
			canSwipe(false);
		} else {
			canSwipe(true);
		}
        // Tells the host the new count after every toggle.
        mFragmentListener.onSelectedChange(mSelectedCount);
        computeBatchDirection();
        // Exceptions and errors from updating the title are logged and ignored.
        try {
			updateActionModeTitle();
		} catch (Exception e) {
			LogUtil.e("test", "test");
		}catch (Error e) {
			LogUtil.e("test", "error");
		}
        computeSelectAllVisibility();
    }
	
	@SuppressLint("NewApi")
	public void updateBottomBarButtonState(){
		// Code 221 makes updateHandler repeat the pull-to-refresh setup.
		updateHandler.sendEmptyMessage(221);
		// Common.getDrawable chooses between the two colour selectors per skin; all four buttons
		// get the same one.
		mLongClickMove.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple)));
		mLongClickDelete.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple)));
		mLongClickFlag.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple)));
		mLongClickRead.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple)));
		
		// Labels show the action the next click performs: remove the star when all are starred,
		// mark unread when all are read.
		if(isAllFlaged){
			mLongClickFlag.setText("取消星标");
		}else{
			mLongClickFlag.setText("添加星标");
		}
		
		if(isAllReaded){
			mLongClickRead.setText("标记未读");
		}else{
			mLongClickRead.setText("标记已读");
		}
	}
	
	/**
	 * 重置侧滑模式
	 * @param selectedCount 当前选中的数目
	 */
	private void updateSlideEnable(int selectedCount){

		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		
	}
	
	public void canSwipe(boolean canSwpie){
		if(mListView!=null){
		}
    }
	
	/**
	 * Loads the Message behind an adapter row, or returns null for an invalid position or any
	 * failure. The account's own HTTP server reads from the local store by uid; other accounts
	 * read from the folder found by the row's folder id.
	 */
	private Message getMessageAtPosition(int adapterPosition) {
        Message message = null;
        if (adapterPosition != AdapterView.INVALID_POSITION) {
            Cursor cursor = ((Cursor) mAdapter.getItem(adapterPosition));
            String uid = cursor.getString(MessageQuery.UID_COLUMN);
            Account account = getAccountFromCursor(cursor);
            try {
                if (LibCommon.isOurHttpServer(account)) {
                    LocalStore localStore = account.getLocalStore();
                    message = localStore.getMessage(uid);
                } else {
                    // The folder comes back opened read-only from getFolderById.
                    long folderId = cursor.getLong(MessageQuery.FOLDER_ID_COLUMN);
                    Folder folder = getFolderById(account, folderId);
                    try {
                        message = folder.getMessage(uid);
                    } catch (MessagingException e) {
                        LogUtil.e("ThinkMail", "Something went wrong while fetching a message", e);
                    }
                }
            } catch (Exception e) {
            }
        }
        return message;
    }

    /**
     * The row's account uuid column picks the account, which matters when several accounts are
     * merged.
     */
    private Account getAccountFromCursor(Cursor cursor) {
        String accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
        return mPreferences.getAccount(accountUuid);
    }
    
    /**
     * Opens the local folder read-only only long enough to build a FolderInfoHolder and closes it
     * in finally; on any failure it logs and returns null.
     */
    private FolderInfoHolder getFolder(String folder, Account account) {
        LocalStore.LocalFolder local_folder = null;
        try {
                LocalStore localStore = account.getLocalStore();
                local_folder = localStore.getFolder(folder);
                // open can throw; the finally block still closes whatever was obtained.
                local_folder.open(Folder.OpenMode.READ_ONLY);
                return new FolderInfoHolder(mContext, local_folder, account);
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "getFolder(" + folder + ") goes boom: ", e);
            return null;
        } finally {
            if (local_folder != null) {
                local_folder.close();
            }
        }
    }
    
    /**
     * Returns the local folder opened read-only, or null when the lookup or open fails.
     */
    private Folder getFolderById(Account account, long folderId) {
        LocalStore.LocalFolder folder = null;
        try {
                LocalStore localStore = account.getLocalStore();
                folder = localStore.getFolderById(folderId);
                folder.open(Folder.OpenMode.READ_ONLY);
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "getFolderNameById() failed.", e);
            folder = null;
        }
        return folder;
    }

    /**
     * Returns null when the folder cannot be found.
     */
    private String getFolderNameById(Account account, long folderId) {
        try {
            Folder folder = getFolderById(account, folderId);
            if (folder != null) {
                return folder.getName();
            }
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "getFolderNameById() failed.", e);
        }

        return null;
    }


    /**
     * Changes one flag for one row; a threaded row with more than one message updates its whole
     * thread through the thread root. Invalid positions do nothing.
     */
    private void setFlag(int adapterPosition, final Flag flag, final boolean newState) {
        if (adapterPosition == AdapterView.INVALID_POSITION) {
            return;
        }

        Cursor cursor = (Cursor) mAdapter.getItem(adapterPosition);
        Account account = mPreferences.getAccount(cursor
                .getString(MessageQuery.ACCOUNT_UUID_COLUMN));

        if (mIsThreadedList &&
        		(cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN) > 1)) {
            long threadRootId = cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
            mController.setFlagForThreads(account,  Collections.singletonList(threadRootId), flag, newState);
        } else {
            // Plain rows, and threaded rows with a single message, update just that message id.
            long id = cursor.getLong(MessageQuery.ID_COLUMN);
            mController.setFlag(account,  Collections.singletonList(id), flag, newState);
           
        }
        computeBatchDirection();
        
        if (mCurrentFolder.name.equals(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
				.getCurrentAccount().getInboxFolderName())) {
		}

    }

    private void computeBatchDirection() {
        boolean isBatchFlag = false;
        boolean isBatchRead = false;
        for (int i = 0, end = mAdapter.getCount(); i < end; i++) {
            Cursor cursor = (Cursor) mAdapter.getItem(i);
            long uniqueId = cursor.getLong(mUniqueIdColumn);
            if (mSelected.contains(uniqueId)) {
                boolean read = cursor.getInt(MessageQuery.READ_COLUMN) == 1;
                boolean flagged = cursor.getInt(MessageQuery.FLAGGED_COLUMN) == 1;

                if (!flagged) {
                    isBatchFlag = true;
                }
                if (!read) {
                    isBatchRead = true;
                }

                // we have found at least one message to mark and one to flag, stop iteration
                if (isBatchFlag && isBatchRead) {
                    break;
                }
            }
        }
    }

    /**
     * Refreshes the bottom-bar labels and colours and redraws the list; exceptions are logged to
     * file.
     */
    public void updateUI() {
        try {
			updateBottomBarButtonState();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
        }catch (Exception e){
            EvtLogUtil.writeExceptionToFile(e,"SlideMessageListFragment:updateUI");
        }
    }
	/**
	 * Redraws the list without touching selection or footer.
	 */
	public void updateAdapter() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * 判断服务器是否允许与广告
     * 
     * @return
     */
    private boolean isShowAdBanner() {
    	// True only for the inbox after the server allowed the banner; callers use it to subtract
    	// one header row from list positions.
    	return mFolderName != null && mAccount != null
                && mAccount.getInboxFolderName().equalsIgnoreCase(mFolderName)
                && isServerAllowShowBanner;
	}

	private void computeSelectAllVisibility() { 
    }

  /**
   * Shows the selected message count in the title and picks the select-all label; mActionModeView
   * must exist here.
   */
  private void updateActionModeTitle() {
		mActionModeView.setTitle(String.format(
				getString(R.string.actionbar_select), mSelectedCount));
		if (mAllSelectCount != mSelectedCount) {
			mActionModeView.setSelectAllTitle(getString(R.string.all_select));
		} else {
			mActionModeView
					.setSelectAllTitle(getString(R.string.all_unselect));
		}
	}
  
	/**
	 * 右上角 编辑功能 二级选择下的 All方法
	 * 
	 * @param selectAll
	 */
	public void setSelectionState(boolean selectAll) {
		// Select-all adds every row's unique id and counts messages; deselect clears all selection
		// state, restores the normal action bar and bottom layout, hides the bottom bar and
		// re-enables pull-to-refresh.
		if (selectAll) {
			if (mAdapter.getCount() == 0) {
				// Nothing to do if there are no messages
				return;
			}
			// Recounted from zero because the set may already hold some rows.
			mSelectedCount = 0;
			for (int i = 0, end = mAdapter.getCount(); i < end; i++) {
				Cursor cursor = (Cursor) mAdapter.getItem(i);
				long uniqueId = cursor.getLong(mUniqueIdColumn);
				mSelected.add(uniqueId);

				// Example: rows with thread counts 3, 1 and 0 give 3 + 1 + 1 = 5.
				if (mIsThreadedList) {
					// In a threaded list each row counts with its thread size;
					// rows with a thread count of 0 or 1 count as one.
					int threadCount = cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN);
					mSelectedCount += (threadCount > 1) ? threadCount : 1;
				} else {
					mSelectedCount++;
				}
			}
			// Remembers the full count so that later toggles can tell whether everything is still
			// selected.
			mAllSelectCount = mSelectedCount;
			computeBatchDirection();
			updateActionModeTitle();
			computeSelectAllVisibility();
		} else {
			// Clearing the set and both counters keeps isAllFlaged and isAllReaded consistent for
			// the next selection.
			mSelected.clear();
			mSelectedCount = 0;
            
			updateSlideEnable(mSelectedCount);
			selectFlagedCount= 0;
			selectReadedCount = 0;

			// Dropping the action view makes the next toggleMessageSelectWithAdapterPosition
			// create a fresh one.
			mActionModeView = null;
			if (mAccounts != null) {
				mActionBar.setCustomView(mAccounts.mActionBarView);
				mAccounts.showTitleBarAllComponent();
			}
			// Called outside the null check above, so mAccounts must be set here.
			mAccounts.setBottomLayoutVisisbale(true);
			mLongClickBottomBar.setVisibility(View.GONE);
            mSlideOpenMailView.setVisibility(View.GONE);
			mPullToRefreshLayout.setEnabled(true);
		}

        if (mSelectedCount > 0) {
			canSwipe(false);
		} else {
			canSwipe(true);
		}
        
        mFragmentListener.onSelectedChange(mSelectedCount);
        if(mAdapter != null){
        	mAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Collects the Messages behind the selected rows. In a threaded list each selected row expands
	 * to every message in its thread (from the current account's local store, current folder);
	 * otherwise the row's own message is used, and unresolved ones are skipped.
	 */
	private List<Message> getCheckedMessages() {
		List<Message> messages = new ArrayList<Message>(mSelected.size());
		messages.clear();
        int position = 0; 
        Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
				.getCurrentAccount();
        for (int i = 0, end = mAdapter.getCount(); i < end; i++) {
            Cursor cursor = (Cursor) mAdapter.getItem(i);
            int root = cursor.getInt(MessageQuery.THREAD_ROOT_COLUMN);
            // Resolves the message for every row, selected or not; position advances in step with
            // i.
            final Message message = getMessageAtPosition(position++);
            long uniqueId = cursor.getLong(mUniqueIdColumn);
            if (mSelected.contains(uniqueId)) {
        		// A thread lookup failure is printed and that row contributes nothing.
        		if(mIsThreadedList){
        			try {
        				LocalStore localStore = account.getLocalStore();
        				Message[] mmessageList = localStore
        						.getMessagesInThread(
        								Long.valueOf(root),
        								mCurrentFolder.folder
        										.getName());
        				
        				for (final Message msg : mmessageList) {
        					messages.add(msg);
        				}
					} catch (MessagingException me) {
						me.printStackTrace();
					}
        		} else {
					if (message != null) {
						messages.add(message);
					}
				}
        	}
        }
        return messages;
    }
    
    /**
     * 从一个列表转换为标记已读 标记未读 标记星标 取消星标等功能对应的响应数据结构
     * @return
     */
    private List<Message> getIsCheckedMessages() {
    	// Like getCheckedMessages but without thread expansion: one message per selected row.
    	List<Message> messages = new ArrayList<Message>(mSelected.size());

    	for (int i = 0, end = mAdapter.getCount(); i < end; i++) {
    		Cursor cursor = (Cursor) mAdapter.getItem(i);
    		long uniqueId = cursor.getLong(mUniqueIdColumn);
    		if (mSelected.contains(uniqueId)) {
    			final Message message = getMessageAtPosition(i);
    			if (message != null) {
					messages.add(message);
				}
    		}
    	}

    	return messages;
    }

	/**
	 * Null in all-accounts mode with several accounts.
	 */
	public Account getAccount() {
		return mAccount;
	}

    /**
     * In a folder whose name contains the literal tested here, deleting asks for confirmation in a
     * popup; elsewhere the message is deleted at once. A null message is ignored outside that
     * folder.
     */
    private void onDelete(Message message, Account account) {
		if(mCurrentFolder.name.contains("已删除")) {
			showPopupWindow(mContext, mListView, message , account);
		} else if (message != null) {
			List<Message> messages = new ArrayList<Message>();
			messages.add(message);
			onDelete(messages);
		}
	}

	/**
	 * Full-screen focusable popup: OK deletes the message and closes, Cancel only closes.
	 */
	public void showPopupWindow(Context context, View parent, final Message message, Account account) {
		View vPopupWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
							inflate(R.layout.popupwindow, null, false);
		final PopupWindow pw = new PopupWindow(vPopupWindow, 
							ViewGroup.LayoutParams.FILL_PARENT, 
							ViewGroup.LayoutParams.FILL_PARENT, true);
		Button btnOK = (Button)vPopupWindow.findViewById(R.id.Btn_OK);
		btnOK.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (message != null) {
					List<Message> messages = new ArrayList<Message>();
					messages.add(message);
					onDelete(messages);
					pw.dismiss();
				}
			}
		});
		Button btnCancel = (Button)vPopupWindow.findViewById(R.id.Btn_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		pw.setAnimationStyle(R.style.PopupAnimation);
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
		pw.update();
	}
	
	/**
	 * In the trash, deletion is refused while any message is a local "THINKMAILLOCAL:" placeholder
	 * on an account that is not its own HTTP server; a sync starts and a tip is shown instead.
	 * Otherwise threads go to deleteThreads, and other messages to deleteMessages with the outbox
	 * flag set only for the internal outbox.
	 */
	private void onDelete(List<Message> messages) {
		try {
			String folderName = mCurrentFolder.name;
			if (folderName.equals(mAccount.getTrashFolderName())) {
				boolean isExist = false;
				for (int i = 0; i < messages.size(); i++) {
					final Message message = messages.get(i);
					// One placeholder is enough to stop the whole batch, so the loop breaks at the
					// first.
					if (message.getUid().startsWith("THINKMAILLOCAL:") && !LibCommon.isOurHttpServer(mAccount)) {
						isExist = true;
						break;
					}
				}
				
				if (isExist) {
					checkMail();
					UICommon.showToast(
							getString(R.string.deletefailtip),
							TipType.info,
							Toast.LENGTH_SHORT, 
							0
							);
					return;
				}
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		
		EvtLogUtil.writeLogToFile("onDelete", "[mIsThreadedList]"+mIsThreadedList, "deleteMessages");
		// In a threaded list the messages are passed to deleteThreads as they are, with no
		// emptiness check.
		if (mIsThreadedList) {
			mController.deleteThreads(messages, mListener);
        } else if(messages !=null && messages.size() > 0) {            	
        	mController.deleteMessages(messages, mAccount, mFolderName == null? false : mFolderName.equals("THINKMAIL_INTERNAL_OUTBOX")? true : false, mListener);
        }
	}
    
    /**
     * Wraps a single message for the list overload.
     */
    private void onMove(Message message) {
        onMove(Collections.singletonList(message));
    }

    /**
     * Display the message move activity.
     *
     * @param messages
     *         Never {@code null}.
     */
    private void onMove(List<Message> messages) {
        // Stops silently for an empty list or an unsupported account, and with a toast when a
        // message cannot be moved yet.
        if (!checkCopyOrMovePossible(messages, FolderOperation.MOVE)) {
            return;
        }

        final Folder folder;
        // The source folder comes from the first message in a threaded list, from the current
        // folder for a single account, and is null for merged accounts.
        if (mIsThreadedList) {
            // In case of threaded list a "message" is just a placeholder for the thread root.
            folder = messages.get(0).getFolder();
        } else if (!mAllAccounts) {
            folder = mCurrentFolder.folder;
        } else {
            folder = null;
        }

        // Kept so that a later move() call can act on the same messages once the host has picked a
        // destination.
        mActiveMessages = messages;
        
        final Account account = messages.get(0).getFolder().getAccount();
        Bundle bundle = new Bundle();
        bundle.putInt("action", FolderList.ACTION_CHOOSE_FOLDER);
        bundle.putSerializable("folder", folder);
        bundle.putSerializable("account", account);
        
        // The host shows the folder chooser using the first message's account and the source
        // folder.
        mFragmentListener.onMoveMessage(account, folder, mActiveMessages);
    }

    /**
     * Returns false for an empty list. The account's capability is checked only for the first
     * message, which also picks the account; every message is then checked, and the first one that
     * fails shows a toast and stops the loop.
     */
    private boolean checkCopyOrMovePossible(final List<Message> messages,	final FolderOperation operation) {
        if (messages.size() == 0) {
            return false;
        }
        // The account is chosen depending on the current mode and
        // message selection.
        boolean first = true;
        for (Message message : messages) {
            if (first) {
                first = false;

                final Account account = message.getFolder().getAccount();
                if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(account))
                        || (operation == FolderOperation.COPY && !mController.isCopyCapable(account))) {
                    return false;
                }
            }

            if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(message))
                    || (operation == FolderOperation.COPY && !mController.isCopyCapable(message))) {
                UICommon.showLongToast(TipType.warn,mContext.getString(R.string.move_copy_cannot_copy_unsynced_message), 0);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSlideOpenMailView.setVisibility(View.GONE);
        // Registration is paired with the unregister in onPause.
        mLocalBroadcastManager.registerReceiver(mCacheBroadcastReceiver, mCacheIntentFilter);
        mListener.onResume(mContext);
        // Covers the case where decodeWithArguments had no account to build a controller from.
        if (mController == null) {
            mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        }
        mController.addListener(mListener);
        // The notification receiver is registered only for isSuNingMailType builds with a pending
        // uid while the gesture check screen is showing; otherwise onLoadFinished opens the
        // message directly.
        if (LibCommon.isSuNingMailType() && notifyUid != null && !notifyUid.equals("") && GestureVerifyActivity.IS_SHOW) {
            IntentFilter iFilter = new IntentFilter(NOTIFY_ACTION);
            mContext.registerReceiver(myReceiver, iFilter);
        }
    }

    @Override
    public void onPause() {
        // Everything is in one try, so a failing step skips the later ones. unregisterReceiver
        // throws when myReceiver was never registered, and since it is the last step the earlier
        // ones have already run.
        try {
            mLocalBroadcastManager.unregisterReceiver(mCacheBroadcastReceiver);
            mListener.onPause(mContext);
            mController.removeListener(mListener);
            // Hands the current rows to MessageListManager so other screens can step through them.
            MessageListManager.setMsgRefsList(getMessageReferences());
            notifyUid = null;
            mContext.unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Queues a manual refresh, which syncs and reloads through MessageListHandler.
     */
    public void autoRefresh() {
        if (mHandler != null) {
            mHandler.startManualRefreshing();
        }
    }

    /**
     * Shows the loading layout while reloading.
     */
    public void refresh() {
        refresh(true);
    }

    /**
     * Re-reads the current account, in single-account mode fresh from its uuid, keeping the old
     * one if that fails. Only the loader whose uuid matches the current account is restarted; the
     * first call after onActivityCreated only clears mLoaderJustInitialized.
     */
    public void refresh(boolean showLoadView) {
        Account tempAccount = mAccount;
        try {
            mAccount = mPreferences.getCurrentAccount();
            if (!mAllAccounts) {
                mAccount = mPreferences.getAccount(mAccount.getUuid());
            }
        } catch (Exception e) {
            LogUtil.e(e);
            mAccount = tempAccount;
        }
        if (!mLoaderJustInitialized) {
            LoaderManager loaderManager = getLoaderManager();
            setEmptyView(showLoadView);
            // Example: uuids [a, b] with current account b restarts loader 1 and marks slot 1 not
            // yet valid.
            for (int i = 0; i < mAccountUuids.length; i++) {
                if (mAccountUuids[i].equalsIgnoreCase(mAccount.getUuid())) {
                    loaderManager.restartLoader(i, null, this);
                    mCursorValid[i] = false;
                }
            }
        } else {
            mLoaderJustInitialized = false;
        }
        // The host refreshes its unread and flag counts only for a real folder outside manual
        // search.
        if (mAccount != null && mFolderName != null && !mSearch.isManualSearch()) {
            mFragmentListener.onRefreshUnreadAndFlag();
        }
    }

    /**
     * Points the adapter at another folder's type and id without reloading; a missing folder or
     * any exception leaves the adapter unchanged.
     */
    public void refreshAdaptorInfo(String mFolderName) {
        try {
            this.mFolderName = mFolderName;
            FolderInfoHolder currentFolder = getFolder(mFolderName, mAccount);
            if (currentFolder != null && currentFolder.folder != null) {
                mAdapter.updateFolder(currentFolder.folder.getType(), currentFolder.folder.getId());
                mAdapter.setSelectFolder(mFolderName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Load-more mode uses the normal list selector, the local-count mode a white one.
     */
    public void updateFooterBackground(boolean enable) {
        if (mFooterView != null) {
            if (enable) {
                mListView.setSelector(mContext.getResources().getDrawable(R.drawable.bg_list_sel));
            } else {
                mListView.setSelector(mContext.getResources().getDrawable(R.drawable.bg_list_sel_white));
            }
        }
    }

    /**
     * A null text is treated as empty, and an empty footer text is hidden instead of taking space.
     */
    public void updateFooter(String text) {
        if (mFooterView != null) {
            FooterViewHolder holder = (FooterViewHolder) mFooterView.getTag();
            if (text != null) {
                holder.main.setText(text);
            } else {
                holder.main.setText("");
            }
            if (holder.main.getText().length() > 0) {
                holder.main.setVisibility(View.VISIBLE);
            } else {
                holder.main.setVisibility(View.GONE);
            }
        }
    }
    
    //消息列表监听器
	private final ActivityListener mListener = new MessageListActivityListener();
    
    /**
     * Receives controller callbacks for syncs, remote searches and moves. UI changes go through
     * mHandler messages or posts, and most sync callbacks act only when updateForMe matches the
     * account and folder.
     */
    class MessageListActivityListener extends ActivityListener {
        /**
         * Shows the controller's message in a short error toast while the fragment is attached.
         */
        @Override
        public void moveMessageFailed(String message){
        	Activity act = SlideMessageListFragment.this.getActivity();
        	if(act != null){
        		UICommon.showShortToast(TipType.error, message,Toast.LENGTH_SHORT);
        	}
        }
        
        @Override
        public void searchAccountOurServerStarted(Account account){
            
        }
        
        @Override
        public void searchAccountOurServerFailed(Account account){
            
				mHandler.post(new Runnable() {
					@Override
					public void run() {
							Accounts accounts = (Accounts) mContext;
							if (Preferences
									.getPreferences(
											ThinkMailSDKManager.instance
													.getApplication())
									.getCurrentAccount()
									.isOurServer(
											Preferences
													.getPreferences(ThinkMailSDKManager.instance
															.getApplication()))== 1) {
							}

							LibCommon.is139Server(Preferences
									.getPreferences(
											ThinkMailSDKManager.instance
													.getApplication())
									.getCurrentAccount());
					}
				});
			
        }

        @Override
        public void searchAccountOurServerSucceed(Account account){
            
				mHandler.post(new Runnable() {
					@Override
					public void run() {
							 // When the server type was unknown at refresh time and is now 1,
							 // automatic checking is turned off (-1), the uid is bound and the
							 // account saved.
							 boolean haveNotKnowIsOurServer =  mPreIsOurServerState == 0;
		                    boolean is139 = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount()
		                            .isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) == 1;

		                    if (haveNotKnowIsOurServer && is139) {
		                    	mAccount.setAutomaticCheckIntervalMinutes(-1);                 	
		                    	LibCommon.bindUid(mAccount);
		                        mAccount.save(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
		                    }

					}
				});
			
        }

        /**
         * Shows the remote-search error on the main thread and logs the details; logging failures
         * are ignored.
         */
        @Override
        public void remoteSearchFailed(Account acct, String folder, final String err) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
					UICommon.showShortToast(
							TipType.error,
							mContext.getString(R.string.remote_search_error),
							Toast.LENGTH_SHORT);
                }
            });
            try{
                EvtLogUtil.writeLogToFile("remoteSearchStarted", "fail", "email:"+acct.getEmail()+"/folder:"+folder+"/ext:"+err);
            }catch (Exception ext){
            }
        }

        @Override
        public void remoteSearchStarted(final Account acct, final String folder) {
            // Shows progress and a loading text in the footer; the footer colour change is posted
            // so it runs after the text update.
            mHandler.progress(true);
            mHandler.updateFooter(mContext.getString(R.string.remote_loading));
            mHandler.post(new Runnable() {
				@Override
				public void run() {
					FooterViewHolder holder = (FooterViewHolder) mFooterView
							.getTag();
					holder.main.setTextColor(mContext.getResources().getColor(
							(R.color.black)));
					try {
						EvtLogUtil.writeLogToFile("remoteSearchStarted",
								"start", "email:" + acct.getEmail()
										+ "/folder:" + folder);
					} catch (Exception ext) {
					}
				}
			});
        }

        @Override
        public void enableProgressIndicator(boolean enable)
        {
        	mHandler.progress(enable);
        }

        @Override
        public void informUserOfStatus()
        {
        }

        @Override
        public void synchronizeMailboxHasMore(Account acct, String folder, final boolean hasMore) {
        	// Only a matching account and folder updates the footer, showing load-more when the
        	// server has more.
        	boolean updateForMe = updateForMe(acct, folder);
        	if (updateForMe) {
        		mHandler.post(new Runnable() {

        			@Override
        			public void run() {
        				showFooterView(hasMore, -1);
        			}
        		});
        	}
        	try{
            	EvtLogUtil.writeLogToFile("synchronizeMailboxHasMore", "end", "email:"+acct.getEmail()+"/folder:"+folder+"/hasmore:"+hasMore);
            }catch (Exception ext){
            }
        }

        @Override
		public void synchronizeMailboxHeadersProgress(final Account account,
				final String folder, final int completed, final int total) {
			super.synchronizeMailboxHeadersProgress(account, folder, completed,
					total);
		}

        @Override
        public void synchronizeMailboxHeadersStarted(Account account, String folder)
        {
			super.synchronizeMailboxHeadersStarted(account, folder);
		}

        /**
         * Stops progress for matching folders once the headers are in; the progress(false) it
         * sends also clears synchronizeMailFlag.
         */
        @Override
        public void synchronizeMailboxHeadersFinished(Account account, String folder,
                int total, int completed) {
            boolean updateForMe = updateForMe(account, folder);
            if (updateForMe)
            {
            	mHandler.progress(false);
            }
            super.synchronizeMailboxHeadersFinished(account, folder, total, completed);
        }

        @Override
        public void synchronizeMailboxStarted(Account account, String folder) {
            if (updateForMe(account, folder))
            {
                mHandler.progress(true);
            }
            // Set for every started sync, including ones for other folders, so an empty list keeps
            // showing the loading layout.
            synchronizeMailFlag = true;
            super.synchronizeMailboxStarted(account, folder);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder,
                int totalMessagesInMailbox, int numNewMessages) {
            boolean updateForMe = updateForMe(account, folder);
            if (updateForMe)
            {
                mHandler.progress(false);
                mFragmentListener.onSyncEmailSuccess(account);
            }
            // Asks for the folder state counts of this fragment's account after any sync finishes;
            // folderStateCountChanged passes them to the host.
            mController.notifyFolderStatusChanged(SlideMessageListFragment.this.mAccount, mListener);
            super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
        }

        /**
         * For a matching folder, stops progress and shows the error toast, throttled through the
         * "toast_time" preferences, then switches the footer to load-more.
         */
        @Override
        public void synchronizeMailboxFailed(Account account, String folder,
                final String message) {
            boolean updateForMe = updateForMe(account, folder);
            if (updateForMe) {
                mHandler.progress(false);
                mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							toastPrefs = mContext.getSharedPreferences("toast_time", Context.MODE_PRIVATE);
							final SharedPreferences.Editor editor = toastPrefs.edit();
							
							long typeTime = toastPrefs.getLong("time", 0);
							int numOnClick = toastPrefs.getInt("num", 0);
							
							long nowTime = System.currentTimeMillis();
							
							// The first failure always shows the toast and records its time with
							// num = 1.
							if (numOnClick < 1) {
								if (!UICommon.strIsException(message))
									UICommon.showToast(message,TipType.warn, Toast.LENGTH_SHORT, 0);
								editor.putLong("time", nowTime);
								editor.putInt("num", 1);
								editor.commit();
							} else {
								// Later failures show a toast only after 120,000 ms or while the
								// network is available. Example: a failure 60 s after the last
								// toast while offline stays silent.
								if ((nowTime - typeTime) >= 2 * 60 * 1000	|| Util.isNetworkAvailable(mContext)) {
									if (!UICommon.strIsException(message))
										UICommon.showToast(message,TipType.warn, Toast.LENGTH_SHORT, 0);
									editor.putLong("time", nowTime);
									editor.putInt("num", 1);
									editor.commit();
								}
							}
							
							// Any failure switches the footer to load-more so the user can retry.
							showFooterView(true, -1);
						} catch (Exception e) {
							EvtLogUtil.writeExceptionToFile(e, "[synchronizeMailboxFailed]run");
						}
					}
				});
            }
            super.synchronizeMailboxFailed(account, folder, message);
        }
        
        /**
         * Same footer loading state as a remote search start, without touching progress.
         */
        @Override
        public void synchronizeMoreMailboxStarted(Account account, String folder) 
        {
            mHandler.updateFooter(mContext.getString(R.string.remote_loading));
            mHandler.post(new Runnable() {
				@Override
				public void run() {
					FooterViewHolder holder = (FooterViewHolder) mFooterView
							.getTag();
					holder.main.setTextColor(mContext.getResources().getColor(
							(R.color.black)));
				}
			});
            super.synchronizeMoreMailboxStarted(account, folder);
        }

        @Override 
        public void synchronizeMoreMailboxFinished(Account account, String folder,
                int totalMessagesInMailbox, int numNewMessages) {
        	// No new messages means there is nothing more to load, so the footer switches to the
        	// local count.
        	if(numNewMessages == 0){
        		showFooterView(false, -1);
        	}else{
        		showFooterView(true, -1);
        	}
            super.synchronizeMoreMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);

        }

        @Override
        public void synchronizeMoreMailboxFailed(Account account, String folder,
                String message) {

            mHandler.post(new Runnable() {
				@Override
				public void run() {
					UICommon.showShortToast(TipType.error, mContext
							.getString(R.string.load_more_fail),
							Toast.LENGTH_SHORT);
				}
			});

			// The footer goes back to load-more so the user can retry after the error toast.
			showFooterView(true, -1);
            super.synchronizeMoreMailboxFailed(account, folder, message);
        }

        @Override
        public void folderStateCountChanged(Account account, HashMap<String, Integer> stateCountMap) {
        	
        		// Only this fragment's own account in single-account mode reaches the host.
        		if(!mAllAccounts && mAccount.equals(account)){
        			mFragmentListener.onRefreshFolderStateCount(account, stateCountMap);
        			mFragmentListener.onRefreshUnreadAndFlag();
        		}
        		
            super.folderStateCountChanged(account, stateCountMap);
        }

        /**
         * Decides whether a sync callback concerns this list: never for a null account or folder,
         * always in all-accounts mode, and otherwise when the search has no folder restriction or
         * lists that folder.
         */
        private boolean updateForMe(Account account, String folder) {
            if (account == null || folder == null) {
                return false;
            }
            
            if (mAllAccounts) {
                return true;
            } else if (mSearch != null) {
                List<String> folderNames = mSearch.getFolderNames();

                return (folderNames.size() == 0 || folderNames.contains(folder));
            }

            return false;
        }
    }
    
    /**
     * Runs UI updates on the main thread by message code; progress, footer text and list refreshes
     * from sync callbacks arrive here. Messages are dropped once the fragment is detached.
     */
    class MessageListHandler extends Handler
    {
        private static final int ACTION_REFRESH_TITLE = 2;
        private static final int ACTION_REFRESH_LIST = 3;
        private static final int ACTION_PROGRESS = 4;
        private static final int ACTION_GO_BACK = 6;
        private static final int ACTION_RESTORE_LIST_POSITION = 7;
        private static final int ACTION_NOTIFY_DATASET_CHANGED = 10;
        private static final int ACTION_MANUAL_REFRESHING = 9;

        /**
         * Sends through mHandler, which is this same handler instance.
         */
        public void notifyDatasetChanged(){
            mHandler.sendEmptyMessage(ACTION_NOTIFY_DATASET_CHANGED);
        }
        
        /**
         * Code 9 syncs and reloads, or only redraws when a notification asked for that.
         */
        public void startManualRefreshing() {
            mHandler.sendEmptyMessage(ACTION_MANUAL_REFRESHING);
        }
        
        public void refreshTitle()
        {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_REFRESH_TITLE);
            sendMessage(msg);
        }

        public void refreshList()
        {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_REFRESH_LIST);
            sendMessage(msg);
        }
        
        public void progress(final boolean progress)
        {
            // arg1 carries the boolean as 1 or 0.
            android.os.Message msg = android.os.Message.obtain(this, ACTION_PROGRESS, progress ? 1 : 0, 0);
            sendMessage(msg);
        }
        
        /**
         * Displays a message at the end of the list as a footer.
         * 
         * @param message
         *            Seldom {@code null}.
         */
        public void updateFooter(final String message)
        {
            // Posted as a Runnable so the footer text changes on the main thread.
            post(new Runnable() {
                @Override
                public void run()
                {
                	SlideMessageListFragment.this.updateFooter(message);

                }
            });
        }

        public void goBack()
        {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_GO_BACK);
            sendMessage(msg);
        }
        
        public void restoreListPosition()
        {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_RESTORE_LIST_POSITION, mSavedListState);
            // Cleared before sending, so the saved state is applied only once.
            mSavedListState = null;
            sendMessage(msg);
        }
        
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // Without an activity the views may be gone, so every code is ignored.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            
            switch (msg.what) {
            	case ACTION_NOTIFY_DATASET_CHANGED:
            		mAdapter.notifyDataSetChanged();
            		break;
                case ACTION_REFRESH_LIST:
                    SlideMessageListFragment.this.refresh();
                    break;
                case ACTION_PROGRESS:
                    // A progress start changes nothing here. On stop, the pull indicator and bar
                    // are hidden; if no sync is pending the no-mail layout is set and the
                    // background reconciliation runs. The flag is then cleared. Example: headers
                    // finished clears the flag, then the later sync-finished stop sets the empty
                    // view and reconciles.
                    boolean progress = (msg.arg1 == 1);
                    if(progress==false){
                    	if(mPullToRefreshLayout!=null){
                    		mPullToRefreshLayout.setRefreshComplete();
                    		mSmoothProgressBar.setVisibility(View.GONE);
                    	}
                        if(!synchronizeMailFlag){
                            setEmptyView(false);
                            //本地数据库和服务端数据库同步请求,不实时更新
                            syncFlagDeleteMailListInBack();
                        }
						synchronizeMailFlag = false;
                     }
                    break;
            case ACTION_RESTORE_LIST_POSITION:
                    mListView.onRestoreInstanceState((Parcelable) msg.obj);
                break;
            case ACTION_MANUAL_REFRESHING:
                // IsNotify is consumed once: that refresh only redraws the adapter instead of
                // syncing. In both cases refresh() then reloads the current account's loader.
                if(ThinkMailSDKManager.IsNotify )
                {
                    ThinkMailSDKManager.IsNotify = false;
                    updateAdapter();
                }else {
                    onRefreshAction();
                    //本地数据库和服务端数据库同步请求,不实时更新
                    syncFlagDeleteMailListInBack();
                }
                SlideMessageListFragment.this.refresh();
                break;

            default:
                break;
            }
        }

    }
    
    /**
     * Holds the footer text view, stored as the footer's tag.
     */
    static class FooterViewHolder {
        public TextView main;
    }
    
    /**
     * 功能：获取会话条件
     */
    private String getThreadId(LocalSearch search) {
		// Returns the value of the first THREAD_ID condition among the search's leaves, or null
		// when the search is not for one thread.
		for (ConditionsTreeNode node : search.getLeafSet()) {
			SearchSpecification.SearchCondition condition = node.mCondition;
			if (condition.field == SearchSpecification.Searchfield.THREAD_ID) {
				return condition.value;
			}
		}
    	return null;
    }

    /**
     * Used by MergeCursorWithUniqueId to interleave rows from several account cursors.
     */
    protected Comparator<Cursor> getComparator() {
        final List<Comparator<Cursor>> chain = new ArrayList<Comparator<Cursor>>(3 /* we add 3 comparators at most */);

        // Newest date first; ties fall to the reverse-id comparator added next.
        Comparator<Cursor> comparator = MessageQuery.SORT_COMPARATORS.get(SortType.SORT_DATE);
        chain.add(comparator);
        /*
         * The second comparator sorts by reverse id. This will at least
         * guarantee a stable sort.
         */
        chain.add(new MessageQuery.ReverseIdComparator());

        // The chain asks each comparator in turn until one returns a non-zero result.
        return new MessageQuery.ComparatorChain<Cursor>(chain);
    }
    
    /**
     * Remove messages from the selected set if they are not in the message list.
     * 
     * <p>
     * This method may be called from a loader callback method, so it
     * should not modify the loader (e.g. start/stop/restart).
     * </p>
     * 
     * @param cursor
     *            The {@link Cursor} used to find the messages of interest. Never
     *            {@code null}.
     */
    private void cleanupSelected(final Cursor cursor)
    {
        // An empty selection needs no walk over the cursor.
        if (mSelected.size() == 0) {
            return;
        }
        
        Set<Long> toRemove = new HashSet<Long>();
        
        // Leaves the cursor after the last row; the adapter swap that follows handles positioning.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(mUniqueIdColumn);
            if (mSelected.contains(id)) {
                toRemove.add(id);
            }
            cursor.moveToNext();
        }
        
        // Replaces the set object, so references obtained earlier from getmSelected no longer
        // follow changes.
        mSelected = toRemove;
        
    }
    
    
    //把选中邮件标记为已读或未读
    private class SetFlagTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
    	
		@Override
		protected Void doInBackground(Void... params) {    		
    		
    		List<Message> msgs = getCheckedMessages();
			List<Long> ids = new ArrayList<Long>();
			for (Message msg : msgs) {
				ids.add(msg.getId());
			}
			
			if (isThreadedList()) {
				mController.setFlagForThreads(mAccount,  ids, Flag.SEEN, !isAllReaded);
			}
			
			mController.setFlag(mAccount, ids, Flag.SEEN, isAllReaded ? false : true);
    		return null;
		}
    	
    }

	/**
	 * Widens a VIP-folder search to the inbox messages from the VIP contacts. Contact conditions
	 * match senders that contain the contact; the first entry is and-ed and the rest or-ed, and
	 * blank entries are skipped. The result is or-ed into the given search, and an exception
	 * leaves the search unchanged.
	 */
	private void buildVipSearch(LocalSearch search) {
		if (search.getName().equals(mAccount.getVipFolderName())) {

			LocalSearch tmpSearch = new LocalSearch();
			ArrayList<String> contacts = mAccount.getVipContacts(Preferences
					.getPreferences(ThinkMailSDKManager.instance
							.getApplication()));
			// With no contacts the sender must equal "-".
			if (contacts == null || contacts.size() == 0) {
				tmpSearch.and(new SearchSpecification.SearchCondition(
						SearchSpecification.Searchfield.SENDER,
						SearchSpecification.Attribute.EQUALS,
						"-"));
			} else {
				for (int i = 0; i < contacts.size(); i++) {
					String contact = contacts.get(i);
					if(contact.trim().equals(""))
						continue;
					if (i == 0) {
						tmpSearch.and(new SearchSpecification.SearchCondition(
								SearchSpecification.Searchfield.SENDER,
								SearchSpecification.Attribute.CONTAINS,
								contact));
					} else {
						tmpSearch.or(new SearchSpecification.SearchCondition(
								SearchSpecification.Searchfield.SENDER,
								SearchSpecification.Attribute.CONTAINS,
								contact));
					}
				}
			}

			// Limits the contact conditions to the account's inbox.
			tmpSearch.addAllowedFolder(mAccount.getInboxFolderName());
			try {
				search.or(tmpSearch.getConditions());
			} catch (Exception e) {
			}
		}
	}
	
    /**
     * Builds the loader for one account: the id is the index into mAccountUuids. The URI is the
     * thread view when the search names a thread, the threaded view in thread mode, and the plain
     * message view otherwise; the selection comes from the search conditions.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String uuid = mAccountUuids[id];
        Account account = mPreferences.getAccount(uuid);
    	String threadId = getThreadId(mSearch);
        Uri uri;
        String[] projection;
        if (threadId != null) {
            uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + uuid + "/thread/" + threadId);
            projection = MessageQuery.PROJECTION;
        } else if (mIsThreadedList) {
            uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + uuid + "/messages/threaded");
            projection = MessageQuery.THREADED_PROJECTION;
        } else {
            uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + uuid + "/messages");
            projection = MessageQuery.PROJECTION;
            
        } 
        // The VIP conditions are merged into mSearch before the where clause is built.
        if(mSearch !=null && mSearch.getName() != null && mSearch.getName().equals(mAccount.getVipFolderName())){
        	buildVipSearch(mSearch);
        	mSearch.getConditions();
        }

		StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();
        SqlQueryBuilder.buildWhereClause(account, mSearch.getConditions(), query, queryArgs);
        
        // For the VIP search, a clause starting with "(read != ?) OR " gets its "OR" at characters
        // 12 to 13 replaced with "AND". Example: "(read != ?) OR x" becomes "(read != ?) AND x".
        if(mSearch!=null && mSearch.getName() != null && mSearch.getName().equals(mAccount.getVipFolderName())){
        	if(query.toString().startsWith("(read != ?) OR ")){
        		query.replace(12, 14, "AND");
        	}
        }
        String selection = query.toString();
        String[] selectionArgs = queryArgs.toArray(new String[0]);

        // Ties on date are broken by id and then uid, all descending.
        String sortOrder = "date DESC , id DESC ,uid DESC ";

        return new CursorLoader(mContext, uri, projection, selection, selectionArgs, sortOrder);
    }
    
    /**
     * Handles one loader's result: it sets pull-to-refresh and the footer, stores the cursor in
     * its slot, merges all slots into one cursor, prunes the selection and swaps the adapter. It
     * then restores scroll once every loader has reported, switches between the list and the empty
     * view, and opens a pending notification message. The folder label check runs once.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	if (isManuPullSupported()) {
			setPullToRefreshEnabled(true);
		} else {
			setPullToRefreshEnabled(false);
		}
    	try{
    		// For the account's own HTTP server the footer depends on the folder's counts; any
    		// other account always gets load-more.
    		if(LibCommon.isOurHttpServer(mAccount)){
    			if (this.mCurrentFolder != null && this.mCurrentFolder.folder != null) {
    				// Re-reads the folder's stored counts so that the local and server counts
    				// compared below are current.
    				this.mCurrentFolder.folder.refresh(mPreferences); // the sync updates the server's count
    			}
    			/**
    			 * 判断具体情况决定显示具体选项
    			 */
    			if(this.mCurrentFolder != null 
    					&&  this.mCurrentFolder.folder != null 
    					&&  this.mCurrentFolder.folder.getMessageCount() < this.mCurrentFolder.folder.getServerMessageCount()){
                	// Fewer local than server messages means more can be fetched.
                	showFooterView(true, -1);
    			}else if(this.mCurrentFolder != null 
    					&&  this.mCurrentFolder.folder != null 
    					&&  this.mCurrentFolder.folder.getName().equals("INBOX") && !"我的帐单".equals(mFolderName)){
                	// The inbox, unless mFolderName is the literal excluded here, shows the
                	// folder's local count.
                	showFooterView(false, -1);
                }else {
                	// Other folders show the number of rows the loader returned.
                	int messageCount = 0 ;
                	try {
                		messageCount = data.getCount();
                		EvtLogUtil.writeLogToFile("onLoadFinished", "messageCount", "messageCount:"+messageCount);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	showFooterView(false,messageCount);
                }
            }
            else{
            	showFooterView(true, -1);
            }
        }catch (Exception ex){
        	EvtLogUtil.writeExceptionToFile(ex, "[onLoadFinished]email:"+(mAccount != null ? mAccount.getEmail() : ""));
        }
        
        // The loader id is the slot index given by restartLoader.
        final int loaderId = loader.getId();
        // A result whose id does not fit the current arrays, as after resetCursor shrinks them, is
        // ignored.
        if (loaderId < mCursors.length) {
	        mCursors[loaderId] = data;
	        mCursorValid[loaderId] = true;
	
	        Cursor cursor;
	        // Several accounts are merged with the comparator chain, and the merged cursor's "_id"
	        // column becomes the unique id; a single account uses its cursor directly with column
	        // 0.
	        if (mCursors.length > 1) {
	            cursor = new MergeCursorWithUniqueId(mCursors, getComparator());
	            mUniqueIdColumn = cursor.getColumnIndex("_id");
	        } else {
	            cursor = data;
	            mUniqueIdColumn = 0;
	        }
	
	        /*
	         * Remove selected IDs that are no longer present, so we don't end up selecting
	         * additional messages when the selection is changed.
	         */
	        cleanupSelected(cursor);
	        
	        // A swap failure is printed but the remaining steps still run.
	        try{
	            mAdapter.swapCursor(cursor);
	            mAdapter.notifyDataSetChanged();
	        }catch (Exception e){
	            Debug.printStackTrace(e);
	        }

	        // Ends selection mode when nothing is selected anymore, otherwise recounts the
	        // selection against the new rows.
	        resetActionMode();
	        computeBatchDirection();
	        
	        // Scroll state is restored only once every slot is valid, so rows from all accounts
	        // are present before positioning.
	        if (isLoadFinished() && mSavedListState != null) {
	            mHandler.restoreListPosition();
	        }
	        
	        // An empty list shows the empty view and hides the list; while a sync is pending the
	        // loading layout stays in it.
	        if (mAdapter.getCount() == 0) {
	            if (!synchronizeMailFlag) {
	                setEmptyView(false);
	            }
	            mPullEmptyView.setVisibility(View.VISIBLE);
	            mListView.setVisibility(View.INVISIBLE);
	        } else {
	            mPullEmptyView.setVisibility(View.INVISIBLE);
	            mListView.setVisibility(View.VISIBLE);
				try {
					// Opens a pending notification message here when the gesture check screen is
					// not showing; myReceiver covers the other case.
					if (LibCommon.isSuNingMailType()&& notifyUid != null && !notifyUid.equals("") && !GestureVerifyActivity.IS_SHOW) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							Cursor cursor_ = (Cursor) mAdapter.getItem(listViewToAdapterPosition(i));
							String uid = cursor_.getString(MessageQuery.UID_COLUMN);
							if (!uid.equals(notifyUid))
								continue;
							if (cursor_
									.getInt(MessageQuery.THREAD_COUNT_COLUMN) > 1)
								mFragmentListener
										.showThread(getReferenceForPosition(i));
							else
								openMessageAtPosition(i);
							notifyUid = null;
							break;
						}

					}
				} catch (Exception e) {
					notifyUid = null;
				}
	        }

	        // Closes any swiped rows, since positions may have shifted.
	        mListView.getSwipeListViewTouchListener().resetItems();

	        /**
	         * 标签文件夹首次加载时与服务端确认标签
	         */
			if (isCommitSure) {
				// Cleared first so that the check runs only once per folder.
				isCommitSure = false;
				if (mCurrentFolder != null && mCurrentFolder.folder != null) {
					// Only folders whose type is 5 take part in the label check.
					if (mCurrentFolder.folder.getType() == 5) {
						// Collects the uids of rows that carry a label and asks the server for
						// their current labels.
						final HashSet<String> toRequestMids = new HashSet<String>();
						for (int i = 0; i < mAdapter.getCount(); i++) {
							 cursor = (Cursor) mAdapter.getItem(i);
							 String LABEL = cursor.getString(MessageQuery.LABEL);
								if (!TextUtils.isEmpty(LABEL)) {
									String UID = cursor.getString(MessageQuery.UID_COLUMN);
									toRequestMids.add(UID);
								}
							}
						if (toRequestMids.size() > 0) {
							HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication()).requestListMessages(getActivity(), mAccount, toRequestMids, new Observer() {
	
									@Override
									public void update(Observable observable, Object data) {
										BaseRequestControl.Result result = (BaseRequestControl.Result) data;
										if (result.isSuc()) {
											LocalStore.HttpMimeMessage[] hmm = (LocalStore.HttpMimeMessage[]) result .getData();
											//服务端比对成功并更新本地标签
											if (hmm != null) {
												try {
													LocalStore localStore = mAccount.getLocalStore();
													ArrayList<String> oldMidsList = new ArrayList<String>();
													oldMidsList.addAll(toRequestMids);
													// All requested uids lose their local labels first,
													// so messages the server no longer returns end up
													// unlabeled.
													localStore.clearMessagesLabel(oldMidsList);
													for (int i = 0; i < hmm.length; i++) {
														LogUtil.d(TAG, "和服务端比较id成功 "+ hmm[i].getLabel().toString() +" "+hmm[i].getMid());
														ArrayList<String> newMidsList = new ArrayList<String>();
														newMidsList.add(hmm[i].getMid());
														int[] label = hmm[i].getLabel();
														// Each label number is wrapped as ";n;", so labels
														// [3, 7] are stored as ";3;;7;".
														String successlabel = "";
														for (int j = 0; j < label.length; j++) {
															successlabel += ";" + label[j] + ";";
														}
														LogUtil.d(TAG, "和服务端比较id成功 "+ successlabel);
														localStore.updateMessagesLabel(newMidsList, successlabel);
													}
												} catch (MessagingException e) {
													e.printStackTrace();
												}
											} else {
												LogUtil.e(TAG,"服务端返回的数据为null");
											}
										} else {
											LogUtil.d(TAG, "和服务端比较id失败");
										}
									}
								});
						}
					} else {
						LogUtil.d(TAG,"非标签文件夹不进行确认操作");
					}
				} else {
					LogUtil.d(TAG, "mCurrentFolder.folder: 当前文件夹或者文件为空");
					EvtLogUtil.writeLogToFile("onLoadFinished", "mCurrentFolder.folder", "mCurrentFolder.folder: 当前文件夹或者文件为空");
				}
			}
        }
    }
    
    /**
     * True only when every loader slot has reported. Example: [true, false] gives false; before
     * any arrays exist it is false.
     */
    public boolean isLoadFinished() {
        if (mCursorValid == null) {
            return false;
        }
        boolean finished = true;
        for (int i = 0, len = mCursorValid.length; i < len; i++) {
            finished &= mCursorValid[i];
        }
        
        return finished;
    }
    
    /**
     * Clears the selection when the loader's data is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mSelected.clear();
    }

	/**
	 * Leaves selection mode if pruning emptied the selection, otherwise refreshes the count and
	 * title.
	 */
	private void resetActionMode() {
        if (mSelected.size() == 0) {
            if (mActionModeView != null) {
                setSelectionState(false);
            }
        } else {
            /*
             * Reset the selection title in case a message was removed due to a 
             * flag/unflag operation.
             */
            recalculateSelectionCount();
            updateActionModeTitle();
        }
	}

	private void recalculateSelectionCount() {
		if (!mIsThreadedList) {
			mSelectedCount = mSelected.size();
        } else {
			// In a threaded list each selected row counts its thread size, and rows with 0 or 1
			// count as one.
			mSelectedCount = 0;
			for (int i = 0, end = mAdapter.getCount(); i < end; i++) {
				Cursor cursor = (Cursor) mAdapter.getItem(i);
				long uniqueId = cursor.getLong(mUniqueIdColumn);
				if (mSelected.contains(uniqueId)) {
					int threadCount = cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN);
					mSelectedCount += (threadCount > 1) ? threadCount : 1;
                }
            }
        }
	}
	
	/**
	 * Allocates fresh slots sized to mAccountUuids; all start invalid until their loaders report.
	 */
	public void resetCursor() {
		int len = mAccountUuids.length;
		mCursors = new Cursor[len];
		mCursorValid = new boolean[len];
	}
	
	public boolean isManuPullSupported() {
		Account mAccount_ = Preferences.getPreferences(mContext)
				.getDefaultAccount();

		return mCurrentFolder != null
				&& mCurrentFolder.name != null
				&& mAccount_ != null ? !mCurrentFolder.name.equals(
				"STAR_FOLDER")
				&& mCurrentFolder.folder.getType() != 5 
				&& !mCurrentFolder.name.equals("THINKMAIL_INTERNAL_OUTBOX")
				&& !mCurrentFolder.name.equals("TODO_FOLDER") : mAllAccounts ;
	}
	
	//底部显示加载更多或本地邮件总数
    public void showFooterView(boolean hasMore,int messageCount){
    	// Load-more is offered only when hasMore is set and the action-bar title index is 0; every
    	// other case shows the local count.
    	int isRead = mAccounts.mActionBarView.getmCurrentTitlteAccountClickIndex();
		isFooterEnable = hasMore;
        FooterViewHolder holder = (FooterViewHolder) mFooterView.getTag();
		if (hasMore && 0 == isRead) {
        	// Removes the footer as often as the list reports footers, then adds it back as
        	// selectable so taps reach OnItemClickListener.
        	int size = mListView.getFooterViewsCount();
			for (int i = 0; i < size; i++) {
				mListView.removeFooterView(mFooterView);
			}
			mListView.addFooterView(mFooterView, null, true);
			updateFooterBackground(hasMore);
			holder.main.setTextColor(mContext.getResources().getColor(Common.getDrawable(R.color.actionbar_bg_liteblue_color, R.color.setting_light_purple_text)));
			String str = "加载更多";
			updateFooter(str.trim());
        } else {
			try {
				// -1 means no count was passed, so the folder's local count is used.
				if(-1 == messageCount){
					messageCount = mCurrentFolder.folder.getMessageCount();
				}
				// Index 1 counts unread messages: across the account for INBOX, within the folder
				// otherwise.
				if (mAccounts.mActionBarView.mCurrentTitlteAccountClickIndex == 1) {
					//未读
					if ("INBOX".equals(mCurrentFolder.folder.getName())) {
						messageCount = mAccount.getLocalStore().getUnreadMessageCount();
					} else {
						messageCount = mCurrentFolder.folder.getUnreadMessageCount();
					}
				}
			} catch (MessagingException e1) {
				e1.printStackTrace();
			}
            updateFooterBackground(hasMore);
			holder.main.setTextColor(mContext.getResources().getColor(
            (R.color.black)));
            // The count line is shown whether the folder is empty or not.
            String str = "本地一共" + String.valueOf(messageCount) + "封邮件";
            updateFooter(str.trim());
        }
    }

    /**
     * Moves messages to the destination folder.
     * @param messages_ Never {@code null}.
     * @param destination Never {@code null}.
     */
    public void move(List<Message> messages_, String destination) {
        // Moves to the folder name chosen by the host, usually for mActiveMessages.
        copyOrMove(messages_, destination, FolderOperation.MOVE);
    }

    /**
     * Copies or moves messages to the destination folder.
     *
     * @param messages_ Never {@code null}.
     * @param destination Never {@code null}.
     * @param operation Never {@code null}.
     */
    private void copyOrMove(List<Message> messages_, String destination, final FolderOperation operation) {
        // Groups the messages by source folder and sends one controller call per group, skipping
        // messages already in the destination. One message that cannot be moved or copied yet
        // cancels the whole operation with a toast. Example: two INBOX messages and one Sent
        // message moved to Archive give two calls.
        Map<String, List<Message>> folderMessages = new HashMap<String, List<Message>>();	

        for (Message message : messages_) {
            if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(message)) ||
                    (operation == FolderOperation.COPY && !mController.isCopyCapable(message))) {
                UICommon.showLongToast(TipType.warn,
						mContext.getString(R.string.move_copy_cannot_copy_unsynced_message),
						0);
                return; // Message not yet synchronized with server - have to do those operations online.
            }

            String folderName = message.getFolder().getName();
            if (folderName.equals(destination)) {
                continue; // Skip messages already in the destination folder.
            }
            
            List<Message> list = folderMessages.get(folderName);
            if (list == null) {
                list = new ArrayList<Message>();
                folderMessages.put(folderName, list);
            }
            list.add(message);
        }

        // Each group's account comes from its first message, since one folder belongs to one
        // account.
        for (String folderName : folderMessages.keySet()) {
            List<Message> messages = folderMessages.get(folderName);
            Account account = messages.get(0).getFolder().getAccount();

            if (operation == FolderOperation.MOVE) {
                // Threaded lists use the thread variants, which take no listener.
                if (mIsThreadedList) {
            		mController.moveMessagesInThread(
                                account, folderName, messages, destination);
				} else {
					mController.moveMessages(
								account, folderName, messages, destination, mListener);

				}
            } else {
            	if (mIsThreadedList) {
            		mController.copyMessagesInThread(
                                account, folderName, messages, destination);
				} else {
					mController.copyMessages(
                                account, folderName, messages, destination, null);
				}
            }
        }
    }
    
	public boolean isThreadedList() {
		return mIsThreadedList;
	}

	/**
	 * Counts messages, weighting threads by their size.
	 */
	public int getSelectedCount() {
    	return mSelectedCount;
    }
	
    
    /**
     * Column the adapter reads unique ids from, matching mSelected.
     */
    public int getUniqueIdColumnIndex() {
    	return mUniqueIdColumn;
    }

	public int getPreviewLines() {
		return mPreviewLines;
	}
	
	
	   /**
     * 获取或同步数据库数据
     */
    public void syncFlagDeleteMailListInBack() {
    	// Collects the uids of the current folder's local messages and hands them to the
    	// controller for flag and delete reconciliation; an empty folder sends nothing, and
    	// failures are logged.
    	try {
			if (mController == null && mAccount != null)
				mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
			LocalStore.LocalFolder localFolder = mAccount.getLocalStore().getFolder(mFolderName);
			Message[] localMessages = localFolder.getSimpleMessages(null);
			HashSet<String> Mids = new HashSet<String>();
			for (int i = 0; i < localMessages.length; i++) {
				Mids.add(localMessages[i].getUid());
			}
			 
			if(Mids != null && !Mids.isEmpty()){
				mController.syncFlagDeleteMessageList(mAccount,   
						localFolder,
						Mids);
			}
		} catch (Exception ex) {
			EvtLogUtil.writeExceptionToFile(ex, "mController:" + mController + "//mAccount:" + mAccount + "//mListener:" + mListener	+ "//mFolderName:" + mFolderName);
		}
    }
    
    /**
     * Records batch mode in the host's message-list status when the host provides one.
     */
    public void setBatchChoice(boolean isBatchChoice){
       if(mAccounts != null && mAccounts.getmSlideMessageListStatus() != null)
           mAccounts.getmSlideMessageListStatus().setBatch_choice(isBatchChoice);
    }
	
	/**
	 * Returns the live set, so changes made by the caller affect selection directly.
	 */
	public Set<Long> getmSelected() {
        return mSelected;
    }

    /**
     * Replaces the whole selection set without updating the counters or the action view.
     */
    public void setmSelected(Set<Long> mSelected) {
        this.mSelected = mSelected;
    }
}
