/*
 * Shows one shared-schedule message, either a calendar event or a label, and lets the user accept
 * or reject it, add the sender to a white or black list, or delete the message. onCreate reads the
 * message summary from the intent and sends a detail request. Each network listener turns its
 * result into a code and posts it to mHandler, which changes the UI on the main thread. mMessage,
 * mCurrentState and the exception button's tag are shared between the request methods, the
 * listeners and the handler. Accept, reject and list actions depend on the detail having arrived
 * first, because they read the sender and seqno from mMessage.var.
 */
package cn.evledex.calendar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.AddBlackWhiteItemEntity;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.DelMessageEntity;
import cn.evledex.calendar.net.entity.GetBlackWhiteItemEntity;
import cn.evledex.calendar.net.entity.MessageDetailEntity;
import cn.evledex.calendar.net.entity.ProcessShareLabelEntity;
import cn.evledex.calendar.net.entity.UpdateInviteStatusEntity;
import cn.evledex.calendar.net.model.request.AddBlackWhiteItemRequest;
import cn.evledex.calendar.net.model.request.DelMessageRequest;
import cn.evledex.calendar.net.model.request.GetBlackWhiteItemRequest;
import cn.evledex.calendar.net.model.request.MessageDetailRequest;
import cn.evledex.calendar.net.model.request.UpdateInviteStatusRequest;
import cn.evledex.calendar.net.model.response.GetBlackWhiteItemResponse;
import cn.evledex.calendar.net.model.response.MessageDetailResponse;
import cn.evledex.calendar.net.model.response.MessageListResponse;
import cn.evledex.calendar.net.model.response.OperateCalendarResponse;
import cn.evledex.calendar.parsers.GetBlackWhiteItemParser;
import cn.evledex.calendar.parsers.MessageDetailParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.sync.ServiceManager;
import cn.evledex.calendar.sync.ServiceManagerCallBack;
import cn.evledex.calendar.sync.ServiceRequest;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.DialogUtils;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.base.INotifyInterface;
import cn.evledex.library.base.MessageManager;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.util.Observable;

/**
 * Acts as the click listener for every button in its layout and receives theme-change callbacks so
 * the delete icon follows the current theme.
 */
