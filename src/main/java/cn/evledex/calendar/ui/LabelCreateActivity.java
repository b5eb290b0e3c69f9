/*
 * Screen where the user creates a notebook (label): it takes a name, an optional description, one
 * color from a row of buttons built from a resource array, and, when sharing is checked, attendees
 * picked in an external contact activity. On submit it checks the name, the network and the local
 * notebook limit, fills two request objects, shows a progress dialog and sends one of them.
 * Accounts that support CalDAV get the request holding only name and color; other accounts get the
 * request with description, share flag and share list. A listener closes the dialog, reports the
 * result and finishes with RESULT_OK on success, while a separate request at startup fetches the
 * free SMS text for the charge tip.
 */
package cn.evledex.calendar.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.AddLabelDavEntity;
import cn.evledex.calendar.net.entity.AddLabelEntity;
import cn.evledex.calendar.net.entity.InitCalendarEntity;
import cn.evledex.calendar.net.model.request.AddLabelDavRequest;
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
import cn.evledex.calendar.utils.AccountUtils;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.ImeUtil;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;
import cn.evledex.library.util.TelephoneUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LabelCreateActivity
 * @Description: 新建记事本界面
 */
public class LabelCreateActivity extends BaseActivtiy implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "LabelCreateActivity";
    /**
     * Request code for the contact picker; onActivityResult reacts only to this code.
     */
    private static final int ATTENDEES_CODE = 1;

    public static final String ATTENDEES_KEY = "attendees";

    private Context mContext;
    private EditText mLabelName;
    private EditText mLabelInstruction;
    private CheckBox mShareLabel;
    private RadioGroup mColorContainer;
    private View mLeftView;
    private View mRightView;
    private View mContactImgView;
    /**
     * Created only in submit, before a request is sent, so the create listeners always find it
     * set.
     */
    private ProgressDialog mProgressDialog;
    private TextView mSmsChargeInfor;

    // 新建记事本发送带协作人列表的请求
    private AddLabelRequest mLabelInfo;

    // 新建记事本发送不带协作人列表的请求
    private AddLabelDavRequest mAddLabelDavRequest;

    private AttendeesEditor mInviteView;
    private ComposeRelativeLayout mAttendeesComposeLayout;
    /**
     * Set when the attendee editor is touched and cleared once clearAttendeesEditorFocus has
     * removed its focus, so a touch elsewhere clears the editor only once per touch on it.
     */
    private boolean mIsIllegalityContact = true;
    private List<Attendees> mAttendees = null;

    /**
     * Created on the UI thread in onCreate, so results posted through sendMessage run
     * handleMessage on that thread.
     */
    private Handler mHandler;
    private static final int MSG_SMS_COUNT_SUCCESS = 1;
    /**
     * Account filter text from CalAccount; any picked address found inside it is rejected as the
     * user's own.
     */
    private String mFiflter = "";
    /**
     * Account used for the local notebook count and the CalDAV support check.
     */
    private String mAccount = "";
    /**
     * E-mail of the current account, passed to the contact picker as host_address.
     */
    private String mEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // setContentView calls onContentChanged, so all views are bound here, before the account
        // fields and request objects below are assigned.
        setContentView(PackageUtil.getIdentifierLayout(mContext,
                "cx_label_create_layout"));
        // Account data is read after the views exist and before the requests; the picker filter
        // and limit check rely on these values.
        CalAccount calAccount = CalendarSDK.getInstance(mContext)
                .getCalAccount();
        mAccount = calAccount.getAccount();
        mEmail = AccountUtils.getCurrentAccount(mContext).getEmail();
        mFiflter = calAccount.getFiflter();
        mLabelInfo = new AddLabelRequest();
        mAddLabelDavRequest = new AddLabelDavRequest();
        // Forwards to the activity's handleMessage so the SMS text update runs on the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                LabelCreateActivity.this.handleMessage(msg);
            }

        };
        // Sent after mHandler exists, so its reply can always be posted back to the UI thread.
        getFreeSmsCount();
        UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) getWindow()
                .getDecorView());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initTitle();
        mColorContainer = (RadioGroup) findViewById(PackageUtil
                .getIdentifierId(mContext, "cx_labels_container"));
        initLabelColors();
        mShareLabel = (CheckBox) findViewById(PackageUtil.getIdentifierId(
                mContext, "cx_share_label"));
        mShareLabel.setOnCheckedChangeListener(this);
        mLabelName = (EditText) findViewById(PackageUtil.getIdentifierId(
                mContext, "cx_label_name"));
        mLabelName.setOnTouchListener(mTouchListener);
        mLabelInstruction = (EditText) findViewById(PackageUtil
                .getIdentifierId(mContext, "cx_label_instruction"));
        // The description is hidden for CalDAV accounts because their request has no description
        // field.
        mLabelInstruction
                .setVisibility(LibCommon.isSupportCalDav(mContext, CalendarSDK
                        .getInstance(mContext).getCalAccount().getAccount()) ? View.GONE
                        : View.VISIBLE);
        mLeftView = findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_title_btn_left"));
        mRightView = findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_title_btn_right"));
        mContactImgView = findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_contact_imgview"));
        mLeftView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mContactImgView.setOnClickListener(this);
        mLabelInstruction.setOnTouchListener(mTouchListener);
        initAttendeesComposeLayout();
    }

    private void initTitle() {
        TextView titleView = (TextView) findViewById(PackageUtil.getIdentifierId(
                this, "cx_title_textview"));
        titleView.setText(PackageUtil.getIdentifierString(this,"cx_create_calendar"));
    }

    /**
     * Wires the attendee editor to its compose layout: the layout shows or hides the SMS charge
     * text, and the focus, key and text listeners get the layout to act on the typed input.
     */
    private void initAttendeesComposeLayout() {
        mSmsChargeInfor = (TextView) findViewById(PackageUtil
                .getIdentifierId(mContext, "cx_sms_charge_infor"));
        mSmsChargeInfor.setText(PackageUtil.getIdentifierString(mContext, "cx_sms_charge_infromation"));
        mAttendeesComposeLayout = (ComposeRelativeLayout) findViewById(PackageUtil
                .getIdentifierId(mContext, "cx_invite_compose_layout"));
        mAttendeesComposeLayout
                .setSmsChargeListener(new ComposeRelativeLayout.SmsChargeListener() {

                    @Override
                    public void showSmsChargeTip(boolean isVisible) {
                        mSmsChargeInfor
                                .setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    }
                });
        // Laid out before the editor is bound to it with setLayout below.
        mAttendeesComposeLayout.layout();
        mInviteView = (AttendeesEditor) findViewById(PackageUtil.getIdentifierId(
                mContext, "cx_invite_edittext"));
        mInviteView.setOnTouchListener(mTouchListener);
        mInviteView.setLayout(mAttendeesComposeLayout);
        mInviteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The focus and key listeners also get the activity as a second argument.
        mInviteView.setOnFocusChangeListener(new LabelEdittextOnFocusChangeListener(
                mAttendeesComposeLayout, this));
        mInviteView.setOnKeyListener(new LabelEdittextOnkeyListener(
                mAttendeesComposeLayout, this));
        mInviteView.addTextChangedListener(new LabelEdittextOnTextChangedListener(
                mAttendeesComposeLayout));
    }

    /**
     * 初始化label颜色容器
     */
    private void initLabelColors() {
        // Builds one square RadioButton per color string, sized so the whole row fits the screen
        // width less the container padding on both sides.
        String[] colors = getResources().getStringArray(
                PackageUtil.getIdentifierArray(mContext, "cx_label_colors"));
        WindowManager manage = getWindowManager();
        Display display = manage.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Padding is doubled for left and right; e.g. a 1080 px screen, 16 px padding and 8 colors
        // give (1080 - 32) / 8 = 131, less 1 dp (3 px at that density) = 128 px per button, plus
        // the 3 px right margin.
        int padding = 2* getResources().getDimensionPixelSize(
                PackageUtil.getIdentifierDimen(mContext,
                        "cx_label_create_container_padding"));
        // 间隙
        int width = (screenWidth - padding) / colors.length
                - UiHelper.dipToPixels(this, 1);
        // The buttons get no explicit id; RadioGroup assigns one to each added child, which check
        // and getCheckedRadioButtonId below rely on.
        for (int i = 0; i < colors.length; i++) {
            RadioButton color = new RadioButton(this);
            color.setOnTouchListener(mTouchListener);
            color.setButtonDrawable(PackageUtil.getIdentifierDrawable(mContext,
                    "cx_cb_label_color_selector"));
            color.setBackgroundColor(UiHelper.parseColor(mContext, colors[i]));
            // The color string is kept as the tag; submit reads it back from the checked button
            // and sends it as the label color.
            color.setTag(colors[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    width, width);
            params.setMargins(0, 0,
                    UiHelper.dipToPixels(this, 1), 0);
            mColorContainer.addView(color, params);
        }
		// Selects the first color by default, so submit always finds a checked button; this needs
		// a non-empty color array.
		int firstId = mColorContainer.getChildAt(0).getId();
		mColorContainer.check(firstId);
	}

	/**
	 * 检查输入是否合法
	 */
	private boolean check() {
		// Only the name is required; on an empty name the user sees a toast, focus moves to the
		// field and false stops submit.
		if (StringUtil.isNullOrEmpty(mLabelName.getText().toString())) {
		    ToastUtils.showToast(this, PackageUtil.getIdentifierString(
		            mContext,"cx_label_name_cannot_empty"));
			mLabelName.requestFocus();
			return false;
		}
		return true;
	}

    /**
     * 判断是否可以后插入记事本
     */
    private boolean checkIsInsert() {
        // Counts local notebooks of label type 0 for the account whose cal_type is 2; with 10 or
        // more, creation is refused with a toast.
        try {
            LabelDao dao = DaoManagerFactory.getDaoManager()
                    .getDataHelper(LabelDao.class, Label.class);
            List<Label> list = dao.queryLabelListByLabelType(mAccount, 0);
            // If the query returns nothing, filterLabel returns null and the size call throws;
            // that exception, like any query failure, is caught and creation is allowed.
            list = filterLabel(list);
            if (list.size() >= 10) {
                ToastUtils.showToast(this, PackageUtil.getIdentifierString(
                        mContext, "cx_label_create_limmit"));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Keeps only labels with cal_type 2; returns null, not an empty list, for a null or empty
     * input.
     */
    private List<Label> filterLabel(List<Label> list) {
        List<Label> list_result = null;
        if (null != list && list.size() > 0) {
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
     * 提交记事本至服务器
     */
    private void submit() {
        // Checks run in order name, network, limit; each failure shows its own toast and sends
        // nothing.
        if (!check()) {
            return;
        }
        if (!TelephoneUtil.isNetworkAvailable()) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(
                    mContext, "cx_net_disable"));
            return;
        }
        if (!checkIsInsert()) {
            return;
        }
        // 颜色获取
        int checkedId = mColorContainer.getCheckedRadioButtonId();
        // The checked button's tag holds the color string set in initLabelColors.
        String checkedColor = (String) mColorContainer.findViewById(checkedId)
                .getTag();

        // Color and name go into both requests because the request type is chosen only after they
        // are filled.
        mLabelInfo.color = checkedColor;
        mAddLabelDavRequest.color = checkedColor;

        mLabelInfo.labelName = mLabelName.getText().toString();
        mAddLabelDavRequest.labelName = mLabelName.getText().toString();

        // Description, share flag and share list are set only on the non-CalDAV request.
        mLabelInfo.description = mLabelInstruction.getText().toString();

        // 参与人
        mAttendees = mAttendeesComposeLayout.getLinkedList();
        // The attendees currently shown in the compose layout become share entries; an empty
        // layout gives an empty list.
        mLabelInfo.labelShareInfos = converToShareInfoCollection(mAttendees);

        // The dialog stays open until a create listener dismisses it.
        mProgressDialog = CustomProgressDialog.createDialog(mContext).show(
                "",
                getString(PackageUtil.getIdentifierString(mContext,
                        "cx_dialog_doing")));
        // The user may cancel the dialog; the listeners check isShowing before dismissing, and
        // still toast and finish when the reply comes.
        mProgressDialog.setCancelable(true);

        // Same CalDAV test as the one that hid the description field.
        if (LibCommon.isSupportCalDav(mContext, mAccount)) {
            addDavLabelRequest();
        } else {
            addLabelRequest();
        }
    }

    /**
     * 支持CalDav时新建记事本请求
     */
    private void addDavLabelRequest() {
        // No parser is given for the CalDAV entity; it is sent through sendMKcalendarSyncRequest
        // instead of sendRequest.
        AddLabelDavEntity entity = new AddLabelDavEntity(this, null,
                new CreateLabelDavListener());
        entity.setRequestObj(mAddLabelDavRequest);
        CalendarProxy proxy = CalendarSDK.getInstance(mContext)
                .getCalendarProxy();
        proxy.sendMKcalendarSyncRequest(entity);
    }

    /**
     * 不支持CalDav时新建记事本请求
     */
    private void addLabelRequest() {
        // The non-CalDAV reply is parsed by OperateCalendarParser and delivered to
        // CreateLabelListener.
        Parser parser = new OperateCalendarParser();
        AddLabelEntity entity = new AddLabelEntity(this, parser,
                new CreateLabelListener());
        entity.setRequestObj(mLabelInfo);
        CalendarProxy proxy = CalendarSDK.getInstance(mContext)
                .getCalendarProxy();
        proxy.sendRequest(entity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: the picker's choices are read from MailContactCache, which
        // startGetAddress cleared, so a cancelled pick yields only what the picker left in the
        // cache.
        if (requestCode == ATTENDEES_CODE) {
            ArrayList<MailContact> mailContacts = MailContactCache.getInstance();
            onAttendeesSelected(mailContacts);
        }
    }

    /**
     * 参与人选中后回调，选中的人加入到联系人的编辑控件中
     *
     * @param mailContacts
     */
    private void onAttendeesSelected(ArrayList<MailContact> mailContacts) {
        // Each contact becomes an Attendees using its address as uin and e-mail; invalid or
        // filtered ones are skipped, and each kind of rejection toasts at most once per batch.
        if (null != mailContacts) {
            boolean isTiped = false;
            boolean isFiflterTiped = false;
            for (MailContact contact : mailContacts) {
                // 简单判断
                Attendees info = new Attendees();
                String mailAddr = contact.getAddress();
                // Mobile number derived from the address by ContactsUtils, stored as the
                // attendee's receiving mobile.
                String number = ContactsUtils.format139MailAddrToNumber(mailAddr);
                info.setInviterUin(mailAddr).setRecEmail(mailAddr)
                        .setRecMobile(number).setName(contact.getName());
                // Accepted when the address passes isChinaMobileNumber or isEmail; anything else
                // hits the single invalid-contact toast.
                if (StringUtil.isChinaMobileNumber(info.getInviterUin())
                        || StringUtil.isEmail(info.getInviterUin())) {
                    // Substring check: e.g. if the filter text holds several addresses, any
                    // address found within it is treated as the user's own and dropped.
                    if (mFiflter.contains(info.getInviterUin())) {
                        if (!isFiflterTiped) {// 当选择过滤帐号时：
                            ToastUtils
                                    .showToast(
                                            this,
                                            PackageUtil
                                                    .getIdentifierString(
                                                            mContext,
                                                            "cx_tips_attendees_self"));
                            isFiflterTiped = true;
                        }
                        continue;
                    }
                    // Adds the attendee as a button in the compose layout, from which submit later
                    // reads the list with getLinkedList.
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

    @SuppressWarnings("unchecked")
    private void onAttendeesSelected(Intent data) {
        ArrayList<Attendees> attendeess = (ArrayList<Attendees>) data
                .getSerializableExtra(ATTENDEES_KEY);
        boolean isTiped = false;
        boolean isFiflterTiped = false;
        if (null != attendeess) {
            for (Attendees info : attendeess) {
                // 简单判断
                if (StringUtil.isChinaMobileNumber(info.getInviterUin())
                        || StringUtil.is139Email(info.getInviterUin())) {
                    if (mFiflter.contains(info.getInviterUin())) {
                        if (!isFiflterTiped) {// 当选择过滤帐号时：
                            ToastUtils
                                    .showToast(
                                            this,
                                            PackageUtil
                                                    .getIdentifierString(
                                                            mContext,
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
        // Left title button leaves without a result; the right one submits.
        if (v == mLeftView) {
            finish();
        } else if (v == mRightView) {
            submit();
        } else if (v == mContactImgView) {
            // Focus goes to the attendee editor so picked contacts land where the user expects
            // them.
            startGetAddress(ATTENDEES_CODE);
            mInviteView.requestFocus();
        }
    }

    /**
     * 跳转至选择联系人页面，参与人选择view
     *
     * @param requestCode
     */
    private void startGetAddress(int requestCode) {
        Intent intent = new Intent();
        // Explicit component in another package, opened with the MAIN action and returning through
        // onActivityResult.
        ComponentName cn1 = new ComponentName("com.evledex.thinkmail",
                "com.evledex.thinkmail.ui.contact.ContactUserActivity");
        intent.setComponent(cn1);
        intent.setAction("android.intent.action.MAIN");
        // Emptied before launch so the cache read in onActivityResult holds only this pick.
        MailContactCache.getInstance().clear();
        intent.putExtra("host_address", mEmail == null ? "" : mEmail);
        intent.putExtra("isForSelectUser", true);
        // isForSelectUser asks the picker to run in selection mode.
        startActivityForResult(intent, requestCode);

    }

    /**
     * Toggles the attendee area with the share checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View container = findViewById(PackageUtil.getIdentifierId(mContext,
                "cx_invite_container"));
        if (isChecked) {
            container.setVisibility(View.VISIBLE);
            // Only the non-CalDAV request carries the share flag.
            mLabelInfo.isShare = 1;
        } else {
            mLabelInfo.isShare = 0;
            // Unchecking clears typed invite text and hides the keyboard before hiding the area.
            mInviteView.setText("");
            if (ImeUtil.isSoftInputShow(this)) {
                ImeUtil.hideSoftInput(this);
            }
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the name, description, color buttons and attendee editor; it always returns false
     * so the touched view still handles the event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the attendee editor arms the flag that lets the next touch elsewhere clear
            // its focus.
            if (v == mInviteView) {
                mIsIllegalityContact = true;
                return false;
            }
            // Passing null satisfies the view check in clearAttendeesEditorFocus, so only the flag
            // and the editor text decide.
            clearAttendeesEditorFocus(null);
            return false;
        }
    };

    /**
     * Posts through the UI-thread handler when present; without one the message is handled
     * directly on the caller's thread.
     */
    private void sendMessage(Message msg) {
        if (null != mHandler) {
            mHandler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SMS_COUNT_SUCCESS:
                // obj is the Object[] built by InitCalendarReceiverListener, whose first item is
                // the free SMS info appended to the charge text.
                Object[] objs = (Object[]) msg.obj;
                mSmsChargeInfor.setText(getString(PackageUtil.getIdentifierString(mContext, "cx_sms_charge_infromation")) + objs[0]);
                break;

            default:
                break;
        }
    }

    /**
     * 获取短信邀请时, 剩余短信的总额
     */
    private void getFreeSmsCount() {
        // Result arrives in InitCalendarReceiverListener, which updates the charge tip only on
        // success with a parsed response.
        Parser parser = new InitCalendarParser();
        InitCalendarEntity entity = new InitCalendarEntity(this, parser,
                new InitCalendarReceiverListener());
        CalendarProxy proxy = CalendarSDK.getInstance(mContext)
                .getCalendarProxy();
        proxy.sendRequest(entity);
    }

    /**
     * 把参与人集合转换成请求实体类
     *
     * @param attendeess
     */
    private List<AddLabelRequest.LabelShareInfo> converToShareInfoCollection(
            List<Attendees> attendeess) {
        List<AddLabelRequest.LabelShareInfo> labelShareInfos = new ArrayList<AddLabelRequest.LabelShareInfo>();
        // A null list yields an empty list, never null; each attendee maps its uin and its SMS and
        // e-mail notify values.
        if (null != attendeess) {
            for (int i = 0; i < attendeess.size(); i++) {
                AddLabelRequest.LabelShareInfo info = new AddLabelRequest.LabelShareInfo();
                Attendees invitee = attendeess.get(i);
                info.shareUin = invitee.getInviterUin();
                info.smsNotify = invitee.getRecMySms();
                info.emailNotify = invitee.getRecMyEmail();
                labelShareInfos.add(info);
            }
        }
        return labelShareInfos;
    }

    /**
     * Handles the non-CalDAV reply; all UI work is moved to the UI thread regardless of where
     * onReceive runs.
     */
    class CreateLabelListener implements IReceiverListener {

        @Override
        public void onReceive(AEntity entity) {
            final AddLabelEntity labelEntity = (AddLabelEntity) entity;
            final boolean success = labelEntity.success;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The dialog may already be gone if the user cancelled it.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Success needs both the entity's success flag and the code "S_OK"; otherwise
                    // a failure toast appears and the screen stays open with its inputs.
                    if (success && "S_OK".equals(labelEntity.code)) {
                        ToastUtils.showToast(
                                LabelCreateActivity.this,
                                PackageUtil
                                        .getIdentifierString(
                                                mContext,
                                                "cx_create_calendar_success"));
                        LabelCreateActivity.this.setResult(RESULT_OK);
                        LabelCreateActivity.this.finish();
                    } else {
                        ToastUtils.showToast(LabelCreateActivity.this,
                                PackageUtil.getIdentifierString(mContext,
                                        "cx_create_calendar_failed"));
                    }
                }
            });
        }
    }

    /**
     * Same handling as CreateLabelListener for the CalDAV reply entity.
     */
    class CreateLabelDavListener implements IReceiverListener {

        @Override
        public void onReceive(AEntity entity) {
            final AddLabelDavEntity labelEntity = (AddLabelDavEntity) entity;
            final boolean success = labelEntity.success;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (success && "S_OK".equals(labelEntity.code)) {
                        ToastUtils.showToast(LabelCreateActivity.this,
                                PackageUtil.getIdentifierString(mContext,
                                        "cx_create_calendar_success"));
                        LabelCreateActivity.this.setResult(RESULT_OK);
                        LabelCreateActivity.this.finish();
                    } else {
                        ToastUtils.showToast(LabelCreateActivity.this,
                                PackageUtil.getIdentifierString(mContext,
                                        "cx_create_calendar_failed"));
                    }
                }
            });
        }
    }

    // 获取免费短信信息的回调
    private class InitCalendarReceiverListener implements IReceiverListener {

        @Override
        public void onReceive(AEntity entity) {
            InitCalendarEntity initCalendarEntity = (InitCalendarEntity) entity;
            // A failed request or a missing response leaves the charge text at the default set in
            // initAttendeesComposeLayout.
            if (initCalendarEntity.success) {
                if (null != initCalendarEntity.mType) {
                    InitCalendarResponse response = (InitCalendarResponse) initCalendarEntity.mType;
                    EvtLog.d(TAG, response.toString());
                    sendMessage(HandlerUtil.obtainMessage(
                            LabelCreateActivity.MSG_SMS_COUNT_SUCCESS,
                            new Object[] { response.var.freeInfo }));
                }
            }
        }
    }

    /**
     * Removes focus from the attendee editor and hides the keyboard when the touched view is a
     * color, name or description view or null and the editor was touched since the last clear.
     */
    private void clearAttendeesEditorFocus(View v) {
        if ((v instanceof RadioButton || v == mColorContainer
                || v == mLabelName || v == mLabelInstruction || v == null)
                && mIsIllegalityContact) {
            // With empty editor text nothing is done and the flag stays set.
            if (StringUtil.isNullOrEmpty(mInviteView.getText().toString())) {
                return;
            }
            mInviteView.clearFocus();
            // Reset so later touches do nothing until the editor is touched again.
            mIsIllegalityContact = false;
            if (ImeUtil.isSoftInputShow(this)) {
                ImeUtil.hideSoftInput(this);
            }
        }
    }

}
