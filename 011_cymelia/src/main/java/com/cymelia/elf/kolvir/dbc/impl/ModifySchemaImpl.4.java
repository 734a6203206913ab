package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Applies schema document format upgrades for a DBC and holds the index helpers used while the
 * schema changes. Only one modifySchema may run at a time across all instances, because the
 * guarding flag is static.
 */
public class ModifySchemaImpl {

    DbCImpl parent = null;

    /**
     * Upgrade the format of a schema document.
     */
    public Document upgradeSchemaDocumentFormat(Document newSchemaDoc,
                                  DbCImpl parent) 
                    throws KVException {
        // The parent is stored before the in-progress check, so the index helpers, which read
        // parent.getConfig(), see this DBC even if the check below then throws.
        this.parent = parent;
        
        // 0. Ensure there isn't a modifySchema in progress for the DBC.
        if (!modifySchemaInProgress.compareAndSet(false, true)) {
            // compareAndSet lets exactly one caller move the flag from false to true. Any
            // concurrent caller fails here, and nothing has been changed yet when it does.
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
                // Parsing accepts an optional sign but no spaces or decimals. For example, "7" and
                // "+7" parse, while " 7" and "7.0" throw and are reported as not a number.
                newDocVersion = new Integer(versionOnDoc).intValue();
            } catch (Exception e2) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: schemaDocVersion not a number");
                throw new KVException(1077,
                                      "not a number");
            }
            // The version must rise strictly. A document with the same version as the loaded
            // schema is rejected just like an older one.
            if (newDocVersion <= parent.getSchemaDocVersion()) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: New schemaDocVersion is same or less");
                throw new KVException(1077,
                                      "New schemaDocVersion is same or less");
            }

            // 4. update the Schema ID and update the Schema table
            long newSchemaID = parent.getSchemaID() + 1;
            // The new schemaID is the current one plus one, so 41 becomes 42. It is written onto
            // the root element before the table update, so the stored document carries the ID it
            // is saved under.
            newDocRoot.setAttribute("schemaID", 
                                    String.valueOf(newSchemaID));            
            try {
                // An SQL failure is wrapped with the original exception as its cause. The
                // in-memory schema is not reloaded in that case.
                updateSchemaTable(newSchemaDoc, newSchemaID);
            } catch (SQLException sqle) {
                DbCImpl.logger.error("upgradeSchemaDocumentFormat: schema table update failed because of this exception: " + sqle.toString());
                sqle.printStackTrace();
                throw new KVException(1032, "schema table update failed with this exception: " + sqle.toString(), sqle);
            }

            // 5. reload schema object by calling loadSchemaFromDb()
            DbCImpl.logger.info("upgradeSchemaDocumentFormat: reloading schema...");
            // The reload reads back what updateSchemaTable just stored, so it must come after that
            // step. The statement is released in finally even when loading throws.
            Statement s = null;
            try {
                s = parent.getStatement();
                parent.loadSchemaFromDb(s);
            } finally {
                parent.closeStatement(s);
            }
            
            DbCImpl.logger.info("upgradeSchemaDocumentFormat: upgraded to " +
                    newDocVersion);

        } finally { 
            // This runs in finally, so a failed validation, SQL error or reload error still clears
            // the flag. Without it, every later modifySchema would be refused until restart.
            modifySchemaInProgress.compareAndSet(true, false);
        }
        
        // empty return value
        return null;
    }

    /**
     * Set while a modifySchema is being executed on the DBC.
     */
     private static AtomicBoolean modifySchemaInProgress = new AtomicBoolean(false);
    
    /**
     * Is the last token of this path applicationData?
     * @param changePath A change path being ADDED.
     * @return True if the last path token is applicationData,
     *         False otherwise.
     */            
    private boolean isPassThroughPath(String changePath) {
        // String.split drops trailing empty tokens, so "a/applicationData/" also matches. A path
        // made only of slashes yields an empty array, so the path must contain some non-slash
        // character.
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
            // Mixins are built first so that every class below can look up its mixins' propdescs
            // in _propsetsMap. Each mixin name is recorded both as a legal reference target and in
            // the caller's output list.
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
            // classTypePD stays null when the schema defines no BaseClassType mixin or it lacks a
            // classType property. That only becomes an error once some class declares a classType.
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
            for (String mixinName : classMixins) {
                // A class may name only mixins already placed in _propsetsMap, so an unknown name
                // aborts the whole validation.
                mixinPropDescs = _propsetsMap.get(mixinName);
                if (mixinPropDescs == null) {
                    DbCImpl.logger.error("validateSchema: mixin in class definitions is unknown: " + mixinName);
                    throw new KVException(1031, "validateSchema: mixin in class definitions is unknown: " + mixinName);
                }

                // get the class's overrides for this mixin and add PropDefs
                Map<String,Element> mixinPropDefsMap = nextClass.getClassMixinPropDefs(mixinName);
                if (mixinPropDefsMap != null) {
                    // The class's overrides are attached to the mixin's own propdesc objects,
                    // keyed by class name. So one mixin propdesc collects definitions from every
                    // class that overrides it.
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
            for (String classType : classTypes) {

                // find the classType in the propdefs on BaseClassType.
                // Error if the classTypePD is null.  This should never happen.
                if (classTypePD == null) {
                    // This is checked inside the loop, so a class with no classTypes never reaches
                    // it, even when classTypePD is null.
                    throw new KVException(2,
                            "validateSchema: no classType.  This can't happen.");
                }
                // The classType string is passed both as the value being checked and as the
                // classType context.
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
                    // A classType may only refer to mixins the class itself lists. It cannot add
                    // new mixins.
                    if (!classMixins.contains(mixinName)) {
                        DbCImpl.logger.error("validateSchema: mixin in classType " + classType + " not defined on class: " + mixinName);
                        throw new KVException(1031, "validateSchema: mixin in classType " + classType + " not defined on class: " + mixinName);
                    }
                }

                Map<String,Map<String,Element>> classTypeMixinPropDefsMap = nextClass.getClassTypeMixinPropDefs(classType);

                if (classTypeMixinPropDefsMap != null) {

                    for (String nextMixinWithOverride : 
                                classTypeMixinPropDefsMap.keySet()) {

                        // The override map's keys select which mixin's propdescs receive the
                        // classType-specific definitions.
                        mixinPropDescs = _propsetsMap.get(nextMixinWithOverride);

                        Map<String,Element> mixinPropDefsMap = 
                            classTypeMixinPropDefsMap.get(nextMixinWithOverride);

                        iter = mixinPropDescs.values().iterator();
                        while (iter.hasNext()) {

                            KVPropDesc pd = iter.next();
                            try {
                                // A null definition map for a mixin is skipped rather than treated
                                // as an error.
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


            // A class's propdescs enter the map only after its overrides are processed. They take
            // part in the legal-target check below alongside the mixins'.
            _propsetsMap.put(nextClass.getName(), nextClass.getPropDescs());
            classNames.add(nextClass.getName());
        }

        // validate our legalTargets (type 24 properties)
        for (Map<String,KVPropDesc> nextPropset : _propsetsMap.values()) {
            for (KVPropDesc pd : nextPropset.values()) {
                // Only type 24 properties that declare legal targets are checked. The others are
                // skipped.
                if (pd.getType() != 24 ||
                    pd.getAllLegalTargets() == null) continue;
                for (String nextTarget : pd.getAllLegalTargets()) {
                    // legalTargets holds both mixin and class names, so a target may name either.
                    // The whole schema is read before this check, so forward references are
                    // allowed.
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
    } // end of validateSchema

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
        // SQLServer needs the table-qualified form. For example, index ix_Doctitle on table
        // Document gives "DROP INDEX Document.ix_Doctitle" there and "DROP INDEX ix_Doctitle"
        // elsewhere.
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
        // The provider's suffix is appended after one space to the caller's CREATE text.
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

        StringBuilder createStmt = new StringBuilder("CREATE ");

        // handle the special case of a uniquePropOnReferenceSharers
        String uniqueSharerProp = pd.getUniquePropOnReferenceSharers();
        KVPropDesc uniqueSharerPropPD = null;
        String uniqueSharerPropCol = null;
        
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
            // Without a class or mixin part in the qualified name, no column is found and the
            // index is skipped below.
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
            // This returns null instead of throwing, so callers must handle a missing statement.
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

            // Rows where either column is null yield a NULL key, and Oracle does not index those.
            // Uniqueness therefore holds only among rows where both are set. For example, values
            // 'a' and 'b' index as 'a,b'.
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
                // The sort spec applies only to the first column of the pair.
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
                createStmt.append("UNIQUE ");            
            }
            
            createStmt.append("INDEX " +
                    indexName +
                    " ON " + pd.getTable() +
                    "( ");
            
                        
            // The CASE opened here is closed at the IS NOT NULL THEN branch below. The column, or
            // its LOWER form, is placed between the two.
            if (this.parent.getConfig().getProviderName().equals("Oracle")) {
                createStmt.append(" CASE WHEN ");
            }
            
            // Do not generate functional indexes on SQLServer
            if (pd.wantUserDbSearchableIndex() &&
                !this.parent.getConfig().getProviderName().equals("SQLServer")) {
                createStmt.append("LOWER( " + pd.getColumn() + " )");
            } else {
                createStmt.append(pd.getColumn());
            }
            
            // Oracle: index only non-null values of the column;
            // others: apply the sort specification.
            if (this.parent.getConfig().getProviderName().equals("Oracle")) {
                // The THEN value is always the plain column, even when the condition used LOWER.
                createStmt.append(" IS NOT NULL THEN "+
                        pd.getColumn() + " END ");
            } else {
                String sortSpec = pd.getWantDbIndexSort();
                if (sortSpec != null && sortSpec.length() > 0) {
                    createStmt.append(" " + sortSpec.toUpperCase());
                }
            }
            
            // The column list is closed before any SQLServer WHERE clause, which must follow it.
            createStmt.append(" )");
            
            // SQLServer: unique partial index over only non-NULL values.
            if (pd.isUnique() &&
                this.parent.getConfig().getProviderName().equals("SQLServer")) {
                // Only SQLServer adds this filter. Other providers rely on Oracle's CASE or on the
                // plain index.
                createStmt.append(" WHERE " + pd.getColumn() + " IS NOT NULL");
            }
        }

        // Append the configured index suffix, if any.
        String ixSuffix = parent.getConfig().getCreateIndexSuffix(indexName, 
                                                                pd.getTable());
        // A configured suffix replaces the SQLServer filegroup clause rather than adding to it.
        if (ixSuffix != null && ixSuffix.length() > 0) {
            createStmt.append(" " + ixSuffix);
        } else {
            // SQLServer: unique indexes without a suffix go on the
            // [PRIMARY] filegroup.
            if (this.parent.getConfig().getProviderName().equals("SQLServer")) {
                if (pd.isUnique() || uniqueSharerProp != null) {
                    createStmt.append(" ON [PRIMARY]");
                }
            }
        }

        return createStmt.toString();
    }

   /**
    * The table name must be at least three characters, or substring throws. For table "Document"
    * and property "title", the prefix passed on is "ix_Doc".
    */
   private String generateIndexName(String propName, String tableName, 
                                Set<String> existingNames) {
      // name is "ix_" plus the first three table characters plus the property
      String newName = getUniqueIdentifier(existingNames,
                                           ("ix_" + tableName.substring(0,3)), 
                                           propName);
      // The chosen name is added to the shared set, so later calls with the same set get different
      // names.
      existingNames.add(newName);
      return newName;
   }

   private Map<String, String> getIndexMap(Statement s) throws KVException {
      Map<String, String> indexMap = new HashMap<String, String>();
      ResultSet rs = null;
      try {
         // Only propdescs that already have an index are read. They are keyed by the qualified
         // name built from definedIn and name.
         String query = "SELECT name, definedIn, indexName FROM " +
                        "Propdesc_table88" +
                        " WHERE " + "indexName" + " IS NOT NULL";        

         rs = s.executeQuery(query);
   
         while (rs.next()) {
            // If two rows give the same qualified name, the later row's index name replaces the
            // earlier one.
            indexMap.put(KVPropDesc.makeQualifiedName(rs.getString("definedIn"), rs.getString("name")), rs.getString("indexName"));
         }

         rs.close();
         // rs is cleared after a normal close, so the finally block does not close it a second
         // time.
         rs = null;
         return indexMap;

      } catch (SQLException e) {
         DbCImpl.logger.error("getIndexMap: read existing names failed because of this exception: " + e.toString());
         throw new KVException(1000, "read existing names failed with this exception: " + e.toString(), e);
      } finally {
      	// A failure while closing is ignored, so it cannot hide the exception already being
      	// thrown.
      	try {
            if (rs != null) {
         	  rs.close();
            }
         } catch (SQLException e2) {}
      }
   }
   
}
