/*
 * Maps the running app flavour, read from AppTypeManager.getAppType(), to the values the upgrade
 * code needs for that flavour: a folder under external storage, an upgrade folder inside it, a
 * product id, an upgrade-check address and an upgrade broadcast action. Each lookup is its own
 * instanceof chain with no shared state. A flavour must therefore be added to every chain
 * separately, or it quietly gets that chain's final default. A second group of methods does the
 * same for plugins by switching on AppTypeManager.PLUSIN_TYPE_ENUM. Only PLUSIN_TYPE_DOCVIEW has
 * values there, and every other constant yields an empty string.
 */
package com.evledex.thinkmail.ui.upgrade;

import android.os.Environment;

import com.evledex.thinkmail.lib.apptype.AppBaseType;
import com.evledex.thinkmail.lib.apptype.AppChongQingOAMailType;
import com.evledex.thinkmail.lib.apptype.AppCscecMailType;
import com.evledex.thinkmail.lib.apptype.AppFcMailType;
import com.evledex.thinkmail.lib.apptype.AppJiangSuCIQMailType;
import com.evledex.thinkmail.lib.apptype.AppLongGangMailType;
import com.evledex.thinkmail.lib.apptype.AppOAMailType;
import com.evledex.thinkmail.lib.apptype.AppRichMailType;
import com.evledex.thinkmail.lib.apptype.AppShunFengMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingMailType;
import com.evledex.thinkmail.lib.apptype.AppSuNingWorkMailType;
import com.evledex.thinkmail.lib.apptype.AppThinkMailType;
import com.evledex.thinkmail.lib.apptype.AppTianAnMailType;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.apptype.AppZhongRanMailType;
import com.evledex.thinkmail.lib.apptype.AppZhongXingLiWeiMailType;

/**
 * Holds only static members and caches nothing, so every call asks AppTypeManager again and
 * reflects whatever app type it reports at that moment.
 */
public class BaseConfig {

	/**
	 * Shared upgrade-check address, used for the default flavour, the first two branches of
	 * getUpgradeBaseUrl and the doc-view plugin. Several other branches repeat the same address as
	 * separate literals, so editing this constant does not change those branches.
	 */
	private static final String UPGRADE_CHECK_URL = "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
    /**
     * Not final, so any code can reassign it at run time. Its productId query value is the same
     * "11" that getPlusInId returns for PLUSIN_TYPE_DOCVIEW.
     */
    public static String DOWNLOAD_DOCUMENTVIEWER_URI = "http://mail.vendor.example/AppClientUpgrade/download.do?productId=11";

    /**
     * Builds the root folder as the external storage path plus a folder name chosen by flavour.
     * The first matching instanceof wins, so if one flavour class ever extends another, the
     * subclass has to be tested before its parent. A null app type fails every instanceof and
     * lands in the final else.
     */
    public static String getAppRootDir()
    {
        AppBaseType appType = AppTypeManager.getAppType();
        
        if(appType instanceof AppThinkMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ThinkMail";
        }
        else if(appType instanceof AppRichMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RichMail";
        }
        else if(appType instanceof AppOAMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/OAMail";
        }
        else if(appType instanceof AppSuNingMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingMail";
        }
        else if (appType instanceof AppSuNingWorkMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingWorkMail";
        }
        else if (appType instanceof AppTianAnMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/TianAnMail";
        }
        else if (appType instanceof AppJiangSuCIQMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JSciqMail";
        }
        else if(appType instanceof AppZhongRanMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhongRanMail";
        }
        else if(appType instanceof AppShunFengMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShunFengMail";
        }else if(appType instanceof AppCscecMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CscecMail";
        }else if(appType instanceof AppLongGangMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/LongGangMail";
        }else if(appType instanceof AppChongQingOAMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChongQingOAMail";
        }else if(appType instanceof AppZhongXingLiWeiMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhongXingLiWeiMail";
        }else if(appType instanceof AppFcMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/FcMail";
        }
        //默认高校版
        else
        {
            // Reached by any flavour not listed above, including a null app type; getUpgradeDir
            // falls back to the same folder with "/upgrade" appended.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CernetMail";
        }
    }
    
