/*
 * Validates and applies declarative schema changes to an XML schema document and the relational
 * tables behind it, and compares candidate schemas against the loaded one. modifySchema runs in up
 * to three stages. First, each schemaChange is checked on its own and applied to a cloned schema,
 * sorting its effects into add, delete and modify lists. Second, the whole copy is rebuilt through
 * validateSchema. Third, at doModify level, it probes existing rows, runs DDL with recorded undo
 * steps, writes the definition-table batches in one transaction, stores a new schema row, reloads
 * the schema and rebuilds indexes. A static flag shared with upgradeSchemaDocumentFormat keeps a
 * doModify run and an upgrade from overlapping. Every public method first stores the DbCImpl it is
 * given in the parent field that the helpers read, while isCompatibleSchema and
 * requiresSingleUserModifySchema only inspect documents and never write.
 */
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
import com.cymelia.elf.kolvir.property.KVPropTypes;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Keeps no schema state between calls apart from the parent and provider fields, which each entry
 * point overwrites. The private helpers read those two fields instead of taking them as arguments,
 * so an entry point must set them before any helper runs; provider is set only by modifySchema,
 * and it is the one field that dialect-specific helpers such as generateRenameTable,
 * generateAlterDrop and addProperties depend on.
 */
public class ModifySchemaImpl {

    /**
     * Upper bound, in characters, on a new permission name. Both validation passes check it, the
     * first for single boolean adds to PermissionSet and the second for the boolean properties of
     * a whole new PermissionSet class, before the name becomes a NUMERIC(1) column of
     * aclID_table88. Example: a 26-character permission name is refused, while a 25-character one
     * passes, because the test is strictly greater than.
     */
    static private int LEGAL_PERMISSION_LENGTH = 25;
    /**
     * The DbCImpl whose connection, configuration, loaded schema and property sets every helper
     * uses. Each public method assigns it as its first step, so a helper called after an entry
     * point sees that entry point's DbCImpl.
     */
    DbCImpl parent = null;
    /**
     * Database provider name, compared against "Oracle", "postgresql" and "SQLServer" throughout
     * to pick SQL dialect. It is assigned only inside modifySchema, so helpers that read it, such
     * as generateRenameTable, generateAlterRename, addProperties and typeMapper calls, need a
     * modifySchema call on this instance to have set it.
     */
    private String provider = null;
    /**
     * Process-wide guard shared by every instance. modifySchema claims it only at doModify level,
     * while upgradeSchemaDocumentFormat always claims it, and both release it in a finally block.
     * A second caller that finds it set fails at once with a KVException instead of waiting, so at
     * most one of those operations runs at a time.
     */
    private static AtomicBoolean modifySchemaInProgress = new AtomicBoolean( false );

    /**
     * Largest declared size allowed, on SQLServer only, for a STRING property that asks for a
     * database index. It is checked when a class, mixin or property is added and when a property
     * definition is replaced. Example: size 1000 with wantDbIndex is refused, and size 900 passes,
     * because the comparison is strictly greater than.
     */
    private static int VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER = 900; // MS SQL limit for indexed string

    /**
     * Column type used for the handle column of generated tables: ' INTEGER' on Oracle and '
     * BIGINT' otherwise, chosen at the start of each modifySchema call. It starts with a space
     * because makeMVMixinAuditTables appends it straight after the word handle. Being static, it
     * keeps the value from the most recent modifySchema call on any instance.
     */
    private static String handleTypePart = null;

