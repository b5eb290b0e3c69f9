package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.data.contact.ContactGroupRelationShipBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.helper.net.HttpClientManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CorpContactDBManager;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The lint suppression covers the locale-less toLowerCase calls used when comparing response codes
 * with "s_ok".
 */
@SuppressLint("DefaultLocale")
public class ContactUserManager {
	public static String TAG = "ContactUserManager";
	private Context mContext;
	private Account mAccount;
	private ContactUserManagerListener mContactInfoUpdateListener;
	/**
	 * Filled by parseAllCorpsJson, which clears it first, and walked in order by
	 * requestCorpInfoData using mCorpIndex.
	 */
	private ArrayList<ContactCorp> mAllCorps = new ArrayList<ContactCorp>();
	/**
	 * Index into mAllCorps of the corporate entry being checked; it starts at 0 and is only ever
	 * increased.
	 */
	private int mCorpIndex = 0;
	/**
	 * Entry count of the last parsed page; nonzero makes the HTTP callbacks request another page
	 * and keeps the DBConsumer loop alive. It is volatile so the consumer thread sees writes made
	 * on the callback side, which go through setDataCount.
	 */
	volatile int mDataCount = 0;
	/**
	 * Highest modify_seq seen so far. login seeds it from the database,
	 * parseCompanyContactUserfromJsonObject raises it, and it goes into the next request body.
	 */
	long startAllSeq = 0;
	/**
	 * Capacity 1500: once full, put in isResponseSuccess blocks the response callback until
	 * DBConsumer removes entries.
	 */
	private LinkedBlockingQueue<ContactUserInfo> queue = new LinkedBlockingQueue<ContactUserInfo>(1500);
	/**
	 * Built eagerly but started only in login, and replaced there once it has terminated, because
	 * a Thread can be started only once.
	 */
	private DBConsumer mDBConsumer = new DBConsumer();
	/**
	 * Personal-mode users are appended here by isResponseSuccess; the list that method clears is
	 * ThinkMailAppConstant.personalUsers, not this one.
	 */
	public List<ContactUserInfo> personalUsers = new ArrayList<ContactUserInfo>();
	/**
	 * Set in loginSuccess before any request is built; every parsed user and corporate entry is
	 * stamped with it.
	 */
	private String mHostMail;

	/**
	 * The listener may be null; getManagerListener covers that case.
	 */
	public ContactUserManager(Context context, Account account, ContactUserManagerListener listener) {
		this.mContext = context;
		this.mAccount = account;
		this.mContactInfoUpdateListener = listener;
	}

	/**
	 * Synchronized writer for the volatile count; readers use the field directly.
	 */
	private synchronized void setDataCount(int value) {
		mDataCount = value;
	}

	/**
	 * A fresh logging-only listener is returned whenever the real one is null, so callbacks that
	 * arrive after clearManagerListener do not throw.
	 */
	private ContactUserManagerListener getManagerListener() {
		return mContactInfoUpdateListener != null ? mContactInfoUpdateListener : new ContactUserManagerListener() {
			@Override
			public void startLoad() {
				Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");

			}

			@Override
			public void requestSucceed() {
				Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");

			}

			@Override
			public void requestProgress(int progress) {
				Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");

			}

			@Override
			public void requestFailed() {
				Log.e("ContactUserManagerListener", "调用者已经销毁，不处理");

			}
		};
	}

	public void clearManagerListener() {
		mContactInfoUpdateListener = null;
	}

	/**
	 * startLoad fires before the login request, and every later outcome depends on which branch
	 * loginSuccess takes. With a null corpId only the corporate list is fetched; otherwise users
	 * of that corporate id are paged in.
	 */
	public void login(final Account account, final String corpId) {
		getManagerListener().startLoad();
		Log.e(TAG, "startLoad");
		ContactLoginManager loginManaer = new ContactLoginManager();
		loginManaer.requestLogin(mContext, account, new ContactLoginManager.ContactLoginListrener() {

			@Override
			public void loginSuccess(ContactLoginManager.LoginResult result, String hostmail) {
				Log.e(TAG, "loginSuccess");
				final String sid = result.getSid();
				getManagerListener().requestProgress(-1);
				// Must be set before the request builders below read mHostMail.
				mHostMail = hostmail;
				// isContactsPersonal is read again inside isResponseSuccess, so it has to stay
				// unchanged for the whole sync.
				if (LibCommon.isContactsPersonal) {
					requestPersonalCreateOrUpdateData(sid);
				} else {
					if (corpId == null)
						requestAllCorpsData(sid);
					else {
						// A Thread can be started only once, so a finished consumer is replaced
						// and a running one is kept.
						if (mDBConsumer.getState() == Thread.State.TERMINATED)
							mDBConsumer = new DBConsumer();
						// Only a NEW thread is started, so a consumer that is still running from
						// an earlier call keeps serving the shared queue.
						if (mDBConsumer.getState() == Thread.State.NEW)
							mDBConsumer.start();
						// startAllSeq is seeded with the largest stored seq for this host mail and
						// corporate id, and the first request body carries it.
						startAllSeq=AddressManager.getInstance(mContext).queryMaxContactSeq(mHostMail,corpId);
						// Only the first page is requested here; further pages are chained from
						// that request's onSuccess.
						downContactUserByCropId(sid, corpId);
					}
				}
			}

			@Override
			public void loginFailed() {
				Log.e(TAG, "loginFailed");
				// No consumer is started on this path, so nothing is left waiting on the queue.
				getManagerListener().requestFailed();

			}
		});

	}

