package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppSuNingWorkMailType extends AppBaseType
{

	public AppSuNingWorkMailType()
	{
	}
	
	/**
	 * Uses the drawable named like the ThinkMail launch logo as this type's basic logo.
	 */
	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("lanunch_logo_thinkmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_suningworkmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_suningworkmail");
	}


	/**
	 * The trailing comma adds no element, so there are five suffixes.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{ "@cnsuning.com","@suningestate.cn","@suninghotel.com","@njzsgolf.com","@suninggroup.com",};
	}
	

}
