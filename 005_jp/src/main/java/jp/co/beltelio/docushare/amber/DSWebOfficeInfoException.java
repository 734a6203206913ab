/*
 * Office-integration counterpart of DSWebInfoException: a message key with optional arguments,
 * formatted through DSWebInfoException.format, so a key with no text is shown as the key itself.
 * The default-locale text becomes the exception message, and getLocalizedMessage formats again for
 * each request locale.
 */
package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * DSWebInfoException for the office integration: a message key with its arguments.
 */
public class DSWebOfficeInfoException extends DSWebOfficeException
{
    private static final String ERROR_PAGE_NAME = "OfficeInfoError";

    private String messageKey;
    private Object[] args;

    public DSWebOfficeInfoException(String messageKey)
	{
        // This null becomes a null args array, which format treats like an empty one: the key is
        // looked up without arguments.
        this(messageKey, null);
    }

    public DSWebOfficeInfoException(String messageKey, Object[] args)
	{
        super(DSWebInfoException.format(messageKey, args, Locale.getDefault()));
        this.messageKey = messageKey;
        this.args = args;
    }

    public String getMessageKey()
	{
        return messageKey;
    }

    public Object[] getArgs()
	{
        return args;
    }

    public String getLocalizedMessage(Locale locale)
	{
        return DSWebInfoException.format(messageKey, args, locale);
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
