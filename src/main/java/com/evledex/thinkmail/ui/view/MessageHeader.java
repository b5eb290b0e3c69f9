/*
 * Renders the header of one mail message (sender, send time, To/CC recipients and an attachment
 * area) inside a LinearLayout inflated from XML. onFinishInflate binds every child view and the
 * message helper, so it must run before populate, populateHeader or buildAddressView is called.
 * populate reads a full Message and populateHeader reads a MessageReference's stored header
 * strings; both format the time, set the sender text, rebuild the recipient rows through
 * buildAddressView, tag views with their Address, and then start SaveDbTask to record the
 * addresses and their domains off the UI thread. The recipient area switches between a one-line
 * summary and expanded To/CC rows, and the attachment area switches between its first two items
 * and all of them. mAccount is set by the populate methods and read later by the click handlers
 * and the background task.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FontSizes;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.ClipboardManager;
import com.evledex.thinkmail.lib.helper.Contacts;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.misc.ContactPictureLoader;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.lib.provider.DomainInfoCache;
import com.evledex.thinkmail.ui.contact.ContactDetailActivity;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements View.OnClickListener only for the bottom attachment bar, which onFinishInflate
 * registers with this view as its listener.
 */
public class MessageHeader extends LinearLayout implements View.OnClickListener {

    /**
     * Tag for the Log.d lines that report the sender name found for numeric display names.
     */
    public static String TAG = "MessageHeader";

    /**
     * Constructor context, used for inflation, the contact database managers, date formatting and
     * launching contact screens.
     */
    private Context mContext;

    private TextView mFromView;

    private TextView mTimeTextView;

    private ImageButton mTodoBtn;

    private ImageButton mStarBtn;

    private ImageButton mMoreBtn;

    /**
     * Bound from the user_icon view and handed out through the getter and setter; nothing else in
     * this class sets its content.
     */
    private CircleTextImageView rImageView;

    private TextView nameText;

    /**
     * Returned by getClickView so a caller can attach its own click handling to this part of the
     * header.
     */
    private View containerView2;

    /**
     * Each child of this container is one attachment item; refreshAttachmentShowAll counts the
     * children to choose between the collapsed and expanded layouts.
     */
    private AttachmentContainer mAttachmentView;

    /**
     * Shown together with the attachment list, while mAttachmentLine is hidden; showAttachmentBtn
     * swaps the two.
     */
    private View mAttachmentViewContainer;

    private View mAttachmentLine;

    // 底部展开的summary
    private View mBottomAttachOpenBar;

    /**
     * Shows the open icon while attachments are collapsed and the close icon while all are shown.
     */
    private ImageView mBottomAttachOpenBarImg;

    private TextView mBottomAttachOpenBarTitle;

    /**
     * Holds the number of hidden attachments in the collapsed state and is empty when all are
     * shown.
     */
    private TextView mBottomAttachOpenBarCount;

    /**
     * Web view that shows the message body; it is invalidated after attachment visibility changes
     * so it redraws with the new header height, and it stays null until setMessageWevView is
     * called.
     */
    private WebView messageWebView;

    /**
     * Notified only when a caller invokes layoutChanged; may be null.
     */
    private OnLayoutChangedListener mOnLayoutChangedListener;

    /**
     * Holds the state passed to onRestoreInstanceState.
     */
    private SavedState mSavedState;

    private FontSizes mFontSizes = ThinkMailSDKManager.getFontSizes();

    /**
     * Fetched when the popup's copy button is pressed, not at construction.
     */
    private ClipboardManager mClipboardManager;

    /**
     * Collapsed recipient row: a "to" label, the first To recipient and an optional "others" item.
     */
    private FlowLayout singleFlowLayout;

    /**
     * Expanded To row, hidden until the "others" item is clicked or long-pressed.
     */
    private FlowLayout toFlowLayout;

    private FlowLayout ccFlowLayout;

    /**
     * Visible only while the expanded To/CC rows are shown; clicking it collapses them back to
     * singleFlowLayout.
     */
    private TextView tv_hide;

    /**
     * Replaced by each showPopupWindow call; the popup's button handlers read this field, so they
     * act on the latest popup.
     */
    private PopupWindow mPopupWindow;

    private LayoutInflater mInflater;

    private ContactPictureLoader mContactsPictureLoader;

    /**
     * Set by populate only; populateHeader leaves it unchanged.
     */
    private Message mMessage;

    private TextView timerTxt;

    /**
     * Fetched in onFinishInflate, so both populate methods depend on inflation having finished.
     */
    private MessageDisplayHelper mMessageHelper;

    private Contacts mContacts;

    /**
     * Whether the attachment list is shown at all; starts true.
     */
    boolean isShowAttachment = true;

