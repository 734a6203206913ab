package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * The Visual DocuShare Interface to the DocuShare Calendar object
 */
public interface VDFCalendar extends VDFObject, Sizeable
{
    /**
     * Return the URL of the calendar.
     */
    public String get_url(Map args)
        throws DSWebException, DSException;
    
    /**
     * Get the years.
     */
    public VDFArrayList years(Map args) 
        throws DSWebException;
    
    /**
     * Get the months of a year.
     */
    public VDFArrayList months(Map args)
        throws DSWebException;
    
    /**
     * Get the days of a month.
     */
    public VDFArrayList days(Map args)
        throws DSWebException;
    
    /**
     * Get the year label of the year array.
     */
    public String year_label(Map hashMap )
        throws DSWebException;

    /**
     * Get the month's name of this month array.
     */
    public String month_label(Map hashMap)
        throws DSWebException;
    
    /**
     * Get the date's name of this date array.
     */
    public String date_label(Map hashMap)
        throws DSWebException;
    
    /**
     * Get the week of the days.
     */
    public VDFSimpleObject week(Map hashMap)
        throws DSWebException;
    
    /**
     * Get the week's label of this month.
     */
    public VDFSimpleObject week_label(Map hashMap)
        throws DSWebException;
    
    /**
     * Get the previous month.
     */
    public VDFSimpleObject prev_month(Map hashMap)
        throws DSWebException;
    
    /**
     * Get the next month.
     */
    public VDFSimpleObject next_month(Map hashMap )
        throws DSWebException;
    
    /**
     * Get a one month's entries.
     */
    public VDFArrayList entries_of_month(Map hashMap)
        throws DSWebException;

    /**
     * Get a previous week.
     */
    public VDFSimpleObject prev_week(Map hashMap  )
        throws DSWebException;  
    
    /**
     * Get a next week.
     */
    public VDFSimpleObject next_week(Map hashMap)
        throws DSWebException;
    
    /**
     * Get a previous day.
     */
    public VDFSimpleObject prev_day(Map hashMap )
        throws DSWebException;
    
    /**
     * Get a next day.
     */    
    public VDFSimpleObject next_day(Map hashMap )
        throws DSWebException;
    
    /**
     * Get a one week's entries
     */
    public VDFArrayList entries_of_week(Map hashMap)
        throws DSWebException;
    
    /**
     * Get a week of this month.
     */
    public VDFArrayList weeks_of_month(Map hashMap)
        throws DSWebException;
    
    /**
     * Return the events for this DocuShare object.
     *
     * @exception DSWebException
     */
    public VDFArrayList events()
        throws DSWebException, DSException;
    
    /**
     * Return the number of events for this DocuShare object.
     */
    public int num_events()
        throws DSException;

    /**
     * Return the events for this DocuShare object.
     *
     * @exception DSWebException
     */
    public VDFArrayList events(Map hashMap)
        throws DSWebException, DSException;

    /**
     * Return whether there is an event.
     */
    public boolean has_event(Map hashMap)
        throws DSWebException, DSException;
    
    /**
     * Return a day view of the events.
     */
    public VDFArrayList events_by_time( Map hashMap )
        throws DSWebException, DSException;
    
    /**
     * Return events which has no table view.
     */
    public VDFArrayList events_not_in_table(Map hashMap )
        throws DSWebException, DSException;
    
    /**
     * Return events' size which has no table view.
     */
    public int size_events_not_in_table(Map hashMap )
        throws DSWebException, DSException;
    
    /**
     * To access to the collection's size.
     * Return has size.
     */
    public boolean has_size();
    
    /**
     * Return the size for the collection's size.
     */
    public long size()
        throws DSException;    
    
}
