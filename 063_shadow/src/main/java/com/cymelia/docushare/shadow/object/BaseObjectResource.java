package com.cymelia.docushare.shadow.object;

import com.cymelia.docushare.shadow.resource.ShadowResource;

/**
 * This class is for resources attached directly to /shadow/object. These
 * resources have a special attribute named "handle".
 * 
 */
public abstract class BaseObjectResource extends ShadowResource {

    private String handle;

    /**
     * Return the object handle specified in the URL. If the handle argument was
     * prepended with a bounding type, strip off the bounding type.
     * 
     * @return URL handle string with no bounding type prefix.
     */
    public String getHandle() {
        // The handle is cached after the first non-null lookup; a null attribute is looked up
        // again on each call.
        if (handle != null) {
            return handle;
        }
        String h = (String) getRequest().getAttributes().get("handle");
        if (h != null) {
            // Only the text after the last hyphen is kept, so "Collection-123" yields "123"; a
            // handle without a hyphen is used whole.
            int index = h.lastIndexOf("-");
            handle = (index == -1 ? h : h.substring(index + 1));
        }
        return handle;
    }
}
