/*
 * Sends the two HTTP requests of a QR-code login. requestScanSuccess reports that a code was
 * scanned, and requestScanSuccessMakeSure confirms the login. Each call builds a new request
 * control, points it at the URL passed in as paramsStr, registers the caller's Observer and sends
 * the request, so results reach the caller only through that observer.
 */
package com.evledex.thinkmail.lib.qrcode;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.qrcode.control.ScanSuccessControl;
import com.evledex.thinkmail.lib.qrcode.control.ScanSuccessMakeSureControl;
import com.evledex.thinkmail.lib.util.MD5FileUtil;

import java.util.Observer;

public class QrCodeControl {
    private final String TAG = QrCodeControl.class.getSimpleName();

    private static QrCodeControl instance;

    private QrCodeControl() {

    }

    /**
     * Lazily creates the single shared instance; the method is synchronized, so concurrent first
     * calls still produce just one object.
     */
    public static synchronized QrCodeControl getInstance(Context context) {
        if (instance == null) {
            instance = new QrCodeControl();
        }
        return instance;
    }

    /**
     * 扫描到二维码时的请求接口
     */
    public void requestScanSuccess(Context c, Account account, Observer observer, String paramsStr) {
        BaseRequestControl brc = new ScanSuccessControl(c, account);
        brc.useCustomHostUrl(paramsStr);
        brc.addObserver(observer);
        brc.sendRequest();
    }

    /**
     * 确认登陆二维码的请求接口
     */
    public void requestScanSuccessMakeSure(Context c, Account account, Observer observer, String paramsStr) {
        BaseRequestControl brc = new ScanSuccessMakeSureControl(c, account);
        brc.useCustomHostUrl(paramsStr);
        brc.addGetParam("func", "login");
        // Takes the text after the last '='; for example a=b=xyz yields xyz. If paramsStr has no
        // '=', lastIndexOf gives -1 and the whole string is used.
        String uuid = paramsStr.substring(paramsStr.lastIndexOf("=") + 1);
        // skey is the uuid with the constant CMCC appended, passed through
        // MD5FileUtil.getMD5String, and it is sent together with func=login and the account's
        // email as GET parameters.
        brc.addGetParam("skey", MD5FileUtil.getMD5String(uuid + "CMCC"));
        brc.addGetParam("email", account.getEmail());
        brc.addObserver(observer);
        brc.sendRequest();
    }

}
