/*
 * Builds three kinds of dialog, finding every layout, view id and string by name through
 * PackageUtil. creataAlertDialog only configures a DialogCommon and leaves showing it to the
 * caller. creataDatePickerDialog writes each picker change back into the caller's Calendar, so the
 * positive-button listener reads the chosen date from that same object. showDateDialog shows at
 * once a title-less dialog that hosts a CustomDateTimeView around a DateTimePicker, both bound to
 * one Calendar. Its OK button calls the caller's listener with BUTTON_POSITIVE and then closes the
 * dialog.
 */
package cn.evledex.calendar.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import cn.evledex.calendar.ui.widget.CustomDateTimeView;
import cn.evledex.calendar.ui.widget.DateTimePicker;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.ui.widget.dialog.DialogCommon;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.PackageUtil;

import java.util.Calendar;

/**
 * Dialog工具类
 */
public class DialogUtils {
	
	/**
	 * Fraction of the screen width that showDateDialog gives its window; a 1080-pixel-wide screen
	 * gives (int)(1080 * 0.85) = 918 pixels.
	 */
	private static final float WIDTH_RATE = 0.85F;
	
	/**
	 * leftMidBtnStr sets only the left button; no middle button text is set here.
	 */
	public static Dialog creataAlertDialog(Context context, String title, String message,
			String rightBtnStr, String leftMidBtnStr,
			DialogButtonClickListener buttonClickListener) {
		DialogCommon dialog = new DialogCommon(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonText(leftMidBtnStr);
		dialog.setRightButtonText(rightBtnStr);
		dialog.setOnDialogButtonClickListener(buttonClickListener);

		return dialog;
	}
	
	// 设置日期Dialog
	@SuppressLint("NewApi")
	public static AlertDialog creataDatePickerDialog(Context context,final Calendar selectedCalendar, DialogInterface.OnClickListener pickerSettingListener) {
		// The fields are read before the listener is installed, so the picker opens on the
		// calendar's date; Calendar.MONTH is zero-based, which is what DatePicker.init expects.
		final int year = selectedCalendar.get(Calendar.YEAR);
		final int month = selectedCalendar.get(Calendar.MONTH);
		final int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		View pickerView = LayoutInflater.from(context).inflate(PackageUtil.getIdentifierLayout(context, "cx_date_picker"), null);
		// The dialog is created but not shown; the negative button has no listener, so it only
		// closes the dialog.
		AlertDialog datePickerDialog = new AlertDialog.Builder(context).setTitle(PackageUtil.getIdentifierString(context, "cx_set_date")).setPositiveButton(PackageUtil.getIdentifierString(context, "cx_setting"), pickerSettingListener)
				.setNegativeButton(PackageUtil.getIdentifierString(context, "cx_cancel"), null).setView(pickerView).create();
		final DatePicker datePicker = (DatePicker) pickerView.findViewById(PackageUtil.getIdentifierId(context, "cx_date_picker"));
		// SDK版本大于11时隐藏DatePicker中的CalendarView
		if (PackageUtil.getSDKVersion() > 11) {
			// setCalendarViewShown exists only from API 11 on, so it is reached only behind the
			// SDK check (versions 12 and up).
			new Object(){
				
				public void setCalendarViewShown (){
					datePicker.setCalendarViewShown(false);
				}
			}.setCalendarViewShown();
		}
		// Each change is written straight into the caller's selectedCalendar, and cancelling the
		// dialog does not undo those writes.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				selectedCalendar.set(Calendar.YEAR, year);
				selectedCalendar.set(Calendar.MONTH, monthOfYear);
				selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		});
		return datePickerDialog;
	}
	
	/**
	 * 显示时间日历Dialog，在Dialog中有一次日期选择，一次时间选择
	 * @param context	上下文
	 * @param buttonText 标题文字
	 * @param calendar 设置使用的ｃａｌｅｎｄａｒ
	 * @param lis 确定按钮按下以后的处理事件
	 * @param showDate 是否显示日期选择控件
	 * @param showTime 是否显示时间选择控件
	 */
	public static void showDateDialog(Context context, String buttonText, Calendar calendar, final DialogInterface.OnClickListener lis, boolean showDate, boolean showTime) {
		final Dialog dialog = new Dialog(context);
		// A window feature must be requested before any content is added, so this comes before
		// addContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		final CustomDateTimeView contentView = new CustomDateTimeView(context);
		// The same Calendar object is handed to both the content view and the picker.
		contentView.setCalendar(calendar);
		contentView.setTitle(buttonText);
		
		// 设置字体
		UiHelper.changeSTHeitiLightFonts(context, contentView);
		Button btn = (Button) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_btn_ok"));
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener runs while the dialog is still open, then cancel() closes it.
				lis.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.cancel();
			}
		});
		DateTimePicker dateTimePicker = (DateTimePicker) contentView.findViewById(PackageUtil.getIdentifierId(context, "cx_dateTimePicker"));
		dateTimePicker.setup(calendar);
		dateTimePicker.showDatePicker(showDate);
		dateTimePicker.showTimePicker(showTime);
		dateTimePicker.showYearAlone(true);
		// 设置监听
		dateTimePicker.setOnDateChangedListener(new DateTimePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(Calendar calendar) {
				contentView.onDateChanged(calendar);
			}
		});
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(contentView,params);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		// An empty ColorDrawable is transparent, so only the content view is drawn.
		window.setBackgroundDrawable(new ColorDrawable());
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		int width = (int) (PackageUtil.getScreenWidth(context) * WIDTH_RATE);
		lp.width = width;
		window.setAttributes(lp);
		dialog.show();
	}

}
