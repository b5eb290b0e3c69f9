/*
 * Is a phone-book contact turned into a mail contact. The email is stored as the MailContact
 * address, and the first letter and pinyin drive sorting and search. The constructor marks the
 * contact type as a local item. writeDataToParcel and CREATOR must write and read the same fields
 * in the same order for the contact to cross a Parcel intact.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.comparator.PinYinComparator;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/**
 * 手机通讯录中的一个邮箱联系人（由电话联系人转换而来，见 LocalContactHelper.fillData）。
 * 邮箱即 MailContact 的地址；firstLetter/pinyin 用于索引与搜索；isUserInput 表示由用户输入而非系统联系人。
 */
public class LocalContact extends MailContact implements PinYinComparator.PinYin {
	private int id;
	private boolean isUserInput;
	private String firstLetter;
	private String pinyin;

	public LocalContact(String name, String email, String phone) {
		super(name, email, phone);
		// Set after super, so it replaces whatever type the MailContact constructor assigned.
		contactType = ContactType.LocalContactItem;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		// An alias for the address, so setEmail and setAddress change the same value.
		return getAddress();
	}

	public void setEmail(String email) {
		setAddress(email);
	}

	public boolean isUserInput() {
		return isUserInput;
	}

	public void setIsUserInput(boolean isUserInput) {
		this.isUserInput = isUserInput;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * 按姓名首字母排序（LocalContactAdapter 用 PinYinComparator 排序）
	 */
	@Override
	public String obtainFirstLetter() {
		// Returns empty instead of null, so the comparator never sees null.
		return firstLetter == null ? "" : firstLetter;
	}

	@Override
	public void writeDataToParcel(Parcel dest, int flag) {
		// The write order is name, address, phone, id, user-input flag, first letter, pinyin;
		// createFromParcel reads back in this exact order.
		dest.writeString(getName());
		dest.writeString(getAddress());
		dest.writeString(getPhone());
		dest.writeInt(id);
		dest.writeInt(isUserInput ? 1 : 0);
		dest.writeString(firstLetter);
		dest.writeString(pinyin);
	}

	public static final Parcelable.Creator<LocalContact> CREATOR = new Parcelable.Creator<LocalContact>() {
		@Override
		public LocalContact createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three reads return name, email and
			// phone in the order they were written.
			LocalContact lc = new LocalContact(source.readString(), source.readString(), source.readString());
			lc.id = source.readInt();
			// The boolean travels as 1 or 0; any nonzero value reads back as true.
			lc.isUserInput = source.readInt() != 0;
			lc.firstLetter = source.readString();
			lc.pinyin = source.readString();
			return lc;
		}

		@Override
		public LocalContact[] newArray(int size) {
			return new LocalContact[size];
		}
	};
}
