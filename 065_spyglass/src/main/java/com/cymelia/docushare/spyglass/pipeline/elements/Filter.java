/*
 * Pipeline element that runs the current representation through a named stream filter and makes
 * the filtered output the current stuple. The filter is chosen from an injected map by the
 * element's name attribute. Status, cache control and max age carry over unchanged from the
 * previous stuple.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.application.asset.RepresentationStreamFilter;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.io.IOException;
import java.util.Map;

import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Filter implements PipelineElement {

   private final MutableProvider<Stuple> stupleProvider;
   private final Map<String, RepresentationStreamFilter> filters;

   @Inject
   protected Filter(MutableProvider<Stuple> stupleProvider,
                    Map<String, RepresentationStreamFilter> filters) {
      this.stupleProvider = stupleProvider;
      this.filters = filters;
   }

   @Override
   public void handle(Element filterElement, PipelineOps pipeline) throws ResourceException {
      try {
         Stuple stuple = stupleProvider.get();
         Representation rep = stuple.representation;
         String filterName = filterElement.getAttributeValue(PipelineConstants.NAME);

         RepresentationStreamFilter filter = filters.get(filterName);
         // An unknown filter name is rejected before the stuple is replaced, so the previous
         // stuple stays current.
         if (filter == null) {
            throw new IllegalArgumentException("Unknown filter: " + filterName);
         }

         Representation out = filter.processInputStream(rep);
         stupleProvider.set(new Stuple(out, stuple.status, stuple.cacheControl, stuple.maxAge));
      } catch (IOException e) {
         // I/O failures from the filter reach the caller wrapped in a ResourceException.
         throw new ResourceException(e);
      }
   }
}
