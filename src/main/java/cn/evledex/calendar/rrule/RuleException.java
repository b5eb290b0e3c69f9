/*
 * Unchecked, message-only exception, so callers need not declare it.
 */
package cn.evledex.calendar.rrule;

public class RuleException extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    public RuleException(String message)
    {
        super(message);
    }
}
