package cn.evledex.calendar.upgrade.script;

import cn.evledex.library.util.EvtLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies, for each schema version, a fresh list of SQL statements that moves the database one
 * step forward, logging before building it. Each call returns a new ArrayList, so callers share no
 * state through it. UpgradeManager applies the lists for versions 2 through 6 in ascending order.
 */
public class DbUpgradeScriptUtil {
    private static final String TAG = "DbUpgradeScriptUtil";
    public static List<String> getUpgradeToVersion1Script() {
        EvtLog.i(TAG, "Upgrading Label table");
        List<String> script = new ArrayList<String>();

        // Each added column has a default, so existing rows get 0 or an empty string instead of
        // null.
        script.add("alter table Label add column cal_type integer default 0");
        script.add("alter table Label add column is_public integer default 0");
        script.add("alter table Label add column calendarCount integer default 0");
        script.add("alter table Label add column subscribedTime integer default 0");
        script.add("alter table Label add column author text default ''");
        script.add("alter table VEvent add column isSubCalendar integer default 0");

        return script;
    }

    public static List<String> getUpgradeToVersion2Script() {
        EvtLog.i(TAG, "Upgrading database to version 2");
        List<String> script = new ArrayList<String>();

        // SQLite rejects adding a column that already exists; that SQLException makes this step
        // fail and triggers the restore.
        script.add("alter table Label add column label_type integer default 0");

        return script;
    }

    public static List<String> getUpgradeToVersion3Script() {
        EvtLog.i(TAG, "Upgrading database to version 3");
        List<String> script = new ArrayList<String>();

        // Dropping VEvent deletes every stored event before the table is recreated with its
        // version 3 column set.
        script.add("DROP TABLE VEvent");
        // UNIQUE(gid) ON CONFLICT REPLACE makes an insert with an existing gid delete the old row
        // and keep the new one.
        script.add("create table if not exists VEvent( id integer primary key autoincrement, user_id text not null, seq_no text not null, is_invited integer, is_shared integer, label_id text, label_name text, color text, title text, content text, site text, dtstart long, dtend long, datedescript text, rec_mysms integer, rec_myemail integer, rec_mobile text, rec_email text, send_interval integer, calendar_type text, date_flag text, before_type integer, before_time text, enable integer, expend text, come_from text, dirty integer, deleted integer, modify_time long, iscover integer, gid text, specialType integer, is_subcalendar integer, rrule text, allDay integer, hasLocalRemincer integer, UNIQUE(gid) ON CONFLICT REPLACE )");
        // IF NOT EXISTS leaves an existing Alerts table untouched, including its columns.
        script.add("create table if not exists Alerts( id integer primary key autoincrement, event_id long, begin long, end long, alarmTime long, creationTime long, receivedTime long, notifyTime long, state integer, minutes integer )");

        return script;
    }

    public static List<String> getUpgradeToVersion4Script() {
        EvtLog.i(TAG, "Upgrading database to version 4");
        List<String> script = new ArrayList<String>();

        // Existing Label rows get an empty gid.
        script.add("alter table Label add column gid text default ''");

        return script;
    }

    public static List<String> getUpgradeToVersion5Script() {
        EvtLog.i(TAG, "Upgrading database to version 5");
        List<String> script = new ArrayList<String>();

        // Uses the same gid replace rule as VEvent; the NOT NULL columns without defaults need a
        // value on every insert.
        script.add("CREATE TABLE IF NOT EXISTS Contacts( id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, gid TEXT NOT NULL, source INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL, mail_addr TEXT NOT NULL, modify_time LONG, sort_key TEXT,  UNIQUE(gid) ON CONFLICT REPLACE )");
        return script;

    }

    public static List<String> getUpgradeToVersion6Script() {
        EvtLog.i(TAG, "Upgrading database to version 6");
        List<String> script = new ArrayList<String>();
        // Rows that existed before this step, and later inserts that omit shareType, get -1.
        script.add("alter table VEvent add column shareType integer default -1");
        return script;
    }

}
