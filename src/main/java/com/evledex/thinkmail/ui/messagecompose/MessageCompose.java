/*
 * Builds, sends and saves mail written on one screen: new mail, replies, forwards, draft edits,
 * in-app shares and mailto or send intents from other apps. The static launchers put an account
 * uuid, a MessageReference and an action into the intent. onCreate resolves the account, binds the
 * views and fills the fields according to the action, then appends the signature. onSend checks
 * the recipients and builds a MimeMessage with createMessage on the UI thread. A background thread
 * then records the recipients, adds server-held forwarded attachments and hands the message to the
 * controller, and SendMailEvent reports the outcome over EventBus. onBackPressed saves unsent
 * content as a draft under mDraftId; mSignature, the quote fields and the shared net-disk lists
 * tie these steps together.
 */
package com.evledex.thinkmail.ui.messagecompose;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.Identity;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.forward.CloudAttachment;
import com.evledex.thinkmail.lib.forward.ForwardAttachmentInfo;
import com.evledex.thinkmail.lib.forward.ForwardAttachmentInfos;
import com.evledex.thinkmail.lib.forward.ForwardCommonRequest;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.CloudAttachInfo;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Message.RecipientType;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.AttachMentFragment;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.eventbus.SendMailEvent;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 写邮件: 新邮件, 回复, 回复全部, 转发, 编辑草稿, 以及其它应用的分享 (ACTION_SEND, mailto)。
 * 发送交给账号的 MessagingController; 返回时有内容则存为草稿。
 */
public class MessageCompose extends ThinkMailBaseActivity implements AttachMentFragment.OnAttachChangeLisenter {

    /** 主题前的 "Re:", "Fwd:" 等前缀 (可重复) */
    public static final Pattern PREFIX = Pattern.compile(
            "^(\\s*(re|fw|fwd|aw|wg|sv|回复|答复|转发)\\s*[:：]\\s*)+", Pattern.CASE_INSENSITIVE);

    /**
     * Holds the account uuid; when it is missing or names no known account, onCreate falls back to
     * the current account and then to the default account.
     */
    static final String EXTRA_ACCOUNT = "account";
    /**
     * A MessageReference (account uuid, folder name, uid) that loadReferencedMessage uses to read
     * the source mail or the draft from the local store.
     */
    static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    /**
     * For reply and forward, this text is preferred by htmlOf over the stored body; for
     * ACTION_SHARE it is taken as HTML and becomes the quoted part.
     */
    static final String EXTRA_MESSAGE_BODY = "messageBody";
    static final String EXTRA_NEW_TASK = "newTask";

    /** 网盘/附件页分享: 正文中插入的 HTML (文件链接) */
    static final String EXTRA_HTML_CONTENT = "html_content";

    /**
     * 网盘文件上传结果 (FileTransferUtil.commonUploadReady)
     */
    public interface UploadListener {
        void onFailure(String message);

        void onSuccess(String playUrl, String imgUrl, String downloadUrl, String type, int width, int height);
    }

    /**
     * Resolved in onCreate; it supplies the sender identity and the signature, and its own address
     * is filtered out of every recipient field.
     */
    protected Account mAccount;
    /**
     * Created from mAccount in onCreate. It stays null when onCreate finishes early without an
     * account, which is why onBackPressed checks it.
     */
    private IMessagingController mController;
    private MessageReference mReference;
    private String mAction;
    /** 回复/转发的原邮件 (HTML), 作为引用附在正文后 */
    private String mQuotedHtml;
    /**
     * Message-ID of the mail being answered; createMessage writes it as In-Reply-To when it is
     * non-null.
     */
    private String mInReplyTo;
    /**
     * Space-separated message ids: the original's References followed by its Message-ID.
     * createMessage skips it when it is empty.
     */
    private String mReferences;
    /** Forward: the original's attachments that are held only on the server, and the original's uid */
    private final ArrayList<CloudAttachment> mForwardAttachments = new ArrayList<CloudAttachment>();
    /**
     * Set only when the forwarded attachments are to be sent from the server;
     * addForwardedAttachments passes it to ForwardCommonRequest at send time.
     */
    private String mForwardUid;
    /** The account's signature as the new mail's text ends with it ("" when none) */
    private String mSignature = "";
    /** 正在编辑的草稿在本地库中的 id */
    private long mDraftId = 0;
    /**
     * Becomes true once onSend has handed the message to its thread, so that the finish that
     * follows neither saves a draft nor clears the net-disk lists.
     */
    private boolean mSent = false;

    protected MailAddressInputView mToView;
    protected MailAddressInputView mCcView;
    protected MailAddressInputView mBccView;
    protected EditText mSubjectView;
    protected EditText mBodyView;
    /**
     * Shows the quote as plain text; while mQuotedHtml is set, createMessage also appends this
     * text to the text/plain part.
     */
    private TextView mQuotedView;
    /**
     * Gets one row per attachment and becomes visible only when the first row is added.
     */
    private LinearLayout mAttachmentList;
    /**
     * Shared files and locally copied forward attachments, each already copied into the cache;
     * attachments() merges them with the ones picked in the panel.
     */
    private final ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();
    /** 附件选择 (拍照, 相册, 本地文件, 录音, 录像, 网盘) */
    private AttachMentFragment mAttachMentFragment;
    /**
     * Request code that onActivityResult checks before it reads MailContactCache.
     */
    private static final int REQUEST_PICK_CONTACTS = 1;
    /** "+" 所在的收件人栏, 通讯录选中的联系人加到这里 */
    private MailAddressInputView mPickingFor;

