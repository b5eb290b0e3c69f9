package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppCscecMailType extends AppBaseType
{

	public AppCscecMailType()
	{
	}

	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_cscecmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
	
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_cscecmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_cscecmail");
	}

	@Override
	public int getWelcomeBgLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_zhongranmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	/**
	 * One suffix only, replacing the base list.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{
				"@cscec.com"};
	}
	

}
