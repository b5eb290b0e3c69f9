/*
 * Shows one mail attachment as a row with a type or thumbnail icon, name, size, a
 * download-progress ring and an options button, and starts the actions for it. bindAttachInfo must
 * run after inflation: it stores the part, message, listener, controller and account that every
 * later action reads, works out the name and size, and fills the download-parameter map. Tapping
 * the row opens the file, and the options button either cancels a running download or shows a
 * drop-down menu to read, save locally, save to a network disk or send it. Downloads go through
 * the controller's loadAttachment, whose request is kept so it can be cancelled. Progress arrives
 * through setProgress, which drives the ring and the options icon.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.library.util.EvtLog;

import com.android.volley.Request;
import com.android.volley.URIComponent;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.charsettool.CharsetUtil;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.helper.SizeFormatter;
import com.evledex.thinkmail.lib.helper.Utility;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.StorageManager;
import com.evledex.thinkmail.lib.provider.AttachmentProvider;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.local.SaveToSdcardActivity;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.netdisk.SaveToNetDiskActivity;
import com.evledex.thinkmail.ui.util.AttachOpenManager;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Both the row itself and its options button report clicks to this view, which tells them apart by
 * view id.
 */
public class AttachInfoView extends FrameLayout implements View.OnClickListener {
    /**
     * Ring that shows download progress; it is shown or hidden by setProgress, setIsDown, the
     * cancel action and the download start.
     */
    private CircleProgressView circleProgressView = null;
    private ImageView attachIcon;
    private TextView nameText;
    private TextView sizeText;
    private Context context;
    /**
     * Attachment part set by bindAttachInfo; a null body means the content has not been downloaded
     * yet.
     */
    public LocalStore.LocalAttachmentBodyPart mPart;
    private Message mMessage;
    private IMessagingController mController;
    private MessagingListener mListener;
    /**
     * Display name resolved in bindAttachInfo; it is also the source of file names, icons and the
     * name download parameter.
     */
    private String name;
    /**
     * Byte size from the Content-Disposition size parameter; it stays 0 when that parameter is
     * absent.
     */
    private long size;
    /**
     * Holds the decoded Content-Type header while binding, then the MIME type used to open the
     * file.
     */
    private String contentType;
    private Account mAccount;
    private ImageButton optImageView = null;
    /**
     * Static, so it holds the request most recently started by any instance of this view, not just
     * this one.
     */
    public static Request attachmentRequest = null;
    /**
     * Request of this view's own download; it is the one the cancel button cancels.
     */
    private Request mAttachmentRequest = null;
    /**
     * Menu labels in display order; the item click listener maps a clicked position back to its
     * label to pick the action.
     */
    private ArrayList<String> dataList;
    private PopupWindow popupWindow = null;
    /**
     * LinkedHashMap keeps insertion order, so iterating it yields func first and name last.
     */
    private Map<String, String> downloadParams = new LinkedHashMap<String, String>();

    /**
     * Highest progress value accepted so far, from 0 to 100; a value between 1 and 99 means a
     * download is running.
     */
    private int currentProgress = 0;
    /**
     * Opens a downloaded non-APK attachment in showFile.
     */
    private AttachOpenManager mAttachOpenManager;

