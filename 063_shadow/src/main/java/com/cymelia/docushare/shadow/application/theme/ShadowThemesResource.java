/*
 * Serves the themes configuration of the application named in the request path as XML. Each
 * cacheable representation first calls setup, which reads the path's application and asks the
 * ConfigMaster for that application's ThemesManager, failing with 404 when none comes back. The
 * manager's themes document is then wrapped as an application/xml JDOM representation.
 */
package com.cymelia.docushare.shadow.application.theme;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;

import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

// Note: Only Get() is implemented
@BaseRoute("/shadow")
@Paths(paths = { @Path("/themes/{application}") })
@Documentation("ShadowThemesResourceDocumentation.xml")
public class ShadowThemesResource extends ShadowGenerationCacheableResource
{
   private final ConfigMaster configMaster;
   // Set by setup on each cacheable request, so it holds the manager for the most recently
   // requested application and is read right after setup.
   private ThemesManager themesManager;

   /**
    * Constructor
    * 
    * @param configMaster the configMaster injected in
    */

   @Inject
   public ShadowThemesResource(ConfigMaster configMaster)
   {
      this.configMaster = configMaster;

      // Turns off Restlet content negotiation for this resource.
      setNegotiated(false);
   }

   @SuppressWarnings("unchecked")
   private void setup() throws ResourceException
   {
      // Get the application
      Map<String, Object> params = (Map<String, Object>) getRequest().getAttributes();
      // For a path ending in /themes/docs this is "docs".
      String application = (String) params.get("application");

      // Get the themes manager
      themesManager = configMaster.getManager(ThemesManager.class, application);
      // The 404 message names the application, so the client can see which lookup failed.
      if( themesManager == null ) {
         throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND, String
            .format("No themes for application '%s' found", application));
      }
   }

   @Override
   @Get
   public Representation represent( Variant variant ) throws ResourceException
   {
      return super.represent(variant);
   }

   // setup must run before themesManager is read here, because the field is only filled in by
   // setup.
   @Override
   public Representation getCacheableRepresentation( Variant variant ) throws ResourceException
   {
      // Setup the resource.
      setup();

      // Here we build up the JDOM representation of the themes configuration

      return createJDOMRepresentation(MediaType.APPLICATION_XML, themesManager.getThemes());
   }
}
