/*
 * Edits the incoming (POP3 or IMAP) and outgoing (SMTP) server settings of an existing account,
 * then runs two server checks in a row before saving. onCreate loads the account by UUID, parses
 * its store and transport URIs, and fills the fields, guessing a host prefix and a default port
 * from the chosen type and security. The type and security choosers and a watcher on the incoming
 * server field keep the type label, security labels and port fields in step. The label text itself
 * is the state: later decisions compare it with string resources using contains. Save rebuilds the
 * store URI and starts the incoming check; onActivityResult, steered by checkSettingFlag, then
 * builds the SMTP URI, starts the outgoing check, and on success saves defaults and closes the
 * screen.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.ConnectionSecurity;
import com.evledex.thinkmail.lib.mail.ServerSettings;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 账户信息界面
 */
public class AccountSetupAccountInfo extends ThinkMailBaseActivity implements
		View.OnClickListener {
	/**
	 * Account being edited; loaded in onCreate, changed by save and onActivityResult, and written
	 * with save only after both checks pass.
	 */
	private Account mAccount;
	private static final String EXTRA_ACCOUNT = "account";
	private static final String EXTRA_MAKE_DEFAULT = "makeDefault";

	/**
	 * Port tables are indexed by security position: 0 for none, 1 for SSL, 2 for anything else
	 * (TLS). For example, IMAP with the SSL label gives IMAP_PORTS[1] = 993, and POP3 with TLS
	 * gives POP3_PORTS[2] = 110.
	 */
	private static final int[] POP3_PORTS = new int[] { 110, 995, 110 };
	private static final int[] IMAP_PORTS = new int[] { 143, 993, 143 };
	private static final int[] WEBDAV_PORTS = new int[] { 80, 443, 443 };

	/**
	 * Indexed by the same 0/1/2 security position that save computes from the incoming security
	 * label.
	 */
	private static final ConnectionSecurity[] CONNECTION_SECURITY_TYPES = new ConnectionSecurity[] {
			ConnectionSecurity.NONE, ConnectionSecurity.SSL_TLS_REQUIRED,
			ConnectionSecurity.STARTTLS_REQUIRED };

	/**
	 * Only index 0 is read, so incoming settings are always built with "PLAIN".
	 */
	private static final String[] AUTH_TYPES = new String[] { "PLAIN",
			"CRAM_MD5" };

	private Button save;
	private EditText emailedit, recvserveredit, recvportedit, recvaccountedit,
			recvpwdedit, sendserveredit, sendportedit, sendaccountedit,
			sendpwdedit, companyinfoedit;
	private LinearLayout recvtypelayout, recvsecuritylayout, sendsecuritylayout,
			companyinfolayout;
	private TextView typeselect, recvsecurityselect, sendsecurityselect;
	private Context context;
	/**
	 * smtpPorts and smtpSchemes are parallel and indexed by the outgoing security position; SSL
	 * gives port 465 and scheme "smtp+ssl", TLS gives 587 and "smtp+tls".
	 */
	private static final int[] smtpPorts = new int[] { 25, 465, 587 };
	private static final String[] smtpSchemes = new String[] { "smtp",
			"smtp+ssl", "smtp+tls" };
	/**
	 * Only index 0, "AUTOMATIC", is read; it becomes the third field of the SMTP user info.
	 */
	private static final String[] authTypes = new String[] { "AUTOMATIC",
			"LOGIN", "PLAIN", "CRAM_MD5" };
	/**
	 * Holds the chooser opened last so its callback can dismiss it; each chooser click replaces
	 * it.
	 */
	private Dialog chooseDialog;
	private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
	private boolean mMakeDefault;
	/**
	 * Holds "receiveserver" while the incoming check runs, "sendserver" while the outgoing check
	 * runs, and "" once both have passed; it stays null until save is first pressed, so results
	 * before that are ignored.
	 */
	private String checkSettingFlag;
	private RelativeLayout progress_lay;

	/***
	 * 启动本界面
	 * @param context 上下文的实例
	 * @param account 当前账户
	 * @param makeDefault 是否设置为默认
	 */
	public static void actionSelectAccountInfo(Context context, Account account,
			boolean makeDefault) {
		// A null account returns without starting anything.
		if (null == account) {
			return;
		}
		Intent i = new Intent(context, AccountSetupAccountInfo.class);
		// Only the UUID travels in the intent; saveRegister stores the account so that onCreate
		// can fall back to Account.getRegister with the same UUID when the account is not among
		// the loaded accounts.
		i.putExtra(EXTRA_ACCOUNT, account.getUuid());
		account.saveRegister(com.evledex.thinkmail.lib.Preferences
				.getPreferences(context));
		i.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
		((Activity) context).startActivityForResult(i, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_account_info);
		setTitle(R.string.account_edit_account_info_title);
		context = this;

		String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
		// Accounts are reloaded before the lookup so getAccount searches the stored list.
		Preferences.getPreferences(this).loadAccounts();
		mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		
		mMakeDefault = getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false);

		// From here on mAccount is used without a null check, so one of the two lookups must find
		// the account.
		if (mAccount == null) {
			mAccount = Account.getRegister(
					Preferences.getPreferences(context), accountUuid);
		}
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

		emailedit = (EditText) findViewById(R.id.emailedit);
		emailedit.setText(mAccount.getEmail());

		String host = "";
		String password = "";

		// The store URI's user info is split on ':' and its last piece is URL-decoded as the
		// password. If the URI does not parse or has no user info, the exception is caught before
		// host is set, so host and password both stay "".
		try {
			URI uri = new URI(mAccount.getStoreUri());
			String[] userParts = splitUserInfo(uri.getUserInfo());
			host = uri.getHost();
			password = userParts[1];
			try {
				password = URLDecoder.decode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String incomingUri = mAccount.getStoreUri();

		recvtypelayout = (LinearLayout) findViewById(R.id.recvtypelayout);
		recvtypelayout.setOnClickListener(this);
		
		typeselect = (TextView) findViewById(R.id.typeselect);

		recvsecuritylayout = (LinearLayout) findViewById(R.id.recvsecuritylayout);
		recvsecuritylayout.setOnClickListener(this);
		recvsecurityselect = (TextView) findViewById(R.id.recvsecurityselect);

		sendsecuritylayout = (LinearLayout) findViewById(R.id.sendsecuritylayout);
		sendsecuritylayout.setOnClickListener(this);
		sendsecurityselect = (TextView) findViewById(R.id.sendsecurityselect);

		/***
		 * 获取imap或pop
		 */
		if (incomingUri.toString().startsWith("imap"))// 设置imap
		{
			typeselect.setText(context.getString(R.string.imap));
		} else if (incomingUri.toString().startsWith("pop3"))// 设置pop
		{
			typeselect.setText(context.getString(R.string.pop));
		}

		/***
		 * 获取接收服务器的安全类型
		 */
		if (incomingUri.toString().contains("ssl"))// ssl
		{
			recvsecurityselect.setText(context
					.getString(R.string.account_setup_incoming_security_ssl_label));
		} else if (incomingUri.toString().contains("tls"))// tls
		{
			recvsecurityselect.setText(context
					.getString(R.string.account_setup_incoming_security_tls_label));
		} else {
			recvsecurityselect.setText(context
					.getString(R.string.account_setup_incoming_security_none_label));
		}

		String outcomingUri = mAccount.getTransportUri();
		/***
		 * 获取发送服务器的安全性
		 */
		if (outcomingUri.toString().contains("ssl"))// ssl
		{
			sendsecurityselect
					.setText(context
							.getString(R.string.account_setup_incoming_security_ssl_label));
		} else if (outcomingUri.toString().contains("tls"))// tls
		{
			sendsecurityselect
					.setText(context
							.getString(R.string.account_setup_incoming_security_tls_label));
		} else {
			sendsecurityselect
					.setText(context
							.getString(R.string.account_setup_incoming_security_none_label));
		}

		// 默认接收服务器的端口号
		recvportedit = (EditText) findViewById(R.id.recvportedit);

		recvserveredit = (EditText) findViewById(R.id.recvserveredit);
		/***
		 * 设置接收服务器的地址
		 */
		if (typeselect.getText().toString()
				.contains(context.getString(R.string.pop))) {
			host = host.toLowerCase();
			boolean isPOP3 = host.startsWith("pop3");
			host = removePrefix(host);
			if (host.startsWith("pop.") || host.startsWith("pop3.")) {
				recvserveredit.setText(host);
			} else {
				if (isPOP3) {
					if (LibCommon.isIp(host)) {
						recvserveredit.setText(host);
					} else {
						recvserveredit.setText("pop3." + host);
					}
				} else {
					if (LibCommon.isIp(host)) {
						recvserveredit.setText(host);
					} else {
						recvserveredit.setText("pop." + host);
					}
				}
			}
		} else {
			// removePrefix also strips "pop." and "pop3.", so a stored "pop.mail.example.com" is
			// shown here as "imap.mail.example.com".
			host = removePrefix(host);
			if (host.startsWith("imap.")) {
				recvserveredit.setText(host);
			} else {
				if (LibCommon.isIp(host)) {
					recvserveredit.setText(host);
				} else {
					recvserveredit.setText("imap." + host);
				}
			}
		}

		/***
		 * 获取接收服务器的端口号
		 */
		if (typeselect.getText().toString()
				.contains(context.getString(R.string.pop)))// pop
		{
			if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
			{
				recvportedit.setText("" + POP3_PORTS[0]);
			} else if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
			{
				recvportedit.setText("" + POP3_PORTS[1]);
			} else {
				recvportedit.setText("" + POP3_PORTS[2]);
			}
		} else
		// imap
		{
			if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
			{
				recvportedit.setText("" + IMAP_PORTS[0]);
			} else if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
			{
				recvportedit.setText("" + IMAP_PORTS[1]);
			} else {
				recvportedit.setText("" + IMAP_PORTS[2]);
			}
		}

		/***
		 * 设置接收服务账号信息
		 */
		recvaccountedit = (EditText) findViewById(R.id.recvaccountedit);
		// The email address is used as the login name for both servers, and the decoded store
		// password fills both password fields.
		recvaccountedit.setText(mAccount.getEmail());
		/***
		 * 设置接收服务密码
		 */
		recvpwdedit = (EditText) findViewById(R.id.recvpwdedit);
		recvpwdedit.setText(password);

		/***
		 * 发送服务器的信息
		 */
		recvportedit = (EditText) findViewById(R.id.recvportedit);
		// Host is overwritten with the transport host; if the transport URI does not parse, host
		// keeps the stripped incoming host from above.
		try {
			URI uri = new URI(mAccount.getTransportUri());
			host = uri.getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		sendserveredit = (EditText) findViewById(R.id.sendserveredit);
		/***
		 * 设置发送服务器的地址
		 */
		host = removePrefix(host);
		if (host.startsWith("smtp.")) {
			sendserveredit.setText(host);
		} else {
			if (LibCommon.isIp(host)) {
				sendserveredit.setText(host);
			} else {
				sendserveredit.setText("smtp." + host);
			}
		}

		/***
		 * 设置发送服务器的端口号
		 */
		sendportedit = (EditText) findViewById(R.id.sendportedit);
		// Outgoing port from the send security label: none gives 25, SSL gives 465, anything else
		// gives 587.
		if (sendsecurityselect
				.getText()
				.toString()
				.contains(
						context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
		{
			sendportedit.setText("" + smtpPorts[0]);
		} else if (sendsecurityselect
				.getText()
				.toString()
				.contains(
						context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
		{
			sendportedit.setText("" + smtpPorts[1]);
		} else {
			sendportedit.setText("" + smtpPorts[2]);
		}
		/***
		 * 发送服务账号信息
		 */
		sendaccountedit = (EditText) findViewById(R.id.sendaccountedit);
		sendaccountedit.setText(mAccount.getEmail());
		/***
		 * 获取发送服务密码
		 */
		sendpwdedit = (EditText) findViewById(R.id.sendpwdedit);
		sendpwdedit.setText(password);

		// Added after the fields are filled, so the initial setText calls above do not fire it;
		// setText on the server field made by the type chooser does.
		recvserveredit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			/**
			 * 改变接收服务器的地址时，改变端口号
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// A server typed with a "pop" or "imap" prefix relabels the type, and the port is
				// then reset from type and security. A port the user edited by hand is overwritten
				// on every change to the server text. The literal labels must contain the
				// R.string.pop or R.string.imap text for the checks below to pick the matching
				// branch.
				String recvServer = recvserveredit.getText().toString();
				if (recvServer.toLowerCase().startsWith("pop")) {
					typeselect.setText("POP3");
				} else if (recvServer.toLowerCase().startsWith("imap")) {
					typeselect.setText("IMAP");
				}

				if (typeselect.getText().toString()
						.contains(context.getString(R.string.pop)))// pop
				{
					if (recvsecurityselect
							.getText()
							.toString()
							.contains(
									context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
					{
						recvportedit.setText("" + POP3_PORTS[0]);
					} else if (recvsecurityselect
							.getText()
							.toString()
							.contains(
									context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
					{
						recvportedit.setText("" + POP3_PORTS[1]);
					} else {
						recvportedit.setText("" + POP3_PORTS[2]);
					}
				} else
				// imap
				{
					if (recvsecurityselect
							.getText()
							.toString()
							.contains(
									context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
					{
						recvportedit.setText("" + IMAP_PORTS[0]);
					} else if (recvsecurityselect
							.getText()
							.toString()
							.contains(
									context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
					{
						recvportedit.setText("" + IMAP_PORTS[1]);
					} else {
						recvportedit.setText("" + IMAP_PORTS[2]);
					}
				}
			}
		});

		/***
		 * 设置默认群组信息
		 */
		companyinfoedit = (EditText) findViewById(R.id.companyinfoedit);
		// Contact server text is read per account from the preferences and written back during
		// save.
		String text = mAccount.getContactServer(Preferences
				.getPreferences(this));
		companyinfoedit.setText(text);
		companyinfolayout = (LinearLayout) findViewById(R.id.companyinfolayout);
	}

	/***
	 * 删除服务器地址中不属于服务器部分的字符
	 * @param host :原始服务器地址
	 * @return : 删除后的服务器地址
	 */
	private String removePrefix(String host) {
		// Lowercases and removes at most one each of "pop.", "pop3." and "imap.", in that order.
		// For example, "IMAP.Mail.Example.com" becomes "mail.example.com", but "imap.pop.x" keeps
		// "pop.x" because the "pop." test runs before "imap." is removed.
		String hostname = host;
		hostname = hostname.toLowerCase();
		if (hostname.startsWith("pop.")) {
			hostname = hostname.substring(4);
		}
		if (hostname.startsWith("pop3.")) {
			hostname = hostname.substring(5);
		}
		if (hostname.startsWith("imap.")) {
			hostname = hostname.substring(5);
		}
		return hostname;
	}

	/**
	 * Returns the first and last ':'-separated pieces and drops any in between;
	 * "PLAIN:user:secret" gives ["PLAIN", "secret"]. A single piece gives "" as the second part,
	 * and because String.split drops trailing empty strings, "a:b:" gives ["a", "b"].
	 */
	private String[] splitUserInfo(String userinfo) {
		String[] retParts = new String[2];

		String[] emailParts = userinfo.split(":");
		retParts[0] = emailParts.length > 0 ? emailParts[0] : "";
		retParts[1] = emailParts.length > 1 ? emailParts[emailParts.length - 1]
				: "";

		return retParts;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Home closes the screen with the same slide-out animation used by onBackPressed.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left_scale,
					R.anim.out_to_right);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Each chooser row is a map with "content" (the label shown) and "checked" ("true" or
		// "false" as strings) marking the current choice.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		String errorTip = "";
		switch (v.getId()) {
		/***
		 * 保存按钮被单击时
		 */
		case R.id.save:
			/***
			 * 获取用户名
			 */
			String recvAccount = recvaccountedit.getText().toString();
			String recvUserName = recvAccount;
			/***
			 * 获取密码
			 */
			String recvPwd = recvpwdedit.getText().toString();
			/***
			 * 获取服务器地址
			 */
			String recvServer = recvserveredit.getText().toString();
			/***
			 * 获取服务器端口号
			 */
			int recvIntPort;
			// A bad port shows the failure toast and stops before any account field is changed.
			try {
				recvIntPort = Integer.parseInt(recvportedit.getText()
						.toString());
			} catch (NumberFormatException e) {
				failure(e);
				break;
			}
			/***
			 * 获取默认群组信息
			 */
			mAccount.setContactServer(companyinfoedit.getText().toString(),
					Preferences.getPreferences(AccountSetupAccountInfo.this));

			/***
			 * 保存接收服务器信息
			 */
			mAccount.setStoreUri(recvserveredit.getText().toString());

			String type;
			if (typeselect.getText().toString()
					.contains(context.getString(R.string.pop))) {
				type = "POP3";
			} else {
				type = "IMAP";
			}

			// Same 0/1/2 position as the port tables, used to pick the ConnectionSecurity.
			int secpos = 0;
			// Security type
			if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_none_label))) {
				secpos = 0;
			} else if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_ssl_label))) {
				secpos = 1;
			} else {
				secpos = 2;
			}

			ConnectionSecurity recvConnectionSecurity = CONNECTION_SECURITY_TYPES[secpos];

			String recvAuthType = AUTH_TYPES[0];
			Map<String, String> recvExtra = null;
			ServerSettings settings = new ServerSettings(type, recvServer,
					recvIntPort, recvConnectionSecurity, recvAuthType,
					recvUserName, recvPwd, recvExtra);

			// Store.createStoreUri turns the type, host, port, security, auth type and credentials
			// into the stored URI.
			mAccount.setStoreUri(Store.createStoreUri(settings));
			// Compression is turned on for every network class and all folders are used, not only
			// subscribed ones.
			mAccount.setCompression("MOBILE", true);
			mAccount.setCompression("WIFI", true);
			mAccount.setCompression("OTHER", true);
			mAccount.setSubscribedFoldersOnly(false);

			// IMAP deletes on the server when a message is deleted; POP3 never does.
			if (typeselect.getText().toString()
					.contains(context.getString(R.string.imap))) {
				mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
			} else if (typeselect.getText().toString()
					.contains(context.getString(R.string.pop))) {
				mAccount.setDeletePolicy(Account.DELETE_POLICY_NEVER);
			}

			// Save runs two checks in a row. This flag tells onActivityResult which one has just
			// returned. It must be set before any check starts, because onActivityResult compares
			// it.
			checkSettingFlag = "receiveserver";
			/***
			 * 校验接收服务器信息
			 */
			AccountImapSetupCheckSettings.actionCheckSettings(
					AccountSetupAccountInfo.this, mAccount, true, false);
			if (!errorTip.equalsIgnoreCase("")) {
				UICommon.showShortToast(TipType.error, errorTip, 0);
				break;
			}

			break;
		case R.id.recvtypelayout:
			// Offers POP and IMAP, ticking the one the type label currently contains.
			map.put("content", context.getString(R.string.pop));
			if (typeselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.pop))) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
			map = new HashMap<String, Object>();
			map.put("content", context.getString(R.string.imap));
			if (typeselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.imap))) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
			chooseDialog = UICommon.showSingleChooseDialog(this,
					context.getString(R.string.type), listItems,
					new SingleChooseCallback() {

						@Override
						public void executeSingleChoose(String content, int pos) {
							// The host is read again from the saved store URI, not from the server
							// field, so a server the user typed is replaced. If that URI does not
							// parse, host is "" and the field gets only the prefix, such as
							// "pop.". For example, a stored "imap.mail.example.com" becomes
							// "pop.mail.example.com" with port 110 or 995 when POP is chosen.
							typeselect.setText(content);
							String host = "";
							try {
								URI uri = new URI(mAccount.getStoreUri());
								host = uri.getHost();
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
							/***
							 * 设置接收服务器的地址
							 */
							if (typeselect
									.getText()
									.toString()
									.contains(
											context.getString(R.string.pop))) {
								host = host.toLowerCase();
								boolean isPOP3 = host.startsWith("pop3");
								host = removePrefix(host);
								if (host.startsWith("pop.")
										|| host.startsWith("pop3.")) {
									recvserveredit.setText(host);
								} else {

									if (isPOP3) {
										if (LibCommon.isIp(host)) {
											recvserveredit.setText(host);
										} else {
											recvserveredit.setText("pop3."
													+ host);
										}
									} else {
										if (LibCommon.isIp(host)) {
											recvserveredit.setText(host);
										} else {
											recvserveredit.setText("pop."
													+ host);
										}
									}
								}

								/***
								 * 获取接收服务器的端口号
								 */
								if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
								{
									recvportedit.setText("" + POP3_PORTS[0]);
								} else if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
								{
									recvportedit.setText("" + POP3_PORTS[1]);
								} else {
									recvportedit.setText("" + POP3_PORTS[2]);
								}
							} else {
								host = removePrefix(host);
								if (host.startsWith("imap.")) {
									recvserveredit.setText(host);
								} else {
									if (LibCommon.isIp(host)) {
										recvserveredit.setText(host);
									} else {
										recvserveredit.setText("imap." + host);
									}
								}
								if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
								{
									recvportedit.setText("" + IMAP_PORTS[0]);
								} else if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
								{
									recvportedit.setText("" + IMAP_PORTS[1]);
								} else {
									recvportedit.setText("" + IMAP_PORTS[2]);
								}
							}
							chooseDialog.dismiss();
						}
					});
			break;
		// Only none and SSL are offered, so the TLS branches are reached only when the label came
		// from the URI in onCreate.
		case R.id.recvsecuritylayout:
			map.put("content",
					context
							.getString(R.string.account_setup_incoming_security_none_label));
			if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_none_label))) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
			map = new HashMap<String, Object>();
			map.put("content",
					context.getString(R.string.account_setup_incoming_security_ssl_label));
			if (recvsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_ssl_label))) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
			chooseDialog = UICommon.showSingleChooseDialog(this,
					context.getString(R.string.security), listItems,
					new SingleChooseCallback() {

						@Override
						public void executeSingleChoose(String content, int pos) {
							// Choosing a security level resets the incoming port for the current
							// type, for example IMAP with SSL gives 993.
							recvsecurityselect.setText(content);
							if (typeselect
									.getText()
									.toString()
									.contains(
											context.getString(R.string.pop)))// pop
							{
								if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
								{
									recvportedit.setText("" + POP3_PORTS[0]);
								} else if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
								{
									recvportedit.setText("" + POP3_PORTS[1]);
								} else {
									recvportedit.setText("" + POP3_PORTS[2]);
								}
							} else
							// imap
							{
								if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
								{
									recvportedit.setText("" + IMAP_PORTS[0]);
								} else if (recvsecurityselect
										.getText()
										.toString()
										.contains(
												context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
								{
									recvportedit.setText("" + IMAP_PORTS[1]);
								} else {
									recvportedit.setText("" + IMAP_PORTS[2]);
								}
							}
							chooseDialog.dismiss();
						}
					});
			break;
		case R.id.sendsecuritylayout:
			// Same two choices as the incoming chooser; the choice sets the outgoing port from
			// smtpPorts.
			map.put("content",
					context
							.getString(R.string.account_setup_incoming_security_none_label));
			if (sendsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_none_label))) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
			map = new HashMap<String, Object>();
			map.put("content",
					context.getString(R.string.account_setup_incoming_security_ssl_label));
			if (sendsecurityselect
					.getText()
					.toString()
					.contains(
							context.getString(R.string.account_setup_incoming_security_ssl_label))) {
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			listItems.add(map);
			chooseDialog = UICommon.showSingleChooseDialog(this,
					context.getString(R.string.security), listItems,
					new SingleChooseCallback() {

						@Override
						public void executeSingleChoose(String content, int pos) {
							sendsecurityselect.setText(content);
							if (sendsecurityselect
									.getText()
									.toString()
									.contains(
											context.getString(R.string.account_setup_incoming_security_none_label)))// 安全性：None
							{
								sendportedit.setText("" + smtpPorts[0]);
							} else if (sendsecurityselect
									.getText()
									.toString()
									.contains(
											context.getString(R.string.account_setup_incoming_security_ssl_label)))// 安全性：SSL
							{
								sendportedit.setText("" + smtpPorts[1]);
							} else {
								sendportedit.setText("" + smtpPorts[2]);
							}
							chooseDialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	}

	private String[] splitEmail(String email) {

		String[] retParts = new String[2];

		String[] emailParts = email.split("@");
		retParts[0] = emailParts.length > 0 ? emailParts[0] : "";
		retParts[1] = emailParts.length > 1 ? emailParts[1] : "";

		return retParts;
	}

	@Override
	public void
      onActivityResult(int requestCode, int resultCode, Intent data) {
		/***
		 * 接收服务器校验成功时
		 */
		if ("receiveserver".equalsIgnoreCase(checkSettingFlag)) {
			if (resultCode == RESULT_OK) {
				try {
					/***
					 * 获取用户名
					 */
					String sendAccount = sendaccountedit.getText().toString();
					String sendUserName = sendAccount;
					/***
					 * 获取密码
					 */
					String usernameEnc = URLEncoder.encode(sendUserName,
							"UTF-8");
					String passwordEnc = URLEncoder.encode(sendpwdedit
							.getText().toString(), "UTF-8");

					String authType = authTypes[0];
					String userInfo = usernameEnc + ":" + passwordEnc + ":"
							+ authType;

					int secpos = 0;
					// Security type
					if (sendsecurityselect
							.getText()
							.toString()
							.contains(
									context.getString(R.string.account_setup_incoming_security_none_label))) {
						secpos = 0;
					} else if (sendsecurityselect
							.getText()
							.toString()
							.contains(
									context.getString(R.string.account_setup_incoming_security_ssl_label))) {
						secpos = 1;
					} else {
						secpos = 2;
					}
					// Seven-argument URI constructor: scheme by security position, user info
					// "name:password:AUTOMATIC", host, port, and no path, query or fragment. A
					// port that does not parse throws NumberFormatException, which the general
					// catch below reports through failure.
					URI uri = new URI(smtpSchemes[secpos], userInfo,
							sendserveredit.getText().toString(), Integer
									.parseInt(sendportedit.getText()
											.toString()), null, null, null);
					mAccount.setTransportUri(uri.toString());

					/***
					 * 校验发送服务器
					 */
					checkSettingFlag = "sendserver";
					AccountImapSetupCheckSettings.actionCheckSettings(
							AccountSetupAccountInfo.this, mAccount, false,
							true);

				} catch (UnsupportedEncodingException enc) {
					// This really shouldn't happen since the encoding is hardcoded to UTF-8
					LogUtil.e("ThinkMail",
							"Couldn't urlencode username or password.", enc);
				} catch (Exception e) {
					failure(e);
				}
			}

		}
		/***
		 * 发送服务器校验成功时
		 */
		else {
			if ("sendserver".equalsIgnoreCase(checkSettingFlag)) {
				if (resultCode == RESULT_OK) {
					// Cleared so later results on this screen are ignored.
					checkSettingFlag = "";
					mAccount.setDescription(mAccount.getEmail());
					mAccount.setNotifyNewMail(true);
					mAccount.setShowOngoing(true);

					// Default 30-minute check interval; the footer count of 50 is set on
					// ThinkMailSDKManager, not on this account.
					mAccount.setAutomaticCheckIntervalMinutes(30);
					ThinkMailSDKManager.setmessageListFooterDisplayCount(50);

					mAccount.setFolderPushMode(Account.FolderMode.FIRST_CLASS);
					mAccount.setFolderDisplayMode(Account.FolderMode.ALL);
					// This is the first mAccount.save on this screen; the fields set during save
					// and above are written together here.
					mAccount.save(Preferences.getPreferences(this));

					// The listener changes mAccount again when the lookup succeeds, so it saves
					// the account itself; finish and setResult below follow the call directly.
					MessagingController
							.getInstance(ThinkMailSDKManager.instance.getApplication()).updateAccountIsOurServer(mAccount, new MessagingListener(){
								@Override
								public void searchAccountOurServerStarted(Account account) {
									super.searchAccountOurServerStarted(account);
								}

								@Override
								public void searchAccountOurServerFailed(Account account) {
									super.searchAccountOurServerFailed(account);
								}

								@Override
								public void searchAccountOurServerSucceed(Account account) {
									// A result of 1 from isOurServer turns periodic checking off
									// (-1) and binds the account through LibCommon; any other
									// result restores 30 minutes and unbinds.
									if(AccountSetupAccountInfo.this.mAccount.isOurServer(com.evledex.thinkmail.lib.Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()))==1){
										AccountSetupAccountInfo.this.mAccount.setAutomaticCheckIntervalMinutes(-1);
										// 绑定
										LibCommon.bindUid(AccountSetupAccountInfo.this.mAccount);
									}
									else
									{
										AccountSetupAccountInfo.this.mAccount.setAutomaticCheckIntervalMinutes(30);
										// 解绑
										LibCommon.unBindUid(AccountSetupAccountInfo.this.mAccount);
									}

									AccountSetupAccountInfo.this.mAccount.save(com.evledex.thinkmail.lib.Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()));
									super.searchAccountOurServerSucceed(account);
								}
							});
					
					// As the default account, services are enabled, the account becomes current
					// and the account list opens; otherwise only a success toast is shown.
					if (mMakeDefault) {
						ThinkMailSDKManager.setServicesEnabled(this);
						Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(mAccount);
						Accounts.listAccounts(this);
					}
					else
					{
						UICommon.showShortToast(TipType.info,context.getString(R.string.modifysuccess), 0);
					}
					setResult(RESULT_OK);	
					finish();
					overridePendingTransition(R.anim.in_from_left_scale,
							R.anim.out_to_right);
				}
			}

		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-out animation as the home button.
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}

	/***
	 * 校验失败时回调该函数
	 * @param use
	 */
	private void failure(Exception use) {
		LogUtil.e("ThinkMail", "Failure", use);
		// The exception message is placed into the bad-URI string and shown as a long warning
		// toast after being logged.
		String toastText = getString(R.string.account_setup_bad_uri,
				use.getMessage());

		UICommon.showLongToast(TipType.warn, toastText, 0);
	}
}
