/*
 * Guice module for the pipeline package; its configure method registers no bindings.
 */
package com.cymelia.docushare.spyglass.pipeline;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.spyglass.Module;

public class PipelineModule extends AbstractModule implements Module {

   @Override
   public void configure() {
   }
}
