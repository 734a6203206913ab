/*
 * Stand-in for org.apache.chemistry.opencmis.fileshare.FileShareRepository, the repository of the
 * OpenCMIS file-share sample server, which no public registry serves as a library. It keeps its
 * objects in a folder of this machine: sub-folders are cmis:folder objects and files are
 * cmis:document objects (one version each, no renditions); an object's id is its path below the
 * root folder, Base64-encoded. Only the members that FileShareService calls are here; the data
 * objects come from OpenCMIS commons.
 */
package org.apache.chemistry.opencmis.fileshare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.AllowableActions;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.FailedToDeleteData;
import org.apache.chemistry.opencmis.commons.data.ObjectData;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderContainer;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderData;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderList;
import org.apache.chemistry.opencmis.commons.data.ObjectList;
import org.apache.chemistry.opencmis.commons.data.ObjectParentData;
import org.apache.chemistry.opencmis.commons.data.Properties;
import org.apache.chemistry.opencmis.commons.data.PropertyData;
import org.apache.chemistry.opencmis.commons.data.RenditionData;
import org.apache.chemistry.opencmis.commons.data.RepositoryInfo;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionContainer;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionList;
import org.apache.chemistry.opencmis.commons.enums.Action;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.chemistry.opencmis.commons.enums.CapabilityAcl;
import org.apache.chemistry.opencmis.commons.enums.CapabilityChanges;
import org.apache.chemistry.opencmis.commons.enums.CapabilityContentStreamUpdates;
import org.apache.chemistry.opencmis.commons.enums.CapabilityJoin;
import org.apache.chemistry.opencmis.commons.enums.CapabilityQuery;
import org.apache.chemistry.opencmis.commons.enums.CapabilityRenditions;
import org.apache.chemistry.opencmis.commons.enums.Cardinality;
import org.apache.chemistry.opencmis.commons.enums.ContentStreamAllowed;
import org.apache.chemistry.opencmis.commons.enums.PropertyType;
import org.apache.chemistry.opencmis.commons.enums.Updatability;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisConstraintException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisContentAlreadyExistsException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNameConstraintViolationException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisStorageException;
import org.apache.chemistry.opencmis.commons.impl.MimeTypes;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AbstractPropertyData;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AbstractPropertyDefinition;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AbstractTypeDefinition;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AccessControlEntryImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AccessControlListImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AccessControlPrincipalDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AllowableActionsImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.DocumentTypeDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.FailedToDeleteDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.FolderTypeDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectInFolderContainerImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectInFolderDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectInFolderListImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectListImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectParentDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyBooleanDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyBooleanImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyDateTimeDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyDateTimeImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIntegerDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIntegerImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.RepositoryCapabilitiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.RepositoryInfoImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.TypeDefinitionContainerImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.TypeDefinitionListImpl;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.ObjectInfoHandler;
import org.apache.chemistry.opencmis.commons.spi.Holder;
import org.apache.commons.io.input.BoundedInputStream;

/**
 * No method here checks the caller. The OpenCMIS sample checks each call's user against its
 * configured read-only and read-write users, and throws CmisPermissionDeniedException for an
 * unknown user or for a write by a read-only one. This stub lets every caller read and write.
 */
public class FileShareRepository {

    private static final String ROOT_PATH = "/";
    private static final String SYSTEM_USER = "system";

    private final String repositoryId;
    private final File root;
    private final Map<String, TypeDefinition> types = new LinkedHashMap<String, TypeDefinition>();

