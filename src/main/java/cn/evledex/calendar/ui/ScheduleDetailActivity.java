/*
 * Shows one calendar event passed in as a serialized VEvent, and lets the user edit, delete or
 * share it. onCreate binds the views and init fills them, connects the sync service, registers for
 * login messages and starts a background label lookup that can reveal the delete button. Attendees
 * are fetched from the server on the first onResume and read from the local database on later
 * ones. Network and database results are stored in mAttendees, and the row list is rebuilt through
 * mHandler. The share button opens a popup of apps that accept plain text, and each one receives a
 * sentence built from the event's title, time, content and site.
 */
package cn.evledex.calendar.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.AttendeesDao;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CalendarDetailEntity;
import cn.evledex.calendar.net.model.request.CalendarDetailRequest;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.GetLabelByIdResponse;
import cn.evledex.calendar.parsers.CalendarDetailParser;
import cn.evledex.calendar.sync.ServiceManager;
import cn.evledex.calendar.sync.ServiceManagerCallBack;
import cn.evledex.calendar.sync.ServiceRequest;
import cn.evledex.calendar.ui.entity.ShareAppInfo;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.util.VEventUtil;
import cn.evledex.calendar.utils.AccountUtils;
import cn.evledex.calendar.utils.DialogUtils;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.base.INotifyInterface;
import cn.evledex.library.base.MessageManager;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;
import cn.evledex.library.util.TelephoneUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * 日程详情页
 */
public class ScheduleDetailActivity extends BaseActivtiy implements View.OnClickListener {

    private static final String TAG = "ScheduleDetailActivity";

    private Context mContext;
    /**
     * Read once in onCreate. It decides whether server attendees come from shareInfo or vars,
     * hides each attendee's status, and lets filtered-out rows reveal the delete button.
     */
    private boolean isOAMail;

    /**
     * Request code for AddScheduleActivity, so onActivityResult only reloads the event for results
     * from the edit screen.
     */
    private static final int REQUESTCODE_EDIT = 0;

    /**
     * Intent extra key for the VEvent to show. If the extra is absent, onCreate finishes before
     * init runs.
     */
    public static final String SCHEDULE_KEY = "schedule";

    private VEvent mEvent;
    private List<Attendees> mAttendees;
    /**
     * False until the first onResume. That call fetches attendees from the server, and every later
     * resume reloads them from the local database.
     */
    private boolean mInit;
    /**
     * Created in init on the main thread, so every posted message rebuilds the attendee rows on
     * the UI thread. The message value is ignored.
     */
    private Handler mHandler;

    /**
     * Calendar account string from the SDK. It is used for the label and attendee queries and to
     * drop the user's own entry from the attendee rows.
     */
    private String mAccount;
    /**
     * Wraps mAccount as an email Account. Here it is only used for the LibCommon.isSFAccount check
     * in initAsync.
     */
    private Account account_info;
    private LoginReceiver mLoginReceiver;

    private ImageView mBack;
    private ImageView mEdit;  // 编辑按钮
    private ImageView mDelete; // 删除按钮
    private ImageView mShare; // 分享按钮
    /**
     * View the share popup is dropped below.
     */
    private View mAnchorView;

    private ImageView mColorView;
    private TextView mTitle;
    private TextView mContentView;
    private TextView mAddressView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private TextView mRepeatView;
    private TextView mRemindView;
    private TextView mAttendeesEmptyView;
    private LinearLayout mAttendeesContainerView;
    private RelativeLayout mAttendeesLayout;
    private ProgressBar mAttendeesProgressBar;
    private View mAttendeesDivider;

    private LabelDao dao;
    /**
     * Filled on the background thread of initAsync and read in its onPostExecute.
     */
    private List<Label> mLabels;//全部标签List
    private GetLabelByIdResponse mLabelDetail;//事件的标签

