/*
 * Shows one entry from a list of RSS items in a WebView. It fetches the entry's page with Jsoup on
 * a background thread, reformats it through HtmlTransfromUtil, and caches the result in static
 * arrays keyed by list index. Results return to the main thread through mHandler; when a page
 * finishes loading, the scroll position saved for that index is restored. A horizontal fling
 * starts a new instance for the neighboring index, records the current scroll offset, and finishes
 * this one; flinging past either end of the list goes back instead.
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
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.mpost.util.HtmlTransfromUtil;
import com.evledex.thinkmail.ui.mpost.view.ContentDetailScrollView;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.BaseFragmentActivity;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SubScribleContentActivity extends BaseFragmentActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * 按索引缓存的网页内容
	 */
	public static SparseArray<String> mTempHtmlCache = new SparseArray<String>();
	/**
	 * 位置缓存
	 */
	public static SparseIntArray mTempPosition = new SparseIntArray();
	/** 缓存页面对应的链接 */
	private static SparseArray<String> mCachedHref = new SparseArray<String>();
	/** 当前信息 */
	private RssData mData;
	/** 标题数据 */
	private String mColumnName;
	/** 当前索引 */
	private int mCurrentIndex;
	/** 数据源 */
	private List<RssData> mListData;
	/** webview */
	private WebView mWebView;
	/** 滑动事件监听 */
	private GestureDetector mDetector;
	/** 上次滚动到的位置 */
	private int mScrolY;
	/** 进度条 */
	private LinearLayout mProgress;
	/** 滚动层 **/
	private ContentDetailScrollView mScrollView;
	/**
	 * What mHandler's messages mean; only LOAD_SUCCESS carries data, the transformed HTML in obj.
	 */
	private final int LOAD_SUCCESS = 1;
	private final int LOAD_FAILED = 2;
	private final int MSG_TO_LAST_POS = 3;

	private ActionBar mActionBar;
	private CustomActionbarView mCustomTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initData sets mColumnName for the action bar title and mData for
		// loading, and initView must create mWebView before loadData or the handler uses it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscrible_content_layout);
		initData();
		initView();
		initActionBar();
		loadData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取代表当前信息的标识
		WrapedRssContentInfo info = (WrapedRssContentInfo) this.getIntent()
				.getSerializableExtra("info");
		// The "info" extra must be present and mIndex a valid index into mRssDataList, or this
		// method throws.
		mCurrentIndex = info.mIndex;
		mListData = info.mRssDataList;
		mColumnName = info.mName;
		mData = mListData.get(mCurrentIndex);
		setTitle(mColumnName);
	}

	/**
	 * 数据加载
	 */
	private void loadData() {
		// The static cache is keyed by list index, shared by every instance and outlives this one,
		// so a cached page is used only if it was stored for this entry's link.
		if (mTempHtmlCache.get(mCurrentIndex) != null
				&& TextUtils.equals(mCachedHref.get(mCurrentIndex), mData.href)) {
			// Cached HTML is shown directly, so no network request is made for this entry.
			mWebView.loadDataWithBaseURL("http://",
					mTempHtmlCache.get(mCurrentIndex), "text/html", "utf-8",
					null);
		} else {
			loadDataFromWeb();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mWebView = (WebView) this.findViewById(R.id.subcrible_webView);
		mProgress = (LinearLayout) this.findViewById(R.id.subscrible_progress);
		mScrollView = (ContentDetailScrollView) this
				.findViewById(R.id.subscrible_scroll);
		// onPageFinished fires for cached HTML, freshly loaded HTML and the fallback URL alike, so
		// each of them triggers the scroll restore.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mHandler.sendEmptyMessage(MSG_TO_LAST_POS);
			}
		});
		mScrollView
				.setOnScrollListener(new ContentDetailScrollView.OnScrollListener() {
					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						// mScrolY always holds the latest vertical offset; onFling saves it for
						// this index before leaving.
						mScrolY = t;
					}
				});
		// The detector is fed from dispatchTouchEvent, so it sees touches before the scroll view
		// and WebView handle them.
		mDetector = new GestureDetector(this);
	}

	public void initActionBar() {
		mActionBar = getSupportActionBar();
		mCustomTitleView = new CustomActionbarView(this,
				CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		mCustomTitleView.setHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (Common.THEME_COLOR == R.style.theme_purple){
			mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
		}else {
			mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
		}
		mCustomTitleView.setTitle(mColumnName);
		mActionBar.setCustomView(mCustomTitleView);
	}

	private void loadDataFromWeb() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Document doc;
				try {
					// The request has an 8000 ms timeout; an IOException, which includes a
					// timeout, is reported as LOAD_FAILED.
					doc = Jsoup.connect(mData.href).data("query", "Java")
							.cookie("auth", "token").timeout(8000).post();
					try {
						String htmlData = HtmlTransfromUtil
								.getTransfromhtml(doc);
						// An empty transform result counts as a failure, so the handler falls back
						// to loading the original link.
						if (TextUtils.isEmpty(htmlData)) {
							mHandler.sendEmptyMessage(LOAD_FAILED);
						} else {
							// Message.obtain reuses a pooled message instead of allocating a new
							// one.
							Message msg = Message.obtain();
							msg.what = LOAD_SUCCESS;
							msg.obj = htmlData;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(LOAD_FAILED);
						e.printStackTrace();
					}
				} catch (IOException e) {
					mHandler.sendEmptyMessage(LOAD_FAILED);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 数据加载回调
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_TO_LAST_POS:
					// The scroll is posted as a separate runnable rather than done inside this
					// callback.
					post(scrollRunnable);
					break;
				case LOAD_SUCCESS:
					String data = (String) msg.obj;
					// The link is stored next to the HTML so loadData can check that a cached page
					// belongs to the same entry.
					mTempHtmlCache.put(mCurrentIndex, data);
					mCachedHref.put(mCurrentIndex, mData.href);
					mWebView.loadDataWithBaseURL("http://", data, "text/html",
							"utf-8", null);
					break;
				case LOAD_FAILED:
					// On failure the original link is loaded in the WebView as is, and nothing is
					// cached.
					mWebView.loadUrl(mData.href);
					break;
				default:
					break;
				}
				// The progress bar is hidden after every message, including MSG_TO_LAST_POS.
				mProgress.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 滚动到原来的位置
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// An index with no saved offset scrolls to 0, the top.
			mScrollView.scrollTo(0, mTempPosition.get(mCurrentIndex, 0));
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_scale,
				R.anim.out_to_right);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// An event the detector reports as handled is not passed on to the views.
		if (mDetector.onTouchEvent(event)) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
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

	/**
	 * 判断手势的左右滑动
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int moveX = Math.abs((int) e2.getX() - (int) e1.getX());
		int moveY = Math.abs((int) e2.getY() - (int) e1.getY());
		// A fling needs at least 100 px of horizontal travel and more horizontal than vertical
		// travel; for example, moveX 150 with moveY 40 continues, and moveX 150 with moveY 200
		// stops.
		if (moveX < 100) {
			return false;
		}
		if (moveX < moveY) {
			return false;
		}
		// velocityX above 300 (a swipe to the right) gives -1, the previous entry; below -300
		// gives +1, the next entry. Between the two, type stays 1, but the speed check below then
		// stops any navigation.
		int type = 1;
		if (velocityX > 300) {
			type = -1;
		} else if (velocityX < -300) {
			type = 1;
		}
		// 跳页
		if (Math.abs(velocityX) > 300 && mData != null && mListData.size() > 0) {
			int willPosition = mCurrentIndex + type;
			if (type > 0) {
				if (willPosition > mListData.size() - 1) {
					onBackPressed();
					return false;
				}
			} else {
				if (willPosition < 0) {
					onBackPressed();
					return false;
				}
			}
			Intent intent = new Intent(this, SubScribleContentActivity.class);
			WrapedRssContentInfo value = new WrapedRssContentInfo(mListData,
					willPosition, mColumnName);
			intent.putExtra("info", value);
			startActivity(intent);
			// The offset is saved under the current index before finishing, so coming back to this
			// entry restores where the reader left off.
			mTempPosition.put(mCurrentIndex, mScrolY);
			finish();
			// The slide direction follows the swipe, so a move to the next entry enters from the
			// right.
			if (type == 1) {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else if (type == -1) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before the activity's own destroy runs.
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}
}
