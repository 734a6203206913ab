/*
 * Exposes the handle of the object that an event concerns.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;

public interface DSEventObject {
    
    public DSHandle getObjectHandle ();
}
