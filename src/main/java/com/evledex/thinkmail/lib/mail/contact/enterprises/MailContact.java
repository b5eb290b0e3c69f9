/*
 * Models one mail recipient as a display name, address and phone, built either by parsing an RFC
 * 822 string or from separate parts, with constructors filling a missing name from the address's
 * local part. It formats itself as "name"<address> for showString and writes itself to a Parcel.
 * As a NameReplaceTask it offers its address for a name lookup, and a matching replace call
 * updates the stored name and the TextView attached earlier through addTextView.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import android.os.Parcel;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.widget.TextView;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.commonutil.PatternUtil;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.Contact;

import java.util.List;

public class MailContact extends Contact implements
		LocalContactNameReplace.NameReplaceTask {
	private String phone = "";
	private String name = "";
	private String address = "";
	private TextView tv;
	public static String TAG = "MailContact";

	public MailContact() {
	}

	/**
	 * Only the first token is kept, so a comma-separated list gives just its first recipient; if
	 * tokenizing throws, the exception is logged and name and address remain empty strings. A null
	 * or blank input leaves all fields empty.
	 */
	public MailContact(String string) {
		if (string != null) {
			if (!string.trim().equals("")) {
				if (string != null) {
					try {
						Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(string);
						Rfc822Token t1 = tokens[0];
						name = t1.getName();
						address = t1.getAddress();
					} catch (Exception e) {
						EvtLogUtil.writeExceptionToFile(e, "string:" + string);
					}
				}
				// A null name from the tokenizer falls back to the text before the first '@'; if
				// the name is still empty after that, the whole address becomes the name.
				if (name == null) {
					
					String[] names = address.split("@", 2);
					if (names != null && names.length > 1) {
						name = names[0];
					}
				}
				if (!TextUtils.isEmpty(name)) {
				} else {
					name = address;
				}
			}
		}
	}

	/**
	 * An empty name becomes the address's local part; if the address passes isValid and equals the
	 * name argument, the name is also cut to the local part, so passing the same address for both
	 * stores only what comes before the '@'.
	 */
	public MailContact(String name, String address) {
		this.address = address;
		this.name = name;
		if (address != null && TextUtils.isEmpty(name)) {
			String[] names = address.split("@", 2);
			if (names.length > 1) {
				this.name = names[0];
			}
		}
		if(address != null && isValid()) {
			if (address.equals(name)) {
				String[] names = address.split("@", 2);
				if (names != null && names.length > 1) {
					this.name = names[0];
				}	
			}
		}
	}

	/**
	 * Uses the same name rules as the two-argument constructor; in addition, an empty phone is
	 * taken from the address up to its last '@' when the address ends with one fixed mail domain.
	 */
	public MailContact(String name, String address, String phone) {
		this.phone = phone;
		if (TextUtils.isEmpty(phone) && address != null
				&& address.endsWith("@139.com")) {
			this.phone = address.substring(0, address.lastIndexOf("@"));
		}
		this.address = address;
		this.name = name;
		if (address != null && TextUtils.isEmpty(name)) {
			String[] names = address.split("@", 2);
			if (names.length > 1) {
				this.name = names[0];
			}
		}
		
		if(address != null && isValid()) {
			if (address.equals(name)) {
				String[] names = address.split("@", 2);
				if (names != null && names.length > 1) {
					this.name = names[0];
				}				
			}
		}
	}

	/*
	 * 获取139签名号码
	 */
	public String getPhone() {
		return phone;
	}

	/*
	 * 设置139签名号码
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Scans from the last character backward and returns at the first non-digit, so an empty
	 * string returns true.
	 */
	public static boolean isNumeric(String str) {
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否是合法的邮箱地址
	 */
	public boolean isValid() {
		if (!TextUtils.isEmpty(address)) {
			return PatternUtil.e.matcher(address).matches();
		}
		return false;
	}

	/**
	 * Joins each contact's toString with a bare comma, with no space after it, so two contacts Ann
	 * and Bob give "Ann"<their address>,"Bob"<their address>; a null or empty list gives "".
	 */
	public static String showString(List<MailContact> list) {
		if (list != null && list.size() > 0) {
			StringBuffer buffer = new StringBuffer(list.get(0).toString());
			for (int i = 1; i < list.size(); i++) {
				buffer.append(',');
				buffer.append(list.get(i).toString());
			}
			return buffer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Tests this.name rather than the argument; toString passes this.name, so the two agree, and
	 * an empty name is shown as a pair of empty quotes.
	 */
	private String quoteName(String name) {
		if (TextUtils.isEmpty(this.name)) {
			return "\"\"";
		} else {
			return "\"" + name + "\"";
		}
	}

	/*
	 * 设置显示名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * 设置邮箱地址
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/*
	 * 获取显示名称
	 */
	public String getName() {
		return name;
	}

	/*
	 * 获取邮箱地址
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Compares only the address, ignoring case, name and phone.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof MailContact) {
			MailContact another = (MailContact) obj;
			return address.equalsIgnoreCase(another.address);
		} else {
			return false;
		}
	}

	/**
	 * This overload is chosen whenever the argument's static type is MailContact, as in
	 * MailContactCache; unlike equals(Object) it is case-sensitive and returns false when either
	 * address is null.
	 */
	public boolean equals(MailContact mc) {
		boolean ret = false;
		if (null != mc) {
			String mailAddress = mc.getAddress();
			if (null != mailAddress && null != address) {
				ret = address.equals(mailAddress);
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		return quoteName(name) + "<" + address + ">";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		this.writeDataToParcel(dest, flag);
	}

	/**
	 * Writes name, address and phone in that order, and any reader of the parcel has to read them
	 * back in the same order.
	 */
	@Override
	public void writeDataToParcel(Parcel dest, int flag) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(phone);
	}
	@Override
	public int getOrganizationId() {
		return 0;
	}
	@Override
	public String obtainPhone() {
		return null;
	}
	@Override
	public String obtainName() {
		return null;
	}
	@Override
	public String obtainEmail() {
		return address;
	}
	
	/**
	 * Returns true only when there is an address and the phone is empty or equal to the name.
	 */
	@Override
	public boolean isReplace() {
		if(!TextUtils.isEmpty(address)){
			if (TextUtils.isEmpty(phone)){
				return true;
			}else if(phone.equals(name)){
				return true;
			}
		}
		return false;
	}

	public void addTextView(TextView tv) {
		Log.d(TAG, "[addTextView]"+ name);
		this.tv = tv;
	}

	/**
	 * Acts only when email exactly equals this address, and tv is used without a check, so
	 * addTextView must come first; a null name just shows the current name again, otherwise the
	 * new name is stored and then shown.
	 */
	@Override
	public void replace(String email,String name) {
		if(email.equals(this.address)){			
			if(name==null){
				Log.d(TAG, "[this.name]"+ this.name);
				tv.setText(this.name);
			}else{
				Log.d(TAG, "[name]"+name);
				this.name = name;
				tv.setText(name);  
			}
		}
	}
}
