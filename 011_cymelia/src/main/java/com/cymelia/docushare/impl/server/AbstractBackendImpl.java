/*
 * Tracks whether this object is currently exported to the RMI runtime, so export and unexport
 * calls can be repeated without effect. Both export methods and unexportObject synchronize on the
 * instance and check the exported flag first, so a second export does nothing until unexport has
 * run.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.Backend;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base class that handles exporting and unexporting the object, for both normal and firewall mode.
 */
public class AbstractBackendImpl implements Backend
{
    /**
     * Set only after an export call returns normally, so a failed export leaves it false and a
     * later call can try again.
     */
    protected boolean exported = false;

    protected AbstractBackendImpl()
    {
        super();
    }

    public boolean isExported()
    {
        return exported;
    }
    
    public synchronized void exportObject()
    throws RemoteException
    {
        if (exported)
            return;

        // Register this object with the RMI runtime.
        String sFirewall = System.getProperty( "com.cymelia.docushare.rmi.firewall" );
        if ((sFirewall != null) && sFirewall.equalsIgnoreCase( "true" ))
        {
            // In firewall mode the object listens on the port named by the dsserver property
            // instead of letting RMI choose one with port 0.
            String sPort = System.getProperty( "com.cymelia.docushare.rmi.proxyport.dsserver" );
            int iPort = Integer.parseInt( sPort );
            System.out.println( "**** starting in firewall mode with port " + iPort + " ****" );
            UnicastRemoteObject.exportObject( this, iPort );
        }
        else
        {
            UnicastRemoteObject.exportObject( this, 0 );
        }
        exported = true;
    }

    public synchronized void exportObject(int port,
                            RMIClientSocketFactory csf,
                            RMIServerSocketFactory ssf)
    throws RemoteException
    {
        if (exported)
            return;

        // Register this object with the RMI runtime.
        UnicastRemoteObject.exportObject( this, port, csf, ssf );
        exported = true;
    }

    public synchronized void unexportObject()
    throws RemoteException
    {
        if (!exported)
            return;

        try
        {
            // Let the RMI runtime know that this object is now gone.
            while (!UnicastRemoteObject.unexportObject( this, false ))
                Thread.yield();
        }
        catch (NoSuchObjectException e)
        {
        }
        exported = false;
    }
}
