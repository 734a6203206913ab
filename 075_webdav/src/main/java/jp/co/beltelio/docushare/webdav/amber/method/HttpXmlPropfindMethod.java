package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.DOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.query.HttpXmlPagedDSQuery;
import jp.co.beltelio.docushare.webdav.amber.resource.AbstractHttpXmlResource;
import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlServerResource;
import jp.co.beltelio.docushare.webdav.method.PropfindMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Implementation of the PROPFIND method
 */
public class HttpXmlPropfindMethod extends PropfindMethod {

    /** Paged Query tags */
    static final String nresultsTag = "nresults";
    static final String pageoffsetTag = "pageoffset";
    static final String pageresultsTag = "pageresults";

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlPropfindMethod.";

    /** List of requested links: List of Element objects */
    protected List requestLinkElements = null;

    /**
     * Constructor
     */
    public HttpXmlPropfindMethod(WebdavMethodManager manager) {
        super(manager);
    }

	/**
	 * Carry out the method and return the response message.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Document execute()
	    throws DSAuthorizationException, DSWebdavException, DSException {

		final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Executing HttpXml PROPFIND request");
        }

		// Get the URL of the resource from the request
		String pathInfo = WebdavUtils.getPathInfo(request);

		// Get the resource object from the manager
		resource = resourceManager.getResource(session, pathInfo,resourceManager.getURL(request));

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Got Resource, class: " + resource.getClass().getName());
        }

		// Create the response document
		Document domDoc = DOMUtil.newDocument();
		Element multistatus = domDoc.createElement("multistatus");
		// Use 'DAV:' as the default namespace when namespaces are supported
		if(resourceManager.isSupportedNamespace()) {
		    multistatus.setAttribute("xmlns", "DAV:");
		}
		domDoc.appendChild(multistatus);

		// Get the depth header
		String depth = request.getHeader("depth");

        //Get the options header
        String options = request.getHeader("options");

        _dscLog.debug(LOG_HEADER + "Servicing a PROFIND request depth  : [" + depth   + "]");
        _dscLog.debug(LOG_HEADER + "Servicing a PROFIND request options: [" + options + "]");

        HashMap<String, String> optionMap = null;
        optionMap = parseOptions(options);

        boolean addLinkSchemaVisible = optionMap.containsKey("AddLinkSchemaVisible");

       _dscLog.debug(LOG_HEADER + "Servicing a PROFIND pathInfo: [" + pathInfo + "]");

        if ( pathInfo !=  null && pathInfo.endsWith("Server")) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Servicing a PROFIND SERVER request");
            }
            // A Server resource is always answered at depth 0, whatever the Depth header asked
            // for; the cast below assumes any path ending in "Server" resolves to an
            // HttpXmlServerResource, otherwise it throws ClassCastException.
            depth = "0";
            HttpXmlServerResource serverResource = (HttpXmlServerResource) resource;
            serverResource.setScheme(request.getScheme());
           _dscLog.debug(LOG_HEADER + "Servicing a PROFIND addLinkSchemaVisible: [" + addLinkSchemaVisible + "]");
           serverResource.setAddLinkSchemaVisible(addLinkSchemaVisible);
        }

        // Check if we are doing a depth zero on the ROOT
        String[] aPathInfo = WebdavUtils.parsePathInfo(pathInfo);

        if ( 1 == aPathInfo.length ) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "PROPFIND on root, skipping depth of zero");
            }
            skipDepthZero = true;
        }

        // Only paths with a second segment other than "Server" can be forced to depth 0 here; a
        // null inner object leaves the requested depth unchanged.
        if ( aPathInfo.length > 1 && !aPathInfo[1].equals("Server") ) {
            // A PROPFIND on a document is always limited to a depth of zero
            DSObject dsobject = resource.getInnerObject();

            if ( null != dsobject  && dsobject.isTypeOf("Document") ) {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "PROPFIND on document class, only doing a depth of 0");
                }
                depth = "0";
            }
        }

		// Perform the Propfind, optionally restricted to the classes
	    // listed in the DS-Class-Scope header.
	    String classScopeHeader = request.getHeader("DS-Class-Scope");

        String excludeClonesHeader = request.getHeader("DS-Exclude-Clones");

        boolean excludeClones = "1".equals( excludeClonesHeader );

	    // Class scoping is applied only when the header is non-empty and depth is not "0". A
	    // null depth (no Depth header and not a Server or Document path) counts as not "0", so
	    // scoping still applies.
	    if ( null != classScopeHeader &&
	         ( 0 < classScopeHeader.length() ) &&
	         ( ! "0".equals(depth) ) ) {

	        // parse the input - the format is [ dsclass ";"]* ;
	        // e.g. "Folder;Document"
	        String[] classScope = null;
	        // Empty segments from a trailing or doubled ";" trim to "" and match no server class,
	        // so they are dropped silently. Example: "Folder;;File" yields the requests "Folder",
	        // "", "Document".
	        String[] requestedClasses = classScopeHeader.split( ";" );

	        // validate each class w/the server
	        ArrayList validClasses = new ArrayList();
	        DSClass[] allClasses = session.getDSClasses();

	        for (int i=0; i < requestedClasses.length; i++) {
	            String currentRequestedClassName = requestedClasses[i].trim();
	            if(_dscLog.isDebugEnabled()) {
	                _dscLog.debug(LOG_HEADER + "Requested Class: " + currentRequestedClassName);
	            }

                // "File" is treated as "Document"
                if ( "File".equals( currentRequestedClassName ) ) {
                    // The alias is applied before the lookup, so "File" and "Document" in one
                    // header collapse to a single scope entry.
                    currentRequestedClassName = "Document";
                }

	            // lookup the DSClass object for this classname on the server
	            for (int j=0; j < allClasses.length; j++) {
	                String currentClassName = allClasses[j].getName();
	                if ( ! currentClassName.equals( currentRequestedClassName ) ) {
	                    continue;
	                }

                    // If we understand this class on the server, include it in our scope list
	                if ( !validClasses.contains(currentClassName ) ) {
	                    if(_dscLog.isDebugEnabled()) {
	                        _dscLog.debug(LOG_HEADER + "Adding validated class [" + currentClassName + "] to classScope");
	                    }
	                    validClasses.add( currentClassName );
	                }

                    // If clones are excluded, then we can bail out now
                    if ( excludeClones ) {
                        // Leaving the inner loop here also skips the clone search below, so only
                        // the exact class is scoped.
                        break;
                    }

                    // Now we have to search for any clones of this class as well.
                    // These are classes whose original class is the requested class.
                    for (int k=0; k < allClasses.length; k++) {

                        // get this class name
                        currentClassName = allClasses[k].getName();
                        // and get its original classname - it could be the same if it is not a clone
                        String currentOriginalClassName = allClasses[k].getOriginalClassName();

                        // is this class a clone of the class requested - i.e. does it have the same originalClassName
                        if( currentOriginalClassName.equals( currentRequestedClassName ) &&
                                !validClasses.contains( currentClassName )) {

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Adding clone [" + currentClassName + "] to classScope");
                            }
                            // A class whose original name equals its own name matches here too,
                            // which is harmless because the contains check already excludes the
                            // requested class itself.
                            validClasses.add( currentClassName );
                        }
                    }

                    // we don't have to continue looking for unsupported classes - we found it already
	                break;
	            }
	        }

	        // now we have a list of validated class names - loop over them and produce the
	        // propfind
	        classScope = (String[]) validClasses.toArray(new String[validClasses.size()]);

	        // An empty list means no requested name matched a server class; the request then runs
	        // unscoped rather than failing.
	        if ( null != classScope &&
	             0 < classScope.length ) {

	           // do the propfind on the supported classes only
	           doPropfind(multistatus, depth, requestType, classScope);

	        } else {
	           // no valid classes found - just produce something that won't bomb
	           doPropfind(multistatus, depth, requestType, null);
	        }

	    } else {
	        // no class scoping specified - proceed normally on this request

	        doPropfind(multistatus, depth, requestType, null);
	    }

		return domDoc;
	}

	/**
	 * Perform the propfind using the param criteria
	 */
	@Override
	protected Element doPropfind(Element multistatusElement, String depth, String type, String[] classScope)
	    throws IllegalArgumentException, DSException, DSWebdavException {

		if(multistatusElement == null){
			throw new IllegalArgumentException();
		}

		// "root" is a Depth value handled only by this subclass; it routes to doPropfindRoot,
		// which casts the current resource to AbstractHttpXmlResource.
		if (depth != null && depth.equals("root")) {
			// Propfind on root collection objects

			return doPropfindRoot(multistatusElement,
			                      (AbstractHttpXmlResource) resource,
			                      type);
		}
		else if ( classScope != null && classScope.length > 0 ) {
		    // propfind with scoping on and classScope supplied
	        return super.doPropfind(multistatusElement, depth, type, classScope);
		} else {
		    // unscoped propfind
		    return super.doPropfind(multistatusElement, depth, type, null);
		}
	}

