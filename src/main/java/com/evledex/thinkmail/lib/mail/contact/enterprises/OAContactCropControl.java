/*
 * Fetches the list of enterprises the account belongs to and stores them in the local database.
 * The public requestAllCorpsData(Account) first logs in through ContactLoginManager. On success it
 * keeps the returned emails as mHostMail and uses the new sid; on failure it falls back to the sid
 * in the stored login values. The private overload posts to the company-id URL and passes the JSON
 * reply to parseAllCorpsJson, which rebuilds mAllCorps and writes it to the database. The listener
 * is then told whether the request succeeded or failed.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.manager.CorpContactDBManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载所有企业的ID
 */
public class OAContactCropControl {
	public static String TAG = "OAContactCropControl";
	private Context mContext;
	private Account mAccount;
	private String mHostMail;
	private OAContactCropListener mOaContactCropListener;
	/**
	 * Cleared at the start of every parse and then filled with one entry per element of the
	 * reply's "var" array; saveCorpDataToDb reads it afterwards.
	 */
	private ArrayList<ContactCorp> mAllCorps = new ArrayList<ContactCorp>();

	public interface OAContactCropListener {

		void requestCropSucceed();

		void requestCropFailed();
	}

	public OAContactCropControl(Context context, Account account,
			OAContactCropListener oAContactLoadListener) {

		mContext = context;
		mAccount = account;
		this.mOaContactCropListener = oAContactLoadListener;

	}

	/**
	 * 调用者已清除监听时返回一个只打印日志的监听
	 * 
	 * @return 监听对象
	 */
	private OAContactCropListener getOAContactListener() {
		// Response handlers call this rather than the field, so they need no null check after
		// clearManagerListener; the fallback listener only logs.
		return (mOaContactCropListener != null) ? mOaContactCropListener
				: new OAContactCropListener() {

					@Override
					public void requestCropSucceed() {
						Log.e("OAContactLoadListener", "调用者已经销毁，不处理");

					}


					@Override
					public void requestCropFailed() {
						Log.e("OAContactLoadListener", "调用者已经销毁，不处理");

					}
				};
	}

	/**
	 * After this, later network replies only log instead of reaching the caller.
	 */
	public void clearManagerListener() {
		mOaContactCropListener = null;
	}

	/**
	 * The account passed here is used only for the login; the cookie, URL and database lookups use
	 * the account given to the constructor.
	 */
	public void requestAllCorpsData(Account account) {
		ContactLoginManager loginManaer = new ContactLoginManager();
		loginManaer.requestLogin(mContext, account,
				new ContactLoginManager.ContactLoginListrener() {

					@Override
					public void loginSuccess(ContactLoginManager.LoginResult result, String emails) {
						Log.e(TAG, "loginSuccess");
						// Set before the request so that parseAllCorpsJson tags every corp with it
						// and uses it when looking up the local modify sequence.
						mHostMail = emails;
						requestAllCorpsData(result.getSid());
					}

					@Override
					public void loginFailed() {

						Log.e(TAG, "loginFailed");
						// mHostMail is not updated on this path, so parsing uses whatever value
						// was set earlier, which is null if no login has succeeded yet.
						String sid = LibCommon
								.getLoginStringValueMap(mContext,
										mAccount.getEmail()).get("sid");

						requestAllCorpsData(sid);

					}
				});

	}

	private void requestAllCorpsData(String sid) {
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));

			String strBody = "";

			// Appending the current time as cguid makes each request URL different.
			String strUrl = ContactServer.getUserCompanyIdUrl(mAccount)
					+ "&sid=" + sid + "&respondLevel=1" + "&cguid="
					+ System.currentTimeMillis();
			aclient.addHeader("Accept", "text/javascript");
			aclient.post(null, strUrl, new StringEntity(strBody),
					"application/xml; charset=utf-8",
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							e.printStackTrace();
							getOAContactListener().requestCropFailed();
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.e("AsyncHttpClient", "[response]" + response);

							// A reply with code "s_ok" counts as success even when it lists no
							// corps.
							if (parseAllCorpsJson(response)) {
								getOAContactListener().requestCropSucceed();
							} else {
								getOAContactListener().requestCropFailed();
							}

						}
					});
		} catch (UnsupportedEncodingException e) {
			// Only StringEntity can throw here, so the request is never sent and the listener gets
			// no callback.
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when "code" equals "s_ok" after lower-casing and trimming, so " S_OK "
	 * also passes. If any JSONException occurs, including one from a corp missing corpId or
	 * corpName, it returns false, and the corps collected up to that point are not saved.
	 */
	private boolean parseAllCorpsJson(JSONObject body) {
		boolean respondSuccess = false;
		mAllCorps.clear();
		if (body == null) {
			return respondSuccess;
		}
		try {
			String respondCode = body.getString("code");
			if (!TextUtils.isEmpty(respondCode)
					&& respondCode.toLowerCase().trim().equals("s_ok")) {
				respondSuccess = true;

				JSONArray jsonArray = body.getJSONArray("var");
				int deptsorttype = 0, usersorttype = 0;
				// When deptSortType is present, userSortType must be present too, or getInt throws
				// and the whole reply is treated as a failure.
				if (!body.isNull("deptSortType")) {
					deptsorttype = body.getInt("deptSortType");
					usersorttype = body.getInt("userSortType");
				}
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ContactCorp crop = new ContactCorp();
						JSONObject object = jsonArray.getJSONObject(i);
						String corpId = object.getString("corpId");
						String corpName = object.getString("corpName");
						// A missing or null struct_modify_seq defaults to 100.
						int corpModify =100;
						if (object.isNull("struct_modify_seq")) {
							corpModify = 100;
						} else{
							corpModify = object.getInt("struct_modify_seq");
						}
						
						CorpContactDBManager corpManager = new CorpContactDBManager(
								mContext, mAccount);
						// Stores the server sequence and the local sequence side by side so later
						// code can compare them for this corp and host mail.
						long struct_modify_seq_local = corpManager
								.getCorpLocalModifyById(corpId, mHostMail);
						crop.setId(corpId);
						crop.setName(corpName);
						crop.setStruct_modify_seq(corpModify);
						crop.setLocal_modify_seq(struct_modify_seq_local);
						crop.setDept_sort_type(deptsorttype);
						crop.setUser_sort_type(usersorttype);
						crop.setHostMail(mHostMail);
						// Every corp saved from this list is marked "0".
						crop.setCurrentCorp("0");
						mAllCorps.add(crop);
					}
				}

				// An empty list leaves the database untouched.
				if (mAllCorps.size() > 0) {
					saveCorpDataToDb();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;

	}

	private void saveCorpDataToDb() {
		// Copies the list and inserts it with a single insertCorp call.
		ArrayList<ContactCorp> corps = new ArrayList<ContactCorp>();
		CorpContactDBManager corpManager = new CorpContactDBManager(mContext,
				mAccount);
		for (int i = 0; i < mAllCorps.size(); i++) {
			corps.add(mAllCorps.get(i));
		}
		if (corps.size() > 0) {
			corpManager.insertCorp(corps);
		}
		corps.clear();
	}
}
