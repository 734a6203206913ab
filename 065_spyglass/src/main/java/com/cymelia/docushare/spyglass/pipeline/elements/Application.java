/*
 * Pipeline element that evaluates an XPath select expression and stores the resulting string as
 * the current application name. The expression comes from the element's select attribute. It is
 * evaluated against the current stuple's document, if there is one, with the pipeline's variable
 * map in scope.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.elements.XPather;
import com.cymelia.docushare.spyglass.platform.ApplicationName;
import com.cymelia.docushare.util.JDOMUtil;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class Application implements PipelineElement {

   private final XPather xpather;
   private final StupleConvert stupleConvert;
   private final ApplicationName applicationName;

   @Inject
   protected Application(XPather xpather, StupleConvert stupleConvert, ApplicationName applicationName) {
      this.stupleConvert = stupleConvert;
      this.xpather = xpather;
      this.applicationName = applicationName;
   }

   @Override
   public void handle(Element applicationElement, PipelineOps pipeline) throws ResourceException {
      try {
         // A missing select attribute yields null, and null is passed on to the evaluator.
         String select = JDOMUtil.ref(applicationElement, "@select", null);
         // When the current stuple holds no document, null is passed as the evaluation context.
         Document context = stupleConvert.hasDocument() ? stupleConvert.toDocument() : null;
         XdmItem xdmItem =
            xpather.evaluateSingle(applicationElement, select, context, pipeline.getVariableMap());
         // Only the string value of the single result item is kept, replacing any earlier
         // application name.
         applicationName.set(xdmItem.getStringValue());
      } catch (SaxonApiException e) {
         // Saxon evaluation errors reach the caller as an unchecked IllegalArgumentException, not
         // as a ResourceException.
         throw new IllegalArgumentException("Cannot evaluate select to set application");
      }
   }

}