	/**
	 * Get the data for this query and add it to the multistatus element.  Return an
	 * element representing the response for this resource.
	 *
	 * @param  multistatusElement     The DOM element representing the
	 *                                root of the WebDAV response message.
	 *
	 * @param  target  The WebdavResource to process.
	 *
	 * @return  The DOM element representing the response for this resource.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Element
	doPropfindZero(Element multistatusElement, WebdavResource target, String type)
	    throws IllegalArgumentException, DSException {

		final String LOG_HEADER = LOG_CLASS_NAME + "doPropfindZero: ";

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Executing HttpXml doPropFindZero method");
        }

	    // Get data
	    Element responseElement = super.doPropfindZero(multistatusElement, (AbstractHttpXmlResource) target, type);

		// Links are added only when the body carried a non-empty <links> element;
		// requestLinkElements stays null otherwise.
		if((responseElement != null)
		&& (requestLinkElements != null)
		&& (!requestLinkElements.isEmpty())) {
		    // Account for links
			doPropfindLinks(target, responseElement);
		}

		return responseElement;
	}

	/**
	 * GET the data for this query at the root and add it to the
	 * multistatus element.
	 *
	 * @param multistatusElement The DOM element representing the
	 * root of the WebDAV response message.
	 *
	 * @param target The WebdavResource to process.
	 */
	@SuppressWarnings("unchecked")
	protected Element doPropfindRoot(Element multistatusElement, AbstractHttpXmlResource target, String type)
	    throws IllegalArgumentException, DSException, DSWebdavException {

	    // Propfind Zero
		doPropfindZero(multistatusElement, target, type);

	    // Propfind a standard depth from root if we have any container objects to traverse
		DSObject dsobject = target.getInnerObject();
        // The property qualifier and the requested property names are computed once and passed to
        // getSources, so each child comes back with those properties already selected.
        PropertyQualifier propQualifier = super.getPropertyQualifier(null, null, dsobject);
        DSObjectIterator dsIterator = dsobject.getSources(
                                        dsobject.getDSClass().getContainerSourceFor(), true,
                                        target.processRequestList(requestPropNames, true, propQualifier ) );

		// Separate Propfind Zero over the server's children
		ObjectResourceIterator iterator = null;
		try {
		    // The iterator is closed in finally so the underlying object iterator is released even
		    // if a child propfind throws.
		    iterator = new ObjectResourceIterator(dsIterator, target.getBaseUrl(), resourceManager);
			while(iterator.hasNext()) {
				// Each child gets its own depth-0 response, which also runs the link handling for
				// that child.
				doPropfindZero(multistatusElement, iterator.nextResource(), type);
			}
		}
		finally {
			if(iterator != null) {
				iterator.close();
			}
		}

		return multistatusElement;
	}

