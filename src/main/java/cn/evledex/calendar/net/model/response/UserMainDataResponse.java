/*
 * Holds an authorisation reply with code, summary and a list of MailUid name and type pairs.
 * uidList has no initializer, so it stays null when never filled, and toString then prints
 * uidList=null; otherwise each MailUid prints through its own toString.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * 主数据授权接口响应信息
 *
 */
public class UserMainDataResponse implements DroidType {

	public String code = "";
	public String summary = "";

	public List<MailUid> uidList;

	@Override
	public String toString() {
		return "UserMainDataResponse [code=" + code + ", summary=" + summary
				+ ", uidList=" + uidList + "]";
	}

	/**
	 * 邮箱sid
	 */
	public static class MailUid implements DroidType {

		public String name = "";
		public String type = "";

		@Override
		public String toString() {
			return "MailUid [name=" + name + ", type=" + type + "]";
		}

	}

}
