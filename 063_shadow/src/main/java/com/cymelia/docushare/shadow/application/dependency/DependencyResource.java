/*
 * Serves a configured dependency element as XML at /shadow/dependencies/{applicationName}/{id}.
 * represent reads both path variables, asks ConfigMaster for every DependencyManager registered
 * under the application, and returns the first element any of them yields. When none yields one,
 * the request ends in a 404 naming the application and id. Manager order is whatever the returned
 * collection iterates, so if two managers match the same id, the earlier one wins.
 */
package com.cymelia.docushare.shadow.application.dependency;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;

import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/dependencies/{applicationName}/{id}")
@Documentation("DependencyResourceDocumentation.xml")
public class DependencyResource extends ShadowResource {
    
    private final ConfigMaster configMaster;
    
    @Inject
    public DependencyResource (ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        String appName = (String) getRequest().getAttributes().get("applicationName");
        String dependencyId = (String) getRequest().getAttributes().get("id");
        Element element = getDependencyElement (appName, dependencyId);
        if (element != null) {
            return createJDOMRepresentation (MediaType.APPLICATION_XML, element);
        } else {
            throw new ResourceException (Status.CLIENT_ERROR_NOT_FOUND, 
                    String.format ("DependencyManager not found: %s with id %s", appName, dependencyId));
        }
    }
    
    @Override
    protected boolean allowPreloginAccess() {
        return true;
    }
    
    /**
     * A null collection and an empty one both fall through to null, which represent turns into the
     * 404.
     */
    private Element getDependencyElement (String appName, String dependencyId) {
        
        Collection <DependencyManager> mgrs = configMaster.getManagers (DependencyManager.class, appName);
        if (mgrs != null) {
            for (DependencyManager mgr : mgrs) {
                Element element = mgr.toElement (dependencyId);
                if (element != null) {
                    return element;
                }
            }
        }
        return null;
    }

}
