/*
 * Converts participant data from several sources into Attendees records: server invite and share
 * lists, batch schedule invite entries, address-book contacts, local contacts, stored contacts and
 * a bare name/address pair. Each converter picks an identifier (inviter uin), a notification email
 * and a mobile. When the source holds a mobile number, the email is derived from it through
 * fmtUinTo139EmailAddress or ContactsUtils. When it holds an email, a mobile may be derived back
 * from the part before the @. List converters return an empty list for null input.
 */
package cn.evledex.calendar.util;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.CContacts;
import cn.evledex.calendar.net.model.response.CalendarDetailResponse;
import cn.evledex.calendar.net.model.response.UserAddrJsonDataResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.ui.entity.LocalContact;
import cn.evledex.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendeesUtil {
	
	final static String TAG = "AttendeesUtil"; 
	
	/**
	 * 获取云端日程参与者（有参与人的）
	 * @param inviteInfo
	 * @param account
	 * @param event_id
	 * @return
	 */
	public static List<Attendees> converToAttendeesList(List<CalendarDetailResponse.InviteInfoVar> inviteInfo, String account,long event_id) {
		
		// Returning an empty list rather than null for null input lets callers iterate without a
		// check.
		List<Attendees> list = new ArrayList<Attendees>();
		
		if (inviteInfo == null) {
			return list;
		}
		
		for (CalendarDetailResponse.InviteInfoVar info : inviteInfo) {
			Attendees att = new Attendees();
			att.setUser_id(account);
			att.setEvent_id(event_id);
			att.setInviteAuth(info.inviteAuth);
			att.setRecEmail(info.recEmail);
			att.setRecMobile(info.recMobile);
			att.setRecMyEmail(info.recMyEmail);// 是否要邮箱通知
			att.setRecMySms(info.recMySms);// 是否要短信通知
			att.setStatus(info.status);
			// The invitee's email doubles as the inviter uin, so invited participants are
			// identified by email address here.
			att.setInviterUin(info.recEmail);
			
			// The display name falls back to recEmail when the true name is null or empty.
			if (!StringUtil.isNullOrEmpty(info.inviterTrueName)) {
				att.setName(info.inviterTrueName);
			}
			else {
				att.setName(info.recEmail);
			}
			
			list.add(att);
		}
		
		return list;
	}
	
	/**
	 * 获取云端日程分享人列表（日程有分享人，参与人为空的）
	 * @param inviteInfo
	 * @param account
	 * @param event_id
	 * @return
	 */
	public static List<Attendees> shareInfoToAttendeesList(List<CalendarDetailResponse.ShareInfo> inviteInfo, String account,long event_id) {
		
		List<Attendees> list = new ArrayList<Attendees>();
		
		if (inviteInfo == null) {
			return list;
		}
		
		for (CalendarDetailResponse.ShareInfo info : inviteInfo) {
			Attendees att = new Attendees();
			att.setUser_id(account);
			att.setEvent_id(event_id);
			// Share entries reuse the invite fields: the share type goes into inviteAuth, and the
			// inviter alias serves as both email and fallback name.
			att.setInviteAuth(info.shareType);
			// 发送邀请邮箱的alias
			att.setRecEmail(info.inviterAlias);
			// 邮箱通知设置
			att.setRecMyEmail(info.emailNotify);
			// 短信通知设置
			att.setRecMySms(info.smsNotify);
			att.setStatus(info.status);
			// Unlike invite entries, the identifier comes from shareUin rather than the email.
			att.setInviterUin(info.shareUin);
			
			if (!StringUtil.isNullOrEmpty(info.shareTrueName)) {
				att.setName(info.shareTrueName);
			}
			else {
				att.setName(info.inviterAlias);
			}
			
			list.add(att);
		}
		
		return list;
	}

    public static Attendees convertToAttendees(UserAddrJsonDataResponse.Contact from) {
        Attendees to=new Attendees();
        String phone=StringUtil.getProcessedMobile(from.p);
        String email=from.y;
        // A valid mobile wins: it becomes uin and mobile, and the email is built from it.
        if(!StringUtil.isNullOrEmpty(phone)&&StringUtil.isChinaMobileNumber(phone)){
            String recEmail = fmtUinTo139EmailAddress(phone);
            to.setInviterUin(phone);
            to.setRecEmail(recEmail);
            to.setRecMobile(phone);
        }else {
            // Otherwise the email is the identifier, and a mobile is kept only if the email prefix
            // passes the mobile check.
            to.setInviterUin(email);
            to.setRecEmail(email);
            String processedMobile = StringUtil.getProcessedMobile(StringUtil.getEmailPrefix(email));
            if(StringUtil.isChinaMobileNumber(processedMobile))
                to.setRecMobile(processedMobile);
        }
        String name = from.c
                ;
        to.setName(name);
        return to;
    }
	
	/**
	 * 转换成139邮箱地址
	 * @param uin
	 * @return
	 */
    public static String fmtUinTo139EmailAddress(String uin) {
		
    	String domain = "@139.com";
    	
		// DEBUG and TEST server modes swap the production domain for their own test domains.
		if (Constants.USE_SERVER_MODE == Constants.Mode.DEBUG) {
  			domain = "@rd139.com";
	    }
  		
		else if (Constants.USE_SERVER_MODE == Constants.Mode.TEST) {
  			domain = "@hmg1.rd139.com";
	    }
		
		// Only a value passing isChinaMobileNumber is changed (number plus the mode's domain);
		// emails and unrecognised strings are returned as given.
		String email = uin;
		
		if (StringUtil.isChinaMobileNumber(uin)) {// 手机号转换成邮箱地址
			StringUtil.getProcessedMobile(uin);
 			email = uin + domain;
		}
		else if (StringUtil.isEmail(uin)) {// email
			email = uin;
		}
		
		return email;
	}
    

    /**
     * 转换批量日程的参与者信息
     * @param addrArray
     * @param currentUin
     * @return
     */
    public static List<Attendees> converToAttendeesListBatch(List<VEventDetailReponse.ScheduleDetailResponse.InviteInfo> addrArray, String currentUin, int eventId) {
    	
    	List<Attendees> list = new ArrayList<Attendees>();
    	
    	if (addrArray == null ) {
    		return list;
    	}
    	
    	for (VEventDetailReponse.ScheduleDetailResponse.InviteInfo to : addrArray) {
    		
    		String inviterUin = to.getInviterUin();
    		
    		// Entries whose inviter uin contains the current uin are skipped, so the current user
    		// is not listed among the participants.
    		if (inviterUin.contains(currentUin)) {// filter out myself
    			continue;
    		}
    		
    		Attendees att = new Attendees();
    		att.setUser_id(currentUin);
    		att.setEvent_id(eventId);

    		String email = to.getRecEmail();
    		String recMobile = to.getRecMobile();
    		att.setRecEmail(email);
    		att.setRecMobile(recMobile);
    		// A flag is 1 when the matching address is present and 0 when it is null or empty.
    		att.setRecMyEmail(StringUtil.isNullOrEmpty(email) ? 0 : 1);// 是否要邮箱通知
    		att.setRecMySms(StringUtil.isNullOrEmpty(recMobile) ? 0 : 1);// 是否要短信通知
    		att.setStatus(to.getStatus());
    		
    		// The true name is set first, so the fallbacks below apply only when it is missing.
    		if (!StringUtil.isNullOrEmpty(to.getTrueName())) {
    			att.setName(to.getTrueName());
    		}
    		
    		// With no mobile, the participant is email-based, and the email is both uin and
    		// fallback name; otherwise the processed mobile fills both.
    		if (StringUtil.isNullOrEmpty(recMobile)) {// 如果移动电话为空(说明是邮箱地址)
    			
    			att.setInviterUin(email);
    			
    			if (StringUtil.isNullOrEmpty(att.getName())) {
	    			att.setName(email);
	    		}
			}
    		else {
    			att.setInviterUin(StringUtil.getProcessedMobile(recMobile));
    			
    			if (StringUtil.isNullOrEmpty(att.getName())) {
	    			att.setName(StringUtil.getProcessedMobile(recMobile));
	    		}
    		}
    		
    		list.add(att);
		}// end for
    	
    	return list;
    }
    

	
    /**
     * 转换成参与人
     * @param contact
     * @return
     */
    public static Attendees convertToAttendees(LocalContact contact) {
    	
    	Attendees to = new Attendees();
    	
    	// receivedValue may hold a mobile or an email; it is processed as a mobile before being
    	// classified.
    	String value = StringUtil.getProcessedMobile(contact.receivedValue);
    	
    	// If the value is empty or neither a mobile nor an email, the record gets only the name
    	// set below.
    	if (!StringUtil.isNullOrEmpty(value)) {// 有电子邮箱地址或移动电话
    		if (StringUtil.isChinaMobileNumber(value)) {
    			String email = fmtUinTo139EmailAddress(value);
				to.setInviterUin(value);
				to.setRecEmail(email);
				
				to.setRecMobile(value);
			}
			else if (StringUtil.isEmail(value)) {
				to.setInviterUin(value);
				to.setRecEmail(value);
				
				String processedMobile = StringUtil.getProcessedMobile(StringUtil.getEmailPrefix(value));
				if (StringUtil.isChinaMobileNumber(processedMobile)) {
					to.setRecMobile(processedMobile);
				}
			}
    	}
		
		to.setName(contact.name);
    	
    	return to;
    }
    
    /**
     * 转换成参与人
     * @param contact
     * @return
     */
    public static Attendees convertToAttendees(CContacts contact) {

    	// A null contact gives null rather than an empty record.
    	if (contact == null) {
    		return null;
		}
		Attendees attendees = new Attendees();
    	String value = contact.getMailAddr();
		// The stored mail address is uin and email; the mobile is whatever ContactsUtils derives
		// from that address.
		String processedMobile = ContactsUtils.format139MailAddrToNumber(value);
		attendees.setInviterUin(value)
				 .setRecEmail(value)
				 .setRecMobile(processedMobile)
				 .setName(contact.getName());
    	return attendees;
    }

	/**
	 * Classifies mailOrNumber as email or mobile and derives the other from it. A null name
	 * defaults to the email in both cases. A value that is neither returns null.
	 */
	public static Attendees convertToAttendees(String name, String mailOrNumber) {

    	if (mailOrNumber == null) {
    	    return null;
		}

		Attendees attendees = null;
    	if (StringUtil.isEmail(mailOrNumber)) {
			attendees = new Attendees();
			String number = ContactsUtils.format139MailAddrToNumber(mailOrNumber);
			if (name == null) {
				name = mailOrNumber;
			}
			attendees.setInviterUin(mailOrNumber)
					 .setRecEmail(mailOrNumber)
					 .setRecMobile(number)
					 .setName(name);
		} else if (StringUtil.isMobileNumber(mailOrNumber)) {
			attendees = new Attendees();
			// For a number, the derived email, not the number, becomes the inviter uin.
			String email = ContactsUtils.formatNumberTo139MailAddr(mailOrNumber);
			if (name == null) {
				name = email;
			}
			attendees.setInviterUin(email)
					 .setRecEmail(email)
					 .setRecMobile(mailOrNumber)
					 .setName(name);
		}
		return attendees;
    }
}
