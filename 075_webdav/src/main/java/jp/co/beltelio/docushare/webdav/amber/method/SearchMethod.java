package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.DOMUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.query.HttpXmlPagedDSQuery;
import jp.co.beltelio.docushare.webdav.amber.query.HttpXmlQueryParser;
import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlResultResourceIterator;
import jp.co.beltelio.docushare.webdav.method.PropfindMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Creates and sends a Multistatus message to the client.
 * <p>
 * parseRequest builds the paged DSQuery; execute runs it and
 * writes one response element per result.
 */
public class SearchMethod extends PropfindMethod
{
    /** Singleton instance of the DocuShare Logging class. */
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String	LOG_CLASS_NAME = "SearchMethod.";

    /** Paged DSQuery object for the prop search. */
    private HttpXmlPagedDSQuery _pagedDSQuery;

    /** If null this means return all properties */
    private List _propNames;
    private HttpXmlQueryParser _parser;
    /**
     * Stays null when the body is skipped, so a later step can tell that nothing was parsed.
     */
    private Document _inputDoc = null;

    public SearchMethod(WebdavMethodManager method_manager) 
	{
        super(method_manager);
    }

    // Override parseRequest and validate the XML request
    protected void parseRequest() 
        throws DSWebdavException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "parseRequest: ";
		String contentType = request.getContentType();
		// String.valueOf never returns null, so only the content type is really tested for null;
		// an unknown length gives "-1" and is not skipped.
		String contentLength = String.valueOf(request.getContentLength());
		if (contentType != null && contentLength != null) {
			// A non-XML or empty body returns without building a query; execute then rejects the
			// request with 400 because _pagedDSQuery is null.
			if (!contentType.startsWith("text/xml") || contentLength.equals("0")) {
				return;
			}
		} else {
			return;
		}

        // Never assigned, so the finally block has nothing to close.
        ByteArrayOutputStream out = null;
        try {
            // Parse the request document from the request input stream.
            InputStream in = createInputStream();          
            _inputDoc = DOMUtil.domParse(createInputSource(in));
            Element rootElement = _inputDoc.getDocumentElement();

            // SEARCH requests MUST have searchrequest as the root element
            if (!XmlUtils.getElementName(rootElement).equals("searchrequest")) {
                throw new DSWebdavException(400);
            }
            _parser = new HttpXmlQueryParser(session);
            // The parser is kept because execute later asks it for the requested property names.
            _pagedDSQuery = _parser.parse(_inputDoc);
        } catch (IOException e) {
            throw new DSWebdavException(500);
        } catch (SAXException e) {
			throw new DSWebdavException(400);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // NOTE: _pagedDSQuery is set in parseRequest, _propNames in execute

    public Document execute() 
        throws DSAuthorizationException, DSWebdavException, DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "execute: ";
		long startTime = 0;

		if (_dscLog.isDebugEnabled()) {
			dumpLinkTypes();
		}

        if (_pagedDSQuery == null) {
            _dscLog.error(LOG_HEADER+"ERROR: DSQuery is NULL");
            throw new DSWebdavException(400);
        }

        // Create the response message
        Document outDoc = DOMUtil.newDocument();
        Element multistatus = outDoc.createElement("multistatus");
        if (resourceManager.isSupportedNamespace()) {
          multistatus.setAttribute("xmlns", "DAV:");
        }
		outDoc.appendChild(multistatus);

        DSResultIterator iter =  null;

        // Execute the query
        try {

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"Calling search with this query: "+
                                                        _pagedDSQuery.toString());

                // Additional Debug Info: dumping the DSQuery SelectSet
                DSSelectSet ss = _pagedDSQuery.getDSQuery().getSelectSet();
                Iterator it    = ss.iterator();

                while (it.hasNext()) {
                    String prop = (String) it.next();
                    _dscLog.debug(LOG_HEADER+"DSQuery SelectSet Prop: "+prop);
                }
            }

			startTime = System.currentTimeMillis();

			// A positive offset uses the paged search; otherwise the whole result set is fetched
			// and iterated.
			if (_pagedDSQuery.getPageOffset() > 0) {
				iter = session.search(_pagedDSQuery.getDSQuery(), _pagedDSQuery.getPageOffset(), _pagedDSQuery.getPageResults());
			} else {
            	DSSearchResultSet resultSet = session.search(_pagedDSQuery.getDSQuery());
				if (resultSet != null) {
            	    iter = resultSet.iterator();
				}
			}

