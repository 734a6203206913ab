package com.cymelia.docushare.common;

/**
 * Some strings to reserve as names for default watch action to process metadata
 */
public interface DSReservedNames
{
    /**
     * Property key naming the upload action class to use.
     */
    public static final String defaultUploadActionKey = "docushare.watcher.action";
    /**
     * The key column matched against "folder/.../file" paths when looking up a document's row.
     */
    public static final String METADATAFILE_PATH = "META path";
    public static final String METADATAFILE_ACL = "META acl";
    /**
     * Values expected in the "META acl" column.
     */
    public static final String METADATAFILE_ACL_OWNER = "owner";
    public static final String METADATAFILE_ACL_OWNERWRITE = "ownerwrite";
    public static final String METADATAFILE_ACL_INHERIT = "inherit";
    /**
     * Use this column header in metadata CSV if you want to specify where to put the document in DocuShare
     * <p>
     * Case 1: Using the <code>docgroup</code> value when it is not empty/null
     * <ul>
     * <li>The document is put into the collection hierarchy given by the <code>docgroup</code> value, below the destination collection
     * <li>That means the upload ignores the local directory structure
     * </ul>
     * Case 2: When the docgroup value is not specified, the local directory structure is used
     * <ul>
     * <li>The document is put into the collection(s) mirroring the folder(s) it is in locally
     * </ul>
     * 
     */
    public static final String METADATAFILE_DOCGROUP = "META docgroup";
}
