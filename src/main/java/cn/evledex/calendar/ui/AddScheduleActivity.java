/*
 * Screen for creating a new calendar event or editing an existing one, with its label, times,
 * repeat rule, reminder and attendees. onCreate reads the account and the intent extras, computes
 * default start and end times, and calls init to bind views and listeners. init then starts
 * initTask, which reads labels, reminder choices and stored attendees off the main thread; its
 * onPostExecute fills the spinners and, when editing, initValues copies the stored event into the
 * widgets. Spinner callbacks write label and reminder fields straight into mEvent, while dialogs
 * change mStartCal and mEndCal in place. On confirm, check validates the form and submit copies
 * the widgets into mEvent, writes the database, saves attendees on a worker thread and requests a
 * sync; finish is overridden so leaving goes through a discard prompt or exit.
 */
package cn.evledex.calendar.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.AttendeesDao;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.GetLabelByIdEntity;
import cn.evledex.calendar.net.entity.InitCalendarEntity;
import cn.evledex.calendar.net.model.request.GetLabelByIdRequest;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.GetLabelByIdResponse;
import cn.evledex.calendar.net.model.response.InitCalendarResponse;
import cn.evledex.calendar.parsers.GetLabelByIdParser;
import cn.evledex.calendar.parsers.InitCalendarParser;
import cn.evledex.calendar.sync.ServiceManager;
import cn.evledex.calendar.sync.ServiceManagerCallBack;
import cn.evledex.calendar.sync.ServiceRequest;
import cn.evledex.calendar.ui.entity.IntervalDescriptor;
import cn.evledex.calendar.ui.widget.AttendeesEditor;
import cn.evledex.calendar.ui.widget.ComposeRelativeLayout;
import cn.evledex.calendar.ui.widget.EdittextOnFocusChangeListener;
import cn.evledex.calendar.ui.widget.EdittextOnTextChangedListener;
import cn.evledex.calendar.ui.widget.EdittextOnkeyListener;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.util.ContactsUtils;
import cn.evledex.calendar.util.HandlerUtil;
import cn.evledex.calendar.util.ServerFieldUtils;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.calendar.utils.AccountUtils;
import cn.evledex.calendar.utils.DialogUtils;
import cn.evledex.calendar.utils.EmojiUtils;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.ImeUtil;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 新建，编辑日程
 */
