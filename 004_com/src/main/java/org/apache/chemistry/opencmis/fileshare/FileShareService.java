/*
 * Implements the CMIS service calls by forwarding each one to the FileShareRepository that the
 * RepositoryMap holds for the current call context's repository id. setCallContext must run before
 * any service method, because getRepository and sendSetCookieHeader both read the stored context.
 * Each method logs its entry at info level and times the repository work. It then passes the
 * elapsed milliseconds to logExit, which folds them into that method's ElapsedHistory and logs the
 * running minimum and maximum. A Set-Cookie-DS response header carrying the session's DSCookie is
 * written whenever the context holds both a DSSession and a servlet response.
 */
package org.apache.chemistry.opencmis.fileshare;

import com.cymelia.docushare.opencmis.fileshare.DSCookie;
import com.cymelia.docushare.opencmis.fileshare.DSSession;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.AllowableActions;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.ExtensionsData;
import org.apache.chemistry.opencmis.commons.data.FailedToDeleteData;
import org.apache.chemistry.opencmis.commons.data.ObjectData;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderContainer;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderList;
import org.apache.chemistry.opencmis.commons.data.ObjectList;
import org.apache.chemistry.opencmis.commons.data.ObjectParentData;
import org.apache.chemistry.opencmis.commons.data.Properties;
import org.apache.chemistry.opencmis.commons.data.RenditionData;
import org.apache.chemistry.opencmis.commons.data.RepositoryInfo;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionContainer;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionList;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectListImpl;
import org.apache.chemistry.opencmis.commons.impl.server.AbstractCmisService;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.spi.Holder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin adapter over FileShareRepository: it holds no repository data itself, only the call
 * context, the repository map and the per-method timing statistics.
 */
public class FileShareService extends AbstractCmisService {

    private static final Logger log = LoggerFactory.getLogger(FileShareService.class);

    /**
     * Source of all repositories; getRepository looks one up per call, and the two repository-info
     * methods iterate over it directly.
     */
    private final RepositoryMap repositoryMap;
    /**
     * Context of the call being served, replaced by setCallContext; every repository call and the
     * cookie header depend on it being set first.
     */
    private CallContext context;

    private ElapsedHistory getAclHistory = new ElapsedHistory();
    private ElapsedHistory getAllVersionsHistory = new ElapsedHistory();
    private ElapsedHistory queryHistory = new ElapsedHistory();

    // This Enum must include all Service Methods, an entry will be created
    // in the Histories Map for every member of this enum.
    private enum SERVICE_METHOD {
        CANCEL_CHECKOUT,
        CHECKIN,
        CHECKOUT,
        CREATE,
        CREATE_DOCUMENT,
        CREATE_DOCUMENT_FROM_SOURCE,
        CREATE_FOLDER,
        DELETE_CONTENT_STREAM,
        DELETE_OBJ_OR_CANCEL_CHECKOUT,
        DELETE_TREE,
        GET_ACL,
        GET_ALL_VERSIONS,
        GET_ALLOWABLE_ACTIONS,
        GET_CHECKED_OUT_DOCS,
        GET_CHILDREN,
        GET_CONTENT_STREAM,
        GET_DESCENDANTS,
        GET_FOLDER_PARENT,
        GET_FOLDER_TREE,
        GET_OBJECT,
        GET_OBJECT_BY_PATH,
        GET_OBJECT_OF_LATEST_VERSION,
        GET_OBJECT_PARENTS,
        GET_PROPERTIES,
        GET_PROPS_OF_LATEST_VERSION,
        GET_RENDITIONS,
        GET_REPOSITORY_INFOS,
        GET_TYPE_CHILDREN,
        GET_TYPE_DEFINITION,
        GET_TYPE_DESCENDANTS,
        MOVE_OBJECT,
        QUERY,
        SET_CONTENT_STREAM,
        UPDATE_PROPERTIES};

    /**
     * Keyed by SERVICE_METHOD and filled for every enum constant in the constructor, so logExit
     * always finds an entry for the constants this class passes to it.
     */
    Map<SERVICE_METHOD, ElapsedHistory> histories = new EnumMap<>(SERVICE_METHOD.class);

