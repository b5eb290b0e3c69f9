package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppFcMailType extends AppBaseType
{

	public AppFcMailType()
	{
	}

	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_fcmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
	
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_fcmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_fcmail");
	}

	@Override
	public int getWelcomeBgLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_fcmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	/**
	 * Returns an empty array rather than null, so callers that iterate it get no suffixes, and the
	 * base list is not offered.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{};
	}
	

}