	/**
	 * Posts one page request for corporate id cid. onSuccess hands the page to isResponseSuccess
	 * (parse and enqueue), then calls itself again while mDataCount is nonzero. An empty page
	 * interrupts the consumer and reports requestSucceed.
	 */
	private void downContactUserByCropId(final String sid, final String cid) {

		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.setTimeout(15000);

			String strUrl = null;
			String strBody = null;
			// The account-type check picks the URL and body builder; only the second branch puts
			// cid and startAllSeq into the body.
			if (LibCommon.isSuningAccount(mAccount)) {

				strUrl = ContactServer.getUserCreateOrCUpdateUrlSuNing(mAccount) + "&sid=" + sid;
				strBody = ContactRequestXMLBuilder.suNingbuildUserXml(mContext, mHostMail);
			} else {
				strUrl = ContactServer.getUserCreateOrCUpdateUrl(mAccount) + "&sid=" + sid + "&respondLevel=1";
				strBody = ContactRequestXMLBuilder.buildUserXml(mContext, mHostMail, cid,startAllSeq);
			}

			
			// The StringEntity constructor can throw UnsupportedEncodingException, which is caught
			// at the end and reported as a failure.
			aclient.post(null, strUrl, new StringEntity(strBody), null, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					// Retries are left to the client's retry setting; a final failure reaches the
					// listener.
					getManagerListener().requestFailed();
				}

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					LogUtil.w("AsyncHttpClient", "parseResponse");

					LogUtil.w("AsyncHttpClient", "mDataCount=" + mDataCount);
					int countSise = 0;
					try {
						// If employee_count is missing the listener gets requestFailed, yet
						// processing continues with a count of 0 passed to requestProgress.
						countSise = response.getInt("employee_count");
					} catch (JSONException e) {
						getManagerListener().requestFailed();
						e.printStackTrace();
					}

					getManagerListener().requestProgress(countSise);
					// isResponseSuccess both enqueues the users and sets mDataCount, so it must
					// run before the count is tested.
					if (isResponseSuccess(response, cid)) {
						// Example: a page of 200 entries leaves mDataCount at 200 and requests the
						// next page; a page of 0 ends the chain.
						if (mDataCount != 0) {
							// With isContactsStop set, no further page is requested and this
							// branch sends neither requestSucceed nor requestFailed.
							if (!LibCommon.isContactsStop)
								downContactUserByCropId(sid, cid);
							Preferences preferences=Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
							// Lowers the stored struct modify seq by one for each non-empty page;
							// starting from 10, three such pages leave 7.
							mAccount.setStructModifySeq(	mAccount.getStructModifySeq(preferences) - 1,preferences);
						} else {
							// The interrupt wakes the consumer from take. Since mDataCount is
							// already 0, the consumer exits once the queue is empty, so
							// requestSucceed can fire while queued entries are still being
							// written.
							mDBConsumer.interrupt();
							getManagerListener().requestSucceed();
						}
					} else {
						getManagerListener().requestFailed();
					}

				}
			});
		} catch (UnsupportedEncodingException e) {
			getManagerListener().requestFailed();
			e.printStackTrace();
		}
	}

	/**
	 * Personal counterpart of downContactUserByCropId: parsed users go to personalUsers, not to
	 * the queue, and no timeout is set. isResponseSuccess forces mDataCount to 0 in personal mode,
	 * so a successful page ends in requestSucceed. An encoding exception is only logged and the
	 * listener is not told.
	 */
	private void requestPersonalCreateOrUpdateData(final String sid) {

		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			String strUrl = ContactServer.getUserCreateOrCUpdateUrlSuNing(mAccount) + "&sid=" + sid;
			String strBody = ContactRequestXMLBuilder.suNingbuildUserXml(mContext, mHostMail);
			aclient.post(null, strUrl, new StringEntity(strBody), null, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					e.printStackTrace();
					getManagerListener().requestFailed();
				}

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					LogUtil.w("AsyncHttpClient", "parseResponse");
					LogUtil.w("AsyncHttpClient", "mDataCount=" + mDataCount);
					getManagerListener().requestProgress(-1);
					// The empty cid is only stored on company users, which are not built in
					// personal mode.
					if (isResponseSuccess(response, "")) {
						if (mDataCount != 0) {
							requestPersonalCreateOrUpdateData(sid);
							Preferences preferences=Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
							mAccount.setStructModifySeq(	mAccount.getStructModifySeq(preferences) - 1,preferences);
						} else {
							getManagerListener().requestSucceed();
						}
					} else {
						getManagerListener().requestFailed();
					}

				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a removal request carrying startAllSeq and cid on its own AsyncHttpClient;
	 * parseRemoveUserJson deletes the returned ids locally and picks the listener outcome.
	 */
	private void requestRemoveData(final String sid, String cid) {
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = new AsyncHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.post(null, ContactServer.getUserRemoveExternalUrl(mAccount) + "&sid=" + sid,
					new StringEntity(ContactRequestXMLBuilder.buildRemoveUserXml(startAllSeq, cid)), null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (parseRemoveUserJson(new String(responseBody))) {
								getManagerListener().requestSucceed();
							} else {
								getManagerListener().requestFailed();
							}
						}

						// HTTP failures reach no listener callback here.
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 人员同步，第一步获取所有群组信息
	 * 
	 * @param sid
	 */
	private void requestAllCorpsData(final String sid) {

		// Fetches the corporate list and stores it through parseAllCorpsJson. The cguid timestamp
		// makes each URL distinct, and the empty body is sent with an XML content type. Only HTTP
		// failures give requestFailed.
		try {
			LogUtil.w("AsyncHttpClient", "start");
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			final String strBody = "";
			final String strUrl = ContactServer.getUserCompanyIdUrl(mAccount) + "&sid=" + sid
					+ "&respondLevel=1&cguid=" + String.valueOf(System.currentTimeMillis());
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));
			aclient.addHeader("Accept", "text/javascript");
			aclient.post(null, strUrl, new StringEntity(strBody), "application/xml; charset=utf-8",
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							e.printStackTrace();
							getManagerListener().requestFailed();
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.e("AsyncHttpClient", "[response]" + response);
							// Either parse result reports requestSucceed, so an error code in the
							// response still ends as success for the listener.
							if (parseAllCorpsJson(response)) {
								getManagerListener().requestSucceed();
							} else {
								getManagerListener().requestSucceed();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks corporate entries in order, starting at mCorpIndex, and chains the next request only
	 * while parseCorpInfoJson returns true. Callers must set mCorpIndex and pass the id of
	 * mAllCorps at that index. Failures of every kind end with requestSucceed.
	 */
	private void requestCorpInfoData(final String sid, final String corpid) {
		try {
			AsyncHttpClient aclient = HttpClientManager.getHttpClient();
			aclient.addHeader("Cookie", LibCommon.getCookie(mAccount));

			aclient.post(null, ContactServer.getExternalOrganizationIsChangeUrl(mAccount) + "&sid=" + sid,
					new StringEntity(ContactRequestXMLBuilder.buildIsChangedXml(corpid)), null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (parseCorpInfoJson(new String(responseBody), false)) {
								// With 3 entries: index 0 leads to 1, 1 leads to 2, and at 2 the
								// test 3 > 3 fails, so requestSucceed is sent.
								if (mAllCorps.size() > mCorpIndex + 1) { // mCorpIndex从0开始
									mCorpIndex = mCorpIndex + 1;
									requestCorpInfoData(sid, mAllCorps.get(mCorpIndex).getId());
								} else {
									getManagerListener().requestSucceed();
								}
							} else {
								// A false parse means an up-to-date entry or an error response;
								// either one stops the walk for the remaining entries.
								getManagerListener().requestSucceed();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							getManagerListener().requestSucceed();
						}
					});
		} catch (UnsupportedEncodingException e) {
			getManagerListener().requestSucceed();
			e.printStackTrace();
		}

	}

	/**
	 * 将字符串内容保存为本地文件
	 * 
	 * @param conn
	 *            要写入的内容
	 * @param path
	 *            想要存入的路径
	 * @return File file 返回存好的文件
	 * 
	 * */
	public static File getFileFromBytes(String conn, String path) {
		// Writes the string's bytes in the platform default charset, replacing any existing
		// content, and returns the File even if the write failed. A null conn throws before the
		// try, since getBytes runs outside it.
		File file = null;
		BufferedOutputStream out = null;
		byte[] b = conn.getBytes();
		try {
			file = new File(path);

			if (!file.exists()) {
				file.createNewFile();
			}
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream on the exception path as well.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Returns true only for a JSON object whose trimmed code is "s_ok" in any case. It deletes the
	 * ids listed in var and also sets the shared mDataCount to their number. A missing var throws
	 * and turns the result back to false.
	 */
	private boolean parseRemoveUserJson(String body) {
		boolean respondSuccess = false;
		if (TextUtils.isEmpty(body))
			return respondSuccess;
		try {
			Object result = new JSONTokener(body).nextValue();
			if (result instanceof JSONObject) {
				JSONObject data = (JSONObject) result;
				String respondCode = data.getString("code");
				if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
					respondSuccess = true;
					ArrayList<String> removeUserId = new ArrayList<String>();
					JSONArray jsonArray = data.getJSONArray("var");
					if (jsonArray != null) {
						setDataCount(jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("id");
							removeUserId.add(id);
						}
					}
					LogUtil.w("AsyncHttpClient", "mRemove count =" + removeUserId.size());
					removeUserfromDb(removeUserId);
				} else {
					respondSuccess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	private boolean isResponseSuccess(JSONObject body, String cid) {
		// The global list is cleared before the null check, so even a null body empties it.
		ThinkMailAppConstant.personalUsers.clear();
		boolean respondSuccess = false;
		if (body == null)
			return respondSuccess;
		try {
			String respondCode = body.getString("code");
			// Example: " S_OK " passes after trim and lowercasing; any other code returns false
			// without touching mDataCount.
			if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
				respondSuccess = true;
				ContactUserInfo user;
				JSONArray jsonArray = body.getJSONArray("var");
				if (jsonArray != null) {
					// The page length is recorded before parsing, so if an entry throws midway the
					// count stays at the full length, while earlier users are already queued.
					setDataCount(jsonArray.length());
					// In personal mode, or when the mail-type check holds, the count is forced to
					// 0, so callers request no further page.
					if (LibCommon.isContactsPersonal || LibCommon.isSuNingMailType()) {
						setDataCount(0);
					}
					long s = System.currentTimeMillis();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						if (LibCommon.isContactsPersonal) {
							user = parsePersonalContactUserfromJsonObject(obj);
							if (user != null) {
								personalUsers.add(user);
							}
						} else {
							user = parseCompanyContactUserfromJsonObject(obj, cid);
							if (user != null) {
								try {
									// Blocks while the queue holds 1500 entries, which ties
									// parsing speed to the consumer's write speed.
									queue.put(user);
								} catch (InterruptedException e) {
									// An interrupted put drops only that one user; the loop
									// continues with the next entry.
									e.printStackTrace();
								}
							}
						}
					}
					long e = System.currentTimeMillis();
					Log.e("", "解析："+(e-s)+"数目"+jsonArray.length());
					if (LibCommon.isContactsPersonal) {
					}
				} else {
					setDataCount(0);
				}
			} else {
				respondSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	/**
	 * Keeps the largest modify_seq. From 50 with entries 30, 70 and one without the field (read as
	 * 0), the result is 70.
	 */
	private void setStartAllSeq(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			long modify_seq = 0;
			try {
				modify_seq = array.getJSONObject(i).getLong("modify_seq");
			} catch (JSONException ex) {
				Log.e("setStartAllSeq", "not found Field--'modify_seq'" + ex);
			}
			startAllSeq = startAllSeq > modify_seq ? startAllSeq : modify_seq;
		}
	}

	private boolean parseAllCorpsJson(JSONObject body) {
		boolean respondSuccess = false;
		// The list is cleared even when the body is null, so a failed call leaves no old entries
		// for requestCorpInfoData to walk.
		mAllCorps.clear();
		if (body == null)
			return respondSuccess;
		try {
			String respondCode = body.getString("code");
			if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
				respondSuccess = true;
				@SuppressWarnings("unused")
				String account = mAccount.getEmail();
				JSONArray jsonArray = body.getJSONArray("var");
				int deptsorttype = 0;
				int usersorttype = 0;
				// Both sort types are read from the top level and copied onto every entry. If
				// deptSortType is present but userSortType is missing, getInt throws and the whole
				// parse returns false.
				if (!body.isNull("deptSortType")) {
					deptsorttype = body.getInt("deptSortType");
					usersorttype = body.getInt("userSortType");
				}
				if (jsonArray != null) {

					for (int i = 0; i < jsonArray.length(); i++) {
						ContactCorp crop = new ContactCorp();
						JSONObject obj = jsonArray.getJSONObject(i);
						String corpId = obj.getString("corpId");
						String corpName = obj.getString("corpName");
						// 100 is used when the entry has no struct_modify_seq or it is null.
						int corpModify = 100;
						if (!obj.isNull("struct_modify_seq"))
							corpModify = obj.getInt("struct_modify_seq");
						CorpContactDBManager mCorpManager = new CorpContactDBManager(mContext, mAccount);
						// A CorpContactDBManager is built per entry to read the stored seq for
						// this corporate id and host mail.
						long struct_modify_seq_local = mCorpManager.getCorpLocalModifyById(corpId, mHostMail);
						crop.setId(corpId);
						crop.setName(corpName);
						crop.setStruct_modify_seq(corpModify);
						crop.setLocal_modify_seq(struct_modify_seq_local);// 数据库中本地存储的版本标识
						crop.setDept_sort_type(deptsorttype);
						crop.setUser_sort_type(usersorttype);
						crop.setHostMail(mHostMail);
						crop.setCurrentCorp("0");
						mAllCorps.add(crop);
					}
				}
				// All entries are saved in one batch, and only after every entry has parsed.
				if (mAllCorps.size() > 0)
					saveCorpDataToDb();
			} else {
				respondSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	private boolean parseCorpInfoJson(String body, boolean isCurrentCorp) {
		boolean respondSuccess = false;
		if (TextUtils.isEmpty(body))
			return respondSuccess;

		try {
			Object result = new JSONTokener(body).nextValue();
			if (result instanceof JSONObject) {
				JSONObject data = (JSONObject) result;
				String respondCode = data.getString("code");
				if (!TextUtils.isEmpty(respondCode) && respondCode.toLowerCase().trim().equals("s_ok")) {
					JSONObject var = data.getJSONObject("var");
					// A var without struct_modify_seq leaves the result false, which ends the walk
					// in requestCorpInfoData.
					if (var.has("struct_modify_seq")) {
						// 本地数据比较
						String corpid = var.getString("corp_id");
						String corpname = var.getString("corp_name");
						long struct_modify_seq = var.getLong("struct_modify_seq");
						CorpContactDBManager mCorpManager = new CorpContactDBManager(mContext, mAccount);
						long struct_modify_seq_local = mCorpManager.getCorpLocalModifyById(corpid, mHostMail);
						ContactCorp mCorp = new ContactCorp();
						mCorp.setId(corpid);
						mCorp.setName(corpname);
						mCorp.setStruct_modify_seq(struct_modify_seq);
						mCorp.setLocal_modify_seq(struct_modify_seq_local);
						mCorp.setHostMail(mHostMail);
						if (isCurrentCorp)
							mCorp.setCurrentCorp("1");// 标记当前集团
						else
							mCorp.setCurrentCorp("0");
						// Example: server 12 against local 10 stores the entry and returns true;
						// 10 against 10 stores nothing.
						if (struct_modify_seq > struct_modify_seq_local) {
							ArrayList<ContactCorp> mCorps = new ArrayList<ContactCorp>();
							mCorps.add(mCorp);
							mCorpManager.insertCorp(mCorps);
							respondSuccess = true;
						} else {
							respondSuccess = false;// 如果集团本地的版本标识不小于服务器的，说明最新数据已经同步
						}
					}
				} else {
					respondSuccess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			respondSuccess = false;
		}
		return respondSuccess;
	}

	/**
	 * Runs while pages arrive, writing queued users to the database so HTTP parsing and database
	 * writes overlap.
	 */
	class DBConsumer extends Thread {

		@Override
		public void run() {
			// Loops while more pages are expected (mDataCount nonzero) or entries remain. An
			// interrupt during take is swallowed and the condition is tested again, so the queue
			// is drained before the thread ends.
			do {
				try {
					List<ContactUserInfo> users = new ArrayList<ContactUserInfo>();
					// Takes at most 150 per batch; a backlog of 400 is written as 150, 150 and
					// 100.
					int size=queue.size() > 150 ? 150:queue.size();
					for (int i=0;i<size;i++) {
						ContactUserInfo userInfo = queue.poll();
						users.add(userInfo);
					}
					// An empty queue blocks in take until a user arrives or the thread is
					// interrupted.
					if(size==0)
					{
						ContactUserInfo userInfo = queue.take();
						users.add(userInfo);
					}
					if (users.size() > 0) {
						saveDataToDb((ArrayList<ContactUserInfo>) users);
					}
					System.out.println("Consumer: 库存" + queue.size());
				} catch (InterruptedException e) {

				}
			} while (mDataCount != 0 || queue.size() != 0);
		}
	}

	/**
	 * Copies mAllCorps into a new list and inserts it in a single insertCorp call.
	 */
	private void saveCorpDataToDb() {
		ArrayList<ContactCorp> mCorps = new ArrayList<ContactCorp>();
		CorpContactDBManager mCorpManager = new CorpContactDBManager(mContext, mAccount);
		for (int i = 0; i < mAllCorps.size(); i++) {
			mCorps.add(mAllCorps.get(i));
		}
		if (mCorps.size() > 0)
			mCorpManager.insertCorp(mCorps);
		mCorps.clear();
	}

	/**
	 * Converts each user with putCUItoCIB and builds group-relationship rows from dept_id. Stored
	 * contacts and relationships are deleted and rewritten only when the new lists are non-empty.
	 * Any exception, such as a null dept_id, is caught and abandons the rest of the save.
	 */
	private void savePersonalDataToDb(List<ContactUserInfo> mUsers) {
		try {
			PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
			ArrayList<ContactInfoBean> contactInfoArray = new ArrayList<ContactInfoBean>();
			ArrayList<ContactGroupRelationShipBean> contactGroupRelationShipInfoArray = new ArrayList<ContactGroupRelationShipBean>();
			for (int i = 0; i < mUsers.size(); i++) {
				ContactUserInfo cu = mUsers.get(i);
				ContactInfoBean cib = putCUItoCIB(cu);
				contactInfoArray.add(cib);

				ContactGroupRelationShipBean cgrsb = new ContactGroupRelationShipBean();
				// Brackets are stripped, so "[3,5]" becomes "3,5" and is split into two rows,
				// while an empty value becomes "-1".
				cgrsb.setGroupId(cu.getDept_id().replace("[", "").replace("]", ""));
				if (TextUtils.isEmpty(cgrsb.getGroupId())) {
					cgrsb.setGroupId("-1");
				}
				cgrsb.setUserId(cu.getId());
				if (cgrsb.getGroupId() == null || cgrsb.getGroupId().equals("[]"))
					continue;
				// A single id yields one row built from cgrsb itself; several ids each get their
				// own row with the same user id.
				String[] gilist = cgrsb.getGroupId().split(",");
				if (gilist.length > 1) {
					for (int k = 0; k < gilist.length; k++) {
						ContactGroupRelationShipBean temp = new ContactGroupRelationShipBean();
						temp.setGroupId(gilist[k]);
						temp.setUserId(cu.getId());
						contactGroupRelationShipInfoArray.add(temp);
					}
				} else {
					contactGroupRelationShipInfoArray.add(cgrsb);
				}
			}
			if (contactInfoArray.size() > 0) {
				personalContactDBManager.deleteContacts();
				personalContactDBManager.insert(contactInfoArray);
			}
			if (contactGroupRelationShipInfoArray.size() > 0) {
				personalContactDBManager.deleteGroupRelationShip();
				personalContactDBManager.insertGroupRelationShip(contactGroupRelationShipInfoArray);
			}
			contactInfoArray.clear();
			contactGroupRelationShipInfoArray.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将人员存入数据库并记录耗时
	 * 
	 * @param mUsers
	 */
	private void saveDataToDb(ArrayList<ContactUserInfo> mUsers) {
		// Runs on the DBConsumer thread, using the application context from ThinkMailSDKManager
		// rather than mContext, and logs how long the insert took and the batch size.
		AddressManager addressManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		long st=System.currentTimeMillis();
		addressManager.insertUser(mUsers);
		long e=System.currentTimeMillis();
		Log.e("", "存储"+(e-st)+"数量："+mUsers.size() );
	}

	/**
	 * Removes local users by the ids collected in parseRemoveUserJson.
	 */
	private void removeUserfromDb(ArrayList<String> mdownRemoveUsers) {
		AddressManager addressManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		addressManager.clearUser(mdownRemoveUsers);
	}

	/**
	 * requestProgress receives either employee_count from a page response or -1.
	 */
	public interface ContactUserManagerListener {
		// 开始加载
		public void startLoad();

		// 显示加载内容
		public void requestProgress(int count);

		// 加载成功
		public void requestSucceed();

		// 加载失败
		public void requestFailed();
	}

	/**
	 * 企业联系人解析
	 * 
	 * @param jsonObject
	 * @param cid
	 * @throws JSONException
	 */
	public ContactUserInfo parseCompanyContactUserfromJsonObject(JSONObject jsonObject, String cid)
			throws JSONException {
		// Reads one of two JSON layouts. Under the mail-type check, snake_case keys are used and
		// the pinyin name fields are computed from first_name. Otherwise precomputed name fields,
		// position, dept_id and modify_seq are read and startAllSeq is raised. A missing required
		// key throws JSONException into isResponseSuccess.
		ContactUserInfo user = new ContactUserInfo("");
		String fullName = "";
		String namefirstchar = "";
		String firstName = "";
		String secondName = "";
		String homePhone = "";
		String shortPhone = "";
		String mobilePhone = "";
		if (LibCommon.isSuNingMailType()) {
			user.setId(jsonObject.getString("id"));
			user.setUin(jsonObject.getString("uin"));

			if (!jsonObject.isNull("sort_seq")) {
				user.setSort_seq(jsonObject.getLong("sort_seq"));
			}

			firstName = jsonObject.getString("first_name");
			secondName = jsonObject.getString("second_name");

			fullName = PinYin4JUtil.getPinYin(firstName);
			namefirstchar = PinYin4JUtil.getNameFirstLetter(firstName);

			JSONArray jsonArray = jsonObject.getJSONArray("email");
			if (jsonArray.length() > 0) {
				// Only the first address in the email array is kept.
				user.setEmail((String) jsonArray.get(0));
			}
			user.setImagePath(jsonObject.getString("image_path"));
			user.setModify_time(jsonObject.getString("last_contact_time"));

			if (jsonObject.has("telephone")) {
				homePhone = jsonObject.getString("telephone");
			}
			if (!jsonObject.isNull("bak_str_01")) {
				shortPhone = jsonObject.getString("bak_str_01");
			}
		} else {
			// In this layout shortPhone stays empty, because bak_str_01 is not read.
			user.setId(jsonObject.getString("id"));

			user.setUin(jsonObject.getString("uin"));
			user.setSort_seq(jsonObject.getLong("sort_seq"));

			firstName = jsonObject.getString("firstName");
			secondName = jsonObject.getString("secondName");
			fullName = jsonObject.getString("nameFullChar");
			namefirstchar = jsonObject.getString("nameFirstChar");

			homePhone = jsonObject.getString("telephone");

			user.setEmail(jsonObject.getString("email"));

			user.setImagePath(jsonObject.getString("imagePath"));
			user.setPosition(jsonObject.getString("position"));

			user.setDept_id(jsonObject.getString("dept_id"));

			user.setModify_seq(jsonObject.getLong("modify_seq"));
			// Raising startAllSeq here means the next page's body carries the highest seq seen:
			// from 40, a page with seqs 41 to 60 leaves 60.
			startAllSeq = startAllSeq > user.getModify_seq() ? startAllSeq : user.getModify_seq();
		}

		user.setFirstName(firstName);
		user.setNameFirstChar(namefirstchar);
		user.setNameFullChar(fullName);
		user.setSecondName(secondName);

		user.setCompanyId(cid);

		// Only the first mobile_number_desc element is used, and an empty number leaves
		// mobilePhone as it was.
		if (jsonObject.has("mobile_number_desc")) {
			JSONArray mobile_number_desc;
			mobile_number_desc = jsonObject.getJSONArray("mobile_number_desc");
			if (mobile_number_desc.length() > 0) {
				JSONObject mobile_number_desc_0 = mobile_number_desc.getJSONObject(0);
				if (mobile_number_desc_0.has("mobile_number")) {
					String mobile_number = mobile_number_desc_0.getString("mobile_number");
					if (!TextUtils.isEmpty(mobile_number)) {
						mobilePhone = mobile_number;
					}
				}
			}
		}
		// Packs all three numbers into one string, for example
		// "homePhone:123;shortPhone:;mobilePhone:139"; putCUItoCIB later reads back the part after
		// "mobilePhone:".
		user.setTelephone("homePhone:" + homePhone + ";shortPhone:" + shortPhone + ";mobilePhone:" + mobilePhone);
		user.setHostMail(mHostMail);
		try {
			// An empty namefirstchar makes charAt throw, and "#" is stored instead.
			user.setFirstChar(String.valueOf(namefirstchar.charAt(0)));
		} catch (Exception ex) {
			user.setFirstChar("#");
		}
		return user;
	}

	/**
	 * 个人同步人员解析
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public ContactUserInfo parsePersonalContactUserfromJsonObject(JSONObject jsonObject) throws JSONException {
		// Parses a personal contact. uin goes to Rm_userid instead of uin, and group_id is stored
		// as dept_id, which savePersonalDataToDb splits into relationship rows.
		ContactUserInfo user = new ContactUserInfo("");
		user.setId(jsonObject.getString("id"));
		user.setRm_userid(jsonObject.getString("uin"));

		if (!jsonObject.isNull("sort_seq")) {
			user.setSort_seq(jsonObject.getLong("sort_seq"));
		}
		JSONArray jsonArray = jsonObject.getJSONArray("email");
		if (jsonArray.length() > 0)
			user.setEmail((String) jsonArray.get(0));
		user.setDept_id(jsonObject.getString("group_id"));
		user.setImagePath(jsonObject.getString("image_path"));
		user.setModify_time(jsonObject.getString("last_contact_time"));
		String firstName = jsonObject.getString("first_name");
		user.setFirstName(firstName);

		user.setNameFirstChar(jsonObject.getString("name_first_char"));
		user.setNameFullChar(jsonObject.getString("name_full_char"));
		user.setSecondName(jsonObject.getString("second_name"));

		try {
			user.setFirstChar(String.valueOf(user.getNameFirstChar().charAt(0)));
		} catch (Exception ex) {
			user.setFirstChar("#");
		}
		String homePhone = null;
		if (jsonObject.has("telephone")) {
			homePhone = jsonObject.getString("telephone");
		}

		String shortPhone = null;
		if (!jsonObject.isNull("bak_str_01")) {
			shortPhone = jsonObject.getString("bak_str_01");
		}

		String mobilePhone = null;

		if (jsonObject.has("mobile_number_desc")) {
			JSONArray mobile_number_desc;
			mobile_number_desc = jsonObject.getJSONArray("mobile_number_desc");
			if (mobile_number_desc.length() > 0) {
				JSONObject mobile_number_desc_0 = mobile_number_desc.getJSONObject(0);
				if (mobile_number_desc_0.has("mobile_number")) {
					String mobile_number = mobile_number_desc_0.getString("mobile_number");
					if (!TextUtils.isEmpty(mobile_number)) {
						mobilePhone = mobile_number;
					}
				}
			}
		}

		// Null or empty numbers become "" so the packed string never contains the text "null".
		if (TextUtils.isEmpty(homePhone))
			homePhone = "";
		if (TextUtils.isEmpty(shortPhone))
			shortPhone = "";
		if (TextUtils.isEmpty(mobilePhone))
			mobilePhone = "";

		user.setTelephone("homePhone:" + homePhone + ";shortPhone:" + shortPhone + ";mobilePhone:" + mobilePhone);
		user.setHostMail(mHostMail);

		return user;
	}

	/**
	 * Copies the user's id, names, email, first char, times and modify_seq into a ContactInfoBean,
	 * plus the mobile number cut out of the packed telephone string.
	 */
	public ContactInfoBean putCUItoCIB(ContactUserInfo cui) {
		ContactInfoBean cib = new ContactInfoBean();
		cib.setSd(cui.getId());// ID
		cib.setC(cui.getFirstName());// c
		cib.setD3(cui.getNameFirstChar());// D3
		cib.setY(cui.getEmail());// 邮箱1
		cib.setB3(cui.getFirstChar());// B3
		cib.setD2(cui.getNameFullChar());// D2

		// 手机
		String alltel = cui.getTelephone();
		// The text after the last "mobilePhone:" (12 characters) is taken:
		// "homePhone:1;shortPhone:;mobilePhone:139" gives "139". Without that marker the index is
		// -1 + 12 = 11, and a null telephone throws.
		cib.setP(alltel.substring((alltel.lastIndexOf("mobilePhone:") + "mobilePhone:".length())));

		cib.setCte(cui.getCreate_time());
		cib.setMte(cui.getModify_time());

		// modify_seq is stored as decimal text, so 42 becomes "42".
		cib.setB2(cui.getModify_seq() + "");
		return cib;
	}
}
