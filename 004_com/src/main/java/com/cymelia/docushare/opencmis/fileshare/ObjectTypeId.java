package com.cymelia.docushare.opencmis.fileshare;

import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;

/**
 * The CMIS object type id of a DocuShare class: the base classes Document and Collection are the
 * CMIS base types cmis:document and cmis:folder, any other class keeps its DocuShare class name.
 */
public final class ObjectTypeId {
    public static final ObjectTypeId DOCUMENT_TYPEID = new ObjectTypeId(DSDocument.classname);
    public static final ObjectTypeId COLLECTION_TYPEID = new ObjectTypeId(DSCollection.classname);
    public static final ObjectTypeId WORKSPACE_TYPEID = new ObjectTypeId(DSWorkspace.classname);
    public static final ObjectTypeId URL_TYPEID = new ObjectTypeId(DSURL.classname);

    private final DSClassName _className;

    private ObjectTypeId(DSClassName className) {
        _className = className;
    }

    /**
     * @return the type id of the class, or null for no class
     */
    public static ObjectTypeId create(DSClassName className) {
        // Always a new instance, even for Document. Equality goes by class name, so the result
        // still equals DOCUMENT_TYPEID.
        return className == null ? null : new ObjectTypeId(className);
    }

    public DSClassName getDSClassName() {
        return _className;
    }

    @Override
    public boolean equals(Object compare) {
        if (this == compare) return true;
        return compare instanceof ObjectTypeId && _className.equals(((ObjectTypeId) compare)._className);
    }

    @Override
    public int hashCode() {
        return _className.hashCode();
    }

    @Override
    public String toString() {
        // Only Document and Collection become CMIS base types. Workspace, URL and every other
        // class are written under their DocuShare class name.
        if (_className.equals(DSDocument.classname)) {
            return BaseTypeId.CMIS_DOCUMENT.value();
        }
        if (_className.equals(DSCollection.classname)) {
            return BaseTypeId.CMIS_FOLDER.value();
        }
        return _className.toString();
    }
}
