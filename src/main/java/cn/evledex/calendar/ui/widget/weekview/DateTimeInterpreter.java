package cn.evledex.calendar.ui.widget.weekview;

import java.util.Calendar;

/**
 * Turns Calendar dates and hour numbers into display strings; implementations decide each format.
 */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretDateDay(Calendar date);

    String interpretDateWeek(Calendar date);

    String interpretTime(int hour);
}
