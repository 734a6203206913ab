/*
 * Pipeline element that ends a pipeline by fetching another resource through local resource access
 * and making that resource's stuple the pipeline's result. The target comes from the expression in
 * FORWARD_NAME_XPATH and is expanded as a URI template against pipeline variables. The incoming
 * query string is appended unless the target already has one. validate runs first, so a forward
 * followed by sibling elements is rejected before any fetch. The fetch is then recorded as a GET
 * in the cache status, and exit stops any further elements.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.spyglass.restlet.localclient.SpyglassResourceAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Element;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.resource.ResourceException;
import org.restlet.util.Resolver;

@PipelineScoped
public class Forward implements PipelineElement {

   private final SpyglassResourceAccess spyglassResourceAccess;
   private final Request restletRequest;
   private final Response restletResponse;
   private final MutableProvider<Stuple> stupleProvider;
   private final CacheStatus cacheStatus;
   private static final String FORWARD_NAME_XPATH =
      PipelineConstants.RESOURCE_ATTRIBUTE_OR_ELEMENT;

   @Inject
   protected Forward(Request restletRequest, Response restletResponse,
                     SpyglassResourceAccess spyglassResourceAccess,
                     MutableProvider<Stuple> stupleProvider, PipelineCacheStatus cacheStatus) {
      this.spyglassResourceAccess = spyglassResourceAccess;
      this.restletResponse = restletResponse;
      this.restletRequest = restletRequest;
      this.stupleProvider = stupleProvider;
      this.cacheStatus = cacheStatus;
   }

   @Override
   public void handle(Element forwardElement, PipelineOps pipeline) throws ResourceException {
      validate(forwardElement);

      Stuple origStuple = stupleProvider.get();

      String forwardingName = getForwardingName(forwardElement, pipeline.getVariableResolver());
      if (forwardingName != null) {
         String qs = restletRequest.getResourceRef().getQuery();
         // The request's query is carried over only when the target has none. For example, target
         // "docs/list" with query "page=2" gives "docs/list?page=2", while "docs/list?x=1" is used
         // as is and page=2 is dropped.
         String ref = qs != null && forwardingName.indexOf("?") == -1 ? forwardingName + "?" + qs
                                                                      : forwardingName;
         Stuple forwardStuple = spyglassResourceAccess.getStuple(ref);
         // The forwarded stuple replaces the current one wholesale, including its status, cache
         // control and max age.
         stupleProvider.set(forwardStuple);

         // The forwarded call is added to the pipeline's cache status, so cacheability accounts
         // for the fetched resource.
         cacheStatus.addRestCall(Method.GET, forwardStuple);

         // Stops the pipeline here so no later element can overwrite the forwarded result.
         pipeline.exit();
      } else {
         // A forward element with no target is rejected with an unchecked exception.
         throw new IllegalArgumentException("pipeline forward element missing forwarding name");
      }
   }

   /**
    * Returns null when no target is found. Otherwise {name} placeholders are filled from the
    * pipeline's resolver, so "item/{id}" with id=7 becomes "item/7".
    */
   private String getForwardingName(Element forwardElement, Resolver<String> variableResolver) {
      String forwardResource = JDOMUtil.ref(forwardElement, FORWARD_NAME_XPATH, null);
      if (forwardResource != null) {
         org.restlet.routing.Template t = new org.restlet.routing.Template(forwardResource);
         forwardResource = t.format(variableResolver);
      }
      return forwardResource;
   }

   private void validate(Element forwardElement) throws ResourceException {
      // Rejects the pipeline if any sibling element follows the forward element.
      for (Content curr : JDOMUtil.selectContents(forwardElement, "following-sibling::*")) {
         if (!(curr instanceof Comment)) {
            throw new IllegalArgumentException("The forward element "
                                               + "must be the final element of the pipeline.");
         }
      }
   }
}
