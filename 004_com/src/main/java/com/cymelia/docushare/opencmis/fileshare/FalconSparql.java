/*
 * Sends a SPARQL query to the server's search endpoint and turns the XML answer into DSResultItems
 * in a DSResultIterator. The setters fill the query state, and post then uses it: getQuery builds
 * the query text from the resource and depth, submitPost sends it, and post reads each object
 * element with Saxon XPath. post keeps only the objects whose class is in scope, and for each one
 * sets its ObjectId, its latest version if asked for, and its properties.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.sax.SAXSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.XPathEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Finds a Falcon object (depth "0") or the objects filed in a Falcon folder (depth "1") with a
 * SPARQL query sent to the server's shadow search, and gives them back as result items: their
 * handles, the folder they were found in, their latest version when asked for, and the properties
 * of the select set that the search returns.
 */
public class FalconSparql {
    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    private static final String SEARCH_PATH = "elf/search/noPrefixes";
    private static final String QUERY_BASE = "BASE <http://localhost:8080/schema/>\n";
    /**
     * The handle becomes a relative IRI, which the SPARQL BASE line resolves against the schema
     * URL.
     */
    private static final String HANDLE_FORMAT = "<com.cymelia.xcm.elf.handle/%s>";
    private static final String FOLDER_CLASS = "com.cymelia.dsbu.avalon.falcon.Folder";

    private final DSSession _session;
    private final String _shadowpath = "2008/shadow/";
    private String _resource;
    private Set<String> _classScope;
    private DSSelectSet _props = new DSSelectSet();
    /**
     * Only the exact string "1" selects the children; any other value, such as "2", queries the
     * object itself.
     */
    private String _depth = "0";
    private boolean _wantLatestVersionOfDocuments = false;

    public FalconSparql(DSSession session) {
        _session = session;
    }

    /** @param resource the Falcon handle (the ordinal of the DocuShare handle) of the object */
    public void setResource(String resource) {
        _resource = resource;
    }

    /** @param classScope the classes to keep, separated by ';' ("File" stands for documents) */
    public void setClassScope(String classScope) {
        // A scope of "File;Collection" gives the set {"File", "Collection"}; while no scope is
        // set, inScope lets every class through.
        _classScope = new HashSet<String>(Arrays.asList(classScope.split(";")));
    }

    public void setProps(DSSelectSet props) {
        _props = props;
    }

    /** @param depth "0" for the object itself, "1" for the objects in it */
    public void setDepth(String depth) {
        _depth = depth;
    }

    public void setWantLatestVersionOfDocuments(boolean want) {
        _wantLatestVersionOfDocuments = want;
    }

