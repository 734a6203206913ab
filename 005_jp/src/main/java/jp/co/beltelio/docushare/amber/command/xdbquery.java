/*
 * Runs an XML database search built from web request parameters and returns the hits, either as
 * text for the "ascii" syntax or as an XML resultset document. run picks the path: ascii goes
 * through getResultsIterator and writes the toAscii output, while every other syntax, and xmlPost,
 * goes through doit. doit builds the query, writes the query details and hits into a DOM tree, and
 * converts the tree to JDOM. The query settings are instance fields refreshed from each request,
 * and syntax, depth and the boolean flags keep the value this instance last held when their
 * parameter is absent. Within doit, addXslInfo loads the stylesheet document before
 * processServerSideXslt applies it.
 */
package jp.co.beltelio.docushare.amber.command;

import com.parc.sparrow.docushare.DSURL;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.xdb.DSXDBExpression;
import com.cymelia.docushare.xdb.DSXDBQuery;
import com.cymelia.docushare.xdb.DSXDBResultIterator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;

import org.apache.xerces.dom.DocumentImpl;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XDB Query Command Class
 */
public class  xdbquery implements WebCommand, XMLPostable {

    public static final String XDB_SEARCH_RESULTS = "XDBSearchResults"; 
    private DSLogger mLogger = DSLogger.getInstance( xdbquery.class );


    /** query properties */
	public String [] context;
	public String [] content;
	public String[] scope;
	/**
	 * Replaced only when the request carries a syntax parameter; "ascii" makes run take the text
	 * path, and any other value is passed to the query as its syntax.
	 */
	public String syntax = "default";
	public String xsl = "";
	public int depth = 10;
	/**
	 * When true, the result is transformed on the server with xslDoc and sent as text/html; when
	 * false, it is sent as text/xml that names xsl in an xml-stylesheet processing instruction.
	 */
	public boolean serverSideXsl = false;
	/**
	 * Loaded by addXslInfo and read by processServerSideXslt; doit resets it to null only when
	 * server_side_xsl is explicitly false.
	 */
	public DSDocument xslDoc=null;
	public boolean showQuery = true;
	public boolean showXDBAttr = false;

	public Document xmlPost(XMLWebRequest request) throws DSException, DSWebException {
		return doit(request);
	}


    /* (non-Javadoc)
     * @see jp.co.beltelio.docushare.amber.command.WebCommand#run(jp.co.beltelio.docushare.amber.WebRequest)
     */
    public void run(WebRequest request) throws DSWebException, DSException {
        String xdbResults = null;
        if ( request.getParameter("syntax") != null) {
			syntax = request.getParameter("syntax");
		} 
		
		if ( syntax.equalsIgnoreCase("ascii") ) {
            
            StringBuffer urlStringBuffer = request.getHttpRequest().getRequestURL();
			// Keeps the request URL up to the last "xdbquery" and appends "/Get/" to form the base
			// string toAscii receives; a URL without "xdbquery" makes lastIndexOf return -1 and
			// substring throw.
			String urlString = urlStringBuffer.substring(0,urlStringBuffer.lastIndexOf("xdbquery")).concat("/Get/");
		 		
			// Performing a query
			xdbResults = getResultsIterator(request).toAscii(urlString);

			HttpServletResponse response = request.getHttpResponse();
			response.setContentType("text/html");
	        try {
	            PrintWriter out = response.getWriter();
	            out.print(xdbResults);
	        } catch (IOException e) {
	            e.printStackTrace();
	            throw new DSWebSystemException(e);
			}
	        
			
		} else {
            // doit must run before the content type is chosen, because it may change serverSideXsl
            // from the server_side_xsl parameter.
            Document xdbResultsDoc = doit(request);			
            HttpServletResponse response = request.getHttpResponse();
			if (serverSideXsl) {
				response.setContentType("text/html");
			} else {
				response.setContentType("text/xml");
			}
	        try {
	        	PrintWriter out = response.getWriter();
	            XMLOutputter outputter = new XMLOutputter();
	        	// The whole JDOM document is serialized, so a processing instruction added by doit
	        	// reaches the client ahead of the resultset element.
	        	outputter.output(xdbResultsDoc, out);
	        } catch (IOException e) {
	            e.printStackTrace();
	            throw new DSWebSystemException(e);
			}
	    }
	}


