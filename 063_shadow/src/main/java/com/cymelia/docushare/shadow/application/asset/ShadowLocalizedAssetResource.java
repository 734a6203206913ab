/*
 * Serves localized assets for an application in the same way as the plain asset resource, but
 * through a LocalizedAssetManager and without XML parsing: every single asset is streamed as is
 * after an optional filter. setup fills the path, URL and manager fields that the later steps
 * read, so it must run first in each request. Single responses declare the language dimension and
 * carry a weak tag that includes the injected locale, so each language gets its own tag. Empty
 * paths and paths ending in a slash return an XML listing under "/l10n/asset".
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.shadow.session.ShadowSessionGeneration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.restlet.data.Dimension;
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

@Documentation("ShadowLocalizedAssetResourceDocumentation.xml")
@BaseRoute("/shadow")
@Paths(paths = {@Path("/l10n/asset/{application}/{asset_path}"), @Path("/l10n/asset/{application}")})
@PathParameters(parameters = {@PathParameter(name = "asset_path", type = Variable.TYPE_URI_PATH)})
public class ShadowLocalizedAssetResource
        extends ShadowGenerationCacheableResource {

    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    // Locale of the current request, mixed into the tag so each language gets a distinct tag.
    private final Locale locale;
    private final Map<String, Provider<RepresentationStreamFilter>> representationStreamFilterProviderMap;
    private final ConfigMaster configMaster;
    private final ShadowSessionGeneration shadowSessionGeneration;
    // Request state set by setup; after setup, asset_path has lost one leading slash.
    private String asset_path;
    private URL url;
    // Opened only for single assets; getLastModified and getAssetTag read it.
    private URLConnection urlConnection;
    private LocalizedAssetManager localizedAssetManager;
    // True when the trimmed path is empty, so the listing for the whole application is asked for.
    private boolean isAll = false;
    // True when the path ends in a slash, such as "de/", which asks for that folder's listing.
    private boolean isDirectory = false;

    @Inject
    public ShadowLocalizedAssetResource(
            final ConfigMaster configMaster,
            final Locale locale,
            final ShadowSessionGeneration shadowSessionGeneration,
            final Map<String, Provider<RepresentationStreamFilter>> representationStreamFilterProviderMap) {
        this.locale = locale;
        this.representationStreamFilterProviderMap = representationStreamFilterProviderMap;
        this.configMaster = configMaster;
        this.shadowSessionGeneration = shadowSessionGeneration;
        // Negotiation is off; the media type comes from the localized asset manager.
        setNegotiated(false);
    }

    /*
     * Look up the asset URL
     */
    private void setup(Variant variant)
            throws ResourceException, IOException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Localized asset resource is %s ", getRequest().getResourceRef().getPath()));
        }
        // get asset path
        Map<String, Object> params = getRequest().getAttributes();
        asset_path = (String) params.get("asset_path");
        if (asset_path == null) {
            asset_path = "";
        }
        // Drops one leading slash: "/help/index.html" becomes "help/index.html".
        if (asset_path.startsWith("/")) {
            asset_path = asset_path.substring(1);
        }
        if (asset_path.isEmpty()) {
            isAll = true;
        }
        if (asset_path.endsWith("/")) {
            isDirectory = true;
        }
        // get the localized asset manager of the application
        String application = (String) params.get("application");
        // If the application has no localized asset manager, the request ends with 404.
        localizedAssetManager = configMaster.getManager(LocalizedAssetManager.class, application);
        if (localizedAssetManager == null) {
            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
                    String.format("no localized assets for application '%s' found", application));
        }
        // resolve the asset URL
        url = localizedAssetManager.getAsset(asset_path);
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Localized Asset URL is %s ", url.toExternalForm()));
        }
    }

    // Holds the @Get mapping and defers to the superclass.
    @Get
    @Override
    public Representation represent(Variant variant)
            throws ResourceException {
        return super.represent(variant);
    }

    @Override
    public Representation getCacheableRepresentation(Variant variant)
            throws ResourceException {
        try {
            setup(variant);
            if (isDirectory || isAll) {
                // are we listing assets?
                return representAssetList();
            }
            // construct the representation
            else {
                urlConnection = url.openConnection();
                // Zero-length assets are refused with 403; an unknown length of -1 is let through.
                if (urlConnection.getContentLength() == 0) {
                    throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN, String
                            .format("asset was empty; use trailing slash to get directory list XML"));
                }
                // Declaring the language dimension makes Restlet add Accept-Language to the Vary
                // header, since the body depends on the locale.
                Set<Dimension> set = new HashSet<>();
                set.add(Dimension.LANGUAGE);
                getResponse().setDimensions(set);
                return representAsset();
            }
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    /*
     * Build the representation of a single asset
     */
    private Representation representAsset()
            throws ResourceException, IOException {
        MediaType mediaType = new MediaType(localizedAssetManager.getContentType(asset_path), "");
        String filter = localizedAssetManager.getFilter(asset_path);
        // Applies the named filter, if any, before the stream is wrapped; nothing is parsed, so
        // the body is read only when the response is written.
        InputStream inputStream = processInputStream(filter, urlConnection.getInputStream());
        InputRepresentation representation = new InputRepresentation(inputStream, mediaType);
        // The modification date comes from the connection's last-modified time in milliseconds.
        representation.setModificationDate(new Date(urlConnection.getLastModified()));
        representation.setTag(getAssetTag());
        return representation;
    }

    /*
     * Pass the stream through the named filter, if any
     */
    private InputStream processInputStream(String filter, InputStream inputStream)
            throws ResourceException, IOException {
        // Null means no filter, so the raw stream goes through.
        if (filter == null) {
            return inputStream;
        } else {
            Provider<RepresentationStreamFilter> representationStreamFilterProvider = representationStreamFilterProviderMap
                    .get(filter);
            if (representationStreamFilterProvider == null) {
                // An unregistered filter name fails with IllegalArgumentException.
                throw new IllegalArgumentException("RepresentationStreamFilter " + filter);
            }
            // Each call gets a fresh filter from its provider.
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
            // Listing hrefs are based on the root reference plus "/l10n/asset", or on
            // "/l10n/asset" alone when the request has no root reference.
            String base = (rootref == null) ? "/l10n/asset" : rootref.toString() + "/l10n/asset";
            return createJDOMRepresentation(MediaType.APPLICATION_XML,
                    localizedAssetManager.getAssetsList(base, asset_path));
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    // Reports the connection's last-modified time as the resource's modification date.
    @Override
    protected Date getLastModified() {
        return new Date(urlConnection.getLastModified());
    }

    // Weak tag digested from path, generation, modification time and locale, e.g.
    // "help/index.html_3_42_de_DE"; the same file gets different tags in German and in English.
    private Tag getAssetTag()
            throws ResourceException {
        String data = digest(asset_path + "_" + shadowSessionGeneration.getGenerationID() + "_"
                + urlConnection.getLastModified() + "_" + locale.toString());
        boolean weak = true;
        return new Tag(data, weak);
    }
}
