/*
 * PipelineElement subtype that Assert looks up by assertion type.
 */
package com.cymelia.docushare.pipeline.elements;

import com.cymelia.docushare.pipeline.PipelineElement;

public interface AssertionHandler extends PipelineElement
{

}
