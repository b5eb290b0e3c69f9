/*
 * Adds the field's text as an attendee when Enter is pressed in the view it listens to. Text that
 * is empty does nothing. A valid email or mobile number that the account's filter string does not
 * contain becomes an Attendees entry through addButton, and the field is cleared. Invalid or
 * owner-matching text only shows a toast and stays in place. onKey always returns false.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

public class EdittextOnkeyListener implements View.OnKeyListener {
	public int mEnterClickCount = 0;
	public ComposeRelativeLayout myRelativeLayout;
	public Context context;

	public EdittextOnkeyListener(ComposeRelativeLayout myRelativeLayout, Context context) {
		super();
		this.myRelativeLayout = myRelativeLayout;
		this.context = context;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Taken from the layout's editText, not from the view the key event came from; it is
		// trimmed only when it is checked.
		String st = myRelativeLayout.editText.getEditableText().toString();
		st = StringUtil.getProcessedMobile(st);

		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 如果回车键被按下
			if (st != null && !"".equals(st)) {
				if (StringUtil.isEmail(st.trim())
						|| StringUtil.isChinaMobileNumber(st.trim())) {

					String owerFiflter = CalendarSDK.getInstance(context).getCalAccount().getFiflter();				  
					if (!(StringUtil.isNullOrEmpty(owerFiflter))&& owerFiflter.contains(st.trim())) {//避免将组织者信息添加到参与人
						// The owner's own address or number is refused with a toast and left in
						// the field.
						ToastUtils.showToast(this.context,PackageUtil.getIdentifierString(context, "cx_tips_attendees_self"));
					} else {

						Attendees attendees = new Attendees();
						String receivedValue = st.trim();
						attendees.setInviterUin(receivedValue);
						if (StringUtil.isEmail(receivedValue)) {
							attendees.setRecEmail(receivedValue);
							String pre = StringUtil.getEmailPrefix(receivedValue);
							String mobile = StringUtil.getProcessedMobile(pre);
							if (StringUtil.isChinaMobileNumber(mobile)) {
								attendees.setRecMobile(mobile);
							}
						} else if (StringUtil
								.isChinaMobileNumber(receivedValue)) {
							attendees.setRecEmail(AttendeesUtil
									.fmtUinTo139EmailAddress(receivedValue));
							attendees.setRecMobile(receivedValue);
						}
						myRelativeLayout.editText.setText(""); // 将edittext 内容清空
						myRelativeLayout.addButton(attendees, false);
					}

				} else {
					ToastUtils.showToast(this.context, PackageUtil
							.getIdentifierString(context,
									"cx_tips_attendees_edit"));
				}
			}

		}
		// Returning false leaves the event unconsumed, so the view's own key handling still runs.
		return false;
	}

}
