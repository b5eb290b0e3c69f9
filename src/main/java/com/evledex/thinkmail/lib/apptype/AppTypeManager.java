/*
 * Chooses the branding for the app and forwards static queries to it. getAppType builds a fresh
 * AppOAMailType on each call, and each static getter calls it and then delegates, so no type
 * instance is kept between calls. getAppChannel reads a channel name from the application's
 * manifest meta-data.
 */
package com.evledex.thinkmail.lib.apptype;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppTypeManager
{

	private static final String APP_TYPE = "APP_TYPE";
	private static AppBaseType sAppType;

	public static enum PLUSIN_TYPE_ENUM
	{
		PLUSIN_TYPE_DOCVIEW,
	};

	public AppTypeManager()
	{
	}

	public static AppBaseType getAppType()
	{
		return new AppOAMailType();
	}

	/**
	 * Any exception, such as a missing meta-data bundle, leaves the empty string; a bundle without
	 * the key yields null instead.
	 */
	public static String getAppChannel()
	{
		String channel = "";
		try
		{
			ApplicationInfo ai = ThinkMailSDKManager.instance.getApplication().getPackageManager().getApplicationInfo(ThinkMailSDKManager.instance.getApplication().getPackageName(), PackageManager.GET_META_DATA);
			channel = ai.metaData.getString("UMENG_CHANNEL");
			
		}
		catch (Exception e)
		{
			
		}
		return channel;
	}

	public static int getLanunchLogo()
	{
		return getAppType().getLanunchLogo();
	}

	public static int getNotifyLogo()
	{
		return getAppType().getNotifyLogo();
	}

	public static int getBasicLogo()
	{
		return getAppType().getBasicLogo();
	}

	public static int getAboutLogo()
	{
		return getAppType().getAboutLogo();
	}

	public static int getCopyRight()
	{
		return getAppType().getCopyRight();
	}

	public static String getSignInfo()
	{
		return getAppType().getSignInfo();
	}

	/**
	 * Calls the SDK manager directly, which matches AppBaseType.getAppName because the selected
	 * type does not override it.
	 */
	public static String getAppName()
	{
		return ThinkMailSDKManager.instance.getApplicationName();
	}

}
