/*
 * Server-side DSListener that forwards each event to a client listener proxy and returns that
 * proxy's answer.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;

public class DSServerEventListenerProxy implements DSListener {

     DSClientEventListenerProxy remoteProxy;
     public DSServerEventListenerProxy(DSClientEventListenerProxy remoteProxy) {
          this.remoteProxy        = remoteProxy;
     }
     public boolean
     doProcess(DSEventObj event)
     {
          // Any Exception from the remote call is printed and turned into a false result, so it
          // never reaches the code that delivered the event.
          try {
               return remoteProxy.doProcessProxy(event);
          }
          catch (Exception e) {
               e.printStackTrace();
               System.out.println("DSServerEventListenerProxy.doProcess: got this exception calling the client's listener proxy: " +
                                  e.getClass().getName() + " with this message: " + e.toString());
          }

          return false;
     }
}
