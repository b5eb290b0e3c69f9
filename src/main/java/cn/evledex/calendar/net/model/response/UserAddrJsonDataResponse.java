/*
 * Holds a contact sync reply: a result code and message, a total record count, the user number and
 * a list of Contact entries. ContactComparator orders those entries by b3, ignoring case, and can
 * be passed to Collections.sort or List.sort.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.Comparator;
import java.util.List;

/**
 * 移动通讯录同步接口响应信息
 */
public class UserAddrJsonDataResponse implements DroidType {

	public String resultCode = "";
	public String resultMsg = "";
	/**
	 * 通讯录联系人总数
	 */
	public int totalRecord;
	public String userNumber = "";

	public List<Contact> contacts;

	@Override
	public String toString() {
		return "UserAddrJsonDataResponse [resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + ", totalRecord=" + totalRecord
				+ ", userNumber=" + userNumber + ", contacts=" + contacts + "]";
	}

	/**
	 * 联系人用户信息（字段名与接口返回的 JSON 键一致）
	 */
	public static class Contact implements DroidType {

		public String sd = "";
		public String c = "";
		/**
		 * Starts false and is left out of toString.
		 */
		public boolean selected;
		public String p = "";
		public String y = "";
		public String b3 = "";
		public String d2 = "";
		public String d3 = "";

		@Override
		public String toString() {
			return "Contact [sd=" + sd + ", c=" + c + ", p="
					+ p + ", y=" + y + ", b3=" + b3 + ", d2="
					+ d2 + ", d3=" + d3 + "]";
		}
	}

	/**
	 * 联系人比较器，用于排序
	 */
	public static class ContactComparator implements Comparator<Contact> {

		@Override
		public int compare(Contact lhs, Contact rhs) {
			// The comparison ignores case, so "abc" and "ABC" compare equal and "abc" sorts before
			// "ABD"; both contacts need a non-null b3.
			return lhs.b3.compareToIgnoreCase(rhs.b3);
		}
	}

}
