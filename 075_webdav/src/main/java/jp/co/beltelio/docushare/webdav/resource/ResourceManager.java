package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSWorkspace;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.PathURLEncoder;
import jp.co.beltelio.docushare.webdav.util.URLResolver;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
*
* Loads and controls the DSWebDAV resources. All <code>WebdavResource</code>
* instances should be fetched using this class.
*/
public class ResourceManager
{

	protected URLResolver resolver;

	protected String baseUrl;

	protected DSWebdavConfig _config = null;
    
	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "ResourceManager.";    

	// -----------------------------------------------------------------------
	// Constructor

	/**
	* Constructor.
	*
	* @param resolver
	* @param baseUrl Base Url; if null then a forward slash.
	*/
	public ResourceManager(URLResolver resolver, String baseUrl)
	{
		this.resolver = resolver;
		// A trailing slash is removed, so "/dav/" becomes "/dav"; a null gives "/", and an empty
		// string would throw on charAt.
		if(baseUrl == null)
			this.baseUrl = "/";
		else if(baseUrl.charAt(baseUrl.length() - 1) == '/')
			this.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		else
			this.baseUrl = baseUrl;

		// Read the config once here; fall back to the config file location if needed
		try
		{
			_config = DSWebdavConfig.getConfig();
		}
		catch(DSWebdavException we)
		{
			// For error code 3121 no fallback is tried and _config stays null; for any other error
			// the config file location is read instead, and a failure there also leaves _config
			// null.
			if(we.getErrorCode() != 3121)
			{
				try
				{
					String sXMLConfigFile =
						DSUtil.getConfigLocation(
							"jp.co.beltelio.docushare.webdav.config",
							"WebDAV.properties");
					_config = DSWebdavConfig.getConfig(sXMLConfigFile);
				}
				catch(DSException de)
				{}
			}
		}
		catch(DSException de)
		{}

	}

	/**
	* Returns a Map object consisting of DAV propnames for each webdav resource
	* class asssociated with a given dummy object. This Map can be used to populate
	* the <code>JPROPNAME</code> list of resources when they are recreated
	* from a serialized XML file or as part of a WebdavResourceIterator from an
	* indexed or saved search.
	*
	* @param dummyObj DSObjectsdummy object. Typically the base class of the search or a recreated collection. May be subclasses of base Webdav classes, but not other base Docushare classes.
	* @param requestUri Request URI
	* @throws DSException
	*
	* @return Map of propname lists indexed by webdav class.
	*/
	public Map getPropnamesByClass(DSObject dummyObj, String requestUri)
		throws DSException
	{
		String LOG_HEADER = LOG_CLASS_NAME + "getPropnamesByClass: ";
		// Must match the four resources filled in below; the map is keyed by each resource's base
		// class name.
		final int NUM_CLASSES = 4;
		Map propnames = new HashMap();
		if(dummyObj == null)
		{
			if(_dscLog.isDebugEnabled())
			{
				_dscLog.debug(
					LOG_HEADER
						+ "No dummy object provided. "
						+ "Returning empty propname map.");
			}

			// Nothing to do, return a blank Map
			return propnames;
		}
		if(_dscLog.isDebugEnabled())
		{
			_dscLog.debug(
				LOG_HEADER
					+ "Processing propnames for "
					+ NUM_CLASSES
					+ " classes.");
		}

		// Create an array of ObjectResources and loop through them.
		WebdavResource[] resources = new WebdavResource[NUM_CLASSES];
		resources[0] = new DocumentResource(dummyObj, requestUri, this);
		resources[1] = new CollectionResource(dummyObj, requestUri, this);
		resources[2] = new WorkspaceResource(dummyObj, requestUri, this);
		resources[3] = new ObjectResource(dummyObj, requestUri, this, true);
		for(int i = 0; i < resources.length; i++)
		{
			propnames.put(
				resources[i].getBaseClassname(),
				resources[i].getPropNames(true));
		}
		return propnames;
	}

