/*
 * Holds the default branding values that each app type overrides. Resource ids are resolved by
 * name from the running application's package at call time. A result of 0 means no resource, which
 * is also what getIdentifier returns when a name is absent. Every lookup goes through
 * ThinkMailSDKManager.instance, so that instance must hold an application before any getter runs.
 */
package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppBaseType {
	
	public AppBaseType(){}
	public int getLanunchLogo(){
		return 0;
	}
	
	public int getNotifyLogo(){
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("tklib_ic_notify_new_mail", "drawable",ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
	
	public int getBasicLogo(){
		return 0;
	}
	
	public int getAboutLogo(){
		return 0;
	}
	
	public int getCopyRight(){
		return 0;
	}
	
	public String getSignInfo(){
		return "";
	}
	
	public String getAppName(){
		return ThinkMailSDKManager.instance.getApplicationName();
	}
	
	public int getWelcomeBgLogo(){	
		return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("logobg", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
	}
    
  //快捷登陆邮箱后缀
    public String[] getDomainsArray() {
    	// A new 13-element array is built on each call, so a caller that changes it does not
    	// affect later calls.
    	return new String[]{ "@139.com","@evledex.cn", "@qq.com","@vip.qq.com","@163.com", "@sina.com", "@sina.cn" , 
    			"@gmail.com", "@126.com", "@vip.sina.com","@cpip.net.cn","@thinkmail.com","@10035.com.cn"};
    }
}
