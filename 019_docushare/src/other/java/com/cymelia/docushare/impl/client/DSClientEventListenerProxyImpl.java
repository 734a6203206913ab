package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * This is the Callback proxy for a DocuShare client event listener.
 * It is exported as a remote object and passes the events it receives
 * on to the real DSListener.
 *
 */
public class DSClientEventListenerProxyImpl implements DSClientEventListenerProxy, Remote
{

    DSListener theRealListener;
    int ID;
     
	public DSClientEventListenerProxyImpl( DSListener l, int ID ) 
		throws RemoteException
	{
        theRealListener = l;
        this.ID = ID;
        // Exporting in the constructor makes the proxy reachable remotely as soon as it is built.
        // A failed export throws RemoteException from the constructor.
        UnicastRemoteObject.exportObject(this);

	}
    
    DSListener getListener()
    {
        return theRealListener;
    }
    
    /**
     * Returns the ID given at construction, which this class never changes.
     */
    int getID()
    {
        return ID;
    }
    public boolean doProcessProxy( DSEventObj e )
        throws Exception, RemoteException
    {
        return theRealListener.doProcess( e );
    }
}