	/**
	* Loads the DSObjectResource for a given DSObject.
	*
	* @param obj The DSObject.
	* @param requestUri Request URI.
	* @return DSObjectResource.
	*/
	public WebdavResource getResource(DSObject obj, String requestUri)
		throws DSException
	{
		String LOG_HEADER =
			LOG_CLASS_NAME + "getResource(DSObject, String): ";
		// Checked in this order, so an object matching more than one type gets the first match;
		// anything else becomes a plain ObjectResource.
		if(obj.isTypeOf("Document"))
		{
			return new DocumentResource((DSDocument) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Collection"))
		{
			return new CollectionResource(
				(DSCollection) obj,
				requestUri,
				this);
		}
		else if(obj.isTypeOf("Workspace"))
		{
			return new WorkspaceResource((DSWorkspace) obj, requestUri, this);
		}
		else
		{
			return new ObjectResource(obj, requestUri, this);
		}
	}

	/**
	* Returns the DSObjectResource for a resource.
	*
	* @param session The DSSession object
	* @param pathInfo The path of the resource
	* @param requestUrl The full URI (including servlet paths) for the resource.
	* @exception DSAuthorizationException No permission
	* @throws DSException
    * @throws DSWebdavException 
	*/
	public WebdavResource getResource(
		DSSession session,
		String pathInfo,
		String requestUrl)
		throws DSAuthorizationException, DSException, DSWebdavException
	{

		String LOG_HEADER =
			LOG_CLASS_NAME
				+ "getResource(DSSession, String, String): ";

		long startTime = System.currentTimeMillis();

		WebdavResource wr = null;

		if(_dscLog.isDebugEnabled())
		{
			_dscLog.debug(LOG_HEADER + "pathInfo: " + pathInfo);
		}

		// Null, empty or "/" paths name the server root and give a ServerResource instead of
		// resolving an object.
		if ((pathInfo != null) && (pathInfo.length() != 0) && !"/".equals(pathInfo))
		{
			DSObject obj = null;
			String uri = null;
			
			if (_config != null && _config.getEnableWebdavTitles()) {
			    obj = resolver.resolve(session, pathInfo);
			    
                try {
                    StringBuffer sb = new StringBuffer(pathInfo.length());
                    
                    String[] pathInfoParts = WebdavUtils.parsePathInfo(pathInfo);
                    
                    // All segments but the last make up the parent path, so "/a/b/c" becomes
                    // "/a/b/"; the object's own name then comes from getURL, by webdav_title or by
                    // title.
                    if (pathInfoParts.length > 1) {
                        for (int i = 0; i < (pathInfoParts.length - 1); i++) {
                            sb.append("/");
                            sb.append(pathInfoParts[i]);
                        }
                    }

                    // need to add the trailing slash 
                    sb.append("/");
                    
                    // If encoding fails, uri stays null and the resource is still created with a
                    // null URL.
                    String encodedBasePath = requestUrl + PathURLEncoder.encode(sb.toString());

                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "encodedBasePath: " + encodedBasePath);
                    }

                    uri= getURL(encodedBasePath, obj);
                    
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "resource uri set to " + uri);
                    }
                }
                catch (IOException e) {
                    // Encoding errors are swallowed; the uri stays null.
                }
			}
			else {
    			try {
                    // With titles off, the request path itself is encoded and used as the resource
                    // URL.
                    uri = requestUrl + PathURLEncoder.encode(pathInfo.toString());
                }
                catch (IOException ex) {
                    // Encoding errors are swallowed; the uri stays null.
                }
			    obj = resolver.resolve(session, pathInfo);
			}
			
			wr = getResource(obj, uri);

