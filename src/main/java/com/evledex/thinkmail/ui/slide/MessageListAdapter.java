/*
 * Turns a cursor of message rows into swipeable list items for the owning
 * SlideMessageListFragment, doing all the work in an overridden getView so that CursorAdapter's
 * newView and bindView do nothing. getView checks the cursor and inflates or reuses a row with a
 * MessageViewHolder. It then applies theme colors and sizes to the swipe buttons and calls
 * myBindView, which through setChildViewValue fills sender, subject, preview, flags, labels,
 * avatar and date from the columns named in MessageQuery. The fragment supplies selection state,
 * current folder, preview setting and threaded mode, and gets back empty-view refreshes and
 * checkbox toggles. Store URIs and head icons are cached in maps that persist across bindings, and
 * the sent, drafts and trash text choices depend on the folder name passed to setSelectFolder.
 */
package com.evledex.thinkmail.ui.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.EvtLogUtil;
import com.nineoldandroids.view.ViewHelper;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleTextImageView;
import com.evledex.thinkmail.ui.view.DrawableTopCenterButton;
import com.evledex.thinkmail.ui.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件列表的adapter
 */
public class MessageListAdapter extends CursorAdapter {
    /**
     * Tag written with the event log when getView finds the cursor closed; it is public and not
     * final, so any code can reassign it.
     */
    public static String TAG = "MessageListAdapter";
    /**
     * 是否要显示订阅项
     */
    private boolean isShowSubscrible = true;
    /**
     * Activity of the owning fragment, used for resources, inflating, starting activities and, in
     * the subscription click listener, cast to Activity.
     */
    Context mContext;
    /**
     * Shared helper that turns unpacked address arrays into the display names shown for sender,
     * recipients and copies.
     */
    MessageDisplayHelper mMessageHelper;
    /**
     * Account that is current when the adapter is built; its email picks the label palette and the
     * avatar lookup, and its trash folder name picks the delete button text.
     */
    private Account mAccount;
    private Preferences mPreferences;
    /**
     * Assigned only in subScribleViewShow, and read by the subscription click listener, so it
     * stays null until an INBOX subscription row has been bound.
     */
    private LocalStore mLocalStore;
    private boolean mIsThreadedList;
    /**
     * Raw packed sender list of the row bound most recently; setChildViewValue sets it before
     * showAddressText reads it as a fallback name.
     */
    private String fromList;
    /**
     * Display name of the selected folder, compared with the account's trash folder name and with
     * the sent and drafts literals; null until setSelectFolder is called.
     */
    private String selectFolder;
    /**
     * Email to store URI cache filled by getStoreByAccount; only non-null URIs are stored, so an
     * account without one is looked up again on each bind.
     */
    private HashMap<String, String> storeUris = new HashMap<String, String>();
    private LayoutInflater inflater;
    /**
     * Set by the constructor and updateFolder, and returned by getFolderid.
     */
    private long folderid;
    private int type;

    /**
     * 刷新列表的空视图
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_EMPTY_VIEW:
                    mFragment.setEmptyView(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call queues its own message 500 ms ahead, so several quick calls produce several
     * setEmptyView(false) calls rather than one.
     */
    public void refreshEmptyView() {
        handler.sendEmptyMessageDelayed(MSG_REFRESH_EMPTY_VIEW, 500);
    }

