/*
 * Serves a web request whose parameters come from an XML body instead of form fields. Both
 * constructors end with a JDOM document from which createParameterMap builds a map of direct
 * children of the root element, each named by its tag and valued by its serialized content.
 * getParameter and its siblings read only from that map. The transaction token, inherit and class
 * values are taken from root attributes first, then from child elements. resetDocument swaps in a
 * new document, arguments and map on an existing request, and handle responses are built from the
 * object's "/properties" view.
 */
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

public class XMLWebRequest extends WebRequest {

	private final static String DOCUSHARE_HANDLE_NAMESPACE = "http://www.cymelia.com/2006/dsbu/docushare/";

	public final static String PARENT = "parent";
	private Document document = null;
	private Map params;

	public XMLWebRequest(ServletContext servletContext, String sessionId,
	      DSSession dssession, HttpServletRequest request,
	      HttpServletResponse response, String commandName, String[] args,
	      String queryString, VDFManager vdfManager,
	      Locale locale) throws DSException, DSWebException {

		init(servletContext, sessionId, dssession, request, response,
		      commandName, args, queryString, vdfManager, locale);
		// initDocument reads the HTTP body, so it must follow init, which receives the request.
		initDocument();
	}

	public XMLWebRequest(WebRequest parentWebRequest,
	      org.jdom.Document document, String mediaType, String resource)
	      throws DSException, DSWebException {
		super(parentWebRequest);
		// Throws a RuntimeException if the media type is not XML.
		resetDocument(document, mediaType, resource);
	}

	protected Object getMenuParameter(DSPropDesc propDesc, String id) throws DSWebException {
		String name = propDesc.getName();
		// The id is appended to the property name, so property "color" with id "2" reads parameter
		// "color2".
		if(id != null) name += id;
		String v = this.getParameter(name);
		if(v == null) return null;
		if(propDesc.isMultiValued()){
			String[] menu = this.getParameterValues(name);
			// Several values are decoded one by one; a single value is instead parsed as a menu
			// items string and is not entity-decoded.
			if(menu.length > 1){
				for(int i=0; i<menu.length; i++){
					menu[i] = decodeEntities(menu[i]);
				}
				return menu;
			}else{
				return DSMenuPropDesc.parseMenuItemsString(menu[0]);
			}
		}else{
			return decodeEntities(v);
		}
	}

	// Replaces the &lt;, &gt; and &amp; entities with their characters
	private String decodeEntities(String string) {

		// With no ampersand, no entity can be present, so the string is returned as is.
		if(string.indexOf("&") == -1) return string;

		Pattern ltPattern = Pattern.compile("\\&lt;");
		Pattern gtPattern = Pattern.compile("\\&gt;");
		Pattern ampPattern = Pattern.compile("\\&amp;");

		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and is not decoded a second time
		// into "<".
		string = ltPattern.matcher(string).replaceAll("<");
		string = gtPattern.matcher(string).replaceAll(">");
		string = ampPattern.matcher(string).replaceAll("&");

		return string;
	}

	// Overridden from WebRequest
	public long getTransactionToken() {
		return parseTransactionToken(getAttributeOrParameter("tran_token"));
	}

	// Overridden from WebRequest
	public String getInherit() {
		return getAttributeOrParameter("inherit");
	}

	// Overridden from WebRequest
	public String getClassname() {
		return getAttributeOrParameter("class");
	}

	private String getAttributeOrParameter(String name) {
		// A root attribute wins over a child element with the same name: for <r
		// class="A"><class>B</class></r> the result is "A".
		Attribute tt = getXML().getRootElement().getAttribute(name);
		if (tt == null) return this.getParameter(name);
		return tt.getValue();
	}

	public void close() {
		// Unimplemented for XML request.
	}

	public void resetDocument(Document document, String mediaType, String resource) {

		if (!isXmlContentType(mediaType)) {
			throw new RuntimeException(
			      "XMLWebRequest: cannot reset to non-XML mediaType=" + mediaType);
		}
		// Arguments, document and map are replaced together so the parameters never describe an
		// older document.
		resetArguments(DSWebServlet.getArgs(resource, false));
		this.document = document;
		this.params = createParameterMap(document);
	}

