/*
 * Exposes a repository object as a small REST-style resource tree that answers GET, POST and PUT
 * with JDOM documents and turns every DELETE into a RuntimeException. The map-based entry points
 * check which argument keys are present and pass a resource path to a string dispatcher, which
 * parses any query part into a name-to-value map and calls one builder per resource (properties,
 * object, parents, children, schema, owner, size, lock holder, permissions, histories). GET
 * results are kept per resource string in a map held by the instance, so repeated map-based reads
 * of one path return the same Document object. POST and PUT take an XML document only and route it
 * through class-specific validation to an add or a property-update command, chosen by whether the
 * root element carries a handle attribute. Subclasses supply children through getChildIterator and
 * can add namespace declarations to the generated roots.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAccessItem;
import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.portlet.XmlUtil;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.FileFactory;
import jp.co.beltelio.docushare.amber.Icon;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import jp.co.beltelio.docushare.amber.command.ApplyAdd;
import jp.co.beltelio.docushare.amber.command.ApplyProps;
import jp.co.beltelio.docushare.amber.object.attribute.VDFBooleanProperty;
import jp.co.beltelio.docushare.amber.object.attribute.VDFMenuProperty;
import jp.co.beltelio.docushare.amber.object.attribute.VDFProperty;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Implementation of Restful
 * 
 */

public abstract class VDFRestfulObjectImpl extends VDFObjectImpl implements VDFObject, Restful {
    // request operations
    private static final int GET = 0;
    /**
     * Codes passed to postOrPut to pick the dispatcher; only POST and PUT reach its switch.
     */
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;

    // how children are rendered
    private static final int OBJECTS = 1;
    /**
     * Selects how getChildren renders each Restful child: OBJECTS embeds the child's full /object
     * view with icons, links and permissions, PROPERTIES embeds only its /properties view; the
     * bare /children path uses PROPERTIES.
     */
    private static final int PROPERTIES = 2;

    /**
     * An extension on VDFObjectImpl
     */

    protected VDFRestfulObjectImpl(DSObject object, VDFSession session) throws DSWebException {
        // The dsobject, dssession, session and config fields used throughout this class are
        // inherited, so they come from this superclass call.
        super(object, session);
    }

    // Avoid doing multiple GETs on the same resource
    private HashMap<String, Document> restGETCacheCache = null;

    private static final int NotUsed = 0;

    private static final int ShortName = 1;

    private static final int PersonalName = 2;

    /**
     * Accepts resource plus at most one optional untagifyProperty key; any other extra key raises
     * excess_argument. Example: {resource, untagifyProperty} passes with size 2, but {resource,
     * foo} fails because without untagifyProperty only size 1 is allowed, and {resource,
     * untagifyProperty, foo} fails with size 3.
     */
    public Document get(Map args) throws DSException, DSWebException {

	Object resourceValue = args.get("resource");
	if (resourceValue == null) {
	    throw new VDFInvalidArgumentException("resource", null);
	}
	
	Object untagifyValue = args.get("untagifyProperty");
	if (untagifyValue == null) {
	    if (args.size() > 1) {
		throw new VDFInvalidArgumentException("excess_argument", null);
	    }
	}
	else {
	    if (args.size() > 2) {
		throw new VDFInvalidArgumentException("excess_argument", null);
	    }
	}	    


	// The value is converted with toString, so non-String values are accepted; the exact string,
	// query included, is the cache key, so '/properties' and '/properties?lock=true' are cached as
	// separate entries.
	String resource = resourceValue.toString();
	if (restGETCacheCache == null) {
	    // lazy initialization
	    restGETCacheCache = new HashMap<String, Document>();
	}

	// A cache hit returns the very Document built earlier, so anything appended to it below stays
	// in it for later calls with the same resource on this instance.
	Document result = restGETCacheCache.get(resource);
	if (result == null) {
	    result = get(resource);
	    restGETCacheCache.put(resource, result);
	}

	// Add the untagified child to the GET results
	if (args.size() == 2) {
	    // Size 2 is only possible here when untagifyProperty is present, because the checks above
	    // allow two keys only in that case.
	    String strUntagifyProperty = args.get("untagifyProperty").toString();

	    // The list is split on commas with any surrounding whitespace: 'title , summary' yields
	    // 'title' and 'summary'.
	    List<String> listUntagifyProperty = Arrays.asList(strUntagifyProperty.split("\\s*,\\s*"));
	    Iterator<String> itrUntagifyProperty = listUntagifyProperty.iterator();

	    while (itrUntagifyProperty.hasNext()) {
		String item = itrUntagifyProperty.next();
		
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		
		outputter.outputString(result);
		// Each named item must be a direct child of the root; getChild returns null for a missing
		// name, and getContent on it then throws NullPointerException.
		List content = result.getRootElement().getChild(item).getContent();		
		// Serialises the child's content list, not the child element itself, so the markup inside
		// it becomes one string that untagify_entity then processes.
		String out = outputter.outputString(content);
		String untaggedOut = AmberUtility.untagify_entity(out);
		
		// The processed text goes into a new element named after the item plus '_untagged', e.g.
		// 'summary_untagged', appended at the end of the root.
		result.getRootElement().addContent(new Element(item + "_untagged").setText(untaggedOut));
	    }
	}

	// should now be the result of the request
	return result;
    }

    /**
     * Dispatches on exact paths and on path-plus-'?' prefixes; tests run top to bottom and the
     * first match wins. Some branches test startsWith with no '?', so '/owner', '/size',
     * '/locked_by', '/permissions' and '/parents' also match longer paths such as '/owner?x=1' and
     * ignore any query. Unknown paths raise VDFInvalidArgumentException naming the resource.
     */
    public Document get(String resource) throws DSWebException, DSException {
	if (resource.equals("/properties")) {
	    return getProperties(new HashMap());
	}
	else if (resource.startsWith("/properties?")) {
	    return getProperties(parseQueryString(resource));
	}
	else if (resource.equals("/object")) {
	    return getObject(new HashMap());
	}
	else if (resource.startsWith("/object?")) {
	    return getObject(parseQueryString(resource));
	}
	else if (resource.startsWith("/parents?")) {
	    // '/parents?type=T' hands the type to getParentIterator, which switches to linked objects;
	    // the bare path lists ordinary parents.
	    return getParents(parseQueryString(resource));
	}
	else if (resource.startsWith("/parents")) {
	    return getParents(new HashMap());
	}
	else if (resource.equals("/children") || resource.equals("/children/properties")) {
	    return getChildren(new HashMap(), PROPERTIES);
	}
	else if (resource.startsWith("/children?") || resource.startsWith("/children/properties?")) {
	    return getChildren(parseQueryString(resource), PROPERTIES);
	}
	else if (resource.equals("/children/object")) {
	    return getChildren(new HashMap(), OBJECTS);
	}
	else if (resource.startsWith("/children/object?")) {
	    // The object rendering also reads icons, links and select_set from this query, through
	    // addActionIcons, addLinks and getChildrenAsObjects.
	    return getChildren(parseQueryString(resource), OBJECTS);
	}
	else if (resource.equals("/schema")) {
	    // The two booleans select sections: (true, true) gives properties and legal child classes,
	    // (true, false) properties only, (false, true) child classes only.
	    return getSchema(new HashMap(), true, true);
	}
	// object is an alias of /schema
	else if (resource.equals("/schema/object")) {
	    return getSchema(new HashMap(), true, true);
	}
	else if (resource.equals("/schema/properties")) {
	    return getSchema(new HashMap(), true, false);
	}
	else if (resource.equals("/schema/children")) {
	    return getSchema(new HashMap(), false, true);
	}
	else if (resource.startsWith("/schema?")) {
	    // A classname query argument describes that named class instead of this object's own
	    // class.
	    return getSchema(parseQueryString(resource), true, true);
	}
	else if (resource.startsWith("/schema/object?")) {
	    return getSchema(parseQueryString(resource), true, true);
	}
	else if (resource.startsWith("/schema/properties?")) {
	    return getSchema(parseQueryString(resource), true, false);
	}
	else if (resource.startsWith("/schema/children?")) {
	    return getSchema(parseQueryString(resource), false, true);
	}
	else if (resource.startsWith("/owner")) {
	    return getOwner(new HashMap());
	}
	else if (resource.startsWith("/size")) {
	    return getSize(new HashMap());
	}
	else if (resource.startsWith("/locked_by")) {
	    return getLockedBy(new HashMap());
	}
	else if (resource.startsWith("/permissions")) {
	    return getPermissions(new HashMap());
	}
	else if (resource.equals("/change_history")) {
	    return getChangeHistory(new HashMap());
	}
	else if (resource.startsWith("/change_history?")) {
	    // The history queries are forwarded whole to getAccessTracking, where
	    // RestfulUtil.userRequestedOp also reads them.
	    return getChangeHistory(parseQueryString(resource));
	}
	else if (resource.equals("/activity_history")) {
	    return getActivityHistory(new HashMap());
	}
	else if (resource.startsWith("/activity_history?")) {
	    return getActivityHistory(parseQueryString(resource));
	}
	else if (resource.equals("/tracking_operations")) {
	    return getHistoryOperations(new HashMap());
	}
	else {
	    throw new VDFInvalidArgumentException("resource", resource);
	}
    }

