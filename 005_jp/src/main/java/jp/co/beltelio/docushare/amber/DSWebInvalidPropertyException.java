/*
 * Reports an invalid property value on the InvalidPropertyError page. The four shorter
 * constructors pass null for the missing handle, bad value or cause and delegate to the
 * four-argument one. The message is the same invalid_property text for every property; the page
 * learns which object, property and value from the parameter map, where each null entry becomes an
 * empty string.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSHandle;

import java.util.Locale;
import java.util.Map;

/**
 * A property value is invalid; names the object, the property and, when known, the bad value.
 * Counterpart of com.cymelia.docushare.amber.error.WebInvalidPropertyException.
 */
public class DSWebInvalidPropertyException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "InvalidPropertyError";
    private static final String MESSAGE_KEY = "invalid_property";

    /**
     * Null when the constructor was not given an object; getParameterMap then sends an empty
     * string.
     */
    private DSHandle handle;
    private String propName;
    private String badValue;

    public DSWebInvalidPropertyException(String propName)
	{
        this(null, propName, null, null);
    }

    public DSWebInvalidPropertyException(String propName, Throwable ex)
	{
        this(null, propName, null, ex);
    }

    public DSWebInvalidPropertyException(DSHandle handle, String propName)
	{
        this(handle, propName, null, null);
    }

    public DSWebInvalidPropertyException(DSHandle handle, String propName, Throwable ex)
	{
        this(handle, propName, null, ex);
    }

    public DSWebInvalidPropertyException(DSHandle handle, String propName, String badValue, Throwable ex)
	{
        // Runs before the fields are set, so the default-locale exception message holds only the
        // fixed text, not the handle, name or value.
        super(getResourceString(MESSAGE_KEY, Locale.getDefault()), ex);
        this.handle = handle;
        this.propName = propName;
        this.badValue = badValue;
    }

    public DSHandle getHandle()
	{
        return handle;
    }

    public String getPropName()
	{
        return propName;
    }

    public String getBadValue()
	{
        return badValue;
    }

    public String getLocalizedMessage(Locale locale)
	{
        return getResourceString(MESSAGE_KEY, locale);
    }

    public Map getParameterMap(Locale locale)
	{
        Map map = super.getParameterMap(locale);
        // Uses the handle's toString, so the page gets its text form rather than the object.
        map.put("handle", handle != null ? handle.toString() : "");
        map.put("name", propName != null ? propName : "");
        map.put("value", badValue != null ? badValue : "");
        return map;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
