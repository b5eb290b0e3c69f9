/*
 * Lists every stored subscription mail from one sender and opens the one that is tapped. onCreate
 * reads the account reference and the sender key from the intent, looks up the account, and loads
 * its mails from the local store by that key. It hands that same list to
 * ShowThreadSubscribleMoreAdapter. The click handler indexes the list by row position, so the
 * adapter's row order must match the list order. The action bar shows only the name part of the
 * sender key.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个订阅源的全部订阅邮件 (订阅分组的"更多"); 点击一封进入其文章列表
 * extras: "prefrence" (MessageReference, 账号和文件夹), "sendName" ("地址;名称")
 */
public class ShowThreadSubscrbleMoreActivity extends ThinkMailBaseActivity {

	private MessageReference mReference;
	private String mSendName;
	private Account mAccount;
	/**
	 * Starts empty so that a store failure leaves an empty list rather than null; both the adapter
	 * and the click handler read this field.
	 */
	private List<LocalStore.HttpMimeMessage> mMessages = new ArrayList<LocalStore.HttpMimeMessage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscrible_more_list);
		mReference = getIntent().getParcelableExtra("prefrence");
		mSendName = getIntent().getStringExtra("sendName");
		mAccount = Preferences.getPreferences(this).getAccount(mReference.accountUuid);
		try {
			// On a MessagingException the error is only printed, the initial empty list is kept,
			// and the screen shows no rows.
			mMessages = mAccount.getLocalStore().getMessageDataBySendName(mSendName);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.subscrible_more_listview);
		listView.setAdapter(new ShowThreadSubscribleMoreAdapter(this, mMessages, mAccount, mReference.folderName));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocalStore.HttpMimeMessage message = mMessages.get(position);
				Intent intent = new Intent(ShowThreadSubscrbleMoreActivity.this, SubScribleContentListActivity.class);
				intent.putExtra("prefrence", mReference);
				// The next screen receives the mail's uid and position, plus the whole sender key
				// as its title rather than the split-out name.
				intent.putExtra("messageId", message.getUid());
				intent.putExtra("title", mSendName);
				intent.putExtra("position", position);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			}
		});
		initializeActionBar();
	}

	private void initializeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		CustomActionbarView titleView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		titleView.setHomeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The back icon follows the purple or blue skin currently held in Common.THEME_COLOR.
		titleView.setHomeDrawable(Common.THEME_COLOR == R.style.theme_purple ? R.drawable.ic_action_back_purple_selector
				: R.drawable.ic_action_back_blue_selector);
		// Example: "x;News" splits into two parts and the title shows "News". A key with no
		// semicolon is shown whole, and a null key is passed through as null.
		String[] names = mSendName == null ? new String[0] : mSendName.split(";");
		titleView.setTitle(names.length > 1 ? names[1] : mSendName);
		actionBar.setCustomView(titleView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides back in the opposite direction to the one used when this screen opens the article
		// list.
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}
}
