/*
 * Shows the details of one calendar label, which arrives whole in the intent extra "LABEL_ID". For
 * accounts that support CalDAV the screen is filled straight from that Label; otherwise a
 * GetLabelById request goes through CalendarProxy, and its listener posts LOADING_SUCCESS or
 * LOADING_FAILED to mHandler, which dismisses the progress dialog and fills the views from the
 * response. The right title button opens an OperateLabelUtil dialog. Its listener removes the
 * label's local events on success and posts a result code that mHandler turns into a toast or a
 * finish with RESULT_OK. Views are bound by resource name in onContentChanged, which
 * setContentView triggers, so every view field is set before initTitle and the fill methods run.
 */
package cn.evledex.calendar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.GetLabelByIdEntity;
import cn.evledex.calendar.net.model.request.GetLabelByIdRequest;
import cn.evledex.calendar.net.model.response.GetLabelByIdResponse;
import cn.evledex.calendar.parsers.GetLabelByIdParser;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.AccountUtils;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.List;

/**
 * 日历详情
 */
public class LabelDetailActivity extends BaseActivtiy implements View.OnClickListener, CalThemeManager.ICalThemeChanged {

	public static final String TAG = "LabelDetailActivity";

	/**
	 * Set first in onCreate, before setContentView, because onContentChanged resolves every view
	 * id through it.
	 */
	private Context mContext;
	/**
	 * Read before setContentView because onContentChanged uses it to relabel the attendees header
	 * and hide the right button.
	 */
	private boolean isOAMail;
	/**
	 * Comes from the intent extra; requestLabels and onCalThemeChange check it for null before
	 * use.
	 */
	private Label mLabel;

	private ProgressDialog mProgressDialog;

	private ImageView mColorView;
	private TextView mTitleView;
	private TextView mContentView;
	private TextView mContentTitleView;
	private TextView mLabelAuthorView;
	private TextView mLabelAuthorTitleView;
	private LinearLayout mAuthorContainer;
	private RelativeLayout mAttendeesContainer;
	private TextView mAttendeesEmptyView;
	private LinearLayout mAttendeesContainerView;
	private TextView mAttendeeslabel;
	private View mLeftView;
	private View mRightView;

	/**
	 * Written by mLabelDetailListener just before it posts LOADING_SUCCESS, then read by
	 * setValuesForUI and setAttendeesContainerView.
	 */
	private GetLabelByIdResponse mLabelDetail;

	/**
	 * Message codes handled in mHandler.handleMessage; they only need to be distinct from each
	 * other.
	 */
	private static final int LOADING_SUCCESS = 1;
	private static final int LOADING_FAILED = 2;
	private static final int DELETE_SUCCESS = 3;
	private static final int DELETE_FAILED = 4;
	private static final int CANCEL_FAILED = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		isOAMail = AccountUtils.isOAMail(mContext);
		setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_label_detail_layout"));

		Intent intent = getIntent();
		if (intent != null) {
			// The extra holds the whole serialized Label, not just an id; seq_no and cal_type are
			// taken from it later.
			mLabel = (Label) intent.getSerializableExtra("LABEL_ID");
		}

		initTitle();

		// The CalDAV path shows only locally stored fields and makes no network call; the other
		// path shows a loading dialog and waits for the server reply.
		if (LibCommon.isSupportCalDav(mContext,
				CalendarSDK.getInstance(mContext).getCalAccount().getAccount())) {
			setValuesForUI2();
		} else {
			requestLabels();
		}

		UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) getWindow().getDecorView());

	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mColorView = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_iv_color"));
		mTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_title"));
		mContentView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_label_instruction"));
		mContentTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_label_instruction_title"));
		// Both expressions give the same result: the description and its title are VISIBLE only
		// when the account does not support CalDAV, which matches the fact that only
		// setValuesForUI fills the description.
		mContentView
				.setVisibility(LibCommon.isSupportCalDav(mContext,
						CalendarSDK.getInstance(mContext).getCalAccount().getAccount()) ? View.GONE : View.VISIBLE);
		mContentTitleView
				.setVisibility(!LibCommon.isSupportCalDav(mContext,
						CalendarSDK.getInstance(mContext).getCalAccount().getAccount()) ? View.VISIBLE : View.GONE);
		mLabelAuthorView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_label_creator"));
		mLabelAuthorTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_label_author_title"));
		mAuthorContainer = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_container_author"));
		mAttendeesContainer = (RelativeLayout) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_rl_attendees"));
		mAttendeesEmptyView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_tv_attendees_empty"));
		mAttendeesContainerView = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_rl_attendees_container"));
		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
		mRightView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right"));

		mAttendeeslabel = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_tv_attendees_label"));

		// INVISIBLE rather than GONE keeps the button's space in the title bar; an invisible view
		// receives no touches, so the click listener set below never fires for it.
		if (isOAMail) {
			mAttendeeslabel.setText(PackageUtil.getIdentifierString(mContext, "cx_group_attendees"));
			mRightView.setVisibility(View.INVISIBLE);
		}

		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
	}

	@Override
	public void onCalThemeChange() {
		CalThemeManager mgr = CalThemeManager.getInstance(mContext);
		CalThemeManager.CalThemeResource calThemeResource = mgr.getCalThemeResource();
		
		// Subscribed labels get the cancel icon and all other types the delete icon; if mLabel is
		// null the icon stays as the layout defines it.
		ImageView rightView = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right"));
		
		if (mLabel != null) {
			if (mLabel.getCal_type() == Constants.CALENDAR_TYPE_SUBSCRIBED) {
				rightView.setImageResource(calThemeResource.getCancelDrawableSelectorId());
			} else {
				rightView.setImageResource(calThemeResource.getDelDrawableSelectorId());
			}
		}
	}

	/**
	 * 请求数据，得到数据以后执行后续UI加载
	 */
	private void requestLabels() {
		// Without a label or a seq_no no request is sent, so the detail container is never made
		// visible by this class.
		if (mLabel != null && mLabel.getSeq_no() != null) {

			mProgressDialog = CustomProgressDialog.createDialog(mContext).show("",
					getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_loading")));

			// A user may dismiss the dialog, but the request is not cancelled; its result still
			// reaches mHandler and fills the screen.
			mProgressDialog.setCancelable(true);
			Parser parser = new GetLabelByIdParser();
			GetLabelByIdEntity mEntity = new GetLabelByIdEntity(this, parser, mLabelDetailListener);

			mEntity.setRequestObj(new GetLabelByIdRequest(mLabel.getSeq_no()));

			// 发送请求
			CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
			proxy.sendRequest(mEntity);
		}
	}

	/**
	 * Success needs both the success flag and a non-null parsed response. mHandler was created
	 * with the activity on the main thread, so posting through it moves all UI work there,
	 * whichever thread calls onReceive.
	 */
	IReceiverListener mLabelDetailListener = new IReceiverListener() {

		@Override
		public void onReceive(AEntity aEntity) {

			GetLabelByIdEntity entity = (GetLabelByIdEntity) aEntity;

			if (entity.success && entity.mType != null) {
				mLabelDetail = (GetLabelByIdResponse) entity.mType;
				mHandler.sendEmptyMessage(LOADING_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(LOADING_FAILED);
			}
		}
	};

	/**
	 * Fills the screen from the local Label for CalDAV accounts: color, name and author only, with
	 * no description and no attendee rows.
	 */
	private void setValuesForUI2() {
		if (mLabel != null) {
			View container = findViewById(PackageUtil.getIdentifierId(mContext, "cx_container"));
			container.setVisibility(View.VISIBLE);
			try {
				mColorView.setBackgroundColor(UiHelper.parseColor(mContext, mLabel.getColor()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTitleView.setText(mLabel.getLabel_name());
			// Shared labels use the cx_label_auchor prefix, subscribed labels the cx_label_creator
			// prefix; both hide the horizontal divider.
			if (mLabel.getCal_type() == Constants.CALENDAR_TYPE_SHARE) {
				
				mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext, "cx_share_label"));
				String author = getString(PackageUtil.getIdentifierString(mContext,
						"cx_label_auchor"))
						+ mLabel.getAuthor();
				mLabelAuthorView.setText(author);
				findViewById(
						PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal"))
						.setVisibility(View.GONE);
			} else if (mLabel.getCal_type() == Constants.CALENDAR_TYPE_SUBSCRIBED) {
				mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_public_label"));
				String author = getString(PackageUtil.getIdentifierString(mContext,
						"cx_label_creator"))
						+ mLabel.getAuthor();
				mLabelAuthorView.setText(author);
				findViewById(
						PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal"))
						.setVisibility(View.GONE);
			} else {
				mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_public_label"));
				// Only a public label (is_public == 1) shows its author; otherwise the whole
				// author row and the divider are hidden.
				if (mLabel.getIs_public() == 1) {
					String author = getString(PackageUtil.getIdentifierString(mContext,
							"cx_label_auchor"))
							+ mLabel.getAuthor();
					mLabelAuthorView.setText(author);
				} else {
					mAuthorContainer.setVisibility(View.GONE);
					findViewById(
							PackageUtil.getIdentifierId(mContext,
									"cx_container_divider_horizontal"))
							.setVisibility(View.GONE);
				}
				// The attendees section is shown for own labels but never filled on this path, so
				// it shows whatever the layout holds.
				mAttendeesContainer.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 根据得到的详情数据来加载相应的UI
	 */
	private void setValuesForUI() {
		// Same layout rules as setValuesForUI2, but the values come from the server response; only
		// the label's type is still read from mLabel. Shared labels show trueName while the other
		// types show author.
		if (mLabelDetail != null) {
			View container = findViewById(PackageUtil.getIdentifierId(mContext, "cx_container"));
			container.setVisibility(View.VISIBLE);
			try {
				mColorView.setBackgroundColor(UiHelper.parseColor(mContext, mLabelDetail.color));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTitleView.setText(mLabelDetail.labelName);

			mContentView.setText(mLabelDetail.description);

			if (mLabel.getCal_type() == Constants.CALENDAR_TYPE_SHARE) {
				mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_share_label"));
				String author = getString(PackageUtil.getIdentifierString(mContext,
						"cx_label_auchor"))
						+ mLabelDetail.trueName;
				mLabelAuthorView.setText(author);
				findViewById(
						PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal"))
						.setVisibility(View.GONE);
			} else if (mLabel.getCal_type() == Constants.CALENDAR_TYPE_SUBSCRIBED) {
				mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_public_label"));
				String author = getString(PackageUtil.getIdentifierString(mContext,
						"cx_label_creator"))
						+ mLabelDetail.author;
				mLabelAuthorView.setText(author);
				findViewById(
						PackageUtil.getIdentifierId(mContext, "cx_container_divider_horizontal"))
						.setVisibility(View.GONE);
			} else {// 检验是否公开标签：isPublic=1创建人才显示
				mLabelAuthorTitleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_public_label"));
				if (mLabelDetail.isPublic == 1) {
					String author = getString(PackageUtil.getIdentifierString(mContext,
							"cx_label_auchor"))
							+ mLabelDetail.author;
					mLabelAuthorView.setText(author);
				} else {
					mAuthorContainer.setVisibility(View.GONE);
					findViewById(
							PackageUtil.getIdentifierId(mContext,
									"cx_container_divider_horizontal"))
							.setVisibility(View.GONE);
				}
				// Attendee rows are built only in this last branch, i.e. for labels that are
				// neither shared nor subscribed.
				mAttendeesContainer.setVisibility(View.VISIBLE);
				// 设置参与者数据
				setAttendeesContainerView();
			}
		}

	}

	/**
	 * 设置参与者data数据
	 */
	private void setAttendeesContainerView() {
		List<GetLabelByIdResponse.ShareInfo> shareInfoes = mLabelDetail.shareInfo;

		// A list of exactly one entry counts as no attendees without being looked at. An empty
		// list goes to the else branch, adds no rows, and the child-count check below then shows
		// the empty text.
		if (shareInfoes == null || shareInfoes.size() == 1) {
			// 没有参与者
			mAttendeesEmptyView.setVisibility(View.VISIBLE);
			mAttendeesContainerView.removeAllViews();
		} else {
			mAttendeesEmptyView.setVisibility(View.GONE);
			// 状态显示字符串数组
			Resources res = getResources();
			String[] statusArray = res.getStringArray(PackageUtil.getIdentifierArray(mContext,
					"cx_attendees_status"));
			// Colors are ordered by status index: 0 no reply yet, 1 accepted, 2 refused.
			// info.status indexes both this array and statusArray, so status 1 shows
			// statusArray[1] in the accept color.
			int [] statusColorArray = new int[] {res.getColor(PackageUtil.getIdentifierColor(mContext,
					"cx_attendees_invite_not_feedback")),
					res.getColor(PackageUtil.getIdentifierColor(mContext,
							"cx_attendees_invite_accept")),
					res.getColor(PackageUtil.getIdentifierColor(mContext,
							"cx_attendees_invite_refuse"))};
			// Old rows are cleared first so that a repeated load does not add duplicate attendees.
			mAttendeesContainerView.removeAllViews();

			for (GetLabelByIdResponse.ShareInfo info : shareInfoes) {
				// Entries whose shareUin equals the response's uin belong to the mailbox's own
				// account and get no row.
				if (!mLabelDetail.uin.equals(info.shareUin)) { // 这里剔除邮箱自己的账号。
					View view = LayoutInflater.from(LabelDetailActivity.this).inflate(PackageUtil.getIdentifierLayout(mContext,
							"cx_attendees_item"), null);
					TextView name = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext,
							"cx_name"));
					TextView status = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext,
							"cx_status"));
					// Falls back to the uin when the display name is null or empty.
					name.setText(!StringUtil.isNullOrEmpty(info.shareTrueName) ? info.shareTrueName
                        : info.shareUin);
					status.setText(statusArray[info.status]);
					status.setTextColor(statusColorArray[info.status]);
					// OA accounts keep the status view's space but hide its text.
					if (isOAMail) {
						status.setVisibility(View.INVISIBLE);
					}
					mAttendeesContainerView.addView(view);
				}
			}
			// Covers lists whose entries all belong to the account itself, which leave no rows
			// behind.
			if (mAttendeesContainerView.getChildCount() <= 0) {
				// 没有参与者
				mAttendeesEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		// Non-OA accounts get the generic detail title. OA accounts get a group or leader title by
		// label type, and any other type keeps the layout's default text. onCalThemeChange then
		// sets the right button's icon.
		TextView titleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_title_textview"));
		if (!isOAMail) {
			titleView.setText(PackageUtil.getIdentifierString(mContext,
					"cx_label_detail"));
		} else {
			if (mLabel.getCal_type() == Constants.CALENDAR_GROUPS) {
				titleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_Group_label"));
			} else if (mLabel.getCal_type() == Constants.CALENDAR_LEADER) {
				titleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_leader_label"));
			}
		}
		onCalThemeChange();
	}

	@Override
	public void onClick(View v) {
		// The left button just closes the screen; the right one hands the current mLabel to
		// OperateLabelUtil, which decides between cancel and delete.
		if (v == mLeftView) {
			finish();
		} else if (v == mRightView) {

			// 取消与删除的处理逻辑统一放这里
			OperateLabelUtil dialog = new OperateLabelUtil(LabelDetailActivity.this, mLabel);
			dialog.setOnOperateListener(mOnOperateListener);
			dialog.showDialog();
		}
	}

	/**
	 * 取消和删除的监听器统一放这里
	 */
	OperateLabelUtil.OnOperateListener mOnOperateListener = new OperateLabelUtil.OnOperateListener() {

		@Override
		public void onOperate(AEntity mEntity, Label label) {
			// On success the label's events are removed from local storage by user id and seq_no
			// before the screen is told to close.
			BaseEntity entity = (BaseEntity) mEntity;
			if (entity.success) {
				// 删除相应的数据
				CalendarSDK.getInstance(mContext).getCalendarController()
						.deleteEventByLabel(label.getUser_id(), label.getSeq_no());
				mHandler.sendEmptyMessage(DELETE_SUCCESS);
			} else {
				// 当是取消子日历的时候给出取消失败提示；如果是删除便走else失败流程
				if (mEntity instanceof CancelSubscribeLabelEntity) {
					mHandler.sendEmptyMessage(CANCEL_FAILED);
				} else {
					mHandler.sendEmptyMessage(DELETE_FAILED);
				}
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, so a loading dialog still on screen is also closed when
			// a delete result arrives.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (msg.what == LOADING_FAILED) {
				// 请求错误
				ToastUtils.showToast(
						LabelDetailActivity.this,
						PackageUtil.getIdentifierString(mContext,
								"cx_loading_failed"));
			} else if (msg.what == LOADING_SUCCESS) {
				setValuesForUI();
			} else if (msg.what == DELETE_FAILED) {
				// 删除错误
				ToastUtils.showToast(
						LabelDetailActivity.this,
						PackageUtil.getIdentifierString(mContext,
								"cx_del_lable_failed"));
			} else if (msg.what == DELETE_SUCCESS) {
				// RESULT_OK tells the calling screen that the label was removed, so it can
				// refresh.
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == CANCEL_FAILED) {
				// 取消子日历失败
				ToastUtils.showToast(
						LabelDetailActivity.this,
						PackageUtil.getIdentifierString(mContext,
								"cx_cancel_lable_failed"));
			}

		}
	};
}
