package com.cymelia.docushare.shadow.events;

import org.jdom.Element;

/**
 * Shadow event notifications
 *
 * The different types of events that Shadow would want to notify listeners about.
 */

public interface Events {

    /** Create an event frame
     */
    public Element create();

}
