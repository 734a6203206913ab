package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;

public class ModifySchemaImpl {

    DbCImpl parent = null;

    private String provider = null;

    private static String handleTypePart = null;

    // build the event table, its sequence and the listenerMap insert for a new listener class
    private void createNewbeeEventTables(String classname, Map<String, String> createTables, Map<String, String> createSequences, List<String> transactionStrings) throws KVException {
    	String tableNamePrefix = makeListenerTableNameLegalLength(classname, "_table");

	String sequenceName = tableNamePrefix + "_seq";
	String tableName = tableNamePrefix + "_table";
	String privateKeyName = tableNamePrefix + "_PK";
	StringBuilder tableCreate  = new StringBuilder();
	String sequenceCreate = null;

        // The provider name is compared exactly and case matters. Any other name gets the
        // Oracle-style types.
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
        // The check here is for "Oracle". Any provider other than SQLServer or postgresql falls
        // into the else branch above, but only "Oracle" also gets an index-organized table.
        if (this.parent.getConfig().getProviderName().equals("Oracle")) {
            tableCreate.append(" ORGANIZATION INDEX");
        } 
	// The suffix is always looked up under the EventFilter key, whatever the listener class is.
	tableCreate.append(" " + this.parent.getConfig().getSystemTableCreateSuffix("com.cymelia.xcm.elf.EventFilter"));
	// Each map is keyed by object name, so a second listener that derives the same name replaces
	// the earlier statement.
	createTables.put(tableName, tableCreate.toString());
	createSequences.put(sequenceName, sequenceCreate);
	// The listener name is quoted straight into the SQL text. It is not bound as a parameter.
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
            // The properties of a multi-valued mixin are skipped here. Their columns go into the
            // mixin's own audit table, built in makeMVMixinAuditTables.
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
        // The filters above already make sure these conditions hold, so this check never skips a
        // property added by the loops.
        for (KVPropDesc nextProp : newAuditableProperties) {
            if (!nextProp.isAuditReportable() || nextProp.isMultiValued()) {
                continue;
            }
            // Every column ends with ", ", so the caller has to append something after these
            // columns to close the list.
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
        // Unlike the class loop above, this loop does not check doomedProps, so multi-valued audit
        // properties of mixins get a table even when they are doomed.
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
        StringBuilder query = new StringBuilder("CREATE TABLE ");
        query.append( propDesc.getAuditTable() );
        query.append( "( eventID " );
        // Oracle gets INTEGER for the id columns and every other provider gets BIGINT. This
        // matches type code 24 in typeMapper.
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
        for (KVMixin nextMixin : theseMixins) {
            String  tableName = nextMixin.getAuditTable();
            StringBuffer thisCreate = new StringBuffer("CREATE /* makeMVMixinAuditTable */ TABLE " +
                                                       tableName + 
                                                       " ( eventID ");
            if (parent.getConfig().getProviderName().equals("Oracle")) {
                thisCreate.append( "INTEGER NOT NULL, handle ");
            } else {
                // This branch has no space after "handle", while the Oracle branch does. The text
                // that follows is the static handleTypePart, which starts out null and is not
                // assigned anywhere here; as it stands, "null" would be appended to the statement.
                thisCreate.append( "BIGINT NOT NULL, handle");
            }
            thisCreate.append(handleTypePart + " NOT NULL");
            for (KVPropDesc nextPD : nextMixin.getPropDescs().values()) {
                if (nextPD.isAuditReportable() && !nextPD.isMultiValued()) {
                    thisCreate.append(", " + nextPD.getColumn() + " " + typeMapper(nextPD, provider));
                }
            }
            // The ordering column keeps the position of each instance of the multi-valued mixin.
            // The table suffix is the one used for "Object_table".
            thisCreate.append(", ordering INTEGER ) " + parent.getConfig().getTableCreateSuffix("Object_table"));
            createTables.put(tableName, thisCreate.toString());
        }
    }

    // remove the event table, sequence, and insert into listenerMap
    private void removeDoomedEventTables(String classname, Map<String, String> dropTables, Map<String, String> dropSequences, List<String> transactionStrings) throws KVException {
	String listenerName=classname;
    	// The name has to be derived exactly as in createNewbeeEventTables, or the DROP and DELETE
    	// statements will not match the objects and listenerMap row that were created.
    	String tableNamePrefix = makeListenerTableNameLegalLength(listenerName, "_table");
	String tableName = tableNamePrefix + "_table";
	String sequenceName = tableNamePrefix + "_seq";
	// The row is matched on all three columns, so it is only removed if the stored sequence and
	// table names equal the derived ones.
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
        // With LEGAL_COLUMN_NAME_LENGTH at 30 and the suffix "_table", at most 24 characters of
        // the listener name are kept. Two listeners whose names match in their first 24 characters
        // after the last dot get the same table and sequence names.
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
                // A permission passes if it is already defined, is being created in this change,
                // or is in the doomed set.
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
        
        // These columns already exist on the system tables, so generated property columns must not
        // reuse these names.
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
        // If there is no dot, lastIndexOf gives -1 and the whole name is returned.
        return fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length());
    }
    
