/*
 * Identifies a property by a DSPropertyName plus a DSPropertyType and converts it to and from a
 * decorated text form: prefix, name, '$', then a type token. The prefix "ds:" or "f:" selects the
 * DocuShare or Falcon repository model. create(String) parses that form, getDecoratedName builds
 * it, and getQueriedProperty turns it into the QueriedProperty that DSObject uses as its map key.
 * Equality and hashing use only the name, so two IDs that differ only in type are equal.
 */
package com.cymelia.docushare.opencmis.fileshare;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DocuShare property ID. This simple class pairs a property name and a return type. It is also used as a constant
 * class.
 */
public class DSPropertyID {

    /** slf4j Logger. */
    private static final Logger log = LoggerFactory.getLogger(DSPropertyID.class);

    /**
     * Each constant is built at class initialization through create(name, type), which always
     * returns a new instance.
     */
    public static final DSPropertyID CHILDREN = DSPropertyID.create(DSPropertyName.CHILDREN, DSPropertyType
            .HANDLE_LIST);
    public static final DSPropertyID CMIS_LICENSE = DSPropertyID.create(DSPropertyName.CMIS_LICENSE, DSPropertyType
            .LICENSE);
    public static final DSPropertyID CONTENT_SNIPPET = DSPropertyID.create(DSPropertyName.CONTENT_SNIPPET,
            DSPropertyType.STRING);
    public static final DSPropertyID COPIED_FROM = DSPropertyID.create(DSPropertyName.COPIED_FROM,
            DSPropertyType.STRING);
    public static final DSPropertyID CREATION_DATE = DSPropertyID.create(DSPropertyName.CREATION_DATE,
            DSPropertyType.DATE);
    public static final DSPropertyID DISPLAY_NAME = DSPropertyID.create(DSPropertyName.DISPLAY_NAME,
            DSPropertyType.STRING);
    public static final DSPropertyID DOCUMENT = DSPropertyID.create(DSPropertyName.DOCUMENT, DSPropertyType.STRING);
    public static final DSPropertyID DOCUMENT_TREE = DSPropertyID.create(DSPropertyName.DOCUMENT_TREE,
            DSPropertyType.DOCUMENT_TREE);
    public static final DSPropertyID DRAFT_VERSION = DSPropertyID.create(DSPropertyName.DRAFT_VERSION,
            DSPropertyType.HANDLE_LIST);
    public static final DSPropertyID EXPIRATION_DATE = DSPropertyID.create(DSPropertyName.EXPIRATION_DATE,
            DSPropertyType.DATE);
    public static final DSPropertyID GET_CONTENT_LENGTH = DSPropertyID.create(DSPropertyName.GET_CONTENT_LENGTH,
            DSPropertyType.LONG);
    public static final DSPropertyID GET_CONTENT_TYPE = DSPropertyID.create(DSPropertyName.GET_CONTENT_TYPE,
            DSPropertyType.STRING);
    public static final DSPropertyID GET_LAST_MODIFIED = DSPropertyID.create(DSPropertyName.GET_LAST_MODIFIED,
            DSPropertyType.DATE);
    public static final DSPropertyID LAST_SYNCHRONIZED = DSPropertyID.create(DSPropertyName.LAST_SYNCHRONIZED,
            DSPropertyType.DATE);
    public static final DSPropertyID MODIFIED_BY = DSPropertyID.create(DSPropertyName.MODIFIED_BY,
            DSPropertyType.HANDLE_REFERENCE);
    public static final DSPropertyID OWNER = DSPropertyID.create(DSPropertyName.OWNER,
            DSPropertyType.HANDLE_REFERENCE);
    public static final DSPropertyID PARENTS = DSPropertyID.create(DSPropertyName.PARENTS,
            DSPropertyType.HANDLE_LIST);
    /**
     * DSPathsPropertyValue uses this same PATHS_TO_ROOT property type for its values.
     */
    public static final DSPropertyID PATHS_TO_ROOT = DSPropertyID.create(DSPropertyName.PATHS_TO_ROOT,
            DSPropertyType.PATHS_TO_ROOT);
    public static final DSPropertyID REVISION_COMMENTS = DSPropertyID.create(DSPropertyName.REVISION_COMMENTS,
            DSPropertyType.STRING);
    public static final DSPropertyID SCHEMATA = DSPropertyID.create(DSPropertyName.SCHEMATA,
            DSPropertyType.SCHEMATA);
    public static final DSPropertyID USER_LEVEL = DSPropertyID.create(DSPropertyName.USER_LEVEL,
            DSPropertyType.MENU);
    public static final DSPropertyID VERSION = DSPropertyID.create(DSPropertyName.VERSION,
            DSPropertyType.HANDLE_LIST);
    public static final DSPropertyID VERSION_NUMBER = DSPropertyID.create(DSPropertyName.VERSION_NUMBER,
            DSPropertyType.STRING);
    public static final DSPropertyID VERSIONS = DSPropertyID.create(DSPropertyName.VERSIONS,
            DSPropertyType.VERSIONS);

    /*
     * Falcon property IDs
     */
    public static final DSPropertyID F_CREATE_DATE = DSPropertyID.create(DSPropertyName.F_CREATE_DATE,
            DSPropertyType.DATE);

    public static final DSPropertyID F_FILENAME = DSPropertyID.create(DSPropertyName.F_FILENAME, DSPropertyType.STRING);

    public static final DSPropertyID F_MIMETYPE = DSPropertyID.create(DSPropertyName.F_MIMETYPE, DSPropertyType.STRING);

