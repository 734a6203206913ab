/*
 * Extends DSAsynchronousTask with one setter for a destination collection handle and six getters
 * for copy options and the source collection handle. Every value goes in or comes out as a String,
 * and every method may throw DSException.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public interface DSCopyPasteTemplateTask extends DSAsynchronousTask {

    public static final String COPY_ACLs = "copyACLs";
    public static final String SOURCE_COLL_HANDLE = "SourceCollectionHandle";
    public static final String COPY_META_DATA = "copyMetadata";
    public static final String COPY_OBJECTS = "copyObjects";
    public static final String INCLUDE_SRC_COLL_WHEN_COPYING =
            "includeSourceCollectionWhenCopying";
    public static final String MAINTAIN_OWNERSHIP = "maintainOwnership";
    /**
     * This key is spelled "DestCollectionHandle", not the "DestinationCollectionHandle" used in
     * DSAutoCreateFoldersTask, so the two task types do not share this key.
     */
    public static final String DEST_COL_HANDLE = "DestCollectionHandle";

    public void setDSDestCollHandle(String pDSDestColl) throws DSException;

    /**
     * The copy options come back as Strings rather than booleans, so callers must parse them.
     */
    public String getIfCopyACL() throws DSException;

    public String getIfCopyMetadata() throws DSException;

    public String getIfMaintainOwnership() throws DSException;

    public String getIfIncludeSrcCollWhenCopying() throws DSException;

    public String getObjectsToCopy() throws DSException;

    public String getDSSourceCollectionHandle() throws DSException;

}