	/**
     * Perform a Propfind Zero on links.
     */
    private void doPropfindLinks(WebdavResource resource, Element response) {
		final String LOG_HEADER = LOG_CLASS_NAME + "doPropfindLinks: ";
        // link request variables
        String tagName = null;
        String linkType = null;
        String direction = null;

        List okLinkElements = new ArrayList();
		List notFoundLinkElements = new ArrayList();
		List forbiddenLinkElements = new ArrayList();

		Document doc = response.getOwnerDocument();

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Executing doPropfindLinks Method");
        }

		// Iterate through the requested links
		Iterator i = requestLinkElements.iterator();
		while(i.hasNext()) {
			Element element = (Element)i.next();

		    // extract the link type
		    linkType = XmlUtils.getElementName(element);
		    direction = element.getAttribute("direction");

		    // The tag has the form "link#<type>#<direction>", e.g. "link#Parent#source"; an absent
		    // direction attribute gives an empty string, so "link#Parent#".
		    tagName = "link#" + linkType + "#" + direction;

	        if(_dscLog.isDebugEnabled()) {
	            _dscLog.debug(LOG_HEADER + tagName);
	        }

			try {
			    long startGet = System.currentTimeMillis();

			    // get the link element by tagname
			    Element linkElement = resource.get(tagName, doc);

			    // A null result counts as not found, the same as a DSException below.
			    if(linkElement == null) {
			    	notFoundLinkElements.add(element);
			    }
			    else {
			    	okLinkElements.add(linkElement);
			    }

			    if ( _dscLog.isTraceEnabled() ) {
			        long elapsedTime = System.currentTimeMillis() - startGet;
			        if ( elapsedTime > 0 ) {
			            _dscLog.trace(LOG_HEADER + "Time (ms) to GET link element is " + elapsedTime);
			        }
			    }

			}
			catch(DSAuthorizationException ex) {
				// DSAuthorizationException is caught before DSException so a permission failure
				// reports 403 rather than 404.
				forbiddenLinkElements.add(element);
			}
			catch(DSException ex) {
				notFoundLinkElements.add(element);
			}
		}

