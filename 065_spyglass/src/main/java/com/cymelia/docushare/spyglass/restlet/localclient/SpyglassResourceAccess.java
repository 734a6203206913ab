package com.cymelia.docushare.spyglass.restlet.localclient;

import com.cymelia.docushare.shadow.resource.ResourceAccess;

/**
 * Resource access for Spyglass resources.
 * 
 */
public interface SpyglassResourceAccess extends ResourceAccess {

}
