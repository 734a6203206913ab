package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.finder.service.FinderService;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.util.ArrayList;

/**
 * FinderServer is a client for the RMI based copy find service.
 *
 */
public class FinderServer  {

    /**
     * Bit flags for the control argument of duplicateDocuments; they can be ORed, so 6 asks for
     * both mime type and file size to match.
     */
    public static final int ADDMIMETYPEMATCH = 0x2;
    public static final int ADDFILESIZEMATCH = 0x4;

    /**
     * Static, so each new FinderServer replaces the stub that every instance uses.
     */
    private static DSLogger _dslLogger = DSLogger.getInstance(FinderServer.class);
    //connect to RMI finder service
    private static FinderService _csServer = null ;

    //get finder service stub through RMI Connection
    public FinderServer() throws FinderException
    {
        _dslLogger.debug("FinderServer.constructor: start");
        try {
            _dslLogger.debug("FinderServer.constructor: client looking for server");
            // A null stub is turned into a FinderException, but that throw is itself caught below
            // and wrapped again, keeping only its message.
            _csServer = (FinderService) DSConnect.connect("finder", ServiceLocator.OPS);
            if (_csServer == null) {
                _dslLogger.error("RMI register has no finder server named: finder0");
                throw new FinderException("RMI finder service hasn't started yet.");
            }
        } catch (Exception e) {
            _dslLogger.error("Load RMI finder service error: " + e.getMessage());
            throw new FinderException(e.getMessage());
        }
    }

    /**
     * Get a list of keywords for a document.
     *
     * @param doc Input document handle 
     * @param  save True to save the generated keywords.  False means the keywords 
     *         will not be generated if it has been generated before.
     * @return a string of keywords,  null if doc is null
     * @throws FinderException On error
     */
    public String getKeywords(DSHandle doc, boolean  save) throws FinderException
    {
        try {
            // This is checked inside the try, so a null handle returns null and never contacts the
            // service.
            if (doc == null)
                return null;            
            String keywords = _csServer.getCopyfinderKeywords(doc, save);
            return keywords;
        } catch (Exception e) {
            // Every failure is reduced to its message; the original exception type and stack trace
            // are lost.
            throw new FinderException(e.getMessage());
        } 
    }

    /**
     * Get a list of duplicate document handles for a specific document. This method should only be called by an
     * administrative session, as normal non-admin users can only do a DSQuery on this field.
     *
     * @param  source An input document handle 
     * @return ArrayList of duplicate document handle
     * @throws FinderException On error
     */
    public ArrayList duplicateDocumentsAdmin(DSHandle source) throws FinderException
    {
        try {
            if (source == null)
                return null;
            return _csServer.getDuplicateDocumentsAdmin(source);
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        }
    }

    /**
     * Get all duplicate document handles for a specific document
     *
     * @param  source The source document 
     * @param  selectSet Selection set 
     * @param credential Credential of the user who calls this method
     * @return An iterator of DSObjects of all duplicate documents 
     * @throws FinderException On error
     */
    public DSObjectIterator duplicateDocuments(DSHandle source, DSSelectSet selectSet, DSCredential credential) throws FinderException
    {
        try {
            // The session is opened before the null check, so a null source still creates a
            // session.
            DSSession session = DSServerImpl.getDSServer ( BackendServerImpl.getInstance() ).createSession(credential);
            if (source == null)
                return null;

            String IDPropName = "cfCopyID";
            DSSelectSet sel = new DSSelectSet(new String[] {IDPropName});
            DSDocument sDoc = (DSDocument) session.getObject(source , sel);
            String id = (String) sDoc.get(IDPropName);
            // Copy finder not run for this document.  Run it here.
            if (id == null || id.length()<1) {           
                // Do this search sync to give response at end.
                _csServer.getMatchedDocuments(source, (float)0.99, (float)0.99, true); 
                sDoc = (DSDocument) session.getObject(source , sel);
                id = (String) sDoc.get(IDPropName);
                // Null if the finder still assigns no copy ID, for example when there is nothing
                // similar enough.
                if (id == null || id.length()<1) 
                    return null;
            }
            // The results include the source document itself, unlike the ArrayList overload, which
            // skips it.
            return session.instances(source.getClassName(),  selectSet,IDPropName, id);
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        } 
    }