    /**
     * The context is kept because menu labels and toasts read strings from it.
     */
    public AttachInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mAttachOpenManager = new AttachOpenManager(context);
    }

    /**
     * The child views exist only after inflation, so they are looked up here and not in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        circleProgressView = (CircleProgressView) findViewById(R.id.attachment_icon_progress);
        attachIcon = (ImageView) findViewById(R.id.attachment_icon);
        nameText = (TextView) findViewById(R.id.attachment_name);
        sizeText = (TextView) findViewById(R.id.attachment_info);
        optImageView = (ImageButton) findViewById(R.id.iv_attachment_opt);
        setClickable(true);
        setOnClickListener(this);
        optImageView.setOnClickListener(this);
    }

    /**
     * When this view's request was cancelled, the update is dropped and the request reference is
     * cleared. Otherwise the value is clamped: -5 becomes 0, and 150 becomes 100 and hides the
     * ring. A value from 1 to 99 shows the ring. The ring only moves forward: if currentProgress
     * is 60, a late update of 40 is ignored.
     */
    public void setProgress(int progress) {
        if (mAttachmentRequest != null && mAttachmentRequest.isCanceled()) {
            mAttachmentRequest = null;
        } else {
            // The first update inside 1..99, while nothing has been recorded yet, swaps the
            // options icon to the cancel icon so the button now cancels.
            if ((progress > 0) && (progress < 100) && (currentProgress == 0))
                optImageView.setImageResource(R.drawable.btn_attachment_cancel_selector);

            if (progress < 0) {
                progress = 0;
            } else if ((progress > 0) && (progress < 100)) {
                circleProgressView.setVisibility(View.VISIBLE);
            } else if (progress > 100) {
                progress = 100;
                circleProgressView.setVisibility(View.GONE);
            }
            if (currentProgress <= progress) {
                currentProgress = progress;
                circleProgressView.progress(progress);
            }
        }
    }

    /**
     * The options button's action depends on currentProgress: from 1 to 99 it cancels; otherwise
     * it toggles the menu. Any other click, on the row itself, opens the file.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attachment_opt:
                if (currentProgress > 0 && currentProgress < 100) {
                    if (mAttachmentRequest != null) {
                        mAttachmentRequest.cancel();
                        // The toast text says that the download has been cancelled.
                        UICommon.showShortToast(TipType.info, "已经取消下载", 0);
                        if (circleProgressView != null) {
                            circleProgressView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A second tap on the options button while the menu is open only closes it.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        hiddenPopUpWindow();
                        return;
                    }
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = layoutInflater.inflate(R.layout.attachment_opt_dropdown_layout, null);
                    ListView attachementOptListView = (ListView) layout.findViewById(R.id.lv_attachment_opt_list);
                    attachementOptListView.setOnItemClickListener(onItemClickListener);
                    // The list is rebuilt on every open, so the network-disk entry follows the
                    // account's current state. Order is read, local save, the optional disk save,
                    // then send.
                    dataList = new ArrayList<String>();
                    dataList.add(context.getString(R.string.attachop_read));
                    EvtLog.i("AttachInfo", "isDownLoaded() ---- " + isDownLoaded());
                    dataList.add(context.getString(R.string.attachop_localsave));
                    // The disk-save entry is added only when the SuNing work-mail mode is off, the
                    // account is not on the 139 server, and it is either an Evledex account or has
                    // a network-disk account.
                    if (!LibCommon.isSuNingWorkMailType() && !LibCommon.is139Server(mAccount) && (LibCommon.isEvledexMail(mAccount) || LibCommon.isHaveNetworkDiskAccount(mAccount))) {
                        dataList.add(context.getString(R.string.attachop_disksave));
                    }
                    dataList.add(context.getString(R.string.attachop_send));
                    attachementOptListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.attachment_opt_dropdown_item_bg, R.id.content, dataList));
                    // Any earlier popup is dismissed before a new one replaces the popupWindow
                    // field.
                    hiddenPopUpWindow();
                    showPopupWindw(v, layout);

                }
                break;
            default:
                openFile();
                break;
        }
    }

    /**
     * Does nothing while a download is running. The network check uses 1048576 bytes (1 MiB): a
     * 2,000,000-byte attachment with no local body, on a non-Wi-Fi network, first asks for
     * confirmation. An attachment that is already downloaded opens without asking.
     */
    private void openFile() {
        if (currentProgress > 0 && currentProgress < 100) {
            return;
        }
        //非WiFi网络下下载大于1MB且未下载的附件时，弹出网络提示对话框
        if (size > 1048576 && (!LibCommon.isWifi(getContext())) && mPart.getBody() == null) {
            // The first listener handles cancel and does nothing; only the download button goes on
            // to load the attachment.
            CustomContentDialog dialog = new CustomContentDialog(getContext(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onViewButtonClicked();
                }
            }, getContext().getString(R.string.largeattachtip),
                    getContext().getString(R.string.cancel_action),
                    getContext().getString(R.string.download));
            dialog.show();
        } else {
            onViewButtonClicked();
        }
    }


    /**
     * If the body is present, SaveToSdcardActivity starts at once. Otherwise the attachment is
     * downloaded first with a one-off listener, which starts the same activity when the download
     * finishes.
     */
    private void saveToSDCard() {
        hiddenPopUpWindow();
        if (isDownLoaded()) {
            Uri uri = AttachmentProvider.getAttachmentUriForViewing(mAccount, mPart.getAttachmentId());
            // The viewing URI's path segments are read as account id, then attachment id.
            List<String> segs = uri.getPathSegments();
            String accountId = segs.get(0);
            String attachmentId = segs.get(1);
            Account a = Preferences.getPreferences(getContext()).getAccount(accountId);
            File tmpDir = StorageManager.getInstance(ThinkMailSDKManager.instance.getApplication())
                    .getAttachmentDirectory(accountId, a.getLocalStorageProviderId());
            String attName = Utility.sanitizeFilename(name);
            File tmpFile = new File(tmpDir, attachmentId);
            Intent intent = new Intent(getContext(), SaveToSdcardActivity.class);
            intent.putExtra("flag", 0);
            // The activity receives the real file path resolved from the provider URI and the
            // sanitized display name. netdiskFlag is 1 for a 139-server account and 0 otherwise.
            intent.putExtra("filePath", LibCommon.getRealPath(getContext(), uri));
            intent.putExtra("fileName", attName);
            if (LibCommon.is139Server(mAccount)) {
                intent.putExtra("netdiskFlag", 1);
            } else {
                intent.putExtra("netdiskFlag", 0);
            }
            getContext().startActivity(intent);
        } else {
            // This listener replaces the bound mListener for this request, so its callbacks go
            // here and not to the bound listener.
            onViewButtonClicked(new MessagingListener() {
                @Override
                public void loadAttachmentStarted(Account account, Message message,
                                                  Part part, Object tag, boolean requiresDownload) {
                    super.loadAttachmentStarted(account, message, part, tag, requiresDownload);
                    // The toast text says the attachment download has started.
                    UICommon.showShortToast(TipType.info, "开始下载附件", 0);
                }

                @Override
                public void loadAttachmentProgress(Account account, Message message,
                                                   Part part, Object tag, int progress) {
                    super.loadAttachmentProgress(account, message, part, tag, progress);
                }

                @Override
                public void loadAttachmentFinished(Account account, Message message,
                                                   Part part, Object tag) {
                    super.loadAttachmentFinished(account, message, part, tag);
                    // The URI is resolved again after the download, so the activity gets the path
                    // of the file that now exists.
                    Uri uri = AttachmentProvider.getAttachmentUriForViewing(mAccount, mPart.getAttachmentId());
                    List<String> segs = uri.getPathSegments();
                    String accountId = segs.get(0);
                    String attachmentId = segs.get(1);
                    File tmpDir = StorageManager.getInstance(ThinkMailSDKManager.instance.getApplication())
                            .getAttachmentDirectory(accountId, account.getLocalStorageProviderId());
                    String attName = Utility.sanitizeFilename(name);
                    File tmpFile = new File(tmpDir, attachmentId);
                    Intent intent = new Intent(getContext(), SaveToSdcardActivity.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("filePath", LibCommon.getRealPath(getContext(), uri));
                    intent.putExtra("fileName", attName);
                    if (LibCommon.is139Server(mAccount)) {
                        intent.putExtra("netdiskFlag", 1);
                    } else {
                        intent.putExtra("netdiskFlag", 0);
                    }
                    getContext().startActivity(intent);
                }

                @Override
                public void loadAttachmentFailed(Account account, Message message,
                                                 Part part, Object tag, String reason) {
                    super.loadAttachmentFailed(account, message, part, tag, reason);
                    // The toast text says the attachment download failed.
                    UICommon.showShortToast(TipType.info, "附件下载失败", 0);
                }
            });
        }
    }

    /**
     * Same as the no-argument overload, except that the given listener receives this download's
     * callbacks. The tag array carries false and this view.
     */
    private void onViewButtonClicked(MessagingListener mListener) {
        // With no local body and no network connection, a warning toast is all that happens and no
        // request is made.
        if (mPart.getBody() == null && !LibCommon.isNetworkConnected(getContext())) {
            UICommon.showShortToast(TipType.warn, getContext().getString(R.string.networkclose), 0);
        } else if (mMessage != null) {
            if (isDownLoaded()) {
                circleProgressView.setVisibility(View.VISIBLE);
            }
            // The request is stored both per view, for cancelling, and in the static field.
            mAttachmentRequest = mController.loadAttachment(mAccount, mMessage, mPart, new Object[]{false, this}, mListener);
            attachmentRequest = mAttachmentRequest;
        }
    }

    /**
     * Loads the attachment with the listener given to bindAttachInfo. Without a network
     * connection, only a not-yet-downloaded attachment is blocked, and nothing happens when no
     * message is bound.
     */
    private void onViewButtonClicked() {

        if (mPart.getBody() == null && !LibCommon.isNetworkConnected(getContext())) {
            UICommon.showShortToast(TipType.warn, getContext().getString(R.string.networkclose), 0);
        } else if (mMessage != null) {
            if (isDownLoaded()) {
                circleProgressView.setVisibility(View.VISIBLE);
            }
            mAttachmentRequest = mController.loadAttachment(mAccount, mMessage, mPart, new Object[]{false, this}, mListener);
            attachmentRequest = mAttachmentRequest;
        }
    }

    /**
     * The cast assumes the part is a LocalAttachmentBodyPart. The name comes from Content-Type
     * name, else Content-Disposition filename, else noname plus an extension from the MIME type:
     * noname.pdf when the type maps to pdf, or plain noname when it maps to nothing.
     */
    public void bindAttachInfo(Part part, Message message, MessagingListener listener,
                               IMessagingController messagingController, Account acc) {
        mPart = (LocalStore.LocalAttachmentBodyPart) part;
        mMessage = message;
        mListener = listener;
        mController = messagingController;
        mAccount = acc;
        try {
            contentType = MimeUtility.unfoldAndDecode(part.getContentType());
            String contentDisposition = MimeUtility.unfoldAndDecode(part.getDisposition());
            name = MimeUtility.getHeaderParameter(contentType, "name");

            if (name == null) {
                name = MimeUtility.getHeaderParameter(contentDisposition, "filename");
            }

            //名称为默认的值时，根据contentType的值分配文件后缀
            if (name == null) {
                String ext = MimeUtility.getExtensionByMimeType(contentType);
                name = "noname" + ((ext != null) ? "." + ext : "");
            }

            // A name starting with %u is passed through CharsetUtil.decodeUnicode.
            if (name.startsWith("%u")) {
                name = CharsetUtil.decodeUnicode(name);
            }

            String sizeParam = MimeUtility.getHeaderParameter(contentDisposition, "size");

            if (sizeParam != null) {
                size = Integer.parseInt(sizeParam);
            }
            // After the name is known, contentType is replaced by the type to use for viewing,
            // worked out from the part's MIME type and the name.
            contentType = MimeUtility.getMimeTypeForViewing(part.getMimeType(), name);


        } catch (MessagingException e) {
            e.printStackTrace();
        }

        nameText.setText(name);
        sizeText.setText(SizeFormatter.formatSize(getContext(), size));

        // A thumbnail from the provider is preferred, with an icon picked by file name as the
        // fallback.
        Bitmap previewIcon = getPreviewIcon();
        if (previewIcon != null) {
            attachIcon.setImageBitmap(previewIcon);
        } else {
            int resource = UICommon.getAttachIconResource(name);
            attachIcon.setImageResource(resource);
        }
        setIsDown(isDownLoaded());
        // Must run last, because the download parameters use the name resolved above.
        loadDownloadParam(this.getContext(), mAccount);
    }

    /**
     * True only once the part is bound and its body is present locally.
     */
    public boolean isDownLoaded() {
        return (mPart != null && mPart.getBody() != null);
    }

    /**
     * A downloaded attachment hides the not-downloaded marker and the ring, and shows the more
     * icon. One not yet downloaded shows the marker. Its ring stays visible only while progress is
     * between 1 and 99, and at 100 or more the more icon is shown.
     */
    public void setIsDown(boolean isDown) {
        View view = findViewById(R.id.unload_icon);
        if (null != view) {
            if (isDown) {
                view.setVisibility(View.GONE);
            } else {
                view.setBackgroundResource(R.drawable.bg_attach_undown);
                view.setVisibility(View.VISIBLE);
            }
        }

        if (circleProgressView != null) {
            circleProgressView.setVisibility(isDown ? View.GONE : View.VISIBLE);
        }
        if (isDown || (!isDown && currentProgress >= 100)) {
            optImageView.setImageResource(R.drawable.ic_attach_btn_more_selector);
        } else {
            if (currentProgress == 0) {
                circleProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes a 100 by 100 thumbnail stream from the attachment provider. Any failure, such as no
     * thumbnail for a non-image, returns null.
     */
    private Bitmap getPreviewIcon() {
        Bitmap bitmap = null;
        try {
            String path = LibCommon.getRealPath(getContext(), AttachmentProvider.getAttachmentUri(mAccount, mPart.getAttachmentId()));
            bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(AttachmentProvider.getAttachmentThumbnailUri(mAccount, mPart.getAttachmentId(), 100, 100)));
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Open the attachment with {@link AttachOpenManager}; APK files are copied to a temporary file and installed
     * by their AttachmentProvider URI (a file URI throws FileUriExposedException from Android 7 on).
     */
    public void showFile() {
        // Refreshes the row state before opening, in case the download has just finished.
        setIsDown(mPart.getBody() == null ? false : true);
        FileUtil.clearTempImageFile();
        // When no usable type is stored, including the literal text null, the type is guessed from
        // the sanitized file name's extension.
        if (contentType == null || contentType.equalsIgnoreCase("null")) {
            try {
                contentType = MimeUtility.getMimeTypeByExtension(
                        Utility.sanitizeFilename(name));
            } catch (Exception ex) {
            }
        }
        // If contentType is still null here, equalsIgnoreCase throws a NullPointerException, which
        // this method does not catch.
        if (contentType.equalsIgnoreCase("application/vnd.android.package-archive")) {
            try {
                // The fixed copy path is reused: any earlier copy is deleted first, and the parent
                // directory is created if missing.
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getContext().getPackageName() + "/mailtempfile.apk";
                File apkFile = new File(filePath);
                if (!apkFile.getParentFile().exists()) {
                    apkFile.getParentFile().mkdirs();
                }
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                Uri uri = AttachmentProvider.getAttachmentUriForViewing(mAccount, mPart.getAttachmentId());
                List<String> segs = uri.getPathSegments();
                String accountId = segs.get(0);
                String attachmentId = segs.get(1);
                // The account is looked up again by the id taken from the URI, to find that
                // account's attachment directory.
                Account a = Preferences.getPreferences(getContext()).getAccount(accountId);
                File tmpDir = StorageManager.getInstance(ThinkMailSDKManager.instance.getApplication())
                        .getAttachmentDirectory(accountId, a.getLocalStorageProviderId());
                File tmpFile = new File(tmpDir, attachmentId);
                // When the stored attachment file is missing, an error toast naming the content
                // type is shown and no install is started.
                if (tmpFile.exists()) {
                    FileInputStream in = new FileInputStream(new File(tmpFile.getAbsolutePath()));
                    FileOutputStream out = new FileOutputStream(new File(filePath));

                    // The file is copied in 1024-byte chunks until read returns -1.
                    byte buffer[] = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, contentType);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the attachment
                    // through the provider URI.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().startActivity(installIntent);
                } else {
                    UICommon.showLongToast(TipType.error, getContext().getString(R.string.message_view_no_viewer, contentType), 0);
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
                UICommon.showLongToast(TipType.error, getContext().getString(R.string.message_view_no_viewer, contentType), 0);
            }

        } else {
            // Other types go to AttachOpenManager with the file path in this account's attachment
            // directory, the sanitized name, the provider URI and the viewing type.
            Uri uri = AttachmentProvider.getAttachmentUri(mAccount, mPart.getAttachmentId());
            File tmpDir = StorageManager.getInstance(ThinkMailSDKManager.instance.getApplication())
                    .getAttachmentDirectory(mAccount.getUuid(), mAccount.getLocalStorageProviderId());
            File tmpFile = new File(tmpDir, String.valueOf(mPart.getAttachmentId()));
            String attName = Utility.sanitizeFilename(name);
            mAttachOpenManager.openAttach(tmpFile.getAbsolutePath(), attName, uri, contentType);
        }
    }

    /**
     * Builds the popup and positions it against the button that opened it.
     */
    private void showPopupWindw(View v, View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it, which is why
        // an empty BitmapDrawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        int y, x;
        int h = getResources().getDisplayMetrics().heightPixels;//整个屏幕的高度
        int w1;

        w1 = contentView.getWidth();
        int popContentHeight = 0;
        int popContentWidth = 0;
        if (contentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) contentView;
            int childsCount = viewGroup.getChildCount();
            for (int index = 0; index < childsCount; index++) {
                View child = viewGroup.getChildAt(index);
                // A ListView child's height is summed from its items plus the dividers between
                // them. Four 48-pixel items with a 1-pixel divider give 4*48 + 3*1 = 195.
                if (child instanceof ListView) {
                    ListView listView = (ListView) child;
                    ListAdapter listAdapter = listView.getAdapter();
                    int size = listAdapter.getCount();//获取到listView的item数
                    for (int i = 0; i < size; i++) {
                        View listItem = listAdapter.getView(i, null, listView);
                        listItem.measure(0, 0);                  //计算子项View 的宽高
                        popContentHeight += listItem.getMeasuredHeight();   //统计所有子项的总高度
                    }
                    popContentHeight += listView.getDividerHeight() * (listView.getCount() - 1);
                } else {
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h_ = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    child.measure(w, h_);

                    popContentHeight += contentView.getMeasuredHeight();
                    popContentWidth = contentView.getMeasuredWidth();
                }
            }
        } else {
            //获取弹出窗口视图的宽，高，用于计算它的显示位置
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h_ = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(w, h_);
            popContentHeight = contentView.getMeasuredHeight();
            popContentWidth = contentView.getMeasuredWidth();
        }
        //获取当前按钮的宽和高
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h_ = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The anchor is measured unconstrained to get its size, and its screen position gives the
        // top-left corner.
        v.measure(w, h_);
        int buttonHeight = v.getMeasuredHeight();
        int buttonWidth = v.getMeasuredWidth();
        //获取用户按钮的左上角坐标
        int[] tempLocation = new int[2];
        v.getLocationOnScreen(tempLocation);
        x = tempLocation[0];
        y = tempLocation[1];

        //计算弹出窗口向左的偏移量
        int xOffset = buttonWidth - popContentWidth;
        //计算弹出窗口向上的偏移量
        int yOffset = 0;
        //如果弹出窗口会超出屏幕底部，则将其显示在按钮的上方
        if ((y + popContentHeight + buttonHeight) > h) {
            yOffset = -(buttonHeight + popContentHeight);
        }
        // 显示并设置大小
        popupWindow.showAsDropDown(v, xOffset, yOffset);
    }

    /**
     * Dismissing a popup that is not showing is harmless, so this can be called before any new
     * popup.
     */
    private void hiddenPopUpWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Reads the X-Android-Attachment-StoreData header as semicolon-separated fields: offset,
     * encoding, type, size. All fields are read before the first put, so a missing header or fewer
     * than four fields skips the puts and leaves the map as it was. Repeated binds overwrite the
     * same keys.
     */
    private void loadDownloadParam(Context context, Account account) {
        try {
            String header[] = mPart.getHeader("X-Android-Attachment-StoreData");
            String[] datainfos = header[0].split(";");
            String mid = mMessage.getUid();
            String offset = datainfos[0];
            String size = datainfos[3];
            String attachName = URIComponent.encodeURIComponent(name);
            String type = datainfos[2];
            String isRange = "0";
            String encoding = datainfos[1];

            downloadParams.put("func", "attach:download");
            downloadParams.put("mid", mid);
            downloadParams.put("offset", offset);
            downloadParams.put("size", size);
            downloadParams.put("type", type);
            downloadParams.put("isRange", isRange);
            downloadParams.put("encoding", encoding);

            /*
             * 139服务器需要额外的sid参数，此处直接调用library提供的接口
             */
            if (LibCommon.is139Server(mAccount)) {
                // For a 139-server account, the sid parameter comes from LibCommon.buildHttpSid
                // using the account's email.
                downloadParams.put("sid", LibCommon.buildHttpSid(context, account.getEmail()));
                downloadParams.put("name", name);
            }

            else {
                downloadParams.put("name", name);
            }
        } catch (Exception e) {
        }

    }


    /**
     * Builds the account's HTTP URL with the parameters as a query string. Uri.encode escapes
     * every character outside the listed set, so a space becomes %20, while a % already present is
     * kept. Every & then becomes &amp; for use inside markup. Only works after bindAttachInfo has
     * filled downloadParams.
     */
    public String getDownloadUrl(Context context, Account account) {
        String url = LibCommon.getHttpUrlByAccount(account);
        url = HttpUrlHelper.getUrlWithQueryString(url, downloadParams);
        // 编码url中除允许字符之外的字符，并将&转义为&amp;
        String allowenUrlChar = "@#&=*+-_.,:!?()/~'%";
        String afterEncryptUrl = Uri.encode(url, allowenUrlChar).replace("&", "&amp;");
        return afterEncryptUrl;
    }

    /**
     * Same URL as getDownloadUrl, but & is left unescaped. It is used for the non-139 network-disk
     * save.
     */
    public String getThinkdriveDownloadUrl(Context context, Account account) {
        String url = LibCommon.getHttpUrlByAccount(account);
        url = HttpUrlHelper.getUrlWithQueryString(url, downloadParams);
        // 编码url中除允许字符之外的字符
        String allowenUrlChar = "@#&=*+-_.,:!?()/~'%";
        String afterEncryptUrl = Uri.encode(url, allowenUrlChar);
        return afterEncryptUrl;
    }

    /**
     * Actions are chosen by comparing the clicked label with the localized strings, so the labels
     * must match those in dataList. Any exception in an action is swallowed, and the popup may
     * stay open.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            switch (parent.getId()) {
                case R.id.lv_attachment_opt_list:
                    try {
                        String selected_item_text = dataList.get(position);
                        if (selected_item_text.equals(context.getString(R.string.attachop_read))) {
                            hiddenPopUpWindow();
                            openFile();
                        } else if (selected_item_text.equals(context.getString(R.string.attachop_localsave))) {
                            // saveToSDCard dismisses the popup itself.
                            saveToSDCard();
                        } else if (selected_item_text.equals(context.getString(R.string.attachop_139disksave)) || selected_item_text.equals(context.getString(R.string.attachop_disksave))) {
                            hiddenPopUpWindow();
                            // Nothing is launched in SuNing mail mode.
                            if (!LibCommon.isSuNingMailType()) {
                                if (!LibCommon.is139Server(mAccount)) {
                                    // Non-139 accounts get the ThinkDrive base URL and the
                                    // unescaped download URL, with the user's name, email and
                                    // password.
                                    String serviceAddress = LibCommon.getThinkDriveBaseUrl(mAccount.getEmail());
                                    String url = getThinkdriveDownloadUrl(getContext(), mAccount);
                                    Intent toDiskIntent = new Intent(getContext(), SaveToNetDiskActivity.class);
                                    toDiskIntent.putExtra("url", url);
                                    toDiskIntent.putExtra("netdiskFlag", 0);
                                    toDiskIntent.putExtra("userName", mAccount.getName());
                                    toDiskIntent.putExtra("userEmail", mAccount.getEmail());
                                    toDiskIntent.putExtra("password", mAccount.getPassword());
                                    toDiskIntent.putExtra("serviceAddress", serviceAddress);
                                    toDiskIntent.putExtra("fileName", downloadParams.get("name"));
                                    // The file size comes from the size download parameter and is
                                    // 0 when that parameter is absent. A non-numeric value throws,
                                    // which the outer catch swallows.
                                    toDiskIntent.putExtra("fileSize", downloadParams.get("size") == null ? 0 : Long.parseLong(downloadParams
                                            .get("size")));
                                    toDiskIntent.putExtra("is139Server", false);
                                    getContext().startActivity(toDiskIntent);
                                } else {
                                    // 139-server accounts get the &amp;-escaped URL, with
                                    // netdiskFlag 1 and the email as user name.
                                    String url = getDownloadUrl(getContext(), mAccount);
                                    Intent intent = new Intent(getContext(), SaveToNetDiskActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("netdiskFlag", 1);
                                    intent.putExtra("fileName", downloadParams.get("name"));
                                    intent.putExtra("fileSize", downloadParams.get("size") == null ? 0 : Long.parseLong(downloadParams
                                            .get("size")));
                                    intent.putExtra("userName", mAccount.getEmail());
                                    intent.putExtra("password", mAccount.getPassword());
                                    intent.putExtra("is139Server", true);
                                    getContext().startActivity(intent);
                                }
                            }
                        } else if (selected_item_text.equals(context.getString(R.string.attachop_send))) {
                            // A downloaded attachment opens the compose screen at once with its
                            // provider URI. Otherwise it is downloaded first and the compose
                            // screen opens on loadAttachmentFinished.
                            if (mPart != null && mPart.getBody() != null) {
                                MediaMessageCompose.actionAttachment(getContext(), mAccount,
                                        AttachmentProvider.getAttachmentUri(mAccount, mPart.getAttachmentId()), "");
                            } else {
                                // not downloaded yet: download it, then send it
                                onViewButtonClicked(new MessagingListener() {
                                    @Override
                                    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
                                        MediaMessageCompose.actionAttachment(getContext(), mAccount,
                                                AttachmentProvider.getAttachmentUri(mAccount, mPart.getAttachmentId()), "");
                                    }
                                });
                            }
                            hiddenPopUpWindow();
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };
}