    /**
     * Creates one fresh ElapsedHistory per enum constant, so the minimum and maximum statistics
     * cover only calls made through this instance.
     */
    public FileShareService(RepositoryMap repositoryMap) {
        this.repositoryMap = repositoryMap;
        for(SERVICE_METHOD sm : SERVICE_METHOD.values()) {
            histories.put(sm, new ElapsedHistory());
        }
    }

    /**
     * Must be called before any service method; otherwise getCallContext returns null and the
     * first dereference in getRepository or sendSetCookieHeader throws a NullPointerException.
     */
    public void setCallContext(CallContext context) {
        this.context = context;
    }

    public CallContext getCallContext() {
        return context;
    }

    /**
     * Common entry used by nearly every service method; the repository is chosen from the call
     * context's repository id, not from the repositoryId parameter those methods receive.
     */
    public FileShareRepository getRepository() {
        FileShareRepository fsr = repositoryMap.getRepository(getCallContext().getRepositoryId());
        // Sending the cookie header here means any method that goes through getRepository writes
        // it at least once, even without its own later call; setHeader replaces the earlier value,
        // so the second write leaves one header.
        sendSetCookieHeader();
        return fsr;
    }

    /**
     * Unlike the other methods, this one scans all repositories for a matching id and logs its
     * exit inline, so its timings are not recorded in any ElapsedHistory.
     */
    @Override
    public RepositoryInfo getRepositoryInfo(String repositoryId, ExtensionsData extension) {

        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getRepositoryInfo" + PrintableStringArg(repositoryId));
        }

        long start = System.currentTimeMillis();