    /**
     * Everything after the first '?' is the query; '&' separates pairs when present, otherwise
     * ';'. Example: 'a=1;b=2' splits on ';', but 'a=1&b=2;c=3' splits on '&' only, so b maps to
     * '2;c=3'.
     */
    protected Map parseQueryString(String resource) {
	int q = resource.indexOf("?");
	// No '?' yields an empty map rather than null, so callers can always call get on the result.
	if (q == -1) {
	    return new HashMap();
	}
	String queryString = resource.substring(q + 1);
	if (queryString.indexOf("&") == -1) {
	    return parseQueryString(queryString, ";");
	}
	else {
	    return parseQueryString(queryString, "&");
	}
    }
    
    /**
     * Decodes names and values as URL-encoded UTF-8 ('+' becomes a space, '%2F' becomes '/').
     * Values are Strings, except that a repeated name turns into a Set of Strings; e.g.
     * 'type=a&type=b' stores a Set holding 'a' and 'b', and a caller casting that value to String
     * gets a ClassCastException.
     */
    private Map parseQueryString(String queryString, String separator) {
	Map map = new HashMap();
	// StringTokenizer drops empty tokens, so 'a=1&&b=2' or a trailing separator adds no entry with
	// an empty name.
	Enumeration en = new StringTokenizer(queryString, separator);
	while (en.hasMoreElements()) {
	    String pair = (String) en.nextElement();
	    // Only the first '=' splits the pair, so 'x=a=b' maps x to 'a=b'; a pair with no '=' maps
	    // its name to an empty value.
	    int split = pair.indexOf('=');
	    String name = null;
	    String value = null;
	    try {
		if (split == -1) {
		    name = URLDecoder.decode(pair, "UTF-8");
		    value = "";
		}
		else {
		    name = URLDecoder.decode(pair.substring(0, split), "UTF-8");
		    value = URLDecoder.decode(pair.substring(split+1), "UTF-8");
		}
	    }
	    catch (UnsupportedEncodingException e) {
		// Every Java platform is required to support UTF-8, so URLDecoder does not throw this for
		// the fixed charset used here.
		throw new RuntimeException("can't happen: UTF-8 unsupported?" + e);
	    }
	    Object oldValue = map.get(name);
	    if (oldValue == null) {
		// First use of this key -- store it as a scalar
		map.put(name, value);
	    }
	    else if (oldValue instanceof String) {
		// Second use of this key -- replace the scalar with a set holding both values
		Set set = new HashSet();
		set.add((String) oldValue);
		// A Set drops duplicates, so 'a=1&a=1' ends as a one-element Set, not as the String '1'.
		set.add(value);
		map.put(name, set);
	    }
	    else if (oldValue instanceof Set) {
		// Third or more use of this key -- grab the set and add it
		Set set = (Set) oldValue;
		set.add(value);
	    }
	    else {
		throw new RuntimeException("can't happen: unexpected object " + oldValue + " found in parseQueryString");
	    }
	}
	
	return map;
    }
    
    /**
     * Builds a 'schema' document for this object's class or, when the query gives classname, for
     * that named class. The properties section is filled by RestfulUtil.getDSPropProperties; the
     * children section lists class names and labels taken from this object's legal_children() in
     * both cases.
     */
    private Document getSchema(Map args, boolean properties, boolean children) throws DSException {
	String classname = (String) args.get("classname");
	DSClass dsClass;
	if (classname == null) {
	    dsClass = dsobject.getDSClass();
	}
	else {
	    dsClass = dssession.getDSClass(classname);
	}
	
	Namespace ds = Namespace.getNamespace("ds", "http://www.cymelia.com/2005/docushare");
	Element root = new Element("schema", ds);
	root.addNamespaceDeclaration(ds);

	addNamespaceDeclarations(root);

	if (properties) {
	    RestfulUtil util = new RestfulUtil(dssession);

	    // The full query map goes to RestfulUtil together with the class and this object's handle
	    // string, so any options it reads come from the same query.
	    util.getDSPropProperties(args, root, dsClass, handle().toString());
	}
	if (children) {
	    Element childrenElement = new Element("children", ds);
	    childrenElement.setAttribute("class", dsClass.getName());
	    // The handle attribute is written only when the schema describes this object's own class,
	    // not a class picked by name.
	    if (classname == null) {
		childrenElement.setAttribute("handle", handle().toString());
	    }
	    ArrayList legalChildren = legal_children();
	    for (int j = 0; j < legalChildren.size(); j++) {
		// Each legal child is a VDFSimpleObject whose 'label' and 'name' entries must be Strings
		// for these casts to succeed.
		VDFSimpleObject ent = (VDFSimpleObject)legalChildren.get(j);
		Element classElement = new Element("class", ds);
		classElement.addContent(new Element("label", ds).addContent((String) ent.get("label")));
		classElement.setAttribute("name", (String) ent.get("name"));
		childrenElement.addContent(classElement);
		// A newline text node after each class element puts one class per line in the serialised
		// output.
		childrenElement.addContent("\n");
	    }
	    root.addContent(childrenElement);
	}
	Document document = new Document(root);

	return document;
    }

    /**
     * Same resource-only argument rule as GET: any second key raises excess_argument before the
     * string overload runs.
     */
    public Document delete(Map args) throws DSException, DSWebException {
	Object value = args.get("resource");
	if (value == null) {
	    throw new VDFInvalidArgumentException("resource", null);
	}
	if (args.size() > 1) {
	    throw new VDFInvalidArgumentException("excess_argument", null);
	}
	String resource = value.toString();

	return delete(resource);
    }

    public Document delete(String resource) throws DSException, DSWebException {
	// No resource supports DELETE here; every call ends in a RuntimeException unless a subclass
	// overrides this public method.
	throw new RuntimeException("unsupported method 'DELETE' on " + resource);
    }


    public Document post(Map args) throws DSException, DSWebException {
	return postOrPut(args, POST);
    }

    // Handle both POST and PUT
    private Document postOrPut(Map args, int operation) throws DSException, DSWebException {
	// Allowed keys are resource, content and an optional mediatype: at most two keys without
	// mediatype, three with it.
	String resource = (String)args.get("resource");
	if (resource == null) {
	    throw new VDFInvalidArgumentException("resource", null);
	}

	Object content = args.get("content");
	String mediatype = (String)args.get("mediatype");

	// Without mediatype the type is inferred from the Java class of content: a String gives
	// text/plain, a JDOM Document gives application/xml, and anything else, null included, is
	// rejected as an invalid content argument.
	if (mediatype == null) {
	    if (args.size() > 2) {
		throw new VDFInvalidArgumentException("excess_argument", null);
	    }
	    // derive the mediatype from the content type
	    if (content instanceof String) {
		mediatype = "text/plain";
	    }
	    else if (content instanceof Document) {
		mediatype = "application/xml";
	    }
	    else {
		throw new VDFInvalidArgumentException("content", content);
	    }
	}
	else {
	    if (args.size() > 3) {
		throw new VDFInvalidArgumentException("excess_argument", null);
	    }
	}

	// Both public callers pass POST or PUT, so the default branch only guards against other codes.
	switch (operation) {
	case POST:
	    return post(content, mediatype, resource);
	case PUT:
	    return put(content, mediatype, resource);
	default:
	    throw new RuntimeException("VDFRestfulObjectImpl.postOrPut: Unsupported operation " + operation + " on " + resource);
	}
    }
    
