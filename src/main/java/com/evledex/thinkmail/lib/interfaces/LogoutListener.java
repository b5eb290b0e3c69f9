package com.evledex.thinkmail.lib.interfaces;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;

/**
 * Description: 登出操作接口实例 <br / >
 */
public class LogoutListener {

	/**
	 * 登出结果
	 * 
	 * @param resultCode
	 *            结果码
	 *            	RESULTCODE_SUCCESS:登出成功
	 *            	RESULTCODE_EMTPY:登出失败
	 *            	RESULTCODE_NOT_EXIST:账号不存在
	 *            	RESULTCODE_EXCEPTION:登出异常
	 *            	{@link ResultCode.RESULTCODE_ENUM} <br />
	 					<br />
	 * @param account
	 *            账号实体
	 */
	public void logoutResult(
			RESULTCODE_ENUM resultCode, Account account, Exception e) {
	};
}
