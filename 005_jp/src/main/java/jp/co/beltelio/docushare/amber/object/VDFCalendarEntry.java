package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 *  The Visual DocuShare Interface for a Calendar Entry
 */
public interface VDFCalendarEntry extends VDFProxyObject
{
    /**
     * Return this calendar entry's year.
     * 
     * @return the year
     */
    public int year();

    /**
     * Return this calendar entry's month.
     * 
     * @return the month
     */
    public int month();
    
    /**
     * Return this calendar entry's day.
     * 
     * @return the day
     */
    public int day();
    
    /**
     * Return this calendar entry's formatted date.
     * 
     * @return the date
     */    
    public String gets_date() throws DSWebException, DSException;
    
    /**
     * Return this calendar entry's dayofweek(monday- sunday).
     * If monday then return name:2, label:Monday
     * @return the dayofweek
     */    
    public VDFSimpleObject day_of_week();
    
    /**
     * return if this entry is today or not.
     * @return true or false
     */    
    public boolean is_today();
    
    /**
     * Return the events corresponding to this calendar entry.
     *
     * @exception DSWebException
     */
    public VDFArrayList events()
        throws DSWebException, DSException;
    
    /**
     * Return the number of events corresponding to this calendar entry. 
     * @exception DSWebException
     */
    public int num_events()
        throws DSWebException, DSException;
    
    /**
     * Return whether this calendar entry has an event.
     */
    public boolean has_event()
        throws DSWebException, DSException;
    
    /**
     * Return a day view of the events corresponding to this calendar entry.
     * @return VDFArrayList of VDFDayEntry
     */
    public VDFArrayList events_by_time()
        throws DSWebException, DSException;
    
    /**
     * Return this calendar entry's url.
     * 
     * @return the url
     */
    public String get_url();
    
}
