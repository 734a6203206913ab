/*
 * Assisted-inject factory for top-level pipelines; Guice generates it in PipelineModule.
 */
package com.cymelia.docushare.pipeline;

import java.net.URL;
import java.util.Collection;

import org.jdom.Element;

public interface PipelineImplFactory {
    PipelineImpl create(Element pipelineElement, URL pipelineDir, String name, Collection<VariableEntry> initialVariables);
}
