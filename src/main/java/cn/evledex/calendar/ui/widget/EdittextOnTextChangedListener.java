/*
 * Finishes an attendee entry when the field's text ends in a newline or space. Valid, non-owner
 * text becomes an Attendees entry via addButton, and the field is cleared. Rejection takes two
 * steps: onTextChanged records where the change began and sets illegal, then afterTextChanged
 * deletes from that position to the end and clears the flag.
 */
package cn.evledex.calendar.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.util.AttendeesUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

public class EdittextOnTextChangedListener implements TextWatcher {
	public ComposeRelativeLayout layout;
	public boolean illegal = false;
	public int st;

	public EdittextOnTextChangedListener(ComposeRelativeLayout layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (illegal) {// 不合法地址时，清除改EdiText的内容
			// Example: typing a space after invalid "abc" at index 3 records st = 3, and this
			// deletes "abc " from 3 to 4, leaving "abc".
			s.delete(st, s.toString().length());
			illegal = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		str = StringUtil.getProcessedMobile(str);

		// The whole text is tested, so the separator only counts when it is the last character.
		if (str.endsWith("\n")|| str.endsWith(" ")) {
			if (StringUtil.isEmail(str.trim()) || StringUtil.isChinaMobileNumber(str.trim())) {
				
				String owerFiflter = CalendarSDK.getInstance(layout.getContext()).getCalAccount().getFiflter();				  
				if (!(StringUtil.isNullOrEmpty(owerFiflter))&& owerFiflter.contains(str.trim())) {//避免将组织者信息添加到参与人
					//将删除EditText中添加的组织着信息
					st = start;
					illegal = true;
					ToastUtils.showToast(this.layout.getContext(), PackageUtil.getIdentifierString(layout.getContext(), "cx_tips_attendees_self"));
				}else {
					// 增加参与人
					Attendees attendees = new Attendees();
					String receivedValue = str.trim();
					attendees.setInviterUin(receivedValue);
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
					layout.addButton(attendees, false);
					// setText("") runs this watcher again with empty text, which has no trailing
					// separator and so changes nothing.
					layout.editText.setText(""); // 将edittext 内容清空
				}

			} else {
				// 将删除EditText中添加的错误邮箱元素
				st = start;
				illegal = true;
				ToastUtils.showToast(this.layout.getContext(), PackageUtil
						.getIdentifierString(layout.getContext(),
								"cx_tips_attendees_edit"));
			}

		}
	}

}
