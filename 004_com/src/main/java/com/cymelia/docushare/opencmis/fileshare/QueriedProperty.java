/*
 * Represents one property that a query asks for. Each instance holds a canonical id, which is the
 * CMIS name when one maps, plus one query name for each RepositoryModel. The factories resolve
 * names through CMISPropertyNameMap. A CMIS name is looked up under both models and falls back to
 * itself. A prefixed DS id is mapped back to a CMIS name for the id and fills only its own model's
 * query name. Equality, hashing and toString use only the id, so a CMIS name and a DS id mapped to
 * it compare equal.
 */
package com.cymelia.docushare.opencmis.fileshare;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QueriedProperty
{
    private static final Logger log = LoggerFactory.getLogger(QueriedProperty.class);

    /**
     * These shared instances are built when the class loads. create(CMISPropertyName) logs a
     * DSException and still returns an instance, so a constant exists even when a query name was
     * left null.
     */
    public static final QueriedProperty ALLOWED_CHILD_OBJECT_TYPE_IDS =
        create(CMISPropertyName.ALLOWED_CHILD_OBJECT_TYPE_IDS);
    public static final QueriedProperty BASE_TYPE_ID =
        create(CMISPropertyName.BASE_TYPE_ID);
    public static final QueriedProperty CHANGE_TOKEN =
        create(CMISPropertyName.CHANGE_TOKEN);
    public static final QueriedProperty CHECKIN_COMMENT =
        create(CMISPropertyName.CHECKIN_COMMENT);
    public static final QueriedProperty CONTENT_STREAM_FILE_NAME =
        create(CMISPropertyName.CONTENT_STREAM_FILE_NAME);
    public static final QueriedProperty CONTENT_STREAM_ID =
        create(CMISPropertyName.CONTENT_STREAM_ID);
    public static final QueriedProperty CONTENT_STREAM_LENGTH =
        create(CMISPropertyName.CONTENT_STREAM_LENGTH);
    public static final QueriedProperty CONTENT_STREAM_MIME_TYPE =
        create(CMISPropertyName.CONTENT_STREAM_MIME_TYPE);
    public static final QueriedProperty CREATED_BY =
        create(CMISPropertyName.CREATED_BY);
    public static final QueriedProperty CREATION_DATE =
        create(CMISPropertyName.CREATION_DATE);
    public static final QueriedProperty IS_IMMUTABLE =
        create(CMISPropertyName.IS_IMMUTABLE);
    public static final QueriedProperty IS_LATEST_VERSION =
        create(CMISPropertyName.IS_LATEST_VERSION);
    public static final QueriedProperty IS_MAJOR_VERSION =
        create(CMISPropertyName.IS_MAJOR_VERSION);
    public static final QueriedProperty IS_LATEST_MAJOR_VERSION =
        create(CMISPropertyName.IS_LATEST_MAJOR_VERSION);
    public static final QueriedProperty IS_VERSION_SERIES_CHECKED_OUT =
        create(CMISPropertyName.IS_VERSION_SERIES_CHECKED_OUT);
    public static final QueriedProperty LAST_MODIFICATION_DATE =
        create(CMISPropertyName.LAST_MODIFICATION_DATE);
    public static final QueriedProperty LAST_MODIFIED_BY =
        create(CMISPropertyName.LAST_MODIFIED_BY);
    public static final QueriedProperty NAME =
        create(CMISPropertyName.NAME);
    public static final QueriedProperty OBJECT_ID =
        create(CMISPropertyName.OBJECT_ID);
    public static final QueriedProperty OBJECT_TYPE_ID =
        create(CMISPropertyName.OBJECT_TYPE_ID);
    public static final QueriedProperty PARENT_ID =
        create(CMISPropertyName.PARENT_ID);
    public static final QueriedProperty PATH =
        create(CMISPropertyName.PATH);
    /**
     * This constant goes through createDS and the string factory, so it is null if that factory
     * returns null or throws.
     */
    public static final QueriedProperty PATHS_TO_ROOT =
        createDS(DSPropertyID.PATHS_TO_ROOT);
    public static final QueriedProperty VERSION_LABEL =
        create(CMISPropertyName.VERSION_LABEL);
    public static final QueriedProperty VERSION_SERIES_CHECKED_OUT_BY =
        create(CMISPropertyName.VERSION_SERIES_CHECKED_OUT_BY);
    public static final QueriedProperty VERSION_SERIES_CHECKED_OUT_ID =
        create(CMISPropertyName.VERSION_SERIES_CHECKED_OUT_ID);
    public static final QueriedProperty VERSION_SERIES_ID =
        create(CMISPropertyName.VERSION_SERIES_ID);

    /**
     * Holds the CMIS name when one maps, otherwise the DS name as given. It is the only field used
     * by equals, hashCode and toString.
     */
    private String _id;
    private boolean _isCMISProp;
    /**
     * Query name for RepositoryModel.DOCUSHARE. It is null when a DS id from the other model
     * created the instance, or when a lookup threw in create(CMISPropertyName).
     */
    private String _queryName;
    /**
     * Query name for RepositoryModel.FALCON, with the same null cases as _queryName.
     */
    private String _queryName_F;

    private QueriedProperty(String id, String queryName, String queryName_F)
    {
        _id = id;
        _queryName = queryName;
        _queryName_F = queryName_F;

        // This is true only when the id parses as a CMISPropertyName. A DS id with no CMIS mapping
        // keeps its DS name as id, so it yields false here.
        _isCMISProp = (CMISPropertyName.create(_id) != null) ? true : false;
    }

    /**
     * Returns null for a null name, a name without ':', or a prefixed name that parses as neither
     * a CMISPropertyName nor a DSPropertyID. A DSException from the map lookups or from an unknown
     * model propagates to the caller.
     */
    public static QueriedProperty create(String propName)  throws DSException
    {
        QueriedProperty queriedProp = null;

        // Only prefixed property names are considered.
        if (propName != null && propName.indexOf(':') != -1)
        {
            // Is the property a CMIS property?
            CMISPropertyName cmisPropName = CMISPropertyName.create(propName);

            String id = null;
            String queryName = null;
            String queryName_F = null;

           // Got a CMIS property name?
            if (cmisPropName != null)
            {
                // propName is a valid CMISPropertyName, but it may not be a
                // valid QueryName. Find out what the corresponding DSPropertyID
                // is for this repository and use that instead if there is one.
                id = propName;

                DSPropertyID dsPropID =
                    CMISPropertyNameMap.INSTANCE.getDSPropertyID(
                        cmisPropName, RepositoryModel.DOCUSHARE);
                // If the map has a DS id for this model, its decorated name is queried. Otherwise
                // the CMIS name is used as given.
                queryName = (dsPropID == null) ? propName : dsPropID.getDecoratedName();

                dsPropID =
                    CMISPropertyNameMap.INSTANCE.getDSPropertyID(
                        cmisPropName, RepositoryModel.FALCON);
                // This repeats the lookup for RepositoryModel.FALCON, so the two query names can
                // differ for the same CMIS name.
                queryName_F = (dsPropID == null) ? propName : dsPropID.getDecoratedName();
            }
            else
            {
                DSPropertyID dsPropID = DSPropertyID.create(propName);

                // Is the property a DSProperty that we can map?
                if (dsPropID != null)
                {
                    DSPropertyName dsPropName = dsPropID.getPropertyName();
                    RepositoryModel model = dsPropName.getRepositoryModel();

                    cmisPropName =
                        CMISPropertyNameMap.INSTANCE.getCMISPropName(
                            dsPropName, model);
                    // A DS id that maps to a CMIS name takes that name as its id, which makes it
                    // equal to the CMIS-built instance.
                    id = (cmisPropName == null) ? propName : cmisPropName.toString();
                    // Only the query name for the id's own model is set. The other one stays null,
                    // and getQueryName returns null for that model.
                    if (model == RepositoryModel.FALCON)
                    {
                        queryName_F = propName;
                    }
                    else if (model == RepositoryModel.DOCUSHARE)
                    {
                        queryName = propName;
                    }
                    else
                    {
                        throw new DSException("Unknown repository model");
                    }
                }
            }

            // id stays null only when neither parse succeeded, which leads to the null return.
            if (id != null)
            {
                queriedProp = new QueriedProperty(id, queryName, queryName_F);
            }
        }

        return queriedProp;
    }

    /**
     * Calling toString on a null argument throws NullPointerException. A DSException during either
     * lookup is logged, and the instance keeps whichever query names were set before the failure.
     */
    public static QueriedProperty create(CMISPropertyName cmisPropName)
    {
        String id = cmisPropName.toString();
        String queryName = null;
        String queryName_F = null;

        try {
            DSPropertyID dsPropID =
                CMISPropertyNameMap.INSTANCE.getDSPropertyID(
                    cmisPropName, RepositoryModel.DOCUSHARE);
            queryName = (dsPropID == null) ? id : dsPropID.getDecoratedName();

            dsPropID =
                CMISPropertyNameMap.INSTANCE.getDSPropertyID(
                    cmisPropName, RepositoryModel.FALCON);
            queryName_F = (dsPropID == null) ? id : dsPropID.getDecoratedName();
        } catch (DSException dsex) {
            log.error("DSException", dsex);
        }
        return new QueriedProperty(id, queryName, queryName_F);
    }

    /**
     * Delegates with the decorated name, so the result matches the string factory. It returns null
     * where that factory does, and also when it throws.
     */
    public static QueriedProperty createDS(DSPropertyID dsPropID)
    {
        QueriedProperty queriedProp = null;
        try {
            queriedProp = create(dsPropID.getDecoratedName());
        } catch (DSException dsex) {
            log.error("DSException", dsex);
        }
        return queriedProp;
    }

    @Override
    public boolean equals(Object compare)
    {
        if (this == compare)
        {
            return true;
        }

        if (compare instanceof QueriedProperty)
        {
            // Only ids are compared, so two instances with different query names but the same id
            // are equal, matching hashCode.
            return _id.equals(((QueriedProperty) compare)._id);
        }

        return false;
    }

    public String getId()
    {
        return _id;
    }

    /**
     * The result may be null when the property was not resolved for the requested model. A model
     * other than the two known ones throws.
     */
    public String getQueryName(RepositoryModel repositoryModel) throws DSException
    {
        if (repositoryModel == RepositoryModel.FALCON)
        {
            return _queryName_F;
        }
        else if (repositoryModel == RepositoryModel.DOCUSHARE)
        {
            return _queryName;
        }
        else
        {
            throw new DSException("Unknown repository model");
        }
    }

    @Override
    public int hashCode()
    {
        return _id.hashCode();
    }

    public boolean isCMISProperty()
    {
        return _isCMISProp;
    }

    public boolean mapsToDocuShareProperty()
    {
        // Returns true when the DOCUSHARE query name has the "ds:" prefix or the FALCON one has
        // "f:". A fallback to the CMIS name counts only if that name itself starts with such a
        // prefix.
        return (_queryName != null && _queryName.startsWith("ds:"))
            || (_queryName_F != null && _queryName_F.startsWith("f:"));
    }

    @Override
    public String toString()
    {
        return _id;
    }
}