	/**
	 * do a query and return the results
	 * 
	 * @param request
	 * @throws DSWebException
	 * @throws DSException
	 */
	private Document doit(WebRequest request)  throws DSWebException, DSException {
        
        request.getArguments();	
		DSSession dssession = request.getDSSession();
			
		// Get the parameters
		context = request.getParameterValues("context");
		content = request.getParameterValues("content");
		scope = request.getParameterValues("scope");
		if (request.getIntegerParameter("depth") != null) {
			depth = request.getIntegerParameter("depth");
		}
		// Unlike the flags, xsl is overwritten on every call and becomes null when absent, which
		// suppresses the processing instruction and makes addXslInfo return without loading
		// anything.
		xsl = request.getParameter("xsl");
		if (request.getBooleanParameter("server_side_xsl") != null) {
			serverSideXsl = request.getBooleanParameter("server_side_xsl");
            // Clearing xslDoc when server-side processing is off keeps a stylesheet loaded by an
            // earlier call from being carried forward; when the parameter is absent both fields
            // keep their values.
            if (!serverSideXsl) {
				xslDoc=null;
            }
		}
		if (request.getBooleanParameter("show_query") != null) {
			showQuery = request.getBooleanParameter("show_query");
		}
		if (request.getBooleanParameter("show_xdb_attribute") != null) {
			showXDBAttr = request.getBooleanParameter("show_xdb_attribute");
		}
		
		DSXDBExpression xdbExpression = new DSXDBExpression(context,content);

		DSCollectionScope collectionScope = null;
		boolean isWebdavUri = false;
		// Only the first scope value is used: a leading "/" means a WebDAV title path, any other
		// non-empty value is a handle string, and an empty value or no scope leaves
		// collectionScope null.
		if (scope != null && scope.length > 0) {
			if (scope[0].startsWith("/")) {
				// WebDAV URI Scope
				String [] davTitles;
				// drop only the leading "/" and split the rest into the title path
				davTitles = scope[0].substring(1).split("/");

				// Update the scope
				DSObject dsobject = dssession.getResolvedObject("Object.webdav_title", davTitles, DSSelectSet.NO_PROPERTIES);
				// An unresolved path is only logged, so collectionScope stays null and isWebdavUri
				// false, and the query runs as if no scope had been given.
				if (dsobject != null) {
				 collectionScope = new DSCollectionScope(new DSHandle[] { dsobject.getHandle()});
				 isWebdavUri = true;
				 mLogger.debug("CollectionScope Handle: " + dsobject.getHandle());
				} else {
					mLogger.debug("Invalid scope " + scope[0]);
				}
			} else if (scope[0].length() > 0) {
				collectionScope = new DSCollectionScope(new DSHandle[] {new DSHandle(scope[0])});
			}
		}
		
		DSSelectSet ss = null;
		if (isWebdavUri) {
			ss = new DSSelectSet(new String[]{"title","webdav_title"});
		} else {
			ss = new DSSelectSet(new String[]{"title"});
		}
		
		DSXDBQuery myQuery = new DSXDBQuery(xdbExpression, collectionScope, ss,depth,syntax,isWebdavUri);
		
		DSXDBResultIterator xdbIter = dssession.searchXDB(myQuery);
		
		mLogger.debug("The number of documents that I got hits on is " + xdbIter.size());
		mLogger.debug("Here's the XML-Ascii (depending on 'return value syntax'): " + xdbIter.toHitStrings() );
		
		/* JAVA DOM Document Implementation.  
		 * At the end of method we will translate from Java DOM Document to JDOM document. */
		org.w3c.dom.Document xdbResultsDoc = new DocumentImpl();
		// Appended before the resultset element so it precedes the root when serialized; it is
		// skipped for server-side processing and for a null or blank xsl.
		if (!serverSideXsl && xsl != null && xsl.trim().length() > 0) {
			xdbResultsDoc.appendChild(xdbResultsDoc.createProcessingInstruction(
						"xml-stylesheet", "type=\"text/xsl\" href=\"" + xsl + "\""));
		}
		Element resultsetElement = xdbResultsDoc.createElement("resultset");
		xdbResultsDoc.appendChild(resultsetElement);
		
		HttpServletRequest httpReq = request.getHttpRequest();
		String url = httpReq.getRequestURL().toString();
			
		// addXslInfo gets the URL before the query string is appended below, so an xsl beginning
		// with "/" is joined to the bare request URL.
		addXslInfo(xdbResultsDoc, url, dssession);
		
		if (httpReq.getQueryString() != null && !httpReq.getQueryString().isEmpty()) {
			url += "?" + httpReq.getQueryString();
		}		
		
		Element urlElement = xdbResultsDoc.createElement("url");
		urlElement.appendChild(xdbResultsDoc.createTextNode(url));
		Element userElement = xdbResultsDoc.createElement("user");
		userElement.appendChild(xdbResultsDoc.createTextNode(dssession.getLoginPrincipalHandle().toString()));

		if (showQuery) {
			// write query properties
			myQuery.toDOM(resultsetElement);

			NodeList queryElements = xdbResultsDoc.getElementsByTagName("query");
			queryElements.item(0).appendChild(urlElement);
			queryElements.item(0).appendChild(userElement);
		}
		
		long startTime = System.currentTimeMillis();
		
		// write results
		if (showXDBAttr) {
			xdbIter.toDOM(resultsetElement, true);			
		}
		else {
			xdbIter.toDOM(resultsetElement, false);
		}
		
		mLogger.trace("DSXdbResultIterator.toDom time: " + (System.currentTimeMillis() - startTime) + "ms");

		// With server-side processing the stylesheet output, not the raw result tree, is converted
		// to JDOM.
		if (serverSideXsl) {
			// convert the transformed DOM result to JDOM
			return new DOMBuilder().build(processServerSideXslt(xdbResultsDoc));
		} else {
			return new DOMBuilder().build(xdbResultsDoc);
		}
	}
	

