/*
 * Template handler that renders a FreeMarker template, resolved relative to the pipeline
 * directory, using data exported from pipeline variables. The rendered representation becomes the
 * current stuple's content, and the previous stuple's status, cache control and max age are kept.
 * The template is registered with the cache status as a GET, and the elapsed time is reported to
 * statistics whether the step succeeds or throws.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.spyglass.ftl.DSTemplateRepresentation;
import com.cymelia.docushare.spyglass.ftl.DSTemplateRepresentationFactory;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.jdom.Element;
import org.restlet.data.Method;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class FreemarkerTemplate implements TemplateHandler {

   private final DSTemplateRepresentationFactory dsTemplateRepresentationFactory;
   private final MutableProvider<Stuple> stupleProvider;
   private final ExportElement data;
   private final CacheStatus cacheStatus;
   private final Statistics statistics;

   @Inject
   protected FreemarkerTemplate(PipelineCacheStatus cacheStatus, Statistics statistics,
                                ExportElement data,
                                DSTemplateRepresentationFactory dsTemplateRepresentationFactory,
                                MutableProvider<Stuple> stupleProvider) {
      this.cacheStatus = cacheStatus;
      this.statistics = statistics;
      this.stupleProvider = stupleProvider;
      this.data = data;
      this.dsTemplateRepresentationFactory = dsTemplateRepresentationFactory;
   }

   @Override
   public void handle(Element templateElement, PipelineOps pipeline) throws ResourceException {
      // Declared outside the try so the finally block can report the name even if rendering
      // throws; it stays null if reading the name throws first.
      String templateName = null;

      long start = System.currentTimeMillis();
      try {
         templateName = templateElement.getChild(PipelineConstants.TEMPLATE_NAME).getTextTrim();
         if (templateName != null) {

            Stuple currPipelineStuple = stupleProvider.get();

            URL pipelineDir = pipeline.getPipelineDir();
            // A relative name resolves against the pipeline directory, so "file:/p/pipes/" with
            // "view.ftl" gives "file:/p/pipes/view.ftl". If the directory URL lacked a trailing
            // slash, its last segment would be replaced instead.
            URL templateURL = new URL(pipelineDir, templateName);

            Map<String, Object> templateData = data.getData(templateElement, pipeline);

            DSTemplateRepresentation template =
               dsTemplateRepresentationFactory.create(templateURL, templateData);

            // process runs before the cache registration and the stuple swap, so if it throws, the
            // previous stuple stays current.
            template.process();

            cacheStatus.addRestCall(Method.GET, null, template);
            stupleProvider.set(new Stuple(template, currPipelineStuple.status,
                                          currPipelineStuple.cacheControl, currPipelineStuple.maxAge));
         }
      } catch (MalformedURLException e) {
         // A template URL that cannot be formed is rethrown as a WebSystemException.
         throw new WebSystemException(e);
      } finally {
         long t = System.currentTimeMillis() - start;
         // Cacheability is read after this template's GET has been added, so on success it
         // reflects this template too.
         statistics.addTemplate(templateName, t, cacheStatus.isCacheable());
      }
   }
}
