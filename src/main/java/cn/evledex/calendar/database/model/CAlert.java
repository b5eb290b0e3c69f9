/*
 * Holds one reminder as a row of the Alerts table: the event it belongs to, begin, end and alarm
 * times, creation, received and notify times, a state and a minutes value. The STATE_ constants
 * give the values kept in state. The FIELD_ constants repeat the column names for code that builds
 * queries by column. Setters return the same object, so calls chain.
 */
package cn.evledex.calendar.database.model;

import cn.evledex.library.base.BaseEntity;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;

/**
 * 提醒表
 */
@DbTables(tableName="Alerts") 
public class CAlert extends BaseEntity<CAlert> {

	/**
	 * Read only by Java serialization, which rejects streams written with a different value.
	 */
	private static final long serialVersionUID = -6805241910815518833L;

	/**
	 * Values kept in state. An object whose state is never set holds 0, which equals
	 * STATE_SCHEDULED.
	 */
	public static final int STATE_SCHEDULED = 0;
	public static final int STATE_FIRED = 1;
	public static final int STATE_DISMISSED = 2;

    public static final String FIELD_ALERT_ID = "id";
    public static final String FIELD_EVENT_ID = "event_id";
    public static final String FIELD_BEGIN = "begin";
    public static final String FIELD_END = "end";
    public static final String FIELD_ALARMTIME = "alarmTime";
    public static final String FIELD_CREATIONTIME = "creationTime";
    public static final String FIELD_RECEIVEDTIME = "receivedTime";
    public static final String FIELD_NOTIFYTIME = "notifyTime";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_MINUTES = "minutes";
    
    @DbFields(autoIncrement = "true") 
    private int id = 0;
	public int getId() {
		return id;
	}
	public CAlert setId(int id) {
		this.id = id;
        return this;
	}
	/**
	 * Stored and set as int but read back through getEventId as long. A value from getEventId has
	 * to be narrowed again before it is passed to setEventId.
	 */
	@DbFields(columnName = "event_id")
	private int eventId;
	public long getEventId() {
		return eventId;
	}
	public CAlert setEventId(int eventId) {
		this.eventId = eventId;
		return this;
	}
	/**
	 * The time columns are long and have no initializer, so each reads 0 until set. None of them
	 * is checked against the others here, so begin may be later than end.
	 */
	@DbFields(columnName = "begin")
	private long begin;
	public long getBegin() {
		return begin;
	}
	public CAlert setBegin(long begin) {
		this.begin = begin;
		return this;
	}
	@DbFields(columnName = "end")
	private long end;
	public long getEnd() {
		return end;
	}
	public CAlert setEnd(long end) {
		this.end = end;
		return this;
	}
	@DbFields(columnName = "alarmTime")
	private long alarmTime;
	public long getAlarmTime() {
		return alarmTime;
	}
	public CAlert setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
		return this;
	}
	@DbFields(columnName = "creationTime")
	private long creationTime;
	public long getCreationTime() {
		return creationTime;
	}
	public CAlert setCreationTime(long creationTime) {
		this.creationTime = creationTime;
		return this;
	}
	@DbFields(columnName = "receivedTime")
	private long receivedTime;
	public long getReceivedTime() {
		return receivedTime;
	}
	public CAlert setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
		return this;
	}
	@DbFields(columnName = "notifyTime")
	private long notifyTime;
	public long getNotifyTime() {
		return notifyTime;
	}
	public CAlert setNotifyTime(long notifyTime) {
		this.notifyTime = notifyTime;
		return this;
	}
	@DbFields(columnName = "state")
	private int state;
	public int getState() {
		return state;
	}
	public CAlert setState(int state) {
		this.state = state;
		return this;
	}
	/**
	 * A plain int that defaults to 0; nothing in this class relates it to alarmTime or begin.
	 */
	@DbFields(columnName = "minutes")
	private int minutes;
	public int getMinutes() {
		return minutes;
	}
	public CAlert setMinutes(int minutes) {
		this.minutes = minutes;
		return this;
	}
	
	
	    
	/**
	 * Lists all ten persisted fields in declaration order.
	 */
	@Override
    public String toString() {
        return "CAlert [id=" + id + ", eventId=" + eventId + ", begin=" + begin + ", end=" + end +
                ", alarmTime=" + alarmTime + ", creationTime=" + creationTime +
                ", receivedTime=" + receivedTime + ", notifyTime=" + notifyTime +
                ", state=" + state + ", minutes=" + minutes + "]";
    }
	
	
	
 
}