    public static final DSPropertyID F_MODIFIED_DATE = DSPropertyID.create(DSPropertyName.F_MODIFIED_DATE,
            DSPropertyType.DATE);

    public static final DSPropertyID F_OWNER = DSPropertyID
            .create(DSPropertyName.F_OWNER, DSPropertyType.F_REFERENCE);

    public static final DSPropertyID F_PARENT = DSPropertyID.create(DSPropertyName.F_PARENT, DSPropertyType.F_REFERENCE);

    public static final DSPropertyID F_REVISION_COMMENTS = DSPropertyID.create(DSPropertyName.F_REVISION_COMMENTS,
            DSPropertyType.STRING);

    public static final DSPropertyID F_SIZE_IN_BYTES = DSPropertyID.create(DSPropertyName.F_SIZE_IN_BYTES,
            DSPropertyType.LONG);

    public static final DSPropertyID F_TITLE = DSPropertyID.create(DSPropertyName.F_TITLE, DSPropertyType.STRING);

    public static final DSPropertyID F_VERSION_NUMBER = DSPropertyID.create(DSPropertyName.F_VERSION_NUMBER,
            DSPropertyType.STRING);

    /**
     * Each prefix ends with PREFIX_SEPARATOR, so the first ':' in a decorated name always closes
     * the prefix; the type token follows the last TYPE_SEPARATOR.
     */
    private static final char PREFIX_SEPARATOR = ':';
    public static final String DS_PREFIX = "ds:";
    public static final String FALCON_PREFIX = "f:";
    private static final char TYPE_SEPARATOR = '$';

    /**
     * Set once in the constructor, with no setters, so an ID never changes after creation.
     */
    private DSPropertyName _propName;
    private DSPropertyType _propType;

    /**
     * Private constructor; instances are made through the create methods.
     * 
     * @param propName the property name
     * @param propType the property type
     */
    private DSPropertyID(DSPropertyName propName, DSPropertyType propType) {
        this._propName = propName;
        this._propType = propType;
    }

    /**
     * Create a DSPropertyID from a property name and type.
     * 
     * @param propName the property name
     * @param propType the property type
     * @return the property ID
     */
    public static DSPropertyID create(DSPropertyName propName, DSPropertyType propType) {
        return new DSPropertyID(propName, propType);
    }

    /**
     * Returns null when the text starts with neither prefix or has no '$'. Example: "ds:abc$x"
     * gives model DOCUSHARE, name "abc" and type token "x".
     */
    public static DSPropertyID create(String decoratedName) {
        RepositoryModel repositoryModel;
        if (decoratedName.startsWith(DS_PREFIX)) {
            repositoryModel = RepositoryModel.DOCUSHARE;
        } else if (decoratedName.startsWith(FALCON_PREFIX)) {
            repositoryModel = RepositoryModel.FALCON;
        } else {
            return null;
        }

        // The last '$' is used, so a name containing '$' keeps it: "f:a$b$x" yields name "a$b" and
        // token "x".
        int typeSeparator = decoratedName.lastIndexOf(TYPE_SEPARATOR);
        if (typeSeparator == -1) {
            return null;
        }

        // The name starts one past the first ':', which is index 3 for "ds:" and index 2 for "f:".
        // An input like "ds:$x" yields an empty name.
        DSPropertyName propName = DSPropertyName.create(decoratedName.substring(decoratedName.indexOf(
                PREFIX_SEPARATOR) + 1, typeSeparator),
                repositoryModel);
        // Whatever DSPropertyType.type returns for the token is stored as is.
        DSPropertyType propType = DSPropertyType.type(decoratedName.substring(typeSeparator + 1));
        return new DSPropertyID(propName, propType);
    }

    /**
     * Can return null, since it passes the query name for the given model to create(String);
     * DSObject checks for that.
     */
    public static DSPropertyID create(QueriedProperty propName, RepositoryModel repositoryModel) throws DSException {
        return create(propName.getQueryName(repositoryModel));
    }

    /**
     * Compares names only; the type is ignored.
     */
    @Override
    public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }

        if (compare instanceof DSPropertyID) {
            return this._propName.equals(((DSPropertyID) compare)._propName);
        }

        return false;
    }

    /**
     * Stays consistent with equals by hashing the name alone, so hash keys built from IDs collapse
     * IDs that differ only in type.
     */
    @Override
    public int hashCode() {
        return _propName.hashCode();
    }

    public DSPropertyName getPropertyName() {
        return this._propName;
    }

    /**
     * Rebuilds the decorated name and parses it, so it throws DSException whenever
     * getDecoratedName does.
     */
    public QueriedProperty getQueriedProperty() throws DSException {
        return QueriedProperty.create(getDecoratedName());
    }

    public DSPropertyType getType() {
        return this._propType;
    }

    /**
     * Return the decorated name.
     * 
     * @return name
     * @throws DSException
     */
    public String getDecoratedName() throws DSException {
        String prefix;
        RepositoryModel repositoryModel = this._propName.getRepositoryModel();
        // Only the FALCON and DOCUSHARE models have a prefix; any other model, including null,
        // raises DSException.
        if (repositoryModel == RepositoryModel.FALCON) {
            prefix = FALCON_PREFIX;
        } else {
            if (repositoryModel == RepositoryModel.DOCUSHARE) {
                prefix = DS_PREFIX;
            } else {
                throw new DSException("Unknown repository model");
            }
        }

        // Inverse of create(String): a DocuShare name that prints as abc, with type token x,
        // becomes "ds:abc$x".
        return String.format("%s%s%c%s", prefix, this._propName.toString(), TYPE_SEPARATOR, DSPropertyType
        .token(this._propType));
    }

}
