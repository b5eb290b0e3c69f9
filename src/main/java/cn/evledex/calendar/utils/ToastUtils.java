/*
 * Shows a long custom toast with the text of a string resource, inside a layout found by name.
 * When called off the UI thread, showToast posts the work to the main looper.
 */
package cn.evledex.calendar.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.PackageUtil;

/**
 * toast工具类
 */
public class ToastUtils {
	/**
	 * 显示Toast
	 */
	public static void showToast(final Context context, final int toastId) {
		// Off the UI thread, the Toast is made and shown on the main looper, and the caller goes on.
		if (!UiHelper.isRunOnUiThread()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showCustomToast(context, toastId);
				}
			});
		} else {
			showCustomToast(context, toastId);
		}
	}
	
	/**
	 * 显示自定义Toast
	 */
	private static void showCustomToast(Context context, int toastId){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout has no parent and becomes the toast's whole view.
		View layout = inflater.inflate(PackageUtil.getIdentifierLayout(context, "cx_hjl_toast"), null);
		
		TextView textView = (TextView) layout.findViewById(PackageUtil.getIdentifierId(context, "cx_hjl_text"));
		// toastId is a string resource id, which setText(int) resolves to its text.
		textView.setText(toastId);
		
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
}