    /**
     * Only '/properties' and '/children' are writable, and both helpers require XML, so a String
     * body inferred as text/plain is rejected there by the mediatype check.
     */
    public Document post(Object content, String mediatype, String resource)  throws DSWebException, DSException {
	if (resource.equals("/properties")) {
	    return postOrPutProperties(content, mediatype, resource, POST);
	}
	else if (resource.equals("/children")) {
	    return postOrPutChildren(content, mediatype, resource, POST);
	}
	throw new RuntimeException("VDFRestfulProxyObjectImpl: unsupported method 'POST' on " + resource);
    }

    public Document put(Map args) throws DSWebException, DSException {
	return postOrPut(args, PUT);
    }

    /**
     * PUT routes to the same two helpers as POST, passing the PUT code instead.
     */
    public Document put(Object content, String mediatype, String resource) throws DSWebException, DSException {
	if (resource.equals("/properties")) {
	    return postOrPutProperties(content, mediatype, resource, PUT);
	}
	else if (resource.equals("/children")) {
	    return postOrPutChildren(content, mediatype, resource, PUT);
	}
	throw new RuntimeException("VDFRestfulProxyObjectImpl: unsupported method 'PUT' on " + resource);
    }

    /**
     * mediatype is matched by prefix, so 'application/xml; charset=UTF-8' passes, while 'text/xml'
     * is rejected.
     */
    private Document postOrPutProperties(Object content, String mediatype, String resource, int operation) throws DSWebException, DSException {
	if (!mediatype.startsWith("application/xml")) {
	    throw new RuntimeException("VDFRestfulProxyObjectImpl: unsupported mediatype " + mediatype + " on method 'PUT' on " + resource);
	}
	// When mediatype was given explicitly, a String body gets this far and is rejected here
	// because only a JDOM Document is accepted.
	if (!(content instanceof Document)) {
	    throw new RuntimeException("VDFRestfulProxyObjectImpl: unsupported content type " + content.getClass().getName() + " on method 'PUT' on " + resource);
	}

	else {
	    Document document = (Document) content;
	    Document result = null;

	    // a document with a handle updates an object, one without adds a new object
	    String handle = getDocumentHandle(document);
	    // A root with a handle attribute goes to ApplyProps, whose validation requires one; a root
	    // without it goes to ApplyAdd, whose validation forbids one, so each path only sees the
	    // kind of document it accepts.
	    if (handle != null) {
		getSession().getLoginPrincipalHandle().toString();
		result = doApplyProps(getSession().getWebRequest(), document, mediatype, resource);
		return result;
	    }
	    
	    return doApplyAdd(getSession().getWebRequest(), document, mediatype, resource);

	}
    }

    /**
     * Posting to /children always means an add: the document goes straight to ApplyAdd, so a root
     * carrying a handle is rejected by validateAdd rather than treated as an update.
     */
    private Document postOrPutChildren(Object content, String mediatype, String resource, int operation) throws DSWebException, DSException {
	if (!mediatype.startsWith("application/xml")) {
	    throw new RuntimeException("VDFRestfulProxyObjectImpl: unsupported mediatype " + mediatype + " on method 'PUT' on " + resource);
	}
	if (!(content instanceof Document)) {
	    throw new RuntimeException("VDFRestfulProxyObjectImpl: unsupported content type " + content.getClass().getName() + " on method 'PUT' on " + resource);
	}

	else {
	    Document document = (Document) content;

	    return doApplyAdd(getSession().getWebRequest(), document, mediatype, resource);

	}
    }

    /**
     * A handle attribute or a DOCTYPE rejects the document before any class lookup. The root's
     * class attribute then selects the VDFClass that validates the add; if that attribute is
     * absent, JDOM's getAttribute returns null and the getValue call throws NullPointerException.
     */
    private Document validateAdd(VDFObject parent, Document document, String mediatype, String resource) throws VDFEvaluateException, DSException, DSWebException {
	// a new object must not carry a handle
	if (getDocumentHandle(document) != null) {
	    throw new VDFInvalidArgumentException("handle", getDocumentHandle(document));
	}
	if (document.getDocType() != null) {
	    throw new VDFInvalidArgumentException("DOCTYPE", getDocumentHandle(document));
	}

	String classname = document.getRootElement().getAttribute("class").getValue();
	VDFClass vdfClass = vdfClassForName(classname);
	// The returned document, not the input, is what doApplyAdd submits, so the class validator
	// decides the final content.
	return vdfClass.validateAdd(parent, document, mediatype, resource);
    }
    
    /**
     * Counterpart of validateAdd for updates: the handle is mandatory, and the class named on the
     * root validates the changes with this object passed as parent.
     */
    private Document validateProps(VDFObject parent, Document document, String mediatype, String resource) throws VDFEvaluateException, DSException, DSWebException, DSException {
	// an update requires a handle
	if (getDocumentHandle(document) == null) {
	    throw new VDFInvalidArgumentException("handle", getDocumentHandle(document));
	}

	String classname = document.getRootElement().getAttribute("class").getValue();
	VDFClass vdfClass = vdfClassForName(classname);

	return vdfClass.validateProps(parent, document, mediatype, resource);
    }

    /**
     * A name for which getDSClass returns null is reported as an invalid 'name' argument.
     */
    private VDFClass vdfClassForName(String name) throws VDFInvalidArgumentException, DSWebException, DSException {
	DSClass dsclass = dssession.getDSClass(name);
	if (dsclass == null) {
		throw new VDFInvalidArgumentException("name", name);
	    }

	return VDFClassImpl.createInstance(dsclass, session);
    }

    /**
     * Returns null only when the root has no handle attribute at all; otherwise the attribute's
     * raw text is returned unchanged.
     */
    private String getDocumentHandle(Document document) {
	Attribute attribute = document.getRootElement().getAttribute("handle");
	if (attribute == null) {
	    return null;
	}

	return attribute.getValue();
    }

    /**
     * Validation runs first, so a rejected document never reaches the command. This object is
     * passed as parent, and its handle forms the forwarded path '/<handle>/ApplyAdd' that wraps
     * the session's current request.
     */
    private Document doApplyAdd(WebRequest request, Document document, String mediatype, String resource)
	throws DSWebException, DSException
    {
	document = validateAdd(this, document, mediatype, resource);

	XMLWebRequest newRequest = new XMLWebRequest(request, document, mediatype, "/" + handle() + "/ApplyAdd" );

	return new ApplyAdd().xmlPost( newRequest );

	
    }
    
    /**
     * Same flow as doApplyAdd, with validateProps and the path '/<handle>/ApplyProps' handed to
     * the ApplyProps command.
     */
    private Document doApplyProps(WebRequest request, Document document, String mediatype, String resource)
	throws DSWebException, DSException
    {
	document = validateProps(this, document, mediatype, resource);

	XMLWebRequest newRequest = new XMLWebRequest(request, document, mediatype, "/" + handle() + "/ApplyProps" );

	return new ApplyProps().xmlPost( newRequest );

	
    }

    /**
     * Adds the namespace declarations used on generated root elements.
     */
    protected void addNamespaceDeclarations(Element root) {
	// Only the xsi prefix is declared here; an override that does not call this keeps xsi off the
	// roots built by getSchema, getProperties, getObject, getChildren, getParents and
	// createElement.
	root.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
    }

    /**
     * fetch an iterator over this objects children. Returns null by default.
     */

    protected Iterator getChildIterator(Map args) throws DSException, DSWebException {
	// With this default getChildren emits an empty children element; subclasses with children
	// override it.
	return null;
    }

