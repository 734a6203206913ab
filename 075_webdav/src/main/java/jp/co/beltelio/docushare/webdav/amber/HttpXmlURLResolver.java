package jp.co.beltelio.docushare.webdav.amber;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.util.URLResolver;

/**
 * URL Resolver for Hybrid Xml Protocol
 * 
 * This utility turns HTTP web resource URLs into DSObjects.
 * 
 */
public class HttpXmlURLResolver extends URLResolver
{
	// +-----------------+
	// | D a t a |
	// +-----------------+
	// class data
	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "HttpXmlURLResolver."; // for logging operations
   
	// +---------------------------+
	// | D S X r e s o l v e r |
	// +---------------------------+
     
	/**
	 * Get the object specified by the uri.
	 * 
	 * uri[1] is taken as the handle of the object. Returns null if there is
	 * no such element or it is "Server" or "RMServer".
	 */
	@Override
	protected DSObject resolveImpl(DSSession session, String[] uri)
		throws DSAuthorizationException, DSException, DSWebdavException
    {   
		final String LOG_HEADER = LOG_CLASS_NAME + "resolveImpl: ";


		// uri[0] is not examined. The "Server" and "RMServer" segments are compared
		// case-insensitively and give null, not an error.
		if( uri.length < 2 ||
			uri[1].equalsIgnoreCase("Server") ||
			uri[1].equalsIgnoreCase("RMServer") )
		{
		  return null;// Java null, not DSNull.NULL
		}

		String sHandle = uri[1];
		// External "File-" handles are mapped back to "Document-" before lookup, so that
		// toFileHandle output round-trips.
		String sStuff = Patch.toDocumentHandle(sHandle);
		DSHandle hToGet = new DSHandle(sStuff);
		return session.getObject(hToGet);
	}	
}
