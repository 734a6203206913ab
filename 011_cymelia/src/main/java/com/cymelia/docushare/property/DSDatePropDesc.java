package com.cymelia.docushare.property;

import java.util.Date;

/**
 * An instance of this class represents a Date property
 * description. A date property can hold a date in mili-seconds format.
 *
 */
public final class DSDatePropDesc extends DSPropDesc
{

    /** Earliest valid date. */
    public static final long EARLIEST_VALID_DATE = -6847804799953L;
    /** Latest valid date. */
    public static final long LAST_VALID_DATE = 32503766400000L;
    /**
     * The base relative to which relative dates are defined.
     * Dates at or after this base are relative dates.
     */
    private static final long relativeBase = 32503852800000L;
    /** One Hour after base relative Date */
    public static final long ONE_HOUR =(relativeBase + (long)(1000*60*60));
    /** One Day after base relative Date */
    public static final long ONE_DAY = (relativeBase + (long)(1000*60*60*24));
    /** Three days after base relative date */
    public static final long THREE_DAYS = (relativeBase +(long)( 1000*60*60*24*3));
    /** One Week after base relative date */
    public static final long ONE_WEEK = (relativeBase +(long)( 1000*60*60*24*7));
    /** Thirty days after base relative date */
    public static final long THIRTY_DAYS = (relativeBase + (1000L*60*60*24*30));
    /** Sixty days after base relative date */
    public static final long SIXTY_DAYS = (relativeBase + (1000L*60*60*24*60));
    /** Six months after base relative date */
    public static final long SIX_MONTHS = (relativeBase + (1000L*60*60*24*183));
    /** One year after base relative date */
    public static final long ONE_YEAR = (relativeBase  + (1000L*60*60*24*365));
    /** Ten years after base relative date */
    public static final long TEN_YEARS = (relativeBase  + (1000L*60*60*24*365*10)+(long)2);

    /**
     * Retrieves the UTC base time relative to which all
     * relative dates are computed.
     * @return long.
     */
    public static long getDefaultRelativeBase(){
         // Returns the base from which relative default offsets are measured. It is later than
         // LAST_VALID_DATE, so a relative default never overlaps an absolute date that
         // isValidValue accepts.
         return relativeBase;
    }

    /**
     * Constructs an empty Date Property Description.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     */
    public DSDatePropDesc(String propDescName, String typeName,
                          boolean isSystem, boolean readOnly,
                          boolean required, boolean searchable,
                          boolean basic, boolean visible,
                          boolean isExternal, boolean isExternalReadonly)
    {
        // Delegates with a null default. That reaches setDefaultValue(null) in the next
        // constructor.
        this(propDescName, typeName, isSystem, readOnly, required, searchable, basic,
             visible, isExternal, isExternalReadonly, null);
    }

    /**
     * Constructs a Date Property Description with the given code
     * default value.
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param defaultValue  The default value for this property.
     */
    public DSDatePropDesc(String propDescName, String typeName,
                          boolean isSystem, boolean readOnly,
                          boolean required, boolean searchable,
                          boolean basic, boolean visible,
                          boolean isExternal, boolean isExternalReadonly,
                          Date defaultValue)
    {

        // The superclass receives a null default, which is then set through setDefaultValue. This
        // matches the null-first pattern in the other numeric descriptions.
        super(4, propDescName, typeName, isSystem, readOnly,
              false, required, searchable, basic, visible, isExternal, isExternalReadonly, null, false, true);
        setDefaultValue(defaultValue);

    }

