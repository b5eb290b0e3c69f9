/*
 * Keeps the calendar's colour theme as a process-wide singleton. The constructor reads the saved
 * enum name from the cx_settings preferences once, and setCalTheme then updates memory and
 * preferences together. getCalThemeResource wraps the current theme's suffix in a helper that
 * builds resource names from it and looks them up at run time. Each call returns a new
 * CalThemeResource bound to the theme of that moment, so one fetched before setCalTheme keeps the
 * old suffix.
 */
package cn.evledex.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.library.util.PackageUtil;

/**
 * The calendar's colour theme (default or purple, following the app skin). The theme is kept in
 * the calendar preferences; its resources are looked up by name (cx_theme_<theme>,
 * cx_main_color_<theme>, ...), so the calendar screens take them from the host app.
 */
public class CalThemeManager {

	private static final String PREFS = "cx_settings";
	private static final String KEY_THEME = "cal_theme";

	public enum CalTheme {
		DEFAULT("default"), PURPLE("purple");

		/**
		 * The lower-case part of the resource names. PURPLE, for example, gives names such as
		 * cx_main_color_purple and cx_theme_purple.
		 */
		final String suffix;

		CalTheme(String suffix) {
			this.suffix = suffix;
		}
	}

	/** Implemented by views and screens that restyle themselves for the current theme. */
	public interface ICalThemeChanged {
		void onCalThemeChange();
	}

	private static CalThemeManager sInstance;

	private final Context mContext;
	private CalTheme mTheme;

	private CalThemeManager(Context context) {
		// The application context is kept because the singleton lives for the whole process,
		// longer than any one activity.
		mContext = context.getApplicationContext();
		SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			// The enum name (e.g. "PURPLE") is stored, not the suffix. An unknown stored name
			// makes valueOf throw, and the theme falls back to DEFAULT.
			mTheme = CalTheme.valueOf(sp.getString(KEY_THEME, CalTheme.DEFAULT.name()));
		} catch (IllegalArgumentException e) {
			mTheme = CalTheme.DEFAULT;
		}
	}

	public static synchronized CalThemeManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CalThemeManager(context);
		}
		return sInstance;
	}

	public CalTheme getCalTheme() {
		return mTheme;
	}

	public void setCalTheme(CalTheme theme) {
		// A null theme resets to DEFAULT. The in-memory value changes at once, while apply()
		// writes the preference in the background.
		mTheme = theme == null ? CalTheme.DEFAULT : theme;
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_THEME, mTheme.name()).apply();
	}

	public CalThemeResource getCalThemeResource() {
		return new CalThemeResource(mContext, mTheme.suffix);
	}

	/** The resource ids of one theme. */
	public static class CalThemeResource {
		private final Context context;
		private final String suffix;

		CalThemeResource(Context context, String suffix) {
			this.context = context;
			this.suffix = suffix;
		}

		public int getStyleId() {
			// Looks the style up by name and type "style" in the app's own package. getIdentifier
			// returns 0 when no such style exists.
			return context.getResources().getIdentifier("cx_theme_" + suffix, "style", context.getPackageName());
		}

		public int getMainColorId() {
			return PackageUtil.getIdentifierColor(context, "cx_main_color_" + suffix);
		}

		public int getDialogBtnTextColorId() {
			return PackageUtil.getIdentifierColor(context, "cx_dialog_btn_text_" + suffix);
		}

		public int getCellSeletedDrawableId() {
			return PackageUtil.getIdentifierDrawable(context, "cx_cell_selected_" + suffix);
		}

		public int getDelDrawableSelectorId() {
			return PackageUtil.getIdentifierDrawable(context, "cx_del_selector_" + suffix);
		}

		public int getCancelDrawableSelectorId() {
			return PackageUtil.getIdentifierDrawable(context, "cx_cancel_selector_" + suffix);
		}
	}
}
