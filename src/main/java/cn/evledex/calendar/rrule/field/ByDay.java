/*
 * A weekday paired with a nullable Integer qualifier, held as an immutable value. equals and
 * hashCode use both fields, so instances work as set or map keys.
 */
package cn.evledex.calendar.rrule.field;

/**
 * 
 * 
 * 用于定义month或weekly的按天重复规则，例如每月的最后一个星期一，每周的星期一和星期五等
 * 
 */
public class ByDay implements Comparable<ByDay>
{

    private Integer qualifier;
    private WeekDayEnum weekDay;

    public ByDay(Integer qualifier, WeekDayEnum weekDay)
    {
        super();
        this.qualifier = qualifier;
        this.weekDay = weekDay;
    }

    public Integer getQualifier()
    {
        return qualifier;
    }

    public WeekDayEnum getWeekDay()
    {
        return weekDay;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null field adds 0 to the hash, matching equals, where a null qualifier equals only
        // another null one.
        result = prime * result + ((qualifier == null) ? 0 : qualifier.hashCode());
        result = prime * result + ((weekDay == null) ? 0 : weekDay.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing runtime classes means an instance of a subclass never equals a plain ByDay.
        if (getClass() != obj.getClass())
            return false;
        ByDay other = (ByDay) obj;
        if (qualifier == null)
        {
            if (other.qualifier != null)
                return false;
        }
        else if (!qualifier.equals(other.qualifier))
            return false;
        if (weekDay != other.weekDay)
            return false;
        return true;
    }

    public int compareTo(ByDay other)
    {
        return 0;
    }

}
