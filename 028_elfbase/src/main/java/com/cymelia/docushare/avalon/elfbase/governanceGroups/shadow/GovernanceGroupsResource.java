/*
 * Serves the governance group list as XML on GET requests. The list comes from the injected
 * GovernanceGroupCache, which SetPropertiesCacheObserver invalidates before a governance group's
 * properties are set.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Resource to get a list of all governance groups and their handles.
 */
@BaseRoute("/shadow")
@Path("/elf/governanceGroups")
@Documentation("documentation.xml")
public class GovernanceGroupsResource extends ShadowResource {
  
  private final GovernanceGroupCache cache;
  
  @Inject
  public GovernanceGroupsResource(GovernanceGroupCache cache) {
    this.cache = cache;
  }

  @Get
  public Representation represent() throws ResourceException {
    // Both flags default to false when the query parameter is absent. They are passed unchanged to
    // the cache lookup, which decides the document's content.
    final boolean usePrefixes = getBooleanParameter("usePrefixes", false);
    final boolean system = getBooleanParameter("system", false);
    // The JDOM document from the cache is wrapped as application/xml. This method adds no
    // filtering of its own.
    return createJDOMRepresentation(MediaType.APPLICATION_XML, cache.get(usePrefixes, system));
  }
}