			if(_dscLog.isTraceEnabled())
			{
				_dscLog.trace(
					LOG_HEADER
						+ "+++++ Total time to get the resource is "
						+ (System.currentTimeMillis() - startTime));
			}
		}
		else
		{
			wr = new ServerResource(session, requestUrl, this);
		}
		return wr;
	}

	/**
	* Return the URL of the DAV base.
	*
	* @param request Request
	* @return URL String.
	*/
	public String getURL(HttpServletRequest request)
	{

		String LOG_HEADER = LOG_CLASS_NAME + "getURL(HttpServletRequest): ";

		StringBuffer sb;

		sb = new StringBuffer(64);
		sb.append(request.getScheme());
		sb.append("://");
		sb.append(request.getServerName());
		sb.append(':');
		sb.append(request.getServerPort());

		// Determine if webdav request context contains a space
		String spaceName = null;
		// The scheme, host and port have already been read from request above, so a null request
		// fails before this check is reached.
		if(request != null)
		{
			spaceName =
				(String) request.getAttribute("com.cymelia.docushare.SPACE");
		}

		_dscLog.debug(LOG_HEADER + spaceName);

		if(spaceName != null && spaceName.length() > 0)
		{
			_dscLog.debug(LOG_HEADER + baseUrl);
			StringTokenizer st = new StringTokenizer(baseUrl, "/");
			// If there is a space then we need to remove the servlet portion of the context path here
			if (st.countTokens() >= 2)
			{
				sb.append("/" + st.nextToken());
			}

			sb.append("/space/");
			sb.append(spaceName);
			sb.append("/");
			sb.append("webdav");
		}
		else
			sb.append(baseUrl);

		if(_dscLog.isDebugEnabled())
		{
			_dscLog.debug(
				LOG_HEADER + "returning URL: " + sb.toString());
		}
		return sb.toString();
	}

	/**
	* Return the URL of a resource given its dsobject. When webdav titles are
	* enabled and the webdav_title is empty, the title followed by the handle
	* is used.
	*
	* @param baseURL Base URL
	* @param dsobject the DSObject
	* @return resource URL
	*/
	public String getURL(String baseURL, DSObject dsobject)
	{
		String LOG_HEADER = LOG_CLASS_NAME + "getURL(string, dsobject): ";
		if(_dscLog.isDebugEnabled())
		{
			_dscLog.debug(LOG_HEADER + "baseURL: " + baseURL);
		}

		String uri = null;

		try
		{
			// Check the config to see if titles should be the resource names.
			if (_config != null && _config.getEnableWebdavTitles()) {
                
                String webdav_title = (String) dsobject.get("webdav_title");
				if(webdav_title != null && webdav_title.length() != 0)
				{
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(
							LOG_HEADER
								+ "Setting resource uri using webdav_title: "
								+ webdav_title);
                    }
                    
                    uri = baseURL + PathURLEncoder.encode(webdav_title);                	 					
				}
		
				// Empty so use title and handle
				else
				{
					// The handle in parentheses keeps URLs distinct when titles repeat, e.g. a
					// title "Report" gives the name "Report(" followed by the handle and ")".
					String objHandle = "(" + dsobject.getHandle().toString() + ")";
					
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER   + "Setting resource uri using title and object handle " + objHandle);
  	                }
					
					uri = baseURL + PathURLEncoder.encode(dsobject.getTitle() + objHandle);
                }				
        	}
			// Return by title
			else {
				uri = baseURL + PathURLEncoder.encode(dsobject.getTitle());
			}
		} catch(IOException e) {
            // Encoding errors are ignored; the uri stays null.
		} 

		if(_dscLog.isDebugEnabled())
		{
			_dscLog.debug(LOG_HEADER + "returning URL: " + uri);
		}

		return uri;
	}

	/**
	* Indicates whether the naming space is supported.
	* Always supported in this case.
	*
	* @return True: supported; False: unsupported.
	*/
	public boolean isSupportedNamespace()
	{
		return true;
	}

	/**
	* Checks the existence of the resource. . 
	* 
	*
	* @param session Docushare Session object.
	* @param pathInfo Pather information of the Webdav resource.
	* @return true: existence; false: something wrong.
	* @exception DSAuthorizationException
	* @throws DSException
    * @throws DSWebdavException 
	*/
	public boolean isExist(DSSession session, String pathInfo)
		throws DSAuthorizationException, DSException, DSWebdavException
	{
		String LOG_HEADER =
			LOG_CLASS_NAME + "isExist(DSSession, String): ";
		if(_dscLog.isDebugEnabled())
		{
			_dscLog.debug(
				LOG_HEADER
					+ "testing if pathinfo exists from string");
		}
		if ((pathInfo == null) || (pathInfo.length() == 0) || "/".equals(pathInfo)) // Webdav Server Resource
		{
			return true;
		}
		else 
        {
            DSObject resolvedObject = null;
            try 
            {
                resolvedObject = resolver.resolve(session, pathInfo);
            } catch (DSAuthorizationException ae) {
                // Do not ignore this exception, it must be propagated.
                throw ae;
            } catch (DSException e) 
            {
                    // Return false if the error was 404, else throw exception.
                    if(e.getErrorCode() != 404)
                    {
                        if(_dscLog.isDebugEnabled())
                        {
                            _dscLog.debug(LOG_HEADER + "ERROR: Exception thrown while resolving object");
                        }
                        throw e;
                    }
            }	
            return (resolvedObject != null);
		}
	}

	/**
	* Checks the existence of the resource. . 
	* 
	*
	* @param session Docushare Session object.
	* @param pathArray Path array of the Webdav resource.
	* @return true: existence; false: something wrong.
	* @exception DSAuthorizationException
	* @throws DSException
    * @throws DSWebdavException 
	*/
	public boolean isExist(DSSession session, String[] pathArray)
		throws DSAuthorizationException, DSException, DSWebdavException
	{
		String LOG_HEADER =
			LOG_CLASS_NAME + "isExist(DSSession, String[]): ";
		// Each segment is prefixed with "/", so {"a","b"} becomes "/a/b" and an empty array
		// becomes "", which counts as the server root.
		StringBuffer pathBuff = new StringBuffer(pathArray.length);
		for(int i = 0; i < pathArray.length; i++)
		{
			pathBuff.append("/");
			pathBuff.append(pathArray[i]);
		}
		return isExist(session, pathBuff.toString());
	}

}
