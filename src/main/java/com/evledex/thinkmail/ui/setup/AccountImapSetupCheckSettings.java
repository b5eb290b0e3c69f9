/*
 * Runs an account's server checks on a background thread while the main thread shows an
 * indeterminate progress screen. check() tests incoming, then outgoing, as requested. Every
 * message update and the final finish go back through mHandler to the main thread. Cancel and
 * destroy only set mCanceled, which the worker reads between steps. A cancel that arrives before
 * all checks are done ends with RESULT_CANCELED, unless the running step fails.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.AuthenticationFailedException;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.Transport;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

/**
 * Checks an IMAP/SMTP account's servers: logs in to the incoming (IMAP) server and/or opens the
 * outgoing (SMTP) one. The caller gets RESULT_OK when every requested check passed, otherwise
 * ACTIVITY_FINISH_RESULT with a toast saying why.
 */
public class AccountImapSetupCheckSettings extends Activity implements View.OnClickListener {
    protected static final String EXTRA_ACCOUNT = "account";
    protected static final String EXTRA_CHECK_INCOMING = "checkIncoming";
    protected static final String EXTRA_CHECK_OUTGOING = "checkOutgoing";

    /**
     * Request code that actionCheckSettings starts with; callers match it in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE = 1;
    /**
     * Returned after a failed check, so the caller can tell a failure apart from RESULT_CANCELED.
     */
    public static final int ACTIVITY_FINISH_RESULT = 5;

    /**
     * Created during construction on the main thread, so the runnables posted from the worker run
     * on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private Account mAccount;
    private TextView mMessageView;
    private ProgressBar mProgressBar;
    private boolean mCheckIncoming;
    private boolean mCheckOutgoing;
    /**
     * volatile because the worker thread reads it while the UI thread writes it on cancel or
     * destroy.
     */
    private volatile boolean mCanceled;
    /**
     * Read and written only on the main thread, in onDestroy and in posted runnables, so it needs
     * no volatile.
     */
    private boolean mDestroyed;

    /**
     * Starts the check for result with ACTIVITY_REQUEST_CODE; the account is registered first so
     * that the screen can load it by uuid even when it is not saved yet.
     */
    public static void actionCheckSettings(Activity context, Account account,
            boolean checkIncoming, boolean checkOutgoing) {
        Intent i = new Intent(context, AccountImapSetupCheckSettings.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        i.putExtra(EXTRA_CHECK_INCOMING, checkIncoming);
        i.putExtra(EXTRA_CHECK_OUTGOING, checkOutgoing);
        account.saveRegister(Preferences.getPreferences(context));
        context.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always the blue theme here, regardless of Common.THEME_COLOR.
        setTheme(R.style.theme_blue);
        setContentView(R.layout.account_setup_check_settings);
        getWindow().setBackgroundDrawableResource(R.drawable.wholebg);
        mMessageView = (TextView) findViewById(R.id.progress_message);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_main);
        findViewById(R.id.cancel).setOnClickListener(this);
        mProgressBar.setIndeterminate(true);

        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        if (mAccount == null) {
            // Falls back to the copy written by saveRegister, for an account not yet in the saved
            // list.
            mAccount = Account.getRegister(Preferences.getPreferences(this), accountUuid);
        }
        mCheckIncoming = getIntent().getBooleanExtra(EXTRA_CHECK_INCOMING, false);
        mCheckOutgoing = getIntent().getBooleanExtra(EXTRA_CHECK_OUTGOING, false);

        // Network checks run off the main thread. No reference to the thread is kept, so mCanceled
        // is the only way to affect it.
        new Thread("AccountImapSetupCheckSettings") {
            @Override
            public void run() {
                check();
            }
        }.start();
    }

    private void check() {
        try {
            // Each step tests mCanceled first. Example: both checks requested and cancel pressed
            // during the IMAP login. The login finishes, outgoing is skipped, and the result is
            // RESULT_CANCELED.
            if (mCheckIncoming && !mCanceled) {
                setMessage(R.string.account_setup_check_settings_check_incoming_msg);
                // A cached store would keep the old server settings after they were edited.
                Store.removeRemoteInstance(mAccount);
                Store.getRemoteInstance(mAccount).checkSettings();
            }
            if (mCheckOutgoing && !mCanceled) {
                setMessage(R.string.account_setup_check_settings_check_outgoing_msg);
                Transport transport = Transport.getInstance(mAccount);
                try {
                    // close runs in finally, so even a failed open is followed by close, and the
                    // open error still reaches the catches below.
                    transport.open();
                } finally {
                    transport.close();
                }
            }
            // Checks that were not requested count as passed, so with both flags false the result
            // is RESULT_OK at once.
            finishWith(mCanceled ? RESULT_CANCELED : RESULT_OK, null);
        } catch (AuthenticationFailedException afe) {
            // Authentication failures use the auth message format and other mail errors use the
            // server format; each is filled with the exception's message.
            LogUtil.e("ThinkMail", "Error while testing settings", afe);
            finishWith(ACTIVITY_FINISH_RESULT,
                    getString(R.string.account_setup_failed_dlg_auth_message_fmt, afe.getMessage()));
        } catch (MessagingException me) {
            LogUtil.e("ThinkMail", "Error while testing settings", me);
            finishWith(ACTIVITY_FINISH_RESULT,
                    getString(R.string.account_setup_failed_dlg_server_message_fmt, me.getMessage()));
        }
    }

    private void finishWith(final int resultCode, final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The activity may already be destroyed when this runs; the toast, result and
                // finish are then all skipped.
                if (mDestroyed) {
                    return;
                }
                if (error != null) {
                    UICommon.showShortToast(TipType.warn, error, 0);
                }
                // setResult comes before finish so that the caller receives this code.
                setResult(resultCode);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    private void setMessage(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                // Skipped after destroy, so a late post from the worker never touches a dead view.
                mMessageView.setText(getString(resId));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // Also marks the check as canceled, so a still-running worker skips its remaining steps,
        // and the mDestroyed check drops its posted finish.
        mCanceled = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The running step is not interrupted; the steps after it are skipped.
                mCanceled = true;
                // The screen stays open with this message until the worker's current step ends. It
                // then finishes with RESULT_CANCELED, or with an error if that step failed.
                setMessage(R.string.account_setup_check_settings_canceling_msg);
                break;
        }
    }
}
