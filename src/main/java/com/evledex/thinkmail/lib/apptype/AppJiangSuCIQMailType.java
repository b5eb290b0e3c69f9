package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppJiangSuCIQMailType extends AppBaseType
{

	public AppJiangSuCIQMailType()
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


	/**
	 * Three suffixes, with the type's own domain first; callers receive them in this order.
	 */
	@Override
	public String[] getDomainsArray()
	{
		return new String[]{ "@jsciq.gov.cn","@139.com", "@qq.com"};
	}
	

}
