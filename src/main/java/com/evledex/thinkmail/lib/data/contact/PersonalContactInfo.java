/*
 * Represents one row of the personal contact table as a MailContact. Two setters do double duty:
 * setC also sets the inherited name and setY the inherited address, so the displayed name and
 * address follow c and y. writeDataToParcel writes the 35 own fields and then the inherited phone.
 * The private Parcel constructor reads those 36 strings back in the same order, restoring name and
 * address through setC and setY.
 */
package com.evledex.thinkmail.lib.data.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

/**
 * Title: PersonalContactInfo<br/>
 * Description:个人通讯录联系人（PersonalContact 表的一行）。字段含义见 PersonalContactDBManager.ContactField；
 * 姓名(c)与邮箱(y)同时作为 MailContact 的显示名称与地址，gId 为所在组。<br/>
 */
public class PersonalContactInfo extends MailContact {
	private String sd;
	private String gId;
	/**
	 * Several fields have only a setter: a, b, f, m, u, z, c8, a2, a6, a7, a8, a9 and b0. They are
	 * still written to and read from the parcel, so their values survive the trip even though
	 * nothing here reads them.
	 */
	private String a;
	private String b;
	private String c;
	private String f;
	private String m;
	private String o;
	private String p;
	private String q;
	private String r;
	private String s;
	private String u;
	private String y;
	private String z;
	private String c1;
	private String c8;
	private String d0;
	private String d2;
	private String d3;
	private String a0;
	private String a2;
	private String a3;
	private String a4;
	private String a6;
	private String a7;
	private String a8;
	private String a9;
	private String b0;
	private String b1;
	private String b2;
	private String b3;
	private String b8;
	private String cte;
	private String mte;

	public PersonalContactInfo() {
	}

	private PersonalContactInfo(Parcel in) {
		sd = in.readString();
		gId = in.readString();
		a = in.readString();
		b = in.readString();
		// Goes through setC rather than a plain assignment, so the copy's inherited name is
		// rebuilt from c.
		setC(in.readString());
		f = in.readString();
		m = in.readString();
		o = in.readString();
		p = in.readString();
		q = in.readString();
		r = in.readString();
		s = in.readString();
		u = in.readString();
		// Likewise, setY makes the copy's inherited address equal to y.
		setY(in.readString());
		z = in.readString();
		c1 = in.readString();
		c8 = in.readString();
		d0 = in.readString();
		d2 = in.readString();
		d3 = in.readString();
		a0 = in.readString();
		a2 = in.readString();
		a3 = in.readString();
		a4 = in.readString();
		a6 = in.readString();
		a7 = in.readString();
		a8 = in.readString();
		a9 = in.readString();
		b0 = in.readString();
		b1 = in.readString();
		b2 = in.readString();
		b3 = in.readString();
		b8 = in.readString();
		cte = in.readString();
		mte = in.readString();
		// Phone is read last because writeDataToParcel writes getPhone() last. It lives in the
		// inherited part, separate from p.
		setPhone(in.readString());
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public void setA(String a) {
		this.a = a;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
		// Each call also overwrites the inherited name, so c and the name stay equal as long as
		// both change only through this setter.
		setName(c);
	}

	public void setF(String f) {
		this.f = f;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
		// Same coupling for y and the inherited address.
		setAddress(y);
	}

	public void setZ(String z) {
		this.z = z;
	}

	public String getC1() {
		return c1;
	}

	public void setC1(String c1) {
		this.c1 = c1;
	}

	public void setC8(String c8) {
		this.c8 = c8;
	}

	public String getD0() {
		return d0;
	}

	public void setD0(String d0) {
		this.d0 = d0;
	}

	public String getD2() {
		return d2;
	}

	public void setD2(String d2) {
		this.d2 = d2;
	}

	public String getD3() {
		return d3;
	}

	public void setD3(String d3) {
		this.d3 = d3;
	}

	public String getA0() {
		return a0;
	}

	public void setA0(String a0) {
		this.a0 = a0;
	}

	public void setA2(String a2) {
		this.a2 = a2;
	}

	public String getA3() {
		return a3;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}

	public String getA4() {
		return a4;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	public void setA6(String a6) {
		this.a6 = a6;
	}

	public void setA7(String a7) {
		this.a7 = a7;
	}

	public void setA8(String a8) {
		this.a8 = a8;
	}

	public void setA9(String a9) {
		this.a9 = a9;
	}

	public void setB0(String b0) {
		this.b0 = b0;
	}

	public String getB1() {
		return b1;
	}

	public void setB1(String b1) {
		this.b1 = b1;
	}

	public String getB2() {
		return b2;
	}

	public void setB2(String b2) {
		this.b2 = b2;
	}

	public String getB3() {
		return b3;
	}

	public void setB3(String b3) {
		this.b3 = b3;
	}

	public String getB8() {
		return b8;
	}

	public void setB8(String b8) {
		this.b8 = b8;
	}

	public String getCte() {
		return cte;
	}

	public void setCte(String cte) {
		this.cte = cte;
	}

	public String getMte() {
		return mte;
	}

	public void setMte(String mte) {
		this.mte = mte;
	}

	/**
	 * 联系人的邮箱（FamilyEmail）
	 */
	public String getEmailAddress() {
		// Reads y directly, so it matches the inherited address only when that address was last
		// set through setY.
		return y;
	}

	@Override
	public void writeDataToParcel(Parcel dest, int flag) {
		// This write order is the contract with the Parcel constructor. A new field must go in at
		// the same position in both places, or every later field is read into the wrong slot.
		dest.writeString(sd);
		dest.writeString(gId);
		dest.writeString(a);
		dest.writeString(b);
		dest.writeString(c);
		dest.writeString(f);
		dest.writeString(m);
		dest.writeString(o);
		dest.writeString(p);
		dest.writeString(q);
		dest.writeString(r);
		dest.writeString(s);
		dest.writeString(u);
		dest.writeString(y);
		dest.writeString(z);
		dest.writeString(c1);
		dest.writeString(c8);
		dest.writeString(d0);
		dest.writeString(d2);
		dest.writeString(d3);
		dest.writeString(a0);
		dest.writeString(a2);
		dest.writeString(a3);
		dest.writeString(a4);
		dest.writeString(a6);
		dest.writeString(a7);
		dest.writeString(a8);
		dest.writeString(a9);
		dest.writeString(b0);
		dest.writeString(b1);
		dest.writeString(b2);
		dest.writeString(b3);
		dest.writeString(b8);
		dest.writeString(cte);
		dest.writeString(mte);
		// The inherited phone goes last, after mte, to match the final setPhone read.
		dest.writeString(getPhone());
	}

	/**
	 * Hands the parcel straight to the private constructor, which expects exactly the layout that
	 * writeDataToParcel produces.
	 */
	public static final Parcelable.Creator<PersonalContactInfo> CREATOR = new Parcelable.Creator<PersonalContactInfo>() {
		@Override
		public PersonalContactInfo createFromParcel(Parcel source) {
			return new PersonalContactInfo(source);
		}

		@Override
		public PersonalContactInfo[] newArray(int size) {
			return new PersonalContactInfo[size];
		}
	};
}
