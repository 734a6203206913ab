package jp.co.beltelio.docushare.webdav;

import com.cymelia.docushare.DSException;

/**
 * Carries two separate codes: an error code and an HTTP status code. Which one is set depends on
 * the constructor used.
 */
public class DSWebdavException extends DSException
{

    private int _iErrorCode;
    private int _iStatusCode;

    /** construct an Exception with the given status code (see WebdavStatus) */
    public DSWebdavException(int iStatusCode)
    {
    	// The message has the form "<code> <text>", for example "404 " followed by whatever
    	// WebdavStatus returns for 404.
    	super(iStatusCode + " " + WebdavStatus.getMessage(iStatusCode));
        // The status code goes into _iStatusCode and, as the servlet sends getErrorCode() as the
        // HTTP status, into _iErrorCode as well.
        _iErrorCode = iStatusCode;
        _iStatusCode = iStatusCode;
    }

    /** errorCode is a DSWEBDAV error code, statusMessage is a human readable explanation */
    public DSWebdavException(int iErrorCode, String sReason)
    {
        super(iErrorCode, sReason);
        _iErrorCode = iErrorCode;
    }

    /** given a message; the status code is set to 500 */
    public DSWebdavException(String msg)
    {
    	super(msg);
        // This constructor and the status code constructor set the status code. The others leave it at 0.
        _iStatusCode = 500;
    }

    /** errorCode is a DSWEBDAV error code, statusMessage is a human readable explanation */
    public DSWebdavException(int iErrorCode, String sReason, Throwable tEx)
    {
    	super(iErrorCode, sReason, tEx);
        _iErrorCode = iErrorCode;
    }

    /** construct an Exception with the given error code and cause */
    public DSWebdavException(int iErrorCode, Throwable tEx)
    {
      super(iErrorCode, tEx);
      _iErrorCode = iErrorCode;
    }

    /**
     * @return HTTP status code
     * @see <A href="jp.co.beltelio.docushare.webdav.WebdavStatus">WebdavStatus</A>
     * @see <A href="com.cymelia.docushare.object.constants.DSWEBDAV">DSWEBDAV</A>
     */
    public int getStatusCode()
    {
        return _iStatusCode;
    }

    /**
     * @return DSX Error Code
     * @see <A href="com.cymelia.docushare.object.constants.DSWEBDAV">DSWEBDAV</A>
     */
    @Override
    public int getErrorCode()
    {
        return _iErrorCode;
    }
}