    public DSResultIterator post() throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        DSResultIterator resultIterator = new DSResultIterator();
        boolean children = "1".equals(_depth);
        // In children mode each ObjectId carries this folder as its parent, so its string reads
        // "parent!handle"; at depth 0 no parent is set.
        DSHandle parent = children ? DSHandle.create(_resource, FOLDER_CLASS, null) : null;
        // Try-with-resources closes the HTTP response stream whether parsing succeeds or fails.
        try (InputStream responseStream = submitPost(getQuery(children))) {
            // The Saxon object-model factory is needed for the XPathEvaluator cast below and for
            // NODESET results that come back as a List of NodeInfo.
            XPathFactory xpf = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
            XPath xpath = xpf.newXPath();
            NodeInfo docNode = ((XPathEvaluator) xpath).setSource(new SAXSource(new InputSource(responseStream)));
            List<?> objects = (List<?>) xpath.evaluate("/found/objects/object", docNode, XPathConstants.NODESET);
            for (Object o : objects) {
                NodeInfo object = (NodeInfo) o;
                DSHandle dsHandle = DSHandle.create(xpath.evaluate("@handle", object), xpath.evaluate("@class", object), null);
                // An object is skipped when no handle can be made from its handle and class
                // attributes.
                if (dsHandle == null || !inScope(dsHandle.getClassName())) {
                    continue;
                }
                DSResultItem item = new DSResultItem(RepositoryModel.FALCON);
                DSHandle versionHandle = null;
                if (_wantLatestVersionOfDocuments) {
                    // The preferred version is read from the element named by the property, nested
                    // under its mixin element.
                    String preferred = xpath.evaluate(DSPropertyName.F_PREFERRED_VERSION.getMixin() + "/"
                            + DSPropertyName.F_PREFERRED_VERSION, object);
                    versionHandle = DSHandle.create(preferred, null);
                    item.setLatestVersionHandle(versionHandle);
                }
                item.setObjectId(ObjectId.create(dsHandle, versionHandle, parent));
                List<NodeInfo> props = new ArrayList<NodeInfo>();
                for (Object p : (List<?>) xpath.evaluate("*/*", object, XPathConstants.NODESET)) {
                    props.add((NodeInfo) p);
                }
                item.setProperties(props, xpath, _props);
                resultIterator.add(item);
            }
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            log.error("Unable to read the FALCON/SEARCH/SPARQL representation", e);
            throw new DSException("Unable to parse FALCON/SEARCH/SPARQL representation");
        }
        return resultIterator;
    }

    /** Documents count as "File" in a DocuShare class scope. */
    private boolean inScope(DSClassName className) {
        if (_classScope == null) return true;
        String name = className.equals(DSDocument.classname) ? "File" : className.toString();
        return _classScope.contains(name);
    }

    private String getQuery(boolean children) {
        // For resource "123", depth 0 gives "BIND( <com.cymelia.xcm.elf.handle/123> AS ?hit )".
        // Depth 1 instead matches every ?hit whose parent property points at that handle.
        String resource = String.format(HANDLE_FORMAT, _resource);
        StringBuilder query = new StringBuilder(QUERY_BASE);
        query.append("SELECT ?hit WHERE {\n");
        if (children) {
            query.append(String.format("  ?hit <%s/%s> %s .\n",
                    DSPropertyName.F_PARENT.getMixin(), DSPropertyName.F_PARENT, resource));
        } else {
            query.append(String.format("  BIND( %s AS ?hit )\n", resource));
        }
        query.append("}");
        return query.toString();
    }

    private InputStream submitPost(String query) throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        try {
            String serverURL = _session.getServer().getServerURL();
            // Without the slash the shadow path would run into the last segment of the server URL.
            if (!serverURL.endsWith("/")) {
                serverURL += "/";
            }
            HttpURLConnection urlc = (HttpURLConnection) new URL(serverURL + _shadowpath + SEARCH_PATH).openConnection();
            urlc.setRequestMethod("POST");
            urlc.setDoOutput(true);
            urlc.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            urlc.setRequestProperty("Accept", "application/xml");
            // The cookie and Accept-Language headers are sent only when the session holds them.
            if (_session.getCookie() != null) {
                urlc.setRequestProperty("Cookie", _session.getCookie());
            }
            if (_session.getAcceptLanguage() != null) {
                urlc.setRequestProperty("Accept-Language", _session.getAcceptLanguage());
            }
            // The body stream is closed before getResponseCode, which completes the request and
            // reads the status.
            try (OutputStream os = urlc.getOutputStream()) {
                os.write(query.getBytes(StandardCharsets.UTF_8));
            }
            int status = urlc.getResponseCode();
            // 401 maps to an authorization error, 403 and 402 to a license error, and any other
            // status but 200 to DSException(28).
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new DSAuthorizationException("");
            } else if (status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                throw new DSInvalidLicenseException("");
            } else if (status != HttpURLConnection.HTTP_OK) {
                throw new DSException(28);
            }
            return urlc.getInputStream();
        } catch (IOException e) {
            log.error("FalconSparql.submitPost", e);
            throw new DSException(28);
        }
    }
}