    /**
     * @param repositoryId the id of the repository
     * @param rootPath the folder of this machine that holds the repository's objects
     */
    public FileShareRepository(String repositoryId, String rootPath) {
        this.repositoryId = repositoryId;
        this.root = new File(rootPath).getAbsoluteFile();
        if (!root.isDirectory()) {
            throw new IllegalArgumentException("Not a folder: " + rootPath);
        }
        types.put(BaseTypeId.CMIS_FOLDER.value(), createFolderType());
        types.put(BaseTypeId.CMIS_DOCUMENT.value(), createDocumentType());
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    // --- repository and types ---------------------------------------------------------------

    public RepositoryInfo getRepositoryInfo(CallContext context) {
        RepositoryInfoImpl info = new RepositoryInfoImpl();
        info.setId(repositoryId);
        info.setName(repositoryId);
        info.setDescription("Files of " + root.getPath());
        info.setCmisVersionSupported("1.0");
        info.setProductName("File share");
        info.setProductVersion("1.0");
        info.setVendorName("File share");
        info.setRootFolder(getId(root));
        info.setThinClientUri("");
        info.setChangesIncomplete(true);
        RepositoryCapabilitiesImpl capabilities = new RepositoryCapabilitiesImpl();
        capabilities.setCapabilityAcl(CapabilityAcl.DISCOVER);
        capabilities.setAllVersionsSearchable(false);
        capabilities.setCapabilityJoin(CapabilityJoin.NONE);
        capabilities.setSupportsMultifiling(false);
        capabilities.setSupportsUnfiling(false);
        capabilities.setSupportsVersionSpecificFiling(false);
        capabilities.setIsPwcSearchable(false);
        capabilities.setIsPwcUpdatable(false);
        capabilities.setCapabilityQuery(CapabilityQuery.METADATAONLY);
        capabilities.setCapabilityChanges(CapabilityChanges.NONE);
        capabilities.setCapabilityContentStreamUpdates(CapabilityContentStreamUpdates.ANYTIME);
        capabilities.setSupportsGetDescendants(true);
        capabilities.setSupportsGetFolderTree(true);
        capabilities.setCapabilityRendition(CapabilityRenditions.NONE);
        info.setCapabilities(capabilities);
        return info;
    }

    public TypeDefinitionList getTypesChildren(CallContext context, String typeId, Boolean includePropertyDefinitions,
            BigInteger maxItems, BigInteger skipCount) {
        List<TypeDefinition> list = new ArrayList<TypeDefinition>();
        if (typeId == null) {
            for (TypeDefinition type : types.values()) {
                list.add(type);
            }
        } else {
            // the two base types have no sub-types
            getTypeDefinition(context, typeId);
        }
        int skip = skipCount == null ? 0 : skipCount.intValue();
        int max = maxItems == null ? Integer.MAX_VALUE : maxItems.intValue();
        TypeDefinitionListImpl result = new TypeDefinitionListImpl();
        List<TypeDefinition> page = new ArrayList<TypeDefinition>();
        for (int i = skip; i < list.size() && page.size() < max; i++) {
            page.add(copy(list.get(i), includePropertyDefinitions));
        }
        result.setList(page);
        result.setNumItems(BigInteger.valueOf(list.size()));
        result.setHasMoreItems(skip + page.size() < list.size());
        return result;
    }

    /**
     * @throws CmisObjectNotFoundException for an unknown type
     */
    public TypeDefinition getTypeDefinition(CallContext context, String typeId) {
        TypeDefinition type = types.get(typeId);
        if (type == null) {
            throw new CmisObjectNotFoundException("Type '" + typeId + "' is unknown!");
        }
        return type;
    }

    public List<TypeDefinitionContainer> getTypeDescendants(CallContext context, String typeId, BigInteger depth,
            Boolean includePropertyDefinitions) {
        List<TypeDefinitionContainer> result = new ArrayList<TypeDefinitionContainer>();
        if (typeId == null) {
            for (TypeDefinition type : types.values()) {
                result.add(new TypeDefinitionContainerImpl(copy(type, includePropertyDefinitions)));
            }
        } else {
            getTypeDefinition(context, typeId);
        }
        return result;
    }

    // --- navigation ---------------------------------------------------------------------------

    public ObjectInFolderList getChildren(CallContext context, String folderId, String filter, String orderBy,
            Boolean includeAllowableActions, String renditionFilter, Boolean includePathSegment, BigInteger maxItems,
            BigInteger skipCount, ObjectInfoHandler objectInfos) {
        File folder = getFolder(folderId);
        Set<String> filterSet = splitFilter(filter);
        List<File> children = listChildren(folder);
        int skip = skipCount == null ? 0 : skipCount.intValue();
        int max = maxItems == null ? Integer.MAX_VALUE : maxItems.intValue();
        List<ObjectInFolderData> page = new ArrayList<ObjectInFolderData>();
        for (int i = skip; i < children.size() && page.size() < max; i++) {
            File child = children.get(i);
            page.add(inFolder(compileObject(context, child, filterSet, includeAllowableActions), child, includePathSegment));
        }
        ObjectInFolderListImpl result = new ObjectInFolderListImpl();
        result.setObjects(page);
        result.setNumItems(BigInteger.valueOf(children.size()));
        result.setHasMoreItems(skip + page.size() < children.size());
        return result;
    }

    /**
     * @param foldersOnly true for the folder tree: only the sub-folders
     */
    public List<ObjectInFolderContainer> getDescendants(CallContext context, String folderId, BigInteger depth,
            String filter, Boolean includeAllowableActions, String renditionFilter, Boolean includePathSegment,
            ObjectInfoHandler objectInfos, boolean foldersOnly) {
        int levels = depth == null ? 2 : depth.intValue();
        if (levels == 0) {
            throw new CmisInvalidArgumentException("Depth must not be 0!");
        }
        return descendants(context, getFolder(folderId), levels, splitFilter(filter), includeAllowableActions,
                includePathSegment, foldersOnly);
    }

    public ObjectData getFolderParent(CallContext context, String folderId, String filter, ObjectInfoHandler objectInfos) {
        File folder = getFolder(folderId);
        if (folder.equals(root)) {
            throw new CmisInvalidArgumentException("The root folder has no parent!");
        }
        return compileObject(context, folder.getParentFile(), splitFilter(filter), false);
    }

    public List<ObjectParentData> getObjectParents(CallContext context, String objectId, String filter,
            Boolean includeAllowableActions, Boolean includeRelativePathSegment, ObjectInfoHandler objectInfos) {
        File file = getFile(objectId);
        if (file.equals(root)) {
            return Collections.emptyList();
        }
        ObjectParentDataImpl parent = new ObjectParentDataImpl(
                compileObject(context, file.getParentFile(), splitFilter(filter), includeAllowableActions));
        if (Boolean.TRUE.equals(includeRelativePathSegment)) {
            parent.setRelativePathSegment(file.getName());
        }
        return Collections.<ObjectParentData>singletonList(parent);
    }

    public ObjectData getObject(CallContext context, String objectId, String versionServicesId, String filter,
            Boolean includeAllowableActions, String renditionFilter, Boolean includeAcl, ObjectInfoHandler objectInfos) {
        String id = objectId != null ? objectId : versionServicesId;
        if (id == null) {
            throw new CmisInvalidArgumentException("Object Id must be set.");
        }
        ObjectDataImpl object = compileObject(context, getFile(id), splitFilter(filter), includeAllowableActions);
        if (Boolean.TRUE.equals(includeAcl)) {
            object.setAcl(compileAcl(context, getFile(id)));
        }
        return object;
    }

    public ObjectData getObjectByPath(CallContext context, String folderPath, String filter,
            Boolean includeAllowableActions, String renditionFilter, Boolean includeAcl, ObjectInfoHandler objectInfos) {
        if (folderPath == null || !folderPath.startsWith(ROOT_PATH)) {
            throw new CmisInvalidArgumentException("Invalid folder path!");
        }
        return getObject(context, getId(fileOfPath(folderPath)), null, filter, includeAllowableActions,
                renditionFilter, includeAcl, objectInfos);
    }

    public ObjectData getObjectOfLatestVersion(CallContext context, String objectId, String versionSeriesId,
            String filter, Boolean includeAllowableActions, String renditionFilter, Boolean includeAcl,
            ObjectInfoHandler objectInfos) {
        // every document is its only version
        return getObject(context, objectId, versionSeriesId, filter, includeAllowableActions, renditionFilter,
                includeAcl, objectInfos);
    }

    public List<ObjectData> getAllVersions(CallContext context, String objectId, String versionSeriesId,
            String filter, Boolean includeAllowableActions, ObjectInfoHandler objectInfos) {
        return Collections.singletonList(getObject(context, objectId, versionSeriesId, filter,
                includeAllowableActions, null, false, objectInfos));
    }

    public List<RenditionData> getRenditions(CallContext context, String objectId, String renditionFilter) {
        getFile(objectId);
        return Collections.emptyList();
    }

    public AllowableActions getAllowableActions(CallContext context, String objectId) {
        return compileAllowableActions(getFile(objectId));
    }

    public Acl getAcl(CallContext context, String objectId) {
        return compileAcl(context, getFile(objectId));
    }

    // --- content ------------------------------------------------------------------------------

    public ContentStream getContentStream(CallContext context, String objectId, String streamId, BigInteger offset,
            BigInteger length) {
        File file = getFile(objectId);
        if (!file.isFile()) {
            throw new CmisConstraintException("Object has no content!");
        }
        try {
            InputStream stream = new FileInputStream(file);
            long skip = offset == null ? 0 : offset.longValue();
            if (skip > 0 && stream.skip(skip) < skip) {
                stream.close();
                throw new CmisInvalidArgumentException("Offset is past the end of the content!");
            }
            long size = Math.max(0, file.length() - skip);
            if (length != null && length.longValue() < size) {
                size = length.longValue();
                stream = new BoundedInputStream(stream, size);
            }
            return new ContentStreamImpl(file.getName(), BigInteger.valueOf(size), MimeTypes.getMIMEType(file), stream);
        } catch (IOException e) {
            throw new CmisStorageException("Could not read content: " + e.getMessage(), e);
        }
    }

    /**
     * Replaces the document's content; a null content stream empties it.
     */
    public void setContentStream(CallContext context, Holder<String> objectId, Boolean overwriteFlag,
            ContentStream contentStream) {
        File file = getFile(objectId.getValue());
        if (!file.isFile()) {
            throw new CmisConstraintException("Not a document!");
        }
        if (!Boolean.TRUE.equals(overwriteFlag) && file.length() > 0) {
            throw new CmisContentAlreadyExistsException("Content already exists!");
        }
        writeContent(file, contentStream);
    }

    // --- creation, change and deletion ---------------------------------------------------------

    public ObjectData create(CallContext context, Properties properties, String folderId, ContentStream contentStream,
            VersioningState versioningState, ObjectInfoHandler objectInfos) {
        String typeId = getStringProperty(properties, PropertyIds.OBJECT_TYPE_ID);
        String id;
        if (BaseTypeId.CMIS_FOLDER.value().equals(typeId)) {
            id = createFolder(context, properties, folderId);
        } else {
            id = createDocument(context, properties, folderId, contentStream, versioningState);
        }
        return compileObject(context, getFile(id), null, false);
    }

    public String createDocument(CallContext context, Properties properties, String folderId,
            ContentStream contentStream, VersioningState versioningState) {
        checkType(properties, BaseTypeId.CMIS_DOCUMENT);
        File file = newChild(getFolder(folderId), properties);
        try {
            if (!file.createNewFile()) {
                throw new CmisNameConstraintViolationException("Document already exists!");
            }
        } catch (IOException e) {
            throw new CmisStorageException("Could not create document: " + e.getMessage(), e);
        }
        writeContent(file, contentStream);
        return getId(file);
    }

    public String createDocumentFromSource(CallContext context, String sourceId, Properties properties,
            String folderId, VersioningState versioningState) {
        File source = getFile(sourceId);
        if (!source.isFile()) {
            throw new CmisInvalidArgumentException("Source is not a document!");
        }
        String name = getStringProperty(properties, PropertyIds.NAME);
        File target = new File(getFolder(folderId), name == null ? source.getName() : checkName(name));
        if (target.exists()) {
            throw new CmisNameConstraintViolationException("Document already exists!");
        }
        try {
            Files.copy(source.toPath(), target.toPath());
        } catch (IOException e) {
            throw new CmisStorageException("Could not copy document: " + e.getMessage(), e);
        }
        return getId(target);
    }

    public String createFolder(CallContext context, Properties properties, String folderId) {
        checkType(properties, BaseTypeId.CMIS_FOLDER);
        File folder = newChild(getFolder(folderId), properties);
        if (!folder.mkdir()) {
            throw new CmisNameConstraintViolationException("Folder could not be created, or already exists!");
        }
        return getId(folder);
    }

    /**
     * Renames the object when the properties name it anew; the object's id changes with its name.
     */
    public void updateProperties(CallContext context, Holder<String> objectId, Properties properties,
            ObjectInfoHandler objectInfos) {
        File file = getFile(objectId.getValue());
        // Only cmis:name is acted on, and any other property is dropped, because this stub keeps
        // nothing beside the files. The sample keeps further properties of each object in a hidden
        // file next to it and reads them back.
        String name = getStringProperty(properties, PropertyIds.NAME);
        if (name == null || name.equals(file.getName())) {
            return;
        }
        if (file.equals(root)) {
            throw new CmisConstraintException("The root folder cannot be renamed!");
        }
        File renamed = new File(file.getParentFile(), checkName(name));
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new CmisNameConstraintViolationException("Could not rename object to '" + name + "'!");
        }
        objectId.setValue(getId(renamed));
    }

