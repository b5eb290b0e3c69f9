/*
 * Holds a phone-book contact: name, sort key, the chosen number or email, a selection flag, and
 * lists of phones and emails. LocalContactComparator orders contacts by sortKey, ignoring case.
 */
package cn.evledex.calendar.ui.entity;

import cn.evledex.library.types.DroidType;

import java.util.Comparator;
import java.util.List;

/**
 * 本地通讯录联系人
 */
public class LocalContact implements DroidType {
	/**
	 * 名字
	 */
	public String name = "";
	/**
	 * 排序键值
	 */
	public String sortKey = "";
	/**
	 * 接受联系人的号码或邮箱
	 */
	public String receivedValue = "";
	/**
	 * 是否已经选择
	 */
	public boolean selected;
	/**
	 * 电话集合
	 */
	public List<String> phoneGroup;
	/**
	 * 邮箱集合
	 */
	public List<String> emailGroup;

	@Override
	public String toString() {
		return "LocalContact [name=" + name + ", sortKey=" + sortKey + ", phoneGroup=" + phoneGroup + ", emailGroup="
				+ emailGroup + "]";
	}

	public static class LocalContactComparator implements Comparator<LocalContact> {
		@Override
		public int compare(LocalContact lhs, LocalContact rhs) {
			// Both sort keys default to "", so this only fails if a caller assigns null to one of
			// them.
			return lhs.sortKey.compareToIgnoreCase(rhs.sortKey);
		}
	}
}
