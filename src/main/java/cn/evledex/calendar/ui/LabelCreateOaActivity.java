/*
 * Runs the screen that creates a calendar label, or edits or deletes an existing one, for a
 * personal, group or leader calendar. onCreate reads the type, edit flag and label from the intent
 * before setContentView, because setContentView calls onContentChanged, which wires the views
 * according to those values. Pressing the right title button runs submit, which validates the
 * input, fills one shared AddLabelRequest and sends an add or update entity; CreateLabelListener
 * then closes the progress dialog and finishes on success. Attendees come back from an external
 * contact picker through the MailContactCache singleton. Deletion results and the free SMS count
 * reach the UI through mHandler.
 */
package cn.evledex.calendar.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.AddLabelEntity;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.InitCalendarEntity;
import cn.evledex.calendar.net.entity.UpdataLabelEntity;
import cn.evledex.calendar.net.model.request.AddLabelRequest;
import cn.evledex.calendar.net.model.response.InitCalendarResponse;
import cn.evledex.calendar.parsers.InitCalendarParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.ui.widget.AttendeesEditor;
import cn.evledex.calendar.ui.widget.ComposeRelativeLayout;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.ui.widget.LabelEdittextOnFocusChangeListener;
import cn.evledex.calendar.ui.widget.LabelEdittextOnTextChangedListener;
import cn.evledex.calendar.ui.widget.LabelEdittextOnkeyListener;
import cn.evledex.calendar.util.ContactsUtils;
import cn.evledex.calendar.util.HandlerUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.ImeUtil;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;
import cn.evledex.library.util.TelephoneUtil;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;

import java.util.ArrayList;
import java.util.List;

