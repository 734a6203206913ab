package jp.co.beltelio.docushare.amber;

/**
 * The session of the user has expired; the user has to log in again.
 */
public class DSWebSessionExpiredException extends DSWebAuthorizationException
{
    private static final String ERROR_PAGE_NAME = "SessionExpiredError";
    private static final String MESSAGE_KEY = "session_expired";

    public DSWebSessionExpiredException(String msg, Throwable ex)
	{
        super(msg, ex);
    }

    /**
     * Only the key changes. This is still a DSWebAuthorizationException, so code catching that
     * also catches this.
     */
    protected String getMessageKey()
	{
        return MESSAGE_KEY;
    }

    public String getErrorPageName()
	{
        return ERROR_PAGE_NAME;
    }
}
