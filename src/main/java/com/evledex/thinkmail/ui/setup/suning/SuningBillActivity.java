/*
 * Shows a bill for the current account's phone number as a list of label/value rows. onCreate
 * builds a session id from stored login data and calls getBill, which asks the balance service for
 * the current month. The reply is parsed on the main thread. On S_OK, the summary fields under
 * var.busiInfo and each billing detail item become SuningBillEntity rows, copied into the list the
 * adapter shares. A FA_INVALID_SESSION reply triggers one call to resetSid, which logs in again
 * through NetDiskManager, obtains a fresh sid and calls getBill again; sidRenewed stops this from
 * repeating. The progress overlay stays visible from initData until a path reaches a final
 * outcome.
 */
package com.evledex.thinkmail.ui.setup.suning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISidCheckListener;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.lib.suning.BillFactory;
import com.evledex.thinkmail.lib.suning.interfaces.IGetBalanceListener;
import com.evledex.thinkmail.lib.suning.interfaces.ISuningGetBalanceManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SuningBillActivity extends ThinkMailBaseActivity implements
		View.OnClickListener {

	private ListView contentList;

	private TextView phoneNumber;

	/**
	 * The current account's email, set in initData and used for the phone number lookup, building
	 * the sid and the balance request.
	 */
	private String email = "";

	private Preferences pref;

	private Handler mHandler = new Handler();

	private RelativeLayout progressLayout;
	private TextView progressMessage;

	private ContentAdapter adapter;

	/**
	 * The same object the adapter reads; setContentView replaces its contents in place, so the
	 * adapter sees the new rows without being rebuilt.
	 */
	private List<SuningBillEntity> list = new ArrayList<SuningBillEntity>();

	// 网盘登陆使用的
	private NetDiskManager manager;

	// Set once the sid has been renewed after an invalid-session reply.
	private boolean sidRenewed = false;
	
	// 获取账单使用的
	private ISuningGetBalanceManager getBalanceManager;

	/**
	 * Starts this screen from another activity without extras, since all data comes from the
	 * current account.
	 */
	public static void actionShowSuningBillActivity(Activity activity) {
		Intent intent = new Intent(activity, SuningBillActivity.class);
		activity.startActivity(intent);
	}

	private void initView() {
		contentList = (ListView) findViewById(R.id.content_list);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
	}

	private void initData() {
		getBalanceManager = BillFactory.getBalanceManager();
		pref = Preferences.getPreferences(this);
		email = pref.getCurrentAccount().getEmail();
		adapter = new ContentAdapter(this, list);
		contentList.setAdapter(adapter);
		progressMessage = (TextView) findViewById(R.id.progress_message);
		progressMessage.setText("正在加载中...");
		progressLayout = (RelativeLayout) findViewById(R.id.progress_lay);
		// Shown from the start and hidden when loading ends; the invalid-session path keeps it
		// visible while the sid is renewed.
		progressLayout.setVisibility(View.VISIBLE);
		// The displayed phone number comes from the stored login values under the "phoneNumber"
		// key, not from the bill reply.
		String phoneNumberStr = LibCommon.getLoginStringValueMap(this,
				email).get("phoneNumber");
		phoneNumber.setText(phoneNumberStr);
		manager = new NetDiskManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sunning_my_bill);
		// The layout must be set before initView, otherwise findViewById returns null for every
		// view.
		setContentView(R.layout.suning_bill_layout);
		initView();
		initData();
		// The first attempt uses a sid built from stored login data; if the server rejects it,
		// getBill falls back to resetSid.
		String sid = LibCommon.buildHttpSid(this, email);
		getBill(sid);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Overloads the Activity method by parameter type and does not change the layout: it clears
	 * and refills the shared list, and notifies the adapter only when at least one row was added.
	 */
	private void setContentView(ArrayList<SuningBillEntity> billList) {
		list.clear();
		list.addAll(billList);
		if (list.size() > 0)
			adapter.notifyDataSetChanged();
	}

	class ContentAdapter extends BaseAdapter {

		private Context context;

		public ContentAdapter(Context content, List<SuningBillEntity> mlist) {
			context = content;
			// Assigns the activity's list field, since the adapter declares none of its own; in
			// initData this is the same object already held there.
			list = mlist;
		}

		@Override
		public int getCount() {
			return (list != null) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing for a position past the end.
			return (list != null && list.size() > position) ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		private ViewHolder holder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get a ViewHolder stored as the view's tag, and recycled rows reuse it to
			// avoid repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.bill_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The name gets a trailing colon, so a name "消费费用" displays as "消费费用:".
			holder.name.setText(list.get(position).getName() + ":");
			holder.value.setText(list.get(position).getValue());

			return convertView;
		}
	}

	class ViewHolder {
		private TextView name;
		private TextView value;
	}

	/**
	 * Logs in again with the current account's name and password, then asks for a sid and calls
	 * getBill with it. If the login fails, loading ends with a toast.
	 */
	private void resetSid() {
		// Logs in to the ThinkDrive service at the base URL for the account's email, using the
		// stored name and password.
		manager.initThinkdriveNetDisk(SuningBillActivity.this,
				LibCommon.getThinkDriveBaseUrl(pref.getCurrentAccount()
						.getEmail()), pref.getCurrentAccount().getName(), pref
						.getCurrentAccount().getPassword(),
				new IInitListener() {

					@Override
					public void onCallbackResult(boolean isSuc,
							NetDiskErrorCode errorCode, String msg) {
						if (!isSuc) {
							// Posted to mHandler so the UI changes run on the main thread
							// whichever thread calls back.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									UICommon.showShortToast(TipType.warn,
											"获取账单失败", 0);
									progressLayout.setVisibility(View.INVISIBLE);
								}
							});
							return;
						}
						// A sid is requested only after a successful login, and the sid it returns
						// goes straight into a new getBill.
						manager.getThinkdriveSid(SuningBillActivity.this,
								new ISidCheckListener() {
									@Override
									public void checkCallback(final String sid,
											String rmKey) {
										getBill(sid);
									}
								});
					}
				});
	}

	private void getBill(final String mSid) {
		Date currentTime = new Date();
		// The bill month is always the current one, formatted as a four-digit year followed by a
		// two-digit month.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		final String dateString = formatter.format(currentTime);
		getBalanceManager.getBalance(SuningBillActivity.this, dateString, email, mSid,
				new IGetBalanceListener() {
					@Override
					public void onCallbackSuc(final String response) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null or empty reply only hides the overlay, with no toast.
								if (response != null && !response.equals("")) {

									try {
										Object object = new JSONTokener(
												response).nextValue();
										if (object instanceof JSONObject) {
											JSONObject jObject = (JSONObject) object;
											String code = jObject
													.getString("code");
											ArrayList<SuningBillEntity> billlist = new ArrayList<>();
											if ("S_OK".equals(code)) {
												// S_OK requires var.busiInfo; if either object is
												// missing, getJSONObject throws and the catch below
												// reports an unknown error.
												JSONObject js_var = jObject
														.getJSONObject("var")
														.getJSONObject(
																"busiInfo");
												// 账单月份
												if (!js_var.isNull("billCycle")) {
													// Each summary field is a JSON array of which only
													// the first element is shown, under a fixed label. A
													// key that is missing or JSON null is skipped, and
													// an empty array adds no row. For example,
													// "payFee":["35.00"] becomes the row 消费费用 / 35.00.
													// Rows always come in this order: month, start, end,
													// fee, paid by others, unpaid, discount, then the
													// detail items.
													JSONArray billCycleArray = js_var
															.getJSONArray("billCycle");
													if (billCycleArray.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("账单月份");
														sBillEntity
																.setValue(billCycleArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}
												// 话费开始时间
												if (!js_var.isNull("beginTime")) {
													JSONArray beginTimeArray = js_var
															.getJSONArray("beginTime");
													if (beginTimeArray.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("话费开始时间");
														sBillEntity
																.setValue(beginTimeArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}
												// 话费截止时间
												if (!js_var.isNull("endTime")) {
													JSONArray endTimeArray = js_var
															.getJSONArray("endTime");
													if (endTimeArray.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("话费截止时间");
														sBillEntity
																.setValue(endTimeArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}
												// 消费费用
												if (!js_var.isNull("payFee")) {
													JSONArray payFeeArray = js_var
															.getJSONArray("payFee");
													if (payFeeArray.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("消费费用");
														sBillEntity
																.setValue(payFeeArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}
												// 代付费用
												if (!js_var
														.isNull("otherPayFee")) {
													JSONArray otherPayFeeArray = js_var
															.getJSONArray("otherPayFee");
													if (otherPayFeeArray
															.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("代付费用");
														sBillEntity
																.setValue(otherPayFeeArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}
												// 未结清费用
												if (!js_var.isNull("unpayFee")) {
													JSONArray unpayFeeArray = js_var
															.getJSONArray("unpayFee");
													if (unpayFeeArray.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("未结清费用");
														sBillEntity
																.setValue(unpayFeeArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}
												// 优惠费用
												if (!js_var
														.isNull("discountFee")) {
													JSONArray discountFeeArray = js_var
															.getJSONArray("discountFee");
													if (discountFeeArray
															.length() > 0) {
														SuningBillEntity sBillEntity = new SuningBillEntity();
														sBillEntity.setName("优惠费用");
														sBillEntity
																.setValue(discountFeeArray
																		.getString(0));
														billlist.add(sBillEntity);
													}
												}

												// 消费帐目
												if (!js_var
														.isNull("billingDetails")) {
													JSONArray billingDetails = js_var
															.getJSONArray("billingDetails");
													if (billingDetails.length() > 0) {

														// Only the first billingDetails entry is read; it
														// must be an object holding a billingDetail array,
														// or the cast or lookup throws and the whole reply
														// becomes an unknown error.
														JSONObject billingDetailArray = (JSONObject) billingDetails
																.get(0);

														JSONArray billingDetail = billingDetailArray
																.getJSONArray("billingDetail");

														if (billingDetail
																.length() > 0) {

															for (int i = 0; i < billingDetail
																	.length(); i++) {

																JSONObject billingDetail_item = (JSONObject) billingDetail
																		.get(i);
																// Items lacking itemName or originFee are skipped.
																// Other items add one row from the first element of
																// each array, so
																// {"itemName":["A"],"originFee":["5"]} gives A / 5.
																// A first element that is not a String throws
																// ClassCastException, caught below.
																if (!billingDetail_item
																		.isNull("itemName")
																		&& !billingDetail_item
																				.isNull("originFee")) {
																	JSONArray itemName = billingDetail_item
																			.getJSONArray("itemName");
																	JSONArray originFee = billingDetail_item
																			.getJSONArray("originFee");
																	SuningBillEntity sBillEntity = new SuningBillEntity();
																	sBillEntity
																			.setName((String) itemName
																					.get(0));
																	sBillEntity
																			.setValue((String) originFee
																					.get(0));
																	billlist.add(sBillEntity);
																}
															}
														}
													}
												}

												// The list is replaced only on S_OK; every other
												// code leaves the previous rows in place.
												setContentView(billlist);

												progressLayout
														.setVisibility(View.INVISIBLE);
											} else if ("FS_UNKNOW"
													.equals(code)) {
												UICommon.showShortToast(
														TipType.warn, "获取账单失败", 0);
												progressLayout
														.setVisibility(View.INVISIBLE);
											} else if ("FA_INVALID_SESSION"
													.equals(code)) {
												// Renews the sid and fetches again, once. A further
												// FA_INVALID_SESSION ends loading with a toast.
												if (sidRenewed) {
													UICommon.showShortToast(
															TipType.warn, "获取账单失败", 0);
													progressLayout
															.setVisibility(View.INVISIBLE);
												} else {
													sidRenewed = true;
													// The overlay stays visible during renewal; resetSid
													// either fetches again through getBill or hides it
													// on login failure.
													resetSid();
												}
											} else if ("PHONE_EXIST"
													.equals(code)) {
												UICommon.showShortToast(
														TipType.warn, "手机号码已存在",
														0);
												progressLayout
														.setVisibility(View.INVISIBLE);
											} else {
												UICommon.showShortToast(
														TipType.warn, "未知错误", 0);
												progressLayout
														.setVisibility(View.INVISIBLE);
											}
										}

									} catch (Exception e) {
										// Catches JSONException from the lookups above as well as
										// the ClassCastException from the detail casts.
										UICommon.showShortToast(TipType.warn,
												"未知错误", 0);
										progressLayout
												.setVisibility(View.INVISIBLE);
									}

								} else {
									progressLayout
											.setVisibility(View.INVISIBLE);
								}

							}
						});

					}

					@Override
					public void onCallbackFail(int errorCode, String msg) {
						// A transport failure is not retried: it shows a toast and hides the
						// overlay.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								UICommon.showShortToast(TipType.warn,
										"获取账单失败", 0);
								progressLayout.setVisibility(View.INVISIBLE);
							}
						});

					}
				});
	}

}