    /**
     * Get all duplicate document handles for a specific document . This method should only be called by an
     * administrative session being that only an administrative session has the ability to issue a DSQuery on
     * the copyfind field.
     *
     * @param  source The source document 
     * @param  session An administrative DSSession
     * @return ArrayList of duplicate DSHandle, null only if source is null
     * @throws FinderException On error
     */
    public ArrayList duplicateDocuments(DSHandle source, DSSession session) throws FinderException
    {
        try {
            if (source == null)
                return null;
            ArrayList duplicates = new ArrayList();
            DSSelectSet sel = new DSSelectSet(new String[] {"cfCopyID"});
            DSDocument sDoc = (DSDocument) session.getObject(source , sel);
            String id = (String) sDoc.get("cfCopyID");
            // Copy finder not run for this document.  Run it here.
            if (id == null || id.length()<1) {
                // Do this search sync to give response at end.
                _csServer.getMatchedDocuments(source, (float)0.99, (float)0.99, true); 
                sDoc = (DSDocument) session.getObject(source , sel);
                id = (String) sDoc.get("cfCopyID");
                if (id == null || id.length()<1) 
                    return duplicates;
            }
            DSObjectIterator copies = session.instances(source.getClassName(),  sel, "cfCopyID",id);
            while (copies.hasNext()) {
                DSObject obj = copies.nextObject();
                // Leaves out the source document, since it always shares its own copy ID.
                if (obj.getHandle().equals(source)) continue;
                duplicates.add(obj.getHandle());
            }
            return duplicates;
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        } 
    }

    /**
     * Get all duplicate document handles for a specific document  by look for same mimetype 
     * or same file size
     *
     * @param  source The source document 
     * @param  control control flag. If control = 2, look for duplicate docs with same mimetype.
     *         If control =4, look for duplicate doc with same file size. 
     * @param  session An administrative DSSession
     * @return An ArrayList of all duplicate DSHandle, null only if source is null.
     * @throws FinderException On error
     */
    public ArrayList duplicateDocuments(DSHandle source, int control,  DSSession session) throws FinderException
    {
        try {
            if (source == null)
                return null;
            ArrayList duplicates = duplicateDocuments(source, session);
            // Filtering only happens when one of the two known bits is set; any other value of
            // control returns the plain copy-ID matches.
            if (((control & ADDMIMETYPEMATCH) != 0) || ((control & ADDFILESIZEMATCH) != 0) )
                duplicates = getNewDuplicates(source, duplicates, control, session);   
            return duplicates;
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        } 
    }

    /**
     * Get all duplicate document handles with the content of a local file
     *
     * @param source File to search with 
     * @param  session An administrative DSSession
     * 
     * @return ArrayList of all matching document handles, never null
     * @throws FinderException On error
     */
    public ArrayList duplicateDocuments(DSContentElement[] source, String classname,  DSSession session) throws FinderException
    {
        ArrayList duplicates = new ArrayList();
        try {
            if (source == null)
                return duplicates; 
            DSSelectSet sel = new DSSelectSet(new String[] {"cfCopyID"});
            // The classname only guides the match; the lookup below always searches the Document
            // class.
            String id = _csServer.getMatchedDocumentID(source, classname, (float)0.99);         
            if (id == null || id.length()<1 )
                return duplicates;
            //we always run find dupes against DSClass document even the file may be
            //more like some other subclasses.
            DSObjectIterator copies = session.instances("Document",  sel, "cfCopyID",id);
            while (copies.hasNext()) {
                DSObject obj = copies.nextObject();
                duplicates.add(obj.getHandle());
            }
            return duplicates;
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        } 
    }

