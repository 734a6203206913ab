/*
 * Represents one CMIS object that is either a file or folder on local disk or an object in a
 * remote DS repository, and answers the same questions for both by branching on _isDSObject.
 * File-backed instances derive their object id by Base64-encoding the file's path relative to
 * _rootPath, and take their type from whether the file is a directory. Repository-backed instances
 * ask the DSSession for the object's class, then copy properties from a fetched DSObject. Every
 * method that calls the session converts DS failures into OpenCMIS exceptions the same way. The
 * stream methods move response headers off the shared session, so those header getters are filled
 * only after a stream call.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.tree.Tree;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNotSupportedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisUnauthorizedException;
import org.apache.chemistry.opencmis.commons.impl.Base64;
import org.apache.chemistry.opencmis.commons.impl.MimeTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DSFileObject is a hybrid of File/DSObject. Sometimes it behaves like a File, sometimes like 
 * a DSObject.
 * 
 */
public class DSFileObject  {
    
    private static final Logger log = LoggerFactory.getLogger(DSFileObject.class);
    /**
     * Title given to the repository root, which has no fetched DSObject to take a name from.
     */
    private static final String ROOT_TITLE = "@root@";
    
    /**
     * Wrapped disk file. It is null when this object stands for a repository object, which is why
     * mkdir checks it. renameTo, delete and list use it unchecked, so call them only on
     * file-backed instances.
     */
    private File _file; 

    /**
     * _acceptRanges, _cacheControl and _contentRange stay null until getContentStream or
     * getRenditionStream copies them from the session.
     */
    private String _acceptRanges = null;
    private String _cacheControl = null;
    private String _contentRange = null;
    private String _contentType = null;
    private Date _dateCreated = null;
    private Date _dateModified = null;
    private String _filename = null;
    /**
     * Chooses the branch in every dual-mode method: true answers from the fields below, false from
     * _file.
     */
    private boolean _isDSObject = false;
    /**
     * Meaningful only for repository objects. For the root it is set directly; otherwise
     * setCoreProperties sets it from the original class name.
     */
    private boolean _isDSContainer;
    /**
     * Boxed so that "never fetched" (null) stays distinct; isLatestVersion and
     * isVersionSeriesCheckedOut report null as false.
     */
    private Boolean _isLatestVersion = null;
    private Boolean _isVersionSeriesCheckedOut = null;
    private boolean _isWorkspace;
    /**
     * Null when not fetched; length() reports that as 0.
     */
    private Long _contentLength = null;
    private DSHandle _modifiedBy = null;
    private DSHandle _ownerId = null;
    private String _title = null;
    /**
     * Original class name from the session's class lookup; the root is given the workspace class.
     */
    private DSClassName _originalClassName = null;
    private String _path = null;  // regular old path  ex: /mydocushare/collection1/collection2/filename
    /**
     * Parent handles in the order the repository returned them. When there are none this is null
     * rather than empty, which getParentId turns into the root folder id and getParentCount into
     * 0.
     */
    private List<DSHandle> _parentIds = null;
    private String _revisionComment = null;
    private String _versionLabel = null;
    private String _versionSeriesCheckedOutBy = null;
    private ObjectId _versionSeriesCheckedOutId = null;
    private String _versionSeriesId = null;
    /**
     * Every repository property that is not a CMIS property, values possibly null, rebuilt on each
     * setPropertiesFromDSObject call.
     */
    private List<DSPropertyValue> _customProps = null;
    /**
     * _objectTypeId is the concrete type; _baseTypeId is the CMIS base it maps to, for example
     * workspace to collection.
     */
    private ObjectTypeId _objectTypeId = null;
    private ObjectTypeId _baseTypeId = null;
    private ObjectId _objectId = null;  // encoded path ( or objectId )
    /**
     * Disk prefix cut from absolute paths before they are encoded into object ids. An empty value
     * keeps the whole path, and the repository-only constructors leave it null since they never
     * encode a path.
     */
    private String _rootPath = null;
    
    /**
     * constructor to wrap existing file
     * @param file - file to wrap in object
     */
    public DSFileObject(File file) {
        // With no root given, the object id encodes the file's whole absolute path.
        _rootPath = "";
        _file = file;
        // The object id computed here depends on _rootPath, so _rootPath must be set before this
        // call.
        setObjectTypes(file);
    }
    
    /**
     * docushare constructor to create for a "root" object
     * @param path - path on disk to the root folder
     * @param rootFolderId - objectId used for the rootfolder
     */
    public DSFileObject(String path, ObjectId rootFolderId) {
        if (log.isDebugEnabled()) { log.debug("DSFileObject(path:" + path + ")"); }
        _rootPath = path;
        // The root has no disk file. Its identity, title and types come from the given id's class,
        // with path "/" and the container flag set so it answers as a directory.
        if(rootFolderId.isRoot()){
            _isDSObject = true;
            _title = ROOT_TITLE;
            _isDSContainer = true;    
            _path = "/";            
            _objectId = rootFolderId;
            ObjectTypeId rootFolderTypeId = rootFolderId.getClassName().getObjectTypeId();
            _objectTypeId = rootFolderTypeId;
            _baseTypeId = rootFolderTypeId;
        }
        else{
            // Any other id means path is a real folder on disk. Because _rootPath equals path, the
            // folder's own object id encodes whatever remains after that prefix is cut.
            _file = new File(path);
            setObjectTypes(_file);
        }
    }