    // ------------------------------------------------------------------ launchers

    public static void actionCompose(Context context, Account account, boolean newTask) {
        // The intent carries no message reference, so the screen opens empty apart from the
        // signature.
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(ThinkMailAppConstant.ACTION_COMPOSE);
        fill(intent, account, null, newTask);
        context.startActivity(intent);
    }

    /**
     * 写信给某个地址: address 可以是邮件地址或 mailto: 链接
     */
    public static void actionCompose(Context context, String address) {
        // mailtoIntent produces ACTION_SENDTO with mailto: data, and parseMailto later turns that
        // data into recipients, subject and body.
        context.startActivity(mailtoIntent(context, MessageCompose.class, address));
    }

    /**
     * replyAll selects the action, and onCreate passes that choice on to processSourceMessage;
     * messageBody, when non-null, replaces the stored body in the quote.
     */
    public static void actionReply(Context context, Account account, Message message, boolean replyAll,
            String messageBody) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(replyAll ? ThinkMailAppConstant.ACTION_REPLY_ALL : ThinkMailAppConstant.ACTION_REPLY);
        fill(intent, account, message, false);
        intent.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        context.startActivity(intent);
    }

    /**
     * The forwarded mail's attachments are picked up in forwardAttachments from the reference
     * written by fill.
     */
    public static void actionForward(Context context, Account account, Message message, String messageBody,
            boolean newTask) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(ThinkMailAppConstant.ACTION_FORWARD);
        fill(intent, account, message, newTask);
        intent.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        context.startActivity(intent);
    }

    /** 继续编辑草稿箱中的邮件 */
    public static void actionEditDraft(Context context, MessageReference reference) {
        // The account uuid is taken from the reference itself, so onCreate and
        // loadReferencedMessage work on the same account.
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(ThinkMailAppConstant.ACTION_EDIT_DRAFT);
        intent.putExtra(EXTRA_ACCOUNT, reference.accountUuid);
        intent.putExtra(EXTRA_MESSAGE_REFERENCE, reference);
        context.startActivity(intent);
    }

    /**
     * The reference records the message's folder name and uid. When account is null, no account
     * extra is written and the reference's account uuid is null as well.
     */
    static void fill(Intent intent, Account account, Message message, boolean newTask) {
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        if (message != null) {
            MessageReference ref = new MessageReference();
            ref.accountUuid = account != null ? account.getUuid() : null;
            ref.folderName = message.getFolder() != null ? message.getFolder().getName() : null;
            ref.uid = message.getUid();
            intent.putExtra(EXTRA_MESSAGE_REFERENCE, ref);
        }
        if (newTask) {
            // Starting an activity from a context that is not an activity needs this flag, so such
            // callers pass newTask as true.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    static Intent mailtoIntent(Context context, Class<?> cls, String address) {
        Intent intent = new Intent(context, cls);
        intent.setAction(Intent.ACTION_SENDTO);
        String uri = address == null ? "" : address.trim();
        if (!uri.regionMatches(true, 0, "mailto:", 0, 7)) {
            uri = "mailto:" + uri;
        }
        intent.setData(Uri.parse(uri));
        return intent;
    }

    // ------------------------------------------------------------------ screen

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Preferences pref = Preferences.getPreferences(this);
        // Account order: the uuid from the intent, then the current account, then the default
        // account. The last one is also used when the current account carries the unified uid
        // rather than a real account.
        String uuid = intent.getStringExtra(EXTRA_ACCOUNT);
        mAccount = uuid != null ? pref.getAccount(uuid) : null;
        if (mAccount == null) {
            mAccount = pref.getCurrentAccount();
        }
        if (mAccount == null || ThinkMailAppConstant.unifieduid.equals(mAccount.getUuid())) {
            mAccount = pref.getDefaultAccount();
        }
        // With no account at all the screen closes before setContentView, so the views stay null;
        // onPostCreate and onBackPressed test for exactly this case.
        if (mAccount == null) {
            UICommon.showShortToast(TipType.warn, R.string.compose_no_account, 0);
            finish();
            return;
        }
        mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());

        setContentView(R.layout.message_compose);
        mToView = (MailAddressInputView) findViewById(R.id.compose_to);
        mCcView = (MailAddressInputView) findViewById(R.id.compose_cc);
        mBccView = (MailAddressInputView) findViewById(R.id.compose_bcc);
        mToView.setHintText(R.string.compose_hint_to);
        mCcView.setHintText(R.string.compose_hint_cc);
        mBccView.setHintText(R.string.compose_hint_bcc);
        mSubjectView = (EditText) findViewById(R.id.compose_subject);
        mBodyView = (EditText) findViewById(R.id.compose_body);
        mQuotedView = (TextView) findViewById(R.id.compose_quoted_text);
        mAttachmentList = (LinearLayout) findViewById(R.id.compose_attachment_list);
        findViewById(R.id.compose_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        // The fragment is looked up by tag first so that a recreated screen reuses the restored
        // panel instead of adding a second one.
        mAttachMentFragment = (AttachMentFragment) getSupportFragmentManager().findFragmentByTag(AttachMentFragment.TAG);
        if (mAttachMentFragment == null) {
            mAttachMentFragment = new AttachMentFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.compose_attach_panel, mAttachMentFragment, AttachMentFragment.TAG).commit();
        }
        findViewById(R.id.compose_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attach button only switches the panel between shown and gone; the picking
                // itself happens inside AttachMentFragment.
                View panel = findViewById(R.id.compose_attach_panel);
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Each listener captures its own final field, so pickContacts knows which of To, Cc or Bcc
        // receives the chosen contacts.
        for (final MailAddressInputView view : new MailAddressInputView[] { mToView, mCcView, mBccView }) {
            view.setOnAddContactListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickContacts(view);
                }
            });
        }

        // Only the four app actions are tested here; every other action, including ACTION_SEND,
        // ACTION_SENDTO and mailto views, goes to processExternalIntent.
        mAction = intent.getAction();
        mReference = intent.getParcelableExtra(EXTRA_MESSAGE_REFERENCE);
        int title = R.string.compose_title_new;
        if (ThinkMailAppConstant.ACTION_REPLY.equals(mAction) || ThinkMailAppConstant.ACTION_REPLY_ALL.equals(mAction)) {
            title = R.string.compose_title_reply;
            processSourceMessage(true, ThinkMailAppConstant.ACTION_REPLY_ALL.equals(mAction));
        } else if (ThinkMailAppConstant.ACTION_FORWARD.equals(mAction)) {
            title = R.string.compose_title_forward;
            processSourceMessage(false, false);
        } else if (ThinkMailAppConstant.ACTION_EDIT_DRAFT.equals(mAction)) {
            processDraft();
        } else if (ThinkMailAppConstant.ACTION_SHARE.equals(mAction)) {
            processShare(intent);
        } else {
            processExternalIntent(intent);
        }
        // A draft keeps its restored text as it is. For every other action the signature goes
        // after whatever was filled in: a sign info of "Best" becomes "\n\nBest", which is
        // appended and also kept in mSignature for hasContent and onPostCreate.
        if (!ThinkMailAppConstant.ACTION_EDIT_DRAFT.equals(mAction) && !TextUtils.isEmpty(mAccount.getSignInfo())) {
            mSignature = "\n\n" + mAccount.getSignInfo();
            mBodyView.append(mSignature);
        }
        initActionBar(title);
    }

    /** Once the swipe-back layout holds the content, the write habit puts the focus: 0 text first, else recipients. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mBodyView is null when onCreate finished early for lack of an account.
        if (mBodyView == null) {
            return;
        }
        if (ThinkMailSDKManager.getWriteHabit() == 0) {
            mBodyView.requestFocus();
            // The cursor goes just before the signature. A body of length 20 ending with
            // "\n\nBest" (length 6) puts it at 14; for a draft mSignature is "" and the cursor
            // goes to the end.
            mBodyView.setSelection(mBodyView.getText().length() - mSignature.length());
        } else {
            mToView.requestfocus();
        }
    }

    /**
     * The title's home button calls onBackPressed, so leaving through it saves a draft just like
     * the hardware back key.
     */
    private void initActionBar(int title) {
        ActionBar actionBar = getSupportActionBar();
        CustomActionbarView titleView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
        titleView.setTitle(getString(title));
        // The back icon follows the theme in Common.THEME_COLOR: purple for the purple theme, blue
        // for every other theme.
        titleView.setHomeDrawable(Common.THEME_COLOR == R.style.theme_purple ? R.drawable.ic_action_back_purple_selector
                : R.drawable.ic_action_back_blue_selector);
        titleView.setHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleView);
    }

    /**
     * Returns null when the reference lacks a folder or uid, or when the store throws; callers
     * then leave their fields empty. The folder is opened and the BODY is fetched so that htmlOf
     * and the MIME lookups find the content.
     */
    private Message loadReferencedMessage() {
        if (mReference == null || mReference.folderName == null || mReference.uid == null) {
            return null;
        }
        try {
            // The reference's own account is preferred, and mAccount is used when that account no
            // longer exists.
            Account account = Preferences.getPreferences(this).getAccount(mReference.accountUuid);
            if (account == null) {
                account = mAccount;
            }
            LocalStore.LocalFolder folder = account.getLocalStore().getFolder(mReference.folderName);
            folder.open(com.evledex.thinkmail.lib.mail.Folder.OpenMode.READ_WRITE);
            LocalStore.LocalMessage message = folder.getMessage(mReference.uid);
            if (message != null) {
                FetchProfile fp = new FetchProfile();
                fp.add(FetchProfile.Item.BODY);
                folder.fetch(new Message[] { message }, fp, null);
            }
            return message;
        } catch (MessagingException e) {
            return null;
        }
    }

    /**
     * Sources are tried in order: decrypted text (converted to HTML), then the stored display
     * HTML, then the preview converted to HTML, and finally "" when there is no preview either.
     */
    private static String htmlOf(Message message, String decrypted) {
        if (decrypted != null) {
            return HtmlConverter.textToHtml(decrypted);
        }
        try {
            if (message instanceof LocalStore.LocalMessage) {
                String html = ((LocalStore.LocalMessage) message).getTextForDisplay();
                if (html != null) {
                    return html;
                }
            }
        } catch (MessagingException e) {
            // fall back to the preview
        }
        String preview = message.getPreview();
        return preview == null ? "" : HtmlConverter.textToHtml(preview);
    }

    /**
     * Reply / reply-all / forward: subject with prefix, recipients, references and the quoted
     * original.
     */
    private void processSourceMessage(boolean reply, boolean replyAll) {
        // Without the source mail only the subject stays blank and no quote is shown; the
        // signature is still added by onCreate.
        Message message = loadReferencedMessage();
        if (message == null) {
            return;
        }
        // PREFIX strips every leading prefix, so "Re: Fwd: 回复：Plan" becomes "Plan" and the field
        // reads "Re: Plan" or "Fwd: Plan". A null subject gives "Re: " alone.
        String subject = message.getSubject() == null ? "" : PREFIX.matcher(message.getSubject()).replaceFirst("");
        mSubjectView.setText((reply ? "Re: " : "Fwd: ") + subject);
        try {
            if (reply) {
                Address[] replyTo = message.getReplyTo();
                // Reply-To, when present and non-empty, replaces From as the reply target.
                Address[] to = replyTo != null && replyTo.length > 0 ? replyTo : message.getFrom();
                addRecipients(mToView, to);
                // Reply-all also adds the original To and Cc. addRecipients drops the account's
                // own address and any address already in that same field.
                if (replyAll) {
                    addRecipients(mToView, message.getRecipients(RecipientType.TO));
                    addRecipients(mCcView, message.getRecipients(RecipientType.CC));
                }
                mInReplyTo = message.getMessageId();
                // With refs ["<a>", "<b>"] and Message-ID "<c>", mReferences becomes "<a> <b>
                // <c>"; with neither, it is "" and createMessage leaves the header out.
                String[] refs = message.getReferences();
                StringBuilder references = new StringBuilder();
                if (refs != null) {
                    for (String ref : refs) {
                        references.append(ref).append(' ');
                    }
                }
                if (mInReplyTo != null) {
                    references.append(mInReplyTo);
                }
                mReferences = references.toString().trim();
            }
        } catch (MessagingException e) {
            // recipients stay as far as they were read
        }
        // The quote header is built even when reading the recipients failed, because the catch
        // above only ends the recipient step.
        Address[] from = message.getFrom();
        String sender = from != null && from.length > 0 ? from[0].toString() : "";
        String date = message.getSentDate() == null ? "" : DateFormat.getDateTimeInstance().format(message.getSentDate());
        String header = getString(R.string.compose_quote_header, sender, date, message.getSubject() == null ? "" : message.getSubject());
        // The launcher's EXTRA_MESSAGE_BODY, when present, takes the place of the stored body.
        String original = htmlOf(message, getIntent().getStringExtra(EXTRA_MESSAGE_BODY));
        // The HTML header and the original wrapped in a blockquote become the quote; createMessage
        // later strips any html, head and body tags from it before merging it into the new mail's
        // HTML.
        mQuotedHtml = HtmlConverter.textToHtml(header) + "<blockquote style=\"margin:0 0 0 6px;border-left:2px solid #ccc;padding-left:6px\">"
                + original + "</blockquote>";
        // This plain rendering is shown to the user and is later reused as the quote in the
        // text/plain part.
        mQuotedView.setText(header + "\n" + HtmlConverter.htmlToText(original));
        mQuotedView.setVisibility(View.VISIBLE);
        // Only a forward carries the original's attachments; replies quote the text alone.
        if (!reply) {
            forwardAttachments(message);
        }
    }

    /**
     * The original's attachments go with the forward: copied when all are stored here, else sent
     * from the server (ForwardCommonRequest, at send time).
     */
    private void forwardAttachments(Message message) {
        // When isCloudForwardMail holds, each attachment is copied through addAttachment and ends
        // up in mAttachments. Otherwise the uid and the list are kept for send time, and only
        // their names are listed here.
        ArrayList<CloudAttachment> attachments = ForwardCommonRequest.getLocalAttachments(mAccount, message, 0);
        if (ForwardCommonRequest.isCloudForwardMail(message, 0)) {
            for (CloudAttachment attachment : attachments) {
                addAttachment(attachment.uri, attachment.contentType);
            }
            return;
        }
        mForwardUid = message.getUid();
        mForwardAttachments.addAll(attachments);
        for (CloudAttachment attachment : attachments) {
            TextView item = new TextView(this);
            item.setText(attachment.name);
            // These rows are for display only: the attachments stay out of mAttachments and reach
            // the message only through addForwardedAttachments in onSend's thread.
            mAttachmentList.addView(item);
            mAttachmentList.setVisibility(View.VISIBLE);
        }
    }

    /** The draft's recipients, subject and text come back into the fields. */
    private void processDraft() {
        Message draft = loadReferencedMessage();
        if (draft == null) {
            return;
        }
        // Keeping the draft's id lets saveDraft replace it on leaving and lets a successful send
        // delete it.
        mDraftId = draft.getId();
        try {
            addRecipients(mToView, draft.getRecipients(RecipientType.TO));
            addRecipients(mCcView, draft.getRecipients(RecipientType.CC));
            addRecipients(mBccView, draft.getRecipients(RecipientType.BCC));
        } catch (MessagingException e) {
            // no recipients
        }
        mSubjectView.setText(draft.getSubject());
        try {
            // The text/plain part is preferred; when it yields no text, or reading it throws, the
            // draft's HTML is converted to text instead.
            String text = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(draft, "text/plain"));
            if (text == null) {
                text = HtmlConverter.htmlToText(htmlOf(draft, null));
            }
            mBodyView.setText(text);
        } catch (MessagingException e) {
            mBodyView.setText(HtmlConverter.htmlToText(htmlOf(draft, null)));
        }
    }

    /** A subscription article shared from the reader: subject and its HTML as the quoted part. */
    private void processShare(Intent intent) {
        // The share's HTML goes into mQuotedHtml as it stands, without the header or blockquote
        // that replies get.
        mSubjectView.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = intent.getStringExtra(EXTRA_MESSAGE_BODY);
        if (body != null) {
            mQuotedHtml = body;
            mQuotedView.setText(HtmlConverter.htmlToText(body));
            mQuotedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ACTION_SEND / ACTION_SEND_MULTIPLE / ACTION_SENDTO / ACTION_VIEW with mailto: from other
     * apps and from the app's own pages (feedback, net-disk links).
     */
    private void processExternalIntent(Intent intent) {
        Uri data = intent.getData();
        // The mailto data is read first, so the extras below can add more recipients and replace
        // the subject or the body it set.
        if (data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            parseMailto(data);
        }
        String[] emails = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        addRecipients(mToView, emails);
        addRecipients(mCcView, intent.getStringArrayExtra(Intent.EXTRA_CC));
        addRecipients(mBccView, intent.getStringArrayExtra(Intent.EXTRA_BCC));
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (subject != null) {
            mSubjectView.setText(subject);
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // A non-empty EXTRA_TEXT replaces the body outright, including a body taken from the
        // mailto query.
        if (!TextUtils.isEmpty(text)) {
            mBodyView.setText(text);
        }
        String html = intent.getStringExtra(EXTRA_HTML_CONTENT);
        if (html != null) {
            mQuotedHtml = html;
            mQuotedView.setText(HtmlConverter.htmlToText(html));
            mQuotedView.setVisibility(View.VISIBLE);
        }
        // getExtras is non-null here because linkUrl was read from the extras. A size held as a
        // Number of bytes is shown through Formatter.formatFileSize; any other type leaves the
        // size out.
        String linkUrl = intent.getStringExtra(ThinkMailAppConstant.EXTRA_HTML_ATTACHMENT_URL);
        if (linkUrl != null) {
            // a net-disk file sent as its link: the send carries ThinkMailAppConstant.ATTACH_FROM_NETDISK_*
            Object size = intent.getExtras().get(ThinkMailAppConstant.EXTRA_HTML_ATTACHMENT_SIZE);
            TextView item = new TextView(this);
            item.setText(intent.getStringExtra(ThinkMailAppConstant.EXTRA_HTML_ATTACHMENT_NAME)
                    + (size instanceof Number ? " (" + Formatter.formatFileSize(this, ((Number) size).longValue()) + ")" : "")
                    + "\n" + linkUrl);
            mAttachmentList.addView(item);
            mAttachmentList.setVisibility(View.VISIBLE);
        }
        // Only Uri streams become attachments. The intent's MIME type is passed on, and
        // addAttachment ignores it when it is a wildcard.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                addAttachment((Uri) stream, intent.getType());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    if (stream instanceof Uri) {
                        addAttachment((Uri) stream, intent.getType());
                    }
                }
            }
        }
    }

    private void parseMailto(Uri mailto) {
        // The encoded form is split before decoding, so an encoded '?', '&' or '=' inside a value
        // cannot end a field early.
        String spec = mailto.getEncodedSchemeSpecificPart();
        String to = spec;
        String query = null;
        int q = spec.indexOf('?');
        if (q >= 0) {
            to = spec.substring(0, q);
            query = spec.substring(q + 1);
        }
        addRecipients(mToView, Uri.decode(to).split(","));
        if (query == null) {
            return;
        }
        for (String param : query.split("&")) {
            int eq = param.indexOf('=');
            // A parameter without '=' or with an empty key is skipped, and keys are lowercased so
            // "Subject" also matches. Unknown keys are ignored.
            if (eq <= 0) {
                continue;
            }
            String key = param.substring(0, eq).toLowerCase();
            String value = Uri.decode(param.substring(eq + 1));
            if ("subject".equals(key)) {
                mSubjectView.setText(value);
            } else if ("body".equals(key)) {
                mBodyView.setText(value);
            } else if ("cc".equals(key)) {
                addRecipients(mCcView, value.split(","));
            } else if ("bcc".equals(key)) {
                addRecipients(mBccView, value.split(","));
            } else if ("to".equals(key)) {
                addRecipients(mToView, value.split(","));
            }
        }
    }

    /**
     * Skips null entries, entries without an address and the account's own address (compared
     * ignoring case). An address is added to a field only once, but the same address can still sit
     * in two different fields.
     */
    private void addRecipients(MailAddressInputView view, Address[] addresses) {
        if (addresses == null) {
            return;
        }
        for (Address address : addresses) {
            if (address == null || address.getAddress() == null
                    || address.getAddress().equalsIgnoreCase(mAccount.getEmail())) {
                continue;
            }
            if (!contains(view, address.getAddress())) {
                // A missing display name becomes "", so every MailContact has a non-null name.
                view.addMailContact(new MailContact(address.getPersonal() == null ? "" : address.getPersonal(),
                        address.getAddress()));
            }
        }
    }

    /**
     * Blank strings are skipped; each remaining string may hold several addresses, all of which
     * Address.parseUnencoded returns to the Address overload.
     */
    private void addRecipients(MailAddressInputView view, String[] addresses) {
        if (addresses == null) {
            return;
        }
        for (String address : addresses) {
            if (address != null && address.trim().length() > 0) {
                addRecipients(view, Address.parseUnencoded(address.trim()));
            }
        }
    }

    private static boolean contains(MailAddressInputView view, String address) {
        for (MailContact contact : view.getMailContactList()) {
            if (address.equalsIgnoreCase(contact.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /** Copies the shared content into the app's cache so it can go into the message. */
    private void addAttachment(Uri uri, String type) {
        Attachment attachment = new Attachment();
        attachment.uri = uri;
        attachment.contentType = type != null && !type.contains("*") ? type : getContentResolver().getType(uri);
        // The last path segment is only a fallback; a DISPLAY_NAME from the provider replaces it
        // when one is available.
        attachment.name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                attachment.name = cursor.getString(0);
            }
        } catch (Exception e) {
            // file:// uris have no columns
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (attachment.contentType == null) {
            attachment.contentType = MimeUtility.getMimeTypeByExtension(attachment.name);
        }
        try {
            // The content is copied into a temp file in the cache, because the message body later
            // reads it from there through LocalAttachmentBody.
            File file = File.createTempFile("attachment", null, getCacheDir());
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Copying stops as soon as read returns 0 or -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            attachment.filename = file.getAbsolutePath();
            attachment.size = file.length();
            attachment.state = Attachment.LoadingState.COMPLETE;
        } catch (Exception e) {
            // If the copy fails, the user sees the attachment's name in a warning toast, and
            // nothing is added to the list.
            UICommon.showShortToast(TipType.warn, getString(R.string.compose_attachment_failed, attachment.name), 0);
            return;
        }
        mAttachments.add(attachment);
        TextView item = new TextView(this);
        item.setText(attachment.name);
        mAttachmentList.addView(item);
        mAttachmentList.setVisibility(View.VISIBLE);
    }

    /** The contacts home in select mode, as the calendar screens start it; its choice comes back in MailContactCache. */
    private void pickContacts(MailAddressInputView view) {
        // The target field is remembered for onActivityResult, and the cache is cleared so that it
        // holds only this pick's contacts.
        mPickingFor = view;
        MailContactCache.getInstance().clear();
        Intent intent = new Intent(this, ContactUserActivity.class);
        intent.putExtra(ContactUserActivity.EXTRA_IS_FOR_SELECT_USER, true);
        intent.putExtra("host_address", mAccount.getEmail());
        startActivityForResult(intent, REQUEST_PICK_CONTACTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are read only for this request, with RESULT_OK and a remembered field. Each
        // contact goes through addRecipients, so the own address and duplicates are dropped.
        if (requestCode == REQUEST_PICK_CONTACTS && resultCode == RESULT_OK && mPickingFor != null) {
            for (MailContact contact : MailContactCache.getInstance()) {
                addRecipients(mPickingFor, new Address[] { new Address(contact.getAddress(), contact.getName()) });
            }
        }
    }

    // The panel lists what was picked; createMessage reads its attachments when the mail is sent or saved.
    @Override
    public void onRemoveAttachment(ArrayList<Attachment> attachments) {
    }

    @Override
    public void onAddAttachment(ArrayList<Attachment> attachments) {
    }

    @Override
    public void onAttachClick() {
    }

    @Override
    public void onChangeStatic() {
    }

    @Override
    public void addVideoLayShow() {
    }

    // ------------------------------------------------------------------ send / draft

    private Address[] addressesOf(MailAddressInputView view) {
        // Contacts with an empty address are left out; the contact's name becomes the address's
        // display name.
        List<Address> list = new ArrayList<Address>();
        for (MailContact contact : view.getMailContactList()) {
            if (!TextUtils.isEmpty(contact.getAddress())) {
                list.add(new Address(contact.getAddress(), contact.getName()));
            }
        }
        return list.toArray(new Address[list.size()]);
    }

    /** The first recipient that is not a valid mail address, or null. */
    private String findInvalidAddress(Address[]... lists) {
        for (Address[] list : lists) {
            for (Address address : list) {
                String email = address.getAddress();
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return email;
                }
            }
        }
        return null;
    }

    private void onSend() {
        Address[] to = addressesOf(mToView);
        Address[] cc = addressesOf(mCcView);
        Address[] bcc = addressesOf(mBccView);
        // With no recipient in any field, a warning is shown and the focus moves to To.
        if (to.length + cc.length + bcc.length == 0) {
            UICommon.showShortToast(TipType.warn, R.string.compose_error_no_recipients, 0);
            mToView.requestfocus();
            return;
        }
        String invalid = findInvalidAddress(to, cc, bcc);
        if (invalid != null) {
            UICommon.showShortToast(TipType.warn, getString(R.string.compose_error_invalid_address, invalid), 0);
            return;
        }
        final MimeMessage message;
        try {
            // The message is built on the UI thread before anything is marked sent, so a failure
            // here leaves the screen open with its content.
            message = createMessage(to, cc, bcc);
        } catch (MessagingException e) {
            UICommon.showShortToast(TipType.error, R.string.send_fail, 0);
            return;
        }
        mSent = true;
        EventBus.getDefault().post(new SendMailEvent(SendMailEvent.STATE_SENDING));
        // The thread works only on these copies and the application context, because the screen
        // finishes right after starting it; the forwarded list is copied for the same reason.
        final Account account = mAccount;
        final IMessagingController controller = mController;
        final long draftId = mDraftId;
        final AddressManager addressManager = AddressManager.getInstance(getApplicationContext());
        final Context context = getApplicationContext();
        final String forwardUid = mForwardUid;
        final ArrayList<CloudAttachment> forwarded = new ArrayList<CloudAttachment>(mForwardAttachments);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the recipients become the account's frequent contacts (contacts home, common list)
                for (Address[] list : new Address[][] { to, cc, bcc }) {
                    for (Address address : list) {
                        // Each address is tagged with the account's email before it is stored
                        // through insertOrUpdateAddressOut.
                        address.setHostMail(account.getEmail());
                        addressManager.insertOrUpdateAddressOut(address);
                    }
                }
                // Server-held forwarded attachments are added only when there are some and
                // LibCommon.isOurHttpServer accepts the account.
                if (!forwarded.isEmpty() && LibCommon.isOurHttpServer(account)) {
                    addForwardedAttachments(context, account, forwardUid, forwarded, message);
                }
                // On success the net-disk lists are cleared, the edited draft is deleted when
                // draftId is greater than 0, and STATE_SUCCESS is posted. On failure the lists are
                // cleared, the draft is kept and STATE_FAILED is posted.
                controller.sendMessage(account, account.getEmail(), message, new MessagingListener() {
                    @Override
                    public void sendPendingMessagesCompleted(Account acct) {
                        forgetNetDiskLinks();
                        if (draftId > 0) {
                            controller.deleteDraft(acct, draftId);
                        }
                        EventBus.getDefault().post(new SendMailEvent(SendMailEvent.STATE_SUCCESS));
                    }

                    @Override
                    public void sendPendingMessagesFailed(Account acct) {
                        forgetNetDiskLinks();
                        EventBus.getDefault().post(new SendMailEvent(SendMailEvent.STATE_FAILED));
                    }
                });
            }
        }).start();
        // finish runs through Activity.finish, not onBackPressed, so no draft is saved for a mail
        // that is being sent.
        finish();
    }

    /** The net-disk links a send has carried (or a mail left unsent had) do not go with the next mail. */
    private static void forgetNetDiskLinks() {
        // These lists are static on ThinkMailAppConstant and shared across screens, so they are
        // emptied after each send outcome and whenever an unsent mail is left.
        ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.clear();
        ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.clear();
    }

    /**
     * The forwarded attachments held on the server go into the message, beside its content, as
     * parts naming their file ids (attach:refresh gives the current ones, the rest are uploaded);
     * the cloud table keeps them.
     */
    static void addForwardedAttachments(Context context, Account account, String uid,
            ArrayList<CloudAttachment> attachments, MimeMessage message) {
        // A null result or null info list leaves the message unchanged, so it is sent without the
        // server-held files.
        ForwardAttachmentInfos infos = ForwardCommonRequest.getAttachmentInfos(context, account, uid, uid,
                LibCommon.getLoginInfo(account, context), message, attachments);
        if (infos == null || infos.getInfos() == null) {
            return;
        }
        try {
            MimeMultipart mixed = new MimeMultipart();
            // The existing body becomes the first part of a new multipart, and the server-held
            // files follow it.
            mixed.addBodyPart(new MimeBodyPart(message.getBody()));
            // Attachments are matched to infos by file name. Each match is stored as a
            // CloudAttachInfo and added as a part with no content, whose Content-Disposition
            // carries the real size, file id, offset, encoding and type.
            for (CloudAttachment attachment : attachments) {
                for (ForwardAttachmentInfo info : infos.getInfos()) {
                    if (!info.getFileName().equals(attachment.name)) {
                        continue;
                    }
                    CloudAttachInfo cloud = new CloudAttachInfo();
                    cloud.setAccountUid(account.getUuid());
                    cloud.setCloudMsgid(uid);
                    cloud.setName(attachment.name);
                    cloud.setSize("" + attachment.size);
                    cloud.setType(attachment.contentType);
                    cloud.setFileId(info.getFileId());
                    CloudAttachManager.getInstance(context).insertOrUpdateAttachInfo(cloud);
                    MimeBodyPart part = new MimeBodyPart(null, attachment.contentType + ";\r\n name=\"" + attachment.name + "\"");
                    part.setHeader("Content-Disposition", "attachment;\r\n filename=\"" + attachment.name + "\";\r\n size="
                            + info.getFileRealSize() + "; x-file-id=" + info.getFileId() + "; x-offset=" + info.getFileOffset()
                            + "; x-encoding=" + info.getEncoding() + "; x-type=" + info.getType());
                    mixed.addBodyPart(part);
                }
            }
            // The new body is set only after every part has been built; an exception before this
            // point leaves the original body in place.
            message.setBody(mixed);
        } catch (MessagingException e) {
            // sent without them
        }
    }

    MimeMessage createMessage(Address[] to, Address[] cc, Address[] bcc) throws MessagingException {
        MimeMessage message = new MimeMessage();
        message.addSentDate(new Date());
        Identity identity = mAccount.getIdentity(0);
        // Identity 0 supplies the sender; its missing email falls back to the account's address,
        // and its name may be null.
        String fromEmail = identity != null && identity.getEmail() != null ? identity.getEmail() : mAccount.getEmail();
        String fromName = identity != null ? identity.getName() : null;
        message.setFrom(new Address(fromEmail, fromName));
        message.setRecipients(RecipientType.TO, to);
        message.setRecipients(RecipientType.CC, cc);
        message.setRecipients(RecipientType.BCC, bcc);
        message.setSubject(mSubjectView.getText().toString());
        message.setHeader("User-Agent", getString(R.string.message_header_mua));
        // Reply-To is set only when the identity has one.
        if (identity != null && identity.getReplyTo() != null) {
            message.setReplyTo(new Address[] { new Address(identity.getReplyTo()) });
        }
        if (mInReplyTo != null) {
            message.setInReplyTo(mInReplyTo);
        }
        if (!TextUtils.isEmpty(mReferences)) {
            message.setReferences(mReferences);
        }

        String text = mBodyView.getText().toString();
        String html = HtmlConverter.textToHtml(text);
        String plain = text;
        if (mQuotedHtml != null) {
            // the quote goes inside the text's document, without its own html, head and body
            html = html.replace("</body></html>", "<br><br>" + mQuotedHtml.replaceAll(
                    "(?is)<head\\s*/>|<head(\\s[^>]*)?>.*?</head>|</?(html|body)(\\s[^>]*)?>", "") + "</body></html>");
            // The text part gets the same quote in the plain form shown in mQuotedView.
            plain = text + "\n\n" + mQuotedView.getText();
        }
        // Plain text comes first and HTML last, so clients that can show HTML pick the HTML
        // version.
        MimeMultipart alternative = new MimeMultipart();
        alternative.setSubType("alternative");
        alternative.addBodyPart(new MimeBodyPart(new TextBody(plain), "text/plain"));
        alternative.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
        List<Attachment> attachments = attachments();
        // Without attachments the alternative part is the whole body. Otherwise it becomes the
        // first part of a mixed multipart, followed by one base64 part per cached file, named in
        // both Content-Type and Content-Disposition.
        if (attachments.isEmpty()) {
            message.setBody(alternative);
        } else {
            MimeMultipart mixed = new MimeMultipart();
            mixed.addBodyPart(new MimeBodyPart(alternative));
            for (Attachment attachment : attachments) {
                MimeBodyPart part = new MimeBodyPart(new LocalStore.LocalAttachmentBody(new File(attachment.filename)),
                        attachment.contentType);
                part.setHeader("Content-Type", attachment.contentType + ";\r\n name=\"" + attachment.name + "\"");
                part.setHeader("Content-Disposition", "attachment;\r\n filename=\"" + attachment.name + "\";\r\n size="
                        + attachment.size);
                part.setHeader("Content-Transfer-Encoding", "base64");
                mixed.addBodyPart(part);
            }
            message.setBody(mixed);
        }
        return message;
    }

    /** The shared ones and those picked in the attachment panel whose content is copied (net-disk links have none). */
    private List<Attachment> attachments() {
        // Panel attachments without a filename have no copied content and are left out.
        List<Attachment> all = new ArrayList<Attachment>(mAttachments);
        for (Attachment attachment : mAttachMentFragment.getAttachments()) {
            if (attachment.filename != null) {
                all.add(attachment);
            }
        }
        return all;
    }

    private boolean hasContent() {
        // Any recipient or subject text counts as content. The body counts only after the
        // signature is removed, so a body holding just "\n\nBest" with that same signature counts
        // as empty.
        return mToView.getMailContactList().size() + mCcView.getMailContactList().size()
                + mBccView.getMailContactList().size() > 0
                || mSubjectView.getText().length() > 0 || mBodyView.getText().toString().replace(mSignature, "").length() > 0;
    }

    /** Leaving with something written keeps it in the drafts folder. */
    @Override
    public void onBackPressed() {
        // A mail left unsent drops the net-disk links it gathered so they don't attach to the next
        // one.
        if (!mSent) {
            forgetNetDiskLinks();
        }
        // The draft is saved under mDraftId, so an existing draft is replaced; the returned id is
        // kept for the next save. A failed save shows an error toast, and the screen still closes.
        if (!mSent && mController != null && hasContent()) {
            try {
                Message draft = mController.saveDraft(mAccount,
                        createMessage(addressesOf(mToView), addressesOf(mCcView), addressesOf(mBccView)), mDraftId);
                if (draft != null) {
                    mDraftId = draft.getId();
                    UICommon.showShortToast(TipType.info, R.string.compose_draft_saved, 0);
                }
            } catch (MessagingException e) {
                UICommon.showShortToast(TipType.error, R.string.compose_draft_failed, 0);
            }
        }
        super.onBackPressed();
        // The exit animation runs after super.onBackPressed so it applies to this screen's
        // closing.
        overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
    }
}