    /**
	 * Get the primary language of the given document.
	 * 
	 * @param  handle Document-handle 
	 * @param  save   True to save the detected new result to database.
	 * 
	 * @return The primary language for the document.
	 * @throws FinderException On error
	 */
    public String findLanguage(DSHandle handle, boolean save) throws FinderException
    {
    	try {
            return _csServer.findLanguage(handle, save);
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        }
    }

    /** 
     * Request to extract wavelet words for  all documents in a repository. All  
     * documents   visible to the repository  are extracted. When complete, 
     * method findAll may be called to find matching duplicate docs. 
     *
     * @param keyLength Length of key words 
     * @param all true: run for all documents. False: only for new documents. 
     * @throws FinderException if an error occurs
     */
    public void extractAll(int keyLength, boolean all) throws FinderException
    {
        try {
            _csServer.extractAll(keyLength, all); 
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        }
    }

    /** 
     * Request to find all  copying relationship of all documents in a repository. 
     * Assumes all documents been  extracted by a call to method extractAll().
     *
     * @param thred Threshhold, [0,1].
     * @param simiThred similarity threshhold, [0,1].
     * @param all True: run for all documents with or without copy ID, false: 
     *        only for new documents
     * @throws FinderException On error
     */
    public void findAll(float thred, float simiThred, boolean all) throws FinderException
    {
        try {
            _csServer.findAll(thred, simiThred, all); 
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        }
    }

    /** 
     * Request to find  document language for all documents in the repository
     *
     * @param all  save flag passed to the finder service
     * @throws FinderException On error
     */
    public void findAllLanguage(boolean  all) throws FinderException
    {
        try {
            _csServer.findAllLanguage(all); 
        } catch (Exception e) {
            throw new FinderException(e.getMessage());
        }
    }
 
    private ArrayList getNewDuplicates(DSHandle source, ArrayList matches, int control,  DSSession session) throws FinderException
    {        

        ArrayList newList = new ArrayList();
        // Nothing to filter, which also avoids reading the source content.
        if (matches.size() < 1)
            return newList;

        try {
            DSDocument doc = (DSDocument) session.getObject(source, DSSelectSet.NO_PROPERTIES);
            DSVersion ver = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
            DSSelectSet sel = new DSSelectSet(new String[] {"rendition_type"});
            DSRendition original =  ver.getOriginalRendition(sel);
            String mimetype = original.getRenditionType();
            DSContentElement[] eles = original.getContentElements();
            // The size is read from the first content element only; a rendition with several
            // elements is compared on that one alone.
            long length = 0L;
            try {
                eles[0].open();                
                length =  eles[0].getContentLength();
            }
            finally {
            	// Closing in finally releases the element even if getContentLength throws.
            	eles[0].close();        
            }

            DSDocument mdoc = null;
            DSVersion mver = null;
            DSRendition moriginal = null;
            DSContentElement[] meles = null;
            boolean mimematch = ((control & ADDMIMETYPEMATCH) != 0);
            boolean sizematch = ((control & ADDFILESIZEMATCH) != 0);

            for (int i = 0; i< matches.size(); i++) {
                mdoc = (DSDocument) session.getObject((DSHandle) matches.get(i), DSSelectSet.NO_PROPERTIES);
                mver = mdoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                moriginal =  mver.getOriginalRendition(sel);
                // With mime type matching off, every candidate gets through to the size check.
                if ((!mimematch) || moriginal.getRenditionType().equals(mimetype))  {
                    if (sizematch)   {
                        long len = 0L;
                        meles = moriginal.getContentElements();
                        try {
                            meles[0].open();                
                            len =  meles[0].getContentLength();
                        }
                        finally {
                        	meles[0].close();
                        }
                        // Sizes are compared exactly; any byte difference drops the candidate.
                        if (len != length)
                            continue;
                    }
                    newList.add(matches.get(i));
                }
           }
           return newList;
        } catch (Exception e) {
                throw new FinderException(e.getMessage());
        }
    }
}
