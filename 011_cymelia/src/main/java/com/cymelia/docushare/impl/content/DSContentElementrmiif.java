/*
 * Declares the remote calls for reading a file that stays on the server. open returns a string
 * handle, and each other call names the open element by that handle. A caller must therefore open
 * first, read through the handle, and close or destroy last.
 */
package com.cymelia.docushare.impl.content;

import com.cymelia.docushare.DSContentElementException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote side of a FileContentElement: the server holds the file open and the client reads
 * it through the handle that open returns.
 */
public interface DSContentElementrmiif extends Remote {

    /**
     * The temporary flag goes to the server with the name. Besides the remote error, open can fail
     * with FileNotFoundException or NotBoundException.
     */
    public String open(String fileName, boolean fileIsTemporary)
        throws RemoteException, FileNotFoundException, NotBoundException, DSContentElementException;

    public void destroy(String ceHandle) throws RemoteException, DSContentElementException;

    public void close(String ceHandle, boolean destroy) throws RemoteException, IOException, DSContentElementException;

    public long getContentLength(String ceHandle) throws RemoteException, DSContentElementException;

    public int available(String ceHandle) throws RemoteException, IOException, DSContentElementException;

    public int read(String ceHandle) throws RemoteException, IOException, DSContentElementException;

    /**
     * One read returns a single value as an int. This one takes a length and returns a byte array.
     */
    public byte[] read(String ceHandle, int len) throws RemoteException, IOException, DSContentElementException;

    public void reset(String ceHandle) throws RemoteException, IOException;

    public long skip(String ceHandle, long n) throws RemoteException, IOException, DSContentElementException;
}
