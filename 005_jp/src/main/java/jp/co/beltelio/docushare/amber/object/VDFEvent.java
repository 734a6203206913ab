/*
 * Declares what a calendar event offers the VDF scripts on top of VDFObject. This covers its date,
 * plain or from an argument map, and its start and end times, as text and as hour and minute lists
 * with AM and PM flags. It also gives year, month and day lists, its calendars and their count,
 * its repeat setting, and a date chosen by series.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * A calendar event as the VDF scripts see it: its date, its times and how it repeats, and the
 * calendars it is in.
 */
public interface VDFEvent extends VDFObject {

    public String eventDate(Map argmap) throws DSException;

    public String date() throws DSException;

    /**
     * The two time getters throw DSWebException rather than the DSException that most members here
     * throw.
     */
    public String gets_start_time() throws DSWebException;

    public String gets_end_time() throws DSWebException;

    public boolean is_repeating() throws DSException;

    public VDFArrayList years() throws DSException;

    public VDFArrayList months() throws DSException;

    public VDFArrayList days() throws DSException;

    public VDFArrayList calendars() throws DSWebException, DSException;

    public int num_calendars() throws DSException;

    public VDFSimpleObject date_by_series(Map argsmap) throws DSWebException, DSException;

    public VDFArrayList start_hour() throws DSException;

    public VDFArrayList start_minute() throws DSException;

    public boolean start_is_pm() throws DSException;

    public boolean start_is_am() throws DSException;

    public VDFArrayList end_hour() throws DSException;

    public VDFArrayList end_minute() throws DSException;

    public boolean end_is_am() throws DSException;

    public boolean end_is_pm() throws DSException;

    public String getRepeat() throws DSWebException, DSException;
}
