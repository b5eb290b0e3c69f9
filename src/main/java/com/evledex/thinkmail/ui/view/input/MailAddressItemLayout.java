/*
 * Shows one recipient chip in a mail address input. It reports clicks and delete-key presses to a
 * listener, and when a valid contact is clicked it opens a full-screen detail popup. setContact
 * must run before any click, because the click and popup code read the stored contact. setContact
 * also normalises the name through getRealName. The popup is built lazily once, then rebound to
 * the current contact and repositioned each time it is shown.
 */
package com.evledex.thinkmail.ui.view.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.ActionbarUtil;

public class MailAddressItemLayout extends RelativeLayout implements View.OnClickListener, View.OnKeyListener {

	public static String TAG = "MailAddressItemLayout";
	private TextView mText;
	private MailContact mContact;
	private OnAddressItemChangeListener listener;
	private PopupWindow mPopupWindow;

	public MailAddressItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mText = (TextView) findViewById(R.id.text);
		// The chip handles its own clicks and keys; key events only reach it while it has focus.
		setOnClickListener(this);
		setOnKeyListener(this);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	@Override
	public void onClick(View v) {
		// The listener hears of every click, but only valid contacts open the popup.
		if (listener != null) {
			listener.clickAddressItem(this);
		}
		if (mContact.isValid()) {
			showPopupWindow();
		}
	}
	
	private void showPopupWindow() {
		// Built once and reused. It is full screen and focusable, and tapping its root view
		// dismisses it, so touches outside the card close it. The background drawable lets outside
		// touches and back presses dismiss it.
		if (mPopupWindow == null) {
			View view = View.inflate(getContext(), R.layout.mail_address_item_info_layout, null);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			mPopupWindow = new PopupWindow(view, -1, -1, true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
		}
		
		// The inflated root must be a MailAddressItemInfoLayout for this cast. The close handler
		// is set again on each show so that it deletes this chip.
		MailAddressItemInfoLayout contentView = (MailAddressItemInfoLayout) mPopupWindow.getContentView();
		contentView.bindData(mContact,mPopupWindow);
		contentView.getContactLayout().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				if (listener != null) {
					listener.delAddressItem(MailAddressItemLayout.this);
				}
			}
		});
		
		// Window coordinates, unlike screen coordinates, let updateOffset subtract just the bar
		// heights to place the card over this chip.
		int[] location = new int[2];
		//以下方法适应拥有自定义的ActionBar
		getLocationInWindow(location);
		contentView.updateOffset(location[0], location[1],getWidth(),getHeight());
		
		// The anchor is searched for first by id, then through ActionbarUtil. If the context is
		// not an Activity or neither search finds it, no popup is shown.
		View mActionBarContainer = null;
		if (getContext() instanceof Activity) {
			Activity activity=(Activity) getContext();
			mActionBarContainer = activity.findViewById(R.id.abs__action_bar_container);
			if (mActionBarContainer == null) {
				mActionBarContainer = ActionbarUtil.findActionBarContainer(activity);
			}
		}
		if (mActionBarContainer != null) {
			mPopupWindow.showAsDropDown(mActionBarContainer);
		}
	}

	@Override
	public boolean onKey(View v, int keyIndex, KeyEvent e) {
		// Only key-up of the delete key deletes, so one press removes one chip; returning true
		// consumes it, while other keys pass on.
		if (e.getAction() == KeyEvent.ACTION_UP && keyIndex == KeyEvent.KEYCODE_DEL && listener != null) {
			listener.delAddressItem(this);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 给子view设置ContactData
	 * 
	 * @param mContact
	 */
	public void setContact(MailContact mContact) {
		// The cleaned name is written back into the contact, so every later read and the chip text
		// see it. The text view is handed to the contact before the local name replacer runs.
		this.mContact = mContact;
		String Name = mContact.getName();
		mContact.getPhone();
		Log.d(TAG, "Name:" + getRealName(Name));
		mContact.setName(getRealName(Name));
		mContact.addTextView(mText);
		mText.setText(mContact.getName());

		//启动联系人名替换器
		LocalContactNameReplace.getInstance().excute(mContact);
		// Only valid contacts are recoloured here. Blue and purple themes get their own selector,
		// any other theme gets the unvalid_contact selector, and invalid contacts keep the
		// layout's colour.
		if (mContact.isValid()) {
			if (Common.THEME_COLOR == R.style.theme_blue) {
				mText.setTextColor(getResources().getColor(R.color.valid_contact_text_color_selector));
			}else if (Common.THEME_COLOR == R.style.theme_purple) {
				mText.setTextColor(getResources().getColor(R.color.valid_contact_text_color_selector_purple));
			} else {
				mText.setTextColor(getResources().getColor(R.color.unvalid_contact_text_color_selector));
			}
		}
	}

	/**
	 * 获取用户输入的真正的用户名
	 * 
	 * @param user
	 */
	public String getRealName(String user) {

		String name = null;
		String address = null;
		if (user == null || user.trim().equals("")) {
			name = "unknow";
		} else {
			if (user != null) {
				Rfc822Token[] nameAddress = Rfc822Tokenizer.tokenize(user);
				name = nameAddress[0].getName();
				address = nameAddress[0].getAddress();
			}

			if (name == null) {
				String[] addressUnits = address.split("@", 2);
				if (addressUnits != null&&addressUnits.length>1) {
					name = addressUnits[0];
				}
			}
			if (TextUtils.isEmpty(name)) {
				name = address;
			}
		}
		return name;
	}

	public MailContact getContact() {
		return mContact;
	}

	/**
	 * delAddressItem is called both from the delete key and from the popup's close image, and
	 * clickAddressItem on every chip click.
	 */
	public interface OnAddressItemChangeListener {

		void delAddressItem(MailAddressItemLayout addressItem);

		void clickAddressItem(MailAddressItemLayout addressItem);
	}

	public void setOnAddressItemDelListener(OnAddressItemChangeListener listener) {
		this.listener = listener;
	}

}
