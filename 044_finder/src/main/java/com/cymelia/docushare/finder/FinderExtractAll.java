/*
 * Runs repository-wide batch passes over documents through the FinderCFServiceImpl held in cf:
 * keyword extraction, duplicate matching, language detection, listing of documents that share a
 * copies ID, and clearing of keyword and ID properties. reextractAll, refindAll and cleanID walk
 * every class that isTypeOf Document, send each instance to cf or update it directly, and only log
 * their tallies. refindAll with all set calls cleanID first, so matching starts from blank IDs.
 * The two static methods do not use cf, and cleanProperties sends cleared handles back for
 * reindexing in batches of maxIndexNum. Failures are rethrown as RemoteException or DSException
 * carrying only the message text.
 */
package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FinderExtractAll
{

    /**
     * Creates a service of its own for this instance; a RemoteException from creating it
     * propagates to the caller.
     */
    public FinderExtractAll()
        throws RemoteException
    {
        cf = null;
        cf = new FinderCFServiceImpl();
    }

    /**
     * Uses the caller's service object instead of creating one; the argument is stored unchecked.
     */
    public FinderExtractAll(FinderCFServiceImpl cfservice)
        throws RemoteException
    {
        cf = null;
        cf = cfservice;
    }

    /**
     * Stores keywords of length keyLength with updatePropertyInternal, and save forces
     * recomputation even where keywords exist. At the end, count holds documents with keywords,
     * whether kept or new. ecount holds those newly stored, and total the instance count summed
     * over document classes.
     */
    public void reextractAll(DSSession session, int keyLength, boolean save)
        throws RemoteException
    {
        try
        {
            int count = 0;
            int ecount = 0;
            int total = 0;
            // Only locale and the keyword property are fetched with each instance, and the keyword
            // check below reads from this selection.
            DSSelectSet sele = new DSSelectSet(new String[] {
                "locale", FinderCFServiceImpl.keyPropName
            });
            DSClass clas[] = session.getDSClasses();
            DSObjectIterator objs = null;
            // Document subclasses are queried one class at a time, so total is the sum of each
            // class's iterator size.
            for(int i = 0; i < clas.length; i++)
                if(session.isTypeOf(clas[i].getName(), "Document"))
                {
                    objs = session.instances(clas[i].getName(), sele);
                    // A null or empty iterator skips the class without touching any counter.
                    if(objs != null && objs.size() >= 1)
                    {
                        total += objs.size();
                        do
                        {
                            if(!objs.hasNext())
                                break;
                            DSDocument doc = (DSDocument)objs.nextObject();
                            String keywords = (String)doc.get(FinderCFServiceImpl.keyPropName);
                            // Existing keywords are kept unless a re-extraction is forced
                            if(save || keywords == null || keywords.trim().length() <= 1)
                            {
                                // Example: with save false and stored keywords " a ", the trimmed
                                // length is 1, so the document is re-extracted; "ab" would be kept
                                // and only count grows.
                                keywords = cf.getCopyfinderKeyword(doc, keyLength);
                                // A null or empty result leaves the stored value unchanged and is
                                // counted in neither tally.
                                if(keywords != null && keywords.length() >= 1)
                                {
                                    ((DSSessionSpecial)session).updatePropertyInternal(doc.getHandle(), FinderCFServiceImpl.keyPropName, keywords);
                                    count++;
                                    ecount++;
                                }
                            } else
                            {
                                count++;
                            }
                        } while(true);
                    }
                }

            implLogger.info("Total document =" + String.valueOf(total) + " documents with keywords = " + String.valueOf(count));
            implLogger.info("Extract special words for " + String.valueOf(ecount) + " documents.");
        }
        catch(Exception e)
        {
            // Any failure ends the whole pass, including a failed cast of the session to
            // DSSessionSpecial or of an instance to DSDocument.
            implLogger.error("reextractAll session " + session.toString() + " Error " + e.getMessage());
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Defaults: threshold 0.0, similarity threshold 0.999, and every ID cleared before matching.
     */
    public void refindAll(DSSession session)
        throws DSException, RemoteException
    {
        refindAll(session, 0.0F, 0.999F, true);
    }

    /**
     * Same defaults as above except for the caller's threshold.
     */
    public void refindAll(DSSession session, float thred)
        throws DSException, RemoteException
    {
        refindAll(session, thred, 0.999F, true);
    }

    /**
     * Each document without a copies ID is sent to cf.getMatchedDocuments with thred and
     * simiThred. dcount counts documents visited and count those with at least one match. scount
     * adds those matched documents to those skipped for an existing ID. compCount sums
     * cf.numOfSameKey after each call.
     */
    public void refindAll(DSSession session, float thred, float simiThred, boolean all)
        throws DSException, RemoteException
    {
        try
        {
            int count = 0;
            int dcount = 0;
            int scount = 0;
            int total = 0;
            long searchTime = 0L;
            long matchTime = 0L;
            long compCount = 0L;
            long matchCount = 0L;
            if(all)
                cleanID(session);
            DSSelectSet sele = new DSSelectSet(new String[] {
                FinderCFServiceImpl.keyPropName, FinderCFServiceImpl.idPropName
            });
            DSObjectIterator objs = null;
            DSClass clas[] = session.getDSClasses();
            // Timing starts after cleanID, so the logged match time leaves out the clearing pass.
            long st = System.currentTimeMillis();
            for(int i = 0; i < clas.length; i++)
                if(session.isTypeOf(clas[i].getName(), "Document"))
                {
                    objs = session.instances(clas[i].getName(), sele);
                    if(objs != null && objs.size() >= 1)
                    {
                        total += objs.size();
                        do
                        {
                            if(!objs.hasNext())
                                break;
                            dcount++;
                            DSDocument doc = (DSDocument)objs.nextObject();
                            doc.load(sele);
                            String id = (String)doc.get(FinderCFServiceImpl.idPropName);
                            // Documents that already carry a copies ID are not matched again
                            if(id == null || id.length() <= 0)
                            {
                                DSHandle handle = doc.getHandle();
                                ArrayList matchs = null;
                                matchs = cf.getMatchedDocuments(handle, thred, simiThred, true);
                                // numOfSameKey is read from the service after every call and
                                // summed even when no match comes back.
                                compCount += cf.numOfSameKey;
                                if(matchs != null && matchs.size() > 0)
                                {
                                    count++;
                                    scount++;
                                    matchCount += matchs.size();
                                }
                            } else
                            {
                                scount++;
                            }
                        } while(true);
                    }
                }

            // Elapsed milliseconds; the log line divides by 1000 with integer division, so 2999 ms
            // is reported as 2 seconds.
            matchTime = System.currentTimeMillis() - st;
            implLogger.info("Total returned objects = " + String.valueOf(total));
            implLogger.info("Total document =" + String.valueOf(dcount));
            implLogger.info(String.valueOf(scount) + "documents have copies ID.");
            implLogger.info(String.valueOf(count) + "documents went into matching.");
            // Both averages divide by count, the documents with at least one match; when count is
            // 0 the float division gives NaN or Infinity instead of throwing.
            implLogger.info("Average number of key matched documents = " + String.valueOf((float)compCount / (float)count));
            implLogger.info("Average number of content matched documents = " + String.valueOf((float)matchCount / (float)count));
            implLogger.info("Total match time (seconds) =" + String.valueOf(matchTime / 1000L));
        }
        catch(Exception e)
        {
            implLogger.error("FinderExtractAll: " + e.getMessage());
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Calls cf.findLanguage on every Document instance with save passed through and logs the
     * language returned for each. A failure on one document is counted, logged with "failed" as
     * its language, and the walk goes on. Only errors from the query or the iterator end the
     * method.
     */
    public void findLanguageForAll(DSSession session, boolean save)
        throws RemoteException
    {
        try
        {
            long count = 0L;
            int failed = 0;
            DSSelectSet select = new DSSelectSet("locale");
            // Unlike reextractAll and refindAll, this queries the Document class by name rather
            // than walking every class.
            DSObjectIterator objs = session.instances("Document", select);
            long st = System.currentTimeMillis();
            String lan = null;
            do
            {
                if(!objs.hasNext())
                    break;
                DSDocument doc = (DSDocument)objs.nextObject();
                DSHandle handle = doc.getHandle();
                try
                {
                    lan = cf.findLanguage(handle, save);
                }
                catch(Exception le)
                {
                    failed++;
                    implLogger.error("findLanguage Failed: " + handle.toString() + " " + le.getMessage());
                    lan = "failed";
                }
                implLogger.info(handle.toString() + " local= " + lan);
                count++;
            } while(true);
            long se = System.currentTimeMillis();
            implLogger.info("Failed number =" + String.valueOf(failed));
            implLogger.info(" Total documents =" + String.valueOf(count) + " Total time =" + String.valueOf(se - st));
            // With no documents count is 0, and this average logs NaN or Infinity.
            implLogger.info(" Average time =" + String.valueOf((float)(se - st) / (float)count));
        }
        catch(Exception e)
        {
            implLogger.error("Find language for all documents error :" + e.toString() + " " + e.getMessage());
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * For every document whose copies ID is set, fetches all documents with that ID and logs each
     * one except the document itself. The copy count is the result size minus one, so an ID shared
     * by three documents logs 2 copies, numbered from 0. Each member of a group triggers its own
     * listing, so a group is logged once per member.
     */
    public static void displayCopies(DSSession session)
        throws Exception
    {
        try
        {
            int count = 0;
            DSObjectIterator objs = session.instances("Document", DSSelectSet.ALL_PROPERTIES);
            do
            {
                if(!objs.hasNext())
                    break;
                DSDocument doc = (DSDocument)objs.nextObject();
                String ID = (String)doc.get(FinderCFServiceImpl.idPropName);
                if(ID != null && ID.length() >= 1)
                {
                    DSHandle handle = doc.getHandle();
                    String props[] = new String[1];
                    props[0] = FinderCFServiceImpl.idPropName;
                    DSSelectSet sel = new DSSelectSet(props);
                    // The lookup matches idPropName against ID and fetches only that property.
                    DSObjectIterator copies = session.instances("Document", sel, FinderCFServiceImpl.idPropName, ID);
                    implLogger.info(" Document " + doc.toString() + " has " + String.valueOf(copies.size() - 1) + " copies in the repository");
                    int idx = 0;
                    do
                    {
                        if(!copies.hasNext())
                            break;
                        DSObject obj = copies.nextObject();
                        // Handles are compared with equals, which leaves the document itself out
                        // of the listing.
                        if(!obj.getHandle().equals(handle))
                            implLogger.info(String.valueOf(idx++) + "th copies =" + obj.toString());
                    } while(true);
                }
            } while(true);
        }
        catch(Exception e)
        {
            // Any failure ends the listing and is rethrown as DSException UNKNOWN with only the
            // message.
            throw new DSException(DSException.UNKNOWN, e.getMessage());
        }
    }

    /**
     * Works in two steps per document. First the charset property is dropped from the text/plain
     * rendition of the preferred version. Then the keyword and copies ID are blanked and the
     * handle is queued for reindexing. A document is skipped before the blanking step if its
     * original rendition type starts with image or the rendition step throws, so it keeps its
     * keyword and ID.
     */
    public static void cleanProperties(DSSession session)
        throws Exception
    {
        ArrayList handles = new ArrayList();
        try
        {
            DSObjectIterator objs = session.instances("Document", DSSelectSet.ALL_PROPERTIES);
            do
            {
                if(!objs.hasNext())
                    break;
                DSDocument doc = (DSDocument)objs.nextObject();
                try
                {
                    DSVersion ver = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                    DSRendition original = ver.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
                    if(original.getRenditionType().startsWith("image"))
                        continue;
                    // The requested text/plain rendition is described by the original's
                    // properties, with create-unsettable ones removed and the type set to
                    // text/plain, passed to getRendition together with the true flag.
                    DSProperties props = original.toProperties();
                    props.removeCreateUnsettable();
                    props.setPropValue("rendition_type", "text/plain");
                    DSRendition ren = ver.getRendition("text/plain", DSSelectSet.NO_PROPERTIES, true, props);
                    // The rendition is saved only when it carries the charset property.
                    if(ren != null && ren.get(FinderCFServiceImpl.charsetPropName) != null)
                    {
                        ren.removeInstanceProperty(FinderCFServiceImpl.charsetPropName);
                        ren.save();
                    }
                }
                catch(Exception eren)
                {
                    implLogger.error("get rendition error " + eren.getMessage());
                    continue;
                }
                String ID = (String)doc.get(FinderCFServiceImpl.idPropName);
                String keywords = (String)doc.get(FinderCFServiceImpl.keyPropName);
                // When both values are null or empty there is nothing to clear, so the document is
                // neither written nor reindexed.
                if((ID == null || ID.length() < 1) && (keywords == null || keywords.length() < 1))
                    continue;
                try
                {
                    if(keywords != null)
                        doc.set(FinderCFServiceImpl.keyPropName, "");
                    if(ID != null)
                        doc.set(FinderCFServiceImpl.idPropName, "");
                    ((DSSessionSpecial)session).updatePropertyInternal(doc.getHandle(), FinderCFServiceImpl.keyPropName, "");
                    ((DSSessionSpecial)session).updatePropertyInternal(doc.getHandle(), FinderCFServiceImpl.idPropName, "");
                    // Example: with maxIndexNum 100 and 250 documents to clear, reindexing runs
                    // after the 100th and 200th handles, and the last 50 go after the loop.
                    handles.add(doc.getHandle());
                    // Reindex in batches of maxIndexNum handles
                    if(handles.size() < maxIndexNum)
                        continue;
                    try
                    {
                        session.reIndexHandles((DSHandle[])handles.toArray(new DSHandle[handles.size()]));
                    }
                    catch(Exception ex)
                    {
                        implLogger.error(ex.getMessage());
                    }
                    // The batch is cleared even when reindexing failed, so those handles are not
                    // retried.
                    handles.clear();
                }
                catch(Exception ee)
                {
                    implLogger.error(doc.toString() + " set error " + ee.getMessage());
                }
            } while(true);
            // objs.size() is the number of instances returned, not the number cleared.
            implLogger.info(" Total Documents = " + String.valueOf(objs.size()));
            implLogger.info("index handles =" + String.valueOf(handles.size()));
            if(handles.size() > 0)
            {
                // A failure in this final reindex is not caught here and ends in the outer
                // DSException.
                session.reIndexHandles((DSHandle[])handles.toArray(new DSHandle[handles.size()]));
                handles.clear();
            }
        }
        catch(Exception e)
        {
            throw new DSException(DSException.UNKNOWN, e.getMessage());
        }
    }

    /**
     * Blanks the copies ID of every instance of each Document class whose ID is non-null,
     * including ones already empty. Errors are logged and swallowed, so refindAll goes on to match
     * even if clearing stopped partway.
     */
    private void cleanID(DSSession session)
    {
        try
        {
            DSSelectSet sele = new DSSelectSet(new String[] {
                FinderCFServiceImpl.idPropName
            });
            DSObjectIterator objs = null;
            DSClass clas[] = session.getDSClasses();
            for(int i = 0; i < clas.length; i++)
                if(session.isTypeOf(clas[i].getName(), "Document"))
                {
                    objs = session.instances(clas[i].getName(), sele);
                    if(objs != null && objs.size() >= 1)
                    {
                        implLogger.info("Interator size =" + String.valueOf(objs.size()));
                        do
                        {
                            if(!objs.hasNext())
                                break;
                            DSDocument doc = (DSDocument)objs.nextObject();
                            String ID = (String)doc.get(FinderCFServiceImpl.idPropName);
                            if(ID != null)
                                ((DSSessionSpecial)session).updatePropertyInternal(doc.getHandle(), FinderCFServiceImpl.idPropName, "");
                        } while(true);
                    }
                }

        }
        catch(Exception e)
        {
            implLogger.error(e.getMessage());
        }
    }

    /**
     * Service used by the instance methods; the static methods never touch it.
     */
    private FinderCFServiceImpl cf;
    /**
     * Batch size for cleanProperties reindexing; being public and static, a change affects every
     * caller in the JVM, and a value of 0 or less reindexes each handle on its own.
     */
    public static int maxIndexNum = 100;
    private static Logger implLogger;

    static 
    {
        implLogger = Logger.getLogger(com.cymelia.docushare.finder.FinderExtractAll.class);
    }
}