public class ScheduleShareDetailActivity extends BaseActivtiy implements
		View.OnClickListener,CalThemeManager.ICalThemeChanged {

	private static final String TAG = "ScheduleShareDetailActivity";

	/**
	 * Compared with mMessage.type from the detail response and with mMessageVar.type from the
	 * intent, to tell a shared calendar from a shared label.
	 */
	private static final int TYPE_CALENDAR = 1;	//	日程

	private static final int TYPE_LABEL = 2;

	/**
	 * ACCEPT and REJECT do three jobs: the invite status sent to the server, the listener's type,
	 * and the handler code that updates the tip.
	 */
	private static final int ACCEPT = 0;

	private static final int REJECT = 1;

	/**
	 * Handler codes 2 to 7 share one int space with ACCEPT and REJECT, so every value here must
	 * stay distinct.
	 */
	private static final int MESSAGE_DETAIL = 2;

	/**
	 * BLACK_LIST and WHITE_LIST are also stored as the exception button's tag, and that tag is
	 * posted back as a handler code.
	 */
	private static final int BLACK_LIST = 3;

	private static final int WHITE_LIST = 4;

	private static final int LOADING_FAILED = 5;

	private static final int MSG_DETAIL_NOT_EXIST = 6;

	private static final int OPERATE_FAILED = 7;

	/**
	 * Message type whose protocol this screen cannot handle; both the button row and the exception
	 * button are hidden for it, and accept/reject requests are not sent.
	 */
	private static final int TYPE_NOT_HANDLER_CALENDAR = 11;
	/**
	 * Stays -1 until addDetailLayout sets it to TYPE_CALENDAR or TYPE_LABEL, based on the runtime
	 * class of the detail var.
	 */
	private int mCurrentType = -1;

	/**
	 * The server status of the invite, or -1 before the detail loads; it is updated after a
	 * successful accept or reject so the delete confirmation reflects the latest state.
	 */
	private int mCurrentState = -1;

	private Context mContext;

	private Button mBtnException;

	private LinearLayout mBtnContainer;

	private LinearLayout mMsgContainer;

	private LinearLayout mTipLayout;

	private LinearLayout mContainer;

	private LayoutInflater mInflater;

	/**
	 * Stays null until the detail response is handled; requestDealMessage returns early while it
	 * is null.
	 */
	private MessageDetailResponse mMessage;

	/**
	 * Summary passed in the intent; it supplies the seqno, the header text and time, and the type
	 * used to pick the "not exist" toast.
	 */
	private MessageListResponse.MessageVar mMessageVar;

	/**
	 * Holds the most recently shown progress dialog; mHandler dismisses it before handling any
	 * code.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Taken from the intent's seqno and used for both the detail and the delete request, so
	 * deleting does not depend on the detail having loaded.
	 */
	private String mShareNo;

	private LoginReceiver mLoginReceiver;

	private ImageView mBtnDelete;

	private ServiceManager mServiceManager;

	/**
	 * Set asynchronously once the service connects; until then syncNow does nothing.
	 */
	private ServiceRequest mServiceRequest;

	public static final String MESSAGE_KEY = "MessageVar";

	/**
	 * onClick dispatches by comparing the clicked view with these references by identity.
	 */
	private View mLeftView, mAcceptView, mRejectView;

	/**
	 * The detail request is sent before init(), but its result reaches the UI through mHandler on
	 * the main looper, so it is handled only after onCreate returns and the views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_share_detail_layout"));

		mMessageVar = (MessageListResponse.MessageVar) getIntent().getSerializableExtra(
				MESSAGE_KEY);
		// Without the intent extra no detail request is sent and mShareNo stays null.
		if (mMessageVar != null) {
			mShareNo = mMessageVar.seqno;

			requestDetailData();
		}

		init();

        // Runs last so the font change also covers every view found or set up in init().
        UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mServiceManager != null) {
			mServiceManager.close();
		}

		// Unregisters the login observers added in init, so a later login no longer triggers
		// requestDetailData on this finished activity.
		mLoginReceiver.deleteObserver();
	}

	/**
	 * Re-reads the current theme resource each time it is called; init calls it once so the delete
	 * icon matches the theme from the start.
	 */
	@Override
	public void onCalThemeChange() {
		//需要实现主题切换的控件，在主题改变时会调用此方法
		CalThemeManager mgr = CalThemeManager.getInstance(this);
		CalThemeManager.CalThemeResource calThemeResource = 	mgr.getCalThemeResource();

        mBtnDelete.setImageResource(calThemeResource.getDelDrawableSelectorId());
	}

	/**
	 * Views are looked up by resource name through PackageUtil instead of generated ids. The
	 * delete button and the message container stay hidden until addDetailLayout receives a
	 * non-null detail.
	 */
	private void init() {
		TextView titleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_title_textview"));
		titleView.setText(PackageUtil.getIdentifierString(mContext, "cx_detail_infor"));

		mBtnDelete = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_title_btn_right"));
        mBtnDelete.setVisibility(View.INVISIBLE);

		mInflater = getLayoutInflater();

		mMsgContainer = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_msg_container"));
		mMsgContainer.setVisibility(View.INVISIBLE);

		mTipLayout = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_msg_tip_layout"));
		mContainer = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_container"));

		mBtnException = (Button) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_btn_exception"));
		mBtnContainer = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_btn_container"));

		TextView msgUser = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_msg_user"));
		msgUser.setText(mMessageVar.message);

		TextView msgTime = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_msg_time"));
		msgTime.setText(CalendarUtil
				.formatTimeFromServer(mMessageVar.createTime));

		// Registered here and removed in onDestroy; a successful login fetches the detail again.
		mLoginReceiver = new LoginReceiver();
		mLoginReceiver.addObserver();

		// The callback only stores the request handle; syncNow checks it for null because the
		// connection may not have completed yet.
		mServiceManager = new ServiceManager(this, new ServiceManagerCallBack() {
			@Override
			public void serviceConnected(ServiceRequest serviceRequest) {
				mServiceRequest = serviceRequest;
			}
		});

		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
		mAcceptView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_accept"));
		mRejectView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_reject"));

		mLeftView.setOnClickListener(this);
		mAcceptView.setOnClickListener(this);
		mRejectView.setOnClickListener(this);
		mBtnException.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        // Applies the current theme once, after mBtnDelete has been found.
        onCalThemeChange();
	}

	// 获取详情数据
	private void requestDetailData() {
		showProgressDialog(getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_loading")));

		Parser parser = new MessageDetailParser();
		MessageDetailEntity entity = new MessageDetailEntity(this, parser,
				new MessageDetailReceiverListener());
		entity.setRequestObj(new MessageDetailRequest(mShareNo));

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	// 接受/拒绝 请求
	private void requestDealMessage(int type) {
        if (mMessage == null || mMessage.type == TYPE_NOT_HANDLER_CALENDAR) {
            return;
        }

		// Shows the generic "doing" text whatever the type.
		showProgressDialog(type);

		Parser parser = new OperateCalendarParser();
		BaseEntity entity = null;
		if (mMessage.type == TYPE_CALENDAR) {
			entity = new UpdateInviteStatusEntity(this, parser,
					new UpdateInviteStatusReceiverListener(type));
		} else if (mMessage.type == TYPE_LABEL) {
			entity = new ProcessShareLabelEntity(this, parser,
					new UpdateInviteStatusReceiverListener(type));
		}
		entity.setRequestObj(new UpdateInviteStatusRequest(
				((MessageDetailResponse.Var) mMessage.var).seqno, type));

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	// 添加黑名单/白名单
	private void requestAddException() {
		int type = (Integer) mBtnException.getTag();

		Parser parser = new OperateCalendarParser();
		AddBlackWhiteItemEntity entity = new AddBlackWhiteItemEntity(this,
				parser, new AddBlackWhiteItemReceiverListener());
		AddBlackWhiteItemRequest request = null;
		if (type == WHITE_LIST) {
			EvtLog.d(TAG, "添加白名单");

			showProgressDialog(WHITE_LIST);
			if (mMessage != null) {
				request = new AddBlackWhiteItemRequest(((MessageDetailResponse.Var)mMessage.var).uin,1);
			}
		} else {
			EvtLog.d(TAG, "添加黑名单");
			showProgressDialog(BLACK_LIST);
			if (mMessage != null) {
				request = new AddBlackWhiteItemRequest(((MessageDetailResponse.Var)mMessage.var).uin,2);
			}
		}
		entity.setRequestObj(request);

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	/**
	 * Asks the server whether the sender's uin is already on a list. It sends no progress dialog
	 * of its own and reads mMessage.var, so it must run only after mMessage is set.
	 */
	private void requestBlackWhiteItem() {
		Parser parser = new GetBlackWhiteItemParser();
		GetBlackWhiteItemEntity entity = new GetBlackWhiteItemEntity(this,
				parser, new GetBlackWhiteItemReceiverListener());
		entity.setRequestObj(new GetBlackWhiteItemRequest(((MessageDetailResponse.Var)mMessage.var).uin));

		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	/**
	 * The parameter shadows the field and is copied into it here. The layout is chosen from the
	 * runtime class of var, and the buttons from the status: not-yet-answered shows the
	 * accept/reject row, while accepted or refused shows the tip and the exception button.
	 */
	private void addDetailLayout(MessageDetailResponse mMessage) {
		if (mMessage == null) {
			EvtLog.d(TAG, "服务器返回空");
		} else {
			mBtnDelete.setVisibility(View.VISIBLE);
			this.mMessage = mMessage;
			if (mMessage.var instanceof MessageDetailResponse.CalendarVar) {
				addEventLayout((MessageDetailResponse.CalendarVar) mMessage.var);// 如果输入的日程
				mCurrentType = TYPE_CALENDAR;
			} else if (mMessage.var instanceof MessageDetailResponse.LabelVar) {
				mCurrentType = TYPE_LABEL;
				addLabelLayout((MessageDetailResponse.LabelVar) mMessage.var);// 如果输入的标签
			}
            // For unknown message types both action areas are hidden and mCurrentState keeps its
            // previous value.
            if (mMessage.type == TYPE_NOT_HANDLER_CALENDAR) {//未知的协议
                mBtnContainer.setVisibility(View.GONE);
                mBtnException.setVisibility(View.GONE);
            } else {
                //设置按钮操作
                if ((((MessageDetailResponse.Var) mMessage.var).status) == Constants.STATUS_PROCESS_INVITE_NOT_FEEDBACK) {//未操作状态
                    mBtnContainer.setVisibility(View.VISIBLE);
                } else if ((((MessageDetailResponse.Var) mMessage.var).status) == Constants.STATUS_PROCESS_INVITE_ACCEPT) {//已接受状态
                    setTipValues(ACCEPT);
                } else if ((((MessageDetailResponse.Var) mMessage.var).status) == Constants.STATUS_PROCESS_INVITE_REFUSE) {//已拒绝状态
                    setTipValues(REJECT);
                }
                // Recorded so deleteMessage can warn when the invite is still unanswered.
                mCurrentState = (((MessageDetailResponse.Var) mMessage.var).status);
            }
			// Placed after this.mMessage is assigned because requestBlackWhiteItem reads
			// mMessage.var.
			requestBlackWhiteItem();
			mMsgContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the conflict-count line and an inflated event card. Start and end are rendered through
	 * getDayOfWeekDescription using the event's calendarType.
	 */
	private void addEventLayout(final MessageDetailResponse.CalendarVar var) {
		TextView arrageEvents = (TextView) findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_msg_event_count"));
		arrageEvents.setText(String.format(
				getString(PackageUtil.getIdentifierString(mContext, "cx_arrage_events_this_moment")),
				var.conflictVars.size()));
		arrageEvents.setVisibility(View.VISIBLE);

		// Inflated without a parent, so the layout params are supplied when it is added to
		// mContainer.
		LinearLayout eventLayout = (LinearLayout) mInflater.inflate(
                PackageUtil.getIdentifierLayout(mContext, "cx_event_layout"), null);
		TextView titleView = (TextView) eventLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_theme"));
		TextView contentView = (TextView) eventLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_content"));
		TextView addressView = (TextView) eventLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_address"));
		TextView startTimeView = (TextView) eventLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_start_time"));
		TextView endTimeView = (TextView) eventLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_end_time"));

		titleView.setText(var.title);
		contentView.setText(var.content);
		addressView.setText(var.site);
		startTimeView.setText(CalendarUtil.getDayOfWeekDescription(this,
				var.dtstart, var.calendarType));
		endTimeView
				.setText(CalendarUtil.getDayOfWeekDescription(this,var.dtend, var.calendarType));

		mContainer.addView(eventLayout, getLayoutParams());
	}

	/**
	 * Returns a new full-width, wrap-height params object on each call, so no two added cards
	 * share one.
	 */
	private LinearLayout.LayoutParams getLayoutParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return params;
	}

	/**
	 * Fills an inflated label card with the name, a formatted event count and the label colour.
	 */
	private void addLabelLayout(MessageDetailResponse.LabelVar var) {
		LinearLayout labellayout = (LinearLayout) mInflater.inflate(
                PackageUtil.getIdentifierLayout(mContext, "cx_label_layout"), null);
		TextView titleView = (TextView) labellayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_theme"));
		TextView contentView = (TextView) labellayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_content"));
		ImageView labelColor = (ImageView) labellayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_image"));

		titleView.setText(var.labelName);
		contentView.setText(String.format(getString(PackageUtil.getIdentifierString(mContext, "cx_events_of_this_calendar")),var.calendarCount));
		// If the colour string cannot be parsed, the stack trace is printed and the image keeps
		// its layout background.
		try {
			int color = UiHelper.parseColor(mContext, var.color);
			labelColor.setBackgroundColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mContainer.addView(labellayout, getLayoutParams());
	}

	/**
	 * Shows a cancelable dialog with the generic in-progress text and stores it in mProgressDialog
	 * for the handler to dismiss.
	 */
	private void showProgressDialog(int type) {
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("",
				getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_doing")));
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Same as the int overload, but with caller-supplied text; used for the detail loading
	 * message.
	 */
	private void showProgressDialog(String msg) {
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show(
				"", msg);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Replaces the accept/reject row with the result tip and shows the exception button. The tag
	 * set here is later read by requestAddException, showAddExceptionDialog and
	 * AddBlackWhiteItemReceiverListener.
	 */
	private void setTipValues(int type) {
		mTipLayout.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) mTipLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_tip_icon"));
		TextView textView = (TextView) mTipLayout
				.findViewById(PackageUtil.getIdentifierId(mContext, "cx_tip_text"));

		mBtnContainer.setVisibility(View.GONE);
		mBtnException.setVisibility(View.VISIBLE);
		if (type == ACCEPT) {
			imageView.setImageResource(PackageUtil.getIdentifierDrawable(mContext, "cx_ic_accept"));
			textView.setText(PackageUtil.getIdentifierString(mContext, "cx_accepted_and_added"));
			mBtnException.setText(PackageUtil.getIdentifierString(mContext, "cx_add_white_list"));
			mBtnException.setTag(WHITE_LIST);
		} else {
			imageView.setImageResource(PackageUtil.getIdentifierDrawable(mContext, "cx_ic_reject"));
			textView.setText(PackageUtil.getIdentifierString(mContext, "cx_rejected"));
			mBtnException.setText(PackageUtil.getIdentifierString(mContext, "cx_add_black_list"));
			mBtnException.setTag(BLACK_LIST);
		}
	}

	/**
	 * Disables the exception button and shows the success text. It runs both after a successful
	 * add and when the list query finds the sender already listed.
	 */
	private void setBtnExceptionValue(int type) {
		mBtnException.setEnabled(false);
		int color = getResources().getColor(
                PackageUtil.getIdentifierColor(mContext, "cx_attendees_invite_accept"));
		mBtnException.setTextColor(color);
		if (type == BLACK_LIST) {
			mBtnException.setText(PackageUtil.getIdentifierString(mContext, "cx_add_black_success"));
		} else {
			mBtnException.setText(PackageUtil.getIdentifierString(mContext, "cx_add_white_success"));
		}
	}

	/**
	 * Does nothing until the service connection has delivered mServiceRequest.
	 */
	private void syncNow() {
		if (mServiceRequest != null) {
			mServiceRequest.syncNow();
		}
	}

	/**
	 * Returns RESULT_OK with delete_event set to true so the calling screen can react to the
	 * deletion, then closes.
	 */
	private void deleteMsgSuccess() {
		Intent data = new Intent();
		data.putExtra("delete_event", true);
		setResult(Activity.RESULT_OK, data);

		finish();// 退出
	}

	/**
	 * Builds a black- or white-list confirmation dialog from the current tag; only the right
	 * button sends the request.
	 */
	private void showAddExceptionDialog() {
		int type = (Integer) mBtnException.getTag();
		DialogButtonClickListener buttonClickListener = new DialogButtonClickListener() {

			@Override
			public void ClickRight() {
				requestAddException();
			}

			@Override
			public void ClickMid() {
			}

			@Override
			public void ClickLeft() {
			}
		};

		Dialog dialog = null;
		if (type == BLACK_LIST) {
			dialog = DialogUtils.creataAlertDialog(this,
					getString(PackageUtil.getIdentifierString(mContext, "cx_add_black_dialog_title")),
					getString(PackageUtil.getIdentifierString(mContext, "cx_add_black_dialog_content")),
					getString(PackageUtil.getIdentifierString(mContext, "cx_add")),
					getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")), buttonClickListener);
		} else {
			dialog = DialogUtils.creataAlertDialog(this,
					getString(PackageUtil.getIdentifierString(mContext, "cx_add_white_dialog_title")),
					getString(PackageUtil.getIdentifierString(mContext, "cx_add_white_dialog_content")),
					getString(PackageUtil.getIdentifierString(mContext, "cx_add")),
					getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")), buttonClickListener);
		}

		dialog.show();
	}

    /**
     * Back closes the screen. The other views start a request or open a confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == mLeftView) {
            finish();
        } else if (v == mAcceptView) {
            requestDealMessage(ACCEPT);
        } else if (v == mRejectView) {
            requestDealMessage(REJECT);
        } else if (v == mBtnException) {
            showAddExceptionDialog();
        } else if (v == mBtnDelete) {
            deleteMessage();
        }
    }

    /**
     * Appends an extra warning line when mCurrentState is still the not-yet-answered status, then
     * asks for confirmation before deleting.
     */
    private void deleteMessage() {
        String msgText = getString(PackageUtil.getIdentifierString(mContext, "cx_delete_msg_confirm"));
        if (mCurrentState == Constants.STATUS_PROCESS_INVITE_NOT_FEEDBACK){
            msgText += "\n" + getString(PackageUtil.getIdentifierString(mContext, "cx_delete_undo_msg"));
        }
        Dialog dialog = DialogUtils.creataAlertDialog(this,getString(PackageUtil.getIdentifierString(mContext, "cx_delete_label")),
                msgText ,
                getString(PackageUtil.getIdentifierString(mContext, "cx_confirm")),
                getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")),
                new DialogButtonClickListener() {

            @Override
            public void ClickRight() {

                // 请求删除当前消息
                requestDeleteMessage();
            }

            @Override
            public void ClickMid() {

            }

            @Override
            public void ClickLeft() {

            }
        });
        dialog.show();
    }

    // 删除日程/标签 分享消息
    private void requestDeleteMessage() {
        Parser parser = new OperateCalendarParser();
        DelMessageEntity entity = new DelMessageEntity(this, parser,
                new DelMessageReceiverListener());
        entity.setRequestObj(new DelMessageRequest(mShareNo));

        CalendarProxy proxy = CalendarSDK.getInstance(mContext)
                .getCalendarProxy();
        proxy.sendRequest(entity);
    }

    // 删除成功消息
    public static final int MSG_DEL_SUCCESS = 20;

    // 删除失败消息
    public static final int MSG_DEL_FAILURE = 21;


	/**
	 * Created on the main thread, so every listener's posted code is handled there. The isShowing
	 * check avoids dismissing a dialog that is already closed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			switch (msg.what) {
			// Accepting starts a sync through the bound service when one is connected; rejecting
			// only updates the tip.
			case ACCEPT:
				syncNow();
				setTipValues(ACCEPT);// 更改操作状态
				break;
			case REJECT:
				setTipValues(REJECT);// 更改操作状态
				break;
			case MESSAGE_DETAIL:
				addDetailLayout((MessageDetailResponse) msg.obj);
				break;
			// Reached both from a successful add and from the list query, so an already-listed
			// sender shows the disabled success state.
			case BLACK_LIST:
				setBtnExceptionValue(BLACK_LIST);// 更改操作状态
				break;
			case WHITE_LIST:
				// Adding to the white list also starts a sync, like ACCEPT.
				syncNow();
				setBtnExceptionValue(WHITE_LIST);// 更改操作状态
				break;
			case LOADING_FAILED:
				ToastUtils.showToast(
						ScheduleShareDetailActivity.this,
                        PackageUtil.getIdentifierString(mContext,
                                "cx_loading_failed"));
				break;
			case MSG_DETAIL_NOT_EXIST:
                // The toast wording follows the message type from the intent, since no detail has
                // been loaded in this case.
                if (mMessageVar != null){
                    if (mMessageVar.type == TYPE_LABEL){//日程分享标签
                        ToastUtils.showToast(ScheduleShareDetailActivity.this,
                                PackageUtil.getIdentifierString(mContext,
                                        "cx_label_not_exist"));
                    } else {//日程分享日历
                        ToastUtils.showToast(ScheduleShareDetailActivity.this,
                                PackageUtil.getIdentifierString(mContext,
                                        "cx_calendar_not_exist"));
                    }
                }
				break;
			case OPERATE_FAILED:
				ToastUtils.showToast(
						ScheduleShareDetailActivity.this,
                        PackageUtil.getIdentifierString(mContext,
                                "cx_operate_failed_try_again"));
				break;

                // A successful delete shows the toast and then finishes the activity with a
                // result.
                case MSG_DEL_SUCCESS:
                    ToastUtils.showToast(
                            ScheduleShareDetailActivity.this,
                            PackageUtil.getIdentifierString(mContext, "cx_del_success"));

                    deleteMsgSuccess();

                    break;

                case MSG_DEL_FAILURE:
                    ToastUtils.showToast(
                            ScheduleShareDetailActivity.this,
                            PackageUtil.getIdentifierString(mContext, "cx_del_failure"));

                    break;
			}
		}
	};

	/**
	 * A list type of 1 posts WHITE_LIST and 2 posts BLACK_LIST. Any other value, or a failed
	 * request, posts nothing, so the exception button stays enabled.
	 */
	private class GetBlackWhiteItemReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			GetBlackWhiteItemEntity getBlackWhiteItemEntity = (GetBlackWhiteItemEntity) entity;
			if (getBlackWhiteItemEntity.success
					&& getBlackWhiteItemEntity.mType != null) {
				GetBlackWhiteItemResponse response = (GetBlackWhiteItemResponse) getBlackWhiteItemEntity.mType;
				EvtLog.d(TAG, response.toString());
				if (response.type == 1) {// 返回白名单，不能再添加
					mHandler.sendEmptyMessage(WHITE_LIST);
				} else if (response.type == 2) {// 返回黑名单，不能再添加
					mHandler.sendEmptyMessage(BLACK_LIST);
				}
			}
		}
	}

	/**
	 * On success the button's current tag is posted as the handler code. For example, tag 3
	 * becomes code BLACK_LIST and shows the black-list success text. Any failure posts
	 * OPERATE_FAILED.
	 */
	private class AddBlackWhiteItemReceiverListener implements
			IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			AddBlackWhiteItemEntity addBlackWhiteItemEntity = (AddBlackWhiteItemEntity) entity;
			if (addBlackWhiteItemEntity.success
					&& addBlackWhiteItemEntity.mType != null) {
                EvtLog.d(TAG,((OperateCalendarResponse) addBlackWhiteItemEntity.mType).toString());
				int type = (Integer) mBtnException.getTag();
				mHandler.sendEmptyMessage(type);
			} else {
				mHandler.sendEmptyMessage(OPERATE_FAILED);
			}
		}
	}

	/**
	 * Each request gets its own listener carrying its type, so the reply is matched to the action
	 * that was sent.
	 */
	private class UpdateInviteStatusReceiverListener implements
			IReceiverListener {

		private int type;

		public UpdateInviteStatusReceiverListener(int type) {
			this.type = type;
		}

		@Override
		public void onReceive(AEntity entity) {
			UpdateInviteStatusEntity updateInviteStatusEntity = (UpdateInviteStatusEntity) entity;
			if (updateInviteStatusEntity.success
					&& updateInviteStatusEntity.mType != null) {
                EvtLog.d(TAG,((OperateCalendarResponse) updateInviteStatusEntity.mType).toString());
				EvtLog.d(TAG, "接受拒绝响应：" + type);

				// mCurrentState is updated here, before the handler code is posted, so a delete
				// started afterwards sees the new status.
				if (type == ACCEPT) {
					mCurrentState = Constants.STATUS_PROCESS_INVITE_ACCEPT;
				} else if (type == REJECT) {
					mCurrentState = Constants.STATUS_PROCESS_INVITE_REFUSE;
				}
				mHandler.sendEmptyMessage(type);
			} else {
				mHandler.sendEmptyMessage(OPERATE_FAILED);
			}
		}
	}

	/**
	 * errorCode 200 is treated as "message does not exist" both in a parsed response and in a
	 * failed entity. Any other failure posts LOADING_FAILED.
	 */
	private class MessageDetailReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			MessageDetailEntity messageDetailEntity = (MessageDetailEntity) entity;
			if (messageDetailEntity.success) {
				if (messageDetailEntity.mType != null) {
					MessageDetailResponse response = (MessageDetailResponse) messageDetailEntity.mType;

					if (response.errorCode == 200){
						//消息不存在
                        mHandler.sendEmptyMessage(MSG_DETAIL_NOT_EXIST);
					}else{
                        EvtLog.d(TAG, response.toString());
                        // Message.obtain reuses a pooled message; the response travels in obj to
                        // addDetailLayout.
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_DETAIL;
                        msg.obj = response;

                        mHandler.sendMessage(msg);
					}
				}
			} else {
				if (messageDetailEntity.errorCode == 200) {
					EvtLog.d(TAG, "此日历或活动不存在");
					mHandler.sendEmptyMessage(MSG_DETAIL_NOT_EXIST);
				} else {
					mHandler.sendEmptyMessage(LOADING_FAILED);
				}
			}
		}
	}

    /**
     * A successful delete with a parsed body posts MSG_DEL_SUCCESS; anything else posts
     * MSG_DEL_FAILURE.
     */
    private class DelMessageReceiverListener implements IReceiverListener {

        @Override
        public void onReceive(AEntity entity) {
            DelMessageEntity delMessageEntity = (DelMessageEntity) entity;
            if (delMessageEntity.success && delMessageEntity.mType != null) {
                OperateCalendarResponse response = (OperateCalendarResponse) delMessageEntity.mType;
                EvtLog.d(TAG, "删除消息成功：" + response.toString());

                mHandler.sendEmptyMessage(MSG_DEL_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(MSG_DEL_FAILURE);
            }
        }
    }

	/**
	 * 监听用户登录，重新获取详情数据
	 */
	private class LoginReceiver implements INotifyInterface {

		/**
		 * Login-failure notifications arrive here too, but only a success triggers a new detail
		 * request.
		 */
		@Override
		public void update(Observable observable, Object data) {
			// The notification payload is expected to be an android.os.Message whose what field
			// holds the login result code.
			Message msg = (Message) data;
			if (msg.what == Constants.MSG_LOGIN_SUCCEED) {
				requestDetailData();
			}
		}

		@Override
		public void addObserver() {
			MessageManager.getInstance(mContext).addOberver(
					Constants.MSG_LOGIN_SUCCEED, this);
			MessageManager.getInstance(mContext).addOberver(
					Constants.MSG_LOGIN_FAILURED, this);
		}

		@Override
		public void deleteObserver() {
			MessageManager.getInstance(mContext).deleteOberver(
					Integer.valueOf(Constants.MSG_LOGIN_SUCCEED), this);
			MessageManager.getInstance(mContext).deleteOberver(
					Integer.valueOf(Constants.MSG_LOGIN_FAILURED), this);
		}
	}


}
