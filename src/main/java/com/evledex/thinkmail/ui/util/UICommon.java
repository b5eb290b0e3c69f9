/*
 * Static UI helpers: toasts, a single-choice dialog, conversions between dp, px and sp, attachment
 * and mailbox icon lookups, small string checks and avatar setup. Every show*Toast call packs its
 * arguments into a Message for a Handler bound to the main looper. The toast is therefore styled
 * and shown on the UI thread, whatever thread made the call. That handler keeps one static Toast
 * and restyles it on each request, except in the SuNing branch, which builds a new Toast each
 * time. The icon lookups map a file suffix or an address substring to a drawable id, and fall back
 * to an unknown-file or unknown-logo id.
 */
package com.evledex.thinkmail.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.dialog.SingleChooseListViewAdapter;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CircleTextImageView;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * UI公共方法
 * 
 */
public class UICommon {

    /** What the folder dialog of the folder settings does with the folder it is given. */
    public static final int FOLDER_RENAME = 1;
    public static final int FOLDER_DELETE = 2;

    /**
     * Shared by every toast request. Outside the SuNing branch it is created once, and later
     * requests restyle and reshow this same Toast object instead of creating a new one.
     */
    private static Toast mToast;

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread. This is what lets
     * the code below inflate views and call Toast even when showToast was called from a background
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int height = 0;
            // msg.obj is the three-element array built in showToast, in the order text, TipType,
            // offset. arg2 carries the Toast duration.
            Object[] obj = (Object[]) msg.obj;
            String text = (String) obj[0];
            TipType styleStr = (TipType) obj[1];
            int bottomMargin = (Integer) obj[2];
            // Zero or a negative offset falls back to the actionbar_height dimension, truncated to
            // whole pixels, so callers can pass 0 to get the default position.
            if (bottomMargin <= 0) {
                bottomMargin = (int) (ThinkMailSDKManager.instance.getApplication()
                        .getResources().getDimension(R.dimen.actionbar_height));
            } else {
                bottomMargin = (Integer) obj[2];
            }
            int styleColor = 0;
            int show_length = msg.arg2;
            // Any TipType other than error or warn, including null, gets the info background
            // colour.
            if (TipType.info == styleStr) {
                styleColor = R.color.info;
            } else if (TipType.error == styleStr) {
                styleColor = R.color.error;
            } else if (TipType.warn == styleStr) {
                styleColor = R.color.warn;
            } else {
                styleColor = R.color.info;
            }
            // For the listed device model names, a fixed extra offset from ThinkMailSDKManager is
            // added to the vertical position. On every other model the extra offset stays 0.
            if (phoneModels().equals("M045") || phoneModels().equals("M032")
                    || phoneModels().equals("M351") || phoneModels().equals("M353")
                    || phoneModels().equals("M040")) {
                height = ThinkMailSDKManager.TOAST_MARGIN_TOP_OFFSET;
            }
            // The SuNing mail type ignores style, offset and requested duration. It builds a fresh
            // default toast that is always long and centred on screen.
            if (LibCommon.isSuNingMailType()) {
                mToast = Toast.makeText(ThinkMailSDKManager.instance.getApplication(), text,
                        Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                // Empty or null text skips show(), although the toast has already been built.
                if (!TextUtils.isEmpty(text)) {
                    mToast.show();
                }
            } else {
                // The duration given here only matters when the Toast is first created, because
                // setDuration below applies the current request's duration on every call.
                if (mToast == null)
                    mToast = Toast.makeText(ThinkMailSDKManager.instance.getApplication(), text,
                            show_length);

                // A new toast layout is inflated on each request and replaces the view of the
                // shared Toast. Its message area gets the chosen colour as background.
                View root = LayoutInflater.from(ThinkMailSDKManager.instance.getApplication())
                        .inflate(R.layout.toast, null);
                TextView msgTextView = (TextView) root.findViewById(R.id.message);
                msgTextView.setBackgroundResource(styleColor);
                msgTextView.setText(text);
                mToast.setView(root);
                int gravity = 0;
                // TOP with FILL_HORIZONTAL stretches the toast across the screen width. The y
                // offset from the top is the resolved margin plus the model offset: a margin of 48
                // and a model offset of 20 place it 68 px down.
                gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
                mToast.setGravity(gravity, 0, bottomMargin + height);
                mToast.setDuration(show_length);
                if (!TextUtils.isEmpty(text)) {
                    mToast.show();
                }
            }
        }
    };

    /**
     * 将base64字符解码为Bitmap
     * 
     * @param base64Data
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Decodes with Base64.DEFAULT, then hands the bytes to BitmapFactory. Image data
        // BitmapFactory cannot read gives null, while malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 是否为英文
     * 
     * @param str
     *            : String str
     * @return boolean
     */
    public static boolean strIsEnglish(String str) {
        // Removes the listed punctuation marks and spaces, then requires everything left to be
        // ASCII letters. Because of the *, an empty string, or one made only of those marks,
        // counts as English. For example, "Hello, world." becomes "Helloworld" and gives true,
        // while "café" gives false. A null argument throws.
        String withoutPunctuation = str.replace(".", "").replace(",", "").replace("。", "").replace(";", "")
                .replace("/", "").replace(" ", "").replace(":", "").replace("(", "").replace(")", "")
                .replace("\"", "");
        return withoutPunctuation.matches("^[a-zA-Z]*");
    }

    /**
     * 是否为包含exception
     * 
     * @param str
     *            : String str
     * @return boolean
     */
    public static boolean strIsException(String str) {
        // Case-insensitive substring test, and null returns false. For example, "IOException"
        // lowercases to "ioexception" and gives true.
        boolean flag = false;
        if (str != null) {
            str = str.toLowerCase();
            flag = str.contains("exception");
        }
        return flag;
    }

    /**
     * show a Short toast
     * 
     * @param :String text
     * @return void
     */
    public static void showShortToast(TipType tipType, String text, int marginBottom) {
        // The Short and Long wrappers only fix the duration. The int overloads first look up the
        // string resource on the application context.
        showToast(text, tipType, Toast.LENGTH_SHORT, marginBottom);
    }

    /**
     * show a Short toast
     * 
     * @param :ResId
     * @return void
     */
    public static void showShortToast(TipType tipType, int resId, int marginTop) {
        showToast(ThinkMailSDKManager.instance.getApplication().getString(resId), tipType,
                Toast.LENGTH_SHORT, marginTop);
    }

    /**
     * show a Long toast
     * 
     * @param :String text
     * @return void
     */
    public static void showLongToast(TipType tipType, String text, int marginBottom) {
        showToast(text, tipType, Toast.LENGTH_LONG, marginBottom);
    }

    /**
     * show a Long toast
     * 
     * @param :ResId
     * @return void
     */
    public static void showLongToast(TipType tipType, int ResId, int marginBottom) {
        showToast(ThinkMailSDKManager.instance.getApplication().getString(ResId), tipType,
                Toast.LENGTH_LONG, marginBottom);
    }

    /**
     * show the custom toast
     * 
     * @param msgid
     * @param show_length
     */
    public static void showToast(int msgid, TipType tipType, int show_length, int marginBottom) {
        // The resource id is resolved right away on the calling thread. Only the text is queued
        // for the handler.
        showToast(ThinkMailSDKManager.instance.getApplication().getString(msgid), tipType,
                show_length, marginBottom);
    }

    /**
     * show the custom toast
     * 
     * @param text
     * @param show_length
     */
    public static void showToast(String text, TipType tipType, int show_length, int marginBottom) {
        // Only queues a message and returns at once. mHandler builds and shows the toast later, on
        // the main thread. what is 0 and arg1 is unused, arg2 is the duration, and obj holds text,
        // type and offset in the order the handler unpacks them. Whatever its name, marginBottom
        // ends up as the distance from the top of the screen.
        mHandler.sendMessage(mHandler.obtainMessage(0, 0, show_length, new Object[] {
                text, tipType, marginBottom
        }));
    }

    /**
     * Returns Build.MODEL, the device model string that the toast handler compares with its list
     * of model names.
     */
    public static String phoneModels() {
        return Build.MODEL;
    }

    /**
     * Builds and shows a list dialog over data. Each row's map must hold a String under "content",
     * which the callback receives together with the clicked position. Any exception while building
     * or showing is logged and turns the result into null, so callers must check for null before
     * using the returned dialog.
     */
    public static Dialog showSingleChooseDialog(Activity activity, String chooseTitle,
            final List<Map<String, Object>> data, final SingleChooseCallback callback) {
        Dialog dialog = null;
        try {
            dialog = new Dialog(activity, R.style.custom_list_dialog);
            dialog.setContentView(R.layout.ri_dialog_single_choose);
            View dialog_single_choose_view_layout = dialog.findViewById(R.id.dialog);
            TextView title = (TextView) dialog_single_choose_view_layout.findViewById(R.id.title);
            // A null or empty title hides the title view instead of showing a blank line.
            if (chooseTitle != null && !chooseTitle.equalsIgnoreCase("")) {
                title.setText(chooseTitle);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            ListView listview = (ListView) dialog_single_choose_view_layout
                    .findViewById(R.id.listview);
            final SingleChooseListViewAdapter mAdapter = new SingleChooseListViewAdapter(activity,
                    data, callback);
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                    String content = (String) data.get(pos).get("content");
                    // 设置选中效果
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View view = parent.getChildAt(i);
                        ImageView checkimage = (ImageView) view.findViewById(R.id.checkimage);
                        if (parent.getFirstVisiblePosition() + i == pos) {
                            checkimage.setBackgroundResource(R.drawable.radiobtnon);
                            checkimage.setVisibility(View.VISIBLE);
                        } else {
                            checkimage.setBackgroundResource(R.drawable.radiobtnoff);
                            checkimage.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Called after the check marks are updated. This listener does not dismiss the
                    // dialog.
                    callback.executeSingleChoose(content, pos);
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("showSingleChooseDialog异常", e.getMessage());
            dialog = null;
        }
        return dialog;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // The inverse of dip2px, with the same rounding. For example, 28 px at density 2.75 gives
        // 10.18 + 0.5, so 10 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity, which follows the user's font-size setting, and truncates instead of
        // rounding. For example, 31 px at 3.0 gives 10.33, so 10 sp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale);
    }

    public static int sp2px(Context context, float spValue) {
        // Same rounding as dip2px, but with scaledDensity. For example, 14 sp at 3.3 gives 46.2 +
        // 0.5, so 46 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Returns the height-to-width ratio of the default display, for example 2340 / 1080 ≈ 2.17.
     * The context must be an Activity, or the cast throws ClassCastException. The ratio inverts in
     * landscape, because the reported width and height follow the current rotation.
     */
    public static float whScale(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; // 手机屏幕的宽度(像素)

        int screenHeigh = dm.heightPixels; // 手机屏幕的高度(像素)

        return ((float) screenHeigh / screenWidth);
    }

    /**
     * 根据文件名返回大附件图标
     * 
     * @param name
     * @return
     */
    public static int getAttachBigIconResource(String name) {
        int iconRes;
        // Matches the suffix returned by StringUtils.getFileType. The first matching branch wins,
        // and anything unmatched gets ic_file_unknow_big. Comparisons are case-sensitive except
        // for the image group, which uses equalsIgnoreCase. The video group also accepts any
        // suffix that merely contains "mpeg".
        String suffix = StringUtils.getFileType(name);
        if (suffix.equals("apk")) {
            iconRes = R.drawable.ic_file_apk_big;
        } else if (suffix.equals("xls") || suffix.equals("xlt") || suffix.equals("xlsx")) {
            iconRes = R.drawable.ic_file_excel_big;
        } else if (suffix.equals("html") || suffix.equals("htm")) {
            iconRes = R.drawable.ic_file_html_big;
        } else if (suffix.equals("pdf")) {
            iconRes = R.drawable.ic_file_pdf_big;
        } else if (suffix.equals("pptx") || suffix.equals("ppt")) {
            iconRes = R.drawable.ic_file_ppt_big;
        } else if (suffix.equals("swf") || suffix.equals("fla")) {
            iconRes = R.drawable.ic_file_swf_big;
        } else if (suffix.equals("psd")) {
            iconRes = R.drawable.ic_file_ps_big;
        } else if (suffix.equals("zip") || suffix.equals("arj") || suffix.equals("rar")
                || suffix.equals("jar")) {
            iconRes = R.drawable.ic_file_zip_big;
        } else if (suffix.equals("txt")) {
            iconRes = R.drawable.ic_file_txt_big;
        } else if (suffix.equals("doc") || suffix.equals("docx")) {
            iconRes = R.drawable.ic_file_word_big;
        }
        // 视频格式
        else if (suffix.equals("rm") || suffix.equals("rmvb") || suffix.contains("mpeg")
                || suffix.equals("mov") || suffix.equals("rm") || suffix.equals("dat")
                || suffix.equals("wmv") || suffix.equals("avi") || suffix.equals("3gp")
                || suffix.equals("amv") || suffix.equals("dmv") || suffix.equals("dvd")
                || suffix.equals("mp4")) {
            // 视频
            iconRes = R.drawable.ic_file_video_big;
        }
        // 图片格式
        else if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg")
                || suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("gif")
                || suffix.equalsIgnoreCase("bmp")) {
            // 图片
            iconRes = R.drawable.ic_file_img_big;
        } else if (suffix.equals("xml")) {
            iconRes = R.drawable.ic_file_xml_big;
        } else if (suffix.equals("css")) {
            iconRes = R.drawable.ic_file_css_big;
        } else if (suffix.equals("mp3")) {
            iconRes = R.drawable.ic_file_music;
        } else {
            iconRes = R.drawable.ic_file_unknow_big;
        }
        return iconRes;
    }

    /**
     * 根据文件名返回小附件图附件图标
     * 
     * @param name
     * @return
     */
    public static int getAttachIconResource(String name) {
        int iconRes;
        // Uses the same suffix groups and order as getAttachBigIconResource but returns the small
        // drawables. Anything unmatched gets ic_file_unknow.
        String suffix = StringUtils.getFileType(name);
        if (suffix.equals("apk")) {
            iconRes = R.drawable.ic_file_apk;
        } else if (suffix.equals("xls") || suffix.equals("xlt") || suffix.equals("xlsx")) {
            iconRes = R.drawable.ic_file_excel;
        } else if (suffix.equals("html") || suffix.equals("htm")) {
            iconRes = R.drawable.ic_file_html;
        } else if (suffix.equals("pdf")) {
            iconRes = R.drawable.ic_file_pdf;
        } else if (suffix.equals("pptx") || suffix.equals("ppt")) {
            iconRes = R.drawable.ic_file_ppt;
        } else if (suffix.equals("swf") || suffix.equals("fla")) {
            iconRes = R.drawable.ic_file_swf;
        } else if (suffix.equals("psd")) {
            iconRes = R.drawable.ic_file_ps;
        } else if (suffix.equals("zip") || suffix.equals("arj") || suffix.equals("rar")
                || suffix.equals("jar")) {
            iconRes = R.drawable.ic_file_zip;
        } else if (suffix.equals("txt")) {
            iconRes = R.drawable.ic_file_txt;
        } else if (suffix.equals("doc") || suffix.equals("docx")) {
            iconRes = R.drawable.ic_file_word;
        }
        // 视频格式
        else if (suffix.equals("rm") || suffix.equals("rmvb") || suffix.contains("mpeg")
                || suffix.equals("mov") || suffix.equals("rm") || suffix.equals("dat")
                || suffix.equals("wmv") || suffix.equals("avi") || suffix.equals("3gp")
                || suffix.equals("amv") || suffix.equals("dmv") || suffix.equals("dvd")) {
            // 视频
            iconRes = R.drawable.ic_file_video;
        }
        // 图片格式
        else if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg")
                || suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("gif")
                || suffix.equalsIgnoreCase("bmp")) {
            // 图片
            iconRes = R.drawable.ic_file_img;
        } else {
            if (suffix.equals("xml")) {
                iconRes = R.drawable.ic_file_xml;
            } else if (suffix.equals("css")) {
                iconRes = R.drawable.ic_file_css;
            } else {
                iconRes = R.drawable.ic_file_unknow;
            }
        }
        return iconRes;
    }

    /*
     * 通过邮箱得到logo
     */
    public static int getLogoByEmail(String userId) {
        // Each pattern is a plain substring test, checked in order, and the first hit wins. A null
        // or unmatched address keeps logo_unknow. Patterns that start with '@' and end with a dot
        // only match that label right after the '@'. The one pattern without '@' can match
        // anywhere in the address, including a subdomain.
        int res = R.drawable.logo_unknow;
        if (userId != null) {
            if (userId.contains("@126.")) {
                res = R.drawable.logo_126;
            } else if (userId.contains("@139.")) {
                res = R.drawable.leftbar_139_logo;
            } else if (userId.contains("@163.")) {
                res = R.drawable.logo_163;
            } else if (userId.contains("@gmail.")) {
                res = R.drawable.logo_gmail;
            } else if (userId.contains("@qq.")) {
                res = R.drawable.logo_qq;
            } else if (userId.contains("chinamobile.")) {
                res = R.drawable.logo_oa;
            } else if (userId.contains("@evledex.")) {
                res = R.drawable.logo_richmail;
            } else if (userId.contains("@sfmail.sf-express.")) {
                res = R.drawable.logo_shunfengmail;
            } else if (userId.contains("@service.sf-express.")) {
                res = R.drawable.logo_shunfengmail_service;
            } else if (userId.contains("@cscec.")) {
                res = R.drawable.logo_cscecmail;
            } else if (userId.contains("@znv.")) {
                res = R.drawable.logo_richmail;
            } 
        }
        return res;
    }

    /**
     * 判断是否是数字格式
     * 
     * @param str
     * @return
     */
    public static boolean isNumberExist(String str) {
        // With matches(), the whole string must be ASCII digits. Because of the *, the empty
        // string also matches: "" and "123" give true, "12a" gives false. A null argument throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static void gotoLogin(Context context) {
    }

    /**
     * 关闭输入法
     */
    public static void closeInputMethod(Activity context) {
        try {
            // getCurrentFocus() is null when no view has focus, which makes getWindowToken()
            // throw. The catch absorbs that and any other failure, so in those cases the call just
            // does nothing.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception e) {

        }
    }

    // 设置头像
    public static void userIDsIcon(Context contxet, CircleTextImageView mCircleTextImage,
            String userId) {
        // A null or empty id, or an id without '@', leaves the view unchanged.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        if (userId.contains("@")) {
            // The local part before the first '@' is compared with the listed ids. A match sets a
            // built-in avatar drawable and clears the view's text. Other ids leave the view as it
            // is at this step.
            String user = userId.substring(0, userId.indexOf("@"));
            if (user.equals("13800000001")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon1);
                mCircleTextImage.setText("");
            } else if (user.equals("13800000002")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon2);
                mCircleTextImage.setText("");
            } else if (user.equals("13800000003")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon3);
                mCircleTextImage.setText("");
            } else if (user.equals("13800000004")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon4);
                mCircleTextImage.setText("");
            } else if (user.equals("13800000005")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon5);
                mCircleTextImage.setText("");
            } else if (user.equals("13800000006")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon6);
                mCircleTextImage.setText("");
            } else if (user.equals("1000000007")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon7);
                mCircleTextImage.setText("");
            } else if (user.equals("example_user8")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon8);
                mCircleTextImage.setText("");
            } else if (user.equals("example_user9")) {
                mCircleTextImage.setImageResource(R.drawable.user_icon8);
                mCircleTextImage.setText("");
            }
            // A picture path stored under the full address in the "data" preferences is applied
            // after the built-in avatar, so it overrides it. It is loaded through
            // Common.getImageThumbnail with 64 and 64 as size arguments. Any failure is only
            // logged, and the earlier image stays in place.
            SharedPreferences mSharedPreferences = contxet.getSharedPreferences("data",
                    Context.MODE_PRIVATE);
            String imgPath = mSharedPreferences.getString(userId, null);
            if (imgPath != null) {
                try {
                    Bitmap bmp = Common.getImageThumbnail(imgPath, 64, 64);
                    mCircleTextImage.setImageBitmap(bmp);
                    mCircleTextImage.setText("");
                } catch (Exception e) {
                    Log.e("UICommon", e.getStackTrace().toString());
                }

            }
        }

    }

}