    public void moveObject(CallContext context, Holder<String> objectId, String targetFolderId,
            ObjectInfoHandler objectInfos) {
        File file = getFile(objectId.getValue());
        if (file.equals(root)) {
            throw new CmisConstraintException("The root folder cannot be moved!");
        }
        File target = new File(getFolder(targetFolderId), file.getName());
        if (target.exists() || !file.renameTo(target)) {
            throw new CmisStorageException("Could not move object!");
        }
        objectId.setValue(getId(target));
    }

    public void deleteObject(CallContext context, String objectId, Boolean allVersions) {
        File file = getFile(objectId);
        if (file.equals(root)) {
            throw new CmisConstraintException("The root folder cannot be deleted!");
        }
        if (file.isDirectory() && file.list().length > 0) {
            throw new CmisConstraintException("Folder is not empty!");
        }
        if (!file.delete()) {
            throw new CmisStorageException("Deletion failed!");
        }
    }

    public FailedToDeleteData deleteTree(CallContext context, String folderId, Boolean continueOnFailure) {
        File folder = getFolder(folderId);
        if (folder.equals(root)) {
            throw new CmisConstraintException("The root folder cannot be deleted!");
        }
        List<String> failed = new ArrayList<String>();
        deleteTree(folder, Boolean.TRUE.equals(continueOnFailure), failed);
        FailedToDeleteDataImpl result = new FailedToDeleteDataImpl();
        result.setIds(failed);
        return result;
    }

