package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.library.util.PackageUtil;

import com.actionbarsherlock.app.SherlockFragment;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.RevocationPop;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is its own listener for the bottom bar buttons and for ShowThreadView's callbacks,
 * which report the selected message, the selected index and scroll changes. The send button uses
 * the separate mOnClickListener instead.
 */
@SuppressLint("NewApi") public class ShowThreadMsgFragment1 extends SherlockFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        ShowThreadView.OnClickCallBack {

    public static String TAG = "ShowThreadMsgFragment1";
    private TextView deleteBtn, moreBtn, replyBtn, transponBtn, moveBtn, callbackBtn;
    private ShowThreadView mShowThreadView;
    private Account mAccount;
    private IMessagingController mMessagingController;
    private ExecutorService mHttpThreadExecutor = null;
    /**
     * True only while every loaded message carries FLAGGED. onCreate and the content observer
     * recompute it, and the no-argument trigleFlageBtn writes its negation, so a stale value leads
     * to a wrong toggle.
     */
    private boolean isThreadFlagged = false;
    /**
     * The message ShowThreadView last reported through onSendItemMsg. It stays null until the
     * first report. onClick and onScrollChangedBack act on it, and several of their branches
     * dereference it without checking for null.
     */
    private Message msgItem;
    /**
     * Holds the position last reported by onSendItemIndex.
     */
    private int indexView;
    public RefreshFlagListener refreshFlagListener;

    /**
     * Returns the list stored by doMove or by the move button, or null if neither has run yet.
     */
    public ArrayList<Message> getToMoveMessagees() {
        return mToMoveMessagees;
    }

    public void setToMoveMessagees(ArrayList<Message> messageArrayList) {
        this.mToMoveMessagees = messageArrayList;
    }

    /**
     * Last list handed to the move handler, from doMove or the move button.
     */
    private ArrayList<Message> mToMoveMessagees;

