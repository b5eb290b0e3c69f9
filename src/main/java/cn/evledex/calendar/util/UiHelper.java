/*
 * Static helpers for an Android calendar UI. Toasts go through one shared Toast and are posted to
 * the main looper when called from another thread. Dialog builders wrap AlertDialog.Builder, and
 * one search walks a shown dialog's decor view for a ScrollView. A typeface is lazily loaded from
 * assets, cached, and applied recursively to a layout. The remaining helpers convert dip to pixels
 * and parse colors with a resource fallback.
 */
package cn.evledex.calendar.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

/**
 * UI帮助类
 * 
 */
public class UiHelper {
	private final static String TAG = "UiHelper";
	
	/**
	 * One Toast is reused, so a new message replaces the visible text instead of queuing another
	 * toast. It is created with the context of the first call and keeps that context afterwards.
	 */
	private static Toast mToast = null;
	/**
	 * Stays null while no font has loaded; because the null check repeats on every call, a failed
	 * load is tried again next time.
	 */
	private static Typeface mSTHeitiLightTf = null;//华文黑体-细体
	
	
	/**
	 * Toast提示
	 * 
	 * @param context
	 * @param pId
	 */
	public static void showToast(final Context context, final int pId) {
		// Toast must be touched on the main thread, which is why the call is either made directly
		// or handed to the main looper.
		if (isRunOnUiThread()) {
			UiHelper.showCustomToast(context, pId);
		} else {
			// The Toast is made and shown on the main looper, and the calling thread goes on.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					UiHelper.showCustomToast(context, pId);
				}
			});
		}
		
	}
	
	public static void showCustomToast(final Context context, final int pId){
		if (mToast == null) {
			mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(pId);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	/**
	 * 判断是否是在主线程中运行
	 * 
	 * @return
	 */
	public static boolean isRunOnUiThread() {
		// The current thread is the UI thread exactly when its id equals the id of the main
		// looper's thread.
		return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
	}

	public static Dialog createConfirmDialog1(Context context, 
			String message,
			String positiveButton, 
			String negativeButton, 
			OnClickListener dialogListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Both buttons share one listener, which tells them apart by the which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		builder.setMessage(message)
			.setCancelable(true)
			.setPositiveButton(positiveButton, dialogListener)
			.setNegativeButton(negativeButton, dialogListener);
		return builder.create();
	}
	
	public static AlertDialog creataAlertDialog(Context context, 
			String title,
			View view, 
			String positiveButton, 
			String negativeButton, 
			OnClickListener dialogListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Cancelability is not set here, so the builder's default applies.
		builder.setTitle(title)
			.setPositiveButton(positiveButton, dialogListener)
			.setNegativeButton(negativeButton, dialogListener)
			.setView(view);
		return builder.create();
	}
	
	/**
	 * 创建普通的对话框
	 * 
	 * @param context
	 * @param message
	 * @param positiveButton
	 * @param negativeButton
	 * @param dialogListener
	 * @return AlertDialog
	 */
	public static AlertDialog createConfirmDialog(Context context, int message,
			int positiveButton, int negativeButton,
			OnClickListener dialogListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(positiveButton, dialogListener)
				.setNegativeButton(negativeButton, dialogListener);
		return builder.create();
	}
	
	/**
	 * 显示确认对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param okButtonTxt
	 * @param cancelButtonTxt
	 * @param positiveButtonOnClickListener
	 */
	public static void showConfirmDialog(Context context, int title, String msg,
			int okButtonTxt, int cancelButtonTxt,
			OnClickListener positiveButtonOnClickListener) {
		// The negative button has no listener, so it only dismisses the dialog.
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(okButtonTxt, positiveButtonOnClickListener)
				.setNegativeButton(cancelButtonTxt, null).create();
		// A title of 0 means no title is set.
		if (title != 0) {
			dialog.setTitle(title);
		}
		dialog.show();
	}
	
	/**
	 * dip转px
	 */
	public static int dipToPixels(Context context, float dip) {
		float valuePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
		// The cast truncates, so 10 dip at density 1.5 gives 15, while 1 dip at density 0.75 gives
		// 0.
		return (int) valuePixels;
	}
	
	/**
	 * 创建单选对话框
	 * 
	 * @param context
	 * @param title
	 * @param items
	 * @param positiveButton
	 * @param negativeButton
	 * @param choiceOnClickListener
	 * @param dialogListener
	 * @return
	 */
	public static Dialog createSelectDialog(Context context, 
			String title,
			String[] items, 
			String positiveButton, 
			String negativeButton,
			OnClickListener choiceOnClickListener, 
			OnClickListener dialogListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The choice list starts with index 1, the second item, already checked.
		builder.setTitle(title)
				.setSingleChoiceItems(items, 1, choiceOnClickListener)
				.setPositiveButton(positiveButton, dialogListener)
				.setNegativeButton(negativeButton, dialogListener);
		return builder.create();
	}
	
	/**
	 * 查找Dialog中的ScrollView
	 * 
	 * @param context
	 * @param dialog
	 * @return
	 */
	public static ScrollView findScrollView(Context context, Dialog dialog) {
		// The decor view is only filled in once the dialog is shown, so the search is refused
		// before that.
		if(dialog == null || dialog.isShowing() == false) {
			//抛出异常
			throw new IllegalStateException("findScrollView only can called after dialog showed.");
		}
		ViewGroup parent = (ViewGroup) dialog.getWindow().getDecorView();
		return findScrollView(context, parent);
	}
	
	/**
	 * Depth-first search in child order that returns the first ScrollView found. When the tree has
	 * none, it returns a new ScrollView with no parent, so callers never get null.
	 */
	private static ScrollView findScrollView(Context context, ViewGroup parent) {
		for(int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if(child instanceof ScrollView) {
				EvtLog.d(TAG,child.toString());
				return (ScrollView) child;
			} else if (child instanceof ViewGroup) {
				ScrollView found = findScrollView(context, (ViewGroup)child);
				// 未找到时返回的是新建的ScrollView，没有父视图
				if (found.getParent() != null) {
					return found;
				}
			}
		}
		return new ScrollView(context);
	}

	/**
	 * 获取华文黑体-细体
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getSTHeiti_Light(Context context) {
		// The font path is logged on every call, even when the cached typeface is returned.
		EvtLog.d(TAG,CalendarSDK.getInstance(context).getFontUrl());
		if(mSTHeitiLightTf == null) {
			try {
				// Any failure, such as a missing asset, is swallowed and leaves the cache null;
				// callers must handle a null result.
				mSTHeitiLightTf = Typeface.createFromAsset(context.getAssets(), 
						 CalendarSDK.getInstance(context).getFontUrl());
			} catch (Exception e) {
			}
		}
		return mSTHeitiLightTf;
	}
	
	/**
	 * 修改华文黑体-细体
	 * 
	 * @param context
	 * @param layout
	 */
	public static void changeSTHeitiLightFonts(Context context, ViewGroup layout) {
		if(context != null) {
			// A null typeface leaves the layout's fonts unchanged.
			Typeface tf = getSTHeiti_Light(context);
			if(tf == null) {
				EvtLog.i(TAG, "font url not assigned, use default font instead.");
			} else {
				changeFonts(context, layout, tf);
			}
		}
	}
	
	public static void changeFonts(Context context, ViewGroup layout, Typeface tf) {
		// Child views that are TextViews get the typeface, and nested ViewGroups are descended
		// into; a null layout does nothing.
		if(layout != null) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				View v = layout.getChildAt(i);
				if (v instanceof TextView) {
					((TextView) v).setTypeface(tf);
				} else if (v instanceof Button) {
					((Button) v).setTypeface(tf);
				} else if (v instanceof EditText) {
					((EditText) v).setTypeface(tf);
				} else if (v instanceof ViewGroup) {
					changeFonts(context, (ViewGroup) v, tf);
				}
			}
		}
	}

	/**
	 * 解析颜色字符串，解析失败时使用默认标签颜色
	 */
	public static int parseColor(Context context, String label_color){
		int colorNum;
		try{
			colorNum = Color.parseColor(label_color);
		}catch (Exception e) {
			// The fallback turns the resource color into hex text and parses it again, e.g.
			// 0xFF336699 becomes "#ff336699".
			String defaultColorStr = "#"
					+ Integer.toHexString(context.getResources().getColor(
							PackageUtil.getIdentifierColor(context,
									"cx_default_label")));
			colorNum = Color.parseColor(defaultColorStr);
		}
		return colorNum;
	}
}