    // --- versioning: the documents of a folder are not versionable ------------------------------

    public void checkOut(CallContext context, Holder<String> objectId, Holder<Boolean> contentCopied) {
        notVersionable(objectId.getValue());
    }

    public void cancelCheckOut(CallContext context, String objectId) {
        notVersionable(objectId);
    }

    public void checkIn(CallContext context, Holder<String> objectId, Properties properties,
            ContentStream contentStream, String checkinComment, Acl addAces, Acl removeAces) {
        notVersionable(objectId.getValue());
    }

    // --- query ----------------------------------------------------------------------------------

    private static final Pattern QUERY = Pattern.compile(
            "(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(cmis:document|cmis:folder)"
            + "(?:\\s+WHERE\\s+cmis:name\\s*(=|LIKE)\\s*'((?:[^']|'')*)')?\\s*");

    /**
     * Answers "SELECT props FROM cmis:document|cmis:folder [WHERE cmis:name = 'x' | LIKE 'x%']".
     */
    public ObjectList query(CallContext context, String statement, Boolean includeAllowableActions,
            String renditionFilter, BigInteger maxItems, BigInteger skipCount, ObjectInfoHandler objectInfos) {
        Matcher m = QUERY.matcher(statement == null ? "" : statement);
        if (!m.matches()) {
            throw new CmisInvalidArgumentException("Unsupported query: " + statement);
        }
        Set<String> filter = splitFilter(m.group(1).replaceAll("\\s", ""));
        boolean folders = m.group(2).equalsIgnoreCase(BaseTypeId.CMIS_FOLDER.value());
        Pattern name = null;
        if (m.group(4) != null) {
            String value = m.group(4).replace("''", "'");
            if ("=".equals(m.group(3))) {
                name = Pattern.compile(Pattern.quote(value));
            } else {
                StringBuilder regex = new StringBuilder();
                for (char c : value.toCharArray()) {
                    regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
                }
                name = Pattern.compile(regex.toString(), Pattern.DOTALL);
            }
        }
        List<File> hits = new ArrayList<File>();
        collect(root, folders, name, hits);
        int skip = skipCount == null ? 0 : skipCount.intValue();
        int max = maxItems == null ? Integer.MAX_VALUE : maxItems.intValue();
        List<ObjectData> page = new ArrayList<ObjectData>();
        for (int i = skip; i < hits.size() && page.size() < max; i++) {
            page.add(compileObject(context, hits.get(i), filter, includeAllowableActions));
        }
        ObjectListImpl result = new ObjectListImpl();
        result.setObjects(page);
        result.setNumItems(BigInteger.valueOf(hits.size()));
        result.setHasMoreItems(skip + page.size() < hits.size());
        return result;
    }

