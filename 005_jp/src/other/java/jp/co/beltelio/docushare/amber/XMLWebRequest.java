package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.object.Restful;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class encapsulates a DSWebRequest rooted at an XML document, and is
 * derived from WebRequest so it can be passed where a WebRequest is expected.
 *
 */
public class XMLWebRequest extends WebRequest {

    /**
     * This is the core DocuShare XML Namespace for handles.
     */
    private final static String DOCUSHARE_HANDLE_NAMESPACE =
            "http://www.cymelia.com/2006/dsbu/docushare/";

    /** The document */
    private Document document = null;

    /** The parameter map */
    private Map      params;

    /** Name of the parent parameter */
    public static final String PARENT = "parent";

    /**
     * Constructor.
     * <P>
     * Initializes the request and parses the XML document from the
     * request body.
     *
     * @param servletContext
     * @param sessionId
     * @param dssession
     * @param request
     * @param response
     * @param commandName
     * @param args
     * @param queryString
     * @param vdfManager
     * @param locale
     *
     * @throws DSException
     * @throws DSWebException
     */
    public XMLWebRequest(ServletContext servletContext,
                         String sessionId,
                         DSSession dssession,
                         HttpServletRequest request,
                         HttpServletResponse response,
                         final String commandName,
                         final String[] args,
                         final String queryString,
                         VDFManager vdfManager,
                         Locale locale) throws DSException, DSWebException {
        // The request body is read in initDocument after init, so getHttpRequest returns this
        // request by then.
        super();

        // Bind the super class to the session data objects sent in on the request.
        init(servletContext,
                  sessionId,
                  dssession,
                  request,
                  response,
                  commandName,
                  args,
                  queryString,
                  vdfManager,
                  locale);

        // Create XML document
        initDocument();
    }

    /**
     * Constructor.
     * <P>
     * Creates a request from a parent request and the passed XML document.<BR>
     * resetDocument is called to bind the passed XML document
     * as well as the argument set.
     *
     * @param parentWebRequest
     * @param document
     * @param mediaType
     * @param resource
     *
     * @throws DSException
     * @throws DSWebException
     */
    public XMLWebRequest(WebRequest parentWebRequest,
                         Document document,
                         String mediaType,
                         String resource) throws DSException, DSWebException {
        super(parentWebRequest);
        // The parent's request body is not parsed again; the given document and resource replace
        // it.
        resetDocument(document,
                mediaType,
                resource);
    }

    /**
     * Gets a menu property value from the XML parameters, decoding
     * the &lt;, &gt; and &amp; entities.
     *
     * @param propDesc propDesc
     * @param param param
     *
     * @return Object Object
     *
     * @throws DSWebException DSWebException
     */
    protected Object getMenuParameter (DSPropDesc propDesc, String param)
            throws DSWebException {
        String name = propDesc.getName();

        if (param != null) {
            // The parameter name is the property name with the suffix appended, for example
            // "keywords" and "2" give "keywords2".
            name += param;
        }

        String v = getParameter(name);

        if (v == null) {
            return null;
        }

        // A multivalued property may come as several values
        // or as a single string holding all the items.
        if (propDesc.isMultiValued()) {
            String menu[] = getParameterValues(name);

            // Several values are decoded one by one; a single value is parsed as a menu-items
            // string instead, and is not decoded.
            if (menu.length > 1) {
                for (int i = 0; i < menu.length; i++) {
                    menu[i] = decodeEntities(menu[i]);
                }
                return menu;
            } else {
                // a single value, which may hold
                // several menu items in one string.
                return DSMenuPropDesc.parseMenuItemsString(menu[0]);
            }
        } else {
            // for single value, just return the string, need to 
            // convert the entities
            return decodeEntities(v);
        }
    }

    /**
     * Decodes the &lt;, &gt; and &amp; entities.
     *
     * @param v
     * @return the decoded string
     */
    private String decodeEntities(String v) {
        // A value with no "&" holds no entities and is returned unchanged.
        if (v.indexOf("&") == -1) {
            return v;
        }
        Pattern p2 = Pattern.compile("\\&lt;" );
        Pattern p4 = Pattern.compile("\\&gt;");
        Pattern p3 = Pattern.compile("\\&amp;");
        v = p2.matcher(v).replaceAll("<");
        v = p4.matcher(v).replaceAll(">");
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        v = p3.matcher(v).replaceAll("&");
        return v;
    }

