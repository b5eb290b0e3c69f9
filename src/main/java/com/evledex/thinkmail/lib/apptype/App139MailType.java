package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

/**
 * Inherits every AppRichMailType resource. The welcome background below resolves the same drawable
 * name as the parent, so the result matches.
 */
public class App139MailType extends AppRichMailType
{

	public App139MailType()
	{
	}
	@Override
	public int getWelcomeBgLogo()
	{
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("lanunch_logo_139richmail", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
}
