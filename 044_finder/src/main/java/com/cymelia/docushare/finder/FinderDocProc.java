package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Processing Document after indexed.<br>
 *      1. Assign and Maintain the copies ID.
 */
public class FinderDocProc
{
    /** log4j */
    private static Logger				mLogger;

    /** queue to store indexed objects waiting to update*/
    private static ArrayList handles;

    /**
	 * Static initialization
	 *
	 */
    static
    {
        mLogger = Logger.getLogger(FinderDocProc.class);
        handles = new ArrayList();
    }

    /**
	 * save ID property.
     * @param DSDocument doc - the indexed doc
     * @param ArrayList matchs - the matched document in other db
     * @param DSSession session - the session
	 */
    public void saveCopiesProperty(DSDocument doc, ArrayList matchs, DSSession session)
        throws DSException
    {
        // With no copies found, an existing ID is kept and a document without one gets a fresh ID
        // of its own.
        if(matchs == null || matchs.size() < 1)
        {
            String oldID = (String) doc.get(FinderCFServiceImpl.idPropName);
            if(oldID == null || oldID.length() < 1)
            {
                String id = generateID();
                ((DSSessionSpecial) session).updatePropertyInternal(doc.getHandle(), FinderCFServiceImpl.idPropName, id);
            }
            return;
        }
        
        ArrayList matchDocs = new ArrayList();
        DSDocument mdoc = null;
        try
        {
            // get doc properties for ID and rendition property
            DSSelectSet sele = new DSSelectSet(
                    new String[]
                            { "locale", FinderCFServiceImpl.keyPropName, FinderCFServiceImpl.idPropName });

            // Each match is a rendition. Its owning document is read with the locale, key and ID
            // properties that checkSignature and the update loop need.
            for(int j = 0; j < matchs.size(); j++)
            {
                DSVersion mver = ((DSRendition) matchs.get(j)).getVersion(DSSelectSet.NO_PROPERTIES);
                mdoc = mver.getDocument(sele);
                matchDocs.add(mdoc);
            }
            // A non-null result means every match already shares one ID, so the indexed document
            // simply joins that group.
            String id = checkSignature(matchDocs);
            boolean newid = true;
            if(id != null)
            {
                newid = false;
            }
            else
            {
                id = generateID();
            }
            String oldID = (String) doc.get(FinderCFServiceImpl.idPropName);
            if(oldID == null || !id.equals(oldID))
            {
                ((DSSessionSpecial) session).updatePropertyInternal(doc.getHandle(), FinderCFServiceImpl.idPropName, id);
            }
            // Only a freshly made ID needs writing to the matches; an existing common ID is
            // already on all of them.
            if(newid)
            {
                for(int j = 0; j < matchDocs.size(); j++)
                {
                    DSDocument ndoc = (DSDocument)matchDocs.get(j);
                    oldID = (String) ndoc.get(FinderCFServiceImpl.idPropName);
                    if(oldID == null || !id.equals(oldID))
                    {
                        ((DSSessionSpecial) session).updatePropertyInternal(ndoc.getHandle(), FinderCFServiceImpl.idPropName, id);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Every failure, including a DSException, is rethrown as a new DSException with code 0
            // and only the message, so the original type and stack are lost.
            throw new DSException(DSException.UNKNOWN, e.getMessage());
        }
    }
    
    /**
     * Check the signature of all documents, determine it to use.
     * @param docs ArrayList - all documents which match the signature rendition.
     * @return String - the ID of the signature. If any problem, return null to create a new use.
     */
    public String checkSignature(ArrayList docs)
        throws DSException
    {
        String sig = null;
        DSDocument doc;
        boolean isOneID = true;
        // Example: IDs "CF5","CF5" give "CF5"; "CF5","CF7" stop the loop and give null; an empty
        // list also gives null.
        for(int i=0; i<docs.size() && isOneID; i++)
        {
            doc = (DSDocument) docs.get(i);
            String id = (String) doc.get(FinderCFServiceImpl.idPropName);
            // One copy without an ID makes the group's ID unusable, so a new one is forced.
            if(id == null || id.length() < 1)
            {
                sig = null;
                break;
            }
            else if(sig == null)
            {
                sig = id;
            }
            else
                isOneID = sig.equals(id);
        }

        if(!isOneID)
        {
            mLogger.warn("Copies ID not consistant. Update to new.");
            sig = null;
        }
        return sig;
    }
    
    /**
	 * reindex all offline handles
	 * @param session     the DSSession of the calling user
	 */
    public void  reindexAll(DSSession session)
    {
        if (handles.size() > 0) indexHandles (session);
        return;
    }
    
    /**
	 * reindexes the queued handles and clears the queue
	 * @param session     the DSSession of the calling user
	 */
     private synchronized void indexHandles (DSSession session)
    {
        try
        {
            session.reIndexHandles ((DSHandle[])handles.toArray(new DSHandle[handles.size()]));
            // The queue is cleared only after reIndexHandles returns. On failure the handles stay
            // queued for the next call.
            handles.clear();
        }
        catch (Exception ex)
        {
            mLogger.error (" reindex failed on  error " + ex.getMessage());            
        }
    }
        
    /**
     *  generate an ID from the current time.
     * @return the ID for CF files.
     */
    private synchronized String generateID()
    {
        // Example: a clock reading of 1000 ms yields "CF1000".
        return "CF" + String.valueOf(System.currentTimeMillis());
    }


}