	/**
	 * add info on xsl file
	 * 
	 * @param xdbResultsDoc
	 * @param url
	 * @param dssession
	 */
	private void addXslInfo(org.w3c.dom.Document xdbResultsDoc, String url, DSSession dssession) {
		
		if (xsl == null || xsl.length() < 1) {
			return;
		}

		if (serverSideXsl) {
			DSHandle xslHandle = null;
			try {
				// The field itself keeps this expanded value, which processServerSideXslt later
				// logs on failure.
				if (xsl.startsWith("/")) {
					xsl = url + xsl;
				}
				// Two forms are recognized: a handle string starting with "Document-", or a URL
				// containing "/dsweb/Get/Document-" after its first character, from which DSURL
				// extracts the handle; otherwise xslHandle stays null.
				if (xsl.startsWith("Document-")) {
					xslHandle = new DSHandle(xsl);
				} else if (xsl.indexOf("/dsweb/Get/Document-") > 0) {
					DSURL xslURL = new DSURL(xsl);
					xslHandle = new DSHandle(xslURL.getObjectHandle());
				}
				xslDoc = (DSDocument) dssession.getObject(xslHandle);

			} catch ( ClassCastException e ) {
				mLogger.debug("Invalid URL for XSL file");
			} catch (Exception e) {
				mLogger.debug("Invalid URL for XSL file. ");
			}

		}
	}

