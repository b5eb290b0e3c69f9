/*
 * Fills, positions and runs the contact-detail card that a recipient chip shows in a popup. Views
 * are looked up once when the layout is inflated. The owning chip then calls bindData with its
 * contact and PopupWindow, and updateOffset with its window position. The button handlers read
 * that bound contact. One button opens the system insert-or-edit contact screen, one opens the
 * in-app personal contact screen for the account matching the address, and one copies name and
 * address to the clipboard.
 */
package com.evledex.thinkmail.ui.view.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.ClipboardManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.util.ActionbarUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

public class MailAddressItemInfoLayout extends RelativeLayout implements View.OnClickListener {

	private View contactLayout;
	private ImageView close_img;
	private TextView text;
	private ImageView mTriangleImg;
	private TextView mNameText;
	private TextView mEmailText;
	private TextView mPhoneText;
	private LinearLayout mPhoneLayout;
	private Button mSaveBtn;
	private Button mSavePersonalBtn;
	private Button mCopyAddrBtn;
	private ClipboardManager mClipboardManager;
	private MailContact contact;
	private PopupWindow mPopupWindow;

	public MailAddressItemInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Every id looked up here must exist in the inflated layout, because the three buttons get
		// their click listener immediately and the other views are used unchecked later.
		contactLayout = findViewById(R.id.contact_layout);
		close_img = (ImageView) findViewById(R.id.close_img);
		text = (TextView) findViewById(R.id.text);
		mTriangleImg = (ImageView)findViewById(R.id.triangle_img);
		mNameText = (TextView)findViewById(R.id.name_text);
		mEmailText = (TextView)findViewById(R.id.email_text);
		mPhoneLayout = (LinearLayout)findViewById(R.id.phone_layout);
		mPhoneText = (TextView)findViewById(R.id.phone_text);
		mSaveBtn = (Button)findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		mSavePersonalBtn = (Button)findViewById(R.id.save_personal_btn);
		mSavePersonalBtn.setOnClickListener(this);
		mCopyAddrBtn = (Button)findViewById(R.id.copy_addr_btn);
		mCopyAddrBtn.setOnClickListener(this);
	}
	
	/**
	 * Returns the close image view, not the card; the chip attaches a handler to it that dismisses
	 * the popup and deletes that recipient.
	 */
	public View getContactLayout() {
		return close_img;
	}
	
	/**
	 * The triangle goes under the chip's horizontal centre, for example x=40 and width=100 give
	 * leftMargin 90. The card's top is the chip's window y minus the action bar and status bar
	 * heights, because the popup is dropped below the action bar. For example, y=300 with 48 and
	 * 24 pixel bars gives topMargin 228.
	 */
	public void updateOffset(int x, int y, int width, int height){
		RelativeLayout.LayoutParams params = (LayoutParams) mTriangleImg.getLayoutParams();
		params.leftMargin = width/2+x;
		mTriangleImg.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = (LayoutParams) contactLayout.getLayoutParams();
		// This cast requires the view's context to be an Activity.
		params2.topMargin = (int) (y - getResources().getDimension(R.dimen.actionbar_height)- ActionbarUtil.getStatusBarHeight((Activity)getContext()));
		params2.leftMargin = x;
		contactLayout.setLayoutParams(params2);
	}
	/**
	 * Must run before any button is clicked, since onClick reads the stored contact and popup. The
	 * name fills both the header text and the name row, and the phone row is hidden when the phone
	 * is null or empty.
	 */
	public void bindData(MailContact contact, PopupWindow popupWindow){
		this.contact = contact;
		this.mPopupWindow = popupWindow;
		
		text.setText(contact.getName());
		mNameText.setText(contact.getName());
		mEmailText.setText(contact.getAddress());
		
		if (!TextUtils.isEmpty(contact.getPhone())) {
			mPhoneLayout.setVisibility(View.VISIBLE);
			mPhoneText.setText(contact.getPhone());
		}else {
			mPhoneLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// The email is prefilled as a work address, and the phone as a work mobile only when
			// one is present. The contacts app then lets the user add a new entry or edit an
			// existing one.
			Intent intentInsertEdit = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intentInsertEdit.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			intentInsertEdit.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getAddress());
			intentInsertEdit.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, CommonDataKinds.Email.TYPE_WORK);
			if (!TextUtils.isEmpty(contact.getPhone())) {
				intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
				intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, CommonDataKinds.Phone.TYPE_WORK_MOBILE);
			}
			getContext().startActivity(intentInsertEdit);
			break;
		case R.id.save_personal_btn:
			if (contact!=null) {
				// The account is chosen by the contact's address and passed, with the name and
				// address, to the personal contact screen.
				Account mAccount = LibCommon.getAccount(getContext(), contact.getAddress());
				ContactUserActivity.actionShowContactUserToPersonalActivity(getContext(),mAccount, contact.getName(), contact.getAddress());
			}else {
				UICommon.showShortToast(TipType.info, "获取当前邮箱失败", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.copy_addr_btn:
			// Only copying closes the popup; both save actions leave it open behind the screen
			// they launch.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			mClipboardManager = ClipboardManager.getInstance(getContext());
			mClipboardManager.setText(contact.getName(), contact.getAddress());
			UICommon.showShortToast(TipType.info, "复制成功", Toast.LENGTH_SHORT);
			break;

		default:
			break;
		}
	}
	
	
}
