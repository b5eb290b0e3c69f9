/*
 * Holds a login authorisation reply as five strings, all empty by default, which toString prints
 * in full.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 主数据登录授权接口响应信息
 *
 */
public class UserLoginAuthResponse implements DroidType {

	public String result = "";
	public String account = "";
	public String realSid = "";
	/**
	 * 主数据邮箱sid
	 */
	public String rmkey = "";
	/**
	 * 集团客户CID
	 */
	public String partId = "";

	@Override
	public String toString() {
		// rmkey appears here under the label mailSid, so log lines show mailSid and not rmkey.
		return "UserLoginAuthResponse [result=" + result + ", account="
				+ account + ", realSid=" + realSid + "," + "mailSid=" + rmkey
				+ ",partId=" + partId + "]";
	}

}