        for (FileShareRepository fsr : repositoryMap.getRepositories()) {
            // equals is called on the stored id, so a null repositoryId simply never matches and
            // ends in the not-found exception below.
            if (fsr.getRepositoryId().equals(repositoryId)) {
                RepositoryInfo rInfo = fsr.getRepositoryInfo(getCallContext());
                sendSetCookieHeader();
                if (log.isInfoEnabled()) {
                    log.info("**** EXIT getRepositoryInfo: " + (System.currentTimeMillis() - start));
                }
                return rInfo;
            }
        }
        if (log.isErrorEnabled()) {
            log.error("Repository not found: " + PrintableStringArg(repositoryId));
        }
        // Reached only when no repository in the map has the requested id; the error is logged
        // first and then reported to the CMIS client as object-not-found.
        throw new CmisObjectNotFoundException("Unknown repository '" + repositoryId + "'!");
    }

    /**
     * Builds one RepositoryInfo per repository in the map, in the map's iteration order; an empty
     * map yields an empty list rather than an error.
     */
    @Override
    public List<RepositoryInfo> getRepositoryInfos(ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getRepositoryInfos");
        }
        long start = System.currentTimeMillis();

        List<RepositoryInfo> result = new ArrayList<RepositoryInfo>();
        for (FileShareRepository fsr : repositoryMap.getRepositories()) {
            result.add(fsr.getRepositoryInfo(getCallContext()));
        }
        // This method never calls getRepository, so this is its only header write.
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_REPOSITORY_INFOS, (System.currentTimeMillis() - start));
        }

        return result;
    }

    /**
     * The result of this and the other type methods comes entirely from the repository; maxItems
     * and skipCount are passed through unchanged for the repository to page with.
     */
    @Override
    public TypeDefinitionList getTypeChildren(String repositoryId, String typeId, Boolean includePropertyDefinitions,
        BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
            if (log.isInfoEnabled()) {
            log.info("**** ENTRY getTypeChildren" + PrintableStringArg(typeId));
        }
        long start = System.currentTimeMillis();
        // includePropertyDefinitions, maxItems and skipCount are forwarded as received, including
        // null values.
        TypeDefinitionList tdl = getRepository().getTypesChildren(getCallContext(), typeId,
                includePropertyDefinitions, maxItems, skipCount);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_TYPE_CHILDREN, (System.currentTimeMillis() - start));
        }
        return tdl;
    }

    @Override
    public TypeDefinition getTypeDefinition(String repositoryId, String typeId, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getTypeDefinition" + PrintableStringArg(typeId));
        }
        long start = System.currentTimeMillis();
        TypeDefinition td = getRepository().getTypeDefinition(getCallContext(), typeId);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_TYPE_DEFINITION, (System.currentTimeMillis() - start));
        }
        return td;
    }

    @Override
    public List<TypeDefinitionContainer> getTypeDescendants(String repositoryId, String typeId, BigInteger depth,
        Boolean includePropertyDefinitions, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getTypeDescendants" + PrintableStringArg(typeId) + PrintableStringArg(depth));
        }
        long start = System.currentTimeMillis();

        // depth is forwarded unchanged; only the entry log converts it, with the Object overload
        // of PrintableStringArg.
        List<TypeDefinitionContainer> tdcList = getRepository().getTypeDescendants(getCallContext(), typeId, depth,
                        includePropertyDefinitions);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_TYPE_DESCENDANTS, (System.currentTimeMillis() - start));
        }
        return tdcList;
    }

    @Override
    public ObjectInFolderList getChildren(String repositoryId, String folderId, String filter, String orderBy,
        Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
        Boolean includePathSegment, BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getChildren" + PrintableStringArg(folderId) +
                        PrintableStringArg(filter) + PrintableStringArg(skipCount) +
                        PrintableStringArg(maxItems));
        }
        long start = System.currentTimeMillis();
        // orderBy and includeRelationships are accepted by the signature, but only orderBy is
        // passed on; this service instance is handed to the repository as the final argument.
        ObjectInFolderList ofl = getRepository().getChildren(getCallContext(), folderId, filter, orderBy,
                includeAllowableActions, renditionFilter, includePathSegment, maxItems, skipCount, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_CHILDREN, (System.currentTimeMillis() - start));
        }
        return ofl;
    }

    @Override
    public List<ObjectInFolderContainer> getDescendants(String repositoryId, String folderId, BigInteger depth, String filter,
        Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
        Boolean includePathSegment, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getDescendants" + PrintableStringArg(folderId) + PrintableStringArg(depth) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // getDescendants and getFolderTree call the same repository method and differ only in this
        // last flag, false here and true in getFolderTree.
        List<ObjectInFolderContainer> ofcList = getRepository().getDescendants(getCallContext(), folderId, depth, filter,
            includeAllowableActions, renditionFilter, includePathSegment, this, false);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_DESCENDANTS, (System.currentTimeMillis() - start));
        }
        return ofcList;
    }

    @Override
    public ObjectData getFolderParent(String repositoryId, String folderId, String filter, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getFolderParent" + PrintableStringArg(folderId) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // The repository works out the parent; this method only times the call and writes the
        // cookie header.
        ObjectData od = getRepository().getFolderParent(getCallContext(), folderId, filter, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_FOLDER_PARENT, (System.currentTimeMillis() - start));
        }
        return od;
    }

    @Override
    public List<ObjectInFolderContainer> getFolderTree(String repositoryId, String folderId, BigInteger depth, String filter,
        Boolean includeAllowableActions, IncludeRelationships includeRelationships,
        String renditionFilter, Boolean includePathSegment, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getFolderTree" + PrintableStringArg(folderId) + PrintableStringArg(depth)
                + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // Same repository call as getDescendants, but with the final flag set to true.
        List<ObjectInFolderContainer> ofcList = getRepository().getDescendants(getCallContext(), folderId, depth, filter,
            includeAllowableActions, renditionFilter, includePathSegment, this, true);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_FOLDER_TREE, (System.currentTimeMillis() - start));
        }
        return ofcList;
    }

    @Override
    public List<ObjectParentData> getObjectParents(String repositoryId, String objectId, String filter,
        Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
        Boolean includeRelativePathSegment, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getObjectParents" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // includeRelativePathSegment is forwarded, while includeRelationships and renditionFilter
        // are not passed to the repository.
        List<ObjectParentData> opdList = getRepository().getObjectParents(getCallContext(), objectId, filter, includeAllowableActions,
            includeRelativePathSegment, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_OBJECT_PARENTS, (System.currentTimeMillis() - start));
        }
        return opdList;
    }

    @Override
    public ObjectList getCheckedOutDocs(String repositoryId, String folderId, String filter, String orderBy,
        Boolean includeAllowableActions, IncludeRelationships includeRelationships,
        String renditionFilter, BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getCheckedOutDocs" + PrintableStringArg(folderId));
        }
        // The repository is never consulted: the result is always an empty list with numItems zero
        // and hasMoreItems false, whatever folderId, paging or filter values are given.
        long start = System.currentTimeMillis();
        ObjectListImpl result = new ObjectListImpl();
        result.setHasMoreItems(false);
        result.setNumItems(BigInteger.ZERO);
        List<ObjectData> emptyList = Collections.emptyList();
        result.setObjects(emptyList);
        // Called directly because getRepository, which would otherwise write the header, is never
        // used here.
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_CHECKED_OUT_DOCS, (System.currentTimeMillis() - start));
        }
        return result;
    }

    @Override
    public String create(String repositoryId, Properties properties, String folderId, ContentStream contentStream,
            VersioningState versioningState, List<String> policies, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY create" + PrintableStringArg(folderId));
        }
        long start = System.currentTimeMillis();
        // The repository returns the whole created ObjectData; only its id is handed back to the
        // caller.
        ObjectData object = getRepository().create(getCallContext(), properties, folderId,
                contentStream, versioningState, this);
        String id = object.getId();
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CREATE, (System.currentTimeMillis() - start));
        }
        return id;
    }

    @Override
    public String createDocument(String repositoryId, Properties properties, String folderId,
        ContentStream contentStream, VersioningState versioningState, List<String> policies, Acl addAces,
        Acl removeAces, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY createDocument" + PrintableStringArg(folderId));
        }
        long start = System.currentTimeMillis();
        // No sendSetCookieHeader call follows, but getRepository has already written the header
        // before createDocument runs; policies and both ACL arguments are not forwarded.
        String id = getRepository().createDocument(getCallContext(), properties, folderId, contentStream, versioningState);
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CREATE_DOCUMENT, (System.currentTimeMillis() - start));
        }
        return id;
    }

    @Override
    public String createDocumentFromSource(String repositoryId, String sourceId, Properties properties, String folderId,
        VersioningState versioningState, List<String> policies, Acl addAces, Acl removeAces, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY createDocumentFromSource" + PrintableStringArg(sourceId));
        }
        long start = System.currentTimeMillis();
        // The new document's id is whatever the repository returns after copying from sourceId
        // into folderId.
        String id = getRepository().createDocumentFromSource(getCallContext(), sourceId, properties, folderId, versioningState);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CREATE_DOCUMENT_FROM_SOURCE, (System.currentTimeMillis() - start));
        }
        return id;
    }

    @Override
    public String createFolder(String repositoryId, Properties properties, String folderId, List<String> policies, Acl addAces, Acl removeAces, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY createFolder" + PrintableStringArg(folderId));
        }
        long start = System.currentTimeMillis();
        // Only properties and the parent folderId are forwarded; policies and the ACL arguments
        // stay unused at this layer.
        String id = getRepository().createFolder(getCallContext(), properties, folderId);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CREATE_FOLDER, (System.currentTimeMillis() - start));
        }
        return id;
    }

    @Override
    public void deleteContentStream(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
            ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY deleteContentStream");
        }
        long start = System.currentTimeMillis();
        // Deleting is expressed as setting the content stream with overwrite true and a null
        // stream, so any change to setContentStream's handling of null content also changes this
        // method.
        getRepository().setContentStream(getCallContext(), objectId, true, null);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.DELETE_CONTENT_STREAM, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void deleteObjectOrCancelCheckOut(String repositoryId, String objectId, Boolean allVersions, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY deleteObjectOrCancelCheckOut" + PrintableStringArg(objectId) + PrintableStringArg(allVersions));
        }
        long start = System.currentTimeMillis();
        // allVersions is passed through as received, null included.
        getRepository().deleteObject(getCallContext(), objectId, allVersions);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.DELETE_OBJ_OR_CANCEL_CHECKOUT, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public FailedToDeleteData deleteTree(String repositoryId, String folderId, Boolean allVersions, UnfileObject unfileObjects,
        Boolean continueOnFailure, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY deleteTree" + PrintableStringArg(folderId));
        }
        long start = System.currentTimeMillis();
        // Only folderId and continueOnFailure reach the repository; the returned
        // FailedToDeleteData is given to the caller as produced.
        FailedToDeleteData data = getRepository().deleteTree(getCallContext(), folderId, continueOnFailure);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.DELETE_TREE, (System.currentTimeMillis() - start));
        }
        return data;
    }

    @Override
    public AllowableActions getAllowableActions(String repositoryId, String objectId, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getAllowableActions" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // The actions come straight from the repository for objectId, with no caching between
        // calls.
        AllowableActions actions = getRepository().getAllowableActions(getCallContext(), objectId);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_ALLOWABLE_ACTIONS, (System.currentTimeMillis() - start));
        }
        return actions;
    }

    @Override
    public ContentStream getContentStream(String repositoryId, String objectId, String streamId, BigInteger offset,
            BigInteger length, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getContentStream" + PrintableStringArg(objectId) +
                        PrintableStringArg(offset) + PrintableStringArg(length) +
                        PrintableStringArg(streamId));
        }
        long start = System.currentTimeMillis();
        // offset and length are BigInteger values forwarded unchanged, so a range request is
        // resolved entirely inside the repository.
        ContentStream cs = getRepository().getContentStream(getCallContext(), objectId, streamId, offset, length);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_CONTENT_STREAM, (System.currentTimeMillis() - start));
        }
        return cs;
    }

    @Override
    public ObjectData getObject(String repositoryId, String objectId, String filter, Boolean includeAllowableActions,
        IncludeRelationships includeRelationships, String renditionFilter, Boolean includePolicyIds,
        Boolean includeAcl, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getObject" + PrintableStringArg(objectId) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // The null third argument means this lookup is by objectId alone; includePolicyIds and
        // includeRelationships are accepted but not forwarded.
        ObjectData od = getRepository().getObject(getCallContext(), objectId, null, filter,
                includeAllowableActions, renditionFilter, includeAcl, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_OBJECT, (System.currentTimeMillis() - start));
        }
        return od;
    }

    @Override
    public ObjectData getObjectByPath(String repositoryId, String path, String filter, Boolean includeAllowableActions,
        IncludeRelationships includeRelationships, String renditionFilter, Boolean includePolicyIds,
        Boolean includeAcl, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getObjectByPath" + PrintableStringArg(path) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // Path resolution happens in the repository; this method adds only logging, timing and the
        // cookie header.
        ObjectData od = getRepository().getObjectByPath(getCallContext(), path, filter,
                includeAllowableActions, renditionFilter, includeAcl, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_OBJECT_BY_PATH, (System.currentTimeMillis() - start));
        }
        return od;
    }

    @Override
    public Properties getProperties(String repositoryId, String objectId, String filter, ExtensionsData extension) {
        // The object is fetched before the entry log and the timer start, so the logged elapsed
        // time covers only extracting the properties and writing the header. The fixed arguments
        // request no allowable actions, rendition filter "cmis:none" and no ACL.
        final ObjectData object = getRepository().getObject(getCallContext(), objectId, null, filter, false, "cmis:none", false, this);
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getProperties" + PrintableStringArg(objectId) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        Properties props = object.getProperties();
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_PROPERTIES, (System.currentTimeMillis() - start));
        }
        return props;
    }

    @Override
    public List<RenditionData> getRenditions(String repositoryId, String objectId, String renditionFilter,
        BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getRenditions" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // maxItems and skipCount are not passed on, so any paging of renditions is left to the
        // repository's own defaults.
        List<RenditionData> rdList = getRepository().getRenditions(getCallContext(), objectId, renditionFilter);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_RENDITIONS, (System.currentTimeMillis() - start));
        }
        return rdList;
    }

    @Override
    public void moveObject(String repositoryId, Holder<String> objectId, String targetFolderId, String sourceFolderId, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY moveObject" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // sourceFolderId is not forwarded; the repository receives the objectId holder and the
        // target folder.
        getRepository().moveObject(getCallContext(), objectId, targetFolderId, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.MOVE_OBJECT, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void setContentStream(String repositoryId, Holder<String> objectId, Boolean overwriteFlag,
            Holder<String> changeToken, ContentStream contentStream, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY setContentStream" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // overwriteFlag and the stream go to the same repository method used by
        // deleteContentStream; changeToken is not forwarded.
        getRepository().setContentStream(getCallContext(), objectId, overwriteFlag, contentStream);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.SET_CONTENT_STREAM, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void updateProperties(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
        Properties properties, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY updateProperties" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // The objectId holder is passed as is, so the repository can hand back a changed id
        // through it; changeToken is not forwarded.
        getRepository().updateProperties(getCallContext(), objectId, properties, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.UPDATE_PROPERTIES, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void checkOut(String repositoryId, Holder<String> objectId, ExtensionsData extension,
            Holder<Boolean> contentCopied) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY checkOut" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // contentCopied is an output holder filled by the repository; this method only forwards
        // it.
        getRepository().checkOut(getCallContext(), objectId, contentCopied);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CHECKOUT, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void cancelCheckOut(String repositoryId, String objectId, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY cancelCheckOut" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // Only the object id is passed; the call has no return value to relay.
        getRepository().cancelCheckOut(getCallContext(), objectId);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CANCEL_CHECKOUT, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void checkIn(String repositoryId, Holder<String> objectId, Boolean major, Properties properties,
        ContentStream contentStream, String checkinComment, List<String> policies, Acl addAces,
        Acl removeAces, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY checkIn" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // major and policies are not forwarded, while the properties, the stream, the comment and
        // both ACL lists are.
        getRepository().checkIn(getCallContext(), objectId, properties, contentStream, checkinComment,
            addAces, removeAces);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.CHECKIN, (System.currentTimeMillis() - start));
        }
    }

    @Override
    public ObjectData getObjectOfLatestVersion(String repositoryId, String objectId, String versionSeriesId,
        Boolean major, String filter, Boolean includeAllowableActions, IncludeRelationships includeRelationships,
        String renditionFilter, Boolean includePolicyIds, Boolean includeAcl, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getObjectOfLatestVersion" + PrintableStringArg(objectId) +
                    PrintableStringArg(versionSeriesId) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // Either objectId or versionSeriesId may identify the series; both are forwarded, while
        // major is dropped.
        ObjectData od = getRepository().getObjectOfLatestVersion(getCallContext(), objectId, versionSeriesId,
                filter, includeAllowableActions, renditionFilter, includeAcl, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_OBJECT_OF_LATEST_VERSION, (System.currentTimeMillis() - start));
        }
        return od;
    }

    @Override
    public Properties getPropertiesOfLatestVersion(String repositoryId, String objectId, String versionSeriesId,
        Boolean major, String filter, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getPropertiesOfLatestVersion" + PrintableStringArg(objectId) +
                    PrintableStringArg(versionSeriesId));
        }
        long start = System.currentTimeMillis();
        // Uses the same fixed arguments as getProperties (no allowable actions, "cmis:none", no
        // ACL), but here the fetch sits inside the timed span.
        final ObjectData object = getRepository().getObjectOfLatestVersion(getCallContext(), objectId, versionSeriesId,
                filter, false, "cmis:none", false, this);
        Properties props = object.getProperties();
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_PROPS_OF_LATEST_VERSION, (System.currentTimeMillis() - start));
        }
        return props;
    }

    @Override
    public List<ObjectData> getAllVersions(String repositoryId, String objectId, String versionSeriesId, String filter,
        Boolean includeAllowableActions, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getAllVersions" + PrintableStringArg(objectId) + PrintableStringArg(versionSeriesId) + PrintableStringArg(filter));
        }
        long start = System.currentTimeMillis();
        // The list is returned exactly as the repository builds it, including its order.
        List<ObjectData> odList = getRepository().getAllVersions(getCallContext(), objectId, versionSeriesId, filter,
                includeAllowableActions, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_ALL_VERSIONS, (System.currentTimeMillis() - start));
        }
        return odList;
    }

    @Override
    public Acl getAcl(String repositoryId, String objectId, Boolean onlyBasicPermissions, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY getAcl" + PrintableStringArg(objectId));
        }
        long start = System.currentTimeMillis();
        // onlyBasicPermissions is not forwarded, so the repository receives only the object id.
        Acl acl = getRepository().getAcl(getCallContext(), objectId);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.GET_ACL, (System.currentTimeMillis() - start));
        }
        return acl;
    }

    @Override
    public ObjectList query(String repositoryId, String statement, Boolean searchAllVersions,
        Boolean includeAllowableActions, IncludeRelationships includeRelationships,
        String renditionFilter, BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY query" + PrintableStringArg(statement));
        }
        long start = System.currentTimeMillis();
        // searchAllVersions and includeRelationships are not forwarded; the statement and the
        // paging values go to the repository as given.
        ObjectList ol =getRepository().query(getCallContext(), statement, includeAllowableActions, renditionFilter, maxItems,
            skipCount, this);
        sendSetCookieHeader();
        if (log.isInfoEnabled()) {
            logExit(SERVICE_METHOD.QUERY, (System.currentTimeMillis() - start));
        }
        return ol;
    }

    /**
     * Not part of the CMIS service interface; it calls getRepository, which writes the cookie
     * header before the repository refresh, and it records no timing.
     */
    public void refreshCookie() {
        if (log.isInfoEnabled()) {
            log.info("**** ENTRY refreshCookie");
        }
        getRepository().refreshCookie( getCallContext() );
        if (log.isInfoEnabled()) {
            log.info("**** EXIT refreshCookie");
        }
    }

    /**
     * Updates the minimum and maximum for this method, then logs them with the latest time.
     * Starting from the sentinel values, calls of 12 ms then 5 ms leave min 5 and max 12 and log
     * "**** EXIT GET_CHILDREN: 5 [5,12]". It is only reached under isInfoEnabled, so nothing is
     * recorded while info logging is off.
     */
    private void logExit(SERVICE_METHOD sm, long elapsedTime) {
        ElapsedHistory history = histories.get(sm);
        // Since the constructor fills every constant this is always true for calls made here; the
        // null branch also drops the bracketed statistics from the log line.
        if (history != null) {
            // The two checks are independent rather than if/else, so the first call, starting from
            // Long.MAX_VALUE and Long.MIN_VALUE, sets both bounds to the same value.
            if (elapsedTime < history.min) {
                history.min = elapsedTime;
            }
            if (elapsedTime > history.max) {
                history.max = elapsedTime;
            }
        }
        log.info("**** EXIT " +
                    sm.toString() +
                    ": " +
                    elapsedTime +
                    ((history == null) ? "" : " [" + history.min + "," + history.max + "]"));
    }

    /**
     * Mutable pair of bounds, written only by logExit; being an inner class, each instance also
     * holds a reference to its FileShareService.
     */
    private class ElapsedHistory {
        /**
         * The sentinel starts make any real elapsed time replace both bounds the first time it is
         * recorded.
         */
        public long max = Long.MIN_VALUE;
        public long min = Long.MAX_VALUE;

        public ElapsedHistory() {};
    }

    /**
     * Chosen at compile time for String arguments; wraps the value in brackets so empty strings
     * stay visible. For example, null gives "[(null)]" and "abc" gives "[abc]", appended directly
     * after the method name.
     */
    private String PrintableStringArg(String s) {
        return "[" + ((s == null) ? "(null)" : s) + "]";
    }

    /**
     * Handles BigInteger, Boolean and Holder arguments through toString; a null argument, or a
     * toString that returns null, prints as "[(null)]".
     */
    private String PrintableStringArg(Object o) {
        String value = (o == null) ? null : o.toString();
        return "[" + ((value == null) ? "(null)" : value) + "]";
    }

    // Adds DocuShare's Set-Cookie header to the Response.
    private boolean sendSetCookieHeader() {
        // Returns true only when the header was actually written; every caller here ignores the
        // result.
        boolean setCookieAdded = false;
        CallContext callContext = this.getCallContext();
        // The session is looked up under the key "DSSession" and cast; when no session is stored,
        // no header is written.
        DSSession dsSession = (DSSession) callContext.get("DSSession");
        DSCookie dsCookie = null;
        if (dsSession != null) {
            dsCookie = dsSession.getDSCookie();
        }
        if (dsCookie != null) {
            // Reads the same context field as getCallContext above; without a stored servlet
            // response the cookie is silently skipped.
            HttpServletResponse httpResp = (HttpServletResponse) this.context.get("httpServletResponse");
            if (httpResp != null) {
                // setHeader replaces any earlier value of this header, so the repeated writes from
                // getRepository and the service method leave a single Set-Cookie-DS header.
                httpResp.setHeader("Set-Cookie-DS", dsCookie.toString());
                setCookieAdded = true;
            }
        }
        return setCookieAdded;
    }
}
