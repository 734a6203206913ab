/*
 * Reports that the requested object lies in another space than the session's, shown on
 * WrongSpaceError. The exception message names the handle and both spaces. The page gets the
 * localized wrong_space text, the handle, and the command base of the object's space under "url".
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSHandle;

import java.util.Locale;
import java.util.Map;

/**
 * The object asked for lies in another space than the session's; the servlet redirects the
 * request to the command base of the object's space (getRightBase).
 */
public class DSWebWrongSpaceException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "WrongSpaceError";
    private static final String MESSAGE_KEY = "wrong_space";

    private DSHandle handle;
    private String rightBase;
    private String sessionSpace;
    private String objectSpace;

    public DSWebWrongSpaceException(DSHandle handle, String rightBase, String sessionSpace, String objectSpace)
	{
        // String concatenation turns any null argument into the text "null", so the message is
        // built whatever is passed.
        super(handle + " is in space " + objectSpace + ", not in " + sessionSpace);
        this.handle = handle;
        this.rightBase = rightBase;
        this.sessionSpace = sessionSpace;
        this.objectSpace = objectSpace;
    }

    public DSHandle getHandle()
	{
        return handle;
    }

    public String getRightBase()
	{
        return rightBase;
    }

    public String getSessionSpace()
	{
        return sessionSpace;
    }

    public String getObjectSpace()
	{
        return objectSpace;
    }

    public String getLocalizedMessage(Locale locale)
	{
        return getResourceString(MESSAGE_KEY, locale);
    }

    public Map getParameterMap(Locale locale)
	{
        Map map = super.getParameterMap(locale);
        // String.valueOf gives "null" for a missing handle, whereas a missing url becomes an empty
        // string.
        map.put("handle", String.valueOf(handle));
        map.put("url", rightBase != null ? rightBase : "");
        return map;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
