/*
 * Handles a WebDAV LOCK on a resource whose inner object is a document. parseRequest reads the
 * Depth and Timeout headers into fields and parses an XML lockinfo body into lockscope and
 * locktype, rejecting anything but an exclusive write lock. execute resolves the resource and its
 * DSObject, then locks an unlocked document and returns its token in the Lock-Token header, or
 * sets 423 when another principal holds the lock. It then builds the lockdiscovery body through
 * getLockdiscovery, which passes on whatever the timeout field holds, so parseRequest must run
 * first for that value to be set.
 */
package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.util.DOMUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.resource.DocumentResource;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.DOMPrinter;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LockMethod extends AbstractWebdavMethod {
	/*
	 * Handles LOCK requests on documents.
	 * Only exclusive write locks are accepted; the lock token is
	 * returned through the Lock-Token header.
	 */
	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "LockMethod.";
		
	/**
	 * Document property read right after lock() to build the opaquelocktoken value for the
	 * Lock-Token header.
	 */
	private static final String WEBDAV_LOCKTOKEN_UUID = "webdav_locktoken_uuid";
	
	/**
	 * Holds the local name of the first element inside lockscope, such as "exclusive", as set by
	 * parseLockscope.
	 */
	protected String lockscope;
	protected String locktype;
	protected String owner;
	protected String depth;
	/**
	 * Raw Timeout header, or "infinite" when the header is absent; getLockdiscovery hands it to
	 * the resource.
	 */
	protected String timeout;
	
    public LockMethod(WebdavMethodManager methodmanager) {
    	super(methodmanager);
    }

    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
    	String LOG_HEADER = LOG_CLASS_NAME + "execute: ";

    	WebdavResource resource = null; 
    	try {
    		// DSAuthorizationException is caught first so it maps to 403; the later generic catch
    		// turns every other failure into 412.
    		resource = resourceManager.getResource(session, 
      		                                   WebdavUtils.getPathInfo(request),
						   resourceManager.getURL(request));
    	} catch (DSAuthorizationException ex) {
    		throw new DSWebdavException(
    				HttpServletResponse.SC_FORBIDDEN, 
    				"FORBIDDEN to get resource from PathInfo=" + 
    				WebdavUtils.getPathInfo(request) + " URL=" + resourceManager.getURL(request));
    	} catch (Exception e) {
    		_dscLog.debug(LOG_HEADER + "ERROR: Unable to obtain resource. Reason: " + e.getMessage());
    		throw new DSWebdavException(
    				HttpServletResponse.SC_PRECONDITION_FAILED, 
    				"PRECONDITION_FAILED " + LOG_HEADER + "Unable to obtain resource. Reason: " + e.getMessage());
    	}
    	if (resource == null) {
    		throw new DSWebdavException(
    				HttpServletResponse.SC_PRECONDITION_FAILED, 
    				"PRECONDITION_FAILED " + LOG_HEADER + 
    				"Resource is null");
    	}
    	
        DSObject dsObject = null;
        try {
            dsObject = resource.getInnerObject();
        } catch (Exception e) {
            _dscLog.debug(LOG_HEADER + "ERROR: Unable to obtain object." +
                           " Reason: " + e.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_PRECONDITION_FAILED, 
                "PRECONDITION_FAILED " + LOG_HEADER + "Unable to obtain inner object. Reason: " + e.getMessage());
        }
        if (dsObject == null) {
            throw new DSWebdavException(HttpServletResponse.SC_PRECONDITION_FAILED, 
                "PRECONDITION_FAILED " + LOG_HEADER + "Inner object is null");
        }

    	// A non-document target, such as a collection, gets 412 and no response body, and nothing
    	// is locked.
    	if (!dsObject.isTypeOf ("Document")) {
    		setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
    		return null;
    	}
    	DSDocument dsDoc = (DSDocument) dsObject;
    	// When the caller already owns the lock, nothing changes. When another principal owns it,
    	// status 423 is set but execution still falls through to return lockdiscovery. Neither
    	// branch sends a Lock-Token header.
    	if (dsDoc.isLocked()) {
    		// check to see if the lock is not owned
    		DSSelectSet select = new DSSelectSet();
    		DSLoginPrincipal lockOwner = dsDoc.getLockedBy(select);
    		DSHandle userHandle = session.getLoginPrincipalHandle();
    		// see if user already has the lock -- 
    		// then do nothing
    		if (!userHandle.equals(lockOwner.getHandle())) {
    			setLockedStatus(dsDoc);
    		}
    	} else {
    		dsDoc.lock();
    		// The token is read after lock() so it belongs to the new lock; a stored value of abc
    		// produces the header "opaquelocktoken:abc".
    		String newLockUUID = (String)dsDoc.get(WEBDAV_LOCKTOKEN_UUID);
    		response.setHeader("Lock-Token", "opaquelocktoken:" + newLockUUID);
    	}
        
        return getLockdiscovery(resource);
    }

    /**
     * Sets 423 Locked without throwing, so the caller keeps building its response.
     */
    protected void setLockedStatus(DSDocument dsdoc) throws DSWebdavException {
    	String LOG_HEADER = LOG_CLASS_NAME + "setLockedStatus: ";
    	// 423 Locked
    	setStatus(423);    	
    }

	/**
	 * Builds a prop root that carries xmlns="DAV:" only when the manager reports namespace
	 * support. The cast on the next statement fails unless the resource is a DocumentResource.
	 */
	public Document getLockdiscovery(WebdavResource resource) throws DSException {
		String LOG_HEADER = LOG_CLASS_NAME + "getLockdiscovery: ";

		Document doc = DOMUtil.newDocument();
		Element e = doc.createElement("prop");
		if (resourceManager.isSupportedNamespace()) {
			e.setAttribute("xmlns", "DAV:");
		}
		doc.appendChild(e);
		((DocumentResource)resource).setTimoutResponse(timeout);
		// The resource creates its lockdiscovery node against doc, so the node can be appended to
		// the prop element without importing.
		Element eResponse = (Element)resource.get("lockdiscovery", doc);
		e.appendChild(eResponse);

		return doc;
	}
    
    /**
     * Only element children are examined, so whitespace text nodes are skipped. Each value is
     * checked right after its child is parsed: a non-exclusive scope gives 412, a non-write type
     * gives 400, and unknown elements are ignored.
     */
    protected void parseLockinfo(Element infoElement) throws DSWebdavException {
    	String LOG_HEADER = LOG_CLASS_NAME + "parseLockinfo: ";

		NodeList childElements = infoElement.getChildNodes();
		int childElementsLength = childElements.getLength();
		for (int i = 0; i < childElementsLength; i++) {
			Node node = childElements.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)node;
				String temp = XmlUtils.getElementName(element);	
				if (temp.equals("lockscope")) {
					parseLockscope(element);	
					// only exclusive locks are supported
					if (!lockscope.equals("exclusive")) {
						throw new DSWebdavException(HttpServletResponse.SC_PRECONDITION_FAILED,
							"PRECONDITION_FAILED " + LOG_HEADER + "lockscope" + " not " + "exclusive");
					}
				} else if (temp.equals("locktype")) {
					parseLocktype(element);
					// only write locks are supported
					if (!locktype.equals("write")) {
						throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
							"BAD_REQUEST " + LOG_HEADER + "locktype" + " not " + "write");
					}
				} else if (temp.equals("owner")) {
					parseOwner(element);
					// the owner is optional
				}
			}
		}
	}

	/**
	 * Keeps only the first element child's name, so <lockscope><exclusive/></lockscope> yields
	 * "exclusive" and later siblings are ignored.
	 */
	protected void parseLockscope(Element infoElement) throws DSWebdavException {
		NodeList childElements = infoElement.getChildNodes();
		for (int i = 0; i < childElements.getLength(); i++) {
			if (childElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				lockscope = XmlUtils.getElementName((Element)childElements.item(i));
				return;
			}
	    }
	}

	protected void parseLocktype(Element infoElement) throws DSWebdavException {
		NodeList childElements = infoElement.getChildNodes();
		for (int i = 0; i < childElements.getLength(); i++) {
			if (childElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				locktype = XmlUtils.getElementName((Element)childElements.item(i));
				return;
			}
	    }
	}

	/**
	 * The owner element is accepted, but nothing from it is stored.
	 */
	protected void parseOwner(Element infoElement) throws DSWebdavException {

	}

	protected void parseRequest() throws DSWebdavException {
		String LOG_HEADER = LOG_CLASS_NAME + "parseRequest: ";

		// read the depth and timeout headers, then parse the lockinfo body
		depth = request.getHeader("depth");
		if (depth == null) {
			depth = "infinity";
		}

		timeout = request.getHeader("Timeout");
		if (timeout == null) {
			timeout = "infinite";
		} else {
			// matches() must cover the whole header, so "Second-3600" passes while "Second-3600,
			// Infinite" and "Minute-5" fail with 400. Any value starting with "Infinite" passes
			// without further checks.
			if (!timeout.startsWith("Infinite") && ! timeout.matches("^[S|s]econd-[0-9]*")) {
				throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
    			"BAD_REQUEST " + LOG_HEADER + " Reason: invalid timeout");
			}
		}

		String contentType = request.getContentType();
		// String.valueOf on an int never returns null, so the next null check only filters on
		// contentType. An unknown length of -1 becomes "-1", which is not "0", so the body is
		// still parsed.
		String contentLength = String.valueOf(request.getContentLength());

		if (contentType != null && contentLength != null) {
			if (contentType.startsWith("text/xml") ||
					contentType.startsWith("application/xml")) {
				// An empty body skips parsing entirely, leaving lockscope and locktype at whatever
				// they already held.
				if (!contentLength.equals("0")) {
					Document doc = null;
					ByteArrayOutputStream os = null;
					try {
						InputStream is = createInputStream();
						doc = DOMUtil.domParse(createInputSource(is));
						// The parsed body is written back out through a DOMPrinter; a length of -1
						// here falls back to the default buffer size.
						int length = request.getContentLength();
						os = length < 0 ? new ByteArrayOutputStream() : new ByteArrayOutputStream(length);
						// The parsed document is written back out through the manager's printer in
						// its configured encoding. os is closed in the finally block even when
						// printing fails.
						DOMPrinter domprinter = methodManager.createDOMPrinter(os);
						domprinter.getLength();
						domprinter.generateXMLText(doc,methodManager.getEncodingType());
						domprinter.sendData();
					} catch (IOException e) {
						throw new DSWebdavException(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
							"INTERNAL_SERVER_ERROR " + LOG_HEADER + " Reason: " + e.getMessage());
					} catch (SAXException e) {
						// Malformed XML maps to 400, while read failures in the IOException branch
						// above map to 500.
						throw new DSWebdavException(
							HttpServletResponse.SC_BAD_REQUEST, 
							"BAD_REQUEST " + LOG_HEADER + " Reason: " + e.getMessage());
					} finally {
						try {
							if (os != null) {
								os.close();
							}
						} catch (IOException e) {
							// ignore
						}
					}
					// The root element's local name must be lockinfo; any other root is rejected
					// with 400 before any field is parsed.
					Element docElement = doc.getDocumentElement();
					String docName = XmlUtils.getElementName(docElement);
					if (docName.equals("lockinfo")) {
						parseLockinfo(docElement);		    		
					} else {
						throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
    						"BAD_REQUEST " + LOG_HEADER + "Missing " + "lockinfo" + " element");
					}
				} 
			}
		}
	}
}
