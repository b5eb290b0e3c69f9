/*
 * Stores one weekly repeating event through VEventDao and checks two results: how
 * VEventUtil.getMonthEvents spreads it over the month, and the next reminder from
 * AlertUtils.nextOccurDate. setUp sets the static context, clears SingletonFactory's cache, runs
 * Constants.init and inserts the label the event points to. The label's seq_no equals the event's
 * labelId, and the month view shows the event in that label's colour.
 */
package cn.evledex.calendar.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.evledex.calendar.alert.AlertUtils;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.dao.VEventDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.library.app.BaseApplication;
import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.database.DaoManagerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A weekly repeat rule (week-day mask) stored through the DAO expands to the right days of the
 * month view and gives the right next reminder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepeatRuleTest {

    private static final String USER = "alice@corp.example";

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static context is set before Constants.init and the DAO access below.
        BaseApplication.CONTEXT = app;
        SingletonFactory.releaseCache();
        Constants.init(app);
        Label label = new Label();
        label.setUser_id(USER);
        // Matches the event's labelId "10", which links the event to this label's colour.
        label.setSeq_no("10");
        label.setLabel_name("My calendar");
        label.setColor("#4a90e2");
        DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class).insert(label);
    }

    @Test
    public void weeklyRuleExpandsToItsWeekDays() {
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Gym");
        event.setDtstart(minute(2030, Calendar.MARCH, 6, 18, 0)); // a Wednesday
        event.setDtend(minute(2030, Calendar.MARCH, 6, 19, 0));
        event.setSendInterval(Constants.INTERVAL_WEEK);
        event.setDateFlag("0100010"); // Monday and Friday
        VEventDao dao = DaoManagerFactory.getDaoManager().getDataHelper(VEventDao.class, VEvent.class);
        // The insert takes the Application as well as the event.
        dao.insert(RuntimeEnvironment.getApplication(), event);

        Calendar month = Calendar.getInstance();
        month.set(2030, Calendar.MARCH, 1);
        // Keys are days of the month; the loop below reads every key from 1 to 31, so the map must
        // hold a list, empty or not, for each day of March.
        Map<Integer, List<VEvent>> days = VEventUtil.getMonthEvents(month, USER, VEventUtil.QueryType.MonthType);
        List<Integer> withGym = new ArrayList<Integer>();
        for (int day = 1; day <= 31; day++) {
            if (!days.get(day).isEmpty()) {
                withGym.add(day);
            }
        }
        // Mondays and Fridays of March 2030 from the first occurrence on
        assertEquals("[8, 11, 15, 18, 22, 25, 29]", withGym.toString());
        assertEquals("Gym", days.get(8).get(0).getTitle());
        // The event sets no colour of its own, so this is the label's.
        assertEquals("#4a90e2", days.get(8).get(0).getColor());

        // The reminder fields are set on the in-memory event after the insert; nextOccurDate works
        // on the object passed to it.
        event.setBeforeType(0);
        // Type 0 with "10" puts the reminder ten minutes before the start, 18:00 − 10 min = 17:50.
        // The query time of 18:01 on Friday the 8th is just past that occurrence, so the next one
        // is Monday the 11th.
        event.setBeforeTime("10");
        // the next reminder after Friday 8 March 18:00 is Monday 11 March 17:50
        assertEquals(minute(2030, Calendar.MARCH, 11, 17, 50),
                AlertUtils.nextOccurDate(event, minute(2030, Calendar.MARCH, 8, 18, 1)));
    }

    /**
     * The same helper: local-time millis with seconds and milliseconds cleared.
     */
    private static long minute(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c.getTimeInMillis();
    }
}
