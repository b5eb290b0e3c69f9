/*
 * Renders a conversation thread as a list, one row per message, and handles replying from it. Each
 * row is either a collapsed summary (time, sender, subject, attachment icon) or, when its uid is
 * in itemExpendStateSet, a header, its attachment views and a WebView with the body. Tapping a
 * summary makes it the only expanded uid and asks the controller to load the message. The inner
 * Listener then posts to mHandler, swaps the loaded message into mInfos by uid and rebinds, which
 * renders the body. Attachment callbacks set enable, mDownLoadPart and mProgress, which
 * renderAttachments reads on the next rebind; sendQuickReply builds a reply to the last message
 * and sends it from an AsyncTask.
 */
package com.evledex.thinkmail.ui.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Identity;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.crypto.PgpData;
import com.evledex.thinkmail.lib.helper.Contacts;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.MessageHeadFragment;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.slide.JavascriptInterface;
import com.evledex.thinkmail.ui.slide.URLWebViewClient;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.ReadMailUtil;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.MessageHeader;
import com.evledex.thinkmail.ui.view.MyWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ShowThreadAdapter extends BaseAdapter {
    /**
     * Tag used by the Listener's log calls.
     */
    public static String TAG = "ShowThreadAdapter1";
    private IMessagingController controller;
    /**
     * Messages shown, one per row in array order; null counts as zero rows. The Listener replaces
     * entries in place by uid, so this is the caller's array, changed directly.
     */
    private Message[] mInfos;
    private LayoutInflater mInflater;
    private Fragment mContext;
    private Account mAccount;
    private PopupWindow mPopupWindow;
    /**
     * Progress of the attachment in mDownLoadPart. Every attachment view bound to another part is
     * reset to 0 on rebind.
     */
    private int mProgress;
    private ListView mPopupWindowListView;
    /**
     * Message whose header "more" button was tapped last. The shared popup's actions read it, so
     * the latest tap wins.
     */
    private Message mClickReplyMessage;
    /**
     * Part currently downloading. renderAttachments compares it by reference, so only the view
     * bound to this exact Part object shows mProgress.
     */
    private Part mDownLoadPart;

    /**
     * Created once per adapter. getView passes a new PgpData to setMessage, so this instance is
     * read only by onReplyAll.
     */
    PgpData mPgpData;

    /**
     * Applied to every AttachInfoView when it is created; false while an attachment load runs.
     */
    private boolean enable = true;

    /**
     * Order matters here: the fragment must already be attached, because the inflater, the popup
     * list and its resources all come from its activity. Field initializers such as mHandler and
     * itemExpendStateSet have run before this body.
     */
    public ShowThreadAdapter(Fragment context, Account account) {
        mContext = context;
        mAccount = account;
        // The controller is bound to the account given here; setAccount later changes mAccount but
        // never recreates it.
        controller = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        listener = new Listener();
        mInflater = LayoutInflater.from(mContext.getActivity());
        mPgpData = new PgpData();
        initPopupWindow();
    }

    /**
     * Changes only the account used by later binds and sends; it neither rebinds nor updates the
     * controller.
     */
    public void setAccount(Account account) {
        this.mAccount = account;
    }

    /**
     * Rebinding recreates the attachment views through renderAttachments, which applies the new
     * flag to each one.
     */
    public void setAttachmentsEnabled(boolean enable) {
        this.enable = enable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfos == null ? 0 : mInfos.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Message; callers that need the message must index
        // mInfos themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No bounds or null check: ListView asks only for positions below getCount.
        final Message item = mInfos[position];
        ViewHolder holder;
        // View-holder pattern: inflate and look up child views once per new row, then reuse them
        // through the tag when a view is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.show_thread_item, parent, false);
            holder = new ViewHolder();
            holder.containerView1 = convertView.findViewById(R.id.containerView1);
            holder.containerView2 = convertView.findViewById(R.id.containerView2);
            holder.time1 = (TextView) convertView.findViewById(R.id.time1);
            holder.from1 = (TextView) convertView.findViewById(R.id.from1);
            holder.subject1 = (TextView) convertView.findViewById(R.id.subject1);
            holder.attachTag1 = (ImageView) convertView.findViewById(R.id.attachTag1);
            holder.messageHeader = (MessageHeader) convertView.findViewById(R.id.header_container);
            holder.messageWebview = (MyWebView) convertView.findViewById(R.id.contentWebView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Date time = item.getInternalDate();
        // Shown relative to now, for example "5 minutes ago"; getInternalDate must not be null
        // here.
        holder.time1.setText(DateUtils.getRelativeTimeSpanString(mContext.getActivity(), time.getTime()));
        holder.from1.setText(MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayNameByEmail(mAccount, item.getFrom()));
        String subject = item.getSubject();
        // Both null and "" fall back to the localized no-subject text.
        if (TextUtils.isEmpty(subject)) {
            subject = mContext.getString(R.string.general_no_subject);
        }
        holder.subject1.setText(subject);
        holder.attachTag1.setVisibility(item.hasAttachments() ? View.VISIBLE : View.GONE);
        // The header is filled for every row, even collapsed ones. A MessagingException is printed
        // and the row is still shown.
        try {
            holder.messageHeader.populate(item, mAccount);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        // Listeners are set on every bind, because a recycled view must point at the message now
        // in this row.
        holder.containerView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps at most one row expanded: expanding uid B while A is open
                // collapses A on the rebind that follows.
                itemExpendStateSet.clear();
                itemExpendStateSet.add(item.getUid());
                notifyDataSetChanged();
                // The loaded message comes back through Listener.loadMessageForViewBodyAvailable,
                // which replaces it in mInfos and rebinds.
                controller.loadMessageForView(mAccount, item.getFolder().getName(), item.getUid(), listener);
            }
        });
        // Expansion is keyed by uid rather than by object or position, so it survives the Listener
        // swapping in a new Message with the same uid.
        if (itemExpendStateSet.contains(item.getUid())) {
            holder.containerView1.setVisibility(View.GONE);
            holder.containerView2.setVisibility(View.VISIBLE);


            try {
                // The body is rendered only once the message carries X_DOWNLOADED_FULL. Before
                // that the expanded row shows its header, and this pass loads no body.
                if (item.isSet(Flag.X_DOWNLOADED_FULL)) {
                    holder.messageHeader.populate(item, mAccount);
                    setMessage(holder, mAccount, item, new PgpData(), controller, listener);
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }

        } else {
            holder.containerView1.setVisibility(View.VISIBLE);
            holder.containerView2.setVisibility(View.GONE);
        }

        // Opens a MessageHeadFragment with the packed From, To and Cc lists and the full date.
        // Names are revised through Contacts only when showContactName is on.
        holder.messageHeader.getClickView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Contacts contacts;
                if (ThinkMailSDKManager.showContactName()) {
                    contacts = Contacts.getInstance(mContext.getActivity());
                } else {
                    contacts = null;

                }
                try {
                    Address[] from = Address.revise(item.getFrom(), contacts);

                    Address[] to = Address.revise(item.getRecipients(Message.RecipientType.TO), contacts);
                    Address[] Cc = Address.revise(item.getRecipients(Message.RecipientType.CC), contacts);
                    String fromString = Address.pack(from);
                    String toString = Address.pack(to);
                    String ccString = Address.pack(Cc);

                    // Date, time and year, with month and weekday names abbreviated.
                    int flag = DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_ALL;
                    String dateTime = DateUtils.formatDateTime(mContext.getActivity(), item.getInternalDate().getTime(), flag);

                    MessageHeadFragment fragment = MessageHeadFragment.newInstance(fromString, toString, ccString, dateTime);
                    fragment.show(mContext.getFragmentManager(), MessageHeadFragment.class.getSimpleName());
                } catch (Exception e) {

                }
            }
        });

        // A double tap on the body opens ShowThreadContentActivity for this message with the
        // sender's display name.
        holder.messageWebview.setOnMyDoubleClickListener(new MyWebView.OnMyDoubleClickListener() {

            @Override
            public void onDoubleClick() {
                ShowThreadContentActivity.showThreadContent(mContext.getActivity(), item, mAccount.getUuid(),
                        MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayName(mAccount, item.getFrom()).toString());
            }
        });

        // The OnMyTrigleScaleListener gesture opens the same activity as a double tap.
        holder.messageWebview.setOnMyTrigleScaleListener(new MyWebView.OnMyTrigleScaleListener() {

            @Override
            public void onTrigleScale() {
                ShowThreadContentActivity.showThreadContent(mContext.getActivity(), item, mAccount.getUuid(),
                        MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication()).getDisplayName(mAccount, item.getFrom()).toString());
            }
        });

        // One popup is shared by all rows, so the message is stored before showing it under the
        // tapped button.
        holder.messageHeader.getmMoreBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickReplyMessage = item;
                mPopupWindow.showAsDropDown(v);
            }
        });

        return convertView;
    }

    /**
     * Builds the single reply popup once, from the constructor. A ListView of three labels sits
     * inside a 150dp-wide PopupWindow.
     */
    private void initPopupWindow() {
        mPopupWindowListView = new ListView(mContext.getActivity());
        mPopupWindowListView.setDivider(mContext.getResources().getDrawable(R.color.divide_color));
        mPopupWindowListView.setDividerHeight(1);
        List<String> dataList = new ArrayList<String>();
        // The three labels' order must match the switch in onItemClick: position 0 replies, 1
        // replies to all, 2 forwards.
        dataList.add("\u9365\u70b2\ue63e");
        dataList.add("\u9365\u70b2\ue63e\u934f\u3129\u5134");
        dataList.add("\u675e\ue100\u5f42");
        mPopupWindowListView.setAdapter(new ArrayAdapter<String>(mContext.getActivity(),
                R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));
        // Focusable so the list receives key and touch focus while the popup is shown.
        mPopupWindowListView.setFocusable(true);
        mPopupWindowListView.setFocusableInTouchMode(true);
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismiss first, so the popup is gone before the compose screen starts.
                mPopupWindow.dismiss();
                switch (position) {
                    case 0:
                        onReply(mClickReplyMessage);
                        break;
                    case 1:
                        onReplyAll(mClickReplyMessage);
                        break;
                    case 2:
                        onForward(mClickReplyMessage);
                        break;
                    default:
                        break;
                }
            }

        });

        // The width of 150dp is converted to pixels for this screen and the height wraps the list.
        // The last argument makes the window focusable.
        mPopupWindow = new PopupWindow(mPopupWindowListView, UICommon.dip2px(mContext.getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        // Outside touches are delivered to the popup, and a background drawable is set together
        // with this.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_message_view_popup));

    }

    /**
     * Stores the array by reference. Later in-place updates from the Listener therefore write into
     * the caller's array.
     */
    public void setData(Message[] data) {
        this.mInfos = data;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the whole list to move one progress bar, since progress lives only in these fields.
     */
    public void updateProgress(Part part, int progress) {
        mDownLoadPart = part;
        mProgress = progress;
        notifyDataSetChanged();
    }

    /**
     * Walks the MIME tree depth-first. Multipart bodies are recursed into, and only
     * LocalAttachmentBodyPart leaves become views, so text leaves add nothing. For example, a
     * multipart holding text/plain and one attachment yields a single AttachInfoView. Views bind
     * to the adapter's mAccount; the account argument is only passed down the recursion.
     */
    public void renderAttachments(Part part, Message message, Account account, IMessagingController controller, MessagingListener listener, LinearLayout attachmentLayout) throws MessagingException {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0, count = mp.getCount(); i < count; i++) {
                renderAttachments(mp.getBodyPart(i), message, account, controller, listener, attachmentLayout);
            }
        } else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
            // Inflated without a parent, so its layout params come from addView on the attachment
            // layout.
            AttachInfoView attachinfoView = (AttachInfoView) LayoutInflater.from(mContext.getActivity()).inflate(R.layout.attachinfo_view, null);
            attachinfoView.setEnabled(enable);
            attachinfoView.bindAttachInfo(part, message, listener, controller, mAccount);
            // Reference equality: a Part object re-fetched from the store will not match
            // mDownLoadPart even for the same attachment.
            if (mDownLoadPart == part) {
                attachinfoView.setProgress(mProgress);
            } else {
                attachinfoView.setProgress(0);
            }
            attachmentLayout.addView(attachinfoView);
        }
    }

    /**
     * Acts only on LocalStore.LocalMessage; any other Message type leaves the row unchanged.
     * Decrypted PGP text is preferred, converted from plain text to HTML; otherwise the message's
     * display text is used.
     */
    public void setMessage(ViewHolder holder, Account account, Message m, PgpData pgpData,
                           IMessagingController controller, MessagingListener listener) throws MessagingException {
        if (m instanceof LocalStore.LocalMessage) {
            LocalStore.LocalMessage message = (LocalStore.LocalMessage) m;
            // Logs at error level on every expanded bind.
            Log.e("---", "--setMessage");
            String text = null;
            if (pgpData != null) {
                text = pgpData.getDecryptedData();
                if (text != null) {
                    text = HtmlConverter.textToHtml(text);
                }
            }

            if (text == null) {
                text = message.getTextForDisplay();
            }

            boolean mHasAttachments = message.hasAttachments();
            LinearLayout attachmentView = (LinearLayout) holder.messageHeader.findViewById(R.id.attachmentView);
            // Cleared first, because the holder may be recycled from another message; otherwise
            // its old attachment views would remain.
            attachmentView.removeAllViews();
            if (mHasAttachments) {
                holder.messageHeader.showAttachmentBtn(true);
                renderAttachments(message, message, account, controller, listener, attachmentView);
            } else {
                holder.messageHeader.showAttachmentBtn(false);
            }
            // The body, or the empty-message notice when no text exists, is loaded only when
            // shouldLoad returns true for this message.
            if (holder.messageWebview.shouldLoad(message)) {
                if (text != null) {
                    loadBodyFromText(holder, text);
                } else {
                    showStatusMessage(holder, mContext.getString(R.string.webview_empty_message));
                }
            }
        }

    }

    /**
     * Wraps the status string in a minimal centered grey HTML page and loads it like a message
     * body.
     */
    public void showStatusMessage(ViewHolder holder, String status) {
        String text = "<html><body><div style=\"text-align:center; color: grey;\">" + status + "</div></body></html>";
        loadBodyFromText(holder, text);
    }

    /**
     * Runs before every body load. Links go to URLWebViewClient with onMailLinkClickListener, and
     * a new MyJsInterface is exposed to page scripts as "App". JavaScript is on, but scripts
     * cannot open windows by themselves.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void configureWebView(MyWebView messageWebView) {
        messageWebView.setVerticalScrollBarEnabled(true);
        messageWebView.setVerticalScrollbarOverlay(true);
        messageWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        messageWebView.setWebViewClient(new URLWebViewClient(mContext.getActivity(), onMailLinkClickListener));
        messageWebView.addJavascriptInterface(new MyJsInterface(messageWebView), "App");
        WebSettings webSettings = messageWebView.getSettings();
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("utf-8");

    }

    /**
     * Configures the WebView, then feeds the text through ReadMailUtil: it inserts the quote
     * button, loads the read-mail template and fills it.
     */
    private void loadBodyFromText(ViewHolder holder, String emailText) {
        configureWebView(holder.messageWebview);

        // Console messages from the page are logged; returning true marks them handled.
        holder.messageWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.e("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());

                return true;

            }
        });
        String s = ReadMailUtil.insertThinkmailQuoteHtmlButton(emailText);
        String mailContent = ReadMailUtil.getReadmailHtmlTemplate(mContext.getActivity());
        mailContent = ReadMailUtil.buildContentFromTemplate(mailContent, s);
        holder.messageWebview.loadDataWithBaseURL("http://", mailContent, "text/html", "utf-8", null);
    }

    /**
     * Object exposed to page scripts as "App". getScaleInfoId always returns 0, so
     * saveModifyContent and saveScale return at once. The other methods do nothing or return 0 or
     * null.
     */
    public class MyJsInterface extends JavascriptInterface {
        MyWebView mWebview;
        protected static final String SCALE_VERSION = "1";

        public MyJsInterface(MyWebView webView) {
            mWebview = webView;
        }

        protected long getScaleInfoId() {
            return 0;
        }

        protected void hideLoadingTip() {
        }

        public void selectionRange(int pos) {
        }

        public void saveModifyContent(String htmlVal) {
            if (getScaleInfoId() == 0) {
                return;
            }
        }

        public void saveScale(float scale, long id) {
            if (getScaleInfoId() == 0) {
                return;
            }
        }

        public int getTitleBarHeight() {
            return 0;
        }

        public void finish() {
        }

        public void switchMenu() {

        }

        public void showToolBar() {

        }

        public void resetContentHeight() {

        }

        public void setLoadsImagesAutomatically() {

        }

        public void setRealContentHeight(float height) {

        }

        public void playAudio(String mediaUri, String audioId, String audioCookie) {

        }

        public String getImageCachePath(String imageUrl, String cid) {

            return null;
        }
    }


    /**
     * The reply's account comes from the message's folder, not from mAccount. A null message,
     * before any "more" tap, is ignored.
     */
    private void onReply(Message message) {
        if (message != null) {
            MessageCompose.actionReply(mContext.getActivity(), message.getFolder().getAccount(), message, false, null);
        }
    }

    /**
     * Same as onReply but to all recipients, passing the decrypted text from the adapter-wide
     * mPgpData.
     */
    private void onReplyAll(Message message) {
        if (message != null) {
            MessageCompose.actionReply(mContext.getActivity(), message.getFolder().getAccount(), message, true, this.mPgpData.getDecryptedData());
        }
    }

    /**
     * Opens the forward composer for the message; a null message is ignored.
     */
    private void onForward(Message message) {
        if (message != null) {
            MessageCompose.actionForward(mContext.getActivity(), message.getFolder().getAccount(), message, null, false);
        }
    }

    /**
     * Views with suffix 1 belong to the collapsed summary, while messageHeader and messageWebview
     * belong to the expanded container.
     */
    class ViewHolder {
        public View containerView1;
        public View containerView2;
        public TextView time1;
        public TextView from1;
        public TextView subject1;
        public ImageView attachTag1;
        public MessageHeader messageHeader;
        public MyWebView messageWebview;
    }

    /**
     * Receives controller callbacks for message and attachment loads. UI work is posted to
     * mHandler, and mMessage holds the last message reported by any callback.
     */
    class Listener extends MessagingListener {
        private Message mMessage;

        public Message getMessage() {
            return mMessage;
        }

        @Override
        public void loadMessageForViewHeadersAvailable(final Account account, String folder, String uid, Message message) {
            Log.e(TAG, "loadMessageForViewHeadersAvailable");
            mMessage = message;
        }

        /**
         * The posted runnable reads mMessage when it runs. It replaces the first mInfos entry with
         * the same uid, and the rebind then renders the now fully downloaded message.
         */
        @Override
        public void loadMessageForViewBodyAvailable(final Account account, String folder, String uid, Message message) {
            Log.e(TAG, "loadMessageForViewBodyAvailable");
            mMessage = message;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mInfos.length; i++) {
                        if (mInfos[i].getUid().equals(mMessage.getUid())) {
                            mInfos[i] = mMessage;
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void loadMessageForViewFailed(final Account account, String folder, String uid, Throwable t) {
            Log.e(TAG, "loadMessageForViewFailed");
        }

        @Override
        public void loadMessageForViewFinished(final Account account, String folder, String uid, Message message) {
            Log.e(TAG, "loadMessageForViewFinished");
            mMessage = message;

        }

        @Override
        public void loadMessageForViewStarted(final Account account, String folder, String uid) {
            Log.e(TAG, "loadMessageForViewStarted");
        }

        /**
         * Disables every attachment view while one attachment loads.
         */
        @Override
        public void loadAttachmentStarted(final Account account, Message message, Part part, final Object tag, boolean requiresDownload) {
            Log.e(TAG, "loadAttachmentStarted");
            mMessage = message;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAttachmentsEnabled(false);
                }
            });
        }

        /**
         * Each progress step is posted so updateProgress and its rebind run on the handler's
         * thread.
         */
        @Override
        public void loadAttachmentProgress(Account account, Message message, final Part part, final Object tag, final int progress) {
            Log.e(TAG, "loadAttachmentProgress");
            mMessage = message;
            super.loadAttachmentProgress(account, message, part, tag, progress);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgress(part, progress);
                }
            });
        }

        /**
         * Re-enables the attachment views. The tag must be an Object[] holding a Boolean download
         * flag and the AttachInfoView that asked.
         */
        @Override
        public void loadAttachmentFinished(final Account account, Message message, Part part, final Object tag) {
            super.loadAttachmentFinished(account, message, part, tag);
            mMessage = message;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAttachmentsEnabled(true);
                    Object[] params = (Object[]) tag;
                    boolean download = (Boolean) params[0];
                    AttachInfoView attachment = (AttachInfoView) params[1];
                    // When the flag is false, the message is re-read from its local folder with
                    // envelope and body, so the swapped-in copy reflects the stored attachment.
                    // The view then opens the file. Errors are printed, and showFile still runs.
                    if (!download) {
                        try {
                            final LocalStore.LocalFolder localFolder = (LocalStore.LocalFolder) mMessage.getFolder();
                            localFolder.open(Folder.OpenMode.READ_WRITE);
                            final Message message = localFolder.getMessage(mMessage.getUid());
                            final FetchProfile fp = new FetchProfile();
                            fp.add(FetchProfile.Item.ENVELOPE);
                            fp.add(FetchProfile.Item.BODY);
                            localFolder.fetch(new Message[]{message}, fp, null);
                            localFolder.close();
                            mMessage = message;
                            for (int i = 0; i < mInfos.length; i++) {
                                if (mInfos[i].getUid().equals(mMessage.getUid())) {
                                    mInfos[i] = mMessage;
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        attachment.showFile();
                    }
                }
            });
        }

        @Override
        public void loadAttachmentFailed(final Account account, Message message, Part part, final Object tag, String reason) {
            Log.e(TAG, "loadAttachmentFailed");
            mMessage = message;
        }
    }


    /**
     * Uids of expanded rows; the summary click clears it first, so it holds at most one.
     */
    HashSet<String> itemExpendStateSet = new HashSet<>();


    /**
     * Created in the constructor and passed to the controller and to every attachment view.
     */
    private MessagingListener listener;
    /**
     * Created by the field initializer, so it posts to the looper of the thread that constructs
     * the adapter.
     */
    Handler mHandler = new Handler();

    //url:点击链接的URL
    URLWebViewClient.IComposeClickListener onMailLinkClickListener = new URLWebViewClient.IComposeClickListener() {
        // Called by URLWebViewClient when a link in the body asks to compose. OA mail accounts, as
        // decided by LibCommon.isOAMailAccount, use MediaMessageCompose; all others use
        // MessageCompose.
        @Override
        public void onCompose(String url) {
            //写信给该URL上的人
            if (LibCommon.isOAMailAccount(mAccount)) {
                MediaMessageCompose.actionCompose(mContext.getActivity(), url);
            } else {
                MessageCompose.actionCompose(mContext.getActivity(), url);
            }
        }
    };

    /**
     * 发送快速回复
     *
     * @param sendContent
     */
    public void sendQuickReply(String sendContent) {
        // 收件人 主题

        Message mMessage = mInfos[mInfos.length - 1];

        // Replies to the last message in mInfos, which must be non-null and non-empty. The subject
        // has MessageCompose.PREFIX stripped once, and "Re: " is added unless it already starts
        // with "re:" in any case. For example, "Plan" becomes "Re: Plan" when PREFIX matches
        // nothing in it, and a null subject becomes "".
        String subject;
        if (mMessage.getSubject() != null) {
            String sub = MessageCompose.PREFIX.matcher(mMessage.getSubject()).replaceFirst("");
            if (!sub.toLowerCase(Locale.US).startsWith("re:")) {
                subject = "Re: " + sub;
            } else {
                subject = sub;
            }
        } else {
            subject = "";
        }

        // Threading headers: In-Reply-To is the original Message-ID, and References is the old
        // references followed by a space and that id. For example, references ["<a>"] with id
        // "<c>" give "<a> <c>". With no Message-ID, neither header is set.
        String mInReplyTo = null;
        String mReferences = null;

        try {
            if (mMessage.getMessageId() != null && mMessage.getMessageId().length() > 0) {
                mInReplyTo = mMessage.getMessageId();
                if (mMessage.getReferences() != null && mMessage.getReferences().length > 0) {
                    StringBuilder buffy = new StringBuilder();
                    for (int i = 0; i < mMessage.getReferences().length; i++) {
                        buffy.append(mMessage.getReferences()[i]);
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

        // The only recipients are the original senders, normalized by getAddresses. Sending runs
        // in the background, and build errors are only printed.
        MimeMessage message;
        try {
            Address[] toOrg = mMessage.getFrom();
            Address[] to = getAddresses(toOrg);
            message = createMessage(subject, mInReplyTo, mReferences, to, sendContent, false);
            new SendMessageTask(message).execute();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the built message through the controller from the account's address, off the main
     * thread. Nothing is reported back to the UI.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {
        MimeMessage mMessage;

        public SendMessageTask(MimeMessage message) {
            mMessage = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MimeMessage message = mMessage;
            // The account's address is passed along with the message; the null argument is passed
            // unchanged to the controller.
            controller.sendMessage(mAccount, mAccount.getEmail(), message, null);

            return null;
        }
    }

    /**
     * Joins the bare addresses with commas, dropping display names, and parses the result again.
     * For example, two senders give "a@x,b@y,"; trim removes only whitespace, so the trailing
     * comma stays for the parser.
     */
    private Address[] getAddresses(Address[] addresses) {
        StringBuffer buffer = new StringBuffer();
        if (addresses != null) {
            for (int i = 0; i < addresses.length; i++) {
                buffer.append(addresses[i].getAddress());
                buffer.append(",");
            }
        }
        return Address.parseUnencoded(buffer.toString().trim());
    }

    /**
     * Builds the outgoing reply from identity 0 of the account. It sets the date, From, To,
     * subject, User-Agent, Reply-To when the identity has one, and the threading headers when they
     * are non-null. The body is multipart/alternative with the same text as an HTML part first and
     * a plain part second.
     */
    private MimeMessage createMessage(String subject, String mInReplyTo, String mReferences, Address[] to, String mMessageContentView, boolean b) throws MessagingException {
        MimeMessage message = new MimeMessage();

        message.addSentDate(new Date());
        Identity mIdentity = mAccount.getIdentity(0);

        Address from = new Address(mIdentity.getEmail(), mIdentity.getName(),
                mAccount == null ? "" : mAccount.getEmail());

        message.setFrom(from);

        message.setRecipients(Message.RecipientType.TO, to);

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

        String plainText = mMessageContentView;

        TextBody body = new TextBody(mMessageContentView);
        MimeMultipart composedMimeMessage = new MimeMultipart();
        // The alternative subtype tells clients the two parts are versions of the same content.
        composedMimeMessage.setSubType("alternative"); // Even if there are
        // inlined parts, we
        // need to set this.
        composedMimeMessage.addBodyPart(new MimeBodyPart(body, "text/html"));

        // Add the plain text version to the message parts.
        TextBody bodyPlain = new TextBody(plainText);
        // Both length and offset are set to the full text length, for example 12 for a
        // 12-character reply.
        body.setComposedMessageLength(plainText.length());
        body.setComposedMessageOffset(plainText.length());
        composedMimeMessage.addBodyPart(new MimeBodyPart(bodyPlain, "text/plain"));

        message.setBody(composedMimeMessage);
        return message;
    }


}
