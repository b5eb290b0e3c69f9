/*
 * Inflates the date dialog layout into itself, looks up its title, remind checkbox and three
 * buttons, and colors them from the current calendar theme. The title background takes the theme's
 * main color, and the checkbox and buttons take the dialog button text color. setCalendar only
 * stores a Calendar. Each time the window turns visible, the stored calendar is handed to
 * onDateChanged, which is empty here and can be overridden.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.library.util.PackageUtil;

import java.util.Calendar;

public class CustomDateTimeView extends LinearLayout implements CalThemeManager.ICalThemeChanged {

	protected TextView mTitle;
	protected CheckBox mCheckBox;
	protected Button mBtnOk;
	protected Button mBtnCancelTask;
	protected Button mBtnMarkTask;

	private Context mContext;
	private Resources mRes;

	private Calendar mTempCalendar;

	public CustomDateTimeView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();
		LayoutInflater.from(context).inflate(
				PackageUtil.getIdentifierLayout(mContext, "cx_date_dialog_layout"), this);
		// Must follow the inflate because findViewById searches the inflated children. It also
		// applies the theme once at creation.
		ensureUi();
	}

	public CustomDateTimeView(Context context) {
		this(context, null);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Fires on every return to visibility, so the same stored calendar is passed again each
		// time. A null calendar is skipped.
		if (visibility == View.VISIBLE && mTempCalendar != null) {
			onDateChanged(mTempCalendar);
		}
	}

	public void setCalendar(Calendar c)
	{
		mTempCalendar = c;
	}

	public void onDateChanged(Calendar calendar) {

	}

	@Override
	public void onCalThemeChange() {
		CalThemeManager mgr = CalThemeManager
				.getInstance(mContext);
		CalThemeManager.CalThemeResource calThemeResource = mgr
				.getCalThemeResource();
		mTitle.setBackgroundResource(calThemeResource
				.getMainColorId());

		int color = mRes.getColor(
				calThemeResource.getDialogBtnTextColorId());
		mCheckBox.setTextColor(color);
		mBtnOk.setTextColor(color);
		mBtnCancelTask.setTextColor(color);
		mBtnMarkTask.setTextColor(color);
	}

	private void ensureUi() {
		mTitle = (TextView) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_title"));
		mCheckBox = (CheckBox) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_cb_remind"));
		mBtnOk = (Button) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_btn_ok"));
		mBtnCancelTask = (Button) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_btn_cancel_task"));
		mBtnMarkTask = (Button) findViewById(PackageUtil
				.getIdentifierId(mContext, "cx_btn_mark_complete"));
		onCalThemeChange();
	}

	/**
	 * Only valid after construction, which looks up mTitle.
	 */
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}
}
