/*
 * Turns the text of a ComposeRelativeLayout's input field into an attendee when a view it listens
 * to loses focus. The trimmed text, passed through getProcessedMobile, must be an email address or
 * a mobile number that the account's filter string does not contain; it is then added through
 * addButton and the field is cleared. Invalid or owner-matching text leaves a toast and records
 * the view in editText_illegal, so the next focus gain on another view pulls focus back to it.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

public class EdittextOnFocusChangeListener implements View.OnFocusChangeListener {
	public ComposeRelativeLayout myRelativeLayout;
	/**
	 * Non-null while a field holds rejected text; cleared once a valid entry is accepted or focus
	 * has been pulled back.
	 */
	public EditText editText_illegal = null;
	public Context context;

	public EdittextOnFocusChangeListener(ComposeRelativeLayout myRelativeLayout, Context context) {
		super();
		this.myRelativeLayout = myRelativeLayout;
		this.context = context;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Reads the layout's editText rather than the view passed in, so every view sharing this
		// listener checks that one field.
		String st = myRelativeLayout.editText.getText().toString().trim();
		st = StringUtil.getProcessedMobile(st);

		if (hasFocus) { // 焦点获得时处理合法的地址上不可编辑的内容
			if (this.editText_illegal != null) {
				// Focus goes back to the rejected field, and the newly focused view is cleared and
				// made unfocusable in touch mode so it cannot take focus again by touch.
				if (view != this.editText_illegal) {
					this.editText_illegal.requestFocus();
					this.editText_illegal = null;
					view.clearFocus();
					view.setFocusableInTouchMode(false);
				}
			}
		} else {
			// Empty text on focus loss does nothing.
			if (st != null && !"".equals(st)) {
				if (StringUtil.isEmail(st.trim())|| StringUtil.isChinaMobileNumber(st.trim())) {
					String owerFiflter = CalendarSDK.getInstance(context).getCalAccount().getFiflter();					
					// This is a substring check, so any entry contained anywhere in the owner's
					// filter string is refused.
					if (!(StringUtil.isNullOrEmpty(owerFiflter))&& owerFiflter.contains(st.trim())) {//避免将组织者信息添加到参与人
						((EditText) view).setSelectAllOnFocus(false);
						editText_illegal = (EditText) view;
						ToastUtils.showToast(this.context,PackageUtil.getIdentifierString(context, "cx_tips_attendees_self"));
					} else {
						Attendees attendees = new Attendees();
						String receivedValue = st.trim();
						attendees.setInviterUin(receivedValue);
						// An email whose prefix is a mobile number also records that number; a
						// bare mobile number gets a derived email address.
						if (StringUtil.isEmail(receivedValue)) {
							attendees.setRecEmail(receivedValue);
							String pre = StringUtil.getEmailPrefix(receivedValue);
							String mobile = StringUtil.getProcessedMobile(pre);
							if (StringUtil.isChinaMobileNumber(mobile)) {
								attendees.setRecMobile(mobile);
							}
						} else if (StringUtil.isChinaMobileNumber(receivedValue)) {
							attendees.setRecEmail(AttendeesUtil.fmtUinTo139EmailAddress(receivedValue));
							attendees.setRecMobile(receivedValue);
						}

						if (this.editText_illegal != null) {
							this.editText_illegal = null;
						}
						// The field is cleared before addButton, so the accepted text does not
						// stay in the input.
						myRelativeLayout.editText.setText(""); // 将edittext 内容清空
						myRelativeLayout.addButton(attendees, false);
					}
				} else {
					((EditText) view).setSelectAllOnFocus(false);
					editText_illegal = (EditText) view;
					ToastUtils.showToast(this.context, PackageUtil.getIdentifierString(context, "cx_tips_attendees_edit"));
				}
			}
		}
	}

}
