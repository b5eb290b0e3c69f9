/*
 * Builds the More tab: shortcut tiles (net disk, calendar, web scan login, feedback centre), a
 * phone-dial entry, a mailbox usage line and an auto-playing image banner. onAttach keeps the
 * activity and onCreate installs the title and snapshots the account. onCreateView wires the
 * views, onActivityCreated asks the presenter for mail size and registers on EventBus, and
 * onDestroy unregisters. The presenter answers through showAdBanner and showMainSizeInfo.
 * Tab-switch and net-disk refresh events re-read the current account from Preferences and update
 * tile visibility, the feedback-centre check and the mail size.
 */
package com.evledex.thinkmail.ui.fragments.tabmore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.CalThemeManager;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactServer;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.adwebview.AdWebViewActivity;
import com.evledex.thinkmail.ui.eventbus.NetDiskRefreshEvent;
import com.evledex.thinkmail.ui.eventbus.TabBottomEvent;
import com.evledex.thinkmail.ui.fragments.BaseFragment;
import com.evledex.thinkmail.ui.netdisk.NetDiskActivity;
import com.evledex.thinkmail.ui.qrcode.ScanLoginWebActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.InternetUtil;
import com.evledex.thinkmail.ui.view.CustomCommonTitleView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.SimpleImageloader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功  能：更多界面
 */
public class MoreFragment extends BaseFragment implements MoreContract.View {

    private static final String TAG = MoreFragment.class.getSimpleName();
    /**
     * Host activity saved in onAttach; the title view, Preferences lookups, network requests and
     * launches all use it, so none may run before attach.
     */
    private Activity mContext;
    private Accounts mAccounts;
    /**
     * Created by initPresenter, which BaseFragment.onCreate calls inside this class's
     * super.onCreate, before the title view is built.
     */
    private MoreContract.Presenter mPresenter;
    /**
     * ActionBar
     */
    private ActionBar mActionBar;
    /**
     * ActionBar自定以标题视图
     */
    private CustomCommonTitleView customCommonTitleView;
    //Banner
    private Banner adBanner;
    private RelativeLayout moreLayout;
    private TextView netDiskText;
    private TextView calandarText;
    private TextView loginWebText;
    private View layFeedbackCenter;
    private View feedbackLayout;
    private TextView totalinfoText;
    private TextView usedinfoText;
    /**
     * 当前用户
     */
    private Account currentAccount;

    /**
     * No arguments bundle is set, so the fragment takes all its state from the host activity and
     * Preferences.
     */
    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    /**
     * 初始化presenter
     */
    @Override
    protected void initPresenter() {
        // 初始化presenter
        mPresenter = new MorePresenter(this);
    }

    public MoreFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // mAccounts is set only when the host is an Accounts activity and stays null otherwise.
        if (mContext instanceof Accounts) {
            mAccounts = (Accounts) mContext;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initPresenter, so mPresenter is ready before onActivityCreated and
        // onStart use it.
        super.onCreate(savedInstanceState);

        // ActionBar相关设置
        mActionBar = getSherlockActivity().getSupportActionBar();
        // The title view is kept in a field so the TabBottomEvent handler can put the same view
        // back on the action bar.
        customCommonTitleView = new CustomCommonTitleView(mContext);
        customCommonTitleView.setTitle(getString(R.string.more));
        mActionBar.setCustomView(customCommonTitleView);

        // Snapshot of the account at creation. The first size request uses it, while the click
        // handlers, updateAccountRelative and the refresh event read the current account again.
        currentAccount = Preferences.getPreferences(mContext).getCurrentAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // initView needs mContext and the resources, so it runs here after attach; it also starts
        // the first feedback-centre request.
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the text views that showMainSizeInfo writes already exist.
        // EventBus registration follows for the same reason: both subscribers touch adBanner and
        // netDiskText.
        mPresenter.getMailSize(mContext, currentAccount);

        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-requests banner data. The presenter answers synchronously through
        // showAdBanner, which resets the images and restarts the banner before auto-play is turned
        // on.
        mPresenter.start();
        adBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();

        // 停止滚动广告
        adBanner.stopAutoPlay();
    }


