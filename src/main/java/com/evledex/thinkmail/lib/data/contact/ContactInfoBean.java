/*
 * Holds one personal contact as returned by the address server, with every value kept as a string
 * exactly as received. The field names are the JSON keys, so renaming a field changes which key
 * fills it. Nothing here validates, trims or converts any value.
 */
package com.evledex.thinkmail.lib.data.contact;

/**
 * Title: ContactInfoBean<br/>
 * Description:地址服务器返回的个人联系人（JSON "Contacts" 数组的一项，由Gson按字段名填充）。<br/>
 * 字段与 PersonalContactDBManager.ContactField 的列一一对应：sd=SerialId, c=姓名, y=FamilyEmail, z=BusinessEmail,
 * p=MobilePhone, gd=所在组, cte/mte=创建/修改时间 ...<br/>
 */
public class ContactInfoBean {
	/**
	 * All fields start null, and a key missing from the response leaves its field null.
	 */
	private String sd;
	private String gd;
	private String a;
	private String b;
	private String c;
	private String f;
	/**
	 * m has a getter but no setter, like o, q, r, s, u, z, c1, c8, d0, a0, a2, a3, a4 and a6.
	 * Outside reflection-based filling, nothing can give these fields a value.
	 */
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
	/**
	 * There is no a8 here, so the a8 field of PersonalContactInfo has no counterpart in this bean.
	 */
	private String a0;
	private String a2;
	private String a3;
	private String a4;
	private String a6;
	private String a7;
	private String a9;
	private String b0;
	private String b1;
	private String b2;
	private String b3;
	private String b8;
	/**
	 * cte and mte are kept as strings, and this class does not parse them as times.
	 */
	private String cte;
	private String mte;

	/**
	 * The no-argument constructor leaves every field null, giving a deserializer an empty object
	 * to fill.
	 */
	public ContactInfoBean() {
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getGd() {
		return gd;
	}

	public void setGd(String gd) {
		this.gd = gd;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getM() {
		return m;
	}

	public String getO() {
		return o;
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

	public String getR() {
		return r;
	}

	public String getS() {
		return s;
	}

	public String getU() {
		return u;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getZ() {
		return z;
	}

	public String getC1() {
		return c1;
	}

	public String getC8() {
		return c8;
	}

	public String getD0() {
		return d0;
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

	public String getA2() {
		return a2;
	}

	public String getA3() {
		return a3;
	}

	public String getA4() {
		return a4;
	}

	public String getA6() {
		return a6;
	}

	public String getA7() {
		return a7;
	}

	public void setA7(String a7) {
		this.a7 = a7;
	}

	public String getA9() {
		return a9;
	}

	public void setA9(String a9) {
		this.a9 = a9;
	}

	public String getB0() {
		return b0;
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

}
