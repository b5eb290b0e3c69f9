/*
 * Carries a tapped personal contact's name, address, phone, user id and group id and name between
 * screens as a Parcelable. writeToParcel and the Parcel constructor handle the same six strings in
 * the same order. CREATOR is what the platform calls to rebuild the object on the receiving side.
 */
package com.evledex.thinkmail.lib.data.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title: ContactClickInfoBean<br/>
 * Description:个人通讯录中点击的联系人，传给联系人详情界面<br/>
 */
public class ContactClickInfoBean implements Parcelable {
	private String name;
	private String address;
	private String phone;
	private String userId;
	private String gId;
	private String gName;

	public ContactClickInfoBean() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly, or two fields silently swap in the copy.
	 * Null strings come back as null.
	 */
	private ContactClickInfoBean(Parcel in) {
		name = in.readString();
		address = in.readString();
		phone = in.readString();
		userId = in.readString();
		gId = in.readString();
		gName = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * gId has a setter but no getter, so within this class it is only passed on through the
	 * parcel.
	 */
	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(phone);
		dest.writeString(userId);
		dest.writeString(gId);
		dest.writeString(gName);
	}

	public static final Parcelable.Creator<ContactClickInfoBean> CREATOR = new Parcelable.Creator<ContactClickInfoBean>() {
		@Override
		public ContactClickInfoBean createFromParcel(Parcel source) {
			return new ContactClickInfoBean(source);
		}

		@Override
		public ContactClickInfoBean[] newArray(int size) {
			return new ContactClickInfoBean[size];
		}
	};
}
