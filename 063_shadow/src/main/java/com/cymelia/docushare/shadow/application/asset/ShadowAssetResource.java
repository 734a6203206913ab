/*
 * Serves a web application's static assets over GET, either as a single file or, for an empty path
 * or one ending in a slash, as an XML listing. The per-application AssetManager from ConfigMaster
 * maps the request path to a URL, a media type and an optional stream filter name. setup must run
 * first in each request, because it fills the path, URL and manager fields that the representation
 * methods read. XML-compatible media types are parsed into a JDOM document, and anything else
 * streams through unchanged. Both kinds carry a weak tag tied to the session generation.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.shadow.session.ShadowSessionGeneration;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@Documentation("ShadowAssetResourceDocumentation.xml")
@BaseRoute("/shadow")
@Paths(paths = {@Path("/asset/{application}/{asset_path}"),
        @Path("/asset/{application}/"),
        @Path("/asset/{application}")})
@PathParameters(parameters = {@PathParameter(name = "asset_path", type = Variable.TYPE_URI_PATH)})
public class ShadowAssetResource
        extends ShadowGenerationCacheableResource {

    // Builds the JDOM document for XML-compatible assets in representAsset.
    private final SAXBuilder saxBuilder;
    private final RepresentationConvert representationConvert;
    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    // Filters by name, as the asset manager reports them; each lookup yields a fresh filter from
    // its provider.
    private final Map<String, Provider<RepresentationStreamFilter>> representationStreamFilterProviderMap;
    private final ConfigMaster configMaster;
    private final ShadowSessionGeneration shadowSessionGeneration;
    // Request state written by setup and read by the representation methods; once setup has run,
    // asset_path has lost one leading slash.
    private String asset_path;
    // URL the asset manager resolved for asset_path.
    private URL url;
    // Opened only for single assets; it also feeds the tag and the modification date.
    private URLConnection urlConnection;
    private AssetManager assetManager;
    // True when the trimmed path is empty, for example a request to /asset/app or /asset/app/.
    private boolean isAll = false;
    // True when the trimmed path ends in a slash, e.g. "css/", which asks for a listing of that
    // folder.
    private boolean isDirectory = false;

    @Inject
    public ShadowAssetResource(
            final ConfigMaster configMaster,
            final Map<String, Provider<RepresentationStreamFilter>> representationStreamFilterProviderMap,
            final ShadowSessionGeneration shadowSessionGeneration,
            final RepresentationConvert representationConvert,
            final SAXBuilder saxBuilder) {
        this.saxBuilder = saxBuilder;
        this.representationConvert = representationConvert;
        this.representationStreamFilterProviderMap = representationStreamFilterProviderMap;
        this.configMaster = configMaster;
        this.shadowSessionGeneration = shadowSessionGeneration;
        // Content negotiation is off; the media type comes from the asset manager rather than from
        // the request's preferences.
        setNegotiated(false);
    }

    /*
     * Look up the asset URL
     */
    private void setup(Variant variant)
            throws ResourceException, IOException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Asset resource is %s ", getRequest().getResourceRef().getPath()));
        }
        // get asset path
        Map<String, Object> params = getRequest().getAttributes();
        // The asset_path variable is declared as a URI path, so it may span several segments such
        // as "css/theme/main.css".
        asset_path = (String) params.get("asset_path");
        if (asset_path == null) {
            asset_path = "";
        }
        // Only one leading slash is dropped: "/css/main.css" becomes "css/main.css".
        if (asset_path.startsWith("/")) {
            asset_path = asset_path.substring(1);
        }
        if (asset_path.length() == 0) {
            isAll = true;
        }
        if (asset_path.endsWith("/")) {
            isDirectory = true;
        }
        // get the asset manager of the application
        String application = (String) params.get("application");
        // An unknown application name yields no manager and ends the request with 404.
        assetManager = configMaster.getManager(AssetManager.class, application);
        if (assetManager == null) {
            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
                    String.format("no assets for application '%s' found", application));
        }
        // resolve the asset URL
        url = assetManager.getAsset(asset_path);
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Asset URL is %s ", url.toExternalForm()));
        }
    }

    // Carries the @Get mapping; the work is left to the superclass.
    @Get
    @Override
    public Representation represent(Variant variant)
            throws ResourceException {
        return super.represent(variant);
    }

    @Override
    protected Representation getCacheableRepresentation(Variant variant)
            throws ResourceException {
        try {
            setup(variant);
            // Listings skip opening a connection, so urlConnection stays unset in that case.
            if (isDirectory || isAll) {
                // are we listing assets?
                return representAssetList();
            }
            // construct the representation
            else {
                urlConnection = url.openConnection();
                // A length of zero is refused with 403 and a hint to use a trailing slash; an
                // unknown length of -1 passes.
                if (urlConnection.getContentLength() == 0) {
                    throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, String
                            .format("asset was empty; use trailing slash to get directory list XML"));
                }
                return representAsset();
            }
        } catch (IOException | JDOMException e) {
            // Wraps I/O and XML parse failures so they reach Restlet as a ResourceException; the
            // IllegalArgumentException for an unknown filter name is not caught here.
            throw new ResourceException(e);
        }
    }

    /*
     * Build the representation of a single asset
     */
    private Representation representAsset()
            throws ResourceException, IOException, JDOMException {
        // The manager's content type string becomes the media type, with an empty description.
        MediaType mediaType = new MediaType(assetManager.getContentType(asset_path), "");
        String filter = assetManager.getFilter(asset_path);
        // The filter, if any, is applied to the raw stream before the XML check, so parsing sees
        // the filtered bytes.
        InputStream inputStream = processInputStream(filter, urlConnection.getInputStream());
        Representation representation;
        if (representationConvert.isCompatibleXML(mediaType)) {
            long start = System.currentTimeMillis();
            // Parsing happens now rather than when the response is written, so malformed XML fails
            // this request through JDOMException.
            Document document = JDOMUtil.jdomParse(saxBuilder, inputStream);
            representation = new JDomRepresentation(mediaType, document);
            if (logger.isTraceEnabled()) {
                long diff = System.currentTimeMillis() - start;
                logger.trace(String.format("Parsed asset %s/%s in %s ms", assetManager.getPath(), asset_path, diff));
            }
            representation.setTag(getTag());
        } else {
            representation = new InputRepresentation(inputStream, mediaType);
            representation.setTag(getTag());
        }
        // Uses the connection's last-modified time in milliseconds; a source that reports none
        // gives 0.
        representation.setModificationDate(new Date(urlConnection.getLastModified()));
        return representation;
    }

    // Weak tag from a digest over path, session generation and last-modified time, e.g.
    // "css/main.css_3_42" for generation 3 and time 42; a new generation or a changed file changes
    // the tag.
    private Tag getTag() {
        String data = digest(asset_path + "_" + shadowSessionGeneration.getGenerationID() + "_"
                + urlConnection.getLastModified());
        boolean weak = true;
        return new Tag(data, weak);
    }

    /*
     * Pass the stream through the named filter, if any
     */
    private InputStream processInputStream(String filter, InputStream inputStream)
            throws ResourceException, IOException {
        // A null filter name means the stream is returned as is.
        if (filter == null) {
            return inputStream;
        } else {
            Provider<RepresentationStreamFilter> representationStreamFilterProvider = representationStreamFilterProviderMap
                    .get(filter);
            if (representationStreamFilterProvider == null) {
                // A name with no registered provider fails with IllegalArgumentException naming
                // the filter.
                throw new IllegalArgumentException("RepresentationStreamFilter " + filter);
            }
            return representationStreamFilterProvider.get().processInputStream(inputStream);
        }
    }

    /*
     * Return XML list of assets
     */
    private Representation representAssetList()
            throws ResourceException {
        try {
            Reference rootref = getRequest().getRootRef();
            // Listing hrefs are rooted at the request's root reference plus "/asset", or at
            // "/asset" alone when no root reference is set.
            String base = (rootref == null) ? "/asset" : rootref.toString() + "/asset";
            return createJDOMRepresentation(MediaType.APPLICATION_XML,
                    assetManager.getAssetsList(base, asset_path));
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    // Returns true for every request in answer to the base class's prelogin-access check.
    @Override
    protected boolean allowPreloginAccess() {
        return true;
    }
}