    /**
     * fetch an iterator over this objects parents, or over the objects linked
     * by the link type given as "type".
     */
    protected Iterator getParentIterator(Map args) throws DSException, DSWebException {
	// With a 'type' argument the view switches to linked objects: the map is rewritten in place to
	// name=<type>, source=false before getLinkedObjects, so the caller's map changes. Example:
	// '/parents?type=T' becomes {name=T, source=false}. A value containing a space, such as a
	// decoded 'a+b', is rejected, so only one link type is accepted per request.
	if (args.get("type") != null) {
	    String types = (String) args.get("type");
	    if (types.indexOf(" ") != -1) {
		throw new VDFInvalidArgumentException("type", types);
	    }
	    args.put("name", args.get("type"));
	    args.remove("type");
	    args.put("source", "false");

	    return (new VDFObjectIteratorAdaptor(getSession(), getLinkedObjects(args)));
	}
	else {
	    return (new VDFObjectIteratorAdaptor(getSession(), parents()));
	}
    }
    
    /**
     * Emits a flat 'object' root with class and handle attributes and one child per property. When
     * the lock argument is true (false by default) the root also gets tran_token, the modified
     * date in milliseconds since the epoch; e.g. a modified date 1000 ms after the epoch gives
     * tran_token="1000".
     */
    private Document getProperties(Map args) throws DSWebException, DSException {
	handle().toString();
	boolean lock = Utils.getBooleanArg( args, "lock", false);

	Element root = new Element("object");
	root.setAttribute(new Attribute("class", classname()));
	root.setAttribute(new Attribute("handle", handle().toString()));
	// add the tran_token when locking
	if (lock) {
	    root.setAttribute(new Attribute("tran_token", String.valueOf(dsobject.getModifiedDate().getTime())));
	}
	root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
	addNamespaceDeclarations(root);
	Document document = new Document(root);
	// The newline is added before the properties so the first property element starts on its own
	// line.
	root.addContent("\n");
	getIndividualProperties(args, root);

	return document;
    }

    /**
     * Puts the same property list as getProperties under a nested 'properties' element, and adds
     * classname, original_classname and handle as child elements of the outer 'object' root
     * instead of attributes.
     */
    private Document getObject(Map args) throws DSWebException, DSException {
	Element root = new Element("object");
	root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
	addNamespaceDeclarations(root);
	Element classname = new Element("classname");
	classname.addContent(classname());
	root.addContent(classname);
	Element original_classname = new Element("original_classname");
	original_classname.addContent(original_classname());
	root.addContent(original_classname);
	Element handle = new Element("handle");
	handle.addContent(handle().toString());
	root.addContent(handle);
	Element propertyRoot = new Element("properties");
	propertyRoot.setAttribute("class", classname());
	root.addContent(propertyRoot);
	Document document = new Document(root);
	root.addContent("\n");

	getIndividualProperties(args, propertyRoot);

	return document;
    }

    /**
     * Restful children are expanded by fetching their own GET view and detaching its root into
     * this document; other children get only a stub with class and handle. Detaching is required
     * because a JDOM element can have only one parent.
     */
    private Document getChildren(Map args, int type) throws DSWebException, DSException {
	Element root = new Element("children");
	root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
	addNamespaceDeclarations(root);
	root.setAttribute(new Attribute("class", classname()));
	root.setAttribute(new Attribute("handle", handle().toString()));
	Document document = new Document(root);
	// get an iterator over this objects children
	Iterator childIterator = getChildIterator(args);
	root.addContent("\n");
	if (childIterator != null) {
	    while (childIterator.hasNext()) {
		VDFObject o = (VDFObject)childIterator.next();
		if (o instanceof Restful) {
		    // A type other than OBJECTS or PROPERTIES adds nothing for a Restful child, though the
		    // newline after it is still added.
		    switch (type) {
		    case OBJECTS:
			root.addContent(getChildrenAsObjects(args, o).detachRootElement());
			break;
		    case PROPERTIES:
			root.addContent(getChildrenAsProperties(args, o).detachRootElement());
			break;
		    }
		}
		else {
		    Element el = new Element("object");
		    el.setAttribute(new Attribute("class", o.classname()));
		    el.setAttribute(new Attribute("handle", o.handle().toString()));
		    root.addContent(el);
		}
		root.addContent("\n");
	    }
	}

	return document;
    }

    /**
     * Same shape as getChildren, but every Restful parent is shown through its /properties view,
     * and the iterator comes from getParentIterator, which may yield linked objects instead of
     * parents.
     */
    private Document getParents(Map args) throws DSWebException, DSException {
	Element root = new Element("parents");
	root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
	addNamespaceDeclarations(root);
	root.setAttribute(new Attribute("class", classname()));
	root.setAttribute(new Attribute("handle", handle().toString()));
	Document document = new Document(root);
	// get an iterator over this objects parents
	Iterator parentIterator = getParentIterator(args);
	root.addContent("\n");
	if (parentIterator != null) {
	    while (parentIterator.hasNext()) {
		VDFObject o = (VDFObject)parentIterator.next();
		if (o instanceof Restful) {
		    root.addContent(((Restful) o).get("/properties").detachRootElement());
		}
		else {
		    Element el = new Element("object");
		    el.setAttribute(new Attribute("class", o.classname()));
		    el.setAttribute(new Attribute("handle", o.handle().toString()));
		    root.addContent(el);
		}
		root.addContent("\n");
	    }
	}

	return document;
    }

    private Document getOwner(Map args) throws DSWebException, DSException {
	Element root = createElement("owner");
	Document document = new Document(root);
	// owner() must return a VDFUser for this cast; the root's text is that user's short name.
	root.addContent(((VDFUser) owner()).getShortName());
	return document;
    }

    private Document getSize(Map args) throws DSWebException, DSException {
	Element root = createElement("size");
	Document document = new Document(root);
	// The root holds only the text from size_string().
	root.addContent(size_string());
	return document;
    }

    /**
     * Only objects whose original class name is exactly 'Document' answer; others get null, which
     * addLinks checks before attaching. An unlocked document yields an empty locked_by element.
     */
    private Document getLockedBy(Map args) throws DSWebException, DSException {
	if (original_classname().equals("Document")) {
	    Element root = createElement("locked_by");
	    Document document = new Document(root);
	    // This cast holds only if an object whose original class name is 'Document' is a
	    // VDFDocument instance.
	    if (((VDFDocument)this).is_locked()) {
		root.addContent((((VDFUser) ((VDFDocument)this).locked_by())).getShortName());
	    }
	
	    return document;
	}
	// if not a Document, return null
	return (Document) null;
    }
    
    /**
     * Each child holds 'true' or 'false' from the matching check on this object; the manage and
     * write checks use their _ignore_record variants.
     */
    private Document getPermissions(Map args) throws DSWebException, DSException {
	Element root = createElement("permissions");
	root.addContent(new Element("can_manage").addContent(Boolean.toString(is_managable_ignore_record())));
	root.addContent(new Element("can_read_properties").addContent(Boolean.toString(is_readable_properties())));
	root.addContent(new Element("can_read_content").addContent(Boolean.toString(is_readable_content())));
	root.addContent(new Element("can_read_history").addContent(Boolean.toString(is_readable_history())));
	root.addContent(new Element("can_write_properties").addContent(Boolean.toString(is_writable_properties_ignore_record())));
	root.addContent(new Element("can_write-content").addContent(Boolean.toString(is_writable_content_ignore_record())));
	root.addContent(new Element("can_search").addContent(Boolean.toString(is_searchable())));
	Document document = new Document(root);

	return document;
    }