	/**
	 * process server side xslt on doc
	 * 
	 * @param doc
	 * @return Document as DOMDocument after processing the xslt.
	 * @throws DSWebException 
	 */
	private org.w3c.dom.Document processServerSideXslt(org.w3c.dom.Document doc) throws DSWebException {

		DSContentElement contentElement = null;
		InputStream in = null;
		Transformer transformer = null;
		org.w3c.dom.Document outputDocument = null;

		TransformerFactory tFactory = TransformerFactory.newInstance();
		Templates template;
		
		
		try {
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			try {
				// Factories that reject this attribute throw IllegalArgumentException, which is
				// logged so the transform proceeds with secure processing alone.
				tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			} catch (IllegalArgumentException e) {
				mLogger.debug("TransformerFactory does not support " + XMLConstants.ACCESS_EXTERNAL_DTD);
			}
			// Thrown inside the try, so the catch below logs it and rethrows a
			// DSWebSystemException built from its cause.
			if (xslDoc==null) {
				throw new DSWebSystemException(new IllegalArgumentException("Invalid URL for XSL file"));
			}
			else {
				// Only the first content element of the stylesheet document is read; it is opened
				// before being buffered and compiled into a transformer.
				contentElement = xslDoc.getContentElements()[0];
				contentElement.open();
				in = new BufferedInputStream(contentElement);
				transformer = tFactory.newTransformer(new StreamSource(in));
			}
			
			DOMSource source = new DOMSource(doc);
			DOMResult domResult = new DOMResult();
			transformer.transform( source, domResult);
			outputDocument = (org.w3c.dom.Document) domResult.getNode();
			
		} catch (Exception e) {
			mLogger.debug("Error processing Server Side XSLT.");
			mLogger.debug("xsl="+xsl);
			mLogger.debug(e.getClass().getName() + " , localized msg: " + e.getLocalizedMessage() + " , message: " + e.getMessage());
			e.printStackTrace();
			
			// The new exception is built from the caught exception's cause, not from the exception
			// itself.
			throw new DSWebSystemException(e.getCause());
			
		} finally {
			// Each cleanup step has its own try, so a failure in one does not skip the others, and
			// every cleanup failure is ignored.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {}
			
			try {
				if (contentElement != null) {
					contentElement.close();
				}
			} catch (Exception e) {}
			
			try {
				if (transformer != null) {
					transformer.clearParameters();
				}
			} catch (Exception e) {}
		}
		
		return outputDocument;
	}
	
	
	


	/**
	 * Get Results Iterator from request
	 */
	private DSXDBResultIterator getResultsIterator(WebRequest request)
	throws DSWebException, DSException {
		
		request.getArguments();	
		DSSession dssession = request.getDSSession();
			
		// Get the parameters
		context = request.getParameterValues("context");
		content = request.getParameterValues("content");
		scope = request.getParameterValues("scope");
		
		if (request.getIntegerParameter("depth") != null) {
			depth = request.getIntegerParameter("depth");
		}
		
		DSXDBExpression xdbExpression = new DSXDBExpression(context,content);

		// Unlike doit, the first scope value is always taken as a handle string, with no WebDAV
		// path handling; a missing scope array makes scope[0] throw NullPointerException.
		DSCollectionScope collectionScope = new DSCollectionScope (new DSHandle [] {new DSHandle(scope[0])});
		DSSelectSet ss = new DSSelectSet("title");
		DSXDBQuery myQuery = new DSXDBQuery(xdbExpression, collectionScope, ss, depth, syntax);
		DSXDBResultIterator xdbIter = dssession.searchXDB(myQuery);
		
		mLogger.debug("The number of documents that I got hits on is " + xdbIter.size());
		mLogger.debug("Here's the XML-Ascii (depending on 'return value syntax'): " + xdbIter.toHitStrings() );
		
		return xdbIter;
	}

}
