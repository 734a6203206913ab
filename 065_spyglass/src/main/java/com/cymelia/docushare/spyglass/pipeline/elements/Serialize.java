/*
 * Pipeline element that picks a serializer by the current representation's lowercase media type.
 * The serializer's output replaces the stuple's representation, and status and cache settings are
 * kept. An unsupported media type is rejected with WebSystemException, leaving the stuple
 * unchanged.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.util.Map;

import org.jdom.Element;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Serialize implements PipelineElement {

   private final MutableProvider<Stuple> stupleProvider;
   private final Map<String, Serializing> serializeHandlers;

   @Inject
   protected Serialize(MutableProvider<Stuple> stupleProvider,
                       Map<String, Serializing> serializeHandlers) {
      this.stupleProvider = stupleProvider;
      this.serializeHandlers = serializeHandlers;
   }

   @Override
   public void handle(Element resultsElement, PipelineOps pipeline) throws ResourceException {
      Stuple stuple = stupleProvider.get();
      Representation rep = stuple.representation;
      // Lowercasing lets the lookup match the lowercase keys bound in ElementsModule, whatever the
      // case of the media type text.
      Serializing handler = serializeHandlers.get(rep.getMediaType().toString().toLowerCase());
      if (handler == null) {
         throw new WebSystemException(String.format("Searialize: unsupported mediatype: %s",
                                                    rep.getMediaType()));
      }
      rep = handler.handle(rep);
      stupleProvider.set(new Stuple(rep, stuple.status, stuple.cacheControl, stuple.maxAge));
   }
}
