package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppSuNingMailType extends AppBaseType
{

	public AppSuNingMailType()
	{
	}
	

	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_suningmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

		
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_suningmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_suningmail");
	}

	@Override
	public int getWelcomeBgLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_suningmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	/**
	 * Its one suffix also appears last in AppBaseType's base list.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{
				"@10035.com.cn"};
	}
	

}
