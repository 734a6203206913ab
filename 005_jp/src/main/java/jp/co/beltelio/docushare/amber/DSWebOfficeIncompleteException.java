package jp.co.beltelio.docushare.amber;

/**
 * DSWebIncompleteException for the office integration; the message names the missing field.
 */
public class DSWebOfficeIncompleteException extends DSWebOfficeException
{
    private static final String ERROR_PAGE_NAME = "OfficeIncompleteError";

    /**
     * msg is shown as given, in any locale; an empty one gives the office_error text.
     */
    public DSWebOfficeIncompleteException(String msg)
	{
        super(msg);
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