    /**
     * Validates and, at doModify level, applies the schemaChanges document in doc. The level
     * decides how far it goes. validateChangeList stops after the per-change pass and
     * validateChangeListForSite after the whole-schema pass; both reload the parent's schema and
     * return null. doModify goes on to refuse heavyweight work outside a single-user environment,
     * probe data, change tables and store the new schema. Every successful path returns null. A
     * failure inside the main body reloads the parent's schema and is rethrown as a KVException
     * with error code 1032.
     */
    public Document modifySchema( Document doc, DbCImpl.ChangeLevel level, boolean isSingleUserEnvironment, DbCImpl parent )
            throws KVException {

        // Stored first because the helpers read parent from this field and not from an argument.
        this.parent = parent;

        // Only a real modification takes the global flag, so validation-only calls can run while
        // another call is modifying.
        if (level == DbCImpl.ChangeLevel.doModify) {
            // compareAndSet claims the flag atomically, so of two simultaneous doModify calls
            // exactly one proceeds. The outer finally releases it again, also only for doModify.
            if (!modifySchemaInProgress.compareAndSet( false, true )) {
                DbCImpl.logger.error( "Another modifySchema is already in progress." );
                throw new KVException( 1075,
                        "modifySchema already in progress" );
            }
        }
        // The provider read here drives every dialect branch in this method and in the helpers it
        // calls.
        provider = parent.getConfig().getProviderName();
        // Oracle gets INTEGER handle columns and every other provider gets BIGINT. The value lands
        // in a static field that addProperties and makeMVMixinAuditTables read while building
        // CREATE TABLE text.
        handleTypePart = provider.equals( "Oracle" ) ? " INTEGER" : " BIGINT";
        // Holds the serialised text of the change being processed, so that the per-change catch
        // block can quote the bad change in its message.
        String schemaChangeString = "";

        // The outer try exists for its finally, which releases the in-progress flag. The inner try
        // turns any failure into a KVException after reloading the parent's schema.
        try {
        try {
            // A modification runs DDL and its own begin and commit, so it refuses to start while
            // the connection already has a transaction open, which is the case when auto-commit is
            // off.
            if (level == DbCImpl.ChangeLevel.doModify && !parent.getConnection().getAutoCommit()) {
                DbCImpl.logger.error( "Cannot run modifySchema with transaction in progress." );
                throw new KVException( 1032, "Cannot run modifySchema with transaction in progress." );
            }
            // Root of the request. Its children are an optional upgradeSchemaDocVersion element
            // and any number of schemaChange elements.
            Element changesRoot = JDOMUtil.selectElement( doc, "schemaChanges" );
            // Becomes true for any change that alters tables, deletes anything, changes audit
            // reporting or raises the document version. Later, a true value without a single-user
            // environment stops the modification before any data probe or DDL.
            boolean heavyweight = false; // possibly needs single user environment
            // Starts as the current version and is replaced by the requested one only after that
            // value has parsed as an integer and been found strictly greater. The final value is
            // written to the schemaDocVersion attribute of the new schema root.
            int schemaDocVersion = parent.getSchemaDocVersion();
            // if we raise the schema doc version number, the new value must be greater
            String newDocVersion = changesRoot.getChildTextTrim( "upgradeSchemaDocVersion" );
            String newRnc = null;
            // Example: with current version 3, an upgradeSchemaDocVersion text of '4' moves the
            // version to 4, '3' or '2' is refused as same or less, and 'x' fails parsing. Both
            // refusals raise a KVException before any change is examined.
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
                // The optional rnc attribute is kept and copied onto the new schema root only when
                // it is present.
                newRnc = versionElt.getAttributeValue( "rnc" );
                // Raising the document version always counts as heavyweight, whatever the changes
                // are.
                heavyweight = true;
            }

            // Each schemaChange carries a change attribute (add, delete or replace) and a select
            // path into the schema. For add and replace, the new elements are its children.
            List<Element> changes = JDOMUtil.getElementChildren( changesRoot, "schemaChange" );
            List<Element> newStuff = null;

            DbCImpl.logger.info( "Processing change list" );

            // initial data validation loop
            List<KVClass> newbeeClasses = new ArrayList<KVClass>();
            // These lists collect, by kind, what the first pass finds. Some hold new classes,
            // mixins and properties that will need columns, tables and definition rows. Others
            // hold doomed names to drop, properties whose audit reporting turns on or off, and
            // classes, mixins and properties whose replaced definitions are logged as modified.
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
            // Keyed by property descriptor; each value lists the menu values being removed from
            // that property. Before any DDL, each value is searched for in the property's table,
            // and a row still holding one blocks the modification.
            Map<KVPropDesc, List<String>> doomedMenuItems = new HashMap<KVPropDesc, List<String>>();
            List<KVPropDesc> doomedAuditReportable = new ArrayList<KVPropDesc>();
            List<String> droppedMixinsOnClass = new ArrayList<String>();
            List<String> droppedMixinsOnClassType = new ArrayList<String>();
            // These four sets name what must have no offending rows in the database. Classes are
            // checked for any instance, mixins for any object with the mixin flag set,
            // class/classType pairs (joined with '/') for matching objects, and property
            // descriptors for objects lacking a value. Sets collapse repeats, so each is probed
            // once.
            Set<String> checkForClassInstances = new HashSet<String>();
            Set<String> checkForMixinInstances = new HashSet<String>();
            Set<String> checkForClassTypeInstances = new HashSet<String>();
            Set<KVPropDesc> checkForPropInstances = new HashSet<KVPropDesc>();
            // All changes are applied to a clone, so the parent's loaded schema is never altered
            // by this method. When there is no schema yet, the changes are applied to a fresh
            // document with an empty classes root.
            Document keeperSchema = parent.getSchema(); // works if you don't mind getting null
            // The stored schema row for this request gets the current ID plus one; for example, ID
            // 41 becomes 42. The value is set on the new root and used in updateSchemaTable.
            long newSchemaID = parent.getSchemaID() + 1; // increments by one
            String changePath = null;
            if (keeperSchema == null) {
                keeperSchema = new Document( new Element( "classes" ) );
            }
            else {
                // work with a copy of the schema
                keeperSchema = (Document) keeperSchema.clone();
            }

            // Shared across all changes in the request. Adding a name twice, or adding and
            // deleting the same name, is refused because Set.add returns false on the second use.
            // Classes and mixins are entered by their full name, properties as definedIn/name.
            Set<String> addAndDeleteNames = new HashSet<String>();
            // Permission names being created and removed in this request. validateRulePermissions
            // accepts a read or write rule that names either kind, and each new name later becomes
            // an aclID_table88 column.
            Set<String> newPermissions = new HashSet<String>();
            Set<String> doomedPermissions = new HashSet<String>();

            // Set when a change adds or drops columns, tables or definition rows. The whole
            // table-planning block runs only when it is true; otherwise just the new schema row is
            // written.
            boolean propTablesChange = false; // control which tables we examine

            // First pass. Changes are checked and applied to the working copy in document order,
            // so a later change's select sees the effect of earlier adds and deletes.
            for (Element schemaChange : changes) {
                try {
                    // Serialised before anything else, so the catch below can quote the offending
                    // change even if processing fails on its first step.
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
                    // The slash-joined element names from the root down, such as
                    // /classes/class/property. Every branch matches on this path; attribute values
                    // such as names play no part in it.
                    String changePathBase = getChangePath( elementToChange );
                    DbCImpl.logger.info( "changePath: " + changePathBase );

                    // add: each child of the schemaChange becomes a new element under the selected
                    // one. Its path is the selected path extended by the child's element name.
                    if (changeCmd.equals( "add" )) {
                        newStuff = schemaChange.getChildren();
                        for (Element newThing : newStuff) {
                            String eltName = newThing.getName();
                            String newThingName = newThing.getAttributeValue( "name" ); // null ok
                            // Example: a select naming a class gives base /classes/class, and a
                            // new property child gives /classes/class/property, which routes it to
                            // the property branch.
                            changePath = changePathBase + "/" + eltName; // extends the path by one element
                            // applicationData may be added at any depth. Any other path must
                            // appear on the add list in isLegalChangePath, or the add is refused
                            // below.
                            if (isPassThroughPath( changePath )
                                    || isLegalChangePath( changePath, changeCmd )) {
                                if (changePath.equals( "/classes/class" )) {
                                    KVClass newClass = null;
                                    try {
                                        // Constructing the KVClass parses the definition. Any
                                        // exception from it or from the name and size checks below
                                        // is reported as a single error making the class
                                        // definition.
                                        newClass = new KVClass( newThing );
                                        // check the names for legit characters
                                        validateShortName( getClassOrMixinShortName( newClass.getName() ) );
                                        validatePrefix( getClassOrMixinPrefix( newClass.getName() ) );
                                        // check the names of included props for legit characters
                                        // and length if SQLServer will need to index
                                        Map<String,KVPropDesc> propdescs = newClass.getPropDescs();
                                        for (KVPropDesc pd : propdescs.values()) {
                                            // On SQLServer only, a STRING property that wants a
                                            // database index and whose declared size is over
                                            // VALUE_BYTE_LIMIT_FOR_INDEX_SQLSERVER is refused;
                                            // other providers skip this test. Every included
                                            // property name must also pass validateShortName.
                                            if (provider.equals("SQLServer") &&
                                                    pd.getType() == KVPropTypes.STRING &&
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
                                    // The duplicate check comes after construction, so a name
                                    // repeated within the request fails with its own message
                                    // rather than as a definition error.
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
                                        // Mixins are validated the same way as classes but get no
                                        // ID here; their flag column and any table are chosen
                                        // during table planning.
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
                                                    pd.getType() == KVPropTypes.STRING &&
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
                                    // Recorded for table planning, which gives the mixin a flag
                                    // column on Object_table and, when it is multi-valued, its own
                                    // table.
                                    newbeeMixins.add( newMixin );
                                    propTablesChange = true;
                                    DbCImpl.logger.info( "Adding new mixin: " + newMixin.getName() );
                                } else if (changePath.equals( "/classes/class/property" )
                                        || changePath.equals( "/classes/mixin/property" )) {
                                    // For a property add, the selected element is the owning class
                                    // or mixin. Its name attribute is the definedIn value used to
                                    // build the descriptor, for the duplicate check and for the
                                    // lookups that follow.
                                    String definedIn = elementToChange.getAttributeValue( "name" );
                                    // A property added to a multi-valued mixin is built as part of
                                    // that mixin. An owner the parent does not know as a mixin,
                                    // including any class, yields false.
                                    KVMixin definedInMixin = parent.getMixin(definedIn);
                                    KVPropDesc newProp = null;
                                    try {
                                        newProp = new KVPropDesc( definedIn, newThing,
                                                definedInMixin == null ? false : definedInMixin.isMultiValued());
                                        if (provider.equals("SQLServer") &&
                                                newProp.getType() == KVPropTypes.STRING &&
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
                                    // The owner must be known to the parent's loaded schema. An
                                    // owner for which getPropertySet returns null is refused, as
                                    // is a property name the owner already has.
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
                                    // A boolean property added to PermissionSet defines a new
                                    // permission. Its name must not already be a permission and
                                    // must be at most LEGAL_PERMISSION_LENGTH characters long. It
                                    // is then recorded so an aclID_table88 column is created for
                                    // it.
                                    if (definedIn.equals( "com.cymelia.xcm.elf.PermissionSet" )
                                            && newProp.getType() == KVPropTypes.BOOLEAN) {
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
                                    if (mixinRequired) {
                                        checkForClassInstances.add( elementToChange.getAttributeValue( "name" ) );
                                    }

                                    DbCImpl.logger.info( "Adding new mixin-on-class " + newThingName + " to "
                                            + elementToChange.getAttributeValue( "name" ) );
                                } else if (changePath.equals( "/classes/class/property/type/menuItems/item" )
                                        || changePath.equals( "/classes/mixin/property/type/menuItems/item" )) {
                                    // The selected element is menuItems, so two parents up is the
                                    // property element and its parent is the owner. The property
                                    // must be a known menu property, and the new item must pass
                                    // the descriptor's own menu item validation.
                                    Element propElement = elementToChange.getParentElement().getParentElement();
                                    KVPropDesc propdesc = getPropDescForElement(propElement,
                                            propElement.getParentElement().getAttributeValue( "name" ));
                                    if (propdesc == null || propdesc.isMenu() == false) {
                                        DbCImpl.logger.error( "No such menu property at: " + select );
                                        throw new KVException( 1031,
                                                "No such menu property at: " + select );
                                    }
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
                                    // The selected element is the action container under type, so
                                    // three parents up is the owner and two up is the property.
                                    // The property is recorded as modified for logging; no table
                                    // work follows.
                                    String actionValue = newThing.getTextTrim();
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
                                    // label, labelPlural and help adds must not clash. Nothing may
                                    // be added next to an existing resource form of the same
                                    // element. Only labelPlural may itself be added as a resource.
                                    // Anything else needs an xml:lang value that is not yet in
                                    // use.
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
                                            // xml:lang is read through JDOM's XML namespace, so a
                                            // plain lang attribute without the xml prefix does not
                                            // count as a language.
                                            String language = newThing.getAttributeValue( "lang", Namespace.XML_NAMESPACE );
                                            if (language != null) {
                                                attrTerm = "[@xml:lang='"  + language + "']";
                                            } else {
                                                msg = "modifySchema: Missing language or resource attribute";
                                            }
                                        }
                                        // Example: adding a label with xml:lang='fr' where a
                                        // French label exists builds label[@xml:lang='fr'], finds
                                        // a match, and fails as a duplicate.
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
                                    // The classType's short name must be legal. Its prefix is
                                    // checked only when there is one, so an undotted classType
                                    // name passes here, unlike class and mixin names.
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
                                    // A required mixin added to a classType queues a probe for
                                    // existing objects of that class and classType, keyed as
                                    // className/classTypeName.
                                    if (mixinRequired) {
                                        Element classElt = elementToChange.getParentElement();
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
                                // Heavyweight picks up any table impact seen so far. Label, menu
                                // and classType adds leave both flags as they were.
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
                        // delete: the selected element itself is removed. Its own path, not an
                        // extended one, is checked against the delete list.
                        String eltName = elementToChange.getName();
                        String deleteName = elementToChange.getAttributeValue("name");
                        // applicationData may be removed at any depth with no further checks.
                        if (isPassThroughPath(changePathBase)) {
                            DbCImpl.logger.info("Removing " + changePathBase);
                            // the element is detached below
                        } else if (!isLegalChangePath(changePathBase, changeCmd)) {
                            DbCImpl.logger.error("modifySchema: delete not permitted: "
                                    + eltName + " from " + select);
                            throw new KVException(1031, "delete not permitted: "
                                    + eltName + " from " + select);
                        } else if (changePathBase.equals("/classes/class")) {
                            // A schema-permanent class can be deleted only when the database mode
                            // is upgrade, compared ignoring case. A name the parent does not know
                            // skips this test.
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
                                // Marks the class for removal of its definition row, of its
                                // property columns and tables, and, if it uses EventFilter, of its
                                // event table, sequence and listenerMap row.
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
                                // A schema-permanent mixin has the same upgrade-mode rule as a
                                // class.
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
                                // Dropping a mixin also strips every use of it from classes and
                                // classTypes in the working copy, so validateSchema does not later
                                // find a class naming an undefined mixin.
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
                            // Removing a mixin from a class later clears that mixin's columns on
                            // the class's rows, keyed as className/mixinName.
                            String parentName = elementToChange.getParentElement().getAttributeValue("name");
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
                                // Removing a classType requires that no objects of that class
                                // carry that classType value.
                                String classTypeName = elementToChange.getAttributeValue("name");
                                String className = elementToChange.getParentElement().getAttributeValue("name");
                                // check the classType instances
                                checkForClassTypeInstances.add( className
                                    + "/" + classTypeName );
                                DbCImpl.logger.info("modifySchema: deleting classType " + classTypeName + " from class " + className);
                            } else if (changePathBase.equals("/classes/class/classType/mixin")) {
                                // Removing a mixin from a classType later clears its values on
                                // rows of that class and classType, keyed as
                                // className/classTypeName/mixinName.
                                String classTypeName = elementToChange.getParentElement().getAttributeValue("name");
                                String className = elementToChange.getParentElement().getParentElement().getAttributeValue("name");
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
                            // The owner is the selected property's parent. The descriptor comes
                            // from the loaded schema, so its column, table and sequence are known
                            // for the drop.
                            String parentName = elementToChange.getParentElement().getAttributeValue("name");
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
                            // Removing a permission boolean from PermissionSet records that
                            // permission as going away, so rules that still name it pass
                            // validateRulePermissions.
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
                                // Selecting an item's value element is treated as selecting the
                                // whole item, so both forms reach the same item element and the
                                // same parent depths below.
                                elementToChange = elementToChange.getParentElement();
                            }
                            String menuValue = elementToChange.getChild( "value" ).getTextTrim();
                            // From the item element, the parents are menuItems, type, property and
                            // owner, so four steps up is the owner and three steps up is the
                            // property.
                            String definedIn = elementToChange.getParentElement().getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            Map<String, KVPropDesc> propset = parent.getPropertySet( definedIn );
                            String propname = elementToChange.getParentElement().getParentElement().getParentElement().getAttributeValue( "name" );
                            KVPropDesc pd = propset.get( propname );
                            // Values are grouped by descriptor, so each property's removed menu
                            // values are probed together before any DDL.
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
                            // From an action element, the parents are the action container, type,
                            // property and owner, so four steps up is the owner and three steps up
                            // is the property.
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
                        // Every successful delete counts as heavyweight, including label and
                        // applicationData removals.
                        heavyweight = true; // any time we do a delete
                        // finally manage the DOM version
                        elementToChange.detach();
                    } else if (changeCmd.equals( "replace" )) {
                        // replace: the single child replaces the matching element under the
                        // selected one. isLegalChangePath checks the selected path itself.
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
                        // When the select names a capabilities element, the element replaced is
                        // its child with the same name as the replacement.
                        if (existingReplaceeElement.getName().equals( "capabilities" )) {
                            existingReplaceeElement = existingReplaceeElement.getChild( replaceThing.getName() );
                        }
                        if (changePathBase.startsWith( "/classes/class/property" )
                                || changePathBase.startsWith( "/classes/mixin/property" )) {
                            // Property paths walk up to the enclosing property element. Its parent
                            // gives definedIn, and the old descriptor is read from the loaded
                            // schema before the edit changes anything.
                            Element existingPropElement = existingReplaceeElement.getParentElement();
                            while (!existingPropElement.getName().equals( "property" )) {
                                existingPropElement = existingPropElement.getParentElement();
                            }
                            String definedIn = existingPropElement.getParentElement().getAttributeValue( "name" );
                            String propName = existingPropElement.getAttributeValue( "name" );
                            KVPropDesc oldPd = parent.getPropertySet( definedIn ).get( propName );
                            // updatePropertyDefinition edits the working copy in place. It returns
                            // true when the replacement makes the property required, which queues
                            // a probe for existing rows without a value.
                            if (updatePropertyDefinition( existingPropElement, existingReplaceeElement,
                                    replaceThing )) {
                                checkForPropInstances.add(oldPd);
                            }
                            KVMixin definedInMixin = parent.getMixin(definedIn);
                            // A descriptor rebuilt from the edited element checks the new
                            // definition, including the SQLServer size limit below, and is listed
                            // as modified.
                            KVPropDesc newPd = new KVPropDesc( definedIn, existingPropElement,
                                    definedInMixin == null ? false : definedInMixin.isMultiValued());
                            if (provider.equals("SQLServer") &&
                                    newPd.getType() == KVPropTypes.STRING &&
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
                            // Turning auditReportable on or off changes audit table columns, so it
                            // is both a table change and heavyweight. The old descriptor is
                            // recorded because it carries the current column and table.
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
                            // For restrictions on a mixin override, the parents of the replaced
                            // element are legalTarget, legalTargetClassOrMixin, property, mixin
                            // and class. So five steps up is the class, four is the owner mixin
                            // and three is the property.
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
                                // An override menu label sits under item, menuItems, property,
                                // mixin or class, classType and class, so six steps up reaches the
                                // class. For a class's own label, the parent is the class.
                                existingClassElement = existingReplaceeElement.getParentElement().getParentElement().getParentElement().getParentElement().getParentElement().getParentElement();
                            } else {
                                existingClassElement = existingReplaceeElement.getParentElement();
                            }
                            updateClassDefinition( existingClassElement, existingReplaceeElement,
                                    replaceThing );
                            // The '|= false' updates leave both flags as they were; label and help
                            // replaces need no table work.
                            propTablesChange |= false;
                            heavyweight |= false;
                        } else if (changePathBase.startsWith( "/classes/mixin" )) {
                            // Mixin paths walk up to the enclosing mixin element and hand it to
                            // updateMixinDefinition.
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
                            // A capability replace sits under capabilities, so two steps up is the
                            // class.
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

            // validateChangeList ends here. The parent reloads its current schema and nothing has
            // been written.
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
                // Second pass, in the context of the whole schema. Doomed properties whose owner
                // is itself doomed are removed from the list, because deleting the owner queues
                // all its columns and definition rows already.
                while (iter.hasNext()) {
                    // Entries have the form definedIn/name; for example, a.b.Doc/title splits into
                    // owner a.b.Doc and property title.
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
                // Menu value removals are dropped when the property, or its owner, is also being
                // deleted.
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
                // Re-examines each add against the parent's current schema. A named new element
                // already present at the same place is a name clash, except for menu items,
                // actions, permissions and text elements.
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
                                // Example: select /classes/class[@name='a.b.Doc'] with a new
                                // property named title builds
                                // /classes/class[@name='a.b.Doc']/property[@name='title'].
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
                            // The path is rebuilt from the current schema, and only an add at
                            // /classes/class is examined further.
                            changePath = getChangePath(JDOMUtil.selectElement(existingSchema, select)) + "/" + eltName; // extends the path by one element

                            if (changePath.equals( "/classes/class" )) {
                                KVClass newClass = new KVClass( newThing );
                                // A new PermissionSet class defines permissions through its
                                // boolean properties. Each gets the same existence and length
                                // checks as a single permission add and is recorded as a new
                                // permission.
                                if (newClass.getName().equals( "com.cymelia.xcm.elf.PermissionSet" )) {
                                    Map<String, KVPropDesc> propdescs = newClass.getPropDescs();
                                    for (KVPropDesc pd : propdescs.values()) {
                                        if (pd.getType() == KVPropTypes.BOOLEAN) {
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

                // The working copy's root receives the new schema ID, the document version and, if
                // one was supplied, the rnc value, before the copy is validated and stored.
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
            // validateChangeListForSite ends here, also without writing anything.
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
            // Taken from the final class list. Adding AuditEvent in this request also sets it
            // during planning below.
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

            // The blocks from here to the prepared statements only log the planned changes, list
            // by list, with '(none)' for an empty list.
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
                    // Each probe is 'SELECT 1 WHERE EXISTS (...)', which returns a row only when
                    // an offending object exists. A single row aborts the whole modification
                    // before any DDL.
                    Iterator<String> iter = checkForClassInstances.iterator();
                    while (iter.hasNext() ) {
                        String nextClass = iter.next();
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
                        // For a mixin, membership is a 1 in the mixin's flag column on
                        // Object_table.
                        KVMixin nextMixin = parent.getMixin(iter.next() );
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
                        // Entries are className/classTypeName. The classType value is quoted with
                        // any single quote doubled.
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
                        // An owner the parent does not know as a class is taken to be a mixin and
                        // is probed through its flag column.
                        boolean isClassProperty = parent.getClass(definedIn) != null;
                        StringBuilder query = new StringBuilder("SELECT /* lookupPropertyInstances */ 1 WHERE EXISTS ( SELECT 1 FROM object_table");
                        // A single-valued property tests its Object_table column for NULL. A
                        // multi-valued one looks for owning objects with no non-null row in the
                        // property table, joined on handle. Example shape: SELECT 1 WHERE EXISTS (
                        // SELECT 1 FROM object_table WHERE handle_class = 12 AND Doc_title IS NULL
                        // ).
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
                    // Each removed menu value is searched for in its property's table, quoted with
                    // single quotes doubled. A row holding it blocks the removal.
                    for (KVPropDesc nextDoomedMenuPD : doomedMenuItems.keySet()) {
                        for(String nextDoomedMenuItem : doomedMenuItems.get(nextDoomedMenuPD)) {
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

                // All table planning and DDL is skipped when nothing touches tables; the new
                // schema row is still written after this block.
                if (propTablesChange) {
                    // Planning maps: the column terms to add per table; each ALTER ADD mapped to
                    // its ALTER DROP backout; the columns to drop per table; each rename mapped to
                    // its reverse; and CREATE and DROP text keyed by table or sequence name.
                    Map<String, List<String>> alterTableAddTerms = new HashMap<String, List<String>>(); // column terms to add, per table
                    Map<String, String> alter_adds = new HashMap<String, String>();
                    List<String> alter_add_backouts = null;
                    Map<String, List<String>> alterTableDrops = new HashMap<String, List<String>>(); // renames of existing columns happen here
                    Map<String, String> alterTableRenames = new HashMap<String, String>(); // rename mapped to its reverse rename
                    List<String> alter_drop_cleanup = null;
                    List<String> auditTableAlterDropBackouts = null;
                    Map<String, String> createTables = new HashMap<String, String>();
                    Map<String, String> createSequences = new HashMap<String, String>();
                    Map<String, String> dropTables = new HashMap<String, String>();
                    Map<String, String> dropSequences = new HashMap<String, String>();
                    List<String> dropIndexes = new ArrayList<String>();
                    // Statements run inside the transaction together with the definition batches,
                    // such as listenerMap inserts and deletes and updates that clear mixin
                    // columns.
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
                        // Starts with the fixed system column names, so generated names never
                        // reuse them.
                        existingColumns = initializeExistingColumns();
                        existingTables = new HashSet<String>();

                        // The existing tables and columns are read from Propdesc_table88 only when
                        // new or doomed names are involved. The fixed system tables and
                        // Object_table columns are marked as taken too.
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
                            // The index map is needed because on SQLServer a property's index must
                            // be dropped before its column.
                            Map<String, String> existingIndexMap = getIndexMap(statement);

                            for (String nextClass : doomedClasses) {
                                DbCImpl.logger.info("modifySchema: processing class to be dropped: " + nextClass);
                                // Each doomed class queues its definition row delete, drops for
                                // all its property columns, tables and sequences, and audit column
                                // removals for its auditable properties.
                                deleteClassPS.setString(1, nextClass);
                                deleteClassPS.addBatch();
                                KVClass doomedClass = parent.getClass(nextClass);
                                List<KVPropDesc> propdescs = new ArrayList<KVPropDesc>(doomedClass.getPropDescs().values());
                                deleteProperties(propdescs, deletePropDescPS, alterTableDrops, dropTables, dropSequences, dropIndexes, existingIndexMap);
                                collectAuditReportable(propdescs, doomedAuditReportable);
                                // Classes that used EventFilter also lose their event table,
                                // sequence and listenerMap row.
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
                                // A doomed mixin's flag column on Object_table is always queued
                                // for dropping. A multi-valued mixin then drops its own table and
                                // audit table whole, while a single-valued one drops its property
                                // columns one by one.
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
                                // Remaining doomed properties are looked up by owner and name in
                                // the loaded schema and dropped together.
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

                        if (droppedMixinsOnClass.size() > 0) {
                            // Removing a mixin from a class clears the flag and every
                            // single-valued column of that mixin on the class's rows. It also
                            // deletes those rows' entries in each multi-valued property table.
                            // Example: UPDATE ... Object_table SET Tagged_ = NULL, Tagged_color =
                            // NULL WHERE handle_class = 12.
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
                                // Same as the class case, but limited further to rows whose
                                // BaseClassType_classType equals the classType name, quoted with
                                // single quotes doubled.
                                String classType = parts[1];
                                KVMixin mx = parent.getMixin(parts[2]);
                                DbCImpl.logger.info("modifySchema: processing mixin to be dropped from class: " + nextDrop);
                                StringBuilder dropMixinUpdate = new StringBuilder("UPDATE /* modifySchemaDeleteMixinFromClass */ Object_table SET " + mx.getColumn() + " = NULL");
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
                                // Object_table shares the existingColumns set, so copy names also
                                // avoid every column added in this request. A multi-valued mixin
                                // table checks against that mixin's own property columns.
                                alreadyUsedColumns = existingColumns; // just a reference so new ones get added to the set
                            } else { // it's an mv mixin table based on the nextTable name
                                KVMixin thisMixin = getMixinForTable(nextTable);
                                alreadyUsedColumns = new HashSet<String>();
                                for (String propName : thisMixin.getPropNames()) {
                                    alreadyUsedColumns.add(thisMixin.getPropDesc(propName).getColumn());
                                }
                            }
                            newColumns = new ArrayList<String>();
                            for (String nextTerm : thisTableDropColumns) {
                                // Example: column Doc_title gets the copy name Doc_title_DROP, or
                                // Doc_title1_DROP if that one is taken (see getUniqueIdentifier).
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
                            // One ALTER DROP per table removes all its copies during cleanup after
                            // commit.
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

                                        // existingColumns is shared, so copy names stay unique
                                        // across every table handled here.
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

                        // New classes, mixins and properties get columns, tables and definition
                        // rows. addProperties chooses the names and queues the Propdesc_table88
                        // rows.
                        if (newbeeClasses.size() > 0 || newbeeMixins.size() > 0
                                || newbeeProps.size() > 0) {
                            // set up for new tables and columns
                            for (KVClass nextClass : newbeeClasses) {
                                DbCImpl.logger.info("modifySchema: processing new class " + nextClass.getName());
                                addClassPS.setString(1, nextClass.getName());
                                addClassPS.setLong(2, nextClass.getClassID());
                                addClassPS.addBatch();
                                List<KVPropDesc> propdescs = new ArrayList<KVPropDesc>(nextClass.getPropDescs().values());
                                // The new class's property rules are checked against the
                                // permissions as they will stand after this request.
                                validateRulePermissions(propdescs, newPermissions, doomedPermissions);
                                addProperties(propdescs, addPropDescPS, alterTableAddTerms, createTables,
                                    createSequences, existingColumns, existingTables, statement, null);
                                collectAuditReportable(propdescs, newAuditReportable);
                            }
                            for (KVMixin nextMixin : newbeeMixins) {
                                DbCImpl.logger.info("modifySchema: processing new mixin " + nextMixin.getName());
                                // Each new mixin gets a unique NUMERIC(1) flag column on
                                // Object_table, named from its short name with an empty last part;
                                // for example, a.b.Tagged becomes Tagged_.
                                String mixinColumn = getUniqueColumnName(existingColumns,getClassOrMixinShortName(nextMixin.getName()),"");
                                String mixinTable = null;
                                if (alterTableAddTerms.get("Object_table") == null) {
                                    alterTableAddTerms.put("Object_table", new ArrayList<String>());
                                }
                                alterTableAddTerms.get("Object_table").add(mixinColumn + " Numeric( 1 )");
                                // A multi-valued mixin also gets its own table, named from its
                                // short name plus _table, which receives its property columns
                                // instead of Object_table.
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
                                // Records the chosen table and column on the in-memory mixin
                                // descriptor, whose properties are placed next.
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
                                    // The mixin table's collected column terms become one CREATE
                                    // TABLE with a leading handle column and a trailing ordering
                                    // column, using Object_table's create suffix.
                                    boolean didOne = false;
                                    for (String nextTerm : alterTableAddTerms.get(mixinTable)) {
                                        if (didOne) {
                                            thisCreate.append(", ");
                                        }
                                        thisCreate.append(nextTerm);
                                        didOne = true;
                                    }
                                    // Removing the entry keeps the ALTER loop below from altering
                                    // a table that is created whole here.
                                    alterTableAddTerms.remove(mixinTable);
                                    thisCreate.append(", ordering INTEGER ) " + parent.getConfig().getTableCreateSuffix("Object_table"));
                                    createTables.put(mixinTable, thisCreate.toString());
                                    // Its audit table is created later by makeMVMixinAuditTables.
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
                                    // A new property in a multi-valued mixin goes into that
                                    // mixin's existing table. If the mixin is unknown to the
                                    // parent, for example one added in this same request, the add
                                    // is refused.
                                    if (nextProp.isInMVMixin()) { // check to see if we are defined in a mixin we just added
                                        if (parentMixin == null) {
                                            DbCImpl.logger.error("modifySchema: attempt to add property to new mixin being added at the same time: " + nextProp.getDefinedIn() + ", " + nextProp.getName() );
                                            throw new KVException(1031,
                                                "Attempt to add property to new mixin being added at the same time: " + nextProp.getDefinedIn() + ", " + nextProp.getName() );
                                        }
                                        mixinTableName = parentMixin.getTable();
                                    }
                                    // Properties are added one at a time because each may belong
                                    // to a different owner and mixin table.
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
                                // The column name is the text before the first space of a term
                                // such as 'Doc_title VARCHAR( 64 )'.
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
                            // The backout drops every new permission column if a later step fails.
                            aclId_alter_add_backout = generateAlterDrop("aclId_table88", dropSeparator, new ArrayList<String>(newPermissions));
                        }

                        // make the audit tables for all new multi-valued mixins
                        if (newAuditReportableMixins.size() > 0) {
                            makeMVMixinAuditTables(createTables, newAuditReportableMixins);
                        }

                        // Newly auditable multi-valued properties get their own arg table. The
                        // others become columns on AuditEvent_table or on their multi-valued
                        // mixin's audit table.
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
                                    // Each collected table receives one column for every newly
                                    // auditable single-valued property. The matching DROP is
                                    // stored as the backout.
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
                        // A planning failure aborts before any DDL or batch has run.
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
                    // Names the step under way, so a failure report shows which statement failed.
                    String lastAttemptedUpdate = null;
                    try {
                        // DDL order: create tables, create sequences, rename doomed tables and
                        // sequences, drop indexes, rename doomed columns, add columns, add
                        // permission columns. The transaction runs after that.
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

                        // Doomed tables are renamed rather than dropped, so they can be restored
                        // on failure. The new name is everything before the last underscore plus
                        // _DROP for a _table name, or _DRaP for an _audit name; for example,
                        // Doc_tags_table becomes Doc_tags_DROP.
                        if (dropTables.size() > 0) {
                            Iterator<String> iter = dropTables.keySet().iterator();
                            while (iter.hasNext()) {
                                String tableName = iter.next();
                                // rename rather than drop, so it can be restored on failure
                                String renamedTo = tableName;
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
                                // Sequences become the part before _seq plus _XXX; for example,
                                // Doc_num_seq becomes Doc_num_XXX.
                                renamedTo = renamedTo.substring(0,renamedTo.lastIndexOf("_seq")) + "_XXX";
                                lastAttemptedUpdate = generateRenameSequence(seqName, renamedTo);
                                DbCImpl.logger.info("removing sequence: " + lastAttemptedUpdate);
                                parent.executeUpdate(statement, lastAttemptedUpdate);
                                backupSequencesList.put(renamedTo, seqName);
                            }
                        }

                        if (dropIndexes.size() > 0) {
                            DbCImpl.logger.info("modifySchema: dropping doomed indexes");
                            // A failed index drop is logged and skipped, so a missing index does
                            // not stop the modification.
                            for (String nextDrop : dropIndexes) {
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
                                // Likewise, the ALTER DROP for each add is saved only once the add
                                // succeeds.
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
                        try {
                            // Definition-table deletes run before adds, followed by the queued
                            // transaction statements. All of them commit together or are rolled
                            // back.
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
                            // Rollback undoes only the transactional work. The DDL already run is
                            // undone by the outer catch, which receives this rethrown exception.
                            parent.rollback();
                            throw commitException;
                        }

                        // After commit, the renamed tables, sequences, column copies and audit
                        // copies are dropped. A failure here does not undo the change: it is
                        // logged, collected and written as a WARNING disaster record that asks for
                        // manual cleanup.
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
                            // Record layout: a disaster root with message, friendlyMessage and a
                            // details element holding one cleanupProblem per failed step.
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
                            // An SQLException can chain a further exception carrying the driver's
                            // detail, which is added to the message.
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
                        // New tables and sequences are dropped first; then the renamed tables and
                        // sequences get their original names back.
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

                        // Renamed columns are renamed back and added columns are dropped, using
                        // the reverses and backouts saved as each step succeeded.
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
                // The new schema document is stored as a new schema_table row. This is reached
                // only when all table work succeeded or none was needed.
                updateSchemaTable(keeperSchema, newSchemaID);
            } catch (Throwable tableException) {
                DbCImpl.logger.error("modifySchema: generate table changes failed because of this exception: " + tableException.toString());
                tableException.printStackTrace();
                throw new KVException(1032, "generate table changes failed with this exception: " + tableException.toString(), tableException);
            } finally {
                // The six prepared statements, the last result set and the shared statement are
                // closed on every path.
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
                // Reloads from the database, so the parent's in-memory schema matches the row just
                // stored.
                statement = parent.getStatement();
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
                // Indexes are rebuilt for the new schema. A failure is logged and does not undo
                // the committed change.
                resetIndexes(null, parent);
                DbCImpl.logger.info("modifySchema: finished resetIndexes");
            } catch (Exception reindexException) {
                DbCImpl.logger.error("modifySchema: CONTINUING after resetIndexes failed with this exception: " + reindexException.toString());
            }

        } catch (Exception e) {
            // Any failure in the main body reloads the parent's previous schema, which the working
            // copy never altered, and is rethrown wrapped.
            DbCImpl.logger.error( "modifySchema: FAILED with this exception: " + e.toString() );
            e.printStackTrace();
            parent.reloadCurrentSchema();
            throw new KVException( 1032, "modifySchema failed with this exception: " + e.toString(), e );
        }
        return null;
        } finally {
            // The release mirrors the claim: only doModify took the flag. A failing compareAndSet
            // is only logged.
            if (level == DbCImpl.ChangeLevel.doModify) {
                if (!modifySchemaInProgress.compareAndSet( true, false )) {
                    DbCImpl.logger.info("modifySchema: Not possible - found modifySchemaInProgress not set.  Leaving it.");
                }
            }
        }
    }

  /**
   * Returns the descriptor named by propElement's name attribute within the owner's property set,
   * or null when the owner or the property is unknown.
   */
  private KVPropDesc getPropDescForElement(Element propElement,String definedIn) throws KVException {
    Map<String,KVPropDesc> propHolder = parent.getPropertySet(definedIn);
    KVPropDesc propdesc = null;
    if (propHolder != null)
      propdesc = (propHolder.get(propElement.getAttributeValue("name")));
    return propdesc;
  }
  /**
   * Finds the loaded mixin whose table matches tableName, ignoring case, or returns null. Planning
   * uses it to learn which columns a multi-valued mixin table already holds.
   */
  private KVMixin getMixinForTable(String tableName) {
    for(KVMixin nextMixin : parent.getMixins().values()) {
      if(tableName.equalsIgnoreCase(nextMixin.getTable()))
        return nextMixin;
    }
    return null;
  }
  /**
   * Checks whether each mixin, class and property in checkSchema is present in,
   * and compatible with, the parent's current site schema. The reason for any
   * failure is logged.
   *
   * @param checkSchema the schema to check
   * @param parent the DbC whose site schema is the target
   * @return a problem document describing the first incompatibility found;
   * null means no problems were found.
   * @throws KVException
   */
  public Document isCompatibleSchema(Document checkSchema, DbCImpl parent)
  throws KVException {

    this.parent = parent;
    Document resultDoc = null;

    try {

      if (DbCImpl.logger.isDebugEnabled())
        DbCImpl.logger.debug("isCompatibleSchema: here's the checkSchema doc: "
            + JDOMUtil.jdomToString(checkSchema, true));

      // Compared against the parent's loaded schema. All of the check schema's mixins are examined
      // before its classes.
      Document targetSiteSchema = parent.getSchema();

      Element checkSchemaRoot = JDOMUtil.selectElement(checkSchema, "classes");
      List<Element> mixins = JDOMUtil.getElementChildren(checkSchemaRoot, "mixin");
      for(Element nextMixinElt : mixins) {
        String mixinName = nextMixinElt.getAttributeValue("name");
        // Each mixin must exist by name in the target. The name is placed between single quotes in
        // the XPath.
        Element targetMixinElt =
          JDOMUtil.selectElement(targetSiteSchema,"/classes/mixin[@name='"+mixinName+"']");
        if(targetMixinElt==null) {
          DbCImpl.logger.error("isCompatibleSchema: mixin not found in target schema: "+mixinName);
          return makeProblemResultDoc(identifyElement(nextMixinElt),
              "mixin not found in target schema: "+mixinName,null);
        }
        // isCompatibleMixin returns null for every pair, so mixins are in effect compared through
        // their properties.
        resultDoc = isCompatibleMixin(nextMixinElt,targetMixinElt);
        if (resultDoc != null) return resultDoc;
        List<Element> props = JDOMUtil.getElementChildren(nextMixinElt, "property");
        for(Element nextPropElt :  props) {
          String propName = nextPropElt.getAttributeValue("name");
          Element targetPropElt =
            JDOMUtil.selectElement(targetSiteSchema,"/classes/mixin[@name='"+mixinName+"']/property[@name='"+propName+"']");
          if(targetPropElt==null) {
            DbCImpl.logger.error("isCompatibleSchema: property not found in target schema: "+propName);
            return makeProblemResultDoc(identifyElement(nextPropElt),
                "property not found in target schema: "+propName,null);
          }
          resultDoc = isCompatibleProperty(nextPropElt,targetPropElt);
          // The first incompatible property ends the loop, and its problem document is returned.
          if (resultDoc != null) break;
        }
        if (resultDoc!=null)
          return resultDoc;
      }
      List<Element> classes = JDOMUtil.getElementChildren(checkSchemaRoot, "class");
      for(Element nextClassElt : classes) {
        String className = nextClassElt.getAttributeValue("name");
        Element targetClassElt =
          JDOMUtil.selectElement(targetSiteSchema,"/classes/class[@name='"+className+"']");
        if(targetClassElt==null) {
          DbCImpl.logger.error("isCompatibleSchema: class not found in target schema: "+className);
          return makeProblemResultDoc(identifyElement(nextClassElt),
              "class not found in target schema: "+className,null);
        }
        resultDoc = isCompatibleClass(nextClassElt,targetClassElt);
        if (resultDoc != null) return resultDoc;
        List<Element> props = JDOMUtil.getElementChildren(nextClassElt, "property");
        for(Element nextPropElt :  props) {
          String propName = nextPropElt.getAttributeValue("name");
          Element targetPropElt =
            JDOMUtil.selectElement(targetSiteSchema,"/classes/class[@name='"+className+"']/property[@name='"+propName+"']");
          if(targetPropElt==null) {
            DbCImpl.logger.error("isCompatibleSchema: property not found in target schema: "+propName);
            return makeProblemResultDoc(identifyElement(nextPropElt),
                "property not found in target schema: "+propName,null);
          }
          resultDoc = isCompatibleProperty(nextPropElt,targetPropElt);
          if (resultDoc != null) break;
        }
        // For classes, break leaves the loop and the first class problem is returned below.
        if (resultDoc!=null)
          break;
      }
    } catch (Exception e) {
      // Exceptions become a problem document instead of propagating, so callers always get either
      // a document or null.
      resultDoc = makeProblemResultDoc("isCompatibleSchema",
          "isCompatibleSchema failed with this exception: "+e.toString(),
          e);
    }

    return resultDoc;
  }
  /**
   * Returns null for every pair of mixin elements.
   */
  private Document isCompatibleMixin(Element nextMixinElt, Element targetMixinElt) {
    return null;
  }
  /**
   * Compares one class of the proposed schema with the target class: restrictions, mixins with
   * their property overrides, and classTypes with their mixins. Returns a problem document for the
   * first mismatch, or null.
   */
  private Document isCompatibleClass(Element sourceClassElt, Element targetClassElt) {
    try {

      String className = sourceClassElt.getAttributeValue("name");
      // Every read and delete permission the source class lists must also be listed on the target.
      // ownerOnly is not compared for classes, since isProperty is false.
      if(!matchPermissions(
          JDOMUtil.selectElement(sourceClassElt, "readRestrictions"),
          JDOMUtil.selectElement(targetClassElt, "readRestrictions"),
          false)) {
        String msg = "isCompatibleSchema: readRestrictions not found in target schema for class "+className;
        DbCImpl.logger.error(msg);
        return makeProblemResultDoc(identifyElement(sourceClassElt), msg,null);
      }
      if(!matchPermissions(
          JDOMUtil.selectElement(sourceClassElt, "deleteRestrictions"),
          JDOMUtil.selectElement(targetClassElt, "deleteRestrictions"),
          false)) {
        String msg = "isCompatibleSchema: deleteRestrictions not found in target schema for class "+className;
        DbCImpl.logger.error(msg);
        return makeProblemResultDoc(identifyElement(sourceClassElt), msg,null);
      }
      List<Element> mixins = JDOMUtil.getElementChildren(sourceClassElt, "mixin");
      for(Element nextMixin : mixins) {
        Element targetMixin =
          JDOMUtil.selectElement(targetClassElt,
              "mixin[@name='"+nextMixin.getAttributeValue("name")+"']");
        // A source mixin is acceptable when the target has it and either the target does not
        // require it or the source also requires it. Example: target required with source optional
        // is a mismatch.
        if(targetMixin!=null &&
            (!JDOMUtil.parseBoolean(targetMixin.getAttributeValue("required")) ||
                JDOMUtil.parseBoolean(nextMixin.getAttributeValue("required")))) {
          List<Element> propOverrides = JDOMUtil.getElementChildren(targetMixin,"property");
          // Overrides are walked from the target's side, so only properties the target overrides
          // are compared.
          for(Element targetProp : propOverrides) {
            Element sourceProp =
              JDOMUtil.selectElement(nextMixin,
                  "property[@name='"+targetProp.getAttributeValue("name")+"']");
            if(sourceProp!=null) {
              Element sourceCaps = JDOMUtil.selectElement(sourceProp, "capabilities");
              Element targetCaps = JDOMUtil.selectElement(targetProp,"capabilities");
              if(!matchTrueTargetOrNone(sourceCaps,targetCaps,"required")) {
                String msg = "isCompatibleSchema: mixin override must be required for "+className+"/"
                + nextMixin.getAttributeValue("name")+"/"+sourceProp.getAttributeValue("name");
                DbCImpl.logger.error(msg);
                return makeProblemResultDoc(identifyElement(sourceProp),msg,null);
              }
              if(!matchAutoInc(
                  JDOMUtil.selectElement(sourceProp,"autoIncrement"),
                  JDOMUtil.selectElement(targetProp,"autoIncrement"))) {
                String msg = "isCompatibleSchema: mixin override autoIncrement mismatch for "+className+"/"
                + nextMixin.getAttributeValue("name")+"/"+sourceProp.getAttributeValue("name");
                DbCImpl.logger.error(msg);
                return makeProblemResultDoc(identifyElement(sourceProp),msg,null);
              }
              Element sourceLegalTargs = JDOMUtil.selectElement(sourceProp, "legalTargetClassOrMixin");
              Element targetLegalTargs = JDOMUtil.selectElement(targetProp, "legalTargetClassOrMixin");
              // Legal targets are matched by name, or by their allTargets value when unnamed. Then
              // lockConferring, pathToFirstClass, eventScope and both restriction lists must
              // agree.
              if(targetLegalTargs!=null) {
                List<Element> sourceTargets = JDOMUtil.getElementChildren(sourceLegalTargs,"legalTarget");
                for(Element nextTarget : sourceTargets) {
                  String targetName = nextTarget.getAttributeValue("name");
                  Element deployNextTarget = null;
                  if(targetName!=null) {
                    deployNextTarget =
                      JDOMUtil.selectElement(targetLegalTargs,
                          "legalTarget[@name='"+targetName+"']");
                  } else {
                    deployNextTarget =
                      JDOMUtil.selectElement(targetLegalTargs,
                          "legalTarget[@allTargets='"+nextTarget.getAttributeValue("allTargets")+"']");
                  }
                  if(deployNextTarget==null) {
                    String msg = "isCompatibleSchema: override legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" not found in target schema for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                  if(!matchValue(nextTarget,deployNextTarget,"lockConferring") ||
                      !matchValue(nextTarget,deployNextTarget,"pathToFirstClass") ||
                      !matchValue(nextTarget,deployNextTarget,"eventScope")) {
                    String msg = "isCompatibleSchema: override settings mismatch for legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                  if(!matchPermissions(JDOMUtil.selectElement(nextTarget,"readRestrictions"),
                      JDOMUtil.selectElement(deployNextTarget,"readRestrictions"),
                      true)) {
                    String msg = "isCompatibleSchema: override readRestrictions mismatch for legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                  if(!matchPermissions(JDOMUtil.selectElement(nextTarget,"writeRestrictions"),
                      JDOMUtil.selectElement(deployNextTarget,"writeRestrictions"),
                      true)) {
                    String msg = "isCompatibleSchema: override writeRestrictions mismatch for legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                }
              }
            }
          }
        } else {
          String msg = "isCompatibleSchema: mixin mismatch for "
            + nextMixin.getAttributeValue("name")+" on class "+className;
          DbCImpl.logger.error(msg);
          return makeProblemResultDoc(identifyElement(nextMixin), msg,null);
        }
      }
      List<Element> classTypes = JDOMUtil.getElementChildren(sourceClassElt, "classType");
      // Every source classType must exist on the target class. Its mixins follow the same required
      // rule, and their overrides compare only menu values.
      for(Element nextClassType : classTypes) {
        String classTypeName = nextClassType.getAttributeValue("name");
        Element targetClassType =
          JDOMUtil.selectElement(targetClassElt,
              "classType[@name='"+classTypeName+"']");
        if(targetClassType==null) {
          String msg = "isCompatibleSchema: classType "+nextClassType.getAttributeValue("name")
          +" not found in target schema for class "+className;
          DbCImpl.logger.error(msg);
          return makeProblemResultDoc(identifyElement(nextClassType), msg,null);
        }
        List<Element> classTypeMixins = JDOMUtil.getElementChildren(nextClassType, "mixin");
        for(Element nextMixin : classTypeMixins) {
          Element targetMixin =
            JDOMUtil.selectElement(targetClassType,
                "mixin[@name='"+nextMixin.getAttributeValue("name")+"']");
          if(targetMixin!=null &&
              (!JDOMUtil.parseBoolean(targetMixin.getAttributeValue("required")) ||
                  JDOMUtil.parseBoolean(nextMixin.getAttributeValue("required")))) {
            List<Element> propOverrides = JDOMUtil.getElementChildren(targetMixin,"property");
            for(Element targetProp : propOverrides) {
              Element sourceProp =
                JDOMUtil.selectElement(nextMixin,
                    "property[@name='"+targetProp.getAttributeValue("name")+"']");
              if(sourceProp!=null &&
                  !matchMenuValues(
                      JDOMUtil.selectElement(sourceProp, "menuItems"),
                      JDOMUtil.selectElement(targetProp, "menuItems"))) {
                String msg = "isCompatibleSchema: menu values not in target override for property "
                  +targetProp.getAttributeValue("name");
                DbCImpl.logger.error(msg);
                return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
              }
            }
          } else {
            String msg = "isCompatibleSchema: mixin mismatch for "
              + nextMixin.getAttributeValue("name")+" on class/classType "+className+"/"+classTypeName;
            DbCImpl.logger.error(msg);
            return makeProblemResultDoc(identifyElement(nextMixin), msg,null);
          }
        }
      }
    } catch (Exception ex) {
      // Any exception is reported as a problem for the source class.
      return makeProblemResultDoc(identifyElement(sourceClassElt),
          "Failed with this exception: "+ex.toString(),ex);
    }
    return null;
  }
  /**
   * Determines if a property of the proposed schema is compatible with the matching property of the target schema.
   * Components of the existing property must match the proposed property,
   *  - e.g. can't change type on an existing attribute
   * @return null if compatible, otherwise a Document describing the problem
  */
  private Document isCompatibleProperty (Element propElt, Element targetPropElt) {

    try {
      String propName = propElt.getAttributeValue("name");

      // The multiValued and generated capabilities must be identical. required and unique only
      // need the source to be true wherever the target is true.
      Element sourceCaps = JDOMUtil.selectElement(propElt, "capabilities");
      Element targetCaps = JDOMUtil.selectElement(targetPropElt, "capabilities");
      if (!matchValue(sourceCaps, targetCaps, "multiValued")) {
        String msg = "isCompatibleSchema: mismatch for capability 'multiValued' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      if (!matchValue(sourceCaps, targetCaps, "generated")) {
        String msg = "isCompatibleSchema: mismatch for capability 'generated' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      if (!matchTrueTargetOrNone(sourceCaps, targetCaps, "required")) {
        String msg = "isCompatibleSchema: mismatch for capability 'required' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      if (!matchTrueTargetOrNone(sourceCaps, targetCaps, "unique")) {
        String msg = "isCompatibleSchema: mismatch for capability 'unique' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      Element sourceReadRestr = JDOMUtil.selectElement(propElt, "readRestrictions");
      Element targetReadRestr = JDOMUtil.selectElement(targetPropElt, "readRestrictions");
      if (!matchPermissions(sourceReadRestr, targetReadRestr, true)) {
        String msg = "isCompatibleSchema: readRestrictions mismatch on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      Element sourceWriteRestr = JDOMUtil.selectElement(propElt, "writeRestrictions");
      Element targetWriteRestr = JDOMUtil.selectElement(targetPropElt, "writeRestrictions");
      if (!matchPermissions(sourceWriteRestr, targetWriteRestr, true)) {
        String msg = "isCompatibleSchema: writeRestrictions mismatch on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      // Both the basetype and dstype attributes of type must be equal strings.
      if ((!matchAttribute(propElt, targetPropElt, "type", "basetype"))
        || (!matchAttribute(propElt, targetPropElt, "type", "dstype"))) {
        String msg = "isCompatibleSchema: type mismatch on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      // menu values
      Element sourceMenuItems = JDOMUtil.selectElement(propElt, "menuItems");
      Element targetMenuItems = JDOMUtil.selectElement(targetPropElt, "menuItems");
      if (! matchMenuValues(sourceMenuItems, targetMenuItems)) {
        String msg = "isCompatibleSchema: menu values not in target schema for property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }

      // now the "meaty" stuff: type-specific features
      Element typeElt = JDOMUtil.selectElement(propElt, "type");
      Element targetTypeElt = JDOMUtil.selectElement(targetPropElt, "type");
      // The numeric code from dstype selects which type-specific settings are compared below.
      int propType = KVPropTypes.stringToPropTypes(typeElt.getAttributeValue("dstype"));
      if (propType == 22) {
        // Code 22 compares precision and scale.
        if (!matchValue(typeElt, targetTypeElt, "precision")
          || !matchValue(typeElt, targetTypeElt, "scale")) {
          String msg = "isCompatibleSchema: mismatch for precision or scale on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if ((propType == 1) || (propType == 23) || (propType == 2)) {
        // Codes 1, 23 and 2 compare minValue and maxValue.
        if (!matchValue(typeElt, targetTypeElt, "minValue")
          || !matchValue(typeElt, targetTypeElt, "maxValue")) {
          String msg = "isCompatibleSchema: mismatch for minValue or maxValue on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 24) {
        // Code 24 checks that every source legal target is named in the target, unless the target
        // lists none. It then compares aclConferring, lockConferring and the optional reference
        // settings.
        Element sourceLegalTargs = JDOMUtil.selectElement(typeElt, "legalTargetClassOrMixin");
        Element targetLegalTargs = JDOMUtil.selectElement(targetTypeElt, "legalTargetClassOrMixin");
        // check that all of the legal targets exist in the target schema
        if (JDOMUtil.getElementChildren(targetLegalTargs, "legalTarget").size() > 0) {
          List<Element> sourceTargets = JDOMUtil.getElementChildren(sourceLegalTargs, "legalTarget");
          for (Element nextTarget : sourceTargets) {
            if (JDOMUtil.selectElement(targetLegalTargs, "legalTarget[@name='" + nextTarget.getAttributeValue("name") + "']") == null) {
              String msg = "isCompatibleSchema: legalTarget " + nextTarget.getAttributeValue("name") + " not found in target schema for property " + propName;
              DbCImpl.logger.error(msg);
              return (makeProblemResultDoc(identifyElement(propElt), msg, null));
            }
          }
        }
        if (!matchValue(typeElt, targetTypeElt, "aclConferring")) {
          String msg = "isCompatibleSchema: mismatch for aclConferring on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "lockConferring")) {
          String msg = "isCompatibleSchema: mismatch for lockConferring on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        // compare the optional values
        if (!matchValue(typeElt, targetTypeElt, "noCycles")) {
          String msg = "isCompatibleSchema: mismatch for noCycles on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "ancestor")) {
          String msg = "isCompatibleSchema: mismatch for ancestor on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "pathToFirstClass")) {
          String msg = "isCompatibleSchema: mismatch for pathToFirstClass on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "eventScope")) {
          String msg = "isCompatibleSchema: mismatch for eventScope on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "uniquePropOnReferenceSharers")) {
          String msg = "isCompatibleSchema: mismatch for uniquePropOnReferenceSharers on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 10) {
        // Code 10 compares size and regex, code 11 only size, and code 21 the schema value.
        if (!matchValue(typeElt, targetTypeElt, "size")) {
          String msg = "isCompatibleSchema: mismatch for size on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "regex")) {
          String msg = "isCompatibleSchema: mismatch for regex on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 11) {
        if (!matchValue(typeElt, targetTypeElt, "size")) {
          String msg = "isCompatibleSchema: mismatch for size " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 21) {
        if (!matchValue(typeElt, targetTypeElt, "schema")) {
          String msg = "isCompatibleSchema: mismatch for schema rnc on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      if ((propType == 1)
        || (propType == 23)
        || (propType == 10)) {
        // autoIncrement must agree for codes 1, 23 and 10.
        if (!matchAutoInc(JDOMUtil.selectElement(typeElt, "autoIncrement"),
          JDOMUtil.selectElement(targetTypeElt, "autoIncrement"))) {
          String msg = "isCompatibleSchema: autoIncrement mismatch for property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      return (null);
    } catch (Exception ex) {
      // Any exception becomes a problem document naming the property element.
      return (makeProblemResultDoc(identifyElement(propElt), "Failed with this exception: " + ex.toString(), ex));
    }
  }
  /**
   * Identifies an element by its name, followed by its "name" attribute if it has one.
   */
  private String identifyElement (Element e) {
    // Example: a property named title gives 'property title'; an unnamed type element gives
    // 'type'.
    return (e.getName() + (e.getAttributeValue("name")==null? "" : (" " + e.getAttributeValue("name"))));
  }
  /**
   * Creates the doc for "is compatible schema" results that indicate a problem.
   * @param identifyingElt text that identifies the xml element associated with the problem

   * <error name="FauxReference">
   *   <message>maxSize should not be 256; there is a [256] base 64 character limit on property DocumentSubscription.Conversation Root URL</message>
   *   <stackTrace/> <!-- a stack trace gets added if there is an exception -->
   * </error>

   * @param msg message describing the problem
   * @param t exception throwable, or null if this method is not called from a catch block
   * @return Document doc representing the problem
   */
  private Document makeProblemResultDoc(String identifyingElt, String msg, Throwable t) {
    // The result has an error root whose name attribute is the identifying text, a message child,
    // and a stackTrace child only when a throwable is given.
    Element rootElt = new Element("error");
    rootElt.setAttribute("name", identifyingElt);
    Document result = new Document(rootElt);
    Element msgElt = new Element("message").addContent(msg);
    rootElt.addContent(msgElt);
    if (t != null) {
      Element stackTraceElt = new Element("stackTrace").addContent(getStackTrace(t));
      rootElt.addContent(stackTraceElt);
    }

    DbCImpl.logger.info("isCompatibleSchema: returning this problem doc: " + JDOMUtil.jdomToString(result, true));
    return (result);
  }
  /**
   * Converts the exception's stack trace to a String.
   */
  private String getStackTrace(Throwable t) {
    // printStackTrace into a StringWriter captures the trace as text. Any failure while doing so
    // returns a fixed message instead.
    try {
      StringWriter output = new StringWriter();
      t.printStackTrace(new PrintWriter(output));
      return (output.toString());
    } catch (Throwable tr) {
      return ("Failed to get stack trace");
    }
  }
  /**
   * Determines if there is something important on the target.  If not, it doesn't matter what is on the source.
   */
  private boolean matchTrueTargetOrNone(Element sourceElt, Element targetElt, String selectPath) {
    // Example for required: a target value that is false or absent passes whatever the source
    // says, while a target true passes only when the source is also true. Values are read as
    // trimmed text through parseBoolean.
    if ((targetElt != null)
      && (JDOMUtil.selectElement(targetElt, selectPath) != null)) {
      // there is something important on the target
      if (!JDOMUtil.parseBoolean(JDOMUtil.selectElement(targetElt, selectPath).getTextTrim())) {
        // it doesn't matter what is on the source schema
        return (true);
      }
    }
    else {
      // there's nothing here
      return (true);
    }

    if ((sourceElt != null)
      && (JDOMUtil.selectElement(sourceElt, selectPath) != null)
      && (JDOMUtil.parseBoolean(JDOMUtil.selectElement(sourceElt, selectPath).getTextTrim()))) {
      return (true);
    }
    return (false); // the target has "true" but the source doesn't
  }
  /**
   * Compares the values at the specified location to see if they match.  If both are null, this returns true.
   * @param sourceElt ancestor element for this round of compares
   * @param targetElt ancestor element for this round of compares
   * @param selectPath path to the particular element you want to compare
   * @return true if the element(s) match on the source and target, otherwise false
   */
  private boolean matchValue(Element sourceElt, Element targetElt, String selectPath) {
    // Compares trimmed text. Example: ' 10 ' and '10' match, while '10' and '010' do not.
    Element one = JDOMUtil.selectElement(sourceElt, selectPath);
    Element other = JDOMUtil.selectElement(targetElt, selectPath);

    if ((one == null) && (other == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((one == null) || (other == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }

    // at this point, both elements were found, so compare their values
    return (one.getTextTrim().equals(other.getTextTrim()));
  }
  /**
   * Compares the value of the attribute to see if they match.
   * If the element doesn't exist on both sides this returns true; if it exists on only one side, false.
   * @param sourceElt ancestor element for this round of compares
   * @param targetElt ancestor element for this round of compares
   * @param selectPath path to the particular element you want to compare the attribute on
   * @param attrName the name of the attribute
   * @return true if the attribute match on the source and target, otherwise false
   */
  private boolean matchAttribute (Element sourceElt, Element targetElt, String selectPath, String attrName) {
    // Finds the element on both sides first; when both exist, the two attribute values must be
    // equal strings.
    Element one = JDOMUtil.selectElement(sourceElt, selectPath);
    Element other = JDOMUtil.selectElement(targetElt, selectPath);

    if ((one == null) && (other == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((one == null) || (other == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }

    // at this point, both sides exist, so compare their attribute values
    return (one.getAttributeValue(attrName).equals(other.getAttributeValue(attrName)));
  }
  /**
   * Compares auto inc objects
   * @param sourceAutoInc element to hold autoincrement data from source schema
   * @param targetAutoInc corresponding element on target schema
   * @return true if they match (including if they are both null), otherwise return false
   */
  private boolean matchAutoInc(Element sourceAutoInc, Element targetAutoInc) {
    if ((sourceAutoInc == null) && (targetAutoInc == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((sourceAutoInc == null) || (targetAutoInc == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }
    // When both are present, the enabled flags must agree. When enabled, initial, increment and
    // template must match; disabled settings are not compared further.
    boolean isEnabled = JDOMUtil.parseBoolean(sourceAutoInc.getAttributeValue("enabled"));
    boolean isEnabledTarget = JDOMUtil.parseBoolean(targetAutoInc.getAttributeValue("enabled"));
    if (isEnabled != isEnabledTarget) {
      return (false);
    }

    if (isEnabled) {
      if ((!matchValue(sourceAutoInc, targetAutoInc, "initial"))
        || (!matchValue(sourceAutoInc, targetAutoInc, "increment"))
        || (!matchValue(sourceAutoInc, targetAutoInc, "template"))) {
        return (false);
      }
    }
    return (true); // they matched
  }
  /**
   * Compares the permissions of the two elements
   */
  private boolean matchPermissions(Element sourceRestr, Element targetRestr, boolean isProperty) {
    if ((sourceRestr == null) && (targetRestr == null)) {
      // they both don't exist.  This is cool.
      return (true);
    }
    if (isProperty) {
      // For properties, a source ownerOnly value must appear as the same text in the target.
      Element sourceOwnerOnly = JDOMUtil.selectElement(sourceRestr, "ownerOnly");
      if (sourceOwnerOnly != null) {
        Element targetOwnerOnly = JDOMUtil.selectElement(targetRestr, "ownerOnly[.='" + sourceOwnerOnly.getTextTrim() + "']");
        if (targetOwnerOnly == null) {
          return (false);
        }
      }
    }
    List<Element> perms = JDOMUtil.getElementChildren(sourceRestr, "permission");
    for (Element nextPerm : perms) {
      // Every source permission must appear in the target with the same text and, for properties,
      // the same onReferenceTarget; extra target permissions are allowed. Example:
      // permission[.='write' and @onReferenceTarget='true'].
      String selectPath = "permission[.='" + nextPerm.getTextTrim() + "'";
      if (isProperty && (nextPerm.getAttributeValue("onReferenceTarget") != null)) {
        selectPath += " and @onReferenceTarget='" + nextPerm.getAttributeValue("onReferenceTarget") + "'";
      }
      selectPath += "]";
      Element targEl = JDOMUtil.selectElement(targetRestr, selectPath);
      if (targEl == null) {
        // it didn't match there
        return (false);
      }
    }
    return (true);
  }
  /**
   * Checks that every menu value of the source exists in the target
   */
  private boolean matchMenuValues(Element sourceMenuItems, Element targetMenuItems) {
    if ((sourceMenuItems == null) && (targetMenuItems == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((sourceMenuItems == null) || (targetMenuItems == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }

    // Each source item's value must be some target item's value. The target may have more values,
    // and order and labels are ignored.
    List<Element> menuItems = JDOMUtil.getElementChildren(sourceMenuItems, "item");
    for (Element nextMenuItem : menuItems) {
      Element targEl = JDOMUtil.selectElement(targetMenuItems, "item/value[.='" + JDOMUtil.selectElement(nextMenuItem, "value").getTextTrim() + "']");
      if (targEl == null) {
        // it didn't match there
        return (false);
      }
    }
    return (true);
  }
  /**
   * Determines if this modification requires the database to be in single-user mode.
   * @param doc Document holding the proposed schema changes
   * @param parent DbCImpl used to lookup the current schema
   *
   * @return true if in heavyweight mode, false if lightweight
   * @exception KVException thrown if it encounters problems processing the modifications
   */
  public boolean requiresSingleUserModifySchema(Document doc, DbCImpl parent) throws KVException {
    this.parent = parent;
    boolean heavyweight = false;

    // parse the incoming changes
    if (doc == null) {
      DbCImpl.logger.error("requiresSingleUserModifySchema: changes doc is null");
      throw new KVException(8,
        "changes doc is null");
    }
    Element changesRoot = JDOMUtil.selectElement(doc, "schemaChanges");
    if (changesRoot == null) {
      DbCImpl.logger.error("requiresSingleUserModifySchema: no schemaChanges root found: " + JDOMUtil.jdomToString(
        doc, true));
      throw new KVException(8,
        "no schemaChanges root found");
    }

    Element docVersionElt = JDOMUtil.selectElement(changesRoot, "upgradeSchemaDocVersion");
    // Raising the document version always needs single-user mode.
    if (docVersionElt != null) {
      heavyweight = true;
    }

    List<Element> changes = JDOMUtil.getElementChildren(changesRoot, "schemaChange");

    Document existingSchema = parent.getSchema();

    if (existingSchema == null) {  // no schema yet: start from an empty one
      existingSchema = new Document(new Element("classes"));
    } else {
      // Changes are never applied to this clone, so each select is resolved against the schema as
      // it stands before the request.
      existingSchema = (Document) existingSchema.clone();
    }

    DbCImpl.logger.info("Checking for required mode");
    // process the changes
    for (Element schemaChange : changes) {
      String changeCmd = schemaChange.getAttributeValue("change");
      String select = schemaChange.getAttributeValue("select");
      JDOMUtil.selectElement(existingSchema, "/classes");
      // A select with no match is an error, even when an earlier change in the same request would
      // create the element.
      Element elementToChange = JDOMUtil.selectElement(existingSchema, select);
      if (elementToChange == null) {
        DbCImpl.logger.error("modifySchema: no element found by this select: " + select);
        throw new KVException(8,
          "no element found by this select: " + select);
      }

      String changePathBase = getChangePath(elementToChange);
      if (changeCmd.equals("add")) { // add
        List<Element> newElements = schemaChange.getChildren();
        for (Element newThing : newElements) {
          String eltName = newThing.getName();
          String changePath = changePathBase + "/" + eltName;
          // Any addition outside the lightweight paths makes the whole modification heavyweight.

          if ((changePath.equals("/classes/class/classType"))
            || (changePath.equals("/classes/class/mixin"))
            || (changePath.equals("/classes/class/classType/mixin"))
            || (changePath.equals("/classes/class/classType/class"))) {
            heavyweight |= false;
          }
          else if ((changePath.equals("/classes/class/property/type/menuItems/item"))
            || (changePath.equals("/classes/class/property/type/menuItems/item/label"))
            || (changePath.equals("/classes/class/property/type/menuItems/item/labelPlural"))
            || (changePath.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/class/property/type/alsoIncludeReferenceHolder/action"))
            || (changePath.equals("/classes/class/property/type/vetoWithoutWhatIReference/action"))
            || (changePath.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/mixin/property/type/menuItems/item"))
            || (changePath.equals("/classes/mixin/property/type/menuItems/item/label"))
            || (changePath.equals("/classes/mixin/property/type/menuItems/item/labelPlural"))
            || (changePath.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/mixin/property/type/alsoIncludeReferenceHolder/action"))
            || (changePath.equals("/classes/mixin/property/type/vetoWithoutWhatIReference/action"))
            || (changePath.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/class/classType/mixin/property/menuItems/item"))
            || (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/label"))
            || (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural"))
            || (changePath.equals("/classes/class/classType/class/property/menuItems/item"))
            || (changePath.equals("/classes/class/classType/class/property/menuItems/item/label"))
            || (changePath.equals("/classes/class/classType/class/property/menuItems/item/labelPlural"))
            || isPassThroughPath(changePath)) {
            heavyweight |= false;
          } else {
            // anything else needs heavyweight mode
            heavyweight |= true;
          }
        }
      } // remove
      else if (changeCmd.equals("delete")) {
        // Every delete is heavyweight.
        heavyweight |= true;
      } // replace
      else if (changeCmd.equals("replace")) {
        // Only replacing auditReportable on a class or mixin property requires heavyweight mode:
        //   /classes/class/property/auditReportable
        //   /classes/mixin/property/auditReportable
        List<Element> replaceElements = schemaChange.getChildren();
        for (Element replaceThing : replaceElements) {
          String eltName = replaceThing.getName();
          String changePath = changePathBase + "/" + eltName;
          // Only a replace whose child is auditReportable under a class or mixin property is
          // heavyweight.
          if (changePath.startsWith("/classes/class/property/auditReportable")
            || changePath.startsWith("/classes/mixin/property/auditReportable")) {
            heavyweight |= true;
          } else {
            heavyweight |= false;
          }
        }
      } else {
        DbCImpl.logger.error("Unrecognized change command: " + changeCmd + ".  Quitting now.");
        throw new KVException(8,
          "Unrecognized change command: " + changeCmd);
      }
    }

    return (heavyweight);
  }
    /**
     * Upgrade the format of a schema document.
     */
    public Document upgradeSchemaDocumentFormat(Document newSchemaDoc,
                                  DbCImpl parent) 
                    throws KVException {
        this.parent = parent;
        
        // 0. Ensure there isn't a modifySchema in progress for the DBC.
        if (!modifySchemaInProgress.compareAndSet(false, true)) {
            DbCImpl.logger.error("A modifySchema is in progress.");
            throw new KVException(1075, 
                     "modifySchema in progress");
        }

        try {
        
            // 1. find the schemaDoc root element
            Element newDocRoot = JDOMUtil.selectElement(newSchemaDoc, "classes");
            if (newDocRoot == null) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: No schema doc found.");
                throw new KVException(1077, 
                                "No schema doc found");
            }
    
            // 2. fetch the schemaDocVersion, and check that it goes up.
            String versionOnDoc = 
                newDocRoot.getAttributeValue("schemaDocVersion");
            if (versionOnDoc == null || versionOnDoc.length() == 0) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: No schemaDocVersion found.");
                throw new KVException(1077, 
                                      "No schemaDocVersion found");
            }
            int newDocVersion = 0;
            try {
                newDocVersion = new Integer(versionOnDoc).intValue();
            } catch (Exception e2) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: schemaDocVersion not a number");
                throw new KVException(1077,
                                      "not a number");
            }
            // Example: with current version 5, the document must carry 6 or more.
            if (newDocVersion <= parent.getSchemaDocVersion()) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: New schemaDocVersion is same or less");
                throw new KVException(1077,
                                      "New schemaDocVersion is same or less");
            }

            // 4. update the Schema ID and update the Schema table
            long newSchemaID = parent.getSchemaID() + 1;
            newDocRoot.setAttribute("schemaID", 
                                    String.valueOf(newSchemaID));            
            try {
                updateSchemaTable(newSchemaDoc, newSchemaID);
            } catch (SQLException sqle) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: schema table update failed because of this exception: " + sqle.toString());
                sqle.printStackTrace();
                throw new KVException(1032, "schema table update failed with this exception: " + sqle.toString(), sqle);
            }

            // 5. reload schema object by calling loadSchemaFromDb()
            DbCImpl.logger.info("upgradeSchemaDocumentFormat: reloading schema...");
            Statement s = null;
            try {
                // Reloads so the parent's schema and document version reflect the stored row.
                s = parent.getStatement();
                parent.loadSchemaFromDb(s);
            } finally {
                parent.closeStatement(s);
            }
            
            DbCImpl.logger.info("upgradeSchemaDocumentFormat: upgraded to " +
                    newDocVersion);

        } finally { 
            modifySchemaInProgress.compareAndSet(true, false);
        }
        
        // empty return value
        return null;
    }
    /**
     * Is the last token of this path applicationData?
     * @param changePath A change path being ADDED.
     * @return True if the last path token is applicationData,
     *         False otherwise.
     */            
    private boolean isPassThroughPath(String changePath) {
        // Example: /classes/class/property/applicationData is pass-through, while
        // /classes/class/applicationData/x is not, because only the last token counts.
        String[] parts = changePath.split("/");
        String lastToken = parts[parts.length - 1];
        return lastToken.equals("applicationData");
    }
    /**
     * Validate the new Schema by making KVClass and KVPropDesc objects from it.
     * @param new schema XML document
     * @param [out] list of validated class names
     * @param [out] list of validated mixin names
     * @return none
     * @throws KVException
     */
    private void validateSchema(Document schemaXML,
                               List<String> classNames, List<String> mixinNames)
                    throws KVException {

        // build map of classes and mixins
        // holds propDescs for mixins and classes
        Map<String, Map<String, KVPropDesc>> _propsetsMap =
                new HashMap<String, Map<String, KVPropDesc>>();

        // build list classes and mixins
        List<String> legalTargets = new ArrayList<String>();

        // data for validating classTypes
        KVMixin nextMixin = null;
        KVClass nextClass = null;
        Map<String,KVPropDesc> mixinPropDescs;
        KVPropDesc classTypePD = null;
        Iterator<KVPropDesc> iter = null;
        List<String> classTypes = null;

        // building and validating mixins
        for (Element mixinElt : JDOMUtil.selectElements(schemaXML, 
                "classes/mixin")) {
            nextMixin = null;
            try {
                nextMixin = new KVMixin(mixinElt);
                mixinNames.add(nextMixin.getName());
                _propsetsMap.put(nextMixin.getName(), nextMixin.getPropDescs());
                legalTargets.add(nextMixin.getName());
            } catch (Exception e) {
                DbCImpl.logger.error("validateSchema: error constructing mixin:  "+e.toString());
                throw new KVException(1031, "validateSchema: error constructing mixin: "+e.toString());
            }

        }

        // building and validating Classes ...

        // save propDesc for classType, 'cause we'll use it twice.
        if (_propsetsMap.get("com.cymelia.xcm.elf.BaseClassType") != null) {
            classTypePD = _propsetsMap.get(
                "com.cymelia.xcm.elf.BaseClassType").
                get("classType");
        }

        for (Element classElt : JDOMUtil.selectElements(schemaXML, 
                "classes/class")) {
            nextClass = null;
            try {
                nextClass = new KVClass(classElt);
                legalTargets.add(nextClass.getName());
            } catch (Exception e) {
                DbCImpl.logger.error("validateSchema: error constructing class:  "+e.toString());
                throw new KVException(1031, "validateSchema: error constructing class: "+e.toString());
            }

            // validate all the mixins were defined in this schema
            List<String> classMixins = nextClass.getMixinNames();
            // Each mixin a class names must be defined in this schema. The class's overrides are
            // applied to that mixin's descriptors, and any exception there is reported as an error
            // adding mixin propdefs.
            for (String mixinName : classMixins) {
                mixinPropDescs = _propsetsMap.get(mixinName);
                if (mixinPropDescs == null) {
                    DbCImpl.logger.error("validateSchema: mixin in class definitions is unknown: " + mixinName);
                    throw new KVException(1031, "validateSchema: mixin in class definitions is unknown: " + mixinName);
                }

                // get the class's overrides for this mixin and add PropDefs
                Map<String,Element> mixinPropDefsMap = nextClass.getClassMixinPropDefs(mixinName);
                if (mixinPropDefsMap != null) {
                    iter = mixinPropDescs.values().iterator();
                    while (iter.hasNext()) {

                        KVPropDesc pd = iter.next();
                        try {
                            if (mixinPropDefsMap.containsKey(pd.getName())) {
                                pd.setMixinPropertyDefs(mixinPropDefsMap.get(pd.getName()),
                                                    nextClass.getName());
                            }
                        } catch (Exception e) {
                            DbCImpl.logger.error("validateSchema: error adding mixin propdefs for " +
                                            pd.getQualifiedName() +
                                            " on "+classElt.getName() + ", error: " + e.toString());
                            throw new KVException(1031, "validateSchema: error adding mixin propdefs for " +
                                                             pd.getQualifiedName() +
                                                             " on "+classElt.getName(),e);
                        }
                    }
                }
            } // end adding class overrides for mixin


            // iterate over list of all classTypes for this class
            classTypes = nextClass.getClassTypes();
            // Each classType must be a valid value of BaseClassType's classType property, and
            // every mixin it names must already be on the class.
            for (String classType : classTypes) {

                // find the classType in the propdefs on BaseClassType.
                // Error if the classTypePD is null.  This should never happen.
                if (classTypePD == null) {
                    throw new KVException(2,
                            "validateSchema: no classType.  This can't happen.");
                }
                if (!classTypePD.isValidValue(classType, 
                        nextClass.getName(), classType)) {
                    DbCImpl.logger.error("validateSchema: undefined classType " +
                            classType + " defined on class " +
                            nextClass.getName());
                    throw new KVException(1031, 
                            "validateSchema: undefined classType " +
                            classType + " defined on class " +
                            nextClass.getName());
                }

                // validate all mixins in the override are defined on the class
                List<String> classTypeMixinNames = 
                    nextClass.getMixinNamesForClassType(classType);
                for (String mixinName : classTypeMixinNames) {
                    if (!classMixins.contains(mixinName)) {
                        DbCImpl.logger.error("validateSchema: mixin in classType " + classType + " not defined on class: " + mixinName);
                        throw new KVException(1031, "validateSchema: mixin in classType " + classType + " not defined on class: " + mixinName);
                    }
                }

                Map<String,Map<String,Element>> classTypeMixinPropDefsMap = nextClass.getClassTypeMixinPropDefs(classType);

                // classType overrides are applied per mixin to that mixin's descriptors.
                if (classTypeMixinPropDefsMap != null) {

                    for (String nextMixinWithOverride : 
                                classTypeMixinPropDefsMap.keySet()) {

                        mixinPropDescs = _propsetsMap.get(nextMixinWithOverride);

                        Map<String,Element> mixinPropDefsMap = 
                            classTypeMixinPropDefsMap.get(nextMixinWithOverride);

                        iter = mixinPropDescs.values().iterator();
                        while (iter.hasNext()) {

                            KVPropDesc pd = iter.next();
                            try {
                                if (mixinPropDefsMap != null &&
                                    mixinPropDefsMap.containsKey(pd.getName())) {
                                    pd.setClassTypePropertyDefs(mixinPropDefsMap.get(pd.getName()), nextClass.getName(), classType);
                                }
                            } catch (Exception e) {
                                DbCImpl.logger.error("validateSchema: error adding classType overrides for " +
                                                pd.getQualifiedName() +
                                                " on "+ classType + ", error: " + e.toString());
                                throw new KVException(1031, "validateSchema: error adding classType overrides for " +
                                                                 pd.getQualifiedName() +
                                                                 " on "+ classType,e);
                            }
                        }
                    } // end iterating over mixins for a classType
                } // end if mixinMap is not null
            } // end for all classTypes on the class


            // The class's own descriptors join the map after its checks, so the legal target check
            // below covers class and mixin properties alike.
            _propsetsMap.put(nextClass.getName(), nextClass.getPropDescs());
            classNames.add(nextClass.getName());
        }

        // validate our legalTargets (type 24 properties)
        for (Map<String,KVPropDesc> nextPropset : _propsetsMap.values()) {
            for (KVPropDesc pd : nextPropset.values()) {
                if (pd.getType() != KVPropTypes.REFERENCE ||
                    pd.getAllLegalTargets() == null) continue;
                for (String nextTarget : pd.getAllLegalTargets()) {
                    if (!legalTargets.contains(nextTarget)) {
                        DbCImpl.logger.error("validateSchema: Property " +
                                pd.getQualifiedName() +
                                " holds undefined legalTarget " + nextTarget);
                        throw new KVException(1031,
                                     "Property " +
                                     pd.getQualifiedName() +
                                     " holds undefined legalTarget " + nextTarget);
                    }
                }
            }
        }
    }
 // end of validateSchema

    /////////////////////////////////////////////////////
    // Index modification utilities
    /////////////////////////////////////////////////////

    /**
     * Returns a DROP INDEX statemeont for the target database.
     *
     * @param indexName The name of the index to DROP.
     * @return statement string for dropping that index.
     */
    private String generateDropIndex(String indexName, String tableName) {
        // SQLServer's DROP INDEX names the table as table.index; other providers name only the
        // index. Example on SQLServer: DROP INDEX Object_table.ix_Obj_title.
        return "DROP INDEX " +
           ((parent.getConfig().getProviderName().equals("SQLServer")) 
                        ? tableName + "."
                        : "") +
           indexName;
    }
    /**
     * Returns a CREATE INDEX statemeont for the target database.
     *
     * @param indexName The name of the index to CREATE.
     * @param tableName The table on which to create the index.
     * @return statement string for creating that index.
     */
    private String generateCreateIndex(String indexName, String tableName,
                                    String createText) {
        // Appends the configured index suffix for this index and table to prebuilt CREATE text.
        return createText + " " + 
                parent.getConfig().getCreateIndexSuffix(indexName, tableName);
    }
    /**
     * Returns a CREATE INDEX statement for the target database.
     *
     * @param IndexName The name of the index to create.
     * @param pd The PropDesc of a property which received the index.
     * @return SQL create index statement, or null if no index can be made.
     */
    private String generateCreateIndex(String indexName, KVPropDesc pd) {

        // Builds CREATE [UNIQUE] INDEX text for one property. It returns null when a
        // uniquePropOnReferenceSharers partner is unknown or multi-valued.
        StringBuilder createStmt = new StringBuilder("CREATE ");

        // handle the special case of a uniquePropOnReferenceSharers
        String uniqueSharerProp = pd.getUniquePropOnReferenceSharers();
        KVPropDesc uniqueSharerPropPD = null;
        String uniqueSharerPropCol = null;
        
        // With uniquePropOnReferenceSharers set, a single UNIQUE index covers this column together
        // with the partner property's column, which must be known and single-valued.
        if (uniqueSharerProp != null) {
            // attribute is set.  If this property also wants a DBC index,
            // Log a warning.
            if (pd.wantDbIndex() || pd.wantUserDbSearchableIndex()) {
                DbCImpl.logger.info("WARNING: creating single UNIQUE index " +
                                    "for property set for both wantDbIndex " +
                                    "and uniquePropOnReferenceSharers: " +
                                    pd.getQualifiedName());
            }
            // split the qualified name into class or mixin and property
            String[] split = KVPropDesc.splitQualifiedName(uniqueSharerProp);
            if (split[0] != null) 
            {
                try
                {
                    // get the uniqueSharerPropertyPD.
                    Map<String, KVPropDesc> classOrMixin =  parent.getPropertySet(split[0]);
                    if(classOrMixin != null)
                        uniqueSharerPropPD =  classOrMixin.get(split[1]);
                    if (uniqueSharerPropPD != null) {
                        uniqueSharerPropCol = uniqueSharerPropPD.getColumn();
                    }
                }
                catch(KVException e)
                {
                    // ignored; reported below as an unrecognized property.
                }
            }
            if (uniqueSharerPropCol == null) {
                DbCImpl.logger.error("Skipping UNIQUE index on " +
                                     pd.getQualifiedName() +
                                     " due to unrecognized property " +
                                     "used in uniquePropOnReferenceSharers: " +
                                     uniqueSharerProp);

                return null;
            }
            
            // if the uniqueSharerProperty is multivalued, return null
            if( uniqueSharerPropPD.isMultiValued() || uniqueSharerPropPD.isInMVMixin() )
            {
                DbCImpl.logger.error("WARNING: cannot enforce uniqueness.  " +
                                     "Can't make UNIQUE index on " +
                                     pd.getQualifiedName() +
                                     " because property or mixin is multivalued.");
                return null;
            }

            // Oracle indexes an expression joining both columns with a comma, which is non-null
            // only when both are. Example: CASE WHEN a IS NOT NULL AND b IS NOT NULL THEN a || ','
            // || b END. SQLServer gets the same effect with a WHERE filter.
            if (this.parent.getConfig().getProviderName().equals("Oracle")) {
                // Oracle: unique function-based index over both columns
                // joined, only where both columns are non-null.
               createStmt.append("UNIQUE INDEX " +
                                  indexName +
                                  " ON " + pd.getTable());

                createStmt.append(" ( CASE WHEN ");
                createStmt.append(pd.getColumn() +
                        " IS NOT NULL AND " +
                        uniqueSharerPropCol +
                        " IS NOT NULL THEN " +
                        pd.getColumn() +
                        " || ',' || " +
                        uniqueSharerPropCol +
                        " END )");
                
            } else {
                createStmt.append("UNIQUE INDEX " +
                        indexName +
                        " ON " + pd.getTable() +
                        "( " + pd.getColumn());
                String sortSpec = pd.getWantDbIndexSort();
                if (sortSpec != null && sortSpec.length() > 0) {
                    createStmt.append(" " + sortSpec.toUpperCase());
                }
                createStmt.append(", " + uniqueSharerPropCol);
                createStmt.append(" )");

               // SQLServer: limit the index to rows where both
               // columns are non-null.
               if (this.parent.getConfig().getProviderName().equals("SQLServer")) {
                  createStmt.append(
                            " WHERE " +
                            pd.getColumn() + " IS NOT NULL" +
                            " AND " + uniqueSharerPropCol +
                            " IS NOT NULL");
               }
            }

        } else {
            
            // If the property is unique, the index should be unique.
            if (pd.isUnique()) {
                // Without a sharer rule this is a plain index, unique when the property is unique.
                createStmt.append("UNIQUE ");            
            }
            
            createStmt.append("INDEX " +
                    indexName +
                    " ON " + pd.getTable() +
                    "( ");
            
                        
            if (this.parent.getConfig().getProviderName().equals("Oracle")) {
                // Oracle wraps the indexed term as CASE WHEN term IS NOT NULL THEN column END, so
                // only non-null values are indexed.
                createStmt.append(" CASE WHEN ");
            }
            
            // Do not generate functional indexes on SQLServer
            if (pd.wantUserDbSearchableIndex() &&
                !this.parent.getConfig().getProviderName().equals("SQLServer")) {
                // A searchable index uses LOWER(column) except on SQLServer, which gets the plain
                // column.
                createStmt.append("LOWER( " + pd.getColumn() + " )");
            } else {
                createStmt.append(pd.getColumn());
            }
            
            // Oracle: index only non-null values of the column;
            // others: apply the sort specification.
            if (this.parent.getConfig().getProviderName().equals("Oracle")) {
                createStmt.append(" IS NOT NULL THEN "+
                        pd.getColumn() + " END ");
            } else {
                String sortSpec = pd.getWantDbIndexSort();
                if (sortSpec != null && sortSpec.length() > 0) {
                    createStmt.append(" " + sortSpec.toUpperCase());
                }
            }
            
            createStmt.append(" )");
            
            // SQLServer: unique partial index over only non-NULL values.
            if (pd.isUnique() &&
                this.parent.getConfig().getProviderName().equals("SQLServer")) {
                // SQLServer unique indexes are filtered to non-null rows, so several NULLs do not
                // clash.
                createStmt.append(" WHERE " + pd.getColumn() + " IS NOT NULL");
            }
        }

        // Append the configured index suffix, if any.
        String ixSuffix = parent.getConfig().getCreateIndexSuffix(indexName, 
                                                                pd.getTable());
        if (ixSuffix != null && ixSuffix.length() > 0) {
            createStmt.append(" " + ixSuffix);
        } else {
            // SQLServer: unique indexes without a suffix go on the
            // [PRIMARY] filegroup.
            if (this.parent.getConfig().getProviderName().equals("SQLServer")) {
                // With no configured suffix, SQLServer unique and sharer indexes are placed ON
                // [PRIMARY].
                if (pd.isUnique() || uniqueSharerProp != null) {
                    createStmt.append(" ON [PRIMARY]");
                }
            }
        }

        return createStmt.toString();
    }
   private String generateIndexName(String propName, String tableName, 
                                Set<String> existingNames) {
      // name is "ix_" plus the first three table characters plus the property
      String newName = getUniqueIdentifier(existingNames,
                                           ("ix_" + tableName.substring(0,3)), 
                                           propName);
      // Example: property title on Object_table starts from ix_Obj_title and takes ix_Obj1_title
      // if that is in use. The chosen name is added to existingNames.
      existingNames.add(newName);
      return newName;
   }
   private Map<String, String> getIndexMap(Statement s) throws KVException {
      Map<String, String> indexMap = new HashMap<String, String>();
      ResultSet rs = null;
      try {
         String query = "SELECT name, definedIn, indexName FROM " +
                        "Propdesc_table88" +
                        " WHERE " + "indexName" + " IS NOT NULL";        

         rs = s.executeQuery(query);
   
         while (rs.next()) {
            // Maps each qualified property name to the index name recorded for it in
            // Propdesc_table88. Properties without an index are left out.
            indexMap.put(KVPropDesc.makeQualifiedName(rs.getString("definedIn"), rs.getString("name")), rs.getString("indexName"));
         }

         rs.close();
         rs = null;
         return indexMap;

      } catch (SQLException e) {
         DbCImpl.logger.error("getIndexMap: read existing names failed because of this exception: " + e.toString());
         throw new KVException(1000, "read existing names failed with this exception: " + e.toString(), e);
      } finally {
      	try {
            if (rs != null) {
         	  rs.close();
            }
         } catch (SQLException e2) {}
      }
   }
    /**
     * Drop and re-create all dbc-created indexes based on my current schema.
     * <p>
     * For drops, if an index doesn't exist to drop on the DB, we just log and continue.
     * For adds, if one index add fails, we log it and continue with the rest.
     * 
     * @param doc
     * @throws KVException
     */
    public void resetIndexes(Document doc, DbCImpl parent) throws KVException {
        this.parent = parent;

        Statement s = null;
        ResultSet rs = null;

        try {
            s = parent.getStatement();


            // First, delete all indexes we own.

            Map<String,String> existingIndexMap = getIndexMap(s);

            // DbConnectionBean indexes
            Set<String> allIndexNames = new HashSet<String>(); 
            // allIndexNames gathers every name already in use, so generated index names avoid
            // them.
            allIndexNames.addAll(existingIndexMap.values());
            List<String> beanIndexNames = parent.getConfig().getIndexNames();
            allIndexNames.addAll(beanIndexNames);
            
            List<String> drops = new ArrayList<String>();
            // The config's special index statements start the add list; ACL, permission and mixin
            // statements are appended to it.
            List<String> adds  = parent.getConfig().getCreateSpecialIndexText();

            for (String nextName : beanIndexNames) {
                drops.add(generateDropIndex(nextName, parent.getConfig().getIndexTablename(nextName)));
            }

            // ================ ACL ================
            final String tableName = "AclID_table88";

            // Acls have indexes we create ourselves.
            drops.add(generateDropIndex("ix_acl_acl_id", tableName));
            drops.add(generateDropIndex("ix_acl_principal_id", tableName));

            adds.add(generateCreateIndex("ix_acl_acl_id", tableName,
                                "CREATE INDEX ix_acl_acl_id ON " + tableName + "( acl_id ) " + 
                                    parent.getConfig().getCreateIndexSuffix("ix_acl_acl_id", tableName)));
            adds.add(generateCreateIndex("ix_acl_principal_id", tableName,
                                "CREATE INDEX ix_acl_principal_id ON " + tableName + "( principal_id ) " + 
                                    parent.getConfig().getCreateIndexSuffix("ix_acl_principal_id", tableName)));

            // Acls have one index for each permission.
            List<String> permissions = parent.getDefinedPermissions();
            for (String nextPerm : permissions) {
                // Each defined permission gets index ix_acl_<permission> on its permission column.
                String indexName = "ix_acl_" + nextPerm;

                allIndexNames.add(indexName);
                drops.add(generateDropIndex(indexName, tableName));
                
                String createText = "CREATE INDEX " + indexName + " ON " + tableName +
                                    "( " + parent.getPermissionColumn(nextPerm) + " )";
                adds.add(generateCreateIndex(indexName, tableName, createText));
            }
            
            // ================ MIXINS ================
            // Mixin-created indexes, which we need to drop.
            rs = s.executeQuery("SELECT indexName from mixinIndex_table");
            while (rs.next()) {
                drops.add(generateDropIndex(rs.getString(1), "Object_table"));
            }
            rs.close();
            drops.add("DELETE FROM mixinIndex_table");
            
            // We'll insert and create new indexes on our mixins.

            for (KVMixin m : parent.getMixins().values()) {
                String mixinName = m.getName();
                // manage mixin index
                String shortName = mixinName.substring(mixinName.lastIndexOf(".") + 1);
                if (!m.wantDbIndex()) {
                    continue; // user doesn't want an index on it
                }
                
                String indexName = generateIndexName(shortName, "Object_table", allIndexNames);
                
                // Queued with the adds so it runs after all drops, including the DELETE of
                // mixinIndex_table.
                adds.add("INSERT INTO mixinIndex_table (mixinName, inTable, inColumn, indexName)" +
                        " VALUES('" + mixinName + "', 'Object_table' , '" + m.getColumn() + "', '" + indexName + "' )");
                String createText = "CREATE INDEX " + indexName + " ON Object_table(" + m.getColumn() + " " +
                        m.getWantDbIndexSort() + ") " + parent.getConfig().getCreateIndexSuffix(indexName, "Object_table");

                adds.add(generateCreateIndex(indexName, "Object_table", createText));
            }

            // ================ PROPERTIES ================
            // Now, handle properties

            // We wait to update the propdesc table until we are privy to the success/failure
            // of creating the actual indexes named.
            
            Map<String,Map<String,KVPropDesc>> propsets = parent.getPropertySets();  
            Map<String,String> propdescUpdates = new HashMap<String,String>();
            Map<String,String> propertyIxAdds = new HashMap<String, String>();
            
            // A hash of index names that are used for duplicate-value prevention on properties...
            Set<String> uniqueCreates = new HashSet<String>();
            
            for (String nextPropsetName : propsets.keySet()) {
                Map<String,KVPropDesc> propset = propsets.get(nextPropsetName);
                for (KVPropDesc pd : propset.values()) {
                    // Properties with no index request, no uniqueness and no sharer rule get no
                    // index.
                    if (!pd.wantDbIndex() && !pd.wantUserDbSearchableIndex() &&
                        (pd.getUniquePropOnReferenceSharers() == null) && !pd.isUnique()) {
                        continue;
                    }

                    String indexName = existingIndexMap.get(pd.getQualifiedName());

                    // A property with a recorded index keeps that name, and its index is dropped
                    // and recreated. A new one gets a generated name, and its Propdesc_table88
                    // update is held until the index exists.
                    if (indexName != null) {
                        // There already exists in index on this property from our point of view.
                        // Drop it from the DB; it is re-created below under the same name.
                        drops.add(generateDropIndex(indexName, pd.getTable()));
                    } else {
                        indexName = generateIndexName(pd.getName(), pd.getTable(), allIndexNames);
                        allIndexNames.add(indexName);
                        // note we don't write it back to propdescs until we successfully create it...
                        propdescUpdates.put(indexName, "UPDATE propdesc_table88 SET indexName = '" + indexName +
                                                "' WHERE name = '" + pd.getName() + "' AND definedIn = '" +
                                                pd.getDefinedIn() + "'");
                    }
                    String createStmt = generateCreateIndex(indexName, pd);
                    if (createStmt != null) {
                        propertyIxAdds.put(indexName, createStmt);
                        if (pd.getUniquePropOnReferenceSharers() != null) {
                            uniqueCreates.add(indexName);
                        }
                    }
                }
            }
            
            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to drop existing indexes");
            }

            // All drops run before any add. Each failure is logged and skipped.
            for (String dropText : drops) {
                try {
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: about to drop this index: " + dropText);
                    }
                    parent.executeUpdate(s, dropText);
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: successful drop");
                    }
                } catch (SQLException sqle) {
                    // Rational assumption: error means "index does not exist"
                    // Of course, that means that a different error will also be ignored...

                    DbCImpl.logger.error("Couldn't drop index '" + dropText +
                    "'; assuming no problem and continuing.  'Does not exist' failures are not a problem.");
                    DbCImpl.logger.error("Reason for drop failure: " + sqle.toString());
                }
            }

            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to add special indexes");
            }

            // NOTE: the special indexes are not checked for equality with existing ones.

            for (String addText : adds) {
                try {
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: about to add this index: " + addText);
                    }
                    parent.executeUpdate(s, addText);
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: successful add");
                    }
                } catch (SQLException sqle) {
                    DbCImpl.logger.error("Couldn't add index '" + addText +"'; continuing anyway.");
                    DbCImpl.logger.error("Reason for add failure: " + sqle.toString());
                }
            }
            
            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to add property indexes");
            }
            
            // Now, add the property indexes we've generated:
            
            for (String indexName : propertyIxAdds.keySet()) {
                try {
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: about to add this index: " + propertyIxAdds.get(indexName));
                    }
                    parent.executeUpdate(s, propertyIxAdds.get(indexName));
                    if (DbCImpl.logger.isDebugEnabled()) {
                        DbCImpl.logger.debug("resetIndexes: successful add");
                    }
                } catch (SQLException sqle) {
                    // If we can't create the index, don't update the propdesc table.
                    // Remove the update so we don't mark it as having succeeded...
                    propdescUpdates.remove(indexName);
                    
                    // Continue anyway.
                    DbCImpl.logger.error("Couldn't add index '" + propertyIxAdds.get(indexName) +"'; continuing anyway.");
                    DbCImpl.logger.error("Reason for add failure: " + sqle.toString());

                    if (uniqueCreates.contains(indexName)) {
                        DbCImpl.logger.error("Note: This index is used in duplicate value enforcement.  Create failure may mean duplicate values already exist for this property.");
                    }
                }
            }

            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: about to update propdescs");
            }

            // added all necessary indexes; note in property table what we've created:
            for (String updateStatement : propdescUpdates.values()) {
                try {
                    parent.executeUpdate(s, updateStatement);
                } catch (SQLException sqle) {
                    // This is an unexpected failure mode, so warrants a log message but
                    // we keep going anyway.
                    DbCImpl.logger.error("Couldn't update: '" + updateStatement + "'; continuing anyway.");
                    DbCImpl.logger.error("Reason for add failure: " + sqle.toString());
                }
            }
            
            if (DbCImpl.logger.isDebugEnabled()) {
                DbCImpl.logger.debug("resetIndexes: successfully updated propdescs");
            }

        } catch (Exception e) {
            // Other failures are logged and not rethrown, so callers such as modifySchema carry
            // on.
            DbCImpl.logger.error("resetIndexes failed with this exception: " + e.toString());
        } finally {
            try { if (rs != null) rs.close();} catch (SQLException ignore) {}
            try { if (s != null) s.close();} catch (SQLException ignore) {}
        }
    }
    private String getChangePath(Element elementToChange) {
        try {
            // Builds the element names from the element up to the root. Example: a property inside
            // a class gives /classes/class/property. Any exception, such as from a null element,
            // yields an empty string.
            String path = "/" + elementToChange.getName();
            Element parent = elementToChange.getParentElement();
            while (parent != null) {
                path = "/" + parent.getName() + path;
                parent = parent.getParentElement();
            }
            return path;
        }
        catch (Exception e) {
            return "";
        }
    }
    private boolean isLegalChangePath(String changePath, String changeAction)                     throws KVException {
        // Whitelist of element paths per action. add and delete share one list with a few add-only
        // and delete-only entries, replace has its own list, and any path not named returns false.
        if (changeAction.equals("add") || changeAction.equals("delete")) {
            if (changePath.equals("/classes/class")) {
                return true;
            }
            if (changePath.equals("/classes/mixin")) {
                return true;
            }
            if (changePath.equals("/classes/class/mixin")) {
                return true;
            }
            if (changePath.equals("/classes/class/classType/mixin")) {
                return true;
            }
            if (changePath.equals("/classes/class/label") ||
                changePath.equals("/classes/class/labelPlural") ||
                changePath.equals("/classes/class/help"))
                return true;
            if (changePath.equals("/classes/mixin/label") ||
                changePath.equals("/classes/mixin/help"))
                return true;

            // classType paths allow the classType itself, its mixin and class overrides and their
            // properties, and override menu labels; override menu items are allowed only for add.
            if (changePath.startsWith("/classes/class/classType")) {
                if ((changePath.equals("/classes/class/classType")) ||
                    (changePath.equals("/classes/class/classType/mixin")) ||
                    (changePath.equals("/classes/class/classType/class")) ||
                    (changePath.equals("/classes/class/classType/mixin/property")) ||
                    (changePath.equals("/classes/class/classType/class/property")))
                    return true;
                if ((changePath.equals("/classes/class/classType/mixin/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural")) ||
                    (changePath.equals("/classes/class/classType/class/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural")))
                    return true;
                if (changeAction.equals("add")) {
                    if ((changePath.equals("/classes/class/classType/mixin/property/menuItems/item")) ||
                        (changePath.equals("/classes/class/classType/class/property/menuItems/item")))
                        return true;
                }
            }
            if (changePath.startsWith("/classes/class/property") ||
                changePath.startsWith("/classes/mixin/property")) {
                if ((changePath.equals("/classes/class/property")) ||
                    (changePath.equals("/classes/mixin/property")))
                    return true;       
                if ((changePath.equals("/classes/class/property/label")) ||
                    (changePath.equals("/classes/mixin/property/label")) ||
                    (changePath.equals("/classes/class/property/help")) ||
                    (changePath.equals("/classes/mixin/property/help")))
                    return true;
                if ((changePath.equals("/classes/class/property/readRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/readRestrictions")) ||
                    (changePath.equals("/classes/class/property/writeRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/writeRestrictions")))
                    return true;
                if (changePath.startsWith("/classes/class/property/type") ||
                    changePath.startsWith("/classes/mixin/property/type")) {

                    if ((changePath.equals("/classes/class/property/type/legalTargetClassOrMixin")) ||
                        (changePath.equals("/classes/mixin/property/type/legalTargetClassOrMixin")) ||
                        (changePath.equals("/classes/class/property/type/legalTargetClassOrMixin/legalTarget")) ||
                        (changePath.equals("/classes/mixin/property/type/legalTargetClassOrMixin/legalTarget")) ||
                        (changePath.equals("/classes/class/property/type/schema")) ||
                        (changePath.equals("/classes/mixin/property/type/schema")))
                        return true;
                    if ((changePath.equals("/classes/class/property/type/alsoIncludeReferenceTargets/action")) ||
                        (changePath.equals("/classes/mixin/property/type/alsoIncludeReferenceTargets/action")) ||
                        (changePath.equals("/classes/class/property/type/alsoIncludeReferenceHolder/action")) ||
                        (changePath.equals("/classes/mixin/property/type/alsoIncludeReferenceHolder/action")) ||
                        (changePath.equals("/classes/class/property/type/vetoWithoutWhatIReference/action")) ||
                        (changePath.equals("/classes/mixin/property/type/vetoWithoutWhatIReference/action")) ||
                        (changePath.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action")) ||
                        (changePath.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action")))
                        return true;
                    if ((changePath.equals("/classes/class/property/type/menuItems/item")) ||
                        (changePath.equals("/classes/mixin/property/type/menuItems/item")) ||
                        (changePath.equals("/classes/class/property/type/menuItems/item/label")) ||
                        (changePath.equals("/classes/mixin/property/type/menuItems/item/label")) ||
                        (changePath.equals("/classes/class/property/type/menuItems/item/labelPlural")) ||
                        (changePath.equals("/classes/mixin/property/type/menuItems/item/labelPlural")))
                        return true;
                    // menuItems containers are add-only, while an item's value element is
                    // delete-only, where it stands for the whole item.
                    if (changeAction.equals("add")) {
                        if ((changePath.equals("/classes/class/property/type/menuItems")) ||
                            (changePath.equals("/classes/mixin/property/type/menuItems")) || 
                            (changePath.equals("/classes/class/property/type/menuItems/item")) ||
                            (changePath.equals("/classes/mixin/property/type/menuItems/item")))
                            return true;
                    }
                    if (changeAction.equals("delete")) {
                        if ((changePath.equals("/classes/class/property/type/menuItems/item/value")) ||
                            (changePath.equals("/classes/mixin/property/type/menuItems/item/value")))
                            return true;
                    }
                }
            }
        } else if (changeAction.equals("replace")) {
            // replace allows anything under capabilities, plus auditReportable, text elements,
            // defaults, restrictions, applicationData and menu labels on classes, mixins and their
            // properties.
            if (changePath.startsWith("/classes/class")) {
                if (changePath.startsWith("/classes/class/capabilities") ||
                    changePath.startsWith("/classes/class/property/capabilities") ||
                    changePath.equals("/classes/class/property/auditReportable"))
                    return true;
                if ((changePath.equals("/classes/class/label")) ||
                    (changePath.equals("/classes/class/labelPlural")) ||
                    (changePath.equals("/classes/class/help")) ||
                    (changePath.equals("/classes/class/applicationData")) ||
                    (changePath.equals("/classes/class/property/label")) ||
                    (changePath.equals("/classes/class/property/labelPlural")) ||
                    (changePath.equals("/classes/class/property/help")) ||
                    (changePath.equals("/classes/class/property/applicationData")) ||
                    (changePath.equals("/classes/class/property/default")) ||
                    (changePath.equals("/classes/class/property/readRestrictions")) ||
                    (changePath.equals("/classes/class/property/writeRestrictions")) ||
                    (changePath.equals("/classes/class/property/type/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/property/type/menuItems/item/labelPlural")))
                    return true;
                if ((changePath.equals("/classes/class/mixin/property/legalTargetClassOrMixin/legalTarget/readRestrictions")) ||
                    (changePath.equals("/classes/class/mixin/property/legalTargetClassOrMixin/legalTarget/writeRestrictions")))
                    return true;    
                if ((changePath.equals("/classes/class/classType/mixin/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/help")) ||
                    (changePath.equals("/classes/class/classType/class/property/menuItems/item/label")) ||
                    (changePath.equals("/classes/class/classType/class/property/menuItems/item/help")))
                    return true;
            } else if (changePath.startsWith("/classes/mixin")) {
                if (changePath.startsWith("/classes/mixin/property/capabilities") ||
                    changePath.equals("/classes/mixin/property/auditReportable"))
                    return true;
                if ((changePath.equals("/classes/mixin/label")) ||
                    (changePath.equals("/classes/mixin/help")) ||
                    (changePath.equals("/classes/mixin/property/label")) ||
                    (changePath.equals("/classes/mixin/property/labelPlural")) ||
                    (changePath.equals("/classes/mixin/property/help")) ||
                    (changePath.equals("/classes/mixin/property/applicationData")) ||
                    (changePath.equals("/classes/mixin/property/default")) ||
                    (changePath.equals("/classes/mixin/property/readRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/writeRestrictions")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item/label")) ||
                    (changePath.equals("/classes/mixin/property/type/menuItems/item/labelPlural")))
                    return true;
               
            }
        }
        return false;
    }
    private boolean updatePropertyDefinition(Element propElement,
                                             Element existingElement,
                                             Element replaceElement)
                                                throws KVException {
        boolean causesInstanceChange = false;
        
        String replaceName = replaceElement.getName();
        // The replacement must have the same element name as the element it replaces.
        if (!replaceName.equals(existingElement.getName())) {
            DbCImpl.logger.error("modifySchema: replace element mismatch for " + replaceName);
            throw new KVException(1031, "replace element mismatch for " + replaceName);
        }
        
        // get parent element of the element being replaced.
        Element parentElt = existingElement.getParentElement();

        // handle any special cases
        // 
        // 'replaceElement' is the definition that should replace the previous matching definition
        // (the 'existingElement').  So lang="en" coming in on replaceElement would
        // replace the lang="en" on existingElement. This is a generic case.
        //
        // Handle any special-case replaces first.
        //
        if (replaceName.equals("final")   ||
            replaceName.equals("required") ||
            replaceName.equals("generated") ||
            replaceName.equals("searchable") ||
            replaceName.equals("sortable") ||
            replaceName.equals("editableWhenLocked") ||
            replaceName.equals("default") || 
            replaceName.equals("applicationData") ||
            replaceName.equals("readRestrictions") || 
	    replaceName.equals("writeRestrictions")) {
            
            // Single-valued settings are swapped when the trimmed text differs ignoring case, or
            // when the replacement is empty. Example: 'True' replacing 'true' leaves the element
            // untouched.
            if (!replaceElement.getTextTrim().equalsIgnoreCase(existingElement.getTextTrim()) ||
                replaceElement.getTextTrim().length() == 0) {
                existingElement.detach();           // detach it...
                parentElt.addContent(((Element) replaceElement.clone()).detach());
            }
            // If the replacement makes the property required, then we must set the flag
            if (replaceElement.getName().equals("required")) {
                // Only setting required to true reports an instance change, which triggers the
                // probe for rows without a value.
                boolean isRequired = JDOMUtil.parseBoolean(replaceElement.getTextTrim());
                if (isRequired) {
                    causesInstanceChange = true;
                }
            }
            
        } else if (replaceName.equals("label") ||
            replaceName.equals("labelPlural") ||
            replaceName.equals("help"))
        {
            // See if there is any other elements with the same name, if so assume that they
            // are i18n
            if (parentElt.getChildren(replaceElement.getName()).size() != 1) {
                // need to be careful and make sure this is not a resource, or a duplicate lang
                if (replaceElement.getAttributeValue("resource") != null) {
                    // When several elements of this name exist, the replacement may not be a
                    // resource form.
                    String msg = replaceElement.getName() +
                                " element of type resource must be the only one on property " +
                                propElement.getAttributeValue("name");
                    DbCImpl.logger.error(msg);
                    throw new KVException(1031, msg);
                }
		
                // A language change must not duplicate a language that is already present
                if (!replaceElement.getAttributeValue("lang", Namespace.XML_NAMESPACE).equals(
                		existingElement.getAttributeValue("lang", Namespace.XML_NAMESPACE))) {
                	
                	// Changing the language is refused when another element already has the new
                	// language. Example: replacing the en label with a fr one where fr exists
                	// fails.
                	if (null != JDOMUtil.selectElement(parentElt, replaceElement.getName() + 
                			"[@xml:lang='" + replaceElement.getAttributeValue("lang", 
                			Namespace.XML_NAMESPACE) + "']")) {
                		String msg = replaceElement.getName() +
                		" replace would result in duplicate for " + 
                		replaceElement.getName() + " on property " +
                		propElement.getAttributeValue("name");
                		DbCImpl.logger.error(msg);
                		throw new KVException(1031, msg);
                	}
                }
            
            }
            // After the checks, the old element is detached and a detached clone of the
            // replacement is attached to the same parent.
            existingElement.detach(); // detach it...
            parentElt.addContent(((Element) replaceElement.clone()).detach()); 
            
        } else if (replaceElement.getName().equals("auditReportable")) {
            // auditReportable may only flip its enabled attribute; a replacement with the same
            // value is refused.
            if (replaceElement.getAttributeValue("enabled").equals(existingElement.getAttributeValue("enabled"))) {
                throw new IllegalArgumentException("Not supported: auditReportable changes other than enable");
            }
            
            existingElement.detach();
            parentElt.addContent(((Element) replaceElement.clone()).detach());
            
        } else {
            // Throw an exception
            throw new IllegalArgumentException("Not supported for replace: " + replaceElement.getName());
        }   
        
        //Even if this is a delete operation in the actual xml, we want to know if the final propdesc would be valid to index
        String definedIn = parentElt.getAttributeValue("name");
        KVMixin definedInMixin = parent.getMixin(definedIn);
        // Building a descriptor from the edited property element checks the final definition and
        // throws if it is not acceptable. The descriptor itself is discarded.
        new KVPropDesc("(validate)", propElement, definedInMixin == null ? false : definedInMixin.isMultiValued());

        return causesInstanceChange;
    }
    private void updateClassDefinition( Element classElement, Element existingElement, Element replaceElement )
        throws KVException {
        // look for ElementTypes that can have multiple values
        if ( replaceElement.getName().equals( "applicationData" ) || replaceElement.getName().equals( "readRestrictions" )
            || replaceElement.getName().equals( "writeRestrictions" ) ) {
            // applicationData and restrictions are swapped when the text differs ignoring case, or
            // when the replacement is empty.
            if ( !replaceElement.getTextTrim().equalsIgnoreCase( existingElement.getTextTrim() )
                || replaceElement.getTextTrim().length() == 0 ) {
                // a replace it is
                Element parentElt = existingElement.getParentElement();
                existingElement.detach(); // yank the old one
                parentElt.addContent( ( (Element) replaceElement.clone() ).detach() ); // add
                // the
                // new
                // one
            }
        } else if ( replaceElement.getName().equals( "label" ) || replaceElement.getName().equals( "labelPlural" )
            || replaceElement.getName().equals( "help" ) ) {
            // allow multiple
            Element parentElt = existingElement.getParentElement();

            // label, labelPlural and help follow the same rules as for properties: a lone element
            // is swapped, and otherwise no resource form and no duplicated language is allowed.
            if ( parentElt.getChildren( replaceElement.getName() ).size() == 1 ) {
                // replace
            } else if ( replaceElement.getAttributeValue( "resource" ) != null ) { // multiple
                // resources
                // not
                // allowed
                String msg = replaceElement.getName()
                    + " element of type resource must be the only one on class "
                    + classElement.getAttributeValue( "name" );
                DbCImpl.logger.error( msg );
                throw new KVException ( 1031, msg );
                
            } else {
                // don't allow replace to cause duplicates on lang
                String l = replaceElement.getAttributeValue( "lang", Namespace.XML_NAMESPACE );
                String exists = existingElement.getAttributeValue( "lang", Namespace.XML_NAMESPACE );

                if ( !l.equals( exists ) ) {
                    Object o = null;
                    o = JDOMUtil.selectElement( parentElt, replaceElement.getName() + "[@xml:lang='" + l + "']" );

                    if ( o != null ) {
                        String msg = replaceElement.getName()
                            + " replace would result in duplicate for " + replaceElement.getName()
                            + " on class " + classElement.getAttributeValue( "name" );
                        DbCImpl.logger.error( msg );
                        throw new KVException ( 1031, msg );
                        
                    }
                }
            }
            existingElement.detach(); // yank the old one
            parentElt.addContent( ( (Element) replaceElement.clone() ).detach() ); // add
            // the new
            // one
        } else if ( replaceElement.getName().equals( "directExpungeEligible" ) ) {
            // directExpungeEligible follows the text-difference rule of applicationData.
            if ( !replaceElement.getTextTrim().equalsIgnoreCase(existingElement.getTextTrim())
                 || replaceElement.getTextTrim().length() == 0 ) {
                // a replace it is
                Element parentElt = existingElement.getParentElement();
                existingElement.detach(); // yank the old one
                parentElt.addContent( ( (Element) replaceElement.clone() ).detach() ); // add
                // the
                // new
                // one
            }
        } else { // this is an error, needs explanation
            // Other element names are refused. After a swap, the edited class element is rebuilt
            // as a KVClass, which throws if it is no longer valid.
            throw new IllegalArgumentException( "Not supported for class replace: "
                + replaceElement.getName() );
        }
        // the very act of creating the element will show it or not.
        new KVClass( classElement );

    }
    private void updateMixinDefinition( Element mixinElement, Element existingElement, Element replaceElement )
        throws KVException {
        // look for ElementTypes that can have multiple values
        if ( replaceElement.getName().equals( "label" ) || replaceElement.getName().equals( "help" ) ) {
            // allow multiple
            Element parentElt = existingElement.getParentElement();

            // label and help follow the same lone-element, resource and language rules as for
            // classes.
            if ( parentElt.getChildren( replaceElement.getName() ).size() == 1 ) {
                // replace
            } else if ( replaceElement.getAttributeValue( "resource" ) != null ) { // multiple
                // resources
                // not
                // allowed
                String msg = replaceElement.getName()
                    + " element of type resource must be the only one on class "
                    + mixinElement.getAttributeValue( "name" );
                 DbCImpl.logger.error( msg );
                throw new KVException ( 1031, msg );
                
            } else {
                // don't allow replace to cause duplicates on lang
                String l = replaceElement.getAttributeValue( "lang", Namespace.XML_NAMESPACE );
                String exists = existingElement.getAttributeValue( "lang", Namespace.XML_NAMESPACE );

                if ( !l.equals( exists ) ) {
                    Object o = null;
                    o = JDOMUtil.selectElement( parentElt, replaceElement.getName() + "[@xml:lang='" + l + "']" );

                    if ( o != null ) {
                        String msg = replaceElement.getName()
                            + " replace would result in duplicate for " + replaceElement.getName()
                            + " on mixin " + mixinElement.getAttributeValue( "name" );
                        DbCImpl.logger.error( msg );
                        throw new KVException ( 1031, msg );
                        
                    }
                }
            }

            existingElement.detach(); // yank the old one
            parentElt.addContent( ( (Element) replaceElement.clone() ).detach() ); // add
            // the new
            // one
        }  else if ( replaceElement.getName().equals( "applicationData" ) ) {
            // can only be of type String, and can only be one,  
            // so just change it.
            if ( !replaceElement.getTextTrim().equalsIgnoreCase( existingElement.getTextTrim() )) {
                // a replace it is
                Element parentElt = existingElement.getParentElement();
                existingElement.detach(); // yank the old one
                parentElt.addContent( ( (Element) replaceElement.clone() ).detach() ); // add
                // the
                // new
                // one
            }
            
        }
    }
    private void addProperties( List<KVPropDesc> propdescs, PreparedStatement addPropDescPS, Map<String, List<String>> tableAddTerms, Map<String, String> createTables, Map<String, String> createSequences, Set<String> existingColumns, Set<String> existingTables, Statement s, String mixinTableName )
    throws KVException {
    	
        try {
            Iterator<KVPropDesc> iter = propdescs.iterator();

            while ( iter.hasNext() ) {
                // For each descriptor, addProperties chooses a column and places it. It creates a
                // sequence for auto-increment, draws a scope key where needed, records the
                // placement on the descriptor and queues its Propdesc_table88 row.
                KVPropDesc pd = iter.next();
                DbCImpl.logger.info( "modifySchema: processing new property: " + pd.getName() );
                // Column names come from the owner's short name and the property name. Example:
                // owner a.b.Doc with property title gives Doc_title, or Doc1_title if that is
                // taken.
                String propColumn = getUniqueColumnName( existingColumns,
                                                         getClassOrMixinShortName ( pd.getDefinedIn() ), 
                                                         pd.getName() );
                String typePart = typeMapper( pd, provider );
                String tableName = null;
                String sequenceName = null;
                int scopeKey = 0;

                existingColumns.add( propColumn );
                // A multi-valued property gets its own table, named from the property name plus
                // table, holding a handle column and the value column; for example, tags gives
                // tags_table.
                if ( pd.isMultiValued() ) {
                	tableName = getUniqueTableName( existingTables, pd.getName() );
                    existingTables.add( tableName );
                    String thisCreate = "CREATE TABLE " + tableName + " ( " + "handle " + handleTypePart
                        + " NOT NULL, " + propColumn + " " + typePart + " ) "
                        +this.parent.getConfig().getPropertyCreateSuffix( pd.getQualifiedName() );

                    createTables.put( tableName, thisCreate );
			} else {
				if (pd.isInMVMixin()) { // mvMixin property
					tableName = mixinTableName;
				} else { // svmixin or class definition
					tableName = "Object_table";// Object table
				}
				// Single-valued columns are collected per table, so one ALTER TABLE per table adds
				// them all.
				List<String> addList = tableAddTerms.get(tableName);
				if (addList == null) {
					addList = new ArrayList<String>();
					tableAddTerms.put(tableName, addList);
				}
				addList.add(propColumn + " " + typePart);
			}

                // name has to be unique
                if ( pd.isAutoIncrement() ) {
                	Set<String> tablesANDcolumns = new HashSet<String>( existingTables );
                	tablesANDcolumns.addAll( existingColumns );
                	if ( pd.isMultiValued() || pd.isInMVMixin() ) {
                		sequenceName = getUniqueIdentifier( tablesANDcolumns,
                				tableName.substring(0, tableName.indexOf("_table")),
                				"seq" );
        			} else {
                		sequenceName = getUniqueIdentifier( tablesANDcolumns,
                				propColumn,
                				"seq" );
        			}
                	
                    createSequences.put( sequenceName, generatePropertySequence( sequenceName, pd ) );
                }

                // A single-valued reference outside a multi-valued mixin that confers ACL or lock,
                // marks ancestry or forbids cycles takes a key from scopeKeySequence. Others keep
                // 0.
                if ( pd.getType() == KVPropTypes.REFERENCE && !pd.isMultiValued() && !pd.isInMVMixin() &&
                (  pd.isAclConferring() || pd.isAncestor() || pd.isNoCycles() || pd.isLockConferringAnywhere() ) ) {
                    // need to add scope table
                    scopeKey = generateNextScopeTableKey( s );
                    DbCImpl.logger.info( "modifySchema: generated new scope table key " + scopeKey + " for " + pd.getQualifiedName() );
                }
                pd.addTableInfo( tableName, propColumn, sequenceName, scopeKey );

                addPropDescPS.setString( 1, pd.getName() );
                addPropDescPS.setInt( 2, pd.getType() );
                addPropDescPS.setString( 3, pd.getDefinedIn() );
                addPropDescPS.setString( 4, tableName );
                addPropDescPS.setString( 5, propColumn );
                addPropDescPS.setString( 6, sequenceName );
                addPropDescPS.setInt( 7, scopeKey );
                // hasAuditTable is 1 only for a property that is both multi-valued and audit
                // reportable.
                addPropDescPS.setInt( 8, ( pd.isMultiValued() && pd.isAuditReportable() ) ? 1 : 0 );
                addPropDescPS.addBatch();
            }

        } catch ( Exception e ) {
            DbCImpl.logger.error( "addProperties got this exception: " + e.toString() );
            throw new KVException ( 1032, "addProperties got this exception: " + e.toString(), e );
            
        }
    }
    private int generateNextScopeTableKey( Statement s )
        throws KVException {
        ResultSet rs = null;
        try {
            // Each provider has its own syntax for the next value of scopeKeySequence. A query
            // that returns no row is an error.
            if(parent.getConfig().getProviderName().equals("Oracle")) {
                 rs = s.executeQuery( "SELECT /* generateNextScopeTableKey */ "
                + "scopeKeySequence.nextval FROM dual" );
            } else if(parent.getConfig().getProviderName().equals("postgresql")) {
                 rs = s.executeQuery( "SELECT /* generateNextScopeTableKey */ "
                + "* FROM nextval( 'scopeKeySequence' )" );
            } else if(parent.getConfig().getProviderName().equals("SQLServer")) {
                 rs = s.executeQuery( "SELECT /* generateNextScopeTableKey */ "
                + "next value for scopeKeySequence" );
            }
            if ( !rs.next() ) {
                throw new KVException ( 2, "scopeKeySequence returned nothing" );
            }
            int key = rs.getInt( 1 );
            return key;
        }
        catch ( SQLException sqle )
        {
            DbCImpl.logger.error( "generateNextScopeTableKey failure: " + sqle.toString() );
            throw new KVException ( 1032, "generateNextScopeTableKey failure: " + sqle.toString(), sqle );
            
        } finally {
              if ( rs != null ) 
                 try { rs.close(); } catch (SQLException e) {}
        }
    }
    private String generatePropertySequence( String sequenceName, KVPropDesc pd ) {
        // Example on PostgreSQL with increment 1 and initial 100: CREATE SEQUENCE Doc_num_seq
        // INCREMENT BY 1 START 100 CACHE 1. SQLServer declares the sequence type, NUMERIC(19) for
        // strings, and uses NO CACHE.
        StringBuilder sequenceCreate = new StringBuilder( "CREATE SEQUENCE " + sequenceName );
        if(parent.getConfig().getProviderName().equals("SQLServer")) {
                 if ( pd.getType() == KVPropTypes.STRING ) {
					  sequenceCreate.append(" AS NUMERIC(19)");
                } else {
                	sequenceCreate.append(" AS " + typeMapper( pd, provider ));
                }
           sequenceCreate.append(" START WITH " + pd.getAutoIncInitial());
           sequenceCreate.append( " INCREMENT BY " + pd.getAutoIncIncrement() + " NO CACHE");
        } else if(parent.getConfig().getProviderName().equals("postgresql")) {
           sequenceCreate.append( " INCREMENT BY " + pd.getAutoIncIncrement() + "" );
           sequenceCreate.append( " START " + pd.getAutoIncInitial() + " CACHE 1");
        } else if(parent.getConfig().getProviderName().equals("Oracle")) {
           sequenceCreate.append( " INCREMENT BY " + pd.getAutoIncIncrement() + "" );
           sequenceCreate.append( " START WITH " + pd.getAutoIncInitial() + " NOCACHE" );
        }
        return sequenceCreate.toString();
    }
    private void deleteProperties( List<KVPropDesc> propdescs, PreparedStatement deletePropDescPS, Map<String, List<String>> alterTableDrops, Map<String, String> dropTables, Map<String, String> dropSequences, List<String> dropIndexes, Map<String, String> existingIndexMap ) throws KVException
    // alter Object table drop columns by list of table, array of column names; make drop table and drop sequence
    {
        try {
            Iterator<KVPropDesc> iter = propdescs.iterator();

            while ( iter.hasNext() ) {
                KVPropDesc pd = iter.next();
                DbCImpl.logger.info( "modifySchema: dropping this property: " + pd.getName() );
                // A multi-valued property drops its table, while a single-valued one queues its
                // column for its table's ALTER DROP. Auto-increment sequences are dropped,
                // SQLServer indexes are dropped first, and the Propdesc_table88 row is queued for
                // deletion.
                if (pd.isMultiValued() ) {
					dropTables.put(pd.getTable(), "DROP TABLE " + pd.getTable());
				} else {
					List<String> oneTableDrops = alterTableDrops.get(pd.getTable());
					if (oneTableDrops == null) {
						oneTableDrops = new ArrayList<String>();
						alterTableDrops.put(pd.getTable(), oneTableDrops);
					}
					oneTableDrops.add(pd.getColumn());
				}
                if ( pd.isAutoIncrement() )
                    dropSequences.put( pd.getSequenceName(), "DROP SEQUENCE " + pd.getSequenceName() );

                if(provider.equals("SQLServer") && existingIndexMap.get(pd.getQualifiedName()) != null) // we need to drop indexes 1st
                           dropIndexes.add(generateDropIndex(existingIndexMap.get(pd.getQualifiedName()), pd.getTable()));

                deletePropDescPS.setString( 1, pd.getName() );
                deletePropDescPS.setString( 2, pd.getDefinedIn() );
                deletePropDescPS.addBatch();
            }
        } catch ( Exception e ) {
            DbCImpl.logger.error( "deleteProperties got this exception: " + e.toString() );
            throw new KVException ( 1032, "deleteProperties got this exception: " + e.toString(), e );
            
        }
    }
    private void deleteMVMixin( KVMixin theMixin, PreparedStatement deletePropDescPS, Map<String, String> dropTables, Map<String, String> dropSequences, List<String> dropIndexes, Map<String, String> existingIndexMap ) throws KVException
    {
        try {
            // drop the mv mixin table so remove all rows having hits in prop desc table
            dropTables.put( theMixin.getTable(), "DROP TABLE " + theMixin.getTable() );
            dropTables.put(theMixin.getAuditTable(), "DROP TABLE " + theMixin.getAuditTable());
            for (KVPropDesc pd : theMixin.getPropDescs().values()) {
                DbCImpl.logger.info( "modifySchema: processing property to be dropped: " + pd.getName() );
                if ( pd.isAutoIncrement() )
                    dropSequences.put( pd.getSequenceName(), "DROP SEQUENCE " + pd.getSequenceName() );
                if ( provider.equals( "SQLServer" ) && existingIndexMap.get( pd.getQualifiedName() ) != null )  // we need to
                    // drop indexes
                    // 1st
                    dropIndexes.add( generateDropIndex( existingIndexMap.get( pd.getQualifiedName() ), pd.getTable() ) );
    
                deletePropDescPS.setString( 1, pd.getName() );
                deletePropDescPS.setString( 2, pd.getDefinedIn() );
                deletePropDescPS.addBatch();
    
            }
        } catch ( Exception e ) {
        	DbCImpl.logger.error( "deleteMVMixin got this exception: " + e.toString() );
        	throw new KVException ( 1032, "deleteMVMixin got this exception: " + e.toString(), e );
			
		}
    }
    private void setupAuditTable( String classname, Map<String, String> createTables, Map<String, String> createSequences, List<String> transactionStrings, Map<String, KVClass> existingClasses, Map<String, KVMixin> existingMixins, List<String> doomedProps ) throws KVException {
       // Names derive from the class's short name, cut to fit with the suffix: prefix_table,
       // prefix_seq and prefix_PK.
       String tableNamePrefix = makeListenerTableNameLegalLength(classname, "_table");
     
       String sequenceName =  tableNamePrefix + "_seq";
       String tableName =  tableNamePrefix + "_table";
       String privateKeyName =  tableNamePrefix + "_PK";

       StringBuilder tableCreate = new StringBuilder();
       String sequenceCreate = null;

       // We create the CLOB/TEXT differently between DBs -- take care of that here.
        if(parent.getConfig().getProviderName().equals("SQLServer")) {
          // Fixed event columns are followed by one column per surviving auditable single-valued
          // property, then a primary key on eventID. Column types differ per provider.
          tableCreate.append( "CREATE /* setupAuditTable */ TABLE " +
                                tableName +
                                "( eventID    BIGINT, " +
                                " eventType         VARCHAR( 256 ), " +
                                " triggerHandle     BIGINT, " +
                                " triggerHandleClass BIGINT, " +
                                " triggerTime       DATETIME, " +
                                " triggeringUser    BIGINT , " +
                                " triggeringCR      BIGINT, " +
                                " runningOnBehalfOf VARCHAR( 256 ), " +
                                " eventDocument     NTEXT, " );
        addSVAuditArgsToTableCreate(tableCreate, existingClasses, existingMixins, doomedProps);

   sequenceCreate = "CREATE /* createNewbeeEventTables */ SEQUENCE " +
                        sequenceName +
                        " START WITH 1" +
                        " INCREMENT BY 1" +
                        " cache 30";
        } else if(parent.getConfig().getProviderName().equals("postgresql")) {
        tableCreate.append( "CREATE /* setupAuditTable */ TABLE " +
                                tableName +
                                "( eventID    BIGINT, " +
                                " eventType         VARCHAR( 256 ), " +
                                " triggerHandle     BIGINT, " +
                                " triggerHandleClass BIGINT, " +
                                " triggerTime       TIMESTAMP, " +
                                " triggeringUser    BIGINT , " +
                                " triggeringCR      BIGINT, " +
                                " runningOnBehalfOf VARCHAR( 256 ), " +
                                " eventDocument     TEXT, " );
    addSVAuditArgsToTableCreate(tableCreate, existingClasses, existingMixins, doomedProps);

       sequenceCreate = "CREATE /* createNewbeeEventTables */ SEQUENCE " +
                         sequenceName +
                         " INCREMENT BY 1" +
                         " START 1" +
                         " CACHE 1" ;        
        } else  {
        tableCreate.append( "CREATE /* setupAuditTable */ TABLE " +
                                tableName +
                                "( eventID    NUMBER(20), " +
                                " eventType         VARCHAR2( 256 CHAR), " +
                                " triggerHandle     NUMBER(20), " +
                                " triggerHandleClass NUMBER(20), " +
                                " triggerTime       DATE, " +
                                " triggeringUser    NUMBER(20) , " +
                                " triggeringCR      NUMBER(20), " +
                                " runningOnBehalfOf VARCHAR2( 256 CHAR), " +
                                " eventDocument     CLOB, " );
    addSVAuditArgsToTableCreate(tableCreate, existingClasses, existingMixins, doomedProps);

      //put sequence
         sequenceCreate = "CREATE /* createNewbeeEventTables */ SEQUENCE " +
                        sequenceName +
                        " INCREMENT BY 1" +
                        " START WITH 1" +
                        " CACHE 30";
        }
        tableCreate.append( " CONSTRAINT " );
        tableCreate.append ( privateKeyName );
        tableCreate.append ( " PRIMARY KEY ( eventID ) ) ");
        if(parent.getConfig().getProviderName().equals("Oracle"))
        {
        tableCreate.append(" ORGANIZATION INDEX");
        }

        // update the listener map
   StringBuilder update = new StringBuilder( 
                            "INSERT /* setupAuditTable */ INTO listenerMap( " +
                            "listenerName, " +
                            "sequenceName, " +
                            "tableName " +
                            ") " +
                            "VALUES( " );
    // The listenerMap row links AuditEvent to its table and sequence and is written inside the
    // transaction.
    update.append(  "'com.cymelia.xcm.elf.AuditEvent', " );
        update.append(  "'" + sequenceName + "', " );
        update.append(  "'" + tableName + "'" + ") " );

        transactionStrings.add( update.toString() );
        

        DbCImpl.logger.info("setupAuditTable, doing auditReporting table: " + tableCreate.toString());
        DbCImpl.logger.info("setupAuditTable, And its sequence: " + sequenceCreate );
        
        createTables.put( tableName, tableCreate.toString() );
        createSequences.put( sequenceName, sequenceCreate );
        
        // now make the arg tables for multi-valued props and mixins in the same transaction
        makeMVAuditArgTables(createTables, existingClasses, existingMixins, doomedProps);
        makeMVMixinAuditTables(createTables, new ArrayList<KVMixin>(existingMixins.values()));
        
    }
    private void collectAuditReportable( List<KVPropDesc> propDescs, List<KVPropDesc> auditReportable) {
    	// Appends the audit reportable descriptors from propDescs to auditReportable, keeping
    	// their order.
    	for ( KVPropDesc pd : propDescs) {
			if ( pd.isAuditReportable() ) {
				auditReportable.add(pd);
			}
		}
	}
    // build the event table, its sequence and the listenerMap insert for a new listener class
    private void createNewbeeEventTables(String classname, Map<String, String> createTables, Map<String, String> createSequences, List<String> transactionStrings) throws KVException {
    	// Event table: an eventID key plus eventFilter, type, time, user, on-behalf-of and
    	// document columns. It comes with a sequence starting at 1 and a listenerMap row for the
    	// class.
    	String tableNamePrefix = makeListenerTableNameLegalLength(classname, "_table");

	String sequenceName = tableNamePrefix + "_seq";
	String tableName = tableNamePrefix + "_table";
	String privateKeyName = tableNamePrefix + "_PK";
	StringBuilder tableCreate  = new StringBuilder();
	String sequenceCreate = null;

        if (this.parent.getConfig().getProviderName().equals("SQLServer")) {
            tableCreate.append("CREATE /* createNewbeeEventTables */ TABLE " +
                               tableName +
                               "( eventID    BIGINT, " +
			       " eventFilter       BIGINT, " +      
			       " eventType         VARCHAR( 256 ), " +
			       " triggerTime       DATETIME, " +
			       " triggeringUser    BIGINT , " +
			       " runningOnBehalfOf VARCHAR( 256 ), " +
			       " eventDocument     NTEXT, " +
			       " CONSTRAINT "); 
            sequenceCreate = "CREATE /* createNewbeeEventTables-seq */ SEQUENCE " +
		sequenceName + " START WITH 1 INCREMENT BY 1 cache 30";
	} else if (this.parent.getConfig().getProviderName().equals("postgresql")) {                
            tableCreate.append("CREATE /* createNewbeeEventTables */ TABLE " +
                               tableName +
                               "( eventID    BIGINT, " +
			       " eventFilter       BIGINT, " +      
			       " eventType         VARCHAR( 256 ), " +
			       " triggerTime       TIMESTAMP, " +
			       " triggeringUser    BIGINT , " +
			       " runningOnBehalfOf VARCHAR( 256 ), " +
			       " eventDocument     TEXT, " +
			       " CONSTRAINT "); 
           sequenceCreate = "CREATE /* createNewbeeEventTables-seq */ SEQUENCE " +
               sequenceName + " INCREMENT BY 1 START WITH 1 CACHE 1";
	} else {
            tableCreate.append("CREATE /* createNewbeeEventTables */ TABLE " +
                               tableName +
                               "( eventID    NUMBER(20), " +
			       " eventFilter       NUMBER(20), " +      
			       " eventType         VARCHAR( 256 ), " +
			       " triggerTime       DATE, " +
			       " triggeringUser    NUMBER(20) , " +
			       " runningOnBehalfOf VARCHAR( 256 ), " +
			       " eventDocument     CLOB, " +
			       " CONSTRAINT "); 
           sequenceCreate = "CREATE /* createNewbeeEventTables-seq */ SEQUENCE " +
               sequenceName + " INCREMENT BY 1 START WITH 1 CACHE 30";
	}
        tableCreate.append(privateKeyName);
        tableCreate.append(" PRIMARY KEY ( eventID ) ) ");
        if (this.parent.getConfig().getProviderName().equals("Oracle")) {
            tableCreate.append(" ORGANIZATION INDEX");
        } 
	tableCreate.append(" " + this.parent.getConfig().getSystemTableCreateSuffix("com.cymelia.xcm.elf.EventFilter"));
	createTables.put(tableName, tableCreate.toString());
	createSequences.put(sequenceName, sequenceCreate);
	StringBuilder update = new StringBuilder("INSERT /* createNewbeeEventTables-insert */ INTO listenerMap( listenerName, sequenceName, tableName ) VALUES( ");
	update.append("'" + classname + "', ");
	update.append("'" + sequenceName + "', ");
	update.append("'" + tableName + "') ");
	transactionStrings.add(update.toString());
	DbCImpl.logger.info("createNewbeeEventTables, doing event table for " + classname + ". Here's its event table: " + tableCreate.toString() );
	DbCImpl.logger.info("createNewbeeEventTables, doing 'queue' " + classname + ". Here's its sequence: " + sequenceCreate );
	DbCImpl.logger.info("createNewbeeEventTables, doing listener " + classname + ". Here's the listenerMap insert: " + update.toString() );
    }
    // add the single-valued audit args to the existing create table
    private void addSVAuditArgsToTableCreate(StringBuilder tableCreate,
                                             Map<String, KVClass> existingClasses, 
                                             Map<String, KVMixin> existingMixins, 
                                             List<String> doomedProps) throws KVException {
        // Doomed properties are skipped, and multi-valued mixins are skipped whole. Each appended
        // term ends with ', ' so the caller can follow with the CONSTRAINT clause.
        List<KVPropDesc> newAuditableProperties = new ArrayList<KVPropDesc>();
        for (KVClass nextClass : existingClasses.values()) {
            for (KVPropDesc nextPropDesc : nextClass.getPropDescs().values()) {
                if (doomedProps.contains(nextPropDesc.getQualifiedName())) {
                    continue;
                } 
                if (nextPropDesc.isAuditReportable() && !nextPropDesc.isMultiValued()) {
                     newAuditableProperties.add(nextPropDesc);
                }
            }
        }
        for (KVMixin nextMixin : existingMixins.values()) {
            if (nextMixin.isMultiValued()) {
                continue;
            }
            for (KVPropDesc nextPropDesc : nextMixin.getPropDescs().values()) {
                if (doomedProps.contains(nextPropDesc.getQualifiedName())) {
                    continue;
                } 
                if (nextPropDesc.isAuditReportable() && !nextPropDesc.isMultiValued()) {
                    newAuditableProperties.add(nextPropDesc);
                }
            }
        }
        for (KVPropDesc nextProp : newAuditableProperties) {
            if (!nextProp.isAuditReportable() || nextProp.isMultiValued()) {
                continue;
            }
            tableCreate.append(nextProp.getColumn());
            tableCreate.append(" ");
            tableCreate.append(typeMapper(nextProp, provider));
            tableCreate.append(", ");
        }    
    }
    // make those tables that hold all the multivalued audit args for a given property
    private void makeMVAuditArgTables(Map<String, String> createTables, 
                                      Map<String, KVClass> existingClasses, 
                                      Map<String, KVMixin> existingMixins,
                                      List<String> doomedProps) throws KVException {
        // Auditable multi-valued properties of carried-over classes and mixins each get an arg
        // table. Doomed class properties are skipped.
        for (KVClass nextClass : existingClasses.values()) {
            for (KVPropDesc nextPropDesc : nextClass.getPropDescs().values()) {
                if (doomedProps.contains(nextPropDesc.getQualifiedName())) {
                    continue;
                } 
                if (nextPropDesc.isAuditReportable() && nextPropDesc.isMultiValued()) {
                     makeMVAuditArgTable(createTables, nextPropDesc);
                }
            }
        }
        for (KVMixin nextMixin : existingMixins.values()) {
            for (KVPropDesc nextPropDesc : nextMixin.getPropDescs().values()) {
                if (nextPropDesc.isAuditReportable() && nextPropDesc.isMultiValued()) {
                    makeMVAuditArgTable(createTables, nextPropDesc);
                }
            }
        }
    }
    // make the table that holds an MV audit arg for a given property:
    // event id, handle and the value of the property
    private void makeMVAuditArgTable(Map<String, String> createTables, KVPropDesc propDesc) throws KVException {
        // Columns are eventID, handle and the value column, followed by the property's audit
        // create suffix.
        StringBuilder query = new StringBuilder("CREATE TABLE ");
        query.append( propDesc.getAuditTable() );
        query.append( "( eventID " );
        if (this.parent.getConfig().getProviderName().equals("Oracle")) {
            query.append(" INTEGER NOT NULL, handle INTEGER NOT NULL, ");
        } else {
            query.append(" BIGINT NOT NULL, handle BIGINT NOT NULL, ");
        }
        query.append( propDesc.getColumn() + " " + typeMapper(propDesc, provider));
        query.append(" ) ");
        query.append(" " + this.parent.getConfig().getAuditPropertyCreateSuffix(propDesc.getQualifiedName()));
        DbCImpl.logger.info( "makeMVAuditArgTable: here's the next arg table create: " + query.toString() );
        createTables.put( propDesc.getAuditTable(), query.toString());
    }
    // make the audit tables for the instances of a multi-valued mixin
    private void makeMVMixinAuditTables(Map<String, String> createTables, List<KVMixin> theseMixins) throws KVException {   
        // One audit table per mixin: eventID, handle, one column per auditable single-valued
        // property, and ordering.
        for (KVMixin nextMixin : theseMixins) {
            String  tableName = nextMixin.getAuditTable();
            StringBuffer thisCreate = new StringBuffer("CREATE /* makeMVMixinAuditTable */ TABLE " +
                                                       tableName + 
                                                       " ( eventID ");
            if (parent.getConfig().getProviderName().equals("Oracle")) {
                thisCreate.append( "INTEGER NOT NULL, handle ");
            } else {
                thisCreate.append( "BIGINT NOT NULL, handle");
            }
            thisCreate.append(handleTypePart + " NOT NULL");
            for (KVPropDesc nextPD : nextMixin.getPropDescs().values()) {
                if (nextPD.isAuditReportable() && !nextPD.isMultiValued()) {
                    thisCreate.append(", " + nextPD.getColumn() + " " + typeMapper(nextPD, provider));
                }
            }
            thisCreate.append(", ordering INTEGER ) " + parent.getConfig().getTableCreateSuffix("Object_table"));
            createTables.put(tableName, thisCreate.toString());
        }
    }
    // remove the event table, sequence, and insert into listenerMap
    private void removeDoomedEventTables(String classname, Map<String, String> dropTables, Map<String, String> dropSequences, List<String> transactionStrings) throws KVException {
	String listenerName=classname;
    	// Uses the same name derivation as createNewbeeEventTables, so the drops and the
    	// listenerMap delete match what was created.
    	String tableNamePrefix = makeListenerTableNameLegalLength(listenerName, "_table");
	String tableName = tableNamePrefix + "_table";
	String sequenceName = tableNamePrefix + "_seq";
	String deleteQuery = new String ( "DELETE /* removeDoomedEventTables */ FROM listenerMap " +
	                                  "WHERE listenerName='" + listenerName + "'" + " AND " +
					  "sequenceName='" + sequenceName + "'" + " AND " + 
					  "tableName='" + tableName + "'" );
	dropTables.put(tableName, "DROP TABLE " + tableName);
	dropSequences.put(sequenceName, "DROP SEQUENCE " + sequenceName);
	transactionStrings.add(deleteQuery);
	DbCImpl.logger.info("removeDoomedEventTables, removing event table and sequence for " + listenerName +
	            ". Delete from listenerMap: " + deleteQuery );
    }
    // take the part after the last dot and cut it so that the suffix still fits the legal length
    private String makeListenerTableNameLegalLength(String listenerName, String tableSuffixName) {
        String lastPart = null;
        // Example: with a 30-character limit and the suffix _table (6 characters), a short name
        // longer than 24 characters is cut to its first 24.
        int limitOfListenerPart = LEGAL_COLUMN_NAME_LENGTH - tableSuffixName.length();
        if (listenerName.lastIndexOf(".") == -1) {
            lastPart = listenerName;
        } else {
	    lastPart=listenerName.substring(listenerName.lastIndexOf(".") +1);
	}
        if (lastPart.length() > limitOfListenerPart) {
            lastPart = lastPart.substring(0, limitOfListenerPart);
        }
        return lastPart;
    }
    /**
     * Validate that all the permissions referenced in the read/write rules
     * are valid
     * @param propdescs list of the KVPropDescs to check
     * @param newPermissions set of new custom permissions being created
     * @param doomedPermissions set of doomed custom permissions
     * @throws KVException if any of the read/write permissions
     * reference an undefined permissions.
     */
    private void validateRulePermissions(List<KVPropDesc> propdescs, Set<String>newPermissions, Set<String>doomedPermissions) throws KVException {
        Iterator<KVPropDesc> iter = propdescs.iterator();
        while (iter.hasNext()) {
            KVPropDesc pd = iter.next();
            // get the read and write rules
            List<String> restrictions = pd.getAllRestrictionPermissions();
            // if any of the permissions is not defined, it's an error
            for (String permission : restrictions) {
                // A rule permission passes when it is defined, being added or being removed;
                // otherwise the first unknown one throws.
                if (!this.parent.isDefinedPermission(permission) 
                    && !newPermissions.contains(permission)
                    && !doomedPermissions.contains(permission)) {
                    DbCImpl.logger.info("modifySchema: unrecognized permission '" + permission + 
                                "' in read or write restrictions for " + pd.getName());
                    throw new KVException(1035,
                                          "modifySchema: unrecognized permission '" + 
                                          permission + "' in read or write restrictions for " + 
                                          pd.getName() + " read rule");    
                }
            }
        }  
    }
    // make a set of the column names that are in the system
    private Set<String> initializeExistingColumns() {
        Set<String> existingColumns = new HashSet<String>();
        
        // Object_table system columns and event table columns, so generated names never collide
        // with them.
        existingColumns.add("handle");
        existingColumns.add("handle_class");
        existingColumns.add("effective_acl");
        existingColumns.add("acl_parent");
        existingColumns.add("eventID");
        existingColumns.add("eventFilter");
        existingColumns.add("eventType");
        existingColumns.add("triggerHandle");
        existingColumns.add("triggerHandleClass");
        existingColumns.add("triggerTime");
        existingColumns.add("triggeringUser");
        existingColumns.add("runningOnBehalfOf");
        existingColumns.add("eventDocument");
        
        return existingColumns;
    }
    // get the short name for a class or mixin
    private String getClassOrMixinShortName(String fullName) throws KVException {
        // Example: a.b.Doc gives Doc; a name with no dot is returned whole, because lastIndexOf
        // gives -1.
        return fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length());
    }
    // get the name space prefix for a class or mixin
    private String getClassOrMixinPrefix(String fullName) throws KVException {
        // Example: a.b.Doc gives 'a.b.'; a name with no dot gives the empty string.
        return fullName.substring(0, fullName.lastIndexOf(".") + 1);
    }
    /**
     * Longest generated identifier. getUniqueIdentifier and makeListenerTableNameLegalLength
     * shorten names to fit it.
     */
    private static int LEGAL_COLUMN_NAME_LENGTH = 30;
    private String getUniqueColumnName(Set<String> existingColumns,
                               String definedIn,
                               String propName) {
        return getUniqueIdentifier(existingColumns, definedIn, propName);
    }
    private String getUniqueCopyColumnName(Set<String> existingColumns, String columnName) {
        return getUniqueIdentifier(existingColumns, columnName, "DROP");
    }
    private String getUniqueTableName(Set<String> existingTables, String propName) {
        return getUniqueIdentifier(existingTables, propName, "table");
    }
    // shorten the parts until the name fits, then add a counter until the name is not taken
    private String getUniqueIdentifier(Set<String> existingNames, String firstPart, String lastPart) {
        // Example: first part AVeryLongOwnerNameIndeed (24 characters) with last part description
        // gives 36 characters including '_', over 30, so the first part loses a character per loop
        // until AVeryLongOwnerName_description fits. If that is taken, counter 1 is added and the
        // first part shrinks again. The last part shrinks only once the first part is one
        // character.
        int truncateFirstPartHere = firstPart.length();
        int truncateLastPartHere = lastPart.length();
        int dupeCounter = 0;
        String dupeCounterString = "";
        String tryThis = firstPart + "_" + lastPart;
        while (true) {
            if ((firstPart + dupeCounterString + "_" + lastPart).length() > LEGAL_COLUMN_NAME_LENGTH) {
                if (firstPart.length() > 1) {
                    firstPart = firstPart.substring(0, --truncateFirstPartHere);
                    continue;
                }
                lastPart = lastPart.substring(0, --truncateLastPartHere);
                continue;
            }
            tryThis = firstPart + dupeCounterString + "_" + lastPart;
            dupeCounterString = String.valueOf(++dupeCounter);
            if (!existingNames.contains(tryThis)) {
                return tryThis;
            }
        }
    }
    /**
     * Short names must start with a letter followed by letters, digits or underscores. Prefixes
     * may also contain dots.
     */
    private static String nameRegex = "[A-Za-z][A-Za-z0-9_]*";
   // 1st char = letter, rest in [A-Za-z0-9_]  
    private static String prefixRegex = "[A-Za-z][A-Za-z0-9_\\.]*";
    // check short names to make sure they're legal
    private void validateShortName(String name) throws KVException {
        // Example: Doc_title passes, while 2Doc, Doc-title and Doc__title all fail.
        if (! name.matches(nameRegex)) {
            throw new KVException(1033,
                                  "Illegal character in name: " + name);
        }
        if (name.indexOf("__") != -1) {
            throw new KVException(1033,
                                  "Illegal character adjacent underscores in name: " + name);
        }
    }
    // check nameprefixes to make sure they're legal
    private void validatePrefix(String prefix) throws KVException {   
        // Example: 'a.b.' passes, while '' and '.a' fail, because the first character must be a
        // letter.
        if (! prefix.matches(prefixRegex)) {
            throw new KVException(1033,
                                  "Illegal character in name prefix: " + prefix);
        }
    }
    // map a property type code to the column type of the given provider
    protected static String typeMapper(KVPropDesc propDesc, String providerName) {
        // Maps a property type to column SQL per provider. Example: a STRING of size 64 is
        // NVARCHAR( 64 ) on SQLServer, VARCHAR2( 64 CHAR ) on Oracle and VARCHAR( 64 ) otherwise.
        // CONTENT always uses size 1024, and any other type gives the text BAD DATA TYPE.
        switch(propDesc.getType()) {
        case KVPropTypes.INTEGER :
            return "INTEGER";
        case KVPropTypes.FLOAT :
            return "FLOAT";
        case KVPropTypes.BOOLEAN :
            return "NUMERIC(1)";
        case KVPropTypes.DATE :
        case KVPropTypes.DATETIME :
            if (providerName.equals("Oracle")) {
                return "DATE";
            } else if (providerName.equals("SQLServer")) {
                return "DATETIME";
            } else {
                return "TIMESTAMP";
            }
        case KVPropTypes.STRING :
        case KVPropTypes.CONTENT : {
            String size;
            if (propDesc.getType() == KVPropTypes.CONTENT) {
                size = "1024";
            } else {
                size = Integer.toString(propDesc.size());
            }
            if (providerName.equals("SQLServer")) {
                return "NVARCHAR( " + size + " )"; 
            } else if (providerName.equals("Oracle")) {
                return "VARCHAR2( " + size + " CHAR )";
            } else {
                return "VARCHAR( " + size + " )";
            }
        }
        case KVPropTypes.TEXT :
        case KVPropTypes.XML :
            if (providerName.equals("SQLServer")) {
                return "ntext";
            } else if (providerName.equals("Oracle")) {
                return "CLOB";
            } else {
                return "text";
            }
        case KVPropTypes.BIGDECIMAL :
            return "NUMERIC( " + propDesc.getPrecision() + ", " + propDesc.getScale() + " )"; 
        case KVPropTypes.LONG :
            return "NUMERIC(19)";
        case KVPropTypes.REFERENCE :
            if (providerName.equals("Oracle")) {
                return "INTEGER";
            }
            return "BIGINT";
        default:
            return "BAD DATA TYPE";
        }
    }
    private String generateRenameTable(String oldName, String newName) {
        String renameStmt = null;
        // Oracle uses RENAME, PostgreSQL uses ALTER TABLE ... RENAME TO, and SQLServer uses
        // sp_rename.
        if (provider.equals("Oracle")) {
            renameStmt = "RENAME " + oldName + " TO " + newName;
        } else if (provider.equals("postgresql")) {
            renameStmt = "ALTER TABLE " + oldName + " RENAME TO " + newName;
        } else if (provider.equals("SQLServer")) {
            renameStmt = "sp_rename '" + oldName + "', '" + newName + "'";
        }
        return renameStmt;
    }
    private String generateRenameSequence(String oldName, String newName) {
        String renameStmt = null;
        // Same per-provider forms as for tables; SQLServer's sp_rename adds the OBJECT type.
        if (provider.equals("Oracle")) {
            renameStmt = "RENAME " + oldName + " TO " + newName;
        } else if (provider.equals("postgresql")) {          
            renameStmt = "ALTER SEQUENCE " + oldName + " RENAME TO " + newName;
        } else if (provider.equals("SQLServer")) {
            renameStmt = "sp_rename '" + oldName + "', '" + newName + "', 'OBJECT'";
        }
        return renameStmt;
    }
    private String generateDropTable(String tableName) {
        String dropStmt = null;
        dropStmt = "DROP TABLE " + tableName;
        return dropStmt;
    }
    private String generateDropSequence(String seqName) {
        String dropStmt = null;
        dropStmt = "DROP SEQUENCE " + seqName;
        return dropStmt;
    }
    // rename a column to its copy name
    private String generateAlterRename(String tableName, String origColumn, String copyColumn) {
        String copyStmt = null;
               
        if (provider.equals("SQLServer")) {
            copyStmt = "sp_rename '" + tableName + "." + origColumn + "', '" + copyColumn + "', 'COLUMN'";
        } else if (provider.equals("postgresql")) {
            copyStmt = "ALTER TABLE /* copyForDropColumn */ " + tableName + " RENAME " 
                       + origColumn + " TO " + copyColumn;
        } else if (provider.equals("Oracle")) {
            copyStmt = "ALTER TABLE /* copy for drop column */ RENAME " + tableName + "." 
                       + origColumn + " TO " + copyColumn;
        }
        return copyStmt;
    }
    // drop the given terms from a table, joined by dropSeparator
    private String generateAlterDrop(String tableName, String dropSeparator, List<String> terms) {
        // Example on Oracle: DROP ( a, b ); on SQLServer: DROP COLUMN a, b; on PostgreSQL with the
        // separator ', DROP ': DROP a, DROP b.
        StringBuilder stmt = new StringBuilder("ALTER TABLE /* dropColumn */ " + tableName + " DROP ");
        if (provider.equals("SQLServer")) {
            stmt.append("COLUMN ");
        } else if (provider.equals("Oracle")) {
            stmt.append("( ");
        }
        boolean didOne = false;
        for (String nextTerm : terms) {
            if (didOne) {
                stmt.append(dropSeparator);
            }
            stmt.append(nextTerm);
            didOne = true;
        }
        if (provider.equals("Oracle")) {
            stmt.append(" )");
        }
        return stmt.toString();
    }
    private void updateSchemaTable(Document newSchemaDoc, long newSchemaID) throws SQLException {
        PreparedStatement insertPS = null;
        try {
            // Each schema version is a new schema_table row holding the ID, the current time and
            // the serialised document; earlier rows are left in place.
            String update = "INSERT /* modifySchema */ INTO schema_table( schema_id, schema_date, schema_xml ) VALUES(?,?,?)";
            DbCImpl.logger.info("updateSchemaTable: about to do the schema_table update with this statement: " + update);
            insertPS = this.parent.getConnection().prepareStatement(update);
            insertPS.setLong(1, newSchemaID);
            insertPS.setTimestamp(2, new Timestamp(new Date().getTime()));
            insertPS.setString(3, JDOMUtil.jdomToString(newSchemaDoc, true));
            this.parent.executeUpdate(insertPS);
            DbCImpl.logger.info("updateSchemaTable: finished the schema table update");
        } finally {
            this.parent.closeThisPreparedStatement(insertPS);
        }
    }
}
