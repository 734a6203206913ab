package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The DSSetRelativeDateTask is a synchronous task that sets a date property of the target document or
 * collection relative to the current date.
 * 
 */
public interface DSSetRelativeDateTask extends DSSynchronousTask
{
    /**
     * Attribute keys under which the task stores its settings; set them through the matching
     * setter methods rather than setAttribute().
     */
    public static final String DSOBJECT_HANDLE = "DSObjectHandle";
    public static final String PROPERTY = "Property";
    public static final String PERIOD_QUANTITY = "PeriodQuantity";
    public static final String PERIOD_UNITS = "PeriodUnits";
    public static final String BEFORE_AFTER = "BeforeAfter";
    public static final String RELATIVE_DATE = "RelativeDate";
    public static final String MONTH_START = "MonthStart";
    public static final String DAY_START = "DayStart";

    /**
     * Accepted values for setPeriodUnits(); quantity, units and direction combine, so 7, WEEK and
     * BEFORE mean seven weeks before now.
     */
    public static final String DAY = "day";
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final String QUARTER = "quarter";
    public static final String YEAR = "year";
    /**
     * Accepted values for setBeforeAfter(), giving the direction of the period from now.
     */
    public static final String BEFORE = "before";
    public static final String AFTER = "after";
    /**
     * Accepted values for setRelativeDate(); for example MONTHSTART means the first day of the
     * current month.
     */
    public static final String NOW = "now";
    public static final String MONTHSTART = "monthStart";
    public static final String MONTHEND = "monthEnd";
    public static final String QUARTERSTART = "quarterStart";
    public static final String QUARTEREND = "quarterEnd";
    public static final String YEARSTART = "yearStart";
    public static final String YEAREND = "yearEnd";
    
    /**
     * Month numbers as strings for setMonthStart(); only JANUARY, APRIL, JULY and OCTOBER are
     * documented as valid quarter starts.
     */
    public static final String JANUARY = "1";
    public static final String FEBRUARY = "2";
    public static final String MARCH = "3";
    public static final String APRIL = "4";
    public static final String MAY = "5";
    public static final String JUNE = "6";
    public static final String JULY = "7";
    public static final String AUGUST = "8";
    public static final String SEPTEMBER = "9";
    public static final String OCTOBER = "10";
    public static final String NOVEMBER = "11";
    public static final String DECEMBER = "12";
    
    /**
     * The handle to the DocuShare object (document or collection) whose
     * property you want set.
     * 
     * @param dsObjectHandle
     *            A handle to the DocuShare object (document or collection)
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setDSObjectHandle(String dsObjectHandle) throws DSException;

    /**
     * The name of the property that you want to set.
     * 
     * @param property
     *            The name of the property that you want to set.
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setProperty(String property) throws DSException;

    /**
     * The period quantity. This number, together with the period units and the
     * before/after parameter indicate how far before or after "now" the
     * property specified by PROPERTY should be set. For example, if
     * PERIOD_QUANTITY = 7, PERIOD_UNITS is "week", and BEFORE_AFTER is
     * "before", the date you want to set is 7 weeks before "now".
     * 
     * @param periodQuantity
     *            Required for relative dates.
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setPeriodQuantity(int periodQuantity) throws DSException;

    /**
     * The period units. Valid values are "day","week","month","quarter" and
     * "year".
     * 
     * @param periodUnits
     *            The period units. DAY, WEEK, MONTH, QUARTER, and YEAR
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setPeriodUnits(String periodUnits) throws DSException;

    /**
     * Whether the date you want to set is before or after now. Valid values
     * are "before" and "after".
     * 
     * @param beforeAfter
     *            Before or after now.
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setBeforeAfter(String beforeAfter) throws DSException;

    /**
     * The PERIOD_UNITS in relation to now. For instance "monthStart" means that
     * you want the property to be set to the first day of the current month.
     * Valid values are: "now", "monthStart", "monthEnd", "quarterStart",
     * "quarterEnd", "yearStart", and "yearEnd".
     * 
     * @param relativeDate
     *            The PERIOD_UNITS in relation to now.
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setRelativeDate(String relativeDate) throws DSException;

    /**
     * 
     * @param monthStart
     *            The first month of the quarter. Valid values are 1 (Jan), 4
     *            (Apr), 7 (Jul), and 10 (Oct).
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setMonthStart(String monthStart) throws DSException;

    /**
     * 
     * @param dayStart
     *            The day of the week that starts the week. Valid values are 0
     *            (Sunday) through 6 (Saturday).
     * @throws DSException
     *             if specific DocuShare exceptions occur
     */
    public void setDayStart(String dayStart) throws DSException;
}