    // Populates the JDOM tree with attributes and properties for the current level of the object
    private void getIndividualProperties(Map args, Element root) throws DSWebException, DSException {

	// A select_set argument names a property file; if it resolves, only the properties listed
	// there are emitted, otherwise the full list including invisible properties, minus password,
	// is used.
	boolean wantSelectSet = false;
	String selectSetFileName = (String) args.get("select_set");
	DSPropDesc[] propDescs = null;

	if (selectSetFileName != null) {

	    // delegate filtering of prop descs to a separate method
	    propDescs = getFilteredPropDescs(selectSetFileName);

	    // A null result, such as from a file the factory cannot resolve, falls back to the full
	    // list; an empty array still counts as a select set and is passed to createPropertyList.
	    if (propDescs != null) {
		wantSelectSet = true;
	    }
	}

	// first create the properties, filtered by the select set if one was given
	VDFArrayList myProps = null;
	if (wantSelectSet) {
	    myProps = createPropertyList(propDescs);
	}
	else {
	    Map argmap = new HashMap();
	    argmap.put("include_invisible", "true");
	    argmap.put("exclude_props", "password");
	    myProps = props(argmap);
	}

	// then process the properties in this object
	Iterator it = myProps.iterator();
	while (it.hasNext()) {
	    // The list holds VDFIteratorObject wrappers; each unwraps to a VDFProperty that writes its
	    // own element under root.
	    VDFIteratorObject vio = (VDFIteratorObject)it.next();
	    VDFProperty p = (VDFProperty)vio.getEnclosedObject();
	    p.addToJDOM( root );
	}
    }

    /**
     * Looks up the file's property names through PropertyFileFactory and keeps this object's
     * descriptors whose full name is listed, in the object's own order rather than the file's;
     * names the object lacks are ignored. Returns null when the factory has no names for the file.
     */
    private DSPropDesc[] getFilteredPropDescs(String selectSetFileName) throws DSWebException, DSException {

	if (selectSetFileName == null) {
	    return null;
	}

	PropertyFileFactory factory = PropertyFileFactory.getInstance();
	String[] selectSetPropNames = factory.getPropNames(selectSetFileName);
	if (selectSetPropNames == null) {
	    return null;
	}
							      
	// A HashSet gives constant-time membership tests and ignores duplicate names in the file.
	Set selectSetProps = new HashSet();
	for (int i = 0; i < selectSetPropNames.length; i++) {
		selectSetProps.add(selectSetPropNames[i]);
	}

	DSPropDesc[] propDescs = dsobject.getPropDescs();

	List filteredPropDescs = new ArrayList();
	for (int i = 0; i < propDescs.length; i++) {
	    DSPropDesc propDesc = propDescs[i];
	    if (selectSetProps.contains(propDesc.getFullName())) {
		filteredPropDescs.add(propDesc);
	    }
	}

	return (DSPropDesc[]) filteredPropDescs.toArray(new DSPropDesc[filteredPropDescs.size()]);
    }

    // Add class_icon element
    private void addClassIcon(Map args, VDFObject o, Document doc) throws DSWebException, DSException {
	// Appends class_icon and a resource element with the child's URL to the /object root of doc.
	// Each icon path is the configured base URL plus 'images/' plus the icon name, e.g. base B and
	// icon 'i.gif' give B + 'images/i.gif'.
	XmlUtil util = new XmlUtil();
	Element object = util.selectSingleNode(doc, "/object");

	String absoluteImagePath = config.getUrlAmberBase();

	Element icon = new Element("class_icon");
	// class_icon is attached before resource, so it precedes resource in the output even though
	// its small and large children are filled in afterwards.
	object.addContent(icon);

	object.addContent(new Element("resource").addContent(o.get_url()));
	
	icon.addContent(new Element("small").addContent(absoluteImagePath + "images/" + o.icon()));

	icon.addContent(new Element("large").addContent(absoluteImagePath + "images/" + o.large_icon()));
    }

    // Possible links: size, owner, locked_by
    private void addLinks(Map args, VDFObject o, Document doc) throws DSWebException, DSException {
	// links is a comma list whose recognised names are size, owner and locked_by; other names are
	// ignored, and repeats are fetched again, so 'size,size' adds two size elements.
	String linkString = (String) args.get("links");

	if (linkString != null) {
	    String[] linkTypes = linkString.split("\\s*,\\s*");

	    XmlUtil util = new XmlUtil();
	    Element object = util.selectSingleNode(doc, "/object");

	    for (int i = 0; i < linkTypes.length; i++) {

		if (linkTypes[i].equals("size")) {
		    // o is cast to Restful; getChildren calls this path only for Restful children.
		    object.addContent(((Restful) o).get("/size").detachRootElement());
		}
		else if (linkTypes[i].equals("owner")) {
		    object.addContent(((Restful) o).get("/owner").detachRootElement());
		}
		else if (linkTypes[i].equals("locked_by")) {
		    Document lockDoc = ((Restful) o).get( "/locked_by" );
		    // The locked_by view is null for objects whose original class is not 'Document', so
		    // nothing is added for them.
		    if ( lockDoc != null ) {
			object.addContent(lockDoc.detachRootElement());
		    }
		}
	    }
	}
    }

    // Add "action_icons" element with info about which actions (edit, add, etc.) are enabled
    private void addActionIcons(Map args, VDFObject o, Document doc) throws DSWebException, DSException {

	// Without an icons argument, or when the factory returns no document, or when the file has no
	// entry for the object's original class, no action_icons element is added.
	Document iconDoc = null;
	String iconFilename = (String) args.get("icons");
	if (iconFilename != null) {
	    FileFactory factory = FileFactory.getInstance();
	    iconDoc = factory.getIconDocument(iconFilename);
	}

	if (iconDoc == null) {
	    return;
	}

	XmlUtil util = new XmlUtil();
	String classname = o.original_classname();

System.out.println("classname=" + classname + ", " + iconDoc.toString());

	// The icon file is keyed by class: the child elements of /icons/<original class name> name the
	// actions passed to Icon.
	Element iconsByClass = util.selectSingleNode(iconDoc, "/icons/" + classname);

	if (iconsByClass == null) {
	    return;
	}

	Element object = util.selectSingleNode(doc, "/object");
	Element actionIcons = new Element("action_icons");
	object.addContent(actionIcons);


	Icon iconClass = new Icon(session, config);

	// Objects from an external server, or from another server in a federation, get only the
	// 'properties' action, whatever the file lists.
	if (o.isFromExternalServer() || ! isLocalSite(o)) {
	    Element icon = iconClass.enableActionIcon(args, "properties", o);
	    actionIcons.addContent(icon);
	}
	else {
	    // Read-only system mode is checked once, and each action then goes through
	    // enableReadOnlyActionIcon instead of enableActionIcon; a null icon means that action is
	    // not offered.
	    boolean readOnlySystemMode = inReadOnlyMode();
	    List nodes = iconsByClass.getChildren();
	    Iterator i = nodes.iterator();
	    while (i.hasNext()) {
		Object next = i.next();
		// Text and other non-element children of the class entry are skipped.
		if (next instanceof Element) {
		    Element e = (Element) next;
		    // if does not have "exclude" attribute, then proceed
		    Attribute exclude = e.getAttribute("exclude");
		    if (exclude == null) {
			String name = e.getName();
			Element icon = null;
			if (readOnlySystemMode) {
			    icon = iconClass.enableReadOnlyActionIcon(args, name, o);
			}
			else {
			    icon = iconClass.enableActionIcon(args, name, o);
			}
			if (icon != null) {
			    actionIcons.addContent(icon);
			}
		    }
		}
	    }
	}
    }

    private boolean inReadOnlyMode() throws DSException {
	// system mode 2 is read-only
	if (session.getDSSession().getSystemMode() == 2) {
	    return true;
	}

	return false;
    }

    // non-federated servers treat every object as local
    private boolean isLocalSite(VDFObject o) throws DSException {

	// Under federation an object is local only when the server ID in its handle equals this
	// session's server ID.
	boolean isLocal = false;

	if (dssession.isFederated()) {
	    DSServerID objectServer = o.dsObject().getHandle().getServerID();
	    DSServerID localServer = dssession.getServer().getID();
	    if (localServer.equals(objectServer)) {
		isLocal = true;
	    }
	}
	else {
	    isLocal = true;
	}

	return isLocal;
    }

    /**
     * Lists tracking operations for this object's class name; the args map is not read.
     */
    private Document getHistoryOperations(Map args) throws DSWebException, DSException {
	RestfulUtil util = new RestfulUtil(dssession);
	Document document = util.getHistoryOperations( classname() );
	return document;
    }

