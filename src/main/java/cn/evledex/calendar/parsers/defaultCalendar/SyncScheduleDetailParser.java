/*
 * Turns a schedule-detail JSON reply into a VEventDetailReponse. It copies the top-level code and
 * summary, then builds one ScheduleDetailResponse per object in the "var" array by reading its
 * scalar keys one by one. The nested "valarms" and "inviteInfos" arrays go to GroupJsonParser
 * together with the inner ValarmsParser or InviteInfoParser, which map each element through Gson.
 * Nothing is caught here, so a cast or type error in any entry aborts the whole parse and no
 * response is returned.
 */
package cn.evledex.calendar.parsers.defaultCalendar;

import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse.InviteInfo;
import cn.evledex.calendar.net.model.response.defaultCalendar.VEventDetailReponse.ScheduleDetailResponse.Valarm;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * <p>Description: 日程同步详情解析器</p>
 */
public class SyncScheduleDetailParser extends AbstractJsonParser<VEventDetailReponse> {

	@Override
	public VEventDetailReponse parse(Object object) throws JSONException {
		// The argument must already be a JSONObject; any other type fails this cast with a
		// ClassCastException before anything is read.
		JSONObject json = (JSONObject) object;
		VEventDetailReponse response = new VEventDetailReponse();
		List<ScheduleDetailResponse> scheduleDetailLists = new ArrayList<ScheduleDetailResponse>();
		// Each key is read only when present, so a missing key leaves the model's default in place
		// instead of throwing.
		if (json.has("code")) {
			response.setCode(json.getString("code"));
		}
		if (json.has("summary")) {
			response.setSummary(json.getString("summary"));
		}
		// optJSONArray returns null when "var" holds a non-array value such as an object. In that
		// case the schedule list setter is never called and the response carries only code and
		// summary.
		if (json.has("var") && json.optJSONArray("var") != null) {
			JSONArray dataArray = json.getJSONArray("var");
			for (int i = 0; i < dataArray.length(); i++) {
				// Every element of "var" must be a JSON object. A string or number here throws
				// ClassCastException and discards all schedules parsed so far.
				JSONObject dataObject = (JSONObject) dataArray.get(i);
				ScheduleDetailResponse scheduleDetails = new VEventDetailReponse.ScheduleDetailResponse();
				// Starts as an empty Valarm, so each schedule gets a non-null alarm even when
				// "valarms" is missing or empty.
				Valarm valarms = new Valarm();

				// Likewise starts empty, so a schedule without "inviteInfos" is given an empty
				// list rather than null.
				List<InviteInfo> infolists = new ArrayList<VEventDetailReponse.ScheduleDetailResponse.InviteInfo>();
				if (dataObject.has("labelGid")) {
					scheduleDetails.setLabelGid(dataObject.getString("labelGid"));
				}
				if (dataObject.has("gid")) {
					scheduleDetails.setGid(dataObject.getString("gid"));
				}
				if (dataObject.has("labelSeqNo")) {
					scheduleDetails.setLabelSeqNo(dataObject.getString("labelSeqNo"));
				}
				if (dataObject.has("seqNo")) {
					scheduleDetails.setSeqNo(dataObject.getString("seqNo"));
				}
				if (dataObject.has("title")) {
					scheduleDetails.setTitle(dataObject.getString("title"));
				}
				if (dataObject.has("content")) {
					scheduleDetails.setContent(dataObject.getString("content"));
				}
				if (dataObject.has("location")) {
					scheduleDetails.setLocation(dataObject.getString("location"));
				}
				if (dataObject.has("dtStart")) {
					scheduleDetails.setDtStart(dataObject.getString("dtStart"));
				}
				if (dataObject.has("dtEnd")) {
					scheduleDetails.setDtEnd(dataObject.getString("dtEnd"));
				}
				if (dataObject.has("freq")) {
					scheduleDetails.setFreq(dataObject.getString("freq"));
				}
				if (dataObject.has("until")) {
					scheduleDetails.setUntil(dataObject.getString("until"));
				}
				// count, interval, sequence and the integer flags below are read with getInt,
				// which throws JSONException when the value cannot be read as a number; that ends
				// the whole parse.
				if (dataObject.has("count")) {
					scheduleDetails.setCount(dataObject.getInt("count"));
				}
				if (dataObject.has("interval")) {
					scheduleDetails.setInterval(dataObject.getInt("interval"));
				}
				if (dataObject.has("dateFlag")) {
					scheduleDetails.setDateFlag(dataObject.getString("dateFlag"));
				}
				if (dataObject.has("endDateFlag")) {
					scheduleDetails.setEndDateFlag(dataObject.getString("endDateFlag"));
				}
				if (dataObject.has("startTime")) {
					scheduleDetails.setStartTime(dataObject.getString("startTime"));
				}
				if (dataObject.has("endTime")) {
					scheduleDetails.setEndTime(dataObject.getString("endTime"));
				}
				if (dataObject.has("byday")) {
					scheduleDetails.setByday(dataObject.getString("byday"));
				}
				if (dataObject.has("sequence")) {
					scheduleDetails.setSequence(dataObject.getInt("sequence"));
				}
				if (dataObject.has("byMonthDay")) {
					scheduleDetails.setByMonthDay(dataObject.getString("byMonthDay"));
				}
				if (dataObject.has("byYearDay")) {
					scheduleDetails.setByYearDay(dataObject.getString("byYearDay"));
				}
				if (dataObject.has("byWeekNo")) {
					scheduleDetails.setByWeekNo(dataObject.getString("byWeekNo"));
				}
				if (dataObject.has("byMonth")) {
					scheduleDetails.setByMonth(dataObject.getString("byMonth"));
				}
				if (dataObject.has("calendarType")) {
					scheduleDetails.setCalendarType(dataObject.getInt("calendarType"));
				}
				if (dataObject.has("shareType")) {
					scheduleDetails.setShareType(dataObject.getInt("shareType"));
				}
				if (dataObject.has("isInvitedCalendar")) {
					scheduleDetails.setIsInvitedCalendar(dataObject.getInt("isInvitedCalendar"));
				}
				if (dataObject.has("isSharedCalendar")) {
					scheduleDetails.setIsSharedCalendar(dataObject.getInt("isSharedCalendar"));
				}
				if (dataObject.has("isSubCalendar")) {
					scheduleDetails.setIsSubCalendar(dataObject.getInt("isSubCalendar"));
				}
				if (dataObject.has("allDay")) {
					scheduleDetails.setAllDay(dataObject.getInt("allDay"));
				}
				if (dataObject.has("color")) {
					scheduleDetails.setColor(dataObject.getString("color"));
				}
				if (dataObject.has("rrule")) {
					scheduleDetails.setRrule(dataObject.getString("rrule"));
				}
				if (dataObject.has("specialType")) {
					scheduleDetails.setSpecialType(dataObject.getInt("specialType"));
				}
				// Only the first alarm is kept. For an array of three alarms, vs has size 3,
				// element 0 becomes the schedule's Valarm and the other two are dropped; an empty
				// array keeps the empty default.
				if (dataObject.has("valarms")) {
					// getJSONArray throws if "valarms" is present but is not an array.
					List<Valarm> vs = new GroupJsonParser<Valarm>(new ValarmsParser()).parse(dataObject.getJSONArray("valarms"));
					if (vs != null && vs.size() > 0) {
						valarms = vs.get(0);
					}
				}
				if (dataObject.has("inviteInfos")) {
					infolists.addAll(new GroupJsonParser<InviteInfo>(new InviteInfoParser()).parse(dataObject.getJSONArray("inviteInfos")));
				}
				// The alarm and invite list are attached only after every key has been read, and
				// the finished schedule is appended, so the list order follows the order of "var".
				scheduleDetails.setValarm(valarms);
				scheduleDetails.setInviteInfos(infolists);
				scheduleDetailLists.add(scheduleDetails);
			}
			response.setScheduleDetailLists(scheduleDetailLists);
		}
		return response;
	}

	/**
	 * Maps one alarm object by turning it back into JSON text and letting Gson fill a Valarm from
	 * fields whose names match the keys. The instance constructed first is replaced by Gson's
	 * result.
	 */
	private class ValarmsParser extends AbstractJsonParser<Valarm> {

		@Override
		public Valarm parse(Object object) throws JSONException {
			JSONObject json = (JSONObject) object;
			Valarm response = new Valarm();
			Gson gson = new Gson();
			response = gson.fromJson(json.toString(), Valarm.class);
			return response;
		}
	}

	/**
	 * Performs the same Gson round trip for one invite entry; unlike ValarmsParser, this inner
	 * class is public.
	 */
	public class InviteInfoParser extends AbstractJsonParser<InviteInfo> {

		@Override
		public InviteInfo parse(Object object) throws JSONException {
			JSONObject json = (JSONObject) object;
			InviteInfo response = new VEventDetailReponse.ScheduleDetailResponse.InviteInfo();
			Gson gson = new Gson();
			response = gson.fromJson(json.toString(), InviteInfo.class);
			return response;
		}
	}
}