    @Override
    public void onDestroy() {
        // 取消注册EventBus的引用，哪里注册就在哪里解注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 订阅事件方法Event ThreadMode.MainThread 指示该订阅在主线程执行
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabBottomEvent event) {
        LogUtil.i(TAG, " ------------  onMessageEvent is showing   ------------");

        // Type 3 reinstalls this tab's title view, resumes the banner and re-checks which
        // account-dependent tiles to show; any other type only pauses the banner. Only mActionBar
        // is null-checked, since adBanner exists once registration has happened.
        if (event.getType() == 3) {
            if (mActionBar != null) {
                // 切换到当前视图
                mActionBar.setCustomView(customCommonTitleView);
            }
            adBanner.startAutoPlay();

            updateAccountRelative();
        } else {
            adBanner.stopAutoPlay();
        }
    }

    private void updateAccountRelative() {
        // Reads the current account fresh each time rather than using the onCreate snapshot, so an
        // account switch is reflected in the tiles.
        Account account = Preferences.getPreferences(mContext).getCurrentAccount();
        // GONE rather than INVISIBLE removes the tile from layout, so the remaining tiles close
        // up.
        if (LibCommon.isHaveNetworkDiskAccount(account)) {
            netDiskText.setVisibility(View.VISIBLE);
        } else {
            netDiskText.setVisibility(View.GONE);
        }

        // loginWebText界面元素根据邮箱类型应该重新现实
        // 可能切入企业邮箱则应该显示，如果注销则不应该显示
        if (LibCommon.isOAMailAccount(account)) {
            loginWebText.setVisibility(View.VISIBLE);
        } else {
            loginWebText.setVisibility(View.GONE);
        }
    }

    /**
     * 请求接口，判断意见反馈中心是否可以访问
     *
     * @param currentAccount
     */
    private void getFeedbackCenterAccessInfo(final Account currentAccount) {
        // The success path hops to the UI thread before touching views. A failure is only logged,
        // which leaves the feedback centre hidden as startCheckFeedbackCenterPermission set it.
        InternetUtil.requestGetFeedbackCenterAccessInfo(mContext, currentAccount, new InternetUtil.InternetRequestListener() {
            @Override
            public void requestSucceed(final Object object) {
                LogUtil.w("requestGetFeedbackCenterAccessInfo success:" + object);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result changes nothing; otherwise the value is cast to String and
                        // checked in controlFeedbackCenterAccess.
                        if (object != null) {
                            controlFeedbackCenterAccess((String) object);
                        }
                    }
                });
            }