    /**
     * Whether every attachment is shown rather than only the first two; refreshAttachmentBg resets
     * it to false each time it shows the list.
     */
    boolean isShowAllAttachment = false;

    /**
     * Null until populate or populateHeader runs; both set it before calling buildAddressView,
     * which reads it for contact lookups, and the click handlers call getEmail on it.
     */
    private Account mAccount;

    /**
     * Two-argument form used when the view is inflated from XML; child views do not exist yet, so
     * lookups wait for onFinishInflate.
     */
    public MessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContacts = Contacts.getInstance(mContext);
    }

    public CircleTextImageView getrImageView() {
        return rImageView;
    }

    public void setrImageView(CircleTextImageView rImageView) {
        this.rImageView = rImageView;
    }

    /**
     * Rebuilds all three recipient rows from scratch, so calling it again never stacks items. In
     * the collapsed row, "to" sits at index 0, the first To address at 1 and, when there is more
     * than one recipient in total, an "others" item at 2. The expanded rows start with their
     * "收件人：" or "抄送：" label at index 0, followed by each address. When tolist is empty the
     * collapsed row stays empty, even if CC has entries.
     */
    public void buildAddressView(ArrayList<Address> tolist, ArrayList<Address> cclist) {
        singleFlowLayout.removeAllViews();
        toFlowLayout.removeAllViews();
        ccFlowLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // One database manager serves every name lookup in this build.
        PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
        if (tolist.size() != 0) {
            LinearLayout addressItemContainer_extend = (LinearLayout) inflater.inflate(R.layout.addtv_item, null,
                    false);
            addressItemContainer_extend.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView addressTextView = (TextView) addressItemContainer_extend.findViewById(R.id.addressTextView);
            addressTextView.setText("to");
            addressTextView.setTextColor(getResources().getColor(R.color.text_hint_color));
            ImageView img = (ImageView) addressItemContainer_extend.findViewById(R.id.img);
            img.setVisibility(View.GONE);
            singleFlowLayout.addView(addressItemContainer_extend, 0);

            LinearLayout addressItemContainer = (LinearLayout) inflater.inflate(R.layout.addtv_item, null, false);
            TextView addressTextView1 = (TextView) addressItemContainer.findViewById(R.id.addressTextView);
            // The text is set only when the address has a personal name; an address without one
            // leaves its item's text unset.
            String firstpeopelname = tolist.get(0).getPersonal();
            if (firstpeopelname != null) {
                String email = tolist.get(0).getAddress();
                // For 139-server accounts, a saved personal contact with a name replaces the
                // header's personal name; the lookup happens only when a personal name already
                // exists.
                if (email != null && LibCommon.is139Server(mAccount)) {

                    PersonalContactInfo user = personalContactDBManager.getContactByEmail(email,
                            mAccount.getEmail());
                    if (user != null && user.getName() != null) {
                        firstpeopelname = user.getName();
                    }
                }
                addressTextView1.setText(firstpeopelname);
            }
            ImageView img1 = (ImageView) addressItemContainer.findViewById(R.id.img);
            // A non-null tag marks a real recipient; the shared listeners treat a null tag as the
            // "others" item that expands the rows.
            addressTextView1.setTag(tolist.get(0));
            addressTextView1.setOnClickListener(onClickListener);
            addressTextView1.setOnLongClickListener(onLongClickListener);
            // Fixed indices 0, 1 and 2 are valid only because the row was emptied at the start of
            // the method.
            singleFlowLayout.addView(addressItemContainer, 1);

            // Example: 3 To and 2 CC addresses give 5 > 1, so the item is added and people is 5,
            // showing "及其他4人..."; one To and no CC adds nothing.
            if (tolist.size() + cclist.size() > 1) {// 如果多于一个对象就再多加一个布局
                LinearLayout addressItemContainer1 = (LinearLayout) inflater.inflate(R.layout.addtv_item, null, false);
                TextView addressTextView2 = (TextView) addressItemContainer1.findViewById(R.id.addressTextView);
                int people;
                if (cclist.size() > 0) {
                    people = tolist.size() + cclist.size();
                }else {
                    people = tolist.size();
                }
                
                // One is subtracted because the first To recipient already appears in the row.
                addressTextView2.setText("及其他" + String.valueOf(people - 1) + "人...");
                ImageView image1 = (ImageView) addressItemContainer1.findViewById(R.id.img);
                image1.setVisibility(View.GONE);
                // The null tag makes a click or long press on this item expand the full To/CC
                // rows.
                addressTextView2.setTag(null);
                addressTextView2.setOnClickListener(onClickListener);
                addressTextView2.setOnLongClickListener(onLongClickListener);
                singleFlowLayout.addView(addressItemContainer1, 2);
            }

            LinearLayout addressItemContainer1 = (LinearLayout) inflater.inflate(R.layout.addtv_item, null, false);
            addressItemContainer1.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView addressTextView2 = (TextView) addressItemContainer1.findViewById(R.id.addressTextView);
            addressTextView2.setText("收件人：");
            addressTextView2.setTextColor(getResources().getColor(R.color.text_normal_color));
            ImageView img2 = (ImageView) addressItemContainer1.findViewById(R.id.img);
            img2.setVisibility(View.GONE);
            toFlowLayout.addView(addressItemContainer1, 0);
            // Each address goes at i + 1 because the label holds index 0.
            for (int i = 0; i < tolist.size(); i++) {
                LinearLayout addressItemContainer2 = (LinearLayout) inflater.inflate(R.layout.addtv_item, null, false);
                TextView addressTextView3 = (TextView) addressItemContainer2.findViewById(R.id.addressTextView);
                ImageView img3 = (ImageView) addressItemContainer2.findViewById(R.id.img);
                String name = tolist.get(i).getPersonal();
                if (name != null) {
                    String email = tolist.get(i).getAddress();
                    if (email != null && LibCommon.is139Server(mAccount)) {
                        PersonalContactInfo user = personalContactDBManager.getContactByEmail(email,
                                mAccount.getEmail());
                        if (user != null && user.getName() != null) {
                            name = user.getName();
                        }
                    }
                    addressTextView3.setText(name);
                }
                addressTextView3.setTag(tolist.get(i));
                addressTextView3.setOnClickListener(onClickListener);
                addressTextView3.setOnLongClickListener(onLongClickListener);
                toFlowLayout.addView(addressItemContainer2, i + 1);
            }
        }

        // Built independently of the To section, so the CC row exists whenever cclist has entries.
        if (cclist.size() != 0) {

            LinearLayout addressItemContainer1 = (LinearLayout) inflater.inflate(R.layout.addtv_item, null, false);
            addressItemContainer1.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView addressTextView2 = (TextView) addressItemContainer1.findViewById(R.id.addressTextView);
            addressTextView2.setText("抄送：");
            addressTextView2.setTextColor(getResources().getColor(R.color.text_normal_color));
            ImageView img2 = (ImageView) addressItemContainer1.findViewById(R.id.img);
            img2.setVisibility(View.GONE);
            ccFlowLayout.addView(addressItemContainer1, 0);

            for (int i = 0; i < cclist.size(); i++) {
                LinearLayout addressItemContainer = (LinearLayout) inflater.inflate(R.layout.addtv_item, null, false);
                TextView addressTextView1 = (TextView) addressItemContainer.findViewById(R.id.addressTextView);
                ImageView img1 = (ImageView) addressItemContainer.findViewById(R.id.img);
                String name = cclist.get(i).getPersonal();
                if (name != null) {
                    String email = cclist.get(i).getAddress();
                    if (email != null && LibCommon.is139Server(mAccount)) {
                        PersonalContactInfo user = personalContactDBManager.getContactByEmail(email,
                                mAccount.getEmail());
                        if (user != null && user.getName() != null) {
                            name = user.getName();
                        }
                    }
                    addressTextView1.setText(name);
                }
                addressTextView1.setTag(cclist.get(i));
                addressTextView1.setOnClickListener(onClickListener);
                addressTextView1.setOnLongClickListener(onLongClickListener);
                ccFlowLayout.addView(addressItemContainer, i + 1);
            }
        }
    }

    /**
     * A long press on the "others" item expands the rows, the same as a click; on a recipient with
     * an email it opens the address popup instead of the contact screen.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() == null) {
                toFlowLayout.setVisibility(View.VISIBLE);
                ccFlowLayout.setVisibility(View.VISIBLE);
                singleFlowLayout.setVisibility(View.GONE);
                tv_hide.setVisibility(View.VISIBLE);
            } else {
                Address addres = (Address) v.getTag();
                String email = addres.getAddress();
                if (email != null) {
                    showPopupWindow(v, addres);
                }
            }
            // Returning true consumes the long press, so the click handler does not run when the
            // finger lifts.
            return true;
        }
    };

    /**
     * A click on the "others" item expands the rows; on a recipient, it opens the saved personal
     * contact (by its getSd value) when one matches the email for this account, or otherwise a
     * detail screen built from the bare Address.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                toFlowLayout.setVisibility(View.VISIBLE);
                ccFlowLayout.setVisibility(View.VISIBLE);
                singleFlowLayout.setVisibility(View.GONE);
                tv_hide.setVisibility(View.VISIBLE);
            }else {
	            Address addres = (Address) v.getTag();
	            String email = addres.getAddress();
	            if (email != null) {
	                // A new manager is created per click; its lookup runs on the UI thread.
	                PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext,
	                        mAccount);
	                PersonalContactInfo user = personalContactDBManager.getContactByEmail(email, mAccount.getEmail());
	                if (user != null) {
	                    ContactDetailActivity.showContactDetail(mContext, mAccount, user.getSd(), true);
	                } else {
	                    ContactDetailActivity.showContactDetail(mContext, addres);
	                }
	
	            }
        	}
        }

    };

    /**
     * Builds a new full-screen, focusable popup each time and shows it as a drop-down below the
     * pressed view. Tapping the content area dismisses it. The arrow image is shifted to the
     * view's x position, the copy button puts the name and address on the clipboard, and the save
     * button opens the screen that adds the address to personal contacts.
     */
    private void showPopupWindow(View view, final Address addres) {

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.mail_address_item_info2_layout, null);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Passing true makes the popup focusable, so it takes key events such as back while it is
        // open.
        mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // A background drawable is set together with setOutsideTouchable so touches outside the
        // popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        ImageView mTriangleImg = (ImageView) contentView.findViewById(R.id.triangle_img);
        int[] location = new int[2];
        // Window coordinates of the pressed view; only the x value is used, to place the arrow.
        view.getLocationInWindow(location);
        updateOffset(mTriangleImg, location[0], location[1], getWidth(), getHeight());
        TextView nameText = (TextView) contentView.findViewById(R.id.name_text);
        TextView emailText = (TextView) contentView.findViewById(R.id.email_text);
        if (addres != null) {
            nameText.setText(addres.getPersonal());
            emailText.setText(addres.getAddress());
        }
        Button copyAddrBtn = (Button) contentView.findViewById(R.id.copy_addr_btn);
        copyAddrBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (addres != null) {
                    mClipboardManager = ClipboardManager.getInstance(getContext());
                    mClipboardManager.setText(addres.getPersonal(), addres.getAddress());
                    UICommon.showShortToast(TipType.info, "复制成功", 0);
                } else {
                    UICommon.showShortToast(TipType.info, "复制失败", 0);
                }
            }
        });
        Button savePersonalBtn = (Button) contentView.findViewById(R.id.save_personal_btn);
        savePersonalBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactUserActivity.actionShowContactUserToPersonalActivity(mContext, mAccount, addres.getPersonal(),
                        addres.getAddress());
            }
        });
        mPopupWindow.showAsDropDown(view);
    }

    /**
     * Moves the arrow by setting its left margin to x; y, width and height are not used. The arrow
     * must have RelativeLayout params, or the cast fails. Example: a view at x = 120 gives
     * leftMargin = 120 px.
     */
    public void updateOffset(ImageView mTriangleImg, int x, int y, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTriangleImg.getLayoutParams();
        params.leftMargin = x;
        mTriangleImg.setLayoutParams(params);
    }

    public View getClickView() {
        return containerView2;
    }

    public ImageButton getmTodoBtn() {
        return mTodoBtn;
    }

    public ImageButton getmStarBtn() {
        return mStarBtn;
    }

    public ImageButton getmMoreBtn() {
        return mMoreBtn;
    }

    public TextView getTimerTxt() {
        return timerTxt;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getmFromView() {
        return mFromView;
    }

    public void setmFromView(TextView mFromView) {
        this.mFromView = mFromView;
    }

    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    /**
     * Binds every child by id and fetches the message helper; populate and populateHeader depend
     * on these fields, so they must run after this method. The header starts with attachments
     * hidden and the recipient rows collapsed to their XML state.
     */
    @Override
    protected void onFinishInflate() {
        mInflater = LayoutInflater.from(mContext);
        containerView2 = findViewById(R.id.containerView2);
        mFromView = (TextView) findViewById(R.id.fromTextView);
        mTodoBtn = (ImageButton) findViewById(R.id.todoBtn);
        mStarBtn = (ImageButton) findViewById(R.id.starBtn);
        mMoreBtn = (ImageButton) findViewById(R.id.moreBtn);
        rImageView = (CircleTextImageView) findViewById(R.id.user_icon);
        nameText = (TextView) findViewById(R.id.name_text);
        mBottomAttachOpenBar = findViewById(R.id.bottomAttachOpenBar);
        mBottomAttachOpenBarImg = (ImageView) findViewById(R.id.bottomAttachOpenBarImg);
        mBottomAttachOpenBarTitle = (TextView) findViewById(R.id.bottomAttachOpenBarTitle);
        mBottomAttachOpenBarCount = (TextView) findViewById(R.id.bottomAttachOpenBarCount);

        singleFlowLayout = (FlowLayout) findViewById(R.id.singleValueTextView);
        toFlowLayout = (FlowLayout) findViewById(R.id.toValueTextView);
        ccFlowLayout = (FlowLayout) findViewById(R.id.cCValueTextView);

        mAttachmentView = (AttachmentContainer) findViewById(R.id.attachmentView);
        mAttachmentViewContainer = findViewById(R.id.attachmentViewContaciner);
        mAttachmentLine = findViewById(R.id.attachmentLine);
        mTimeTextView = (TextView) findViewById(R.id.timeTextView);

        tv_hide = (TextView) findViewById(R.id.tv_hide);

        mMessageHelper = MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication());
        // When the container reports a new attachment, the collapsed or expanded layout is
        // recomputed so the bar and hidden count follow the new child count.
        mAttachmentView.setOnAddAttachmentForThreadListener(new AttachmentContainer.OnAddAttachmentForThreadListener() {

            @Override
            public void onAddAttachment() {
                refreshAttachmentShowAll();
            }
        });
        mAttachmentView.setVisibility(View.GONE);
        mBottomAttachOpenBar.setOnClickListener(this);
        // Starts with the divider line shown and the attachment container hidden until a caller
        // passes true.
        showAttachmentBtn(false);
        // The sender view and tv_hide share one listener, which dispatches on view id.
        mFromView.setOnClickListener(addressOnClickListener);
        mFromView.setOnLongClickListener(longClickListener);
        tv_hide.setOnClickListener(addressOnClickListener);
    }

    /**
     * Long-pressing the sender opens the address popup only after populate has stored an Address
     * in the tag; the press is consumed either way.
     */
    OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() != null) {
                Address fromAddrs = (Address) v.getTag();
                if (fromAddrs != null) {
                    showPopupWindow(v, fromAddrs);
                }
            }
            return true;
        }
    };
    /**
     * For the sender view, this opens the contact screen using the same saved-contact lookup as
     * recipient clicks. For tv_hide, it collapses the recipient rows.
     */
    OnClickListener addressOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fromTextView:

                    if (v.getTag() != null) {
                        Address fromAddrs = (Address) v.getTag();
                        String email = fromAddrs.getAddress();
                        if (email != null) {
                            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext,
                                    mAccount);
                            PersonalContactInfo user = personalContactDBManager.getContactByEmail(email,
                                    mAccount.getEmail());
                            if (user != null) {
                                ContactDetailActivity.showContactDetail(mContext, mAccount, user.getSd(), true);
                            } else {
                                ContactDetailActivity.showContactDetail(mContext, fromAddrs);
                            }
                        }
                    }
                    break;

                // Reverses the expansion made by a click or long press on the "others" item.
                case R.id.tv_hide:
                    singleFlowLayout.setVisibility(View.VISIBLE);
                    toFlowLayout.setVisibility(View.GONE);
                    ccFlowLayout.setVisibility(View.GONE);
                    tv_hide.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    };



    /**
     * Showing the list through here also resets it to the collapsed two-item layout.
     */
    public void showAttachment(boolean show) {
        isShowAttachment = show;
        refreshAttachmentBg();
    }

    /**
     * Runs when the bottom bar is tapped; it flips between the first two attachments and all of
     * them.
     */
    private void switchAttachmentShowAll() {
        isShowAllAttachment = !isShowAllAttachment;
        refreshAttachmentShowAll();
    }

    /**
     * With two children or fewer the bar is hidden and the children are not touched. With more,
     * the expanded layout shows every child, and the collapsed layout hides every child from index
     * 2 on and shows the hidden count. Example: 5 children collapsed hides indices 2, 3 and 4 and
     * shows "3".
     */
    private void refreshAttachmentShowAll() {

        if (mAttachmentView.getChildCount() <= 2) {
            mBottomAttachOpenBar.setVisibility(View.GONE);
        } else {
            mBottomAttachOpenBar.setVisibility(View.VISIBLE);
            if (isShowAllAttachment) {
                for (int i = 0; i < mAttachmentView.getChildCount(); i++) {
                    mAttachmentView.getChildAt(i).setVisibility(View.VISIBLE);
                }
                mAttachmentView.setVisibility(View.VISIBLE);
                mBottomAttachOpenBarImg.setImageResource(R.drawable.ic_attach_bottom_close);
                mBottomAttachOpenBarTitle.setText(R.string.thread_attachment_close_bottom);
                mBottomAttachOpenBarCount.setText("");
            } else {
                for (int i = 0; i < mAttachmentView.getChildCount(); i++) {
                    // Indices 0 and 1 stay as they were; only later items are hidden.
                    if (i > 1) {
                        mAttachmentView.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                mAttachmentView.setVisibility(View.VISIBLE);
                mBottomAttachOpenBarImg.setImageResource(R.drawable.ic_attach_bottom_open);
                mBottomAttachOpenBarTitle.setText(R.string.thread_attachment_open_bottom);
                mBottomAttachOpenBarCount.setText(String.valueOf(mAttachmentView.getChildCount() - 2));
            }
        }
        // The web view is redrawn as well, because the header's height change moves the content it
        // shows.
        invalidate();
        if (messageWebView != null) {
            messageWebView.invalidate();
        }
    }

    /**
     * Flips the whole attachment list between shown and hidden; showing it starts collapsed again.
     */
    private void switchAttachment() {
        isShowAttachment = !isShowAttachment;
        refreshAttachmentBg();
    }

    /**
     * When showing, the collapsed layout is rebuilt first and the container is then made visible;
     * when hiding, only the container's visibility changes, so the flags for a later show stay
     * intact.
     */
    private void refreshAttachmentBg() {
        if (isShowAttachment) {
            isShowAllAttachment = false;
            refreshAttachmentShowAll();
            mAttachmentView.setVisibility(View.VISIBLE);

        } else {
            mAttachmentView.setVisibility(View.GONE);
        }
        invalidate();
        if (messageWebView != null) {
            messageWebView.invalidate();
        }
    }

    /**
     * Swaps the divider line and the attachment container; showing the container also reapplies
     * the current isShowAttachment state.
     */
    public void showAttachmentBtn(boolean show) {
        if (show) {
            mAttachmentLine.setVisibility(View.GONE);
            mAttachmentViewContainer.setVisibility(View.VISIBLE);
            refreshAttachmentBg();
        } else {
            mAttachmentLine.setVisibility(View.VISIBLE);
            mAttachmentViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the bottom attachment bar registers this view as its click listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bottomAttachOpenBar:
                switchAttachmentShowAll();
                break;

            default:
                break;
        }

    }

    /**
     * Builds the header from a MessageReference's stored strings: the From, To and CC lists are
     * unfolded, decoded and unpacked into addresses, the time comes from ref.date, and the sender
     * text comes from the display helper. Unlike populate, this method does not set mMessage and
     * does not fall back to an HTTP sender field.
     */
    public void populateHeader(MessageReference ref, Account account) {

        Contacts contacts = null;
        // contacts stays null unless showContactName() is true, and that value is what
        // Address.revise receives.
        if (ThinkMailSDKManager.showContactName()) {
            contacts = mContacts;
        }

        Address[] fromAddrs = Address.unpack(MimeUtility.unfoldAndDecode(ref.fromList));
        Address[] toAddrs = Address.unpack(MimeUtility.unfoldAndDecode(ref.toList));
        Address[] ccAddrs = Address.unpack(MimeUtility.unfoldAndDecode(ref.ccList));
        Address[] from = Address.revise(fromAddrs, contacts);
        Address[] to = Address.revise(toAddrs, contacts);
        Address[] Cc = Address.revise(ccAddrs, contacts);
        if (mMessageHelper.toMe(account, fromAddrs)) {
            if (toAddrs.length > 0) {
                toAddrs[0].getAddress();
            } else if (ccAddrs.length > 0) {
                ccAddrs[0].getAddress();
            }
        } else {
            if (fromAddrs.length > 0) {
                fromAddrs[0].getAddress();
            }
        }
        // Must be set before buildAddressView below, which reads it for 139-server contact
        // lookups.
        mAccount = account;

        // Formats the date with day, time and year always shown and names abbreviated.
        String dateTime = DateUtils.formatDateTime(mContext, new Date(ref.date).getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);

        mTimeTextView.setText(dateTime);

        CharSequence displayName = mMessageHelper.getDisplayNameByEmail(mAccount, fromAddrs);

        Address.mergeArray(toAddrs, ccAddrs);
        ArrayList<Address> aList = new ArrayList<Address>();
        for (int i = 0; i < toAddrs.length; i++) {
            aList.add(toAddrs[i]);
        }
        ArrayList<Address> aList1 = new ArrayList<Address>();
        for (int i = 0; i < ccAddrs.length; i++) {
            aList1.add(ccAddrs[i]);
        }
        buildAddressView(aList, aList1);

        // An all-digit display name is handed, with mFromView, to LocalContactNameReplace so a
        // local contact name can fill the view; other names are set directly.
        if (MailContact.isNumeric(displayName.toString()) && fromAddrs.length > 0) {
            MailContact contact = new MailContact(null, fromAddrs[0].getAddress());
            contact.addTextView(mFromView);
            LocalContactNameReplace.getInstance().excute(contact);
            Log.d(TAG, "[contact]" + contact.getName());
        } else {
            mFromView.setText(displayName);
        }

        // The tag holds the first sender Address; with a null tag, clicks and long presses on the
        // sender do nothing.
        mFromView.setTag(fromAddrs != null && fromAddrs.length > 0 ? fromAddrs[0] : null);
        // The revised arrays, not the raw ones, are saved to the database.
        insertAddressToDb(from, to, Cc);

        setVisibility(View.VISIBLE);

        invalidate();
    }

    /**
     * Builds the header from a parsed Message; getters on the message may throw
     * MessagingException, which passes to the caller. When the message has no From header, an
     * HttpMimeMessage's HTTP sender string is parsed instead.
     */
    public void populate(final Message message, final Account account) throws MessagingException {

        Contacts contacts = null;
        if (ThinkMailSDKManager.showContactName()) {
            contacts = mContacts;
        }
        Address[] from = Address.revise(message.getFrom(), contacts);
        Address[] to = Address.revise(message.getRecipients(Message.RecipientType.TO), contacts);
        Address[] Cc = Address.revise(message.getRecipients(Message.RecipientType.CC), contacts);

        Address[] fromAddrs = message.getFrom();
        // fromAddrs 为空时，从 HttpMimeMessage 的发件人字段解析
        // fromaddrs 是一个数组,通过 fromaddrs[0].getAddress的到发件人邮箱地址。
        // fromaddrs[0].getPersonal() 得到的发件人的昵称
        if (fromAddrs.length == 0 && message instanceof LocalStore.HttpMimeMessage && !TextUtils.isEmpty(((LocalStore.HttpMimeMessage) message).getHttpFrom())) {
            String myfrom = ((LocalStore.HttpMimeMessage) message).getHttpFrom();
            myfrom = Address.revertHttpString(myfrom);
            myfrom = Address.revertHttpAddressQuato(myfrom);
            fromAddrs = Address.parseUnencoded(myfrom);
        }

        Address[] toAddrs = message.getRecipients(Message.RecipientType.TO);
        Address[] ccAddrs = message.getRecipients(Message.RecipientType.CC);

        message.isSet(Flag.FLAGGED);

        // Stored before buildAddressView so its contact lookups see this account.
        mMessage = message;
        mAccount = account;
        message.getSubject();
        String dateTime = DateUtils.formatDateTime(mContext, message.getSentDate().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
        

        mTimeTextView.setText(dateTime);
        CharSequence displayName = mMessageHelper.getDisplayNameByEmail(mAccount, fromAddrs);

        Address.mergeArray(toAddrs, ccAddrs);
        ArrayList<Address> toList = new ArrayList<Address>();
        for (int i = 0; i < toAddrs.length; i++) {
            toList.add(toAddrs[i]);
        }
        ArrayList<Address> ccList = new ArrayList<Address>();
        for (int i = 0; i < ccAddrs.length; i++) {
            ccList.add(ccAddrs[i]);
        }
        buildAddressView(toList, ccList);

        // An all-digit name with no sender address leaves the view empty.
        if (MailContact.isNumeric(displayName.toString())) {
            if (fromAddrs.length > 0) {
                MailContact contact = new MailContact(null, fromAddrs[0].getAddress());
                contact.addTextView(mFromView);
                LocalContactNameReplace.getInstance().excute(contact);
                Log.d(TAG, "[contact]" + contact.getName());
            }else {
                mFromView.setText("");
            }
        } else {
            String mfromAddr = fromAddrs[0].toString();
            mFromView.setText(displayName.toString().equalsIgnoreCase("null")?mfromAddr.substring(mfromAddr.indexOf("<") + 1 , mfromAddr.indexOf(">")):displayName);
        }
        // The same tag rule as in populateHeader applies, so the sender view's click and long
        // press use this Address.
        mFromView.setTag(fromAddrs != null && fromAddrs.length > 0 ? fromAddrs[0] : null);

        insertAddressToDb(from, to, Cc);

        setVisibility(View.VISIBLE);

        invalidate();
    }

    /**
     * Runs on an AsyncTask background thread. For every From, To and CC address it stamps the
     * account email (or "" when mAccount is null), inserts or updates the address, and records its
     * domain. mAccount is read when the task runs, not when the task is created.
     */
    private class SaveDbTask extends AsyncTask<Void, Void, Void> {

        Address[] from;

        Address[] to;

        Address[] cc;

        public SaveDbTask(Address[] from, Address[] to, Address[] cc) {
            this.from = from;
            this.to = to;
            this.cc = cc;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                AddressManager am = AddressManager.getInstance(getContext());
                DomainInfoCache domaininfo = new DomainInfoCache(getContext());
                if (am != null) {
                    for (int i = 0; i < from.length; i++) {
                        // This changes the Address objects passed in from populate or
                        // populateHeader, not copies of them.
                        from[i].setHostMail(mAccount == null ? "" : mAccount.getEmail());
                        am.insertOrUpdateAddress(from[i]);
                        // A failure while recording one domain is caught here, so the loop moves
                        // on to the next address.
                        try {
                            String email = from[i].getAddress();
                            int pos = email.indexOf("@");

                            if (pos != -1) {
                                email = email.substring(pos);
                                if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null")) {
                                    domaininfo.insert(email);
                                }
                            }
                        } catch (Exception e) {

                        }

                    }

                    // The To and CC loops repeat the From loop's steps for their own arrays.
                    for (int i = 0; i < to.length; i++) {

                        to[i].setHostMail(mAccount == null ? "" : mAccount.getEmail());
                        am.insertOrUpdateAddress(to[i]);
                        try {
                            String email = to[i].getAddress();
                            int pos = email.indexOf("@");

                            if (pos != -1) {
                                email = email.substring(pos);
                                if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null")) {
                                    domaininfo.insert(email);
                                }
                            }
                        } catch (Exception e) {

                        }

                    }

                    for (int i = 0; i < cc.length; i++) {

                        cc[i].setHostMail(mAccount == null ? "" : mAccount.getEmail());
                        am.insertOrUpdateAddress(cc[i]);
                        try {
                            String email = cc[i].getAddress();
                            int pos = email.indexOf("@");

                            if (pos != -1) {
                                email = email.substring(pos);
                                if (email != null && !email.equalsIgnoreCase("") && !email.equalsIgnoreCase("null")) {
                                    domaininfo.insert(email);
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Starts a new task per call; AsyncTask.execute must be called on the UI thread.
     */
    private void insertAddressToDb(Address[] from, Address[] to, Address[] cc) {
        new SaveDbTask(from, to, cc).execute();

    }

    /**
     * One label and value pair for a single occurrence of a header.
     */
    private static class HeaderEntry {
        public String label;

        public String value;

        public HeaderEntry(String label, String value) {
            super();
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Registers the body web view so attachment changes can invalidate it.
     */
    public void setMessageWevView(WebView webView) {
        messageWebView = webView;
    }

    /**
     * Header names are deduplicated in their first-seen order, and each value of a repeated header
     * becomes its own entry; example: two Received headers give one name in the set and two
     * entries in the list.
     */
    private List<HeaderEntry> getAdditionalHeaders(Message message) throws MessagingException {

        List<HeaderEntry> additionalHeaders = new LinkedList<HeaderEntry>();

        Set<String> headerNames = new LinkedHashSet<String>(message.getHeaderNames());

        for (String headerName : headerNames) {
            String[] headerValues = message.getHeader(headerName);
            for (String headerValue : headerValues) {
                HeaderEntry headerEntry = new HeaderEntry(headerName, headerValue);
                additionalHeaders.add(headerEntry);
            }
        }

        return additionalHeaders;
    }

    /**
     * Builds one line per entry, with a bold "label: " followed by the unfolded and decoded value;
     * the first flag keeps a newline from appearing before the first line.
     */
    private void populateAdditionalHeadersView(List<HeaderEntry> additionalHeaders) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        boolean first = true;

        for (HeaderEntry additionalHeader : additionalHeaders) {
            if (!first) {
                sb.append("\n");
            } else {
                first = false;
            }

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            SpannableString label = new SpannableString(additionalHeader.label + ": ");
            // The bold span covers the label and its ": " separator.
            label.setSpan(boldSpan, 0, label.length(), 0);
            sb.append(label);
            sb.append(MimeUtility.unfoldAndDecode(additionalHeader.value));
        }
    }

    /**
     * Wraps the parent's state; additionalHeadersVisible is left at its default false.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState savedState = new SavedState(superState);
        return savedState;
    }

    /**
     * State that is not a SavedState goes straight to the parent; otherwise the parent gets only
     * its unwrapped state, as the BaseSavedState pattern requires.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        mSavedState = savedState;
    }

    /**
     * Adds one boolean after the parent's data, written as an int, 1 or 0.
     */
    static class SavedState extends BaseSavedState {
        boolean additionalHeadersVisible;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read after super(in) has consumed the parent's fields, in the same order
            // writeToParcel wrote them.
            additionalHeadersVisible = (in.readInt() != 0);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt((additionalHeadersVisible) ? 1 : 0);
        }

        /**
         * The framework uses this creator to rebuild the state from a Parcel when the view's state
         * is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    /**
     * Forwards to the registered listener; if none is set, nothing happens.
     */
    public void layoutChanged() {
        if (mOnLayoutChangedListener != null) {
            mOnLayoutChangedListener.onLayoutChanged();
        }
    }

    public void hideSubjectLine() {
    }

    /**
     * Callback through which a caller is told the header layout changed; it fires only through
     * layoutChanged.
     */
    public interface OnLayoutChangedListener {
        public void onLayoutChanged();
    }

}
