/*
 * Loads the current account's calendar labels from the server, replaces the locally stored labels
 * with them, and shows them in a sectioned list. CalDAV accounts are queried with a PROPFIND
 * request and other accounts with a plain request; both paths arrive at a receiver listener that
 * rewrites the database and fills mLabels. A worker thread then groups mLabels under headings and
 * posts the result to mHandler, which swaps it into the adapter on the main thread. Delete and
 * unsubscribe results also reach mHandler as messages. On a successful delete, a sync is requested
 * through a bound service, and the label is removed from the list.
 */
package cn.evledex.calendar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.LabelsDavEntity;
import cn.evledex.calendar.net.entity.LabelsEntity;
import cn.evledex.calendar.net.model.request.LabelsDavRequest;
import cn.evledex.calendar.net.model.request.LabelsRequest;
import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.parsers.LabelsDavParser;
import cn.evledex.calendar.parsers.LabelsParser;
import cn.evledex.calendar.sync.ServiceManager;
import cn.evledex.calendar.sync.ServiceManagerCallBack;
import cn.evledex.calendar.sync.ServiceRequest;
import cn.evledex.calendar.sync.ServiceUtil;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历管理界面
 */
public class LabelManageActivity extends BaseActivtiy implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "LabelManageActivity";

	/**
	 * Request codes for startActivityForResult. A RESULT_OK for CREATE_LABEL_CODE reloads all
	 * labels; a RESULT_OK for LABEL_DETAIL_CODE removes mDealingLabel from the list.
	 */
	public static final int CREATE_LABEL_CODE = 0;
	public static final int LABEL_DETAIL_CODE = 1;

	public static final String LABEL = "LABEL_ID";

	private Context mContext;
	private ListView mLabelsView;

	private View mLeftView;
	private View mCreatView;

	private LabelAdapter mLabelAdapter;
	/**
	 * Holds section titles (String) and Label objects mixed together. mDealLabelRunnable groups
	 * it on a worker thread, the result replaces it on the UI thread, and the adapter reads it.
	 */
	private final List<Object> mLabels = new ArrayList<Object>();
	/**
	 * Read once in onCreate. It decides which protocol requestLabels uses and scopes the label
	 * conversion.
	 */
	private String mAccount;
	private ProgressDialog mProgressDialog;

	/**
	 * Message codes for mHandler: 0 and 1 report the label load, and 10 to 12 report label
	 * operations.
	 */
	private static final int LABEL_DATA_SUCCESS = 0;
	private static final int LABEL_DATA_FAILED = 1;
	private static final int DEL_LABEL_SUCCESS = 10;
	private static final int DEL_LABEL_FAILDED = 11;
	private static final int CANCEL_SUB_LABEL_FAILDED = 12;

	/**
	 * Receives the result of a label delete or unsubscribe that OperateLabelUtil carried out.
	 */
	OperateLabelUtil.OnOperateListener mOnOperateListener = new OperateLabelUtil.OnOperateListener() {

		@Override
		public void onOperate(AEntity entity, final Label label) {

			BaseEntity baseEntity = (BaseEntity) entity;
			// Success needs both the success flag and the S_OK code. The label's local events are
			// deleted first, and the label is then kept in mDealingLabel so the handler knows
			// which list entry to drop.
			if (baseEntity.success && "S_OK".equals(baseEntity.code)) {
				// 删除label下面的所有event
				CalendarSDK.getInstance(mContext).getCalendarController()
						.deleteEventByLabel(label.getUser_id(), label.getSeq_no());
				mDealingLabel = label;
				mHandler.sendEmptyMessage(DEL_LABEL_SUCCESS);
			} else if(entity instanceof CancelSubscribeLabelEntity){
				mHandler.sendEmptyMessage(CANCEL_SUB_LABEL_FAILDED);
			}else {
				mHandler.sendEmptyMessage(DEL_LABEL_FAILDED);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(PackageUtil.getIdentifierLayout(mContext,
				"cx_label_manage_layout"));

		mAccount = CalendarSDK.getInstance(mContext).getCalAccount()
				.getAccount();
		// Binding starts before the first request. syncNow does nothing until serviceConnected has
		// supplied mServiceRequest.
		registerSyncServiceManager();
		requestLabels();

		UiHelper.changeSTHeitiLightFonts(this,
				(ViewGroup) getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		if (mServiceManager != null) {
			mServiceManager.close();
		}
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		// setContentView calls this, so the views and adapter exist before requestLabels runs in
		// onCreate. The adapter is given mLabels itself, so later in-place edits to that list
		// appear after notifyDataSetChanged.
		super.onContentChanged();
		initTitle();
		mLabelsView = (ListView) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_label_listview"));

		mLabelAdapter = new LabelAdapter(this, mLabels);
		mLabelsView.setAdapter(mLabelAdapter);

		mLabelsView.setOnItemClickListener(this);
		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_title_btn_left"));
		mCreatView = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_create_label"));

		mLeftView.setOnClickListener(this);
		mCreatView.setOnClickListener(this);
	}

	private void initTitle() {
		TextView titleView = (TextView) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_title_textview"));
		titleView.setText(PackageUtil.getIdentifierString(mContext,
				"cx_manage_calendar"));

		// 右侧按钮隐藏
		View rightView = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_title_btn_right"));
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		rightView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
	}

	/**
	 * The loading dialog stays up until the first message reaches mHandler, which dismisses it on
	 * any message code.
	 */
	private void requestLabels() {
		mProgressDialog = CustomProgressDialog
				.createDialog(mContext)
				.show("",
						getString(PackageUtil.getIdentifierString(mContext,
								"cx_dialog_loading")));
		mProgressDialog.setCancelable(true);
		
		// Both branches end in a LabelsResponse parsed into the entity's mType, so the two
		// listeners below share the same handling.
		if (LibCommon.isSupportCalDav(mContext, mAccount)) {
			// 使用caldav协议
			Parser parser = new LabelsDavParser();
			LabelsDavEntity entity = new LabelsDavEntity(mContext, parser,
					new LabelsDavReceiverListener());
			entity.setRequestObj(new LabelsDavRequest());
			CalendarProxy proxy = CalendarSDK.getInstance(mContext)
					.getCalendarProxy();
			proxy.sendPropfindSyncRequest(entity);
		} else {
			// 使用非caldav
			Parser parser = new LabelsParser();
			LabelsEntity entity = new LabelsEntity(this,
					parser, new LabelsReceiverListener());
			entity.setRequestObj(new LabelsRequest());
			CalendarProxy proxy = CalendarSDK.getInstance(mContext)
					.getCalendarProxy();
			proxy.sendRequest(entity);
		}
	}

	// -------------handle data----------------------//
	private class LabelsReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			// Only a successful response with code S_OK replaces local data. Anything else posts
			// LABEL_DATA_FAILED and leaves the database untouched.
			LabelsEntity labelsEntity = (LabelsEntity) entity;
			if (labelsEntity.success && labelsEntity.mType != null) {
				Object object = labelsEntity.mType;
				LabelsResponse type = (LabelsResponse) object;
				String code = type.code;
				if ("S_OK".equals(code)) {
					// Stored labels are deleted before the insert, so the database ends up holding
					// only the server's set.
					removeLocalLabels(mAccount);
					try {
						addLabelsOnLocal(type.labels, mAccount);
					} catch (Exception e) {
						// A conversion or insert error is only logged. Grouping still starts with
						// whatever mLabels holds at that point.
						EvtLog.e(TAG, e);
					}
					new Thread(mDealLabelRunnable).start();
				} else {
					mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
			}
		}
	}

	/**
	 * Handles the CalDAV response with the same steps as LabelsReceiverListener, adding log points
	 * around parsing and the insert.
	 */
	private class LabelsDavReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			LabelsDavEntity labelsEntity = (LabelsDavEntity) entity;
			
			if (labelsEntity.success && labelsEntity.mType != null) {
				Object object = labelsEntity.mType;
				LabelsResponse type = (LabelsResponse) object;
				String code = type.code;
				if ("S_OK".equals(code)) {
					EvtLog.i(TAG, "request labels and parse end.");

					removeLocalLabels(mAccount);
					try {
						addLabelsOnLocal(type.labels, mAccount);
					} catch (Exception e) {
						EvtLog.e(TAG, e);
					}
					EvtLog.i(TAG, "batchInsert labels to db end.");
					new Thread(mDealLabelRunnable).start();
				} else {
					mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
			}
		}
	}

	private void removeLocalLabels(String account) {
		final LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(
				LabelDao.class, Label.class);
		// Removes every stored label record for the current account.
		dao.deleteLabelRecord(mAccount);
	}

	private void addLabelsOnLocal(List<LabelsResponse.LabelVar> collection, String account)
			throws Exception {
		// When the converted list is empty, mLabels is cleared and nothing is inserted, so the
		// screen shows only the "my calendars" heading.
		List<Label> list = ServiceUtil.converToLabelCollection(mContext,
				collection, account);
		if (list == null || list.size() == 0) {
			mLabels.clear();
			mLabels.addAll(list);
			return;
		}
		final LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(
				LabelDao.class, Label.class);
		// After inserting, mLabels receives the flat, ungrouped list that mDealLabelRunnable reads
		// next.
		dao.batchInsert(list);
		mLabels.clear();
		mLabels.addAll(list);
	}

	// -------------handle UI------------------------//
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed whenever it is showing, including for delete results that
			// arrive after loading ended.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (msg.what == LABEL_DATA_FAILED) {// 获取label失败

				ToastUtils
						.showToast(
								LabelManageActivity.this,
								PackageUtil.getIdentifierString(mContext,
										"cx_loading_failed"));
			} else if (msg.what == LABEL_DATA_SUCCESS) {
				// msg.obj is the grouped list built by mDealLabelRunnable. The container stays
				// hidden until the first successful load.
				mLabels.clear();
				mLabels.addAll((List<Object>) msg.obj);
				findViewById(
						PackageUtil.getIdentifierId(mContext, "cx_container"))
						.setVisibility(View.VISIBLE);
				mLabelAdapter.notifyDataSetChanged();
			} else if (msg.what == DEL_LABEL_FAILDED) {
				ToastUtils
						.showToast(
								LabelManageActivity.this,
								PackageUtil.getIdentifierString(mContext,
										"cx_del_lable_failed"));
			} else if (msg.what == DEL_LABEL_SUCCESS) {
				// Asks the sync service to run, then drops the label from the display. Section
				// headings stay even if a section becomes empty.
				syncNow();
				mLabels.remove(mDealingLabel);
				mLabelAdapter.notifyDataSetChanged();
			} else if(msg.what == CANCEL_SUB_LABEL_FAILDED){
				ToastUtils
				.showToast(
						LabelManageActivity.this,
						PackageUtil.getIdentifierString(mContext,
								"cx_cancel_lable_failed"));
			}
		}
	};

	// 数据按照:我的日历,订阅的日历,分享的日历 的顺序进行显示
	private final Runnable mDealLabelRunnable = new Runnable() {

		// Runs on a plain thread, reading mLabels and building a new list. The result is handed
		// over through mHandler rather than written into mLabels directly.
		@Override
		public void run() {
			List<Label> myLabels = new ArrayList<Label>();
			List<Label> subscribedLabels = new ArrayList<Label>();
			List<Label> shareLabels = new ArrayList<Label>();

			for (int i = 0; i < mLabels.size(); i++) {
				// Heading strings are skipped, so running this over an already grouped list
				// regroups just the labels.
				if (!(mLabels.get(i) instanceof Label)) {
					continue;
				}
				Label l = (Label) mLabels.get(i);
				// Share and subscribed types go to their own sections, and every other cal_type
				// counts as the user's own calendar.
				if (l.getCal_type() == Constants.CALENDAR_TYPE_SHARE) {
					// 分享的日历
					shareLabels.add(l);
				} else if (l.getCal_type() == Constants.CALENDAR_TYPE_SUBSCRIBED) {
					// 订阅的日历
					subscribedLabels.add(l);
				} else {
					// 我的日历
					myLabels.add(l);
				}
			}

			final List<Object> grouped = new ArrayList<Object>();
			grouped.add(getString(PackageUtil.getIdentifierString(mContext,
					"cx_my_label")));
			grouped.addAll(myLabels);
			// The "my calendars" heading is always added, while the other headings appear only for
			// non-empty sections. For example, two own labels and one shared label give: my
			// heading, own1, own2, shared heading, share1.
			if (subscribedLabels.size() != 0) {
				grouped.add(getString(PackageUtil.getIdentifierString(mContext,
						"cx_subscribed_label")));
			}
			grouped.addAll(subscribedLabels);
			if (shareLabels.size() != 0) {
				grouped.add(getString(PackageUtil.getIdentifierString(mContext,
						"cx_shared_label")));
			}
			grouped.addAll(shareLabels);
			// Delivered to mHandler, which was created on the main thread, so mLabels and the
			// adapter are updated there.
			mHandler.obtainMessage(LABEL_DATA_SUCCESS, grouped).sendToTarget();
		}
	};

	@Override
	public void onClick(View v) {
		// The left title button closes the screen, and the create button opens LabelCreateActivity
		// for a result.
		if (v == mLeftView) {
			finish();
		} else if (v == mCreatView) {
			Intent intent = new Intent(this, LabelCreateActivity.class);
			startActivityForResult(intent, CREATE_LABEL_CODE);
		}
	}

	/**
	 * Must be called before a LABEL_DETAIL_CODE result arrives, because that path removes
	 * mDealingLabel without setting it.
	 */
	public void setDealingLabel(Label label) {
		mDealingLabel = label;
	}

	private Label mDealingLabel;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CREATE_LABEL_CODE && resultCode == RESULT_OK) {
			requestLabels();
		} else if (requestCode == LABEL_DETAIL_CODE && resultCode == RESULT_OK) {
			// 需要删除label
			mHandler.sendEmptyMessage(DEL_LABEL_SUCCESS);
		}
	}

	// 通知服务端
	private ServiceManager mServiceManager;
	/**
	 * Stays null until the service connects.
	 */
	private ServiceRequest mServiceRequest;

	private void registerSyncServiceManager() {
		mServiceManager = new ServiceManager(this, new ServiceManagerCallBack() {
			@Override
			public void serviceConnected(ServiceRequest serviceRequest) {
				mServiceRequest = serviceRequest;
			}
		});
	}

	private void syncNow() {
		// A sync requested before the service connects is dropped, not queued.
		if (mServiceRequest != null) {
			mServiceRequest.syncNow();
		}
	}

}
