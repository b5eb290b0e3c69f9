/*
 * Keeps app-wide UI state in static fields and offers helpers around it. The helpers are a
 * resource chooser keyed on the current theme, a thumbnail loader, and a routine that passes an
 * account's saved login session to the calendar SDK. The static fields are plain mutable fields,
 * with no synchronization or persistence here.
 */
package com.evledex.thinkmail.ui.setting.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;

import java.util.HashMap;

import cn.evledex.calendar.app.CalendarSDK;

/**
 * 皮肤与界面的全局状态：当前主题、是否显示头像、当前文件夹
 */
public class Common {

    /**
     * 当前皮肤的主题（R.style.theme_blue或R.style.theme_purple），启动时从"data"设置读入
     */
    public static int THEME_COLOR = R.style.theme_blue;

    /**
     * 邮件列表是否显示头像
     */
    public static boolean IS_HEAD = true;

    /**
     * 当前打开的文件夹
     */
    public static String CURRENT_FOLDER_NAME = Account.INBOX;

    /**
     * 按当前皮肤取资源：紫色皮肤用purpleRes，其他用blueRes
     */
    public static int getDrawable(int blueRes, int purpleRes) {
        // Any theme other than theme_purple, including unexpected values, gets the blue resource.
        return THEME_COLOR == R.style.theme_purple ? purpleRes : blueRes;
    }

    /**
     * 按显示大小生成缩略图，读不到时返回null
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. outWidth and outHeight stay non-positive when
        // the file is missing or is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Example: a 4000 by 3000 image for a 200 by 200 target gives min(20, 15) = 15. The
        // decoder rounds this down to a power of two, 8, so the bitmap is about 500 by 375 before
        // the crop. An image smaller than the target gives 0, which becomes 1.
        int be = Math.min(options.outWidth / width, options.outHeight / height);
        options.inSampleSize = be <= 0 ? 1 : be;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and centre-crops the bitmap to exactly width by height, recycling the larger
        // intermediate decode.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 用账户保存的登录会话设置日历SDK的凭证：139邮箱用手机号和partid，企业邮箱用邮件地址
     */
    public static void setCalendarSDKCredentials(Context context, String email) {
        HashMap<String, String> login = LibCommon.getLoginStringValueMap(context, email);
        String sid = login.get("sid");
        String rmKey = LibCommon.buildHttpCookieValue(context, email);
        // Both the session id and the cookie value are required; if either is empty, the SDK is
        // left untouched.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(rmKey)) {
            return;
        }
        try {
            CalendarSDK sdk = CalendarSDK.getInstance(context);
            Account account = Preferences.getPreferences(context).getAccountByEmail(email);
            // An address with no matching account, or an account on another server, takes the
            // enterprise path with the calendar base URL.
            if (account != null && LibCommon.is139Server(account)) {
                String partId = Mail139SharedPreferences.getInstance().get(context, email);
                sdk.setSessionCredentials(login.get("phoneNumber"), rmKey, sid, partId);
            } else {
                sdk.setEnterpriseSessionCredentials(email, login.get("phoneNumber"), rmKey, sid,
                        LibCommon.getCalendarBaseUrl());
            }
        } catch (Exception e) {
            // Failures inside the SDK calls are only logged, so the caller continues as if the
            // credentials were set.
            LogUtil.e("Common", "setCalendarSDKCredentials failed", e);
        }
    }
}