    /**
     * Constructs a Date Property Description with the given default
     * value.
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param defaultValue  The default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSDatePropDesc(String propDescName, String typeName,
                          boolean isSystem, boolean readOnly,
                          boolean required, boolean searchable,
                          boolean basic, boolean visible,
                          boolean isExternal, boolean isExternalReadonly,
                          Date defaultValue,
                          boolean copyOnChangeClass, boolean useDefinedOrder)
    {

        // Here the default goes straight to the superclass constructor, without a separate
        // setDefaultValue call.
        super(4, propDescName, typeName, isSystem, readOnly,
              false, required, searchable, basic, visible, isExternal, isExternalReadonly, defaultValue, copyOnChangeClass, useDefinedOrder);
    }

    /**
     * Constructs a Date Property Description with the given default
     * value.
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param multi  <code>true</code> if this property can have multiple values
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param defaultValue  The default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSDatePropDesc(String propDescName, String typeName,
                          boolean isSystem, boolean readOnly, boolean multi,
                          boolean required, boolean searchable,
                          boolean basic, boolean visible,
                          boolean isExternal, boolean isExternalReadonly,
                          Date defaultValue,
                          boolean copyOnChangeClass, boolean useDefinedOrder)
    {

        // This is the only constructor that lets a date property be multi-valued.
        super(4, propDescName, typeName, isSystem, readOnly,
              multi, required, searchable, basic, visible, isExternal, isExternalReadonly, defaultValue, copyOnChangeClass, useDefinedOrder);
    }



    /**
     * Validates a proposed property value.  A value is valid if it
     * can be set to the property with this property description.
     * @return <code>true</code> if the value is valid; otherwise,
     *          <code>false</code>.
     * @param obj value to be validated.
     */
    public boolean isValidValue(Object obj)
    {

        // A null value is accepted unless the property is required.
        if (obj == null) {
            if (isRequired())
                return false;
            else
                return true;
        }

        if (isMultiValued()) {
            if (obj instanceof Date[]) {
                // Every element must lie between EARLIEST_VALID_DATE and LAST_VALID_DATE
                // inclusive. An empty array passes, and a null element throws on getTime.
                for (int i = 0; i < ((Date[])obj).length; i++) {
                    long theTime = ((Date[])obj)[i].getTime();
                    if (theTime > LAST_VALID_DATE || theTime < EARLIEST_VALID_DATE)
                       return false;
                }
                return true;
            }
        } else {
            if (obj instanceof Date) {
                long theTime = ((Date)obj).getTime();
                // Relative dates, which are at or after relativeBase, lie above LAST_VALID_DATE.
                // This check therefore rejects them as ordinary values.
                if (theTime > LAST_VALID_DATE || theTime < EARLIEST_VALID_DATE)
                   return false;
                else
                   return true;
            }
        }

        return false;
    }



    /**
     * Validates a proposed default value. A default value is valid if
     * it can be set as a default value for the property with this
     * property description.
     * @return <code>true</code> if the value is valid; otherwise,
     *          <code>false</code>.
     * @param obj value to be validated.
     */
    public boolean isValidDefaultValue(Object obj)
    {
        // Defaults have only a lower bound. That lets a relative default, at or after
        // relativeBase, be stored even though isValidValue would reject it. A Date[] is never
        // accepted as a default.
        return (obj == null || (obj instanceof Date &&
                ((Date)obj).getTime() >= EARLIEST_VALID_DATE));
    }


    /**
     * Returns the default value of this property description. The value
     * returned depends on whether the default property is specified
     * relatively or absolutely. If it is specified relative to the
     * current date, the value is the current time plus the stored offset
     * from relativeBase.  If absolute, the stored default value is returned.
     * @return Object
     */
    public Object getDefaultValue() {

        // A relative default is turned into an absolute date on each call. For example, a stored
        // ONE_DAY becomes now plus 86,400,000 ms.
        if (isRelativeDefaultValue())
           return new Date(System.currentTimeMillis() +((Date)defaultValue).getTime()-relativeBase);

        return defaultValue;
    }


    /**
     * This method returns the stored default date, whether it is specified
     * relatively or absolutely.
     * @return Object
     */
    public Object getRawDefaultValue(){
        // Unlike getDefaultValue, this returns the stored value without converting it. A relative
        // default comes back as a date at or after relativeBase.
        return defaultValue;
    }

    /**
     * This method returns the offset of a relative default date from
     * relativeBase, or 0 if the default date is not relative.
     * @return long
     */
    public long getDefaultRelativeOffsetValue() {

        if (isRelativeDefaultValue()) {
            // For a stored ONE_HOUR this returns 3,600,000, which is 1000*60*60.
            return ((Date)defaultValue).getTime() - relativeBase;
        }
        return 0;
    }

    /**
     * This method returns true if the default value is a relative date.
     * @return true if the default value is at or after relativeBase, false otherwise.
     */
    public boolean isRelativeDefaultValue() {

        if(defaultValue == null)
            return false;
        // Defaults at or after relativeBase count as relative. Anything earlier is treated as an
        // absolute date.
        return (((Date)defaultValue).getTime() >= relativeBase);
    }
}