    private ServiceManager mServiceManager;
    /**
     * Stays null until the ServiceManager callback connects. The delete handler only triggers an
     * immediate sync when it is set.
     */
    private ServiceRequest mServiceRequest;
    /**
     * Set from a successful detail response and passed to the edit screen. It is still null if the
     * user edits before the response arrives.
     */
    private CalendarDetailResponse.CalendarDetailVar calendarDetailVar;//只在编辑的时候用

    /**
     * ensureUi must run before init, because init calls initView, which writes into the bound
     * views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isOAMail = AccountUtils.isOAMail(mContext);
        setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_schedule_detail_layout"));
        ensureUi();
        Intent intent = getIntent();
        if (intent != null) {
            mEvent = (VEvent) intent.getSerializableExtra(SCHEDULE_KEY);

            if (mEvent == null) {
                finish();
                return;
            }

            init();

            // 修正字体
            UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) getWindow().getDecorView());
        }
    }

    /**
     * Closes the service connection and unregisters the login observer, so MessageManager stops
     * calling back into this finished activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceManager != null) {
            mServiceManager.close();
        }

        if (mLoginReceiver != null) {
            mLoginReceiver.deleteObserver();
        }
    }

    /**
     * Subscribed events skip attendee loading entirely. Their attendee section is also hidden in
     * initView.
     */
    protected void onResume() {
        super.onResume();

        // 如果是订阅日程,则不获取参与人列表
        if (mEvent.getIsSubCalendar() != 1) {
            if (!mInit) {
                mInit = true;
                getAttendeesFromServer();
            } else {
                mAttendees = getAttendeesFromDb();
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Dispatches by comparing the clicked view with each bound button.
     */
    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBack();
        } else if (v == mEdit) {
            directToEditEvent();
        } else if (v == mDelete) {
            onDelete();
        } else if (v == mShare) {
            initSharePopupWindow(mAnchorView);
        }
    }

    /**
     * Any result for the edit request code that carries data replaces mEvent with its "event"
     * extra. The views are then redrawn, but attendees are not refetched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_EDIT && data != null) {
            VEvent event = (VEvent) data.getSerializableExtra("event");
            mEvent = event;
            initView();//刷新界面
        }
    }

    /**
     * The order matters: the handler and views must exist before any attendee result is posted,
     * and dao must be assigned before initAsync reads it in the background.
     */
    private void init() {
        EvtLog.d(TAG, "事件：" + mEvent);
        // service manager
        mServiceManager = new ServiceManager(this, new ServiceManagerCallBack() {

            @Override
            public void serviceConnected(ServiceRequest serviceRequest) {
                mServiceRequest = serviceRequest;
            }
        });
        mAccount = CalendarSDK.getInstance(mContext).getCalAccount().getAccount();
        account_info = new Account(mContext);
        account_info.setEmail(mAccount);
        
        // Every message hides the progress bar and rebuilds the attendee list from whatever
        // mAttendees holds at that moment.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mAttendeesProgressBar.getVisibility() == View.VISIBLE) {
                    mAttendeesProgressBar.setVisibility(View.GONE);
                }

                setAttendeesContainerView();
            }
        };

        // After a successful login, attendees are fetched again.
        mLoginReceiver = new LoginReceiver();
        mLoginReceiver.addObserver();

        initView();

        dao = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        // An AsyncTask instance can execute only once. This is safe here because init runs once
        // per activity.
        initAsync.execute(new String[]{});
    }

    /**
     * Loads all labels for the account in the background. Then it finds the label whose seq_no
     * equals the event's label id and uses that label's share type to decide whether delete should
     * be shown.
     */
    AsyncTask<String, String, String> initAsync = new AsyncTask<String, String, String>() {

        @Override
        protected String doInBackground(String... params) {
            //获取全部标签
            mLabels = dao.queryAllLabelList(mAccount);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mEvent != null && mLabels != null) {
                try {
                    // Both ids are compared as integers. A non-numeric id throws, the exception is
                    // caught, and delete visibility is left as it is.
                    int eventLabId = Integer.parseInt(mEvent.getLabelId());
                    // -1 means no label matched, and in that case delete is not revealed. Example:
                    // event label "3" with labels seq_no 1 and 3 takes the share type of label 3.
                    int shareType = -1;
                    for (Label label : mLabels) {
                        int labId = Integer.parseInt(label.getSeq_no());
                        if (labId == eventLabId) {
                            shareType = label.getShare_type();
                            break;
                        }
                    }
                    
                    // 删除
                    if (shareType != -1 && LibCommon.isSFAccount(account_info) && (shareType == Constants.CALENDAR_SHARETYPE_EDIT)) {
                        mDelete.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 确定UI
     */
    private void ensureUi() {
        mBack = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_back"));
        mEdit = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_edit"));
        mDelete = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_del"));
        mShare = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_share"));
        mAnchorView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_vertical_divider"));

        mColorView = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_iv_color"));
        mTitle = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_title"));
        mContentView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_content"));
        mAddressView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_address"));
        mStartTimeView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_dtstart"));
        mEndTimeView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_dtend"));
        mRepeatView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_repeat"));
        mRemindView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_remind"));
        mAttendeesEmptyView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_attendees_empty"));
        mAttendeesContainerView = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext, "cx_rl_attendees_container"));
        mAttendeesProgressBar = (ProgressBar) findViewById(PackageUtil.getIdentifierId(mContext, "cx_tv_attendees_pb"));
        mAttendeesLayout = (RelativeLayout) findViewById(PackageUtil.getIdentifierId(mContext, "cx_rl_attendees"));
        mAttendeesDivider = findViewById(PackageUtil.getIdentifierId(mContext, "cx_divider_attendees"));

        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // setTextView skips null values, so when this runs again after an edit, a field that
        // became null keeps its old text.
        setColorView(mColorView, mEvent.getColor());
        setTextView(mTitle, getEventTitle(mEvent));
        setTextView(mContentView, mEvent.getContent());
        setTextView(mAddressView, mEvent.getSite());
        setTextView(mStartTimeView, CalendarUtil.getDayOfWeekDescription(this, mEvent.getDtstart(), mEvent.getCalendarType()));
        setTextView(mEndTimeView, CalendarUtil.getDayOfWeekDescription(this, mEvent.getDtend(), mEvent.getCalendarType()));

        // 根据事件的提醒类型，配置提醒的UI

        //事件提醒：
        //不提醒
        //短信提醒
        //邮件提醒

        if (mEvent.getEnable() == 0 || (mEvent.getEnable() == 1 && mEvent.getRecMyEmail() == 0 && mEvent.getRecMySms() == 0)) {
            //不提醒
            setTextView(mRemindView, getString(PackageUtil.getIdentifierString(mContext, "cx_not_remind")));
        } else if (mEvent.getRecMyEmail() == 1) {
            //邮件提醒
            setTextView(mRemindView, String.format(getResources().getString(PackageUtil.getIdentifierString(mContext, "cx_remind_mail_xliff")), VEventUtil.getRemindDescription(mContext, mEvent.getBeforeType(), mEvent.getBeforeTime())));
        } else if (mEvent.getRecMySms() == 1) {
            //短信提醒
            setTextView(mRemindView, String.format(getResources().getString(PackageUtil.getIdentifierString(mContext, "cx_remind_sms_xliff")), VEventUtil.getRemindDescription(mContext, mEvent.getBeforeType(), mEvent.getBeforeTime())));
        }

        // Built from the event's send interval and date flag.
        setTextView(mRepeatView, VEventUtil.getRepeatDescription(this, mEvent.getSendInterval(), mEvent.getDateFlag()));

        //是否共享日程
        if (mEvent.getIsSharedCalendar() == 1) {
            mDelete.setVisibility(View.GONE);
        }

        //是否订阅日程
        if (mEvent.getIsSubCalendar() == 1) {
            mDelete.setVisibility(View.GONE);
        }

        if (LibCommon.isSupportCalDav(mContext, mAccount) && mEvent.getShareType() == Constants.CALENDAR_SHARETYPE_LOOK) {
            mDelete.setVisibility(View.GONE);
        }

        // Subscribed events have no attendees, so their section and divider are removed.
        if (mEvent.getIsSubCalendar() == 1) {
            mAttendeesLayout.setVisibility(View.GONE);
            mAttendeesDivider.setVisibility(View.GONE);
        }
    }

    /**
     * A null text leaves the view's current text in place.
     */
    private void setTextView(TextView view, String text) {
        if (text != null) {
            view.setText(text);
        }
    }

    /**
     * 设置颜色
     *
     * @param view
     * @param colorStr
     */
    private void setColorView(ImageView view, String colorStr) {
        // If parsing fails, the exception is logged and the view keeps its previous background.
        int color;

        try {
            color = UiHelper.parseColor(mContext, colorStr);
            view.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置参与人UI列表
     */
    private void setAttendeesContainerView() {
        if (mAttendees != null && !mAttendees.isEmpty()) {
            mAttendeesEmptyView.setVisibility(View.GONE);
            Resources res = ScheduleDetailActivity.this.getResources();
            String[] statusArray = res.getStringArray(PackageUtil.getIdentifierArray(mContext, "cx_attendees_status"));
            // The three colors are indexed by the same attendee status as statusArray. Status 0, 1
            // and 2 map to the no-feedback, accepted and refused colors.
            int[] statusColorArray = new int[]{res.getColor(PackageUtil.getIdentifierColor(mContext, "cx_attendees_invite_not_feedback")), res.getColor(PackageUtil.getIdentifierColor(mContext, "cx_attendees_invite_accept")), res.getColor(PackageUtil.getIdentifierColor(mContext, "cx_attendees_invite_refuse"))};
            mAttendeesContainerView.removeAllViews();

            for (Attendees att : mAttendees) {
                // 参与人展示时过滤掉当前账号自己（邮箱或手机号）
                if (((!StringUtil.isNullOrEmpty(att.getInviterUin()))) && (!StringUtil.isNullOrEmpty(att.getRecEmail())) && (!att.getRecEmail().contains(mAccount)) && (!att.getRecMobile().contains(mAccount))) {
                    View view = LayoutInflater.from(this).inflate(PackageUtil.getIdentifierLayout(mContext, "cx_attendees_item"), null);
                    final TextView name = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_name"));
                    final TextView status = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_status"));
                    setTextView(name, att.getRecEmail());
                    setTextView(status, statusArray[att.getStatus()]);
                    status.setTextColor(statusColorArray[att.getStatus()]);
                    if (isOAMail) {
                        // INVISIBLE keeps the status column's space, so OA rows stay aligned.
                        status.setVisibility(View.INVISIBLE);
                    }
                    mAttendeesContainerView.addView(view);
                } else {
                    // In OA mode, a skipped entry (such as the user's own) whose invite auth is
                    // not 2 makes the delete button visible.
                    if (isOAMail && att.getInviteAuth() != 2) {
                        mDelete.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Every entry may have been filtered out, so the empty hint is shown when no row was
            // added.
            if (mAttendeesContainerView.getChildCount() <= 0) {
                mAttendeesEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mAttendeesEmptyView.setVisibility(View.VISIBLE);
            mAttendeesContainerView.removeAllViews();
        }
    }

    /**
     * 返回
     */
    private void onBack() {
        this.finish();
    }

    /**
     * 直接跳转到编辑界面
     */
    private void directToEditEvent() {
        // The edit screen receives the current event and the server detail, and its result comes
        // back through onActivityResult.
        Intent intent = new Intent(this, AddScheduleActivity.class);
        intent.putExtra("event", mEvent);
        intent.putExtra("calendarDetail", calendarDetailVar);
        startActivityForResult(intent, REQUESTCODE_EDIT);
    }

    // ------------------ 删除操作

    private void onDelete() {
        // Only the dialog's right-hand button acts; it performs the deletion in
        // DialogClickListener.
        DialogUtils.creataAlertDialog(this, getString(PackageUtil.getIdentifierString(mContext, "cx_message_notice")),
                getString(PackageUtil.getIdentifierString(mContext, "cx_confirm_del_event")), getString(PackageUtil.getIdentifierString(mContext, "cx_confirm")),
                getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")), new DialogClickListener()).show();
    }

    /**
     * 从服务器获取事件的参与人
     */
    private void getAttendeesFromServer() {
        // The first matching flag wins: invited gives 1, shared gives 2, subscribed gives 3, and
        // anything else gives 0.
        String shareType = "0";

        if (mEvent.getIsInvitedCalendar() == 1) {
            shareType = "1";
        } else if (mEvent.getIsSharedCalendar() == 1) {
            shareType = "2";
        } else if (mEvent.getIsSubCalendar() == 1) {
            shareType = "3";
        }

        if (mAttendeesProgressBar.getVisibility() == View.GONE) {
            mAttendeesProgressBar.setVisibility(View.VISIBLE);
        }

        // 没有联网,则从本地读取
        if (!TelephoneUtil.isNetworkAvailable()) {
            mAttendees = getAttendeesFromDb();
            mHandler.sendEmptyMessage(1);
        }

        Parser parser = new CalendarDetailParser();
        BaseEntity entity = new CalendarDetailEntity(this, parser, new CalendarDetailReceiverListener());
        entity.setRequestObj(new CalendarDetailRequest(mEvent.getSeq_no(), shareType));
        CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
        proxy.sendRequest(entity);
    }

    /**
     * 从本地获取事件的参与人
     *
     * @return
     */
    private List<Attendees> getAttendeesFromDb() {
        if (mAttendeesProgressBar.getVisibility() == View.GONE) {
            mAttendeesProgressBar.setVisibility(View.VISIBLE);
        }

        AttendeesDao dao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
        return dao.queryAttendeesList(mAccount, mEvent.getId());
    }

    /**
     * 从本地删除事件的参与人
     *
     * @param account
     * @param eventId
     */
    private int removeLocalAttendees(String account, long eventId) {
        AttendeesDao dao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
        // Returns whatever count the DAO reports for the removed rows.
        return dao.deleteAttendeesRecord(account, eventId);
    }

    /**
     * 添加事件的参与人到本地
     *
     * @param entityList
     */
    private boolean addAttendeesOnLocal(List<Attendees> entityList) throws Exception {
        AttendeesDao dao = DaoManagerFactory.getDaoManager().getDataHelper(AttendeesDao.class, Attendees.class);
        // Inserts the whole list in one batch and passes DAO failures up to the caller.
        return dao.batchInsert(entityList);
    }

    /**
     * 监听登录回调
     */
    private class LoginReceiver implements INotifyInterface {

        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;

            switch (msg.what) {
                case Constants.MSG_LOGIN_SUCCEED:
                    // 重新获取参加人列表, 订阅日程不拉取参加人
                    if (mEvent.getIsSubCalendar() != 1) {
                        getAttendeesFromServer();
                    }
                    break;
            }
        }

        @Override
        public void addObserver() {
            MessageManager.getInstance(mContext).addOberver(Constants.MSG_LOGIN_SUCCEED, this);
            MessageManager.getInstance(mContext).addOberver(Constants.MSG_LOGIN_FAILURED, this);
        }

        @Override
        public void deleteObserver() {
            MessageManager.getInstance(mContext).deleteOberver(Integer.valueOf(Constants.MSG_LOGIN_SUCCEED), this);
            MessageManager.getInstance(mContext).deleteOberver(Integer.valueOf(Constants.MSG_LOGIN_FAILURED), this);
        }
    }

    /**
     * 删除弹出框点击事件回调
     */
    private class DialogClickListener implements DialogButtonClickListener {

        @Override
        public void ClickLeft() {
        }

        @Override
        public void ClickMid() {
        }

        @Override
        public void ClickRight() {
            int ret = -1;

            // 未提交服务器的事件直接删除，已提交的标记为不可见
            if (StringUtil.isNullOrEmpty(mEvent.getSeq_no())) {
                ret = CalendarController.getFromContext(mContext).deleteEventById(mEvent.getId());
            } else {
                ret = CalendarController.getFromContext(mContext).invisibleEventById(mEvent.getId());
            }

            // The controller signals failure with -1. On failure, the page stays open with an
            // error toast.
            if (ret != -1) {
                if (mServiceRequest != null) {
                    mServiceRequest.syncNow();
                }
                ToastUtils.showToast(ScheduleDetailActivity.this, PackageUtil.getIdentifierString(mContext, "cx_del_success"));
                finish();
            } else {
                ToastUtils.showToast(ScheduleDetailActivity.this, PackageUtil.getIdentifierString(mContext, "cx_del_failure"));
            }
        }
    }

    /**
     * 获取日历事件详情的回调
     */
    private class CalendarDetailReceiverListener implements IReceiverListener {

        @Override
        public void onReceive(AEntity entity) {
            CalendarDetailEntity calendarDetailEntity = (CalendarDetailEntity) entity;

            // A response counts only when the success flag is set, the code is "S_OK" and a parsed
            // body exists. Anything else falls back to the database.
            if (calendarDetailEntity.success && "S_OK".equals(calendarDetailEntity.code) && calendarDetailEntity.mType != null) {
                CalendarDetailResponse response = (CalendarDetailResponse) calendarDetailEntity.mType;
                calendarDetailVar = response.calendarDetailVar;

                // OA mail accounts build attendees from the response's share info, and other
                // accounts build them from its vars. Both are tagged with the account and the
                // local event id.
                if (isOAMail)
                    mAttendees = AttendeesUtil.shareInfoToAttendeesList(response.shareInfo, mAccount, mEvent.getId());
                else
                    mAttendees = AttendeesUtil.converToAttendeesList(response.vars, mAccount, mEvent.getId());

                try {
                    // 已同步的事件才保存到本地
                    if (!StringUtil.isNullOrEmpty(mEvent.getSeq_no()) && mEvent.getDirty() != 1) {
                        removeLocalAttendees(mAccount, mEvent.getId());
                        addAttendeesOnLocal(mAttendees);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.sendEmptyMessage(1);
            } else {//接口没接通直接读取数据库
                mAttendees = getAttendeesFromDb();
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Asks the PackageManager for activities that handle ACTION_SEND with text/plain in the
     * default category. These are the candidate share targets.
     */
    public List<ResolveInfo> getShareApps(Context mContext) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");

        PackageManager pManager = mContext.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * Converts each share target into a ShareAppInfo holding the package, activity class, label
     * and icon used by the popup and the launch intent. It returns null when the query gives null.
     */
    private List<ShareAppInfo> getShareAppList() {
        List<ShareAppInfo> shareList = new ArrayList<ShareAppInfo>();
        PackageManager pm = getPackageManager();
        ShareAppInfo appinfo = null;
        List<ResolveInfo> appResolveInfos = getShareApps(this);

        if (appResolveInfos == null) {
            shareList = null;
        } else {
            for (ResolveInfo appResolveInfo : appResolveInfos) {
                appinfo = new ShareAppInfo();
                appinfo.setPkgName(appResolveInfo.activityInfo.packageName);
                appinfo.setAppLauncherClassName(appResolveInfo.activityInfo.name);
                appinfo.setAppName(appResolveInfo.loadLabel(pm).toString());
                appinfo.setAppIcon(appResolveInfo.loadIcon(pm));
                shareList.add(appinfo);
            }
        }
        return shareList;
    }

    /**
     * A new popup is inflated on every share click. Selecting an item sends the share text with an
     * explicit ACTION_SEND to that app's activity.
     */
    private void initSharePopupWindow(final View mAnchorView) {
        PopupWindow shareWindow = null;
        if (shareWindow == null) {
            LayoutInflater inflater = getLayoutInflater();
            final LinearLayout view = (LinearLayout) inflater.inflate(
                    PackageUtil.getIdentifierLayout(mContext, "cx_popup_share_layout"), null);
            ListView shareList = (ListView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_share_list"));
            final List<ShareAppInfo> shareAppInfos = getShareAppList();
            final ShareAdapter adapter = new ShareAdapter(this, getLayoutInflater(), shareAppInfos);
            shareList.setAdapter(adapter);

            shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ShareAppInfo shareAppInfo = (ShareAppInfo) adapter.getItem(position);
                    // The explicit component sends the intent straight to the chosen app without a
                    // chooser.
                    intent.setComponent(new ComponentName(shareAppInfo.getPkgName(), shareAppInfo.getAppLauncherClassName()));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            // The popup is 180 dp wide and as tall as its list.
            shareWindow = new PopupWindow(view, UiHelper.dipToPixels(this, 180), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        shareWindow.setFocusable(true);
        shareWindow.setOutsideTouchable(true);
        // Focus, outside touch and a background drawable together let a tap outside the popup or
        // the back key close it.
        shareWindow.setBackgroundDrawable(new ColorDrawable());
        // Drops the popup below the anchor, offset by 5 pixels left and 5 pixels down.
        shareWindow.showAsDropDown(mAnchorView, -5, 5);
    }

    /**
     * Fills the share template with the title and the duration text. Content and site are added
     * only when non-empty, each after a full-width comma, then the suffix string. Example: title
     * "Meeting", content "Review", empty site gives the template text plus "，Review" plus the
     * suffix.
     */
    private String getShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(PackageUtil.getIdentifierString(mContext, "cx_share"), mEvent.getTitle(), getShareDurationText()));

        if (!StringUtil.isNullOrEmpty(mEvent.getContent())) {
            sb.append("，").append(mEvent.getContent());
        }
        if (!StringUtil.isNullOrEmpty(mEvent.getSite())) {
            sb.append("，").append(mEvent.getSite());
        }
        sb.append(getString(PackageUtil.getIdentifierString(mContext, "cx_share_suffix")));
        return sb.toString();
    }

    /**
     * Both times are read in the device's default time zone. On the same day, only the end time is
     * added as HH:mm. Example: 09:00 to 10:30 gives the start description, " -- ", then "10:30".
     * Otherwise both full descriptions are joined by " -- ".
     */
    private String getShareDurationText() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mEvent.getDtstart());

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(mEvent.getDtend());

        return CalendarUtil.isSameDay(start, end) ? CalendarUtil.getDayOfWeekDescription(this, mEvent.getDtstart()) + " -- " +
                DateUtil.getDateToString(new Date(mEvent.getDtend()), "HH:mm") :
                CalendarUtil.getDayOfWeekDescription(this, mEvent.getDtstart()) + " -- " +
                        CalendarUtil.getDayOfWeekDescription(this, mEvent.getDtend());
    }

    /**
     * Birthday events get the birthday string appended to their title. A null event gives an empty
     * title.
     */
    private String getEventTitle(VEvent event) {
        String title = "";
        if (event == null) {
            title = "";
        } else if (event.getSpecialType() == VEvent.SPECIALTYPE_BIRTHDAY) {
            title = event.getTitle() + mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_birthday"));
        } else {
            title = event.getTitle();
        }
        return title;
    }

}
