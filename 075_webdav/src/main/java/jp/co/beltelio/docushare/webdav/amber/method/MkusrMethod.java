/*
 * Creates a user account from an XML request: parseSetNode reads the username, password and domain
 * from the set element into fields and queues every other element as a "set" property update, and
 * execute then builds a User prototype and calls createObject, which passes those fields to
 * session.createUser. parseSetNode must therefore run before execute. A password policy rejection
 * is reported as DocuShare-User, DocuShare-Domain and DocuShare-Error response headers and then
 * thrown as a DSAuthorizationException.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSProperties;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.method.PropertyUpdateMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processes an MkusrMethod request.
 */

public class MkusrMethod extends HttpXmlMkresMethod
{
	/**
	 * Set by parseSetNode and read by createObject; stays null if the request had no username
	 * element.
	 */
	private String username;
	private String password;
	/**
	 * A null or empty value is replaced in parseSetNode by the server's first internal domain
	 * name.
	 */
	private String domain = null;
	/** Singleton instance of the DocuShare Logging class. */
	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String	LOG_CLASS_NAME = "MkusrMethod.";
    public MkusrMethod(WebdavMethodManager method_manager) {
        super(method_manager);
    }

    /**
     * Returns no response document; the created user is only exposed through the resource field.
     */
    public Document execute()
        throws DSAuthorizationException, DSWebdavException, DSException
	{
		final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
		// User class
		DSClass dsclass = session.getDSClass("User");
		// We have a request doc, so copy the request props to a new
		// prototype object.
		DSProperties prototype = createPrototype(dsclass);

		// Create the object
		//
		// Pass nulls for parent, link_types, principal and acls.
		DSObject obj = null;
		// The four nulls are not read by createObject below, which uses only the session, the
		// prototype and the parsed fields.
		obj = createObject(session, prototype, null, null, null, null);

		// Create a new resource representing obj
		resource = resourceManager.getResource(obj, resourceManager.getURL(request));

		return null;
        }

    /**
      * Parse the xml request body and build up a property list.
      */
	protected final void parseSetNode(Node setNode)
		throws IOException, DSWebdavException
	{
		final String LOG_HEADER = LOG_CLASS_NAME + "parseSetNode: ";

		// The list is created only once, so calling this for several set nodes adds to the same
		// list of updates.
		if (updateElements == null) {
			updateElements = new ArrayList();
		}

		NodeList childList = setNode.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node currentNode = childList.item(i);
			switch (currentNode.getNodeType()) {
			case Node.ELEMENT_NODE: {
				String propertyName = XmlUtils.getElementName((Element) currentNode);
				String propertyValue = null;

				// An empty element makes getElementValue throw, which leaves propertyValue null;
				// the checks below turn a null username or password into a 206 error, while a null
				// domain falls back to the default.
				try {
					propertyValue = XmlUtils.getElementValue((Element) currentNode).getData();
				} catch(IllegalArgumentException iae) {
					//Empty element, not an error
					if(_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER+"WARNING: IllegalArgumentException on "+propertyName);
					}
				}
				// Look for username
				if ("username".equals(propertyName)) {
					if(propertyValue == null) {
						throw new DSWebdavException(206, "No username provided with request");
					}
					username = propertyValue;
				} else
				// Look for password
				if ("password".equals(propertyName)) {
					if (propertyValue == null) {
						throw new DSWebdavException(206, "No password provided with request");
					}
					password = propertyValue;
				} else
				// Look for domain
				if ("domain".equals(propertyName)) {
					domain = propertyValue;
				} else {
					// Any element other than username, password or domain becomes an ordinary
					// property update on the new user.
					PropertyUpdateMethod.UpdateProperty propertyToSet = getProperty((Element) currentNode, "set");
					updateElements.add(propertyToSet);
				}
				break;
			}
			default:
				break;
			}
		}

		// Domain provided?
		DSServer dssServer = session.getServer();
		String domains[] = dssServer.getInternalDomainNames();
		// For example, if the request omits domain and the server lists internal domains
		// {"A","B"}, the user is created in "A".
		if (domain == null || domain.length() == 0) {
			domain = domains[0];
		} else {
			boolean domainFound = false;
			// The match is exact and case-sensitive, so "a" does not match an internal domain
			// named "A".
			for (int i=0; i<domains.length; i++) {
				if (domain.equals(domains[i])) {
					domainFound = true;
				}
			}
			if (!domainFound) {
				throw new DSWebdavException(400, "Domain does not exist or is not internal");
			}
		}
	}


	protected DSObject createObject(DSSession session, DSProperties proto, String linkType, DSObject parent, DSLoginPrincipal login, DSAclEntry acls[])
		throws DSAuthorizationException,
			   DSException,
			   DSInvalidLicenseException
	{
		try {
			// The user's title is always the login name, and it overrides any title sent in the
			// request.
			proto.setPropValue("title", username);
			String email = (String)proto.getPropValue("email");
			if (email != null) {
				proto.setPropValue("email", email.toLowerCase(session.getLocale()));
			}
			// Do this to a raw User object - then call Session.getObject.
			DSHandle handle = session.createUser(proto, domain, username, password);
			// The handle from createUser is turned back into a full object with an empty select
			// set, which gives execute something to wrap as a resource.
			return session.getObject(handle, new DSSelectSet());
		} catch (DSPasswordPolicyException ex) {
			response.addHeader("DocuShare-User", username);
			response.addHeader("DocuShare-Domain", domain);
			String errMsg = "Failed password policy: ";
			// Each known policy code adds its reason to the "Failed password policy: " prefix. For
			// example, a length failure gives "Failed password policy: minimum number of
			// characters required."
			switch (ex.getErrorCode()) {
				case DSException.FAILED_PASSWORD_POLICY_LENGTH:
				        errMsg += "minimum number of characters required.";
					break;
				case DSException.FAILED_PASSWORD_POLICY_ALPHA:
				        errMsg += "alphabetic characters required.";
					break;
				case DSException.FAILED_PASSWORD_POLICY_NUMERIC:
				        errMsg += "numeric characters required.";
					break;
				case DSException.FAILED_PASSWORD_POLICY_PUNCTUATION:
				        errMsg += "punctuation characters required.";
					break;
				case DSException.FAILED_PASSWORD_POLICY_MIXED_CASE:
				        errMsg += "mixed-case characters required.";
					break;
				case DSException.FAILED_PASSWORD_POLICY_CONTAINS_NAME:
				        errMsg += "cannot include name.";
					break;
				case DSException.FAILED_PASSWORD_POLICY_REUSED:
				        errMsg += "cannot reuse previous password.";
					break;
				default:
				        // Unknown codes replace the whole message instead of adding to the prefix.
				        errMsg = "Failed password policy.";
					break;
			}
			response.addHeader("DocuShare-Error", errMsg);
			// The original policy error code is kept, so a caller can still tell which rule
			// failed.
			throw new DSAuthorizationException(ex.getErrorCode(), ex.getMessage());
		}
	}

}
