/*
 * Lets a client store, read and delete representations that live in its session, under both the
 * requestscopedasset and sessionscopedasset routes. setup must run at the start of each handler:
 * it trims the path, sets the listing flags and fetches the application's session-scoped manager
 * from the controller. PUT saves the body under the path and tags it first when it has no tag. GET
 * returns a copy or a listing, and DELETE removes the entry. Unlike the static asset resources, it
 * is not cached per generation, and it sends must-revalidate on every read of a single asset.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.resource.Tagger;

import java.util.Map;

import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@Documentation("ShadowSessionScopedAssetResourceDocumentation.xml")
@BaseRoute("/shadow")
@Paths(paths = {@Path("/requestscopedasset/{application}/{asset_path}"),
        @Path("/requestscopedasset/{application}"),
        @Path("/sessionscopedasset/{application}/{asset_path}"),
        @Path("/sessionscopedasset/{application}")})
@PathParameters(parameters = {@PathParameter(name = "asset_path", type = Variable.TYPE_URI_PATH)})
public class ShadowSessionScopedAssetResource
        extends ShadowResource {
    // Computes a tag for stored bodies that arrive without one.
    private final Tagger tagger;
    private final ShadowSessionScopedAssetController shadowSessionScopedAssetController;
    private String asset_path;
    private ShadowSessionScopedAssetManager assetManager;
    // True when the trimmed path is empty; GET then lists everything, while PUT and DELETE answer
    // 501.
    private boolean isAll = false;
    // True when the path ends in a slash, which is handled like the empty path.
    private boolean isDirectory = false;

    @Inject
    public ShadowSessionScopedAssetResource(
            final ShadowSessionScopedAssetController shadowSessionScopedAssetController,
            final Tagger tagger) {
        this.tagger = tagger;
        this.shadowSessionScopedAssetController = shadowSessionScopedAssetController;
        // Negotiation is off; a stored asset goes back in the media type it was stored with.
        setNegotiated(false);
    }

    /*
     * Look up the asset manager of the application
     */
    private void setup()
            throws ResourceException {
        // get asset path
        Map<String, Object> params = getRequest().getAttributes();
        asset_path = (String) params.get("asset_path");
        if (asset_path == null) {
            asset_path = "";
        }
        // Removes a single leading slash, so "/a.xml" and "a.xml" name the same entry.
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
        // The controller creates a manager on first use for any application name.
        assetManager = shadowSessionScopedAssetController.getManager(application);
        if (assetManager == null) {
            throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
                    String.format("no assets for application '%s' found", application));
        }
    }

    @Get
    public Representation represent(Variant variant)
            throws ResourceException {
        setup();
        if (isDirectory || isAll) {
            // are we listing assets?
            return representAssetList();
        } else {
            return representAsset();
        }
    }

    /*
     * Return a copy of the stored asset
     */
    private Representation representAsset()
            throws ResourceException {
        // Returns a clone, so repeated GETs each get a readable body.
        OutputRepresentation representation = assetManager.getRepresentation(asset_path);
        // A missing entry gives 404 with a null body.
        if (representation == null) {
            setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        }
        // Must-revalidate is added even on 404, telling caches to check back before reusing a
        // response.
        getResponse().getCacheDirectives().add(CacheDirective.mustRevalidate());
        return representation;
    }

    @Put
    public Representation storeRepresentation(Representation representation)
            throws ResourceException {
        setup();
        if (isDirectory || isAll) {
            setStatus(Status.SERVER_ERROR_NOT_IMPLEMENTED);
        } else {
            // A tag supplied by the client is kept; only untagged bodies get one from the Tagger.
            if (representation.getTag() == null) {
                representation.setTag(tagger.getTag(representation));
            }
            // Replaces any earlier body under the same path; the answer is 201 in both cases.
            assetManager.putRepresentation(asset_path, representation);
            setStatus(Status.SUCCESS_CREATED);
        }
        return new EmptyRepresentation();
    }

    @Delete
    public Representation removeRepresentation(Representation representation)
            throws ResourceException {
        setup();
        if (isDirectory || isAll) {
            setStatus(Status.SERVER_ERROR_NOT_IMPLEMENTED);
        } else {
            // 404 when nothing was stored under the path, 204 after a removal.
            if (!assetManager.removeRepresentation(asset_path)) {
                setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            } else {
                setStatus(Status.SUCCESS_NO_CONTENT);
            }
        }
        return new EmptyRepresentation();
    }

    /*
     * Return XML list of assets
     */
    private Representation representAssetList()
            throws ResourceException {
        Reference rootref = getRequest().getRootRef();
        // Listing hrefs use the root reference plus "/requestscopedasset", or that segment alone
        // when there is no root reference.
        String base = rootref == null ? "/requestscopedasset" : rootref.toString() + "/requestscopedasset";
        return createJDOMRepresentation(MediaType.APPLICATION_XML, assetManager.getAssetsList(base, asset_path));
    }
}
