/*
 * Declares a source of sample text. getID picks a document identifier, and the other getters take
 * that identifier and return words, a title, a sentence, a text block, a filename or file bytes.
 * initialize takes the root directory the data is read from.
 */
package com.cymelia.docushare.impl.util.textcorpus;

import java.rmi.RemoteException;

public interface TextCorpus 
{
    public String     getID     () throws Exception;
    public String     getWord     (String ID) throws Exception;
    public String[]   getWords    (String ID, int count) throws RemoteException, Exception;
    public String     getTitle    (String ID, int count) throws Exception;
    public String     getSentence (String ID, int maxSize) throws Exception;
    public String     getTextBlock(String ID, int maxSize) throws Exception;
    public String     getFilename (String ID, String type) throws Exception;
    public byte[]     getFileContent (String ID, String filename, int size) throws Exception;
    public void       initialize (String dataRoot);
}