    // get the name space prefix for a class or mixin
    private String getClassOrMixinPrefix(String fullName) throws KVException {
        // The prefix keeps its trailing dot. If there is no dot, the result is the empty string.
        return fullName.substring(0, fullName.lastIndexOf(".") + 1);
    }
    
    private static int LEGAL_COLUMN_NAME_LENGTH = 30;
    private static int LEGAL_PERMISSION_LENGTH = 25;
    
    private String getUniqueColumnName(Set<String> existingColumns,
                               String definedIn,
                               String propName) {
        return getUniqueIdentifier(existingColumns, definedIn, propName);
    }
    
    private String getUniqueCopyColumnName(Set<String> existingColumns, String columnName) {
        // "DROP" marks the temporary name given to a column before it is dropped.
        return getUniqueIdentifier(existingColumns, columnName, "DROP");
    }
    
    private String getUniqueTableName(Set<String> existingTables, String propName) {
        return getUniqueIdentifier(existingTables, propName, "table");
    }
    
    // shorten the parts until the name fits, then add a counter until the name is not taken
    private String getUniqueIdentifier(Set<String> existingNames, String firstPart, String lastPart) {
        int truncateFirstPartHere = firstPart.length();
        int truncateLastPartHere = lastPart.length();
        int dupeCounter = 0;
        String dupeCounterString = "";
        String tryThis = firstPart + "_" + lastPart;
        while (true) {
            // Shortening runs before any uniqueness check: the first part is cut one character at
            // a time down to a single character, and only then is the last part cut. The counter's
            // digits count toward the length, so a longer counter can force more shortening.
            if ((firstPart + dupeCounterString + "_" + lastPart).length() > LEGAL_COLUMN_NAME_LENGTH) {
                // At a length of 1 the first part is left alone and the last part is cut instead.
                // If the last part runs out as well, substring throws.
                if (firstPart.length() > 1) {
                    firstPart = firstPart.substring(0, --truncateFirstPartHere);
                    continue;
                }
                lastPart = lastPart.substring(0, --truncateLastPartHere);
                continue;
            }
            // The counter sits between the first part and the underscore, and the first try has no
            // counter. With "status" and "table" the tries are "status_table", then
            // "status1_table", then "status2_table", until one is not in existingNames.
            tryThis = firstPart + dupeCounterString + "_" + lastPart;
            // The counter string is set up for the next try before this one is checked, so the
            // first try never carries a number.
            dupeCounterString = String.valueOf(++dupeCounter);
            if (!existingNames.contains(tryThis)) {
                return tryThis;
            }
        }
    }
    
    /**
     * This pattern allows no dots, so a short name cannot carry a prefix. The check below
     * separately rejects double underscores.
     */
    private static String nameRegex = "[A-Za-z][A-Za-z0-9_]*";   // 1st char = letter, rest in [A-Za-z0-9_]  
    /**
     * Dots are allowed here so that a prefix can be a dotted name space.
     */
    private static String prefixRegex = "[A-Za-z][A-Za-z0-9_\\.]*";  
    