	private void initDocument() throws DSWebSystemException {

		HttpServletRequest request = getHttpRequest();
		InputStream inputStream = null;
		try {
			inputStream = request.getInputStream();
			this.document = JDOMUtil.jdomParse(inputStream);
		} catch (IOException ioe) {
			// Read failures and parse failures both surface as DSWebSystemException.
			throw new DSWebSystemException(ioe);
		} catch (JDOMException ioe) {
			throw new DSWebSystemException(ioe);
		} finally {
			try {
				// Errors while closing the stream are ignored, so they cannot hide the parse
				// result or its exception.
				inputStream.close();
			} catch (IOException e) {
				// Do nothing.
			}
		}

		this.params = createParameterMap(document);
	}

	protected Map createParameterMap(Document document) {
		Map paramMap = new HashMap();

		// Only direct children become parameters; deeper elements stay inside their parent's value
		// as markup, and attributes on children are not read.
		List elements = document.getRootElement().getChildren();
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			Element element = (Element) it.next();

			String key = element.getName();
			String value = elementContentToString(element);

			Object oldValues = paramMap.get(key);
			// A repeated tag grows the value array by one: <r><a>1</a><a>2</a></r> gives "a" the
			// values "1" and "2".
			if (oldValues != null) {

				String[] oldArray = (String[]) oldValues;
				String[] newValues = new String[oldArray.length + 1];

				System.arraycopy(oldArray, 0, newValues, 0, oldArray.length);

				newValues[oldArray.length] = value;

				paramMap.put(key, newValues);
			} else {
				String[] newValues = new String[1];
				newValues[0] = value;
				paramMap.put(key, newValues);
			}
		}

		return paramMap;
	}

	private String elementContentToString(Element element) {
		StringWriter strWriter = null;

		try {
			strWriter = new StringWriter();
			XMLOutputter outputter = null;
			Format format = null;

			// Raw format keeps whitespace as written, and only the content is written, not the
			// element's own tags, so <a>x<i>y</i></a> yields "x<i>y</i>".
			format = Format.getRawFormat();
			format.setLineSeparator("\n");
			format.setOmitDeclaration(true);
			outputter = new XMLOutputter(format);
			// Text is escaped on output, so "<" in element text arrives as "&lt;", which is why
			// getMenuParameter decodes entities.
			outputter.outputElementContent(element, strWriter);

			strWriter.close();

			return strWriter.toString();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RuntimeException(
			      "XMLWebRequest: a StringWriter threw an exception!");
		}
	}

	public String getParameter(String name) {
		String[] val = (String[]) params.get(name);
		if (val != null) {
			// Only the first value of a repeated element is returned.
			return val[0];
		}
		return null;
	}

	public String[] getParameterValues(String name) {
		return (String[]) params.get(name);
	}

	public Map getParameterMap() {
		// Returns the live map, so changes through it are seen by getParameter.
		return params;
	}

	public Iterator getParameterNames() {

		return params.keySet().iterator();
	}

	public Document getXML() {
		return document;
	}

	public void respondXMLHandle(DSHandle handle) throws DSWebException,
	      DSException, IOException {

		respondXMLDocument(createXMLHandleDocument(handle));
	}

	public Document createXMLHandleDocument(DSHandle handle)
	      throws DSWebException, DSException {
		// The cast requires the VDF object for the handle to implement Restful.
		return ((Restful) getVDFObject(handle)).get("/properties");
	}

	public VDFObject getVDFObject(DSHandle handle) throws DSWebException,
	      DSException {
		return this.getVDFSession().getVDFObject(handle);
	}

	public VDFObject getVDFObject(DSHandle handle, DSSelectSet selectSet)
	      throws DSWebException, DSException {
		return this.getVDFSession().getVDFObject(handle, selectSet);
	}

	public String toDebugString() {
		// The whole document is written in raw format, whitespace as received.
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		XMLOutputter outputter = new XMLOutputter(format);
		return outputter.outputString(getXML());
	}
}
