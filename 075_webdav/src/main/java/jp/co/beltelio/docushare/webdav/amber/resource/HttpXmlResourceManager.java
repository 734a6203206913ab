package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.object.DSCalendar;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.object.DSURL;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWorkspace;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.URLResolver;

/**
 * The resource manager of the HTTP-XML protocol: the same lookups as ResourceManager, but every
 * object is wrapped in the HTTP-XML resource of its class, and the server root is an
 * HttpXmlServerResource. No class is filtered out of collection listings (see
 * ObjectResourceIterator).
 */
public class HttpXmlResourceManager extends ResourceManager
{
	public HttpXmlResourceManager(URLResolver resolver, String baseUrl)
	{
		super(resolver, baseUrl);
	}

	/**
	 * The HTTP-XML resource for the object. The more specific classes are tested first, since
	 * isTypeOf also answers for the super classes.
	 */
	@Override
	public WebdavResource getResource(DSObject obj, String requestUri) throws DSException
	{
		// Order matters, because a subclass also answers isTypeOf for its super classes.
		// MailMessage comes before Document, and Workspace, Calendar and BulletinBoard before
		// Collection. A new class goes above the class it extends, or the broader test catches it
		// first.
		if(obj.isTypeOf("MailMessage"))
		{
			return new HttpXmlMailMessageResource((DSMailMessage) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Document"))
		{
			return new HttpXmlDocumentResource((DSDocument) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Version"))
		{
			return new HttpXmlVersionResource((DSVersion) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Rendition"))
		{
			return new HttpXmlRenditionResource((DSRendition) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Workspace"))
		{
			return new HttpXmlWorkspaceResource((DSWorkspace) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Calendar"))
		{
			return new HttpXmlCalendarResource((DSCalendar) obj, requestUri, this);
		}
		else if(obj.isTypeOf("BulletinBoard"))
		{
			return new HttpXmlBulletinBoardResource((DSBulletinBoard) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Collection"))
		{
			return new HttpXmlCollectionResource((DSCollection) obj, requestUri, this);
		}
		else if(obj.isTypeOf("User"))
		{
			return new HttpXmlUserResource((DSUser) obj, requestUri, this);
		}
		else if(obj.isTypeOf("Group"))
		{
			return new HttpXmlGroupResource((DSGroup) obj, requestUri, this);
		}
		else if(obj.isTypeOf("SavedQuery"))
		{
			return new HttpXmlSavedQueryResource((DSSavedQuery) obj, requestUri, this);
		}
		else if(obj.isTypeOf("URL"))
		{
			return new HttpXmlURLResource((DSURL) obj, requestUri, this);
		}
		// Any class not listed above gets the generic object resource.
		return new HttpXmlObjectResource(obj, requestUri, this);
	}

	/**
	 * As ResourceManager, but the server root is an HttpXmlServerResource.
	 */
	@Override
	public WebdavResource getResource(DSSession session, String pathInfo, String requestUrl)
		throws DSAuthorizationException, DSException, DSWebdavException
	{
		// Null, empty and "/" all name the server root, which has no object of its own. Every
		// other path goes to the base lookup.
		if((pathInfo == null) || (pathInfo.length() == 0) || "/".equals(pathInfo))
		{
			return new HttpXmlServerResource(session, requestUrl, this);
		}
		return super.getResource(session, pathInfo, requestUrl);
	}

	/**
	 * The HTTP-XML property names of each resource class, built on the dummy object and keyed by
	 * the resource's base class name.
	 */
	@Override
	public Map getPropnamesByClass(DSObject dummyObj, String requestUri) throws DSException
	{
		Map propnames = new HashMap();
		// A null dummy gives an empty map, never null.
		if(dummyObj == null)
		{
			return propnames;
		}
		// Every resource is built on the same dummy object, whatever its class, only to read its
		// property names.
		WebdavResource[] resources = {
			new HttpXmlDocumentResource(dummyObj, requestUri, this),
			new HttpXmlCollectionResource(dummyObj, requestUri, this),
			new HttpXmlWorkspaceResource(dummyObj, requestUri, this),
			new HttpXmlMailMessageResource(dummyObj, requestUri, this),
			new HttpXmlVersionResource(dummyObj, requestUri, this),
			new HttpXmlRenditionResource(dummyObj, requestUri, this),
			new HttpXmlCalendarResource(dummyObj, requestUri, this),
			new HttpXmlBulletinBoardResource(dummyObj, requestUri, this),
			new HttpXmlUserResource(dummyObj, requestUri, this),
			new HttpXmlGroupResource(dummyObj, requestUri, this),
			new HttpXmlSavedQueryResource(dummyObj, requestUri, this),
			new HttpXmlURLResource(dummyObj, requestUri, this),
			new HttpXmlObjectResource(dummyObj, requestUri, this, true, true)
		};
		for(int i = 0; i < resources.length; i++)
		{
			// The map is keyed by base class name, so when two resources share one, the later
			// entry in the array replaces the earlier.
			propnames.put(resources[i].getBaseClassname(), resources[i].getPropNames(true));
		}
		return propnames;
	}
}