    /**
     * The handle is stored into args under 'user', changing the caller's map, and the resulting
     * tracking document is passed through the mail-message correction.
     */
    private Document getActivityHistory(Map args) throws DSWebException, DSException {
	args.put("user", handle());

	return correctEmailSentActivity(getAccessTracking(args));
    }

	/**
	 * Works on a clone, so the input document is never changed; on a JDOMException the error is
	 * logged and the uncorrected input is returned instead.
	 */
	private Document correctEmailSentActivity (Document document) {
	
	Document doc = (Document) document.clone();
	
	try {
		List<Element> items = (List<Element>) XPath.selectNodes(doc, "/access_tracking/item");
		
		for (Element item : items) {
			Element properties = item.getChild("properties");
			
			// if access_tracking/item/properties elements equals 4 and contains the following:
			// to, postedDate, subject, and from, categorize as MailMessage
			
			if (properties != null && properties.getChildren().size() == 4)
				if (properties.getChild("to") != null &&
						properties.getChild("postedDate") != null &&
						properties.getChild("subject") != null &&
						properties.getChild("from") != null) {
					// createObjectElement writes a classname child for every target, so this
					// lookup finds the element to overwrite.
					Element classname = (Element) XPath.selectSingleNode(item, "target/classname");
					classname.setText("MailMessage");					
				}			
		}
		
		return doc;
	} catch (JDOMException e) {
		mLogger.error("VDFRestfulObjectImpl.correctEmailSentActivity met JDOMException: " + e.getMessage(), e);
		return document;
	}
}

    /**
     * Filters access tracking by target = this object's handle, stored into args, which changes
     * the caller's map.
     */
    private Document getChangeHistory(Map args) throws DSWebException, DSException {
	args.put("target", handle());
	return getAccessTracking(args);
    }

    /**
     * Builds each descriptor with DSPropertyFactory from the type and multi-valued flag recorded
     * in the tracking item, then copies localized menu or boolean labels from the class's current
     * descriptor when one is found. The properties element is created lazily, so null is returned
     * when every name is skipped or no menu value is present.
     */
    private Element getPropertyElementForAccessTracking(DSAccessItem item) throws DSWebException, DSException {
	Element properties = null;
	String[] propNames = item.getPropNames();
	if ((propNames != null) && (propNames.length > 0)) {
	    //
	    // need class for property descriptions & object deleted
	    //
	    String className = item.getHandle().getClassName();
	    DSClass dsclass = dssession.getDSClass(className);
	    for (int i = 0; i < propNames.length; i++) {
		// skip modified_date, instance properties and invisible properties
		if ( (propNames[i].equals("modified_date")) || (item.isInstanceProperty(propNames[i])) || (!item.isVisible(propNames[i])) ) {
		    continue;
		}
		//
		// create the right type of property
		//
		int type = item.getPropType( propNames[i] );
		DSPropertyFactory factory = new DSPropertyFactory(propNames[i], className, type);
		factory.setIsMultiValued( item.isMultivalued(propNames[i]) );
		Object propObj = item.getPropValue(propNames[i]);

		//
		// construct the dsPropDesc for the menu property based on the values in the access tracking item
		//
		DSPropDesc propDesc = null;
		// 20 is the menu property type
		if (type == 20) {

		    //
		    // label calls requires current locale on session
		    // 
		    Locale locale = session.getLocale();

		    //propdesc requires the possible values
		    String menuLabel = null;
		    // A multi-valued menu value arrives as a String array; each recorded value becomes a
		    // possible value of the rebuilt descriptor so a label can be attached to it.
		    if (propObj instanceof String[]) {
			if ((propObj != null) && ((String[]) propObj).length > 0) {
			    factory.setPossibleValues((String[])propObj);
			    propDesc = factory.getPropDesc();
			    try {
				for (int j = 0; j < ((String[]) propObj).length; j++) {
				    // The class lookup sits inside the try: a missing property, a non-menu
				    // descriptor or a null descriptor only logs at debug level and leaves the
				    // values unlabelled.
				    DSMenuPropDesc pd = (DSMenuPropDesc) dsclass.getPropDesc( propNames[i] );
				    menuLabel = pd.getMenuDescLabel((((String[]) propObj)[j]), locale);
				    if (menuLabel != null) {
					((DSMenuPropDesc) propDesc).setMenuDescLabel( ((String[]) propObj)[j], menuLabel, locale );
				    }
				}
			    }
			    catch (Exception e) {
				mLogger.debug("MENU multi-value Property not found in class " + className + " for property: " + propNames[i] );
			    }
			}
		    }
		    else if (propObj instanceof String) {		
			// A single-valued menu value arrives as a String; a zero-length one produces no
			// descriptor and so no element.
			if ((propObj != null) && ((String) propObj).length() > 0) {
			    factory.setPossibleValues(new String[] {((String)propObj)});
			    propDesc = factory.getPropDesc();

			    try {
				DSMenuPropDesc pd = (DSMenuPropDesc) dsclass.getPropDesc( propNames[i] );
				menuLabel = pd.getMenuDescLabel(((String)propObj), locale);
				if (menuLabel != null) {
				    ((DSMenuPropDesc) propDesc).setMenuDescLabel( (String) propObj, menuLabel, locale );
				}
			    }
			    catch (Exception e) {
				mLogger.debug("MENU Property not found in class " + className + " for property: " + propNames[i] );
			    }
			}
		    }

		    // create VDFProperty
		    if (propDesc != null) {
			VDFProperty p = VDFPropertyImpl.createInstance(propDesc, item.getPropValue(propNames[i]), session);
			if (properties == null) {
			    properties = new Element("properties");
			}
			((VDFMenuProperty) p)._addToJDOM(properties);
		    }
		    
		}
		// 3 is the boolean property type
		else if (type == 3) {
		    //
		    // if possible, use a boolean label
		    //
		    Locale locale = session.getLocale();
		    // Boolean properties always produce an element; only their true and false labels
		    // depend on the class descriptor, and a failed lookup leaves them unset.
		    propDesc = factory.getPropDesc();

		    try {
			DSBooleanPropDesc pd = (DSBooleanPropDesc) dsclass.getPropDesc( propNames[i] );
			String trueLabel = pd.getTrueLabel(locale);
			String falseLabel = pd.getFalseLabel(locale);
			if (trueLabel != null) {
			    ((DSBooleanPropDesc) propDesc).setTrueLabel( trueLabel, locale );
			}
			if (falseLabel != null) {
			    ((DSBooleanPropDesc) propDesc).setFalseLabel( falseLabel, locale );
			}
		    }
		    catch (Exception e) {
			mLogger.debug("BOOLEAN Property not found in class " + className + " for property: " + propNames[i] );
		    }

		    // create VDFProperty
		    VDFProperty p = VDFPropertyImpl.createInstance(propDesc, item.getPropValue(propNames[i]), session);
		    if (properties == null) {
			properties = new Element("properties");
		    }
		    ((VDFBooleanProperty) p)._addToJDOM(properties);

		}
		else {
		    // locale does not matter
		    propDesc = factory.getPropDesc();
		    // Every other type needs no localized label and is written directly through addToJDOM.
		    VDFProperty p = VDFPropertyImpl.createInstance(propDesc, item.getPropValue(propNames[i]), session);
		    if (properties == null) {
			properties = new Element("properties");
		    }
		    p.addToJDOM(properties);
		}
	    }
	}
	return properties;
    }

