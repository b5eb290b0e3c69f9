/*
 * Classifies the device's current connection as a short label. getNetWorkType asks
 * ConnectivityManager for the active network, and only when that network is connected does it map
 * Wi-Fi to "WIFI" and mobile data to a generation label that getMobileNetwork derives from
 * TelephonyManager. Every other state yields "invalid". Both methods are static and keep no state,
 * so each call reflects the connection at that moment.
 */
package com.evledex.thinkmail.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

/**
 * Description: <网络相关><br>
 */

public class NetworkType {
    public static final String NETWORKTYPE_INVALID = "invalid";
    public static final String NETWORKTYPE_WAP = "wap";
    public static final String NETWORKTYPE_2G = "2G";
    public static final String NETWORKTYPE_3G = "3G";
    public static final String NETWORKTYPE_4G = "4G";
    public static final String NETWORKTYPE_WIFI = "WIFI";


    private static String getMobileNetwork(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Starting at 2G means a radio type with no case below, including NETWORK_TYPE_UNKNOWN, is
        // reported as 2G rather than left empty.
        String networkType  = NETWORKTYPE_2G; //默认2G
        // GPRS, EDGE, CDMA, 1xRTT and IDEN map to 2G; UMTS, the HSPA family, the EVDO revisions
        // and EHRPD map to 3G; only LTE maps to 4G.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:networkType  = NETWORKTYPE_2G;break;
            case TelephonyManager.NETWORK_TYPE_EDGE:networkType  = NETWORKTYPE_2G;break;
            case TelephonyManager.NETWORK_TYPE_UMTS:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_HSPA:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_CDMA:networkType  = NETWORKTYPE_2G;break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:networkType  = NETWORKTYPE_2G;break;
            case TelephonyManager.NETWORK_TYPE_IDEN:networkType  = NETWORKTYPE_2G;break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_LTE:networkType  = NETWORKTYPE_4G;break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:networkType  = NETWORKTYPE_3G;break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:networkType  = NETWORKTYPE_3G;break;
        }
        return networkType;
    }

    /**
     * Description：<获取联网方式(invalid,WIFI,2G,3G,4G)>
     */
    public static String getNetWorkType(Context context) {
        String mNetWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null result means there is no default network. A network that exists but is not yet
        // connected, for example one still connecting, is also treated as invalid.
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            // Type names are compared ignoring case. A connected network whose name is neither
            // WIFI nor MOBILE, such as Ethernet, keeps the initial "invalid". Example: a connected
            // mobile network on LTE goes through getMobileNetwork and returns "4G".
            if (type.equalsIgnoreCase("WIFI")) {
                mNetWorkType = NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                Proxy.getDefaultHost();
                mNetWorkType = getMobileNetwork(context);
            }
        } else {
            mNetWorkType = NETWORKTYPE_INVALID;
        }
        return mNetWorkType;
    }


}
