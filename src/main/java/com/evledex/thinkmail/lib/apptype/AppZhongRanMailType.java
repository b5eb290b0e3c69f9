package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppZhongRanMailType extends AppBaseType {

	@Override
	public int getBasicLogo() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_zhongranmail", "drawable",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public int getCopyRight() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_zhongranmail", "string",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}

	@Override
	public String getSignInfo() {
		return ThinkMailSDKManager.instance.getString("signdefault_zhongranmail");
	}

	@Override
	public int getWelcomeBgLogo() {
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_zhongranmail", "drawable",
				ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
	@Override
	public String[] getDomainsArray() {
		// A new one-element array is built on each call, so a caller that changes the returned
		// array does not affect later calls.
		String domains[] = { "@client-a.example" };
		return domains;
	}
}
