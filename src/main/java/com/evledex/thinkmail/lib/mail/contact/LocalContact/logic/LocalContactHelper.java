/*
 * Converts phone contacts into LocalContact entries for the mail address book, and derives a
 * mailbox address from a mobile number. fillData expands each contact into one entry per email
 * address, or into a single phone-only entry. create builds each entry and fills its id, first
 * letter and pinyin, with PinYin4JUtil working from the name.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.PhoneContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalContactHelper {

	/**
	 * 根据电话号码生成对应的邮箱地址
	 */
	public static String generateEmailByPhone(String phone) {
		String email = null;
		if (phone != null) {
			String prifix = "+86";
			if (phone.startsWith(prifix)) {
				phone = phone.substring(prifix.length());
			}
			phone = replaceBlank(phone);
			if (phone.length() == 11) {
				email = phone.concat("@139.com");
			}
		}
		return email;
	}

	/**
	 * 去除字符串中的空格、回车、换行符、制表符
	 */
	private static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// "\\s*" can match the empty string, but replaceAll still removes every whitespace
			// run, so "1 2\t3" becomes "123". Null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	
	private static LocalContact create(String name, String email, String phone, boolean isUserInput) {
		LocalContact local = new LocalContact(name, email, phone);
		// The id is whatever LocalContact.hashCode returns after construction, so ids are only as
		// distinct as that hash.
		local.setId(local.hashCode());
		local.setName(name);
		local.setEmail(email);
		local.setPhone(phone);
		local.setIsUserInput(isUserInput);

    	local.setFirstLetter(PinYin4JUtil.getFirstLetter(name));
    	local.setPinyin(PinYin4JUtil.getPinYin(name));
    	
    	return local;
	}
	
	/**
	 * 
	 * @param pcis 电话联系人集合
	 * @param local 邮箱联系人集合
	 */
	public static void fillData(List<PhoneContactInfo> pcis,
			List<LocalContact> local) {
		// 完成电话联系人到email联系人的转换
		int count = pcis.size();
		for (int i = 0; i < count; i ++) {
			PhoneContactInfo pci = pcis.get(i);
			String name = pci.getName();
			Map<Integer, String> pMap = pci.getPhones();
			Map<Integer, String> emailMap = pci.getEmails();
			List<String> phones = null;
			if (pMap != null) {
				phones = new ArrayList<String>(pMap.values());
			}
			
			// Adds one entry per email address, all sharing the phone list rendered by
			// List.toString, for example "[111, 222]". A
			// phone-only entry is added when the email map is null or empty, and it uses "" as its
			// email.
			if (emailMap != null && !emailMap.isEmpty()) {	// 有邮箱时
				List<String> emails = new ArrayList<String>(emailMap.values());
				for (String email : emails) {
					LocalContact lc = LocalContactHelper.create(name, email, phones.toString(), true);
					local.add(lc);
				}
			} else if(phones!=null){	// 只有电话时
				LocalContact lc = LocalContactHelper.create(name, "", phones.toString(), true);
				local.add(lc);
			}
		}

	}
}