    /**
     * Fetch the token which appears as an attribute of the root element,
     * or else as a parameter.
     *
     * @return long The transaction token.
     */
    public long getTransactionToken() {
        // The root element attribute is used before a parameter of the same name.
        return parseTransactionToken(getAttributeOrParameter("tran_token"));
    }

    /**
     * Get inherit value.
     *
     * @return
     */
    public String getInherit() {
        return getAttributeOrParameter("inherit");
    }

    /**
     * Utility to get a value either from the root element, or from
     * a parameter.
     *
     * @param attrName
     * @return
     */
    private String getAttributeOrParameter(String attrName) {
        Attribute tt = getXML().getRootElement().getAttribute(attrName);

        if (tt == null) {
            return getParameter(attrName);
        }
        return tt.getValue();
    }

    /**
     * Get class value.
     *
     * @return
     */
    public String getClassname() {
        return getAttributeOrParameter("class");
    }

    /**
     * Close
     */
    public void close() {
    }

    /**
     * This method replaces the current document and parameter map
     * with the one passed.
     * <P>
     * It also parses and binds the argument set for the passed document.
     *
     * @param   document    the new document to use
     * @param mediaType the media type of the document.
     * @param resource The argument set for this XML document.
     *
     * @exception RuntimeException if the media type is not XML
     */
    public void resetDocument(Document document,
                              String mediaType,
                              String resource) {
        // The media type is checked before anything is replaced, so a rejected call leaves the
        // document, parameters and arguments as they were.
        if (!isXmlContentType(mediaType)) {
            throw new RuntimeException(
                    "XMLWebRequest: cannot reset to non-XML mediaType=" +
                    mediaType);
        }
        // Bind the arguments and cache the resulting processed arguments.
        resetArguments (DSWebServlet.getArgs (resource, false));
        this.document = document;
        // The parameter map is rebuilt so that parameter lookups read the new document.
        params = createParameterMap(document);
    }

    /**
     * Private method to stream in original text
     */
    private void initDocument() throws DSWebSystemException
    {
        HttpServletRequest request = getHttpRequest();
        InputStream inputStream = null;

        try {
            // Parse the XML request.
            inputStream = request.getInputStream();
            document = JDOMUtil.jdomParse(inputStream);
        } catch (IOException ioe) {
            throw new DSWebSystemException(ioe);
        } catch (JDOMException ioe) {
            throw new DSWebSystemException(ioe);
        } finally {
            try {
                // If getInputStream threw, inputStream is still null here, and close() throws
                // NullPointerException.
                inputStream.close();
            } catch (IOException ex) {
                // Do nothing
            }
        }
        params = createParameterMap(document);
    }

    /**
     * Simple map construction from the children of the root element.
     *
     * @param document document
     */
    protected Map createParameterMap(Document document) {
        // Each child of the root becomes a parameter named after the element, so repeated children
        // of one name give a multi-valued parameter in document order.
        Map paramMap = new HashMap();
        // Scan the root elements for the well-known values, and put them
        // into the parameter map so they can act as parameters would
        List /*<Element>*/ elements =
                document.getRootElement().getChildren();

        Iterator it = elements.iterator();
        while (it.hasNext()) {
            Element element = (Element) it.next();
            String key = element.getName();
            // The value is the element's content written out as markup, so nested elements stay in
            // it as tags, and entities stay escaped.
            String value = elementContentToString(element);

            // Handle multi-values.
            Object oldValues = paramMap.get(key);
            if (oldValues != null) {
                String[] oldArray = (String[]) oldValues;
                // Create a new array, make it one bigger to store the new value
                String newValues[] = new String[oldArray.length + 1];
                // Insert old values into the new array
                System.arraycopy(oldArray, 0, newValues, 0, oldArray.length);
                // Append the new value to the new array
                newValues[oldArray.length] = value;
                // Replace the existing set of values with the new
                paramMap.put(key, newValues);
            } else {
                // Single element
                String newValues[] = new String[1];
                newValues[0] = value;
                paramMap.put(key, newValues);
            }
        }
        return paramMap;
    }


