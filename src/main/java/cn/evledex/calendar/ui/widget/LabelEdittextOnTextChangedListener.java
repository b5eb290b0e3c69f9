/*
 * Watches the attendee input field and, once its text ends in a newline or a space, turns the
 * trimmed entry into an Attendees record, adds it to the layout as a button and clears the field.
 * An entry found in the account's getFiflter string shows a toast instead. In that case
 * onTextChanged stores the change start in st and sets illegal, and afterTextChanged, which runs
 * after onTextChanged for the same edit, deletes the text from st to the end and clears the flag.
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

/**
 * 邮箱输入时监听
 */
public class LabelEdittextOnTextChangedListener implements TextWatcher {

	public ComposeRelativeLayout layout;
	/**
	 * Start offset of a rejected change, kept for afterTextChanged to cut from.
	 */
	public int st;
	/**
	 * Set by onTextChanged and cleared by afterTextChanged, so a deletion happens at most once per
	 * rejected edit.
	 */
	public boolean illegal = false;

	public LabelEdittextOnTextChangedListener(ComposeRelativeLayout layout) {
		this.layout = layout;
	}

	/**
	 * @param s
	 *            输入框中改变后的字符串信息
	 * @param start
	 *            改变部分的起始位置
	 * @param before
	 *            被替换的原文本长度
	 * @param count
	 *            新输入的文本长度
	 */
	// 正在输入状态下的回调方法
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		str = StringUtil.getProcessedMobile(str);
		// Only a trailing newline or space commits an entry; any other keystroke leaves the text
		// as it is.
		if (str.endsWith("\n") || str.endsWith(" ")) {
			//对特殊过滤处理
			String filters = CalendarSDK.getInstance(layout.getContext()).getCalAccount().getFiflter();
			if(!StringUtil.isNullOrEmpty(filters) && filters.contains(str.trim())){
				// The rejected text is not removed here because Android forbids changing s inside
				// onTextChanged, so the removal waits for afterTextChanged.
				st = start;
				illegal = true;
				ToastUtils.showToast(layout.getContext(), PackageUtil.getIdentifierString(layout.getContext(), "cx_tips_attendees_self"));
				return;
			}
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
			}else if (StringUtil.isChinaMobileNumber(receivedValue)){
				String e = AttendeesUtil.fmtUinTo139EmailAddress(receivedValue);
				attendees.setRecEmail(e);
				attendees.setRecMobile(receivedValue);
			}
			//其他邮箱，显示uin
			layout.addButton(attendees, false);
			layout.editText.setText("");
		}
	}

	/**
	 * @param s
	 *            输入框中变化后的 Editable
	 */
	public void afterTextChanged(Editable s) {

        if (illegal) {
            // Deleting from st to the end drops the rejected entry together with its trailing
            // separator.
            s.delete(st, s.toString().length());
            illegal = false;
        }
	}

	/**
	 * @param s
	 *            输入框中改变前的字符串信息
	 * @param start
	 *            将要改变部分的起始位置
	 * @param count
	 *            将被替换的文本长度
	 * @param after
	 *            替换后新文本的长度
	 */
	// 编辑框的内容改变前的回调方法
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
}
