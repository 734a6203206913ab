package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.server.DSQueryParser;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a OMA DASL query into a DocuShare DSQuery.
 *
 * Grammar as an XML DTD:
 * <ul>
 * <pre>
 * <!DOCTYPE searchrequest [
 * <!ELEMENT searchrequest (simplesearch) >
 * <!ELEMENT simplesearch (select, from, limit?, where?) >
 *
 * <!ELEMENT select (allprop|prop)>
 * <!ELEMENT allprop EMPTY>
 * <!ELEMENT prop (displayname?,summary?,entityowner?,creationdate?,getlastmodified?,modified_by?,parents?,paths_to_root?,document?,content_type?,max_versions?,lockdiscovery?,getcontentlength?,memberlength?,url?,entitytype?)>
 *
 * <!ELEMENT from (scope+)>
 * <!ELEMENT scope (href,depth?)>
 * <!ELEMENT href (#PCDATA)>
 * <!ELEMENT depth (#PCDATA)>
 *
 * <!ELEMENT limit (nresults)>
 * <!ELEMENT where (not|and|or|eq|ne|lt|lte|gt|gte|contains)>
 * <!ELEMENT not    (not|and|or|eq|ne|lt|lte|gt|gte|contains)>
 * <!ELEMENT and    ((not|and|or|eq|ne|lt|lte|gt|gte|contains),(not|and|or|eq|ne|lt|lte|gt|gte|contains)+)>
 * <!ELEMENT or     ((not|and|or|eq|ne|lt|lte|gt|gte|contains),(not|and|or|eq|ne|lt|lte|gt|gte|contains)+)>
 * <!ELEMENT accrue ((not|and|or|eq|ne|lt|lte|gt|gte|contains),(not|and|or|eq|ne|lt|lte|gt|gte|contains)+)>
 * <!ELEMENT eq (prop,literal)>
 * <!ELEMENT ne (prop,literal)>
 * <!ELEMENT lt (prop,literal)>
 * <!ELEMENT lte (prop,literal)>
 * <!ELEMENT gt (prop,literal)>
 * <!ELEMENT gte (prop,literal)>
 * <!ELEMENT literal (#PCDATA)>
 * <!ELEMENT contains (prop,literal)>
 * <!ELEMENT nresults (#PCDATA)>
 *
 * <!ELEMENT entitytype (#PCDATA)>
 * <!ELEMENT displayname (#PCDATA)>
 * <!ELEMENT summary (#PCDATA)>
 * <!ELEMENT entityowner (#PCDATA)>
 * <!ELEMENT creationdate (#PCDATA)>
 * <!ELEMENT getlastmodified (#PCDATA)>
 * <!ELEMENT modified_by (#PCDATA)>
 * <!ELEMENT parents (#PCDATA)>
 * <!ELEMENT paths_to_root (#PCDATA)>
 * <!ELEMENT document (#PCDATA)>
 * <!ELEMENT content_type (#PCDATA)>
 * <!ELEMENT max_versions (#PCDATA)>
 * <!ELEMENT lockdiscovery (#PCDATA)>
 * <!ELEMENT getcontentlength (#PCDATA)>
 * <!ELEMENT memberlength (#PCDATA)>
 * <!ELEMENT url EMPTY>
 * ]>
 * </pre>
 * </ul>
 */
public class HttpXmlQueryParser extends DSQueryParser
{
	
	/** XML Parser **/
	private DocumentBuilder documentBuilder;

	/** WebDAV date property names */
	private static Map dateProperties;
	
    /**
     * Supplies the class list for select sets, scope checks and property lookups.
     */
    private DSSession session;

    /** Page offset requested in the limit block */
    private int _pageOffset = 0;

    /** Page result count requested in the limit block */
    private int _pageResults = 0;

    /** Month Map */
    static Map monthMap;
    
    /** DocuShare names of the requested properties */
    private List _requestPropNames = null;

    /** _dscLog DSLogger instance */
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");

    private static final String LOG_CLASS_NAME = "HttpXmlQueryParser.";

    static {
    	// Maps case-sensitive three-letter English month names to unpadded month numbers;
    	// parseDate is the only reader.
    	monthMap = new HashMap(25);
    	monthMap.put("Jan", "1");
    	monthMap.put("Feb", "2");
    	monthMap.put("Mar", "3");
    	monthMap.put("Apr", "4");
    	monthMap.put("May", "5");
    	monthMap.put("Jun", "6");
    	monthMap.put("Jul", "7");
    	monthMap.put("Aug", "8");
    	monthMap.put("Sep", "9");
    	monthMap.put("Oct", "10");
    	monthMap.put("Nov", "11");
    	monthMap.put("Dec", "12");
    	
        dateProperties = new HashMap(11);
        dateProperties.put("creationdate","creationdate");
        dateProperties.put("getlastmodified","getlastmodified");
    }

    /**
     * Shared by all instances and configured once in the static block below. That block must stay
     * after this initializer because static initializers run in text order. Validation is what
     * applies the inline DTD, and element-content whitespace is only recognised as ignorable when
     * a DTD declares the content model, so the whitespace setting depends on it.
     */
    private static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	static {
		dbf.setValidating(true);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
	}

    /** ISO 8601 simplified date format */
    static String iso8601Format = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** RFC 1123 date format */
    // EEE, dd MMM yyyy HH:mm:ss zzz
    static String rfc1123_US_Format = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /***************************************************************************
    *                       Element and attribute names                        *
    ***************************************************************************/
    static final String notTag = "not";
    static final String andTag = "and";
    static final String orTag = "or";
    static final String containsTag = "contains";
    static final String propTag = "prop";
    static final String opTag = "op";
    static final String selectTag = "select";
    static final String allpropTag = "allprop";
    static final String fromTag = "from";
    static final String scopeTag = "scope";
    static final String hrefTag = "href";
    static final String depthTag = "depth";
    static final String whereTag = "where";
    static final String limitTag = "limit";
    static final String eqTag = "eq";
    static final String neTag = "ne";
    static final String ltTag = "lt";
    static final String lteTag = "lte";
    static final String gtTag = "gt";
    static final String gteTag = "gte";
    static final String typeTag = "type";
    static final String searchrequestTag = "searchrequest";
    static final String simplesearchTag = "simplesearch";
    static final String integerTag = "integer";
    static final String dateTag = "date";
    static final String literalTag = "literal";
    static final String nresultsTag = "nresults";

    /** Non-standard tags */
    static final String pageoffsetTag = "pageoffset";
    static final String pageresultsTag = "pageresults";
    static final String orderbyTag = "orderby";
    static final String sortspecTag = "sortspec";
    static final String propnameTag = "propname";
    static final String ascendingTag = "ascending";
    static final String descendingTag = "descending";

    static final String xmlHeader = "<?xml version=\"1.0\" ?>";

    /**
     * The shared list of alternatives for where, not, and, or and accrue. An operator added here
     * also needs a case in parseExpression, or documents that validate will still fail there.
     */
    private static String exps = notTag + "|" + andTag + "|" + orTag + "|" +
                                 eqTag  + "|" + neTag  + "|" + ltTag + "|" + lteTag + "|" +
                                 gtTag  + "|" + gteTag + "|" + containsTag;

    /**
     * The DTD put in front of every string query. It declares neither orderby nor pageoffset or
     * pageresults, and limit may hold only nresults. Those non-standard elements are therefore
     * rejected by validation on the string path and are honoured only in a Document passed to
     * parse(Document). accrue is declared here, but parseExpression has no case for it, so a query
     * using it fails with "Unsupported operator".
     */
    private static String docushareQueryDTD = 
        "<!DOCTYPE searchrequest [\n" +
        "<!ELEMENT searchrequest (simplesearch) >\n" +
        "<!ELEMENT simplesearch (select, from, limit?, where?) >\n" +
        "<!ELEMENT select (allprop|prop)>\n" +
        "<!ELEMENT allprop EMPTY>\n" +
        "<!ELEMENT prop (displayname?,summary?,entityowner?,creationdate?,getlastmodified?,modified_by?,parents?,paths_to_root?,document?,content_type?,max_versions?,lockdiscovery?,getcontentlength?,memberlength?,url?,entitytype?)>\n" +
        "<!ELEMENT from (scope+)>\n" +
        "<!ELEMENT scope (href,depth?)>\n" +
        "<!ELEMENT href (#PCDATA)>\n" +
        "<!ELEMENT depth (#PCDATA)>\n" +
        "<!ELEMENT limit (nresults)>\n" +
        "<!ELEMENT where (" + exps + ")>\n" +
        "<!ELEMENT not    (" + exps + ")>\n" +
        "<!ELEMENT and    ((" + exps + "),(" + exps + ")+)>\n" +
        "<!ELEMENT or     ((" + exps + "),(" + exps + ")+)>\n" +
        "<!ELEMENT accrue ((" + exps + "),(" + exps + ")+)>\n" +
        "<!ELEMENT eq (prop,literal)>\n" +
        "<!ELEMENT ne (prop,literal)>\n" +
        "<!ELEMENT lt (prop,literal)>\n" +
        "<!ELEMENT lte (prop,literal)>\n" +
        "<!ELEMENT gt (prop,literal)>\n" +
        "<!ELEMENT gte (prop,literal)>\n" +
        "<!ELEMENT literal (#PCDATA)>\n" +
        "<!ELEMENT contains (prop,literal)>\n" +
        "<!ELEMENT nresults (#PCDATA)>\n" +
        "<!ELEMENT entitytype (#PCDATA)>\n" +
        "<!ELEMENT displayname (#PCDATA)>\n" +
        "<!ELEMENT summary (#PCDATA)>\n" +
        "<!ELEMENT entityowner (#PCDATA)>\n" +
        "<!ELEMENT creationdate (#PCDATA)>\n" +
        "<!ELEMENT getlastmodified (#PCDATA)>\n" +
        "<!ELEMENT modified_by (#PCDATA)>\n" +
        "<!ELEMENT parents (#PCDATA)>\n" +
        "<!ELEMENT paths_to_root (#PCDATA)>\n" +
        "<!ELEMENT document (#PCDATA)>\n" +
        "<!ELEMENT content_type (#PCDATA)>\n" +
        "<!ELEMENT max_versions (#PCDATA)>\n" +
        "<!ELEMENT lockdiscovery (#PCDATA)>\n" +
        "<!ELEMENT getcontentlength (#PCDATA)>\n" +
        "<!ELEMENT memberlength (#PCDATA)>\n" +
        "<!ELEMENT url EMPTY>\n" +
        "]>"
        ;

    /**
     * Constructor
     * @param session the current session.
     */
    public HttpXmlQueryParser(DSSession session) throws DSException {
        this.session = session;
        
		try {
			// Each instance gets its own DocumentBuilder, since builders are not safe for
			// concurrent use. The instance also keeps per-query state in _pageOffset, _pageResults
			// and _requestPropNames.
			documentBuilder = dbf.newDocumentBuilder();
			// Every callback of CustomErrorHandler throws. Any DTD violation, even one reported
			// only as a warning, therefore aborts parse(), and parseInto(String) turns it into
			// INVALID_DATA.
			documentBuilder.setErrorHandler(new CustomErrorHandler());
		} catch(ParserConfigurationException pce) {
			throw new DSException(DSException.WEBDAV_UNSPECIFIED_PROBLEM, pce.getMessage());
		}
    }

    /**
     * Parse an XML query string into a query object
     * @param queryString query string.
     * @return DSQuery instance.
     * @exception DSException
     */
    public DSQuery parse(String queryString) throws DSException
	{
        // The string path returns a plain DSQuery. Page values from the limit block are stored in
        // fields but not returned from here.
        return parseInto(queryString, new DSQuery((DSQueryExp) null));
    }

    /**
     * Parse query into a paged query object
     * @param doc Document instance.
     * @return HttpXmlPagedDSQuery instance.
     * @exception DSException
     */
    public HttpXmlPagedDSQuery parse(Document doc) throws DSException 
	{
        // Only this entry point carries the page offset and count out. A Document given here is
        // not validated against the inline DTD, so its structure is checked only by the parse
        // methods. _pageOffset and _pageResults keep the values of an earlier call on this
        // instance when the new query sets none.
        return new HttpXmlPagedDSQuery(parseInto(doc, new DSQuery((DSQueryExp) null)), _pageOffset, _pageResults);
    }

	/**
	 * Parse XML string into a query
	 * @param queryString query string.
	 * @return DSQuery object.
	 */
	protected DSQuery parseInto(String queryString, DSQuery query) throws DSException 
	{
		if (query == null) throw new NullPointerException();
		
		Document doc = null;
		try {
			String endOfXmlDeclaration = "?>";
			int index = queryString.indexOf(endOfXmlDeclaration);
			
			// Only the text after the first "?>" is kept as the body. A query string with no "?>"
			// at all is refused with INVALID_DATA before any XML parsing.
			if( index < 0 )
			{
				throw new DSException(DSException.INVALID_DATA, "Invalid query string: " + queryString);
			}

			String xmlHeader = queryString.substring(0, index + endOfXmlDeclaration.length());
			String xmlBody = queryString.substring(index + endOfXmlDeclaration.length());

			// The client's own XML declaration is dropped, and a fixed one plus the inline DTD
			// goes in front of the body, so the validating builder always has a grammar to check
			// against. Anything the client sent before the first "?>" is discarded. An encoding
			// named there has no effect, because the text is read as characters through a
			// StringReader.
			String parseString = "<?xml version=\"1.0\" ?>" + docushareQueryDTD + xmlBody;

			InputSource is = new InputSource(new StringReader(parseString));

			doc = (Document)(documentBuilder.parse(is));
		}
		catch (DSException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Parser, validation and I/O failures are reported as INVALID_DATA with the parser's
			// message; the DSException from the "?>" check passes through unchanged.
			throw new DSException(DSException.INVALID_DATA, "Invalid query string: " + e.getMessage());
		}

		parseDocument(doc, query);
		
		return query;
	}

	/**
	 * Parse XML Document into a query
	 * @param doc Document object.
	 * @return DSQuery object.
	 */
	protected DSQuery parseInto(Document doc, DSQuery query) throws DSException 
	{
		if (query == null) throw new NullPointerException();

		parseDocument((Node)doc, query);
		return query;
	}

	/**
	 * Parse Document
	 * @param node the root searchrequest query node.
	 * @param query the DSQuery object.
	 */
	protected void parseDocument(Node node, DSQuery query) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseDocument: ";
		
		// Only the first searchrequest is used; getElementsByTagName searches the whole tree, not
		// only the root.
		NodeList nodes = ((Document)node).getElementsByTagName(searchrequestTag);
		if( nodes == null || nodes.getLength() == 0 )
		{
            if( _dscLog.isDebugEnabled() )
            {
                _dscLog.debug(LOG_HEADER + "ERROR: XML Document has no elements within a " + searchrequestTag + " tag");
            }
			throw new DSException(DSException.INVALID_DATA, "XML Document has no elements within a " + searchrequestTag + " tag");
		}
		
        Node child = nodes.item(0).getFirstChild();
        while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
				// Every element child must be simplesearch. Several are accepted and each is
				// parsed into the same query, so later ones overwrite settings such as the select
				// set and expression.
				if (!nodeName.equals(simplesearchTag)) 
				{
					throw new DSException(DSException.INVALID_DATA, "XML Document has " + simplesearchTag + "tag element");
				}
				else
				{
					parseQuery(child, query);
				}
			}
            child = child.getNextSibling();
        }
	}
	
	/**
	 * Parse query
	 * @param node the root query node.
	 * @param query the DSQuery object.
	 */
	protected void parseQuery(Node node, DSQuery query) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseQuery: ";
		
		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
				// Children are handled in document order, all writing into the same query. A
				// repeated element overwrites what the earlier one set, except orderby, whose sort
				// specs are appended.
				if (selectTag.equals(nodeName))
				{
					parseSelect(child, query);
				}
				else if (fromTag.equals(nodeName))
				{
					parseFrom(child, query);
				}
				else if (whereTag.equals(nodeName))
				{
					parseWhere(child, query);
				}
				else if (limitTag.equals(nodeName))
				{
					parseLimit(child, query);
				}
                else if (orderbyTag.equals(nodeName))
                {
                    parseOrderby(child, query);
                }
				else
				{
					throw new DSException(DSException.INVALID_DATA, "XML Document contains an unsupported tag: " + nodeName);
				}
			}
			child = child.getNextSibling();
		}

	}

    /**
     * Builds the select set for a prop block and records the mapped names in _requestPropNames. It
     * returns ALL_PROPERTIES when the block has no child elements, leaving _requestPropNames as it
     * was, or when the class list cannot be read.
     */
    private DSSelectSet parseRequestProps(Node node) 
    {
		String LOG_HEADER = LOG_CLASS_NAME + "parseProp: ";

        List HttpXmlPropNames = new ArrayList();
		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
                if( _dscLog.isDebugEnabled() )
                {
                    _dscLog.debug(LOG_HEADER + "Adding HttpXml request prop: " + nodeName);
                }
                HttpXmlPropNames.add(nodeName);
			}
			child = child.getNextSibling();
		}

        if( HttpXmlPropNames.size() > 0 )
        {
            // _requestPropNames keeps request order and duplicates, one mapped name per requested
            // element; only the select set is deduplicated.
            _requestPropNames = new ArrayList(HttpXmlPropNames.size());
            Iterator iPropNames = HttpXmlPropNames.iterator();
            // Remove any duplicate property names if they exist.
            HashSet hsPropNames = new HashSet(HttpXmlPropNames.size());

            while( iPropNames.hasNext() )
            {
                String sName = (String)iPropNames.next();
                
                // Map the WebDAV property names to DocuShare property names
                if( "creationdate".equals(sName) )
                {
                    sName = "create_date";
                }
                else if( "getlastmodified".equals(sName) )
                {
                    sName = "modified_date";
                }
                else if( "getcontentlength".equals(sName) )
                {
                    sName = "size";
                }
                else if( "getcontenttype".equals(sName) )
                {
                    sName = "content_type";
                }
                else if( "content_type".equals(sName) )
                {
                    // Mapped to itself so that this name skips convertToDsPropname.
                    sName = "content_type";
                }
				else
				{
                    sName = WebdavUtils.convertToDsPropname(sName);
				}

                hsPropNames.add(sName);
                if( _dscLog.isDebugEnabled() )
                {
                    _dscLog.debug(LOG_HEADER + "Adding DS request prop: " + sName);
                }
                _requestPropNames.add(sName);
            }

            DSSelectSet dsSelectSet = new DSSelectSet();
            try
            {
                // Have to add each one separately to track down the class and
                // the full qualifier.
                DSClass[] dscaClasses = session.getDSClasses();
                // Iterate through each DSClass
                for( int i = 0; i < dscaClasses.length; i++ )
                {
                    // Iterate through each prop name
                    DSClass dsClass = dscaClasses[i];
                    String[] saPropNames = dsClass.getPropNames();

                    for( int j = 0; j < saPropNames.length; j++ )
                    {
                        if( hsPropNames.contains(saPropNames[j]) )
                        {
                            // The property is found in the DSClass, add it to the select set
                            if( _dscLog.isDebugEnabled() )
                            {
                                _dscLog.debug(LOG_HEADER + "Adding " + saPropNames[j] + " to the Select Set");
                            }
                            dsSelectSet.add(saPropNames[j]);
                            // Removing the name on its first match adds each property at most
                            // once. A property several classes share is selected under the first
                            // class returned by getDSClasses. Names no class declares stay out of
                            // the select set but remain in _requestPropNames.
                            hsPropNames.remove(saPropNames[j]);
                        }
                    }
                }
                if( _dscLog.isDebugEnabled() )
                {
                    _dscLog.debug(LOG_HEADER + "Final Prop SelectSet size: " + dsSelectSet.size());
                }
            }
            catch(DSException dse)
            {
                if( _dscLog.isDebugEnabled() )
                {
                    _dscLog.debug(LOG_HEADER + "ERROR: DSException caught, reason: " + dse.getMessage());
                }
                // If the class list cannot be read, all properties are selected instead of
                // failing; _requestPropNames is already filled at this point.
                dsSelectSet = DSSelectSet.ALL_PROPERTIES;
            }
            return dsSelectSet;
        }
        else
        {
            return DSSelectSet.ALL_PROPERTIES;
        }
    }

    /**
     * Get the List of requested properties
     */
    public List getRequestPropNames()
    {
        return _requestPropNames;
    }
    
	/**
	 * Parse select block
	 * @param node the select node.
	 * @param query the DSQuery object.
	 */
	protected void parseSelect(Node node, DSQuery query) throws DSException 
	{
        // allprop leaves this default. If several prop elements appear, the last one's select set
        // wins, and each non-empty one replaces _requestPropNames.
        DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;

		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
				if (nodeName.equals(propTag)) 
				{
					// parse the request properties
                    selectSet = parseRequestProps(child);
				}
				else if (!nodeName.equals(allpropTag)) 
				{
					throw new DSException(DSException.INVALID_DATA, "Unsupported properties mode: " + nodeName);
				}
			}
			child = child.getNextSibling();
		}

        query.setSelectSet(selectSet);
	}

	protected void parseFrom(Node node, DSQuery query) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseFrom: ";
		
		ArrayList dsCollections = new ArrayList();
		// One depth applies to every scope in the block. Whichever depth is read last, inside a
		// scope or directly under from, wins.
		String depth = null;
		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
				if (nodeName.equals(scopeTag)) 
				{
					parseScope(child, dsCollections);  
					// getElementsByTagName searches all descendants of the scope, and only the
					// first depth found that has text is read.
					NodeList depthNodes = ((Element)child).getElementsByTagName(depthTag);
					if( depthNodes.getLength() > 0 && depthNodes.item(0).getFirstChild() != null )
					{
						depth = depthNodes.item(0).getFirstChild().getNodeValue();
					}
				}
				else if (nodeName.equals(depthTag))
				{
					Node valueNode = child.getFirstChild();
					if( valueNode != null )
					{
						depth = valueNode.getNodeValue();
					}
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "depth: " + depth);
					}
				}
				else 
				{
					throw new DSException(DSException.INVALID_DATA, "Unsupported from element: " + nodeName);
				}
			}
			child = child.getNextSibling();
		}

		// Scopes whose href gave no handle were never added. If none remain, no collection scope
		// is set and the query is not restricted by collection.
		if (dsCollections.size() > 0) {
            if( depth == null )
            {
                depth = "allancestors";
            }
			DSHandle dsCollectionScopes[] = new DSHandle[dsCollections.size()];
			// Only the exact value "allancestors", which is also the default when no depth is
			// given, sets the flag to true. Any other depth, such as "1" or "infinity", sets it to
			// false.
			DSCollectionScope dsCollectionScope = new DSCollectionScope((DSHandle[])dsCollections.toArray(dsCollectionScopes), depth.equals("allancestors") ? true : false);
			query.setCollectionScope(dsCollectionScope);
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Added collection scope to dsquery");
			}
		}
	}

	/**
	 * Adds at most one handle per scope. Example: href "/x/y/Collection-12/" loses its trailing
	 * slash and leaves "Collection-12". It is kept only if "Collection" matches, ignoring case,
	 * the name of a class from the session. A value with no hyphen or with an unknown prefix is
	 * ignored without error.
	 */
	protected void parseScope(Node node, ArrayList dsCollections) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseScope: ";

		// If a scope holds several href elements only the last one counts. Each overwrites
		// containerStr, and an invalid one clears a valid one before it.
		String containerStr = null;
		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
				if (nodeName.equals(depthTag))
				{
					// The depth is read by parseFrom
				}
				else if (!nodeName.equals(hrefTag)) 
				{
					throw new DSException(DSException.INVALID_DATA, "Unsupported scope tag: " + nodeName);
				}
				else
				{
					Node valueNode = child.getFirstChild();
					if (valueNode != null) 
					{
						String href = valueNode.getNodeValue();
						// The href may end in a trailing slash.  If so, drop it.
						if( href.endsWith("/") )
						{
							int endIndex = href.length() - 1;
							href = href.substring(0, endIndex);
						}
						// Expect the href string to end in "<classname>-<handle>"
						// Pick out everything from the last slash '/'.
						int beginIndex = href.lastIndexOf('/') + 1;
						int endIndex = href.length();
						containerStr = href.substring(beginIndex, endIndex);
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "containerStr: " + containerStr);
						}
						// Check to see if this is a valid ds handle.  Look for a hyphen.
						int hyphenIndex = containerStr.indexOf('-');
						if (hyphenIndex >= 0) 
						{
							// Check to see if the prefix is a valid classname
							String classStr = containerStr.substring(0, hyphenIndex);
							DSClass[] dsclasses = session.getDSClasses();
							boolean classFound = false;
							for (int i = 0; i < dsclasses.length; i++)
							{
								if (dsclasses[i].getName().equalsIgnoreCase(classStr))
								{
									classFound = true;
									break;
								}
							}
							if (!classFound)
							{
								containerStr = null;
							}
						}
						else 
						{
							containerStr = null;
						}
					}
				}
			}
			child = child.getNextSibling();
		}
			
		if (containerStr == null) 
		{
			return;
		}

		dsCollections.add(new DSHandle(containerStr));
	}

	/**
	 * Parse where block
	 * @param node the where node.
	 * @param query the DSQuery object.
	 */
	protected void parseWhere(Node node, DSQuery query) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseWhere: ";
		
		Node child = node.getFirstChild();
		
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				// Each element child replaces the expression set by the previous one, and a null
				// result is passed to setExpression as it is.
				DSQueryExp exp = parseExpression(child);
				query.setExpression(exp);
			}
			child = child.getNextSibling();
		}

	}

	/**
	 * Parse limit block
	 * @param node the limit node.
	 * @param query the DSQuery object.
	 */
	protected void parseLimit(Node node, DSQuery query) 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseLimit: ";
		
		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
                String sValue = XmlUtils.getFirstValue((Element)child);
				if (nodeName.equals(nresultsTag)) 
				{
                    // A non-numeric nresults sets the limit to Integer.MAX_VALUE; it does not keep
                    // a limit set earlier.
                    int limit = Integer.MAX_VALUE;
                    try
                    {
                        limit = Integer.parseInt(sValue.trim());
                    }
                    catch(NumberFormatException nfe)
                    {
                        // Ignore any errors - just use the default
                    }
					query.setLimit(limit);
				}
                else if (nodeName.equals(pageoffsetTag)) 
                {
                    // A bad pageoffset or pageresults keeps the field's current value, which may
                    // come from an earlier query on this instance.
                    try
                    {
                        _pageOffset = Integer.parseInt(sValue.trim());
                    }
                    catch(NumberFormatException nfe)
                    {
                        // Ignore any errors - just use the default
                    }
                }
                else if (nodeName.equals(pageresultsTag)) 
                {
                    try
                    {
                        _pageResults = Integer.parseInt(sValue.trim());
                    }
                    catch(NumberFormatException nfe)
                    {
                        // Ignore any errors - just use the default
                    }
                }
			}
			child = child.getNextSibling();
		}

		if (_dscLog.isDebugEnabled()) 
		{
			_dscLog.debug(LOG_HEADER + "Limit: " + query.getLimit());
            _dscLog.debug(LOG_HEADER + "Page Offset: " + _pageOffset);
            _dscLog.debug(LOG_HEADER + "Page Result Count: " + _pageResults);
		}
	}

    /**
     * Parse orderby block
     * @param node the orderby node.
     * @param query the DSQuery object.
     */
    protected void parseOrderby(Node node, DSQuery query) 
    {
        String LOG_HEADER = LOG_CLASS_NAME + "parseOrderby: ";

        // Only sortspec elements are read; other children of orderby are ignored without error.
        Node child = node.getFirstChild();
        while( child != null ) 
        {
            if( (child.getNodeType() == Node.ELEMENT_NODE) &&
                sortspecTag.equals(child.getNodeName()) )
            {
                parseSortspec(child, query);
            }
            child = child.getNextSibling();
        }
    }

    /**
     * Parse sortspec block 
     * @param node the sortspec node.
     * @param query the DSQuery object.
     */
    protected void parseSortspec(Node node, DSQuery query)
    {
        String LOG_HEADER = LOG_CLASS_NAME + "parseSortspec: ";

        Node child = node.getFirstChild();
        String propname = null;
        // -1 marks "no order given"; ascending sets 0 and descending 1, and if both appear the
        // later one wins. With no order element the single-argument DSSortSpec constructor is
        // used.
        int order = -1;  // Set a default of -1 which is an invalid value
        while( child != null )
        {
            if( child.getNodeType() == Node.ELEMENT_NODE )
            {
                // Dig out the propname, maybe an order is specified
                String nodeName = child.getNodeName();
                if( propnameTag.equals(nodeName) )
                {
                    String sName = XmlUtils.getFirstValue((Element)child);
                    // The class qualifier is kept, with File turned into Document, so
                    // "File.displayname" becomes "Document.title" and "displayname" becomes
                    // "title".
                    propname = convertToDSQueryPropname(sName, false);
                }
                else if( ascendingTag.equals(nodeName) )
                {
                    order = 0;
                }
                else if( descendingTag.equals(nodeName) )
                {
                    order = 1;
                }
            }
            child = child.getNextSibling();
        }

        // Check to see if a Sort Spec must be added to the query
        if( propname != null )
        {
            DSSortSpec sortspec = null;
            if( order > -1 )
            {
                sortspec = new DSSortSpec(propname, order);
            }
            else
            {
                sortspec = new DSSortSpec(propname);
            }

            query.addSortSpec(sortspec);
            if( _dscLog.isDebugEnabled() )
            {
                _dscLog.debug(LOG_HEADER + "Added sort spec for " + propname);
            }
        }
    }

	/**
	 * Parse an expression block
	 * @param node the node node.
     */
	protected DSQueryExp parseExpression(Node node) throws DSException {
		String LOG_HEADER = LOG_CLASS_NAME + "parseExpression: ";

		DSQueryExp exp = null;

		String nodeName = node.getNodeName();
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Expression Name: " + nodeName);
		}
		// The codes passed below are local to this class. parseLogicalExp takes 1 NOT, 2 AND and 3
		// OR. parseRelExp and createRelExp take 1 EQ, 2 NE, 3 LT, 4 LTE, 5 GT and 6 GTE. Changing
		// a code here means changing the switch that reads it.
		if (nodeName.equals(notTag)) {
			exp = parseLogicalExp(node, 1);
		}
		else if (nodeName.equals(andTag)) {
			exp = parseLogicalExp(node, 2);
		}
		else if (nodeName.equals(orTag)) {
			exp = parseLogicalExp(node, 3);
		}
		else if (nodeName.equals(eqTag)) {
			exp = parseRelExp(node, 1);
		}
		else if (nodeName.equals(neTag)) {
			exp = parseRelExp(node, 2);
		}
		else if (nodeName.equals(ltTag)) {
			exp = parseRelExp(node, 3);
		}
		else if (nodeName.equals(lteTag)) {
			exp = parseRelExp(node, 4);
		}
		else if (nodeName.equals(gtTag)) {
			exp = parseRelExp(node, 5);
		}
		else if (nodeName.equals(gteTag)) {
			exp = parseRelExp(node, 6);
		}
		else if (nodeName.equals(containsTag)) {
			exp = parseContainsExp(node);
		}
		else {
			throw new DSException(DSException.INVALID_DATA, "Unsupported operator: " + nodeName);
		}

		return exp;
	}

	/**
	 * Parse a logical expression block 
	 * @param node the node node.
	 * @param operator the operator type, NOT, AND or OR.
     */
	protected DSQueryExp parseLogicalExp(Node node, int operator) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseLogicalExp: ";

		// Children that parse to null are dropped. A NOT, AND or OR whose operands all came back
		// null therefore returns null to its caller instead of throwing.
		List expList = new ArrayList();
		Node child = node.getFirstChild();

		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();

				DSQueryExp exp = parseExpression(child);
				if (exp != null) 
				{
					expList.add(exp);
				}
			}

			child = child.getNextSibling();
		}
			
		if (expList.size() == 0)
		{
			return null;
		}

		DSLogicalExp exp = null;
		switch (operator) 
		{
            case 1:
                if( _dscLog.isDebugEnabled() )
                {
                    _dscLog.debug(LOG_HEADER + "Adding a NOT expression with [" + expList.size() + "] operands");
                }
                // NOT uses only the first operand; any further children are parsed but ignored.
                exp = DSQuery.not((DSQueryExp)expList.get(0));
                break;

			case 2:
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(LOG_HEADER + "Adding a AND expression with [" + expList.size() + "] operands");
				}
				DSQueryExp[] exps = null;
				
                // An AND expression needs at least two operands, so a single
                // operand is duplicated.
                if( expList.size() == 1 )
                {
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "Faking the second AND operand");
					}
					exps = new DSQueryExp[expList.size() + 1];
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "exps size is now: " + exps.length);
					}
					// Gives {x, x}. Since x AND x equals x, duplicating the single operand meets
					// the two-operand requirement without changing the result.
					exps[1] = exps[0] = (DSQueryExp)expList.get(0);
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "duplicated operand 0 into operand 1");
					}
                }
				else
				{
					exps = (DSQueryExp[])expList.toArray(new DSQueryExp[0]);
				}

                try
                {
                    // If DSQuery.and throws, the error is only logged and null is returned; the OR
                    // branch below has no such catch.
                    exp = DSQuery.and(exps);
                }
                catch(Exception ex)
                {
                    if( _dscLog.isDebugEnabled() )
                    {
                        _dscLog.debug(LOG_HEADER + "ERROR: Unable to create a logical and expression.  Reason: " + ex.getMessage());
                    }
                }
				break;

			case 3:
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(LOG_HEADER + "Adding a OR expression with [" + expList.size() + "] operands");
				}
                DSQueryExp[] orTerms = null;
				
                // An OR expression needs at least two operands, so a single
                // operand is duplicated.
                if(expList.size() == 1) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "Faking the second OR operand");
                    }
                    orTerms = new DSQueryExp[expList.size() + 1];
                    // As with AND, {x, x} has the same result as x alone.
                    orTerms[1] = orTerms[0] = (DSQueryExp)expList.get(0);
                } else
                {
                    orTerms = (DSQueryExp[])expList.toArray(new DSQueryExp[0]);
                }
            
                exp = DSQuery.or(orTerms);
                break;
			
			default:
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(LOG_HEADER + "ERROR: bad Logical operator: " + operator);
				}
  
                throw new DSException(DSException.INVALID_DATA, "Unsupported operator: " + operator);
		}

		if (_dscLog.isDebugEnabled()) {
			if( exp != null )
			{
				_dscLog.debug(LOG_HEADER + "Logical expression: " + exp.toString());
			}
			else
			{
				_dscLog.debug(LOG_HEADER + "Logical expression is null");
			}
		}

		return (DSQueryExp)exp; 
	}

	/**
	 * Parse a relative expression block 
	 * @param node the node node.
	 * @param operator the DocuShare relative operator type.
     */
    protected DSQueryExp parseRelExp(Node node, int operator) throws DSException 
    {
        String LOG_HEADER = LOG_CLASS_NAME + "parseRelExp: ";
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Parsing relative expression, operator: " + operator);
		}
    
        String propname = null;
        String literal = null;

        Node child = node.getFirstChild();
        while (child != null) 
        {
            if (child.getNodeType() == Node.ELEMENT_NODE) 
            {
                String nodeName = child.getNodeName();
                if (nodeName.equals(propTag)) 
                {
                    // PROP must have a node name for the property
                    Node valueNode = child.getFirstChild();
                    if( valueNode != null )
                    {
                        // The property is named by the element name of prop's first child, e.g.
                        // <prop><displayname/></prop> gives "displayname"; its text is not read. A
                        // Document given to parse(Document) must have no whitespace text ahead of
                        // that element, since getFirstChild would then return a text node.
                        propname = valueNode.getNodeName();
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "HttpXml propname: " + propname);
						}
                    }
                }
                else if (nodeName.equals(literalTag)) 
                {
                    // The literal value may be inside a child node
                    Node valueNode = child.getFirstChild();
                    if (valueNode != null) 
                    {
                        // Only the first child node's value is taken. A literal split into several
                        // nodes, such as text followed by a CDATA section, contributes only its
                        // first part.
                        literal = valueNode.getNodeValue();
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Literal: " + literal);
						}
                    }
                }
                else 
                {
                    throw new DSException(DSException.INVALID_DATA, "Unsupported relative expression tag: " + nodeName);
                }
            }
            child = child.getNextSibling();
        }

        // If there's no propname, it's either a simple find or "not find".
        // If there IS a propname, either a find in a specific prop or "not find".

		if( (literal == null) || (literal.length() == 0) )
		{
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "ERROR: Literal data may not be null");
			}
            throw new DSException(DSException.INVALID_DATA, "Request must have literal data");
		}

        Object o = null;

        if( (propname == null) || (propname.length() == 0) )
        {
            // It's a simple search/"not search".
            o = createRelExp(null, literal, operator);
        }
        else
        {
            // Convert all propnames to fully qualified names for query
            ArrayList dsqueryPropnames = null;
            
            // A name with a dot is used as given, after mapping and File to Document, and yields
            // one term. An unqualified name is looked up across all classes and may yield several.
            if( propname.indexOf(".") > -1 )
            {
                // The propname is fully qualified, no conversion needed
                dsqueryPropnames = new ArrayList();
                dsqueryPropnames.add(convertToDSQueryPropname(propname, false));
            }
            else
            {
                dsqueryPropnames = convertToDSQueryPropnames(propname);
            }

            if( dsqueryPropnames.size() == 1 )
            {
                // There is a one-to-one conversion between the OMA-DASL property
                // and the best matching Docushare property.  Create one relative
                // expresssion.
                String dsqueryPropname = (String)dsqueryPropnames.get(0);
                // An entitytype of File is searched as Document, in line with the File to Document
                // rule applied to class qualifiers.
                if( ("File".equalsIgnoreCase(literal)) && "classname".equals(dsqueryPropname) )
                {
                    // Must convert from a File literal to Document literal
                    literal = "Document";
                }

                o = createRelExp(dsqueryPropname, literal, operator);
            }
            else
            {
                // The OMA-DASL property maps to multiple Docushare properties,
                // create a set of OR realtive expressions.
                int index = 0;
                Iterator iter = dsqueryPropnames.iterator();
                // Here the list holds at least two names. Example: a name declared by classes A
                // and B gives "A.x op literal" OR "B.x op literal", so a match in either class
                // satisfies the term.
                DSQueryExp[] orTerms = new DSQueryExp[dsqueryPropnames.size()];
                while( iter.hasNext() )
                {
                    String dsqueryPropname = (String)iter.next();
                    if( "File".equalsIgnoreCase(literal) && "classname".equals(dsqueryPropname) )
                    {
                        // Must convert from a File literal to Document literal
                        literal = "Document";
                    }

                    orTerms[index++] = createRelExp(dsqueryPropname, literal, operator);
                }

                if( orTerms.length > 0 )
                {
                    o = DSQuery.or(orTerms);
                }
                else
                {
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "WARNING: No Query expression was creating");
					}
                }    
            }
        }

        return (DSQueryExp)o;
    }

    /**
     * Internal helper method for creating the DS relative expression
     * @param dsqueryPropname String the docushare property name
     * @param literal String the literal value
     * @param operator int the relative operator
     * @return DSQueryExp the new query expression
     * @throws DSException
     */
    private final DSQueryExp createRelExp(String dsqueryPropname, String literal, int operator) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "createRelExp: ";
        Object o = null;

		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Operator: " + operator);
		}

        // Without a property only EQ and NE are possible, as a stem search and its negation; other
        // operators throw INVALID_OPERATION.
        if( dsqueryPropname == null )
        {
            // Without a property only a stem search or its negation is possible
            String sStem = literal;
            switch( operator )
            {
                case 1:
                {
                    o = DSQuery.stem(sStem);
                    break;
                }

                case 2:
                {
                    DSQueryExp temp = DSQuery.stem(sStem);
                    o = DSQuery.not(temp);
                    break;
                }

                default:
                {
                    throw new DSException(DSException.INVALID_OPERATION, "Operation must be EQ or NE when no propname is provided");
                }
            }
        }
        else
        {
            // The descriptor is found by short name in the first class that declares it, so the
            // type comes from that class even when the name is qualified with another. A property
            // no class declares is treated as STRING.
            DSPropDesc propDesc = getPropDescFromPropname(dsqueryPropname);

            int type = DSPropTypes.STRING;
            if (propDesc != null){
                type = propDesc.getType();
                
            }
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Property: " + dsqueryPropname + ", Type: " + type);
            }

            // If this is a menu property, check the literal as a valid text value
            if( type == DSPropTypes.MENU )
            {
                // Check if the literal exists as a menu val
                literal = (String)WebdavUtils.convertValueToDs(propDesc, literal);
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Menu literal: " + literal);
                }
            }

            Date date = null;
            if( type == DSPropTypes.DATE )
            {
                try
                {
                    // A literal containing "T" and ending in "Z" is read as ISO 8601 in GMT, e.g.
                    // "2004-03-15T10:20:30Z". Anything else is tried as RFC 1123, e.g. "Mon, 15
                    // Mar 2004 10:20:30 GMT". If either throws, the string is rebuilt with
                    // parseDate and parsed again as ISO 8601, and a failure there propagates.
                    if( (literal.indexOf("T") > -1) && (literal.endsWith("Z")) )
                    {
                        date = iso8601ToDate(literal);
                    }
                    else
                    {
                        date = rfc1123ToDate(literal);
                    }
                }
                catch(Exception ex)
                {
                    date = iso8601ToDate(parseDate(literal));
                }
            }

			// Convert the literal to the property's value type
			
            int iLiteral = 0;
            // Each literal is converted only when the property has that type. A malformed number
            // throws NumberFormatException, which is not a DSException and is not caught here.
            if (type == DSPropTypes.INTEGER)
            {
                iLiteral = new Integer(literal).intValue();
            }
            float fLiteral = 0;
            if (type == DSPropTypes.FLOAT)
            {
                fLiteral = new Float(literal).floatValue();
            }
			boolean bLiteral = false;
			if (type == DSPropTypes.BOOLEAN)
			{
				// Any text other than "true", ignoring case, gives false; this conversion never
				// fails.
				bLiteral = new Boolean(literal).booleanValue();
			}

			BigDecimal bigDecimalValue = new BigDecimal(0);
			if (type == DSPropTypes.BIGDECIMAL)
			{
				bigDecimalValue = new BigDecimal(literal);
			}

			long longValue = 0;
			if (type == DSPropTypes.LONG)
			{
				longValue = new Long(literal).longValue();
			}


            switch( operator )
            {
                case 1:
                {
                    switch( type )
                    {
                        case DSPropTypes.INTEGER:
                        {
                            o = DSQuery.eq(dsqueryPropname, iLiteral);
                            break;
                        }

                       	case DSPropTypes.FLOAT:
					 	{
							o = DSQuery.eq(dsqueryPropname, fLiteral);
							break;
						}

					   case DSPropTypes.BOOLEAN:
					   {
						   o = DSQuery.eq(dsqueryPropname, bLiteral);
						   break;
					   }
                            
                       	case DSPropTypes.DATE:
                       	{
                           	o = DSQuery.eq(dsqueryPropname, date, 1);
                           	break;
                       	}

						// Strings and menus are compared with matches rather than eq, and NE
						// negates the same matches. LT, LTE, GT and GTE have no string case and
						// throw INVALID_DATA for such properties.
						case DSPropTypes.STRING:
                        case DSPropTypes.MENU:
                        {
                            o = DSQuery.matches(dsqueryPropname, literal);
                            break;
                        }
                        
                        
						case DSPropTypes.BIGDECIMAL:
						{
							o = DSQuery.eq(dsqueryPropname,bigDecimalValue);
							break;
						}
								
						case DSPropTypes.LONG:
						{
							o = DSQuery.eq(dsqueryPropname,longValue);
							break;
						}
						
                        default:
                        {
                            _dscLog.debug(LOG_HEADER + "Exception: Unsupported type for EQ operator: " + type);
                            throw new DSException(DSException.INVALID_DATA, "Unsupported type for EQ operator: " + type);
                        }
                    }   // end case type switch for EQ

                    break;
                }

                case 2: 
                {
                    switch( type )
                    {
                        case DSPropTypes.INTEGER:
                        {
                            o = DSQuery.ne(dsqueryPropname, iLiteral);
                            break;
                        }

                       	case DSPropTypes.FLOAT:
					 	{
							o = DSQuery.ne(dsqueryPropname, fLiteral);
							break;
						}

					   case DSPropTypes.BOOLEAN:
					   {
						   o = DSQuery.ne(dsqueryPropname, bLiteral);
						   break;
					   }
                            
                       	case DSPropTypes.DATE:
                       	{
                           	o = DSQuery.ne(dsqueryPropname, date, 1);
                           	break;
                       	}
                            
                        case DSPropTypes.STRING:
                        case DSPropTypes.MENU:
                        {
                            o = DSQuery.not(DSQuery.matches(dsqueryPropname, literal));
                            break;
                        }
              
                        
						case DSPropTypes.BIGDECIMAL:
						{
							o = DSQuery.ne(dsqueryPropname,bigDecimalValue);
							break;
						}
								
						case DSPropTypes.LONG:
						{
							o = DSQuery.ne(dsqueryPropname,longValue);
							break;
						}
						
                        default:
                        {
                            _dscLog.debug(LOG_HEADER + "Exception: Unsupported type for NE operator: " + type);
                            throw new DSException(DSException.INVALID_DATA, "Unsupported type for NE operator: " + type);
                        }
                    }   // end case type switch for NE

                    break;
                }

                case 3:
                {
                    switch( type )
                    {
                        case DSPropTypes.INTEGER:
                        {
                            o = DSQuery.lt(dsqueryPropname, iLiteral);
                            break;
                        }
                            
                       	case DSPropTypes.FLOAT:
                       	{
                           	o = DSQuery.lt(dsqueryPropname, fLiteral);
                           	break;
                       	}
                        
                        case DSPropTypes.DATE:
                        {
							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug(LOG_HEADER + "Getting dsquery LTE date expression");
							}
                        	o = DSQuery.lt(dsqueryPropname, date, 1);
                        	break;
                        }
                                        	
						case DSPropTypes.BIGDECIMAL:
						{
							o = DSQuery.lt(dsqueryPropname,bigDecimalValue);
							break;
						}
								
						case DSPropTypes.LONG:
						{
							o = DSQuery.lt(dsqueryPropname,longValue);
							break;
						}

                        default:
                        {
                            _dscLog.debug(LOG_HEADER + "Exception: Unsupported type for LT operator: " + type);
                            throw new DSException(DSException.INVALID_DATA, "Unsupported type for LT operator: " + type);
                        }
                    }   // end case type switch for LT

                    break;
                }

                case 4:
                {
                    switch( type )
                    {
                        case DSPropTypes.INTEGER:
                        {
                            o = DSQuery.le(dsqueryPropname, iLiteral);
                            break;
                        }
                            
                       	case DSPropTypes.FLOAT:
                       	{
                           	o = DSQuery.le(dsqueryPropname, fLiteral);
                           	break;
                       	}
                        
                        case DSPropTypes.DATE:
                        {
                        	o = DSQuery.le(dsqueryPropname, date, 1);
                        	break;
                        }
                        
						case DSPropTypes.BIGDECIMAL:
						{
							o = DSQuery.le(dsqueryPropname,bigDecimalValue);
							break;
						}
								
						case DSPropTypes.LONG:
						{
							o = DSQuery.le(dsqueryPropname,longValue);
							break;
						}

                        default:
                        {
                            _dscLog.debug(LOG_HEADER + "Exception: Unsupported type for LE operator: " + type);
                            throw new DSException(DSException.INVALID_DATA, "Unsupported type for LE operator: " + type);
                        }
                    }   // end case type switch for LE

                    break;
                }

                case 5: 
                {
                    switch( type )
                    {
                        case DSPropTypes.INTEGER:
                        {
                            o = DSQuery.gt(dsqueryPropname, iLiteral);
                            break;
                        }
                            
                       	case DSPropTypes.FLOAT:
                       	{
                           	o = DSQuery.gt(dsqueryPropname, fLiteral);
                           	break;
                       	}
                        
                        case DSPropTypes.DATE:
                        {
                        	o = DSQuery.gt(dsqueryPropname, date, 1);
                        	break;
                        }
			
						case DSPropTypes.BIGDECIMAL:
						{
							o = DSQuery.gt(dsqueryPropname,bigDecimalValue);
							break;
						}
										
						case DSPropTypes.LONG:
						{
							o = DSQuery.gt(dsqueryPropname,longValue);
							break;
						}
						
                        default:
                        {
                            _dscLog.debug(LOG_HEADER + "Exception: Unsupported type for GT operator: " + type);
                            throw new DSException(DSException.INVALID_DATA, "Unsupported type for GT operator: " + type);
                        }
                    }   // end case type switch for GT

                    break;
                }

                case 6:
                {
                    switch( type )
                    {
                        case DSPropTypes.INTEGER:
                        {
                            o = DSQuery.ge(dsqueryPropname, iLiteral);
                            break;
                        }
                            
                       	case DSPropTypes.FLOAT:
                       	{
                           	o = DSQuery.ge(dsqueryPropname, fLiteral);
                           	break;
                       	}
                        
                        case DSPropTypes.DATE:
                        {
							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug(LOG_HEADER + "Getting dsquery GTE date expression");
							}
                            o = DSQuery.ge(dsqueryPropname, date, 1);
                            break;
                        }
			
						case DSPropTypes.BIGDECIMAL:
						{
							o = DSQuery.ge(dsqueryPropname,bigDecimalValue);
							break;
						}
										
						case DSPropTypes.LONG:
						{
							o = DSQuery.ge(dsqueryPropname,longValue);
							break;
						}

                        default:
                        {
                            _dscLog.debug(LOG_HEADER + "Exception: Unsupported type for GE operator: " + type);
                            throw new DSException(DSException.INVALID_DATA, "Unsupported type for GE operator: " + type);
                        }
                    }   // end case type switch for GE

                    break;
                }

                // An operator code outside 1 to 6 falls through and null is returned.
                default:
                    break;
            }   // end case switch
        }

        return (DSQueryExp)o;
    }

	/**
	 * Builds a CONTAINS query. Without a prop it is DSQuery.contains(literal) over everything.
	 * With a prop, string and menu properties use DSQuery.contains, type 11 (text, per isTextProp)
	 * uses DSQuery.in, and any other type throws INVALID_OPERATION.
	 */
	private DSQueryExp parseContainsExp(Node node) throws DSException
	{
		String LOG_HEADER = LOG_CLASS_NAME + "parseContainsExp: ";

		String propname = null;
		String literal = null;

		// A contains must have prop and literal subelements

		Node child = node.getFirstChild();
		while (child != null) 
		{
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String nodeName = child.getNodeName();
				if (nodeName.equals(propTag)) 
				{
					Node valueNode = child.getFirstChild();
					if (valueNode != null) {

                        propname = valueNode.getNodeName();
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Propname: " + propname);
						}
					}
				}
				else if (nodeName.equals(literalTag)) {
					// The literal value may be inside a child node
					Node valueNode = child.getFirstChild();
					if (valueNode != null) {
						literal = valueNode.getNodeValue();
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Literal: " + literal);
						}
					}
				}
				else {
					throw new DSException(DSException.INVALID_DATA, "Unsupported contains tag: " + nodeName);
				}
			}
			child = child.getNextSibling();
		}

		// Make sure we have the elements we need
		if( (literal == null) || (literal.length() == 0) )
		{
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "ERROR: Literal data may not be null");
			}
            throw new DSException(DSException.INVALID_DATA, "Request must have literal data");
		}

        if( (propname == null) || (propname.length() == 0) )
        {
            // No prop available, return a contains query with only the literal.
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "INFO: No propname, returning DSQuery with literal only");
			}
            return DSQuery.contains(literal);
        }
        else
        {
            // Convert all propnames to fully qualified names for query processing
            Object o = null;
            ArrayList dsqueryPropnames = null;

            if( propname.indexOf(".") > -1 )
            {
                // The propname is fully qualified, no need to convert
                dsqueryPropnames = new ArrayList();
                dsqueryPropnames.add(convertToDSQueryPropname(propname, false));
            }
            else
            {
                dsqueryPropnames = convertToDSQueryPropnames(propname);
            }
            if( dsqueryPropnames.size() == 1 )
            {
                // Create a contains expression for for the one propname
                DSPropDesc propDesc = getPropDescFromPropname(propname);
            	int type = 10;
            	if (propDesc != null)
            	{
            		type = propDesc.getType();
            	}
				
		
            	if (_dscLog.isDebugEnabled()) {
            		_dscLog.debug(LOG_HEADER + "DSQuery Propname: " + (String)dsqueryPropnames.get(0) + ", type: " + type);
				}

            	if ((DSPropTypes.isValidStringType(type)) || (DSPropTypes.MENU == type))
            	{
            		if (_dscLog.isDebugEnabled()) {
            			_dscLog.debug(LOG_HEADER + "Adding CONTAINS expression for a string or menu type");
            		}
            			
            		// If this is a menu property, check the literal as a valid text value
					if( 20 == type )
					{
						// Check if the literal exists as a menu val
						literal = (String)WebdavUtils.convertValueToDs(propDesc, literal);
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Menu literal: " + literal);
						}
					}

                    // If the prop is the classname prop and the literal is
                    // "File", convert the literal to "Document".
                    String prop = (String)dsqueryPropnames.get(0);
                    if( ("File".equalsIgnoreCase(literal)) && 
                        "classname".equals(prop) )
                    {
                    	literal = "Document";
                    }

		            o = DSQuery.contains(prop, literal);
				}
            	else if ( 11 == type )
            	{
        			if (_dscLog.isDebugEnabled()) {
        				_dscLog.debug(LOG_HEADER + "Adding IN expression for a text type");
        			}

                    o = DSQuery.in((String)dsqueryPropnames.get(0), literal);
                }
            	else
            	{
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "ERROR: type not supported for a contains expression");
					}
            		
                    throw new DSException(DSException.INVALID_OPERATION, "Can not use contains of type: " + type);
                }
            }
            else
            {
                // There is one OMA-DASL property, multiple DocuShare properties,
                // create and OR query
                int index = 0;
                Iterator iter = dsqueryPropnames.iterator();
                DSQueryExp[] orTerms = new DSQueryExp[dsqueryPropnames.size()];

                while( iter.hasNext() )
                {
                    String dsqueryPropname = (String)iter.next();

					// The type is checked for each qualified name. One property of an unsupported
					// type makes the whole contains throw rather than being left out of the OR.
					int type = getTypeFromPropname(dsqueryPropname);
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "DSQuery Propname: " + dsqueryPropname + ", type: " + type);
					}

					if ((DSPropTypes.isValidStringType(type)) || (DSPropTypes.MENU == type))
                	{
						if (_dscLog.isDebugEnabled()) {
                			_dscLog.debug(LOG_HEADER + "Adding CONTAINS expression for a string type");
                		}

                        // If the prop is the classname prop and the literal is
                        // "File", convert the literal to "Document".
                        if( ("File".equalsIgnoreCase(literal)) && "classname".equals(dsqueryPropname) )
                        {
                            literal = "Document";
                        }

                        orTerms[index++] = DSQuery.contains(dsqueryPropname, literal);
                	}
					else if ( 11 == type )
            		{
                		if (_dscLog.isDebugEnabled()) {
        					_dscLog.debug(LOG_HEADER + "Adding IN expression for a text type");
                		}

                        orTerms[index++] = DSQuery.in(dsqueryPropname, literal);
            		}
            		else
            		{
            			if (_dscLog.isDebugEnabled()) {
            				_dscLog.debug(LOG_HEADER + "ERROR: type not supported for a contains expression");
            			}
            		
            			throw new DSException(DSException.INVALID_OPERATION, "Can not use contains of type: " + type);
            		}
                }
            
                if( orTerms.length > 0 )
                {
                    o = DSQuery.or(orTerms);
                }
                else
                {
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(LOG_HEADER + "WARNING: No Query expression was creating");
					}
                }    
            }

            return (DSQueryExp)o;
        }
	}
	
    /**
     * Internal helper method to convert the OMA-DASL propname to DocuShare propnames.
     * In most cases, it's a one-to-one relationship and a single DSQuery property
     * name is used.  But in the case of a contains (IndexSearch), there may be
     * multiple searchable properties in a given class.
     * @param propname String the OMA DASL propname
     * @return ArrayList the equivalent fully qualified DocuShare propnames
     * @throws DSException
     */
    private final ArrayList convertToDSQueryPropnames(String propname) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "convertToDSQueryPropnames: ";

        // Example: "displayname" maps to "title" and always gives ["Object.title"], as do the
        // other Object properties below. Any other name gives one "<class>.<name>" per class that
        // declares it, in getDSClasses order, e.g. ["A.size", "B.size"]. When no class declares
        // it, the bare short name is returned, so the list is never empty. A DSException from
        // getDSClasses propagates.
        StringBuffer st = new StringBuffer();
        ArrayList propNames = new ArrayList();

		// Convert to the short DocuShare propname
		String dspropname = convertToDSQueryPropname(propname, true);
        if( "title".equals(dspropname) )
        {
            // This property is qualified with the Object class
            st.append("Object");
            st.append(".");
            st.append("title");
            propNames.add(st.toString());
        }
        else if( "summary".equals(dspropname) )
        {
            // This property is qualified with the Object class
            st.append("Object");
            st.append(".");
            st.append("summary");
            propNames.add(st.toString());
        }
        else if( "description".equals(dspropname) )
        {
            // This property is qualified with the Object class
            st.append("Object");
            st.append(".");
            st.append("description");
            propNames.add(st.toString());
        }
        else if( "keywords".equals(dspropname) )
        {
            // This property is qualified with the Object class
            st.append("Object");
            st.append(".");
            st.append("keywords");
            propNames.add(st.toString());
        }
        else if( "create_date".equals(dspropname) )
        {
            // This property is qualified with the Object class
            st.append("Object");
            st.append(".");
            st.append("create_date");
            propNames.add(st.toString());
        }
        else if( "modified_date".equals(dspropname) )
        {
            // This property is qualified with the Object class
            st.append("Object");
            st.append(".");
            st.append("modified_date");
            propNames.add(st.toString());
        }
        else
        {
            // Enumerate all classses and add each class that has the property
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "Looking up class for the DS Propname: " + dspropname);
			}
            DSClass[] dsclasses = session.getDSClasses();
            for (int c = 0; c < dsclasses.length; c++)
            {
                DSClass dsclass = dsclasses[c];
                // Check for the property in this class.
                DSPropDesc[] propdescs = dsclass.getPropDescs();
                for (int p = 0; p < propdescs.length; p++)
                {
                    if (propdescs[p].getName().equals(dspropname))
                    {
                        // Found the property among these proeprties
                        st.append(dsclass.getName());
                        st.append(".");
                        st.append(dspropname);
						if (_dscLog.isDebugEnabled()) {
							_dscLog.debug(LOG_HEADER + "Adding fully qualified propname to list: " + st.toString());
						}
                        propNames.add(st.toString());
                        break;
                    }
                }

                // A fresh buffer per class keeps qualified names from running together, as in
                // "A.sizeB.size".
                st = new StringBuffer();
            }
        }
        
		if( propNames.size() == 0 )
		{
			// Add what we have for a propname
			propNames.add(dspropname);
		}

        return propNames;
    }

    /**
     * Internal helper method to convert the OMA-DASL propname to DocuShare propname.
     * This method only maps well-known names, it doesn't look the property up
     * in the DocuShare classes.
     * If you need to do a detailed search on the property, call the method
     * convertToDSQueryPropnames.
     * @param propname String the OMA DASL propname
     * @param returnShortOnly boolean true to drop the class qualifier
     * @return String the equivalent DocuShare propname
     */
    private final String convertToDSQueryPropname(String propname, boolean returnShortOnly)
    {
        // Example: "File.displayname" gives "Document.title", or "title" when returnShortOnly is
        // true. "creationdate" gives "create_date" either way, since an unqualified name is never
        // qualified here. The split is at the first dot, so in "a.b.c" the property part is "b.c"
        // and is left unmapped. Unknown names pass through unchanged.
        String shortPropname = propname;
        int dotIndex = propname.indexOf(".");
        if( dotIndex > -1 )
        {
            // A fully qualified name has been passed
            shortPropname = propname.substring(dotIndex + 1);
        }

		// Map the WebDAV property names to DocuShare property names
		if( "displayname".equals(shortPropname) )
		{
			shortPropname = "title";
		}
		else if( "document".equals(shortPropname) )
		{
			shortPropname = "original_file_name";
		}
		else if( "creationdate".equals(shortPropname) )
		{
			shortPropname = "create_date";
		}
		else if( "getlastmodified".equals(shortPropname) )
		{
			shortPropname = "modified_date";
		}
		else if( "entityowner".equals(shortPropname) )
		{
            shortPropname = "owner";
		}
		else if( "getcontenttype".equals(shortPropname) )
		{
			shortPropname = "content_type";
		}
	    else if( "entitytype".equals(shortPropname) )
        {
            shortPropname = "classname";
        }
	    else if( "lockdiscovery".equals(shortPropname) || "locked_by".equals(shortPropname) )
        {
            shortPropname = "lockedBy";
        }
	    else if( "modified_by".equals(shortPropname) )
        {
            shortPropname = "modifiedBy";
        }
        
        if( (returnShortOnly == false) &&
            (dotIndex > -1) )
        {
        	// Check to see if the classname is set to "File".  If so,
            // then change it to "Document".
            String classname = propname.substring(0, dotIndex);
            // The comparison ignores case, so "file.x" and "FILE.x" also become "Document.x".
            if( classname.equalsIgnoreCase("File") )
            {
                classname = "Document";
            }

            StringBuffer st = new StringBuffer();
            st.append(classname);
            st.append(".");
            st.append(shortPropname);
            return st.toString();
        }
        else
        {
            return shortPropname;
        }
    }

	/**
	 * If the conversion from RFC1123 to ISO8601 date format fails, parse the
	 * date stamp into the preferred format: yyyy-mm-ddThh:mm:ssZ.
	 * @param literal String the date string in RFC822, not RFC1123 format.
	 * @return String YYYY-MM-DDTHH:MM:ssZ
	 */
	private String parseDate(String literal)
	{
		// Example: for "Mon 15 Mar 2004 10:20:30 JST" the text between the first and last space is
		// "15 Mar 2004 10:20:30", which gives "2004-3-15T10:20:30Z". The zone is dropped and the
		// time is then read as GMT. The month is not zero-padded; SimpleDateFormat accepts this
		// when parsing because the fields are separated by '-'.
		int start = literal.indexOf(" ") + 1;
		int end = literal.lastIndexOf(" ");
		String date = literal.substring(start, end).trim();

        StringTokenizer st = new StringTokenizer(date, " ");
        String day = st.nextToken().trim();
		// A month missing from monthMap, such as lowercase "mar", puts "null" into the result, so
		// the following ISO parse fails with DSException. Fewer than four tokens make nextToken
		// throw NoSuchElementException.
		String mon = (String)monthMap.get(st.nextToken().trim());
        String year = st.nextToken().trim();
        String time = st.nextToken().trim();

        StringBuffer sb = new StringBuffer();
        sb.append(year);
        sb.append('-');
        sb.append(mon);
        sb.append('-');
        sb.append(day);
        sb.append("T");
        sb.append(time);
        sb.append('Z');

		return sb.toString();
	}

    /**
     * Helper method to get the DSPropType of the given OMA DASL propname.
     * @param propname String the OMA DASL propname
     * @return int the DSPropType value
     */
    private final int getTypeFromPropname(String propname)
    {
        int type = 10;

        DSPropDesc propDesc = getPropDescFromPropname(propname);

        if (propDesc != null)
        {
            type = propDesc.getType();
        }

        return type;
    }

    /**
     * Looks up the property descriptor of the named property in the DocuShare classes.
     * @param propname String the propname
     * @return DSPropDesc the first matching descriptor, or null if none is found
     */
    private final DSPropDesc getPropDescFromPropname(String propname)
    {
        DSPropDesc propDesc = null;
        // Matching is by short name, ignoring any class qualifier, and the first class in
        // getDSClasses order that declares the name wins. A DSException while reading the classes
        // is swallowed and null is returned, which callers treat as the string type.
        String dspropname = convertToDSQueryPropname(propname, true);
		try
		{
			DSClass[] cs = session.getDSClasses();
			for (int i = 0; i < cs.length; i++)
			{
				DSPropDesc[] props = cs[i].getPropDescs();
				for (int j = 0; j < props.length; j++)
				{
					if (props[j].getName().equals(dspropname))
					{
                        return props[j];
					}
                }
			}
		}
		catch (DSException e)
		{
		}
		
       	return propDesc;
	}

    /**
     * Checks whether the named property is of DS type date.
     * @param propname String the OMA DASL propname
     * @return true if the property is a date type, false otherwise
     */
    private final boolean isDateProp(String propname)
    {
        return (getTypeFromPropname(propname) == 4);
    }

    /**
     * Checks whether the named property is of DS type integer.
     * @param propname String the OMA DASL propname
     * @return true if the property is a integer type, false otherwise
     */
    private final boolean isIntProp(String propname)
    {
        return (getTypeFromPropname(propname) == 1);
    }

    /**
     * Checks whether the named property is of DS type string.
     * @param propname String the OMA DASL propname
     * @return true if the property is a string type, false otherwise
     */
    private final boolean isStringProp(String propname)
    {
        return (getTypeFromPropname(propname) == 10);
    }

    /**
     * Checks whether the named property is of DS type text.
     * @param propname String the OMA DASL propname
     * @return true if the property is a text type, false otherwise
     */
    private final boolean isTextProp(String propname)
    {
        return (getTypeFromPropname(propname) == 11);
    }

	/**
	 * Convert ISO-8601 datetime to java.util.Date
	 * @param s ISO-8601 datetime string
	 * @return Date object
	 * @exception DSException
	 */
	protected Date iso8601ToDate(String s) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "iso8601ToDate: ";
		
		Date date = null;
		try {
			// A new SimpleDateFormat is made per call because instances are not safe to share
			// between threads. The pattern treats the trailing 'Z' only as a literal, so without
			// the GMT zone the time would be read in the JVM's default zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat(iso8601Format);
			// Make sure the format parses things as GMT
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "date string: " + s);
			}
			date = dateFormat.parse(s);
		}
		catch (ParseException e) {
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "ERROR: Not an ISO8601 date");
			}
			throw new DSException(DSException.INVALID_DATA, "Invalid date format");
		}

		return date;
	}
			
	/**
	 * Convert RFC 1123 datetime to java.util.Date
	 * @param s RFC 1123 datetime string
	 * @return Date object
	 * @exception DSException
	 */
	protected Date rfc1123ToDate(String s) throws DSException 
	{
		String LOG_HEADER = LOG_CLASS_NAME + "rfc1123ToDate: ";
		
		Date date = null;
		try {
			// Locale.US lets English day and month names parse whatever the default locale is; zzz
			// reads the zone from the string, e.g. "GMT".
			SimpleDateFormat dateFormat = new SimpleDateFormat(rfc1123_US_Format, Locale.US);
			date = dateFormat.parse(s);
		}
		catch (ParseException e) {
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(LOG_HEADER + "ERROR: Not an RFC1123 date");
			}
			throw new DSException(DSException.INVALID_DATA, "Invalid date format");
		}

		return date;
	}

    /**
     * Returns null for a null node or name, for a node without attributes and for an absent
     * attribute.
     */
    protected String getAttributeValue(Node node, String attrName)
    {
        if( (node == null) || (attrName == null) )
        {
            return null;
        }

        // If there's a match, return the attribute value
        NamedNodeMap namedNodeMap = node.getAttributes();
        if( (namedNodeMap != null) && (namedNodeMap.getLength() != 0) )
        {
            Node attrNode = namedNodeMap.getNamedItem(attrName);
            if( attrNode != null )
            {
                return attrNode.getNodeValue();
            }
        }

        return null;
    }

	/**
	 * For testing from the command line.
	 * @param args the command-line arguments.
	 */
	public static void main(String[] args) throws Exception
	{
		String filename = null;

		if (args.length != 1)
		{
			System.out.println("Usage:\n   com.cymelia.docushare.query.DSQueryParser FILENAME");
			return;
		}

		filename = args[0];

		// The parser gets no session here, so only queries whose steps never read the class list
		// can run through it.
		HttpXmlQueryParser p = new HttpXmlQueryParser(null);

		StringWriter stringWriter = new StringWriter();
		Writer writer = new BufferedWriter(stringWriter); 
		Reader reader = new BufferedReader(new FileReader(filename));

		int i;
		while ((i = reader.read()) != -1)
		{
			writer.write(i);
		}
		writer.flush();
		
		DSQuery dsquery = p.parse(stringWriter.toString()); 
		
		System.out.println("Parsed DSQuery: \n" + dsquery);
	}

	/**
	 * Makes validation strict: warnings, recoverable errors and fatal errors all become a
	 * SAXException carrying the line number. No string query that breaks the inline DTD reaches
	 * parseDocument.
	 */
	private static class CustomErrorHandler implements ErrorHandler {
		CustomErrorHandler() {}
	
		private String getParseExceptionInfo(SAXParseException spe) {
			return " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
		
		}
	
		public void warning(SAXParseException spe) throws SAXException {
			String message = "Query Parsing Warning: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}

		public void error(SAXParseException spe) throws SAXException {
			String message = "Query Parsing Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}

		public void fatalError(SAXParseException spe) throws SAXException {
			String message = "Query Parsing Fatal Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
	}

}
