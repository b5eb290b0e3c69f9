/*
 * A process-wide singleton that hands out the resource helper for the non-OA calendar. Unlike
 * CalThemeManager, its one resource, the selected-cell drawable, has a fixed name with no theme
 * suffix and no saved setting.
 */
package cn.evledex.calendar;

import android.content.Context;

import cn.evledex.library.util.PackageUtil;

/**
 * The fixed theme of the calendar outside OA accounts.
 */
public class CalThemeNotOaManager {

	private static CalThemeNotOaManager sInstance;

	private final Context mContext;

	private CalThemeNotOaManager(Context context) {
		// The application context is kept, since the singleton lives as long as the process.
		mContext = context.getApplicationContext();
	}

	public static synchronized CalThemeNotOaManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CalThemeNotOaManager(context);
		}
		return sInstance;
	}

	public CalThemeNotOaResource getCalThemeResource() {
		return new CalThemeNotOaResource(mContext);
	}

	public static class CalThemeNotOaResource {
		private final Context context;

		CalThemeNotOaResource(Context context) {
			this.context = context;
		}

		public int getCellSeletedDrawableId() {
			return PackageUtil.getIdentifierDrawable(context, "cx_cell_selected_notoa");
		}
	}
}
