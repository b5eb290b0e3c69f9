/*
 * Holds one event participant as a row of the Attendees table. Each annotated field maps to a
 * column through @DbFields and has a getter and a setter that returns the same object, so calls
 * chain as in new Attendees().setName(n).setRecEmail(e). Fields start from fixed defaults and none
 * is required. equals and hashCode rest only on name and recEmail, so rows for different events or
 * with different ids can still compare equal.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

/**
 * 日程参与人表
 */
@DbTables(tableName="Attendees") 
public class Attendees extends BaseEntity<Attendees> {

	@DbFields(autoIncrement = "true") 
    private int id = 0;
	public int getId() {
		return id;
	}
	public Attendees setId(int id) {
		this.id = id;
        return this;
	}
	@DbFields(columnName = "user_id")
	private String user_id = "";
	public String getUser_id() {
		return user_id;
	}
	public Attendees setUser_id(String user_id) {
		this.user_id = user_id;
		return this;
	}
	@DbFields(columnName = "event_id")
	private long event_id = -1;
	public long getEvent_id() {
		return event_id;
	}
	public Attendees setEvent_id(long event_id) {
		this.event_id = event_id;
		return this;
	}
	@DbFields(columnName = "inviter_uin")
	private String inviterUin = "";
	public String getInviterUin() {
		return inviterUin;
	}
	public Attendees setInviterUin(String inviterUin) {
		this.inviterUin = inviterUin;
		return this;
	}
	@DbFields(columnName = "invite_auth")
	private int inviteAuth = 2;
	public int getInviteAuth() {
		return inviteAuth;
	}
	public Attendees setInviteAuth(int inviteAuth) {
		this.inviteAuth = inviteAuth;
		return this;
	}
	@DbFields(columnName = "action_type")
	private int actionType = 0;
	public int getActionType() {
		return actionType;
	}
	public Attendees setActionType(int actionType) {
		this.actionType = actionType;
		return this;
	}
	/**
	 * recMySms starts at 0 while recMyEmail below starts at 1, so a fresh object has these two
	 * flags set differently.
	 */
	@DbFields(columnName = "rec_mysms")
	private int recMySms = 0;
	public int getRecMySms() {
		return recMySms;
	}
	public Attendees setRecMySms(int recMySms) {
		this.recMySms = recMySms;
		return this;
	}
	@DbFields(columnName = "rec_myemail")
	private int recMyEmail = 1;
	public int getRecMyEmail() {
		return recMyEmail;
	}
	public Attendees setRecMyEmail(int recMyEmail) {
		this.recMyEmail = recMyEmail;
		return this;
	}
	@DbFields(columnName = "rec_mobile")
	private String recMobile = "";
	public String getRecMobile() {
		return recMobile;
	}
	public Attendees setRecMobile(String recMobile) {
		this.recMobile = recMobile;
		return this;
	}
	@DbFields(columnName = "rec_email")
	private String recEmail = "";
	public String getRecEmail() {
		return recEmail;
	}
	public Attendees setRecEmail(String recEmail) {
		this.recEmail = recEmail;
		return this;
	}
	@DbFields(columnName = "name")
	private String name = "";
	public String getName() {
		return name;
	}
	public Attendees setName(String name) {
		this.name = name;
		return this;
	}	
	
	private int status;
	public int getStatus() {
		return status;
	}
	public Attendees setStatus(int status) {
		this.status = status;
		return this;
	}
	
	
	
	
	/**
	 * Mixes only name and recEmail with the prime 31, counting null as 0. Starting from 1, result
	 * becomes 31*1+h(name) and then 31*that+h(recEmail), so with both null the hash is 961. It
	 * must keep using the same fields as equals, or hash-based collections will misplace objects.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((recEmail == null) ? 0 : recEmail.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Attendees other = (Attendees) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (recEmail == null) {
			if (other.recEmail != null)
				return false;
		} else if (!recEmail.equals(other.recEmail))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Prints every field, including status.
		return "Attendees [id=" + id + ", user_id=" + user_id + ", event_id="
				+ event_id + ", inviterUin=" + inviterUin + ", inviteAuth="
				+ inviteAuth + ", actionType=" + actionType + ", recMySms="
				+ recMySms + ", recMyEmail=" + recMyEmail + ", recMobile="
				+ recMobile + ", recEmail=" + recEmail + ", name=" + name
				+ ", status=" + status + "]";
	}
	
	

 
}