    /**
     * The repository keeps no session of its own to renew; it checks that its folder is still
     * there.
     */
    public void refreshCookie(CallContext context) {
        if (!root.isDirectory()) {
            throw new CmisObjectNotFoundException("The repository folder " + root + " is gone!");
        }
    }

    // --- helpers --------------------------------------------------------------------------------

    private String getId(File file) {
        // Here the root folder's id is the encoded "/". The sample gives the root the fixed id
        // "@root@", so root ids from the two do not match.
        String path = file.equals(root) ? ROOT_PATH
                : file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    private File getFile(String id) {
        if (id == null) {
            throw new CmisInvalidArgumentException("Id is not valid!");
        }
        String path;
        try {
            path = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new CmisObjectNotFoundException("Object not found!");
        }
        if (!path.startsWith(ROOT_PATH)) {
            throw new CmisObjectNotFoundException("Object not found!");
        }
        return fileOfPath(path);
    }

    /** The file at the repository path; "..", "." and empty segments are refused. */
    private File fileOfPath(String path) {
        File file = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals("..") || segment.equals(".")) {
                throw new CmisObjectNotFoundException("Object not found!");
            }
            file = new File(file, segment);
        }
        if (!file.exists()) {
            throw new CmisObjectNotFoundException("Object not found!");
        }
        return file;
    }

    private File getFolder(String folderId) {
        File folder = getFile(folderId);
        if (!folder.isDirectory()) {
            throw new CmisObjectNotFoundException("Not a folder!");
        }
        return folder;
    }

    private String getPath(File file) {
        return file.equals(root) ? ROOT_PATH
                : file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
    }

    private List<File> listChildren(File folder) {
        File[] files = folder.listFiles();
        List<File> children = new ArrayList<File>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Collections.sort(children);
        return children;
    }

    private List<ObjectInFolderContainer> descendants(CallContext context, File folder, int levels, Set<String> filter,
            Boolean includeAllowableActions, Boolean includePathSegment, boolean foldersOnly) {
        List<ObjectInFolderContainer> result = new ArrayList<ObjectInFolderContainer>();
        for (File child : listChildren(folder)) {
            if (foldersOnly && !child.isDirectory()) {
                continue;
            }
            ObjectInFolderContainerImpl container = new ObjectInFolderContainerImpl();
            container.setObject(inFolder(compileObject(context, child, filter, includeAllowableActions), child,
                    includePathSegment));
            if (child.isDirectory() && levels != 1) {
                container.setChildren(descendants(context, child, levels < 0 ? levels : levels - 1, filter,
                        includeAllowableActions, includePathSegment, foldersOnly));
            }
            result.add(container);
        }
        return result;
    }

    private ObjectInFolderData inFolder(ObjectData object, File file, Boolean includePathSegment) {
        ObjectInFolderDataImpl data = new ObjectInFolderDataImpl(object);
        if (Boolean.TRUE.equals(includePathSegment)) {
            data.setPathSegment(file.getName());
        }
        return data;
    }

    private void collect(File folder, boolean folders, Pattern name, List<File> hits) {
        for (File child : listChildren(folder)) {
            if (child.isDirectory() == folders && (name == null || name.matcher(child.getName()).matches())) {
                hits.add(child);
            }
            if (child.isDirectory()) {
                collect(child, folders, name, hits);
            }
        }
    }

    private void deleteTree(File file, boolean continueOnFailure, List<String> failed) {
        if (file.isDirectory()) {
            for (File child : listChildren(file)) {
                deleteTree(child, continueOnFailure, failed);
                if (!failed.isEmpty() && !continueOnFailure) {
                    return;
                }
            }
        }
        String id = getId(file);
        if (!file.delete()) {
            failed.add(id);
        }
    }

    private void notVersionable(String objectId) {
        File file = getFile(objectId);
        throw new CmisConstraintException("Object '" + file.getName() + "' is not versionable!");
    }

    private File newChild(File folder, Properties properties) {
        String name = getStringProperty(properties, PropertyIds.NAME);
        if (name == null) {
            throw new CmisInvalidArgumentException("Name is not set!");
        }
        return new File(folder, checkName(name));
    }

    private String checkName(String name) {
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.indexOf('/') != -1
                || name.indexOf(File.separatorChar) != -1) {
            throw new CmisNameConstraintViolationException("Name is not valid!");
        }
        return name;
    }

    private void checkType(Properties properties, BaseTypeId baseType) {
        String typeId = getStringProperty(properties, PropertyIds.OBJECT_TYPE_ID);
        if (typeId != null && !typeId.equals(baseType.value())) {
            throw new CmisInvalidArgumentException("Type must be " + baseType.value() + "!");
        }
    }

    private static String getStringProperty(Properties properties, String name) {
        if (properties == null || properties.getProperties() == null) {
            return null;
        }
        PropertyData<?> property = properties.getProperties().get(name);
        Object value = property == null ? null : property.getFirstValue();
        return value == null ? null : value.toString();
    }

    private void writeContent(File file, ContentStream contentStream) {
        try (OutputStream out = new FileOutputStream(file)) {
            if (contentStream != null && contentStream.getStream() != null) {
                try (InputStream in = contentStream.getStream()) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new CmisStorageException("Could not write content: " + e.getMessage(), e);
        }
    }

    private static Set<String> splitFilter(String filter) {
        if (filter == null || filter.trim().isEmpty() || filter.trim().equals("*")) {
            return null;
        }
        Set<String> result = new HashSet<String>();
        for (String s : filter.split(",")) {
            if (s.trim().equals("*")) {
                return null;
            }
            result.add(s.trim());
        }
        return result;
    }

    private ObjectDataImpl compileObject(CallContext context, File file, Set<String> filter,
            Boolean includeAllowableActions) {
        boolean folder = file.isDirectory();
        String id = getId(file);
        GregorianCalendar modified = new GregorianCalendar();
        modified.setTimeInMillis(file.lastModified());

        PropertiesImpl props = new PropertiesImpl();
        String typeId = folder ? BaseTypeId.CMIS_FOLDER.value() : BaseTypeId.CMIS_DOCUMENT.value();
        add(props, filter, new PropertyIdImpl(PropertyIds.OBJECT_ID, id));
        add(props, filter, new PropertyIdImpl(PropertyIds.OBJECT_TYPE_ID, typeId));
        add(props, filter, new PropertyIdImpl(PropertyIds.BASE_TYPE_ID, typeId));
        add(props, filter, new PropertyStringImpl(PropertyIds.NAME, file.equals(root) ? "" : file.getName()));
        add(props, filter, new PropertyStringImpl(PropertyIds.CREATED_BY, SYSTEM_USER));
        add(props, filter, new PropertyStringImpl(PropertyIds.LAST_MODIFIED_BY, SYSTEM_USER));
        add(props, filter, new PropertyDateTimeImpl(PropertyIds.CREATION_DATE, modified));
        add(props, filter, new PropertyDateTimeImpl(PropertyIds.LAST_MODIFICATION_DATE, modified));
        add(props, filter, new PropertyStringImpl(PropertyIds.CHANGE_TOKEN, Long.toString(file.lastModified())));
        if (folder) {
            add(props, filter, new PropertyIdImpl(PropertyIds.PARENT_ID, file.equals(root) ? null : getId(file.getParentFile())));
            add(props, filter, new PropertyStringImpl(PropertyIds.PATH, getPath(file)));
        } else {
            add(props, filter, new PropertyBooleanImpl(PropertyIds.IS_IMMUTABLE, false));
            add(props, filter, new PropertyBooleanImpl(PropertyIds.IS_LATEST_VERSION, true));
            add(props, filter, new PropertyBooleanImpl(PropertyIds.IS_MAJOR_VERSION, true));
            add(props, filter, new PropertyBooleanImpl(PropertyIds.IS_LATEST_MAJOR_VERSION, true));
            add(props, filter, new PropertyStringImpl(PropertyIds.VERSION_LABEL, file.getName()));
            add(props, filter, new PropertyIdImpl(PropertyIds.VERSION_SERIES_ID, id));
            add(props, filter, new PropertyBooleanImpl(PropertyIds.IS_VERSION_SERIES_CHECKED_OUT, false));
            add(props, filter, new PropertyStringImpl(PropertyIds.CHECKIN_COMMENT, ""));
            add(props, filter, new PropertyIntegerImpl(PropertyIds.CONTENT_STREAM_LENGTH, BigInteger.valueOf(file.length())));
            add(props, filter, new PropertyStringImpl(PropertyIds.CONTENT_STREAM_MIME_TYPE, MimeTypes.getMIMEType(file)));
            add(props, filter, new PropertyStringImpl(PropertyIds.CONTENT_STREAM_FILE_NAME, file.getName()));
        }

        ObjectDataImpl object = new ObjectDataImpl();
        object.setProperties(props);
        if (Boolean.TRUE.equals(includeAllowableActions)) {
            object.setAllowableActions(compileAllowableActions(file));
        }
        return object;
    }

    private static void add(PropertiesImpl props, Set<String> filter, AbstractPropertyData<?> property) {
        if (filter == null || filter.contains(property.getId())) {
            property.setQueryName(property.getId());
            props.addProperty(property);
        }
    }

    private AllowableActions compileAllowableActions(File file) {
        boolean isRoot = file.equals(root);
        boolean writable = file.canWrite();
        Set<Action> actions = EnumSet.of(Action.CAN_GET_OBJECT_PARENTS, Action.CAN_GET_PROPERTIES, Action.CAN_GET_ACL);
        if (isRoot) {
            actions.remove(Action.CAN_GET_OBJECT_PARENTS);
        }
        if (writable) {
            actions.add(Action.CAN_UPDATE_PROPERTIES);
            if (!isRoot) {
                actions.add(Action.CAN_MOVE_OBJECT);
                actions.add(Action.CAN_DELETE_OBJECT);
            }
        }
        if (file.isDirectory()) {
            actions.add(Action.CAN_GET_DESCENDANTS);
            actions.add(Action.CAN_GET_CHILDREN);
            actions.add(Action.CAN_GET_FOLDER_TREE);
            if (!isRoot) {
                actions.add(Action.CAN_GET_FOLDER_PARENT);
            }
            if (writable) {
                actions.add(Action.CAN_CREATE_DOCUMENT);
                actions.add(Action.CAN_CREATE_FOLDER);
                if (!isRoot) {
                    actions.add(Action.CAN_DELETE_TREE);
                }
            }
        } else {
            actions.add(Action.CAN_GET_CONTENT_STREAM);
            actions.add(Action.CAN_GET_ALL_VERSIONS);
            if (writable) {
                actions.add(Action.CAN_SET_CONTENT_STREAM);
                actions.add(Action.CAN_DELETE_CONTENT_STREAM);
            }
        }
        AllowableActionsImpl result = new AllowableActionsImpl();
        result.setAllowableActions(actions);
        return result;
    }

    /** The caller may read, and write when the file is writable. */
    private Acl compileAcl(CallContext context, File file) {
        // The ACL names only the caller, with cmis:all or cmis:read depending on whether the file
        // is writable. The sample's ACL lists its configured users with the permissions it grants
        // each of them.
        String user = context == null || context.getUsername() == null ? "anonymous" : context.getUsername();
        List<String> permissions = Collections.singletonList(file.canWrite() ? "cmis:all" : "cmis:read");
        AccessControlEntryImpl ace = new AccessControlEntryImpl(new AccessControlPrincipalDataImpl(user), permissions);
        ace.setDirect(true);
        return new AccessControlListImpl(Collections.<Ace>singletonList(ace));
    }

    // --- type definitions -------------------------------------------------------------------

    private TypeDefinition copy(TypeDefinition type, Boolean includePropertyDefinitions) {
        if (!Boolean.FALSE.equals(includePropertyDefinitions)) {
            return type;
        }
        AbstractTypeDefinition copy = type.getBaseTypeId() == BaseTypeId.CMIS_FOLDER
                ? new FolderTypeDefinitionImpl() : new DocumentTypeDefinitionImpl();
        copy.initialize(type);
        copy.setPropertyDefinitions(new LinkedHashMap<String, PropertyDefinition<?>>());
        return copy;
    }

    private void initType(AbstractTypeDefinition type, BaseTypeId baseType) {
        type.setId(baseType.value());
        type.setLocalName(baseType.value());
        type.setLocalNamespace("fileshare");
        type.setQueryName(baseType.value());
        type.setDisplayName(baseType == BaseTypeId.CMIS_FOLDER ? "Folder" : "Document");
        type.setDescription(type.getDisplayName());
        type.setBaseTypeId(baseType);
        type.setIsCreatable(true);
        type.setIsFileable(true);
        type.setIsQueryable(true);
        type.setIsFulltextIndexed(false);
        type.setIsIncludedInSupertypeQuery(true);
        type.setIsControllableAcl(false);
        type.setIsControllablePolicy(false);
        addProperty(type, new PropertyIdDefinitionImpl(), PropertyIds.OBJECT_ID, PropertyType.ID, Updatability.READONLY, false);
        addProperty(type, new PropertyIdDefinitionImpl(), PropertyIds.OBJECT_TYPE_ID, PropertyType.ID, Updatability.ONCREATE, true);
        addProperty(type, new PropertyIdDefinitionImpl(), PropertyIds.BASE_TYPE_ID, PropertyType.ID, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.NAME, PropertyType.STRING, Updatability.READWRITE, true);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.CREATED_BY, PropertyType.STRING, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.LAST_MODIFIED_BY, PropertyType.STRING, Updatability.READONLY, false);
        addProperty(type, new PropertyDateTimeDefinitionImpl(), PropertyIds.CREATION_DATE, PropertyType.DATETIME, Updatability.READONLY, false);
        addProperty(type, new PropertyDateTimeDefinitionImpl(), PropertyIds.LAST_MODIFICATION_DATE, PropertyType.DATETIME, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.CHANGE_TOKEN, PropertyType.STRING, Updatability.READONLY, false);
    }

    private TypeDefinition createFolderType() {
        FolderTypeDefinitionImpl type = new FolderTypeDefinitionImpl();
        initType(type, BaseTypeId.CMIS_FOLDER);
        addProperty(type, new PropertyIdDefinitionImpl(), PropertyIds.PARENT_ID, PropertyType.ID, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.PATH, PropertyType.STRING, Updatability.READONLY, false);
        return type;
    }

    private TypeDefinition createDocumentType() {
        DocumentTypeDefinitionImpl type = new DocumentTypeDefinitionImpl();
        initType(type, BaseTypeId.CMIS_DOCUMENT);
        type.setIsVersionable(false);
        type.setContentStreamAllowed(ContentStreamAllowed.ALLOWED);
        addProperty(type, new PropertyBooleanDefinitionImpl(), PropertyIds.IS_IMMUTABLE, PropertyType.BOOLEAN, Updatability.READONLY, false);
        addProperty(type, new PropertyBooleanDefinitionImpl(), PropertyIds.IS_LATEST_VERSION, PropertyType.BOOLEAN, Updatability.READONLY, false);
        addProperty(type, new PropertyBooleanDefinitionImpl(), PropertyIds.IS_MAJOR_VERSION, PropertyType.BOOLEAN, Updatability.READONLY, false);
        addProperty(type, new PropertyBooleanDefinitionImpl(), PropertyIds.IS_LATEST_MAJOR_VERSION, PropertyType.BOOLEAN, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.VERSION_LABEL, PropertyType.STRING, Updatability.READONLY, false);
        addProperty(type, new PropertyIdDefinitionImpl(), PropertyIds.VERSION_SERIES_ID, PropertyType.ID, Updatability.READONLY, false);
        addProperty(type, new PropertyBooleanDefinitionImpl(), PropertyIds.IS_VERSION_SERIES_CHECKED_OUT, PropertyType.BOOLEAN, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.CHECKIN_COMMENT, PropertyType.STRING, Updatability.READONLY, false);
        addProperty(type, new PropertyIntegerDefinitionImpl(), PropertyIds.CONTENT_STREAM_LENGTH, PropertyType.INTEGER, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.CONTENT_STREAM_MIME_TYPE, PropertyType.STRING, Updatability.READONLY, false);
        addProperty(type, new PropertyStringDefinitionImpl(), PropertyIds.CONTENT_STREAM_FILE_NAME, PropertyType.STRING, Updatability.READONLY, false);
        return type;
    }

    private static void addProperty(AbstractTypeDefinition type, AbstractPropertyDefinition<?> def, String id,
            PropertyType propertyType, Updatability updatability, boolean required) {
        def.setId(id);
        def.setLocalName(id);
        def.setQueryName(id);
        def.setDisplayName(id);
        def.setDescription(id);
        def.setPropertyType(propertyType);
        def.setCardinality(Cardinality.SINGLE);
        def.setUpdatability(updatability);
        def.setIsInherited(false);
        def.setIsRequired(required);
        def.setIsQueryable(true);
        def.setIsOrderable(true);
        type.addPropertyDefinition(def);
    }
}
