package com.cymelia.docushare.spyglass;

import com.cymelia.docushare.shadow.resource.RestletAccess;

/**
 * Interface designating that a class can provide resources for a given
 * <code>Context</code> or <code>Application</code>.
 * 
 * This is an adapter on <code>RestletAccess</code>, for Spyglass.
 * 
 */
public interface SpyglassAccess extends RestletAccess {
}
