package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A DbConnection implementation backed by JDBC.
 */
public class DbConnectionJDBC implements DbConnection {

    private static Map classes = null;
    private static String providerName = "";
    private static JDBCPropertyBean b;

    private static DSLogger logger = null;

    public String currentQuery = null;
    
    public void changeObjectClass(DSHandle newHandle, DSHandle oldHandle, DbProperties prototype, DbMembership caller)
		throws DatabaseException, DSException, DSAuthorizationException {

		Statement statement = getStatement();
        ResultSet rs = null;
        try {
			int outcome = Utils.hasPermission( oldHandle, caller, 1, statement, 0, 0 );
			if ( outcome != 1 ) {
				if ( outcome == 2 ) {
					throw new DatabaseException( 3, oldHandle.toString() );
				} else if ( outcome == 0 ) {
					throw new DSAuthorizationException( 5, "must have manage permission" );
				} else if ( outcome == 3 ) {
					throw new DatabaseException( 6, "Can't change the class of a system object" );
				}
			}

			ArrayList losingSourceLinkTypes = new ArrayList();
			ArrayList losingDestLinkTypes = new ArrayList();
			ArrayList losingRequiredLinkTypes = new ArrayList();
			DbClass oldClass = (DbClass) classes.get( oldHandle.getClassName() );
			DbClass newClass = (DbClass) classes.get( newHandle.getClassName() );
		
			for (int i = 0; i < oldClass.sourceLinkTypes.length; i++) {
				boolean foundIt = false;
				for (int j = 0; j < newClass.sourceLinkTypes.length; j++) {
					if (oldClass.sourceLinkTypes[i].equals(newClass.sourceLinkTypes[j])) {
						foundIt = true;
						break;
					}
				}
				if (!foundIt) {
					DbLinkDesc losingLinkDesc = (DbLinkDesc) getLinks().get(oldClass.sourceLinkTypes[i]);
					if (losingLinkDesc.isRequiredBySource()) {
						losingRequiredLinkTypes.add(oldClass.sourceLinkTypes[i]);
					} else {
						losingSourceLinkTypes.add(oldClass.sourceLinkTypes[i]);
					}
				}
			}

			for (int i = 0; i < oldClass.destinationLinkTypes.length; i++) {
				boolean foundIt = false;
				for (int j = 0; j < newClass.destinationLinkTypes.length; j++) {
					if (oldClass.destinationLinkTypes[i].equals(newClass.destinationLinkTypes[j])) {
						foundIt = true;
						break;
					}
				}
				if (!foundIt) {
					losingDestLinkTypes.add(oldClass.destinationLinkTypes[i]);
				}
			}

			if (losingRequiredLinkTypes.size() > 0) {
				StringBuffer loserQuery = new StringBuffer("SELECT /* changeObjectClass */ "+b.sqlHint("changeObjectClass")+" count(*) FROM Link_table WHERE source_class = ");
				loserQuery.append(ClassIDMapper.fromClassName(oldHandle.getClassName()));
				loserQuery.append(" AND source_index = ");
				loserQuery.append(oldHandle.getIndex());
				loserQuery.append("  AND linkType IN (");
				for (int i = 0; i < losingRequiredLinkTypes.size(); i++) {
					if (i > 0) {
						loserQuery.append(", ");
					}

					loserQuery.append("'");
					loserQuery.append((String) losingRequiredLinkTypes.get(i));
					loserQuery.append("'");
				}
				loserQuery.append(")");
				if (logger.isDebugEnabled()) {
					logger.debug("Here's the changeObjectClass loser query string: " + loserQuery.toString());
				}
                currentQuery = loserQuery.toString();
				rs = statement.executeQuery(loserQuery.toString());
				while (rs.next()) {
					int count = rs.getInt(1);
					if (count > 0) {
						throw new DatabaseException(6, "Cannot change the type of this class because it is not possible to provide support for one of these link types in the target class: "+DSMenuPropDesc.composeMenuItemsString( (String[]) losingRequiredLinkTypes.toArray(new String[losingRequiredLinkTypes.size()])));
					}
				}
				rs.close();
			}
		
			ArrayList batchStrings = new ArrayList();
			Date now = new Date();
	
			// stamp the modification time
			prototype.propertyMap.put( "modified_date", now );
			
			// sort the prototype's properties by how they are stored
			Map nonTextProps = new HashMap();
			Map textProps = new HashMap();
			Map maybeInstanceProperties = new HashMap();
			for ( Iterator propNameIter = prototype.propertyMap.keySet().iterator(); propNameIter.hasNext(); ) {
				String nextPropName = (String)propNameIter.next();
				for ( int i=0; i<newClass.propDescs.length; i++) {
					DSPropDesc nextPropDesc = newClass.propDescs[i];
					if ( nextPropDesc.getName().equals( nextPropName ) || nextPropDesc.getFullName().equals( nextPropName ) ) {
						if ( nextPropDesc.isMultiValued() ) {
							if ( prototype.propertyMap.get( nextPropName ) != null &&
								( (Object[])prototype.propertyMap.get( nextPropName ) ).length > 0 ) {
									maybeInstanceProperties.put( nextPropName, prototype.propertyMap.get( nextPropName ) );
							}
						} else if ( nextPropDesc.getType() == 11 ) {
							textProps.put( nextPropDesc.getFullName(), prototype.propertyMap.get( nextPropName ) );
						} else {
							nonTextProps.put( nextPropName, prototype.propertyMap.get( nextPropName ) );
						}
					}
				}	
			}
			
			// load from the old handle the properties that both classes share and that
			// the prototype doesn't supply, so they can be saved on the new handle.
			DSSelectSet commonPropsNotInPrototype = new DSSelectSet();
			for( int i=0; i < oldClass.propDescs.length; i++ ) {
				String nextPropName = oldClass.propDescs[i].getName();
				if ( newClass.getPropDesc( nextPropName    ) != null && // it's in the new class
					prototype.propertyMap.get( nextPropName  ) == null //  it's not in the prototype
				) {
					commonPropsNotInPrototype.add( nextPropName );
				}
			}
			DbResultItem propValuesFromOldGuy = loadProperties( oldHandle, commonPropsNotInPrototype, caller);



			// first setup insertion into DSObject table.
			StringBuffer batch = new StringBuffer( "INSERT INTO DSObject_table( handle_class, handle_index, handle_id, Object_isDeleted, Object_isSystemObj " );
			for (Iterator nameIterator = nonTextProps.keySet().iterator(); nameIterator.hasNext();) {
				String nextPropName = (String)nameIterator.next();
				batch.append(", ");
				batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
			}

			// on Oracle the text columns are part of the insert; their values are written later by updateTextField
			if ( providerName.equals("Oracle") ) {
				for (Iterator nameIterator = textProps.keySet().iterator(); nameIterator.hasNext();) {
					String nextPropName = (String)nameIterator.next();
					batch.append(", ");
					batch.append(Utils.columnName(nextPropName, prototype.className, getClasses()));
				}
			}

			batch.append( " ) VALUES( " );
			batch.append(ClassIDMapper.fromClassName(newHandle.getClassName()));
			batch.append(", ");
			batch.append(newHandle.getIndex());
			batch.append(", ");
			batch.append(HandleHelper.idFromHandle(newHandle));
			batch.append(", 0, 0");

			for (Iterator nameIterator = nonTextProps.keySet().iterator(); nameIterator.hasNext();) {
				String nextPropName = (String)nameIterator.next();
				batch.append(", ");
				String shortName = Utils.getShortName(nextPropName);
				DSPropDesc propDesc = Utils.getPropDesc(newClass, shortName);
				batch.append(Utils.prepValueForSQL(nonTextProps.get(shortName), propDesc, providerName));
			}

			// placeholder values for the Oracle text columns
			if (providerName.equals("Oracle")) {
				for ( Iterator nameIterator = textProps.keySet().iterator(); nameIterator.hasNext(); ) {
					String nextPropName = (String)nameIterator.next();
					batch.append(", ' '");
				}
			}

			batch.append(")");

			if (logger.isDebugEnabled()) {
				logger.debug(" Here's the batch statement for changeObjectType's DSObject stuff: " + batch.toString());
			}
			batchStrings.add( batch.toString() );

			
			// delete old guy from DSObject table.
			batch = new StringBuffer( "DELETE FROM DSObject_table WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType to delete the old handle: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
					
			// delete instance props of the old guy that have no equivalent prop in the new class.
			for ( int i=0; i < oldClass.propDescs.length; i++) {
				if ( newClass.getPropDesc( oldClass.propDescs[i].getName() ) == null ) {
					batch = new StringBuffer( "DELETE FROM " );
					batch.append( "DSProp_table" );	
					batch.append( " WHERE handle_class = " );
					batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
					batch.append( " AND handle_index = " );
					batch.append( oldHandle.getIndex() );
					batch.append( " AND propName = '" );
					batch.append( oldClass.propDescs[i].getName()  );
					batch.append( "'" );
					if ( logger.isDebugEnabled() ) {
						logger.debug( " Here's the batch statement for changeObjectType's step to remove non-existent instance properties from DSProp_table because the new class doesn't have them and the old class did: " + batch.toString() );
					}
					batchStrings.add( batch.toString() );
				}
			}



			// update DSProp table
			batch = new StringBuffer( "UPDATE DSProp_table SET handle_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", handle_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's DSProp_table update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update InstanceStringTable
			batch = new StringBuffer( "UPDATE InstanceStringTable SET handle_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE handle_id = " );
			batch.append( HandleHelper.idFromHandle( oldHandle ) );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's instance string table update: " + batch.toString() );
			}

			// update Link_table (source_id)
			batch = new StringBuffer( "UPDATE Link_table SET source_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE source_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND source_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's source_id link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update link_table (destination_id)
			batch = new StringBuffer( "UPDATE Link_table SET destination_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE destination_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND destination_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's destinationid link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
			
			// update link_table (source handle)
			batch = new StringBuffer( "UPDATE Link_table SET source_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", source_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE source_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND source_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's source link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
			
			// update link_table (destination handle)
			batch = new StringBuffer( "UPDATE Link_table SET destination_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", destination_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE destination_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append(" AND destination_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's destination link update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );


			// ACL
			// update handle_id 
			batch = new StringBuffer( "UPDATE ACL_table SET handle_id = " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( " WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's ACL handle_id update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update handle
			batch = new StringBuffer( "UPDATE ACL_table SET handle_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", handle_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE handle_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND handle_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's ACL handle update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// update user_group handle
			batch = new StringBuffer( "UPDATE ACL_table SET user_group_class = " );
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( ", user_group_index = " );
			batch.append( newHandle.getIndex() );
			batch.append( " WHERE user_group_class = " );
			batch.append( ClassIDMapper.fromClassName( oldHandle.getClassName() ) );
			batch.append( " AND user_group_index = " );
			batch.append( oldHandle.getIndex() );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType's ACL principal update: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			// handle the modified_by stuff
			batch = new StringBuffer( "DELETE FROM Link_table WHERE source_class = ");
			batch.append(ClassIDMapper.fromClassName(newHandle.getClassName()));
			batch.append(" AND source_index = ");
			batch.append(newHandle.getIndex());
			batch.append( " AND linkType = 12 ");
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType to get rid of old modified_by: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );

			batch = new StringBuffer( "INSERT INTO Link_table ( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted ) VALUES ( ");
			batch.append( ClassIDMapper.fromClassName( newHandle.getClassName() ) );
			batch.append( "," );
			batch.append( newHandle.getIndex() );
			batch.append( ", " );
			batch.append( HandleHelper.idFromHandle( newHandle ) );
			batch.append( ",0,12," );
			batch.append( ClassIDMapper.fromClassName( caller.getPrincipalHandle().getClassName() ) );
			batch.append( "," );
			batch.append( caller.getPrincipalHandle().getIndex() );
			batch.append( "," );
			batch.append( HandleHelper.idFromHandle( caller.getPrincipalHandle() ) );
			batch.append( ",0)" );
			if ( logger.isDebugEnabled() ) {
				logger.debug( " Here's the batch statement for changeObjectType to set the new modified_by: " + batch.toString() );
			}
			batchStrings.add( batch.toString() );
			
			
			retryableExecuteBatch( statement, batchStrings );


			for ( Iterator textIter = textProps.keySet().iterator(); textIter.hasNext(); ) {
				String fullPropName = (String)textIter.next();
				String textValue = (String)textProps.get( fullPropName );
				updateTextField( newHandle, fullPropName, textValue, statement );
			}

			if ( maybeInstanceProperties.size() > 0 ) {
				storeInstanceProperties( newHandle, newClass, maybeInstanceProperties, null, null, caller, statement );
			}
			
			
			saveProperties( newHandle, propValuesFromOldGuy.getProperties(), caller, false );


        } catch ( SQLException e ) {
			logger.error("Got this exception: "+e.getClass().getName()+" with this message: "+e.getMessage()+" while running one of the 'changeObjectType' batch updates");
			throw new DatabaseException( 1500, "Database trouble doing changeObjectClass" );
        } finally {
			if ( rs != null ) {
				try {
					rs.close();
				} catch ( SQLException e ) { }
            }
            closeStatement(statement);
        }
    }

    
}
