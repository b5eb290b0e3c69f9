package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppChongQingOAMailType extends AppBaseType
{

	public AppChongQingOAMailType()
	{
	}
	

	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_below_oamail_chongqing", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

		
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_oamail_chongqing", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_oamail");
	}

	@Override
	public int getWelcomeBgLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_oamail_chongqing", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	/**
	 * Offers a single domain suffix in place of the 13 in the base list.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{
				"@cqmc.com"};
	}
	

}
