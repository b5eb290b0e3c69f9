/*
 * Converts calendar data between the server's request and response models and the local database
 * models used during sync. Inbound methods turn label, calendar-square, category and event-detail
 * responses into Label, LabelSquare, CLabel and VEvent objects, filtering some labels and events
 * by sequence number or label id and turning server timestamp strings into epoch milliseconds.
 * Outbound methods turn a stored VEvent into add, update or remind requests. They format its
 * times, derive date flags from its repeat interval and the global Constants.AUTH_TYPE, and attach
 * invitees read from the attendees DAO. The static SimpleDateFormat fields are shared by every
 * call that parses event details.
 */
package cn.evledex.calendar.sync;

import android.content.Context;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.AttendeesDao;
import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.calendar.database.model.CLabel;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.request.AddCalendarDavRequest;
import cn.evledex.calendar.net.model.request.AddCalendarRequest;
import cn.evledex.calendar.net.model.request.SetRemindRequest;
import cn.evledex.calendar.net.model.request.UpdateCalendarRequest;
import cn.evledex.calendar.net.model.response.CalendarListResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.calendar.net.model.response.CalendarSquareCategoryResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.net.model.response.LabelsSearchResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.StringUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServiceUtil {

	/**
	 * Parses 14-digit yyyyMMddHHmmss strings. The event-detail converters remove the T separator
	 * first, and the DAV converter also removes Z.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Parses 8-digit all-day dates in the DAV converter, giving midnight of that day in the
	 * default time zone.
	 */
	static SimpleDateFormat dateFormat_allday = new SimpleDateFormat(
			"yyyyMMdd");

	static SimpleDateFormat dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * 将服务器返回的标签解析成操作的标签
	 * 
	 * @param collection
	 * @return
	 */
	public static List<Label> converToLabelCollection(Context mContext,List<LabelsResponse.LabelVar> collection,
			String user_id)  {
		// The result is never null. The collection itself must not be null, because the for-each
		// loop iterates it directly.
		List<Label> list = new ArrayList<Label>();
		for (LabelsResponse.LabelVar value : collection) {
			
			// Examples: seqNo 1001 or 10 passes straight through; seqNo 15 is kept only for an SF
			// account; seqNo 3 is always skipped.
			if(StringUtil.getIntValue(value.seqNo) < 1000 && StringUtil.getIntValue(value.seqNo) != 10){//只同步 seqNo >= 1000 或等于 10 的标签
				// A new Account is built for each label below the threshold, only to test the
				// account type. Labels that pass the first check never create one.
				Account mAccount = new Account(mContext);
				mAccount.setEmail(user_id);
				if(!(LibCommon.isSFAccount(mAccount)&&StringUtil.getIntValue(value.seqNo) == 15))//SF 账号下 seqNo 为 15 的标签也同步
				continue;
			}

			Label label = new Label();
			label.setUser_id(user_id);
			label.setSeq_no(value.seqNo);
			label.setLabel_name(value.labelName);
			label.setDescription(value.description);
			label.setColor(value.color);
			// create_time and modify_time keep their defaults when the server string is null or
			// empty. Otherwise they are parsed with DateUtil.sdf2.
			if (!StringUtil.isNullOrEmpty(value.createTime))
				label.setCreate_time(DateUtil.fmtStringToTimeMills(
						value.createTime, DateUtil.sdf2));
			if (!StringUtil.isNullOrEmpty(value.modifyTime))
				label.setModify_time(DateUtil.fmtStringToTimeMills(
						value.modifyTime, DateUtil.sdf2));
			label.setIs_share(value.isShare);
			label.setShare_type(value.shareType);
			label.setCal_type(value.calendarType);
			label.setIs_public(value.isPublic);
			label.setCalendarCount(value.calendarCount);
			label.setAuthor(value.author);
			label.setLabel_type(value.labelType);
			// A non-empty subscribedTime is written to modify_time after the modifyTime step, so
			// it replaces that value.
			if (!StringUtil.isNullOrEmpty(value.subscribedTime))
				label.setModify_time(DateUtil.fmtStringToTimeMills(
						value.subscribedTime, DateUtil.sdf2));
			list.add(label);
		}
		return list;
	}

	/**
	 * 将本地数据库中的事件转换为服务器所需要的数据
	 * 
	 * @param data
	 * @return
	 */
	public static AddCalendarRequest converToAddCalendarRequest(VEvent data,
			String user_id) {

		// Returns null for a null event, so callers must check before sending.
		AddCalendarRequest request = null;
		if (data != null) {
			request = new AddCalendarRequest();
			request.beforeTime = data.getBeforeTime();
			request.beforeType = data.getBeforeType();
			request.content = data.getContent();
			// Timed events (allDay 0) send the HHmm clock time of dtend. All-day events send fixed
			// strings instead: "2359" here and "800" for startTime below, neither taken from the
			// event.
			request.endTime = data.getAllDay() == 0 ? DateUtil
					.fmtTimeMillsToString(data.getDtend(),
							DateUtil.getSimpleDateFormat("HHmm")) : "2359";
			request.labelId = data.getLabelId();
			request.recEmail = data.getRecEmail();
			request.recMobile = data.getRecMobile();
			request.recMyEmail = data.getRecMyEmail();
			request.recMySms = data.getRecMySms();
			request.sendInterval = data.getSendInterval();
			request.site = data.getSite();
			request.startTime = data.getAllDay() == 0 ? DateUtil
					.fmtTimeMillsToString(data.getDtstart(),
							DateUtil.getSimpleDateFormat("HHmm")) : "800";
			request.title = data.getTitle();

			request.enable = data.getEnable();
			request.gid = data.getGid();
			request.calendarType = data.getCalendarType();
			request.specialType = data.getSpecialType();

			// dtStart and dtEnd always carry second-precision timestamps, whatever allDay is,
			// alongside the HHmm fields.
			request.dtStart = DateUtil.fmtTimeMillsToString(
					data.getDtstart(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.dtEnd = DateUtil.fmtTimeMillsToString(
					data.getDtend(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.allDay = data.getAllDay();

			// Date flags depend on sendInterval and AUTH_TYPE. Yearly and monthly clear week,
			// weekly sets it, and every other interval, including daily and one-off, falls to the
			// final else. That branch leaves week unset and calls fmtTimemillsToServerDateflag01
			// with three true flags.
			if (data.getSendInterval() == Constants.INTERVAL_YEAR) {
				request.week = "";
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					// In the QY branch the start flag is a plain yyyy-MM-dd date, while the end
					// flag comes from fmtTimemillsToServerDateflag01 using the event's own
					// calendarType. Only afterwards is calendarType overwritten with "10", so
					// moving that assignment earlier would change what the helper receives.
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, true, false, request.calendarType);
					request.calendarType = "10";
				} else {
					// Outside QY both flags come from the helper with the same three arguments,
					// and calendarType stays as stored on the event.
					request.dateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtstart(),
									false, true, true, request.calendarType);
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, true, true, request.calendarType);
				}

			} else if (data.getSendInterval() == Constants.INTERVAL_MONTH) {
				request.week = "";
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, false, true, request.calendarType);
					// The order matches the yearly QY branch: the helper sees the original
					// calendarType before it becomes "11".
					request.calendarType = "11";
				} else {
					request.dateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtstart(),
									false, false, true, request.calendarType);
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, false, true, request.calendarType);
				}
			} else if (data.getSendInterval() == Constants.INTERVAL_WEEK) {
				// For weekly events the stored dateFlag holds the week string. Under QY,
				// converToEventListBatch fills it from the server's byday, so that value comes
				// back here as week.
				String week = data.getDateFlag();
				request.week = week;
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtend(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.calendarType = "30";
				} else {
					// Outside QY both date flags are the week string itself rather than dates.
					request.dateFlag = week;
					request.endDateFlag = week;
				}
			} else {
				// Daily, one-off and any unlisted interval send both flags from the helper with
				// all three flags true, and never set week.
				request.dateFlag = DateUtil
						.fmtTimemillsToServerDateflag01(data.getDtstart(),
								true, true, true, request.calendarType);
				request.endDateFlag = DateUtil
						.fmtTimemillsToServerDateflag01(data.getDtend(), true,
								true, true, request.calendarType);
			}

			// 查询邀请列表
			AttendeesDao mInviteInfoDao = DaoManagerFactory.getDaoManager()
					.getDataHelper(AttendeesDao.class, Attendees.class);
			// Invitees are read from the local attendees table by user_id and event id, so the
			// event's database id must be set. A null result leaves inviteInfos untouched, while
			// an empty list produces an empty invite list.
			List<Attendees> attendees = mInviteInfoDao.queryAttendeesList(
					user_id, data.getId());
			if (attendees != null) {
				List<AddCalendarRequest.InviteInfo> inviteInfos = new ArrayList<AddCalendarRequest.InviteInfo>();
				// Each Attendees row maps one-to-one onto an InviteInfo in list order, copying
				// action type, auth, inviter and the four recipient fields.
				for (Attendees iv : attendees) {
					AddCalendarRequest.InviteInfo info = new AddCalendarRequest.InviteInfo();
					info.actionType = iv.getActionType();
					info.inviteAuth = iv.getInviteAuth();
					info.inviterUin = iv.getInviterUin();
					info.recEmail = iv.getRecEmail();
					info.recMobile = iv.getRecMobile();
					info.recMyEmail = iv.getRecMyEmail();
					info.recMySms = iv.getRecMySms();
					inviteInfos.add(info);
				}
				request.inviteInfos = inviteInfos;
			}
		}
		return request;
	}
	
	/**
	 * 将本地数据库中的事件转换为服务器所需要的数据
	 * 
	 * @param data
	 * @return
	 */
	public static AddCalendarDavRequest converToAddCalendarDavRequest(VEvent data,
			String user_id, String uuid) {

		// Follows the same null contract as converToAddCalendarRequest; the uuid argument is
		// copied as given.
		AddCalendarDavRequest request = null;
		if (data != null) {
			request = new AddCalendarDavRequest();
			request.uuid = uuid;
			request.beforeTime = data.getBeforeTime();
			request.beforeType = data.getBeforeType();
			request.content = data.getContent();
			// Unlike the non-DAV request, start and end times are always the HHmm of dtstart and
			// dtend, even for all-day events, so the fixed "800" and "2359" values never appear.
			request.endTime = DateUtil.fmtTimeMillsToString(data.getDtend(),
							DateUtil.getSimpleDateFormat("HHmm"));
			request.labelId = data.getLabelId();
			request.recEmail = data.getRecEmail();
			request.recMobile = data.getRecMobile();
			request.recMyEmail = data.getRecMyEmail();
			request.recMySms = data.getRecMySms();
			request.sendInterval = data.getSendInterval();
			request.site = data.getSite();
			request.startTime = DateUtil.fmtTimeMillsToString(data.getDtstart(),
							DateUtil.getSimpleDateFormat("HHmm"));
			request.title = data.getTitle();

			request.enable = data.getEnable();
			request.gid = data.getGid();
			request.calendarType = data.getCalendarType();
			request.specialType = data.getSpecialType();

			request.dtStart = DateUtil.fmtTimeMillsToString(
					data.getDtstart(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.dtEnd = DateUtil.fmtTimeMillsToString(
					data.getDtend(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.allDay = data.getAllDay();

			// This uses the same interval rules as converToAddCalendarRequest. In the QY yearly
			// case here, endDateFlag is built with the yearly argument set.
			if (data.getSendInterval() == Constants.INTERVAL_YEAR) {
				request.week = "";
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, true, false, request.calendarType);
					request.calendarType = "10";
				} else {
					request.dateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtstart(),
									false, true, true, request.calendarType);
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, true, true, request.calendarType);
				}

			} else if (data.getSendInterval() == Constants.INTERVAL_MONTH) {
				request.week = "";
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, false, true, request.calendarType);
					request.calendarType = "11";
				} else {
					request.dateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtstart(),
									false, false, true, request.calendarType);
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(data.getDtend(),
									false, false, true, request.calendarType);
				}
			} else if (data.getSendInterval() == Constants.INTERVAL_WEEK) {
				String week = data.getDateFlag();
				request.week = week;
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil.fmtTimeMillsToString(
							data.getDtend(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.calendarType = "30";
				} else {
					request.dateFlag = week;
					request.endDateFlag = week;
				}
			} else {
				request.dateFlag = DateUtil
						.fmtTimemillsToServerDateflag01(data.getDtstart(),
								true, true, true, request.calendarType);
				request.endDateFlag = DateUtil
						.fmtTimemillsToServerDateflag01(data.getDtend(), true,
								true, true, request.calendarType);
			}

			// 查询邀请列表
			AttendeesDao mInviteInfoDao = DaoManagerFactory.getDaoManager()
					.getDataHelper(AttendeesDao.class, Attendees.class);
			// Invitees are loaded exactly as for the non-DAV request but mapped to
			// AddCalendarDavRequest.InviteInfo.
			List<Attendees> attendees = mInviteInfoDao.queryAttendeesList(
					user_id, data.getId());
			if (attendees != null) {
				List<AddCalendarDavRequest.InviteInfo> inviteInfos = new ArrayList<AddCalendarDavRequest.InviteInfo>();
				for (Attendees iv : attendees) {
					AddCalendarDavRequest.InviteInfo info = new AddCalendarDavRequest.InviteInfo();
					info.actionType = iv.getActionType();
					info.inviteAuth = iv.getInviteAuth();
					info.inviterUin = iv.getInviterUin();
					info.recEmail = iv.getRecEmail();
					info.recMobile = iv.getRecMobile();
					info.recMyEmail = iv.getRecMyEmail();
					info.recMySms = iv.getRecMySms();
					inviteInfos.add(info);
				}
				request.inviteInfos = inviteInfos;
			}
		}
		return request;
	}

	/**
	 * 将本地数据库中的需要更新的事件转换为服务器所需要的数据
	 * 
	 * @param event
	 * @param user_id
	 * @param seqNo
	 * @return
	 */
	public static UpdateCalendarRequest converToUpdateCalendarRequest(
			VEvent event, String user_id, String seqNo) {
		// Returns null for a null event. seqNo identifies the server record being updated and is
		// copied unchanged.
		UpdateCalendarRequest request = null;
		if (event != null) {
			request = new UpdateCalendarRequest();
			request.seqNo = seqNo;
			request.beforeTime = event.getBeforeTime();
			request.beforeType = event.getBeforeType();
			request.content = event.getContent();
			// Start and end times always come from the HHmm of dtend and dtstart, as in the DAV
			// add request.
			request.endTime = DateUtil.fmtTimeMillsToString(event.getDtend(),
					DateUtil.getSimpleDateFormat("HHmm"));
			request.labelId = event.getLabelId();

			// A null email or mobile becomes an empty string, so the request never holds null for
			// these two fields. The add requests copy them as they are.
			request.recEmail = event.getRecEmail() == null ? "" : event
					.getRecEmail();
			request.recMobile = event.getRecMobile() == null ? "" : event
					.getRecMobile();
			request.recMyEmail = event.getRecMyEmail();
			request.recMySms = event.getRecMySms();
			request.sendInterval = event.getSendInterval();
			request.site = event.getSite();
			request.startTime = DateUtil.fmtTimeMillsToString(
					event.getDtstart(), DateUtil.getSimpleDateFormat("HHmm"));
			request.title = event.getTitle();
			// lastModifyTime is the local modify time formatted to seconds, and isCover is copied
			// from the event; neither add request carries these.
			request.lastModifyTime = DateUtil.fmtTimeMillsToString(
					event.getModifyTime(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.isCover = event.getIsCover();
			request.enable = event.getEnable();
			request.calendarType = event.getCalendarType();
			request.specialType = event.getSpecialType();

			request.dtStart = DateUtil.fmtTimeMillsToString(
					event.getDtstart(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.dtEnd = DateUtil.fmtTimeMillsToString(
					event.getDtend(),
					DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			request.allDay = event.getAllDay();

			// The interval branches match converToAddCalendarRequest, including passing the
			// original calendarType to the helper before the QY override.
			if (event.getSendInterval() == Constants.INTERVAL_YEAR) {
				request.week = "";
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							event.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(event.getDtend(),
									false, true, false, request.calendarType);
					request.calendarType = "10";
				} else {
					request.dateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(
									event.getDtstart(), false, true, true,
									request.calendarType);
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(event.getDtend(),
									false, true, true, request.calendarType);
				}
			} else if (event.getSendInterval() == Constants.INTERVAL_MONTH) {
				request.week = "";
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							event.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(event.getDtend(),
									false, false, true, request.calendarType);
					request.calendarType = "11";
				} else {
					request.dateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(
									event.getDtstart(), false, false, true,
									request.calendarType);
					request.endDateFlag = DateUtil
							.fmtTimemillsToServerDateflag01(event.getDtend(),
									false, false, true, request.calendarType);
				}
			} else if (event.getSendInterval() == Constants.INTERVAL_WEEK) {
				String week = event.getDateFlag();
				request.week = week;
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					request.dateFlag = DateUtil.fmtTimeMillsToString(
							event.getDtstart(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.endDateFlag = DateUtil.fmtTimeMillsToString(
							event.getDtend(), DateUtil
									.getSimpleDateFormat("yyyy-MM-dd"));
					request.calendarType = "30";
				} else {
					request.dateFlag = week;
					request.endDateFlag = week;
				}
			} else {
				request.dateFlag = DateUtil.fmtTimemillsToServerDateflag01(
						event.getDtstart(), true, true, true,
						request.calendarType);
				request.endDateFlag = DateUtil.fmtTimemillsToServerDateflag01(
						event.getDtend(), true, true, true,
						request.calendarType);
			}

			// 查询邀请列表
			AttendeesDao mInviteInfoDao = DaoManagerFactory.getDaoManager()
					.getDataHelper(AttendeesDao.class, Attendees.class);
			List<Attendees> attendees = mInviteInfoDao.queryAttendeesList(
					user_id, event.getId());
			if (attendees != null) {
				// The update request reuses AddCalendarRequest.InviteInfo entries for its invitee
				// list.
				List<AddCalendarRequest.InviteInfo> inviteInfos = new ArrayList<AddCalendarRequest.InviteInfo>();
				for (Attendees iv : attendees) {
					AddCalendarRequest.InviteInfo info = new AddCalendarRequest.InviteInfo();
					info.actionType = iv.getActionType();
					info.inviteAuth = iv.getInviteAuth();
					info.inviterUin = iv.getInviterUin();
					info.recEmail = iv.getRecEmail();
					info.recMobile = iv.getRecMobile();
					info.recMyEmail = iv.getRecMyEmail();
					info.recMySms = iv.getRecMySms();
					inviteInfos.add(info);
				}
				request.inviteInfos = inviteInfos;
			}
		}
		return request;
	}

	/**
	 * 将本地数据库中的需要更新的提醒转换为服务器所需要的数据
	 * 
	 * @param event
	 * @param user_id
	 * @param seqNo
	 * @param type
	 * @return
	 */
	public static SetRemindRequest converToSetRemindRequest(VEvent event,
			String user_id, String seqNo, String type) {
		// Returns null for a null event. Only reminder fields, seqNo and the type argument are
		// copied; no times or date flags are sent.
		SetRemindRequest request = null;
		if (event != null) {
			request = new SetRemindRequest();
			request.seqNo = seqNo;
			request.recEmail = event.getRecEmail();
			request.recMobile = event.getRecMobile();
			request.beforeTime = event.getBeforeTime();
			request.beforeType = event.getBeforeType();
			request.enable = event.getEnable();
			request.recMyEmail = event.getRecMyEmail();
			request.recMySms = event.getRecMySms();
			request.type = type;
		}
		return request;
	}

	public final static List<VEvent> converToEventList(
			List<CalendarListResponse.CalendarVar> data, String user_id) {
		// Returns an empty list for null input.
		List<VEvent> events = new ArrayList<VEvent>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				CalendarListResponse.CalendarVar value = data.get(i);

				// Applies the same label-id rule as converToLabelCollection but without the SF
				// exception. labelId 1000 or above, or exactly 10, is kept; anything else, such as
				// 15, is dropped without notice.
				if (StringUtil.getIntValue(value.labelId) >= 1000
						|| StringUtil.getIntValue(value.labelId) == 10) {
					VEvent event = new VEvent();
					event.setUser_id(user_id);
					event.setSeq_no(value.seqNo);
					event.setIsInvitedCalendar(value.isInvitedCalendar);
					event.setIsSharedCalendar(value.isSharedCalendar);
					event.setLabelId(value.labelId);
					event.setLabelName(value.labelName);
					event.setColor(value.color);
					event.setTitle(value.title);
					event.setContent(value.content);
					event.setSite(value.site);
					// The start comes from startDate with startTime, while the end uses
					// trueEndDate with endTime.
					event.setDtstart(DateUtil.fmtServerDateStringToTimemills(
							value.startDate, value.startTime));
					event.setDtend(DateUtil.fmtServerDateStringToTimemills(
							value.trueEndDate, value.endTime));
					event.setDateDescript(value.dateDescript);
					event.setRecMySms(value.recMySms);
					event.setRecMyEmail(value.recMyEmail);
					event.setRecMobile(value.recMobile);
					event.setRecEmail(value.recEmail);
					event.setSendInterval(value.sendInterval);
					event.setCalendarType(value.calendarType);
					event.setDateFlag(value.dateFlag);
					event.setBeforeType(value.beforeType);
					event.setBeforeTime(value.beforeTime);
					event.setEnable(value.enable);
					event.setExpend(value.expend);
					event.setComeFrom(value.comeFrom);
					// Dirty and deleted are reset to 0 on every event built here. This converter
					// does not set allDay.
					event.setDirty(0);
					event.setDeleted(0);
					// modifyTime is parsed from the server string to second precision.
					event.setModifyTime(DateUtil.fmtStringToTimeMills(
							value.modifyTime,
							DateUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
					event.setGid(value.gid);
					event.setIsSubCalendar(value.isSubCalendar);
					event.setSpecialType(value.specialType);
					events.add(event);
				}

			}
		}
		return events;
	}

	/**
	 * @param data
	 *            labelSearchVar
	 * @param calendarCID
	 *            筛选类型
	 * @return
	 */
	public static List<LabelSquare> convertToLabelSquare(
			List<LabelsSearchResponse.LabelSearchVar> data, int calendarCID) {
		// Null or empty input returns null rather than an empty list, so callers must null-check.
		// The same holds for convertCalendarSquareToLabelSquare.
		List<LabelSquare> labelSquares = null;
		if (data != null && data.size() != 0) {
			labelSquares = new ArrayList<LabelSquare>();
			for (LabelsSearchResponse.LabelSearchVar searchVar : data) {
				LabelSquare labelSquare = new LabelSquare();
				// Every entry is stamped with the caller's filter category calendarCID, not with a
				// value from the response.
				labelSquare.calendarCID = calendarCID;
				labelSquare.seqNo = searchVar.seqNo;
				labelSquare.labelName = searchVar.labelName;
				labelSquare.author = searchVar.author;
				labelSquare.description = searchVar.description;
				labelSquare.color = searchVar.color;
				labelSquare.calendarCount = searchVar.calendarCount;
				labelSquare.publishDate = searchVar.publishDate;
				labelSquare.isSubscripted = searchVar.isSubscripted;
				labelSquare.isOwner = searchVar.isOwner;
				labelSquares.add(labelSquare);
			}
		}
		return labelSquares;
	}

	/**
	 * 
	 * @param data
	 *            labelCalendarSquare
	 * @param calendarCID
	 *            筛选类型
	 * @return
	 */
	public static List<LabelSquare> convertCalendarSquareToLabelSquare(
			List<CalendarSquareCalendarResponse.CalendarSquare> data, int calendarCID) {
		List<LabelSquare> labelSquares = null;
		if (data != null && data.size() != 0) {
			labelSquares = new ArrayList<LabelSquare>();
			for (CalendarSquareCalendarResponse.CalendarSquare calendarSquare : data) {
				LabelSquare labelSquare = new LabelSquare();
				labelSquare.calendarCID = calendarCID;
				// seqNo becomes a string by concatenation, and the response's isSubscribed feeds
				// isSubscripted. path is copied here but not in convertToLabelSquare.
				labelSquare.seqNo = calendarSquare.seqNo + "";
				labelSquare.labelName = calendarSquare.labelName;
				labelSquare.author = calendarSquare.author;
				labelSquare.description = calendarSquare.description;
				labelSquare.color = calendarSquare.color;
				labelSquare.calendarCount = calendarSquare.calendarCount;
				labelSquare.publishDate = calendarSquare.publishDate;
				labelSquare.path = calendarSquare.path;
				labelSquare.isSubscripted = calendarSquare.isSubscribed;
				labelSquares.add(labelSquare);
			}
		}
		return labelSquares;
	}

	/**
	 * 
	 * @param data
	 *            标签分类
	 * @return
	 */
	public static List<CLabel> convertToLabelCategory(
			List<CalendarSquareCategoryResponse.CalendarCategory> data) {
		// Unlike the square converters, this returns an empty list on null input. Entries keep
		// server order.
		List<CLabel> labels = new ArrayList<CLabel>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				CalendarSquareCategoryResponse.CalendarCategory calendarCategory = data.get(i);
				CLabel label = new CLabel();
				label.setSeq_no(calendarCategory.seqNo);
				label.setType_name(calendarCategory.typeName);
				label.setDescription(calendarCategory.description);
				label.setOrder(calendarCategory.order);
				label.setPath(calendarCategory.path);
				labels.add(label);
			}
		}
		return labels;
	}

	public static List<VEvent> converToEventListBatch(Context mContext,
			List<VEventDetailReponse.ScheduleDetailResponse> data, String user_id) {
		// Builds one VEvent per detail, in order and with no label filtering. Null input yields an
		// empty list.
		List<VEvent> events = new ArrayList<VEvent>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				VEventDetailReponse.ScheduleDetailResponse value = data.get(i);
				VEvent event = new VEvent();
				event.setUser_id(user_id);
				event.setSeq_no(value.getSeqNo());
				event.setIsInvitedCalendar(value.getIsInvitedCalendar());
				event.setIsSharedCalendar(value.getIsSharedCalendar());
				// labelName is set from the event title, not from a label name.
				event.setLabelId(value.getLabelSeqNo());
				event.setLabelName(value.getTitle());
				event.setColor(value.getColor());
				event.setTitle(value.getTitle());
				event.setContent(value.getContent());
				event.setSite(value.getLocation());

				event.setShareType(value.getShareType());

				event.setAllDay(value.getAllDay());
				event.setDateDescript(value.getDateDescript());

				// Alarm action 1 sets recMySms and action 2 sets recMyEmail; any other action
				// clears both. getValarm() is dereferenced here without a check, so every detail
				// passed in must carry an alarm.
				event.setRecMySms(value.getValarm().getAction() == 1 ? 1 : 0);
				event.setRecMyEmail(value.getValarm().getAction() == 2 ? 1 : 0);
				// A null or empty recipient becomes "".
				event.setRecMobile(StringUtil.isNullOrEmpty(value.getRecMobile()) ? ""
						: value.getRecMobile());
				event.setRecEmail(StringUtil.isNullOrEmpty(value.getRecEmail()) ? ""
						: value.getRecEmail());
				event.setRrule(value.getRrule());

				// Defaults to one-off. A null or unrecognised freq keeps that default, because
				// equals is called on the literals.
				int sendInterval = Constants.INTERVAL_DISPOSABLE;
				if ("DAILY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_DAY;

				} else if ("WEEKLY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_WEEK;
				} else if ("MONTHLY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_MONTH;
				} else if ("YEARLY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_YEAR;
				}

				String dts = value.getDtStart();
				String dte = value.getDtEnd();

				// Under QY, weekly events take dateFlag from byday and other intervals take it
				// from the server dateFlag. Outside QY, dateFlag is always the server value.
				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					Account mAccount = new Account(mContext);
					mAccount.setEmail(user_id);
					if(LibCommon.isOAMailAccount(mAccount)){
						if (sendInterval != Constants.INTERVAL_DISPOSABLE) {
							// For OA mail accounts with a repeating event, the end string is
							// rewritten. The characters of dte before the index of T in dts are
							// parsed as an int, reduced by 100000 and joined back to the rest; for
							// example, a prefix of 12345678 becomes 12245678. This requires dts to
							// contain T and dte to start with digits up to that index.
							int index = dts.indexOf("T");
							dte = Integer.parseInt(dte.substring(0, index)) - 100000
									+ dte.substring(index);
						}
					}
					if (sendInterval == Constants.INTERVAL_WEEK) {
						event.setDateFlag(value.getByday());
					} else {
						event.setDateFlag(value.getDateFlag());
					}
				} else {
					event.setDateFlag(value.getDateFlag());
				}

				// Removing T yields the 14-digit form that dateFormat expects. A trailing Z is
				// ignored, because DateFormat.parse(String) need not consume the whole string. On
				// a ParseException the stack trace is printed and dtstart and dtend keep their
				// defaults, but the event is still added.
				try {
					Date dateS = dateFormat.parse(dts.replace("T", ""));
					Date dateE = dateFormat.parse(dte.replace("T", ""));
					event.setDtstart(dateS.getTime());
					event.setDtend(dateE.getTime());

				} catch (ParseException e) {
					e.printStackTrace();
				}

				event.setSendInterval(sendInterval);
				event.setCalendarType(String.valueOf(value.getCalendarType()));
				// The reminder type, time and enable flag come from the alarm, and beforeTime is
				// stored as a string.
				event.setBeforeType(value.getValarm().getBeforeType());
				event.setBeforeTime(String.valueOf(value.getValarm()
						.getBeforeTime()));
				event.setEnable(value.getValarm().getEnable());
				event.setDirty(0);
				event.setDeleted(0);
				event.setGid(value.getGid());
				event.setIsSubCalendar(value.getIsSubCalendar());
				event.setSpecialType(value.getSpecialType());

				events.add(event);

			}
		}
		return events;
	}

	public static List<VEvent> converToDavEventListBatch(Context mContext,
			List<VEventDetailReponse.ScheduleDetailResponse> data, String user_id) {
		// Follows converToEventListBatch's field mapping, interval and QY rules, but tolerates a
		// missing alarm and parses all-day dates separately.
		List<VEvent> events = new ArrayList<VEvent>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				VEventDetailReponse.ScheduleDetailResponse value = data.get(i);
				VEvent event = new VEvent();
				event.setUser_id(user_id);
				event.setSeq_no(value.getSeqNo());
				event.setIsInvitedCalendar(value.getIsInvitedCalendar());
				event.setIsSharedCalendar(value.getIsSharedCalendar());
				event.setLabelId(value.getLabelSeqNo());
				event.setLabelName(value.getTitle());
				event.setColor(value.getColor());
				event.setTitle(value.getTitle());
				event.setContent(value.getContent());
				event.setSite(value.getLocation());

				event.setShareType(value.getShareType());

				event.setAllDay(value.getAllDay());
				event.setDateDescript(value.getDateDescript());

				// With no alarm, the SMS and email flags here and the reminder fields below are
				// simply not set.
				if(value.getValarm() != null){
					event.setRecMySms(value.getValarm().getAction() == 1 ? 1 : 0);
					event.setRecMyEmail(value.getValarm().getAction() == 2 ? 1 : 0);
				}

				event.setRecMobile(StringUtil.isNullOrEmpty(value.getRecMobile()) ? ""
						: value.getRecMobile());
				event.setRecEmail(StringUtil.isNullOrEmpty(value.getRecEmail()) ? ""
						: value.getRecEmail());
				event.setRrule(value.getRrule());

				int sendInterval = Constants.INTERVAL_DISPOSABLE;
				if ("DAILY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_DAY;

				} else if ("WEEKLY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_WEEK;
				} else if ("MONTHLY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_MONTH;
				} else if ("YEARLY".equals(value.getFreq())) {
					sendInterval = Constants.INTERVAL_YEAR;
				}

				String dts = value.getDtStart();
				String dte = value.getDtEnd();

				if (Constants.AUTH_TYPE == Constants.AuthType.QY) {
					Account mAccount = new Account(mContext);
					mAccount.setEmail(user_id);
					if(LibCommon.isOAMailAccount(mAccount)){
						if (sendInterval != Constants.INTERVAL_DISPOSABLE) {
							int index = dts.indexOf("T");
							dte = Integer.parseInt(dte.substring(0, index)) - 100000
									+ dte.substring(index);
						}
					}
					if (sendInterval == Constants.INTERVAL_WEEK) {
						event.setDateFlag(value.getByday());
					} else {
						event.setDateFlag(value.getDateFlag());
					}
				} else {
					event.setDateFlag(value.getDateFlag());
				}

				try {
					Date dateS = null;
					Date dateE = null;
					// Timed events strip T and Z so both strings reduce to yyyyMMddHHmmss before
					// parsing.
					if (value.getAllDay() == 0) {
						if (dts.contains("T")) {
							dts = dts.replace("T", "");
						}
						if (dts.contains("Z")) {
							dts = dts.replace("Z", "");
						}
						dateS = dateFormat.parse(dts);

						if (dte.contains("T")) {
							dte = dte.replace("T", "");
						}
						if (dte.contains("Z")) {
							dte = dte.replace("Z", "");
						}
						dateE = dateFormat.parse(dte);
					} else if(dts.length() == 8 && dte.length() == 8){
						// 全天日程：结束日期取前一天的 23:59:59
						dateS = dateFormat_allday.parse(dts);
						// Example: an end string for day D+1 is parsed as D+1 23:59:59, then one
						// day is subtracted, giving D 23:59:59. A one-day event therefore runs
						// from midnight to the end of that same day. Setting DATE to day minus one
						// rolls back across month boundaries because Calendar is lenient by
						// default.
						dateE = dateFormat.parse(dte+"235959");
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.setTime(dateE);
						mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE) - 1);
						dateE = mCalendar.getTime();
					}
					event.setDtstart(dateS.getTime());
					event.setDtend(dateE.getTime());

				} catch (ParseException e) {
					e.printStackTrace();
				}

				event.setSendInterval(sendInterval);
				event.setCalendarType(String.valueOf(value.getCalendarType()));
				if(value.getValarm() != null){
					event.setBeforeType(value.getValarm().getBeforeType());
					event.setBeforeTime(String.valueOf(value.getValarm()
							.getBeforeTime()));
					event.setEnable(value.getValarm().getEnable());
				}
				// Dirty and deleted are reset to 0, as in the other converters that build events
				// from server data.
				event.setDirty(0);
				event.setDeleted(0);
				event.setGid(value.getGid());
				event.setIsSubCalendar(value.getIsSubCalendar());
				event.setSpecialType(value.getSpecialType());

				events.add(event);

			}
		}
		return events;
	}
}
