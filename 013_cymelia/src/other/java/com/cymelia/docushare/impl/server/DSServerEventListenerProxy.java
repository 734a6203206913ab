/*
 * Acts as a server-side listener that forwards each event to a client listener proxy and returns
 * that proxy's answer.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;

public class DSServerEventListenerProxy implements DSListener {

    DSClientEventListenerProxy remoteProxy;

    public DSServerEventListenerProxy(DSClientEventListenerProxy remoteProxy) {

	this.remoteProxy = remoteProxy;
    }

    public boolean doProcess (DSEventObj event){

	try {
	    // when this method is called in the server
	    // just call the client's listener proxy
	    return remoteProxy.doProcessProxy(event);
	}
	catch (Exception e){
	    // Any failure of the forwarded call is printed and reported as false, so the event source
	    // never sees the exception.
	    e.printStackTrace();
	    System.out.println("DSServerEventListenerProxy.doProcess: got this exception calling the client's listener proxy: " + e.getClass().getName() + " with this message: " + e.toString());
	    return false;
	}

    }

}
