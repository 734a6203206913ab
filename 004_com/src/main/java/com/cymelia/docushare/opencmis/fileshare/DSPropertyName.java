/*
 * Wraps a repository property name string together with an optional mixin class name and the
 * RepositoryModel it belongs to, and predefines one shared instance for each name used elsewhere.
 * Instances come only from the two create factories, which reject null names and names containing
 * ':'. Equality and hashing rest on the name alone. The mixin and model travel with an instance
 * but never affect comparison, and a bare String with the same text also compares equal.
 */
package com.cymelia.docushare.opencmis.fileshare;

/**
 * DSPropertyName represents a docushare property name.  It is an abstraction
 * of a string.
 */
public final class DSPropertyName
{

    /**
     * Names in this group use the create overload without a mixin, so getMixin returns null for
     * them and getRepositoryModel returns DOCUSHARE.
     */
    public
    static final DSPropertyName ABSTRACT = create("abstract", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName ADD_AS_DRAFT = create("add_as_draft", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName CHILDREN = create("children", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName CMIS_LICENSE = create("cmislicense", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName CONTENT_SNIPPET = create("contentSnippet", RepositoryModel.DOCUSHARE);

    public
    static final DSPropertyName COPIED_FROM = create("copiedFrom", RepositoryModel.DOCUSHARE);

    public static final DSPropertyName CREATION_DATE = create("creationdate", RepositoryModel.DOCUSHARE);
    public static final DSPropertyName DISPLAY_NAME = create("displayname", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName DOCUMENT = create("document", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName DOCUMENT_TREE = create("document_tree", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName DRAFT_VERSION = create("draftVersion", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName EXPIRATION_DATE = create("expiration_date", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName GET_CONTENT_LENGTH = create("getcontentlength", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName GET_CONTENT_TYPE = create("getcontenttype", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName GET_LAST_MODIFIED = create("getlastmodified", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName LAST_SYNCHRONIZED = create("lastSynchronized", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName MODIFIED_BY = create("modified_by", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName OWNER = create("entityowner", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName PARENTS = create("parents", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName PATHS_TO_ROOT = create("paths_to_root", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName PREFERRED_VERSION_ID = create("preferred_version_id", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName READY_FOR_DECLARE = create("readyForDeclare", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName REVISION_COMMENTS = create("revision_comments", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName SCHEMATA = create("schemata", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName USER_LEVEL = create("userLevel", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName VERSION = create("version", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName VERSION_NUMBER = create("version_number", RepositoryModel.DOCUSHARE);
    public
    static final DSPropertyName VERSIONS = create("versions", RepositoryModel.DOCUSHARE);

    //
    // FALCON OBJECT PROPERTY NAMES
    //
	public
    static final DSPropertyName F_CREATE_DATE = create("create_date", "com.cymelia.dsbu.avalon.elf.BaseProps", RepositoryModel.FALCON);
    /**
     * Falcon names carry, as a plain string, the qualified name of the mixin that declares them,
     * and their model is FALCON.
     */
    public
    static final DSPropertyName F_FILENAME = create("filename","com.cymelia.dsbu.avalon.falcon.ContentBearing", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_MIMETYPE = create("mimetype","com.cymelia.dsbu.avalon.falcon.ContentBearing", RepositoryModel.FALCON);
    /**
     * This reuses the text "modified_by" of MODIFIED_BY; since equals and hashCode look only at
     * the name, F_MODIFIED_BY and MODIFIED_BY compare equal and act as the same key in a
     * hash-based map.
     */
    public
    static final DSPropertyName F_MODIFIED_BY = create("modified_by", "com.cymelia.dsbu.avalon.elf.BaseProps", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_MODIFIED_DATE = create("modified_date", "com.cymelia.dsbu.avalon.elf.BaseProps", RepositoryModel.FALCON);
	public
	static final DSPropertyName F_OWNER = create("owner","com.cymelia.dsbu.avalon.elf.AccessControlled", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_PARENT = create("parent", "com.cymelia.dsbu.avalon.falcon.Folderable", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_PREFERRED_VERSION = create("preferredVersion", "com.cymelia.dsbu.avalon.falcon.VersionSeries", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_REVISION_COMMENTS = create("revisionComments", "com.cymelia.dsbu.avalon.falcon.Versionable", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_SIZE_IN_BYTES = create("sizeInBytes","com.cymelia.dsbu.avalon.falcon.ContentBearing", RepositoryModel.FALCON);
	public
	static final DSPropertyName F_TITLE = create("title", "com.cymelia.dsbu.avalon.elf.Displayable", RepositoryModel.FALCON);
    public
    static final DSPropertyName F_VERSION_NUMBER = create("versionNumber", "com.cymelia.dsbu.avalon.falcon.Versionable", RepositoryModel.FALCON);


    /**
     * The raw property name; it alone decides equality, hashing and the toString output.
     */
    private String _name;

    /**
     * Qualified mixin name for FALCON properties; null when built through the two-argument create.
     */
    private String _mixin;

    /**
     * Repository model the name belongs to; equals and hashCode ignore it.
     */
    private RepositoryModel _repositoryModel;

    /**
     * private constructor to prevent direct instantiation, without the proper
     * factory and initial property value validation.
     *
     * @param name
     */
    private DSPropertyName(String name, String aMixin,
    				RepositoryModel aRepositoryModel)
    {
        // No validation happens here; the create factories check the name first, and aMixin and
        // aRepositoryModel are stored as given, including null.
        _name = name;
        _mixin = aMixin;
        _repositoryModel = aRepositoryModel;
    }

    /**
     * creates a DSPropertyName.
     *
     * @param name
     *            a property name; names containing ':' are rejected.
     *
     * @return the new property name, or null if name is not valid.
     */
    public static DSPropertyName create(String name,RepositoryModel aRepositoryModel)
    {
        // Starts as null so an invalid name falls through to return null rather than throwing; for
        // example create("dc:title", model) returns null because indexOf(':') is 2, not -1.
        DSPropertyName rc = null;
        if ((null != name) && (-1 == name.indexOf(':'))) // no abbreviations
        {
            // This overload always stores a null mixin.
            rc = new DSPropertyName(name, null, aRepositoryModel);
        }
        return rc;
    }

    /**
     * creates a DSPropertyName.
     *
     * @param name
     *            a property name; names containing ':' are rejected.
     *
     * @return the new property name, or null if name is not valid.
     */
    public static DSPropertyName create(String name, String aMixin, RepositoryModel aRepositoryModel)
    {
        // Same name checks as the two-argument overload; only the stored mixin differs, and a null
        // aMixin is accepted.
        DSPropertyName rc = null;
        if ((null != name) && (-1 == name.indexOf(':'))) // no abbreviations
        {
            rc = new DSPropertyName(name, aMixin, aRepositoryModel);
        }
        return rc;
    }

    @Override
    public boolean equals(Object compare)
    {
        // check for reference equality.
        if (this == compare)
        {
            return true;
        }

        // Only the names are compared; mixin and repository model are ignored. A null compare
        // fails both instanceof tests and yields false.
        if (compare instanceof DSPropertyName)
        {
            return _name.equals(((DSPropertyName) compare)._name);
        }
        else if (compare instanceof String)
        {
            // A String is matched against the name text, so ABSTRACT.equals("abstract") is true;
            // the match is case-sensitive, so "Abstract" does not match.
            return _name.equals((String) compare);
        }
        return false;
    }
    
	public String getMixin()
	{
		return _mixin;
	}

    public RepositoryModel getRepositoryModel()
    {
        return _repositoryModel;
    }

    @Override
    public int hashCode()
    {
        // Hashes the name alone, matching equals for DSPropertyName arguments so equal names land
        // in the same hash bucket.
        return (_name.hashCode());
    }

    @Override
	public String toString()
	{
        // Returns the bare name without mixin or model, e.g. "getcontentlength" for
        // GET_CONTENT_LENGTH.
        return _name;
	}
}
