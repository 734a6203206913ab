package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;

public class ModifySchemaImpl {
    DbCImpl parent = null;
    private String                              provider              = null;

    private static String handleTypePart = null;


    private void updateClassDefinition( Element classElement, Element existingElement, Element replaceElement )
        throws KVException {
        // look for ElementTypes that can have multiple values
        if ( replaceElement.getName().equals( "applicationData" ) || replaceElement.getName().equals( "readRestrictions" )
            || replaceElement.getName().equals( "writeRestrictions" ) ) {
            // An empty replacement text always counts as a change, even when the existing text is
            // also empty; otherwise the comparison ignores case, so "Abc" against "abc" leaves the
            // old element in place.
            if ( !replaceElement.getTextTrim().equalsIgnoreCase( existingElement.getTextTrim() )
                || replaceElement.getTextTrim().length() == 0 ) {
                // a replace it is
                Element parentElt = existingElement.getParentElement();
                existingElement.detach(); // yank the old one
                // The clone is added rather than the replacement itself, so the caller's
                // replacement element stays in its own document; detach on the fresh clone is a
                // no-op that returns the same element for chaining.
                parentElt.addContent( ( (Element) replaceElement.clone() ).detach() ); // add
                // the
                // new
                // one
            }
        } else if ( replaceElement.getName().equals( "label" ) || replaceElement.getName().equals( "labelPlural" )
            || replaceElement.getName().equals( "help" ) ) {
            // allow multiple
            Element parentElt = existingElement.getParentElement();

            // When this is the only child of its name no resource or lang checks apply, because
            // replacing it cannot create a duplicate.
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

                // Throws NullPointerException when the replacement carries no xml:lang, since
                // equals is called on l; the existing element's lang may be null. Only a change of
                // lang can collide with a sibling, so an equal lang skips the duplicate search.
                if ( !l.equals( exists ) ) {
                    Object o = null;
                    // The lang value goes straight into the XPath literal, so a value containing
                    // an apostrophe ends the quoted string early.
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
            // Any other element name is rejected, so new replaceable class elements must get their
            // own branch above.
            throw new IllegalArgumentException( "Not supported for class replace: "
                + replaceElement.getName() );
        }
        // the very act of creating the element will show it or not.
        new KVClass( classElement );

    }


    /**
     * Mixin edits are not re-validated by constructing a KVMixin, and element names other than the
     * three handled are silently ignored rather than rejected.
     */
    private void updateMixinDefinition( Element mixinElement, Element existingElement, Element replaceElement )
        throws KVException {
        // look for ElementTypes that can have multiple values
        if ( replaceElement.getName().equals( "label" ) || replaceElement.getName().equals( "help" ) ) {
            // allow multiple
            Element parentElt = existingElement.getParentElement();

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

                // Throws NullPointerException when the replacement carries no xml:lang, since
                // equals is called on l; the existing element's lang may be null.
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
                KVPropDesc pd = iter.next();
                DbCImpl.logger.info( "modifySchema: processing new property: " + pd.getName() );
                String propColumn = getUniqueColumnName( existingColumns,
                                                         getClassOrMixinShortName ( pd.getDefinedIn() ), 
                                                         pd.getName() );
                String typePart = typeMapper( pd, provider );
                String tableName = null;
                String sequenceName = null;
                int scopeKey = 0;

                // The new column is recorded before any further naming, so later properties in the
                // same batch and the sequence name check below both see it.
                existingColumns.add( propColumn );
                if ( pd.isMultiValued() ) {
                	// Each multi-valued property gets its own side table holding the owning handle
                	// plus the value column.
                	tableName = getUniqueTableName( existingTables, pd.getName() );
                    existingTables.add( tableName );
                    // handleTypePart is a static field that must be set before this runs; if it is
                    // still null the literal text "null" ends up in the CREATE TABLE.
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
				// Single-valued columns are grouped per table so each table gets one ALTER with
				// all its new columns; Object_table receives both class and single-valued mixin
				// properties.
				List<String> addList = tableAddTerms.get(tableName);
				if (addList == null) {
					addList = new ArrayList<String>();
					tableAddTerms.put(tableName, addList);
				}
				addList.add(propColumn + " " + typePart);
			}

                // name has to be unique
                if ( pd.isAutoIncrement() ) {
                	// Sequence names must not clash with any table or column name, so both sets
                	// are merged into one namespace for the uniqueness check.
                	Set<String> tablesANDcolumns = new HashSet<String>( existingTables );
                	tablesANDcolumns.addAll( existingColumns );
                	if ( pd.isMultiValued() || pd.isInMVMixin() ) {
                		// For a table named "foo_table" the prefix is "foo", giving a name derived
                		// from "foo" plus "seq"; this assumes the table name contains "_table",
                		// otherwise substring throws.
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

                // Only single-valued type 24 properties stored in Object_table that confer ACLs,
                // ancestry, no-cycles or locking get a scope table key; all others keep key 0.
                if ( pd.getType() == 24 && !pd.isMultiValued() && !pd.isInMVMixin() &&
                (  pd.isAclConferring() || pd.isAncestor() || pd.isNoCycles() || pd.isLockConferringAnywhere() ) ) {
                    // need to add scope table
                    scopeKey = generateNextScopeTableKey( s );
                    DbCImpl.logger.info( "modifySchema: generated new scope table key " + scopeKey + " for " + pd.getQualifiedName() );
                }
                // Table info is stored on the descriptor before the batch row is queued, so later
                // steps in the same run can already find its table, column and sequence.
                pd.addTableInfo( tableName, propColumn, sequenceName, scopeKey );

                addPropDescPS.setString( 1, pd.getName() );
                addPropDescPS.setInt( 2, pd.getType() );
                addPropDescPS.setString( 3, pd.getDefinedIn() );
                addPropDescPS.setString( 4, tableName );
                addPropDescPS.setString( 5, propColumn );
                addPropDescPS.setString( 6, sequenceName );
                addPropDescPS.setInt( 7, scopeKey );
                // The audit flag is written as 1 only for multi-valued reportable properties;
                // single-valued ones are stored as 0 whatever their own flag says.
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
            // Only the Oracle, postgresql and SQLServer provider names are handled; any other name
            // leaves rs null and the rs.next() call below throws NullPointerException, which is
            // not caught here.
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
            // The key is read as int, so a sequence value above Integer.MAX_VALUE would not fit.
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
        StringBuilder sequenceCreate = new StringBuilder( "CREATE SEQUENCE " + sequenceName );
        // SQL Server sequences need an explicit data type; type 10 is forced to NUMERIC(19), and
        // other types reuse the column type mapping.
        if(parent.getConfig().getProviderName().equals("SQLServer")) {
                 if ( pd.getType() == 10 ) {
					  sequenceCreate.append(" AS NUMERIC(19)");
                } else {
                	sequenceCreate.append(" AS " + typeMapper( pd, provider ));
                }
           // Each dialect spells the start clause differently: START WITH for SQL Server and
           // Oracle, START for PostgreSQL. All three use no cache or a cache of 1.
           sequenceCreate.append(" START WITH " + pd.getAutoIncInitial());
           sequenceCreate.append( " INCREMENT BY " + pd.getAutoIncIncrement() + " NO CACHE");
        } else if(parent.getConfig().getProviderName().equals("postgresql")) {
           sequenceCreate.append( " INCREMENT BY " + pd.getAutoIncIncrement() + "" );
           sequenceCreate.append( " START " + pd.getAutoIncInitial() + " CACHE 1");
        } else if(parent.getConfig().getProviderName().equals("Oracle")) {
           sequenceCreate.append( " INCREMENT BY " + pd.getAutoIncIncrement() + "" );
           sequenceCreate.append( " START WITH " + pd.getAutoIncInitial() + " NOCACHE" );
        }
        // For a provider other than the three handled, only the bare CREATE SEQUENCE with the name
        // is returned.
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
                if (pd.isMultiValued() ) {
					// Dropping a multi-valued property drops its whole side table; keying by table
					// name means a repeated table is dropped only once.
					dropTables.put(pd.getTable(), "DROP TABLE " + pd.getTable());
				} else {
					List<String> oneTableDrops = alterTableDrops.get(pd.getTable());
					if (oneTableDrops == null) {
						oneTableDrops = new ArrayList<String>();
						alterTableDrops.put(pd.getTable(), oneTableDrops);
					}
					// Single-valued properties only lose their column, grouped per table so each
					// table gets one ALTER ... DROP.
					oneTableDrops.add(pd.getColumn());
				}
                if ( pd.isAutoIncrement() )
                    dropSequences.put( pd.getSequenceName(), "DROP SEQUENCE " + pd.getSequenceName() );

                // On SQL Server, an index on the column is dropped first because the index blocks
                // dropping the column or table.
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
       // The prefix is shortened so that the "_table", "_seq" and "_PK" suffixes keep the names
       // within the database's identifier length limit.
       String tableNamePrefix = makeListenerTableNameLegalLength(classname, "_table");
     
       String sequenceName =  tableNamePrefix + "_seq";
       String tableName =  tableNamePrefix + "_table";
       String privateKeyName =  tableNamePrefix + "_PK";

       StringBuilder tableCreate = new StringBuilder();
       String sequenceCreate = null;

       // We create the CLOB/TEXT differently between DBs -- take care of that here.
        if(parent.getConfig().getProviderName().equals("SQLServer")) {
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
        // Per-property audit columns are inserted before the closing constraint, so every column
        // text must end in a comma.
        addSVAuditArgsToTableCreate(tableCreate, existingClasses, existingMixins, doomedProps);

   // The SQL Server and Oracle audit sequences cache 30 values; PostgreSQL caches 1.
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
        // Oracle builds the audit table as index-organized on the eventID primary key.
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
    // The listener map row links this audit event name to the new table and sequence; the names go
    // into the SQL as string literals without escaping.
    update.append(  "'com.cymelia.xcm.elf.AuditEvent', " );
        update.append(  "'" + sequenceName + "', " );
        update.append(  "'" + tableName + "'" + ") " );

        // The listenerMap insert is queued as a statement string, while the table and sequence go
        // into the create maps; which of these runs first is up to the caller.
        transactionStrings.add( update.toString() );
        

        DbCImpl.logger.info("setupAuditTable, doing auditReporting table: " + tableCreate.toString());
        DbCImpl.logger.info("setupAuditTable, And its sequence: " + sequenceCreate );
        
        createTables.put( tableName, tableCreate.toString() );
        createSequences.put( sequenceName, sequenceCreate );
        
        // now make the arg tables for multi-valued props and mixins in the same transaction
        makeMVAuditArgTables(createTables, existingClasses, existingMixins, doomedProps);
        // Mixin audit tables are made for every existing mixin; doomedProps is not passed to this
        // call.
        makeMVMixinAuditTables(createTables, new ArrayList<KVMixin>(existingMixins.values()));
        
    }

    /**
     * Adds matching descriptors to the caller's list, in order, without clearing it first.
     */
    private void collectAuditReportable( List<KVPropDesc> propDescs, List<KVPropDesc> auditReportable) {
    	for ( KVPropDesc pd : propDescs) {
			if ( pd.isAuditReportable() ) {
				auditReportable.add(pd);
			}
		}
	}
 
} // ModifySchemaImpl
