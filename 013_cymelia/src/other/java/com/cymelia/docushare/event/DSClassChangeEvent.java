package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * One of the events that may be posted to a DSEventTrigger. This one
 * occurs when the class of an object is changed on a server.
 */
public class DSClassChangeEvent
    extends DSEventObj
{
    private final DSHandle oldHandle;

    private final String oldTitle;

    private final DSHandle newHandle;

    public DSClassChangeEvent(DSServerID serverID, int type,
        DSHandle principal, DSHandle oldHandle,
        String oldTitle, DSHandle newHandle)
    {
        super(serverID, type, principal);
        // Unlike the other event classes, this one compares the type directly, so any type other
        // than OBJECT_CLASS_CHANGED is rejected here.
        if (type != DSEventObj.OBJECT_CLASS_CHANGED) {
            throw new IllegalArgumentException("invalid type: "+type);
        }

        this.oldHandle = oldHandle;
        this.oldTitle = oldTitle;
        this.newHandle = newHandle;
    }

    public DSHandle getOldHandle() {
        return oldHandle;
    }

    public String getOldTitle() {
        return oldTitle;
    }

    public DSHandle getNewHandle() {
        return newHandle;
    }

    public String toString() {
        // The timestamp is printed twice, once as a readable date and once as raw milliseconds
        // after the dot.
        return getClass().getName()+"[type="+parseType(type)+",timestamp="+parseTime(timestamp)+"."+timestamp+",principal="+getPrincipal()+",oldHandle="+oldHandle+",oldTitle="+oldTitle+",newHandle="+newHandle+"]";
    }
}
