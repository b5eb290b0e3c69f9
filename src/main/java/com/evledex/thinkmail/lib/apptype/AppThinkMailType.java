package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

/**
 * There is no getDomainsArray or getWelcomeBgLogo override, so the full base suffix list and
 * "logobg" apply. The JiangSu and LongGang types reuse its logo and signature names.
 */
public class AppThinkMailType extends AppBaseType
{

	public AppThinkMailType()
	{
	}
	
	@Override
	public int getLanunchLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("lanunch_logo_thinkmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_thinkmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	
	@Override
	public int getAboutLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("about_logo_thinkmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
	
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_thinkmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_thinkmail");
	}
}
