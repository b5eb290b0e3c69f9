/*
 * Shows one subscription item in a WebView. onCreate reads the "url" extra, builds the views and
 * action bar, then starts a background thread that POSTs to that URL with Jsoup and reduces the
 * page to a styled fragment through HtmlTransfromUtil. The thread never touches views: it posts
 * LOAD_SUCCESS with the HTML, or LOAD_FAILED, to mHandler. mHandler runs on the thread that
 * created the activity; it either renders the fragment or loads the raw URL, then hides the
 * progress bar. mData keeps the rendered HTML, and the share menu item forwards it to
 * MessageCompose.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.mpost.util.HtmlTransfromUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.BaseFragmentActivity;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 展示订阅邮件内容的WebView页面
 */
public class SubScribleWebViewActivity extends BaseFragmentActivity {

	private WebView mWebView;
	
	private String mUrl;
	
	/**
	 * Set only on a successful load and stays null after a failure, so the share item does nothing
	 * in that case.
	 */
	private String mData;
	
	private LinearLayout mProgress;
	
	private ActionBar mActionBar;

    private CustomActionbarView mCustomTitleView;
    
    /**
     * Message codes shared by the loader thread and mHandler; any other code only hides the
     * progress bar.
     */
    private final int LOAD_SUCCESS = 1;
    
   
	private final int LOAD_FAILED = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscrible_webview_layout);
		// initData must run before loadDataFromWeb, which reads mUrl on the worker thread;
		// initView must run before any message can reach mHandler, which uses mWebView and
		// mProgress.
		initData();
		initView();
		initActionBar();
		loadDataFromWeb();
	}

	private void initData() {
	    mUrl = getIntent().getStringExtra("url");
    }

	private void initView() {
		
		mWebView = (WebView) findViewById(R.id.subcrible_webView);
		
		mProgress = (LinearLayout) findViewById(R.id.subscrible_progress);
	}
	
	/**
     * 初始化ActionBar
     */
    public void initActionBar() {
    	mActionBar = getSupportActionBar();
        mCustomTitleView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
        mCustomTitleView.setHomeClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back arrow follows the current theme: the purple theme gets the purple selector, and
        // every other theme gets the blue one.
        if(Common.THEME_COLOR == R.style.theme_purple)
            mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
        else
            mCustomTitleView.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
        mCustomTitleView.setTitle(getString(R.string.thread_show_content));
        mActionBar.setCustomView(mCustomTitleView);
    }
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case LOAD_SUCCESS:
					// Keeps the transformed HTML for sharing, then renders it from memory instead
					// of fetching the page again.
					mData = (String) msg.obj;
					mWebView.loadDataWithBaseURL("http://",
							mData, "text/html",
							"utf-8", null);
					break;
				case LOAD_FAILED:
					// Fallback: the WebView loads the original page itself, without the filtering
					// and wrapping.
					mWebView.loadUrl(mUrl);
					break;
				default:
					break;
				}
				// Runs for every non-null message, so the spinner hides whether the load worked or
				// not.
				mProgress.setVisibility(View.GONE);
			}
		};
	};

	private void loadDataFromWeb() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Document doc;
				try {
					// Blocking POST with an 8000 ms timeout; a network failure or timeout lands in
					// the outer IOException handler.
					doc = Jsoup.connect(mUrl).data("query", "Java")
					        .cookie("auth", "token")
					        .timeout(8000)
					        .post();
					
					try {
			            String htmlData = HtmlTransfromUtil.getTransfromhtml(doc);
			            // An empty transform result counts as a failure, the same as any exception
			            // thrown by the selectors inside HtmlTransfromUtil.
			            if(TextUtils.isEmpty(htmlData))
			                mHandler.sendEmptyMessage(LOAD_FAILED);
			            else {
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.subscribe_view_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
		    onBackPressed();
			break;
		case R.id.share:
		    // Sharing does nothing until a successful load has set mData; the whole wrapped HTML
		    // page is sent as the compose body text.
		    if(mData != null) {
		        Intent intent = new Intent(this,MessageCompose.class);
		        intent.putExtra(Intent.EXTRA_TEXT, mData);
		        startActivity(intent);
		        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
		    }
		    break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Called after super.onBackPressed so this exit animation replaces the default one for the
	    // finishing activity.
	    overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}
	
	@Override
    protected void onDestroy() {
      //在Activity的onDestroy中 需要调用WebView的destory()方法
      mWebView.removeAllViews();
	  mWebView.destroy();
        super.onDestroy();
    }
}
