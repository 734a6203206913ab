package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;

import org.jdom.Element;

/**
 * An attribute type that is also a date.
 */
public interface VDFDateAttribute
    extends VDFAttribute
{
    /**
        Return the date as a somewhat localized string according to the
        <code>format</code> field of the argument map.
        
    @param args Map with <code>format</code> field
    @return Date as String
    @exception DSException Propagated DocuShare error
    */  
    public String gets(Map args) throws DSException;

    /**
        Return year of DocuShare date.
        
    @return YYYY year
    @exception DSException Propagated DocuShare error
    */      
    public int year() throws DSException;
    
    /**
        Return month of DocuShare date.
        
    @return MM month, 1..12
    @exception DSException Propagated DocuShare error
    */      
    public int month() throws DSException;
    
    /**
        Return day of DocuShare date.
        
    @return DD day, 1..31
    @exception DSException Propagated DocuShare error
    */      
    public int day() throws DSException;

    /**
        Return day of week of DocuShare date.
        
    @return day of week 1 (sunday), 2.., 7 (saturday)
    @exception DSException Propagated DocuShare error
    */      
    public int dayofweek() throws DSException;

    /**
        Return hour of DocuShare date.
        
    @return hour in 24-hour format
    @exception DSException Propagated DocuShare error
    */      
    public int hour() throws DSException;

    /**
        Return minute of DocuShare date.
        
    @return minute
    @exception DSException Propagated DocuShare error
    */      
    public int minute() throws DSException;

    /**
        Return second of DocuShare date.
        
    @return second
    @exception DSException Propagated DocuShare error
    */      
    public int second() throws DSException;
    
    /**
        Return whether date of DocuShare object described by this date attribute
        is in the past compared with the system's clock.
        
    @return whether date is in the past; else, is in future
    @exception DSException Propagated DocuShare error
    */      
    public boolean isPast() throws DSException;

    /**
        Add an XML representation of this attribute to the given parent
    @param parent Parent JDOM DOM element
    @return JDOM element given
        see the <code>gets({})</code> method. Attribute name is the short name of the attribute.
        Date string is a somewhat localized string according to the <code>format</code>
        property passed. If no format is passed, it is assumed to be "".
    @exception DSWebInvalidPropertyException Propagated DocuShare error
    */
    public Element addToJDOM(Element parent) throws DSWebInvalidPropertyException;
}
