/*
 * Focus listener for the address field of a ComposeRelativeLayout that, on focus loss, turns any
 * non-empty text the account's filter string does not contain into an attendee, with no
 * email-or-mobile check first. Text the filter contains shows a toast and records the view in
 * editText_illegal. The next focus gain on another view it listens to sends focus back there and
 * makes that view unfocusable in touch mode.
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

/**
 * 邮箱编辑框的焦点监听器
 * 
 */
public class LabelEdittextOnFocusChangeListener implements View.OnFocusChangeListener {
	public ComposeRelativeLayout myRelativeLayout;
	public EditText editText_illegal = null;
	public Context context;

	public LabelEdittextOnFocusChangeListener(ComposeRelativeLayout myRelativeLayout, Context context) {
		super();
		this.myRelativeLayout = myRelativeLayout;
		this.context = context;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The layout's editText is read instead of the view argument, after trimming and
		// getProcessedMobile.
		String st = myRelativeLayout.editText.getText().toString().trim();
		st = StringUtil.getProcessedMobile(st);

		if (hasFocus) { // 焦点获得时处理合法的地址上不可编辑的内容
			if (this.editText_illegal != null) {
				if (view != this.editText_illegal) {
					this.editText_illegal.requestFocus();
					this.editText_illegal = null;
					view.clearFocus();
					view.setFocusableInTouchMode(false);
				}
			}
		} else {
			if (st != null && !"".equals(st)) {
				String owerFiflter = CalendarSDK.getInstance(context).getCalAccount().getFiflter();				  
				// Substring match: any text contained in the owner's filter string is refused.
				if (!(StringUtil.isNullOrEmpty(owerFiflter))&& owerFiflter.contains(st.trim())) {//避免将组织者信息添加到参与人
					((EditText) view).setSelectAllOnFocus(false);
					editText_illegal = (EditText) view;
					ToastUtils.showToast(this.context,PackageUtil.getIdentifierString(context, "cx_tips_attendees_self"));
				} else {
					Attendees attendees = new Attendees();
					String receivedValue = st.trim();
					attendees.setInviterUin(receivedValue);
					// Only an address passing is139Email is stored as an email, with its prefix
					// also stored when that prefix is a mobile number. A mobile number gets a
					// derived address. Any other text yields an attendee carrying only the inviter
					// value.
					if (StringUtil.is139Email(receivedValue)) {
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
					// Cleared before addButton, so the accepted text leaves the input field.
					myRelativeLayout.editText.setText(""); 			// 将edittext 内容清空
					myRelativeLayout.addButton(attendees, false);
				}
			}
		}
	}

}
