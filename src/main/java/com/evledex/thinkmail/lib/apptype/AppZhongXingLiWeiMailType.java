package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppZhongXingLiWeiMailType extends AppBaseType {

	@Override
	public int getLanunchLogo() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("lanunch_logo_thinkmail", "drawable",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public int getBasicLogo() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_thinkmail", "drawable",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public int getAboutLogo() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("about_logo_thinkmail", "drawable",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public int getCopyRight() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_zhongxingliweimail", "string",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo() {
		return ThinkMailSDKManager.instance.getString("signdefault_zhongxingliweimail");
	}

	@Override
	public int getWelcomeBgLogo() {
		// Delegates unchanged, so this variant shows whatever welcome background AppBaseType
		// chooses.
		return super.getWelcomeBgLogo();
	}
	@Override
	public String[] getDomainsArray() {
		// Built fresh per call, so callers may modify the returned single-domain array freely.
		String domains[] = { "@client-b.example" };
		return domains;
	}
}