    /**
     * Makes two passes over one tracking iterator: the first gathers every handle the records
     * mention (targets, acting users, ACL principals), one batched getObjects call turns them into
     * VDFObjects, and the second pass builds one item element per record from that map. A handle
     * missing from the map is rendered as deleted by createObjectElement.
     */
    private Document getAccessTracking(Map args) throws DSWebException, DSException {
	Element root = createElement("access_tracking");
	Document document = new Document(root);

	DSAccessIterator accessIter = getAccessTrackingIterator(args);
	// No iterator or no records yields an empty access_tracking root rather than an error.
	if ((accessIter == null) || (accessIter.size() == 0)) {
	    return document;
	}
	
	// collect every handle referenced by the items: targets, users and groups
	Set targets = new HashSet();
	// This loop consumes accessIter; the reset below rewinds it so the rendering loop sees the
	// same records again.
	while (accessIter.hasNext()) {
	    DSAccessItem item = accessIter.nextItem();

	    //
	    // get the target object
	    //
	    DSHandle targetHandle = item.getHandle();
	    // The Set keeps each handle once, as judged by DSHandle equality, however many records
	    // mention it, so each object is fetched only once.
	    targets.add(targetHandle);

	    //
	    // check for user and groups
	    //
	    targets.add(item.getUserHandle());
	    DSAclEntry[] aclAdded = item.getACLPermissionsAdded();
	    if (aclAdded != null) {
		for (int i = 0; i < aclAdded.length; i++) {
		    targets.add(aclAdded[i].principal);
		}
	    }
	    DSAclEntry[] aclRemoved = item.getACLPermissionsRemoved();
	    if (aclRemoved != null) {
		for (int i = 0; i < aclRemoved.length; i++) {
		    targets.add(aclRemoved[i].principal);
		}
	    }
	    DSAclEntry[] aclReplaced = item.getACLReplacement();
	    if (aclReplaced != null) {
		for (int i = 0; i < aclReplaced.length; i++) {
		    targets.add(aclReplaced[i].principal);
		}
	    }
	    DSHandle[] aclRemovePrincipals = item.getACLPrincipalsRemoved();
	    if (aclRemovePrincipals != null) {
		for (int i = 0; i < aclRemovePrincipals.length; i++) {
		    targets.add(aclRemovePrincipals[i]);
		}
	    }
	}

	//
	// get all the objects
	//
	accessIter.reset();
	DSHandle[] handles = (DSHandle[]) targets.toArray(new DSHandle[targets.size()]);
	
	new DSSelectSet(new String[] {"username", "title", "isInteract", "isRecord", "url"});
	DSObjectIterator iter = this.dssession.getObjects(handles, new DSSelectSet());
	Map targetMap = new HashMap();
	while (iter.hasNext()) {
	    VDFObject o = session.getVDFObject( iter.nextObject() );
	    // Objects are keyed by the string form of their handle; the rendering pass looks them up
	    // by the same string form of each record's handles.
	    targetMap.put(o.handle().toString(), o);
	}

	// The session locale serves both operation labels and date formatting for every item.
	Locale locale = dssession.getLocale();
	while (accessIter.hasNext()) {
	    DSAccessItem item = accessIter.nextItem();

	    Element itemRoot = new Element("item");
	    Element properties = null;
	    int op = item.getOp();
	    // op 1 modifies properties; such items are skipped when no property is shown
	    if (op == 1) {
		String[] propNames = item.getPropNames();
		if ((propNames != null) && (propNames.length > 0)) {
		    properties = getPropertyElementForAccessTracking(item);
		}
		if (properties == null) {
		    continue;
		}
	    }
	    else {
		// For other operations properties are optional: the item is kept even when none are shown.
		String[] propNames = item.getPropNames();
		if ((propNames != null) && (propNames.length > 0)) {
		    properties = getPropertyElementForAccessTracking(item);
		}
	    }

	    // operation
	    Element operation = new Element("operation");
	    // id holds the raw numeric operation code; label holds its display name.
	    operation.addContent(new Element("id").addContent(Integer.toString(op)));
	    String opLabel = null;
	    // For op 29 the record's comment carries the custom event id; any failure while resolving
	    // its label is swallowed and the generic label below is used.
	    try {
		// op 29 is a custom application event
		if (op == 29) {
		    //
		    // get the right custom event label
		    //
		    String customEventId = item.getComment();
		    DSApplicationEventDataDescription eventDesc = dssession.getServer().getApplicationEventDataDescription(customEventId);
		    opLabel = eventDesc.getEventTypeLabel(locale);
		    operation.addContent(new Element("custom_event_id").addContent(customEventId));
		}
	    }
	    catch (Exception e) {
		;
	    }
	    // fallback is to use the normal op stuff
	    try {
		// Label order: custom event label, then the session's label for the code, then the number
		// itself, e.g. '7' when no lookup succeeds.
		if (opLabel == null) {
		    opLabel = dssession.getAccessOpLabel(op,locale);
		}
	    }
	    catch (Exception e) {
		opLabel = Integer.toString(op);
	    }	    
	    operation.addContent(new Element("label").addContent(opLabel));
	    itemRoot.addContent(operation);

	    // enabled_access_ops
	    DSSession dssession = this.dssession;
	    // For op 26 records the enabled_access_ops element reports, for each requested op, whether
	    // the record lists it as enabled; it is left out when the text comes back empty.
	    if (op == 26) {
		int[] enabledOps = item.getEnabledAccessOps();
		if (enabledOps != null) {
		    RestfulUtil util = new RestfulUtil(dssession);
		    int[] userRequestedOps = util.userRequestedOp(args);
		    String enabledString = opEnabled(userRequestedOps, enabledOps);
		    if ((enabledString != null) && (enabledString.length() > 0)) {
			itemRoot.addContent(new Element("enabled_access_ops").addContent(enabledString));
		    }
		}
	    }
			
	    item.getHandle();
	    // Items are appended to the root in the order the tracking iterator returns the records.
	    root.addContent(itemRoot);

	    // target
	    Element target = new Element("target");
	    itemRoot.addContent(target);
	    VDFObject targetObj = (VDFObject) targetMap.get(item.getHandle().toString());
	    // Targets pass display type 0, users 1 and ACL principals 2; only 1 shows a user's short
	    // name, every other value shows the personal name.
	    createObjectElement(target, item.getHandle(), targetObj, 0);
			
	    // user
	    Element user = new Element("user");
	    itemRoot.addContent(user);
	    VDFObject userObj = (VDFObject) targetMap.get(item.getUserHandle().toString());
	    createObjectElement(user, item.getUserHandle(), userObj, 1);

	    // date

	    //
	    // convert to a better string
	    //
	    Date dateOfOp = item.getDate();
	    // A plain 'th' locale is widened to th_TH before formatting; every other locale is used as
	    // it is.
	    String dateString = GenericUtil.dateTimeShortToString(dateOfOp, locale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : locale);
	    itemRoot.addContent(new Element("date").addContent(dateString));

	    // properties
	    if (properties != null) {
		itemRoot.addContent(properties);
	    }

	    // comment
	    if ((item.getComment()) != null) {
		itemRoot.addContent(new Element("comment").addContent( item.getComment() ));
	    }

	    // acl_entries
	    // permissions_added
	    DSAclEntry[] aclAdded = item.getACLPermissionsAdded();
	    // Each ACL change list becomes its own element, or none when the record has no such list.
	    aclEntriesToXML(aclAdded, itemRoot, "permissions_added", targetMap);

	    // permissions_removed
	    DSAclEntry[] aclRemoved = item.getACLPermissionsRemoved();
	    aclEntriesToXML(aclRemoved, itemRoot, "permissions_removed", targetMap);
	    
	    // permissions_replaced
	    DSAclEntry[] aclReplaced = item.getACLReplacement();
	    aclEntriesToXML(aclReplaced, itemRoot, "permission_replacement", targetMap);

	    // remove_acl_entries "remove_principals"
	    DSHandle[] aclRemovePrincipals = item.getACLPrincipalsRemoved();
	    // Removed principals get only identifying elements, without the can_* flags written for
	    // the other ACL lists.
	    if (aclRemovePrincipals != null) {
		Element remove = new Element("remove_principals");
		itemRoot.addContent(remove);
		for (int i = 0; i < aclRemovePrincipals.length; i++) {
		    // remove: user_group, classname, handle, title
		    Element user_group = new Element("user_group");
		    remove.addContent(user_group);
		    VDFObject o = (VDFObject) targetMap.get(aclRemovePrincipals[i].toString());
		    createObjectElement(user_group, aclRemovePrincipals[i], o, 2);
		}
	    }

	}

	return document;
    }

