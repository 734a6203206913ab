/*
 * Serves the central ingester through a REST-style proxy. get picks a helper by resource prefix,
 * and each helper asks the IngesterService for an XML string and parses it into a JDOM Document.
 * post and put accept a Document for the socket create, edit and delete paths. The service
 * connection is opened on first use and kept in a field for later calls. Exceptions caught in the
 * helpers come back as an error Document holding a localized message instead of being thrown, and
 * they set the xmlError flag. The Map forms of post and put fill in a media type and then call the
 * three-argument forms.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.IngesterService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Implementation of Central Ingester.
 */
public class IngesterObjectImpl extends VDFRestfulProxyObjectImpl
    implements Restful, IngesterObject
{
    static DSLogger mLogger = DSLogger.getInstance(
        "jp.co.beltelio.docushare.amber");

    /**
     * Operation codes passed to postOrPut. Only POST and PUT are handled there; any other value
     * yields an error document.
     */
    protected static final int GET    = 0;
    protected static final int POST   = 1;
    protected static final int PUT    = 2;
    protected static final int DELETE = 3;

    /**
     * Underlying DocuShare session, used by getMessage to look up server error-code text. The
     * locale below is the session locale, used for service calls and for message lookups.
     */
    DSSession dssession;
    Locale locale;

    /**
     * Create an object proxy for Central Ingester.
     * @param s the VDFSession.
     * @exception DSWebException the proxied object could not be created.
     */
    public IngesterObjectImpl(VDFSession s) throws DSWebException {
        // The session is attached and set to want XML errors before the DSSession and locale are
        // read. If any step fails, the DSSession is taken from the inherited session field
        // instead, and locale remains unset.
        try {
            super.setSession(s);
            s.setWantsXMLErrors();
            dssession = s.getDSSession();
            locale = dssession.getLocale();
        } catch (Exception e) {
            dssession = session.getDSSession();
        }
    }

    /**
     * Invoke the GET operation.
     * @param resource the resource to operate on.
     * @return a Document containing the resulting data.
     * @exception DSException a generic exception has occured.
     * @exception DSWebException a Web-related exception has occured.
     */
    @Override
    public Document get(String resource) throws DSWebException, DSException {
        Document doc = null;
        // Only /categories is matched without a query string. Every other helper path needs a '?'
        // and receives the map built by parseQueryString, from which the helper reads its
        // 'implementation' or 'key' entry. Anything unmatched falls through to the superclass.
        if (resource.startsWith("/categories")) {
            doc = getCategories(new HashMap());
        } else if (resource.startsWith("/template?")) {
            doc = getTemplate(parseQueryString(resource));
        } else if (resource.startsWith("/socket?")) {
            doc = getSocket(parseQueryString(resource));
        } else if (resource.startsWith("/addBindings?")) {
            doc = getAddBindings(parseQueryString(resource));
        } else if (resource.startsWith("/editBindings?")) {
            doc = getEditBindings(parseQueryString(resource));
        } else if (resource.startsWith("/addUI?")) {
            doc = getAddUI(parseQueryString(resource));
        } else if (resource.startsWith("/editUI?")) {
            doc = getEditUI(parseQueryString(resource));
        } else {
            doc = super.get(resource);
        }

        return doc;
    }

    /**
     * Process an HTTP POST operation.
     * @param content the content to post; only a Document is accepted.
     * @param mediatype the content type of the data being posted.
     * @param resource the resource to apply the POST operation to.
     * @return a Document result of the POST operation.
     * @exception DSException a generic exception.
     * @exception DSWebException a Web-specific exception.
     */
    @Override
    public Document post(Object content, String mediatype, String resource) 
        throws DSWebException, DSException
    {
        // All three socket paths share postOrPutSocket, which picks create, edit or delete from
        // the resource string. The tests are exact matches, so a trailing slash or an added query
        // is rejected with an error document.
        if (resource.equals("/socket")) {
            return postOrPutSocket(content, mediatype, resource, POST);
        } else if (resource.equals("/socket/edit")) {
            return postOrPutSocket(content, mediatype, resource, POST);
        } else if (resource.equals("/socket/delete")) {
            return postOrPutSocket(content, mediatype, resource, POST);
        }

        // throwError returns the error document, so an unsupported path produces a normal return
        // value rather than an exception.
        String message = "IngesterObjectImpl: unsupported method " +
                         "\"POST' on " + resource;
        return throwError(message, null, locale);
    }

    /**
     * Process an HTTP POST operation using a Map. The Map must contain the
     * following:
     * <ul>
     *   <li>resource: the URI of the resource to POST.</li>
     *   <li>content:  the content to post.</li>
     * </ul>
     * an optional argument may be:
     * mediatype: the mediatype of the  content. If a mediatype is not
     * supplied, the following defaults are used.<br><br>
     * <table border="1">
     *   <tr><th> CLASS </th><th> DEFAULT MEDIATYPE </th></tr>
     *   <tr><td> String </td><td> text/plain  </td></tr>
     *   <tr><td> Document </td><td> application/xml </td></tr>
     *   <tr><td> VDFXMLDocumentProxyObjectImpl </td><td> application/xml </td></tr>
     * </table>
     *
     * @param args a Map containing the request arguments.
     * @return a Document result of the POST operation.
     * @exception DSException a generic exception.
     * @exception DSWebException a Web-specific exception.
     */
    @Override
    public Document post(Map args) throws DSWebException, DSException {
        return postOrPut(args, POST);
    }

    /**
     * Process an HTTP PUT operation.
     * @param content the content to put; only a Document is accepted.
     * @param mediatype the content type of the data being put.
     * @param resource the resource to apply the PUT operation to.
     * @return a Document result of the PUT operation.
     * @exception DSException a generic exception.
     * @exception DSWebException a Web-specific exception.
     */
    @Override
    public Document put(Object content, String mediatype, String resource) 
        throws DSWebException, DSException
    {
        // PUT supports only /socket. postOrPutSocket sends that path to createSocket just as it
        // does for a POST on /socket, because it chooses by resource and not by operation.
        if (resource.equals("/socket")) {
            return postOrPutSocket(content, mediatype, resource, PUT);
        }

        String message = "IngesterObjectImpl: unsupported method " +
                         "\"PUT' on " + resource;
        return throwError(message, null, locale);
    }

    /**
     * Process an HTTP PUT operation using a Map. The Map must contain the 
     * following:
     * <ul>
     *   <li>resource: the URI of the resource to PUT.</li>
     *   <li>content:  the content to put.</li>
     * </ul>
     * an optional argument may be:
     * mediatype: the mediatype of the  content. If a mediatype is not
     * supplied, the following defaults are used.<br><br>
     * <table border="1">
     *   <tr><th> CLASS </th><th> DEFAULT MEDIATYPE </th></tr>
     *   <tr><td> String </td><td> text/plain  </td></tr>
     *   <tr><td> Document </td><td> application/xml </td></tr>
     *   <tr><td> VDFXMLDocumentProxyObjectImpl </td><td> application/xml </td></tr>
     * </table>
     *
     * @param args a Map containing the request arguments.
     * @return a Document result of the PUT operation.
     * @exception DSException a generic exception.
     * @exception DSWebException a Web-specific exception.
     */
    @Override
    public Document put(Map args) throws DSWebException, DSException {
        return postOrPut(args, PUT);
    }

    /* Helper methods */
    private Document postOrPutSocket(Object content, String mediatype,
                                     String resource, int operation)
        throws DSWebException, DSException
    {
        // Two checks run before any service call. The media type must begin with application/xml,
        // so a parameterized type such as 'application/xml; charset=UTF-8' passes. The content
        // must be a JDOM Document. Either failure returns an error document.
        if (!mediatype.startsWith("application/xml")) {
            String message = "IngesterObjectImpl: unsupported " +
                             "mediatype " + mediatype + " on method " +
                             "'PUT' on " + resource;
            return throwError(message, null, locale);
        }
        if (!(content instanceof Document)) {
            String message = "IngesterObjectImpl: unsupported " +
                             "content type " + content.getClass().getName() +
                             " on method " + "'PUT' on " + resource;
            return throwError(message, null, locale);
        }

        // A resource other than the three socket paths would leave document null, but post and put
        // only pass those three.
        Document document = null;
        if (resource.equals("/socket")) {
            document = createSocket((Document) content);
        } else if (resource.equals("/socket/edit")) {
            document = updateSocket((Document) content);
        } else if (resource.equals("/socket/delete")) {
            document = deleteSocket((Document) content);
        }
        return document;
    }

    private Document postOrPut(Map args, int operation)
        throws DSException, DSWebException
    {
        // Without a mediatype entry the map may hold only resource and content, so its size limit
        // is 2; with one the limit is 3. For example, {resource, content, charset} with no
        // mediatype fails as excess_argument, while {resource, content, mediatype} passes.
        String resource = Utils.getStringArg(args, "resource");
        Object content = args.get("content");
        if (content == null)
            throw new VDFInvalidArgumentException("content", null);
        String mediatype = (String)args.get("mediatype");
        if (mediatype == null) {
            if (args.size() > 2)
                throw new VDFInvalidArgumentException("excess_argument", null);
            // The media type is inferred from the content class. A VDFXMLDocumentProxyObjectImpl
            // is unwrapped to its Document so that the socket handlers see a Document. String
            // content gets text/plain, which postOrPutSocket later rejects with an error document.
            if (content instanceof String) {
                mediatype = "text/plain";
            } else if (content instanceof VDFXMLDocumentProxyObjectImpl) {
                content = ((VDFXMLDocumentProxyObjectImpl)content).getDocument();
                mediatype = "application/xml";
            } else if (content instanceof Document) {
                mediatype = "application/xml";
            } else
                throw new VDFInvalidArgumentException("content", content);
        } else if (args.size() > 3)
            throw new VDFInvalidArgumentException("excess_argument", null);

        // Dispatches back to this class's three-argument post or put, so the resource must still
        // be one of the socket paths those methods accept.
        switch (operation) {
            case POST:
                return post(content, mediatype, resource);
            case PUT:
                return put(content, mediatype, resource);
            default:
                String message = "IngesterObjectImpl.postOrPut: " +
                                 "Unsupported operation " + operation +
                                 " on " + resource;
                return throwError(message, null, locale);
        }
    }

    //--- internal methods

    boolean xmlError = false;

    /**
     * The argument map is not read; categories come from the service for the session locale. This
     * helper and the other Map-taking helpers share one pattern: call the typed overload, and on
     * any exception print the stack trace and return an error document. That document uses the
     * 'exceptionMessage' key with the exception class name and the text from getMessage.
     */
    private Document getCategories(Map args) throws DSWebException, DSException
    {
        try {
            Document categories = getCategories(locale);
            return categories;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    private Document getTemplate(Map args) throws DSWebException, DSException {
        String implementationName = (String) args.get("implementation");

        try {
            Document template = getTemplate(implementationName);
            return template;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    /**
     * A key whose lookup yields a null Document is answered with a bare empty root element,
     * without the text content that createEmptyDoc adds.
     */
    private Document getSocket(Map args) throws DSWebException, DSException {
        String key = (String) args.get("key");

        try {
            Document socket = getSocket(key);
            if (socket == null) {
                org.jdom.Element root = new org.jdom.Element("empty");
                socket = new Document(root);
            }
            return socket;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    private Document getAddBindings(Map args) throws DSWebException, DSException
    {
        String implementationName = (String) args.get("implementation");

        try {
            Document addBindings = getAddBindings(implementationName);
            return addBindings;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    private Document getEditBindings(Map args) throws DSWebException, DSException
    {
        String implementationName = (String) args.get("implementation");

        try {
            Document editBindings = getEditBindings(implementationName);
            return editBindings;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    /**
     * After the localized add form is fetched, help links under xf:input and xf:secret elements
     * get their command-base placeholder replaced. An empty document from createEmptyDoc matches
     * neither path and is returned unchanged.
     */
    private Document getAddUI(Map args) throws DSWebException, DSException {
        String implementationName = (String) args.get("implementation");

        try {
            Document addUI = getAddUI(implementationName, locale);
            updateCommandBase(addUI, "/xf:group/xf:input/xf:help/@xlink:href");
            updateCommandBase(addUI, "/xf:group/xf:secret/xf:help/@xlink:href");
            return addUI;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    /**
     * Works like getAddUI but for the edit form. A help link under any other element keeps its
     * placeholder unexpanded, since only these two paths are rewritten.
     */
    private Document getEditUI(Map args) throws DSWebException, DSException {
        String implementationName = (String) args.get("implementation");

        try {
            Document editUI = getEditUI(implementationName, locale);
            updateCommandBase(editUI, "/xf:group/xf:input/xf:help/@xlink:href");
            updateCommandBase(editUI, "/xf:group/xf:secret/xf:help/@xlink:href");
            return editUI;
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }
    }

    /**
     * Binds the xlink and xf prefixes used in the path. It then rewrites each selected attribute
     * whose value starts with the ${request:config:cmd_base} placeholder, replacing everything up
     * to the first '}' with the session command base. For example,
     * '${request:config:cmd_base}/help/ingest' with a command base of '/dsweb' becomes
     * '/dsweb/help/ingest'. Selected nodes that are not attributes, and values without the
     * placeholder, are left as they are.
     */
    private void updateCommandBase(Document gui, String xpath)
                    throws DSWebException, DSException {
        XmlUtil util = new XmlUtil();

        XPath x = util.xPathInstance(xpath);
        util.addNamespace(x, "xlink", "http://www.w3.org/1999/xlink");
        util.addNamespace(x, "xf", "http://www.w3.org/2002/xforms");

        List inputList = util.selectNodes(gui, x);
        Iterator j = inputList.iterator();
        while (j.hasNext()) {
            Object nextObject = j.next();
            if (nextObject instanceof Attribute) {
                Attribute attr = (Attribute)nextObject;
                String value = attr.getValue();
                String newValue = null;
                if (value != null &&
                    value.startsWith("${request:config:cmd_base}")) {
                    int pos = value.indexOf("}");
                    newValue = session.getCommandBase() +
                               value.substring(pos + 1);
                }
                if (newValue != null) {
                    attr.setValue(newValue);
                }
            }
        }
    }

    /**
     * Create and update differ only in the replace flag, which putSocket passes on to the service.
     */
    private Document createSocket(Document document) 
        throws DSWebException, DSException
    {
        return putSocket(document, false);
    }

    private Document updateSocket(Document document) 
        throws DSWebException, DSException
    {
        return putSocket(document, true);
    }

    /**
     * On create, the key is derived from the root's name attribute. A root without that attribute
     * fails with a NullPointerException before the try block, so it is not turned into an error
     * document. Creating a socket again with the same name produces the same key.
     */
    private Document putSocket(Document document, boolean replace)
        throws DSWebException, DSException
    {
        Element rootElement = document.getRootElement();

        if (!replace) {
            String socketName = rootElement.getAttribute("name").getValue();
            String key = digest(socketName);
            rootElement.setAttribute("key", key);
        }

        try {
            // The edited marker is removed before serializing so that it is not sent to the
            // service. It is set again only after the service call succeeds, so an error return
            // leaves it absent.
            rootElement.removeAttribute("edited");

            String newSocket = XmlUtil.toString(document);
            // log only the key; the socket itself may hold credentials
            String socketKey = rootElement.getAttributeValue("key");
            if (replace) {
                System.out.println("++ Editing socket=" + socketKey);
            } else {
                System.out.println("++ Creating new socket=" + socketKey);
            }

            getIngestorService().putSocket(newSocket, replace);
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }

        rootElement.setAttribute("edited", "true");

        return document;
    }

    /**
     * The whole document is sent to removeSocket. On success its children are cleared and
     * deleted='true' marks the returned root. A failure returns an error document and leaves the
     * input unchanged.
     */
    private Document deleteSocket(Document document)
        throws DSWebException, DSException
    {
        String newSocket = XmlUtil.toString(document);
        try {
            getIngestorService().removeSocket(newSocket);
        } catch(Exception e) {
            String message = "exceptionMessage";
            Object[] data = {e.getClass().getName(), getMessage(e)};
            e.printStackTrace();
            return throwError(message, data, locale);
        }

        Element rootElement = document.getRootElement();
        rootElement.removeContent();
        rootElement.setAttribute("deleted", "true");

        return document;
    }

    /**
     * Despite its name, this builds and returns an error document with a single message child
     * instead of throwing. The text is looked up in the DS configuration by key, with the data
     * array used as message arguments when present. It sets xmlError, which nothing in this class
     * resets.
     */
    private Document throwError(String errorString,
                                Object[] errorData, Locale locale)
            throws DSWebException, DSException {
        // return XML error
        Element rootError = new Element("error");

        Document rootDoc = new Document(rootError);
        Element messageElement = new Element("message");

        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        String message = null;
        if (errorData == null) {
            message = dsconfig.getMessage(errorString, locale);
        } else {
            message = dsconfig.getMessage(errorString, errorData, locale);
        }
        messageElement.addContent(message);
        rootError.addContent(messageElement);
        xmlError = true;
        return rootDoc;
    }

    /**
     * Prefers the server's text for a DSException's error code. If that lookup throws, returns
     * null or returns a 'No_error_code_' placeholder, the exception's own message is used, and
     * that message can itself be null.
     */
    private String getMessage(Exception e) {
        String errorMessage = null;
        try {
            if (e instanceof DSException) {
                errorMessage = dssession.getServer().getErrorCodeString(
                                                  ((DSException)e).getErrorCode(), locale);
            }
        } catch (DSException dse) {
            // ignore
        }
        if ((errorMessage == null) ||
            (errorMessage.startsWith("No_error_code_"))) {
            errorMessage = e.getMessage();
        }
        return errorMessage;
    }

    /**
     * Hex alphabet for hexEncode; each index from 0 to 15 maps to one uppercase digit.
     */
    static char[] digits = {'0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F'};

    /**
     * Keys are the MD5 of the socket name's UTF-8 bytes, encoded as 32 uppercase hex characters.
     * MD5 and UTF-8 are both required on every Java platform, so the catch branches are not
     * expected to run.
     */
    private static String digest(String name) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] result = md5.digest(name.getBytes("UTF-8"));
            return hexEncode(result);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("Can't happen", ex);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Can't happen", ex);
        }
    }

    private static String hexEncode(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Each byte gives two digits, high nibble first. The byte is widened to int with sign
            // extension, but the 0xf0 mask keeps only bits 4 to 7. For -1 (0xFF) the mask yields
            // 0xF0, which shifts to 15 and gives 'F'; the 0xf mask gives 'F' again, so the result
            // is 'FF'.
            result.append(digits[(b & 0xf0) >> 4]);
            result.append(digits[b & 0xf]);
        }
        return result.toString();
    }

    /**
     * The overloads below make the service call and parse the reply. Their exceptions propagate to
     * the Map-taking helpers above, which turn them into error documents.
     */
    private Document getCategories(Locale locale) throws Exception {
        String categories = getIngestorService().getCategories(locale.toString());
        return XmlUtil.jdomParse(categories);
    }

    private Document getTemplate(String implementationName) throws Exception {
        String template = getIngestorService().getTemplate(implementationName);
        return XmlUtil.jdomParse(template);
    }

    private Document getSocket(String socketName) throws Exception {
        String socket = getIngestorService().getSocket(socketName);

        return XmlUtil.jdomParse(socket);
    }

    /**
     * A null answer from the service becomes the createEmptyDoc document instead of being parsed.
     * The same holds for edit bindings and for both UI forms.
     */
    private Document getAddBindings(String implementationName) throws Exception {
        String addBindings = getIngestorService().getAddBindings(implementationName);
        if (addBindings == null) {
           return createEmptyDoc();
        }
        
        return XmlUtil.jdomParse(addBindings);
    }

    private Document getEditBindings(String implementationName) throws Exception {
        String editBindings = getIngestorService().getEditBindings(implementationName);
        if (editBindings == null) {
           return createEmptyDoc();
        }
        
        return XmlUtil.jdomParse(editBindings);
    }

    private Document getAddUI(String implementationName, Locale locale) throws Exception {
        String addUI = getIngestorService().getAddUI(implementationName, locale.toString());
        if (addUI == null) {
           return createEmptyDoc();
        }
        
        return XmlUtil.jdomParse(addUI);
    }

    private Document getEditUI(String implementationName, Locale locale) throws Exception {
        String editUI = getIngestorService().getEditUI(implementationName, locale.toString());
        if (editUI == null) {
           return createEmptyDoc();
        }
        
        return XmlUtil.jdomParse(editUI);
    }

    private Document createEmptyDoc() throws Exception {
        org.jdom.Element root = new org.jdom.Element("empty");
        root.addContent("empty");
        Document rootDoc = new Document(root);

        return rootDoc;
    }

    IngesterService ingesterService = null;
    /**
     * The first successful call connects to the IngesterService through DSConnect and caches it in
     * ingesterService, and later calls reuse it. A connection failure is rethrown as a DSException
     * with NO_ARCHIVE_SERVER and the original message. Nothing is cached on failure, so the next
     * call tries again.
     */
    private IngesterService getIngestorService() throws Exception {
        if (ingesterService != null) {
            return ingesterService;
        }

        try {
            ingesterService = (IngesterService)
                DSConnect.connect("IngesterService", ServiceLocator.OPS);
        } catch (Exception e) {
            throw new DSException(DSException.NO_ARCHIVE_SERVER, e.getMessage());
        }
        return ingesterService;
    }

    /**
     * Fixed external form; it does not vary with the session or the resource.
     */
    @Override
    public String toExternalForm() {
        return "IngesterObject";
    }
}
