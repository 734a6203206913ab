package jp.co.beltelio.docushare.amber;

import java.util.Locale;

/**
 * A message for the user (no fault of the system): the message key is looked up in the message
 * files and formatted with the arguments. A key with no text is shown as it is.
 */
public class DSWebInfoException extends DSWebException
{
    private static final String ERROR_PAGE_NAME = "InfoError";

    private String messageKey;
    private Object[] args;

    public DSWebInfoException(String messageKey)
	{
        // The cast makes plain that the Object[] constructor is meant, so args stays null rather
        // than {null}.
        this(messageKey, (Object[]) null);
    }

    public DSWebInfoException(String messageKey, Object arg)
	{
        this(messageKey, new Object[] {arg});
    }

    public DSWebInfoException(String messageKey, Object arg1, Object arg2)
	{
        this(messageKey, new Object[] {arg1, arg2});
    }

    public DSWebInfoException(String messageKey, Object[] args)
	{
        // The message is fixed for the default locale; getLocalizedMessage formats again for the
        // locale asked for.
        super(format(messageKey, args, Locale.getDefault()));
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
        return format(messageKey, args, locale);
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }

    static String format(String key, Object[] args, Locale locale)
	{
        // An empty array is treated like null and uses the lookup without arguments.
        String text = (args == null || args.length == 0)
            ? getResourceString(key, locale) : getResourceString(key, args, locale);
        // When the lookup gives null, the key itself is shown.
        return text != null ? text : key;
    }
}