    /**
     * Builds a list, each entry ending in '; ', of 'label = enabled-text' or 'label =
     * disabled-text' for every requested op in requested order, with both texts taken from
     * MessageDB for the session locale. Example: requested {3, 5} with enabled {5} gives '<label
     * 3> = <disabled>; <label 5> = <enabled>; '.
     */
    private String opEnabled(int[] userRequestedOps, int[] enabledOps) throws DSException {
	StringBuffer buffer = new StringBuffer();

	//
	// default to all ops of the server when none were requested
	//
	if (userRequestedOps == null) {
	    // With no requested ops the list from getAccessOpsFromClass(null) is used; if that is also
	    // null, or enabledOps is null, the result is an empty string, which the caller leaves out.
	    userRequestedOps = dssession.getAccessOpsFromClass(null);
	}
	if ((userRequestedOps == null) || (enabledOps == null)) {
	    return buffer.toString();
	}

	for (int i = 0; i < userRequestedOps.length; i++) {
	    //
	    // check for the op;
	    //
	    boolean found = false;
	    for (int j = 0; j < enabledOps.length; j++) {
		if (userRequestedOps[i] == enabledOps[j]) {
		    found = true;
		    String opLabel = null;
		    try {
			opLabel = dssession.getAccessOpLabel(userRequestedOps[i],dssession.getLocale());
		    }
		    catch (Exception e) {
			opLabel = Integer.toString(userRequestedOps[i]);
		    }
		    buffer.append(opLabel).append(" = ").append(MessageDB.get("accessTrackingEnabled", dssession.getLocale())).append("; ");
		    // The break stops at the first match, so a code repeated in enabledOps is reported
		    // once.
		    break;
		}
	    }
	    if (!found) {
		String opLabel = null;
		try {
		    opLabel = dssession.getAccessOpLabel(userRequestedOps[i],dssession.getLocale());
		}
		catch (Exception e) {
		    opLabel = Integer.toString(userRequestedOps[i]);
		}
		buffer.append(opLabel).append(" = ").append(MessageDB.get("accessTrackingDisabled", dssession.getLocale())).append("; ");
	    }
	}

	return buffer.toString();
    }

    /**
     * Writes classname, handle, resource and title, or deleted=true, for one referenced object
     * into root. For a User handle other than the logged-in principal, a session without registry
     * access sees '-' instead of handle, resource and title; classname is always written, and
     * handles of other classes are never masked.
     */
    private void createObjectElement(Element root, DSHandle h, VDFObject o, int nameDisplayType) throws DSWebException, DSException {
	VDFDirectory directory = new VDFDirectoryImpl(session);
	boolean has_registry_access = true;
	// other users are masked unless the login user has registry access
	if ((h.getClassName().equals("User"))) { 
	    if (h.equals(session.getLoginPrincipalHandle())) {
		has_registry_access = true;
	    } 
	    else { 
		if (!(directory.has_registry_access())) { 
		    has_registry_access = false;
		}
	    }
	}
	root.addContent(new Element("classname").addContent(h.getClassName()));
	if(has_registry_access){ 
	    root.addContent(new Element("handle").addContent(h.toString()));
	} else { 
	    root.addContent(new Element("handle").addContent("-"));
	}
	    
	// null objects mean that the object has been deleted
	if (o != null) {
	    if(has_registry_access){ 
		root.addContent(new Element("resource").addContent(o.get_url()));
	    } else { 
		root.addContent(new Element("resource").addContent("-"));
	    }
	    // Title source depends on the object's type: users by display type, groups by full name,
	    // anything else by raw title.
	    if (o.getDSObject().isTypeOf("User")) {
		if(has_registry_access){ 
		    switch (nameDisplayType) {
		    case 1:
			root.addContent(new Element("title").addContent( ((VDFUser) o).getShortName()));
			break;
		    default:
			root.addContent(new Element("title").addContent( ((VDFUser) o).getPersonalName()));
			break;
		    }
		} else {
		    root.addContent(new Element("title").addContent("-"));
		}
	    }
	    else if (o.getDSObject().isTypeOf("Group")) {
		root.addContent(new Element("title").addContent( ((VDFGroup) o).getFullName()));
	    }
	    else {
		root.addContent(new Element("title").addContent(o.getTitleRaw()));
	    }
	}
	else {
	    // o is null when the batched fetch returned no object for this handle; deleted=true then
	    // stands in for resource and title.
	    root.addContent(new Element("deleted").addContent( Boolean.TRUE.toString() ));
	}
    }

    /**
     * A null list adds nothing, while an empty list still adds an empty top-level element. Each
     * principal becomes a user_group with its identity and seven flags; the content flags come
     * from the linked-object permissions and the property flags from the object permissions.
     */
    private void aclEntriesToXML(DSAclEntry[] acl, Element root, String topLevelName, Map handles) throws DSWebException, DSException {
	if (acl == null) {
	    return;
	}

	Element permissions = new Element( topLevelName);
	root.addContent(permissions);
	for (int i = 0; i < acl.length; i++) {
	    Element user_group = new Element("user_group");
	    permissions.addContent(user_group);
	    VDFObject o = (VDFObject) handles.get(acl[i].principal.toString());
	    createObjectElement(user_group, acl[i].principal, o, 2);
	    user_group.addContent(new Element("can_manage").addContent(Boolean.toString(acl[i].hasManagePermission())));
	    user_group.addContent(new Element("can_read_properties").addContent(Boolean.toString(acl[i].hasReadObjectPermission())));
	    user_group.addContent(new Element("can_write_properties").addContent(Boolean.toString(acl[i].hasWriteObjectPermission())));
	    user_group.addContent(new Element("can_read_content").addContent(Boolean.toString(acl[i].hasReadLinkedPermission())));
	    user_group.addContent(new Element("can_write_content").addContent(Boolean.toString(acl[i].hasWriteLinkedPermission())));
	    user_group.addContent(new Element("can_read_history").addContent(Boolean.toString(acl[i].hasReadHistoryPermission())));
	    user_group.addContent(new Element("can_search").addContent(Boolean.toString(acl[i].hasSearchPermission())));
	}
    }

    private Document getChildrenAsObjects(Map args, VDFObject o) throws DSWebException, DSException {
	String selectSetFileName = (String) args.get("select_set");

	Document doc = null;
	if (selectSetFileName != null) {
	    // Only select_set is forwarded to the child; other query arguments such as lock are not
	    // passed on.
	    doc = ((Restful) o).get("/object?select_set=" + selectSetFileName);
	}
	else {
	    doc = ((Restful) o).get("/object");
	}

	addClassIcon(args, o, doc);
	addLinks(args, o, doc);
	addActionIcons(args, o, doc);

	XmlUtil util = new XmlUtil();
	Element objectElement = util.selectSingleNode(doc, "/object");
	Document permissions = ((Restful) o).get("/permissions");
	// Detaching moves the permissions root out of its own document, since a JDOM element can have
	// only one parent.
	objectElement.addContent(permissions.detachRootElement());
	
	return doc;
    }
    
    /**
     * Returns the child's /properties document, forwarding only select_set, so each child element
     * carries class and handle attributes.
     */
    private Document getChildrenAsProperties(Map args, VDFObject o) throws DSWebException, DSException {
	String selectSetFileName = (String) args.get("select_set");

	Document doc = null;
	if (selectSetFileName != null) {
	    doc = ((Restful) o).get("/properties?select_set=" + selectSetFileName);
	}
	else {
	    doc = ((Restful) o).get("/properties");
	}

	return doc;
    }

    private void debugSerializeDocument(Document document) throws IOException {
	// Writes raw XML without the XML declaration and with '\n' line ends to standard output.
	Format format = Format.getRawFormat();
	format.setOmitDeclaration(true);
	format.setLineSeparator("\n");
	XMLOutputter outputter = new XMLOutputter(format);
	outputter.output(document, System.out);
    }

    /**
     * Gives the single-value resources (owner, size, locked_by, permissions, access_tracking) the
     * same namespace setup as the other generated roots.
     */
    private Element createElement(String nodeName) {
	Element root = new Element(nodeName);
	root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
	addNamespaceDeclarations(root);

	return root;
    }
}