		// Empty lists produce no linkstat element, so at most three groups appear, in the order
		// 200, 404, 403.
		appendLinkstatElement(response, okLinkElements, "HTTP/1.1 200 OK", null);
		appendLinkstatElement(response, notFoundLinkElements, "HTTP/1.1 404 Not Found", null);
		appendLinkstatElement(response, forbiddenLinkElements, "HTTP/1.1 403 Forbidden", null);
	}

	/**
	 * Reads the children of <propfind>. "prop" and "links" both set requestType to "prop"; if
	 * several appear, the last one sets requestType, and each <links> replaces the earlier
	 * requested link list.
	 */
	@Override
	protected void parsePropfindElement(Element propfindElement) {

		NodeList children = propfindElement.getChildNodes();
		int length = children.getLength();

		// Iterate through the properties to search for.
		for(int i = 0; i < length; i++) {
			Node node = children.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)node;
				String type = XmlUtils.getElementName(element);

				if(type.equals("prop")) {
					// Requesting a specific set of defined and ad-hoc properties
					requestType = "prop";
					parseProp(element);
				}
				else if(type.equals("propname")) {
					// Requesting a listing of all defined and ad-hoc property names
					requestType = "propname";
				}
				else if(type.equals("links")) {
					// Requesting a specific set of defined and ad-hoc links
					requestType = "prop";
					// Links are requested through the "prop" request type; the requested elements
					// themselves are kept separately in requestLinkElements.
					parseLinks(element);
				}
				else if(type.equals("limit")) {
					// Requesting a paged query of defined and ad-hoc properties
				    pagedDSPropfind = parseLimit(element);
				}

				else if ( type.equalsIgnoreCase( "restrictions" ) ) {

				    // Only this tag is matched without regard to case; the other tags here are
				    // case-sensitive.
				    parseRestrictions( element );
				}
			}
		}
	}

	/**
	 *   Sample input:
	 *   <query:propfind xmlns:query="DAV:">
     *      <query:restrictions>
     *          <query:eq>
                    <query:prop><dsns:Title/></query:prop>
                    <query:literal xml:lang="en">Sample</query:literal>
     *          </query:eq>
     *      </query:restrictions>
     *   </query:propfind>
	 *
	 */
    protected void parseRestrictions( Node restrictNode) {
        final String LOG_HEADER = LOG_CLASS_NAME + "parseRestrictions: ";

        String name;

        NodeList matchNodes = restrictNode.getChildNodes();

        for( int i = 0; i < matchNodes.getLength() ; i++) {
            // get the top level node and process it
            Node node = matchNodes.item(i);
            name = node.getNodeName();
            if ( node.getNodeType() == Node.ELEMENT_NODE ) {

                // Only "eq" is acted on; any other child element is logged and ignored.
                _dscLog.debug(LOG_HEADER + "child:\t " + name );

                // "eq" is the only match operator understood
                if ( name.equalsIgnoreCase( "eq") ) {
                    parseMatch( node );
                }
            }
        }
    }

    /**
     *  Sample input:
     *   <query:propfind xmlns:query="DAV:">
     *      <query:restrictions>
     *          <query:eq>
                    <query:prop><dsns:Title/></query:prop>
                    <query:literal xml:lang="en">Sample</query:literal>
                    <query:literal xml:lang="en">Example</query:literal>
     *          </query:eq>
     *      </query:restrictions>
     *   </query:propfind>
     */
    protected void parseMatch( Node matchNode ) {
        final String LOG_HEADER = LOG_CLASS_NAME + "parseMatch: ";

        // Initialize restriction fields
        _UseRestriction = false;
        // Each <eq> clears the previous restriction state, so when several eq elements appear only
        // the last one takes effect.
        _RestrictionPropName = "";
        _RestrictionLiterals.clear();

        // Process each node under the match tag
        NodeList propfindNodes = matchNode.getChildNodes();

        for( int i = 0; i < propfindNodes.getLength() ; i++) {
            // get the top level node and process it
            Node node = propfindNodes.item(i);
            String name  = node.getNodeName();

            if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                _dscLog.debug(LOG_HEADER + "child:\t " + name );
                if (name.equalsIgnoreCase( "prop" ) ) {
                    NodeList matchPropNodes = node.getChildNodes();
                    for( int j = 0; j < matchPropNodes.getLength() ; j++) {
                        // get the top level node and process it
                        Node matchPropNode = matchPropNodes.item(j);
                        // getNodeName keeps any namespace prefix, so for <dsns:Title/> the stored
                        // name is "dsns:Title". With several child elements the last one wins.
                        String matchPropName = matchPropNode.getNodeName().trim();

                        if ( matchPropNode.getNodeType() == Node.ELEMENT_NODE ) {
                            _dscLog.debug(LOG_HEADER + "property:\t " + matchPropName );
                            _RestrictionPropName = matchPropName;
                        }
                    }
                } else if (name.equalsIgnoreCase( "literal" ) ) {
                    String literal = node.getTextContent();
                    if (literal != null ) {
                        literal = literal.trim();
                        // Blank literals are discarded so whitespace-only text never becomes a
                        // match value.
                        if ( !literal.isEmpty() ) {
                            _dscLog.debug(LOG_HEADER + "literal:\t " + literal );
                            _RestrictionLiterals.add(literal);
                        }
                    }
                }
            }
        }

        // Determine if we should honor any property restrictions
        _UseRestriction = !_RestrictionPropName.isEmpty() && !_RestrictionLiterals.isEmpty();

        // Log the collected data
        _dscLog.debug(LOG_HEADER + "_UseRestriction      " + _UseRestriction );
        _dscLog.debug(LOG_HEADER + "_RestrictionPropName " + _RestrictionPropName );
        _dscLog.debug(LOG_HEADER + "Number of lierals    " + _RestrictionLiterals.size() );
        for (String literal : _RestrictionLiterals) {
            _dscLog.debug(LOG_HEADER + "literal: [" + literal +"]");
        }
    }



	/**
	 * Adds each element found under the links element to the
     * requestLinkElements List.
	 */
	protected void parseLinks(Element linksElement) {

		// Create the list of values to be retrieved
		// from the server.
		requestLinkElements = new ArrayList();

		NodeList children = linksElement.getChildNodes();
		int length = children.getLength();

		for(int i = 0; i < length; i++) {
			Node node = children.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)node;
				requestLinkElements.add(element);
			}
		}
	}


    /**
     * Parse the limit element
     *
     * @param  propElement
     * @return  HttpXmlPagedDSQuery for the limit, or null if the parameters are invalid
     */
    protected HttpXmlPagedDSQuery parseLimit(Element propElement) {

        final String LOG_HEADER = LOG_CLASS_NAME + "parseLimit: ";
        Integer limit = null;
        Integer pageOffset = null;
        Integer pageResults = null;
        String sValue = null;
        NodeList children = propElement.getChildNodes();
        int length = children.getLength();
        for (int i=0; i<length; i++) {
          Node node = children.item(i);
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element child = (Element)node;
            String nodeName = child.getNodeName();
            // If getFirstValue returns null for an empty element, the trim calls below throw
            // NullPointerException, which the NumberFormatException handlers do not catch.
            sValue = XmlUtils.getFirstValue(child);
            if ( nodeName.equals(nresultsTag) ) {
                try {
                    // Unparseable values are ignored and leave the field null, which then feeds
                    // the validation below.
                    limit = Integer.parseInt(sValue.trim());
                } catch (NumberFormatException nfe) {
                    /* Do Nothing */
                }
            }
            else if ( nodeName.equals(pageoffsetTag) ) {
                try {
                    pageOffset = Integer.parseInt(sValue.trim());
                } catch (NumberFormatException nfe) {
                    /* Do Nothing */
                }
            }
            else if ( nodeName.equals(pageresultsTag) ) {
                try {
                    pageResults = Integer.parseInt(sValue.trim());
                } catch (NumberFormatException nfe) {
                    /* Do Nothing */
                }
            }

          }
        }

        // Validate limit and paged query parameters.
        if ( ((limit == null && (pageOffset == null || pageResults == null))) ||
                ((limit != null && (pageOffset != null || pageResults != null))) ) {
            return null;
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Limit: " + (limit==null ? "null" : limit.toString()));
            _dscLog.debug(LOG_HEADER + "Page Offset: " + (pageOffset==null ? "null" : pageOffset.toString()));
            _dscLog.debug(LOG_HEADER + "Page Result Count: " + (pageResults==null ? "null" : pageResults.toString()));
        }
        // A plain limit becomes offset 0 with that many results; e.g. nresults=25 gives (0, 25),
        // while pageoffset=50 with pageresults=25 gives (50, 25).
        return new HttpXmlPagedDSQuery(null,
                                       pageOffset == null ? 0 : pageOffset.intValue(),
                                       pageResults == null ? limit.intValue() : pageResults.intValue());
    }

    /**
     * Add a new <linkstat> element to the response element containing
     * all the listed properties and the given status and description.
     */
	protected Element appendLinkstatElement(Element response, List propertyElements,  String statusString, String description) {
		return appendStatElement(response, propertyElements, statusString, description, "linkstat", "links");
	}

    /**
     * Add a new statType element to the response element containing
     * all the listed properties and the given status and description.
     */
	protected Element appendStatElement(Element response, List propertyElements,  String statusString, String description,
	        String statType, String subType) {
		// Returns null without touching the response when there is nothing to report, so callers
		// may pass empty lists freely.
		if(propertyElements == null || propertyElements.size() == 0) {
			return null;
		}

		// Create the statType element and the containing subType
		// element.
		Document domDoc = response.getOwnerDocument();

		Element propstat = domDoc.createElement(statType);
		response.appendChild(propstat);

		Element prop = domDoc.createElement(subType);
		propstat.appendChild(prop);

		// Add each element in the list to this response.
		Iterator it = propertyElements.iterator();
		while(it.hasNext()) {
			// appendChild moves each element into this container; an element already attached
			// elsewhere is removed from its old parent.
			prop.appendChild((Element)it.next());
		}

		// If there's a status to set, create a <status> element.
		if(statusString != null && statusString.length() > 0) {
			Element status = domDoc.createElement("status");
			propstat.appendChild(status);
			status.appendChild(domDoc.createTextNode(statusString));
		}

		// If there's a description to set, create a
		// <responsedescription> element.
		if(description != null && description.length() > 0) {
			Element responsedescription = domDoc.createElement("responsedescription");
			propstat.appendChild(responsedescription);
			responsedescription.appendChild(domDoc.createTextNode(description));
		}

		return propstat;
	}

    /**
     * Get the data for this query and add it to the multistatus
     * element. Return an element representing the response for this resource.
     *
     * @param multistatusElement The DOM element representing the
     * root of the WebDAV response message.
     *
     * @param target The WebdavResource to process.
     *
     * @return The DOM element representing the response for this resource.
     */
	@SuppressWarnings("unchecked")
	@Override
	protected Element doPropfindPropname(Element multistatusElement, WebdavResource target)
	    throws IllegalArgumentException, DSException {

		final String LOG_HEADER = LOG_CLASS_NAME + "doPropfindPropname: ";
        long startTime = System.currentTimeMillis();

		Document domDoc = multistatusElement.getOwnerDocument();
		List onLinkDescElements = new ArrayList();

		// Get data
		Element responseElement = super.doPropfindPropname(multistatusElement, target);

        //create the links element under root
        DSClass dsclass = target.getInnerObject().getDSClass();
        Element links = domDoc.createElement("links");
        String[] destLinkTypes = dsclass.getDestinationLinkTypes();
        String[] destContainerLink = dsclass.getContainerDestinationFor();

        // A link type listed in getContainerDestinationFor gets an empty isContainerLink child to
        // mark it as a container relation.
        for (int i = 0; i < destLinkTypes.length; i++) {
            Element e = domDoc.createElement(destLinkTypes[i]);
            e.setAttribute("direction", "destination");

            for (int j = 0; j < destContainerLink.length; j++) {
                if (destLinkTypes[i].equals(destContainerLink[j])) {
                    Element isContainerRel = domDoc.createElement("isContainerLink");
                    e.appendChild(isContainerRel);
                    break;
                }
            }
            links.appendChild(e);
        }

        String[] sourceLinkTypes = dsclass.getSourceLinkTypes();
        String[] sourceContainerLink = dsclass.getContainerSourceFor();
        // Source link types are listed after destination types under the same <links> element,
        // told apart by the direction attribute.
        for (int i = 0; i < sourceLinkTypes.length; i++) {
            Element e = domDoc.createElement(sourceLinkTypes[i]);
            e.setAttribute("direction", "source");

            for (int j = 0; j < sourceContainerLink.length; j++) {
                if (sourceLinkTypes[i].equals(sourceContainerLink[j])) {
                    Element isContainerRel = domDoc.createElement("isContainerLink");
                    e.appendChild(isContainerRel);
                    break;
                }
            }
            links.appendChild(e);
       }

       onLinkDescElements.add(links);
       // The link list always reports 200 OK here; an empty <links> element is still appended
       // because the list holds that one element.
       appendLinkstatElement(responseElement, onLinkDescElements, "HTTP/1.1 200 OK", null);

       if ( _dscLog.isTraceEnabled() ) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if ( elapsedTime > 0 ) {
                _dscLog.trace(LOG_HEADER + "Total time to PROCESS getPropfindPropname  is " + elapsedTime);
            }
        }

		return responseElement;
	}

    /**
     * Parse the provided list of options
     * @param optionList
     * @return HashMap of the options list
     */
    private HashMap<String, String> parseOptions(String optionList) {
        HashMap<String, String> options = new HashMap<String, String>();
        if ( optionList != null) {
            // The format is "key[=value];key..."; e.g. "AddLinkSchemaVisible;x=1" maps
            // AddLinkSchemaVisible to itself and x to "1". Text after a second "=" is dropped, and
            // a later duplicate key overwrites an earlier one.
            String[] entries = optionList.split(";");
            for ( String entry : entries ) {
                String pairs[] = entry.split("=");
                String key = pairs[0].trim();
                // A key given without "=" maps to itself, so its presence alone can be tested with
                // containsKey.
                String value = key;
                if (pairs.length > 1) {
                    value = pairs[1].trim();
                }
                options.put( key, value );
            }
        }
        return options;
    }
}
