/*
 * Marks pipeline elements that Template can select by type or file extension.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.cymelia.docushare.pipeline.PipelineElement;

public interface TemplateHandler extends PipelineElement {

}
