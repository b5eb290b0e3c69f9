/*
 * Home screen with four entries: mail, contacts, calendar and settings. If there is no current
 * account, onCreate opens login and finishes. Otherwise it wires the four views to onClick and
 * shows the account address in the action bar. Contacts and calendar open only for server types
 * accepted by LibCommon, and other modules' screens are started by class name through start. Back
 * sends the task to the background instead of closing the screen.
 */
package com.evledex.thinkmail.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

/**
 * OA 首页 ("大厅"): 邮件, 通讯录, 日程, 设置四个入口; 左侧菜单 (hall_left_*) 在各页面中
 * 返回这里。
 */
public class Halls extends ThinkMailBaseActivity implements View.OnClickListener {

    /**
     * 其它模块的页面按类名启动 (它们的启动参数见各自的 action 方法), 大厅不依赖它们的代码
     */
    private static final String CONTACT_ACTIVITY = "com.evledex.thinkmail.ui.contact.ContactUserActivity";
    /**
     * Because these are strings, a class absent from the app fails only at launch, with
     * ActivityNotFoundException, which start turns into a toast.
     */
    private static final String CALENDAR_ACTIVITY = "cn.evledex.calendar.CalMainActivity";
    private static final String SETTING_ACTIVITY = "com.evledex.thinkmail.ui.setting.AccountSettingInfo";

    /**
     * Set once in onCreate and non-null in every click handler, because onCreate returns before
     * wiring the listeners when no account exists.
     */
    private Account mAccount;

    public static void actionHalls(Context context) {
        Intent intent = new Intent(context, Halls.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing hall forward and closes the screens above
        // it, instead of stacking a second hall.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(this).getCurrentAccount();
        if (mAccount == null) {
            LoginActivity.actionNewLoginAccount(this);
            // The return after finish skips the layout and view lookups on a screen that is
            // already closing.
            finish();
            return;
        }
        setContentView(R.layout.halls);
        findViewById(R.id.hall_mail).setOnClickListener(this);
        findViewById(R.id.hall_contact).setOnClickListener(this);
        findViewById(R.id.hall_calendar).setOnClickListener(this);
        findViewById(R.id.hall_setting).setOnClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        CustomActionbarView titleView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
        titleView.setTitle(mAccount.getEmail());
        titleView.setHomeDrawable(Common.getDrawable(R.drawable.ic_actionbar_home_selector,
                R.drawable.ic_actionbar_home_selector_purple));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hall_mail:
            Accounts.actionAccounts(this);
            break;
        case R.id.hall_contact:
            // Only these servers have an address book.
            if (LibCommon.is139Server(mAccount) || LibCommon.isEvledexMail(mAccount)
                    || LibCommon.isOurHttpServer(mAccount)) {
                Intent contact = new Intent().setClassName(this, CONTACT_ACTIVITY);
                // The contacts screen receives the account address under the key "host_address".
                contact.putExtra("host_address", mAccount.getEmail());
                start(contact);
            } else {
                UICommon.showShortToast(TipType.info, R.string.halls_not_supported, 0);
            }
            break;
        case R.id.hall_calendar:
            // The calendar accepts fewer server types than contacts: the isEvledexMail check is
            // not part of this test.
            if (LibCommon.is139Server(mAccount) || LibCommon.isOurHttpServer(mAccount)) {
                // Calendar credentials are set from the account address before the calendar screen
                // is started.
                Common.setCalendarSDKCredentials(this, mAccount.getEmail());
                Intent calendar = new Intent().setClassName(this, CALENDAR_ACTIVITY);
                calendar.putExtra("isOA", true);
                start(calendar);
            } else {
                UICommon.showShortToast(TipType.info, R.string.halls_not_supported, 0);
            }
            break;
        case R.id.hall_setting:
            start(new Intent().setClassName(this, SETTING_ACTIVITY));
            break;
        default:
            break;
        }
    }

    private void start(Intent intent) {
        try {
            startActivity(intent);
            // The slide transition is applied only after startActivity returns normally; when the
            // activity is missing, the error toast is shown instead.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
        } catch (ActivityNotFoundException e) {
            UICommon.showShortToast(TipType.error, R.string.halls_not_supported, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background, so the hall stays on the
        // stack and shows again when the app returns.
        moveTaskToBack(true);
    }
}
