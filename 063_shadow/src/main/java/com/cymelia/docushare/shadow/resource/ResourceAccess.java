/*
 * Defines the shadow module's resource access contract, which adds nothing to
 * PipelineResourceAccess.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.pipeline.resource.PipelineResourceAccess;

public interface ResourceAccess extends PipelineResourceAccess {

}
