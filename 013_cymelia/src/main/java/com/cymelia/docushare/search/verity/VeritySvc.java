/*
 * Remote interface of the Verity search service, reached through an RMI stub that VSearchServer
 * gets from Naming.lookup. Every method declares RemoteException, so transport failures such as
 * ConnectException and UnmarshalException reach the caller, where VSearchServer maps or retries
 * them. The first group mirrors the SearchServer operations and takes handles as DSHandle
 * external-form strings. The rest manage Verity collections by integer ID and locale, and drive
 * the reindex-all lifecycle.
 */
package com.cymelia.docushare.search.verity;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.search.SearchResults;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Extends Remote so that an exported implementation can be bound and looked up by URL.
 */
public interface VeritySvc extends Remote {

    // search
    public void index(String password, Vector handles, Locale locale) 
        throws DSException, RemoteException;
    public void delete(String password, Vector handles, Locale locale) 
        throws DSException, RemoteException;
    public Vector search(String password, String query, String sort, String sourceQuery, Locale locale) 
        throws DSException, RemoteException;
    public long searchex(String password, String query, String sort, String sourceQuery, Locale locale) 
        throws DSException, RemoteException;
    public Map getSearchInfo(String password, long id) 
        throws DSException, RemoteException;
    public Vector getResultSet(String password, long id, int start, int count) 
        throws DSException, RemoteException;
    public void closeSearch(String password, long id) 
        throws DSException, RemoteException;
    /**
     * VSearchServer calls this only when directSearch is false. It passes a null locale and
     * forwards the caller's start and count unchanged.
     */
    public SearchResults searchk2(String password, String query, String sort, String sourceQuery, Locale locale, int start, int count) 
        throws DSException, RemoteException;
    public Vector keySearch(String password, String query, String sort, Vector sourceKey, Locale locale)
        throws DSException, RemoteException;
    public long keySearchex(String password, String query, String sort, Vector sourceKey, Locale locale)
        throws DSException, RemoteException;
    /**
     * The handle is a DSHandle's external form, as VSearchServer produces with toExternalForm.
     */
    public String summarize(String password, String handle, Locale locale)
        throws DSException, RemoteException;
    /**
     * Both checks take a MIME type string. VSearchServer returns their boolean directly after its
     * retry loop.
     */
    public boolean canIndex(String password, String mimetype) throws DSException, RemoteException;
    public boolean canSummarize(String password, String mimetype) throws DSException, RemoteException;
    /**
     * The Vector's elements must be Strings, because VSearchServer copies them into a String[].
     */
    public Vector supportedLocales(String password) throws DSException, RemoteException;

    // VeritySvc
    public String getMappedPropertyName(String devClass) throws DSException, RemoteException;
    public void init(String password, Object tk) throws DSException, RemoteException;
    public void createVCollection(String password, int collectionID, Locale locale, String whereclause)
        throws DSException, RemoteException;
    public void deleteVCollection(String password, int collectionID, Locale locale)
        throws DSException, RemoteException;
    public void setVCollectionInfo(String password, int collectionID, Locale locale, int infotype, int value)
        throws DSException, RemoteException;
    public Object getVCollectionInfo(String password, int collectionID, Locale locale)
        throws DSException, RemoteException;

    public Vector getAllVCollectionInfo(String password, Locale locale)
        throws DSException, RemoteException;

    public Vector getAllVCollectionInfo(String password)
        throws DSException, RemoteException;
    
    public void setVCollectionMode(String password, int collectionID, Locale locale, boolean status)
        throws DSException, RemoteException;
    public void optimizeVCollection(String password, int collectionID, Locale locale, int percentage)
        throws DSException, RemoteException;

    public void bulkIndex(String password, Vector handles, int action, Locale locale) 
        throws DSException, RemoteException;

    /**
     * VSearchServer calls this no-argument form only after switching the service to the "Admin"
     * state through DSService.changeState.
     */
    public void reindexAll(String password) throws DSException, RemoteException;

    public void reindexAll(String password, int collectionId) throws DSException, RemoteException;

    public void reindexAll(String password, int collectionId, boolean isDestructive) throws DSException, RemoteException;

    /**
     * VSearchServer passes the returned status, or null, straight to its caller.
     */
    public DSReindexAllStatus getReindexAllStatus(String password) throws DSException, RemoteException;

    public void stopReindexAll(String password) throws DSException, RemoteException;

    public void closeReindexAll(String password) throws DSException, RemoteException;

}
