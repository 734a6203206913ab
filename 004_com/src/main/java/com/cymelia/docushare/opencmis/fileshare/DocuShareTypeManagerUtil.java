/*
 * Builds Apache Chemistry OpenCMIS property definitions for a CMIS type from a repository class
 * schema (DSClassSchema). The static add methods attach fixed sets of CMIS base, folder, document
 * and URL properties. addDocuSharePropertyDefinitions adds one custom definition for each
 * remaining schema property. Fixed properties go through createPropDef, which takes its display
 * text either from a resource bundle or from the static backup table. Schema-driven ones go
 * through createPropDefFromPropSchema. Both paths share the setCMIS helpers for default, minimum
 * and maximum values, cap string lengths at 1024, and pick schema property names by repository
 * model, with FALCON using the F_ names.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.definitions.Choice;
import org.apache.chemistry.opencmis.commons.definitions.MutablePropertyDefinition;
import org.apache.chemistry.opencmis.commons.definitions.MutablePropertyIntegerDefinition;
import org.apache.chemistry.opencmis.commons.definitions.MutablePropertyStringDefinition;
import org.apache.chemistry.opencmis.commons.definitions.MutableTypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.enums.Cardinality;
import org.apache.chemistry.opencmis.commons.enums.PropertyType;
import org.apache.chemistry.opencmis.commons.enums.Updatability;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ChoiceImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyBooleanDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyDateTimeDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyDecimalDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyHtmlDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIntegerDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringDefinitionImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyUriDefinitionImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DocuShare Type Manager Utilities - builds CMIS property definitions from DocuShare class schemas.
 */
public class DocuShareTypeManagerUtil {
    private static final String NAMESPACE = "http://docushare.cymelia.com/cmis";

    /**
     * Used here only to trace, at debug level, which class schema is being registered.
     */
    private final static Logger LOG = LoggerFactory.getLogger(DocuShareTypeManagerUtil.class);

    /**
     * Built once when the class loads; getLocalizedText falls back to it when the bundle is null
     * or has no entry for a key.
     */
    private static Map<String, String> _resourceBackupTable = initializeBackupTable();

    public DocuShareTypeManagerUtil(DSClassSchema documentSchema, DSClassSchema collectionSchema, PropertyResourceBundle rb,
            Long schemaVersion)
    {
        initializeBackupTable();
    }

    /**
     * Adds the properties every object type carries, in a fixed order. The three id properties
     * take their text from bundle keys. Name, creator, creation date, modifier and modification
     * date take label, position and help from the matching schema property. Change token, paths to
     * root and content snippet use literal English text and a null position. The schema must hold
     * each property looked up below: getPropSchema's result is used without a null check.
     */
    static public void addBasePropertyDefinitions(MutableTypeDefinition type, DSClassSchema classSchema, PropertyResourceBundle rb)
            throws DSException
    {
        type.addPropertyDefinition(createPropDef(PropertyIds.BASE_TYPE_ID, "BaseTypeId", rb,
                PropertyType.ID, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.OBJECT_ID, "ObjectId", rb, PropertyType.ID,
                Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        // Object type id is settable only on create and is required; the other two id properties
        // are read-only and optional.
        type.addPropertyDefinition(createPropDef(PropertyIds.OBJECT_TYPE_ID, "ObjectTypeId", rb,
                PropertyType.ID, Cardinality.SINGLE, Updatability.ONCREATE, false, true, classSchema));

        // The repository model decides which schema property names back the CMIS properties below,
        // e.g. F_TITLE versus DISPLAY_NAME for the name.
        RepositoryModel repModel = classSchema.getRepositoryModel();
        
        DSPropSchema displayNameSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
                ? DSPropertyName.F_TITLE
                : DSPropertyName.DISPLAY_NAME);
        // The name is the only read-write, required property in this method; passing the schema
        // position lets CMISProperty.create tell this property apart, unlike the bundle-based
        // overload, which always passes a null position.
        type.addPropertyDefinition(createPropDef(PropertyIds.NAME, displayNameSchema.getLabel(),
                displayNameSchema.getPosition(), displayNameSchema.getHelp(), PropertyType.STRING,
                Cardinality.SINGLE, Updatability.READWRITE, false, true, classSchema));

        DSPropSchema ownerSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
                ? DSPropertyName.F_OWNER
                : DSPropertyName.OWNER);
        type.addPropertyDefinition(createPropDef(PropertyIds.CREATED_BY, ownerSchema.getLabel(),
                ownerSchema.getPosition(), ownerSchema.getHelp(), PropertyType.STRING, Cardinality.SINGLE,
                Updatability.READONLY, false, false, classSchema));

        DSPropSchema creationDateSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
                ? DSPropertyName.F_CREATE_DATE
                : DSPropertyName.CREATION_DATE);
        type.addPropertyDefinition(createPropDef(PropertyIds.CREATION_DATE, creationDateSchema.getLabel(),
                creationDateSchema.getPosition(), creationDateSchema.getHelp(), PropertyType.DATETIME, Cardinality.SINGLE,
                Updatability.READONLY, false, false, classSchema));

