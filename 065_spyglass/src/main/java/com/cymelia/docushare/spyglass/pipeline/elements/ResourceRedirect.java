/*
 * Redirect handler that expands a URI template against pipeline variables and redirects, with 303
 * See Other, to the result placed under the spyglass command base.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.shadow.features.Paths;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.resource.ResourceException;

public class ResourceRedirect implements Redirecting {

   private final Request restletRequest;
   private final Response restletResponse;
   private final Paths paths;

   @Inject
   protected ResourceRedirect(Request restletRequest, Response restletResponse, Paths paths) {
      this.restletRequest = restletRequest;
      this.restletResponse = restletResponse;
      this.paths = paths;
   }

   @Override
   public void handle(String value, PipelineOps pipeline) throws ResourceException {
      org.restlet.routing.Template t = new org.restlet.routing.Template(value);
      String resource = t.format(pipeline.getVariableResolver());

      String spyglassProtocol = paths.getSpyglassProtocol();
      // A leading spyglass protocol prefix is stripped so that the remaining path can be placed
      // under the command base.
      if (resource.startsWith(spyglassProtocol)) {
         resource = resource.substring(spyglassProtocol.length());
      }

      Reference baseRef = restletRequest.getResourceRef().getBaseRef();
      // With an absolute base reference, the command base and resource are joined as text,
      // dropping one leading slash. For example, "/ds/cmd/" and "/item/7" give "/ds/cmd/item/7".
      if (baseRef != null && baseRef.isAbsolute()) {
         StringBuilder sb = new StringBuilder(paths.getSpyglassCommandBase());
         if (resource.startsWith("/")) {
            sb.append(resource.substring(1));
         } else {
            sb.append(resource);
         }
         restletResponse.redirectSeeOther(sb.toString());
      } else {
         Reference redirectTo = new Reference(resource);
         redirectTo.setBaseRef(
               paths.getSpyglassCommandBase().substring(0, paths.getSpyglassCommandBase().length() - 1));
         restletResponse.redirectSeeOther(redirectTo);
      }
   }
}
