/*
 * Hands out string handles for opened file content elements and lets remote callers read, size,
 * skip, reset, close or destroy an element by its handle. The object exports itself to the RMI
 * runtime when it is constructed, so it can take calls as soon as it exists. open is the only
 * place entries are added, and close and destroy remove them. The other calls look the handle up
 * through getFromCache, which fails with code 706 once the entry is gone.
 */
package com.cymelia.docushare.impl.content;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.FileContentElement;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DSContentElementContainer implements DSContentElementrmiif
{
    // HashMap containing all the content element objects
    private Map theCache = Collections.synchronizedMap( new HashMap() );
    /**
     * Holds the last handle issued, not the next one: open increments it before use, so the first
     * handle returned is "1".
     */
    private String nextHandle = new String("0");
    
    public DSContentElementContainer() throws RemoteException 
    {
        super();

        // Register this object with the RMI runtime.
        String sFirewall = System.getProperty( "com.cymelia.docushare.rmi.firewall" );
        // Firewall mode is on only when the property equals "true" in any letter case; then a
        // configured proxy port pins the export to that fixed port, while port 0 lets RMI pick any
        // free port.
        if ((sFirewall != null) && sFirewall.equalsIgnoreCase( "true" ))
        {
            String sPort = System.getProperty( "com.cymelia.docushare.rmi.proxyport.dscntcontainer" );
            if (sPort != null)
            {
                int iPort = Integer.parseInt( sPort );
                System.out.println( "**** starting in firewall mode with port " + iPort + " ****" );
                UnicastRemoteObject.exportObject( this, iPort );
            }
            else
            {
                UnicastRemoteObject.exportObject( this, 0 );
            }
        }
        else
        {
            UnicastRemoteObject.exportObject( this, 0 );
        }
    }

    public String open(String fileName, boolean fileIsTemporary)
    throws RemoteException, FileNotFoundException, NotBoundException, DSContentElementException
    {
        // The element is opened before a handle is taken, so an open that throws consumes no
        // counter value and leaves no cache entry.
        FileContentElement ce = new FileContentElement(fileName, fileIsTemporary);
        ce.open();
        String theHandle;
		// Parsing, incrementing and storing the counter must happen as one step under this
		// object's lock, or two concurrent opens could read the same value and get the same
		// handle, e.g. both reading "4" and both returning "5".
		synchronized(this)
		{
			int nextHandleNum = Integer.parseInt(nextHandle);
			nextHandle = Integer.toString(++nextHandleNum);
			theHandle = nextHandle;
		}
        theCache.put( theHandle, ce );
        return theHandle;
    }
    
    private synchronized void clearEntryFromMap(String ceHandle)
    {
        if (theCache.containsKey(ceHandle))
        {
            theCache.remove(ceHandle);
        }
    }
    
    /**
     * Tears an element down without reporting anything: an unknown handle is swallowed, and a
     * failure in close or destroy still lets the entry be removed from the cache.
     */
    public void destroy(String ceHandle)
    throws RemoteException, DSContentElementException
    {
        try
        {
            DSContentElement ce = getFromCache(ceHandle);
            try
            {
                ce.close();
                ce.destroy();
            }
            catch (Exception e2)
            {
                // ignore exception during destroy
            }
            clearEntryFromMap(ceHandle);
        }
        catch (Exception inner)
        {
        }
    }
    
    public void close(String ceHandle, boolean destroy)
    throws RemoteException, IOException, DSContentElementException
    {
        DSContentElement ce = getFromCache(ceHandle);
        // If close throws, the removal below is skipped and the handle stays in the cache.
        ce.close(destroy);
        clearEntryFromMap( ceHandle );
    }

    public long getContentLength(String ceHandle)
    throws RemoteException, DSContentElementException
    {
        DSContentElement ce = getFromCache(ceHandle);
        return ce.getContentLength();
    }

    public int available(String ceHandle)
    throws RemoteException, IOException, DSContentElementException
    {
        DSContentElement ce = getFromCache(ceHandle);
        return ce.available();
    }

    public int read(String ceHandle)
    throws RemoteException, IOException, DSContentElementException
    {
        DSContentElement ce = getFromCache(ceHandle);
        return ce.read();
    }

    public byte[] read(String ceHandle, int len)
    throws RemoteException, IOException, DSContentElementException
    {
        DSContentElement ce = getFromCache(ceHandle);
        return ce.read(len);
    }

    public void reset(String ceHandle)
    throws RemoteException, IOException
    {
        DSContentElement ce = getFromCache(ceHandle);
        ce.reset();
    }

    public long skip(String ceHandle, long n)
    throws RemoteException, IOException, DSContentElementException
    {
        DSContentElement ce = getFromCache(ceHandle);
        return ce.skip(n);
    }

    private DSContentElement getFromCache(String ceHandle)
    throws DSContentElementException
    {
        DSContentElement ce = (DSContentElement)theCache.get(ceHandle);
        if (ce == null)
        {
            throw new DSContentElementException(706,
                                                "Remote content inaccessible.  Could be closed");
        }

        return (ce);
    }
}
