/*
 * Shows one subscribed feed entry in a WebView and lets a horizontal fling open the neighbouring
 * entry in a fresh instance of the same activity. onCreate reads the entry list and index from the
 * intent. loadData then either replays HTML held in the static per-index caches or starts a
 * background Jsoup fetch, whose result reaches MsgHandler on the main thread. After a page
 * finishes, the handler restores the scroll offset saved for that index when the user last left
 * it. The static caches outlive each instance, so paging back and forth reuses earlier downloads.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.mpost.util.HtmlTransfromUtil;
import com.evledex.thinkmail.ui.mpost.view.ContentDetailScrollView;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

import java.lang.ref.WeakReference;
import java.util.List;

import me.imid.swipebacklayout.lib.views.SwipeBackLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SubScribleContentActivity_ extends ThinkMailBaseActivity implements
		GestureDetector.OnGestureListener {
	private WebView mWebView;
	private CustomActionbarView mCustomTitleView;
	private LinearLayout mProgress;
	private ActionBar mActionBar;
	private String mTitle;
	/** 下一个邮件，前一个邮件的MesageReferent **/
	private MessageReference messageRefrence;
	private IMessagingController mMessagingController;
	private Account mAccount;
	private List<LocalStore.HttpMimeMessage> messages;
	
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILED = 2;
	private static final int MSG_TO_LAST_POS = 3;
	/**
	 * Timeout in milliseconds handed to Jsoup, so a fetch gives up after nine seconds.
	 */
	private static final int TIME_OUT =9000;
	
	private ContentDetailScrollView mScrollView;
	/**
	 * Latest vertical offset reported by the scroll view; it is saved into mTempPosition under the
	 * current index just before paging away.
	 */
	private int mScrolY;
	
	//webview缓存，避免第二次加载
	public static SparseArray<String> mTempHtmlCache = new SparseArray<String>();
	//scrollView缓存，避免第二次加载
	public static SparseIntArray mTempPosition = new SparseIntArray();
	//缓存页面对应的条目地址
	private static SparseArray<String> mTempHrefCache = new SparseArray<String>();
	
	//当前页的条目
	private RssData mData;
	//上一页或者下一页的条目信息
	private int mNextPosition;
	private int mPrePosition;
	//当前页数，防止多次加载
	private int mCurrentIndex;
	//当前列表数据
	private List<RssData> mListData;
	
	private GestureDetector mDetector;
	private MsgHandler mHandler;
	/**
	 * True only while the swipe-back layout is being dragged; onFling ignores page flings during
	 * that time.
	 */
	private boolean isSwipe;
	/**
	 * Runs on the main thread and holds the activity weakly, so a message that arrives after the
	 * activity is gone is dropped instead of keeping the activity alive.
	 */
	public static class MsgHandler extends Handler{
		
		private WeakReference<SubScribleContentActivity_> activity;
		
		public MsgHandler(SubScribleContentActivity_ activity){
			this.activity = new WeakReference<SubScribleContentActivity_>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final SubScribleContentActivity_ mContext = activity.get();
			if(msg == null || mContext == null){
				return;
			}
			try {
				switch(msg.what){
				case LOAD_SUCCESS:
					String htmlData = (String) msg.obj;
					if(htmlData != null && mContext.mWebView != null && !mContext.isFinishing()){
						// Both caches are written under the same index, so loadData can later tell
						// whether the cached page still belongs to the entry now at that position.
						mTempHtmlCache.put(mContext.mCurrentIndex, htmlData);
						mTempHrefCache.put(mContext.mCurrentIndex, mContext.mData.href);
						mContext.mWebView.loadDataWithBaseURL("http://", htmlData, "text/html", "utf-8", null);
					}
					break;
				case LOAD_FAILED:
					 // On failure the WebView loads the entry's own address directly instead of
					 // the transformed HTML.
					 mContext.mWebView.loadUrl(mContext.mData.href);
					break;
				case MSG_TO_LAST_POS:
					post(mContext.scrollRunnable);
					break;
				}
				// Progress is hidden after every message kind, including the scroll restore.
				mContext.mProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscrible_content_layout);
		mHandler = new MsgHandler(this);
		initData();
		initView();
		initActionBar();
		loadData();
	}
	
	@SuppressWarnings("unchecked")
	private void initData() {
		// The intent must carry the wrapped list and index; without that extra, info is null and
		// this line throws a NullPointerException.
		WrapedRssContentInfo info = (WrapedRssContentInfo)getIntent().getSerializableExtra("info");
		mCurrentIndex = info.mIndex;
		mListData = info.mRssDataList;
		mData = mListData.get(mCurrentIndex);
		messageRefrence = getIntent().getParcelableExtra("prefrence");
		mTitle = getIntent().getStringExtra("title");
		mNextPosition = getIntent().getIntExtra("nextPosition",0);
		mPrePosition = getIntent().getIntExtra("prePosition", 0);
		mAccount = Preferences.getPreferences(this).getAccount(
				messageRefrence.accountUuid);
		mMessagingController = IMessagingControllerFactory.create(mAccount,
				ThinkMailSDKManager.instance.getApplication());
		// Edge swipe-back is turned on only when the current index equals 1.
		mSwipeBackLayout.setEnableGesture(mCurrentIndex == 1 );
	}

	private void initMessageData() {
		try {
			LocalStore localStore = mAccount.getLocalStore();
			messages = localStore.getMessageDataBySendName(mTitle);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached HTML is reused only if the href stored with it matches the current entry's href. For
	 * example, if index 2 now points to another article, the stale HTML is dropped and a fresh
	 * download starts.
	 */
	private void loadData() {
		if (mTempHtmlCache.get(mCurrentIndex) != null
				&& !TextUtils.equals(mData.href, mTempHrefCache.get(mCurrentIndex))) {
			mTempHtmlCache.remove(mCurrentIndex);
		}
		if (mTempHtmlCache.get(mCurrentIndex) != null) {
			// A cached page skips the network, so the spinner is hidden at once; onPageFinished
			// still triggers the scroll restore.
			mProgress.setVisibility(View.GONE);
			mWebView.loadDataWithBaseURL("http://", mTempHtmlCache.get(mCurrentIndex),
					"text/html", "utf-8", null);
			return;
		}
		
		loadDataFromWeb();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.subcrible_webView);
		mProgress = (LinearLayout) findViewById(R.id.subscrible_progress);
		mScrollView = (ContentDetailScrollView) findViewById(R.id.subscrible_scroll);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Posting through the handler applies the saved offset only after the content has
				// finished loading.
				mHandler.sendEmptyMessage(MSG_TO_LAST_POS);
			}
		});
		
		mScrollView.setOnScrollListener(new ContentDetailScrollView.OnScrollListener(){
			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				mScrolY = t;
			}});
		// The activity itself receives the detector's callbacks, and only onFling acts on them.
		mDetector = new GestureDetector(this);
		mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener(){

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
				// 只有拖动返回时才屏蔽左右滑动翻页
				switch (state) {
				case SwipeBackLayout.STATE_IDLE:
					isSwipe = false;
					break;
				case SwipeBackLayout.STATE_DRAGGING:
					isSwipe = true;
					break;
				case SwipeBackLayout.STATE_SETTLING:
					isSwipe = false;
					break;
				default:
					break;
				}
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {

			}

			@Override
			public void onScrollOverThreshold() {

			}
			
		});
	}

	public void initActionBar() {
		mActionBar = getSupportActionBar();
		mCustomTitleView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		mCustomTitleView.setHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The back icon follows the current skin: the purple theme gets the purple selector, and
		// every other theme gets the blue one.
		if(Common.THEME_COLOR == R.style.theme_purple){
			mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
		}else{
			mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
		}
		mActionBar.setCustomView(mCustomTitleView);
	}

	/**
	 * 从网络上加载新闻内容
	 */
	private void loadDataFromWeb() {
		// The fetch runs off the main thread and reports only through mHandler. onDestroy sets
		// mHandler to null, hence the null check before each send.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Issues a POST to the entry's address with a fixed form field and cookie,
					// waiting at most TIME_OUT.
					Document doc = Jsoup.connect(mData.href)
							  .data("query", "Java")
							  .cookie("auth", "token")
							  .timeout(TIME_OUT)
							  .post();
					if (doc == null) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(LOAD_FAILED);
						}
						return;
					}
					try {
						// The fetched document is converted to display HTML; an empty result
						// counts as failure, so the WebView falls back to the raw address.
						String htmlData = HtmlTransfromUtil
								.getTransfromhtml(doc);
						if (TextUtils.isEmpty(htmlData)) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(LOAD_FAILED);
							}
						} else {
							Message msg = Message.obtain();
							msg.what = LOAD_SUCCESS;
							msg.obj = htmlData;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}
						}

					} catch (Exception e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(LOAD_FAILED);
						}
						e.printStackTrace();
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(LOAD_FAILED);
					}
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_scale,
				R.anim.out_to_right);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the gesture detector first; since onFling always returns
		// false, events still reach the scroll view and WebView.
		if(mDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Distances use truncated coordinates. A flick counts only when it travels at least 100 px
		// horizontally and no less horizontally than vertically.
		int distanceX = Math.abs((int) e2.getX() - (int) e1.getX());
		int distanceY = Math.abs((int) e2.getY() - (int) e1.getY());
		if (!isSwipe && distanceX >= 100 && distanceX >= distanceY) {
			// A rightward fling (positive velocity) goes to the previous entry and a leftward one
			// to the next; below 300 px/s in either direction no page turn happens.
			int increment = 1;
			if (velocityX > 300) {
				increment = -1;
			} else if (velocityX < -300) {
				increment = 1;
			}
			if (Math.abs(velocityX) > 300 && mData != null && mListData.size() > 0) {
				int nextIndex = mCurrentIndex + increment;
				if (increment > 0) {
					if (nextIndex > mListData.size() - 1) {
						return false;
					} else {
						RssData data = mListData.get(nextIndex);
						// 跳过类型为-1的条目
						if (data.type == -1) {
							nextIndex++;
							if (nextIndex > mListData.size() - 1) {
								return false;
							}
						}
					}
				} else {
					if (nextIndex < 0) {
						return false;
					} else {
						RssData data = mListData.get(nextIndex);
						// Backward paging skips one type -1 entry the same way, never going below
						// index 0.
						if (data.type == -1) {
							nextIndex--;
							if (nextIndex < 0) {
								return false;
							}
						}
					}
				}
				
				// Paging replaces this screen with a new instance that carries the same list,
				// reference and title plus the target index.
				Intent intent = new Intent(this, SubScribleContentActivity_.class);
				WrapedRssContentInfo info = new WrapedRssContentInfo(mListData, nextIndex);
				intent.putExtra("info", info);
				intent.putExtra("prefrence", messageRefrence);
				intent.putExtra("title", mTitle);
				intent.putExtra("nextPosition", mNextPosition);
				intent.putExtra("prePosition", mPrePosition);
				startActivity(intent);
				// The offset is stored before finishing, so coming back to this index later
				// restores the position.
				mTempPosition.put(mCurrentIndex, mScrolY);
				finish();
				if (increment == 1) {
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				} else if (increment == -1) {
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
				
			}
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.subscribe_view_option_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		// Opens the composer with the cached HTML of the current index as body. If the page came
		// from the fallback address, nothing is cached for it and that extra is null.
		case R.id.share:{
			if(mData != null){
				Intent forward = new Intent(this, MessageCompose.class);
	            forward.putExtra("account", mAccount.getUuid());
	            forward.putExtra("messageBody", mTempHtmlCache.get(mCurrentIndex));
	            forward.putExtra("message_reference", messageRefrence);
	            forward.putExtra(Intent.EXTRA_SUBJECT, mData.title);
	            forward.setAction("com.evledex.thinkmail.intent.action.SHARE");
	            startActivity(forward);
	            overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left_scale);
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	private Runnable scrollRunnable = new Runnable(){

		@Override
		public void run() {
			// A missing entry defaults to 0, so a first visit starts at the top.
			mScrollView.scrollTo(0, mTempPosition.get(mCurrentIndex,0));
		}};
		
	@Override
    protected void onDestroy()
    {
		// Pending messages and the scroll runnable are dropped, and the handler is nulled so a
		// still-running fetch thread discards its result.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if (mWebView != null) {
            // The WebView is detached from the scroll view before it is destroyed.
            mScrollView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
