/*
 * Shows the mail from one sender as a scrolling list of parsed feed items, beginning with the
 * message at the position passed in the intent. The message list comes from the local store by
 * sender name. The first message body fills the list. If parsing finds no items, the body is shown
 * in a WebView instead. Pulling down loads the previous message in `messages` and puts its items
 * at the top; tapping the footer loads the next one and adds its items at the bottom. All loads
 * report through the one `mMessageListener`. The listener uses `mPrePosition`, `mNextPosition`,
 * `isRefesh` and `isNeedRefesh` to decide where the result goes and which counter to roll back on
 * failure.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.crypto.PgpData;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.mpost.util.HtmlTransfromUtil;
import com.evledex.thinkmail.ui.mpost.util.JsoupSubscribeMailUtil;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.mpost.util.SubscribleDateUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.URLWebViewClient;
import com.evledex.thinkmail.ui.thread.ShowThreadContentActivity;
import com.evledex.thinkmail.ui.util.ReadMailUtil;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 订阅pager页分页
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class SubScribleContentListActivity extends ThinkMailBaseActivity
		implements OnItemClickListener, OnRefreshListener {
	private ActionBar mActionBar;
	private CustomActionbarView mCustomTitleView;
	private String mTitle;
	private Account mAccount;
	private MessageReference messageRefrence;
	private String mMessageId;
	private Message mMessage;
	private IMessagingController mMessagingController;
	private Context mContext;
	private ListView mListView;
	private WebView mWebView;
	private LinearLayout mProgressLayout;
	private SubScribleContentListItemAdapter mAdapter;

	/**
	 * Created with the activity, so posting to it runs the listener's UI work on the main thread.
	 */
	private Handler mHandler = new Handler();
	/** 在mailList中哪一个位置被点击 */
	private int mPosition;
	/**
	 * `mPrePosition` and `mNextPosition` are the indexes in `messages` of the earliest and latest
	 * loaded messages. Both start equal to `mPosition`. `setMessage` treats all three being equal
	 * as the first load.
	 */
	private int mPrePosition;
	private int mNextPosition;
	/**
	 * Messages sent under `mTitle`, in the order the local store returns them. The positions
	 * carried in the intent and the counters index into this list.
	 */
	private List<LocalStore.HttpMimeMessage> messages;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * True when the pending load came from pull-to-refresh, so its items go at the top. False when
	 * it came from the footer, so its items go at the bottom.
	 */
	private boolean isRefesh;
	private View mFooterView;
	/**
	 * Set to false while a footer load is pending, which makes `onRefreshStarted` refuse to start
	 * a pull load. Every path that ends a footer load sets it back to true.
	 */
	private boolean isNeedRefesh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. `initData` needs the account and title from `initFrom`. `initView`
		// reads `messages.size()` when it decides whether to add the footer. The action bar title
		// uses `mTitle`.
		setContentView(R.layout.subscrible_content_list);
		mContext = this;
		initFrom();
		initData();
		initView();
		initializeActionBar();
		addListener();
		if (mMessagingController != null) {
			// Loads the opening message by id. When its body arrives, the three positions are
			// still equal, so it builds the adapter rather than extending one.
			mMessagingController.loadMessageForView(mAccount,
					messageRefrence == null ? "INBOX" : messageRefrence.folderName,
					mMessageId, mMessageListener);
		}
	}

	private void initFrom() {
		// The intent key is spelled "prefrence", and the sender must use the same spelling. The
		// reference must be non-null, because its `accountUuid` is read right away to find the
		// account.
		messageRefrence = getIntent().getParcelableExtra("prefrence");
		mMessageId = getIntent().getStringExtra("messageId");
		mTitle = getIntent().getStringExtra("title");
		mPosition = getIntent().getIntExtra("position", 0);
		mNextPosition = mPosition;
		mPrePosition = mPosition;
		mAccount = Preferences.getPreferences(this).getAccount(
				messageRefrence.accountUuid);
		mMessagingController = IMessagingControllerFactory
				.create(mAccount, ThinkMailSDKManager.instance.getApplication());
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.contentListView);
		mWebView = (WebView) findViewById(R.id.contentWebView);
		mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		initWebView();

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh
				.from(this)
				.theseChildrenArePullable(R.id.contentListView)
				.listener(this).setup(mPullToRefreshLayout);

		mListView.setFastScrollEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		mListView.setLongClickable(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setSelected(false);
		mListView.setOnScrollListener(new PauseOnScrollListener(true, true));

		mFooterView = getFooterView(mListView);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer only goes forward while a later message exists. With 5 messages and
				// `mNextPosition` at 3, it loads index 4; at 4 it does nothing. The counter is
				// raised before the load, and the failure handler lowers it again.
				if (mNextPosition < messages.size() - 1) {
					updateFooter(getString(R.string.message_view_downloading));
					isRefesh = false;
					// Blocks a pull load until this footer load ends, so the two directions never
					// overlap.
					isNeedRefesh = false;
					mNextPosition++;
					mMessagingController.loadMessageForView(mAccount,
							messageRefrence.folderName,
							messages.get(mNextPosition).getUid(),
							mMessageListener);
				}
			}
		});
		// The footer is added only when the opening message is not the last one in `messages`.
		if (mPosition < messages.size() - 1) {
			updateFooter(getString(R.string.loading_more));
			mListView.addFooterView(mFooterView, null, true);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setLongClickable(true);
		mWebView.setBackgroundColor(getResources().getColor(R.color.white));

		mWebView.setWebViewClient(new URLWebViewClient(this,
				onMailLinkClickListener));
		// JavaScript is turned off below, so page scripts cannot reach this "App" object while
		// that setting stays off.
		mWebView.addJavascriptInterface(new ShowThreadContentActivity.MyJsInterface(), "App");

		// 使用软件渲染
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// 去除滚动边缘效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		ShowThreadContentActivity.blockNetworkData(false, mWebView);
		WebSettings webSettings = mWebView.getSettings();
		/** webview设置 */
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {
			ShowThreadContentActivity.setZoomControlGone(mWebView);
		}
		// 禁用js
		webSettings.setJavaScriptEnabled(false);
		webSettings.setLoadsImagesAutomatically(true);
		// 优先级设置
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDefaultTextEncodingName("utf-8");
		// 设置应用缓存区容量
		long appCacheMaxSize = 1024 * 1024 * 8;
		webSettings.setAppCacheMaxSize(appCacheMaxSize);
		webSettings.setAppCacheEnabled(true);
		// This later call replaces the `LOAD_NO_CACHE` mode set above, because the last value set
		// wins.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@SuppressWarnings("deprecation")
	private void addListener() {
		mListView.setOnItemClickListener(this);

	}

	private void setRefreshComplete() {
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	private View getFooterView(ViewGroup parent) {
		// Inflated once. Later calls return the same view, so the footer click listener and its
		// holder stay attached.
		if (mFooterView == null) {
			mFooterView = LayoutInflater.from(this).inflate(
					R.layout.message_list_item_footer, parent, false);
			mFooterView.setId(R.layout.message_list_item_footer);
			mFooterView.setBackgroundColor(getResources().getColor(
					R.color.activity_background));

			FooterViewHolder holder = new FooterViewHolder();
			holder.main = (TextView) mFooterView.findViewById(R.id.main_text);
			mFooterView.setTag(holder);
		}
		return mFooterView;
	}

	private void updateFooter(String text) {
		if (mFooterView != null) {
			FooterViewHolder holder = (FooterViewHolder) mFooterView.getTag();
			if (text != null) {
				holder.main.setText(text);
			} else {
				holder.main.setText("");
			}

			// An empty label is hidden rather than shown blank. For example, a null text becomes
			// "" and the view is set to `GONE`.
			if (holder.main.getText().length() > 0) {
				holder.main.setVisibility(View.VISIBLE);
			} else {
				holder.main.setVisibility(View.GONE);
			}
		}
	}

	static class FooterViewHolder {
		public TextView main;
	}

	private void initData() {
		try {
			LocalStore localStore = mAccount.getLocalStore();
			// On a store failure the list is left empty, so `initView` never adds the footer.
			messages = localStore.getMessageDataBySendName(mTitle);
		} catch (MessagingException e) {
			e.printStackTrace();
			messages = Collections.emptyList();
		}
	}

	private void initializeActionBar() {
		mActionBar = getSupportActionBar();
		mCustomTitleView = new CustomActionbarView(this,
				CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		mCustomTitleView.setHomeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (Common.THEME_COLOR == R.style.theme_purple) {
			mCustomTitleView
					.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
		} else {
			mCustomTitleView
					.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
		}
		String name = mTitle;
		// A title such as "a;b" shows "b". A title without ';' is shown whole.
		String[] names = name.split(";");
		if (names.length > 1) {
			name = names[1];
		}
		mCustomTitleView.setTitle(name);
		mActionBar.setCustomView(mCustomTitleView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}

	URLWebViewClient.IComposeClickListener onMailLinkClickListener = new URLWebViewClient.IComposeClickListener() {

		@Override
		public void onCompose(String emailString) {
			if (LibCommon.isOAMailAccount(mAccount)) {
				MediaMessageCompose.actionCompose(mContext, emailString);
			} else {
				MessageCompose.actionCompose(mContext, emailString);
			}
		}
	};

	private MessagingListener mMessageListener = new MessagingListener() {

		@Override
		public void loadMessageForViewStarted(Account account, String folder,
				String uid) {
			super.loadMessageForViewStarted(account, folder, uid);
		}

		@Override
		public void loadAttachmentFailed(Account account, Message message,
				Part part, Object tag, String reason) {
			super.loadAttachmentFailed(account, message, part, tag, reason);
			// When an attachment fails, a pull load just stops the spinner. A footer load gets its
			// label back and allows pulling again.
			if (isRefesh) {
				setRefreshComplete();
			} else {
				updateFooter(getString(R.string.loading_more));
				isNeedRefesh = true;
			}
		}

		@Override
		public void loadMessageForViewFinished(Account account, String folder,
				String uid, Message message) {
			super.loadMessageForViewFinished(account, folder, uid, message);
			// Kept so `loadAttachmentFinished` can refetch this message from its folder.
			mMessage = message;
		}

		@Override
		public void loadMessageForViewBodyAvailable(final Account account,
				String folder, String uid, final Message message) {
			mMessage = message;
			// The WebView and list are changed only on the main thread, through `mHandler`.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						setMessage(mWebView, account,
								(LocalStore.LocalMessage) message, new PgpData(),
								mMessageListener);
						// Runs after rendering. If the message is not marked fully downloaded, it
						// asks for the same uid again, and the result comes back through this
						// listener.
						loadCompeteMail(message);
					} catch (MessagingException e) {
						LogUtil.w("ThinkMail",
								"loadMessageForViewBodyAvailable", e);
					} catch (Exception me) {
						LogUtil.w("ThinkMail", "exception", me);
					}
				}
			});
		}

		@Override
		public void loadMessageForViewFailed(Account account, String folder,
				String uid, Throwable t) {
			super.loadMessageForViewFailed(account, folder, uid, t);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Undoes the `mPrePosition--` from `onRefreshStarted`, but only if the spinner
					// is still showing. It then stops the spinner.
					if (isRefesh) {
						if (mPullToRefreshLayout != null
								&& mPullToRefreshLayout.isRefreshing()) {
							mPrePosition++;
						}
						setRefreshComplete();
					} else if (!isNeedRefesh) {
						mNextPosition--;
						updateFooter(getString(R.string.loading_more));
						isNeedRefesh = true;
					}
				}
			});
		}

		@Override
		public void loadAttachmentFinished(Account account, Message message,
				Part part, final Object tag) {
			super.loadAttachmentFinished(account, message, part, tag);
			mMessage = message;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The tag must be an `Object[]` of a `Boolean` download flag and an
					// `AttachInfoView`; any other tag throws here.
					Object[] objects = (Object[]) tag;
					final boolean download = (Boolean) objects[0];
					final AttachInfoView attachInfoView = (AttachInfoView) objects[1];
					// When the download flag is false, the envelope and body are fetched again
					// from the local folder before the file is shown. A failed fetch is only
					// printed, and `showFile` still runs.
					if (!download) {
						try {
							LocalStore.LocalFolder localFolder = (LocalStore.LocalFolder) mMessage
									.getFolder();
							localFolder.open(Folder.OpenMode.READ_WRITE);
							Message lMessage = localFolder.getMessage(mMessage
									.getUid());
							FetchProfile fp = new FetchProfile();
							fp.add(FetchProfile.Item.ENVELOPE);
							fp.add(FetchProfile.Item.BODY);
							localFolder.fetch(new Message[] { lMessage }, fp,
									null);
							localFolder.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						attachInfoView.showFile();
					}
				}
			});
		}
	};

	private void setMessage(final WebView messageContentView, Account account,
			final LocalStore.LocalMessage message, PgpData pgpData, MessagingListener listener)
			throws MessagingException {
		String text = null;
		// Decrypted PGP text is used when present. Otherwise, or when there is none, the message's
		// own display text is used. The caller passes a new `PgpData`.
		if (pgpData != null) {
			text = pgpData.getDecryptedData();
			if (text != null) {
				text = HtmlConverter.textToHtml(text);
			}
		}

		if (text == null) {
			text = message.getTextForDisplay();
		}

		if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {

		}
		// Marks the message seen as soon as its body is rendered.
		onToggleRead(true, message);
		SubcribleController.saveDataToLocal("subscrible.txt", text, false);
		// The first load builds the adapter in `loadBodyFromText`. Every later load goes to
		// `loadMoreData`, which needs the adapter that first load created.
		if (mPrePosition == mPosition && mNextPosition == mPosition) {
			loadBodyFromText(text);
		} else {
			loadMoreData(text);
		}
	}

	/**
	 * Wraps the body in the read-mail template and parses it into items. It then adds a date
	 * header row in front of them. A pull load places the block at the top; a footer load places
	 * it at the bottom.
	 */
	private void loadMoreData(String body) {
		String template = ReadMailUtil.getReadmailHtmlTemplate(this);
		String html = ReadMailUtil.buildContentFromTemplate(template, body);
		List<RssData> rssList = JsoupSubscribeMailUtil.paseHtml2RssData(html);
		if (rssList != null && rssList.size() > 0) {
			String time = rssList.get(0).date;
			time = SubscribleDateUtil.getTransDate(time);
			// A type of -1 marks a header row. The adapter draws it with the title layout, and
			// `onItemClick` ignores it.
			rssList.add(0, new RssData(time, -1));
			if (isRefesh) {
				mAdapter.addHeaderData(rssList);
				setRefreshComplete();
			} else {
				mAdapter.addFooterData(rssList);
				// Once the last message is loaded, the footer is removed. For example, with 5
				// messages this happens when `mNextPosition` is 4.
				if (mNextPosition == messages.size() - 1) {
					mListView.removeFooterView(mFooterView);
				} else {
					updateFooter(getString(R.string.loading_more));
				}
				isNeedRefesh = true;
			}
		} else {
			// Nothing parsed: both the spinner and the footer are reset, and pulling is allowed
			// again, so the user can retry.
			setRefreshComplete();
			updateFooter(getString(R.string.loading_more));
			isNeedRefesh = true;
		}
	}

	private void onToggleRead(boolean read, Message message) {
		mMessagingController.setFlag(mAccount,
				Collections.singletonList(message.getId()), Flag.SEEN, read);
	}

	/**
	 * Hides the progress view. It shows the list when parsing finds items; otherwise it shows the
	 * WebView with transformed HTML. If the transform throws, the WebView gets the untransformed
	 * HTML instead.
	 */
	private void loadBodyFromText(String body) {
		mProgressLayout.setVisibility(View.GONE);
		String template = ReadMailUtil.getReadmailHtmlTemplate(this);
		String html = ReadMailUtil.buildContentFromTemplate(template, body);
		List<RssData> mRssDatas = JsoupSubscribeMailUtil.paseHtml2RssData(html);
		if (mRssDatas != null && mRssDatas.size() > 0) {
			String time = mRssDatas.get(0).date;
			time = SubscribleDateUtil.getTransDate(time);
			mRssDatas.add(0, new RssData(time, -1));
			mListView.setVisibility(View.VISIBLE);
			mAdapter = new SubScribleContentListItemAdapter(this, mRssDatas);
			mListView.setAdapter(mAdapter);
		} else {
			mWebView.setVisibility(View.VISIBLE);
			Document document = Jsoup.parse(html);
			try {
				mWebView.loadDataWithBaseURL("http://",
						HtmlTransfromUtil.getTransfromhtml(document),
						"text/html", "utf-8", null);
			} catch (Exception e) {
				e.printStackTrace();
				mWebView.loadDataWithBaseURL("http://", html, "text/html",
						"utf-8", null);
			}
		}
	}

	private void loadCompeteMail(Message message) {
		// Only messages not marked fully downloaded are requested again.
		if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {
			mMessagingController.loadMessageForView(mAccount,
					messageRefrence.folderName, message.getUid(),
					mMessageListener);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has no adapter item, and its clicks are handled by its own listener.
		if (view != mFooterView) {
			// No header views are added to the list, so the click position is also the adapter
			// index.
			RssData rssData = (RssData) mAdapter.getItem(position);
			if (rssData.type == -1) {

			} else {
				Intent intent = new Intent(this, SubScribleContentActivity_.class);
				// Passes the whole item list, the clicked index and the current bounds to
				// `SubScribleContentActivity_`, which receives them through intent extras. Its two
				// static caches are cleared on every open.
				WrapedRssContentInfo info = new WrapedRssContentInfo(
						mAdapter.getRssListData(), position);
				intent.putExtra("info", info);
				intent.putExtra("prefrence", messageRefrence);
				intent.putExtra("title", mTitle);
				intent.putExtra("nextPosition", mNextPosition);
				intent.putExtra("prePosition", mPrePosition);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left_scale);
				SubScribleContentActivity_.mTempHtmlCache.clear();
				SubScribleContentActivity_.mTempPosition.clear();
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull load starts only when an earlier message exists and no footer load is pending.
		// `mPrePosition` is lowered first, and the failure handler raises it again. Otherwise the
		// spinner is simply closed after 1200 ms.
		if (mPrePosition != 0 && isNeedRefesh) {
			isRefesh = true;
			mPrePosition--;
			mMessagingController.loadMessageForView(mAccount,
					messageRefrence.folderName,
					messages.get(mPrePosition).getUid(), mMessageListener);
		} else {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setRefreshComplete();
				}
			}, 1200);
		}
	}

}
