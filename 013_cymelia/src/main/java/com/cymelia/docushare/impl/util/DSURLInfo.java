package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.util.Map;
import java.rmi.RemoteException;

/**
 * URL building information interface definition.
 */
public interface DSURLInfo extends Remote {

    /** encoding id for mail. */
    public static final int MAIL_ENCODING = 0;

    /** encoding id for i/o and language. */
    public static final int IO_LANG_ENCODING = 1;

    /** encoding id for html. */
    public static final int HTML_ENCODING = 2;

    /** encoding id for webdav. */
    public static final int WEBDAV_ENCODING = 3;

    /** encoding id for xml. */
    public static final int XML_ENCODING = 4;

    /**
     * retrieves the information needed to generate a URL for the object
     * specified by dshObject.
     */
    public String[] getURLInfo ( DSHandle dshObject )
        throws  RemoteException, DSException;

    /**
     * retrieves whether a document or application can view a given object, so
     * when building the ui, it can be determined if in addition to
     * checkout/checkin, the object should be viewable.
     */
    public boolean is_viewable ( DSHandle dshID )
        throws RemoteException, DSException;

    /**
     *  Get the prefix for the ds servlet.
     *
     */
    public String getPrefix()
        throws RemoteException, DSException;

    /**
     * Get the port number to use.
     *
     */
    public int getPort()
        throws RemoteException;

    /**
     * Get the protocol to use: i.e. http.
     *
     */
    public String getProtocol()
        throws RemoteException;

    /**
     * Get the servlet path to use: i.e. /DocuShare/
     *
     */
    public String getServletPath()
        throws RemoteException;

    /**
     * Get the Server Name.
     *
     */
    public String getServerName()
        throws RemoteException;

    /**
     * Get the URL to use.
     *
     */
    public String getURL(DSHandle oh)
        throws RemoteException, DSException;

    /**
     * Get the encoding for the input space.
     *
     */
    public String getEncoding ( int intInputSpace )
        throws RemoteException;

    /**
     * Get the date formatter locale for the given locale name.
     *
     */
    public String getDateFormatLocale ( String strInputValue )
        throws RemoteException;

    public String[] getURLInfo ( DSHandle dshObject, Map commands )
        throws  RemoteException, DSException;

    public String getCommandBase()
        throws RemoteException, DSException;

    public String getHomePage()
        throws RemoteException, DSException;

    public String getAddUserURL()
        throws RemoteException, DSException;

    public void ping()
        throws RemoteException;

}
