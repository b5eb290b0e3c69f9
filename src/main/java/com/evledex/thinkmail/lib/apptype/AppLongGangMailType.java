package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppLongGangMailType extends AppBaseType
{

	public AppLongGangMailType()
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
	
	/**
	 * This is the only resource name here not shared with the ThinkMail type; getIdentifier
	 * returns 0 if the string is not packaged.
	 */
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_longgangmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_thinkmail");
	}


	/**
	 * A single suffix replaces the base list.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{ "@longgang.gov.cn"};
	}
	

}