            @Override
            public void requestFailed() {
                LogUtil.e("requestGetFeedbackCenterAccessInfo failed");
            }
        });
    }

    /**
     * Banner clicks are only logged with the page position; no navigation happens.
     */
    private final OnBannerListener onBannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            LogUtil.i(TAG, "Banner Click " + position);
        }
    };
    //点击处理
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the five clickable views wired in initView, dispatching on view
            // id; any other id reaches default and does nothing.
            switch (v.getId()) {
                case R.id.netDiskText:
                    // Passes the account read at click time, not the onCreate snapshot, so the net
                    // disk opens for whichever account is current.
                    NetDiskActivity.redirectToNetDiskActivity(mContext,
                            Preferences.getPreferences(mContext).getCurrentAccount());
                    break;

                case R.id.calandarText:
                    redirectCalandar(mContext);
                    break;

                case R.id.loginWebText:
                    ScanLoginWebActivity.rediretScanLoginWeb(mContext);
                    break;

                case R.id.feedbackLayout:
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call; NEW_TASK starts it in its own task.
                    Intent it1 = new Intent();
                    // 跳转到电话界面
                    it1.setAction(Intent.ACTION_DIAL);
                    // 设置为新任务
                    it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it1.setData(Uri.parse("tel:4000000000"));
                    startActivity(it1);

                    break;

                case R.id.layFeedbackCenter://意见反馈中心
                    // The URL is built at click time and is an empty string when no account is
                    // current.
                    AdWebViewActivity.actionAdWebViewActivity(mContext,
                            getFeedbackCenterUrl(), true);
                    break;

                default:
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetDiskRefreshEvent event) {
        // The visibility comes from the event itself rather than from LibCommon as in
        // updateAccountRelative.
        if (netDiskText != null) {
            netDiskText.setVisibility(event.isVisiable() ? View.VISIBLE : View.GONE);
        }
        // Re-runs the feedback-centre check and the mail-size request for the current account, so
        // one event refreshes both feedback access and mailbox usage.
        startCheckFeedbackCenterPermission();
        Account account = Preferences.getPreferences(mContext).getCurrentAccount();
        mPresenter.getMailSize(mContext, account);
    }

    private void startCheckFeedbackCenterPermission() {
        // Each call hides layFeedbackCenter until the asynchronous reply says "true", so an
        // account that lost access has the tile hidden again.
        moreLayout.setVisibility(View.VISIBLE);

        // 根据权限处理-->默认设置为不可见
        layFeedbackCenter.setVisibility(View.GONE);

        // 获取当前用户，请求是否有意见反馈中心的访问权限
        Account account = Preferences.getPreferences(mContext).getCurrentAccount();
        getFeedbackCenterAccessInfo(account);
    }

    /**
     * 主页上部分视图
     *
     * @param view 上下文视图
     */
    private void initView(View view) {
        // The ids wired here must match the switch cases in onClickListener, or clicks on that
        // view do nothing.
        netDiskText = (TextView) view.findViewById(R.id.netDiskText);
        netDiskText.setOnClickListener(onClickListener);

        calandarText = (TextView) view.findViewById(R.id.calandarText);
        calandarText.setOnClickListener(onClickListener);

        loginWebText = (TextView) view.findViewById(R.id.loginWebText);
        loginWebText.setOnClickListener(onClickListener);

        layFeedbackCenter = view.findViewById(R.id.layFeedbackCenter);
        layFeedbackCenter.setOnClickListener(onClickListener);

        feedbackLayout = view.findViewById(R.id.feedbackLayout);
        feedbackLayout.setOnClickListener(onClickListener);

        moreLayout = (RelativeLayout) view.findViewById(R.id.moreLayout);
        /************ 计算具体空间大小 ************/
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 减去dimen的三个边和dimen的padding，得到剩余空间大小然后平分
        float layoutWidth = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.more_layout_margin_left) * 3) / 4;

        // layoutWidth comes from integer division before the float conversion. For example, a 1080
        // px screen with a 24 px margin gives (1080 - 72) / 4 = 252. The three tiles and
        // moreLayout each get that width.
        ViewGroup.LayoutParams params = netDiskText.getLayoutParams();
        params.width = (int) layoutWidth;
        netDiskText.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = calandarText.getLayoutParams();
        params1.width = (int) layoutWidth;
        calandarText.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = loginWebText.getLayoutParams();
        params2.width = (int) layoutWidth;
        loginWebText.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = moreLayout.getLayoutParams();
        params3.width = (int) layoutWidth;
        moreLayout.setLayoutParams(params3);

        // Tile visibility is set before the feedback check so the first row already matches the
        // current account.
        updateAccountRelative();

        // 根据实际情况设置宽高
        int offset = getResources().getDimensionPixelOffset(R.dimen.tab_more_img_offset);

        // TextViews是判断“获得文本上下左右的drawable”

        // 网盘
        Drawable netDiskDrawable = netDiskText.getCompoundDrawables()[1];
        // Index 1 of getCompoundDrawables is the top drawable, which the layout must supply.
        // setCompoundDrawables uses the bounds as given, so each icon becomes exactly offset by
        // offset pixels.
        netDiskDrawable.setBounds(0, 0, offset, offset);
        netDiskText.setCompoundDrawables(null, netDiskDrawable, null, null);

        // 日历
        Drawable calandarDrawable = calandarText.getCompoundDrawables()[1];
        calandarDrawable.setBounds(0, 0, offset, offset);
        calandarText.setCompoundDrawables(null, calandarDrawable, null, null);


        // 扫码登录网页版
        Drawable loginWebDrawable = loginWebText.getCompoundDrawables()[1];
        loginWebDrawable.setBounds(0, 0, offset, offset);
        // 设置上下左右drawable
        loginWebText.setCompoundDrawables(null, loginWebDrawable, null, null);

        // 根据权限处理
        startCheckFeedbackCenterPermission();

        // These views are only written by showMainSizeInfo, after onActivityCreated triggers the
        // size request.
        totalinfoText = (TextView) view.findViewById(R.id.totalinfoText);
        usedinfoText = (TextView) view.findViewById(R.id.usedinfoText);

        // 自定义Banner
        adBanner = (Banner) view.findViewById(R.id.adBanner);
        // SimpleImageloader renders each page; pages turn every 4000 ms with the DepthPage
        // transition.
        adBanner.setImageLoader(new SimpleImageloader());

        //设置动画时间
        adBanner.setDelayTime(4000);
        adBanner.setBannerAnimation(Transformer.DepthPage);

        adBanner.setOnBannerListener(onBannerListener);

        /** 计算banner的具体高度 **/
        ViewGroup.LayoutParams paramsBanner = adBanner.getLayoutParams();
        // Height is width * 179 / 375 in integer math; for example, 1080 px wide gives 193320 /
        // 375 = 515 px, so the banner keeps one aspect ratio on any screen width.
        int bannerWidth = getResources().getDisplayMetrics().widthPixels;
        //  设置banner的高度
        int bannerHeight = bannerWidth * 179 / 375;
        //  重新设置banner高度
        paramsBanner.height = bannerHeight;
        adBanner.setLayoutParams(paramsBanner);
    }

    @Override
    public void showAdBanner(List<String> mListImgsData) {
        // The banner is given one bundled drawable resource, then start() rebuilds its pages; this
        // repeats on every onStart.
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.banner);
        adBanner.setImages(images);

        adBanner.start();
    }

    @Override
    public void showMainSizeInfo(String totalSize, String usedSize) {
        // The label is prefixed to the used size, which already ends in "/" from the presenter,
        // while the total goes into its own view.
        String txt = mContext.getResources().getString(R.string.mailsize);

        usedinfoText.setText(txt + usedSize);
        totalinfoText.setText(totalSize);
    }

    /**
     * 获取意见反馈中心URL
     *
     * @return
     */
    private String getFeedbackCenterUrl() {
        String targetUrl;
        Account currentAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        // With no current account, an empty URL is returned and still passed to AdWebViewActivity.
        if (currentAccount == null) {
            LogUtil.e("当前账号为空");
            targetUrl = "";
        } else {
            String currentAccountEmail = currentAccount.getEmail();
            String sid = LibCommon.buildHttpSid(mContext, currentAccountEmail);
            String rmKey = LibCommon.buildHttpCookieValue(mContext, currentAccountEmail);
            // Joins the ContactServer base for the account, sid and rmkey values derived from the
            // account's email, and a trailing "/#/feedback".
            targetUrl = ContactServer.getFeedbackCenterAccessPermissionUrl(currentAccount)
                    + "sid="
                    + sid
                    + "&rmkey="
                    + rmKey
                    + "/#/feedback";
            LogUtil.i("feedbackUrl built");
        }

        return targetUrl;
    }


    /**
     * 控制意见反馈中心展示与隐藏
     *
     * @param isShowFeedbackCenter
     */
    private void controlFeedbackCenterAccess(String isShowFeedbackCenter) {
        // Only a case-insensitive "true" shows the tile; any other value leaves it hidden as reset
        // by startCheckFeedbackCenterPermission.
        if ("true".equalsIgnoreCase(isShowFeedbackCenter)) {
            layFeedbackCenter.setVisibility(View.VISIBLE);
        }
    }


    private void redirectCalandar(final Activity activity) {
        CalThemeManager mgr = CalThemeManager.getInstance(activity);
        mgr.getCalTheme();
        //根据当前皮肤设置日历主题
        CalThemeManager.CalTheme theme;
        // The calendar theme follows the app skin: PURPLE only for the purple style, DEFAULT for
        // every other skin.
        if (Common.THEME_COLOR == R.style.theme_purple) {
            theme = CalThemeManager.CalTheme.PURPLE;
        } else {
            theme = CalThemeManager.CalTheme.DEFAULT;
        }
        mgr.setCalTheme(theme);
        // Needs a current account. Credentials are set before the calendar starts.
        Account account = Preferences.getPreferences(mContext).getCurrentAccount();
        // Without an account, it returns after the theme is set but before credentials or launch,
        // so the tap opens nothing.
        if (account == null) {
            LogUtil.e("当前账号为空");
            return;
        }
        Common.setCalendarSDKCredentials(mContext, account.getEmail());

        Intent i = new Intent(activity, CalMainActivity.class);
        // isOA is added only for the OA mail type. Request code 200 goes to the host activity's
        // onActivityResult, because the activity, not the fragment, starts the calendar.
        if (LibCommon.isOAMailType()) {
            i.putExtra("isOA", true);
        }
        activity.startActivityForResult(i, 200);
        // The slide transition is applied right after the launch so it affects this calendar
        // start.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
    }
}
