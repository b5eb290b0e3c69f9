/*
 * Shows one mail message full screen, either rendered in a WebView or, when
 * SubcribleController.isSubcribleMail accepts the message, as a list of RssData items parsed from
 * its HTML. showThreadContent packs uid, folder, account uuid, sender name and the isSubScrible
 * flag into the Intent, and onCreate reads them back, configures the WebView and asks
 * MessagingController to load the message with a Listener. Listener callbacks store the message in
 * the shared mMessage field and post rendering to the main thread through mHandler, where
 * setMessage builds the HTML and loadCompeteMail requests a remote fetch if the body is
 * incomplete. Links tapped in the page go through mWebViewClient: media links open an external
 * player and mail links open a compose screen.
 */
package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.crypto.PgpData;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.mpost.subcrible.RssData;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentActivity;
import com.evledex.thinkmail.ui.mpost.subcrible.WrapedRssContentInfo;
import com.evledex.thinkmail.ui.mpost.util.HtmlTransfromUtil;
import com.evledex.thinkmail.ui.mpost.util.JsoupSubscribeMailUtil;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.mpost.view.ContentListItemAdapter;
import com.evledex.thinkmail.ui.slide.JavascriptInterface;
import com.evledex.thinkmail.ui.slide.URLWebViewClient;
import com.evledex.thinkmail.ui.util.ReadMailUtil;
import com.evledex.thinkmail.ui.view.AttachInfoView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint("InlinedApi")
@TargetApi(11)
public class ShowThreadContentActivity extends ThinkMailBaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Reflective handle to WebSettings.setBlockNetworkLoads, resolved once per class load;
	 * blockNetworkData only invokes it when it is non-null.
	 */
	public static final Method mGetBlockNetworkLoads = ThinkMailSDKManager
	.getMethod(WebSettings.class, "setBlockNetworkLoads");
	
	/**
	 * Filled from the Intent extras in onCreate; Listener compares mUid and mAccountUid with
	 * callback arguments to ignore events for other messages.
	 */
	String mUid, mAccountUid, mFolderName, mFromName;
	private Context mContext;
	/**
	 * Written by Listener callbacks and read by loadBodyFromText and loadCompeteMail; it stays
	 * null until a load callback arrives.
	 */
	private Message mMessage;
	private Account mAccount;
	MessagingController mController;
	PgpData mPgpData;
	WebView mWebView;
	Listener mListener;
	ListView mListView;
	TextView mTitleTextView;
	boolean isSubScribleMail;
	/**
	 * Created with the activity, so posted runnables run on its main thread, where WebView and
	 * ListView may be touched.
	 */
	Handler mHandler = new Handler();
	public static String TAG = "ShowThreadContentActivity";
	
	// 点击网页中的email触发的监听器
	URLWebViewClient.IComposeClickListener onMailLinkClickListener = new URLWebViewClient.IComposeClickListener() {
		@Override
		public void onCompose(String emailString) {
			// OA mail accounts use MediaMessageCompose; all others use MessageCompose.
			if (LibCommon.isOAMailAccount(mAccount)) {
				MediaMessageCompose.actionCompose(mContext, emailString);
			} else {
				MessageCompose.actionCompose(mContext, emailString);
			}
		}
	};
	// 初始化WebViewClient
	URLWebViewClient mWebViewClient = new URLWebViewClient(this,
			onMailLinkClickListener) {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Media links are handed to an outside player and the WebView does not navigate; all
			// other URLs get the parent client's handling.
			if (openMedia(url))// 打开媒体文件,音频或者视频
				return true;
			else
				return super.shouldOverrideUrlLoading(view, url);
		}
	};
	
	/**
	 * The extra keys written here must match the ones onCreate reads; the activity is started with
	 * request code 0.
	 */
	public static void showThreadContent(Activity context,Message message,String accountUUid,String fromName){
		Intent intent = new Intent(context, ShowThreadContentActivity.class);
		intent.putExtra("uid",message.getUid());
		intent.putExtra("folderName", message.getFolder().getName());
		intent.putExtra("accountUUid", accountUUid);
		intent.putExtra("isSubScrible", SubcribleController.isSubscribleMail(message));
		intent.putExtra("fromName", fromName);
		context.startActivityForResult(intent, 0);
		context.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_thread_content);
		mContext = ShowThreadContentActivity.this;
		mWebView = (WebView)findViewById(R.id.contentWebView);
		mListView = (ListView)findViewById(R.id.contentListView);
		mTitleTextView = (TextView)findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The WebView is configured before any content arrives; loadBodyFromText configures it
		// again before each load.
		configureWebView();
		mAccountUid = getIntent().getStringExtra("accountUUid");
		mUid = getIntent().getStringExtra("uid");
		mFolderName = getIntent().getStringExtra("folderName");
		mFromName = getIntent().getStringExtra("fromName");
		isSubScribleMail = getIntent().getBooleanExtra("isSubScrible", false);
		// Subscription mail is titled with the sender name, other mail with a fixed string.
		if(isSubScribleMail){
			mTitleTextView.setText(mFromName);
		}else{
			mTitleTextView.setText(getString(R.string.thread_show_content));
		}
		mAccount = Preferences.getPreferences(this).getAccount(mAccountUid);
		mListener = new Listener();
		mPgpData = new PgpData();
		mController = MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication());
		// Loading is asynchronous; the result reaches the screen only through mListener callbacks.
		mController.loadMessageForView(mAccount, mFolderName, mUid, mListener);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
	}

	/**
	 * Decrypted PGP text, when present, wins and is converted from plain text to HTML; otherwise
	 * the message's own display text is used.
	 */
	public void setMessage(WebView webView,Account account,LocalStore.LocalMessage message, PgpData pgpData,Listener listener) throws MessagingException {
		String text = null;
		if (pgpData != null) {
			text = pgpData.getDecryptedData();
			if (text != null) {
				text = HtmlConverter.textToHtml(text);
			}
		}
		if (text == null) {
			text = message.getTextForDisplay();
		}
		message.isSet(Flag.X_DOWNLOADED_FULL);
		loadBodyFromText(webView, text);
	}
	
	/**
	 * When the local copy lacks the full-download flag, a remote load is requested with the same
	 * listener.
	 */
	private void loadCompeteMail(){
		if (!mMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
			mController.loadMessageForViewRemote(mAccount, mFolderName, mUid,
					mListener);
			
		}
		
	}

	/**
	 * Wraps the mail text in the read-mail HTML template and sends it either to the WebView or to
	 * the list view.
	 */
	private void loadBodyFromText(WebView webView, String emailText) {
		configureWebView();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.e("MyApplication", cm.message() + " -- From line "
						+ cm.lineNumber() + " of "
						+ cm.sourceId());
				return true;
			}
		});
		String mailContent = ReadMailUtil.getReadmailHtmlTemplate(this);
		mailContent = ReadMailUtil.buildContentFromTemplate(mailContent,
				emailText);
		// These replacements rename the selectors inside the template's styles, so rules written
		// for those exact class names no longer match.
		mailContent = mailContent.replace(".mailcontent_beforescale img",
				".mailcontent_beforescale_ img");
		mailContent = mailContent.replace(".qmTableArea", ".qmTableArea_");
		// Depends on mMessage having been set by a Listener callback before this runs.
		if (SubcribleController.isSubcribleMail(mMessage, this)){
			loadDataForListView(mailContent, webView);
		} else {
			webView.loadDataWithBaseURL("http://", mailContent, "text/html", "utf-8", null);
		}
	}
	
	/**
	 * When RssData items are found, the WebView is hidden and the list shown; otherwise the HTML
	 * is transformed by HtmlTransfromUtil, and any exception falls back to loading the
	 * untransformed HTML.
	 */
	private void loadDataForListView(String mailContent, WebView webView) {
		List<RssData> datas = JsoupSubscribeMailUtil.paseHtml2RssData(mailContent);
		if (datas != null && datas.size() > 0) {
			webView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			ContentListItemAdapter adapter = new ContentListItemAdapter(this, datas);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(this);
		} else {
			Document doc = Jsoup.parse(mailContent);
			try {
				String content = HtmlTransfromUtil.getTransfromhtml(doc);
				webView.loadDataWithBaseURL("http://", content, "text/html", "utf-8", null);
			} catch(Exception e){
				e.printStackTrace();
				webView.loadDataWithBaseURL("http://", mailContent, "text/html", "utf-8", null);
			}
			
		}
			
	}


	// WebView的配置
	public void configureWebView() {
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setLongClickable(true);
		// API 11 and above render the WebView in a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		}

		// Passing false allows network loads and network images, so remote content in the mail can
		// load.
		blockNetworkData(false, mWebView);

		mWebView.setWebViewClient(mWebViewClient);
		WebSettings settings = mWebView.getSettings();

		// Overridden by the later setCacheMode call at the end of this method, which leaves
		// LOAD_CACHE_ELSE_NETWORK in force.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setSupportZoom(true);
		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		// API 11 and above hide the zoom buttons through the public setting; older versions
		// replace the WebView's zoom controller by reflection.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else{
			setZoomControlGone(mWebView);
		}

		settings.setJavaScriptEnabled(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDefaultTextEncodingName("utf-8");
		// 1024 * 1024 * 8 = 8,388,608 bytes of app cache.
		final long APP_CACHE_MAX_SIZE = 1024 * 1024 * 8;
		settings.setAppCacheMaxSize(APP_CACHE_MAX_SIZE);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}

	/**
	 * 设置webview的放大缩小图标的显示
	 * 
	 * @param webView
	 *            webview
	 */
	public static void setZoomControlGone(View webView) {
		// Puts into WebView's private mZoomButtonsController field a new controller whose zoom
		// controls are GONE; if the field is missing or cannot be set, the exception is printed
		// and the WebView keeps its own controller.
		Class classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies the flag first through the reflected method, if one was found, logging any invoke
	 * failure, and then through the public image and network setters; returns at once when the
	 * WebView has no settings.
	 */
	public static void blockNetworkData(boolean shouldBlockNetworkData,
			WebView mWebView) {

		if (mWebView.getSettings() == null)
			return;

		// Honeycomb: use hidden API
		if (mGetBlockNetworkLoads != null) {
			try {
				mGetBlockNetworkLoads.invoke(mWebView.getSettings(),
						shouldBlockNetworkData);
			} catch (Exception e) {
				LogUtil.e("ThinkMail",
						"Error on invoking WebSettings.setBlockNetworkLoads()",
						e);
			}
		}

		mWebView.getSettings().setBlockNetworkImage(shouldBlockNetworkData);
		mWebView.getSettings().setBlockNetworkLoads(shouldBlockNetworkData);
	}
	
	/**
	 * Receives MessagingController events; some callbacks filter by uid and account uuid, while
	 * the body, finish and attachment callbacks store the message they are given without
	 * filtering.
	 */
	class Listener extends MessagingListener {
		
		public Listener(){
			
		}
		
		@Override
		public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid, Message message) {
			Log.e(TAG, "loadMessageForViewHeadersAvailable");
			// Headers for another uid or account are ignored, so mMessage keeps its earlier value.
			if (!mUid.equals(uid) || !mAccountUid.equals(account.getUuid())) {
				return;
			}
			mMessage = message;
		}

		@Override
		public void loadMessageForViewBodyAvailable(final Account account,
				String folder, String uid, final Message message) {
			Log.e(TAG, "loadMessageForViewBodyAvailable");

			mMessage = message;

			// Rendering is posted to mHandler so the WebView is changed on the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						// The message must be a LocalStore.LocalMessage; a failed cast is caught
						// by the general Exception handler and only logged.
						ShowThreadContentActivity.this.setMessage(mWebView,account, (LocalStore.LocalMessage) message, mPgpData,
								Listener.this);
						// Runs after rendering, so the local text is shown first and a remote
						// fetch is requested only when needed.
						loadCompeteMail();
					}  catch (MessagingException e) {
						LogUtil.w("ThinkMail", "loadMessageForViewBodyAvailable", e);
					} catch (Exception e) {
						LogUtil.w("ThinkMail", "exception", e);
					}
				}
			});
		}

		@Override
		public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
			Log.e(TAG, "loadMessageForViewFailed");
			t.printStackTrace();
			if (!mUid.equals(uid)) {
				return;
			}
			if (!mAccountUid.equals(account.getUuid())) {
				return;
			}
		}

		@Override
		public void loadMessageForViewFinished(Account account, String folder,
				String uid, Message message) {
			Log.e(TAG, "loadMessageForViewFinished");
			mMessage = message;
			if (!mUid.equals(uid)) {
				return;
			}
			if (!mAccountUid.equals(account.getUuid())) {
				return;
			}
		}

		@Override
		public void loadMessageForViewStarted(Account account, String folder,
				String uid) {
			Log.e(TAG, "loadMessageForViewStarted");
			if (!mUid.equals(uid)) {
				return;
			}
			if (!mAccountUid.equals(account.getUuid())) {
				return;
			}

		}

		@Override
		public void loadAttachmentStarted(Account account, Message message,
				Part part, Object tag, boolean requiresDownload) {
			Log.e(TAG, "loadAttachmentStarted");
			mMessage = message;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
		}

		@Override
		public void loadAttachmentProgress(Account account, Message message,
				Part part, Object tag, int progress) {
			Log.e(TAG, "loadAttachmentProgress");
			mMessage = message;
			super.loadAttachmentProgress(account, message, part, tag, progress);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
		}

		@Override
		public void loadAttachmentFinished(Account account, Message message,
				Part part, final Object tag) {
			Log.e(TAG, "loadAttachmentFinished");
			super.loadAttachmentFinished(account, message, part, tag);
			mMessage = message;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The tag must be an Object[] holding a Boolean download flag and an
					// AttachInfoView; when the flag is false, the finished attachment is shown.
					Object[] params = (Object[]) tag;
					boolean download = (Boolean) params[0];
					AttachInfoView attachment = (AttachInfoView) params[1];
					if (!download) {
						attachment.showFile();
					}
				}
			});
		}

		@Override
		public void loadAttachmentFailed(Account account, Message message,
				Part part, Object tag, String reason) {
			Log.e(TAG, "loadAttachmentFailed");
			mMessage = message;
		}
		
		public Message getMessage() {
			return mMessage;
		}
	}
	
	/**
	 * A JavascriptInterface whose methods mostly do nothing or return fixed values: scale 1, title
	 * bar height 0, no image cache path and a scale info id of 0.
	 */
	public static class MyJsInterface extends JavascriptInterface {

		protected static final String SCALE_VERSION = "1";
		protected long getScaleInfoId() {
			return 0;
		}
		
		@Override
		public float getScale() {
			return 1;
		}

		@Override
		public void selectionRange(int width) {
			
		}

		@Override
		public void setLoadsImagesAutomatically() {

		}

		@Override
		public void showToolBar() {

		}

		@Override
		public void switchMenu() {

		}

		@Override
		public void playAudio(String url, String id, String download_url) {
			
		}

		@Override
		public void finish() {
			
		}
		
		@Override
		public void setRealContentHeight(float height) {
			Log.e("test", "setRealContentHeight:" + height);
		}
		
		@Override
		public void resetContentHeight() {
			String temp = "resetContentHeight: ";
			Log.e("test", "resetContentHeight");
		}
		
		@Override
		public String getImageCachePath(String id,String num) {
			return null;
		}
		
		@Override
		public void saveModifyContent(String content) {
			Log.e("test", "saveModifyContent==" + content);
			if (getScaleInfoId() == 0) {
			}
		}
		
		@Override
		public void saveScale(float scale, long time) {
			if (getScaleInfoId() == 0) {
			}
		}
		
		protected void hideLoadingTip() {
		}
		
		@Override
		public int getTitleBarHeight() {
			return 0;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter's full RssData list, the tapped position and mFromName travel to
		// SubScribleContentActivity in a WrapedRssContentInfo.
		ContentListItemAdapter adapter = (ContentListItemAdapter) parent.getAdapter();
		Intent intent = new Intent(this, SubScribleContentActivity.class);
		WrapedRssContentInfo info = new WrapedRssContentInfo(adapter.getRssListData(), position, mFromName);
		intent.putExtra("info", info);
		startActivity(intent);
		// The static caches of SubScribleContentActivity are cleared just after startActivity is
		// called.
		SubScribleContentActivity.mTempHtmlCache.clear();
		SubScribleContentActivity.mTempPosition.clear();
	}
	
	/**
	 * Splits the URL on '&', builds the play URL from the first segment plus "&isDownload=1", and
	 * keeps the last segment that starts with "video" or "audio". Only a segment equal to exactly
	 * "video" or "audio" opens a player: "a?id=3&video" gives ["a?id=3", "video"] and opens
	 * "a?id=3&isDownload=1" as video/mp4, while "a?id=3&video=1" keeps "video=1", matches neither
	 * branch and returns false.
	 */
	private boolean openMedia(String url) {
		String types = "video|audio";
		String[] params = url.split("&");
		if (params != null && params.length > 0) {
			String typeTemp = null;
			String downloadurl = params[0] + "&isDownload=1";
			for (String param : params) {
				if (param.startsWith("video")) {
					typeTemp = param;
				} else if (param.startsWith("audio")) {
					typeTemp = param;
				}
			}

			// Any exception while starting the player, such as no app to handle it, is swallowed
			// and the method returns false, so the WebView handles the URL.
			if (typeTemp != null && downloadurl != null) {
				try {
					if (types.contains("video")
							&& "video".equals(typeTemp)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(downloadurl), "video/mp4");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						return true;
					} else if (types.contains("audio")
							&& "audio".equals(typeTemp)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(downloadurl), "audio/mp3");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						return true;
					}

				} catch (Exception e) {

				}
			}
		}
		return false;
	}
	

}
