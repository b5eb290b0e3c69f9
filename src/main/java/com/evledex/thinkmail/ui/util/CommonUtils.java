/*
 * Static UI helpers whose only shared state is savePath. They set circular avatar backgrounds from
 * four fixed colors, apply RelativeLayout margin and centering rules, and compose mail through
 * this app's own compose screen. They also write bitmaps as PNG and load generated HTML into a
 * WebView against the account's server URL.
 */
package com.evledex.thinkmail.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 界面公用方法：头像底色、相对布局中的位置、写信、图片保存等
 */
public class CommonUtils {

	/** 分享、下载的图片保存目录（以分隔符结尾，调用方直接拼接文件名） */
	public static String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "ThinkMail"
			+ File.separator + "image" + File.separator;

	/** 头像底色：1 蓝、2 灰（没有邮箱）、3 绿、4 橙 */
	private static final int[] HEADER_COLORS = { Color.rgb(0x4a, 0x90, 0xe2), Color.rgb(0xb0, 0xb0, 0xb0),
			Color.rgb(0x4c, 0xaf, 0x50), Color.rgb(0xf5, 0x9b, 0x23) };

	/**
	 * 把头像的背景设为圆形底色
	 *
	 * @param style 1 到 4，见 HEADER_COLORS
	 */
	public static void setHeaderByColor(Context context, View view, int style) {
		if (view == null) {
			return;
		}
		// Out-of-range styles fall back to index 1, the second color; e.g. style 0 and style 5
		// both give the same background as style 2.
		int index = (style >= 1 && style <= HEADER_COLORS.length) ? style - 1 : 1;
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(HEADER_COLORS[index]);
		view.setBackground(circle);
	}

	/**
	 * 按邮箱长度选择头像底色：长度为6的倍数用3，其他偶数用1，奇数用4，长度为0用2
	 */
	public static void setHeaderColorByEmailLength(Context context, View view, long emailLength) {
		int style;
		// The checks run in this order, so a multiple of 6 takes 3 before the even test applies:
		// length 12 gives 3, 8 gives 1, 7 gives 4, and 0 or a negative length gives 2.
		if (emailLength <= 0) {
			style = 2;
		} else if (emailLength % 6 == 0) {
			style = 3;
		} else if (emailLength % 2 == 0) {
			style = 1;
		} else {
			style = 4;
		}
		setHeaderByColor(context, view, style);
	}

	/**
	 * 设置相对布局中子视图的上边距
	 *
	 * @param marginTopDp 上边距（dp）
	 */
	public static void setMarginTopByRelativeLayout(Context context, int marginTopDp, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only RelativeLayout params are changed; a view inside any other parent is left
		// untouched.
		if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
			// Converts dp to pixels using the screen density, e.g. 10dp at density 2.0 gives 20px;
			// the cast truncates any fraction.
			params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTopDp,
					context.getResources().getDisplayMetrics());
			view.setLayoutParams(params);
		}
	}

	/**
	 * 在相对布局中按 gravity（Gravity.CENTER_VERTICAL / CENTER_HORIZONTAL / CENTER）居中子视图
	 */
	public static void setContentInCenerByRelativeLayout(int gravity, View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
			// Gravity.CENTER carries both the vertical and the horizontal center bits, so it adds
			// both rules; rules are only ever added here, never removed.
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
				params.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			view.setLayoutParams(params);
		}
	}

	/**
	 * 用本应用的写信界面给这些地址写信（mailto 由写信界面接收）
	 */
	public static void actionComposeEmail(Context context, Account account, String[] emails) {
		StringBuilder to = new StringBuilder();
		if (emails != null) {
			for (String email : emails) {
				if (!TextUtils.isEmpty(email)) {
					to.append(to.length() == 0 ? "" : ",").append(email);
				}
			}
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		// Restricting the intent to this package keeps other mail apps from answering it.
		intent.setPackage(context.getPackageName());
		if (account != null) {
			// The account travels as its UUID under the extra key account; when no account is
			// given, the extra is omitted.
			intent.putExtra("account", account.getUuid());
		}
		// Starting an activity from a non-Activity context requires NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			toastShort(context, e.getMessage());
		}
	}

	public static void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把图片以PNG保存到 savePath 下的 fileName
	 */
	public static boolean saveBitmap2File(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(savePath);
		// Returns false without writing when the directory is missing and cannot be created; an
		// IOException from opening the file still propagates to the caller.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// The result is compress's own success flag; the stream is closed in finally, and
			// errors from close are ignored.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes the whole bitmap as PNG into memory, so the array holds the encoded file rather
		// than raw pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 在 WebView 中显示本地生成的 HTML；相对地址按该账户的邮件服务器解析
	 */
	public static void loadLocalDataWithWebView(Activity activity, WebView webView, String html, String email) {
		String baseUrl = null;
		// baseUrl stays null when no email is given or no account matches it; relative links then
		// have no mail server to resolve against.
		Account account = email == null ? null : Preferences.getPreferences(activity).getAccountByEmail(email);
		if (account != null) {
			baseUrl = LibCommon.getHttpUrlByAccount(account);
		}
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}
}
