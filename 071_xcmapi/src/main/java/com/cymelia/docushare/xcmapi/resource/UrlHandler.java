/*
 * Answers a GET for one object handle with an XML document giving the object's full URL and its
 * API class name and type. The handle from the request path is loaded through the user's session,
 * the URL is built from the URL info of the handle's server, and createXmlResult wraps it in
 * nested found, objects and object elements. Errors become HTTP statuses: refused access gives
 * 403, a failed load gives 404, and any later failure gives 403 or 503.
 */
package com.cymelia.docushare.xcmapi.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.xcmapi.XCMResource;

import jp.co.beltelio.docushare.amber.DSWebServlet;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Handler for the get url end point
 */
@Path("/shadow/object/{handle}/xcmAPI/url")
public class UrlHandler extends XCMResource {

	private final static com.cymelia.docushare.impl.util.DSLogger logger = com.cymelia.docushare.impl.util.DSLogger.getInstance(UrlHandler.class);
	

	
	public UrlHandler() {
		super(logger);
	}
	@Get
	public Representation represent() throws ResourceException {
		// The log level is set on each request from getLogLevel, before any logging in this call.
		logger.setLevel(getLogLevel());
		logger.info("getURL: represent method start");
		
		DSSession session = getDSSession();

		// get the handle from uri
		String handle = getURIParameterValue("handle");
		logger.debug("Getting the url for [" + handle + "]");


		// load the object
		DSObject object;
		// An authorization refusal is reported as 403 Forbidden, and any other DSException while
		// loading is reported as 404 Not Found.
		try {
			object = session.getObject(new DSHandle(handle));
		} catch (DSAuthorizationException e) {
			throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, "The provided object is not accessible for this user");
		} catch (DSException e) {
			throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, "The provided object is not found");
		}
		
		// create the call response
		try {
			logger.debug("object loaded for ["+handle+"]. retreiving URL infor for the server");
			// URL info is looked up by the server ID held in the object's handle, so the server
			// that owns the object decides the prefix.
			DSURLInfo urlInfo = DSWebServlet.getUrlInfo(object.getHandle().getServerID());
			logger.debug("getting the url portions");
			String handleUrlPart = urlInfo.getURL(object.getHandle());
			logger.debug("handle section ["+handleUrlPart+"]");
			String prefix = urlInfo.getPrefix();
			logger.debug("prefix section ["+prefix+"]");
			// The full URL is the prefix followed by the handle part; for example, prefix "P/" and
			// handle part "H" give "P/H".
			String url = prefix+handleUrlPart;
			logger.info("Returning the url ["+url+"]");
			Element found = createXmlResult(object, url);
			return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(found));
		} catch (DSAuthorizationException e) {
			logger.error("No Access to get the url. call failed with DSAuthorizationException ["+e.getMessage()+"]");
			throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, "No Access to view the url of the handle");

		} catch (DSException e) {
			logger.error("Cannot Retreive the url get the url. call failed with DSException ["+e.getMessage()+"]");
			throw new ResourceException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, "Cannot view the url of the handle");
		} catch (Exception e) {
			logger.error("Cannot Retreive the url get the url. call failed with Exception ["+e.getMessage()+"]");
			throw new ResourceException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, "Cannot view the url of the handle");
		}
	}
	
	/**
	 * Create the xml result from the object retreived from docushare connection.
	 * @param object loaded object to describe
	 * @param viewUrl value of current url
	 * @return xml result
	 * @throws DSException in failure case
	 */
	private Element createXmlResult(DSObject object, String viewUrl) throws DSException {
		logger.debug("Creating xml response");
		Element found = createFoundElement();
		Element objectsElement = createTopLevelObjects();
		Element detailElement = createObject();
		
		Element property = new Element("URL");
		property.setText(viewUrl);
		detailElement.addContent(property);

		logger.debug("retreiving class information for the object");
		// The classType attribute takes the mapped API class name, or the raw DocuShare class name
		// when the mapping is null or empty.
		String apiClassType = propertyManager
				.getAPIClassNameFromDSClassName(object.getDSClass().getName());
		if (apiClassType == null || apiClassType.isEmpty()) {
			apiClassType = object.getDSClass().getName();
		}
		String apiClass = propertyManager
				.getAPIClassTypeFromDSClassType(object.getDSClass().getName());
		// The class attribute takes the mapped API class type, looked up first by class name and
		// then by original class name; if both are empty the attribute stays empty.
		if (apiClass == null || apiClass.isEmpty()) {
			apiClass = propertyManager
					.getAPIClassTypeFromDSClassType(object.getDSClass()
							.getOriginalClassName());
		}

		logger.debug("Settng the class information in the xml object");
		detailElement.setAttribute("handle", object.getHandle().toString());
		detailElement.setAttribute("class", apiClass);
		detailElement.setAttribute("classType", apiClassType);

		logger.debug("Adding element to root");
		objectsElement.addContent(detailElement);
		
		// The result is nested as found, then objects, then one object element that carries the
		// URL child and the handle, class and classType attributes.
		found.addContent(objectsElement);
		logger.debug("returning the found element");
		return found;
	}
}
