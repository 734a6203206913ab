/*
 * Represents one calendar day, holding a year, a zero-based month and a day of month, and answers
 * formatting, weekday, today and event questions for that day. Event lookups and the day URL are
 * delegated to the owning VDFCalendarImpl with the same three values, and formatting uses the
 * locale captured from it at construction. events_by_time turns the day's raw events into a run of
 * gap and event slots.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFCalendarEntryImpl extends VDFBaseProxyObject 
                implements VDFCalendarEntry {

    private int year;
    private int month;
    private int date;
    private VDFCalendarImpl vdfCalendar;
    private DateFormatSymbols symbol;
    private Locale locale;

    /**
     * The locale and its DateFormatSymbols are taken once here, so a later locale change on the
     * calendar does not reach this entry.
     */
    public   VDFCalendarEntryImpl(VDFCalendarImpl vdfcalendar ,  int year , int month , int date ){    
        super(vdfcalendar.session);
        this.year = year;
        this.month = month;
        this.date = date;
        this.vdfCalendar = vdfcalendar;     
        this.locale = vdfcalendar.getLocale();
        this.symbol = new DateFormatSymbols(locale);
    } 

    public VDFCalendarEntryImpl(VDFCalendarImpl vdfcalendar ,  int year , int month , int date ,VDFSession session )
    {
        this( vdfcalendar, year, month, date );
        // Sessions are compared by reference; on a mismatch the log records a stack trace and this
        // entry switches to the given session.
        if ( vdfcalendar.session != session )
        {
            // the sessions are expected to match; log the mismatch and use the given session
            getLogger().info( "vdfCalendar.session != VDFCalendarEntryImpl.session; please tell us", new Throwable( "here" ) );
            this.session = session;
        }
    }

    public int year(){
       return year;
    }
    
    public int month(){
       // The stored month is zero-based as java.util.Calendar expects, so January is stored as 0
       // and returned as 1; the other methods pass the stored value straight to Calendar.set.
       return month +1;
    }
    
    public int day(){
       return date;
    }
    
    public String gets_date() throws DSWebException, DSException{
        DateFormat dfm =null;
        Calendar cal = Calendar.getInstance( locale );
        cal.set(this.year,this.month,this.date);
        
        String pattern = session.getDateTimeStringFormat( "date_full" );
        // A missing, empty or unresolved pattern (one still starting with "date") falls back to
        // the locale's FULL date style; null is tested first so the other checks cannot throw.
        if (pattern==null || pattern.startsWith("date") || pattern.length()==0){
            dfm = DateFormat.getDateInstance( DateFormat.FULL, locale );
        }

        if (dfm == null )
            dfm = new SimpleDateFormat(pattern, locale);
                
        return  dfm.format(cal.getTime());
    }

    public VDFSimpleObject day_of_week(){
       VDFSimpleObject simple = new VDFSimpleObject(); 
       String[] weeks = symbol.getWeekdays();       
       Calendar cal = Calendar.getInstance(locale);
       cal.set(this.year,this.month,this.date);
       // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and getWeekdays() returns an array
       // whose index 0 is unused, so the value indexes it directly: Monday gives name 2.
       int dayofweek = cal.get(Calendar.DAY_OF_WEEK);           
       simple.put("label",weeks[dayofweek]);
       simple.put("name",new Integer(dayofweek));
       return simple;
    }

    public boolean is_today(){
        // Today's fields and this entry's stored fields both use a zero-based month, so they
        // compare directly.
        Calendar calendar = Calendar.getInstance(locale);    
        int nowyear = calendar.get(Calendar.YEAR);
        int nowmonth = calendar.get(Calendar.MONTH);
        int nowdate= calendar.get(Calendar.DATE);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date= calendar.get(Calendar.DATE);
        if (year==this.year && month==this.month && date == this.date)
            return true;
        else 
            return false;                                                                   
    }

    public VDFArrayList events() throws DSWebException, DSException{
        return vdfCalendar.events(this.year,this.month,this.date);
    } 

    public int num_events() throws DSWebException, DSException{   
        return vdfCalendar.events(this.year,this.month,this.date).size();
    } 

    public String get_url(){
        return vdfCalendar.getCalendarDayURL(this.year,this.month,this.date);
    }

    public boolean has_event() throws DSWebException, DSException {
        VDFArrayList eventList = events();
        if(eventList.isEmpty()){
              return false;            
        }else{
              return true;
        }            
    }    
    
    public VDFArrayList events_by_time() throws DSWebException, DSException{
        
        DSEvent currentEv = null;
        VDFArrayList list = new VDFArrayList();
        int prevStart=0;
        int prevEnd=0;
        int start =0;
        int end =0;
        ArrayList eventList = vdfCalendar.dsevents(this.year,this.month,this.date);
        VDFSession session = vdfCalendar.getSession();
        for(int i=0;i<eventList.size();i++){
            currentEv = (DSEvent)eventList.get(i);
            start = currentEv.getStartTime();
            end = currentEv.getEndTime();
            
           //非表示要素
            if(start>prevEnd){
                list.add(new VDFDayEntryImpl(prevEnd,start,session));            
                list.add(new VDFDayEntryImpl(start,end,currentEv,session));                   
                prevStart=start;
                prevEnd=end;
            }else{
                if(prevEnd<end){
                    list.add(new VDFDayEntryImpl(prevEnd,end,currentEv,session));                        
                    prevStart=start;
                    prevEnd=end;
                }
            }
        }        
        return list;
    }
    
    public String toExternalForm(){
        Calendar cal = Calendar.getInstance( locale );
        cal.set( Calendar.YEAR, this.year );
        cal.set( Calendar.MONTH, this.month );
        cal.set( Calendar.DATE, this.date );
        
        String pattern = null;
        try {
            // A DSException while reading the pattern leaves it null, which selects the locale's
            // SHORT style below.
            pattern = session.getDateTimeStringFormat("date_short_2");
        } catch (DSException e) {
           // fall back to the default format
        }
        
        DateFormat dfm = null;
        if (pattern == null || pattern.startsWith("date") || pattern.length() == 0) {
            dfm = DateFormat.getDateInstance( DateFormat.SHORT, locale );
        }
        
        if (dfm == null) {
            dfm = new SimpleDateFormat(pattern, locale);
        }
        return dfm.format(cal.getTime());
    }
}
