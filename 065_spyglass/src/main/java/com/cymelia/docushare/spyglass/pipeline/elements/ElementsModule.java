/*
 * Wires the pipeline element vocabulary into Guice through four string-keyed map bindings.
 * Top-level pipeline elements are keyed by element name. Redirect looks up Redirecting handlers by
 * attribute or child-element name. Serialize looks up Serializing handlers by lowercase media
 * type. Template handlers are keyed by a short type name. Each def helper adds one map entry, so
 * binding the same key twice in one map fails when the injector is created.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.spyglass.Module;

import org.restlet.data.MediaType;

public class ElementsModule extends AbstractModule implements Module {

   /**
    * Each helper restricts the class to its map's value type, so binding a class into the wrong
    * map does not compile.
    */
   private void defPipeline(MapBinder<String, PipelineElement> m, String elementName,
                            Class<? extends PipelineElement> klass) {
      m.addBinding(elementName).to(klass);
   }

   private void defRedirect(MapBinder<String, Redirecting> m, String elementName,
                            Class<? extends Redirecting> klass) {
      m.addBinding(elementName).to(klass);
   }

   private void defSerialize(MapBinder<String, Serializing> m, String handlerName,
                             Class<? extends Serializing> klass) {
      m.addBinding(handlerName).to(klass);
   }

   private void defTemplate(MapBinder<String, TemplateHandler> m, String handlerName,
                            Class<? extends TemplateHandler> klass) {
      m.addBinding(handlerName).to(klass);
   }

   @Override
   public void configure() {
      MapBinder<String, PipelineElement> m = MapBinder.newMapBinder(binder(), String.class,
                                                                    PipelineElement.class);
      defPipeline(m, PipelineConstants.FORWARD, Forward.class);
      defPipeline(m, PipelineConstants.REDIRECT, Redirect.class);
      defPipeline(m, PipelineConstants.TEMPLATE, Template.class);
      defPipeline(m, PipelineConstants.SERIALIZE, Serialize.class);
      defPipeline(m, PipelineConstants.FILTER, Filter.class);
      defPipeline(m, PipelineConstants.APPLICATION, Application.class);
      MapBinder<String, Redirecting> r = MapBinder.newMapBinder(binder(), String.class,
                                                                Redirecting.class);
      defRedirect(r, PipelineConstants.RESOURCE, ResourceRedirect.class);
      defRedirect(r, PipelineConstants.CLICKHISTORY, ClickHistoryRedirect.class);
      MapBinder<String, Serializing> s = MapBinder.newMapBinder(binder(), String.class,
                                                                Serializing.class);
      // The XFORMS key is already lowercase text, so it matches the lowercased lookup in Serialize
      // as it stands.
      defSerialize(s, PipelineConstants.XHTML_XFORMS, XFormsSerialize.class);
      // The key is lowercased because Serialize lowercases the representation's media type before
      // its lookup; a mixed-case key would never match.
      defSerialize(s, MediaType.APPLICATION_XHTML.toString().toLowerCase(), XHTMLSerialize.class);
      MapBinder<String, TemplateHandler> n = MapBinder.newMapBinder(binder(), String.class,
                                                                    TemplateHandler.class);
      // These keys select the template engine, with "ftl" mapped to FreeMarker and "text" mapped
      // to the string template handler.
      defTemplate(n, "ftl", FreemarkerTemplate.class);
      defTemplate(n, "text", StringTemplate.class);
   }
}
