/*
 * Pipeline element that delegates to a Redirecting handler and marks the current stuple with 303
 * See Other, keeping its representation and cache settings. The handler is chosen first by
 * matching the element's attributes against the handler keys. If no attribute matches, the name of
 * the first child element selects the handler and its trimmed text becomes the value.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Redirect implements PipelineElement {

   private final Map<String, Redirecting> redirectingElements;
   private final MutableProvider<Stuple> stupleProvider;

   @Inject
   protected Redirect(Map<String, Redirecting> redirectingElements,
                      MutableProvider<Stuple> stupleProvider) {
      this.redirectingElements = redirectingElements;
      this.stupleProvider = stupleProvider;
   }

   @Override
   public void handle(Element resultsElement, PipelineOps pipeline) throws ResourceException {
      Stuple stuple = stupleProvider.get();
      // When the element carries several handler attributes, the map's iteration order decides
      // which one runs; only the first match is used.
      for (Map.Entry<String, Redirecting> entry : redirectingElements.entrySet()) {
         String value = resultsElement.getAttributeValue(entry.getKey());
         if (value != null) {
            entry.getValue().handle(value, pipeline);
            stupleProvider.set(new Stuple(stuple.representation, Status.REDIRECTION_SEE_OTHER,
                                          stuple.cacheControl, stuple.maxAge));
            return;
         }
      }

      // No redirect attribute: the first child element names the redirect handler
      List<Element> children = JDOMUtil.getElementChildren(resultsElement);
      // Precondition: there is at least one child element and its name is a bound handler key,
      // otherwise get(0) or the map lookup throws. For example, a first child named like a handler
      // key with text " /docs " calls that handler with "/docs".
      Element child = children.get(0);
      redirectingElements.get(child.getName()).handle(child.getTextTrim(), pipeline);
      stupleProvider.set(new Stuple(stuple.representation, Status.REDIRECTION_SEE_OTHER,
                                    stuple.cacheControl, stuple.maxAge));
   }
}
