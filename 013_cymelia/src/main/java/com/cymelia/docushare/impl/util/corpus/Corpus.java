package com.cymelia.docushare.impl.util.corpus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote source of generated words, text and file content, used by the
 * populators to fill a site with test data. An ID from getID names one
 * entry of the corpus and is passed back to the other methods.
 */
public interface Corpus extends Remote
{
    /**
     * Every method declares Exception as well as RemoteException, so callers must handle any
     * checked exception.
     */
    public String   getID          () throws RemoteException, Exception;
    public String   getWord        (String ID) throws RemoteException, Exception;
    public String[] getWords       (String ID, int count) throws RemoteException, Exception;
    public String   getTitle       (String ID, int maxSize) throws RemoteException, Exception;
    public String   getSentence    (String ID, int maxSize) throws RemoteException, Exception;
    public String   getTextBlock   (String ID, int maxSize) throws RemoteException, Exception;
    public String   getFilename    (String ID, String type) throws RemoteException, Exception;
    public byte[]   getFileContent (String ID, String filename, int size) throws RemoteException, Exception;
    /**
     * Unlike the other methods, this takes no ID.
     */
    public String[] getUsername    () throws RemoteException, Exception;
}
