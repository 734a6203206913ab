/*
 * Holds listeners in memory and delivers each emitted event synchronously to those whose interest
 * mask shares a bit with the event type; adding, removing and listing all use one map keyed by the
 * listener itself.
 */
package com.cymelia.docushare.notification.dummy;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationServerImpl implements NotificationServer {

    private final Map listenerMap = new HashMap();

    public void addEventListener(DSEventListener l, int type)
	throws NotificationException
    {
	if (l == null) return;
	// The type argument is unused, and adding the same listener again keeps a single entry.
	listenerMap.put(l, l);
    }

    public void removeEventListener(DSEventListener l)
	throws NotificationException
    {
	if (l == null) return; 
	listenerMap.remove(l); 
    }

    public DSEventListener[] getEventListeners()
    {
	Set set = listenerMap.keySet();
	DSEventListener[] arr = new DSEventListener[set.size()];
	return (DSEventListener[])set.toArray(arr);
    }

    public void emitEvent(DSEventObj event)
	throws NotificationException
    {
	Iterator i = listenerMap.entrySet().iterator();
	for(; i.hasNext(); ) {
	    Map.Entry e = (Map.Entry)i.next();
	    // Each registered listener must also be a DSEventAdapter, or this cast throws while an
	    // event is emitted.
	    DSEventAdapter ada = (DSEventAdapter)e.getValue();
	    int it =  ada.getInterestedTypes();
	    // A listener with interest mask 0x6 is notified for event type 0x2, since 0x6 & 0x2 is
	    // 0x2; for type 0x1 the result is 0 and it is skipped.
	    if ((it & event.getType()) != 0) 
		((DSEventListener)e.getValue()).notifyEvent(event);
	}
    }
}
