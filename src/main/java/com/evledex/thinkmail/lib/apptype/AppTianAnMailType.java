package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppTianAnMailType extends AppBaseType
{

	public AppTianAnMailType()
	{
	}
	
	@Override
	public int getLanunchLogo()
	{
		// The launch logo reuses the welcome background image
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_tiananmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public int getBasicLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_tiananmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	
	@Override
	public int getAboutLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("about_logo_tiananmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
	
	/**
	 * Returns 0 if the string is not packaged, the same as the base default, so a missing resource
	 * cannot be told apart from an unset one.
	 */
	@Override
	public int getCopyRight()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_tiananmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo()
	{
		return ThinkMailSDKManager.instance.getString("signdefault_tiananmail");
	}

	@Override
	public int getWelcomeBgLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_tiananmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	/**
	 * Three suffixes with the type's own domain first, followed by two public mail domains that
	 * are also in the base list.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{
				"@yntacc.com", "@139.com", "@qq.com"};
	}
	

}
