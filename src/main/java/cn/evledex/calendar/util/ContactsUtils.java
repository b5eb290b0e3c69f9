package cn.evledex.calendar.util;

import cn.evledex.library.util.StringUtil;

/**
 * Maps mobile numbers to and from addresses at the 139.com domain.
 */
public class ContactsUtils {

    /**
     * Turns a mobile number into a 139 mail address.
     *
     * @param mobile mobile number
     * @return mail address, or "" if the number is not a valid mobile number
     */
    public static String formatNumberTo139MailAddr(String mobile) {
        // Dashes and spaces are stripped before the check. A null argument throws here.
        mobile=mobile.replace("-","").replace(" ","");
        mobile = StringUtil.getProcessedMobile(mobile.trim());

        if (StringUtil.isMobileNumber(mobile)) {
            mobile = mobile + "@139.com";
        }else {
            return "";
        }

        return mobile;
    }

    /**
     * Extracts the mobile number from a 139 mail address.
     *
     * @param mailAddr mail address
     * @return mobile number; <br/>
     * "" if the address is not an e-mail or its prefix is not a mobile number
     */
    public static String format139MailAddrToNumber(String mailAddr) {
        if (StringUtil.isEmail(mailAddr)) {
            mailAddr = StringUtil.getEmailPrefix(mailAddr);
            // The domain is never compared; only the prefix decides whether a number comes back.
            mailAddr = mailAddr.replace("-","").replace(" ","");
            mailAddr = StringUtil.getProcessedMobile(mailAddr.trim());
            if (StringUtil.isMobileNumber(mailAddr)) {
                return mailAddr;
            }
        }

        return "";
    }

}