    // check short names to make sure they're legal
    private void validateShortName(String name) throws KVException {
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
        if (! prefix.matches(prefixRegex)) {
            throw new KVException(1033,
                                  "Illegal character in name prefix: " + prefix);
        }
    }
          
    // map a property type code to the column type of the given provider
    protected static String typeMapper(KVPropDesc propDesc, String providerName) {
        // Type codes not listed here produce the text "BAD DATA TYPE", which makes any statement
        // built from it invalid. No exception is thrown.
        switch(propDesc.getType()) {
        case 1 :
            return "INTEGER";
        case 2 :
            return "FLOAT";
        case 3 :
            return "NUMERIC(1)";
        case 4 :
        case 5 :
            if (providerName.equals("Oracle")) {
                return "DATE";
            } else if (providerName.equals("SQLServer")) {
                return "DATETIME";
            } else {
                return "TIMESTAMP";
            }
        case 10 :
        // Code 26 always has a fixed size of 1024. Code 10 uses the size declared on the property.
        case 26 : {
            String size;
            if (propDesc.getType() == 26) {
                size = "1024";
            } else {
                size = Integer.toString(propDesc.size());
            }
            if (providerName.equals("SQLServer")) {
                return "NVARCHAR( " + size + " )"; 
            } else if (providerName.equals("Oracle")) {
                // The CHAR qualifier makes the length count characters rather than bytes.
                return "VARCHAR2( " + size + " CHAR )";
            } else {
                return "VARCHAR( " + size + " )";
            }
        }
        case 11 :
        case 21 :
            if (providerName.equals("SQLServer")) {
                return "ntext";
            } else if (providerName.equals("Oracle")) {
                return "CLOB";
            } else {
                return "text";
            }
        case 22 :
            return "NUMERIC( " + propDesc.getPrecision() + ", " + propDesc.getScale() + " )"; 
        case 23 :
            return "NUMERIC(19)";
        case 24 :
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
        // A provider other than the three named here gets null back.
        if (provider.equals("Oracle")) {
            renameStmt = "RENAME " + oldName + " TO " + newName;
        } else if (provider.equals("postgresql")) {
            renameStmt = "ALTER TABLE " + oldName + " RENAME TO " + newName;
        } else if (provider.equals("SQLServer")) {
            // sp_rename is a SQL Server stored procedure call, not standard DDL.
            renameStmt = "sp_rename '" + oldName + "', '" + newName + "'";
        }
        return renameStmt;
    }
        
    private String generateRenameSequence(String oldName, String newName) {
        String renameStmt = null;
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
               
        // Any other provider gets null back.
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
        // SQL Server adds the COLUMN keyword and Oracle puts the terms in parentheses. For
        // postgresql the caller has to pass a separator that repeats the DROP clause for each
        // column.
        StringBuilder stmt = new StringBuilder("ALTER TABLE /* dropColumn */ " + tableName + " DROP ");
        if (provider.equals("SQLServer")) {
            stmt.append("COLUMN ");
        } else if (provider.equals("Oracle")) {
            stmt.append("( ");
        }
        boolean didOne = false;
        // If the term list is empty, an ALTER with nothing to drop is produced.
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
            String update = "INSERT /* modifySchema */ INTO schema_table( schema_id, schema_date, schema_xml ) VALUES(?,?,?)";
            DbCImpl.logger.info("updateSchemaTable: about to do the schema_table update with this statement: " + update);
            // This uses the parent's connection, so committing is left to the caller.
            insertPS = this.parent.getConnection().prepareStatement(update);
            insertPS.setLong(1, newSchemaID);
            // The timestamp is the JVM's current time, not the database's.
            insertPS.setTimestamp(2, new Timestamp(new Date().getTime()));
            insertPS.setString(3, JDOMUtil.jdomToString(newSchemaDoc, true));
            this.parent.executeUpdate(insertPS);
            DbCImpl.logger.info("updateSchemaTable: finished the schema table update");
        } finally {
            // This runs on every path, including when the insert fails.
            this.parent.closeThisPreparedStatement(insertPS);
        }
    }
}
