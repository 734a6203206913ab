package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Applies a batch of schema changes in one pass, in phases: check each change against a working
 * copy of the schema, check the whole result again, then alter the tables, update the definition
 * rows in one transaction, store the new schema document and reload it. The validateChangeList and
 * validateChangeListForSite levels stop after their own phase and return null. Only doModify
 * alters the database, and it too returns null when it succeeds.
 */
public class ModifySchemaImpl {

    static private int LEGAL_PERMISSION_LENGTH = 25;
    DbCImpl parent = null;
    private String provider = null;
    /**
     * Static, so it guards every instance in the JVM. Only doModify sets and clears it; the two
     * validate levels never block on it and are never blocked by it.
     */
    private static AtomicBoolean modifySchemaInProgress = new AtomicBoolean( false );

    /**
     * On SQLServer a string property that asks for a database index may not be declared larger
     * than this. Each add and replace below checks against it, so a declared size of 901 is
     * refused and 900 is accepted.
     */
    private static int VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER = 900; // MS SQL limit for indexed string

    /**
     * Static and rewritten on every call, so calls that run at the same time for different
     * providers share one value. It is used as the type of the handle column when a multi-valued
     * mixin table is created.
     */
    private static String handleTypePart = null;

    /**
     * The calling thread must not have a transaction open: doModify checks that autocommit is on
     * and throws 1032 if not. Every failure reaches the caller as a KVException. Failures after
     * the first validation step also reload the current schema, so in-memory state matches the
     * database again.
     */
    public Document modifySchema( Document doc, DbCImpl.ChangeLevel level, boolean isSingleUserEnvironment, DbCImpl parent )
            throws KVException {

        this.parent = parent;

        if (level == DbCImpl.ChangeLevel.doModify) {
            // The atomic test-and-set makes only one doModify run at a time. A second caller fails
            // with 1075 straight away and does not wait. This check sits outside the outer try, so
            // a refused call never reaches the finally that would clear the flag another call
            // holds.
            if (!modifySchemaInProgress.compareAndSet( false, true )) {
                DbCImpl.logger.error( "Another modifySchema is already in progress." );
                throw new KVException( 1075,
                        "modifySchema already in progress" );
            }
        }
        provider = parent.getConfig().getProviderName();
        // Oracle gets INTEGER and every other provider gets BIGINT. This part is copied into
        // CREATE TABLE statements for the handle column.
        handleTypePart = provider.equals( "Oracle" ) ? " INTEGER" : " BIGINT";
        String schemaChangeString = "";

        try {
        // The outer try exists only so the finally block at the end clears the in-progress flag on
        // every exit, whether by return or by exception.
        try {
            // Table changes below call beginTransaction and commit themselves. Running inside a
            // transaction the caller already opened would mix its work into this one, so that case
            // is refused.
            if (level == DbCImpl.ChangeLevel.doModify && !parent.getConnection().getAutoCommit()) {
                DbCImpl.logger.error( "Cannot run modifySchema with transaction in progress." );
                throw new KVException( 1032, "Cannot run modifySchema with transaction in progress." );
            }
            Element changesRoot = JDOMUtil.selectElement( doc, "schemaChanges" );
            // Set when a version bump, a delete or a change to property tables means the change
            // needs the single-user environment. It is checked after both validation phases.
            boolean heavyweight = false; // possibly needs single user environment
            int schemaDocVersion = parent.getSchemaDocVersion();
            // if we raise the schema doc version number, the new value must be greater
            String newDocVersion = changesRoot.getChildTextTrim( "upgradeSchemaDocVersion" );
            String newRnc = null;
            // A version bump must go strictly up. With a current version of 5, a value of 5 or 4
            // is refused and 6 is accepted. A value that is not an integer fails with 1077 before
            // any comparison.
            if (newDocVersion != null) {
                int newValue = 0;
                try {
                    newValue = new Integer( newDocVersion ).intValue();
                } catch (Exception parseException) {
                    DbCImpl.logger.error( "modifySchema: invalid schemaDocVersion: " + newDocVersion );
                    throw new KVException( 1077,
                            "invalid schemaDocVersion: " + newDocVersion );
                }
                if (newValue <= schemaDocVersion) {
                    DbCImpl.logger.error( "upgradeSchemaDocumentFormat: New schemaDocVersion is same or less" );
                    throw new KVException( 1077,
                            "New schemaDocVersion is same or less" );
                }
                schemaDocVersion = newValue;
                Element versionElt = JDOMUtil.selectElement( changesRoot, "upgradeSchemaDocVersion" );
                newRnc = versionElt.getAttributeValue( "rnc" );
                // A version bump always counts as heavyweight, even when it comes with no other
                // change.
                heavyweight = true;
            }

            List<Element> changes = JDOMUtil.getElementChildren( changesRoot, "schemaChange" );
            List<Element> newStuff = null;

            DbCImpl.logger.info( "Processing change list" );

            // initial data validation loop
            List<KVClass> newbeeClasses = new ArrayList<KVClass>();
            List<KVMixin> newbeeMixins = new ArrayList<KVMixin>();
            List<KVPropDesc> newbeeProps = new ArrayList<KVPropDesc>();
            List<KVPropDesc> newAuditReportable = new ArrayList<KVPropDesc>();
            List<KVMixin> newAuditReportableMixins = new ArrayList<KVMixin>();
            List<String> replacedClasses = new ArrayList<String>();
            List<String> replacedMixins = new ArrayList<String>();
            List<KVPropDesc> modifiedProps = new ArrayList<KVPropDesc>();
            List<String> replacedOverrides = new ArrayList<String>();
            List<String> doomedClasses = new ArrayList<String>();
            List<String> doomedMixins = new ArrayList<String>();
            List<String> doomedProps = new ArrayList<String>();
            Map<KVPropDesc, List<String>> doomedMenuItems = new HashMap<KVPropDesc, List<String>>();
            List<KVPropDesc> doomedAuditReportable = new ArrayList<KVPropDesc>();
            List<String> droppedMixinsOnClass = new ArrayList<String>();
            List<String> droppedMixinsOnClassType = new ArrayList<String>();
            Set<String> checkForClassInstances = new HashSet<String>();
            Set<String> checkForMixinInstances = new HashSet<String>();
            Set<String> checkForClassTypeInstances = new HashSet<String>();
            Set<KVPropDesc> checkForPropInstances = new HashSet<KVPropDesc>();
            // Changes are applied to a clone of the schema, so the schema held by parent is never
            // touched during validation. When there is no schema yet, the work starts from an
            // empty classes root.
            Document keeperSchema = parent.getSchema(); // works if you don't mind getting null
            // The new schema ID is always the current ID plus one. It is written onto the root of
            // the schema copy before that copy is stored.
            long newSchemaID = parent.getSchemaID() + 1; // increments by one
            String changePath = null;
            if (keeperSchema == null) {
                keeperSchema = new Document( new Element( "classes" ) );
            }
            else {
                // work with a copy of the schema
                keeperSchema = (Document) keeperSchema.clone();
            }

            // One set holds names from adds and from deletes. The same class, mixin or qualified
            // property name cannot be both added and deleted, or added twice, in one change list.
            // The second use fails with 1031.
            Set<String> addAndDeleteNames = new HashSet<String>();
            Set<String> newPermissions = new HashSet<String>();
            Set<String> doomedPermissions = new HashSet<String>();

            // Once this is true it stays true. It decides whether the whole table-building phase
            // runs.
            boolean propTablesChange = false; // control which tables we examine

            // Changes are applied in order to the working copy. A later select therefore sees
            // elements added, and misses elements removed, by earlier changes in the same list.
            for (Element schemaChange : changes) {
                try {
                    schemaChangeString = schemaChange == null ? "(none)" :
                            JDOMUtil.jdomToString( schemaChange, true );
                    DbCImpl.logger.info( "Here's the changes element:" + schemaChangeString );

                    Element elementToChange = null;
                    String changeCmd = schemaChange.getAttributeValue( "change" );
                    String select = schemaChange.getAttributeValue( "select" );
                    DbCImpl.logger.info( "Here's the select: " + select );
                    // does select return one match?
                    if (JDOMUtil.selectElements( keeperSchema, select ).size() == 0) {
                        DbCImpl.logger.error( "modifySchema: no element found by this select: " + select );
                        throw new KVException( 8, "no element found by this select: " + select );
                    } else if (JDOMUtil.selectElements( keeperSchema, select ).size() > 1 ) {
                        DbCImpl.logger.error( "modifySchema: WARNING: expected one match but found more that one."
                            + "  CONTINUING but will remove only one.  This select: " + select);
                    }
                    // if we have one match, we need a path to it
                    elementToChange = JDOMUtil.selectElement( keeperSchema, select );
                    // The path is built from element names only, for example
                    // /classes/class/property. It is the key for every permission check and branch
                    // below.
                    String changePathBase = getChangePath( elementToChange );
                    DbCImpl.logger.info( "changePath: " + changePathBase );

                    if (changeCmd.equals( "add" )) {
                        newStuff = schemaChange.getChildren();
                        for (Element newThing : newStuff) {
                            String eltName = newThing.getName();
                            String newThingName = newThing.getAttributeValue( "name" ); // null ok
                            // An add checks the path of the parent plus the child's element name.
                            // For example, adding a property under a class gives
                            // /classes/class/property.
                            changePath = changePathBase + "/" + eltName; // extends the path by one element
                            if (isPassThroughPath( changePath )
                                    || isLegalChangePath( changePath, changeCmd )) {
                                // A new class is built from its XML. Its short name, prefix and
                                // every property name must pass the character checks. Any failure
                                // inside is rewrapped as 1060.
                                if (changePath.equals( "/classes/class" )) {
                                    KVClass newClass = null;
                                    try {
                                        newClass = new KVClass( newThing );
                                        // check the names for legit characters
                                        validateShortName( getClassOrMixinShortName( newClass.getName() ) );
                                        validatePrefix( getClassOrMixinPrefix( newClass.getName() ) );
                                        // check the names of included props for legit characters
                                        // and length if SQLServer will need to index
                                        Map<String,KVPropDesc> propdescs = newClass.getPropDescs();
                                        for (KVPropDesc pd : propdescs.values()) {
                                            // Type code 10 is treated as a string type here. The
                                            // SQLServer index size limit applies only when the
                                            // property also asks for a database index.
                                            if (provider.equals("SQLServer") &&
                                                    pd.getType() == 10 &&
                                                    pd.wantDbIndex() &&
                                                    pd.size() > VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER) {
                                                DbCImpl.logger.error("String with wantDbIndex set cannot exceed "
                                                        + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                        + pd.getQualifiedName());
                                                throw new KVException(1031,
                                                        "String with wantDbIndex set cannot exceed "
                                                                + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                                + pd.getQualifiedName());
                                            }
                                            validateShortName(pd.getName());
                                        }
                                    } catch (Exception e) {
                                        DbCImpl.logger.error( "Error making class def: " + e.toString() );
                                        throw new KVException( 1060,
                                                "Error making class def: " + e.toString() );
                                    }
                                    if (!addAndDeleteNames.add(newClass.getName())) {
                                        DbCImpl.logger.error( "This name is already being added or deleted: "
                                                + newClass.getName() );
                                        throw new KVException( 1031,
                                                "This name is already being added or deleted: "
                                                        + newClass.getName() );
                                    }
                                    // remember for table mods below
                                    newClass.setClassID( parent.getNextClassID() );
                                    newbeeClasses.add( newClass );
                                    propTablesChange = true;
                                    DbCImpl.logger.info( "Adding new class: " + newClass.getName() );
                                } else if (changePath.equals( "/classes/mixin" )) {
                                    KVMixin newMixin = null;
                                    try {
                                        newMixin = new KVMixin( newThing );
                                        // we will depend on later tests to catch duplicate names
                                        // check the names for legit characters
                                        validateShortName( getClassOrMixinShortName( newMixin.getName() ) );
                                        validatePrefix( getClassOrMixinPrefix( newMixin.getName() ) );
                                        // check the names of included props for legit characters
                                        // and length if SQLServer will need to index
                                        Map<String,KVPropDesc> propdescs = newMixin.getPropDescs();
                                        for (KVPropDesc pd : propdescs.values()) {
                                            if (provider.equals("SQLServer") &&
                                                    pd.getType() == 10 &&
                                                    pd.wantDbIndex() &&
                                                    pd.size() > VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER) {
                                                DbCImpl.logger.error("String with wantDbIndex set cannot exceed "
                                                        + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                        + pd.getQualifiedName());
                                                throw new KVException(1031,
                                                        "String with wantDbIndex set cannot exceed "
                                                                + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                                + pd.getQualifiedName());
                                            }
                                            validateShortName(pd.getName());
                                        }
                                    } catch (Exception e) {
                                        DbCImpl.logger.error( "Error making mixin def: " + e.toString() );
                                        throw new KVException( 1061,
                                                "Error making mixin def: " + e.toString() );
                                    }
                                    if (!addAndDeleteNames.add( newMixin.getName() )) {
                                        DbCImpl.logger.error( "This name is already being added or deleted: "
                                                + newMixin.getName() );
                                        throw new KVException( 1031,
                                                "This name is already being added or deleted: "
                                                        + newMixin.getName() );
                                    }
                                    newbeeMixins.add( newMixin );
                                    propTablesChange = true;
                                    DbCImpl.logger.info( "Adding new mixin: " + newMixin.getName() );
                                } else if (changePath.equals( "/classes/class/property" )
                                        || changePath.equals( "/classes/mixin/property" )) {
                                    // The name of the class or mixin that owns the new property is
                                    // read from the selected element. A multi-valued mixin makes
                                    // the new property multi-valued too.
                                    String definedIn = elementToChange.getAttributeValue( "name" );
                                    KVMixin definedInMixin = parent.getMixin(definedIn);
                                    KVPropDesc newProp = null;
                                    try {
                                        newProp = new KVPropDesc( definedIn, newThing,
                                                definedInMixin == null ? false : definedInMixin.isMultiValued());
                                        if (provider.equals("SQLServer") &&
                                                newProp.getType() == 10 &&
                                                newProp.wantDbIndex() &&
                                                newProp.size() > VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER) {
                                            DbCImpl.logger.error("String with wantDbIndex set cannot exceed "
                                                    + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                    + newProp.getQualifiedName());
                                            throw new KVException(1031,
                                                    "String with wantDbIndex set cannot exceed "
                                                            + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                            + newProp.getQualifiedName());
                                        }
                                        validateShortName(newProp.getName());
                                    } catch (Exception e) {
                                        DbCImpl.logger.error( "Error making propdesc: " + e.toString() );
                                        throw new KVException( 1062,
                                                "Error making propdesc: " + e.toString() );
                                    }
                                    // check for duplicate names
                                    String qualifiedNewName = definedIn + "/" + newProp.getName();
                                    if (!addAndDeleteNames.add( qualifiedNewName )) {
                                        DbCImpl.logger.error( "This name is already being added or deleted: "
                                                + qualifiedNewName );
                                        throw new KVException( 1031,
                                                "This name is already being added or deleted: "
                                                        + qualifiedNewName );
                                    }
                                    // Null means the owning name is unknown to the stored schema.
                                    // This includes a class or mixin added earlier in this same
                                    // change list, so a property cannot be added to one of those
                                    // in the same call.
                                    Map<String, KVPropDesc> propset = parent.getPropertySet( definedIn );
                                    if (propset == null) {
                                        DbCImpl.logger.error( "Unrecognized definedIn: " + qualifiedNewName );
                                        throw new KVException( 1031,
                                                "Unrecognized definedIn: " + qualifiedNewName );
                                    }
                                    if (propset.get( newProp.getName() ) != null) {
                                        DbCImpl.logger.error( "Property already defined: " + qualifiedNewName );
                                        throw new KVException( 1031,
                                                "Property already defined: " + qualifiedNewName );
                                    }
                                    // Properties of type 3 added to the PermissionSet class define
                                    // new permissions. Their names must be new and no longer than
                                    // 25 characters, because each one becomes a column in the ACL
                                    // table.
                                    if (definedIn.equals( "com.cymelia.xcm.elf.PermissionSet" )
                                            && newProp.getType() == 3) {
                                        if (parent.isDefinedPermission( newProp.getName() )) {
                                            DbCImpl.logger.error( "modifySchema: permission name '"
                                                    + newProp.getName() + "' already exists." );
                                            throw new KVException( 4,
                                                    "permission name '"  + newProp.getName()
                                                            + "' already exists." );
                                        }
                                        if (newProp.getName().length() > LEGAL_PERMISSION_LENGTH) {
                                            DbCImpl.logger.error( "modifySchema: permission name '"
                                                    + newProp.getName() + "' is too long - must be <= "
                                                    + LEGAL_PERMISSION_LENGTH + " chars." );
                                            throw new KVException( 1034,
                                                    "permission name '"  + newProp.getName()
                                                            + "' is too long - must be <= "
                                                            + LEGAL_PERMISSION_LENGTH + " chars." );
                                        }
                                        newPermissions.add(newProp.getName());
                                    } else if (newProp.isRequiredAnywhere()) {
                                        if (changePath.equals( "/classes/class/property" )) {
                                            checkForClassInstances.add( definedIn );
                                        } else {
                                            checkForMixinInstances.add( definedIn );
                                        }
                                    }
                                    newbeeProps.add( newProp );
                                    propTablesChange = true;
                                    DbCImpl.logger.info( "Adding new property: " + qualifiedNewName );
                                } else if (changePath.equals( "/classes/class/mixin" )) {
                                    // a required mixin needs a check for existing instances
                                    boolean mixinRequired = JDOMUtil.parseBoolean(
                                            newThing.getAttributeValue("required"));
                                    // A new required mixin on a class needs the same check for
                                    // existing instances of that class.
                                    if (mixinRequired) {
                                        checkForClassInstances.add( elementToChange.getAttributeValue( "name" ) );
                                    }

                                    DbCImpl.logger.info( "Adding new mixin-on-class " + newThingName + " to "
                                            + elementToChange.getAttributeValue( "name" ) );
                                } else if (changePath.equals( "/classes/class/property/type/menuItems/item" )
                                        || changePath.equals( "/classes/mixin/property/type/menuItems/item" )) {
                                    // The selected element is the menuItems element. Two parents
                                    // up is the property element, and its parent is the owning
                                    // class or mixin.
                                    Element propElement = elementToChange.getParentElement().getParentElement();
                                    KVPropDesc propdesc = getPropDescForElement(propElement,
                                            propElement.getParentElement().getAttributeValue( "name" ));
                                    if (propdesc == null || propdesc.isMenu() == false) {
                                        DbCImpl.logger.error( "No such menu property at: " + select );
                                        throw new KVException( 1031,
                                                "No such menu property at: " + select );
                                    }
                                    // Only the new menu item is checked here. Its values are not
                                    // tracked for any later table change.
                                    propdesc.validateNewMenuItem("all", "all", newThing);
                                    DbCImpl.logger.info( "modifySchema: add menu item to " + propdesc.getQualifiedName() );
                                } else if (changePath.equals( "/classes/class/property/type/alsoIncludeReferenceTargets/action" )
                                        || changePath.equals( "/classes/mixin/property/type/alsoIncludeReferenceTargets/action" )
                                        || changePath.equals( "/classes/class/property/type/alsoIncludeReferenceHolder/action" )
                                        || changePath.equals( "/classes/mixin/property/type/alsoIncludeReferenceHolder/action" )
                                        || changePath.equals( "/classes/class/property/type/vetoWithoutWhatIReference/action" )
                                        || changePath.equals( "/classes/mixin/property/type/vetoWithoutWhatIReference/action" )
                                        || changePath.equals( "/classes/class/property/type/vetoWhileAnythingReferencesMe/action" )
                                        || changePath.equals( "/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action" )) {
                                    String actionValue = newThing.getTextTrim();
                                    // From the selected reference-action element, three parents up
                                    // is the owning class or mixin, and two parents up is the
                                    // property.
                                    String definedIn = elementToChange.getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                                    Map<String, KVPropDesc> propset = parent.getPropertySet( definedIn );
                                    String propname = elementToChange.getParentElement().getParentElement().getAttributeValue( "name" );
                                    KVPropDesc pd = propset.get( propname );

                                    modifiedProps.add( pd );
                                    DbCImpl.logger.info( "modifySchema: add action" + newThing.getName() + "/" + actionValue + " to " + pd.getQualifiedName() );
                                } else if (changePath.equals( "/classes/class/label" )
                                        || changePath.equals( "/classes/class/labelPlural" )
                                        || changePath.equals( "/classes/class/help" )
                                        || changePath.equals( "/classes/mixin/label" )
                                        || changePath.equals( "/classes/mixin/help" )
                                        || changePath.equals( "/classes/class/property/label" )
                                        || changePath.equals( "/classes/class/property/help" )
                                        || changePath.equals( "/classes/mixin/property/label" )
                                        || changePath.equals( "/classes/mixin/property/help" )
                                        || changePath.equals( "/classes/class/property/type/menuItems/item/label" )
                                        || changePath.equals( "/classes/mixin/property/type/menuItems/item/label" )
                                        || changePath.equals( "/classes/class/property/type/menuItems/item/labelPlural" )
                                        || changePath.equals( "/classes/mixin/property/type/menuItems/item/labelPlural" )
                                        || changePath.equals( "/classes/class/classType/class/property/menuItems/item/label")
                                        || changePath.equals( "/classes/class/classType/class/property/menuItems/item/labelPlural" )
                                        || changePath.equals( "/classes/class/classType/mixin/property/menuItems/item/label")
                                        || changePath.equals( "/classes/class/classType/mixin/property/menuItems/item/labelPlural" )) {
                                    // A label, labelPlural or help can be added only when no
                                    // resource-based element of that name exists. The new element
                                    // must name either a language or a resource, and only
                                    // labelPlural may be resource-based. For a language, no
                                    // element with that same name and language may already exist.
                                    String msg = null;
                                    // already a label|help|labelPlural in the resource variant?
                                    if (JDOMUtil.selectElement( elementToChange, newThing.getName() + "[@resource]" )
                                            != null) {
                                        msg = "modifySchema: Can't add more when there is an existing resource element";
                                        // see if we are adding a new language
                                    } else {
                                        String attrTerm = null;
                                        if (newThing.getAttributeValue( "resource" ) != null) {
                                            if (newThing.getName().equals( "labelPlural" )) {
                                                attrTerm = "[@resource]";
                                            } else {
                                                msg = "Can't add " + newThing.getName() + " of type resource";
                                            }
                                        } else {
                                            String language = newThing.getAttributeValue( "lang", Namespace.XML_NAMESPACE );
                                            if (language != null) {
                                                // The language is put into the XPath without
                                                // escaping, so a quote in it changes the expression.
                                                attrTerm = "[@xml:lang='"  + language + "']";
                                            } else {
                                                msg = "modifySchema: Missing language or resource attribute";
                                            }
                                        }
                                        if (msg == null
                                                && JDOMUtil.selectElement( elementToChange, newThing.getName() + attrTerm ) != null) {
                                            msg = "modifySchema: Duplicate " + newThing.getName() + " element";
                                        }
                                    }
                                    if (msg != null) {
                                        DbCImpl.logger.error( msg );
                                        throw new KVException( 1031, msg );
                                    }
                                    DbCImpl.logger.info( "modifySchema: add " + newThing.getName() + ": " + newThing.getTextTrim() );
                                }  else if (changePath.equals( "/classes/class/classType" )) {
                                    // A classType name with no prefix is allowed. Only a name that
                                    // has a prefix goes through the prefix check.
                                    validateShortName( getClassOrMixinShortName(newThingName));
                                    if (getClassOrMixinPrefix(newThingName).length() > 0) {
                                        validatePrefix( getClassOrMixinPrefix( newThingName) );
                                    }
                                    DbCImpl.logger.info( "Adding new classType " + newThingName + " to "
                                            + elementToChange.getAttributeValue( "name" ) );
                                } else if (changePath.equals( "/classes/class/classType/mixin" )) {
                                    // a required mixin needs a check for existing instances
                                    boolean mixinRequired = JDOMUtil.parseBoolean(
                                            newThing.getAttributeValue("required"));
                                    if (mixinRequired) {
                                        Element classElt = elementToChange.getParentElement();
                                        // The key is class/classType. Later code splits it on '/'
                                        // and treats the first part as the class and the second as
                                        // the classType. A name with a '/' in it would split
                                        // wrongly.
                                        checkForClassTypeInstances.add( classElt.getAttributeValue( "name" )
                                            + "/" +elementToChange.getAttributeValue( "name" ));
                                    }

                                    DbCImpl.logger.info( "Adding new mixin-on-classType: " + newThingName + " to "
                                            + elementToChange.getAttributeValue( "name" ) );
                                } else if (changePath.equals( "/classes/class/classType/class" )) {
                                    DbCImpl.logger.info( "Adding new class property override on classType "
                                            + elementToChange.getParentElement().getAttributeValue( "name" ) + "/"
                                            + elementToChange.getAttributeValue( "name"));
                                } else if (changePath.equals( "/classes/class/classType/mixin/property" )
                                        || changePath.equals( "/classes/class/classType/class/property" )) {
                                    DbCImpl.logger.info( "Adding new property override on classType: " + newThingName + " to "
                                            + elementToChange.getParentElement().getParentElement().getAttributeValue( "name" ) + "/"
                                            + elementToChange.getParentElement().getAttributeValue( "name" ));
                                } else if (changePath.equals( "/classes/class/classType/mixin/property/menuItems/item" )
                                        || changePath.equals( "/classes/class/classType/class/property/menuItems/item")) {
                                           String classname = elementToChange.getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                                            String classType = elementToChange.getParentElement().getParentElement().getAttributeValue( "name" );
                                            DbCImpl.logger.info( "Adding menu item to override on "+classname+"/"+classType);
                                }
                                else if (!changePath.startsWith( "/classes/class/classType" )) {
                                    DbCImpl.logger.error( "Unsupported schema add: " + changePath );
                                    throw new KVException( 1031, "Unsupported schema add: "
                                            + changePath );
                                }
                                // Adds count as heavyweight only through propTablesChange. A label
                                // or menu item add on its own leaves the change lightweight.
                                heavyweight |= propTablesChange;
                                // finally manage the DOM version with a copy of the new element
                                elementToChange.addContent(((Element) newThing.clone()).detach());
                            } else {
                                DbCImpl.logger.error( "modifySchema: add not permitted: " + eltName + " at " + select );
                                throw new KVException( 1031, "add not permitted: "
                                        + eltName + " at " + select );
                            }
                        }
                    } else if (changeCmd.equals( "delete" )) {
                        String eltName = elementToChange.getName();
                        String deleteName = elementToChange.getAttributeValue("name");
                        // A pass-through path is removed from the working copy without any table
                        // work or permanence check.
                        if (isPassThroughPath(changePathBase)) {
                            DbCImpl.logger.info("Removing " + changePathBase);
                            // the element is detached below
                        } else if (!isLegalChangePath(changePathBase, changeCmd)) {
                            DbCImpl.logger.error("modifySchema: delete not permitted: "
                                    + eltName + " from " + select);
                            throw new KVException(1031, "delete not permitted: "
                                    + eltName + " from " + select);
                        } else if (changePathBase.equals("/classes/class")) {
                            // A class marked schema-permanent can be removed only when the
                            // database is in upgrade mode.
                            KVClass theClass = parent.getClass(deleteName);
                            if (theClass != null
                                    && theClass.isSchemaPermanent()
                                    && !DatabaseImpl.getInstance().getMode().equalsIgnoreCase("upgrade")) {
                                DbCImpl.logger.error("SchemaPermanent class cannot be deleted: "
                                    + deleteName);
                                throw new KVException(1031,
                                        "SchemaPermanent class cannot be deleted: " + deleteName);
                            }
                            if (!addAndDeleteNames.add( deleteName )) {
                                DbCImpl.logger.error( "This name is already being added or deleted: "
                                        + deleteName );
                                throw new KVException( 1031,
                                        "This name is already being added or deleted: " + deleteName );
                            }
                            // only the top level delete case is handled, and it deletes a single
                            // element, not an entire select set
                            if (eltName.equals("class") || eltName.equals("mixin")) {
                                doomedClasses.add(deleteName);
                                propTablesChange = true;
                            } else {
                                DbCImpl.logger.error("Sorry, only top level changes supported.  Quitting now.");
                                throw new KVException(1,
                                        "Only top level deletes supported.  Can't do this select: " + select);
                            }
                            DbCImpl.logger.info("Deleting class " + deleteName);
                        } else if (changePathBase.equals("/classes/mixin")) {
                            KVMixin theMixin = parent.getMixin(deleteName);
                            if (theMixin != null) {
                                DatabaseImpl.getInstance().getMode();
                                if (theMixin.isSchemaPermanent()
                                        && !DatabaseImpl.getInstance().getMode().equalsIgnoreCase("upgrade")) {
                                    DbCImpl.logger.error("SchemaPermanent mixin cannot be deleted: "
                                            + deleteName);
                                    throw new KVException(1031,
                                            "SchemaPermanent mixin cannot be deleted: " + deleteName);
                                }
                            }
                            if (!addAndDeleteNames.add( deleteName )) {
                                DbCImpl.logger.error( "This name is already being added or deleted: "
                                        + deleteName );
                                throw new KVException( 1031,
                                        "This name is already being added or deleted: " + deleteName );
                            }
                            if (eltName.equals("class") || eltName.equals("mixin")) {
                                doomedMixins.add(deleteName);
                                propTablesChange = true;
                                // Any time we drop a mixin, we also drop any of those on any class
                                List<Element> mixinOnClassElements = JDOMUtil.selectElements(keeperSchema,
                                        "/classes/class/mixin[@name='" + deleteName + "']");
                                for (Element nextToDrop : mixinOnClassElements) {
                                    DbCImpl.logger.info( "modifySchema: removing mixin " + deleteName + " from class "
                                            + nextToDrop.getParentElement().getAttributeValue("name"));
                                    nextToDrop.detach();
                                }
                                List<Element> mixinOnClassTypeElements = JDOMUtil.selectElements(keeperSchema,
                                        "/classes/class/classType/mixin[@name='" + deleteName + "']");
                                for (Element nextToDrop : mixinOnClassTypeElements) {
                                    DbCImpl.logger.info( "modifySchema: removing mixin " + deleteName + " from classType "
                                            + nextToDrop.getParentElement().getAttributeValue("name"));
                                    nextToDrop.detach();
                                }
                            } else {
                                DbCImpl.logger.error("Sorry, only top level changes supported.  Quitting now.");
                                throw new KVException(1,
                                        "Only top level deletes supported.  Can't do this select: " + select);
                            }
                            DbCImpl.logger.info("Deleting mixin " + deleteName);
                        } else if (changePathBase.equals("/classes/class/label")
                                || changePathBase.equals("/classes/class/help")
                                || changePathBase.equals("/classes/mixin/label")
                                || changePathBase.equals("/classes/mixin/help")
                                || changePathBase.equals("/classes/class/property/label")
                                || changePathBase.equals("/classes/class/property/help")
                                || changePathBase.equals("/classes/mixin/property/label")
                                || changePathBase.equals("/classes/mixin/property/help")
                                || changePathBase.equals("/classes/class/property/type/menuItems/item/label")
                                || changePathBase.equals("/classes/mixin/property/type/menuItems/item/label")) {
                            // don't allow deletion of the last of its kind
                            if (JDOMUtil.selectElements( elementToChange.getParentElement(), eltName).size() <= 1) {
                                String msg = "modifySchema: Can't delete the last " + eltName;
                                DbCImpl.logger.error( msg );
                                throw new KVException( 1031, msg );
                            }
                            DbCImpl.logger.info("modifySchema: deleting " + eltName + ": "
                                    + elementToChange.getTextTrim());
                        } else if (changePathBase.equals("/classes/class/labelPlural")
                                || changePathBase.equals("/classes/class/property/type/menuItems/item/labelPlural")
                                || changePathBase.equals("/classes/mixin/property/type/menuItems/item/labelPlural")) {
                            DbCImpl.logger.info("modifySchema: deleting " + eltName + ": "
                                    + elementToChange.getTextTrim());
                        } else if (changePathBase.equals("/classes/class/mixin")) {
                            String parentName = elementToChange.getParentElement().getAttributeValue("name");
                            // The class/mixin pair is split on '/' later to clear the mixin's
                            // columns for that class's objects.
                            droppedMixinsOnClass.add(parentName + "/" + deleteName);
                            propTablesChange = true;
                            DbCImpl.logger.info("modifySchema: deleting mixin " + deleteName + " from class " + parentName);
                        } else if (changePathBase.equals("/classes/class/classType/mixin/property/menuItems/item")
                                        || changePathBase.equals("/classes/class/classType/class/property/menuItems/item")) {
                                    DbCImpl.logger.info("modifySchema: deleting property menu item override " + elementToChange.getTextTrim());
                        } else if (changePathBase.equals("/classes/class/classType/mixin/property/menuItems/item/label")
                                        || changePathBase.equals("/classes/class/classType/class/property/menuItems/item/label")
                                        || changePathBase.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural")
                                        || changePathBase.equals("/classes/class/classType/class/property/menuItems/item/labelPlural")) {
                                    DbCImpl.logger.info("modifySchema: deleting property menu " + eltName + " override " + elementToChange.getTextTrim());
                        } else if (changePathBase.startsWith("/classes/class/classType")) {
                            if (changePathBase.equals("/classes/class/classType")) {
                                String classTypeName = elementToChange.getAttributeValue("name");
                                String className = elementToChange.getParentElement().getAttributeValue("name");
                                // check the classType instances
                                checkForClassTypeInstances.add( className
                                    + "/" + classTypeName );
                                DbCImpl.logger.info("modifySchema: deleting classType " + classTypeName + " from class " + className);
                            } else if (changePathBase.equals("/classes/class/classType/mixin")) {
                                String classTypeName = elementToChange.getParentElement().getAttributeValue("name");
                                String className = elementToChange.getParentElement().getParentElement().getAttributeValue("name");
                                // The key is class/classType/mixin. It is later split on '/' into
                                // exactly these three parts.
                                droppedMixinsOnClassType.add(className + "/" + classTypeName + "/" + deleteName);
                                propTablesChange = true;
                                DbCImpl.logger.info("modifySchema: deleting mixin " + deleteName + " from class " + className + ", classType " + classTypeName);
                            } else if (changePathBase.equals("/classes/class/classType/class")) {
                                String classTypeName = elementToChange.getParentElement().getAttributeValue("name");
                                String className = elementToChange.getParentElement().getParentElement().getAttributeValue("name");
                                DbCImpl.logger.info("modifySchema: deleting class property overrides from class " + className + ", classType " + classTypeName);

                            } else if  (changePathBase.equals("/classes/class/classType/mixin/property")
                                    || changePathBase.equals("/classes/class/classType/class/property")) {
                                String definedIn = elementToChange.getParentElement().getAttributeValue("name");
                                String classTypeName = elementToChange.getParentElement().getParentElement().getAttributeValue("name");
                                String className = elementToChange.getParentElement().getParentElement().getParentElement().getAttributeValue("name");

                                DbCImpl.logger.info("modifySchema: deleting property override " + deleteName + " from "
                                    + className + "/" + classTypeName + "/" +  definedIn);
                            }
                        }
                        else if (changePathBase.equals("/classes/class/property")
                                || changePathBase.equals("/classes/mixin/property")) {
                            String parentName = elementToChange.getParentElement().getAttributeValue("name");
                            // The lookup is in the stored schema. A property added earlier in this
                            // same list is not there, so pd is null and calling getQualifiedName
                            // below fails. That exception is reported as a validation failure.
                            Map<String, KVPropDesc> propset = parent.getPropertySet(parentName);
                            KVPropDesc pd = propset.get(deleteName);
                            if (pd != null
                                    && pd.isSchemaPermanent()
                                    && !DatabaseImpl.getInstance().getMode().equalsIgnoreCase("upgrade")) {
                                DbCImpl.logger.error("SchemaPermanent property cannot be deleted: "
                                        + deleteName);
                                throw new KVException(1031,
                                        "SchemaPermanent property cannot be deleted: " + deleteName);
                            }
                            // Deleting a defined permission from PermissionSet is recorded so that
                            // rules which still refer to it can be checked.
                            if (parentName.equals( "com.cymelia.xcm.elf.PermissionSet" )
                                    && parent.isDefinedPermission(deleteName)) {
                                doomedPermissions.add(deleteName);
                            }
                            doomedProps.add(pd.getQualifiedName());
                            propTablesChange = true;
                            DbCImpl.logger.info("modifySchema: deleting property: "
                                    + deleteName + " from " + parentName);
                        } else if (changePathBase.equals("/classes/class/property/type/menuItems/item")
                                || changePathBase.equals("/classes/mixin/property/type/menuItems/item")
                                || changePathBase.equals("/classes/class/property/type/menuItems/item/value")
                                || changePathBase.equals("/classes/mixin/property/type/menuItems/item/value")) {
                            // a selected value stands for its whole menu item
                            if (changePathBase.equals("/classes/class/property/type/menuItems/item/value")
                                    || changePathBase.equals("/classes/mixin/property/type/menuItems/item/value")) {
                                elementToChange = elementToChange.getParentElement();
                            }
                            String menuValue = elementToChange.getChild( "value" ).getTextTrim();
                            String definedIn = elementToChange.getParentElement().getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            Map<String, KVPropDesc> propset = parent.getPropertySet( definedIn );
                            String propname = elementToChange.getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            KVPropDesc pd = propset.get( propname );
                            // Values to be removed are grouped by property. Each one is checked
                            // later against stored data before the item may go.
                            List<String> itemList = doomedMenuItems.get( pd );
                            if (itemList == null) {
                                itemList = new ArrayList<String>();
                                doomedMenuItems.put( pd, itemList );
                            }
                            itemList.add( menuValue );
                            DbCImpl.logger.info( "modifySchema: remove menu item" + menuValue + " from " + pd.getQualifiedName() );
                        } else if (changePathBase.equals("/classes/class/property/type/alsoIncludeReferenceTargets/action")
                                || changePathBase.equals("/classes/mixin/property/type/alsoIncludeReferenceTargets/action")
                                || changePathBase.equals("/classes/class/property/type/alsoIncludeReferenceHolder/action")
                                || changePathBase.equals("/classes/mixin/property/type/alsoIncludeReferenceHolder/action")
                                || changePathBase.equals("/classes/class/property/type/vetoWithoutWhatIReference/action")
                                || changePathBase.equals("/classes/mixin/property/type/vetoWithoutWhatIReference/action")
                                || changePathBase.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action")
                                || changePathBase.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action")) {
                            String actionValue = elementToChange.getTextTrim();
                            String definedIn = elementToChange.getParentElement().getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            Map<String, KVPropDesc> propset = parent.getPropertySet( definedIn );
                            String propname = elementToChange.getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            KVPropDesc pd = propset.get( propname );

                            modifiedProps.add( pd );
                            DbCImpl.logger.info( "modifySchema: remove action" + actionValue+ " from " + pd.getQualifiedName() );
                        } else {
                            DbCImpl.logger.error("Unsupported schema remove: " + changePathBase);
                            throw new KVException(1031, "Unsupported schema remove: " + changePathBase);
                        }
                        // Every delete, even of a label, requires the single-user environment.
                        heavyweight = true; // any time we do a delete
                        // finally manage the DOM version
                        elementToChange.detach();
                    } else if (changeCmd.equals( "replace" )) {
                        if (!isLegalChangePath(changePathBase, changeCmd)) {
                            DbCImpl.logger.error( "modifySchema: replace not permitted at: " + select );
                            throw new KVException( 1031, "replace not permitted at: "
                                    + select );
                        }
                        List<Element> replaceElements = schemaChange.getChildren();
                        // not supporting a select list
                        if (replaceElements.size() != 1) {
                            DbCImpl.logger.error( "modifySchema: expected single replace element at: " + select );
                            throw new KVException( 1031, "expected single replace element at: "
                                    + select );
                        }
                        Element replaceThing = replaceElements.get( 0 );
                        Element existingReplaceeElement = JDOMUtil.selectElement( keeperSchema, select );
                        // A replace under capabilities acts on the capabilities child named like
                        // the replacement element, not on the capabilities element itself.
                        if (existingReplaceeElement.getName().equals( "capabilities" )) {
                            existingReplaceeElement = existingReplaceeElement.getChild( replaceThing.getName() );
                        }
                        if (changePathBase.startsWith( "/classes/class/property" )
                                || changePathBase.startsWith( "/classes/mixin/property" )) {
                            Element existingPropElement = existingReplaceeElement.getParentElement();
                            // The code walks up to the nearest property ancestor. The property's
                            // definition is rebuilt from that element after the update, whatever
                            // part of it was replaced.
                            while (!existingPropElement.getName().equals( "property" )) {
                                existingPropElement = existingPropElement.getParentElement();
                            }
                            String definedIn = existingPropElement.getParentElement().getAttributeValue( "name" );
                            String propName = existingPropElement.getAttributeValue( "name" );
                            KVPropDesc oldPd = parent.getPropertySet( definedIn ).get( propName );
                            // A true result is taken to mean the property became more restrictive.
                            // Existing objects without a value are then checked before any table
                            // change.
                            if (updatePropertyDefinition( existingPropElement, existingReplaceeElement,
                                    replaceThing )) {
                                checkForPropInstances.add(oldPd);
                            }
                            KVMixin definedInMixin = parent.getMixin(definedIn);
                            KVPropDesc newPd = new KVPropDesc( definedIn, existingPropElement,
                                    definedInMixin == null ? false : definedInMixin.isMultiValued());
                            if (provider.equals("SQLServer") &&
                                    newPd.getType() == 10 &&
                                    newPd.wantDbIndex() &&
                                    newPd.size() > VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER) {
                                DbCImpl.logger.error("String with wantDbIndex set cannot exceed "
                                        + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                        + newPd.getQualifiedName());
                                throw new KVException(1031,
                                        "String with wantDbIndex set cannot exceed "
                                                + VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER + " bytes: "
                                                + newPd.getQualifiedName());
                            }
                            modifiedProps.add(newPd);
                            // Turning audit reporting on or off adds or drops columns in the audit
                            // tables, so it needs table work and the single-user environment.
                            if (changePathBase.equals("/classes/class/property/auditReportable")
                                    || changePathBase.equals("/classes/mixin/property/auditReportable")) {
                                if (JDOMUtil.parseBoolean(replaceThing.getAttributeValue( "enabled" ))) {
                                    newAuditReportable.add( oldPd );
                                } else {
                                    doomedAuditReportable.add( oldPd );
                                }
                                propTablesChange = true;
                                heavyweight = true;
                            }
                        } else if (changePathBase.startsWith( "/classes/class/mixin/property/legalTargetClassOrMixin/legalTarget/readRestrictions" )
                                || changePathBase.startsWith( "/classes/class/mixin/property/legalTargetClassOrMixin/legalTarget/writeRestrictions" )) {
                            Element existingClassElement = existingReplaceeElement.getParentElement().getParentElement().getParentElement().getParentElement().getParentElement();
                            String definedIn = existingReplaceeElement.getParentElement().getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            String propName = existingReplaceeElement.getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            String on = existingClassElement.getAttributeValue( "name" );
                            replacedOverrides.add( definedIn + "/" + propName + " on " + on );
                            updateClassDefinition( existingClassElement, existingReplaceeElement,
                                    replaceThing );
                        } else if (changePathBase.equals( "/classes/class/label" )
                                || changePathBase.equals( "/classes/class/labelPlural" )
                                || changePathBase.equals( "/classes/class/help" )
                                || changePathBase.equals( "/classes/class/classType/mixin/property/menuItems/item/label" )
                                || changePathBase.equals( "/classes/class/classType/mixin/property/menuItems/item/help" )
                                || changePathBase.equals( "/classes/class/classType/class/property/menuItems/item/label" )
                                || changePathBase.equals( "/classes/class/classType/class/property/menuItems/item/help" )) {
                            Element existingClassElement = null;
                            if (changePathBase.startsWith("/classes/class/classType")) {
                                existingClassElement = existingReplaceeElement.getParentElement().getParentElement().getParentElement().getParentElement().getParentElement().getParentElement();
                            } else {
                                existingClassElement = existingReplaceeElement.getParentElement();
                            }
                            updateClassDefinition( existingClassElement, existingReplaceeElement,
                                    replaceThing );
                            // An OR with false leaves the flags as they were. Label and help
                            // replaces never need table changes.
                            propTablesChange |= false;
                            heavyweight |= false;
                        } else if (changePathBase.startsWith( "/classes/mixin" )) {
                            Element existingMixinElement = existingReplaceeElement.getParentElement();
                            while (!existingMixinElement.getName().equals( "mixin" )) {
                                existingMixinElement = existingMixinElement.getParentElement();
                            }
                            replacedMixins.add( existingMixinElement.getAttributeValue( "name" ) );
                            updateMixinDefinition( existingMixinElement, existingReplaceeElement,
                                    replaceThing );
                            propTablesChange |= false;
                            heavyweight |= false;
                        } else if (changePathBase.startsWith( "/classes/class/capabilities" )) {
                            Element existingClassElement = existingReplaceeElement.getParentElement().getParentElement();
                            replacedClasses.add( existingClassElement.getAttributeValue( "name" ) );
                            updateClassDefinition( existingClassElement, existingReplaceeElement,
                                    replaceThing );
                        } else {
                            DbCImpl.logger.error("Illegal replace: " + changePathBase);
                            throw new KVException(1031, "Illegal replace: " + changePathBase);
                        }
                    } else {
                        DbCImpl.logger.error( "Unrecognized change command: " + changeCmd + ".  Quitting now." );
                        throw new KVException( 8, "Unrecognized change command: " + changeCmd );
                    }
                } catch (Exception e) {
                    String msg = "modifySchema: Change data validation failed with this exception: " + e.toString()
                            + "\nBad change data: " + schemaChangeString;
                    DbCImpl.logger.error( msg );
                    throw new KVException( 1032, msg, e );
                }
            }
            DbCImpl.logger.info( "finished validation of change list" );

            // validateChangeList returns here after only the per-change checks. The reload
            // discards anything loaded during validation.
            if (level == DbCImpl.ChangeLevel.validateChangeList) {
                DbCImpl.logger.info( "Finished validateChangeList validation" );
                parent.reloadCurrentSchema();
                return null;
            }

            Map<String, KVClass> carryoverClasses = new HashMap<String, KVClass>();
            Map<String, KVMixin> carryoverMixins = new HashMap<String, KVMixin>();
            List<String> finalClassNames = new ArrayList<String>();
            List<String> finalMixinNames = new ArrayList<String>();
            boolean auditReportingOn = false;

            // validate the changes again in the context of the whole schema copy
            try {
                /*
                 * Adjust the lists of deletes so we do not try to delete an
                 * element that is already dropped as a result of an ancestor delete.
                 */

                // first look for properties on dropped classes and mixins
                Iterator<String> iter = doomedProps.iterator();
                while (iter.hasNext()) {
                    // Each entry is a qualified name of the form owner/property. A '/' inside
                    // either part would shift the split.
                    String[] parts = iter.next().split("/");
                    String definedIn = parts[0];
                    String doomedProp = parts[1];
                    if (doomedClasses.contains(definedIn)
                            || doomedMixins.contains(definedIn)) {
                        iter.remove();
                        if (DbCImpl.logger.isDebugEnabled()) {
                            DbCImpl.logger.debug("Ignoring to-be-deleted property " + doomedProp
                                + " already deleted with " + definedIn);
                        }
                    }
                }

                // then look for menu items in dropped props and mixins
                Iterator<KVPropDesc> doomedMenuIter = doomedMenuItems.keySet().iterator();
                while (doomedMenuIter.hasNext()) {
                    KVPropDesc maybeDoomedProp = doomedMenuIter.next();
                    String definedIn = maybeDoomedProp.getDefinedIn();
                    if (doomedClasses.contains(definedIn)
                            || doomedMixins.contains(definedIn)
                            || doomedProps.contains(maybeDoomedProp.getQualifiedName())) {
                        doomedMenuIter.remove();
                        if (DbCImpl.logger.isDebugEnabled()) {
                            DbCImpl.logger.debug("Ignoring to-be-deleted menu item already deleted with "
                                    + maybeDoomedProp.getQualifiedName());
                        }
                    }
                }

                /*
                 * We have to validate names against any adds of classes, mixins,
                 * properties, and menu items
                 */
                Document existingSchema = null;
                // Second pass over the adds, this time against the stored schema. An element with
                // the same name under the same select is refused. Menu items, actions,
                // permissions, labels and help have no single unique name and are skipped.
                for (Element schemaChange : changes) {
                    String changeCmd = schemaChange.getAttributeValue("change");
                    String select = schemaChange.getAttributeValue("select");
                    if (changeCmd.equals( "add" )) {
                        existingSchema = parent.getSchema(); // works if you don't mind getting null
                        newStuff = schemaChange.getChildren();
                        for (Element newThing : newStuff) {
                            String eltName = newThing.getName();
                            if (!eltName.equals("menuItems")
                                    && !eltName.equals("item")
                                    && !eltName.equals("action")
                                    && !eltName.equals("permission")
                                    && !eltName.equals("label")
                                    && !eltName.equals("labelPlural")
                                    && !eltName.equals("help")) {
                                String newThingName = newThing.getAttributeValue("name");
                                String selectExactly = select + "/" + eltName
                                    + (newThingName == null ? ""
                                            : "[@name='" + newThingName + "']");
                                Element matchingElement = JDOMUtil.selectElement(existingSchema, selectExactly);
                                if (matchingElement != null) {
                                    DbCImpl.logger.error( "Name already in use: " + selectExactly );
                                    throw new KVException( 1031, "Name already in use: "
                                            + selectExactly );
                                }
                            }
                            changePath = getChangePath(JDOMUtil.selectElement(existingSchema, select)) + "/" + eltName; // extends the path by one element

                            if (changePath.equals( "/classes/class" )) {
                                KVClass newClass = new KVClass( newThing );
                                // A whole new PermissionSet class brings its permissions with it.
                                // They get the same uniqueness and length checks as permissions
                                // added one at a time.
                                if (newClass.getName().equals( "com.cymelia.xcm.elf.PermissionSet" )) {
                                    Map<String, KVPropDesc> propdescs = newClass.getPropDescs();
                                    for (KVPropDesc pd : propdescs.values()) {
                                        if (pd.getType() == 3) {
                                            if (parent.isDefinedPermission( pd.getName() )) {
                                                DbCImpl.logger.error( "modifySchema: permission name '"
                                                        + pd.getName() + "' already exists." );
                                                throw new KVException( 4,
                                                        "permission name '" + pd.getName() + "' already exists." );
                                            }
                                            if (pd.getName().length() > LEGAL_PERMISSION_LENGTH) {
                                                DbCImpl.logger.error( "modifySchema: permission name '"
                                                        + pd.getName() + "' is too long - must be <= "
                                                        + LEGAL_PERMISSION_LENGTH + " chars." );
                                                throw new KVException( 1034,
                                                        "permission name '"  + pd.getName()
                                                                + "' is too long - must be <= "
                                                                + LEGAL_PERMISSION_LENGTH + " chars." );
                                            }
                                            newPermissions.add(pd.getName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // check the permission changes for consistency
                validateRulePermissions(modifiedProps, newPermissions, doomedPermissions);

                Element keeperRoot = JDOMUtil.selectElement( keeperSchema, "classes" );
                // set the attributes on the keeper version to correct new values
                keeperRoot.setAttribute("schemaID", String.valueOf( newSchemaID ) );
                keeperRoot.setAttribute( "schemaDocVersion", String.valueOf( schemaDocVersion ));
                if (newRnc != null) {
                    keeperRoot.setAttribute( "rnc", newRnc );
                }

                DbCImpl.logger.info( "modifySchema: validating definitions..." );

                // get the final list of classes and mixins for use later
                validateSchema(keeperSchema, finalClassNames, finalMixinNames);
                DbCImpl.logger.info( "modifySchema: validation passed" );
            } catch (Exception contextException) {
                String msg = "modifySchema: Change data validation in context failed with this exception: "
                        + contextException.toString();
                DbCImpl.logger.error( msg );
                contextException.printStackTrace();
                throw new KVException( 1032, msg, contextException );
            }

            DbCImpl.logger.info("finished validation of change list for site");
            // validateChangeListForSite returns here after the checks against the whole schema,
            // before any database change.
            if (level == DbCImpl.ChangeLevel.validateChangeListForSite) {
                DbCImpl.logger.info("Finished validateChangeListForSite validation");
                parent.reloadCurrentSchema();
                return null;
            }
            // after this point we are doing a schema change
            if (heavyweight && !isSingleUserEnvironment) {
                DbCImpl.logger.error( "Requested schema changes require single user environment.  Quitting now." );
                throw new KVException( 1032,
                        "Requested schema changes require single user environment." );
            }

            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.info( "Here's the updated schema doc:" + JDOMUtil.jdomToString( keeperSchema, true ) );
            }
            // The AuditEvent class being present in the final schema means audit tables are kept
            // up to date as properties change.
            auditReportingOn = finalClassNames.contains( "com.cymelia.xcm.elf.AuditEvent" );
            // Track the classes and mixins that won't be removed
            for (String nextClass : finalClassNames) {
                if (parent.getClass(nextClass) != null) {
                    carryoverClasses.put(nextClass,parent.getClass(nextClass));
                }
            }
            for (String nextMixin : finalMixinNames) {
                if (parent.getMixin(nextMixin) != null) {
                    carryoverMixins.put(nextMixin,parent.getMixin(nextMixin));
                }
            }

            DbCImpl.logger.info( "Here are the carryover classes: " );
            if (carryoverClasses.size() > 0) {
                Iterator<String> iter = carryoverClasses.keySet().iterator();
                while (iter.hasNext()) {
                    DbCImpl.logger.info( "  " + iter.next() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Deleting these classes: " );
            if (doomedClasses.size() > 0) {
                for (String nextDoomedClass : doomedClasses) {
                    DbCImpl.logger.info( "  " + nextDoomedClass );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Adding these classes: " );
            if (newbeeClasses.size() > 0) {
                for (KVClass nextClass : newbeeClasses) {
                    DbCImpl.logger.info( "  " + nextClass.getName() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Here are the carryover mixins: " );
            if (carryoverMixins.size() > 0) {
                Iterator<String> iter = carryoverMixins.keySet().iterator();
                while (iter.hasNext()) {
                    DbCImpl.logger.info( "  " + iter.next() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Deleting these mixins: " );
            if (doomedMixins.size() > 0) {
                for (String nextDoomedMixin : doomedMixins) {
                    DbCImpl.logger.info( "  " + nextDoomedMixin );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Dropping usage of these mixins: " );
            if (droppedMixinsOnClass.size() > 0 || droppedMixinsOnClassType.size() > 0) {
                for (String nextdroppedMixin : droppedMixinsOnClass) {
                    DbCImpl.logger.info( "  " + nextdroppedMixin );
                }
                for (String nextdroppedMixin : droppedMixinsOnClassType) {
                    DbCImpl.logger.info( "  " + nextdroppedMixin );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Adding these mixins: " );
            if (newbeeMixins.size() > 0) {
                for (KVMixin nextMixin : newbeeMixins) {
                    DbCImpl.logger.info( "  " + nextMixin.getName() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Deleting these properties: " );
            if (doomedProps.size() > 0) {
                Iterator<String> iter = doomedProps.iterator();
                while (iter.hasNext()) {
                    DbCImpl.logger.info( "  " + iter.next() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Adding these properties: " );
            if (newbeeProps.size() > 0) {
                for (KVPropDesc nextProp : newbeeProps) {
                    DbCImpl.logger.info( "  " + nextProp.getQualifiedName() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Modifying these classes: " );
            if (replacedClasses.size() > 0) {
                for (String nextClass : replacedClasses) {
                    DbCImpl.logger.info( "  " + nextClass );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Modifying these mixins: " );
            if (replacedMixins.size() > 0) {
                for (String nextMixin : replacedMixins) {
                    DbCImpl.logger.info( "  " + nextMixin );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Modifying these properties: " );
            if (modifiedProps.size() > 0) {
                for (KVPropDesc nextProp : modifiedProps) {
                    DbCImpl.logger.info( "  " + nextProp.getQualifiedName() );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            DbCImpl.logger.info( "Modifying these overrides: " );
            if (replacedOverrides.size() > 0) {
                for (String nextO : replacedOverrides) {
                    DbCImpl.logger.info( "  " + nextO );
                }
            } else {
                DbCImpl.logger.info( "  (none)" );
            }

            // initialize to close them all with one call
            Statement statement = null;
            ResultSet resultSet = null;
            PreparedStatement addClassPS = null;
            PreparedStatement deleteClassPS = null;
            PreparedStatement addMixinPS = null;
            PreparedStatement deleteMixinPS = null;
            PreparedStatement addPropDescPS = null;
            PreparedStatement deletePropDescPS = null;


            try {
                // we got this far so at least we can get a statement
                // we will want this for multiple queries, etc.
                statement = parent.getStatement();

                // see if there are any existing instances of the classes we want to kill
                try {
                    Iterator<String> iter = checkForClassInstances.iterator();
                    while (iter.hasNext() ) {
                        String nextClass = iter.next();
                        // An EXISTS query returns at most one row, so one next() answers whether
                        // any object of the class exists. The class ID comes from the stored
                        // schema, so a class only added in this list would fail here with a null
                        // pointer.
                        String query = "SELECT /* lookupClassInstances */ 1 WHERE EXISTS ( SELECT 1 FROM object_table"
                                + " WHERE handle_class = " + parent.getClass(nextClass).getClassID()
                                + " )";
                        DbCImpl.logger.error("modifySchema: checking for existing instances of class: " + query);
                        resultSet = statement.executeQuery(query);
                        if (resultSet.next()) {
                            DbCImpl.logger.error("modifySchema: failed add-required or delete because instances of this class exist: " + nextClass);
                            throw new KVException(1074, "failed add-required or delete because instances of this class exist: " + nextClass);
                        }
                    }
                } catch (SQLException e) {
                    DbCImpl.logger.error("modifySchema: lookup class instances failed because of this exception: " + e.toString());
                    throw new KVException(1032, "lookup class instances failed with this exception: " + e.toString(), e);
                }

                // see if there are any existing instances of the mixins we want to add_required to
                try {
                    Iterator<String> iter = checkForMixinInstances.iterator();
                    while (iter.hasNext() ) {
                        KVMixin nextMixin = parent.getMixin(iter.next() );
                        // A mixin is in use on an object when that object's mixin flag column in
                        // the object table is 1.
                        String query = "SELECT /* lookupMixinInstances */ 1 WHERE EXISTS ( SELECT 1 FROM object_table"
                                + " WHERE " + nextMixin.getColumn() + " = 1 )";
                        DbCImpl.logger.error("modifySchema: checking for existing instances of enabled mixin: " + query);
                        resultSet = statement.executeQuery(query);
                        if (resultSet.next()) {
                            DbCImpl.logger.error("modifySchema: can't add required property to this mixin because instances exist: " + nextMixin.getName());
                            throw new KVException(1074, "can't add required property to this mixin because instances exist: " + nextMixin.getName());
                        }
                    }
                } catch (SQLException e) {
                    DbCImpl.logger.error("modifySchema: lookup mixin instances failed because of this exception: " + e.toString());
                    throw new KVException(1032, "lookup mixin instances failed with this exception: " + e.toString(), e);
                }

                // see if there are any existing instances of the class/classType combinations being changed
                try {
                    Iterator<String> iter = checkForClassTypeInstances.iterator();
                    while (iter.hasNext() ) {
                        String classPlusClassType = iter.next();
                        String[] pair = classPlusClassType.split("/");
                        long classID = parent.getClass(pair[0]).getClassID();
                        String query = "SELECT /* lookupClassTypeInstances */ 1 WHERE EXISTS ( SELECT 1 FROM object_table"
                                + " WHERE handle_class = " + classID
                                + " AND BaseClassType_classType = '" + pair[1].replace("'", "''") + "'"
                                + " )";
                        DbCImpl.logger.error("modifySchema: checking for existing instances of class/classType: " + query);
                        resultSet = statement.executeQuery(query);
                        if (resultSet.next()) {
                            DbCImpl.logger.error("modifySchema: can't add/remove required mixin on this classType because instances exist: "
                                + classPlusClassType);
                            throw new KVException(1074,
                                    "can't add/remove required required mixin on this classType because instances exist: "
                                        + classPlusClassType);
                        }
                    }
                } catch (SQLException e) {
                    DbCImpl.logger.error("modifySchema: lookup classType instances failed because of this exception: " + e.toString());
                    throw new KVException(1032, "lookup classType instances failed with this exception: " + e.toString(), e);
                }

                // see if there are any existing instances without values for properties being made required
                try {
                    Iterator<KVPropDesc> iter = checkForPropInstances.iterator();
                    while (iter.hasNext() ) {
                        KVPropDesc pd = iter.next();
                        String definedIn = pd.getDefinedIn();
                        boolean isClassProperty = parent.getClass(definedIn) != null;
                        StringBuilder query = new StringBuilder("SELECT /* lookupPropertyInstances */ 1 WHERE EXISTS ( SELECT 1 FROM object_table");
                        // A multi-valued property has its own table keyed by handle. An object
                        // lacks a value when that table has no row for it with a non-null value,
                        // not when a column is null.
                        if (pd.isMultiValued()) {
                            query.append(" o WHERE o.");
                        } else {
                            query.append(" WHERE ");
                        }
                        if (isClassProperty) {
                            query.append("handle_class = " + parent.getClass(definedIn).getClassID());
                        } else {
                            query.append(parent.getMixin(definedIn).getColumn() + " = 1");
                        }
                        if (pd.isMultiValued()) {
                            query.append(" AND NOT EXISTS ( SELECT 1 FROM " + pd.getTable()
                                + " pt WHERE o.handle = pt.handle AND " + pd.getColumn()
                                + " IS NOT NULL )");
                        } else {
                            query.append(" AND " + pd.getColumn() + " IS NULL");
                        }
                        query.append(" )");
                        DbCImpl.logger.error("modifySchema: checking for existing instances of class/classType: " + query.toString());
                        resultSet = statement.executeQuery( query.toString() );
                        if (resultSet.next()) {
                            DbCImpl.logger.error("modifySchema: can't make property required because instances exist without values: "
                                + pd.getQualifiedName());
                            throw new KVException(1074,
                                    "can't make property required because instances exist without values: "
                                        + pd.getQualifiedName());
                        }
                    }
                } catch (SQLException e) {
                    DbCImpl.logger.error("modifySchema: lookup required property instances failed because of this exception: " + e.toString());
                    throw new KVException(1032, "lookup required property instances failed with this exception: " + e.toString(), e);
                }

                // see if there are any existing instances of to-be-deleted menu items
                try {
                    for (KVPropDesc nextDoomedMenuPD : doomedMenuItems.keySet()) {
                        for(String nextDoomedMenuItem : doomedMenuItems.get(nextDoomedMenuPD)) {
                            // The value is compared in the property's own column. Doubled quotes
                            // keep it one literal. Any stored copy of the value blocks removing
                            // the menu item.
                            String query = "SELECT /* lookupDoomedMenuItem */ 1 FROM " + nextDoomedMenuPD.getTable()
                                    + " WHERE EXISTS ( SELECT 1 FROM " + nextDoomedMenuPD.getTable()
                                    + " WHERE " + nextDoomedMenuPD.getColumn() + " = '" + nextDoomedMenuItem.replace("'", "''") + "'"
                                    + " )";
                            DbCImpl.logger.error("modifySchema: checking for existing instances holding menu value: " + query);
                            resultSet = statement.executeQuery(query);
                            if (resultSet.next()) {
                                DbCImpl.logger.error("modifySchema: can't drop menu choice because it is still in use: "
                                    + nextDoomedMenuItem + " in " + nextDoomedMenuPD.getQualifiedName());
                                throw new KVException(1074,
                                        "can't drop menu choice because it is still in use: "
                                            + nextDoomedMenuItem + " in " + nextDoomedMenuPD.getQualifiedName());
                            }
                        }
                    }
                } catch (SQLException e) {
                    DbCImpl.logger.error("modifySchema: lookup doomed menu items failed because of this exception: " + e.toString());
                    throw new KVException(1032, "lookup doomed menu items failed with this exception: " + e.toString(), e);
                }

                if (propTablesChange) {
                    Map<String, List<String>> alterTableAddTerms = new HashMap<String, List<String>>(); // column terms to add, per table
                    Map<String, String> alter_adds = new HashMap<String, String>();
                    List<String> alter_add_backouts = null;
                    // Columns being dropped are first renamed to copy names, so their data stays
                    // available until the transaction commits.
                    Map<String, List<String>> alterTableDrops = new HashMap<String, List<String>>(); // renames of existing columns happen here
                    // Each forward rename is mapped to the rename that undoes it. The reverse is
                    // what a restore runs.
                    Map<String, String> alterTableRenames = new HashMap<String, String>(); // rename mapped to its reverse rename
                    List<String> alter_drop_cleanup = null;
                    List<String> auditTableAlterDropBackouts = null;
                    Map<String, String> createTables = new HashMap<String, String>();
                    Map<String, String> createSequences = new HashMap<String, String>();
                    Map<String, String> dropTables = new HashMap<String, String>();
                    Map<String, String> dropSequences = new HashMap<String, String>();
                    List<String> dropIndexes = new ArrayList<String>();
                    List<String> transactionStrings = new ArrayList<String>();
                    // acl stuff
                    String aclId_alter_drop = null;
                    StringBuilder aclId_alter_add = null;
                    String aclId_alter_add_backout = null;

                    // set up for table mods
                    addClassPS = parent.getConnection().prepareStatement(
                        "INSERT /* modifySchemaAddClass */ INTO Class_Def_Table88( class_name, class_id ) VALUES( ?, ? )");
                    deleteClassPS = parent.getConnection().prepareStatement(
                        "DELETE /* modifySchemaDeleteClass */ FROM Class_Def_Table88 WHERE class_name = ?");
                    addMixinPS = parent.getConnection().prepareStatement(
                        "INSERT /* modifySchemaAddMixin */ INTO mixin_def_table( mixin_name, inTable, inColumn ) VALUES( ?, ?, ? )");
                    deleteMixinPS = parent.getConnection().prepareStatement(
                        "DELETE /* modifySchemaDeleteMixin */ FROM mixin_def_table WHERE mixin_name = ?");
                    addPropDescPS = parent.getConnection().prepareStatement(
                       "INSERT /* modifySchemaAddPropDesc */ INTO " +
                       "Propdesc_table88( name, type, definedIn, inTable, inColumn, sequenceName, scopeTableKey, hasAuditTable ) " +
                       "VALUES( ?,?,?,?,?,?,?,?)");
                    deletePropDescPS = parent.getConnection().prepareStatement(
                            "DELETE /* modifySchemaDeletePropDesc */ FROM Propdesc_table88 WHERE name = ? AND definedIn = ?");

                    try {
                        // set up audit tables for a new AuditEvent class and event tables for new event filters
                        for (KVClass nextClass : newbeeClasses) {
                            if (nextClass.getName().equals("com.cymelia.xcm.elf.AuditEvent")) {
                                setupAuditTable("com.cymelia.xcm.elf.AuditEvent",
                                        createTables, createSequences, transactionStrings,
                                        carryoverClasses, carryoverMixins,
                                        doomedProps);
                                auditReportingOn = true;
                            } else {
                                if (nextClass.getMixinNames().contains("com.cymelia.xcm.elf.EventFilter")) {
                                    createNewbeeEventTables(nextClass.getName(),
                                            createTables, createSequences, transactionStrings);
                                }
                            }
                        }

                        /*
                         *  Initialize these lists of existing columns and tables.  The database is only read
                         *    if there are new or doomed tables or columns
                         */
                        Set<String> existingColumns;
                        Set<String> existingTables;
                        existingColumns = initializeExistingColumns();
                        existingTables = new HashSet<String>();

                        // The list of existing columns and tables is filled in only when a change
                        // may need a new unique column or table name. The core tables are listed
                        // by hand because they are not in the property definition table.
                        if (newbeeClasses.size() > 0 || newbeeMixins.size() > 0
                                || newbeeProps.size() > 0
                                || doomedMixins.size() > 0
                                || doomedProps.size() > 0) {
                            existingTables.add( "AclID_table88 " );
                            existingTables.add( "AclID_table " );
                            existingTables.add( "Object_table" );
                            existingTables.add( "scope_table" );
                            existingTables.add( "Class_def_table88");
                            existingTables.add( "Class_def_table");
                            existingTables.add( "mixin_def_table");
                            existingTables.add( "Propdesc_table88");
                            existingTables.add( "Propdesc_table");
                            existingTables.add( "preferences_table");
                            existingTables.add( "config_table");
                            existingTables.add( "contentChangeTable88");
                            existingTables.add( "contentChangeTable");
                            existingTables.add( "schema_table");
                            existingTables.add( "version_table");
                            existingTables.add( "listenerMap");
                            existingTables.add( "mixinIndex_table");
                            existingTables.add( "disaster_table");

                            existingColumns.add( "handle");
                            existingColumns.add( "handle_class");
                            existingColumns.add( "effective_acl");
                            existingColumns.add( "acl_parent");

                            try {
                                String query = "SELECT /* modifySchema */ DISTINCT inTable, inColumn FROM Propdesc_table88";
                                resultSet = statement.executeQuery(query);
                                while (resultSet.next()) {
                                    existingColumns.add(resultSet.getString("inColumn"));
                                    existingTables.add(resultSet.getString("inTable"));
                                }
                            } catch (SQLException e) {
                                DbCImpl.logger.error("modifySchema: read existing descs failed because of this exception: " + e.toString());
                                throw new KVException(1032, "read existing descs failed with this exception: " + e.toString(), e);
                            }
                        }

                        if (doomedClasses.size() > 0 || doomedMixins.size() > 0 || doomedProps.size() > 0) {
                            Map<String, String> existingIndexMap = getIndexMap(statement);

                            for (String nextClass : doomedClasses) {
                                DbCImpl.logger.info("modifySchema: processing class to be dropped: " + nextClass);
                                deleteClassPS.setString(1, nextClass);
                                deleteClassPS.addBatch();
                                KVClass doomedClass = parent.getClass(nextClass);
                                // A class's properties are copied into a list before deletion, so
                                // the helpers do not change the class's own map.
                                List<KVPropDesc> propdescs = new ArrayList<KVPropDesc>(doomedClass.getPropDescs().values());
                                deleteProperties(propdescs, deletePropDescPS, alterTableDrops, dropTables, dropSequences, dropIndexes, existingIndexMap);
                                collectAuditReportable(propdescs, doomedAuditReportable);
                                if (doomedClass.getMixinNames().contains("com.cymelia.xcm.elf.EventFilter")) {
                                    removeDoomedEventTables(nextClass,
                                            dropTables, dropSequences, transactionStrings);
                                }
                            }

                            for (String nextMixin : doomedMixins) {
                                DbCImpl.logger.info("modifySchema: processing mixin to be dropped: " + nextMixin);
                                deleteMixinPS.setString(1, nextMixin);
                                deleteMixinPS.addBatch();
                                KVMixin mx = parent.getMixin(nextMixin);
                                List<KVPropDesc> propdescs = new ArrayList<KVPropDesc>(mx.getPropDescs().values());
                                // The mixin's flag column on the object table is always dropped. A
                                // multi-valued mixin also loses its own table. A single-valued one
                                // drops each property column.
                                List<String> oneTableDrops = alterTableDrops.get("Object_table");
                                if (oneTableDrops == null) {
                                    oneTableDrops = new ArrayList<String>();
                                    alterTableDrops.put("Object_table",oneTableDrops);
                                }
                                oneTableDrops.add(mx.getColumn());
                                if (mx.isMultiValued()) {
                                    deleteMVMixin(mx, deletePropDescPS, dropTables,
                                        dropSequences, dropIndexes, existingIndexMap);
                                } else {
                                    // it's not an MV mixin so get ready to remove all columns
                                    collectAuditReportable(propdescs, doomedAuditReportable);
                                    deleteProperties(propdescs, deletePropDescPS,  alterTableDrops, dropTables, dropSequences, dropIndexes, existingIndexMap);
                                }

                            }

                            if (doomedProps.size() > 0) {
                                List<KVPropDesc> dropThese = new ArrayList<KVPropDesc>();
                                for (String nextDoomedProp : doomedProps) {
                                    String[] parts = nextDoomedProp.split("/");
                                    String definedIn = parts[0];
                                    String nextProp = parts[1];
                                    DbCImpl.logger.info("modifySchema: processing property to be dropped: " + nextDoomedProp);
                                    dropThese.add(parent.getPropertySet(definedIn).get(nextProp));
                                }
                                deleteProperties(dropThese, deletePropDescPS, alterTableDrops, dropTables, dropSequences, dropIndexes, existingIndexMap);
                                collectAuditReportable(dropThese, doomedAuditReportable);
                            }
                        }

                        // Taking a mixin off a class clears its flag and single-valued columns
                        // only for objects of that class. It also deletes those objects' rows in
                        // the multi-valued property tables. These run inside the transaction.
                        if (droppedMixinsOnClass.size() > 0) {
                            for (String nextDrop : droppedMixinsOnClass) {
                                String[] parts = nextDrop.split("/");
                                long classID = parent.getClass(parts[0]).getClassID();
                                KVMixin mx = parent.getMixin(parts[1]);
                                DbCImpl.logger.info("modifySchema: processing mixin to be dropped from class: " + nextDrop);
                                StringBuilder dropMixinUpdate = new StringBuilder("UPDATE /* modifySchemaDeleteMixinFromClass */ Object_table SET " + mx.getColumn() + " = NULL");
                                for (KVPropDesc pd : mx.getPropDescs().values()) {
                                    if (pd.isMultiValued()) {
                                        transactionStrings.add("DELETE /* modifySchemaDropMixinFromClassMV */ FROM " + pd.getTable() + " WHERE handle IN ( SELECT handle FROM Object_table WHERE handle_class = " + classID + " )");
                                    } else {
                                        dropMixinUpdate.append(", " + pd.getColumn() + " = NULL");
                                    }
                                }
                                dropMixinUpdate.append(" WHERE handle_class = " + String.valueOf(classID));
                                transactionStrings.add(dropMixinUpdate.toString());
                            }
                        }

                        if (droppedMixinsOnClassType.size() > 0) {
                            for (String nextDrop : droppedMixinsOnClassType) {
                                String[] parts = nextDrop.split("/");
                                long classID = parent.getClass(parts[0]).getClassID();
                                String classType = parts[1];
                                KVMixin mx = parent.getMixin(parts[2]);
                                DbCImpl.logger.info("modifySchema: processing mixin to be dropped from class: " + nextDrop);
                                StringBuilder dropMixinUpdate = new StringBuilder("UPDATE /* modifySchemaDeleteMixinFromClass */ Object_table SET " + mx.getColumn() + " = NULL");
                                // Single quotes in the classType are doubled for the SQL literal.
                                String classTypeClause = classType == null && classType.length() <= 0 ? "IS NULL" : "= '" + classType.replace("'", "''") + "'";
                                for (KVPropDesc pd : mx.getPropDescs().values()) {
                                    if (pd.isMultiValued()) {
                                        StringBuilder classTypeSubClause = new StringBuilder("");
                                        transactionStrings.add("DELETE /* modifySchemaDropMixinFromClassMV */ FROM " + pd.getTable() + " WHERE handle IN ( SELECT handle FROM Object_table WHERE handle_class = " + classID + " AND BaseClassType_classType " + classTypeClause + " )");
                                    } else {
                                        dropMixinUpdate.append(", " + pd.getColumn() + " = NULL");
                                    }
                                }
                                dropMixinUpdate.append(" WHERE handle_class = " + String.valueOf(classID) + " AND BaseClassType_classType " + classTypeClause);
                                transactionStrings.add(dropMixinUpdate.toString());
                            }
                        }

                        StringBuilder alter_add;
                        // needed by Postgres only
                        String addSeparator = ", ";
                        String dropSeparator = ", ";
                        // Postgres needs ADD or DROP repeated before every column in a
                        // multi-column ALTER TABLE. Other providers take a plain comma list.
                        if (provider.equals("postgresql")) {
                            addSeparator = addSeparator + "ADD ";
                            dropSeparator = dropSeparator + "DROP ";
                        }
                        /*
                         * Prepare to rename columns whose content we want to purge (renamed as a copy)
                         */
                        for (String nextTable : alterTableDrops.keySet()) {
                            List<String> thisTableDropColumns = alterTableDrops.get(nextTable);
                            Set<String> alreadyUsedColumns = null;
                            List<String> newColumns = null;
                            if (thisTableDropColumns.size() == 0) {
                                continue;
                            }
                            if (nextTable.equalsIgnoreCase("Object_table")) {
                                // A shared reference, so a copy name picked here is also seen as
                                // used by later tables and new columns.
                                alreadyUsedColumns = existingColumns; // just a reference so new ones get added to the set
                            } else { // it's an mv mixin table based on the nextTable name
                                // Any table other than the object table is treated as the table of
                                // a multi-valued mixin, and copy names there only need to avoid
                                // that mixin's own columns.
                                KVMixin thisMixin = getMixinForTable(nextTable);
                                alreadyUsedColumns = new HashSet<String>();
                                for (String propName : thisMixin.getPropNames()) {
                                    alreadyUsedColumns.add(thisMixin.getPropDesc(propName).getColumn());
                                }
                            }
                            newColumns = new ArrayList<String>();
                            for (String nextTerm : thisTableDropColumns) {
                                String copyColumn = getUniqueCopyColumnName(alreadyUsedColumns, nextTerm);
                                // add this to the set of used columns
                                alreadyUsedColumns.add(copyColumn);
                                alterTableRenames.put(generateAlterRename(nextTable, nextTerm, copyColumn),
                                        generateAlterRename(nextTable, copyColumn, nextTerm));
                                newColumns.add(copyColumn);
                            }
                            if (alter_drop_cleanup == null) {
                                alter_drop_cleanup = new ArrayList<String>();
                            }
                            // The renamed copies are dropped only during cleanup after commit.
                            alter_drop_cleanup.add(generateAlterDrop(nextTable, dropSeparator, newColumns));
                        }

                        // audit columns of properties no longer audit reportable or deleted are renamed as copies
                        if (doomedAuditReportable.size() > 0) {
                            Set<String> tables = new HashSet<String>();
                            for (KVPropDesc nextProp: doomedAuditReportable) {
                                if (nextProp.isInMVMixin()) {
                                    tables.add(parent.getMixin(nextProp.getDefinedIn()).getAuditTable());
                                } else if (nextProp.isMultiValued()) {
                                    dropTables.put(nextProp.getAuditTable(), "DROP TABLE " + nextProp.getAuditTable());
                                } else { // not mv and not inMVMixin
                                    tables.add("AuditEvent_table");
                                }
                            }
                            if (tables.size() > 0) {
                                auditTableAlterDropBackouts = new ArrayList<String>();
                                for (String tableName : tables) {
                                    List<String> newColumns = new ArrayList<String>();
                                    for (KVPropDesc nextProp: doomedAuditReportable) {
                                        if (nextProp.isMultiValued()) continue;

                                        // The same copy name is used for every audit table. The
                                        // shared existing-column set keeps it from clashing with
                                        // names picked elsewhere in this run.
                                        String copyColumn = getUniqueCopyColumnName(existingColumns, nextProp.getColumn());
                                        existingColumns.add(copyColumn); // prevent collisions
                                        alterTableRenames.put(generateAlterRename(tableName, nextProp.getColumn(), copyColumn),
                                                generateAlterRename(tableName, copyColumn, nextProp.getColumn()));
                                        newColumns.add(copyColumn);
                                    }
                                    auditTableAlterDropBackouts.add(generateAlterDrop(tableName, dropSeparator, newColumns));
                                }
                            }
                        }

                        if (newbeeClasses.size() > 0 || newbeeMixins.size() > 0
                                || newbeeProps.size() > 0) {
                            // set up for new tables and columns
                            for (KVClass nextClass : newbeeClasses) {
                                DbCImpl.logger.info("modifySchema: processing new class " + nextClass.getName());
                                addClassPS.setString(1, nextClass.getName());
                                addClassPS.setLong(2, nextClass.getClassID());
                                addClassPS.addBatch();
                                List<KVPropDesc> propdescs = new ArrayList<KVPropDesc>(nextClass.getPropDescs().values());
                                validateRulePermissions(propdescs, newPermissions, doomedPermissions);
                                addProperties(propdescs, addPropDescPS, alterTableAddTerms, createTables,
                                    createSequences, existingColumns, existingTables, statement, null);
                                collectAuditReportable(propdescs, newAuditReportable);
                            }
                            for (KVMixin nextMixin : newbeeMixins) {
                                DbCImpl.logger.info("modifySchema: processing new mixin " + nextMixin.getName());
                                // The mixin's flag column on the object table gets a unique name
                                // built from the mixin's short name. It holds 1 on objects that
                                // use the mixin.
                                String mixinColumn = getUniqueColumnName(existingColumns,getClassOrMixinShortName(nextMixin.getName()),"");
                                String mixinTable = null;
                                if (alterTableAddTerms.get("Object_table") == null) {
                                    alterTableAddTerms.put("Object_table", new ArrayList<String>());
                                }
                                alterTableAddTerms.get("Object_table").add(mixinColumn + " Numeric( 1 )");
                                if (nextMixin.isMultiValued()) {
                                    mixinTable = getUniqueTableName(existingTables, getClassOrMixinShortName(nextMixin.getName()));
                                    alterTableAddTerms.put(mixinTable, new ArrayList<String>());
                                }
                                addMixinPS.setString(1, nextMixin.getName());
                                if (mixinTable == null) {
                                    addMixinPS.setNull(2, parent.getSqlType(10)); // mixin_def_table inTable
                                } else {
                                    addMixinPS.setString(2, mixinTable); // mixin_def_table inTable
                                }
                                addMixinPS.setString(3, mixinColumn); // mixin_def_table inColumn
                                addMixinPS.addBatch();
                                nextMixin.addTableInfo(mixinTable, mixinColumn);
                                List<KVPropDesc> propdescs = new ArrayList<KVPropDesc>(nextMixin.getPropDescs().values());
                                validateRulePermissions(propdescs, newPermissions, doomedPermissions);
                                addProperties(propdescs, addPropDescPS, alterTableAddTerms, createTables,
                                    createSequences, existingColumns, existingTables, statement, mixinTable);
                                if (!nextMixin.isMultiValued()) {
                                    collectAuditReportable(propdescs, newAuditReportable);
                                } else {
                                    // in place of making an alter table update, we make a create table update
                                    StringBuffer thisCreate = new StringBuffer("CREATE TABLE " + mixinTable
                                        + " ( handle " + handleTypePart +" NOT NULL, ");
                                    boolean didOne = false;
                                    for (String nextTerm : alterTableAddTerms.get(mixinTable)) {
                                        if (didOne) {
                                            thisCreate.append(", ");
                                        }
                                        thisCreate.append(nextTerm);
                                        didOne = true;
                                    }
                                    alterTableAddTerms.remove(mixinTable);
                                    thisCreate.append(", ordering INTEGER ) " + parent.getConfig().getTableCreateSuffix("Object_table"));
                                    createTables.put(mixinTable, thisCreate.toString());
                                    newAuditReportableMixins.add(nextMixin);
                                }
                            }

                            if (newbeeProps.size() > 0) {
                                List<KVPropDesc> addThese = new ArrayList<KVPropDesc>();
                                for (KVPropDesc nextProp : newbeeProps) {
                                    DbCImpl.logger.info("modifySchema: processing property to be added: " + nextProp.getQualifiedName());
                                    addThese.add(nextProp);
                                    KVMixin parentMixin = parent.getMixin(nextProp.getDefinedIn());
                                    String mixinTableName = null;
                                    // A property added to a multi-valued mixin goes into that
                                    // mixin's table. The mixin must already exist, because a mixin
                                    // added in this same run has no table yet when its properties
                                    // are looked up.
                                    if (nextProp.isInMVMixin()) { // check to see if we are defined in a mixin we just added
                                        if (parentMixin == null) {
                                            DbCImpl.logger.error("modifySchema: attempt to add property to new mixin being added at the same time: " + nextProp.getDefinedIn() + ", " + nextProp.getName() );
                                            throw new KVException(1031,
                                                "Attempt to add property to new mixin being added at the same time: " + nextProp.getDefinedIn() + ", " + nextProp.getName() );
                                        }
                                        mixinTableName = parentMixin.getTable();
                                    }
                                    List<KVPropDesc> justMe = new ArrayList<KVPropDesc>();
                                    justMe.add(nextProp);
                                    addProperties(justMe, addPropDescPS, alterTableAddTerms, createTables,
                                        createSequences, existingColumns, existingTables, statement, mixinTableName);
                                }
                                validateRulePermissions(addThese, newPermissions, doomedPermissions);
                                collectAuditReportable(addThese, newAuditReportable);
                            }
                        }

                        // now create one alter table statement per table
                        for (String nextTable: alterTableAddTerms.keySet()) {
                            List<String> thisTableAdds = alterTableAddTerms.get(nextTable);
                            List<String> newColumns = new ArrayList<String>();
                            if (thisTableAdds.size() == 0) continue;

                            alter_add = new StringBuilder("ALTER TABLE /* addColumn */ " + nextTable + " ADD ");
                            if (provider.equals("Oracle")) {
                                alter_add.append("( ");
                            }
                            boolean didOne = false;
                            for (String nextTerm: thisTableAdds) {
                                if (didOne) {
                                    alter_add.append(addSeparator);
                                }
                                alter_add.append(nextTerm);
                                // Every add term starts with the column name and a space. For
                                // example, "Foo Numeric( 1 )" gives the column Foo for the backout
                                // drop.
                                newColumns.add(nextTerm.substring(0,nextTerm.indexOf(" ")));
                                didOne = true;
                            }
                            if (provider.equals("Oracle")) {
                                alter_add.append(" )");
                            }
                            alter_adds.put(alter_add.toString(), generateAlterDrop(nextTable, dropSeparator, newColumns));
                        }

                        // acl tables need to add any permission columns in one statement
                        if (newPermissions.size() > 0) {
                            aclId_alter_add = new StringBuilder(
                                    "ALTER TABLE /* modifySchemaAclIDTableADD */" + " aclID_table88 ADD ");
                            if (provider.equals("Oracle")) {
                                aclId_alter_add.append("( ");
                            }
                            boolean didOne = false;
                            for (String nextPermission: newPermissions) {
                                if (didOne) {
                                    aclId_alter_add.append(addSeparator);
                                }
                                aclId_alter_add.append(nextPermission + " NUMERIC(1) DEFAULT 0");
                                didOne = true;
                                // map permission to column name
                                parent.addToPermissionColumnMap(nextPermission, nextPermission);
                            }
                            if (provider.equals("Oracle")) {
                                aclId_alter_add.append(")");
                            }
                            aclId_alter_add_backout = generateAlterDrop("aclId_table88", dropSeparator, new ArrayList<String>(newPermissions));
                        }

                        // make the audit tables for all new multi-valued mixins
                        if (newAuditReportableMixins.size() > 0) {
                            makeMVMixinAuditTables(createTables, newAuditReportableMixins);
                        }

                        if (newAuditReportable.size() > 0) {
                            // determine if this is a mixin table or MV table
                            Set<String> tables = new HashSet<String>();
                            for (KVPropDesc nextProp : newAuditReportable) {
                                if (nextProp.isMultiValued()) {
                                    makeMVAuditArgTable(createTables, nextProp);
                                } else if (nextProp.isInMVMixin()) {
                                    tables.add(parent.getMixin(nextProp.getDefinedIn()).getAuditTable());
                                } else { // not mv and not inMVMixin
                                    tables.add("AuditEvent_table");
                                }
                            }
                            if (tables.size() > 0) {
                                for (String tableName : tables) {
                                    boolean didOne = false;
                                    StringBuilder alterTableAdd = new StringBuilder("ALTER TABLE /* modifySchemAuditTableADD */ " +
                                        tableName + " ADD ");
                                    StringBuilder alterTableDrop = new StringBuilder("ALTER TABLE /* dropColumn */ " + tableName + " DROP ");
                                    if (provider.equals("SQLServer")) {
                                        alterTableDrop.append("COLUMN ");
                                    } else if (provider.equals("Oracle")) {
                                        alterTableAdd.append("( ");
                                        alterTableDrop.append("( ");
                                    }
                                    for (KVPropDesc nextProp : newAuditReportable) {
                                        if (nextProp.isMultiValued()) continue;
                                        if (didOne) {
                                            alterTableAdd.append(addSeparator);
                                        }
                                        alterTableAdd.append(nextProp.getColumn());
                                        alterTableAdd.append(" ");
                                        alterTableAdd.append(typeMapper(nextProp, provider));
                                        alterTableDrop.append(nextProp.getColumn());
                                        didOne = true;
                                    }
                                    if (provider.equals("Oracle")) {
                                        alterTableAdd.append(" )");
                                        alterTableDrop.append(" )");
                                    }
                                    alter_adds.put(alterTableAdd.toString(), alterTableDrop.toString());
                                    DbCImpl.logger.info("modifySchema: audit adds: " + alterTableAdd.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        DbCImpl.logger.error("modifySchema: update preparation failed with this exception: " + e.toString());
                        throw new KVException(1032, "update preparation failed with this exception: " + e.toString(), e);
                    }

                    // we have a set of table changes and DDL statements above that we have to do here
                    // safely - otherwise clean up and/or restore the schema
                    List<String> goodTableCreates = new ArrayList<String>();
                    List<String> goodSeqCreates = new ArrayList<String>();
                    List<String> goodAlterTableRenames = new ArrayList<String>();
                    List<String> goodAlterTableAdds = new ArrayList<String>();
                    Map<String, String> backupTablesList = new HashMap<String, String>();
                    Map<String, String> backupSequencesList = new HashMap<String, String>();
                    boolean did_aclId_alters = false;
                    String lastAttemptedUpdate = null;
                    try {
                        if (createTables.size() > 0) {
                            Iterator<String> iter = createTables.keySet().iterator();
                            while (iter.hasNext()) {
                                String tableName = iter.next();
                                lastAttemptedUpdate = createTables.get(tableName);
                                if (DbCImpl.logger.isDebugEnabled()) {
                                    DbCImpl.logger.debug("doing this update: " + lastAttemptedUpdate);
                                }
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                goodTableCreates.add(tableName);
                            }
                        }

                        if (createSequences.size() > 0) {
                            Iterator<String> iter = createSequences.keySet().iterator();
                            while (iter.hasNext()) {
                                String seqName = iter.next();
                                lastAttemptedUpdate = createSequences.get(seqName);
                                DbCImpl.logger.info("doing this update: " + lastAttemptedUpdate);
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                goodSeqCreates.add(seqName);
                            }
                        }

                        if (dropTables.size() > 0) {
                            Iterator<String> iter = dropTables.keySet().iterator();
                            while (iter.hasNext()) {
                                String tableName = iter.next();
                                // rename rather than drop, so it can be restored on failure
                                String renamedTo = tableName;
                                // A table being dropped is renamed by replacing its last "_"
                                // suffix with _DROP, or with _DRaP for audit tables, for example
                                // Foo_table to Foo_DROP. The original comes back if a later step
                                // fails.
                                renamedTo = renamedTo.substring(0,renamedTo.lastIndexOf("_"));
                                if (tableName.lastIndexOf("_table") > 0) {
                                    renamedTo += "_DROP";
                                } else if (tableName.lastIndexOf("_audit") > 0) {
                                    renamedTo += "_DRaP";
                                } else {
                                    DbCImpl.logger.error("modifySchema: Internal error: attempting to drop table not ending"
                                        + " in _table or _audit: " + tableName );
                                    throw new KVException(2, "attempting to drop table not ending"
                                            + " in _table or _audit: " + tableName );
                                }
                                lastAttemptedUpdate = generateRenameTable(tableName, renamedTo);
                                DbCImpl.logger.info("removing table: " + lastAttemptedUpdate);
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                backupTablesList.put(renamedTo,tableName);
                            }
                        }

                        if (dropSequences.size() > 0) {
                            Iterator<String> iter = dropSequences.keySet().iterator();
                            while (iter.hasNext()) {
                                String seqName = iter.next();
                                // rename it to XXX on all platforms
                                String renamedTo = seqName;
                                // Sequences are renamed by replacing the part from _seq onward
                                // with _XXX, for example Foo_seq to Foo_XXX. A name without _seq
                                // makes lastIndexOf return -1, and substring then throws.
                                renamedTo = renamedTo.substring(0,renamedTo.lastIndexOf("_seq")) + "_XXX";
                                lastAttemptedUpdate = generateRenameSequence(seqName, renamedTo);
                                DbCImpl.logger.info("removing sequence: " + lastAttemptedUpdate);
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                backupSequencesList.put(renamedTo, seqName);
                            }
                        }

                        if (dropIndexes.size() > 0) {
                            DbCImpl.logger.info("modifySchema: dropping doomed indexes");
                            for (String nextDrop : dropIndexes) {
                                // A failed index drop is ignored. The index may already be gone
                                // with its table or column.
                                try {
                                    lastAttemptedUpdate = nextDrop;
                                    DbCImpl.logger.info("dropping index: " + lastAttemptedUpdate);
                                    parent.executeUpdate(statement, nextDrop);
                                } catch (SQLException sqle) {
                                    DbCImpl.logger.error("CONTINUING after drop failure; Note 'Does not exist' failures are not a problem.");
                                }
                            }
                        }

                        if (alterTableRenames.size() > 0) {
                            for(String nextRename : alterTableRenames.keySet()) {
                                lastAttemptedUpdate = nextRename;
                                DbCImpl.logger.info( "modifySchema: about to do this rename: " + lastAttemptedUpdate);
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                // remember the reverse rename of each one that succeeded, for the restore below
                                goodAlterTableRenames.add(alterTableRenames.get(lastAttemptedUpdate));
                            }
                        }

                        if (alter_adds.size() > 0) {
                            for (String nextAdd : alter_adds.keySet()) {
                                lastAttemptedUpdate = nextAdd;
                                DbCImpl.logger.info("modifySchema: about to do this alter table add: " + lastAttemptedUpdate);
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                goodAlterTableAdds.add(alter_adds.get(lastAttemptedUpdate));
                            }
                        }

                        // aclID_table88 changes
                        if (aclId_alter_add != null) {
                            lastAttemptedUpdate = aclId_alter_add.toString();
                            DbCImpl.logger.info( "modifySchema: about to do the aclId alter table adds: " + lastAttemptedUpdate);
                            parent.executeUpdate(statement, lastAttemptedUpdate);
                            did_aclId_alters = true;
                        }

                        // now do the transaction updates
                        DbCImpl.logger.info("modifySchema: about to do the transaction updates");
                        // Only the definition rows and data updates are transactional. If they
                        // fail, they are rolled back and the outer handler undoes the DDL already
                        // done.
                        try {
                            parent.beginTransaction();

                            // begin all the updates --------------------------
                            lastAttemptedUpdate = "(deleteClasses update)";
                            DbCImpl.logger.info("modifySchema: about to do the deleteClasses update");
                            int[] did = parent.executeBatch(deleteClassPS);
                            DbCImpl.logger.info("modifySchema: finished the deleteClasses update");

                            lastAttemptedUpdate = "(deleteMixins update)";
                            DbCImpl.logger.info("modifySchema: about to do the deleteMixins update");
                            did = parent.executeBatch(deleteMixinPS);
                            DbCImpl.logger.info("modifySchema: finished the deleteMixins update");

                            lastAttemptedUpdate = "(deletePropDescs update)";
                            DbCImpl.logger.info("modifySchema: about to do the deletePropDescs update");
                            did = parent.executeBatch(deletePropDescPS);
                            DbCImpl.logger.info("modifySchema: finished the deletePropDescs update");

                            lastAttemptedUpdate = "(addClasses update)";
                            DbCImpl.logger.info("modifySchema: about to do the addClasses update");
                            did = parent.executeBatch(addClassPS);
                            DbCImpl.logger.info("modifySchema: finished the addClasses update");

                            lastAttemptedUpdate = "(addMixins update)";
                            DbCImpl.logger.info("modifySchema: about to do the addMixins update");
                            did = parent.executeBatch(addMixinPS);
                            DbCImpl.logger.info("modifySchema: finished the addMixins update");

                            lastAttemptedUpdate = "(addPropDescs update)";
                            DbCImpl.logger.info("modifySchema: about to do the addPropDescs update");
                            did = parent.executeBatch(addPropDescPS);
                            DbCImpl.logger.info("modifySchema: finished the addPropDescs update");
                            // end all the updates --------------------------

                            if (transactionStrings.size() > 0) {
                                for (String nextUpdate : transactionStrings) {
                                    lastAttemptedUpdate = nextUpdate;
                                    if (DbCImpl.logger.isDebugEnabled()) {
                                        DbCImpl.logger.debug("doing this update: " + lastAttemptedUpdate);
                                    }
                                    parent.executeUpdate(statement, lastAttemptedUpdate);
                                }
                            }
                            parent.commit();
                            DbCImpl.logger.info("modifySchema: finished the transaction updates");
                        } catch (Exception commitException) {
                            DbCImpl.logger.error("modifySchema: rolling back transaction of table updates after this exception: " + commitException.toString());
                            parent.rollback();
                            throw commitException;
                        }

                        // After commit, a failed cleanup step no longer undoes anything. Leftover
                        // backups and copies are logged and written as a WARNING disaster record,
                        // and the call still succeeds.
                        DbCImpl.logger.info("modifySchema: Beginning cleanup of temporary tables, etc.");
                        // remove the renamed tables and sequences kept for a restore,
                        // and the columns renamed as copies during deletes
                        List<String> warningMessages = new ArrayList<String>();
                        if (backupTablesList.size() > 0) {
                            Iterator<String> iter = backupTablesList.keySet().iterator();
                            while (iter.hasNext()) {
                                String dropStmt = generateDropTable(iter.next());
                                try {
                                    DbCImpl.logger.info("modifySchema: about to drop temporary table: " + dropStmt);
                                    parent.executeUpdate(statement, dropStmt);
                                } catch (Exception e) {
                                    String warnMsg  = "modifySchema: CONTINUING after table drop failure ("
                                        + dropStmt + ") because of this exception: "
                                        + e.toString() + ". It will need to be dropped by hand.";
                                    DbCImpl.logger.error(warnMsg);
                                    warningMessages.add(warnMsg);
                                }
                            }
                        }

                        if (backupSequencesList.size() > 0) {
                            Iterator<String> iter = backupSequencesList.keySet().iterator();
                            while (iter.hasNext()) {
                                String renameStmt = generateDropSequence(iter.next());
                                try {
                                    DbCImpl.logger.info("modifySchema: about to drop temporary sequence: " + renameStmt);
                                    parent.executeUpdate(statement, renameStmt);
                                } catch (Exception e) {
                                    String warnMsg  = "modifySchema: CONTINUING after sequence drop failure ("
                                        + renameStmt + ") because of this exception: "
                                        + e.toString() + ". It will need to be dropped by hand.";
                                    DbCImpl.logger.error(warnMsg);
                                    warningMessages.add(warnMsg);
                                }
                            }
                        }

                        if (alter_drop_cleanup != null) {
                            for (String nextDrop : alter_drop_cleanup) {
                                try {
                                    DbCImpl.logger.info("modifySchema: about to drop temporary columns: " + nextDrop);
                                    parent.executeUpdate(statement, nextDrop);
                                } catch (Exception e) {
                                    String warnMsg  = "modifySchema: CONTINUING after failure dropping columns ("
                                        + nextDrop + ") because of this exception: "
                                        + e.toString() + ". It will need to be dropped by hand.";
                                    DbCImpl.logger.error(warnMsg);
                                    warningMessages.add(warnMsg);
                                }
                            }
                        }

                        // aclId_table88
                        if (aclId_alter_drop != null) {
                            try {
                                DbCImpl.logger.info("modifySchema: about to drop temporary aclId columns: " + aclId_alter_drop);
                                parent.executeUpdate(statement, aclId_alter_drop);
                            } catch (Exception e) {
                                String warnMsg  = "modifySchema: CONTINUING after failure dropping aclId columns ("
                                    + aclId_alter_drop + ") because of this exception: "
                                    + e.toString() + ". It will need to be dropped by hand.";
                                DbCImpl.logger.error(warnMsg);
                                warningMessages.add(warnMsg);
                            }
                        }

                        if (auditTableAlterDropBackouts != null) {
                            for (String nextAuditBackout : auditTableAlterDropBackouts) {
                                try {
                                    DbCImpl.logger.info("modifySchema: about to drop temporary audit columns: " + nextAuditBackout);
                                    parent.executeUpdate(statement, nextAuditBackout);
                                } catch (Exception e) {
                                    String warnMsg  = "modifySchema: CONTINUING after failure dropping auditEvent columns ("
                                        + nextAuditBackout + ") because of this exception: "
                                        + e.toString() + ". It will need to be dropped by hand.";
                                    DbCImpl.logger.error(warnMsg);
                                    warningMessages.add(warnMsg);
                                }
                            }
                        }
                        DbCImpl.logger.info("modifySchema: finished cleanup");

                        if (warningMessages.size() > 0) {
                            String msg = "modifySchema: WARNING - modifySchema cleanup failed one or more steps."
                                + "  You must complete the process manually before repeating modifySchema."
                                + "  Details in step messages.";
                            DbCImpl.logger.error(msg);
                            Document disasterRecord = new Document();
                            Element rootElt = new Element("disaster");
                            Element msgElt = new Element("message").addContent(msg);
                            Element friendlyElt = new Element("friendlyMessage").addContent(msg);
                            disasterRecord.addContent(rootElt);
                            rootElt.addContent(msgElt);
                            rootElt.addContent(friendlyElt);
                            Element details = new Element("details");
                            rootElt.addContent(details);
                            for (String nextWarning : warningMessages) {
                                Element cleanupProblem = new Element("cleanupProblem").addContent(nextWarning);
                                details.addContent(cleanupProblem);
                                DbCImpl.logger.error( "modifySchema cleanup: " + nextWarning);
                            }
                            try {
                                parent.addDisasterRecord("com.cymelia.elf.kolvir.dbc.impl", "WARNING", disasterRecord, null );
                            } catch (Exception e) {
                                DbCImpl.logger.error("modifySchema: CONTINUING after failure to add this disasterRecord: "
                                    + JDOMUtil.jdomToString(disasterRecord, true));
                            }
                        }
                    } catch (Throwable tableFailure) { // could be an SQLException or an Oracle error
                        // restore the schema to the original
                        StringBuffer failMsg = new StringBuffer("modifySchema: table updates failed because of this exception: " + tableFailure.toString());
                        if (tableFailure instanceof SQLException) {
                            // Batch failures often carry the useful cause in the chained next
                            // exception, so it is added to the message.
                            SQLException x = ((SQLException)tableFailure).getNextException();
                            if (x != null) {
                                failMsg.append("\nHere is the SQL nextException: "+ x.getClass().getName()+" with this message: "+x.getMessage());
                            }
                        }
                        if (lastAttemptedUpdate != null) {
                            failMsg.append("\n  Last attempted update was: " + lastAttemptedUpdate);
                        }
                        DbCImpl.logger.error(failMsg.toString());
                        tableFailure.printStackTrace();
                        // record in disaster table, if it works
                        StringWriter stackTrace = new StringWriter();
                        tableFailure.printStackTrace(new PrintWriter(stackTrace));
                        Document disasterRecord = new Document();
                        Element disasterRoot = new Element("disaster");
                        Element disasterElt;
                        disasterElt = new Element("message").addContent(failMsg.toString());
                        disasterRoot.addContent(disasterElt);
                        disasterElt = new Element("friendlyMessage").addContent(failMsg.toString());
                        disasterRoot.addContent(disasterElt);
                        disasterElt = new Element("stackTrace").addContent(stackTrace.toString());
                        disasterRoot.addContent(disasterElt);
                        disasterRecord.addContent(disasterRoot);
                        DbCImpl.logger.info("modifySchema: Beginning restore to starting state after a failure");
                        Element restoreDetailsElt = null;
                        if (goodTableCreates.size() > 0) {
                            for (String tableName : goodTableCreates) {
                                String dropStmt = generateDropTable(tableName);
                                try {
                                    DbCImpl.logger.info( "modifySchema restore: about to drop new table: " + dropStmt );
                                    parent.executeUpdate( statement, dropStmt );
                                } catch (SQLException e) {
                                    String failedMsg = "modifySchema: Failed drop (" + dropStmt + ") because of this exception: "
                                        + e.toString() + ".  Leaving it in place.  To complete this step and restore consistency, if it exists, it will be necessary to drop it by hand.";
                                    DbCImpl.logger.error(failedMsg);
                                    if (restoreDetailsElt == null) {
                                        restoreDetailsElt = new Element("restoreDetails");
                                        disasterRoot.addContent(restoreDetailsElt);
                                    }
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(failedMsg));
                                }
                            }
                        }

                        if (goodSeqCreates.size() > 0) {
                            for (String seqName : goodSeqCreates) {
                                String dropStmt = generateDropSequence(seqName);
                                try {
                                    DbCImpl.logger.info( "modifySchema restore: about to drop new sequence " + seqName );
                                    parent.executeUpdate(statement, dropStmt);
                                } catch (SQLException e) {
                                    String failedMsg = "modifySchema: Failed drop of " + seqName + " because of this exception: "
                                        + e.toString() + ".  Leaving it in place.  To complete this step and restore consistency, if it exists, it will be necessary to drop it by hand.";
                                    DbCImpl.logger.error(failedMsg);
                                    if (restoreDetailsElt == null) {
                                        restoreDetailsElt = new Element("restoreDetails");
                                        disasterRoot.addContent(restoreDetailsElt);
                                    }
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(failedMsg));
                                }
                            }
                        }

                        if (backupTablesList.size() > 0) {
                            Iterator<String> iter = backupTablesList.keySet().iterator();
                            while (iter.hasNext()) {
                                String  renamedTo = iter.next();
                                String originalName = backupTablesList.get(renamedTo);
                                String  renameStmt = generateRenameTable(renamedTo, originalName);
                                try {
                                    DbCImpl.logger.info( "modifySchema restore: about to restore table " + originalName );
                                    parent.executeUpdate(statement, renameStmt);
                                } catch (SQLException e) {
                                    String failedMsg = "modifySchema: Failed rename of " + renamedTo + " to " + originalName
                                        + " because of this exception: " + e.toString()
                                        + ".  Leaving it in place.  To complete this step and restore consistency, it will be necessary to rename it by hand.";
                                    DbCImpl.logger.error(failedMsg);
                                    if (restoreDetailsElt == null) {
                                        restoreDetailsElt = new Element("restoreDetails");
                                        disasterRoot.addContent(restoreDetailsElt);
                                    }
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(failedMsg));
                                }
                            }
                        }

                        if (backupSequencesList.size() > 0) {
                            Iterator<String> iter = backupSequencesList.keySet().iterator();
                            while (iter.hasNext()) {
                                String  renamedTo = iter.next();
                                String originalName = backupSequencesList.get(renamedTo);
                                String  renameStmt = generateRenameSequence(renamedTo, originalName);
                                try {
                                    DbCImpl.logger.info( "modifySchema restore: about to restore sequence " + originalName );
                                    parent.executeUpdate(statement, renameStmt);
                                } catch (SQLException e) {
                                    String failedMsg = "modifySchema: Failed rename of " + renamedTo + " to " + originalName
                                        + " because of this exception: " + e.toString()
                                        + ".  Leaving it in place.  To complete this step and restore consistency, it will be necessary to rename it by hand.";
                                    DbCImpl.logger.error(failedMsg);
                                    if (restoreDetailsElt == null) {
                                        restoreDetailsElt = new Element("restoreDetails");
                                        disasterRoot.addContent(restoreDetailsElt);
                                    }
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(failedMsg));
                                }
                            }
                        }

                        if (goodAlterTableRenames.size() > 0) {
                            for (String nextRenameBack : goodAlterTableRenames) {
                                try {
                                    DbCImpl.logger.info( "modifySchema: about to restore temporary columns: " + nextRenameBack);
                                    parent.executeUpdate( statement, nextRenameBack );
                                } catch (Exception e) {
                                    String msg1 = "modifySchema restore: Failed column restore using the following update: " + nextRenameBack;
                                    String msg2 = "modifySchema restore: The restore failed with this exception: " + e.toString()
                                        + ".  Leaving them in place.  To complete this step and restore consistency, it will be necessary to rename them by hand.";
                                    DbCImpl.logger.error(msg1);
                                    DbCImpl.logger.error(msg2);
                                    if (restoreDetailsElt == null) {
                                        restoreDetailsElt = new Element("restoreDetails");
                                        disasterRoot.addContent(restoreDetailsElt);
                                    }
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(msg1));
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(msg2));
                                }
                            }
                        }

                        if (goodAlterTableAdds.size() > 0) {
                            for (String nextAdd : goodAlterTableAdds) {
                                try {
                                    DbCImpl.logger.info( "modifySchema restore: about to drop added object_table columns: " + nextAdd);
                                    parent.executeUpdate( statement, nextAdd );
                                } catch (Exception e) {
                                    String msg1 = "modifySchema restore: Failed drop of new columns using the following update: " + nextAdd;
                                    String msg2 = "modifySchema restore: The restore failed with this exception: " + e.toString()
                                        + ".  Leaving them in place.  To complete this step and restore consistency, it will be necessary to drop the columns by hand.";
                                    DbCImpl.logger.error(msg1);
                                    DbCImpl.logger.error(msg2);
                                    if (restoreDetailsElt == null) {
                                        restoreDetailsElt = new Element("restoreDetails");
                                        disasterRoot.addContent(restoreDetailsElt);
                                    }
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(msg1));
                                    restoreDetailsElt.addContent(new Element("restoreProblem").addContent(msg2));
                                }
                            }
                        }

                        // acl table
                        if (did_aclId_alters) {
                            try {
                                DbCImpl.logger.info( "modifySchema restore: about to drop added aclId columns: " + aclId_alter_add_backout);
                                parent.executeUpdate( statement, aclId_alter_add_backout );
                            } catch (Exception e) {
                                String msg1 = "modifySchema restore: Failed drop of new columns using the following update: " + aclId_alter_add_backout;
                                String msg2 = "modifySchema restore: The restore failed with this exception: " + e.toString()
                                    + ".  Leaving them in place.  To complete this step and restore consistency, it will be necessary to drop the columns by hand.";
                                DbCImpl.logger.error(msg1);
                                DbCImpl.logger.error(msg2);
                                if (restoreDetailsElt == null) {
                                    restoreDetailsElt = new Element("restoreDetails");
                                    disasterRoot.addContent(restoreDetailsElt);
                                }
                                restoreDetailsElt.addContent(new Element("restoreProblem").addContent(msg1));
                                restoreDetailsElt.addContent(new Element("restoreProblem").addContent(msg2));
                            }
                        }

                        DbCImpl.logger.info( "modifySchema restore: restore complete" );
                        try {
                            parent.addDisasterRecord("com.cymelia.elf.kolvir.dbc.impl", "ERROR", disasterRecord, null );
                        } catch (Exception e) {
                            DbCImpl.logger.error("modifySchema: CONTINUING after failure to add this disasterRecord: " + JDOMUtil.jdomToString(disasterRecord, true));
                        }
                        throw new KVException(1032, "table updates failed with this exception: " + tableFailure.toString(), tableFailure);
                    }
                }
                // The new schema document is stored only after the table work succeeds. When no
                // table change was needed, it is stored directly.
                updateSchemaTable(keeperSchema, newSchemaID);
            } catch (Throwable tableException) {
                DbCImpl.logger.error("modifySchema: generate table changes failed because of this exception: " + tableException.toString());
                tableException.printStackTrace();
                throw new KVException(1032, "generate table changes failed with this exception: " + tableException.toString(), tableException);
            } finally {
                parent.closeThisPreparedStatement(addClassPS);
                parent.closeThisPreparedStatement(addMixinPS);
                parent.closeThisPreparedStatement(addPropDescPS);
                parent.closeThisPreparedStatement(deleteClassPS);
                parent.closeThisPreparedStatement(deleteMixinPS);
                parent.closeThisPreparedStatement(deletePropDescPS);
                try { if (resultSet!=null) resultSet.close(); } catch (SQLException e) { }
                parent.closeStatement(statement);
            }

            // now the tables are complete, so just need to reload schema
            try {
                statement = parent.getStatement();
                // Reloading from the database makes the in-memory schema match what was just
                // committed.
                parent.loadSchemaFromDb(statement);
            } catch (Throwable reloadException) {
                DbCImpl.logger.error("modifySchema: reload schema failed with this exception: " + reloadException.toString());
                throw new KVException(1032, "modifySchema: reload schema failed with this exception: " + reloadException.toString());
            } finally {
                parent.closeStatement(statement);
            }
            // set up generic indexes
            try {
                DbCImpl.logger.info("modifySchema: about to start resetIndexes");
                resetIndexes(null, parent);
                DbCImpl.logger.info("modifySchema: finished resetIndexes");
            } catch (Exception reindexException) {
                DbCImpl.logger.error("modifySchema: CONTINUING after resetIndexes failed with this exception: " + reindexException.toString());
            }

        } catch (Exception e) {
            DbCImpl.logger.error( "modifySchema: FAILED with this exception: " + e.toString() );
            e.printStackTrace();
            parent.reloadCurrentSchema();
            throw new KVException( 1032, "modifySchema failed with this exception: " + e.toString(), e );
        }
        return null;
        } finally {
            if (level == DbCImpl.ChangeLevel.doModify) {
                // The flag is cleared only by a doModify call, which is the only level that set
                // it.
                if (!modifySchemaInProgress.compareAndSet( true, false )) {
                    DbCImpl.logger.info("modifySchema: Not possible - found modifySchemaInProgress not set.  Leaving it.");
                }
            }
        }
    }
}
