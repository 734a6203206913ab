package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Remote utility interface reachable from scripts through the "util" API name; callers must handle
 * RemoteException on every call, and any Locale or handle passed crosses the RMI boundary by
 * value.
 */
public interface AmberUtilAPI extends Remote
{
	/***********************************************************************
	* Return the message with this key, in the given locale.
	* The caching of messages is not the responsibility of the caller.
	* Script usage:
	*	util = dse.getAPI("util")
	*	msg = util.getMessage( "dse.download.failed", dslocale.home_language )
	*   out.write(msg)
	**********************************************************************/
    public String getMessage( String key, Locale locale )
											throws RemoteException, DSException;

    /***********************************************************************
    * Return the message with this key, in the given locale.
    * The caching of messages is not the responsibility of the caller.
    * Script usage:
    * 	util = dse.getAPI("util")
    * 	msg = util.getMessage( "dse.download.failed", null, dslocale.home_language )
    *   out.write(msg)
    *************************************************************************/
   public String getMessage( String key, Object args[], Locale locale )
                                           throws RemoteException, DSException;

   /***********************************************************************
    * Get the systems default Locale.
    **********************************************************************/
   public Locale getDefaultLocale() throws RemoteException, DSException;

   /***********************************************************************
    * Return list of Supported User Locales.
    * Script usage:
    * 	util = dse.getAPI("util")
    * 	list = util.getLabelLocales()
    *   out.write(list[0].toString())
    **********************************************************************/
	public Locale[] getLabelLocales() throws RemoteException, DSException;

	/***********************************************************************
	* Returns the short form of this Object's name, which does not
	* include folder path information as does getPrimaryBinding.
	**********************************************************************/
	public String getShortName( DSHandle targetHandle, DSCredential cred )
											throws RemoteException, DSException;

	/***********************************************************************
	* Returns the long form of this Object's name, which includes
	* folder path information as does getPrimaryBinding.
	*
    * @param targetHandle <tt>Handle</tt> of the object to act upon.
    *
    * @param cred <tt>Credential</tt> of the user attempting
    * to get the name.
    *
    * @return The name that matches the way it appears as a listing in 
    * a WDAV PROPFIND response. It is the "primaryBinding". 
    * This includes the path to the object, as well as the
    * title.
    *
    * @throws RemoteException If there is a problem with the RMI infrastructure.
	**********************************************************************/
	public String getLongName( DSHandle targetHandle, DSCredential cred )
											throws RemoteException, DSException;

	/***********************************************************************
	* If targetHandle represents a DSPerson object, return "shortname, firstname".
	**********************************************************************/
	public String getPersonalName( DSHandle targetHandle, DSCredential cred )
											throws RemoteException, DSException;

	/***********************************************************************
	* If targetHandle represents a DSPerson object, return "firstname lastname".
	**********************************************************************/
	public String getFullName( DSHandle targetHandle, DSCredential cred )
											throws RemoteException, DSException;

}