public class LabelCreateOaActivity extends BaseActivtiy implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "LabelCreateActivity";
	private RadioGroup mColorContainer;
	private EditText mLabelName, mLabelInstruction;
	private View mLeftView, mRightView;
	private Context mContext;
	private CheckBox mShareLabel;
	private ProgressDialog mProgressDialog;
	private int labelType;// 日历类型，0个人日历 1群日历 2领导日历
	private AddLabelRequest mLabelInfo;
	private View mContactImgView;
	private View container;
	private AttendeesEditor mInviteView;
	private TextView mLabelColor;
	private Label label;
	private static final int MSG_SMS_COUNT_SUCCESS = 1;
	private static final int DELETE_SUCCESS = 3;
	private static final int DELETE_FAILED = 4;
	/**
	 * 是否是编辑模式
	 */
	public static boolean isEditeMode = false;
	private static final int ATTENDEES_CODE = 1;
	private ComposeRelativeLayout mAttendeesComposeLayout;// 收件人列表控件
	private Handler mHandler;// 主消息处理类
	private TextView mSmsChargeInfor;// 显示免费短信条数
	private Button mDelCalendar;
	public static final String ATTENDEES_KEY = "attendees";
	/**
	 * Set when the invite editor is touched and cleared once clearAttendeesEditorFocus has taken
	 * focus away from it, so that work happens once per visit to the editor.
	 */
	private boolean mIsIllegalityContact = true;
	/**
	 * 收件人列表
	 */
	private List<Attendees> mAttendees=null;
	/**
	 * Holds the current account string; the attendee handlers drop any address this string
	 * contains, with a substring check rather than equality.
	 */
	private String mFiflter="";
	private String mAccount="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		if (intent != null) {
			labelType = intent.getIntExtra("LABELTYPE", Constants.CALENDAR_TYPE_PERSON);
			// Must be read before setContentView, since onContentChanged, initTitle and submit
			// branch on it.
			isEditeMode = intent.getBooleanExtra("isEditeMode", false);
			label = (Label) intent.getSerializableExtra("LABEL_ID");
		}
		setContentView(PackageUtil.getIdentifierLayout(mContext,
				"cx_label_create_layout_oa"));
		CalAccount account = CalendarSDK.getInstance(mContext)
				.getCalAccount();
		// The account is also copied into the fiflter value, so mFiflter ends up holding the
		// user's own account and pickers reject the user as an attendee.
		mAccount=account.getAccount();
		account.setFiflter(mAccount);
		mFiflter=account.getFiflter();
		// Created once and reused by every submit, so fields set by onCheckedChanged survive until
		// submit overwrites them.
		mLabelInfo = new AddLabelRequest();
		mLabelInfo.isEditeMode = isEditeMode;
		// A Handler built without a Looper binds to the creating thread, here the main thread, so
		// finish and toasts run there. Every message first goes through the activity's own
		// handleMessage, which handles only the SMS count; the delete codes fall through to the
		// checks below.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LabelCreateOaActivity.this.handleMessage(msg);

				if (msg.what == DELETE_FAILED) {
					ToastUtils.showToast(
							LabelCreateOaActivity.this,
							PackageUtil.getIdentifierString(mContext,
									"cx_del_lable_failed"));
				} else if (msg.what == DELETE_SUCCESS) {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		// Asynchronous: the count returns later through InitCalendarReceiverListener and replaces
		// the tip text set in initAttendeesComposeLayout.
		getFreeSmsCount();
		UiHelper.changeSTHeitiLightFonts(this,
				(ViewGroup) getWindow().getDecorView());
	}

	@Override
	public void onContentChanged() {
		// Runs from inside setContentView, so the views exist here but mLabelInfo and mHandler
		// have not yet been created.
		super.onContentChanged();
		initTitle();
		mColorContainer = (RadioGroup) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_labels_container"));
		initLabelColors();
		mShareLabel = (CheckBox) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_share_label"));
		mLabelColor = (TextView) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_label_color"));
		mLabelName = (EditText) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_label_name"));
		mLabelName.setOnTouchListener(mTouchListener);
		mLabelInstruction = (EditText) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_label_instruction"));
		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_title_btn_left"));
		mRightView = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_title_btn_right"));
		mContactImgView = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_contact_imgview"));
		container = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_invite_container"));
		mDelCalendar = (Button) findViewById(PackageUtil.getIdentifierId(
				mContext, "del_calendar"));
		// Only a personal label in edit mode is prefilled and shows the delete button; group and
		// leader labels hide the color, color caption and description views, so submit sends
		// whichever color button is checked by default.
		if (labelType == Constants.CALENDAR_TYPE_PERSON) {
			mLabelName.setHint(PackageUtil.getIdentifierString(mContext,
					"cx_label_name"));
			if(isEditeMode){
				initView();
			}
		} else if (labelType == Constants.CALENDAR_TYPE_GROUP || labelType == Constants.CALENDAR_TYPE_LEADER) {
			mLabelName.setVisibility(View.VISIBLE);
			if(labelType == Constants.CALENDAR_TYPE_GROUP){
				mLabelName.setHint(PackageUtil.getIdentifierString(mContext,
						"cx_group_label_name"));	
			}
			container.setVisibility(View.VISIBLE);
			mColorContainer.setVisibility(View.GONE);
			mLabelColor.setVisibility(View.GONE);
			mLabelInstruction.setVisibility(View.GONE);
		}
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
		mContactImgView.setOnClickListener(this);
		mDelCalendar.setOnClickListener(this);
		mLabelInstruction.setOnTouchListener(mTouchListener);
		initAttendeesComposeLayout();
	}
	
	/**
	 * Requires label to be non-null, which holds only when the intent carried LABEL_ID. Colors are
	 * rebuilt so the saved color becomes the checked one.
	 */
	private void initView() {
		mLabelName.setText(label.getLabel_name());
		mLabelInstruction.setText(label.getDescription());
		mDelCalendar.setVisibility(View.VISIBLE);
		initLabelColors();
	}
	
	private void initTitle() {
		TextView titleView = (TextView) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_title_textview"));
		if (labelType == Constants.CALENDAR_TYPE_PERSON) {
			titleView.setText(PackageUtil.getIdentifierString(mContext,
					"cx_create_person_label"));	
			// Edit mode changes the title for personal labels only; group and leader titles always
			// read as create.
			if(isEditeMode){
				titleView.setText(PackageUtil.getIdentifierString(mContext,
						"cx_edit_person_label"));	
			}
			
		} else if (labelType == Constants.CALENDAR_TYPE_GROUP) {
			titleView.setText(PackageUtil.getIdentifierString(mContext,
					"cx_create_Group_label"));
		} else if (labelType == Constants.CALENDAR_TYPE_LEADER) {
			titleView.setText(PackageUtil.getIdentifierString(mContext,
					"cx_create_leader_label"));
		}
	}

	/**
	 * 初始化收件人自定义编辑控件
	 */
	private void initAttendeesComposeLayout() {
		mSmsChargeInfor = (TextView) findViewById(PackageUtil.getIdentifierId(
				mContext, "cx_sms_charge_infor"));// 短信资费提示控件
		mAttendeesComposeLayout = (ComposeRelativeLayout) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_invite_compose_layout"));// 收件人自定义编辑控件
		// The text depends on oaMailAccount, which must be readable before layout() is called.
		mSmsChargeInfor.setText(PackageUtil.getIdentifierString(
				mContext,
				mAttendeesComposeLayout.oaMailAccount ? "cx_set_secretary_infromation"
						: "cx_sms_charge_infromation"));// 更新短信资费文字提示
		// 非个人日历时显示短信资费提示
		if (labelType != Constants.CALENDAR_TYPE_PERSON)
			mSmsChargeInfor.setVisibility(View.VISIBLE);
		// The callback is empty, so the tip's visibility is decided only by the label type check
		// above.
		mAttendeesComposeLayout
				.setSmsChargeListener(new ComposeRelativeLayout.SmsChargeListener() {

					@Override
					public void showSmsChargeTip(boolean isVisible) {
					}
				});
		// The compose layout is laid out before the editor is bound to it with setLayout, and the
		// three editor listeners share that same layout instance.
		mAttendeesComposeLayout.layout();// 初始化收件人自定义编辑控件
		mInviteView = (AttendeesEditor) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_invite_edittext"));
		mInviteView.setOnTouchListener(mTouchListener);
		mInviteView.setLayout(mAttendeesComposeLayout);
		mInviteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mInviteView
				.setOnFocusChangeListener(new LabelEdittextOnFocusChangeListener(
						mAttendeesComposeLayout, this));
		mInviteView.setOnKeyListener(new LabelEdittextOnkeyListener(
				mAttendeesComposeLayout, this));
		mInviteView
				.addTextChangedListener(new LabelEdittextOnTextChangedListener(
						mAttendeesComposeLayout));
	}

	/**
	 * 初始化标签颜色
	 */
	private void initLabelColors() {
		// Clearing first lets this run twice (from onContentChanged and again from initView)
		// without adding duplicate color buttons.
		mColorContainer.removeAllViews();
		String[] colors = getResources().getStringArray(
				PackageUtil.getIdentifierArray(mContext, "cx_label_colors"));
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int padding = getResources().getDimensionPixelSize(
				PackageUtil.getIdentifierDimen(mContext,
						"cx_label_create_container_padding"))
				* 2;
		// Square buttons fill the row: for example, a 1080 px screen, 16 px padding (32 px on both
		// sides) and 8 colors give 1048 / 8 = 131, minus one dip (3 px at density 3) = 128 px. The
		// one-dip right margin added below takes back that space.
		int width = (screenWidth - padding)
				/ colors.length
				- UiHelper.dipToPixels(LabelCreateOaActivity.this, 1.0F);
		for (int i = 0; i < colors.length; i++) {
			RadioButton color = new RadioButton(this);
			color.setOnTouchListener(mTouchListener);
			color.setButtonDrawable(PackageUtil.getIdentifierDrawable(mContext,
					"cx_cb_label_color_selector"));// 隐藏前边选择按钮
			color.setBackgroundColor(UiHelper.parseColor(mContext, colors[i]));
			// The color string kept as the tag is what submit reads back and sends as the label
			// color.
			color.setTag(colors[i]);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width,
					width);
			params.setMargins(0, 0, UiHelper.dipToPixels(
					LabelCreateOaActivity.this, 1.0F), 0);
			mColorContainer.addView(color, params);
		}
		// The buttons get no explicit id, so this uses the id RadioGroup assigns on addView; the
		// first color is the default.
		int firstId = mColorContainer.getChildAt(0).getId();
		mColorContainer.check(firstId);
		// Matches by exact string equality; when no configured color equals the saved one, the
		// first color stays checked.
		if (label != null && !TextUtils.isEmpty(label.getColor())) {// 编辑模式，加载颜色
			String color = label.getColor();
			for (int i = 0; i < colors.length; i++) {
				if (color.equals(colors[i])) {
					mColorContainer.check(mColorContainer.getChildAt(i).getId());
					break;
				}
			}
		}
	}

	/**
	 * Only the name is required; the description and attendees may be empty. On failure it shows a
	 * toast and moves focus to the name field.
	 */
	private boolean check() {
		boolean flag = true;
		if (StringUtil.isNullOrEmpty(mLabelName.getText().toString())) {
			ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext,
					"cx_label_name_cannot_empty"));
			mLabelName.requestFocus();
			flag = false;
		}
		return flag;
	}

	/**
	 * Allows a new label while fewer than 10 filtered labels exist for the account. A null result
	 * from filterLabel, meaning no labels at all, and any exception both allow the insert; for
	 * example, 10 matching labels block it with the limit toast.
	 */
	private boolean checkIsInsert() {
		boolean flag = false;
		try {
			LabelDao mLabeDao = DaoManagerFactory.getDaoManager()
					.getDataHelper(LabelDao.class, Label.class);
			int count;
			// The DAO is queried with label type 0, and filterLabel then narrows the result by
			// cal_type.
			List<Label> list = mLabeDao.queryLabelListByLabelType(  mAccount,
					0);
			List<Label> list_flag = filterLabel(list);
			if (list_flag != null) {
				count = list_flag.size();

				if (count < 10 * 1) {
					flag = true;
				} else {
					flag = false;

					ToastUtils.showToast(
							LabelCreateOaActivity.this,
							PackageUtil.getIdentifierString(mContext,
									"cx_label_create_limmit"));
				}
			} else {
				flag = true;
			}
		} catch (Exception e) {
			flag = true;
			e.printStackTrace();
		}
		return flag;
	}

	/** 只保留 cal_type 为 2 的标签 */
	private List<Label> filterLabel(List<Label> list) {
		// Returns null rather than an empty list when the input is null or empty, and
		// checkIsInsert treats null as under the limit.
		List<Label> list_result = null;
		if (list != null && list.size() > 0) {
			list_result = new ArrayList<Label>();
			for (Label mLabel : list) {
				if (mLabel.getCal_type() == 2) {
					list_result.add(mLabel);
				}
			}
		}
		return list_result;
	}

	/**
	 * Checks run in order of cost: the name, then the network, then (for new labels only) the
	 * database limit, so nothing is sent or shown as a dialog until all three pass.
	 */
	private void submit() {
		if (!check())
			return;
		if (!TelephoneUtil.isNetworkAvailable()) {
			ToastUtils.showToast(this,
					PackageUtil.getIdentifierString(mContext, "cx_net_disable"));
			return;
		}
		if (!isEditeMode && !checkIsInsert()) {

			return;
		}
		int checkedId = mColorContainer.getCheckedRadioButtonId();
		String checkedColor = (String) mColorContainer.findViewById(checkedId)
				.getTag();
		mLabelInfo.color = checkedColor;
		mLabelInfo.labelName = mLabelName.getText().toString();// 标签名
		mLabelInfo.description = mLabelInstruction.getText().toString();// 描述
		mLabelInfo.labelType = labelType;// 标签类别
		// Personal labels are sent as not shared and every other type as shared, which overrides
		// any value set earlier by onCheckedChanged.
		mLabelInfo.isShare = labelType == Constants.CALENDAR_TYPE_PERSON ? 0 : 1;
		if (isEditeMode) {
			// The label's seq_no must be a decimal integer string, otherwise parseInt throws
			// before any request is sent.
			mLabelInfo.labelId = Integer.parseInt(label.getSeq_no());
		}
		mAttendees = mAttendeesComposeLayout
				.getLinkedList();
		mLabelInfo.labelShareInfos = converToShareInfoCollection(mAttendees);
		// Cancelable, so the user can dismiss it; CreateLabelListener checks isShowing before
		// dismissing.
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("",
				getString(PackageUtil.getIdentifierString(mContext,
						"cx_dialog_doing")));
		mProgressDialog.setCancelable(true);
		Parser parser = new OperateCalendarParser();
		BaseEntity entity;
		// Both entities share one parser and listener type; only the entity class decides between
		// update and create.
		if (isEditeMode) {
			entity = new UpdataLabelEntity(this, parser,
					new CreateLabelListener());
		} else {
			entity = new AddLabelEntity(this, parser,
					new CreateLabelListener());
		}
		entity.setRequestObj(mLabelInfo);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result Intent and resultCode are not read; contacts come from MailContactCache,
		// which startGetAddress cleared, so a cancelled pick adds nothing.
		if (requestCode != ATTENDEES_CODE) {
			return;
		}
		ArrayList<MailContact> mailContacts = MailContactCache.getInstance();
		onAttendeesSelected(mailContacts);
	}

	/**
	 * Accepts China Mobile numbers or any email address, derives a mobile number from the mail
	 * address, and skips the user's own account. Each kind of rejection shows at most one toast
	 * per batch, however many contacts fail.
	 */
	private void onAttendeesSelected(ArrayList<MailContact> mailContacts) {
		if (mailContacts != null) {
			boolean isTiped = false;
			boolean isFiflterTiped = false;
			for (MailContact contact : mailContacts) {
				Attendees info = new Attendees();
				String mailAddr = contact.getAddress();
				String number = ContactsUtils
						.format139MailAddrToNumber(mailAddr);
				info.setInviterUin(mailAddr).setRecEmail(mailAddr)
						.setRecMobile(number).setName(contact.getName());
				if (StringUtil.isChinaMobileNumber(info.getInviterUin())
						|| StringUtil.isEmail(info.getInviterUin())) {
					if(mFiflter.contains(info.getInviterUin())){
						if(!isFiflterTiped){
							ToastUtils.showToast(
									this,
									PackageUtil.getIdentifierString(mContext,
											"cx_tips_attendees_self"));
							isFiflterTiped = true;
						}
						continue;
					}
					mAttendeesComposeLayout.addButton(info, false);
				} else {
					if (!isTiped) {
						ToastUtils.showToast(
								this,
								PackageUtil.getIdentifierString(mContext,
										"cx_filter_no_chinamobile_number"));
						isTiped = true;
					}
				}
			}
		}
	}

	/**
	 * Reads an Attendees list stored under ATTENDEES_KEY; unlike the MailContact overload it
	 * accepts 139 email addresses rather than any email.
	 */
	private void onAttendeesSelected(Intent data) {
		ArrayList<Attendees> attendeess = (ArrayList<Attendees>) data
				.getSerializableExtra(ATTENDEES_KEY);
		boolean isTiped = false;
		boolean isFiflterTiped = false;
		if (attendeess != null) {
			for (Attendees info : attendeess) {
				if (StringUtil.isChinaMobileNumber(info.getInviterUin())
						|| StringUtil.is139Email(info.getInviterUin())) {
					if(mFiflter.contains(info.getInviterUin())){
						if(!isFiflterTiped){
							ToastUtils.showToast(
									this,
									PackageUtil.getIdentifierString(mContext,
											"cx_tips_attendees_self"));
							isFiflterTiped = true;
						}
						continue;
					}
					mAttendeesComposeLayout.addButton(info, false);
				} else {
					if (!isTiped) {
						ToastUtils.showToast(
								this,
								PackageUtil.getIdentifierString(mContext,
										"cx_filter_no_chinamobile_number"));
						isTiped = true;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftView) {
			finish();
		} else if (v == mRightView) {
			submit();
		} else if (v == mContactImgView) {
			startGetAddress(ATTENDEES_CODE);
			// Focus moves to the invite editor so that picked contacts land next to it when this
			// activity resumes.
			mInviteView.requestFocus();
		} else if (v == mDelCalendar) {
			// Deletion is handled by OperateLabelUtil; its result comes back through
			// mOnOperateListener.
			OperateLabelUtil dialog = new OperateLabelUtil(this, label);
			dialog.setOnOperateListener(mOnOperateListener);
			dialog.showDialog();
		}
	}

	/**
	 * 添加收件人
	 * 
	 * @param requestCode
	 */
	private void startGetAddress(int requestCode) {
		Intent intent = new Intent();
		// Launches an explicit component in another package; if that app is not installed,
		// startActivityForResult throws ActivityNotFoundException.
		ComponentName cn1 = new ComponentName("com.evledex.thinkmail",
				"com.evledex.thinkmail.ui.contact.ContactUserActivity");
		intent.setComponent(cn1);
		intent.setAction("android.intent.action.MAIN");
		// Cleared before launching, so the cache later holds only this pick's contacts.
		MailContactCache.getInstance().clear();
		intent.putExtra("host_address", mAccount == null ? "" : mAccount);
		intent.putExtra("isForSelectUser", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning sharing on shows the invite area and sets isShare to 1; turning it off sets
		// isShare to 0, clears the typed invite text, hides the keyboard and hides the area.
		View container = findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_invite_container"));
		if (isChecked) {
			container.setVisibility(View.VISIBLE);
			mLabelInfo.isShare = 1;
		} else {
			mLabelInfo.isShare = 0;
			mInviteView.setText("");
			if (ImeUtil.isSoftInputShow(this)) {
				ImeUtil.hideSoftInput(this);
			}
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * On success, events under the deleted label are removed locally by user id and seq_no before
	 * DELETE_SUCCESS is posted; UI work goes through mHandler either way.
	 */
	OperateLabelUtil.OnOperateListener mOnOperateListener = new OperateLabelUtil.OnOperateListener() {
		@Override
		public void onOperate(AEntity body, Label mLabel) {
			BaseEntity entity = (BaseEntity) body;
			if (entity.success) {
				// 删除当前标签下的日程
				CalendarSDK.getInstance(mContext)
						.getCalendarController()
						.deleteEventByLabel(mLabel.getUser_id(),
								mLabel.getSeq_no());
				mHandler.sendEmptyMessage(DELETE_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(DELETE_FAILED);
			}
		}
	};

	/**
	 * Falls back to a direct call when no handler exists yet; otherwise the message is queued on
	 * the handler's thread.
	 */
	private void sendMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SMS_COUNT_SUCCESS:
			// The sender packs the free SMS info as the first element of an Object array, and it
			// is appended to the secretary tip text.
			Object[] objs = (Object[]) msg.obj;
			mSmsChargeInfor.setText(getString(PackageUtil.getIdentifierString(
					mContext, "cx_set_secretary_infromation"))
					+ objs[0]);
			break;
		default:
			break;
		}
	}

	private void getFreeSmsCount() {
		Parser parser = new InitCalendarParser();
		InitCalendarEntity entity = new InitCalendarEntity(this, parser,
				new InitCalendarReceiverListener());
		CalendarProxy proxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		proxy.sendRequest(entity);
	}

	class CreateLabelListener implements IReceiverListener {
		@Override
		public void onReceive(final AEntity body) {
			final BaseEntity labelEntity = (BaseEntity) body;
			final boolean success = labelEntity.success;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Both the success flag and the exact code "S_OK" are required; any other
					// response shows the failure toast and keeps the screen open so the user can
					// retry.
					if (success && "S_OK".equals(labelEntity.code)) {
						String ms = "";
						if (isEditeMode) {
							ms = "cx_updata_calendar_success";
						} else {
							ms = "cx_create_calendar_success";
						}
						ToastUtils.showToast(LabelCreateOaActivity.this,
								PackageUtil.getIdentifierString(mContext, ms));
						setResult(RESULT_OK);
						finish();
					} else {
						String ms = "";
						if (isEditeMode) {
							ms = "cx_updata_calendar_failed";
						} else {
							ms = "cx_create_calendar_failed";
						}
						ToastUtils.showToast(LabelCreateOaActivity.this,
								PackageUtil.getIdentifierString(mContext, ms));
					}
				}
			});
		}
	}

	private class InitCalendarReceiverListener implements IReceiverListener {
		@Override
		public void onReceive(AEntity body) {
			InitCalendarEntity labelEntity = (InitCalendarEntity) body;
			// Failures and empty responses are ignored, leaving the static tip text in place.
			if (labelEntity.success && labelEntity.mType != null) {
				InitCalendarResponse entity = (InitCalendarResponse) labelEntity.mType;
				EvtLog.d(TAG, entity.toString());
				sendMessage(HandlerUtil.obtainMessage(MSG_SMS_COUNT_SUCCESS,
						new Object[] { entity.var.freeInfo }));
			}
		}
	}

	/**
	 * 转换成发送的数据结构
	 * 
	 * @param shareContacts
	 * @return
	 */
	private List<AddLabelRequest.LabelShareInfo> converToShareInfoCollection(
			List<Attendees> shareContacts) {
		// Never returns null: a null input gives an empty list, and the output keeps the input
		// order, one share info per attendee.
		List<AddLabelRequest.LabelShareInfo> labelShareInfos = new ArrayList<AddLabelRequest.LabelShareInfo>();
		if (shareContacts != null) {
			for (int i = 0; i < shareContacts.size(); i++) {
				AddLabelRequest.LabelShareInfo info = new AddLabelRequest.LabelShareInfo();
				Attendees invitee = shareContacts.get(i);
				info.shareUin = invitee.getInviterUin();
				info.emailNotify = invitee.getRecMyEmail();
				info.shareType = invitee.getInviteAuth();
				labelShareInfos.add(info);
			}
		}
		return labelShareInfos;
	}

	/**
	 * Returns false so each view still handles the touch itself. A touch on the invite editor
	 * re-arms the flag, and a touch anywhere else hands null to clearAttendeesEditorFocus, which
	 * passes its view check.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == mInviteView) {
				mIsIllegalityContact = true;
			} else {
				clearAttendeesEditorFocus(null);
			}
			return false;
		}
	};

	private void clearAttendeesEditorFocus(View v) {
		// Focus is cleared and the keyboard hidden only when the flag is set and the editor holds
		// text; the flag is then reset, so later touches do nothing until the editor is touched
		// again.
		if (v instanceof RadioButton || v == mColorContainer
				|| v == mLabelName || v == mLabelInstruction || v == null) {
			if (mIsIllegalityContact) {
				if (!StringUtil
						.isNullOrEmpty(mInviteView.getText().toString())) {
					mInviteView.clearFocus();
					mIsIllegalityContact = false;
					if (ImeUtil.isSoftInputShow(this)) {
						ImeUtil.hideSoftInput(this);
					}
				}
			}
		}
	}
}