    /**
     * Returns the content of the element as a string, written by an
     * XMLOutputter in raw format without the XML declaration.
     *
     * @param element Element containing text
     *
     * @return String the text
     */
    private String elementContentToString(Element element) {
        StringWriter strWriter = null;
        try {
            strWriter = new StringWriter();
            XMLOutputter outputter = null;
            Format format = null;
            // Don't trim whitespace.
            format = Format.getRawFormat();

            // A fixed "\n" gives the same line endings on every platform.
            format.setLineSeparator("\n");
            format.setOmitDeclaration(true);

            outputter = new XMLOutputter( format );
            outputter.outputElementContent(element, strWriter);
            strWriter.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("XMLWebRequest: a StringWriter threw an exception!");
        }
        // The writer is returned after close(); a StringWriter keeps its contents after being
        // closed.
        return strWriter.toString();
    }


    /**
     * Override the WebRequest method of the same name to read
     * parameters from the XML document.
     *
     * @param paramName the name of the parameter of interest
     */
    public String getParameter(String paramName) {
        String[] val = (String[]) (params.get(paramName));
        if (val != null) {
            // Only the first value is returned for a multi-valued parameter.
            return val[0];
        } else {
            return null;
        }
    }

    /**
     * Override the WebRequest method of the same name to read
     * parameters from the XML document.
     *
     * @param paramName
     */
    public String[] getParameterValues(String paramName) {
        // Returns null for an unknown name; getMenuParameter first checks getParameter, so it
        // never indexes a null array.
        return (String[])(params.get(paramName));
    }

    /**
     * Override the WebRequest method of the same name to read
     * parameters from the XML document.
     */
    public Map getParameterMap() {
        // The map itself is returned, not a copy, and its values are String arrays.
        return params;
    }

    /**
     * Override the WebRequest method of the same name to read
     * parameters from the XML document.
     *
     * @return
     */
    public Iterator getParameterNames() {
        return params.keySet().iterator();
    }

    /**
     * Provide access to the document.
     *
     * @return
     */
    public Document getXML() {
        return document;
    }

    /**
     * Responds with the XML properties document of the object.
     *
     * @param handle
     * @throws DSWebException
     * @throws DSException
     */
    public void respondXMLHandle(DSHandle handle)
        throws DSWebException, DSException, IOException {
        respondXMLDocument(createXMLHandleDocument(handle));
    }

    /**
     * Creates the XML properties document of the object.
     *
     * @param handle
     * @return
     * @throws DSWebException
     * @throws DSException
     */
    public Document createXMLHandleDocument(DSHandle handle)
        throws DSWebException, DSException {
        // The object found for the handle must implement Restful, or this cast throws.
        return ((Restful)getVDFObject(handle)).get("/properties");
    }

    /**
     * Get VDFObject for object handle.
     *
     * @return  VDFObject
     *
     * @param   handle         DSHandle of object
     *
     * @exception DSException  on any DocuShare Exception
     */
    public VDFObject getVDFObject(DSHandle handle) throws DSWebException,
            DSException {
        return getVDFSession().getVDFObject(handle);
    }

    /**
     * Get VDFObject for object handle, with the properties
     * of the given select set.
     *
     * @param handle
     * @param selectSet
     *
     * @throws DSWebException
     * @throws DSException
     */
    public VDFObject getVDFObject(DSHandle handle,
                                  DSSelectSet selectSet)
            throws DSWebException, DSException {
        return getVDFSession().getVDFObject(handle, selectSet);
    }

    /**
     * This method returns the document written in JDOM's raw format.
     *
     * @return String representing the document as a string.
     */
    public String toDebugString() {
        Format format = Format.getRawFormat();

        format.setLineSeparator("\n");
        XMLOutputter outputter = new XMLOutputter( format );
        // Raw format keeps the document's whitespace as it is, and only line endings are set to
        // "\n".
        return outputter.outputString(this.getXML());
    }

}