@SuppressWarnings("deprecation")
public class AddScheduleActivity extends BaseActivtiy implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    
    private static final String TAG = "AddScheduleActivity";
    
    /**
     * Set to this activity in onCreate; every PackageUtil lookup of layouts, ids, strings and
     * drawables goes through it.
     */
    private Context mContext;
    
    /**
     * 新建日程时开始时间相对当前时间的偏移（小时）
     */
    private static final int DELAY_HOURS = 1;

    /**
     * repeat activity 请求码
     */
    private static final int REPEAT_CODE = 1;

    /**
     * Attendees activity 请求码
     */
    private static final int ATTENDEES_CODE = 2;

    /**
     * 编辑日程需要传递的日程Event Object
     */
    public static final String EVENT_KEY = "event";
    /**
     * Intent extra carrying a Calendar; onCreate takes only its year, month and day and keeps the
     * current time of day.
     */
    public static final String DATE_KEY = "date";
    /**
     * Intent extra read by onAttendeesSelected(Intent) as an ArrayList of Attendees.
     */
    public static final String ATTENDEES_KEY = "attendees";
    /**
     * Intent extra holding the calendar detail; initValues uses its uin to leave some stored
     * attendees out of the button list.
     */
    public static final String CALENDARDETAIL_KEY = "calendarDetail";
    
    /**
     * 日期显示框
     */
    private TextView mStartDateView, mStartTimeView, mEndDateView,
            mEndTimeView;
    /**
     * Start is created at the current instant; onCreate derives mEndCal from it, both are changed
     * in place by the date and time dialogs and by setAllDayTime, and setValuesForEvent copies
     * their millis into the event.
     */
    private Calendar mStartCal = Calendar.getInstance(), mEndCal;

    
    /**
     * Override and sync radio buttons; the checked id maps to isCover 1 or 0 in setValuesForEvent,
     * and initValues restores it the same way.
     */
    private RadioGroup mRadioGroup;

    /**
     * 复选框
     * mAllDayView [全天]
     * mLunarView [农历时间]
     */
    private CheckBox mAllDayView, mLunarView;

    /**
     * 标签类型
     */
    private Spinner mSpnLabel;

    /**
     * 通知设置
     */
    private Spinner mSpnInterval, mSpnRemindType;

    /**
     * 短信资费提示
     */
    private TextView mSmsChargeInfor;

    /**
     * 标题栏左侧返回按钮、右侧确定按钮，选择联系人按钮
     */
    private View mLeftView, mRightView, mContactImgView;
    /**
     * Clicking it shows or hides the extra settings block through showMoreLayout.
     */
    private TextView mMoreTitleView;

    /**
     * Edittext
     */
    private EditText mThemeView, mContentView, mAddressView;

    /**
     * Free-text attendee input; check refuses to submit while any text is left in it, so typed
     * text must first become an attendee button or be cleared.
     */
    private AttendeesEditor mInviteView;

    /**
     * Holds the attendee buttons; getLinkedList supplies the attendees that are saved and that
     * finish counts before deciding whether to prompt.
     */
    private ComposeRelativeLayout mAttendeesComposeLayout;

    /**
     * 重复设置
     */
    private TextView mRepeatView;

    /**
     * 间隔时间
     */
    private List<IntervalDescriptor> mIntervals;// 间隔时间类型

    /**
     * 提醒方式
     */
    private String[] mRemindTypes;// 提醒方式

    /**
     * Written by the all-day checkbox listener; setValuesForEvent reads the checkbox itself when
     * filling the event.
     */
    private boolean mIsAllDay;// 是否为全天事件

    /**
     * repeat setting
     */
    private int mSendInterval = 0;// 默认不重复
    /**
     * Today's month and day as four digits, so the fifth of March gives "0305"; replaced by the
     * stored value in initValues or by the repeat screen's result.
     */
    private String mDateFlag = new SimpleDateFormat("MMdd", Locale.getDefault())
            .format(new Date());// 默认重复周期
    /**
     * Picks calendar type "20" when true and "10" otherwise in setValuesForEvent; checkRepeatType
     * sets it to false when the repeat type is 3.
     */
    private boolean mIsLunar = false;
    /**
     * Starts true and is set true again whenever the invite editor is touched;
     * clearAttendeesEditorFocus clears it after dropping focus from non-empty invite text, so that
     * happens once per touch of the editor.
     */
    private boolean mIsIllegalityContact = true;
    /**
     * The event exactly as passed in for editing; mEvent is its copy that the screen changes, and
     * submit compares the two with equals to skip writing an unchanged event.
     */
    private VEvent mTempEvent;
    /**
     * Calendar detail from the intent, possibly null; only its uin is read, in initValues.
     */
    private CalendarDetailResponse.CalendarDetailVar calendarDetailVar;

    /**
     * 标签列表
     */
    private List<Label> mLabels;
    /**
     * Label whose seq_no equals the event's label id, looked up by getCurrentLabel in the
     * background; it stays null when nothing matches.
     */
    private Label mCurrentLabel = null;
    /**
     * True when an invited, shared or subscribed event is edited; getLabelData then loads every
     * label instead of only editable ones.
     */
    private boolean mGetAllLables = false;
    /**
     * True when an event arrived in the intent; it switches the label filtering, the submit path
     * and the finish behaviour.
     */
    private boolean mIsEditMode;// 是否是编辑，false则是新增
    /**
     * While true, checking the all-day box keeps the stored times instead of resetting them;
     * initValues clears it once the stored values are on screen.
     */
    private boolean mIsInitEdit;// 是否为第一次打开页面进行编辑
    /**
     * Delivered later by the ServiceManager callback, so it can still be null when submit runs, in
     * which case no sync is requested.
     */
    private ServiceRequest mServiceRequest;

    /**
     * Event being built; spinner callbacks and setValuesForEvent write into it, and submit stores
     * it.
     */
    private VEvent mEvent = new VEvent();// 封装界面需要写入的数据
    /**
     * Last label picked in the label spinner.
     */
    private Label label;// 当前选中的标签

    /**
     * Share type of the event's label, found in initValues and used to decide whether the form is
     * locked.
     */
    private int labelShareType;// 共享日程类型

    /**
     * Binds the sync service on creation; onDestroy closes it.
     */
    private ServiceManager mServiceManager;

    /**
     * 输入检查结果
     */
    private final static int CHECK_TEXT_SUCCESS = 0;
    /**
     * Result codes of checkEmpty: non-empty text without emoji, empty text, or text with emoji
     * markers.
     */
    private final static int CHECK_TEXT_EMPTY = 1;
    private final static int CHECK_TEXT_FACE = 2;

    /**
     * 当前账号信息
     */
    private String mAccount = "";
    /**
     * Email of the current account; used as the mail reminder recipient and as the host address
     * given to the contact picker.
     */
    private String mEmail = "";
    /**
     * String from the calendar account; any picked attendee whose uin appears anywhere inside it
     * is rejected with the self-invite tip.
     */
    private String mFiflter = "";

    /**
     * check is need to change
     */
    private List<Attendees> mTempAttendees = null;
    /**
     * Attendees to be saved; set from the compose layout in setValuesForEvent for non-OA accounts,
     * or from label share info in mLabelDetailListener.
     */
    private List<Attendees> mAttendees = null;
    /**
     * Selects whether a shared helper works on the start or the end values.
     */
    private static final int START_FLAG = 1, END_FLAG = 2;
    /**
     * Start and end dates as yyyy-MM-dd, rewritten on each changeDateStyle call.
     */
    private String current_Date_Str_star = "";
    private String current_Date_Str_end = "";

    // 显示短信数量常量
    private static final int MSG_SMS_COUNT_SUCCESS = 1;

    /**
     * Label details returned by the label request; getAttendeesContainer reads its share list.
     */
    private GetLabelByIdResponse mLabelDetail;

    /**
     * Account object with its email set to the calendar account, used for the SF account checks.
     */
    private Account account_info;

    /**
     * OA mail accounts hide the invite row and the SMS charge tip and keep attendees out of
     * setValuesForEvent.
     */
    private boolean isOAMail = false;// 是否为OA邮箱

    /**
     * 会议邀请标签的序号
     */
    private static final int MEETING_INVITE = 15;
    /**
     * Created on the main thread near the end of init; sendMessage posts network results through
     * it so the SMS charge text is set on that thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Account details are read before the layout is inflated, because init reads isOAMail and
        // the account fields as it binds views.
        super.onCreate(savedInstanceState);
        mContext = this;
        isOAMail = AccountUtils.isOAMail(mContext);
        CalAccount calAccount = CalendarSDK.getInstance(mContext).getCalAccount();
        mAccount = calAccount.getAccount();
        mEmail = AccountUtils.getCurrentAccount(mContext).getEmail();
        mFiflter = calAccount.getFiflter();
        account_info = new Account(mContext);
        account_info.setEmail(mAccount);
        setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_add_schedule_layout"));

        // With a date extra, start moves to that day and one hour later at the current minute,
        // with seconds zeroed: 14:25:37 becomes 15:25:00 on the chosen day. Without it start stays
        // at the current instant, seconds included.
        Calendar selectedCal = (Calendar) getIntent().getSerializableExtra(DATE_KEY);
        if (selectedCal != null) {
            mStartCal.set(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.DAY_OF_MONTH));
            mStartCal.set(Calendar.HOUR_OF_DAY, mStartCal.get(Calendar.HOUR_OF_DAY) + DELAY_HOURS);
            mStartCal.set(Calendar.SECOND, 0);
        }

        // The clone keeps end independent of start; adding an hour through a lenient set rolls
        // over midnight, so a start of 23:10 gives an end of 00:10 on the next day.
        mEndCal = (Calendar) mStartCal.clone();
        mEndCal.set(Calendar.HOUR_OF_DAY, mEndCal.get(Calendar.HOUR_OF_DAY)
                + DELAY_HOURS);

        // A non-null event extra means edit mode; the screen works on a copy so mTempEvent keeps
        // the original values for the change test in submit.
        mTempEvent = (VEvent) getIntent().getSerializableExtra(EVENT_KEY);// 获取编辑的事件信息
        calendarDetailVar = (CalendarDetailResponse.CalendarDetailVar) getIntent().getSerializableExtra(CALENDARDETAIL_KEY);
        mTempAttendees = new ArrayList<Attendees>();
        if (mTempEvent != null) {// 如果为编辑
            mEvent = mTempEvent.copyEntity();
            EvtLog.d(TAG, "编辑活动：" + mEvent);
            mIsEditMode = true;
            mIsInitEdit = true;
        }
        // Must run after the edit-mode flags are set, since init locks views and picks the label
        // query from them.
        init();
        /**
         * 更改字体
         */
        UiHelper.changeSTHeitiLightFonts(this,
                (ViewGroup) getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the screen is left, whether by finishing or by opening
        // the picker or repeat screen.
        super.onPause();
        // 离开页面时隐藏软键盘
        if (ImeUtil.isSoftInputShow(this)) {
            ImeUtil.hideSoftInput(this);
        }
    }

    /**
     * Binds every view, attaches listeners, decides whether the form is read-only, then starts
     * initTask and the free SMS request; widget values are filled only later, in initTask's
     * onPostExecute.
     */
    private void init() {

        setActivityTitle(PackageUtil.getIdentifierString(mContext, "cx_new_schedule"));
        mThemeView = (EditText) findViewById(PackageUtil.getIdentifierId(mContext, "cx_sche_title"));
        mContentView = (EditText) findViewById(PackageUtil.getIdentifierId(mContext, "cx_sche_content"));
        mAddressView = (EditText) findViewById(PackageUtil.getIdentifierId(mContext, "cx_sche_address"));
        mAllDayView = (CheckBox) findViewById(PackageUtil.getIdentifierId(mContext, "cx_all_day_checkbox"));
        mLunarView = (CheckBox) findViewById(PackageUtil.getIdentifierId(mContext, "cx_checkbox_lunar"));
        // Lunar checkbox is bound but hidden.
        mLunarView.setVisibility(View.GONE);
        
        mStartDateView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_start_date"));
        mStartTimeView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_start_time"));
        mEndDateView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_end_date"));
        mEndTimeView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_end_time"));
        mRepeatView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_repeat_textview"));
        mRadioGroup = (RadioGroup) findViewById(PackageUtil.getIdentifierId(mContext, "cx_radioGroup"));
        mSmsChargeInfor = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_sms_charge_infor"));
        mSmsChargeInfor.setText(PackageUtil.getIdentifierString(mContext, "cx_sms_charge_infromation"));
        /**
         * contacts compose & send button
         *
         */
        mAttendeesComposeLayout = (ComposeRelativeLayout) findViewById(PackageUtil.getIdentifierId(mContext, "cx_invite_compose_layout"));
        mRightView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right"));
        mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
        mContactImgView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_contact_imgview"));
        mMoreTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_more_title"));
        
        // OA邮箱不显示邀请参与者
        RelativeLayout mInviteRL = (RelativeLayout) findViewById(PackageUtil.getIdentifierId(mContext, "cx_invite_rl"));
        // INVISIBLE hides the invite row and still keeps its space in the layout.
        if (isOAMail) {
            mInviteRL.setVisibility(View.INVISIBLE);
        }

        mRepeatView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mLeftView.setOnClickListener(this);
        mStartDateView.setOnClickListener(this);
        mEndDateView.setOnClickListener(this);
        mStartTimeView.setOnClickListener(this);
        mEndTimeView.setOnClickListener(this);
        mContactImgView.setOnClickListener(this);
        mMoreTitleView.setOnClickListener(this);

        // The compose layout reports when the SMS charge tip should show; for OA accounts the tip
        // is forced invisible right after being set.
        mAttendeesComposeLayout.setSmsChargeListener(new ComposeRelativeLayout.SmsChargeListener() {

            @Override
            public void showSmsChargeTip(boolean isVisible) {
                mSmsChargeInfor.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                
                if (isOAMail) {
                    mSmsChargeInfor.setVisibility(View.INVISIBLE);
                }
            }
        });
        mAttendeesComposeLayout.layout();

        // The invite editor shares the compose layout with its focus, key and text listeners,
        // which turn typed text into attendee buttons.
        mInviteView = (AttendeesEditor) findViewById(PackageUtil.getIdentifierId(mContext, "cx_invite_edittext"));
        mInviteView.setOnTouchListener(mTouchListener);
        mInviteView.setLayout(mAttendeesComposeLayout);
        mInviteView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mInviteView.setOnFocusChangeListener(new EdittextOnFocusChangeListener(mAttendeesComposeLayout, this));
        mInviteView.setOnKeyListener(new EdittextOnkeyListener(mAttendeesComposeLayout, this));
        mInviteView.addTextChangedListener(new EdittextOnTextChangedListener(mAttendeesComposeLayout));

        mSpnLabel = (Spinner) findViewById(PackageUtil.getIdentifierId(mContext, "cx_schedule_label"));
        mSpnLabel.setOnTouchListener(mTouchListener);
        mSpnLabel.setOnItemSelectedListener(this);

        // Labels are not loaded yet, so getAvilableLabel returns null here and no adapter is
        // attached; onPostExecute calls setAdapter again after initTask has read them.
        setAdapter();

        mSpnInterval = (Spinner) findViewById(PackageUtil.getIdentifierId(mContext, "cx_interval_spn"));
        mSpnInterval.setOnTouchListener(mTouchListener);
        mSpnInterval.setOnItemSelectedListener(this);

        mSpnRemindType = (Spinner) findViewById(PackageUtil.getIdentifierId(mContext, "cx_remind_type_spn"));
        mSpnRemindType.setOnTouchListener(mTouchListener);
        mSpnRemindType.setOnItemSelectedListener(this);

        // Checking the box after the initial edit fill resets the times to the whole day; either
        // way the time views are disabled while it is checked, and unchecking leaves the times as
        // they were.
        mAllDayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    mIsAllDay = true;
                    // 全天则时间设置为全天的时间段
                    if (!mIsInitEdit) {
                        setAllDayTime();
                    }
                } else {
                    mIsAllDay = false;
                }
                setViewsEnable(!isChecked);
            }
        });

        // The callback hands over the request object used to trigger a sync after saving.
        mServiceManager = new ServiceManager(this, new ServiceManagerCallBack() {

            @Override
            public void serviceConnected(ServiceRequest serviceRequest) {
                mServiceRequest = serviceRequest;
            }
        });

        // Decided before initTask starts because getLabelData reads mGetAllLables on the
        // background thread; non-OA, non-SF accounts also get a read-only form for these events.
        if (mIsEditMode
                && (mTempEvent.getIsInvitedCalendar() == 1 || mTempEvent.getIsSharedCalendar() == 1 || mTempEvent.getIsSubCalendar() == 1)) {
            mGetAllLables = true;
            // 非OA邮箱、非SF账户不能编辑被邀请、共享或订阅的日程
            if (!isOAMail && !LibCommon.isSFAccount(account_info)) {
                setViewsDisable();
            }
        } else {
            mGetAllLables = false;
        }

        // initTask is a field, and an AsyncTask instance can run only once, so init must be called
        // only once per activity.
        initTask.execute("");

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                AddScheduleActivity.this.handleMessage(msg);
            }
        };
        // Any exception from sending the request is dropped, so the screen still opens and the
        // charge tip keeps its plain text.
        try {
            getFreeSmsCount();
        } catch (Exception e) {
        }

    }

    /**
     * With a meeting-invite current label (seq 15) the spinner is locked and shows mLabels
     * unfiltered; otherwise mLabels is replaced by the filtered list from getAvilableLabel and an
     * adapter is attached only when that list is not null.
     */
    private void setAdapter() {
        if (mCurrentLabel != null && StringUtil.getIntValue(mCurrentLabel.getSeq_no()) == MEETING_INVITE) {
            mSpnLabel.setEnabled(false);
            if (mLabels != null) {
                mSpnLabel.setAdapter(new LabelAdapter());
            }
        } else {
            mLabels = getAvilableLabel(mIsEditMode);
            if (mLabels != null) {
                mSpnLabel.setAdapter(new LabelAdapter());
            }
        }
    }

    /**
     * Uses the handler when it exists, otherwise handles the message directly on the calling
     * thread.
     */
    private void sendMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    /**
     * For the SMS count message, msg.obj is an Object array whose first element, the free info
     * from the server, is appended to the charge tip text.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SMS_COUNT_SUCCESS:
            Object[] objs = (Object[]) msg.obj;
            mSmsChargeInfor.setText(AddScheduleActivity.this.getString(PackageUtil.getIdentifierString(mContext, "cx_sms_charge_infromation"))
                    + objs[0]);
            break;

        default:
            break;
        }
    }

    /**
     * Keeps the start day, sets start to 08:00:00 and end to 23:59 on that same day, so an end on
     * a later day is pulled back. From 15:25 start the event becomes 08:00 to 23:59; both rows are
     * then redrawn.
     */
    private void setAllDayTime() {
        if (mStartCal != null && mEndCal != null) {
            mStartCal.set(Calendar.HOUR_OF_DAY, 8);
            mStartCal.set(Calendar.MINUTE, 0);
            mStartCal.set(Calendar.SECOND, 0);
            Calendar temp = (Calendar) mStartCal.clone();
            temp.set(Calendar.HOUR_OF_DAY, 23);
            temp.set(Calendar.MINUTE, 59);
            mEndCal.setTimeInMillis(temp.getTimeInMillis());
            setDateAndTime(START_FLAG);
            setDateAndTime(END_FLAG);
        }
    }

    /**
     * Looks up the title view each time and sets its text from a string resource id.
     */
    private void setActivityTitle(int res) {
        TextView titleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_textview"));
        titleView.setText(res);
    }

    /**
     * 设置按钮和文本框不可编辑属性
     *
     */
    private void setViewsDisable() {
        // Locks label, text fields, all-day, dates, times, repeat and attendees; the reminder
        // spinners, the override radio group and the confirm button keep their state, so reminders
        // can still be changed and saved.
        mSpnLabel.setEnabled(false);
        mThemeView.setEnabled(false);
        mContentView.setEnabled(false);
        mAddressView.setEnabled(false);
        mAllDayView.setEnabled(false);
        mStartDateView.setEnabled(false);
        mStartTimeView.setEnabled(false);
        mEndDateView.setEnabled(false);
        mEndTimeView.setEnabled(false);
        mRepeatView.setEnabled(false);
        mAttendeesComposeLayout.setEnabled(false);
        mInviteView.setEnabled(false);
        mContactImgView.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Closes the service binding opened in init.
        super.onDestroy();
        if (mServiceManager != null) {
            mServiceManager.close();
        }
    }

    /**
     * Edit mode keeps labels of the same label type as the current label and drops seq 15: with
     * labels 1 (type 1), 15 (type 1) and 7 (type 2) and a type-1 current label it returns [1]. New
     * mode only drops seq 15. Null comes back when there are no labels or, when editing, no
     * current label; a filter that matches nothing gives an empty list.
     */
    private List<Label> getAvilableLabel(boolean mIsEditMode) {

        if (mIsEditMode) {
            if (mCurrentLabel != null) {
                int labelType = mCurrentLabel.getLabel_type();
                if (mLabels != null && mLabels.size() > 0) {
                    List<Label> list = new ArrayList<Label>();
                    for (int i = 0; i < mLabels.size(); i++) {
                        if ((StringUtil.getIntValue(mLabels.get(i).getSeq_no()) != MEETING_INVITE) &&
                                (labelType == mLabels.get(i).getLabel_type())) {
                            list.add(mLabels.get(i));
                        }
                    }
                    return list;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            if (mLabels != null && mLabels.size() > 0) {
                List<Label> list = new ArrayList<Label>();
                for (int i = 0; i < mLabels.size(); i++) {
                    if (StringUtil.getIntValue(mLabels.get(i).getSeq_no()) != MEETING_INVITE) {
                        list.add(mLabels.get(i));
                    }
                }
                return list;
            } else {
                return null;
            }
        }
    }

    /**
     * Runs after onPostExecute has attached adapters and made default selections, so each
     * setSelection here replaces a default; the label index found refers to mLabels, which is the
     * adapter's own list.
     */
    private void initValues() {
        String labelId = mEvent.getLabelId();

        for (int i = 0; mLabels != null && i < mLabels.size(); i++) {
            Label l = mLabels.get(i);
            if (labelId.equals(l.getSeq_no())) {
                //根据labelId初始化label列表显示
                mSpnLabel.setSelection(i);
                //获取分享类型
                labelShareType = l.getShare_type();
                // The form is locked when OA or SF accounts meet a view-only label share type, or
                // when a CalDAV account meets a view-only share type on the event itself.
                if ((isOAMail && labelShareType == Constants.CALENDAR_SHARETYPE_LOOK) || (LibCommon.isSFAccount(account_info) && labelShareType == Constants.CALENDAR_SHARETYPE_LOOK)
                        || (LibCommon.isSupportCalDav(mContext, mAccount) && mEvent.getShareType() == Constants.CALENDAR_SHARETYPE_LOOK)) {
                    setViewsDisable();
                }
                break;
            }
        }

        //设置已共享标签不可以选择
        if (mCurrentLabel != null && mCurrentLabel.getLabel_type() == 2 && isOAMail) {
            mSpnLabel.setEnabled(false);
        }

        mThemeView.setText(mEvent.getTitle());// 主题
        mContentView.setText(mEvent.getContent());// 内容
        mAddressView.setText(mEvent.getSite());// 地点

        // Stored millis replace the start and end computed in onCreate, and each row is redrawn.
        mStartCal.setTimeInMillis(mEvent.getDtstart());// 开始时间
        setDateAndTime(START_FLAG);

        mEndCal.setTimeInMillis(mEvent.getDtend());// 结束时间
        setDateAndTime(END_FLAG);

        // Checking the box fires the listener, but mIsInitEdit is still true, so only the time
        // views are disabled and the stored times stay.
        mAllDayView.setChecked(isAllDayEvent());// 全天事件

        mSendInterval = mEvent.getSendInterval();// 重复
        if (mSendInterval == 3/*农历重复事件*/)
            ;
        mDateFlag = mEvent.getDateFlag();// 重复周期
        // Repeat text is built from the stored interval and date flag.
        setRepeatValue();

        // A reminder counts as set when enabled with mail or SMS on; the list entry must match
        // both the before-time string and the before-type, for example "2" with the hour type is
        // index 7. With no match the default index 4 chosen in onPostExecute stays.
        if (mEvent.getEnable() == 1 && (mEvent.getRecMyEmail() != 0|| mEvent.getRecMySms() != 0)) {// 设置了提醒
            for (int i = 0; i < mIntervals.size(); i++) {
                IntervalDescriptor intervalD = mIntervals.get(i);
                if (intervalD.getBeforeTime().equals(mEvent.getBeforeTime()) && intervalD.getBeforeType() == mEvent.getBeforeType()) {
                    mSpnInterval.setSelection(i);// 提醒间隔
                    break;
                }
            }

        } else {// 没设置提醒
            // Index 0 is the no-reminder entry, and the remind type spinner is locked to match.
            mSpnInterval.setSelection(0);// 也选中（不设置提醒）
            mSpnRemindType.setEnabled(false);// 提醒方式不可选
        }
        // This selects the SMS remind type when the stored event has an SMS reminder, else the
        // mail one, and onItemSelected then applies it. mTempEvent is read because the default
        // selection made in onPostExecute may already have applied the mail type to mEvent.
        mSpnRemindType.setSelection(mTempEvent.getRecMySms() != 0 ? 1 : 0);// 提醒方式

        // Stored attendees become buttons except two kinds: one whose inviter uin ends with the
        // detail's uin, and one whose user id equals its inviter uin.
        if (mTempAttendees != null && mTempAttendees.size() != 0) {
            for (Attendees info : mTempAttendees) {
                if (calendarDetailVar != null && info.getInviterUin().endsWith(calendarDetailVar.uin)) {
                } else if (info.getUser_id().equals(info.getInviterUin())) {
                } else {
                    mAttendeesComposeLayout.addButton(info, false);
                }
            }
        }

        if (mEvent.getIsCover() == 1) {
            mRadioGroup.check(PackageUtil.getIdentifierId(mContext, "cx_radio_override"));
        } else {
            mRadioGroup.check(PackageUtil.getIdentifierId(mContext, "cx_radio_synch"));
        }

        // From now on, checking all-day resets the times again.
        mIsInitEdit = false;
    }

    /**
     * Shows the text VEventUtil builds from the repeat type and date flag.
     */
    private void setRepeatValue() {
        String text = VEventUtil.getRepeatDescription(this, mSendInterval, mDateFlag);
        mRepeatView.setText(text);
    }

    /**
     * Repeat type 3 sets mIsLunar to false and redraws both date rows.
     */
    private void checkRepeatType() {
        if (mSendInterval == 3) {
            mIsLunar = false;
            changeDateStyle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REPEAT_CODE && data != null) {
            mSendInterval = data.getIntExtra("SendInterval", 0);// 重复类型
            mDateFlag = data.getStringExtra("DateFlag");// 重复周期
            EvtLog.d(TAG, "重复类型：" + mSendInterval + "，重复周期：" + mDateFlag);
            setRepeatValue();
            checkRepeatType();
        } else if (requestCode == ATTENDEES_CODE) {
            ArrayList<MailContact> mailContacts = MailContactCache.getInstance();
            onAttendeesSelected(mailContacts);
        }
    }

    /**
     * Each picked contact becomes an Attendees with the mail address as uin and email and a mobile
     * number derived from it. Entries that are neither a China Mobile number nor an email, and
     * entries found in mFiflter, are skipped, with at most one toast per kind for the whole batch.
     */
    private void onAttendeesSelected(ArrayList<MailContact> mailContacts) {
        if (mailContacts != null) {
            boolean isTiped = false;
            boolean isFiflterTiped = false;
            for (MailContact contact : mailContacts) {
                Attendees info = new Attendees();
                String mailAddr = contact.getAddress();
                String number = ContactsUtils.format139MailAddrToNumber(mailAddr);
                info.setInviterUin(mailAddr)
                        .setRecEmail(mailAddr)
                        .setRecMobile(number)
                        .setName(contact.getName());

                if (!StringUtil.isChinaMobileNumber(info.getInviterUin()) && !StringUtil.isEmail(info.getInviterUin())) {
                    if (!isTiped) {
                        ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_filter_no_chinamobile_number"));
                        isTiped = true;
                    }
                    continue;
                }

                if (mFiflter.contains(info.getInviterUin())) {
                    if (!isFiflterTiped) {
                        ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_tips_attendees_self"));
                        isFiflterTiped = true;
                    }
                    continue;
                }
                mAttendeesComposeLayout.addButton(info, false);
            }
        }
    }
    /**
     * Same filtering as the contact version, for Attendees carried in the intent under
     * ATTENDEES_KEY; a missing extra adds nothing.
     */
    private void onAttendeesSelected(Intent data) {

        @SuppressWarnings("unchecked")
        ArrayList<Attendees> attendeess = (ArrayList<Attendees>) data.getSerializableExtra(ATTENDEES_KEY);
        boolean isTiped = false;
        boolean isFiflterTiped = false;
        if (attendeess != null) {
            for (Attendees info : attendeess) {
                if (!StringUtil.isChinaMobileNumber(info.getInviterUin()) && !StringUtil.isEmail(info.getInviterUin())) {
                    if (!isTiped) {
                        ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_filter_no_chinamobile_number"));
                        isTiped = true;
                    }
                    continue;
                }

                if (mFiflter.contains(info.getInviterUin())) {
                    if (!isFiflterTiped) {
                        ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_tips_attendees_self"));
                        isFiflterTiped = true;
                    }
                    continue;
                }
                mAttendeesComposeLayout.addButton(info, false);
            }
        }
    }

    /**
     * Only the time views change; the date views stay usable for all-day events.
     */
    private void setViewsEnable(boolean isEnable) {
        mStartTimeView.setEnabled(isEnable);
        mEndTimeView.setEnabled(isEnable);
    }

    /**
     * 检查表单
     */
    private boolean check() {
        boolean valid = false;

        if (checkEmpty(mThemeView) == CHECK_TEXT_EMPTY) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_theme_cannot_empty"));
        } else if (checkEmpty(mThemeView) == CHECK_TEXT_FACE) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_theme_cannot_face"));
        } else if (checkEmpty(mContentView) == CHECK_TEXT_FACE) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_content_cannot_face"));
        } else if (checkEmpty(mAddressView) == CHECK_TEXT_FACE) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_place_cannot_face"));
        } else if (mStartCal.after(mEndCal)) {
            // 检查时间
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_start_end_time_illegal"));
        } else if (!StringUtil.isNullOrEmpty(mInviteView.getText().toString())) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_tips_attendees_edit"));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 设置evnet的参数
     */
    private void setValuesForEvent() {
        mEvent.setUser_id(mAccount);// 当前用户

        mEvent.setTitle(mThemeView.getText().toString());// 设置主题
        mEvent.setContent(mContentView.getText().toString());
        mEvent.setSite(mAddressView.getText().toString());// 设置地点
        mEvent.setDtstart(mStartCal.getTimeInMillis());
        mEvent.setDtend(mEndCal.getTimeInMillis());

        mEvent.setSendInterval(mSendInterval);// 重复方式
        mEvent.setDateFlag(mDateFlag);

        mEvent.setAllDay(mAllDayView.isChecked() ? 1 : 0);// 是否全天

        if (mRadioGroup.getCheckedRadioButtonId() == PackageUtil.getIdentifierId(mContext, "cx_radio_override")) {
            mEvent.setIsCover(1);
        } else {
            mEvent.setIsCover(0);
        }

        if (mIsEditMode) {
            mEvent.setDirty(1);
        }

        if (mIsLunar) {
            mEvent.setCalendarType("20");// 农历
        } else {
            mEvent.setCalendarType("10");// 公历
        }
        if (!isOAMail/*非OA邮箱可编辑参与者*/) {
            mAttendees = mAttendeesComposeLayout.getLinkedList();
        }
    }

    /**
     * Edit mode writes only when the event or its attendees differ from what was loaded; when
     * nothing changed, id keeps -1, which passes the id != 0 test, so a sync is still requested
     * and RESULT_OK returns the event. New mode calls exit after a successful insert to skip the
     * discard prompt; a failed insert leaves id at -1, so the screen stays open without a toast.
     */
    private void submit() {
        setValuesForEvent();
        EvtLog.d(TAG, "提交日程：" + mEvent);
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);

        long id = -1;
        if (mIsEditMode) {
            boolean flag;
            if (mEvent.equals(mTempEvent) && !isAttendeesChanged(mTempAttendees, mAttendees)) {// 如果数据没有被更改，则不提交编辑
                flag = true;
            } else {
                flag = false;
            }
            mEvent.setDirty(1);
            if (!flag) {
                // 更新SQLITE
                id = CalendarController.getFromContext(this).updateEventById(mEvent, mEvent.getId());
                addAttendeesOnLocal(mEvent.getId(), dao);
            } else {
                EvtLog.d(TAG, "数据未更改，不需要提交");
            }

            if (id != 0 ) {
                if (mServiceRequest != null) {
                    mServiceRequest.syncNow();
                }
                Intent data = new Intent();
                data.putExtra(EVENT_KEY, mEvent);
                setResult(RESULT_OK, data);
                finish();
            }
            finish();
        } else {// 新增日程
            try {
                id = CalendarController.getFromContext(this).saveEventToDb(mEvent);
                addAttendeesOnLocal(id, dao);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id != -1) {
                if (mServiceRequest != null) {
                    mServiceRequest.syncNow();
                }
                ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_new_event_success"));
                exit();
            }
        }

    }

    /**
     * 检查是否为空或含有表情符号
     */
    private int checkEmpty(TextView textView) {
        String mText = EmojiUtils.getInstance(this).parseEmoji(textView.getEditableText().toString());

        if (textView.getText().toString().equals("")) {
            // 检查是否为空
            textView.requestFocus();
            return CHECK_TEXT_EMPTY;
        } else if ((mText.indexOf("[e]") != -1) && (mText.indexOf("[/e]") != -1)) {// 检查表情符号
            textView.requestFocus();
            return CHECK_TEXT_FACE;
        } else {
            return CHECK_TEXT_SUCCESS;
        }
    }

    /**
     * Listed views first drop focus from the invite editor, then the clicked view is matched by
     * identity to its action.
     */
    @Override
    public void onClick(View v) {
        clearAttendeesEditorFocus(v);
        if (v == mRepeatView) {// 重复按钮
            Intent intent = new Intent(AddScheduleActivity.this,
                    RepeatSettingActivity.class);
            intent.putExtra("SendInterval", mSendInterval);
            intent.putExtra("DateFlag", mDateFlag);
            intent.putExtra("dtstart", mStartCal.getTimeInMillis());
            startActivityForResult(intent, REPEAT_CODE);
        } else if (v == mRightView) {// 右侧的确定按钮
            if (check()) {
                submit();
            }
        } else if (v == mLeftView) {// 退回
            tipIsSave();
        } else if (v == mStartDateView) {// 显示或者修改开始日期
            showDateDialog(START_FLAG);
        } else if (v == mEndDateView) {// 显示或者修改结束日期
            showDateDialog(END_FLAG);
        } else if (v == mStartTimeView) {// 显示或修改开始时间
            showTimeDialog(START_FLAG);
        } else if (v == mEndTimeView) {//显示或修改结束时间
            showTimeDialog(END_FLAG);
        } else if (v == mContactImgView) {//获取联系人图标点击
            startGetAddress(ATTENDEES_CODE);
            mInviteView.requestFocus();
        } else if (v == mMoreTitleView) {//更多
            showMoreLayout();
        }
    }

    /**
     * Opens the contact picker of the mail app by explicit component, asking it to select users
     * for the current email; the result returns through onActivityResult with ATTENDEES_CODE.
     */
    private void startGetAddress(int requestCode) {
        Intent intent = new Intent();
        ComponentName cn1 = new ComponentName("com.evledex.thinkmail", "com.evledex.thinkmail.ui.contact.ContactUserActivity");
        intent.setComponent(cn1);
        intent.setAction(Intent.ACTION_MAIN);
        MailContactCache.getInstance().clear();
        intent.putExtra("host_address", mEmail == null ? "" : mEmail);
        intent.putExtra("isForSelectUser", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Acts only for the listed views or null, which spinner selection and touches pass; with the
     * flag set and text in the invite editor it drops focus, clears the flag and hides the
     * keyboard.
     */
    private void clearAttendeesEditorFocus(View v) {
        if (v == mAllDayView || v == mStartDateView || v == mStartTimeView || v == mEndDateView || v == mEndTimeView
                || v == mMoreTitleView || v == mRightView || v == null) {
            /**
             * 默认打开页面时，需要清除焦点
             */
            //有焦点&&有文字
            if (mIsIllegalityContact && !StringUtil.isNullOrEmpty(mInviteView.getText().toString())) {
                mInviteView.clearFocus();
                mIsIllegalityContact = false;
                if (ImeUtil.isSoftInputShow(this)) {
                    ImeUtil.hideSoftInput(this);
                }
            }
        }
    }

    /**
     * Toggles the extra settings block and flips the arrow on the title; on opening it scrolls so
     * the newly shown block is visible.
     */
    private void showMoreLayout() {
        TextView moreTitle = mMoreTitleView;
        final View layout = findViewById(PackageUtil.getIdentifierId(mContext, "cx_more_layout"));
        Drawable drawableUp = getResources().getDrawable(PackageUtil.getIdentifierDrawable(mContext, "cx_ic_arrow_up_"));
        // 这一步必须要做,否则不会显示.
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
        Drawable drawableDown = getResources().getDrawable(PackageUtil.getIdentifierDrawable(mContext, "cx_ic_arrow_down_"));
        // 这一步必须要做,否则不会显示.
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown
                .getMinimumHeight());
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            moreTitle.setCompoundDrawables(null, null, drawableDown, null);
        } else {
            moreTitle.setCompoundDrawables(null, null, drawableUp, null);
            layout.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_scroll_view"));
            scrollToBottom(scrollView);
        }
    }

    /**
     * Posting defers the scroll until after the current message, when the just-shown block can be
     * measured. The offset is content height minus view height, clamped at 0: 1800 and 1200 give
     * 600.
     */
    private void scrollToBottom(final ScrollView scroll) {
        Handler handler = new Handler();
        final View inner = scroll.getChildAt(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * 点击退出按钮或软件返回键时的提示是否退出并保存编辑内容
     */
    private void tipIsSave() {
        finish();
    }

    /**
     * 在日历内显示或选择
     *
     * @param flag
     */
    private void showDateDialog(final int flag) {
        if (mContext == null || mStartCal == null || mEndCal == null) {
            return;
        }
        final Calendar tempCal;
        if (flag == START_FLAG) {
            tempCal = (Calendar) mStartCal.clone();
        } else {
            tempCal = (Calendar) mEndCal.clone();
        }

        DialogInterface.OnClickListener pickerSettingListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = tempCal.get(Calendar.YEAR);
                int monthOfYear = tempCal.get(Calendar.MONTH);
                int dayOfMonth = tempCal.get(Calendar.DAY_OF_MONTH);
                if (flag == START_FLAG) {
                    mStartCal.set(year, monthOfYear, dayOfMonth);
                } else {
                    mEndCal.set(year, monthOfYear, dayOfMonth);
                }
                setDateAndTime(flag);
            }
        };

        DialogUtils.showDateDialog(this, getString(PackageUtil.getIdentifierString(mContext, "cx_select_date")),
                tempCal, pickerSettingListener, true, false);
    }

    /**
     * 设置开始、结束日期or时间
     */
    private void setDateAndTime(int flag) {

        if (flag == START_FLAG) {
            String text = DateUtil.getDateToString(mStartCal.getTime(),
                    "HH:mm");

            mStartTimeView.setText(text);
        } else {

            String text = DateUtil.getDateToString(mEndCal.getTime(),
                    "HH:mm");

            mEndTimeView.setText(text);
        }

        changeDateStyle();
    }

    /**
     * 判断是否全天
     */
    private boolean isAllDayEvent() {
        return (mEvent.getAllDay() == 1 ? true : false);
    }

    /**
     * 在日历内修改或选择时间
     *
     * @param flag
     */
    private void showTimeDialog(final int flag) {
        final Calendar tempCal;
        if (flag == START_FLAG) {
            tempCal = (Calendar) mStartCal.clone();
        } else {
            tempCal = (Calendar) mEndCal.clone();
        }

        DialogInterface.OnClickListener pickerSettingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hourOfDay = tempCal.get(Calendar.HOUR_OF_DAY);
                int minute = tempCal.get(Calendar.MINUTE);
                if (flag == START_FLAG) {
                    mStartCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartCal.set(Calendar.MINUTE, minute);
                } else {
                    mEndCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mEndCal.set(Calendar.MINUTE, minute);
                }

                setDateAndTime(flag);
            }
        };

        DialogUtils.showDateDialog(this, getString(PackageUtil.getIdentifierString(mContext, "cx_select_time")),
                tempCal, pickerSettingListener, false, true);
    }

    /**
     * Runs on the initTask thread; with an empty account nothing is queried and mLabels stays
     * null, so no label adapter is attached.
     */
    private void getLabelData() {
        LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        if (mAccount.equals("")) {
            ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_user_is_empty"));
        } else if (mGetAllLables) {
            mLabels = dao.queryAllLabelList(mAccount);
        } else {
            mLabels = dao.queryEditableLabelList(mAccount);
        }
    }

    /**
     * Runs on the initTask thread and takes the first label with the event's label id.
     */
    private void getCurrentLabel() {
        LabelDao dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        List<Label> list = dao.queryLabelListBySeqNo(mAccount, mEvent.getLabelId());
        if (list != null && list.size() > 0) {
            mCurrentLabel = list.get(0);
        }
    }

    /**
     * Builds 18 choices in spinner order: index 0 has type -1, which onItemSelected reads as no
     * reminder, and index 4 is 15 minutes, the default selected in onPostExecute.
     */
    private void getIntervalData() {

        mIntervals = new ArrayList<IntervalDescriptor>();

        mIntervals.add(new IntervalDescriptor(mContext, -1, "0"));// 不提醒
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_MINUTE, "0"));// 准时
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_MINUTE, "5"));// 提前5分钟
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_MINUTE, "10"));// 提前10分钟
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_MINUTE, "15"));// 提前15分钟
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_MINUTE, "30"));// 提前30分钟
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_HOUR, "1"));// 提前1小时
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_HOUR, "2"));// 提前2小时
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_HOUR, "3"));// 提前3小时
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_HOUR, "6"));// 提前6小时
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_HOUR, "12"));// 提前12小时
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "1"));// 提前1天
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "2"));// 提前2天
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "3"));// 提前3天
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "4"));// 提前4天
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "5"));// 提前5天
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "6"));// 提前6天
        mIntervals.add(new IntervalDescriptor(mContext, ServerFieldUtils.BEFORE_TYPE_DAY, "7"));// 提前7天
    }

    /**
     * The order of this array matters: setRemindTypeValue treats position 0 as mail and position 1
     * as SMS.
     */
    private void getRemindTypes() {
        mRemindTypes = getResources().getStringArray(PackageUtil.getIdentifierArray(mContext, "cx_remind_type"));
    }

    /**
     * Replaces the empty list made in onCreate with the stored attendees of the event; in new mode
     * the query uses a fresh event's user id and id.
     */
    private void getAttendeesFromDb() {
        AttendeesDao attendeesDao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
        mTempAttendees = attendeesDao.queryAttendeesList(mEvent.getUser_id(), mEvent.getId());
    }

    /**
     * The Runnable's field initializers run when it is constructed on the calling thread, so the
     * event lookup by row id happens before the worker starts. The worker does nothing for row id
     * -1, null attendees or a missing event; otherwise it deletes the attendee rows of mEvent's
     * id, fills missing fields and batch inserts.
     */
    private void addAttendeesOnLocal(final long rowId, final VEventDao veventDao) {
        Runnable runnable = new Runnable() {
            List<Attendees> atendees = new ArrayList<Attendees>();
            VEvent event = veventDao.queryEventByRowId(rowId);

            @Override
            public void run() {
                if (rowId != -1 && mAttendees != null && event != null) {
                    AttendeesDao attendeesDao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
                    attendeesDao.deleteAttendeesRecord(mAccount, mEvent.getId());
                    for (Attendees info : mAttendees) {
                        if (StringUtil.isNullOrEmpty(info.getUser_id())) {
                            info.setUser_id(mAccount);
                        }
                        // An event id of -1 is replaced with the saved event's id.
                        if (info.getEvent_id() == -1) {
                            info.setEvent_id(event.getId());
                        }
                        if (StringUtil.isNullOrEmpty(info.getRecMobile())) {
                            if (StringUtil.isChinaMobileNumber(info.getInviterUin())) {
                                info.setRecMobile(info.getInviterUin());
                            }
                        }
                        // A missing email is derived from the uin: a China Mobile number is turned
                        // into an address by AttendeesUtil, an email uin is used as is.
                        if (StringUtil.isNullOrEmpty(info.getRecEmail())) {
                            if (StringUtil.isChinaMobileNumber(info.getInviterUin())) {
                                info.setRecEmail(AttendeesUtil.fmtUinTo139EmailAddress(info.getInviterUin()));
                            } else if (StringUtil.isEmail(info.getInviterUin())) {
                                info.setRecEmail(info.getInviterUin());
                            }
                        }
                        atendees.add(info);
                    }
                    try {
                        attendeesDao.batchInsert(atendees);
                    } catch (Exception e) {
                        EvtLog.e(TAG, e);
                    }
                }
            }
        };
        new Thread(null, runnable, "addAttendeesOnLocalThread").start();
    }

    /**
     * 判断参与者集合是否被更改
     */
    private boolean isAttendeesChanged(List<Attendees> source,
            List<Attendees> target) {
        boolean isChanged = true;
        if (source == null || target == null) {
            isChanged = (source != null || target != null);
        } else {
            if (source.size() == target.size()) {
                for (Attendees sourceAttendees : source) {
                    for (int i = 0; i < target.size(); i++) {
                        Attendees targetAttendees = target.get(i);
                        if (sourceAttendees.getInviterUin().equals(targetAttendees.getInviterUin())) {
                            break;// 找到相同的参与者
                        }
                        if (!sourceAttendees.getInviterUin().equals(targetAttendees.getInviterUin())) {
                            if(i == target.size() - 1) {
                                return isChanged;
                            }
                        }
                    }
                }
                isChanged = false;
            }
        }

        return isChanged;
    }

    /**
     * Loads labels, reminder choices, stored attendees and the current label off the main thread;
     * onPostExecute then builds the spinners on the main thread, so every widget fill that needs
     * this data waits for it.
     */
    AsyncTask<String, Integer, Integer> initTask = new AsyncTask<String, Integer, Integer>() {

        @Override
        protected Integer doInBackground(String... params) {
            getLabelData();
            getIntervalData();
            getRemindTypes();
            getAttendeesFromDb();
            getCurrentLabel();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Now that mLabels and mCurrentLabel are loaded, the label filter runs and the adapter
            // is attached.
            setAdapter();

            ArrayAdapter<IntervalDescriptor> intervalAdapter = new ArrayAdapter<IntervalDescriptor>(AddScheduleActivity.this, PackageUtil
                    .getIdentifierLayout(mContext, "cx_interval_item"), PackageUtil.getIdentifierId(mContext, "cx_textView"), mIntervals);

            mSpnInterval.setAdapter(intervalAdapter);
            // Default reminder is index 4, 15 minutes before; edit mode may change it in
            // initValues below.
            mSpnInterval.setSelection(4);

            ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(AddScheduleActivity.this, PackageUtil
                    .getIdentifierLayout(mContext, "cx_interval_item"), PackageUtil.getIdentifierId(mContext, "cx_textView"), mRemindTypes);

            mSpnRemindType.setAdapter(remindAdapter);
            // Default remind type is position 0, mail.
            mSpnRemindType.setSelection(0);
            setDateAndTime(START_FLAG);
            setDateAndTime(END_FLAG);

            // Stored values are applied last so they replace the defaults above.
            if (mIsEditMode) {
                initValues();
                setActivityTitle(PackageUtil.getIdentifierString(mContext, "cx_edit_schedule"));
            }
        }
    };

    @Override
    public void finish() {

        if (mIsEditMode) {
            exit();
        } else {
            /* 在按了按钮时, 把linkedEdittext中的edittext的焦点进行清除 */
            if (mInviteView.hasFocus()) {
                mInviteView.clearFocus();
            }
            int contacts = mAttendeesComposeLayout.getLinkedList().size();
            if (checkEmpty(mContentView) != CHECK_TEXT_SUCCESS
                    && checkEmpty(mThemeView) != CHECK_TEXT_SUCCESS
                    && checkEmpty(mAddressView) != CHECK_TEXT_SUCCESS
                    && contacts <= 0) {
                exit();
            } else {
                Dialog dialog = DialogUtils.creataAlertDialog(AddScheduleActivity.this,
                        getString(PackageUtil.getIdentifierString(mContext, "cx_message_notice")),
                        getString(PackageUtil.getIdentifierString(mContext, "cx_drop_new_event")),
                        getString(PackageUtil.getIdentifierString(mContext, "cx_confirm")),
                        getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")), dropLinstener);
                dialog.show();
            }
        }
    }

    /**
     * Only the right button of the discard dialog leaves the screen; the other two do nothing
     * here.
     */
    DialogButtonClickListener dropLinstener = new DialogButtonClickListener() {
        @Override
        public void ClickMid() {
        }

        @Override
        public void ClickLeft() {
        }

        @Override
        public void ClickRight() {
            exit();
        }
    };

    /**
     * Reports a statistics event and then calls the real finish, skipping the prompt in the
     * override.
     */
    private void exit() {
        DataStatisticsManager.getInstance().reportDataStatisticsToServer(this, "CALENDARCREATEACTIVITIES");
        super.finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        clearAttendeesEditorFocus(null);

        if (parent == mSpnLabel) {
            label = mLabels.get(position);
            mEvent.setLabelId(label.getSeq_no());
            mEvent.setColor(label.getColor());
            mEvent.setLabelName(label.getLabel_name());
        } else if (parent == mSpnInterval) {
            IntervalDescriptor interval = mIntervals.get(position);

            if (interval.getBeforeType() == -1) {// 不提醒
                mEvent.setEnable(0);
                mSpnRemindType.setEnabled(false);
            } else {
                mEvent.setEnable(1);
                mEvent.setBeforeTime(interval.getBeforeTime());
                mEvent.setBeforeType(interval.getBeforeType());
                mSpnRemindType.setEnabled(true);
            }

        } else if (parent == mSpnRemindType) {
            setRemindTypeValue(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Writes both date rows as yyyy-MM-dd, a tab and the day of week, and stores the date strings
     * in the matching fields.
     */
    private void changeDateStyle() {

        if (mStartCal != null && mEndCal != null) {

            String textDate_star = "";
            String textDate_end = "";

            textDate_star = DateUtil.getDateToString(mStartCal.getTime(),
                    "yyyy-MM-dd");
            textDate_end = DateUtil.getDateToString(mEndCal.getTime(),
                    "yyyy-MM-dd");

            current_Date_Str_star = textDate_star;
            current_Date_Str_end = textDate_end;

            String textWeek_star = StringUtil.getDayOfWeek(mStartCal);
            String textWeek_end = StringUtil.getDayOfWeek(mEndCal);

            mStartDateView.setText(textDate_star + "\t" + textWeek_star);

            mEndDateView.setText(textDate_end + "\t" + textWeek_end);
        }
    }

    /**
     * Mail and SMS are exclusive: position 0 sends to the account email, position 1 uses the
     * account name as the mobile recipient; other positions change nothing.
     */
    private void setRemindTypeValue(int pos) {
        switch (pos) {
            case 0:
                mEvent.setRecMyEmail(1);
                mEvent.setRecMySms(0);
                mEvent.setRecEmail(mEmail);
                break;
            case 1:
                mEvent.setRecMyEmail(0);
                mEvent.setRecMySms(1);
                mEvent.setRecMobile(mAccount);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false so each view still handles its own touch; touching the invite editor sets the
     * focus-clear flag again, touching a spinner drops focus from it.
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

    /**
     * Reads mLabels on every call, so the list must stay non-null while the adapter is attached;
     * rows reuse views through the Holder tag.
     */
    class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return mLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        PackageUtil.getIdentifierLayout(mContext, "cx_label_item"), null);
                holder = new Holder();
                holder.nameView = (TextView) convertView
                        .findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_name"));
                holder.colorView = (ImageView) convertView
                        .findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_image"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Label label = mLabels.get(position);
            holder.nameView.setText(label.getLabel_name());

            // If the color cannot be parsed, the background is left untouched, so a reused row
            // keeps the color of the label it showed before.
            try {
                int color = UiHelper.parseColor(mContext, label.getColor());
                holder.colorView.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one label row.
     */
    class Holder {
        ImageView colorView;
        TextView nameView;
    }

    /**
     * Asks the server for a label's details by its seq_no; nothing is sent for a null label or id,
     * and the reply arrives in mLabelDetailListener.
     */
    private void requestLabels(Label label) {
        if (label == null || label.getSeq_no() == null) {
            return;
        }

        Parser parser = new GetLabelByIdParser();
        GetLabelByIdEntity entity = new GetLabelByIdEntity(this, parser, mLabelDetailListener);
        entity.setRequestObj(new GetLabelByIdRequest(label.getSeq_no()));
        CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        proxy.sendRequest(entity);
    }

    /**
     * On a successful reply the label detail is stored and mAttendees is replaced by its share
     * list.
     */
    IReceiverListener mLabelDetailListener = new IReceiverListener() {

        @Override
        public void onReceive(AEntity entity) {
            GetLabelByIdEntity labelEntity = (GetLabelByIdEntity) entity;
            if (labelEntity.success && labelEntity.mType != null) {
                mLabelDetail = (GetLabelByIdResponse) labelEntity.mType;
                mAttendees = getAttendeesContainer();
            }
        }
    };

    /**
     * Maps each share entry to an Attendees: share uin as inviter uin, alias as email, true name
     * as name, share type as invite permission; the local list shadows the field and is returned
     * new.
     */
    private List<Attendees> getAttendeesContainer() {
        List<GetLabelByIdResponse.ShareInfo> shareInfo = mLabelDetail.shareInfo;
        List<Attendees> mAttendees = new ArrayList<Attendees>();
        for (GetLabelByIdResponse.ShareInfo info : shareInfo) {
            Attendees attendee = new Attendees();
            attendee.setInviterUin(info.shareUin).setRecEmail(info.inviterAlias).setName(info.shareTrueName).setInviteAuth(info.shareType);
            mAttendees.add(attendee);
        }

        return mAttendees;
    }

    /**
     * Requests the calendar init data whose free info fills the SMS charge tip; the reply goes to
     * InitCalendarReceiverListener.
     */
    private void getFreeSmsCount() {
        Parser parser = new InitCalendarParser();
        InitCalendarEntity entity = new InitCalendarEntity(this, parser, new InitCalendarReceiverListener());
        CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        proxy.sendRequest(entity);
    }

    /**
     * On success, wraps the free info in an Object array and hands it to sendMessage, so the text
     * is set through the handler as MSG_SMS_COUNT_SUCCESS.
     */
    private class InitCalendarReceiverListener implements IReceiverListener {

        @Override
        public void onReceive(AEntity entity) {
            InitCalendarEntity initCalendarEntity = (InitCalendarEntity) entity;
            if (initCalendarEntity.success && initCalendarEntity.mType != null) {
                InitCalendarResponse response = (InitCalendarResponse) initCalendarEntity.mType;
                EvtLog.d(TAG, response.toString());
                sendMessage(HandlerUtil.obtainMessage(MSG_SMS_COUNT_SUCCESS, new Object[] { response.var.freeInfo }));
            }
        }
    }

}
