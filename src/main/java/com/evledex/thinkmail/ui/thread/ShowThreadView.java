/*
 * Shows a mail thread, or one message, as a scrolling vertical stack: a title block with subject,
 * recall marker and labels, followed by one card per message that is either collapsed or expanded
 * into a web view with header, attachments and action buttons. setData stores the account, message
 * array and hosting fragment, then init builds the controller, listener and popups, and
 * rebuildView inflates the title and every card through getView. The inner Listener receives load
 * callbacks from the controller, swaps fully loaded messages into mInfos and posts view updates
 * through mHandler. Cards are found by uid in mMessageBodyViewMap and by index, card i being child
 * i+1 of the scroll view's single LinearLayout. setShowThreadMsgFragment and setCallBackListener
 * must run before setData, because setData and getView dereference both.
 */
package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Identity;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.crypto.PgpData;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl.Result;
import com.evledex.thinkmail.lib.httpmail.control.entity.CallBackBean;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Folder.OpenMode;
import com.evledex.thinkmail.lib.mail.Message.RecipientType;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalFolder;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalMessage;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.MessageCallbackActivity;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.slide.JavascriptInterface;
import com.evledex.thinkmail.ui.slide.URLWebViewClient;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.ReadMailUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.AttachmentContainer;
import com.evledex.thinkmail.ui.view.CircleTextImageView;
import com.evledex.thinkmail.ui.view.FlowLayout;
import com.evledex.thinkmail.ui.view.MessageHeader;
import com.evledex.thinkmail.ui.view.MyWebView;
import com.evledex.thinkmail.ui.view.NonLockingScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 对话展示
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShowThreadView extends NonLockingScrollView {

    public static String TAG = "ShowThreadView";

    /**
     * Controller callbacks for message and attachment loading. Each callback first records the
     * message it was given in mMessage, then posts its widget changes through mHandler so they run
     * on the thread that built this view. The posted runnables read mMessage when they run, not
     * when they are posted.
     */
    class Listener extends MessagingListener {
        private com.evledex.thinkmail.lib.mail.Message mMessage;

        public com.evledex.thinkmail.lib.mail.Message getMessage() {
            return mMessage;
        }

        /**
         * Headers alone redraw nothing. The message is only kept so later body and attachment
         * callbacks have the latest instance.
         */
        @Override
        public void loadMessageForViewHeadersAvailable(Account account,
                                                       String folder, String uid, com.evledex.thinkmail.lib.mail.Message message) {
            Log.e(TAG, "loadMessageForViewHeadersAvailable");
            mMessage = message;
        }

        /**
         * Swaps the fully loaded message into mInfos at the index whose uid matches and marks an
         * HttpMimeMessage read in memory. It then expands that uid and rebinds only that card
         * through getView with onlyRefresh true, so the existing child is reused rather than added
         * again. For example, if mInfos has three entries and the uid matches entry 2, child 3 of
         * the layout is rebound, because child 0 is the title. Last, it asks the controller to
         * mark the message read.
         */
        @Override
        public void loadMessageForViewBodyAvailable(Account account,
                                                    String folder, String uid, final com.evledex.thinkmail.lib.mail.Message message) {
            Log.e(TAG, "loadMessageForViewBodyAvailable");
            mMessage = message;
            mHandler.post(new Runnable() {
                public void run() {
                    // Stays 1 when no uid in mInfos matches the loaded message.
                    int index = 1;
                    for (int i = 0; i < mInfos.length; i++) {
                        if ((mInfos[i].getUid()).equals(mMessage.getUid())) {
                            if (mMessage instanceof HttpMimeMessage) {
                                ((HttpMimeMessage) mMessage).getHttpFlags().setRead(1);
                            }
                            mInfos[i] = mMessage;
                            index = i;
                            break;
                        }
                    }
                    // Adding the uid before getView is what makes getView show the expanded
                    // container and call setMessage to load the body.
                    itemExpendStateSet.add(message.getUid());

                    EvtLogUtil.writeLogToFile("[ShowThreadView]loadMessageForViewBodyAvailable", "content maybe blank", "mContext:" + mContext + "//mContext.getActivity():" + ((mContext == null) ? null : mContext.getActivity()));

                    // A detached fragment has no activity, and getView needs one for inflating and
                    // for date formatting, so the card is left as it is.
                    if (mContext != null && mContext.getActivity() != null) {
                        LinearLayout linearalayout = (LinearLayout) getChildAt(0);
                        getView(linearalayout, index, true);
                    }

                    try {
                        controller.markMessageAsReadOnView(
                                mMessage.getFolder().getAccount(), mMessage);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Each body container holds three children, and the load callbacks show exactly one of
         * them: child 2 on failure, child 1 while loading, child 0 once finished. After a failure
         * the view also scrolls back to the expanded card.
         */
        @Override
        public void loadMessageForViewFailed(Account account, String folder,
                                             final String uid, Throwable t) {
            Log.e(TAG, "loadMessageForViewFailed");
            mHandler.post(new Runnable() {
                public void run() {
                    LinearLayout bodyView = mMessageBodyViewMap.get(uid);
                    if (bodyView != null) {
                        bodyView.getChildAt(0).setVisibility(GONE);
                        bodyView.getChildAt(1).setVisibility(GONE);
                        bodyView.getChildAt(2).setVisibility(VISIBLE);
                    }
                    autoScroll();
                }
            });
            // holder is whichever ViewHolder getView bound most recently, so its button row
            // becomes the reference for the floating button check. That check is delayed one
            // second so the layout can settle before UIHandler compares screen positions.
            setAllButtonView(holder.viewLinear);
            UIHandler.sendEmptyMessageDelayed(1, 1000);
        }

        /**
         * Reveals the loaded content child and, for HTTP messages that have a subject, refreshes
         * the title text from the loaded message.
         */
        @Override
        public void loadMessageForViewFinished(Account account, String folder,
                                               final String uid, final com.evledex.thinkmail.lib.mail.Message message) {
            Log.e(TAG, "loadMessageForViewFinished");
            mMessage = message;
            mHandler.post(new Runnable() {
                public void run() {
                    LinearLayout bodyView = mMessageBodyViewMap.get(uid);
                    if (bodyView != null) {
                        bodyView.getChildAt(0).setVisibility(VISIBLE);
                        bodyView.getChildAt(1).setVisibility(GONE);
                        bodyView.getChildAt(2).setVisibility(GONE);
                    }
                    if (message != null
                            && message instanceof HttpMimeMessage) {
                        HttpMimeMessage hmessage = (HttpMimeMessage) message;
                        if (message.getSubject() != null) {
                            mSubjectTextview.setText(message.getSubject());
                        }
                    }
                }
            });
            UIHandler.sendEmptyMessageDelayed(1, 1000);
        }

        /**
         * Shows the loading child of the card's body container while the controller fetches the
         * body.
         */
        @Override
        public void loadMessageForViewStarted(Account account, String folder,
                                              final String uid) {
            Log.e(TAG, "loadMessageForViewStarted");
            mHandler.post(new Runnable() {
                public void run() {
                    LinearLayout bodyView = mMessageBodyViewMap.get(uid);
                    if (bodyView != null) {
                        bodyView.getChildAt(0).setVisibility(GONE);
                        bodyView.getChildAt(1).setVisibility(VISIBLE);
                        bodyView.getChildAt(2).setVisibility(GONE);
                    }
                }
            });
        }

        /**
         * Sets the enable flag, which renderAttachments applies to attachment views it creates
         * afterwards. Views that already exist are only invalidated.
         */
        @Override
        public void loadAttachmentStarted(Account account, com.evledex.thinkmail.lib.mail.Message message,
                                          Part part, Object tag, boolean requiresDownload) {
            Log.e(TAG, "loadAttachmentStarted");
            mMessage = message;
            mHandler.post(new Runnable() {
                public void run() {
                    setAttachmentsEnabled(false);
                }
            });
        }

        /**
         * mAttachViewMap is keyed by the Part object that renderAttachments registered, so
         * progress only reaches a view when the controller reports that same part.
         */
        @Override
        public void loadAttachmentProgress(Account account, com.evledex.thinkmail.lib.mail.Message message, final Part part,
                                           Object tag, final int progress) {
            mMessage = message;
            super.loadAttachmentProgress(account, message, part, tag, progress);
            mHandler.post(new Runnable() {
                public void run() {
                    if (mAttachViewMap == null || part == null) {
                        return;
                    }
                    if (mAttachViewMap.get(part) != null)
                        mAttachViewMap.get(part).setProgress(progress);
                }
            });
        }

        /**
         * The tag must be an Object[] holding a Boolean and the AttachInfoView that started the
         * load, otherwise the casts inside the runnable throw. Only when that Boolean is false
         * does the code re-read the message from the local folder, replace the entry in mInfos and
         * rebuild the attachment list before calling showFile.
         */
        @Override
        public void loadAttachmentFinished(final Account account, com.evledex.thinkmail.lib.mail.Message message,
                                           final Part part, final Object tag) {
            super.loadAttachmentFinished(account, message, part, tag);
            mMessage = message;
            mHandler.post(new Runnable() {
                public void run() {
                    setAttachmentsEnabled(true);
                    Object[] params = (Object[]) tag;
                    boolean download = (Boolean) params[0];
                    final AttachInfoView attachment = (AttachInfoView) params[1];

                    //下载完毕之后，使用下载的文件替换原来的文件。这样ShowThreadConentActivity才能加载到正确的内容，包括图片。
                    if (!download) {
                        try {
                            // The folder is opened read-write and the envelope and body are
                            // fetched again, so the instance stored in mInfos carries the
                            // downloaded part.
                            LocalFolder localFolder = (LocalFolder) mMessage.getFolder();
                            localFolder.open(OpenMode.READ_WRITE);
                            com.evledex.thinkmail.lib.mail.Message message = localFolder.getMessage(mMessage.getUid());
                            FetchProfile fp = new FetchProfile();
                            fp.add(FetchProfile.Item.ENVELOPE);
                            fp.add(FetchProfile.Item.BODY);
                            localFolder.fetch(new com.evledex.thinkmail.lib.mail.Message[]{message}, fp, null);
                            localFolder.close();
                            mMessage = message;
                            for (int i = 0; i < mInfos.length; i++) {
                                if ((mInfos[i].getUid()).equals(mMessage.getUid())) {
                                    mInfos[i] = mMessage;
                                    break;
                                }
                            }
                            // footerView is the attachment container of whichever card setMessage
                            // bound last. The map is cleared before re-rendering so stale Part
                            // keys do not outlive their views.
                            if (footerView != null) {
                                mAttachViewMap.clear();
                                footerView.removeAllViews();
                                renderAttachments(message, message, account, controller, listener, footerView);
                            }
                            invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs even when the re-fetch above threw, because it sits outside the try
                        // block.
                        attachment.showFile();
                    }
                }
            });
        }

        /**
         * Only records the message; no widget is changed on failure.
         */
        @Override
        public void loadAttachmentFailed(Account account, com.evledex.thinkmail.lib.mail.Message message,
                                         Part part, Object tag, String reason) {
            Log.e(TAG, "loadAttachmentFailed");
            mMessage = message;
        }
    }


    URLWebViewClient.IComposeClickListener onMailLinkClickListener = new URLWebViewClient.IComposeClickListener() {

        @Override
        public void onCompose(String url) {
            //第一个？后面就是文件头信息
            String email = "";
            // Without an "@" the email stays empty, and the whole url is then passed on as the
            // recipient below.
            if (url.contains("@")) {
                int index_quoat = url.indexOf("?");
                if (index_quoat == -1)
                    email = url;
                else
                    email = url.substring(0, index_quoat);
            }
            String subject = "";
            if (url.contains("subject")) {
                int index_subject = url.indexOf("subject=");
                int index_and = url.indexOf("&", index_subject);
                if (index_and == -1) {
                    index_and = url.length();
                }
                subject = url.substring(index_subject + 8, index_and);
            }

            String body = "";
            if (url.contains("body")) {
                int index_subject = url.indexOf("body=");
                int index_and = url.indexOf("&", index_subject);
                if (index_and == -1) {
                    index_and = url.length();
                }
                body = url.substring(index_subject + 5, index_and);
            }

            // OA-mail accounts open the media composer with subject and body. Other accounts open
            // the plain composer, which receives only the address.
            if (LibCommon.isOAMailAccount(mAccount)) {
                MediaMessageCompose.actionCompose(mContext.getActivity(),
                        !TextUtils.isEmpty(email) ? email : url, subject, body);
            } else {
                MessageCompose.actionCompose(mContext.getActivity(),
                        !TextUtils.isEmpty(email) ? email : url);
            }
        }
    };


    public void setCallBackListener(OnClickCallBack callBackListener) {
        this.callBackListener = callBackListener;
    }

    public PopupWindow getPopupMoreWin() {
        return mPopupMoreWin;
    }

    public void setPopupMoreWin(PopupWindow mPopupMoreWin) {
        this.mPopupMoreWin = mPopupMoreWin;
    }

    public PopupWindow getPopupReplyWin() {
        return mPopupReplyWin;
    }

    public void setPopupReplyWin(PopupWindow mPopupReplyWin) {
        this.mPopupReplyWin = mPopupReplyWin;
    }

    public PopupWindow getmPopupForwardWin() {
        return mPopupForwardWin;
    }

    public void setmPopupForwardWin(PopupWindow mPopupForwardWin) {
        this.mPopupForwardWin = mPopupForwardWin;
    }

    /**
     * The controller is created for mAccount, so the account must already be set, as setData does
     * before calling this. The PgpData created here is the one whose decrypted data the reply-all
     * helpers pass on. Both popups are built now, so they exist before any card button can show
     * them.
     */
    private void init() {
        controller = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        listener = new Listener();
        mInflater = LayoutInflater.from(mContext.getActivity());
        mPgpData = new PgpData();
        initMoreListPop();
        initReplyListPop();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.mOnScrollChangedListener = onScrollChangedListener;
    }

    /**
     * The plain listener is notified before the superclass handles the scroll; the callback
     * listener is notified after, and it also receives the new and old offsets.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mOnScrollChangedListener != null)
            mOnScrollChangedListener.onScrollChanged();
        super.onScrollChanged(l, t, oldl, oldt);
        if (callBackListener != null) {
            callBackListener.onScrollChangedBack(l, t, oldl, oldt);
        }
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    /**
     * Only newly rendered attachment views pick up the flag, since renderAttachments reads it when
     * it creates each view.
     */
    public void setAttachmentsEnabled(boolean enable) {
        this.enable = enable;
        invalidate();
    }


    public interface OnScrollChangedListener {
        void onScrollChanged();
    }

    public ShowThreadView(Context context) {
        super(context);
    }

    public ShowThreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowThreadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a four-entry list of forward, move, delete and a read-state entry. The fourth label
     * depends on whether the message has the SEEN flag.
     */
    private void refreshMessagePopuMenu(com.evledex.thinkmail.lib.mail.Message message) {
        List<String> dataList = new ArrayList<String>();
        dataList.add(getContext().getString(R.string.thread_forward));
        dataList.add(getContext().getString(R.string.move));
        dataList.add(getContext().getString(R.string.delete));
        if (message.isSet(Flag.SEEN))
            dataList.add(getContext().getString(R.string.thread_read));
        else
            dataList.add(getContext().getString(R.string.thread_read_unread));
        mPopupMoreListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(),
                R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));
    }

    /**
     * Builds the popup shown by a card's "more" button. Position 0 clears SEEN on mCurrentMessage
     * through a freshly created controller and turns the subject deep blue. Position 1 broadcasts
     * the folder name and uid of an HTTP message, with the action "android.action.broadcast", for
     * a receiver elsewhere to handle.
     */
    private void initMoreListPop() {
        mPopupMoreListView = new ListView(mContext.getActivity());
        mPopupMoreListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupMoreListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        dataList.add("标记为未读");
        dataList.add("添加标签");
        mPopupMoreListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(),
                R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));

        mPopupMoreListView.setFocusable(true);
        mPopupMoreListView.setFocusableInTouchMode(true);
        mPopupMoreListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        mPopupMoreWin.dismiss();
                        switch (position) {
                            case 0:
                                // Any exception is swallowed, so the toast and the colour change
                                // only happen when setFlag returned normally.
                                try {
                                    if (mAccount != null) {
                                        IMessagingController mController = com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory
                                                .create(mAccount, ThinkMailSDKManager.instance.getApplication());
                                        // setFlag takes the message's numeric id from getId, not
                                        // its uid.
                                        mController.setFlag(mAccount, Collections.singletonList(Long.valueOf(mCurrentMessage.getId())), Flag.SEEN, false);
                                        UICommon.showToast("标记为未读", TipType.info, Toast.LENGTH_SHORT, 0);
                                        mSubjectTextview.setTextColor(getResources().getColor(R.color.text_blue_deep_color));
                                    }
                                } catch (Exception ex) {
                                }
                                break;
                            case 1:
                                if (mCurrentMessage instanceof HttpMimeMessage) {
                                    Intent intent = new Intent("android.action.broadcast");
                                    intent.putExtra("folder_name", mCurrentMessage.getFolder().getName());
                                    intent.putExtra("uid", mCurrentMessage.getUid());
                                    getContext().sendBroadcast(intent);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        // The popup is 150 dp wide, wraps its height and is focusable. Touches outside dismiss it,
        // which on older platform releases only works when a background drawable is set, as it is
        // here.
        mPopupMoreWin = new PopupWindow(mPopupMoreListView,
                UICommon.dip2px(mContext.getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupMoreWin.setTouchable(true);
        mPopupMoreWin.setOutsideTouchable(true);
        mPopupMoreWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_message_view_popup));
        setPopupMoreWin(mPopupMoreWin);
    }

    /**
     * Builds the popup for reply and reply all. OA-mail accounts are routed to the media composer
     * and all others to MessageCompose. Each action applies to mCurrentMessage, which the card's
     * reply button sets before showing this popup.
     */
    private void initReplyListPop() {
        mPopupReplyListView = new ListView(mContext.getActivity());
        mPopupReplyListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupReplyListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        dataList.add("回复");
        dataList.add("回复全部");
        mPopupReplyListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(),
                R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));

        mPopupReplyListView.setFocusable(true);
        mPopupReplyListView.setFocusableInTouchMode(true);
        mPopupReplyListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        mPopupReplyWin.dismiss();
                        switch (position) {
                            case 0:
                                if (LibCommon.isOAMailAccount(mAccount)) {
                                    onMediaReply(mCurrentMessage);
                                } else {
                                    onReply(mCurrentMessage);
                                }
                                break;
                            case 1:
                                if (LibCommon.isOAMailAccount(mAccount)) {
                                    onMediaReplyAll(mCurrentMessage);
                                } else {
                                    onReplyAll(mCurrentMessage);
                                }
                                break;
                            case 2:
                                if (LibCommon.isOAMailAccount(mAccount)) {
                                    onMediaReplyAll(mCurrentMessage);
                                } else {
                                    onReplyAll(mCurrentMessage);
                                }
                                break;
                            case 3:
                                if (LibCommon.isOAMailAccount(mAccount)) {
                                    onMediaReplyAll(mCurrentMessage);
                                } else {
                                    onReplyAll(mCurrentMessage);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        mPopupReplyWin = new PopupWindow(mPopupReplyListView,
                UICommon.dip2px(mContext.getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupReplyWin.setTouchable(true);
        mPopupReplyWin.setOutsideTouchable(true);
        mPopupReplyWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_message_view_popup));
        setPopupReplyWin(mPopupReplyWin);
    }

    /**
     * Builds a two-entry popup: position 0 forwards mCurrentMessage through the media composer,
     * position 1 through the plain composer. The window is stored with the same size and touch
     * settings as the other popups.
     */
    private void initForwardListPop() {
        mPopupForwardListView = new ListView(mContext.getActivity());
        mPopupForwardListView
                .setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupForwardListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        dataList.add("音视频转发");
        dataList.add("转发");
        mPopupForwardListView.setAdapter(new ArrayAdapter<String>(mContext
                .getActivity(), R.layout.message_view_spinner_dropdown_item,
                R.id.content, dataList));

        mPopupForwardListView.setFocusable(true);
        mPopupForwardListView.setFocusableInTouchMode(true);
        mPopupForwardListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        mPopupForwardWin.dismiss();
                        switch (position) {
                            case 0:
                                onMediaForward(mCurrentMessage);
                                break;
                            case 1:
                                onForward(mCurrentMessage);
                                break;
                            default:
                                break;
                        }
                    }
                });
        mPopupForwardWin = new PopupWindow(mPopupForwardListView,
                UICommon.dip2px(mContext.getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupForwardWin.setTouchable(true);
        mPopupForwardWin.setOutsideTouchable(true);
        mPopupForwardWin.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.bg_message_view_popup));
        setmPopupForwardWin(mPopupForwardWin);
    }

    /**
     * Entry point that fills the view. The fields are stored before the activity check, so they
     * are set even when that check returns early. The folder's type and id, which the label
     * queries need, come from the named folder when one is given, otherwise from the default
     * message's folder. In thread mode no card starts expanded; in single mode the default message
     * is expanded and its body is loaded at once. mInfos must not be empty, because buildSubject
     * reads its last entry.
     */
    public void setData(Account account, boolean isThread, String threadId2,
                        com.evledex.thinkmail.lib.mail.Message[] message,
                        com.evledex.thinkmail.lib.mail.Message defauleOpenMessage, Fragment context,
                        String mFolderName) {


        mAccount = account;
        mInfos = message;
        isShowThread = isThread;
        threadId = threadId2;
        mContext = context;
        String strUid = null;
        // Without an activity, init and rebuildView are skipped and the view stays empty.
        if (context.getActivity() == null) {
            EvtLogUtil.writeLogToFile(TAG, "setData", "Activity is NULL");
            return;
        }

        if (mFolderName != null && !mFolderName.equalsIgnoreCase("")) {
            this.mFolderName = mFolderName;
            FolderInfoHolder folderholder = getFolder(mFolderName, account);
            // When the folder cannot be opened, type and folderid keep their previous values,
            // which are 0 on first use.
            if (folderholder != null) {
                type = folderholder.folder.getType();
                folderid = folderholder.folder.getId();
            }
        } else {
            type = defauleOpenMessage.getFolder().getType();
            folderid = defauleOpenMessage.getFolder().getId();
        }
        // Expansion state from an earlier setData is cleared so that only the cards chosen below
        // start expanded.
        itemExpendStateSet.clear();
        if (defauleOpenMessage != null)
            strUid = defauleOpenMessage.getUid();

        // A missing uid stops setup here, before init and rebuildView.
        if (strUid == null) {
            EvtLogUtil.writeLogToFile("[ShowThreadView]setData", "", "strUid:" + strUid);
            return;
        }
        if (!isShowThread) {
            itemExpendStateSet.add(strUid);
        }
        // This uid is what setMessage compares against to decide which card sets the quick reply
        // hint.
        defauleOpenMessageUid = strUid;
        buildSubject();

        init();
        rebuildView();
        // Runs after rebuildView because the load callbacks look up body containers in
        // mMessageBodyViewMap and markMessageIsRecallSuccess needs the tvCallBack that rebuildView
        // inflates.
        if (!isShowThread && controller != null && defauleOpenMessage.getFolder() != null) {
            controller.loadMessageForView(mAccount, defauleOpenMessage.getFolder().getName(), defauleOpenMessage.getUid(), listener);
            markMessageIsRecallSuccess(defauleOpenMessage);
        }
        fragment.hideButtonAll(true);
    }

    /**
     * Shows the recall marker in the title block when the HTTP message's recall flag is 1 and
     * hides it otherwise. Other message types leave it untouched. tvCallBack only exists after
     * rebuildView has run.
     */
    private void markMessageIsRecallSuccess(com.evledex.thinkmail.lib.mail.Message defauleOpenMessage) {
        if (defauleOpenMessage instanceof HttpMimeMessage) {
            if (((HttpMimeMessage) defauleOpenMessage).getHttpFlags().getRecallok() == 1) {
                tvCallBack.setVisibility(VISIBLE);
            } else {
                tvCallBack.setVisibility(GONE);
            }
        }
    }

    /**
     * Opens the local folder read-only just long enough to build a FolderInfoHolder, and always
     * closes it in finally. Any exception is logged and turned into null.
     */
    private FolderInfoHolder getFolder(String folder, Account account) {
        LocalFolder local_folder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            local_folder = localStore.getFolder(folder);
            local_folder.open(OpenMode.READ_ONLY);
            FolderInfoHolder holder = new FolderInfoHolder(mContext.getActivity(), local_folder,
                    account);
            return holder;
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "getFolder(" + folder
                    + ") goes boom: ", e);
            return null;
        } finally {
            if (local_folder != null) {
                local_folder.close();
            }
        }
    }

    private ImageButton flagBtn;

    /**
     * Reports true only when every non-null message has the FLAGGED flag. An empty array also
     * reports true, and null entries are skipped. For example, [flagged, null, flagged] reports
     * true, while [flagged, unflagged] stops at the second entry and reports false.
     */
    public void refreshFlagBtnState(com.evledex.thinkmail.lib.mail.Message[] info) {
        boolean isThreadFlagged = true;

        for (com.evledex.thinkmail.lib.mail.Message message : info) {
            if (message != null && !message.isSet(Flag.FLAGGED)) {
                isThreadFlagged = false;
                break;
            }
        }
        fragment.refreshFlagListener.onRefreshFlag(isThreadFlagged);
    }

    /**
     * The last message in mInfos supplies the subject shown in the title and the uid used for
     * single-message label lookups.
     */
    private void buildSubject() {
        com.evledex.thinkmail.lib.mail.Message msg = mInfos[mInfos.length - 1];
        mSubject = msg.getSubject();
        mMsgUid = msg.getUid();
    }

    private Part mDownLoadPart;
    private int mProgress;

    /**
     * Stores the part and progress and requests a redraw.
     */
    public void updateProgress(Part part, int progress) {
        mDownLoadPart = part;
        mProgress = progress;
        invalidate();
    }

    /**
     * Walks the MIME tree depth-first. Multipart bodies recurse into each child, and only
     * LocalAttachmentBodyPart leaves get a view; other leaf parts are skipped. Each view takes the
     * current enable flag, is bound to the message, listener and controller, is added to the
     * container and is registered in mAttachViewMap so progress callbacks can find it. Nothing is
     * rendered while the fragment has no activity.
     */
    public void renderAttachments(Part part, com.evledex.thinkmail.lib.mail.Message message, Account account,
                                  IMessagingController controller, MessagingListener listener, AttachmentContainer layout)
            throws MessagingException {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0; i < mp.getCount(); i++) {
                renderAttachments(mp.getBodyPart(i), message, account,
                        controller, listener, layout);
            }
        } else if (part instanceof LocalAttachmentBodyPart && mContext != null && mContext.getActivity() != null) {
            AttachInfoView view = (AttachInfoView) LayoutInflater.from(
                    mContext.getActivity()).inflate(R.layout.attachinfo_view, null);
            view.setEnabled(enable);
            view.bindAttachInfo(part, message, listener, controller, mAccount);
            layout.addAttachmentForThread(view);
            mAttachViewMap.put(part, view);
        }
    }

    /**
     * Binds body and attachments for a LocalMessage; other message types are ignored. Decrypted
     * PGP text wins when present and is converted from plain text to HTML; otherwise the message's
     * display text is used.
     */
    public void setMessage(ViewHolder holder, Account account, com.evledex.thinkmail.lib.mail.Message m, PgpData pgpData,
                           IMessagingController controller, MessagingListener listener) throws MessagingException {
        if (m instanceof LocalMessage) {
            LocalMessage message = (LocalMessage) m;
            String text = null;
            if (pgpData != null && (text = pgpData.getDecryptedData()) != null) {
                text = HtmlConverter.textToHtml(text);
            }
            if (text == null) {
                text = message.getTextForDisplay();
            }
            boolean mHasAttachments = message.hasAttachments();
            // footerView is a shared field, so after this line it points at this card's attachment
            // container until the next card is bound.
            footerView = (AttachmentContainer) holder.messageHeader
                    .findViewById(R.id.attachmentView);

            footerView.removeAllViews();
            if (mHasAttachments) {
                holder.messageHeader.showAttachmentBtn(true);
                renderAttachments(message, message, account, controller,
                        listener, footerView);
            } else {
                holder.messageHeader.showAttachmentBtn(false);
            }
            // Filters bodies with no visible content: the HTML is converted to text, and if only
            // whitespace remains and there is no "<img" tag a grey placeholder is shown instead.
            // For example, "<div> </div>" gives the placeholder, while a body holding just an
            // image is loaded. If the conversion fails, textStr keeps the raw HTML, which is not
            // blank, so the body is loaded.
            if (holder.messageWebview.shouldLoad(message) && text != null) {
                String textStr = text;
                try {
                    textStr = HtmlConverter.htmlToText(textStr);
                } catch (Exception e) {
                }
                // 部分邮件html内容只有很短一段无实际内容的文字，用文字内容过滤这种情况
                if (textStr != null && textStr.trim().isEmpty() && !text.contains("<img")) {
                    showStatusMessage(holder, mContext.getString(R.string.webview_empty_message));
                } else {
                    loadBodyFromText(holder, text);
                }
            }
            // Only the default message sets the quick reply hint. When TO plus CC hold two or more
            // addresses the hint ends with "全部"; otherwise it ends with the sender's display name.
            // For example, one TO and one CC give 2, so the hint addresses everyone.
            if (message.getUid().equals(defauleOpenMessageUid)) {
                Address[] from = message.getFrom();
                Address[] to = message.getRecipients(RecipientType.TO);
                Address[] cc = message.getRecipients(RecipientType.CC);
                int totalLength = (to == null ? 0 : to.length) + (cc == null ? 0 : cc.length);
                String quickSendTo = getContext().getString(R.string.thread_reply_hint);
                if (totalLength >= 2) {
                    quickSendTo += "全部";
                } else {
                    quickSendTo += MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayNameByEmail(account, from).toString();
                }
                fragment.setInputHint(quickSendTo);
            }
        }
    }

    /**
     * Wraps the status text, unescaped, in a centred grey HTML page and loads it like a mail body.
     */
    public void showStatusMessage(ViewHolder holder, String status) {
        final String text = "<html><body><div style=\"text-align:center; color: grey;\">"
                + status + "</div></body></html>";
        loadBodyFromText(holder, text);
    }

    /**
     * Called from loadBodyFromText on every body load, so the web view client, the "App"
     * JavaScript bridge and the layout listener are installed again each time. A wide viewport
     * with overview mode shrinks wide mail to the screen width. JavaScript must stay enabled
     * because the height reporting below runs as injected script.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void configureWebView(MyWebView messageWebView) {
        // disable scrollbars
        messageWebView.setVerticalScrollBarEnabled(false);
        messageWebView.setVerticalScrollbarOverlay(false);
        messageWebView.setHorizontalScrollBarEnabled(false);
        messageWebView.setHorizontalScrollbarOverlay(false);
        messageWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        messageWebView.setWebViewClient(new MyWebViewClient(mContext.getActivity()));
        // 使得h5和native可以互通
        messageWebView.addJavascriptInterface(new MyJsInterface(messageWebView), "App");

        WebSettings webSettings = messageWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // One device manufacturer always gets MEDIUM zoom. Otherwise low density maps to CLOSE,
        // medium density to MEDIUM, and every other density, such as 320 dpi, to FAR. If setting
        // the zoom throws, the catch applies the same density mapping and logs the density it
        // used.
        int mDensity = 0;
        try {
            if (Build.MANUFACTURER.contains("samsung")) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else {
                mDensity = metrics.densityDpi;
                if (mDensity == DisplayMetrics.DENSITY_LOW) {
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                } else {
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                }
            }
        } catch (Exception e1) {
            mDensity = metrics.densityDpi;
            if (mDensity == DisplayMetrics.DENSITY_LOW) {
                EvtLogUtil.writeLogToFile("mDensity", "", "mDensity:" + mDensity);
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
                EvtLogUtil.writeLogToFile("mDensity", "", "mDensity:" + mDensity);
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else {
                EvtLogUtil.writeLogToFile("mDensity", "", "mDensity:" + mDensity);
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings
                .setDefaultTextEncodingName("utf-8");

        // On each layout change the page's full scroll height is read by injected script and
        // handed to App.setWebViewContentHeight. That call resizes the web view, so the card grows
        // to the whole body instead of scrolling inside itself.
        messageWebView.setOnLayoutChangeListener(new MyWebView.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(final WebView view, final boolean changed) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl("javascript:window.App.setWebViewContentHeight(document.getElementsByTagName('html')[0].scrollHeight);");
                    }
                });
            }

        });
    }

    /**
     * Bridge object exposed to page script under the name "App". In the shown code only
     * setWebViewContentHeight changes anything, and finish only logs.
     */
    public class MyJsInterface extends JavascriptInterface {

        protected static final String SCALE_VERSION = "1";

        MyWebView mWebview;

        public MyJsInterface(MyWebView webView) {
            mWebview = webView;
        }

        protected long getScaleInfoId() {
            return 0;
        }

        public void finish() {
            Log.e("test", "-------finish");
        }

        /**
         * The height arrives from page script in CSS pixels and is multiplied by the view's scale
         * to get view pixels. For example, 600 at scale 1.5 becomes 900. Bridge calls arrive off
         * the UI thread, so the resize is posted to mHandler. The web view's parent must be a
         * LinearLayout, or the cast of its layout params fails.
         */
        public void setWebViewContentHeight(final int height) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebview.getLayoutParams();
                    params.height = (int) (height * mWebview.getScale());
                    mWebview.setLayoutParams(params);
                }
            });
        }

        public void playAudio(String src, String cid, String downloadUrl) {
        }

        public void playVideo() {
            Log.e(">>>>>>>>>>>", ">>>>");
        }

        public void setRealContentHeight(float height) {
        }

        public void saveScale(float scale, long mScaleInfoId) {
            if (getScaleInfoId() == 0) {
            }
        }

        public String getImageCachePath(String cid, String downloadUrl) {
            return null;
        }

        public void selectionRange(int ratio) {

        }

        public void switchMenu() {

        }

        public void setLoadsImagesAutomatically() {

        }

        protected void hideLoadingTip() {

        }

        public void resetContentHeight() {

        }

        public void showToolBar() {

        }

        public void saveModifyContent(String html) {
            if (getScaleInfoId() == 0) {
            }
        }

        public int getTitleBarHeight() {
            return 0;
        }

    }


    /**
     * Routes mail links to onMailLinkClickListener through the base client. Once a page finishes,
     * it posts autoScroll so the expanded card is brought into view with its final height.
     */
    class MyWebViewClient extends URLWebViewClient {

        public MyWebViewClient(Activity context) {
            super(context, onMailLinkClickListener);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    autoScroll();
                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Media links are launched by openMedia; when openMedia declines, the base client decides
         * how the URL loads.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openMedia(url) ? true : super.shouldOverrideUrlLoading(view, url);

        }
    }

    /**
     * Created without an explicit Looper, so it posts to the thread that constructed the view.
     */
    Handler mHandler = new Handler();

    /**
     * Scrolls so the first expanded card sits near the top; when nothing is expanded, the last
     * card is used. Position 0 simply scrolls to the top. Otherwise it sums the measured heights
     * of children 0 to position (the title and every card above the target) and adds a 10 dp gap
     * after each except the last. For example, with a title of 100, cards of 200 and 300, position
     * 2 and a 10 dp gap of 30 px, the sum is 660 and the scroll lands at 630. Single-message views
     * are never scrolled.
     */
    public void autoScroll() {
        if (mInfos.length > 1) {
            int position = mInfos.length - 1;
            for (int i = 0; i < mInfos.length; i++) {
                com.evledex.thinkmail.lib.mail.Message msg = mInfos[i];
                if (itemExpendStateSet.contains(msg.getUid())) {
                    position = i;
                    break;
                }
            }
            int childCount = 0;
            int childLength = 0;
            int currentHeight = 0;
            if (position == 0) {
                scrollTo(0, 0);
                return;
            }
            LinearLayout linearalayout = (LinearLayout) getChildAt(childCount);
            linearalayout.getChildAt(position + 1);
            childLength = linearalayout.getChildCount();
            currentHeight = 0;
            for (int i = 0; i < childLength; i++) {
                if (i > position) {
                    break;
                }
                currentHeight += linearalayout.getChildAt(i).getMeasuredHeight();
                if (i != position) {
                    currentHeight += UICommon.dip2px(getContext(), 10);

                }

            }
            scrollTo(0, (currentHeight - UICommon.dip2px(getContext(), 10)));

        }
        return;
    }

    /**
     * Wraps the mail HTML with the quote button markup and the reading template, then loads it
     * through CommonUtils along with the account address. Page console messages are written to the
     * log and marked as handled.
     */
    private void loadBodyFromText(ViewHolder holder, String emailText) {
        // MyWebView initialize
        configureWebView(holder.messageWebview);
        holder.messageWebview
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(
                            ConsoleMessage cm) {
                        Log.e("MyApplication", cm.message()
                                + " -- From line "
                                + cm.lineNumber()
                                + " of "
                                + cm.sourceId());
                        return true;
                    }
                });

        String quoteText = ReadMailUtil.insertThinkmailQuoteHtmlButton(emailText);

        String mailContent = ReadMailUtil.getReadmailHtmlTemplate(mContext.getActivity());

        mailContent = ReadMailUtil.buildContentFromTemplate(mailContent, quoteText);
        CommonUtils.loadLocalDataWithWebView(mContext.getActivity(),
                holder.messageWebview, mailContent, mAccount.getEmail());

    }

    // 执行发送操作
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {

        MimeMessage mMessage;

        public SendMessageTask(MimeMessage mMessage) {
            this.mMessage = mMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MimeMessage message = mMessage;
            controller.sendMessage(mAccount, mAccount.getEmail(),
                    message, null);
            return null;
        }
    }

    /**
     * Asks for confirmation, then requests a recall of the message from the HTTP mail server. The
     * message must be an HttpMimeMessage, because of the cast inside the confirm handler. The
     * dialog text limits recall to mail sent within this system that is still unread and has not
     * been fetched by a mail client.
     */
    public void onMessageCallBack(final com.evledex.thinkmail.lib.mail.Message message) {
        CustomContentDialog ccd = new CustomContentDialog(mContext.getActivity(),
                new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        HttpMailController httpMailController = HttpMailController.getInstance(ThinkMailSDKManager.instance.getApplication());
                        try {
                            final HttpMimeMessage m = (HttpMimeMessage) message;
                            Address[] to = message.getRecipients(RecipientType.TO);
                            httpMailController.requestMessageCallBack(mContext.getActivity(), mAccount, new Observer() {
                                        @Override
                                        public void update(Observable observable, Object data) {
                                            // On success with data, the first CallBackBean whose
                                            // type is 2 or 3 sets the recall flag in memory and in
                                            // the local store, and the marker update is posted to
                                            // the UI thread. A store failure moves on to the next
                                            // bean. The result list is shown in
                                            // MessageCallbackActivity whether or not any bean
                                            // matched.
                                            Result result = (Result) data;
                                            if (result.isSuc()) {
                                                if (((BaseRequestControl.Result) data).getData() == null) {
                                                    return;
                                                }
                                                List<CallBackBean> list = (List<CallBackBean>) (((BaseRequestControl.Result) data).getData());
                                                for (CallBackBean callBackBean : list) {
                                                    if (callBackBean.getCallBackType() == 2 || callBackBean.getCallBackType() == 3) {
                                                        try {
                                                            m.getHttpFlags().setRecallok(1);
                                                            mAccount.getLocalStore().setMessageCallbackedFlag(m.getMid(), 1);
                                                            mContext.getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    markMessageIsRecallSuccess(m);
                                                                }
                                                            });
                                                        } catch (MessagingException e) {
                                                            e.printStackTrace();
                                                            continue;
                                                        }
                                                        break;
                                                    }
                                                }
                                                MessageCallbackActivity.actionToMessageCallback(mContext.getActivity(), list);
                                            } else {
                                                UICommon.showShortToast(TipType.error, "服务器返回数据错误,请稍后再试。", Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }, mAccount.getEmail(), m.getMid(),
                                    to);
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        }
                    }
                }, "仅支持召回发往本系统,且对方未读,未被对方从邮件客户端(如Outlook,Foxmail)收取过的邮件.", "取消", "召回");
        ccd.show();
    }

    /**
     * The reply and forward helpers ignore a null message and open the composer for the message's
     * own account. Only the reply-all variants pass decrypted PGP text, taken from the PgpData
     * built in init.
     */
    public void onReply(com.evledex.thinkmail.lib.mail.Message message) {
        if (message != null)
            MessageCompose.actionReply(mContext.getActivity(), message.getFolder().getAccount(), message, false, null);
    }

    public void onReplyAll(com.evledex.thinkmail.lib.mail.Message message) {
        if (message != null)
            MessageCompose.actionReply(mContext.getActivity(), message.getFolder().getAccount(), message, true, mPgpData.getDecryptedData());
    }

    public void onForward(com.evledex.thinkmail.lib.mail.Message message) {
        if (message != null)
            MessageCompose.actionForward(mContext.getActivity(), message.getFolder().getAccount(), message, null, false);
    }

    public void onMediaReply(com.evledex.thinkmail.lib.mail.Message message) {
        if (message != null)
            MediaMessageCompose.actionMediaReply(mContext.getActivity(), message.getFolder().getAccount(), message, false, null);
    }

    public void onMediaReplyAll(com.evledex.thinkmail.lib.mail.Message message) {
        if (message != null)
            MediaMessageCompose.actionMediaReply(mContext.getActivity(), message.getFolder().getAccount(), message, true, mPgpData.getDecryptedData());
    }

    public void onMediaForward(com.evledex.thinkmail.lib.mail.Message message) {
        if (message != null)
            MediaMessageCompose.actionForward(mContext.getActivity(), message.getFolder().getAccount(), message, null, false);
    }

    /**
     * Overwritten by every getView call, so code that reads it later sees the card bound most
     * recently.
     */
    private ViewHolder holder;
    private LayoutInflater mInflater;
    private String mFolderName;
    private LinearLayout allButtonView;
    private FlowLayout labelFlowLayout;
    private String mSubject, mMsgUid;
    private PopupWindow mPopupMoreWin, mPopupReplyWin, mPopupForwardWin;
    private ListView mPopupMoreListView, mPopupReplyListView, mPopupForwardListView;
    private AttachmentContainer footerView;
    private TextView mSubjectTextview;
    private TextView tvCallBack;
    private String mLabel;
    /**
     * Maps each message uid to its card's body container. rebuildView fills it, and the load
     * callbacks use it to switch between the content, loading and failure children.
     */
    private HashMap<String, LinearLayout> mMessageBodyViewMap = new HashMap<String, LinearLayout>();
    /**
     * Filled by renderAttachments so progress callbacks can find the view for a given Part.
     */
    private HashMap<Part, AttachInfoView> mAttachViewMap = new HashMap<Part, AttachInfoView>();
    private OnClickCallBack callBackListener;

    //应是针对显示在ShowThreadActivity中的邮件
    private String defauleOpenMessageUid;

    //当前激活的（正点击的）邮件
    private com.evledex.thinkmail.lib.mail.Message mCurrentMessage;
    /**
     * A Fragment, not a Context, so every UI call goes through getActivity, which is null once the
     * fragment is detached.
     */
    private Fragment mContext;
    private MessagingListener listener;
    private IMessagingController controller;
    private Account mAccount;
    private boolean enable = true;
    /**
     * Folder type and id, taken from the folder in setData, that scope the local label queries.
     */
    private int type;
    private long folderid;
    /**
     * Parsed as an int in the thread label query; a value that does not parse makes the label code
     * give up silently.
     */
    private String threadId;
    private boolean isShowThread;
    /**
     * Cards mirror this array by index: entry i is drawn as child i+1 of the content layout. Load
     * callbacks replace entries in place with fully loaded messages.
     */
    private com.evledex.thinkmail.lib.mail.Message[] mInfos;
    private OnScrollChangedListener mOnScrollChangedListener;

    PgpData mPgpData;

    /**
     * 某条邮件展开状态的集合。在for循环内容中的getView方法中，根据该集合来设置当前邮件展开与否。
     * <p/>
     * 如果是手动点击定位用户想要查看的那个邮件，则在调用getView()之前，会调用itemExpendStateSet.clear()，clear掉所有的状态设置，然后add一条唯一的。
     * 这样 ，自动完成了手动点击只展开一条邮件的效果。
     */
    HashSet<String> itemExpendStateSet = new HashSet<String>();

    public List<LinearLayout> buttonAllView = new ArrayList<LinearLayout>();

    public LinearLayout getAllButtonView() {
        return allButtonView;
    }

    public void setAllButtonView(LinearLayout allButtonView) {
        this.allButtonView = allButtonView;
    }

    /**
     * Message 1 decides whether the fragment's floating button bar is needed. Once the card's own
     * button row has been laid out (Y above 0), their screen positions are compared: if the row's
     * top is at or above the bar's top the floating bar is hidden, otherwise it is shown. For
     * example, a row at 800 and a bar at 1200 hide the bar.
     */
    Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (getAllButtonView() != null) {
                        if (getAllButtonView().getY() > 0) {
                            getAllButtonView().getLocationOnScreen(location);
                            fragment.buttonAll.getLocationOnScreen(location2);
                            if (location[1] <= location2[1]) {
                                fragment.buttonAll.setVisibility(View.GONE);
                            } else {
                                fragment.buttonAll.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public int getIconID(com.evledex.thinkmail.lib.mail.Message msgItem) {
        for (int i = 0; i < mInfos.length; i++) {
            if (msgItem.getFrom().equals(mInfos[i].getFrom())) {

            }
        }
        return 0;
    }

    /**
     * Reused buffers for getLocationOnScreen in UIHandler, so no arrays are allocated per check.
     */
    int[] location = new int[2];
    int[] location2 = new int[2];

    /**
     * Binds mInfos[position] to the card at child position+1, inflating and inserting one when
     * that child is missing. With onlyRefresh the new card is bound but never added. All click
     * listeners are attached again on every call, and itemExpendStateSet decides whether the
     * collapsed summary or the expanded body is shown. Returns the card.
     */
    public FrameLayout getView(LinearLayout viewGroup, int position, boolean onlyRefresh) {
        final com.evledex.thinkmail.lib.mail.Message item = mInfos[position];
        // uid, subject, account uuid and folder name, handed to fragment.doSetTodo by the task
        // button.
        final HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("uid", item.getUid());
        hashmap.put("subject", item.getSubject());
        hashmap.put("uuid", mAccount.getUuid());
        hashmap.put("fname", item.getFolder().getName());
        FrameLayout convertView = null;
        try {
            // getChildAt returns null past the last child, and a child that is not a FrameLayout
            // throws ClassCastException, which is caught. In both cases a new card is inflated
            // below.
            convertView = (FrameLayout) viewGroup.getChildAt(position + 1);
        } catch (Exception e1) {
        }

        if (convertView == null) {
            convertView = (FrameLayout) mInflater.inflate(
                    R.layout.show_thread_item, null, false);

            holder = new ViewHolder();

            holder.containerView1 = convertView.findViewById(R.id.containerView1);
            holder.containerView2 = convertView.findViewById(R.id.containerView2);
            holder.containerView3 = convertView.findViewById(R.id.containerView3);
            holder.containerView4 = convertView.findViewById(R.id.containerView4);

            holder.rImageView = (CircleTextImageView) convertView.findViewById(R.id.usericon);
            holder.time1 = (TextView) convertView.findViewById(R.id.time1);
            holder.from1 = (TextView) convertView.findViewById(R.id.from1);
            holder.preview1 = (TextView) convertView.findViewById(R.id.subject1);
            holder.attachTag1 = (ImageView) convertView.findViewById(R.id.attachTag1);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.messageHeader = ((MessageHeader) convertView.findViewById(R.id.header_container));
            holder.messageWebview = ((MyWebView) convertView.findViewById(R.id.messageWebview));
            holder.loadAgainBtn = ((TextView) convertView.findViewById(R.id.loadAgainBtn));
            holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
            // The delete label depends on whether the open folder is the trash folder, and the
            // recall row shows only in the sent folder. Both are set only when a card is first
            // inflated.
            holder.deleteBtn.setText(mAccount.getTrashFolderName().equals(mFolderName) ? R.string.delete_complete_suc : R.string.delete_suc);
            holder.moveBtn = (TextView) convertView.findViewById(R.id.move_btn);
            holder.moreBtn = (TextView) convertView.findViewById(R.id.more_btn);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.reply_btn);
            holder.callbackBtn = (TextView) convertView.findViewById(R.id.callback_btn);
            holder.callbackContent = (LinearLayout) convertView.findViewById(R.id.callback_content);
            holder.callbackContent.setVisibility(mAccount.getSentFolderName().equals(mFolderName) ? VISIBLE : GONE);
            holder.transponBtn = (TextView) convertView.findViewById(R.id.transpon_btn);
            holder.statBtn = (ImageButton) convertView.findViewById(R.id.star_btn);
            holder.todoBtn = (ImageButton) convertView.findViewById(R.id.todo_Btn);
            holder.viewLinear = (LinearLayout) convertView.findViewById(R.id.meun_id);
            holder.meettingstatus = (TextView) convertView.findViewById(R.id.meetting_status);
            holder.acceptBtn = (TextView) convertView.findViewById(R.id.accept_Btn);
            holder.refuseBtn = (TextView) convertView.findViewById(R.id.refuse_Btn);
            holder.tempacceptBtn = (TextView) convertView.findViewById(R.id.tempaccept_Btn);
            convertView.setTag(holder);
            // The first card is added without a margin; later cards get a 10 dp top margin, the
            // same gap autoScroll adds between cards.
            if (!onlyRefresh) {
                if (position <=0 )
                    viewGroup.addView(convertView, (position + 1));
                else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, UICommon.dip2px(getContext(), 10), 0, 0);
                    viewGroup.addView(convertView, (position + 1), lp);

                }
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 若邮件禁止转发，则转发按键变灰，同时webview对长按事件不作响应。
        if (item instanceof HttpMimeMessage) {
            // In single mode the HTTP message becomes mCurrentMessage and is reported to
            // callBackListener, so that listener must already be set. In thread mode unread HTTP
            // messages mark their sender and time as selected instead.
            if (!isShowThread) {
                mCurrentMessage = item;
                callBackListener.onSendItemMsg(item);
            } else {
                if (((HttpMimeMessage) item).getHttpFlags().getRead() == 0) {
                    holder.from1.setSelected(true);
                    holder.time1.setSelected(true);
                }
            }

            // Messages marked deny-forward grey the forward button and swallow long presses on the
            // web view.
            if (item.getDenyForward() == 1) {
                holder.transponBtn.setTextColor(getResources().getColor(R.color.gray_black));
                holder.messageWebview.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
            } else {
                holder.transponBtn.setTextColor(getResources().getColor(R.color.showthreadactivity_text_color_selector));
            }
        }
        // A button row that already has a position becomes the reference row, and the floating bar
        // is re-checked at once.
        if (holder.viewLinear.getX() > 0 && holder.viewLinear.getY() > 0) {
            setAllButtonView(holder.viewLinear);
            UIHandler.sendEmptyMessage(1);
        }
        if (mSubject == null || mSubject.equals("")) {
            if (mSubjectTextview != null) {
                mSubjectTextview.setText(item.getSubject());
            }
        }
        final Date time = item.getInternalDate();
        Address[] fromList = item.getFrom();
        // When the From header is empty, the sender is parsed from the HTTP message's own from
        // string.
        if (fromList.length == 0 && item instanceof HttpMimeMessage && !TextUtils.isEmpty(((HttpMimeMessage) item).getHttpFrom())) {
            fromList = Address.parseUnencoded(Address.revertHttpAddressQuato(Address.revertHttpString(((HttpMimeMessage) item).getHttpFrom())));
        }
        final String strName = MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayNameByEmail(mAccount, fromList).toString();
        String strtime = "";
        if (time != null) {
            long ltime = 0;
            try {
                ltime = time.getTime();
                strtime = DateUtils.getRelativeTimeSpanString(mContext.getActivity(), ltime).toString();

            } catch (Exception ex) {
                EvtLogUtil.writeExceptionToFile(ex, "ltime:" + ltime + "//mContext:" + mContext + "//mContext:" + ((mContext != null) ? mContext.getActivity() : null));
            }
        }
        // Relative time text is made compact: spaces are removed, "月" becomes "-" and "日" is
        // dropped, so "3月5日" is shown as "3-5".
        if (strtime == null || strtime.isEmpty()) {
            holder.time1.setText("");
        } else holder.time1.setText(strtime.replace(" ", "").replace("月", "-").replace("日", ""));
        holder.from1.setText(strName);
        if (!TextUtils.isEmpty(strName)) {
            holder.nameText.setText(strName.subSequence(0, 1));
        } else {
            holder.nameText.setText("");
        }
        String strEmail = "";
        try {
            strEmail = item.getFrom()[0].getAddress().toString().toString();
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "strtime:" + strtime + "//strName:" + strName);
        }
        long number = convertToNumber(strEmail);
        if (number > 0) {
            if (!strEmail.isEmpty() && number % 6 == 0) {
                CommonUtils.setHeaderByColor(getContext(), holder.rImageView, 3);
                CommonUtils.setHeaderByColor(getContext(), holder.messageHeader.getrImageView(), 3);
            } else if (!strEmail.isEmpty() && number % 2 == 0) {
                CommonUtils.setHeaderByColor(getContext(), holder.rImageView, 1);
                CommonUtils.setHeaderByColor(getContext(), holder.messageHeader.getrImageView(), 1);
            } else {
                CommonUtils.setHeaderByColor(getContext(), holder.rImageView, 4);
                CommonUtils.setHeaderByColor(getContext(), holder.messageHeader.getrImageView(), 4);
            }
        } else {
            CommonUtils.setHeaderByColor(getContext(), holder.rImageView, 2);
            CommonUtils.setHeaderByColor(getContext(), holder.messageHeader.getrImageView(), 2);
        }
        String name = "";
        try {
            name = strName.subSequence(0, 1).toString();
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "strtime:" + strtime + "//strName:" + strName);
        }
        String preview = item.getPreview();
        if (!TextUtils.isEmpty(name)) {
            holder.rImageView.setText(name);
            holder.messageHeader.getrImageView().setText(name);
        } else {
            holder.rImageView.setText("");
            holder.messageHeader.getrImageView().setText("");
        }
        if (TextUtils.isEmpty(preview)) {
            preview = "";
        }
        holder.preview1.setText(preview);
        holder.attachTag1.setVisibility(item.hasAttachments() ? VISIBLE : GONE);

        // 会议状态：0代表未开始，1代表接受，2代表拒绝，3代表暂定。4代表会议已过期， 参见方法
        // Message.getMeettingStatus()

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msgTodo) {
                switch (msgTodo.what) {

                    case 100:
                        holder.messageHeader.getmTodoBtn()
                                .setBackgroundResource(R.drawable.backloged_on);
                        holder.todoBtn.setImageResource(R.drawable.img_todo);
                        holder.todoBtn.setVisibility(VISIBLE);
                        ((HttpMimeMessage) item).getHttpFlags()
                                .setTaskFlag(1);
                        break;
                    case 101:
                        holder.messageHeader.getmTodoBtn()
                                .setBackgroundResource(
                                        R.drawable.backlog_succ_on);
                        holder.todoBtn
                                .setImageResource(R.drawable.img_todofinish);
                        holder.todoBtn.setVisibility(VISIBLE);
                        ((HttpMimeMessage) item).getHttpFlags()
                                .setTaskFlag(2);
                        break;
                    case 99:
                        holder.messageHeader.getmStarBtn().setBackgroundResource(R.drawable.star_target_no_pass);
                        ((HttpMimeMessage) item).getHttpFlags()
                                .setStarFlag(0);
                        break;
                    case 98:
                        holder.messageHeader.getmStarBtn().setBackgroundResource(R.drawable.star_target_ed_on);
                        ((HttpMimeMessage) item).getHttpFlags()
                                .setStarFlag(1);
                        break;
                    case 1:
                        if (((HttpMimeMessage) item).getHttpFlags()
                                .getStarFlag() == 1) {  //红旗
                            holder.messageHeader.getmStarBtn()
                                    .setBackgroundResource(
                                            R.drawable.star_target_no_pass);
                            holder.todoBtn.setVisibility(View.GONE);
                            ((HttpMimeMessage) item).getHttpFlags()
                                    .setStarFlag(0);
                        } else {
                            holder.messageHeader
                                    .getmStarBtn()
                                    .setBackgroundResource(
                                            Common.getDrawable(
                                                    R.drawable.star_target_ed_on,
                                                    R.drawable.star_target_ed_on_purple));
                            holder.statBtn
                                    .setBackgroundResource(Common.getDrawable(
                                            R.drawable.ic_flag,
                                            R.drawable.ic_flag_purple));
                            ((HttpMimeMessage) item).getHttpFlags()
                                    .setStarFlag(1);
                        }

                        break;
                    case 102:
                        holder.messageHeader.getmTodoBtn()
                                .setBackgroundResource(
                                        R.drawable.backlog_succ_on);
                        holder.todoBtn
                                .setImageResource(R.drawable.img_todofinish);
                        holder.todoBtn.setVisibility(VISIBLE);
                        ((HttpMimeMessage) item).getHttpFlags()
                                .setTaskFlag(2);
                        break;

                    case 103:
                        holder.messageHeader.getmTodoBtn()
                                .setBackgroundResource(R.drawable.backlog_no_pass);
                        holder.todoBtn.setVisibility(View.GONE);
                        ((HttpMimeMessage) item).getHttpFlags()
                                .setTaskFlag(0);
                        break;
                    case 11:
                        holder.meettingstatus
                                .setText("您已经接受了 " + strName + " 发起的会议邀请。");
                        holder.containerView3.setVisibility(View.VISIBLE);
                        holder.containerView4.setVisibility(View.GONE);
                        break;
                    case 12:
                        holder.meettingstatus
                                .setText("您已经拒绝了 " + strName + " 发起的会议邀请。");
                        holder.containerView3.setVisibility(View.VISIBLE);
                        holder.containerView4.setVisibility(View.GONE);
                        break;
                    case 13:
                        holder.meettingstatus
                                .setText("您已经暂时接受了 " + strName + " 发起的会议邀请。");
                        holder.containerView3.setVisibility(View.VISIBLE);
                        holder.containerView4.setVisibility(View.GONE);
                        break;
                    case 14:
                        UICommon.showShortToast(TipType.warn,
                                "回复会议邀请失败，请检查网络连接。", Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msgTodo);
            }

        };

        try {
            holder.messageHeader.populate(item, mAccount);
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        // Recalls mCurrentMessage, not this card's item, so it acts on whichever message was last
        // made current.
        holder.callbackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMessageCallBack(mCurrentMessage);

            }
        });
        // With at most one TO, CC and BCC recipient in total and a non-OA account, the reply opens
        // directly; otherwise the reply popup is shown above the button. Its y is the button's top
        // minus two heights plus a quarter height, so a 120 px button at 1500 puts the popup at
        // 1290.
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int toRecipients = 0;
                mCurrentMessage = item;
                try {
                    toRecipients = mCurrentMessage.getRecipients(RecipientType.TO).length
                            + mCurrentMessage.getRecipients(RecipientType.CC).length
                            + mCurrentMessage.getRecipients(RecipientType.BCC).length;
                } catch (MessagingException e) {
                    e.printStackTrace();
                    toRecipients = 0;
                }

                if (toRecipients <= 1 && !LibCommon.isOAMailAccount(mAccount)) {
                    onReply(mCurrentMessage);
                } else {
                    int location[] = new int[2];
                    v.getLocationOnScreen(location);
                    mPopupReplyWin.showAtLocation(
                            v, Gravity.NO_GRAVITY, location[0], location[1]
                                    - v.getHeight() * 2 + v.getHeight() / 4);
                }
            }
        });

        // Deleting is left to the fragment, which receives a one-item list.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<com.evledex.thinkmail.lib.mail.Message> msglist = new ArrayList<com.evledex.thinkmail.lib.mail.Message>();
                msglist.add(item);
                EvtLogUtil.writeLogToFile("ShowThreadView.onClick", "onDelete", "");
                fragment.onDelete(msglist);
            }
        });

        holder.transponBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 禁止转发的邮件不能转发
                if (item.getDenyForward() == 1) {
                    UICommon.showShortToast(TipType.info, "本邮件禁止转发", Toast.LENGTH_SHORT);
                } else {
                    mCurrentMessage = item;
                    if (LibCommon.isOAMailAccount(mAccount)) {
                        onMediaForward(mCurrentMessage);
                    } else {
                        onForward(mCurrentMessage);
                    }

                }
            }
        });

        // Stores the one-item list in the fragment first, then asks the fragment listener to pick
        // a destination folder.
        holder.moveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<com.evledex.thinkmail.lib.mail.Message> msglist = new ArrayList<com.evledex.thinkmail.lib.mail.Message>();
                msglist.add(item);
                Folder folder = item.getFolder();
                Account account = item.getFolder().getAccount();
                fragment.setToMoveMessagees(msglist);
                fragment.mFragmentListener.onMoveMessage(account, folder, msglist);
            }
        });

        holder.moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMessage = item;
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                mPopupMoreWin.showAtLocation(
                        v, Gravity.NO_GRAVITY, location[0], location[1]
                                - v.getHeight() * 2 + v.getHeight() / 4);
            }
        });
        // Collapses every other card, expands this one and asks the controller to load its body
        // again.
        holder.loadAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemExpendStateSet.clear();
                itemExpendStateSet.add(item.getUid());
                invalidate();
                controller.loadMessageForView(mAccount, item.getFolder().getName(), item.getUid(), listener);
            }
        });

        //处理会议邀请事件
        if (item.getIsMeetting() == 1 && item.getSubject().startsWith("【会议邀请】")
                && item.getMeettingOrganizer() != null) {

            if (item.getMeettingStatus() == 0) {//未开始
                holder.containerView3.setVisibility(View.GONE);
                holder.containerView4.setVisibility(View.VISIBLE);
            } else if (item.getMeettingStatus() == 1) {
                holder.meettingstatus
                        .setText("您已经接受了 " + item.getMeettingOrganizer() + " 发起的会议邀请。");
                holder.containerView3.setVisibility(View.VISIBLE);
                holder.containerView4.setVisibility(View.GONE);
            } else if (item.getMeettingStatus() == 2) {
                holder.meettingstatus
                        .setText("您已经拒绝了 " + item.getMeettingOrganizer() + " 发起的会议邀请。");
                holder.containerView3.setVisibility(View.VISIBLE);
                holder.containerView4.setVisibility(View.GONE);
            } else if (item.getMeettingStatus() == 3) {// 暂定
                holder.meettingstatus
                        .setText("您已经暂时接受了 " + item.getMeettingOrganizer() + " 发起的会议邀请。");
                holder.containerView3.setVisibility(View.VISIBLE);
                holder.containerView4.setVisibility(View.GONE);
            } else if (item.getMeettingStatus() == 4) {// 过期
                holder.meettingstatus
                        .setText("会议已过期。");
                holder.containerView3.setVisibility(View.VISIBLE);
                holder.containerView4.setVisibility(View.GONE);
            }

        } else {
            holder.containerView3.setVisibility(View.GONE);
            holder.containerView4.setVisibility(View.GONE);
        }

        // The accept, refuse and tentative buttons send statuses 1, 2 and 3 to the fragment with
        // this card's handler, which updates the row once the fragment posts the result.
        holder.acceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setMeettingStatus(item, 1,
                        handler);
            }
        });

        holder.refuseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setMeettingStatus(item, 2,
                        handler);
            }
        });

        holder.tempacceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setMeettingStatus(item, 3,
                        handler);
            }
        });

        // Tapping a collapsed card closes the keyboard and the quick reply box, then makes this
        // the only expanded message. rebuildView rebinds every card, autoScroll and the button-bar
        // check are posted so they run after layout, and finally the body load is started. Device
        // models whose names contain "M3" or "MX3" also hide the floating bar right away.
        holder.containerView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod();// 关闭文本框，收起键盘
                if (fragment.replayView.isShown())// 如果回复邮件显示按了内容才关闭
                    fragment.replayView.setVisibility(View.GONE);// 自动收起快捷回复

                mCurrentMessage = item;
                if (item instanceof HttpMimeMessage) {
                    callBackListener.onSendItemMsg(item);
                }
                itemExpendStateSet.clear();
                itemExpendStateSet.add(item.getUid());
                if (Build.MODEL.indexOf("M3") != -1
                        || Build.MODEL.indexOf("MX3") != -1) {
                    fragment.buttonAll.setVisibility(View.INVISIBLE);
                }
                rebuildView();
                invalidate();
                mHandler.post(new Runnable() {
                    public void run() {
                        autoScroll();
                        UIHandler.sendEmptyMessage(1);
                    }
                });

                controller.loadMessageForView(mAccount, item.getFolder()
                        .getName(), item.getUid(), listener);
            }
        });

        // The body is bound only when the message is fully downloaded, or when the account uses
        // this system's HTTP server and the uid has the local prefix; && binds tighter than ||.
        // Otherwise the body waits for the load callbacks.
        if (itemExpendStateSet.contains(item.getUid())) {
            holder.containerView1.setVisibility(View.GONE);
            holder.containerView2.setVisibility(View.VISIBLE);
            try {
                if (item.isSet(Flag.X_DOWNLOADED_FULL) || LibCommon.isOurHttpServer(mAccount) && item.getUid().startsWith("THINKMAILLOCAL:")) {
                    holder.messageHeader.populate(item, mAccount);
                    setMessage(holder, mAccount, item, new PgpData(), controller, listener);
                }
            } catch (MessagingException e1) {
                e1.printStackTrace();
            }
        } else {
            holder.containerView1.setVisibility(View.VISIBLE);
            holder.containerView2.setVisibility(View.GONE);
        }
        // Double-tap and the scale gesture both open the message in ShowThreadContentActivity with
        // the sender's display name.
        holder.messageWebview
                .setOnMyDoubleClickListener(new MyWebView.OnMyDoubleClickListener() {

                    @Override
                    public void onDoubleClick() {
                        ShowThreadContentActivity.showThreadContent(
                                mContext.getActivity(), item, mAccount.getUuid(), MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayName(mAccount, item.getFrom()).toString());
                    }
                });

        holder.messageWebview
                .setOnMyTrigleScaleListener(new MyWebView.OnMyTrigleScaleListener() {

                    @Override
                    public void onTrigleScale() {

                        ShowThreadContentActivity.showThreadContent(
                                mContext.getActivity(), item, mAccount.getUuid(), MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayName(mAccount, item.getFrom()).toString());
                    }
                });

        holder.messageWebview
                .setOnBackDragListener(new MyWebView.OnBackDragListener() {
                    @Override
                    public void onBack() {
                    }
                });

        // For HTTP messages the task flag picks the header's task icon and the summary's task
        // badge, with unknown values drawn like 0. The star flag picks the star drawable and
        // whether the summary flag icon is shown.
        if (item instanceof HttpMimeMessage) {
            switch (((HttpMimeMessage) item).getHttpFlags().getTaskFlag()) {
                case 0:
                    holder.messageHeader.getmTodoBtn().setBackgroundResource(
                            R.drawable.backlog_no_pass);
                    holder.todoBtn.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.messageHeader.getmTodoBtn().setBackgroundResource(
                            R.drawable.backloged_on);
                    holder.todoBtn.setImageResource(R.drawable.img_todo);
                    holder.todoBtn.setVisibility(VISIBLE);
                    break;
                case 2:
                    holder.messageHeader.getmTodoBtn().setBackgroundResource(
                            R.drawable.backlog_succ_on);
                    holder.todoBtn
                            .setImageResource(R.drawable.img_todofinish);
                    holder.todoBtn.setVisibility(VISIBLE);
                    break;
                default:
                    holder.messageHeader.getmTodoBtn().setBackgroundResource(
                            R.drawable.backlog_no_pass);
                    holder.todoBtn.setVisibility(View.GONE);
                    break;
            }
            holder.messageHeader.getmStarBtn().setBackgroundResource(((HttpMimeMessage) item).getHttpFlags().getStarFlag() == 1 ?
                    Common.getDrawable(R.drawable.star_target_ed_on, R.drawable.star_target_ed_on_purple) : R.drawable.star_target_no_pass);

            if (((HttpMimeMessage) item).getHttpFlags().getStarFlag() == 1) {
                holder.statBtn.setImageResource(Common.getDrawable(R.drawable.ic_flag, R.drawable.ic_flag_purple));
                holder.statBtn.setVisibility(VISIBLE);
            } else {
                holder.statBtn.setVisibility(View.GONE);
            }
        }

        // Moves the task flag 0 to 1, 1 to 2 and 2 back to 1; any other value sends 0. The
        // fragment does the request and reports back through this card's handler. The item is cast
        // to HttpMimeMessage without a check.
        holder.messageHeader.getmTodoBtn().setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int type = 0;
                        switch (((HttpMimeMessage) item).getHttpFlags()
                                .getTaskFlag()) {
                            case 0:
                                type = 1;
                                break;
                            case 1:
                                type = 2;
                                break;
                            case 2:
                                type = 1;
                                break;
                            default:
                                break;
                        }
                        fragment.doSetTodo(handler,
                                type, hashmap, new com.evledex.thinkmail.lib.mail.Message[]{item});
                    }
                });

        // Asks the fragment to set the star to the opposite of its current state, then sends
        // message 1, which flips the star drawing and the local flag.
        holder.messageHeader.getmStarBtn().setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (item instanceof HttpMimeMessage) {
                            fragment.trigleFlageBtn(item.getId(),
                                    (((HttpMimeMessage) item).getHttpFlags().getStarFlag() != 1));
                            handler.sendEmptyMessageAtTime(1, 200);
                        }
                    }
                });

        holder.messageHeader.getmMoreBtn().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentMessage = item;
                        mPopupMoreWin.showAsDropDown(v);
                    }
                });

        // The task button is shown only for this system's HTTP server, and even then it is kept
        // invisible for one account type. Other servers also hide the summary's task badge.
        if (LibCommon.isOurHttpServer(mAccount)) {
            if (LibCommon.isSuningAccount(mAccount)) {
                holder.messageHeader.getmTodoBtn().setVisibility(View.INVISIBLE);
            } else
                holder.messageHeader.getmTodoBtn().setVisibility(View.VISIBLE);

        } else {
            //非本系统服务器邮箱，隐藏处理状态按钮和处理按钮
            holder.messageHeader.getmTodoBtn().setVisibility(View.INVISIBLE);
            holder.todoBtn.setVisibility(View.GONE);
        }

        // When the sender has an address, UICommon draws both avatars from it, over the colour
        // chosen earlier.
        if (item.getFrom().length > 0 && item.getFrom()[0].getAddress().length() > 0) {

            UICommon.userIDsIcon(mContext.getActivity(), holder.rImageView, item.getFrom()[0].getAddress());
            UICommon.userIDsIcon(mContext.getActivity(), holder.messageHeader.getrImageView(), item.getFrom()[0].getAddress());
        }

        return convertView;

    }

    /**
     * The result is simply the string's length; a null string throws inside the try and yields 0.
     */
    public long convertToNumber(String val) {
        long return_val = 0;
        try {
            return_val = val.length();
        } catch (Exception ex) {
        }
        return return_val;
    }

    /**
     * Reloads the labels into the existing title layout: thread mode queries by thread id, single
     * mode by the last message's uid. Each label shows its name padded with spaces in white on a
     * colour looked up by its colour index, and accounts on one mail domain use a separate
     * palette. Any exception, including an index outside the palette, stops the loop silently. The
     * layout is hidden when there are no labels or the server is not this system's HTTP server.
     */
    public void refreshLabels() {
        if (LibCommon.isOurHttpServer(mAccount)) {
            try {
                LocalStore localStore = mAccount.getLocalStore();
                ArrayList<HashMap<String, String>> labelInfos;
                if (isShowThread)
                    labelInfos = localStore.getThreadMessageLabels(Integer.parseInt(threadId), type, folderid);
                else
                    labelInfos = localStore.getMessageLabel(mMsgUid, type, folderid);
                labelFlowLayout.removeAllViews();
                for (int i = 0; i < labelInfos.size(); i++) {
                    HashMap<String, String> map = labelInfos.get(i);
                    // 标签名
                    String name = " " + map.get("name") + " ";
                    // 颜色编号
                    int color = Integer.parseInt(map.get("color"));
                    SpannableStringBuilder strName = new SpannableStringBuilder(name);
                    int intColor;
                    if (mAccount.getEmail().endsWith("@139.com")) {
                        intColor = FolderList.Label139Colors[color];
                    } else {
                        intColor = FolderList.LabelColors[color];
                    }
                    LinearLayout labelItemContainer = (LinearLayout) mInflater.inflate(R.layout.label_item, null, false);
                    TextView label = (TextView) labelItemContainer.findViewById(R.id.label_tv);
                    label.setText(strName);
                    label.setTextColor(Color.WHITE);
                    label.setBackgroundColor(mContext.getResources().getColor(intColor));
                    labelFlowLayout.addView(labelItemContainer, i);
                }
                if (labelInfos.size() == 0) {
                    labelFlowLayout.setVisibility(GONE);
                } else {
                    labelFlowLayout.setVisibility(VISIBLE);
                }
            } catch (Exception ex) {
            }
        } else {//如果不是我们的http服务器，隐藏labelFlowLayout
            labelFlowLayout.setVisibility(GONE);
        }
    }

    /**
     * Rebuilds everything from mInfos: a fresh title block with subject, recall marker and labels,
     * the flag state sent to the fragment, then one card per message. The content layout is
     * emptied first, so getView never finds an existing card and inflates every card anew, and
     * each new body container replaces the old one in mMessageBodyViewMap.
     */
    private void rebuildView() {
        mInflater = LayoutInflater.from(getContext());
        titleContainer = mInflater.inflate(R.layout.message_title,
                null);
        mSubjectTextview = (TextView) titleContainer
                .findViewById(R.id.subjectTextView);
        tvCallBack = (TextView) titleContainer.findViewById(R.id.tvCallBack);
        labelFlowLayout = (FlowLayout) titleContainer.findViewById(R.id.labelTextView1);

        // An empty or null subject is shown as "（无主题）".
        mSubjectTextview.setText(mSubject == null || mSubject.equals("") ? "（无主题）" : mSubject);
        if (LibCommon.isOurHttpServer(mAccount)) {
            try {
                LocalStore localStore = mAccount.getLocalStore();
                ArrayList<HashMap<String, String>> labelInfos;
                if (isShowThread)
                    labelInfos = localStore.getThreadMessageLabels(Integer.parseInt(threadId), type, folderid);
                else
                    labelInfos = localStore.getMessageLabel(mMsgUid, type, folderid);
                labelFlowLayout.removeAllViews();
                for (int i = 0; i < labelInfos.size(); i++) {
                    HashMap<String, String> map = labelInfos.get(i);
                    // 标签名
                    String name = " " + map.get("name") + " ";
                    // 颜色编号
                    int color = Integer.parseInt(map.get("color"));
                    // 得到SpannableStringBuilder
                    SpannableStringBuilder strName = new SpannableStringBuilder(name);
                    int intColor;
                    if (mAccount.getEmail().endsWith("@139.com")) {
                        intColor = FolderList.Label139Colors[color];
                    } else {
                        intColor = FolderList.LabelColors[color];
                    }
                    LinearLayout labelItemContainer = (LinearLayout) mInflater.inflate(R.layout.label_item, null, false);
                    TextView label = (TextView) labelItemContainer.findViewById(R.id.label_tv);
                    label.setText(strName);
                    label.setTextColor(Color.WHITE);
                    label.setBackgroundColor(mContext.getResources().getColor(intColor));
                    labelFlowLayout.addView(labelItemContainer, i);
                }
                if (labelInfos.size() == 0) {
                    labelFlowLayout.setVisibility(GONE);
                } else {
                    labelFlowLayout.setVisibility(VISIBLE);
                }
            } catch (Exception ex) {
            }
        } else {//如果不是我们的http服务器，隐藏labelFlowLayout
            labelFlowLayout.setVisibility(GONE);
        }

        refreshFlagBtnState(mInfos);

        // The scroll view's only child must be a LinearLayout; the title always sits at index 0
        // ahead of the cards.
        final LinearLayout linearalayout = (LinearLayout) getChildAt(0);
        linearalayout.removeAllViews();
        linearalayout.addView(titleContainer, 0);

        for (int i = 0; i < mInfos.length; i++) {
            FrameLayout view = getView(linearalayout, i, false);
            mMessageBodyViewMap.put(mInfos[i].getUid(),
                    (LinearLayout) view.findViewById(R.id.messageBodyView));

        }
        buildSubject();
    }

    private View titleContainer;

    /**
     * Widgets of one card. containerView1 is the collapsed summary and containerView2 the expanded
     * body; containerView3 holds the meeting result line and containerView4 the meeting response
     * buttons.
     */
    class ViewHolder {
        public View containerView1;
        public View containerView2;
        public View containerView3;
        public View containerView4;
        public CircleTextImageView rImageView;
        public TextView time1;
        public TextView from1;
        public TextView preview1;
        public ImageView attachTag1;
        public TextView nameText;
        public MessageHeader messageHeader;
        public MyWebView messageWebview;
        public TextView loadAgainBtn;
        public TextView deleteBtn;
        public TextView moveBtn;
        public TextView moreBtn;
        public TextView replyBtn;
        public TextView transponBtn;
        public TextView callbackBtn;
        public LinearLayout callbackContent;
        public ImageButton statBtn;
        public ImageButton todoBtn;
        public LinearLayout viewLinear;
        public TextView meettingstatus;
        public TextView acceptBtn;
        public TextView refuseBtn;
        public TextView tempacceptBtn;
    }


    /**
     * Host callbacks: onSendItemMsg receives the message that became current, and
     * onScrollChangedBack receives every scroll offset. Must be set before getView binds an HTTP
     * message.
     */
    public interface OnClickCallBack {
        public void onSendItemMsg(com.evledex.thinkmail.lib.mail.Message msg);

        public void onSendItemIndex(int pos);

        public void onScrollChangedBack(int l, int t, int oldl, int oldt);
    }

    ShowThreadMsgFragment1 fragment;

    public void setShowThreadMsgFragment(ShowThreadMsgFragment1 fragment) {
        this.fragment = fragment;
    }

    /**
     * Sends a quick reply to the last message in mInfos on a background task. The subject is
     * stripped by MessageCompose.PREFIX and gets "Re: " unless it already starts with "re:" in any
     * case, so "Hello" becomes "Re: Hello". In-Reply-To is the original Message-ID, and References
     * is the old references appended without separators, then a space and that ID. For example,
     * <a>, <b> and ID <c> give "<a><b> <c>".
     */
    public void sendQuickReply(String text) {
        com.evledex.thinkmail.lib.mail.Message message = mInfos[mInfos.length - 1];
        String subject;
        String mInReplyTo = null;
        String mReferences = null;
        if (message.getSubject() != null) {
            String sub = MessageCompose.PREFIX.matcher(message.getSubject())
                    .replaceFirst("");
            if (!sub.toLowerCase(Locale.US).startsWith("re:")) {
                subject = "Re: " + sub;
            } else {
                subject = sub;
            }
        } else {
            subject = "";
        }
        try {
            if (message.getMessageId() != null
                    && message.getMessageId().length() > 0) {
                mInReplyTo = message.getMessageId();
                if (message.getReferences() != null
                        && message.getReferences().length > 0) {
                    StringBuilder buffy = new StringBuilder();
                    for (int i = 0; i < message.getReferences().length; i++) {
                        buffy.append(message.getReferences()[i]);
                    }
                    mReferences = buffy.toString() + " " + mInReplyTo;

                } else {
                    mReferences = mInReplyTo;
                }
            } else {
                LogUtil.d("ThinkMail", "could not get Message-ID.");
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        try {
            Address[] fromOrg = message.getFrom();
            Address[] toOrg = message.getRecipients(RecipientType.TO);
            Address[] ccOrg = message.getRecipients(RecipientType.CC);
            // Recipients are the original sender, then TO, then CC, in one array. For example, 1
            // sender, 2 TO and 1 CC fill four slots in that order.
            Address[] snedTo = new Address[(fromOrg == null ? 0 : fromOrg.length)
                    + (toOrg == null ? 0 : toOrg.length)
                    + (ccOrg == null ? 0 : ccOrg.length)];
            int index = 0;
            if (fromOrg != null) {
                for (int i = 0; i < fromOrg.length; i++)
                    snedTo[i] = fromOrg[i];
                index = fromOrg.length;
            }
            for (int i = 0; i < toOrg.length; i++)
                snedTo[index + i] = toOrg[i];
            // 抄送地址排在发件人和收件人之后
            index += toOrg == null ? 0 : toOrg.length;
            for (int i = 0; i < ccOrg.length; i++)
                snedTo[index + i] = ccOrg[i];
            // A null result from getAddresses means no message is created or sent.
            Address[] to = getAddresses(snedTo);
            if (to != null) {
                MimeMessage mimeMessage = createMessage(subject, mInReplyTo,
                        mReferences, to, text, false);
                new SendMessageTask(mimeMessage).execute();
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every non-null address into one comma-separated string and parses it back into Address
     * objects, which also drops null slots. Any exception is logged and null is returned.
     */
    private Address[] getAddresses(Address[] from) {
        Address[] addresses = from;
        StringBuffer buffer = new StringBuffer();
        Address[] addresss = null;
        try {
            if (addresses != null) {
                for (int i = 0; i < addresses.length; i++) {
                    if (addresses[i] != null) {
                        buffer.append(addresses[i].getAddress());
                        buffer.append(",");
                    }
                }
            }
            addresss = Address.parseUnencoded(buffer.toString().trim());
        } catch (Exception ex) {
            EvtLogUtil.writeExceptionToFile(ex, "[getAddresses]buffer:" + buffer);
        }
        return addresss;
    }

    /**
     * From uses the account's first identity, and Reply-To, In-Reply-To and References are set
     * only when present. The body is multipart/alternative holding the same text twice, first as
     * text/html and then as text/plain. Only the HTML part gets the composed length and offset,
     * both equal to the text length.
     */
    private MimeMessage createMessage(String subject, String mInReplyTo,
                                      String mReferences, Address[] to, String text, boolean isDraft)
            throws MessagingException {
        MimeMessage message = new MimeMessage();
        message.addSentDate(new Date());
        Identity mIdentity = mAccount.getIdentity(0);

        Address from = new Address(mIdentity.getEmail(),
                mIdentity.getName(), mAccount == null ? "" : mAccount.getEmail());

        message.setFrom(from);
        message.setRecipients(RecipientType.TO, to);

        message.setSubject(subject);
        message.setHeader("User-Agent", mContext.getString(R.string.message_header_mua));
        String replyTo = mIdentity.getReplyTo();

        if (replyTo != null) {
            message.setReplyTo(new Address[]{new Address(replyTo)});
        }

        if (mInReplyTo != null) {
            message.setInReplyTo(mInReplyTo);
        }

        if (mReferences != null) {
            message.setReferences(mReferences);
        }

        TextBody body = new TextBody(text);
        MimeMultipart composedMimeMessage = new MimeMultipart();
        composedMimeMessage.setSubType("alternative");

        composedMimeMessage.addBodyPart(new MimeBodyPart(body,
                "text/html"));

        TextBody bodyPlain = new TextBody(text);
        body.setComposedMessageLength(text.length());
        body.setComposedMessageOffset(text.length());

        composedMimeMessage.addBodyPart(new MimeBodyPart(bodyPlain,
                "text/plain"));
        message.setBody(composedMimeMessage);
        return message;
    }

    /**
     * 关闭键盘
     */
    private void closeInputMethod() {
        // Exceptions are swallowed, including the null focus when no view has focus.
        try {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }

    // 打开视频或者音频
    private boolean openMedia(String url) {
        boolean handled = true;
        String[] params = url.split("&");
        if (params != null && params.length > 0) {
            String type = null;
            String downloadurl = null;
            downloadurl = params[0] + "&isDownload=1";
            for (String str : params) {
                if (str.startsWith("video")) {
                    type = str;
                } else if (str.startsWith("audio")) {
                    type = str;
                }
            }
            if (type != null && downloadurl != null) {
                try {
                    if ("video".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(downloadurl), "video/mp4");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return handled;
                    }
                    if ("audio".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(downloadurl), "audio/mp3");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return handled;
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }
}
