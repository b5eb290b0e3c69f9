package com.evledex.thinkmail.lib.apptype;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

public class AppShunFengMailType extends AppBaseType {

    public AppShunFengMailType() {
    }

    @Override
    public int getBasicLogo() {
        return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("basic_logo_shunfeng", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
    }


    @Override
    public int getCopyRight() {
        return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("copyright_shunfengmail", "string", ThinkMailSDKManager.instance.getApplication().getPackageName());
    }

    @Override
    public String getSignInfo() {
        return ThinkMailSDKManager.instance.getString("signdefault_shunfengmail");
    }

    @Override
    public int getWelcomeBgLogo() {
        return ThinkMailSDKManager.instance.getApplication().getResources().getIdentifier("bglogo_shunfeng", "drawable", ThinkMailSDKManager.instance.getApplication().getPackageName());
    }

    /**
     * Two suffixes under one parent domain, in place of the 13 base ones.
     */
    @Override
    public String[] getDomainsArray() {
        return new String[]{
                "@sfmail.sf-express.com","@service.sf-express.com"};
    }


}