			if (_dscLog.isTraceEnabled()) {
				_dscLog.trace(LOG_HEADER+"+++++ Total time to SEARCH for all result objects is "+ (System.currentTimeMillis() - startTime));
			}
        } catch (DSInvalidLicenseException ex) {
            _dscLog.debug(LOG_HEADER+"EXCEPTION: Invalid License");
            throw ex;
        } catch (IllegalArgumentException ex) {
            _dscLog.debug(LOG_HEADER+"EXCEPTION: Illegal Argument");
        } catch (DSException e) {
            _dscLog.debug(LOG_HEADER+"GENERAL DSEXCEPTION, reason: "+e.getMessage());
            throw e;
        }

        if (iter == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"WARNING: Result set is null");
            }
		} else {
			if (_dscLog.isDebugEnabled() && iter != null) {
				_dscLog.debug(LOG_HEADER+"Got result set, size: "+ iter.size());
			}
			if (iter != null && iter.size() > 0) {
				startTime = System.currentTimeMillis();
				try {
					DSResultItem result = null;
					DSObject obj = null;
					WebdavResource target = null;

					// Set only here, so for an empty result _propNames keeps any earlier value.
					_propNames = _parser.getRequestPropNames();

					// With more than one hit the results go through the resource's bulk iterator;
					// a single hit is built directly from that one item.
					if (iter.size() > 1) {
						DSResultItem result_item = iter.nextObject();
						obj = result_item.getObject();
						target = resourceManager.getResource(obj, resourceManager.getURL(request));

		                // Reset the iterator after reading the first item
		                iter.reset();

						HttpXmlResultResourceIterator result_iterator =
									target.getResultIterator(iter, _propNames);

						if (_dscLog.isDebugEnabled()) {
							if (result_iterator != null) {
								_dscLog.debug(LOG_HEADER+"Result Iterator has "+ result_iterator.size()+" result items");
							} else {
								_dscLog.debug(LOG_HEADER+"ERROR: HttpXmlResultResourceIterator is NULL");
							}
						}

	                    // Since this is a bulk request, we need to return the total count of the search
						// and the beginning index (for us its the offset), not the computed start and
						// end based on the number of objects returned within this page. We will do so using
						// the responseDescription parameter
						Map<DSObject, DSResultItem> hm = getDSObjectResultItemTable(iter);
						String responseDescription = null;
						int previous_size = 0;
						int currentResult = _pagedDSQuery.getPageOffset();

						while (result_iterator.hasNext()) {
							responseDescription = null;

							// If we have an offset greater than zero, then this is the start of the page. In
							// order to compute the endpoint, we'll add the remaining count to the offset.
							if (currentResult > 0) {
								// The last index of the whole result. Example: offset 11 with 40
								// results remaining gives 10 + 40 = 50.
								String fakeTotalCount = Integer.toString((_pagedDSQuery.getPageOffset() - 1)
	                                                + iter.getTotalCount());
	
								if (_dscLog.isDebugEnabled()) {
									_dscLog.debug(LOG_HEADER+"Bulk Object Case");
									_dscLog.debug(LOG_HEADER+"Remaining count (getTotalCount()): "+ iter.getTotalCount());
									_dscLog.debug(LOG_HEADER+"offset: "+_pagedDSQuery.getPageOffset());
									_dscLog.debug(LOG_HEADER+"fakeTotalCount: "+ fakeTotalCount);
		                        }
		                        // Reads as "first-last" and moves the first index on by one per
		                        // result, e.g. "11-50", "12-50" and so on. With offset 0 no
		                        // description is written.
		                        responseDescription = Integer.toString(currentResult++) +  "-" + fakeTotalCount;
		                    }
							target = result_iterator.nextResource();
							DSResultItem thisResult = null;
							try {
								// The lookup depends on the inner object matching a key's equals
								// and hashCode; when it does not, thisResult is null and no
								// snippet can be added.
								thisResult = hm.get(target.getInnerObject());
							} catch (Exception e) {
								_dscLog.error(LOG_HEADER+"fail to get the mapped obj and result item: " + e.getMessage());
							}
							_dscLog.trace(LOG_HEADER+"responseDescription: "+responseDescription);
							createResponseElement(multistatus, target, responseDescription, thisResult);
							// Only hand the bulk data on to the iterator when it has grown
	                	    int current_size = target.getBulkData().size();
		                    // New bulk data is handed to the iterator only when it has grown, so
		                    // the same data is not passed again on every result.
		                    if (current_size > previous_size) {
								if (_dscLog.isDebugEnabled()) {
		                        	_dscLog.debug(LOG_HEADER+"Setting NEW bulkdata into iterator, size: "+target.getBulkData().size());
		                    	}
		                    	previous_size = current_size;
		                        result_iterator.setBulkData(target.getBulkData());
		                    }
						}
					} else { // only one object
						result = iter.nextObject();
						obj = result.getObject();
						obj.getHandle();
						target = resourceManager.getResource(obj, resourceManager.getURL(request));
						String responseDescription = null;

						if (_pagedDSQuery.getPageOffset() > 0) {
							String fakeTotalCount = Integer.toString((_pagedDSQuery.getPageOffset() - 1)
														+ iter.getTotalCount());

							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug(LOG_HEADER+"Single Object Case");
								_dscLog.debug(LOG_HEADER+"Remaining count (getTotalCount()): "+ iter.getTotalCount());
								_dscLog.debug(LOG_HEADER+"offset: "+_pagedDSQuery.getPageOffset());
								_dscLog.debug(LOG_HEADER+"fakeTotalCount: "+ fakeTotalCount);
							}
							// Same range format as the bulk case, but the start is the offset
							// itself, because there is only one result.
							responseDescription = Integer.toString(_pagedDSQuery.getPageOffset()) + "-" + fakeTotalCount;
						}

						createResponseElement(multistatus, target, responseDescription, result);
					}

				} finally {
					// Closed on every path once iteration has begun, even if building an element
					// throws.
					iter.close();
				}
			}
			if (_dscLog.isTraceEnabled()) {
				_dscLog.trace(LOG_HEADER+"+++++ Total time to PROCESS all result objects is "+ (System.currentTimeMillis() - startTime));
			}
		}

		// Return a Multi-Status
		setStatus(207);
		return outDoc;
	}

	/** Builds a Map with key DSObject and value result item,
      * then resets the iterator.
      */
	private Map<DSObject, DSResultItem> getDSObjectResultItemTable(DSResultIterator iter) {
		final String LOG_HEADER = LOG_CLASS_NAME + "getDSObjectResultItemTable: ";
		Map<DSObject, DSResultItem> obj_result = new HashMap<DSObject, DSResultItem>();
		DSResultItem result;
		DSObject obj;

		try {
			// If a DSException stops the walk, the map holds only the items read so far and their
			// later lookups return null.
			while(iter.hasNext()) {
				result = iter.nextObject();
				obj = result.getObject();
				obj_result.put(obj, result);
			}
		} catch (DSException e){
			_dscLog.error(LOG_HEADER+e.getMessage());
		}
		
		// reset the iterator to the beginning
		iter.reset();
		return obj_result;
	}

    /**
     * Add this object's WebdavPropName/value pair to the current
     * response element.
     * <p>
     * The WebdavPropName is the name used for headers and
     * PROPFIND responses.  This name is independent of the
     * DocuShare name which is used internally to query for
     * property values.
     * <p>
     * If the requested property is not available, its status
     * is not found; if access is denied, it is forbidden.
     */
    protected Element createResponseElement(Element multistatusElement,
									WebdavResource target,
                                   String responseDescription) 
	throws IllegalArgumentException, DSException
    {
		return createResponseElement(multistatusElement, target, responseDescription, null);
    }

	/** Variant that also takes the search result item, used for content snippets. */
    protected Element createResponseElement(Element multistatusElement,
									WebdavResource target,
                                   String responseDescription,
								   DSResultItem result_item) 
	throws IllegalArgumentException, DSException
    {
		final String LOG_HEADER = LOG_CLASS_NAME + "createResponseElement: ";
		Document domDoc = multistatusElement.getOwnerDocument();
		List okPropertyElements = new ArrayList();
		List notFoundPropertyElements = new ArrayList();
		List forbiddenPropertyElements = new ArrayList();
		String[] currentObjectProperties = null;

		Element responseElement = appendResponseElementOn(multistatusElement, target, responseDescription);

		List tmpList;
		boolean validateProps = true;

		if (_propNames == null) {
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "No requested props, getting PropNames from resource");
			}
			// Without requested names every property the resource reports is returned, and the
			// not-found check below is skipped.
			tmpList = Arrays.asList(target.getPropNames(false));
			validateProps = false;
		} else {
			tmpList = _propNames;
		}

		if (validateProps) {
			currentObjectProperties = target.getPropNames(false);

			//map the propnames to their DS equivalents
			for (int i=0; i<currentObjectProperties.length; i++) {
				String sName = currentObjectProperties[i];
				if("creationdate".equals(sName)) {
					currentObjectProperties[i]="create_date";
				} else if("getlastmodified".equals(sName)) {
					currentObjectProperties[i]="modified_date";
				} else if("getcontentlength".equals(sName)) {
					currentObjectProperties[i]="size";
				} else if("getcontenttype".equals(sName)) {
					currentObjectProperties[i]="content_type";
				} else if("content_type".equals(sName)) {
					currentObjectProperties[i]="content_type";
				} else {
					currentObjectProperties[i] = WebdavUtils.convertToDsPropname(sName);
				}
			}

			ArrayList includeProps = new ArrayList();  //only put props in here that are found

			int notFoundCount=0;
			for (int i = 0; i < tmpList.size(); i++) {
				String currentRequestPropName = (String)tmpList.get(i);
				String testPropName = currentRequestPropName;

				// Requested names are compared under their DocuShare names, but the original
				// requested name is what gets returned.
				if("__year__".equals(testPropName)) {
					testPropName="year";
				} else if("__month__".equals(testPropName)) {
					testPropName="month";
				} else if("__day__".equals(testPropName)) {
					testPropName="day";
				} else if("__start__".equals(testPropName)) {
					testPropName="start_time";
				} else if("__end__".equals(testPropName)) {
					testPropName="end_time";
				} else if("__num_repeat__".equals(testPropName)) {
					testPropName="num_repeat";
				} else if("__repeat__".equals(testPropName)) {
					testPropName="repeat";
				} else if("start".equals(testPropName)) {
					testPropName="start_time";
				} else if("end".equals(testPropName)) {
					testPropName="end_time";
				}

				boolean propFound = false;
				for (int j=0; j<currentObjectProperties.length; j++) {
					if (currentObjectProperties[j].equals(testPropName)) {
						includeProps.add(currentRequestPropName);
						propFound=true;
						break;
					}
				}

				//do we need to do special processing?
					if (currentRequestPropName.equals("paths_to_root")) {
						includeProps.add(currentRequestPropName);
						propFound=true;
					}

				// contentSnippet counts as found only when the search gave a snippet for this
				// result item.
				if (currentRequestPropName.equals("contentSnippet") && result_item!=null && result_item.getSnippet() != null) {
					includeProps.add(currentRequestPropName);
					propFound=true;
				}

				if (!propFound) { // something is not found, put it on the not found list.
					if(_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER+currentRequestPropName +" not found.");
					}
					notFoundPropertyElements.add(domDoc.createElement(currentRequestPropName));
					notFoundCount++;
				}
			}

			if(_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER+notFoundCount+" properties put in the Not Found status for this object");
			}
			//reset the parent list
			tmpList = includeProps;
		}

		for (Iterator i=tmpList.iterator(); i.hasNext();) {
			String tagName = WebdavUtils.convertToWebdavPropname((String) i.next());
			try {
				Element propertyElement = null;
				// The snippet comes from the search result item, not from the resource
				if (tagName.equalsIgnoreCase("contentSnippet")) {
					// Reached only through the check above, so result_item and its snippet are not
					// null here; this would not hold when _propNames is null.
					String snippet = result_item.getSnippet();
					propertyElement = domDoc.createElement(tagName);
					propertyElement.appendChild(domDoc.createCDATASection(snippet));
				} else {
					propertyElement = target.get(tagName, domDoc);
				}
            	// A property that passed the name check can still come back null from the resource
            	// and is then reported as 404.
            	if (propertyElement == null) {
					notFoundPropertyElements.add(domDoc.createElement(tagName)); 
                    continue;
                }
				else {
					okPropertyElements.add(propertyElement);
				}
			} catch (DSAuthorizationException ex) {
	            // An authorization failure on one property marks only that property as 403; the
	            // other properties are still returned.
	            forbiddenPropertyElements.add(domDoc.createElement(tagName));
			}
		}
		// append the ok elements
        appendPropstatElement(responseElement, okPropertyElements, "HTTP/1.1 200 OK", null);
        // append the not found elements
        appendPropstatElement(responseElement, notFoundPropertyElements, "HTTP/1.1 404 Not Found", null);
        // append the forbidden elements
        appendPropstatElement(responseElement, forbiddenPropertyElements, "HTTP/1.1 403 Forbidden", null);
		return responseElement;
    }

	// Debug helper: prints the link types of every class to stdout
	private void dumpLinkTypes() {
		// Exceptions are swallowed because this only prints debug output and must not stop the
		// search.
		try	{
			DSClass [] allClasses = session.getDSClasses();
			for (int i=0; i<allClasses.length; i++) {
				DSClass dsclass = allClasses[i];
				String [] linkTypes;
				// Container link types
				linkTypes = dsclass.getContainerSourceFor();
				for (int j=0; j<linkTypes.length; j++) {
					System.out.println("****** CLASS: "+dsclass.getName()+", Source container link type: "+linkTypes[j]);
				}
				linkTypes = dsclass.getContainerDestinationFor();
				for (int j=0; j<linkTypes.length; j++) {
					System.out.println("****** CLASS: "+dsclass.getName()+", Destination container link type: "+linkTypes[j]);
				}
				linkTypes = dsclass.getSourceLinkTypes();
				for (int j=0; j<linkTypes.length; j++) {
					System.out.println("****** CLASS: "+dsclass.getName()+", Source link type: "+linkTypes[j]);
				}
				linkTypes = dsclass.getDestinationLinkTypes();
				for (int j=0; j<linkTypes.length; j++) {
					System.out.println("****** CLASS: "+dsclass.getName()+", Destination link type: "+linkTypes[j]);
				}
			}
		} catch(Exception e)
		{
		}
	}
}