    /**
     * The result is always the getAppRootDir result plus "/upgrade". For example, an
     * AppThinkMailType app gets root ".../ThinkMail" and upgrade folder ".../ThinkMail/upgrade".
     * The two chains are written out separately, so a new flavour or a renamed folder has to be
     * edited in both to keep that relation.
     */
    public static String getUpgradeDir()
    {
        AppBaseType appType = AppTypeManager.getAppType();
        
        if(appType instanceof AppThinkMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ThinkMail/upgrade";
        }
        else if(appType instanceof AppRichMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RichMail/upgrade";
        }
        else if(appType instanceof AppOAMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/OAMail/upgrade";
        }
        else if(appType instanceof AppSuNingMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingMail/upgrade";
        }
        else if(appType instanceof AppSuNingWorkMailType)
        {	
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuNingWorkMail/upgrade";
        }
        else if(appType instanceof AppTianAnMailType)
        {	
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/TianAnMail/upgrade";
        }
        else if(appType instanceof AppJiangSuCIQMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JSciqMail/upgrade";
        }
        else if(appType instanceof AppZhongRanMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhongRanMail/upgrade";
        }
        else if(appType instanceof AppShunFengMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShunFengMail/upgrade";
        }else if(appType instanceof AppCscecMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CscecMail/upgrade";
        }else if(appType instanceof AppLongGangMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/LongGangMail/upgrade";
        }else if(appType instanceof AppChongQingOAMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChongQingOAMail/upgrade";
        }else if(appType instanceof AppZhongXingLiWeiMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhongXingLiWeiMail/upgrade";
        }else if(appType instanceof AppFcMailType)
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/FcMail/upgrade";
        }
        //默认高校版
        else
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CernetMail/upgrade";
        }
    }

    
    /**
     * The AppThinkMailType and AppRichMailType branches are empty, so every flavour, including a
     * null type, reaches the empty-string return.
     */
    public static String getManufacturerNo()
    {
        AppBaseType appType = AppTypeManager.getAppType();
        if(appType instanceof AppThinkMailType)
        {
        }
        else if(appType instanceof AppRichMailType)
        {
        }
        return "";
    }
    

    /**
     * Delegates directly to AppTypeManager.getAppChannel(), with no per-flavour branching.
     */
    public static String getChannelName()
    {
        return AppTypeManager.getAppChannel();
    }
    
    // 产品id
    public static String getProductId()
    {
        // Each listed flavour returns its own fixed product id string and exits early. Unlisted
        // flavours and a null type fall through to the default on the last line.
        AppBaseType appType = AppTypeManager.getAppType();
        if(appType instanceof AppThinkMailType)
        {
          return "ADRTMLRIC01";
        }
        else if(appType instanceof AppRichMailType)
        {
          return "ADRRMLRIC01";
        }
        else if(appType instanceof AppOAMailType)
        {
          return "android_cmcc_01";
        }
        else if(appType instanceof AppSuNingMailType)
        {
          return "ADRTMLSUN01"; 
        }
        else if (appType instanceof AppSuNingWorkMailType) {
          return "ADRTMLSUN02";
        }
        else if (appType instanceof AppTianAnMailType) {
            return "ADRTDRTAN01";
        }
        else if (appType instanceof AppJiangSuCIQMailType) {
            return "ADRTMLCIQ01";
        }
        else if (appType instanceof AppZhongRanMailType) {
            return "ADRTMLZRM01";
        }else if (appType instanceof AppShunFengMailType) {
            return "ADRTMLSFM01";
        }
        else if (appType instanceof AppCscecMailType) {
              return "ADRTMLZJM01";
        }else if (appType instanceof AppLongGangMailType) {
             return "ADRTMLLGM01";
        }else if (appType instanceof AppChongQingOAMailType) {
            return "ADRTMLCQM01";
        }else if (appType instanceof AppZhongXingLiWeiMailType) {
             return "ADRTMLZNM01";
        }else if (appType instanceof AppFcMailType) {
             return "ADRTMLFCM01";
        }
        return "ADRCMLRIC01";  // 高校版
    }
    
    /**
     * 获取Plusin对应ID
     */
    public static String getPlusInId(AppTypeManager.PLUSIN_TYPE_ENUM plusinType)
    {
        // Starts empty, so any enum constant other than PLUSIN_TYPE_DOCVIEW returns "" rather than
        // null. A null plusinType makes the switch throw NullPointerException, and the same holds
        // for the other plugin lookups below.
        String sReturn = "";
        
        switch(plusinType)
        {
            case PLUSIN_TYPE_DOCVIEW:
                sReturn = "11";
                break;
            default:
                break;
        }
        
        return sReturn;
    }
    
    /**
     * 获取Plusin应用名
     */
    public static String getPlusInName(AppTypeManager.PLUSIN_TYPE_ENUM plusinType)
    {
        // Same pattern as getPlusInId: only PLUSIN_TYPE_DOCVIEW yields a name, and every other
        // constant yields "".
        String sReturn = "";
        
        switch(plusinType)
        {
            case PLUSIN_TYPE_DOCVIEW:
                sReturn = "thinkdoc";
                break;
            default:
                break;
        }
        
        return sReturn;
    }
    
    /**
     * 获取Plusin包名
     */
    public static String getPlusInPackageName(AppTypeManager.PLUSIN_TYPE_ENUM plusinType)
    {
        // Only PLUSIN_TYPE_DOCVIEW maps to a package name; other constants return "".
        String sReturn = "";
        
        switch(plusinType)
        {
            case PLUSIN_TYPE_DOCVIEW:
                sReturn = "cn.evledex.thinkdoc";
                break;
            default:
                break;
        }
        
        return sReturn;
    }
    
    /**
     * 获取Plusin升级检查URL
     */
    public static String getPlusInUpgradeBaseUrl(AppTypeManager.PLUSIN_TYPE_ENUM plusinType)
    {
        // The doc-view plugin checks at the shared UPGRADE_CHECK_URL whatever the app's own
        // flavour is, so it is unaffected by the per-flavour addresses in getUpgradeBaseUrl.
        String sReturn = "";
        
        switch(plusinType)
        {
            case PLUSIN_TYPE_DOCVIEW:
                sReturn = UPGRADE_CHECK_URL;
                break;
            default:
                break;
        }
        
        return sReturn;
    }
    
    public static String getUpgradeBaseUrl()
    {
        // Flavours fall into two groups: a few with their own host, and the rest pointing at the
        // shared address, either through UPGRADE_CHECK_URL or through a repeated literal. Anything
        // unmatched, including a null type, returns UPGRADE_CHECK_URL from the last line.
        AppBaseType appType = AppTypeManager.getAppType();
        if(appType instanceof AppThinkMailType)
        {
          return UPGRADE_CHECK_URL;
        }
        else if(appType instanceof AppRichMailType)
        {
          return UPGRADE_CHECK_URL;
        }
        else if(appType instanceof AppOAMailType)
        {
          return "http://mail.operator.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppSuNingMailType)
        {
          return "http://mail.retail.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppSuNingWorkMailType)
        {
          return "http://mailapp.retailwork.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppZhongRanMailType)
        {
          return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppTianAnMailType)
        {
            return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppJiangSuCIQMailType)
        {
            return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppShunFengMailType)
        {
          // The only address in this chain that uses https; every other branch uses plain http.
          return "https://webmail.courier.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppCscecMailType)
        {
          return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppLongGangMailType)
        {
            return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppChongQingOAMailType)
        {
            return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }
        else if(appType instanceof AppZhongXingLiWeiMailType)
        {
            return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }else if(appType instanceof AppFcMailType)
        {
            return "http://mail.vendor.example/AppClientUpgrade/upgradeCheck.do";
        }

        return UPGRADE_CHECK_URL;
    }
    
 // 升级广播通知
    public static String  getUpgradeBoardcast()
    {
        // Each flavour has a distinct action string. The cernetmail action on the last line covers
        // unlisted flavours and a null app type.
        AppBaseType appType = AppTypeManager.getAppType();
        if(appType instanceof AppThinkMailType)
        {
          return "com.evledex.thinkmail.broadcast.upgrade";
        }
        else if(appType instanceof AppRichMailType)
        {
          return "com.evledex.richmail.broadcast.upgrade";
        }
        else if(appType instanceof AppOAMailType)
        {
          return "com.evledex.oamail.broadcast.upgrade";
        }
        else if(appType instanceof AppSuNingMailType)
        {
          return "com.evledex.SNEmail.broadcast.upgrade";
        }
        else if(appType instanceof AppSuNingWorkMailType)
        {
          return "com.evledex.SNWEmail.broadcast.upgrade";
        }
        else if(appType instanceof AppTianAnMailType)
        {
            return "com.evledex.TianAnEmail.broadcast.upgrade";
        }
        else if(appType instanceof AppJiangSuCIQMailType)
        {
            return "com.evledex.JSciqEmail.broadcast.upgrade";
        }
        else if(appType instanceof AppZhongRanMailType)
        {
          return "com.evledex.ZhongRanEmail.broadcast.upgrade";
        }
        else if(appType instanceof AppShunFengMailType)
        {
          return "com.evledex.ShunFengEmail.broadcast.upgrade";
        }
        else if(appType instanceof AppCscecMailType)
        {
          return "com.evledex.CscecMail.broadcast.upgrade";
        }
        else if(appType instanceof AppLongGangMailType)
        {
            return "com.evledex.LongGangMail.broadcast.upgrade";
        }else if(appType instanceof AppChongQingOAMailType)
        {
            return "com.evledex.ChongQingOAMail.broadcast.upgrade";
        }else if(appType instanceof AppZhongXingLiWeiMailType)
        {
            return "com.evledex.ZhongXingLiWeiMail.broadcast.upgrade";
        }
        else if(appType instanceof AppFcMailType)
        {
            return "com.evledex.FcMail.broadcast.upgrade";
        }
        
        return "com.evledex.cernetmail.broadcast.upgrade";    // 高校版
    }
    
    /**
     * 获取Plusin升级通知广播
     */
    public static String getPlusInUpgradeBoardcast(AppTypeManager.PLUSIN_TYPE_ENUM plusinType)
    {
        // As with the other plugin lookups, only PLUSIN_TYPE_DOCVIEW has an action. Its string
        // differs from every getUpgradeBoardcast result, so a plugin upgrade notice and an app
        // upgrade notice carry different actions.
        String sReturn = "";
        
        switch(plusinType)
        {
            case PLUSIN_TYPE_DOCVIEW:
                sReturn = "com.evledex.thinkmail.broadcast.thinkdocupgrade";
                break;
            default:
                break;
        }
        
        return sReturn;
    }

}
