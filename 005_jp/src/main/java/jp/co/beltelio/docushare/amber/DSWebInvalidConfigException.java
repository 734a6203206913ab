/*
 * Reports a missing or wrong web UI setting on the InvalidConfigError page, naming the setting.
 * The invalid_config text is formatted with the name as its only argument, once in the default
 * locale for the exception message and again in the request locale.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;
import java.util.Map;

/**
 * A setting of the web UI is missing or wrong; the name of the setting is given.
 */
public class DSWebInvalidConfigException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "InvalidConfigError";
    private static final String MESSAGE_KEY = "invalid_config";

    private String name;

    public DSWebInvalidConfigException(String name)
	{
        super(getResourceString(MESSAGE_KEY, new Object[] {name}, Locale.getDefault()));
        this.name = name;
    }

    public String getName()
	{
        return name;
    }

    public String getLocalizedMessage(Locale locale)
	{
        return getResourceString(MESSAGE_KEY, new Object[] {name}, locale);
    }

    public Map getParameterMap(Locale locale)
	{
        Map map = super.getParameterMap(locale);
        // A null name still builds a valid map; the page then gets an empty string here.
        map.put("name", name != null ? name : "");
        return map;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