    public void setRefreshFlagListener(RefreshFlagListener refreshFlagListener) {
        this.refreshFlagListener = refreshFlagListener;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Read from the "prefrence" argument in both modes. It supplies the account uuid, the folder
     * name, the uid and the message and thread ids used for loading, observing and flagging.
     */
    private MessageReference messageRefrence;
    /**
     * The messages in view, in store order. In single-message mode the array has exactly one
     * entry, and that entry can be null. The content observer replaces the array, and
     * getAllMessage hands the same array to doMove, doDelete and doSetReminder.
     */
    private Message[] mThreadMesssages;
    private Context mContext;
    /**
     * Set only from the "foldername" argument of the single-message factory. initView compares it
     * with the trash and sent folder names, and onDelete compares it with the internal outbox
     * name.
     */
    private String mFolderName;
    /**
     * Set to true at the start of onCreate and back to false before onCreate posts the data.
     */
    private boolean isFirstIn = false;
    /**
     * The thread id as a string. It is parsed with Long.valueOf at each query, so a non-numeric
     * value throws NumberFormatException there. In single-message mode the observer overwrites it
     * with the message's root id.
     */
    private String threadId;
    /**
     * Fixed in onCreate from the "showThread" argument, which defaults to false when absent. It
     * selects thread or single-message loading, the observer branch and the flag-toggle path.
     */
    private boolean isShowThread;
    LinearLayout replayView;
    private EditText mInputEditText;
    private TextView mSendBtn;
    /**
     * The floating action bar. hideButtonAll and onScrollChangedBack switch its visibility as the
     * content scrolls.
     */
    public LinearLayout buttonAll;

    /**
     * Stays null until onCreate sets it. onResume registers the observer only when it is non-null.
     */
    Uri uri = null;
    /**
     * Watches the local store so the screen follows flag, delete and move changes made elsewhere.
     * The Handler is created when the fragment is constructed, so onChange runs on that thread's
     * looper and may touch views directly. Every failure inside, including a detached activity, is
     * swallowed by the outer catch.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            try {
                // Thread mode: the whole thread is queried again, limited to the folder held in
                // the message reference.
                if (isShowThread) {

                    try {
                        // A non-numeric threadId throws NumberFormatException here. That case and
                        // a store failure are caught just below, so the screen keeps its previous
                        // state.
                        Message[] messages = mAccount.getLocalStore()
                                .getMessagesInThread(Long.valueOf(threadId), messageRefrence.folderName);

                        // Same rule as in onCreate: a single unflagged message clears the thread
                        // flag, and an empty result leaves it true.
                        isThreadFlagged = true;
                        for (Message message : messages) {
                            if (!message.isSet(Flag.FLAGGED)) {
                                isThreadFlagged = false;
                                break;
                            }
                        }

                        boolean shouldRefreshAllData = false;
                        // This compares with the old array, so it must run before mThreadMesssages
                        // is replaced below. Only a change in message count leads to a full
                        // rebuild of the thread view.
                        if (messages.length != mThreadMesssages.length) {
                            shouldRefreshAllData = true;
                        }
                        // The flag button is refreshed on every change, even when the thread view
                        // is not rebuilt afterwards.
                        mShowThreadView.refreshFlagBtnState(messages);
                        mThreadMesssages = new Message[messages.length];
                        // Like onCreate, this copies the store order as is. A store result of
                        // [a, b, c] is kept as [a, b, c].
                        for (int i = 0; i < messages.length; i++) {
                            mThreadMesssages[i] = messages[i];
                        }
                        if (messages.length != 0) {
                            // A full rebuild happens only when the count changed and the reference
                            // points at INBOX. Otherwise only the flag button is refreshed. The
                            // last array element is passed as the current message.
                            if (shouldRefreshAllData && messageRefrence.folderName.equals("INBOX")) {
                                // mFolderName is null in thread mode, so the rebuilt view gets the
                                // same folder argument that onCreate gave it.
                                mShowThreadView.setData(mAccount, isShowThread, threadId,
                                        mThreadMesssages, mThreadMesssages[mThreadMesssages.length - 1],
                                        ShowThreadMsgFragment1.this, mFolderName);
                            }
                        } else {
                            // The thread no longer has any messages in this folder, for example
                            // after all of them were deleted or moved, so the screen is closed.
                            getActivity().onBackPressed();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Single-message mode: the message is looked up again by uid in the
                    // reference's folder.
                    try {
                        Message msg = mAccount.getLocalStore().getFolder(messageRefrence.folderName).getMessage(
                                messageRefrence.uid);
                        // A null result means the message is no longer in that folder, for example
                        // after a delete or a move, so the screen is closed.
                        if (msg == null) {
                            ShowThreadMsgFragment1.this.getActivity().onBackPressed();
                        } else {
                            // The thread and flag refresh below runs only for local-store
                            // messages. For any other kind of message the screen is left as it is.
                            if (msg instanceof LocalStore.LocalMessage) {
                                LocalStore.HttpMimeMessage m = (LocalStore.HttpMimeMessage) msg;
                                // The thread id is replaced by the message's root id, so later
                                // thread queries in this callback use the root.
                                threadId = String.valueOf(m.getRootId());
                                // The thread of the root message is loaded so ShowThreadView can
                                // refresh its flag button. After that, the fields are reset to the
                                // single message.
                                Message[] messages = mAccount.getLocalStore()
                                        .getMessagesInThread(Long.valueOf(threadId), messageRefrence.folderName);
                                isThreadFlagged = true;
                                for (Message message : messages) {
                                    if (!message.isSet(Flag.FLAGGED)) {
                                        isThreadFlagged = false;
                                        break;
                                    }
                                }
                                if (messages.length != mThreadMesssages.length) {

                                }
                                mShowThreadView.refreshFlagBtnState(messages);
                                if (msg == null) {
                                    ShowThreadMsgFragment1.this.getActivity().onBackPressed();
                                } else {
                                    // In single-message mode the array and the flag state are
                                    // finally taken from this one message alone. The flag state
                                    // overrides the thread-wide value computed just above.
                                    Message[] message = {msg};
                                    mThreadMesssages = message;
                                    isThreadFlagged = msg.isSet(Flag.FLAGGED);
                                    mShowThreadView.refreshFlagBtnState(message);
                                }
                            }
                        }

                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
            }

            super.onChange(selfChange);
        }

    };
    public LinearLayout callbackContent;

    /**
     * Builds a fragment that shows a whole thread. No folder name is stored, so mFolderName stays
     * null in this mode.
     */
    public static ShowThreadMsgFragment1 newThreadInstance(String threadId,
            MessageReference prefrence, int currentThreadPage) {
        // Only the arguments are set here. All loading waits for onCreate, where the arguments are
        // read back under the same keys.
        ShowThreadMsgFragment1 threadMsgFragment = new ShowThreadMsgFragment1();
        Bundle args = new Bundle();
        args.putBoolean("showThread", true);
        args.putString("threadId", threadId);
        args.putParcelable("prefrence", prefrence);
        args.putInt("currentThreadPage", currentThreadPage);
        threadMsgFragment.setArguments(args);
        Log.i("ShowThreadMsgFragment1", threadMsgFragment.toString());
        return threadMsgFragment;
    }

    /**
     * Builds a fragment for one message in the named folder. The "showThread" argument false
     * switches onCreate to single-message loading.
     */
    public static ShowThreadMsgFragment1 newSingMessageInstance(MessageReference preference,
            String foldername) {
        ShowThreadMsgFragment1 threadMsgFragment = new ShowThreadMsgFragment1();
        Bundle args = new Bundle();
        args.putBoolean("showThread", false);
        args.putString("foldername", foldername);
        args.putParcelable("prefrence", preference);
        threadMsgFragment.setArguments(args);
        Log.i("ShowThreadMsgFragment1", threadMsgFragment.toString());
        return threadMsgFragment;
    }

    /**
     * Receives onMoveMessage from doMove and from the move button. Neither checks it for null, so
     * it must be set before a move is started.
     */
    ShowThreadFragmentListener mFragmentListener;
    /**
     * The themed inflater made in onCreateView. It is kept in a field after the view has been
     * inflated.
     */
    LayoutInflater mLayoutInflater;
    /**
     * In thread mode this holds the first message's subject, or a string resource when the thread
     * is empty. Single-message mode never sets it.
     */
    String mSubject;

    public void setShowThreadFragmentListener(
            ShowThreadFragmentListener showThreadFragmentListener) {
        this.mFragmentListener = showThreadFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflater is wrapped in the message-view theme, so this screen's views take that
        // theme rather than the host activity's.
        mLayoutInflater = (LayoutInflater) new ContextThemeWrapper(
                inflater.getContext(),
                ThinkMailSDKManager
                        .getThinkMailThemeResourceId(ThinkMailSDKManager.getThinkMailMessageViewTheme()))
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = mLayoutInflater.inflate(R.layout.show_thread_1, container, false);
        // initView dereferences mAccount at once, so onCreate must already have loaded the
        // account. The view fields are set here, before the task that onCreate posted runs
        // setData.
        initView(view);

        // Quick reply is offered only when a whole thread is shown.
        if (!isShowThread && replayView != null) {
            replayView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is captured from the activity; the single-message branch loads nothing when it
        // is null.
        mContext = getActivity();
        // mContext is captured before super.onCreate. In thread mode it goes straight into
        // Preferences.getPreferences.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        isFirstIn = true;
        // Missing arguments read as false, which means single-message mode.
        isShowThread = args.getBoolean("showThread");
        mFolderName = args.getString("foldername");
        // Argument keys must match those written by newThreadInstance and newSingMessageInstance.
        // "prefrence" is the key both sides use.
        if (isShowThread) {
            threadId = args.getString("threadId");
            messageRefrence = args.getParcelable("prefrence");
            // The thread URI has the form account/<uuid>/thread/<threadId>. It is replaced further
            // down by the account-wide messages URI.
            uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" +
                    messageRefrence.accountUuid + "/thread/" + threadId);
            Preferences preferences = Preferences.getPreferences(mContext);
            // The account is looked up by the uuid from the reference. Later calls, such as
            // initView, depend on it being found.
            mAccount = preferences.getAccount(messageRefrence.accountUuid);
            // One messaging controller is created per fragment for this account. Flagging,
            // deleting and meeting-status calls all go through it.
            mMessagingController = IMessagingControllerFactory
                    .create(mAccount, ThinkMailSDKManager.instance.getApplication());
            // A non-numeric threadId or a store failure is only printed, and mThreadMesssages then
            // stays unset.
            try {
                Message[] messages = mAccount.getLocalStore()
                        .getMessagesInThread(Long.valueOf(threadId), messageRefrence.folderName);
                // The store result is copied element by element into a new array owned by this
                // fragment. The loop also logs the recall flag of every message of the HTTP type.
                mThreadMesssages = new Message[messages.length];
                isThreadFlagged = true;
                for (int i = 0; i < messages.length; i++) {
                    mThreadMesssages[i] = messages[i];
                    if (messages[i] instanceof LocalStore.HttpMimeMessage) {
                        LocalStore.HttpMimeMessage message = (LocalStore.HttpMimeMessage) messages[i];
                        LogUtil.e(
                                "callbackFlag=" + message.getHttpFlags().getRecallok());
                    }
                }

                // The thread counts as flagged only if every message carries FLAGGED. An empty
                // thread stays flagged because the loop never clears it.
                isThreadFlagged = true;
                for (Message message : mThreadMesssages) {
                    if (!message.isSet(Flag.FLAGGED)) {
                        isThreadFlagged = false;
                        break;
                    }
                }

                // An empty thread gets its subject from a string resource instead of from a
                // message.
                if (mThreadMesssages == null || mThreadMesssages.length == 0) {
                    mSubject = getString(R.string.abbrev_bytes);
                } else {
                    mSubject = mThreadMesssages[0].getSubject();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        } else {
            // Single-message mode reads the same reference key. Its account lookup, URI and
            // controller depend on mContext being non-null.
            messageRefrence = args.getParcelable("prefrence");
            // With no activity yet, mAccount, the controller and the message array all stay unset.
            // The account-wide URI is still built after this block, from the reference alone.
            if (null != mContext) {
                Preferences preferences = Preferences.getPreferences(mContext);
                mAccount = preferences.getAccount(messageRefrence.accountUuid);
                uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" +
                        messageRefrence.accountUuid + "/messages");
                mMessagingController = IMessagingControllerFactory
                        .create(mAccount, ThinkMailSDKManager.instance.getApplication());
                try {
                    Message msg = null;
                    // With no folder name the screen is closed and a toast is shown. msg stays
                    // null and the array below holds a single null entry.
                    if (messageRefrence.folderName == null) {
                        // The screen is closed from inside onCreate, and loading carries on with
                        // msg still null.
                        getActivity().onBackPressed();
                        UICommon.showToast("暂不支持", TipType.info, Toast.LENGTH_SHORT, 0);
                    } else {
                        LocalStore.LocalFolder localFolder = mAccount.getLocalStore()
                                .getFolder(messageRefrence.folderName);
                        // The folder is opened for read and write, and the envelope is fetched
                        // before closing, so subject, recipients and flags are loaded for the
                        // detail view.
                        localFolder.open(Folder.OpenMode.READ_WRITE);

                        // The message is looked up by the reference's uid. Its type decides
                        // whether the recall flag is logged just below.
                        msg = localFolder.getMessage(messageRefrence.uid);

                        if (msg instanceof LocalStore.HttpMimeMessage) {
                            LocalStore.HttpMimeMessage message = (LocalStore.HttpMimeMessage) msg;
                            LogUtil.e(
                                    "callbackFlag=" + message.getHttpFlags().getRecallok());
                        }

                        FetchProfile fp = new FetchProfile();
                        fp.add(FetchProfile.Item.ENVELOPE);
                        localFolder.fetch(new Message[]{msg}, fp, null);
                        // The folder is closed right after the fetch. The loaded message object
                        // keeps the fields that were just fetched.
                        localFolder.close();
                    }

                    // Every path through this try block ends with a one-element array. The entry
                    // is null when the folder name was missing.
                    mThreadMesssages = new Message[1];
                    mThreadMesssages[0] = msg;
                    isThreadFlagged = true;
                    // Writes the loaded message to the event log file, so a null load can be
                    // traced afterwards.
                    EvtLogUtil.writeLogToFile("[ShowThreadMsgFragment1]onCreate", "", "msg:" + msg);
                    for (Message message : mThreadMesssages) {
                        // Skips the null entry left when no message could be loaded. In that case
                        // the flag state stays true.
                        if (null != message) {
                            if (!message.isSet(Flag.FLAGGED)) {
                                isThreadFlagged = false;
                                break;
                            }
                        }
                    }
                } catch (MessagingException e) {
                }
            }
        }
        // This runs in both modes and replaces the thread URI set earlier. The observer registered
        // in onResume therefore always watches all messages of the account, and any change in the
        // account triggers onChange.
        uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" +
                messageRefrence.accountUuid + "/messages");
        try {
            // isFirstIn is only reset here. Nothing else in this class branches on it.
            if (isFirstIn) {
                isFirstIn = false;
            }
            // Posted rather than run directly because onCreate runs before onCreateView.
            // mShowThreadView is only assigned in initView, and the posted task runs after the
            // current main-thread pass. The last array element is handed over as the message to
            // show.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mThreadMesssages is left unset if loading above failed, and it holds one
                    // null entry when the folder name was missing.
                    if (mThreadMesssages != null && mThreadMesssages.length != 0) {//生成邮件详情页面
                        // In single-message mode threadId is still null at this point, so setData
                        // gets a null thread id together with the one-message array.
                        mShowThreadView.setData(mAccount, isShowThread, threadId,
                                mThreadMesssages, mThreadMesssages[mThreadMesssages.length - 1],
                                ShowThreadMsgFragment1.this, mFolderName);
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Returns the field itself, not a copy, so callers see later replacements made by the observer
     * only if they call again. The result is null when onCreate could not load anything.
     */
    public Message[] getAllMessage() {
        Message[] messages = null;
        try {
            messages = mThreadMesssages;
        } catch (Exception e) {
        }
        return messages;
    }

    @Override
    public void onResume() {
        // Registered only while resumed, so store changes made while paused are not delivered.
        // With no URI nothing is registered.
        super.onResume();
        // notifyForDescendants is false, so the observer is tied to this URI rather than to every
        // path below it.
        if (uri != null) {
            mContext.getContentResolver()
                    .registerContentObserver(uri, false, mContentObserver);
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so no store callbacks reach the views while the fragment is paused.
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        super.onPause();
    }

    /**
     * An empty list cannot be moved or copied. Account capability is checked once, on the first
     * message. Each message is then checked, and the first one that cannot be handled shows a
     * toast and stops the check.
     */
    private boolean checkCopyOrMovePossible(final List<Message> messages,
            final SlideMessageListFragment.FolderOperation operation) {

        if (messages.size() == 0) {
            return false;
        }

        boolean first = true;
        for (Message message : messages) {

            if (first) {
                first = false;

                // Only the first message's account is tested for the capability. All the messages
                // are assumed to belong to that account.
                final Account account = message.getFolder().getAccount();
                if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !mMessagingController
                        .isMoveCapable(account)) || (operation == SlideMessageListFragment.FolderOperation.COPY && !mMessagingController
                        .isCopyCapable(account))) {
                    return false;
                }
            }

            // Any operation other than MOVE or COPY passes both tests, so a non-empty list returns
            // true for it.
            if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !mMessagingController
                    .isMoveCapable(message))
                    || (operation == SlideMessageListFragment.FolderOperation.COPY && !mMessagingController
                    .isCopyCapable(message))) {

                UICommon.showLongToast(TipType.warn,
                        mContext.getString(R.string.move_copy_cannot_copy_unsynced_message), 0);
                return false;
            }
        }

        return true;
    }


    /**
     * Uses the given field's own window token, so the keyboard closes even after the field has
     * given up focus. mOnClickListener relies on this because it clears focus first.
     */
    private void closeInputMethod(EditText edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike GONE. On devices whose model name
     * contains "M3" or "MX3" the bar stays hidden even when asked to show.
     */
    public void hideButtonAll(boolean isGone) {
        // INVISIBLE when isGone is true. When asked to show, the bar becomes VISIBLE except on the
        // device models listed below.
        if (isGone) {
            buttonAll.setVisibility(View.INVISIBLE);
        } else {
            buttonAll.setVisibility(View.VISIBLE);
            // The two substrings are tested separately because "MX3" does not contain "M3". A
            // model such as "MX3 Pro" matches the second test.
            if (Build.MODEL.indexOf("M3") != -1 || Build.MODEL.indexOf("MX3") != -1) {
                buttonAll.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void initView(View view) {
        // The ids must match the show_thread_1 layout. Any missing view makes a findViewById
        // result null and the setOnClickListener after it throw.
        buttonAll = (LinearLayout) view.findViewById(R.id.meun_id);
        deleteBtn = (TextView) view.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        // The delete label depends on whether the current folder is the trash folder. In thread
        // mode the folder name is null, so the normal label is used and the recall row below stays
        // hidden.
        deleteBtn.setText(
                mAccount.getTrashFolderName().equals(mFolderName) ? R.string.delete_complete_suc
                        : R.string.delete_suc);
        // The move, more, reply and forward buttons all share the fragment's onClick, which
        // switches on the view id.
        moveBtn = (TextView) view.findViewById(R.id.move_btn);
        moveBtn.setOnClickListener(this);
        moreBtn = (TextView) view.findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(this);
        replyBtn = (TextView) view.findViewById(R.id.reply_btn);
        replyBtn.setOnClickListener(this);
        transponBtn = (TextView) view.findViewById(R.id.transpon_btn);
        transponBtn.setOnClickListener(this);

        // The recall button is wired like the others. Its row's visibility is set just below.
        callbackBtn = (TextView) view.findViewById(R.id.callback_btn);
        callbackBtn.setOnClickListener(this);
        callbackContent = (LinearLayout) view.findViewById(R.id.callback_content);
        // The recall row is shown only when viewing the account's sent folder.
        callbackContent.setVisibility(
                mAccount.getSentFolderName().equals(mFolderName) ? View.VISIBLE : View.GONE);

        // The quick-reply area. onCreateView hides it after this method returns when a single
        // message is shown.
        replayView = (LinearLayout) view.findViewById(R.id.replayView);
        mInputEditText = (EditText) view.findViewById(R.id.inputEditText);
        // The watcher turns the send button on and off as the user types. Until the first edit,
        // the button keeps whatever state the layout gives it.
        mInputEditText.addTextChangedListener(mInputTextWatcher);
        mSendBtn = (TextView) view.findViewById(R.id.sendBtn);

        // ShowThreadView is found under the scrollView id. Every later call to mShowThreadView,
        // including the posted setData, depends on this assignment.
        mShowThreadView = (ShowThreadView) view.findViewById(R.id.scrollView);
        mShowThreadView
                .setOnScrollChangedListener(new ShowThreadView.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        // Scrolling the thread closes the soft keyboard through the focus-based
                        // closeInputMethod.
                        closeInputMethod();
                    }
                });
        // Gives ShowThreadView a back reference, so it can call public methods such as
        // trigleFlageBtn and onDelete, and report the selected message and index.
        mShowThreadView.setShowThreadMsgFragment(this);
        mShowThreadView.setCallBackListener(this);
        // The send button uses mOnClickListener rather than this fragment, because the fragment's
        // onClick has no case for sendBtn.
        this.mSendBtn.setOnClickListener(this.mOnClickListener);
    }

    /**
     * The broad catch covers a detached fragment or no focused view; in those cases nothing
     * happens.
     */
    private void closeInputMethod() {
        try {
            // Uses the activity's currently focused view. With no focus, getCurrentFocus returns
            // null and the catch below absorbs the exception.
            InputMethodManager imm = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    this.getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Must only be called after onCreateView, because mInputEditText is null until initView runs.
     */
    public void setInputHint(String text) {
        mInputEditText.setHint(text);
    }

    private ShowThreadView findViewById(int scrollview) {
        return null;
    }

    TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        // Send is enabled only when the input contains something other than whitespace. Three
        // spaces leave it disabled.
        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field instead of s. Both hold the same text after the edit. Input such as
            // " a " enables send, because trim leaves "a".
            String input = mInputEditText.getText().toString();
            if (TextUtils.isEmpty(input)
                    || TextUtils.isEmpty(input.trim())
                    ) {
                mSendBtn.setEnabled(false);
            } else {
                mSendBtn.setEnabled(true);
            }
        }

    };

    /**
     * Passes every message in view to the host's move handler, using the folder and account of the
     * first one. The list is also kept so the host can read it back through getToMoveMessagees.
     */
    public void doMove() {
        // Nothing happens when no messages were loaded or the array is empty.
        Message[] messages = getAllMessage();

        if (messages != null && messages.length > 0) {
            ArrayList<Message> msglist = new ArrayList<Message>();
            if (messages != null) {
                for (int i = 0; i < messages.length; i++) {
                    msglist.add(messages[i]);
                }
            }
            this.setToMoveMessagees(msglist);
            // The folder and account come from the first message only. A thread shown here comes
            // from one folder, so they apply to the whole list.
            Folder folder = messages[0].getFolder();
            Account account = messages[0].getFolder().getAccount();

            Bundle bundle = new Bundle();
            bundle.putInt("action", FolderList.ACTION_CHOOSE_FOLDER);
            bundle.putSerializable("folder", folder);
            bundle.putSerializable("account", account);
            // The whole thread goes to the listener, not just the selected message as with the
            // move button.
            mFragmentListener.onMoveMessage(account, folder, msglist);

        }
    }

    /**
     * Deletes every message in view. onDelete(List) turns two or more of them into a thread
     * delete.
     */
    public void doDelete() {
        Message[] messages = getAllMessage();
        if (messages != null && messages.length > 0) {
            ArrayList<Message> msglist = new ArrayList<Message>();
            if (messages != null) {
                for (int i = 0; i < messages.length; i++) {
                    msglist.add(messages[i]);
                }
            }
            EvtLogUtil.writeLogToFile("ShowThreadMsgFragment1.doDelete", "onDelete", "");
            onDelete(msglist);
        }
    }

    private Handler updateHandler;
    /**
     * Countdown shared by every calendar operation. Each operation sets it to its message count,
     * and each success or failure callback removes one. It never goes below zero, and the
     * completion message is sent once it reaches zero.
     */
    private int msgcount;

    /**
     * Updates the calendar reminder for every message in view. type 0 sends the current time with
     * all switches off; type 1 opens a date and time dialog and, on OK, sends the picked time with
     * reminders on. Type 1 does nothing unless reminders are enabled for the account. msgcount
     * counts down once per callback, and whichever callback brings it to zero decides the result
     * message: 300 after a success, 301 after a failure. With three messages where the first two
     * succeed and the last fails, only 301 is sent.
     */
    public void doSetReminder(final Handler updateHandler, int type) {
        // Assumes the messages were loaded. msgcount is set to their count here, before any
        // request is queued.
        final Message[] messages = getAllMessage();
        // msgcount is set before the dialog opens, so for type 1 the count is already primed when
        // OK is pressed.
        msgcount = messages.length;
        this.updateHandler = updateHandler;
        // The calendar SDK instance is fetched with the current activity and shared by every
        // runnable queued below.
        final CalendarSDK instance = CalendarSDK.getInstance(getActivity());
        final CalendarController.IUpdateMailEventCallback updateMailEventCallback = new CalendarController.IUpdateMailEventCallback() {

            @Override
            public void onSuccess(MailEvent event) {
                try {
                    // On success the message's reminder status in the local store goes back to 0,
                    // found by the event's mid. Store errors are ignored, and the count still goes
                    // down.
                    LocalStore localStore = mAccount.getLocalStore();
                    ArrayList<String> msglist = new ArrayList<String>();
                    msglist.add(event.getMid());
                    localStore.updateMessageReminderStatus(msglist, 0);
                } catch (Exception e) {
                }
                if (msgcount > 0) {
                    msgcount--;
                }
                if (msgcount == 0) {
                    updateHandler.sendEmptyMessage(300);

                }
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                if (msgcount > 0) {
                    msgcount--;
                }
                if (msgcount == 0) {
                    updateHandler.sendEmptyMessage(301);

                }
            }
        };

        // The same Calendar object is handed to the dialog and read by the OK listener when it
        // queues the updates. It starts at the current time.
        final Calendar selectedCalendar = Calendar.getInstance();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (messages != null && messages.length > 0) {
                    ArrayList<String> mids = new ArrayList<String>();
                    for (int i = 0; i < messages.length; i++) {
                        mids.add(messages[i].getUid());
                    }
                    // The reminder switch is checked when OK is pressed, not when the dialog
                    // opens. With the switch off, nothing is queued and msgcount keeps its value.
                    if (LibCommon.isOpenReminder(mAccount.getEmail())) {

                        for (int i = 0; i < messages.length; i++) {
                            final Message message = messages[i];
                            // Each message gets its own runnable. The message is captured in a
                            // final local, so each request uses its own uid and subject.
                            CalendarRunnable runnable = new CalendarRunnable() {
                                @Override
                                public void runImpl() {
                                    instance.updateMailEvent(message.getUid(), message.getSubject(),
                                            selectedCalendar.getTimeInMillis(), true, false, true,
                                            updateMailEventCallback);
                                }
                            };
                            submitRunnable(runnable);
                        }
                    }
                }

            }
        };
        // Any type other than 0 or 1 does nothing, although msgcount was already set above.
        switch (type) {
            case 0:
                if (messages != null && messages.length > 0) {
                    for (int i = 0; i < messages.length; i++) {
                        final Message message = messages[i];
                        CalendarRunnable runnable = new CalendarRunnable() {
                            @Override
                            public void runImpl() {
                                instance.updateMailEvent(message.getUid(), message.getSubject(),
                                        System.currentTimeMillis(), false, false, false,
                                        updateMailEventCallback);
                            }
                        };
                        submitRunnable(runnable);
                    }
                }
                break;
            case 1:
                // Both the date and the time pickers are shown. The listener runs only when OK is
                // pressed; closing the dialog any other way sends nothing.
                showDateDialog(getActivity(), "选择提醒时间",
                        selectedCalendar, listener, true, true);
                break;
            default:
                break;
        }

    }

    /**
     * All calendar requests go through one lazily created single-thread executor. They run one at
     * a time, in submit order, off the main thread.
     */
    private void submitRunnable(Runnable task) {
        if (null == mHttpThreadExecutor) {
            mHttpThreadExecutor = Executors.newSingleThreadExecutor(new CalendarThreadFactory());
        }
        mHttpThreadExecutor.submit(task);
    }

    /**
     * 显示日期选择器
     */
    private void showDateDialog(Context context, final String title, final Calendar c,
            final DialogInterface.OnClickListener listener, boolean isDatePickerVisible,
            boolean isTimePickerVisible) {
        // Dialog without a title, pinned to the bottom and stretched to the full screen width. The
        // plain ColorDrawable replaces the default dialog background.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        // The date-time view is built in code. Its buttons and picker are found by resource name
        // at runtime through PackageUtil.getIdentifierId.
        final CustomDateTimeView contentView = new CustomDateTimeView(context);
        contentView.setCalendar(c);
        contentView.setTitle(title);
        Button okBtn = (Button) contentView
                .findViewById(PackageUtil.getIdentifierId(context, "cx_btn_ok"));
        Button cancelTaskBtn = (Button) contentView
                .findViewById(PackageUtil.getIdentifierId(context, "cx_btn_cancel_task"));
        Button cancelMarkCompleteBtn = (Button) contentView
                .findViewById(PackageUtil.getIdentifierId(context, "cx_cancel_mark_complete"));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The caller's listener runs before the dialog is cancelled, so it can still read
                // the picked values.
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.cancel();
            }
        });

        DateTimePicker dateTimePicker = (DateTimePicker) contentView
                .findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
        // The picker starts from the caller's Calendar, and its date and time parts are shown
        // according to the two visibility flags.
        dateTimePicker.setup(c);
        dateTimePicker.showDatePicker(isDatePickerVisible);
        dateTimePicker.showTimePicker(isTimePickerVisible);
        dateTimePicker.showYearAlone(true);
        // Each date change refreshes the title and passes the new date to the content view's
        // header.
        dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(Calendar c) {
                contentView.setTitle(title);
                contentView.onDateChanged(c);
            }
        });

        // The content is full width and as tall as it needs to be. Together with the bottom
        // gravity below, it forms a bottom sheet.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, params);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable());

        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is set to the screen width in pixels. On a 1080 px wide screen lp.width
        // becomes 1080, so the dialog spans the screen.
        int width = PackageUtil.getScreenWidth(context);
        lp.width = width;
        window.setAttributes(lp);
        dialog.show();
    }

    public void doSetTodo(
            final Handler updateHandler,
            int type,
            HashMap<String, String> hashmap,
            final Message[] messages) {
        // Kept for refreshHandler, which passes it to the undo pop under code 900.
        this.hashmap = hashmap;
        this.updateHandler = updateHandler;
        // The handler and the map are stored even when the message array is null or empty, and
        // then no request is made.
        if (messages != null && messages.length > 0) {
            final ArrayList<String> msglist = new ArrayList<String>();
            for (int i = 0; i < messages.length; i++) {
                msglist.add(messages[i].getUid());
            }

            // The due time is exactly one day from now: 1000 * 60 * 60 * 24 = 86,400,000 ms added
            // to the current time.
            final long starttime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;

            switch (type) {
                case 1:
                    // The server request carries the "taskFlag" field with value 1, the due time
                    // and the uids. The Observer is called later with a Result.
                    HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication())
                            .setTaskMessages(getActivity(), mAccount,
                                    new Observer() {
                                        @Override
                                        public void update(Observable observable, final Object data) {
                                            // The observer's data is cast to a Result. A cast
                                            // failure or any other exception in this callback is
                                            // printed by the outer catch.
                                            BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                            try {
                                                if (result.isSuc()) {
                                                    try {
                                                        LocalStore localStore = mAccount
                                                                .getLocalStore();
                                                        localStore
                                                                .updateMessageTodoStatus(msglist, 1);

                                                    } catch (Exception e) {
                                                    }
                                                    if (LibCommon.isOpenReminder(mAccount.getEmail())) {
                                                        // 900 makes refreshHandler show the undo pop, which
                                                        // uses the hashmap stored at the start of this
                                                        // method.
                                                        refreshHandler.sendEmptyMessage(900);
                                                    }

                                                    // 100 is sent as soon as the server succeeds, before
                                                    // any calendar event is added.
                                                    updateHandler.sendEmptyMessage(100);

                                                    // The counter is reset here, before any reminder
                                                    // request is submitted, so no callback can see the
                                                    // old value.
                                                    msgcount = msglist.size();
                                                    if (LibCommon
                                                            .isOpenReminder(mAccount.getEmail())) {
                                                        // One event is added per message. The messages array
                                                        // and msglist have the same size, so the counter
                                                        // matches. With two messages, where the first add
                                                        // succeeds (2 to 1) and the second fails (1 to 0),
                                                        // only 213 is sent.
                                                        for (final Message msg : messages) {
                                                            final String mid = msg.getUid();
                                                            final String title = msg.getSubject();
                                                            final CalendarSDK instance = CalendarSDK
                                                                    .getInstance(
                                                                            getActivity());
                                                            final CalendarController.IAddMailEventCallback addMailEventCallback = new CalendarController.IAddMailEventCallback() {

                                                                @Override
                                                                public void onFail(
                                                                        String errorCode,
                                                                        String errorMessage) {
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(
                                                                                        213);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(
                                                                        MailEvent event) {
                                                                    try {
                                                                        LocalStore localStore = mAccount
                                                                                .getLocalStore();
                                                                        ArrayList<String> msglist = new ArrayList<String>();
                                                                        msglist.add(mid);
                                                                        localStore
                                                                                .updateMessageReminderStatus(
                                                                                        msglist, 1);
                                                                    } catch (Exception e) {
                                                                    }
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(
                                                                                        212);
                                                                    }
                                                                }
                                                            };
                                                            CalendarRunnable runnable = new CalendarRunnable() {
                                                                @Override
                                                                public void runImpl() {
                                                                    // Every event is created at the same due time,
                                                                    // starttime, computed once before the switch.
                                                                    instance.addMailEvent(mid, title,
                                                                            starttime,
                                                                            false, false, false,
                                                                            addMailEventCallback);
                                                                }
                                                            };
                                                            submitRunnable(runnable);
                                                        }
                                                    }

                                                } else {
                                                    // A server failure only shows a short toast. The
                                                    // caller's handler gets no message in that case.
                                                    UICommon.showShortToast(
                                                            TipType.info,
                                                            getString(
                                                                    R.string.set_todo_fail),
                                                            0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, "taskFlag", 1, starttime,
                                    msglist);
                    break;
                case 2:
                    HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication())
                            .setTaskMessages(getActivity(), mAccount,
                                    new Observer() {
                                        @Override
                                        public void update(Observable observable, final Object data) {
                                            BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                            try {
                                                if (result.isSuc()) {
                                                    try {
                                                        LocalStore localStore = mAccount
                                                                .getLocalStore();
                                                        localStore
                                                                .updateMessageTodoStatus(msglist, 2);
                                                    } catch (Exception e) {
                                                    }

                                                    // Unlike types 1 and 3, a server failure here shows
                                                    // no toast and sends no message.
                                                    updateHandler.sendEmptyMessage(101);
                                                    msgcount = msglist.size();
                                                    if (LibCommon
                                                            .isOpenReminder(mAccount.getEmail())) {
                                                        // One calendar delete is queued per uid. Each
                                                        // callback clears the local reminder status on
                                                        // success and counts down on either result.
                                                        for (final String mid : msglist) {
                                                            final CalendarSDK instance = CalendarSDK
                                                                    .getInstance(
                                                                            getActivity());
                                                            final CalendarController.IDelMailEventCallback delMailEventCallback = new CalendarController.IDelMailEventCallback() {

                                                                @Override
                                                                public void onSuccess() {
                                                                    try {
                                                                        LocalStore localStore = mAccount
                                                                                .getLocalStore();
                                                                        ArrayList<String> msglist = new ArrayList<String>();
                                                                        msglist.add(mid);
                                                                        localStore
                                                                                .updateMessageReminderStatus(
                                                                                        msglist, 0);
                                                                    } catch (Exception e) {
                                                                    }
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(
                                                                                        210);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFail(
                                                                        String errorCode,
                                                                        String errorMessage) {
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(
                                                                                        211);
                                                                    }
                                                                }
                                                            };
                                                            CalendarRunnable runnable = new CalendarRunnable() {
                                                                @Override
                                                                public void runImpl() {
                                                                    instance.delMailEvent(mid,
                                                                            delMailEventCallback);
                                                                }
                                                            };
                                                            submitRunnable(runnable);
                                                        }
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, "taskFlag", 2, starttime,
                                    msglist);
                    break;
                case 3:
                    HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication())
                            .setTaskMessages(getActivity(), mAccount,
                                    new Observer() {
                                        @Override
                                        public void update(Observable observable, final Object data) {
                                            BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                            try {
                                                if (result.isSuc()) {
                                                    try {
                                                        LocalStore localStore = mAccount
                                                                .getLocalStore();
                                                        localStore
                                                                .updateMessageTodoStatus(msglist, 1);

                                                    } catch (Exception e) {
                                                    }

                                                    // Type 3 sends no message right after the server
                                                    // succeeds. With reminders off, the caller's handler
                                                    // hears nothing at all.
                                                    msgcount = msglist.size();

                                                    if (LibCommon
                                                            .isOpenReminder(mAccount.getEmail())) {
                                                        for (final Message msg : messages) {
                                                            final String mid = msg.getUid();
                                                            final String title = msg.getSubject();
                                                            final CalendarSDK instance = CalendarSDK
                                                                    .getInstance(
                                                                            getActivity());
                                                            final CalendarController.IAddMailEventCallback addMailEventCallback = new CalendarController.IAddMailEventCallback() {

                                                                @Override
                                                                public void onFail(
                                                                        String errorCode,
                                                                        String errorMessage) {
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(
                                                                                        213);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(
                                                                        MailEvent event) {
                                                                    try {
                                                                        LocalStore localStore = mAccount
                                                                                .getLocalStore();
                                                                        ArrayList<String> msglist = new ArrayList<String>();
                                                                        msglist.add(mid);
                                                                        localStore
                                                                                .updateMessageReminderStatus(
                                                                                        msglist, 1);
                                                                    } catch (Exception e) {
                                                                    }
                                                                    if (msgcount > 0) {
                                                                        msgcount--;
                                                                    }
                                                                    if (msgcount == 0) {
                                                                        updateHandler
                                                                                .sendEmptyMessage(
                                                                                        214);
                                                                    }
                                                                }
                                                            };
                                                            CalendarRunnable runnable = new CalendarRunnable() {
                                                                @Override
                                                                public void runImpl() {
                                                                    instance.addMailEvent(mid, title,
                                                                            starttime,
                                                                            false, false, false,
                                                                            addMailEventCallback);
                                                                }
                                                            };
                                                            submitRunnable(runnable);
                                                        }
                                                    }
                                                } else {
                                                    UICommon.showShortToast(
                                                            TipType.info,
                                                            getString(
                                                                    R.string.set_todo_fail),
                                                            0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, "taskFlag", 1, starttime,
                                    msglist);
                    break;

                default:
                    break;
            }
        }


    }

    public void doCancelTodo(final Handler updateHandler) {
        final Message[] messages = getAllMessage();
        if (messages != null && messages.length > 0) {
            final ArrayList<String> msglist = new ArrayList<String>();
            for (int i = 0; i < messages.length; i++) {
                msglist.add(messages[i].getUid());
            }
            HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication())
                    .setTaskMessages(getActivity(), mAccount,
                            new Observer() {
                                @Override
                                public void update(Observable observable, final Object data) {
                                    BaseRequestControl.Result result = (BaseRequestControl.Result) data;
                                    try {
                                        if (result.isSuc()) {
                                            try {
                                                LocalStore localStore = mAccount.getLocalStore();
                                                localStore.updateMessageTodoStatus(msglist, 0);
                                            } catch (Exception e) {
                                            }

                                            updateHandler
                                                    .sendEmptyMessage(500);
                                            // The counter is reset to the uid count before the
                                            // deletes are queued, so the last callback to finish
                                            // sees zero.
                                            msgcount = msglist.size();
                                            if (LibCommon.isOpenReminder(mAccount.getEmail())) {
                                                for (final String mid : msglist) {
                                                    final CalendarSDK instance = CalendarSDK
                                                            .getInstance(getActivity());
                                                    final CalendarController.IDelMailEventCallback delMailEventCallback = new CalendarController.IDelMailEventCallback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            try {
                                                                LocalStore localStore = mAccount
                                                                        .getLocalStore();
                                                                ArrayList<String> msglist = new ArrayList<String>();
                                                                msglist.add(mid);
                                                                localStore
                                                                        .updateMessageReminderStatus(
                                                                                msglist, 0);
                                                            } catch (Exception e) {
                                                            }
                                                            if (msgcount > 0) {
                                                                msgcount--;
                                                            }
                                                            if (msgcount == 0) {
                                                                updateHandler
                                                                        .sendEmptyMessage(210);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(String errorCode,
                                                                String errorMessage) {
                                                            if (msgcount > 0) {
                                                                msgcount--;
                                                            }
                                                            if (msgcount == 0) {
                                                                updateHandler
                                                                        .sendEmptyMessage(211);
                                                            }
                                                        }
                                                    };
                                                    CalendarRunnable runnable = new CalendarRunnable() {
                                                        @Override
                                                        public void runImpl() {
                                                            instance.delMailEvent(mid,
                                                                    delMailEventCallback);
                                                        }
                                                    };
                                                    submitRunnable(runnable);
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, "taskFlag", 0,
                            System.currentTimeMillis(), msglist);

        }
    }

    /**
     * The map given to the last doSetTodo call. refreshHandler wraps it in a one-item list for the
     * undo pop.
     */
    private HashMap<String, String> hashmap;

    /**
     * Sets or clears FLAGGED on one message by its id string. A non-numeric id throws, and the
     * exception is swallowed.
     */
    public void trigleFlageBtn(Account mAccount, String messageId, boolean isFlage) {
        // The parameter mAccount hides the field, so the flag is set in the account the caller
        // passes, not necessarily the fragment's.
        try {
            mMessagingController
                    .setFlag(mAccount, Collections.singletonList(Long.valueOf(messageId)),
                            Flag.FLAGGED,
                            isFlage);

        } catch (Exception e) {
        }

    }

    /**
     * Toggles the flag on the whole view: the new value is the opposite of isThreadFlagged. In
     * thread mode it uses the thread id held in the message reference, not the threadId argument.
     * Otherwise it uses the message id. Ids that do not parse as numbers are silently ignored.
     */
    public void trigleFlageBtn() {
        try {
            if (isShowThread) {
                String accountUuid = messageRefrence.accountUuid;
                Preferences preferences = Preferences.getPreferences(mContext);
                Account account = preferences.getAccount(accountUuid);
                // The account is looked up again from the reference's uuid rather than taken from
                // mAccount. A thread id that does not parse throws into the outer catch.
                long threadRootId = Long.valueOf(messageRefrence.threadId);
                mMessagingController
                        .setFlagForThreads(account, Collections.singletonList(threadRootId),
                                Flag.FLAGGED,
                                !isThreadFlagged);

            } else {
                // The message id comes from the reference, not from msgItem, so single-message
                // mode always toggles the message the fragment was opened with.
                final long messageId = Long.valueOf(messageRefrence.messageId);
                try {
                    mMessagingController
                            .setFlag(mAccount, Collections.singletonList(Long.valueOf(messageId)),
                                    Flag.FLAGGED,
                                    !isThreadFlagged);

                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets FLAGGED on one message to the given value instead of toggling it.
     */
    public void trigleFlageBtn(long messageId, boolean isThreadFlaggde) {
        try {
            mMessagingController
                    .setFlag(mAccount, Collections.singletonList(messageId), Flag.FLAGGED,
                            isThreadFlaggde);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the meeting response status and the caller's handler to the controller, which reports
     * back through that handler. Exceptions thrown here are swallowed.
     */
    public void setMeettingStatus(final Message message, final int status,
            final Handler handler) {
        try {
            mMessagingController.setMeettingStatus(mAccount, message, status, handler);

        } catch (Exception e) {
        }
    }

    /**
     * Toggles SEEN on one message. The new value is the opposite of its current state.
     */
    public void singleSeenBtn(Message message) {
        try {
            // The id is read from the message itself, so this works on any message in the thread,
            // not only the one in the reference.
            final long messageId = Long.valueOf(message.getId());
            mMessagingController
                    .setFlag(mAccount, Collections.singletonList(messageId), Flag.SEEN,
                            !message.isSet(Flag.SEEN));
        } catch (Exception e) {
        }
    }

    /**
     * Wraps one message in a list, so a single delete always takes the deleteMessages path below.
     */
    public void onDelete(Message message) {
        List<Message> msglist = new ArrayList<Message>();
        msglist.add(message);
        EvtLogUtil.writeLogToFile("ShowThreadMsgFragment1.onDelete", "onDelete", "");
        onDelete(msglist);
    }

    /**
     * Deletes a list of messages from one folder, taken from the first message. In the trash
     * folder, if any message's uid starts with the "THINKMAILLOCAL:" prefix, nothing is deleted:
     * the folder is synchronized, a warning toast is shown and the method returns. Inside the try
     * block the local mFolderName hides the field of the same name. The outbox test further down
     * reads the field, not this local.
     */
    public void onDelete(List<Message> messages) {
        // Any exception in this check is only logged and the delete below still runs. That
        // includes an empty list, where get(0) throws.
        try {
            Message msg = messages.get(0);
            Folder folder = msg.getFolder();
            Account account = msg.getFolder().getAccount();
            String mFolderName = folder.getName();
            // The trash test uses the first message's folder. The rest of the list is assumed to
            // be in the same folder.
            if (mFolderName.equals(account.getTrashFolderName())) {
                boolean isExist = false;
                for (int i = 0; i < messages.size(); i++) {
                    Message message = messages.get(i);
                    // One message whose uid has this prefix is enough to block the whole delete.
                    if (message.getUid().startsWith("THINKMAILLOCAL:")) {
                        isExist = true;
                        break;
                    }
                }

                if (isExist) {
                    // The virtual VIP folder has no mailbox of its own, so INBOX is synchronized
                    // in its place.
                    if (mFolderName != null && mFolderName.equals("VIP_FOLDER")) {
                        mMessagingController.synchronizeMailbox(account, "INBOX", null, null);
                    } else {
                        mMessagingController.synchronizeMailbox(account, mFolderName, null, null);
                    }
                    UICommon.showShortToast(TipType.warn, getString(R.string.deletefailtip), 0);
                    return;
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        EvtLogUtil.writeLogToFile("ShowThreadMsgFragment1.onDelete", "deleteMessages", "");
        // More than one message is deleted as a thread. A single message goes through
        // deleteMessages, with the outbox flag taken from the fragment's folder name.
        if (messages.size() > 1) {
            // The list goes to deleteThreads unchanged, so a list of two or more messages from one
            // thread is deleted as a thread.
            mMessagingController.deleteThreads(messages, null);
        } else {
            mMessagingController
                    .deleteMessages(messages, mAccount, mFolderName != null &&
                            mFolderName.equals(
                                    "THINKMAIL_INTERNAL_OUTBOX"), null);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Created when the fragment is constructed, so posted tasks run on that thread's looper.
     * onCreate uses it to post setData until after the view exists.
     */
    Handler mHandler = new Handler();

    /**
     * Passes straight through to ShowThreadView, so it must not be called before onCreateView.
     */
    public void autoScroll() {
        mShowThreadView.autoScroll();
    }

    public void refreshLabels() {
        mShowThreadView.refreshLabels();
    }

    /**
     * Handles the bottom action bar. Every action except "more" works on msgItem, the message last
     * reported by ShowThreadView through onSendItemMsg.
     */
    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id. An id without a case does nothing.
        switch (v.getId()) {
            case R.id.more_btn:
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The popup exists only once ShowThreadView has created it. Until then, pressing
                // "more" does nothing.
                if (mShowThreadView.getPopupMoreWin() != null) {
                    // Gravity 0 places the popup at absolute screen coordinates. Its y is the
                    // button top minus 1.75 button heights. With the top at 500 and a height of
                    // 100: 500 - 200 + 25 = 325.
                    mShowThreadView.getPopupMoreWin().showAtLocation(v, 0, location[0],
                            location[1] - v.getHeight() * 2 + v.getHeight() / 4);
                }
                break;
            case R.id.reply_btn:
                // Counts TO, CC and BCC together. If reading the recipients fails the count stays
                // 0 and the reply goes straight to the sender.
                int toRecipients = 0;
                try {
                    toRecipients =
                            msgItem.getRecipients(Message.RecipientType.TO).length
                                    + msgItem
                                    .getRecipients(Message.RecipientType.CC).length +
                                    msgItem.getRecipients(Message.RecipientType.BCC).length;
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                // With more than one recipient, or for an OA mail account, a popup lets the user
                // choose the reply type. Otherwise a plain reply is started at once.
                if (toRecipients > 1 || LibCommon.isOAMailAccount(mAccount)) {
                    location = new int[2];
                    v.getLocationOnScreen(location);
                    mShowThreadView.getPopupReplyWin()
                            .showAtLocation(v, 0, location[0],
                                    location[1] - v.getHeight() * 2 + v.getHeight() / 4);
                } else {
                    // One recipient or none, and not an OA account: the reply goes straight
                    // through ShowThreadView.
                    mShowThreadView.onReply(msgItem);
                }
                break;
            case R.id.transpon_btn:
                // Forward is the only action here that checks msgItem for null first. It then
                // refuses messages marked as not forwardable, and sends OA accounts through the
                // media forward.
                if (msgItem == null) {
                    LogUtil.e("msgItem is null");
                } else if (msgItem.getDenyForward() == 1) {
                    UICommon.showShortToast(TipType.info, "本邮件禁止转发", 0);
                } else if (LibCommon.isOAMailAccount(mAccount)) {
                    mShowThreadView.onMediaForward(msgItem);
                } else {
                    mShowThreadView.onForward(msgItem);
                }
                break;
            case R.id.delete_btn:
                // Deletes only the selected message, never the whole thread. The trash check in
                // onDelete(List) still applies.
                onDelete(msgItem);
                break;
            case R.id.move_btn:
                // Like doMove, but only for the selected message. The one-item list is also stored
                // for getToMoveMessagees.
                if (msgItem != null) {
                    ArrayList<Message> msglist = new ArrayList<Message>();
                    msglist.add(msgItem);
                    Folder folder = msgItem.getFolder();
                    Account account = msgItem.getFolder().getAccount();
                    this.setToMoveMessagees(msglist);
                    mFragmentListener.onMoveMessage(account, folder, msglist);
                }
                break;
            case R.id.callback_btn:
                // Recall is handled by ShowThreadView for the selected message. The button is
                // reachable only in the sent folder, where its row is visible.
                mShowThreadView.onMessageCallBack(msgItem);
                break;
        }
    }

    @Override
    public void onSendItemMsg(Message msg) {
        // Stores the message that every bottom-bar action in onClick works on.
        msgItem = msg;
    }

    /**
     * Carries the new flag state to a listener registered with setRefreshFlagListener.
     */
    public interface RefreshFlagListener {
        public void onRefreshFlag(boolean isFlagged);
    }

    /**
     * Reused on every scroll callback to avoid new arrays. location holds the in-content button
     * row, location2 the floating bar.
     */
    int[] location = new int[2];
    int[] location2 = new int[2];
    private float actionY = 0;
    private float actionDY = 0;
    private float actionMY = 0;
    /**
     * Created when the fragment is constructed, so messages are handled on that thread. Only 900,
     * sent by doSetTodo type 1, does any work.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 900:
                    // The activity is read once. If it is null, the getWindow call below throws,
                    // and the exception is written to the log file.
                    final Activity activity = getActivity();
                    try {
                        ArrayList<HashMap<String, String>> removeUids = new ArrayList<HashMap<String, String>>();
                        // The pop gets a list holding one map, the one stored by the last
                        // doSetTodo call.
                        removeUids.add(hashmap);
                        RevocationPop.PopDelayAction action = new RevocationPop.PopDelayAction("设置待办",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                },
                                removeUids
                        );

                        RevocationPop.TypeOperation typ = RevocationPop.TypeOperation.SetTodo;
                        RevocationPop pop = new RevocationPop(activity);
                        // The pop's offset is the action bar height, plus the extra toast offset
                        // for the listed models, plus the status bar height taken from the visible
                        // frame's top. With an action bar of 96 px, no model offset and a 50 px
                        // status bar, the offset is 146.
                        int position =
                                (int) ThinkMailSDKManager.instance.getApplication().getResources()
                                        .getDimension(
                                                R.dimen.actionbar_height);
                        int toastTop = 0;
                        if (UICommon.phoneModels().equals("M045")
                                || UICommon.phoneModels().equals("M032")
                                || UICommon.phoneModels().equals("M351")
                                || UICommon.phoneModels().equals("M353")
                                || UICommon.phoneModels().equals("M040")) {
                            toastTop = ThinkMailSDKManager.TOAST_MARGIN_TOP_OFFSET;
                        } else {
                            toastTop = 0;
                        }
                        Rect rect = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int statusBarHeight = rect.top;
                        // The pop is anchored to this fragment's root view and placed below the
                        // action bar and the status bar, using the offset computed above.
                        pop.showControlViews(getView(), action, "设置待办", typ,
                                new RevocationPop.RevocationPopListener() {

                                    @Override
                                    public void onPreExecute() {
                                    }

                                    @Override
                                    public void onActionFinish() {
                                        if (updateHandler != null) {
                                            // When the pop's delayed action finishes, the caller's
                                            // handler from the last doSetReminder or doSetTodo
                                            // call gets 200, if one was stored.
                                            updateHandler.sendEmptyMessage(200);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                },
                                55,
                                (position + toastTop + statusBarHeight)
                        );
                    } catch (Exception e) {
                        EvtLogUtil.writeExceptionToFile(e,
                                "[refreshHandler:900]activity:" + activity);
                    }
                    break;
                default:
                    break;

            }
            // The base handler still runs for every message, including 900.
            super.handleMessage(msg);
        }

    };

    /**
     * Hides the floating button bar once the in-content button row reaches or passes above it on
     * screen, and shows it again below that point. When shown, the forward label is greyed if the
     * message forbids forwarding.
     */
    @Override
    public void onScrollChangedBack(int l, int t, int oldl, int oldt) {

        // lastY starts at 0 on every call, so the early return below happens exactly when the view
        // is scrolled to the top (scrollY 0).
        int lastY = 0;
        // Runs only when ShowThreadView has an in-content button row placed below its top.
        if (mShowThreadView.getAllButtonView() != null && mShowThreadView.getAllButtonView().getY()
                > 0) {
            if (lastY == -mShowThreadView.getScrollY()) {
                return;
            }
            lastY = -mShowThreadView.getScrollY();
            mShowThreadView.getAllButtonView().getLocationOnScreen(location);
            buttonAll.getLocationOnScreen(location2);
            // Both values are screen y coordinates. A row at 400 with the bar at 1700 hides the
            // bar, and a row at 1800 shows it again.
            if (location[1] <= location2[1]) {
                buttonAll.setVisibility(View.GONE);
            } else {
                buttonAll.setVisibility(View.VISIBLE);
                // Assumes a message was already reported through onSendItemMsg. When msgItem is
                // null, this line throws.
                if (msgItem.getDenyForward() == 1) {
                    transponBtn.setTextColor(getResources().getColor(R.color.gray_black));
                } else {
                    transponBtn.setTextColor(getResources()
                            .getColor(R.color.showthreadactivity_text_color_selector));
                }
            }

        }
    }

    @Override
    public void onSendItemIndex(int pos) {
        // Stores the index reported by ShowThreadView.
        indexView = pos;
    }

    /**
     * Used only by the quick-reply send button. initView wires it up separately from the
     * fragment's onClick.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                // The text is read before the field is cleared. Composing text and focus are
                // cleared too, and the keyboard is hidden so the empty field does not keep the IME
                // open.
                case R.id.sendBtn:
                    // Records an analytics event for each quick reply before the text is sent.
                    MobclickAgent.onEvent(mContext, "UM_E_QuickReply");
                    // ShowThreadView sends the reply. The field's text is read here, before the
                    // clear below empties it.
                    mShowThreadView.sendQuickReply(mInputEditText.getText().toString());
                    mInputEditText.getEditableText().clear();
                    mInputEditText.clearComposingText();
                    mInputEditText.clearFocus();
                    closeInputMethod(mInputEditText);
                    break;
            }
        }
    };


}
