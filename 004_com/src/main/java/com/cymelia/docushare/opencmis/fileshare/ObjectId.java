package com.cymelia.docushare.opencmis.fileshare;

/**
 * The CMIS object id of a DocuShare object: the handle of the object (for a document, its version
 * series), optionally the handle of one of its versions and the handle of the parent it was reached
 * through. As a string: [parent "!"] handle ["~" version], e.g. "Collection-12!Document-34~Version-56".
 * Handles hold a '-' and none of '!', '~' or '/', so the string is one path segment and reads back.
 * <p/>
 * The root folder is either the DocuShare root, a workspace with no handle of its own
 * ({@link #DS_ROOT}), or the root folder of a Falcon server ({@link #createRoot(DSHandle)}), whose
 * string is "root!" followed by the folder's handle.
 */
public final class ObjectId {
    private static final char PARENT_SEPARATOR = '!';
    private static final char VERSION_SEPARATOR = '~';
    private static final String ROOT_PREFIX = "root" + PARENT_SEPARATOR;

    /** The root of a DocuShare server, which the lineage calls "Workspace-@root@". */
    public static final ObjectId DS_ROOT = new ObjectId(DSHandle.create("Workspace-@root@", null), null, null, true);

    private final DSHandle _handle;
    private final DSHandle _versionHandle;
    private final DSHandle _parent;
    private final boolean _root;

    private ObjectId(DSHandle handle, DSHandle versionHandle, DSHandle parent, boolean root) {
        _handle = handle;
        _versionHandle = versionHandle;
        _parent = parent;
        _root = root;
    }

    public static ObjectId create(DSHandle handle) {
        return create(handle, null, null);
    }

    public static ObjectId create(DSHandle handle, DSHandle versionHandle) {
        return create(handle, versionHandle, null);
    }

    /**
     * @return the id, or null when there is no handle
     */
    public static ObjectId create(DSHandle handle, DSHandle versionHandle, DSHandle parent) {
        if (handle == null) return null;
        // The root workspace handle always maps to the one shared DS_ROOT, so any version or
        // parent is dropped and getObjectId's identity test holds.
        if (handle.equals(DS_ROOT._handle)) return DS_ROOT;
        return new ObjectId(handle, versionHandle, parent, false);
    }

    /**
     * Reads an id back from its string.
     *
     * @return the id, or null when the string holds no handle
     */
    public static ObjectId create(String objectId) {
        if (objectId == null || objectId.length() == 0) return null;
        // Checked first; otherwise "root!X" would be read as the handle X with a parent named
        // "root".
        if (objectId.startsWith(ROOT_PREFIX)) {
            return createRoot(DSHandle.create(objectId.substring(ROOT_PREFIX.length()), null));
        }
        DSHandle parent = null;
        // The parent is cut off at the first '!' before the version is searched, so '~' is looked
        // for in the handle part only.
        int parentEnd = objectId.indexOf(PARENT_SEPARATOR);
        if (parentEnd != -1) {
            parent = DSHandle.create(objectId.substring(0, parentEnd), null);
            objectId = objectId.substring(parentEnd + 1);
        }
        DSHandle versionHandle = null;
        int versionStart = objectId.indexOf(VERSION_SEPARATOR);
        if (versionStart != -1) {
            // "Collection-12!Document-34~Version-56" gives parent Collection-12, version
            // Version-56 and handle Document-34.
            versionHandle = DSHandle.create(objectId.substring(versionStart + 1), null);
            objectId = objectId.substring(0, versionStart);
        }
        // Goes through create() so that the root workspace string comes back as DS_ROOT, and a
        // handle that cannot be made gives null.
        return create(DSHandle.create(objectId, null), versionHandle, parent);
    }

    /**
     * @return the id of a Falcon server's root folder, or null when there is no handle
     */
    public static ObjectId createRoot(DSHandle rootHandle) {
        if (rootHandle == null) return null;
        return new ObjectId(rootHandle, null, null, true);
    }

    public DSHandle getHandle() {
        return _handle;
    }

    public DSHandle getVersionHandle() {
        return _versionHandle;
    }

    public DSHandle getParent() {
        return _parent;
    }

    public DSClassName getClassName() {
        return _handle.getClassName();
    }

    public boolean isRoot() {
        return _root;
    }

    /** True when the id names one version of a document. */
    public boolean isVersionObject() {
        return _versionHandle != null;
    }

    /** The id without the parent it was reached through. */
    public String getParentlessId() {
        // A root has no parent form, so its parentless id is its full id.
        if (_root) return getObjectId();
        return _versionHandle == null ? _handle.toString() : _handle.toString() + VERSION_SEPARATOR + _versionHandle.toString();
    }

    public String getObjectId() {
        // DS_ROOT is written as its bare handle, without "root!", so it reads back through the
        // ordinary path to DS_ROOT.
        if (this == DS_ROOT) return _handle.toString();
        if (_root) return ROOT_PREFIX + _handle.toString();
        return _parent == null ? getParentlessId() : _parent.toString() + PARENT_SEPARATOR + getParentlessId();
    }

    @Override
    public boolean equals(Object compare) {
        if (this == compare) return true;
        // Ids compare by their strings, parent included, so one object reached through two folders
        // gives two unequal ids.
        return compare instanceof ObjectId && getObjectId().equals(((ObjectId) compare).getObjectId());
    }

    @Override
    public int hashCode() {
        return getObjectId().hashCode();
    }

    @Override
    public String toString() {
        return getObjectId();
    }
}