    /**
     * docushare constructor to create with a path
     * @param parent - DSFileObject parent
     * @param path - path to object relative to its parent
     */
    public DSFileObject(DSFileObject parent, String path) {
        if (log.isDebugEnabled()) { log.debug("DSFileObject(parent:" + parent.getName() + ", path:" + path + ")"); }
        // The child inherits the parent's mode. A file-backed parent yields a file-backed child
        // resolved against the parent's directory, sharing its root prefix so ids stay relative to
        // the same root.
        if (parent.getFile() != null) {
            _rootPath = parent._rootPath;
            _file = new File(parent.getFile(), path);
            setObjectTypes(_file);
        } else {
            _isDSObject = true;
            _path = path;
            // Without a parent file, the id is the last path segment: "a/b/c" gives "c". A path
            // without '/' is used whole, since lastIndexOf returns -1 and the substring starts at
            // 0.
            _objectId = ObjectId.create(_path.substring(_path.lastIndexOf('/') + 1)); 
            if (log.isDebugEnabled()) { log.debug("shouldn't get here"); }
        }
    }

    /**
     * docushare constructor to create with objectId
     * @param parent - DSFileObject parent
     * @param objectId - id of child object
     * @param filter - properties to include
     * @param dsSession
     * @throws DSException
     */
    public DSFileObject(DSFileObject parent, ObjectId objectId, Set<QueriedProperty> filter, DSSession dsSession) throws DSException {
        if (log.isDebugEnabled()) { log.debug("DSFileObject(parent:" + parent.getName() + ", objectId:" + objectId.toString() + ", filter: , session: )"); }
        // With a file-backed parent, the id's string form is used as a file name under the parent
        // directory, and the filter and session are not consulted.
        if (parent.getFile() != null) {
            _rootPath = parent._rootPath;
            _file = new File(parent.getFile(), objectId.toString());
            setObjectTypes(_file);
        } else {
            _isDSObject = true;            
            // The root has no class to look up, so its type is chosen by repository model: a
            // workspace for the DOCUSHARE model, otherwise a collection. The base is a collection
            // either way.
            if(objectId.isRoot()){              
                _isDSObject = true;
                _title = ROOT_TITLE;
                _isDSContainer = true;    
                _path = "/";             
                _objectId = objectId;
                _objectTypeId = dsSession.getServer().getRepositoryModel() == RepositoryModel.DOCUSHARE ? ObjectTypeId.WORKSPACE_TYPEID : ObjectTypeId.COLLECTION_TYPEID;
                _baseTypeId = ObjectTypeId.COLLECTION_TYPEID;
            }            
            else {
                setObjectTypes(dsSession, objectId);    
            }
                        
            // The DSObject is fetched only when the filter asks for something it can supply: a
            // property that maps to a repository property, the path, or one of the three checkout
            // fields. A null filter, or one holding only other properties, skips the fetch and
            // leaves title, dates, parents and the rest null.
            boolean filterIncludesDSProperties = false;
            if (filter != null) {
                for (QueriedProperty propToQuery:filter) {
                    if (propToQuery.mapsToDocuShareProperty() ||
                            propToQuery.equals(QueriedProperty.PATH) || 
                            propToQuery.equals(QueriedProperty.IS_VERSION_SERIES_CHECKED_OUT) ||
                            propToQuery.equals(QueriedProperty.VERSION_SERIES_CHECKED_OUT_BY) ||
                            propToQuery.equals(QueriedProperty.VERSION_SERIES_CHECKED_OUT_ID)) {
                        filterIncludesDSProperties = true;
                        break;
                    }
                }
            }
                
            // Runs whether or not the fetch happens, so the container flag and original class are
            // always set; for the root it reaffirms the values set above.
            setCoreProperties(dsSession);          

            if (filterIncludesDSProperties) {
                // The select set limits the fetch to the filtered properties, translated for this
                // repository model.
                DSObject dsObj = dsSession.getObject(_objectId, CMISFilterSet.getDSSelectSet(filter, 
                        dsSession.getServer().getRepositoryModel()));                                  
                setPropertiesFromDSObject(dsObj);
            }
        }   
        
    }            

