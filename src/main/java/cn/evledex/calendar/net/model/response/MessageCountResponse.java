/*
 * Holds the unread message count reply: code and summary start as empty strings, and count stays 0
 * unless something assigns it.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

/**
 * 获取用户当前未读短信未处理数响应信息
 * 
 */
public class MessageCountResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public int count;

	@Override
	public String toString() {
		return "MessageCountResponse[code=" + code + ",summary=" + summary + ",count=" + count + "]";
	}

}