        DSPropSchema modifiedBySchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
                ? DSPropertyName.F_MODIFIED_BY
                : DSPropertyName.MODIFIED_BY);
        type.addPropertyDefinition(createPropDef(PropertyIds.LAST_MODIFIED_BY, modifiedBySchema.getLabel(),
                modifiedBySchema.getPosition(), modifiedBySchema.getHelp(), PropertyType.STRING, Cardinality.SINGLE,
                Updatability.READONLY, false, false, classSchema));

        DSPropSchema modifiedDateSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
            ? DSPropertyName.F_MODIFIED_DATE
            : DSPropertyName.GET_LAST_MODIFIED);
        type.addPropertyDefinition(createPropDef(PropertyIds.LAST_MODIFICATION_DATE,
                modifiedDateSchema.getLabel(), modifiedDateSchema.getPosition(), modifiedDateSchema.getHelp(),
                PropertyType.DATETIME, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));

        // No schema property backs the change token, so its display name and description are given
        // directly and skip the bundle lookup.
        type.addPropertyDefinition(createPropDef(PropertyIds.CHANGE_TOKEN, "Change Token", null,
                "Change Token", PropertyType.STRING, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));

        // The id is the decorated name from DSPropertyID rather than a PropertyIds constant, and
        // the property is multi-valued.
        type.addPropertyDefinition(createPropDef(DSPropertyID.PATHS_TO_ROOT.getDecoratedName(),
                "Paths To Root", null, "Paths To Root", PropertyType.STRING, Cardinality.MULTI, Updatability.READONLY, false,
                false, classSchema));

        type.addPropertyDefinition(createPropDef(DSPropertyID.CONTENT_SNIPPET.getDecoratedName(),
                "Content Snippet", null, "Content Snippet", PropertyType.STRING, Cardinality.SINGLE, Updatability.READONLY, false,
                false, classSchema));
    }

    /**
     * Adds folder-only properties, all read-only; createPropDef fills the allowed-child-type-ids
     * default from the schema's legal children, so this method needs no extra step for it.
     */
    static public void addFolderPropertyDefinitions(MutableTypeDefinition type, DSClassSchema classSchema, PropertyResourceBundle rb)
            throws DSException
    {
        type.addPropertyDefinition(createPropDef(PropertyIds.PARENT_ID, "ParentId", rb, PropertyType.ID,
                Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.ALLOWED_CHILD_OBJECT_TYPE_IDS,
                "AllowedChildTypeIds", rb, PropertyType.ID, Cardinality.MULTI, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.PATH, "Path", rb, PropertyType.STRING,
                Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
    }

    /**
     * Adds document properties: read-only versioning flags and ids with bundle text, then content
     * stream properties whose text comes from the schema. VersionLabel and VersionSeriesId are
     * marked required even though they are read-only.
     */
    static public void addDocumentPropertyDefinitions(MutableTypeDefinition type, DSClassSchema classSchema,
            PropertyResourceBundle rb) throws DSException
    {
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_IMMUTABLE, "IsImmutable", rb,
                PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_LATEST_VERSION, "IsLatestVersion", rb,
                PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_MAJOR_VERSION, "IsMajorVersion", rb,
                PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_LATEST_MAJOR_VERSION,
                "IsLatestMajorVersion", rb, PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false,
                classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.VERSION_LABEL, "VersionLabel", rb,
                PropertyType.STRING, Cardinality.SINGLE, Updatability.READONLY, false, true, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.VERSION_SERIES_ID, "VersionSeriesId", rb,
                PropertyType.ID, Cardinality.SINGLE, Updatability.READONLY, false, true, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_VERSION_SERIES_CHECKED_OUT,
                "IsVersionSeriesCheckedOut", rb, PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false,
                classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.VERSION_SERIES_CHECKED_OUT_ID,
                "VersionSeriesCheckedOutId", rb, PropertyType.ID, Cardinality.SINGLE, Updatability.READONLY, false, false,
                classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.VERSION_SERIES_CHECKED_OUT_BY,
                "VersionSeriesCheckedOutBy", rb, PropertyType.STRING, Cardinality.SINGLE, Updatability.READONLY, false, false,
                classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.CHECKIN_COMMENT, "CheckinComment", rb,
                PropertyType.STRING, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));

        RepositoryModel repModel = classSchema.getRepositoryModel();

        // FALCON reads F_SIZE_IN_BYTES, other models GET_CONTENT_LENGTH; the CMIS property is
        // typed INTEGER either way.
        DSPropSchema contentLengthSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
            ? DSPropertyName.F_SIZE_IN_BYTES
            : DSPropertyName.GET_CONTENT_LENGTH);
        type.addPropertyDefinition(createPropDef(PropertyIds.CONTENT_STREAM_LENGTH,
                contentLengthSchema.getLabel(), contentLengthSchema.getPosition(), contentLengthSchema.getHelp(),
                PropertyType.INTEGER, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));

        DSPropSchema contentMimetypeSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
            ? DSPropertyName.F_MIMETYPE
            : DSPropertyName.GET_CONTENT_TYPE);
        // The MIME type is the one read-write content stream property here.
        type.addPropertyDefinition(createPropDef(PropertyIds.CONTENT_STREAM_MIME_TYPE,
                contentMimetypeSchema.getLabel(), contentMimetypeSchema.getPosition(), contentMimetypeSchema.getHelp(),
                PropertyType.STRING, Cardinality.SINGLE, Updatability.READWRITE, false, false, classSchema));

        // On the non-FALCON model the file name's label and help come from the DOCUMENT schema
        // property.
        DSPropSchema contentFilenameSchema = classSchema.getPropSchema((repModel == RepositoryModel.FALCON)
            ? DSPropertyName.F_FILENAME
            : DSPropertyName.DOCUMENT);
        // The file name can be set only when the object is created.
        type.addPropertyDefinition(createPropDef(PropertyIds.CONTENT_STREAM_FILE_NAME,
                contentFilenameSchema.getLabel(), contentFilenameSchema.getPosition(), contentFilenameSchema.getHelp(),
                PropertyType.STRING, Cardinality.SINGLE, Updatability.ONCREATE, false, false, classSchema));

        // The content stream id has no schema source, so its text comes from the bundle or the
        // backup table.
        type.addPropertyDefinition(createPropDef(PropertyIds.CONTENT_STREAM_ID, "ContentStreamId", rb,
                PropertyType.ID, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
    }

    /**
     * URL types get just the immutability and checked-out flags, with no version or content stream
     * properties.
     */
    static public void addURLPropertyDefinitions(MutableTypeDefinition type, DSClassSchema classSchema, PropertyResourceBundle rb)
            throws DSException
    {
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_IMMUTABLE, "IsImmutable", rb,
                PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false, classSchema));
        type.addPropertyDefinition(createPropDef(PropertyIds.IS_VERSION_SERIES_CHECKED_OUT,
                "IsVersionSeriesCheckedOut", rb, PropertyType.BOOLEAN, Cardinality.SINGLE, Updatability.READONLY, false, false,
                classSchema));
    }

    /**
     * Walks every property name of the class schema and turns each one that is not filtered out
     * into a custom CMIS definition. The filter depends on the schema's original class.
     * Collection, document, URL and workspace each have their own DSPropsToIgnor check. A class
     * matching none of the four ignores nothing.
     */
    @SuppressWarnings({ "null", "unchecked" })
    static public void addDocuSharePropertyDefinitions(MutableTypeDefinition type, DSClassSchema classSchema, DSServer dsServer)
            throws DSException
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Registering class: " + classSchema.getClassName().toString());
        }

        for (DSPropertyName propName : classSchema.getPropNames()) {
            DSPropSchema propSchema = classSchema.getPropSchema(propName);

            DSClassName originalClassName = classSchema.getOriginalClassName();
            boolean bIgnorProp = false;
            if (originalClassName.equals(DSCollection.classname)) {
                bIgnorProp = DSPropsToIgnor.INSTANCE.collectionProp(propName);
            } else if (originalClassName.equals(DSDocument.classname)) {
                bIgnorProp = DSPropsToIgnor.INSTANCE.documentProp(propName);
            } else if (originalClassName.equals(DSURL.classname)) {
                bIgnorProp = DSPropsToIgnor.INSTANCE.urlProp(propName);
            } else if (originalClassName.equals(DSWorkspace.classname)) {
                bIgnorProp = DSPropsToIgnor.INSTANCE.workspaceProp(propName);
            }
            // Properties flagged as CMIS properties are left out here, so only the rest reach
            // createPropDefFromPropSchema.
            if (!bIgnorProp && !propSchema.isCMISProperty()) {
                type.addPropertyDefinition(createPropDefFromPropSchema(propSchema));
            }
        }
    }

    /**
     * Resolves display text for a fixed property by appending ".displayName" and ".description" to
     * the key. For example, "ParentId" looks up "ParentId.displayName", which falls back to
     * "Parent Id" from the backup table when the bundle lacks it. It then delegates with a null
     * position.
     */
    @SuppressWarnings("incomplete-switch")
    static private PropertyDefinition<?> createPropDef(String id, String localizedKey, PropertyResourceBundle rb,
            PropertyType datatype, Cardinality cardinality, Updatability updateability, boolean inherited, boolean required,
            DSClassSchema classSchema) throws DSException
    {
        String displayName = getLocalizedText(rb, localizedKey + ".displayName");
        String description = getLocalizedText(rb, localizedKey + ".description");
        return (createPropDef(id, displayName, null, description, datatype, cardinality, updateability, inherited, required,
                classSchema));
    }

    /**
     * Creates the concrete OpenCMIS definition for the datatype and fills in its identity, text,
     * cardinality, updatability and flags. It then links back to the schema property, if one
     * exists, for queryability, default value and bounds.
     */
    @SuppressWarnings({ "fallthrough", "incomplete-switch", "unchecked", "rawtypes" })
    static private PropertyDefinition<?> createPropDef(String id, String displayName, String position, String description,
            PropertyType datatype, Cardinality cardinality, Updatability updateability, boolean inherited, boolean required,
            DSClassSchema classSchema) throws DSException
    {
        MutablePropertyDefinition<?> result = null;
        // The cases cover each OpenCMIS PropertyType value, so the default branch fires only if
        // that enum gains a member; a null datatype fails in the switch itself.
        switch (datatype) {
        case STRING:
            result = new PropertyStringDefinitionImpl();
            break;
        case ID:
            result = new PropertyIdDefinitionImpl();
            break;
        case INTEGER:
            result = new PropertyIntegerDefinitionImpl();
            break;
        case BOOLEAN:
            result = new PropertyBooleanDefinitionImpl();
            break;
        case DATETIME:
            result = new PropertyDateTimeDefinitionImpl();
            break;
        case DECIMAL:
            result = new PropertyDecimalDefinitionImpl();
            break;
        case HTML:
            result = new PropertyHtmlDefinitionImpl();
            break;
        case URI:
            result = new PropertyUriDefinitionImpl();
            break;
        default:
            throw new RuntimeException("Unknown datatype! Spec change?");
        }

        // CMISProperty maps the CMIS id, schema position and repository model to the ids and names
        // used below; every id passed in must be one it recognizes, or the call ends in a
        // RuntimeException.
        CMISProperty cmisProp = CMISProperty.create(id, position, classSchema.getRepositoryModel());
        if (cmisProp == null) {
            throw new RuntimeException("internal error");
        }

        result.setId(cmisProp.getId());
        result.setLocalName(cmisProp.getLocalName());
        result.setDisplayName(displayName);
        result.setDescription(description);
        result.setPropertyType(datatype);
        result.setCardinality(cardinality);
        result.setUpdatability(updateability);
        result.setIsInherited(inherited);
        result.setIsRequired(required);

        // Links back to a schema property through DSPropertyID; when either step yields null,
        // propSchema stays null and the property gets no default value, no bounds and is not
        // queryable.
        DSPropertyName dsPropName = null;
        DSPropertyID dsPropID = cmisProp.getDSPropertyID();
        if (dsPropID != null) {
            dsPropName = dsPropID.getPropertyName();
        }

        DSPropSchema propSchema = null;
        if (dsPropName != null) {
            propSchema = classSchema.getPropSchema(dsPropName);
        }

        final boolean searchable;

        // Base type id and object type id are always queryable and object id never is; every other
        // property follows the schema's searchable flag, and defaults to false when there is no
        // schema property.
        if (id.equals(PropertyIds.BASE_TYPE_ID) || id.equals(PropertyIds.OBJECT_TYPE_ID)) {
            searchable = true; // Always searchable
        } else if (id.equals(PropertyIds.OBJECT_ID)) {
            searchable = false;
        } else {
            searchable = (propSchema == null) ? false : propSchema.isSearchable();
        }

        result.setIsQueryable(searchable);

        // The allowed child types default to the object type ids of the schema's legal children,
        // in schema order; two legal children give a two-element list, and none gives an empty
        // list. The raw cast is needed because result has a wildcard type.
        if (id.equals(PropertyIds.ALLOWED_CHILD_OBJECT_TYPE_IDS)) {
            List<DSClassName> legalChildren = classSchema.getLegalChildren();
            List<String> allowedChildObjectTypes = new ArrayList<String>(legalChildren.size());
            for (DSClassName legalChild : legalChildren) {
                allowedChildObjectTypes.add(legalChild.getObjectTypeId().toString());
            }
            ((MutablePropertyDefinition) result).setDefaultValue(allowedChildObjectTypes);
        } else if (propSchema != null) {
            // The default value is always passed on; setCMISDefaultValue ignores a null one.
            DSPropertyValue dsDefaultValue = propSchema.getDefaultValue();
            setCMISDefaultValue(dsDefaultValue, datatype, result);

            DSPropertyValue dsMaxValue;
            if (null != (dsMaxValue = propSchema.getMaximumValue())) {
                setCMISMaximumValue(dsMaxValue, datatype, result);
            }

            DSPropertyValue dsMinValue;
            if (null != (dsMinValue = propSchema.getMinimumValue())) {
                setCMISMinimumValue(dsMinValue, datatype, result);
            }

            // The 1024-character cap applies only to string properties with a schema property
            // behind them.
            switch (datatype) {
            case STRING:
                // String properties are limited to 1024 characters
                ((MutablePropertyStringDefinition) result).setMaxLength(BigInteger.valueOf(1024));
                break;
            default:
            }
        }

        // Every fixed property can be used for ordering except the object id.
        boolean orderable;
        if (id.equals(PropertyIds.OBJECT_ID)) {
            orderable = false;
        } else {
            orderable = true;
        }
        result.setIsOrderable(orderable);
        // The query name depends on the repository model, so it is resolved from the same
        // CMISProperty as the id.
        result.setQueryName(cmisProp.getQueryName(classSchema.getRepositoryModel()));

        return result;
    }

    /**
     * Builds a custom definition wholly from a schema property. The CMIS datatype comes from
     * DSPropertyTypeMap. Cardinality, updatability and required come from the schema flags, and
     * choice lists come from the schema's menu items. The typed handles stringResult and
     * booleanResult keep a correctly typed reference so choices can be set without casts; at most
     * one of them is non-null.
     */
    @SuppressWarnings({ "fallthrough", "incomplete-switch", "unchecked" })
    static private PropertyDefinition<?> createPropDefFromPropSchema(DSPropSchema propSchema) throws DSException
    {
        MutablePropertyDefinition<?> result = null;

        MutablePropertyDefinition<String> stringResult = null;
        MutablePropertyDefinition<Boolean> booleanResult = null;
        

        DSPropertyType dsPropType = propSchema.getType();
        // If the map has no entry for this schema type, datatype is null and the switch below
        // throws before any definition is built.
        PropertyType datatype = DSPropertyTypeMap.INSTANCE.get(dsPropType);
        switch (datatype) {
        case STRING:
            stringResult = new PropertyStringDefinitionImpl();
            result = stringResult;
            break;
        case ID:
            result = new PropertyIdDefinitionImpl();
            break;
        case INTEGER:
            result = new PropertyIntegerDefinitionImpl();
            break;
        case BOOLEAN:
            booleanResult =  new PropertyBooleanDefinitionImpl();
            result =booleanResult;
            break;
        case DATETIME:
            result = new PropertyDateTimeDefinitionImpl();
            break;
        case DECIMAL:
            result = new PropertyDecimalDefinitionImpl();
            break;
        case HTML:
            result = new PropertyHtmlDefinitionImpl();
            break;
        case URI:
            result = new PropertyUriDefinitionImpl();
            break;
        default:
            throw new RuntimeException("Unknown datatype! Spec change?");
        }

        // Unlike the id-based overload, this result is not null-checked.
        CMISProperty cmisProp = CMISProperty.create(propSchema);

        String displayName = propSchema.getLabel();
        String description = propSchema.getHelp();

        result.setId(cmisProp.getId());
        result.setLocalName(cmisProp.getLocalName());
        result.setDisplayName(displayName);
        result.setDescription(description);
        result.setPropertyType(datatype);
        // Multi-valued schema properties become MULTI. Read-only ones become READONLY, all others
        // READWRITE, so a custom property is never ONCREATE.
        result.setCardinality((propSchema.isMultivalued()) ? Cardinality.MULTI : Cardinality.SINGLE);
        result.setUpdatability((propSchema.isReadOnly()) ? Updatability.READONLY : Updatability.READWRITE);
        result.setIsInherited(false);
        result.setIsRequired(propSchema.isRequired());

        // Choice lists are built only for STRING and BOOLEAN definitions; items on other types are
        // dropped. Both lists are closed, so values outside the choices are not allowed.
        List<DSPropertyItemSchema> dsItems = propSchema.getItems(); 
        if (dsItems != null) {
            if (stringResult != null) {
                List<Choice<String>> choices = new ArrayList<Choice<String>>(dsItems.size());
                for (DSPropertyItemSchema dsItem : dsItems) {
                    ChoiceImpl<String> newChoice = new ChoiceImpl<String>();
                    newChoice.setDisplayName(dsItem.getDisplayName());
                    ArrayList<String> values = new ArrayList<String>();
                    // Each string choice holds one value, the menu item's CMIS value, shown under
                    // the item's display name.
                    values.add(dsItem.getDSMenuItem().getCMISValue());
                    newChoice.setValue(values);
                    choices.add(newChoice);
                }
                stringResult.setChoices(choices);
                stringResult.setIsOpenChoice(false);
            } else if (booleanResult != null) {
                List<Choice<Boolean>> choices = new ArrayList<Choice<Boolean>>(dsItems.size());
                for (DSPropertyItemSchema dsItem : dsItems) {
                    ChoiceImpl<Boolean> newChoice = new ChoiceImpl<Boolean>();
                    newChoice.setDisplayName(dsItem.getDisplayName());
                    ArrayList<Boolean> values = new ArrayList<Boolean>();
                    // A boolean choice is true only for the item at position 1; with items at
                    // positions 1 and 2, the first maps to true and the second to false.
                    values.add(dsItem.getPosition() == 1);
                    newChoice.setValue(values);
                    choices.add(newChoice);
                }
                booleanResult.setChoices(choices);
                booleanResult.setIsOpenChoice(false);
            }
        }

        // Same conversion of default, maximum and minimum as in createPropDef, but applied to
        // every custom property, since the schema property is always present here.
        DSPropertyValue dsDefaultValue = propSchema.getDefaultValue();
        setCMISDefaultValue(dsDefaultValue, datatype, result);

        DSPropertyValue dsMaxValue;
        if (null != (dsMaxValue = propSchema.getMaximumValue())) {
            setCMISMaximumValue(dsMaxValue, datatype, result);
        }

        DSPropertyValue dsMinValue;
        if (null != (dsMinValue = propSchema.getMinimumValue())) {
            setCMISMinimumValue(dsMinValue, datatype, result);
        }

        switch (datatype) {
        case STRING:
            // String properties are limited to 1024 characters
            ((MutablePropertyStringDefinition) result).setMaxLength(BigInteger.valueOf(1024));
            break;
        default:
        }

        result.setIsOrderable(true); // For custom properties we always allow ordering
        result.setQueryName(cmisProp.getQueryName(propSchema.getRepositoryModel()));

        return result;
    }

    /**
     * Converts a schema default to the value list OpenCMIS expects, choosing the converter by CMIS
     * type. STRING, ID, HTML and URI share the string converter. A null default leaves the
     * definition's default unset. The raw cast is needed because the definition's value type is a
     * wildcard.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static private void setCMISDefaultValue(DSPropertyValue dsDefaultValue, PropertyType cmistype, MutablePropertyDefinition<?> result)
    {
        if (dsDefaultValue != null) {
            switch (cmistype) {
            case STRING:
            case ID:
            case HTML:
            case URI: {
                CMISStringPropertyValue cmisDefaultValue = new CMISStringPropertyValue(dsDefaultValue);
                ((MutablePropertyDefinition) result).setDefaultValue(cmisDefaultValue.getValue());
            }
                break;

            case INTEGER: {
                CMISIntegerPropertyValue cmisDefaultValue = new CMISIntegerPropertyValue(dsDefaultValue);
                ((MutablePropertyDefinition) result).setDefaultValue(cmisDefaultValue.getValue());
            }
                break;

            case BOOLEAN: {
                CMISBooleanPropertyValue cmisDefaultValue = new CMISBooleanPropertyValue(dsDefaultValue);
                ((MutablePropertyDefinition) result).setDefaultValue(cmisDefaultValue.getValue());
            }
                break;

            case DATETIME: {
                CMISDatePropertyValue cmisDefaultValue = new CMISDatePropertyValue(dsDefaultValue);
                ((MutablePropertyDefinition) result).setDefaultValue(cmisDefaultValue.getValue());
            }
                break;

            case DECIMAL:

            {
                CMISDecimalPropertyValue cmisDefaultValue = new CMISDecimalPropertyValue(dsDefaultValue);
                ((MutablePropertyDefinition) result).setDefaultValue(cmisDefaultValue.getValue());
            }
                break;
            default:
                break;
            }
        }
    }

   
    /**
     * Only INTEGER definitions get a maximum; other types ignore it. Of the converted list only
     * the first element is used, so for a bound [100, 200] the maximum becomes 100. A null list
     * leaves the maximum unset.
     */
    static private void setCMISMaximumValue(DSPropertyValue dsMaximumValue, PropertyType cmistype, MutablePropertyDefinition<?> result)
    {
        if (dsMaximumValue != null) {
            switch (cmistype) {
            case INTEGER: {
                CMISIntegerPropertyValue cmisMaximumValue = new CMISIntegerPropertyValue(dsMaximumValue);
                List<BigInteger> valueList = cmisMaximumValue.getValue();
                if (valueList != null) {
                    ((MutablePropertyIntegerDefinition) result).setMaxValue(valueList.get(0));
                }
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Mirrors setCMISMaximumValue for the minimum: INTEGER only, first converted element, nothing
     * set when the list is null.
     */
    static private void setCMISMinimumValue(DSPropertyValue dsMinimumValue, PropertyType cmistype, MutablePropertyDefinition<?> result)
    {
        if (dsMinimumValue != null) {
            switch (cmistype) {
            case INTEGER: {
                CMISIntegerPropertyValue cmisMinimumValue = new CMISIntegerPropertyValue(dsMinimumValue);
                List<BigInteger> valueList = cmisMinimumValue.getValue();
                if (valueList != null) {
                    ((MutablePropertyIntegerDefinition) result).setMinValue(valueList.get(0));
                }
            }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Looks text up in three steps: the bundle, then the backup table, then the key itself. For
     * example, a key found in neither source, such as "Foo.displayName", comes back unchanged as
     * the text. handleGetObject reads only this bundle, not its parents, and returns null for a
     * missing key instead of throwing.
     */
    static private String getLocalizedText(PropertyResourceBundle rb, String key)
    {
        String localizedText = null;

        if (rb != null) {
            localizedText = (String) rb.handleGetObject(key);
        }

        if (localizedText == null) {
            localizedText = _resourceBackupTable.get(key);
        }

        return (localizedText == null) ? key : localizedText;
    }

    /**
     * Holds English fallback text keyed as localizedKey plus ".displayName" or ".description",
     * matching the keys createPropDef builds; a key missing here falls through to the raw key in
     * getLocalizedText.
     */
    static private Map<String, String> initializeBackupTable()
    {
        Map<String, String> resourceBackupTable = new HashMap<String, String>();
        
        resourceBackupTable.put("BaseTypeId.displayName", "Base Type Id");
        resourceBackupTable.put("BaseTypeId.description", "Id of the base object-type for the object.");
        resourceBackupTable.put("ObjectTypeId.displayName", "Object Type Id");
        resourceBackupTable.put("ObjectTypeId.description", "Id of the object\ufffds type");
        resourceBackupTable.put("ObjectId.displayName", "Object Id");
        resourceBackupTable.put("ObjectId.description", "Id of the object.");

        resourceBackupTable.put("ParentId.displayName", "Parent Id");
        resourceBackupTable.put("ParentId.description", "Id of the parent folder of the folder.");
        resourceBackupTable.put("Path.displayName", "Path");
        resourceBackupTable.put("Path.description", "The fully qualified path to this folder.");
        resourceBackupTable.put("AllowedChildTypeIds.displayName", "Allowed Child Type Ids");
        resourceBackupTable.put("AllowedChildTypeIds.description",
                "Ids of the set of Object-types that can be created, moved or filed into this folder.");

        resourceBackupTable.put("IsLatestVersion.displayName", "Is Latest Version");
        resourceBackupTable.put("IsLatestVersion.description", "True if the object is the latest version.");
        resourceBackupTable.put("IsMajorVersion.displayName", "Is Major Version");
        resourceBackupTable.put("IsMajorVersion.description", "True if the object is a major version.");
        resourceBackupTable.put("IsLatestMajorVersion.displayName", "Is Latest Major Version");
        resourceBackupTable.put("IsLatestMajorVersion.description", "True if the object is the latest major version.");
        resourceBackupTable.put("VersionLabel.displayName", "Version Label");
        resourceBackupTable.put("VersionLabel.description", "Label of the version object.");
        resourceBackupTable.put("VersionSeriesId.displayName", "Version Series Id");
        resourceBackupTable.put("VersionSeriesId.description", "Id of the version series for this object.");
        resourceBackupTable.put("IsVersionSeriesCheckedOut.displayName", "Is Version Series Checked Out");
        resourceBackupTable.put("IsVersionSeriesCheckedOut.description", "True if the version series is checked out.");
        resourceBackupTable.put("VersionSeriesCheckedOutId.displayName", "Version Series Checked Out Id");
        resourceBackupTable.put("VersionSeriesCheckedOutId.description", "Checkout Id of the version series.");
        resourceBackupTable.put("VersionSeriesCheckedOutBy.displayName", "Version Series Checked Out By");
        resourceBackupTable.put("VersionSeriesCheckedOutBy.description", "User who checked out the version series.");
        resourceBackupTable.put("CheckinComment.displayName", "Checkin Comment");
        resourceBackupTable.put("CheckinComment.description", "Comment associated with the given version.");
        resourceBackupTable.put("ContentStreamLength.displayName", "Content Stream Length");
        resourceBackupTable.put("ContentStreamLength.description", "Length of the content stream in bytes.");
        resourceBackupTable.put("MIMEType.displayName", "MIME Type");
        resourceBackupTable.put("MIMEType.description", "MIME type of the content stream.");
        resourceBackupTable.put("Filename.displayName", "Filename");
        resourceBackupTable.put("Filename.description", "File name of the content stream.");
        resourceBackupTable.put("ContentStreamId.displayName", "Content Stream Id");
        resourceBackupTable.put("ContentStreamId.description", "Id of the content stream.");
        resourceBackupTable.put("IsImmutable.displayName", "Is Immutable");
        resourceBackupTable.put("IsImmutable.description", "True if the object cannot be updated or deleted.");

        return resourceBackupTable;
    }
}