    /**
     * docushare constructor to create with DS object
     * @param dsObj - DSObject to wrap in object
     * @param parentPath - path to parent object
     * @param dsSession
     * @throws DSException
     */
    public DSFileObject(DSObject dsObj, String parentPath, DSSession dsSession) throws DSException {
        if (log.isDebugEnabled()) { log.debug("DSFileObject(DSObject, " + parentPath + ")"); }
        // Types are resolved from the id before properties are copied. _path is set early, and
        // setPropertiesFromDSObject later assigns it again from the same object.
        _isDSObject = true;                
        setObjectTypes(dsSession, dsObj.getObjectId());   
        _path =  dsObj.getPath(); // fully qualified path
        
        // Failures are translated as in every session call of the class. Authentication gives
        // CmisUnauthorizedException with 419 when the message is exactly "cookieExpired", and 401
        // otherwise, including a null message. Authorization gives permission denied, an invalid
        // license gives not supported, and any other DSException becomes a runtime exception
        // carrying the cause. The type lookup above sits outside this try, so its DSException
        // propagates unchanged.
        try {
            setCoreProperties(dsSession);
            setPropertiesFromDSObject(dsObj);
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);
            throw new CmisRuntimeException("DSException", e);
        }    
    }
                    
    public String getAcceptRanges() {
        return _acceptRanges;
    }
    
    public ObjectTypeId getBaseTypeId() {
        return _baseTypeId;
    }

    public String getCacheControl() {
        return _cacheControl;
    } 
    
    public String getContentRange() {
        return _contentRange;
    }
    
    /**
     * Returns an empty string rather than null when no creator handle was set.
     */
    public String getOwner() { 
        return (_ownerId == null)? "" : _ownerId.getDisplayName(); 
    }
    
    /**
     * Null means the flag was never copied from a DSObject; that case is logged and reported as
     * false.
     */
    public boolean isLatestVersion() {
        if(_isLatestVersion == null){
            if (log.isDebugEnabled()) { log.debug("being asked for isLatestVersion and it's null!"); }
        }
        return (_isLatestVersion == null)? false : _isLatestVersion.booleanValue();
    }  
     
    public boolean isVersionSeriesCheckedOut() {
        return (_isVersionSeriesCheckedOut == null)? false : _isVersionSeriesCheckedOut.booleanValue();
    }
                    
    public ObjectId getObjectId() {return _objectId;}
        
    public ObjectTypeId getObjectTypeId() {
        return _objectTypeId;
    }
    
    /**
     * Returns the first stored parent, or the root folder id when there are none. The server is
     * consulted only in that second case, which is where DSException can arise.
     */
    public ObjectId getParentId(DSServer server) throws DSException {
        return _parentIds == null ? 
               server.getRootFolderId() : ObjectId.create(_parentIds.get(0));
    }
    
    /**
     * Counts the stored parents; 0 when none were fetched.
     */
    public int getParentCount() {
        return _parentIds == null ? 0 : _parentIds.size();
    }
    public String getRevisionComment() {return _revisionComment;}
    
    public String getTitle() {return _title;}
    
    public String getVersionLabel() {
        return _versionLabel;
    }
    
    public String getVersionSeriesCheckedOutBy() {
        return _versionSeriesCheckedOutBy;
    }
    
    public ObjectId getVersionSeriesCheckedOutId() {
        return _versionSeriesCheckedOutId;
    }
    
    public String getVersionSeriesId() {
        return _versionSeriesId;
    }
      
    /**
     * Only a file-backed object can create a directory. A repository object reports false instead
     * of creating anything; createNewFolder covers that side.
     */
    public boolean mkdir(){
        if(_file == null)
            return false;
        else
            return _file.mkdir();
    }
      
    /**
     *  Appends a trailing slash unless the string already ends with one.
     */
    public String EnsureEndsWithSlash(String strSource) { return strSource.endsWith("/") ? strSource : strSource+"/"; }
    
    /**
     * Repository objects give their repository path, for example /mydocushare/collection1/file;
     * disk objects give their OS absolute path with native separators.
     */
    public String getAbsolutePath() {
        return (_isDSObject)? _path : _file.getAbsolutePath();
    }
    
    public DSClassName getOriginalClassName () {
        return _originalClassName;        
    }
    
    /**
	 * returns the DocuShare path, or for a file on disk its absolute path without
	 * the leading character and with forward slashes.
	 * 
	 * @return repository path:  ex: /mystuff/stuff1/stuff1.txt
	 */
    public String getRepositoryPath() {
    	// For a disk file /data/share/a.txt this gives data/share/a.txt: the first character is
    	// dropped and separators become '/'. Unlike the object id, this path does not have
    	// _rootPath removed.
    	return (_isDSObject)? _path : _file.getAbsolutePath().substring(1).replace(File.separatorChar, '/');
    }
    	
    /**
     * Only disk objects have a native path; repository objects give an empty string, not null.
     */
    public String getPath() {
        return _isDSObject? "" : _file.getPath();
    } 
           
    /**
     * Asks the session for the newest id in this object's version series; errors are translated as
     * in the DSObject constructor.
     */
    public ObjectId getObjectIdOfLatestVersion(DSSession dsSession) throws CmisRuntimeException{
        try {
            return dsSession.getObjectIdOfLatestVersion(_objectId);
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);
            throw new CmisRuntimeException("DSException", e);
        } 
    }
        
    /**
     * Moves the wrapped disk file to the other object's file, so both must be file-backed. This
     * object keeps its old file and object id afterwards.
     */
    public boolean renameTo(DSFileObject file){
        return _file.renameTo(file.getFile());
    }

    /**
     * A repository object counts as a file whenever it is not a container, so documents and URLs
     * both answer true.
     */
    public boolean isFile() {
        return  _isDSObject ? 
                (_isDSContainer ? false : true) :_file.isFile();
    }
    
    public boolean isHidden() {
        return  _isDSObject ? 
                false :_file.isHidden();
    }
    
    /**
     * Repository objects always claim to be writable here; real permission problems surface later
     * as CmisPermissionDeniedException from session calls.
     */
    public boolean canWrite(){
        return  _isDSObject ? 
                true :_file.canWrite();
    }
    
    /**
     * Counts children through the session by _objectId; errors are translated as elsewhere.
     */
    public int getChildrenCount(DSSession dsSession) {       
        try {
            return dsSession.getChildrenCount(_objectId);         
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);
            throw new CmisRuntimeException("DSException", e);
        }       
    }
    
    /**
     * Same listing with null skip and maximum counts passed to the session.
     */
    public DSFileObject[] listFiles(DSSession dsSession, Set<QueriedProperty> filter, String orderBy) throws CmisRuntimeException { 
        return listFiles(dsSession, filter, orderBy, null, null);
    }
    
    /**
     * Lists repository children as new repository-backed objects, in the iterator's order. Only
     * documents, URLs, collections and workspaces are included, and a null or empty orderBy sends
     * no ordering. Each child goes through the DSObject constructor, which looks up its class
     * through the session again, so a listing makes class lookups per child on top of the
     * iteration.
     */
    public DSFileObject[] listFiles(DSSession dsSession, Set<QueriedProperty> filter, String orderBy, Integer skipCount, Integer maxCount) throws CmisRuntimeException { 
        
        ArrayList<DSFileObject> list = new ArrayList<DSFileObject>(); 
        try {
            DSClassScope dsClassScope = new DSClassScope(new DSClassName [] 
                {DSDocument.classname, DSURL.classname, DSCollection.classname, DSWorkspace.classname});
            DSSelectSet dsSelectSet = CMISFilterSet.getDSSelectSet(filter, dsSession.getServer().getRepositoryModel());
            DSOrderBy dsOrderBy = (orderBy == null || orderBy.length() == 0) ? null : new DSOrderBy(orderBy);
            if (_objectId.isRoot()){
                // children of the root are listed through rootObjects instead of containment links
                DSObjectIterator dsIter = dsSession.rootObjects(dsClassScope, dsSelectSet, dsOrderBy, skipCount, maxCount);               
                while (dsIter.hasNext()){
                    DSObject dsObj = dsIter.nextObject();
                    list.add(new DSFileObject(dsObj, null, dsSession));
                }
            }
            else{
                DSObject dsObj = dsSession.getObject(_objectId);
                // Other containers are fetched first; their destinations over "containment" links
                // are then listed with the same scope, selection, order and paging.
                DSObjectIterator dsIter = dsObj.getDestinations("containment", 1, dsClassScope, dsSelectSet, 
                                                                dsOrderBy, skipCount, maxCount);          
                while (dsIter.hasNext()) {
                    DSObject dsChildObj = dsIter.nextObject();                
                    list.add(new DSFileObject(dsChildObj, null, dsSession));
                }
            }
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);
            throw new CmisRuntimeException("DSException", e);
        }    
        return list.toArray(new DSFileObject[list.size()]);          
    }
    
    /**
     * Builds one repository-backed object per version, presizing the list from the iterator's
     * count; the filter only narrows which properties each version carries.
     */
    public DSFileObject[] listVersions(DSSession dsSession, Set<QueriedProperty> filter) throws CmisRuntimeException {
        ArrayList<DSFileObject> list = null;
        try {
            DSObject dsObj = dsSession.getObject(_objectId);
            DSSelectSet dsSelectSet = CMISFilterSet.getDSSelectSet(filter, dsSession.getServer().getRepositoryModel());
            DSObjectIterator dsIter = dsObj.getVersions(dsSelectSet);
            list = new ArrayList<DSFileObject>(dsIter.size());
            while (dsIter.hasNext()) {
                DSObject dsVersionObj = dsIter.nextObject();                
                list.add(new DSFileObject(dsVersionObj, null, dsSession));
            }            
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException: ", e);
            throw new CmisRuntimeException("DSException", e);
        }   
        return list.toArray(new DSFileObject[list.size()]); 
    }
    
    /**
     * Runs a repository query from a parsed predicate tree and wraps each match. maxItems and
     * skipCount pass straight to the session, and each wrapped match costs class lookups as in
     * listFiles.
     */
    public DSFileObject[] query(DSSession dsSession, Set<QueriedProperty> queriedProperties, 
            DSClassScope dsClassScope, Tree predicateTree, BigInteger maxItems, BigInteger skipCount) {
        ArrayList<DSFileObject> list = null;
        
        try {
            DSSelectSet dsSelectSet = CMISFilterSet.getDSSelectSet(queriedProperties, dsSession.getServer()
                    .getRepositoryModel());
            DSObjectIterator dsIter = dsSession.query(dsSelectSet, dsClassScope, predicateTree, maxItems, skipCount);
            list = new ArrayList<DSFileObject>(dsIter.size());
            while (dsIter.hasNext()) {
                DSObject dsMatchObj = dsIter.nextObject();
                list.add(new DSFileObject(dsMatchObj, null, dsSession));
            }
        } catch (DSAuthenticationException e) {
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e) {
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException: ", e);
            throw new CmisRuntimeException("DSException", e);
        }
        return list.toArray(new DSFileObject[list.size()]);
    }

    /**
     * File has no creation time, so disk objects report their last-modified time instead.
     * Repository objects report 0 when no date was fetched. Both cases are milliseconds since the
     * epoch.
     */
    public long dateCreated() {
        if(!_isDSObject){
            return _file.lastModified();    
        } else {
            return _dateCreated == null ? 0 : _dateCreated.getTime();
        }       
    }
    
    public long lastModified(){
        if(!_isDSObject){
            return _file.lastModified();    
        } else {
            return _dateModified == null ? 0 : _dateModified.getTime();
        }        
    }

    /**
     * Returns null, not an empty string, when no modifier was fetched, unlike getOwner.
     */
    public String lastModifiedBy() {
        return _modifiedBy == null ? null : _modifiedBy.getDisplayName();
    }

    /**
     * Repository objects always answer true, since they were built from an id or a fetched object.
     */
    public boolean exists() {
        return _isDSObject ? true : _file.exists();
    }

    /**
     * Repository containers are collections, workspaces and the root.
     */
    public boolean isDirectory() {
        return _isDSObject ? _isDSContainer : _file.isDirectory();
    }
    
    /**
     * Opens the content through the session, then moves the session's cache-control, accept-ranges
     * and content-range values into this object and clears them on the session. A later request on
     * the same session therefore cannot pick up this response's values. Read the matching getters
     * only after this call.
     */
    public InputStream getContentStream(DSSession dsSession, BigInteger offset, BigInteger length) throws CmisRuntimeException{
        
        try {
            InputStream is = dsSession.getContentStream(_objectId, offset, length);
            _cacheControl = dsSession.getCacheControl();
            dsSession.setCacheControl(null);      
            _acceptRanges = dsSession.getAcceptRanges();
            dsSession.setAcceptRanges(null);
            _contentRange = dsSession.getContentRange();
            dsSession.setContentRange(null);
            
            return is;
        }
        catch (DSAuthenticationException e){
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } 
        catch (DSAuthorizationException e){
            throw new CmisPermissionDeniedException();
        } 
        catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);            
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);            
            throw new CmisRuntimeException("DSException", e);
        }
       }

    public File getFile() {return _file;}

    /**
     * Same header hand-off as getContentStream, for the rendition named by streamId.
     */
    public InputStream getRenditionStream(DSSession dsSession, String streamId, BigInteger offset, BigInteger length)  throws CmisRuntimeException{
        try {
            InputStream is = dsSession.getRenditionStream(_objectId, streamId, offset, length);
            _cacheControl = dsSession.getCacheControl();
            dsSession.setCacheControl(null);      
            _acceptRanges = dsSession.getAcceptRanges();
            dsSession.setAcceptRanges(null);
            _contentRange = dsSession.getContentRange();
            dsSession.setContentRange(null);
            
            return is;
        }
        catch (DSAuthenticationException e){
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } 
        catch (DSAuthorizationException e){
            throw new CmisPermissionDeniedException();
        } 
        catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);            
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);            
            throw new CmisRuntimeException("DSException", e);
        }
       }   
    
    /**
     * Equality and hashCode both use only _objectId. A disk object and a repository object with
     * equal ids compare equal, and so do two disk files with the same relative path under
     * different roots.
     */
    @Override
    public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }
        else if (compare instanceof DSFileObject) {
            return _objectId.equals(((DSFileObject)compare)._objectId);
        }
        else {
            return false;
        }        
    }
    
    @Override
    public int hashCode() {return _objectId.hashCode(); }
    
    /**
     * Disk files get a MIME type guessed by OpenCMIS MimeTypes from the file. Repository objects
     * return the fetched type, null when it was not fetched.
     */
    public String contentType() {
        return _isDSObject ? _contentType : MimeTypes.getMIMEType(_file);
    }
    
    /**
     * Uploads the stream as a draft version of this object and returns the id the session assigns;
     * errors are translated as elsewhere.
     */
    public ObjectId createDraftVersion(DSSession dsSession, InputStream contentStream){
        try {
            ObjectId newObjectId = dsSession.createDraftVersion(_objectId, contentStream);
            return newObjectId;
        }
        catch (DSAuthenticationException e){
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } 
        catch (DSAuthorizationException e){
            throw new CmisPermissionDeniedException();
        } 
        catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);            
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException: ", e);            
            throw new CmisRuntimeException("DSException", e);
        }          
    }
    
    /**
     * Creates a document of the given type inside this repository container. A disk-backed object
     * does nothing and returns null, and the root refuses with CmisRuntimeException. A null type
     * raises CmisInvalidArgumentException, which is not a DSException and so passes through the
     * catches below unchanged.
     */
    public ObjectId createNewFile(DSSession dsSession, ObjectTypeId targetObjectId,
            InputStream contentStream, DSProperties dsProps) throws CmisInvalidArgumentException,
            CmisRuntimeException, IOException {
        ObjectId newObjectId = null;
        
        if (this._isDSObject) {
            if (_objectId.isRoot() == false) {
                try {
                    if (targetObjectId == null) {
                        throw new CmisInvalidArgumentException("Object type id is invalid");
                    }
                    newObjectId = dsSession.createNewDocument(_objectId, targetObjectId.getDSClassName(), contentStream, dsProps);
                    if (log.isDebugEnabled()) { log.debug("createNewDocument returned " + newObjectId.getObjectId()); }
                } catch (DSAuthenticationException e) {
                    String msg = e.getMessage();
                    throw new CmisUnauthorizedException("", 
                            BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
                } catch (DSAuthorizationException e) {
                    throw new CmisPermissionDeniedException();
                } catch (DSInvalidLicenseException e) {
                    log.error("DSInvalidLicenseException", e);
                    throw new CmisNotSupportedException();
                } catch (DSException e) {
                    log.error("DSException", e);
                    throw new CmisRuntimeException("DSException", e);
                }
            } else {
                throw new CmisRuntimeException("Can't add document to root");
            }
        }
        
       return newObjectId;
    }

    /**
     * Mirrors createNewFile for collections: the same null return for disk objects, the same
     * refusal at the root and the same null-type check.
     */
    public ObjectId createNewFolder(DSSession dsSession,  ObjectTypeId targetObjectId, DSProperties dsProps) throws CmisInvalidArgumentException,
            CmisRuntimeException, IOException {
        ObjectId newObjectId = null;

        if (_isDSObject) {
            if (!this._objectId.isRoot()) {
                try {
                    if (targetObjectId == null) {
                        throw new CmisInvalidArgumentException("Object type id is invalid");
                    }
                    newObjectId = dsSession.createNewCollection(_objectId,
                            targetObjectId.getDSClassName(), dsProps);
                    
                    if (log.isDebugEnabled()) { 
                        log.debug("createNewCollection returned " + newObjectId.getObjectId());
                    }
                } catch (DSAuthenticationException e) {
                    String msg = e.getMessage();
                    throw new CmisUnauthorizedException("",
                            BigInteger.valueOf((msg != null && msg.equals("cookieExpired")) ? 419L
                                    : 401L));
                } catch (DSAuthorizationException e) {
                    throw new CmisPermissionDeniedException();
                } catch (DSInvalidLicenseException e) {
                    log.error("DSInvalidLicenseException", e);
                    throw new CmisNotSupportedException();
                } catch (DSException e) {
                    log.error("DSException", e);
                    throw new CmisRuntimeException("DSException", e);
                }
            } else {
                throw new CmisRuntimeException("Can't add folder to root");
            }
        }

        return newObjectId;
    }
    
    /**
     * Checks in a new version with content, comment and properties; disk objects skip it and
     * return null. Unlike the create methods, this does not refuse the root.
     */
    public ObjectId createNewVersion(DSSession dsSession, InputStream is, String checkinComment, 
            DSProperties dsProps) throws CmisRuntimeException, IOException{
        ObjectId newObjectId = null;
        if(_isDSObject){
            try {
                newObjectId = dsSession.createNewVersion(_objectId, is, checkinComment, dsProps);
                if (log.isDebugEnabled()) { log.debug("createNewVersion returned " + newObjectId.getObjectId()); }                
            } catch (DSAuthenticationException e){
                String msg = e.getMessage();
                throw new CmisUnauthorizedException("", 
                        BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
            } catch (DSAuthorizationException e){
                throw new CmisPermissionDeniedException();
            } catch (DSInvalidLicenseException e) {
                log.error("DSInvalidLicenseException", e);
                throw new CmisNotSupportedException();
            } catch (DSException e) {
                log.error("DSException", e);
                throw new CmisRuntimeException("DSException", e);
            }
        }
        return newObjectId;
    }
    
    
    /**
     * Works on disk files only: deletes the wrapped file and returns File.delete's result, which
     * is false, for example, for a non-empty directory.
     */
    public boolean delete() {return _file.delete();}

    /**
     * Repository objects report the fetched content length, 0 when absent; disk objects report the
     * file size in bytes.
     */
    public long length() {
        return  _isDSObject ? 
                _contentLength == null ? 0 : _contentLength.longValue() 
                                    : _file.length();
   }
    
   /**
    * Works on disk files only; File.list returns null when the file is not a directory.
    */
   public String[] list(){        
       return _file.list();
   }
    
   public List<DSPropertyValue> getCustomProperties () { return _customProps; }
    
   /**
    * Repository objects report the content file name, which is null when it was not fetched.
    */
   public String getName() { 
       return _isDSObject ? 
           _filename :      // don't use title, that might not reflect the filename on disk
           _file.getName();
   }

        /**
         * Fetches parent i with the filter's properties and wraps it; i must be from 0 to
         * getParentCount()-1. With no stored parents, or with i too large, it throws
         * CmisRuntimeException rather than returning null.
         */
        public DSFileObject getParentFile(int i, DSSession dsSession, Set<QueriedProperty> filter) throws CmisRuntimeException
        {
            if (_parentIds != null && i < _parentIds.size()) {
                DSFileObject parentFile = null;
                DSHandle parent = _parentIds.get(i);
                try {
                    DSSelectSet dsSelectSet = CMISFilterSet.getDSSelectSet(filter, dsSession.getServer().getRepositoryModel());
                    DSObject dsObj = dsSession.getObject(ObjectId.create(parent), dsSelectSet);
                    parentFile = new DSFileObject(dsObj, null, dsSession);                                            
                } catch (DSAuthenticationException e) {
                    String msg = e.getMessage();
                    throw new CmisUnauthorizedException("", 
                            BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
                } catch (DSAuthorizationException e) {
                    throw new CmisPermissionDeniedException();
                } catch (DSInvalidLicenseException e) {
                    log.error("DSInvalidLicenseException", e);
                    throw new CmisNotSupportedException();
                } catch (DSException e) {
                    log.error("DSException", e);
                    throw new CmisRuntimeException("DSException", e);
                }              
                return parentFile;
            } 
            else {
                throw new CmisRuntimeException("internal error");
            }
        }

    /**
     * Sends the properties for this object's id. Nothing local is refreshed, so the fields keep
     * their old values until the object is rebuilt.
     */
    public void updateProperties(DSSession dsSession, DSProperties dsProps) throws CmisRuntimeException {
        try {
            dsSession.updateProperties(_objectId, dsProps);
        } catch (DSAuthenticationException e){
            String msg = e.getMessage();
            throw new CmisUnauthorizedException("", 
                    BigInteger.valueOf((msg != null && msg.equals("cookieExpired"))? 419L : 401L));
        } catch (DSAuthorizationException e){
            throw new CmisPermissionDeniedException();
        } catch (DSInvalidLicenseException e) {
            log.error("DSInvalidLicenseException", e);
            throw new CmisNotSupportedException();
        } catch (DSException e) {
            log.error("DSException", e);
            throw new CmisRuntimeException("DSException", e);
        }            
    }
            
    // directories on disk map to collections, everything else to documents
    private void setObjectTypes(File file){
        // The id is computed first and depends on _rootPath. File.isDirectory is false for a path
        // that does not exist yet, so a new path is typed as a document.
        _objectId = getEncodedPath(file);        
        if (file.isDirectory()) {
           _objectTypeId = ObjectTypeId.COLLECTION_TYPEID;
           _baseTypeId = ObjectTypeId.COLLECTION_TYPEID;
        } else {
           _objectTypeId = ObjectTypeId.DOCUMENT_TYPEID;
           _baseTypeId = ObjectTypeId.DOCUMENT_TYPEID;
        }
    }
    
    /**
     * Resolves the concrete type from the class of the id's handle. Workspaces get a collection
     * base and URLs a document base; any other class takes the base class name the lookup reports.
     */
    private void setObjectTypes(DSSession dsSession, ObjectId objectId) throws DSException {
        _objectId = objectId;
        DSClass dsClass = DSClass.create(dsSession, objectId.getHandle());
        _objectTypeId = ObjectTypeId.create(dsClass.getClassName());

        if (_objectTypeId.equals(ObjectTypeId.WORKSPACE_TYPEID)) {
            _baseTypeId = ObjectTypeId.COLLECTION_TYPEID;
        } else if (_objectTypeId.equals(ObjectTypeId.URL_TYPEID)) {
            _baseTypeId = ObjectTypeId.DOCUMENT_TYPEID;
        } else {
            _baseTypeId = ObjectTypeId.create(dsClass.getBaseClassName());
        }
    }
    
    private void setCoreProperties(DSSession dsSession) throws DSException {
         // The root has no handle to look up and is treated as a workspace container. Otherwise
         // only an original class of collection or workspace makes the object a container.
         if (_objectId.isRoot()) {        
             _originalClassName = DSWorkspace.classname;
             _isDSContainer = true; 
         } else {
             DSClass dsClass = DSClass.create(dsSession, _objectId.getHandle());                
             _originalClassName = dsClass.getOriginalClassName();
             _isDSContainer =
                 _originalClassName.equals(DSCollection.classname) || _originalClassName.equals(DSWorkspace.classname);
         }
    }
       
    private void setPropertiesFromDSObject(DSObject dsObj) throws DSException {        
        // Each value is cast to its expected type, so a property holding a different type fails
        // here with ClassCastException.
        _title = (String)  dsObj.getPropValue(QueriedProperty.NAME);       
        
        _dateCreated = (Date)  dsObj.getPropValue(QueriedProperty.CREATION_DATE); 
        _dateModified = (Date) dsObj.getPropValue(QueriedProperty.LAST_MODIFICATION_DATE);
        _modifiedBy = (DSHandle)dsObj.getPropValue(QueriedProperty.LAST_MODIFIED_BY);
        
        _contentLength = (Long) dsObj.getPropValue(QueriedProperty.CONTENT_STREAM_LENGTH);
        _contentType = (String)dsObj.getPropValue(QueriedProperty.CONTENT_STREAM_MIME_TYPE);
        _filename = (String)dsObj.getPropValue(QueriedProperty.CONTENT_STREAM_FILE_NAME);
        
        _revisionComment = (String)dsObj.getPropValue(QueriedProperty.CHECKIN_COMMENT);
        // The version series id is the object's handle as a string, and an empty string for the
        // root.
        _versionSeriesId = _objectId.isRoot() ? "" : _objectId.getHandle().toString();
        _versionLabel = (String)dsObj.getPropValue(QueriedProperty.VERSION_LABEL);        
        		 
        // Parents may come back as a single handle or as a set. A handle becomes a one-element
        // list, and a non-empty set is copied into a list in its iteration order. An empty set, or
        // any other value, leaves null.
        Object parentsObj = dsObj.getPropValue(QueriedProperty.PARENT_ID);
        if (parentsObj instanceof DSHandle) {
            if (parentsObj == null) {
                _parentIds = null; 
            }
            else 
            {
                _parentIds = new ArrayList<DSHandle>(1);
                _parentIds.add((DSHandle) parentsObj);
            }
        }
        else if (parentsObj instanceof Set) {
            Set<DSHandle> parents = (Set<DSHandle>) parentsObj;
            _parentIds = (parents == null || parents.size() == 0)? null : new ArrayList<DSHandle>(parents);          
        }
        else {
            _parentIds = null;
        }        
        
        // The owner is replaced only when the value is a handle; otherwise the field keeps what it
        // had, which is null for a fresh object.
        Object ownerObj     = dsObj.getPropValue(QueriedProperty.CREATED_BY);
        if (ownerObj instanceof DSHandle) {
            if (ownerObj == null) {
                _ownerId = null; 
            }
            else {
                _ownerId = (DSHandle) ownerObj;
            }
        }
        
        // The path and version fields come from DSObject methods rather than from the select set,
        // and the path overwrites any value a constructor set.
        _path = dsObj.getPath();         
        _isLatestVersion = dsObj.isLatestVersion();
        _isVersionSeriesCheckedOut = dsObj.isVersionSeriesCheckedOut();
        _versionSeriesCheckedOutBy = dsObj.getVersionSeriesCheckedOutBy();
        _versionSeriesCheckedOutId = dsObj.getVersionSeriesCheckedOutId();
            
        // Every property name the object holds that is not a CMIS property is added, so the list
        // follows the DSObject's name iteration order and may hold nulls.
        _customProps = new ArrayList<DSPropertyValue>();        
        Set<QueriedProperty> allProps = dsObj.getAllPropertyNames();
        for (QueriedProperty queriedPropName:allProps) {
            if (!queriedPropName.isCMISProperty()) {
                if (log.isDebugEnabled() && dsObj.getDSPropertyValue(queriedPropName) == null) {
                    log.debug("null added to _customProps: " + queriedPropName.getId());
                }
                _customProps.add(dsObj.getDSPropertyValue(queriedPropName));
            }
        }
    }
    
    /**
     * Turns a disk file into an object id. A null file throws IllegalArgumentException. Otherwise
     * the _rootPath prefix is cut by length, separators become '/', and the UTF-8 bytes are
     * Base64-encoded. With root /data/share, the file /data/share/a/b.txt gives /a/b.txt before
     * encoding. The cut assumes the absolute path starts with _rootPath.
     */
    private ObjectId getEncodedPath(File file){
        if (file == null) 
            throw new IllegalArgumentException("File is not valid!");
        
        String path = file.getAbsolutePath().substring(_rootPath.length()).replace(File.separatorChar, '/');       
        
        String objectId = null;
        try {
            // the object id is created from the encoded value
            objectId = new String(Base64.encodeBytes(path.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
        } 
        return ObjectId.create(objectId);
    }
}