    /**
     * Handles taps on a subscription subject line, reading the message from the view's plain tag
     * and the MessageReference from the tag keyed by R.id.subscrible_name, both set in
     * subScribleViewShow. It relies on mLocalStore having been assigned during that same binding.
     */
    private View.OnClickListener mSubscibleTextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LocalStore.HttpMimeMessage mes = (LocalStore.HttpMimeMessage) v.getTag();
            MessageReference me = (MessageReference) v.getTag(R.id.subscrible_name);
            // Only the first sender is used and it is joined as "address;personal", which serves
            // both as the lookup key for the position and as the title extra.
            Address add = mes.getFrom()[0];
            String from = add.getAddress() + ";" + add.getPersonal();
            int position = SubcribleController.getPositionForMail(mLocalStore, mes.getUid(), from);
            Intent intent = new Intent(mContext, SubScribleContentListActivity.class);
            intent.putExtra("prefrence", me);
            intent.putExtra("messageId", mes.getUid());
            intent.putExtra("title", from);
            intent.putExtra("position", position);
            // overridePendingTransition must follow startActivity to apply to the transition it
            // starts, which is why the activity cast comes last.
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
        }
    };
    /**
     * Message code handled by the Handler above; refreshEmptyView is the only sender shown.
     */
    private static final int MSG_REFRESH_EMPTY_VIEW = 0;
    SlideMessageListFragment mFragment;
    /**
     * Avatar bitmaps keyed by message uid rather than by sender address; this class only adds
     * entries, so the map grows with each message whose icon is found.
     */
    public HashMap<String, Bitmap> headIconsCache = new HashMap<String, Bitmap>();

    /**
     * Localized text used in place of a null or empty subject.
     */
    private String noSubjectStr;
    /**
     * Left margins in dip for the selected and unselected layouts; setMarginsLeft converts such
     * values to pixels with UICommon.dip2px.
     */
    private static final float MARGINS_LEFT_SELECTED = 45.0f;
    private static final float MARGINS_LEFT_SELECTED_PRE = 10.0f;
    private static final float MARGINS_LEFT_UNSELECTED = 20.0f;
    private static final float MARGINS_LEFT_UNSELECTED_HEAD = 15.0f;

    /**
     * The cursor is passed as null with flags 0, so CursorAdapter starts with no data and neither
     * auto-requeries nor registers a content observer; a cursor must be supplied through
     * CursorAdapter's own methods before rows can be shown. Preferences are taken from the SDK
     * application, but the account from the activity context.
     */
    public MessageListAdapter(SlideMessageListFragment frgment, boolean isThreadedList, int type, long folderid) {
        super(frgment.getActivity(), null, 0);
        mFragment = frgment;
        mContext = frgment.getActivity();
        inflater = LayoutInflater.from(mContext);
        this.type = type;
        this.folderid = folderid;

        mIsThreadedList = isThreadedList;
        noSubjectStr = mContext.getString(R.string.general_no_subject);
        mPreferences = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
        mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        mMessageHelper = MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication());
    }

    /**
     * Delegates to CursorAdapter, which reports 0 while no valid cursor is set, so getView is not
     * asked for rows before data arrives.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MessageViewHolder holder;

        // Same guard CursorAdapter applies: mDataValid is false when there is no cursor or it was
        // invalidated.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // For a position inside the cursor, a failed move throws. For a position at or past
        // getCount() no move is tried and nothing is thrown; for example, with 5 rows and position
        // 5 the row stays on whatever record the cursor was already on.
        if (!(position < mCursor.getCount()) || mCursor.moveToPosition(position)) {
        } else {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // newView returns null, so new rows are always inflated through myNewView and fully set up
        // here, once per inflated view.
        if (convertView == null) {
            view = myNewView(mContext, mCursor, parent);
            holder = new MessageViewHolder();

            holder.frontView = view.findViewById(R.id.swipelist_frontview);
            // 侧滑按钮
            holder.flagBtn = (DrawableTopCenterButton) view.findViewById(R.id.flagBtn);
            holder.readBtn = (DrawableTopCenterButton) view.findViewById(R.id.readBtn);
            holder.moveBtn = (DrawableTopCenterButton) view.findViewById(R.id.moveBtn);
            holder.moreBtn = (DrawableTopCenterButton) view.findViewById(R.id.moreBtn);
            holder.toDoBtn = (DrawableTopCenterButton) view.findViewById(R.id.toDoBtn);
            holder.deleteBtn = (DrawableTopCenterButton) view.findViewById(R.id.deleteBtn);
            // Each of the more, delete and move buttons gets a third of two thirds of the screen
            // width; for 1080 px this gives 1080 - 360 = 720, then 720 / 3 = 240 px per button.
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            width = width - (width / 3);
            width = width / 3;

            ViewGroup.LayoutParams param = holder.moreBtn.getLayoutParams();
            param.width = width;
            holder.moreBtn.setLayoutParams(param);

            param = holder.deleteBtn.getLayoutParams();
            param.width = width;
            holder.deleteBtn.setLayoutParams(param);
            param = holder.moveBtn.getLayoutParams();
            param.width = width;
            holder.moveBtn.setLayoutParams(param);

            // Common.IS_HEAD picks which of the two checkboxes in the layout is used; on reuse the
            // lookup is repeated because the flag may differ from when the holder was built.
            if (Common.IS_HEAD) {
                holder.selCheckbox = (CheckBox) view.findViewById(R.id.checkbox_head);
            } else {
                holder.selCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
            }
            holder.starImg = (ImageView) view.findViewById(R.id.star_img);
            holder.todoImg = (ImageView) view.findViewById(R.id.todo_img);
            holder.subscribe_img = (ImageView) view.findViewById(R.id.subscribe_img);
            holder.user_icon = (CircleTextImageView) view.findViewById(R.id.user_icon);
            holder.affixImg = (ImageView) view.findViewById(R.id.affix_img);
            holder.unreadView = (ImageView) view.findViewById(R.id.unreadView);
            holder.dateText = (TextView) view.findViewById(R.id.date_text);
            holder.previewText = (TextView) view.findViewById(R.id.preview_text);
            holder.labelText = (TextView) view.findViewById(R.id.label_text);
            holder.labelFlowLayout = (FlowLayout) view.findViewById(R.id.labelTextView1);
            holder.addressText = (TextView) view.findViewById(R.id.address_text);
            holder.addrlayout = (RelativeLayout) view.findViewById(R.id.addrlayout);
            holder.countText = (TextView) view.findViewById(R.id.count_text);
            holder.subjectText = (TextView) view.findViewById(R.id.subject_text);
            holder.divider = view.findViewById(R.id.divider);
            // Stores the cursor position as a string tag; setChildViewValue sets it again on every
            // bind, which keeps it correct for recycled rows.
            holder.frontView.setTag("" + mCursor.getPosition());

            holder.subscribleLine = (LinearLayout) view.findViewById(R.id.subscrible_line);
            holder.subSciblecountText = (TextView) view.findViewById(R.id.subscrible_count_text);

            holder.subjectlayout = (LinearLayout) view.findViewById(R.id.subjectlayout);

            holder.ivRecall = (ImageView) view.findViewById(R.id.ivRecall);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MessageViewHolder) view.getTag();
            if (Common.IS_HEAD) {
                holder.selCheckbox = (CheckBox) view.findViewById(R.id.checkbox_head);
            } else {
                holder.selCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
            }
        }
        // Each themed resource is chosen by passing a default and a purple variant to
        // Common.getDrawable and applying the id it returns; this runs on every call so reused
        // rows follow the current theme.
        holder.addressText.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_color_selector, R.color.message_color_selector_purple))));
        holder.subjectText.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_color_selector, R.color.message_color_selector_purple))));
        holder.dateText.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_color_selector, R.color.message_color_selector_purple))));

        holder.subSciblecountText.setBackgroundResource(Common.getDrawable(R.drawable.bg_folder_item_bg_1, R.drawable.bg_folder_item_bg_1_purple));

        holder.starImg.setImageResource(Common.getDrawable(R.drawable.img_star, R.drawable.img_star_purple));

        holder.flagBtn.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple))));
        holder.readBtn.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple))));
        holder.moveBtn.setCompoundDrawablesWithIntrinsicBounds(
                null, mContext.getResources().getDrawable(Common.getDrawable(R.drawable.bg_messagelist_btn_move_selector, R.drawable.bg_messagelist_btn_move_selector_purple)),
                null, null);
        holder.toDoBtn.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.setbtn_color_selector, R.color.setbtn_color_selector_purple))));

        holder.deleteBtn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                mContext.getResources().getDrawable(Common.getDrawable(R.drawable.bg_messagelist_btn_delete_selector_dark, R.drawable.bg_messagelist_btn_delete_selector_dark_purple)),
                null, null);
        try {

            // When selectFolder equals the account's trash folder name the button shows the
            // permanent-delete string, otherwise the normal delete string; if either resource is
            // missing, the catch block shows hard-coded texts chosen the same way.
            String string_Normal = mContext.getResources().getString(R.string.delete_suc);
            String string_Trash = mContext.getResources().getString(R.string.delete_complete_suc);
            holder.deleteBtn.setText(mAccount.getTrashFolderName().equals(selectFolder) ? string_Trash : string_Normal);


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            holder.deleteBtn.setText(mAccount.getTrashFolderName().equals(selectFolder) ? "彻底删除" : "删除");
        }

        // setCompoundDrawables does not size the drawable, so setBounds is called first with a
        // square taken from the R.dimen.account_list_circle_text_color dimension.
        if (Common.IS_HEAD) {
            holder.user_icon.setVisibility(View.VISIBLE);
            Drawable drawable = mContext.getResources().getDrawable(Common.getDrawable(R.drawable.btn_large_check, R.drawable.btn_large_check_purple));
            int check_size = mContext.getResources().getDimensionPixelOffset(R.dimen.account_list_circle_text_color);
            drawable.setBounds(0, 0, check_size, check_size);
            holder.selCheckbox.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.user_icon.setVisibility(View.GONE);
            Drawable drawable = mContext.getResources().getDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
            int check_size = mContext.getResources().getDimensionPixelOffset(R.dimen.account_list_circle_text_color);
            drawable.setBounds(0, 0, check_size, check_size);
            holder.selCheckbox.setCompoundDrawables(drawable, null, null, null);
        }

        // The row's account comes from its own account UUID column, so one list may mix accounts;
        // a null result makes setChildViewValue bind nothing.
        Account account = getAccountFromCursor(mCursor);
        String storeUri = getStoreByAccount(account);
        if (!LibCommon.isOurHttpServer(storeUri) || LibCommon.isSuNingMailType()) {
            holder.toDoBtn.setVisibility(View.GONE);
            holder.todoImg.setVisibility(View.GONE);
        }
        // Children 1 to 3 of the row are put back at zero translation so a reused row does not
        // keep the swipe offset it had before; getChildAt returns null for missing indexes, hence
        // the checks.
        ViewGroup mg = (ViewGroup) view;
        View view1 = mg.getChildAt(1);
        if (view1 != null) {
            ViewHelper.setTranslationX(view1, 0);
            ViewHelper.setTranslationY(view1, 0);
        }
        View view2 = mg.getChildAt(2);
        if (view2 != null) {
            ViewHelper.setTranslationX(view2, 0);
            ViewHelper.setTranslationY(view2, 0);
        }
        View view3 = mg.getChildAt(3);
        if (view3 != null) {
            ViewHelper.setTranslationX(view3, 0);
            ViewHelper.setTranslationY(view3, 0);
        }
        // With a closed cursor the row is returned without being bound, keeping whatever a reused
        // view last showed, and only a log entry is written.
        if (!mCursor.isClosed()) {
            int todoflag = mCursor.getInt(MessageQuery.TODO);
            boolean isUnify = false;
            if (isUnify) {
                hideView(view, holder);
            } else {
                // Passing 0 lets setViewLayoutParam take the line count from the SDK preview
                // setting; subscription rows call it again later with their own count.
                setViewLayoutParam(view, holder, 0);
                myBindView(view, holder, mContext, mCursor, account, storeUri);
                // Runs after myBindView and so overrides the to-do button set there. 0 means not
                // marked (tag 100, icon hidden), 1 means pending (tag 101, to-do icon), and any
                // other value, such as 2, means finished (tag 100, finished icon). The integer
                // tags are left on the button for its click handling.
                if (todoflag == 0) {
                    holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            mContext.getResources().getDrawable(R.drawable.bg_messagelist_btn_todo_selector), null,
                            null);
                    holder.toDoBtn.setText("设置待办");
                    holder.toDoBtn.setTag(100);
                    holder.todoImg.setVisibility(View.GONE);
                } else if (todoflag == 1) {
                    holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            mContext.getResources().getDrawable(R.drawable.bg_messagelist_btn_todosel_selector), null,
                            null);
                    holder.toDoBtn.setText("标记完成");
                    holder.toDoBtn.setTag(101);
                    holder.todoImg.setImageResource(R.drawable.img_todo);
                    holder.todoImg.setVisibility(View.VISIBLE);
                } else {
                    holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            mContext.getResources().getDrawable(
                                    R.drawable.bg_messagelist_btn_todofinish_selector), null, null);
                    holder.toDoBtn.setText("设置待办");
                    holder.toDoBtn.setTag(100);
                    holder.todoImg.setImageResource(R.drawable.img_todofinish);
                    holder.todoImg.setVisibility(View.VISIBLE);
                }
            }

        } else {
            EvtLogUtil.writeLogToFile(TAG, "mCursor", "Cursor is closed");
        }

        return view;
    }

    /**
     * Returns null for a null account or when the account has no store URI. Otherwise the first
     * call for an email stores the URI in storeUris, and later calls read it from there.
     */
    private String getStoreByAccount(Account account) {
        String storeUri = null;
        if (account != null) {
            storeUri = storeUris.get(account.getEmail());
            if (storeUri == null) {
                storeUri = account.getStoreUri();
                if (storeUri != null) {
                    storeUris.put(account.getEmail(), storeUri);
                }
            }
        }
        return storeUri;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * 初始化Itemview
     */
    public View myNewView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.message_list_item, parent, false);
        return view;
    }

    /**
     * Puts the four swipe buttons into single-line mode only when the resolved count is 1. A
     * nonzero counts overrides the SDK setting, which is clamped to at least 1. For example, a
     * subscription block of 6 messages passes 5 and gives multi-line mode, 2 messages pass 1 and
     * give single-line mode, 1 message passes 0 and falls back to the setting, and an empty block
     * passes -1, which also gives multi-line mode.
     */
    private void setViewLayoutParam(View view, MessageViewHolder holder, int counts) {
        int lineCount = ThinkMailSDKManager.messageListPreviewLines();
        lineCount = Math.max(lineCount, 1);
        if (counts != 0) {
            lineCount = counts;
        }
        if (lineCount == 1) {
            holder.flagBtn.setIsInSingleState(true);
            holder.readBtn.setIsInSingleState(true);
            holder.moveBtn.setIsInSingleState(true);
            holder.toDoBtn.setIsInSingleState(true);
        } else {
            holder.flagBtn.setIsInSingleState(false);
            holder.readBtn.setIsInSingleState(false);
            holder.moveBtn.setIsInSingleState(false);
            holder.toDoBtn.setIsInSingleState(false);
        }
    }

    /**
     * Collapses the row to a height of 1 px instead of removing it, so the list still counts it as
     * an item.
     */
    private void hideView(View view, MessageViewHolder holder) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = 1;
        view.setLayoutParams(params);
    }

    /**
     * Thin entry point used by getView; all binding happens in setChildViewValue.
     */
    public void myBindView(View view, MessageViewHolder holder, Context context, Cursor cursor, Account account,
                           String storeUri) {
        //配置设置到相应的控件上
        setChildViewValue(view, holder, cursor, context, account, storeUri);
    }

    /**
     * 配置设置到相应的控件上
     */
    @SuppressLint("NewApi")
    private void setChildViewValue(View view, MessageViewHolder holder, Cursor cursor, Context context, Account account,
                                   String storeUri) {
        if (account != null) {
            Address[] fromAddrs, toAddrs, ccAddrs;
            CharSequence displayName, toAddrName, ccAddrName;
            String uid, subject, subjectText, toList, ccList;
            int threadCount, root;
            boolean read, flagged, hasAttachments, todo;
            String label;

			/* 判断这封邮件是否阅读回执 */
            LogUtil.e("callback=" + cursor.getInt(MessageQuery.CALL_BACK_COLUMN));
            // Only the value 1 shows the recall marker; any other value hides it, so reused rows
            // never keep a stale marker.
            if (cursor.getInt(MessageQuery.CALL_BACK_COLUMN) == 1) {
                holder.ivRecall.setVisibility(View.VISIBLE);
            } else {
                holder.ivRecall.setVisibility(View.GONE);
            }

            // Stored in a field rather than a local because showAddressText uses it as the
            // fallback when the resolved sender name is the text "null".
            fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
            toList = cursor.getString(MessageQuery.TO_LIST_COLUMN);
            ccList = cursor.getString(MessageQuery.CC_LIST_COLUMN);

            root = cursor.getInt(MessageQuery.THREAD_ROOT_COLUMN);
            // The packed list strings from the cursor are unpacked into Address arrays; the code
            // below checks fromAddrs.length before indexing it.
            fromAddrs = Address.unpack(fromList);
            toAddrs = Address.unpack(toList);
            ccAddrs = Address.unpack(ccList);

			/* 获取发件人收信人姓名 */
            displayName = mMessageHelper.getDisplayName(account, fromAddrs);
            toAddrName = mMessageHelper.getDisplayName(account, toAddrs);
            ccAddrName = mMessageHelper.getDisplayName(account, ccAddrs);
            // The thread count is read only in threaded mode. Otherwise the count is 0, and countText
            // stays hidden, since it shows only above 1.
            threadCount = (mFragment.isThreadedList()) ? cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN) : 0;
            subject = cursor.getString(MessageQuery.SUBJECT_COLUMN);
            if (StringUtils.isNullOrEmpty(subject)) {
                subject = noSubjectStr;
            }
            subjectText = subject;

            // Flag columns hold integers in which only 1 means true; 0 or any other value counts
            // as false.
            read = (cursor.getInt(MessageQuery.READ_COLUMN) == 1);
            flagged = (cursor.getInt(MessageQuery.FLAGGED_COLUMN) == 1);
            todo = (cursor.getInt(MessageQuery.TODO) == 1);
            label = cursor.getString(MessageQuery.LABEL);
            uid = cursor.getString(MessageQuery.UID_COLUMN);
            hasAttachments = (cursor.getInt(MessageQuery.ATTACHMENT_COUNT_COLUMN) > 0);

            holder.frontView.setTag("" + cursor.getPosition());

            // In non-head mode the subscription marker depends on the thread root column being 0;
            // in head mode the cloud-post icon is set first and may be replaced by the avatar
            // logic below.
            if (!Common.IS_HEAD) {
                if (root == 0) {
                    holder.subscribe_img.setVisibility(View.VISIBLE);
                } else {
                    holder.subscribe_img.setVisibility(View.GONE);
                }
            } else {
                holder.user_icon.setImageResource(R.drawable.ic_cloudpost);
                holder.user_icon.setText("");
                holder.subscribe_img.setVisibility(View.GONE);
            }

            // Checkboxes appear only while the fragment has at least one selected message, taking
            // the avatar's place; the holder itself is the listener.
            if (mFragment.getSelectedCount() > 0) {
                holder.selCheckbox.setOnCheckedChangeListener(holder);
                holder.selCheckbox.setVisibility(View.VISIBLE);
                holder.user_icon.setVisibility(View.INVISIBLE);
            } else {
                holder.selCheckbox.setVisibility(View.GONE);
                holder.user_icon.setVisibility(View.VISIBLE);
            }

            // Selection is tracked by the value in the fragment's unique-id column, not by list
            // position, so it survives reordering of the cursor.
            long selectidinseting = cursor.getLong(mFragment.getUniqueIdColumnIndex());
            boolean selected = mFragment.mSelected.contains(selectidinseting);

            // position is reset while checking so the listener ignores this programmatic change
            if (mFragment.getSelectedCount() > 0) {
                holder.position = -1;
                holder.selCheckbox.setChecked(selected);
                holder.position = cursor.getPosition();
            }

            // A read message offers "mark unread" and hides the unread dot; an unread one offers
            // "mark read" and shows it.
            if (read) {
                holder.readBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(
                                Common.getDrawable(R.drawable.bg_messagelist_btn_read_selector,
                                        R.drawable.bg_messagelist_btn_read_selector_purple)), null, null);
                holder.readBtn.setText("标记未读");
                holder.unreadView.setVisibility(View.GONE);

            } else {
                holder.readBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(
                                Common.getDrawable(R.drawable.bg_messagelist_btn_no_read_selector,
                                        R.drawable.bg_messagelist_btn_no_read_selector_purple)), null, null);
                holder.readBtn.setText("标记已读");
                holder.unreadView.setVisibility(View.VISIBLE);
            }

            if (hasAttachments) {
                holder.affixImg.setVisibility(View.VISIBLE);
            } else {
                holder.affixImg.setVisibility(View.GONE);
            }

            // A flagged message shows the star image and offers to remove the star; otherwise the
            // star is hidden and the button offers to add it.
            if (flagged) {
                holder.flagBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(
                                Common.getDrawable(R.drawable.bg_messagelist_btn_flagsel_selector,
                                        R.drawable.bg_messagelist_btn_flagsel_selector_purple)), null, null);
                holder.flagBtn.setText("取消星标");
                holder.starImg.setVisibility(View.VISIBLE);
            } else {
                holder.flagBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(
                                Common.getDrawable(R.drawable.bg_messagelist_btn_flag_selector,
                                        R.drawable.bg_messagelist_btn_flag_selector_purple)), null, null);
                holder.flagBtn.setText("添加星标");
                holder.starImg.setVisibility(View.GONE);
            }

            if (todo) {
                holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(R.drawable.bg_messagelist_btn_todosel_selector), null,
                        null);
                holder.toDoBtn.setText("标记完成");
                holder.todoImg.setVisibility(View.VISIBLE);
            } else {
                holder.toDoBtn.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(R.drawable.bg_messagelist_btn_todo_selector), null,
                        null);
                holder.toDoBtn.setText("添加待办");
                holder.todoImg.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the count's space in the layout, so rows line up
            // whether or not they show a count.
            if (threadCount > 1) {
                holder.countText.setText(Integer.toString(threadCount));
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.INVISIBLE);
            }

            SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder();
            // The fragment's preview setting only decides whether the preview column is read at all. The
            // line count shown always comes from the SDK preference, clamped to at least 1, even
            // when the text is empty.
            int previewLines = mFragment.getPreviewLines();
            if (previewLines > 0) {
                String previewCs = cursor.getString(MessageQuery.PREVIEW_COLUMN);
                if (previewCs != null) {
                    messageStringBuilder.append(previewCs);
                }
            }

            String strPreviewText = messageStringBuilder.toString();
            previewLines = ThinkMailSDKManager.messageListPreviewLines();
            previewLines = Math.max(previewLines, 1);
            holder.previewText.setText(strPreviewText);
            holder.previewText.setLines(previewLines);

            /***************************************
             * 设置邮件来源
             *************************************/
            if (fromAddrs.length > 0 && MailContact.isNumeric(displayName.toString())) {
                //已发送、草稿箱之外的文件夹
                if (!"已发送".equals(selectFolder) && !"草稿箱".equals(selectFolder)) {
                    // When the display name is only digits, outside the sent and drafts folders
                    // the first sender's address, with commas turned into "、", is looked up as a
                    // local contact. The contact is handed addressText, presumably so the lookup
                    // can write the resolved name into it; the name, if any, also becomes the
                    // avatar letter.
                    MailContact contact = new MailContact(null, fromAddrs[0].getAddress().replace(",", "、"));
                    contact.addTextView(holder.addressText);
                    LocalContactNameReplace.getInstance().excute(contact);
                    displayName = contact.getName();
                    if (!TextUtils.isEmpty(contact.getName())) {
                        holder.user_icon.setText(contact.getName().substring(0, 1));
                    }
                } else {
                    showAddressText(holder, displayName, toAddrName, ccAddrName);
                }
            } else {
                showAddressText(holder, displayName, toAddrName, ccAddrName);
            }
            // storeUri must be non-null here, because showAllLabelList calls startsWith on it
            // before any null check.
            showAllLabelList(holder.labelFlowLayout, label, storeUri, account);

            if (holder.subjectText != null) {
                holder.subjectText.setText(subjectText);
            }
            boolean isThreadMode = LibCommon.getThreadMode(mContext);

            // getCurrentFolder() must be non-null here. An INBOX root row becomes the aggregated
            // subscription block only when subscriptions are shown and thread mode is on;
            // otherwise an INBOX root row just gets the cloud-post icon, and every other row goes
            // through the avatar lookup.
            if (root == 0 && mFragment.getCurrentFolder().equals("INBOX") && isShowSubscrible && isThreadMode) {
                //收件箱中处理订阅Mpost
                subScribleViewShow(view, holder, cursor, displayName, threadCount, subject, uid);
                holder.user_icon.setText("");
            } else {
                //处理收件箱中的MPost项
                if (root == 0 && mFragment.getCurrentFolder().equals("INBOX")) {
                    holder.user_icon.setText("");
                    holder.user_icon.setImageResource(R.drawable.ic_cloudpost);
                } else {
                    //处理收件箱之外的文件夹
                    //通过邮件发件人地址，获取发件人头像信息
                    if (fromAddrs.length > 0 && fromAddrs[0].getAddress().length() > 0) {
                        String atFrom = fromAddrs[0].getAddress();
                        Bitmap reBm = null;
                        if (!TextUtils.isEmpty(atFrom) && atFrom.contains("@")) {
                            SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                            String imagePath = sharedata.getString(atFrom, null);
                            if (imagePath != null) {
                                try {
                                    reBm = Common.getImageThumbnail(imagePath, 200, 200);
                                } catch (Exception ex) {
                                    Log.e("UICommon", ex.getStackTrace().toString());
                                }
                            }
                        }
                        // The cache and database steps need a non-empty uid, since uid is the
                        // cache key; with no uid and no stored image the icon is left as it was.
                        if (reBm == null) {
                            if (uid != null && !uid.equalsIgnoreCase("")) {
                                Bitmap bitmap = headIconsCache.get(uid);
                                if (bitmap == null) {
                                    String strEmail = fromAddrs[0].getAddress();
                                    String hostemail = mAccount.getEmail();
                                    // A new PersonalContactDBManager is built for each lookup, and
                                    // any exception counts as no icon found.
                                    PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext.getApplicationContext(), mAccount);
                                    Bitmap result = null;
                                    try {
                                        result = personalContactDBManager.getContactIconByEmail(strEmail, hostemail);
                                    } catch (Exception e) {
                                        result = null;
                                    }

                                    if (result == null) {
                                        if (!TextUtils.isEmpty(strEmail)) {
                                            // The placeholder color depends on the length of the
                                            // sender address: length 12 is divisible by 6 and
                                            // gives color 3, length 14 is even and gives color 1,
                                            // and length 13 gives color 4.
                                            long m = strEmail.length();
                                            if (m > 0) {
                                                if (!strEmail.isEmpty() && m % 6 == 0) {
                                                    CommonUtils.setHeaderByColor(mContext, holder.user_icon, 3);
                                                } else if (!strEmail.isEmpty() && m % 2 == 0) {
                                                    CommonUtils.setHeaderByColor(mContext, holder.user_icon, 1);
                                                } else {
                                                    CommonUtils.setHeaderByColor(mContext, holder.user_icon, 4);
                                                }
                                            } else {
                                                CommonUtils.setHeaderByColor(mContext, holder.user_icon, 2);
                                            }
                                        }
                                    } else if (result != null) {
                                        // A found icon replaces the letter text and is cached
                                        // under the message uid, so the next bind of this message
                                        // skips the database.
                                        holder.user_icon.setImageBitmap(result);
                                        holder.user_icon.setText("");
                                        headIconsCache.put(uid, result);
                                    }
                                } else if (bitmap != null) {
                                    holder.user_icon.setImageBitmap(bitmap);
                                    holder.user_icon.setText("");
                                }
                            }

                        } else {
                            // The stored image is also cached under the uid, even though a later
                            // bind checks the stored path before the cache.
                            holder.user_icon.setImageBitmap(reBm);
                            holder.user_icon.setText("");
                            headIconsCache.put(uid, reBm);
                        }

                    } else {
                        // A sender with an empty address, or no sender at all, gets the default
                        // user icon.
                        holder.user_icon.setImageResource(R.drawable.ic_icon_user1);
                    }
                }
                // Restores the subject and preview and removes any subscription lines a reused
                // view may still carry from an earlier subscription binding.
                unSubscribleViewShow(holder);
            }

            // Repeats the subscription marker rule from above for non-head mode, after the
            // branches that may have changed the row.
            if (!Common.IS_HEAD) {
                if (root == 0) {
                    holder.subscribe_img.setVisibility(View.VISIBLE);
                } else {
                    holder.subscribe_img.setVisibility(View.GONE);
                }
            }

            // The date holds epoch millis, shown relative to now.
            long millis = cursor.getLong(MessageQuery.DATE_COLUMN);
            // The Context overload of DateUtils formats the time relative to now according to the
            // device locale.
            CharSequence date = DateUtils.getRelativeTimeSpanString(context, millis);
            holder.dateText.setText(date);

        }
    }

    /**
     * 将标签文字显示在相应的标签颜色框上
     */
    private void showAllLabelList(final FlowLayout labelFlowLayout, final String label, final String storeUri, final Account account) {

        if (storeUri.startsWith("http://") || storeUri.startsWith("https://")) {
            if (labelFlowLayout != null) {
                labelFlowLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            LocalStore localStore = account.getLocalStore();

                            ArrayList<HashMap<String, String>> labelInfos = localStore.getMessageLabels(label);
                            labelFlowLayout.removeAllViews();
                            for (int i = 0; i < labelInfos.size() && i < 2; i++) {
                                HashMap<String, String> hashMap = labelInfos.get(i);
                                String name = hashMap.get("name");
                                if (hashMap.get("name").length() > 4) {
                                    name = hashMap.get("name").substring(0, 4) + "...";
                                }
                                name = " " + name + " ";
                                // The stored color is an index into a palette; accounts whose
                                // email ends with the domain in the check use Label139Colors, and
                                // all others use LabelColors.
                                int color = Integer.parseInt(hashMap.get("color"));
                                SpannableStringBuilder strName = new SpannableStringBuilder(name);
                                // 139邮局
                                int intColor;
                                if (mAccount.getEmail().endsWith("@139.com")) {
                                    intColor = FolderList.Label139Colors[color];
                                } else {
                                    intColor = FolderList.LabelColors[color];
                                }

                                LinearLayout label_item_layout = (LinearLayout) inflater.inflate(
                                        R.layout.label_item,
                                        null, false);
                                TextView label = (TextView) label_item_layout.findViewById(R.id.label_tv);
                                label.setText(strName);
                                label.setTextColor(Color.WHITE);
                                label.setBackgroundColor(mContext.getResources().getColor(intColor));
                                // Views are added at index i after removeAllViews, so repeated
                                // binds do not stack labels.
                                labelFlowLayout.addView(label_item_layout, i);
                            }

                            // Visibility is set only after the loop; if anything inside throws,
                            // such as a missing key, a non-numeric color or an out-of-range index,
                            // the exception is printed and any labels already added stay.
                            if (labelInfos != null && labelInfos.size() > 0) {
                                labelFlowLayout.setVisibility(View.VISIBLE);
                            } else {
                                labelFlowLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }

        }
    }

    /**
     * Collapses repeated names in each comma list by substring test before display. "Ann,Bob,Ann"
     * becomes "Ann,Bob", but "Anna,Ann" becomes "Anna" because "Ann" is contained in it. Sender,
     * recipient and copy lists are handled the same way.
     */
    private void showAddressText(MessageViewHolder holder, CharSequence displayName, CharSequence toAddrName, CharSequence ccAddrName) {
        String fromName = displayName.toString();
        String toName = toAddrName.toString();
        String ccName = ccAddrName.toString();
        if (!TextUtils.isEmpty(fromName)) {
            if (fromName.contains(",")) {
                String[] fromNames = fromName.split(",");
                StringBuffer tempf = new StringBuffer();
                for (int i = 0; i < fromNames.length; i++) {
                    if (!tempf.toString().contains(fromNames[i])) {
                        if (i == 0) {
                            tempf.append(fromNames[i]);
                        } else {
                            tempf.append(",");
                            tempf.append(fromNames[i]);
                        }
                    }
                }
                fromName = tempf.toString();

            }
        }

        if (!TextUtils.isEmpty(toName)) {
            if (toName.contains(",")) {
                String[] toNames = toName.split(",");
                StringBuffer temps = new StringBuffer();
                for (int i = 0; i < toNames.length; i++) {
                    if (!temps.toString().contains(toNames[i])) {
                        if (i == 0) {
                            temps.append(toNames[i]);
                        } else {
                            temps.append(",");
                            temps.append(toNames[i]);
                        }
                    }
                }
                toName = temps.toString();
            }

        }

        if (!TextUtils.isEmpty(ccName)) {
            if (ccName.contains(",")) {
                String[] ccNames = ccName.split(",");
                StringBuffer tempc = new StringBuffer();
                for (int i = 0; i < ccNames.length; i++) {
                    if (!tempc.toString().contains(ccNames[i])) {
                        if (i == 0) {
                            tempc.append(ccNames[i]);
                        } else {
                            tempc.append(",");
                            tempc.append(ccNames[i]);
                        }
                    }
                }
                ccName = tempc.toString();
            }

        }

        // When the name helper yields the text "null", the name falls back to the raw packed
        // sender list up to its first ';', so fromList must contain one.
        if (fromName.equalsIgnoreCase("null")) {
            fromName = fromList.substring(0, fromList.indexOf(";", 0));
        }
        // The first character of the name becomes the avatar letter, and commas are shown as "、"
        // separators.
        if (!TextUtils.isEmpty(fromName)) {
            holder.user_icon.setText(fromName.substring(0, 1));
            holder.addressText.setText(fromName.replace(",", "、"));
        }
        // In the sent and drafts folders the recipients replace the sender, with copies appended;
        // for example to "A,B" and cc "C" show "A、B、C", with "A" as the avatar letter.
        if (!TextUtils.isEmpty(toName) && ("已发送".equals(selectFolder) || "草稿箱".equals(selectFolder))) {
            holder.user_icon.setText(toName.substring(0, 1));
            holder.addressText.setText(TextUtils.isEmpty(ccName) ? toName.replace(",", "、") : (toName.replace(",", "、") + "、" + ccName.replace(",", "、")));
        }
    }

    //显示订阅的MPost消息
    private void subScribleViewShow(View view, MessageViewHolder holder, Cursor cursor, CharSequence displayName, int threadCount, String subject,
                                    String uid) {
        holder.addressText.setText(mContext.getString(R.string.subscribetitle));
        holder.user_icon.setImageResource(R.drawable.ic_cloudpost);
        holder.user_icon.setText("");
        holder.subjectText.setVisibility(View.GONE);
        holder.previewText.setVisibility(View.GONE);
        holder.countText.setVisibility(View.GONE);

        holder.subscribleLine.setVisibility(View.VISIBLE);
        holder.starImg.setVisibility(View.GONE);
        holder.subscribleLine.removeAllViews();
        holder.labelText.setVisibility(View.GONE);

        try {
            // The store is fetched again on every bind; on a MessagingException the earlier value
            // is kept, and if that is null no lines or badge are shown.
            mLocalStore = mFragment.getAccount().getLocalStore();
        } catch (MessagingException e1) {
            e1.printStackTrace();
        }
        if (mLocalStore != null) {
            int count = mLocalStore.getUnReadCountSubscribe();
            if (count > 0) {
                holder.subSciblecountText.setVisibility(View.VISIBLE);
                holder.subSciblecountText.setText(Integer.toString(count));
            } else {
                holder.subSciblecountText.setVisibility(View.GONE);
            }
            List<LocalStore.HttpMimeMessage> messages = mLocalStore.getTopMessageData(6);
            for (LocalStore.HttpMimeMessage mes : messages) {
                LinearLayout layout = (LinearLayout) inflater.inflate(
                        R.layout.message_list_item_subscrible_line, null,
                        false);
                TextView name = (TextView) layout
                        .findViewById(R.id.subscrible_name);
                TextView sub = (TextView) layout
                        .findViewById(R.id.subscrible_subject);
                sub.setTextColor((mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_subject_color_selector, R.color.message_subject_color_selector_purple))));
                if (mes.isSet(Flag.SEEN)) {
                    sub.setSelected(false);
                } else {
                    sub.setSelected(true);
                }
                MessageReference me = new MessageReference();
                me.accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
                me.folderName = cursor.getString(MessageQuery.FOLDER_NAME_COLUMN);
                me.uid = cursor.getString(MessageQuery.UID_COLUMN);
                sub.setTag(mes);
                sub.setTag(R.id.subscrible_name, me);
                sub.setOnClickListener(mSubscibleTextListener);
                // Only the first sender's personal name is shown; a message with no from address
                // would throw here.
                Address from_address = mes.getFrom()[0];
                name.setText(from_address.getPersonal());
                sub.setText(mes.getSubject());
                holder.subscribleLine.addView(layout);
                ViewGroup element = holder.subscribleLine;
                // The parent is invalidated after each added line so the block redraws with its
                // new children.
                ViewGroup parent = (ViewGroup) element.getParent();
                parent.invalidate();
            }
            // Passes the number of lines minus one as the line count, giving the single-line or
            // multi-line button state described at setViewLayoutParam.
            setViewLayoutParam(view, holder, messages.size() - 1);
        }
    }

    /**
     * Undoes the view changes of subScribleViewShow that the normal path depends on; the count,
     * star and label views are not reset here.
     */
    private void unSubscribleViewShow(MessageViewHolder holder) {

        holder.subSciblecountText.setVisibility(View.GONE);
        holder.subjectText.setVisibility(View.VISIBLE);
        holder.previewText.setVisibility(View.VISIBLE);

        holder.subscribleLine.setVisibility(View.GONE);
        holder.subscribleLine.removeAllViews();

    }


    /**
     * Resolves the row's account by UUID through Preferences; the result can be null, which
     * setChildViewValue treats as "bind nothing".
     */
    private Account getAccountFromCursor(Cursor cursor) {
        String accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
        return mPreferences.getAccount(accountUuid);
    }

    /**
     * Replaces only the left margin, converted from dip to pixels, and keeps the other three
     * margins; the view's params must be RelativeLayout.LayoutParams or the cast throws.
     */
    private void setMarginsLeft(float margins, View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(UICommon.dip2px(mContext, margins), lp.topMargin, lp.rightMargin, lp.bottomMargin);
        view.setLayoutParams(lp);
    }

    /**
     * Same margin change as setMarginsLeft, kept under a separate name for the divider view.
     */
    private void setDividerMarginsLeft(float margins, View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(UICommon.dip2px(mContext, margins), lp.topMargin, lp.rightMargin, lp.bottomMargin);
        view.setLayoutParams(lp);
    }

    /**
     * Left empty because all binding goes through getView and myBindView.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }


    /**
     * Read on each bind of an INBOX root row, so rows already on screen keep their old form until
     * they are bound again.
     */
    public void setShowSubscrible(boolean isShowSubscrible) {
        this.isShowSubscrible = isShowSubscrible;
    }

    /**
     * Updates both values together; only folderid is exposed back through getFolderid.
     */
    public void updateFolder(int type, long id) {
        this.type = type;
        this.folderid = id;
    }

    /**
     * Compared by string equality in getView and showAddressText, so it must match the trash
     * folder name or the sent and drafts names exactly.
     */
    public void setSelectFolder(String selectFolder) {
        this.selectFolder = selectFolder;

    }

    public long getFolderid() {
        return folderid;
    }

    /**
     * Inner, non-static class so the checkbox listener can reach mFragment; one holder is stored
     * as the tag of each inflated row and reused with it.
     */
    class MessageViewHolder implements CompoundButton.OnCheckedChangeListener {
        public RelativeLayout addrlayout;
        public TextView addressText;
        public CheckBox selCheckbox;
        public TextView dateText;
        public TextView previewText;
        public TextView labelText;
        private FlowLayout labelFlowLayout;
        public TextView subjectText;
        public TextView countText;
        public ImageView starImg;
        public ImageView todoImg;
        public ImageView subscribe_img;
        public ImageView unreadView;
        public ImageView affixImg;
        public DrawableTopCenterButton flagBtn;
        public DrawableTopCenterButton readBtn;
        public DrawableTopCenterButton moveBtn;
        public DrawableTopCenterButton toDoBtn;
        public DrawableTopCenterButton moreBtn;
        public DrawableTopCenterButton deleteBtn;
        public View divider;
        public TextView subSciblecountText;
        public LinearLayout subscribleLine;
        public LinearLayout subjectlayout;
        public CircleTextImageView user_icon;
        public View frontView;
        public ImageView ivRecall;
        /**
         * Adapter position of the bound row; -1 tells the listener to ignore changes made while
         * binding.
         */
        public int position = -1;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (position != -1) {
                mFragment.toggleMessageSelectWithAdapterPosition(position);
            }
        }
    }

}
