/*
 * Handles the Enter key-down in the attendee field with the same conversion as the text watcher: a
 * non-empty entry becomes an Attendees record, with a 139 email and mobile number set where they
 * apply, and is added to the layout as a button. An entry contained in the account's getFiflter
 * string shows a toast and leaves the text as it is. Every branch returns false, so the key event
 * is never consumed and continues to normal handling.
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

public class LabelEdittextOnkeyListener implements View.OnKeyListener {
	public ComposeRelativeLayout myRelativeLayout;
	public int mEnterClickCount = 0;
	public Context context;

	public LabelEdittextOnkeyListener(ComposeRelativeLayout myRelativeLayout,
			Context context) {
		super();
		this.myRelativeLayout = myRelativeLayout;
		this.context = context;
	}

	public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {

		// The text is read and processed on every key event, before the check for Enter and
		// key-down.
		String str = myRelativeLayout.editText.getEditableText().toString();
		str = StringUtil.getProcessedMobile(str);
		
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			
			// An empty field makes Enter do nothing here.
			if (str == null || "".equals(str)) {
				return false;
			}
			String filters = CalendarSDK.getInstance(context).getCalAccount().getFiflter();
			// Matching is a substring test on the whole filter string, as in the text watcher.
			if(!StringUtil.isNullOrEmpty(filters) && filters.contains(str.trim())){
				ToastUtils.showToast(context, PackageUtil.getIdentifierString(context, "cx_tips_attendees_self"));
				return false;
			} 
			else{
				Attendees attendees = new Attendees();
				String receivedValue = str.trim();
				attendees.setInviterUin(receivedValue);
				//是139邮箱,显示139邮箱，有手机号显示手机号
				if(StringUtil.is139Email(receivedValue)){
					attendees.setRecEmail(receivedValue);
					String p = StringUtil.getProcessedMobile(StringUtil.getEmailPrefix(receivedValue));
					if(StringUtil.isChinaMobileNumber(p)){
						attendees.setRecMobile(p);
					}
				}else 
					if (StringUtil.isChinaMobileNumber(receivedValue)){
					String e = AttendeesUtil.fmtUinTo139EmailAddress(receivedValue);
					attendees.setRecEmail(e);
					attendees.setRecMobile(receivedValue);
				}
				//其他邮箱，显示uin
				myRelativeLayout.editText.setText("");
				myRelativeLayout.addButton(attendees, false);
				return false;
			}
		}
		return false;
	}
}
