package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

public class DbConnectionJDBC 
	implements DbConnection
{		
	// Name of database provider.
	//
	private static String providerName = "";

	private static JDBCPropertyBean b = null;

	// Default logger for this class.
	//
	private static DSLogger logger = null;

	// Result threshold passed on when retrieving link results.
	//
	private int threshold = -1;
	
	public DSHandle[] replaceLinkDestinations(DSHandle source, DSHandle[] destinations, 
											  String linkType, DbMembership caller) 
		throws DatabaseException, DSException, DSAuthorizationException {
		
		// The link type must be a known link; the descriptor is used without a null check.
		DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks().get(linkType);
		// Read-only links can't be replaced, and a single-destination link accepts at most one
		// destination.
		if (parentLinkDesc.isReadOnly() || (destinations.length > 1 && ! parentLinkDesc.hasMultiDestinations()))
			throw new DatabaseException(1519, "replaceLinkDestinations: invalid link parameters.");
		if (linkType.equals("owner")) {
			// guests can't be owners.
			//
			if (destinations[0].equals(DSUser.guest_handle))
				throw new DatabaseException(6, "Guest can't be owner.");
			// A User object must own itself, so its owner link can only point back at the source.
			if (isTypeOf(source.getClassName(), "User") && ! destinations[0].equals(source))
   				throw new DatabaseException(6, "User owner must be User itself.");
		} else if (linkType.equals("version") ||
				   // version and rendition links can't be replaced.
				   linkType.equals("rendition") ||
				   linkType.equals("originalRendition")) {
			throw new DatabaseException(6, 
										"Can't replace this link: "+linkType);
		}
			
		// The statement is created inside the outer try so the finally always closes it, on every
		// exit path.
		Statement s = null;
		HashSet aclChangedHandles = new HashSet();
		try {
			s = getStatement();
			validateLinkParams(new DSHandle[]{ source}, destinations, linkType, s);
			// Changing the admin group's membership needs the admin user or an
			// admin group member, and the admin user must stay in the group.
			//	

                        if (linkType.equals("membership") && 
				Utils.isAdminGroup(source)) {
                           // Only the admin user or someone already in the admin group may change
                           // it; the new member list must still contain admin.
                           if (!caller.getPrincipalHandle().equals(DSUser.admin_handle) && 
                                !isAncestor(source,caller.getPrincipalHandle(),"membership",caller))
				throw new DSAuthorizationException(5, 
				"insufficient access for admin group");
			   if (!Utils.containsAdmin(destinations))
			   	throw new DatabaseException(
                                   	  6,
			                   "Can't remove admin from system group.");
		} else {
			// Nope, it's not the admin group.
                        int permissions = parentLinkDesc.getSourcePermissions();
			// Owner links are checked with 0 as the last argument, all
			// other links with -1.
			//
			int outcome = Utils.hasPermission(source, caller, permissions, s, 
					  0,
					  (linkType.equals("owner") ? 
					       0 : 
					      -1));
			// An outcome of 3 means a system object whose owner can't change; any other outcome
			// but 1 is an access failure.
			if (outcome != 1) {
				if (3 == outcome){
					throw new DatabaseException(6,
								    "Can't change owner on system object.");
				}
				throw new DSAuthorizationException(5, 
							    "linkType-specific permissions or deleted");
			}
		}
		try {
			ArrayList batchStrings = new ArrayList();
			HashSet cantBeRecords = new HashSet();

			int inherits = parentLinkDesc.getAutoInheritPermissions();
			int addToSource = parentLinkDesc.getAddToSourceACL();

			// Adding to the source's ACL changes the source itself, so it must not be a record
			// before any batch is built.
			if (addToSource != 0 && (Utils.careAboutRecords(new DSHandle[]{source},getClasses()))) {
				assureNoRecords(new DSHandle[]{source}, s);
			}

			// A link either pushes inherited permissions to each destination or adds the
			// destination to the source's ACL, never both; inheritance wins when both are set.
			for (int i = 0; i < destinations.length; i++) {
				if (inherits != 0) {
					addAutoInheritACLBatch(source, destinations[i], inherits, s, 
							batchStrings, aclChangedHandles);
					// aclChangedHandles accumulates across the loop, so cantBeRecords ends up
					// holding every handle touched so far.
					cantBeRecords.addAll(aclChangedHandles);
				} else if (addToSource != 0) {						
					addAddToSourceACLBatch(source, destinations[i], addToSource, s,
							batchStrings, aclChangedHandles);
					cantBeRecords.addAll(aclChangedHandles);
				}
			}
			// remove the link we're replacing with a new one
                        Utils.makeRemoveLinkBatches(source, linkType, null, batchStrings);


			// Removal is queued before the add, so the batch first deletes all existing
			// destinations and then inserts the new ones in that order.
			Utils.makeAddLinkBatches(source, linkType, destinations, batchStrings);
							// add the new link we've replaced it with
			if (parentLinkDesc.setsModified()) {
				Utils.addModifiedBatch(source, caller.getPrincipalHandle(), providerName, batchStrings);
				cantBeRecords.add(source);
			}
			// Checked only after the ACL batches were built: cantBeRecords holds every handle
			// whose ACL or modified stamp will change, so none of them may be a record before
			// anything is written.
			if (cantBeRecords.size() > 0 && 
		    		(Utils.careAboutRecords(cantBeRecords,getClasses()))) {
					assureNoRecords(cantBeRecords, s);
			}
			ArrayList ownerAclPS = new ArrayList();
			// An owner change also grants the new owner full rights (15) on the source; these
			// updates run as prepared statements inside the same transaction as the link batch.
			if (linkType.equals("owner")) {

                                // Give the new owner full rights; the ACL updates are
                                // collected as prepared statements in ownerAclPS.
				DSAclEntry[] addThese = { new DSAclEntry(destinations[0], 15) };
				DSHandle[] changeCascadeHandles = modifyAclEntriesGuts(source, 
												       addThese, 
												       null, 
												       true, 
												       true, 
												       caller, 
												       ownerAclPS,
												       s,
                                                                                                       documentMailLinks());
				for (int i = 0; i < changeCascadeHandles.length; i++) 
					aclChangedHandles.add(changeCascadeHandles[i]);
			}
			// The whole batch plus the owner ACL statements run in one transaction, retried up to
			// 10 times on SQLException with a 500 ms pause and a rollback before each retry, so a
			// partial replace is never left committed.
			int tries = 10;
			while (true) {
				try {
					beginTransaction();
					retryableExecuteBatch(s, batchStrings);
					for (int i = 0; i < ownerAclPS.size(); i++) {
						retryableExecuteBatch((PreparedStatement)ownerAclPS.get(i));
					}
					commit();
					break;
				} catch (SQLException sqle) {
					rollback();
					// Counts down from 10; on the tenth failure the SQLException is rethrown and
					// turned into DatabaseException 1500 by the outer handler.
					if (--tries == 0) {
						logger.error("Got this exception replacing link destinations after (10) tries: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
						sqle.printStackTrace();
						throw sqle;
					} else {
						try {
							Thread.currentThread().sleep(500);
						} catch (InterruptedException ie) {
						}
					}
				} catch (DSException e) {
					// A DSException is not retried; the transaction is rolled back and the
					// exception goes out at once.
					rollback();
					logger.error("Got this exception replacing link destinations: "+e.getClass().getName()+" with this message: "+e.getMessage());
					throw e;
				}
			} // while true...
		} catch (DSException e) {
			logger.error("Got this exception replacing link destinations: "+e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
		catch (SQLException e) {
			logger.error("Got this SQL exception replacing link destinations: "+e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1500, "replaceLinkDestinations",e);
		} 
		} finally {
			closeStatement(s);
		}
		// Returns every handle whose ACL changed through inheritance, add-to-source or the owner
		// cascade; empty when the link carries no ACL effects.
		return (DSHandle[]) aclChangedHandles.toArray(new DSHandle[aclChangedHandles.size()]);
	}
    

	
	// Replaces all existing destinations of the link, without any
	// permission checks.
	//
	public void replaceLinkDestinationsNoCheck(DSHandle source, DSHandle[] destinations, 
					    String linkType, DbMembership caller)
		throws DatabaseException, DSException {
            // Unlike replaceLinkDestinations, this skips the permission, admin-group and read-only
            // checks and runs the batch once, with no retry loop.
            Statement s = getStatement();
		DbLinkDesc parentLinkDesc = (DbLinkDesc)(getLinks().get(linkType));
	    try {
                ArrayList batchStrings = new ArrayList();
                // remove the existing links first
                //
                Utils.makeRemoveLinkBatches(source, linkType, null, batchStrings);

                Utils.makeAddLinkBatches(source, linkType, destinations, batchStrings);
                // add the new link we've replaced it with
                if (parentLinkDesc.setsModified()) {
                        Utils.addModifiedBatch(source, caller.getPrincipalHandle(), providerName, batchStrings);
			DSHandle[] handleArray = new DSHandle[]{ source };

			// The source is checked for records only when its modified stamp is touched.
			if (Utils.careAboutRecords(handleArray,getClasses())) {
				assureNoRecords(handleArray, s);
			}
                }
                retryableExecuteBatch(s, batchStrings);
	    } catch (DatabaseException e){
		logger.error("Got this exception replacing links: "+e.getClass().getName()+" with this message: "+e.getMessage());
		e.printStackTrace();
		throw e;
	    } catch (SQLException se){
		rollback();
		logger.error("Got this SQL exception replacing links: "+se.getClass().getName()+" with this message: "+se.getMessage());
		se.printStackTrace();
		throw new DatabaseException(1500, "replaceLinkDestinationsNoCheck",se);
            } finally {
            	closeStatement(s);
            }
	}
	

	
	public DbResultIterator getLinkSources(DSHandle thisObject, String[] linkTypes, 
					       boolean allAncestors, 
					       DSSelectSet selectList, 
					       DbMembership caller) 
		throws DatabaseException, DSAuthorizationException {

		// The select list defaults from the first link type only.
		selectList = Utils.fixNullSelectList(selectList,getLegalLinkSources(linkTypes[0]),getClasses());
                Statement s = getStatement();
	    try { // so we can finallize the statement...
		// The caller needs read permission (4) on the object itself before any sources are listed.
		if (Utils.hasPermission(thisObject, caller, 
					4, s, 0,-1)
		    != 1) {
			if (logger.isDebugEnabled())
			    logger.debug("Can't read this object: "+thisObject+" with this membership: ");
			DSHandle[] handles = caller.getMembership();
			for (int i = 0; i < handles.length; i++)
				if (logger.isDebugEnabled())
					logger.debug("  "+handles[i]);
			throw new DSAuthorizationException(5, 
							   "permissions or delete state");
		}
		boolean doMembership = false;
		for (int i = 0; i < linkTypes.length; i++) {
			if (linkTypes[i].equals("membership")) {
				doMembership = true;
				break;
			}
		}
		// A user's memberships also come through the all users group,
		// and, unless it's the guest, the registered users group.
		DSHandle[] handleArray = null;
		// A user's membership sources include the all users group, plus the registered users group
		// unless it is the guest.
		if (doMembership && isTypeOf(thisObject.getClassName(), "User")) {
			if (thisObject.equals(DSUser.guest_handle)) {
				handleArray = new DSHandle[]{ thisObject, 
							            DSGroup.all_users_handle };
			} else
				handleArray = new DSHandle[] { thisObject, 
							       DSGroup.all_users_handle,
							       DSGroup.registered_users_handle  };
		}
		else
			handleArray = new DSHandle[]{ thisObject };

		// A membership-only lookup only wants users and groups as sources.
		String[] targetClasses = null;
		// With membership as the only link type, sources are limited to users and groups.
		if (doMembership && linkTypes.length == 1) {
			targetClasses = new String[] { "User", "Group" };
		}
		DbResultIterator finalList = new DbResultIterator();		
		while (true) {
			DbResultIterator nextPass = getNextLinkSources(handleArray, 
							linkTypes, 
							targetClasses, 
							selectList, 
							0, 
							false, 0,
							s, caller);
			// keep climbing from the newly added sources only when all
			// ancestors are wanted.
			//
			handleArray = finalList.addUnique(nextPass,false,false);
			// addUnique returns only handles not seen before, so climbing stops on cycles as well
			// as at the top.
			if (handleArray.length == 0 || ! allAncestors) 
				break;
		}
                Utils.addPropertiesToResult(finalList, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());
		return finalList;
	    } finally {
	    	closeStatement(s);
	    }
	}
	// Finds the sources linking to the given objects with any of the given
	// link types, querying the link table chunk by chunk.
	// 
	private DbResultIterator getNextLinkSources(DSHandle[] theseObjects, String[]
						    linkTypes, 
						    String[] targetClasses, 
						    DSSelectSet selectList, 
						    int deleted, 
						    boolean includeLinkType, int numberSoFar,
						    Statement s,
						    DbMembership caller) 
		throws DatabaseException, DSAuthorizationException {
						       
		// Empty input or no legal destinations or link types give an empty result without a query.
		if (theseObjects.length == 0)
			return new DbResultIterator();
		if (deleted == 1)
		       selectList = Utils.fixNullSelectList(selectList,getAllLegalLinkDestinations(linkTypes), getClasses(),false);
		else
		       selectList = Utils.fixNullSelectList(selectList,getAllLegalLinkDestinations(linkTypes), getClasses());

		// prefilter to find the valid handles to continue on with
		//
		ArrayList validDestHandles = Utils.getValidDestinationsFor(theseObjects, linkTypes, getClasses());
		theseObjects = (DSHandle[])validDestHandles.toArray(new DSHandle[validDestHandles.size()]);
		if (validDestHandles.size() == 0)
			return new DbResultIterator();

		linkTypes = Utils.filterLegalDestinationLinks(linkTypes, validDestHandles,getClasses());
		if (linkTypes.length == 0){
			return new DbResultIterator();
		}
	    	boolean isMembershipOnly = (linkTypes != null && linkTypes.length == 1 && linkTypes[0].equals("membership"));
		DbResultIterator finalResults = new DbResultIterator();
		// The handles are queried in chunks of getLinkChunkSize so each IN-style handle list stays
		// bounded; e.g. 250 handles with chunk size 100 give three queries.
		for (int j = 0; j < theseObjects.length; j += b.getLinkChunkSize()) {
		    int startIndex = j;
		    int thisMany = b.getLinkChunkSize();
		
		    // throw in the destination class...
		    StringBuffer query = new StringBuffer();
		    query.append("SELECT /* getNextLinkSources */ "+b.sqlHint("getNextLinkSources")+ " l.destination_index, l.destination_class, l.destination_class, l.linktype, l.source_class AS handle_class, l.source_index AS handle_index");
		    if (!selectList.isEmpty()) {
			    // the generated select uses the alias 'o'...
			    query.append(",");
			    query.append(Utils.generateSelect(selectList, getClasses(), true, "o"));
			    query.append(" FROM dsobject_table o, link_table l ");
			    query.append(" WHERE o.handle_index = l.source_index ");
			    query.append(" AND o.handle_class = l.source_class ");
			    query.append(" AND ( ");
		    } else {
			    query.append(" FROM link_table l ");
			    query.append(" WHERE ( ");
		    }
		    Utils.appendHandleList(query, theseObjects, startIndex, thisMany, "l.destination_class", "l.destination_index");
		    query.append(" ) ");
		    // On Oracle the source class is not filtered in SQL; the results
		    // are filtered by class below in any case.
		    if ( targetClasses !=null && targetClasses.length > 0 &&
			 !b.getProviderName().equals("Oracle")) {
			    query.append(" AND ( ");
			    for (int i = 0; i < targetClasses.length; i++) {
				    if (i > 0)
					    query.append(" OR ");
				    query.append(" l.source_class = ");
				    query.append(ClassIDMapper.fromClassName(targetClasses[i]));
			    }
			    query.append (" )  ");
		    }
		    query.append(" AND ( ");
		    for (int i = 0; i < linkTypes.length; i++) {
			    if (i != 0)
				    query.append(" OR ");
		            query.append(" l.linkType = '");
			    query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
			    query.append("' ");
		    }
		    query.append(" ) ");

		    // A deleted value of -1 means no filter on deleted state; membership-only lookups also
		    // skip it.
		    if (!isMembershipOnly && deleted != -1) {
			    query.append(" AND l.source_isdeleted = "+Integer.toString(deleted));
		    }

		    // Content admins see every source; everyone else only gets sources where their
		    // membership has read permission (4) in the ACL table.
		    if (caller != null && !caller.isContentAdmin()) {
		        // Callers other than content admins only get sources they can read.
		        //
			query.append(" AND exists (select 'x' from acl_table a where a.handle_index = l.source_index AND  a.handle_class = l.source_class ");
			query.append(" AND ");
			query.append(Utils.appendMembership(caller,4, true, "a"));
			query.append(" ) ");
		    }
                    if (logger.isDebugEnabled()) {logger.debug("Here's the getLinkSources query: {{query}}:"+query.toString());};
		    ResultSet rs = null;
		    try {
		    	try {
				rs = retryableExecuteQuery(s,query.toString());
		    	} catch (Exception e) {
				logger.error("Got this exception doing the getLinkSources query: "+e.getClass().getName()+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1501, "Error doing the getLinkSources query", e);
			}		
			try {
				Utils.retrieveResultsWithLink(rs, 
							selectList, 
							includeLinkType, 
							false, 
							finalResults,
							getClasses(),
							providerName,
							numberSoFar+finalResults.size(),
                            threshold);
					       
			} catch (SQLException e) {
				logger.error("DbConnection.getLinkSources: caught exception "+e.getClass().getName()+" with message: "+e.getMessage()+", while retrieving from this query: "+query.toString());
				throw new DatabaseException(1502, "Error enumerating SQL result", e);
			}
		    } finally {
			try { if (rs != null) rs.close(); } catch (SQLException sqle) { }
		    }
		} // for each chunk
		// Filtering by class is repeated here because the SQL filter is skipped on Oracle.
		if (targetClasses != null && targetClasses.length > 0) {
			DbResultIterator classFilteredResults = new DbResultIterator();
			// keep only the results of the target classes
			while (finalResults.hasNext()) {
				DbResultItem resultItem = finalResults.next();
				for (int i = 0; i < targetClasses.length; i++) {
					if (resultItem.getHandle().getClassName().equals(targetClasses[i])) {
						classFilteredResults.add(resultItem);
						break;
					}
				}
			}
			return classFilteredResults;
		}
		else
			return finalResults;				
	}
	
	public DbResultIterator getLinkSourcesLinkPairs(DSHandle[] destinations, 
							String[] linkTypes, 
                                                        boolean allAncestors, 
							String[] targetClasses, 
                                                        DSSelectSet selectList, 
							DbMembership caller) 
		throws DatabaseException, DSException, DSAuthorizationException {

		selectList = Utils.fixNullSelectList(selectList,getLegalLinkSources(linkTypes[0]), getClasses());
                Statement s = getStatement();
		// Destinations the caller can neither read nor search are dropped first; if none remain,
		// the statement is closed and an empty result returned.
		destinations = Utils.canReadOrSearchAll(destinations, 
							0, 
							b.getLinkChunkSize(),
							caller, 
							s, 
							providerName,
							12,
							false);
        if (destinations.length == 0) {
        	closeStatement(s);
            return new DbResultIterator();
        }
	    try { // so we can finallize it..
		DbResultIterator results = getLinkSourcesLinkPairsInner(destinations, 
									linkTypes, 
									allAncestors, 
									targetClasses, 
									selectList,
									0, s, caller);
		Utils.addPropertiesToResult(results, 
					    selectList, 
					    s,
					    caller.getPrincipalHandle(),
					    getClasses(),
					    b.getBulkLoadChunkSize());
		return results;
	    } finally {
	    	closeStatement(s);
	    }
	}

	// Collects the link sources pass by pass, climbing further only when
	// all ancestors are wanted.
	//
	private DbResultIterator getLinkSourcesLinkPairsInner(DSHandle[] destinations, 
							      String[] linkTypes, 
							      boolean allAncestors, 
                                                              String[] targetClasses, 
							      DSSelectSet selectList, 
							      int deleted, 
							      Statement s,
							      DbMembership caller)
		throws DatabaseException, DSException, DSAuthorizationException {

		DbResultIterator finalList = new DbResultIterator();
		while (true) {
			DbResultIterator nextPass = getNextLinkSources(destinations, 
							linkTypes, 
							targetClasses, 
							selectList,
							deleted, 
							true, finalList.size(), s, caller);
			// Results are numbered from finalList.size() so the threshold counts across all
			// passes.
			destinations = finalList.addUnique(nextPass, true,true);
			if (destinations.length == 0 || ! allAncestors)
				break;
		}
		return finalList;			
	}
	
	public DbResultIterator getAncestorLinkSources(DSHandle thisObject, String linkType, 
						       DSSelectSet selectList, DbMembership caller)
		throws DatabaseException, DSAuthorizationException {
	    
            selectList = Utils.fixNullSelectList(selectList,getLegalLinkSources(linkType), getClasses());	    
	    Statement s = getStatement();
	    try {
		    if (Utils.hasPermission(thisObject, caller, 
					    4, s, 0,-1)
			!= 1) {
			    throw new DSAuthorizationException(5, 
							       "permissions or delete state");
		    }
		    DbResultIterator finalList = new DbResultIterator();
		    ArrayList tryThese = new ArrayList();
		    // Climbs the ancestor links level by level and stops at the first level that holds a
		    // link of the wanted type, or when no more ancestors exist.
		    for (tryThese.add(thisObject); 
			 finalList.size() == 0 && tryThese.size() != 0;) {
			    DbResultIterator nextPass = getNextLinkSources((DSHandle[])tryThese.toArray(new DSHandle[tryThese.size()]), 
							    ancestorLinks(), 
							    null, 
							    selectList, 
							    0, 
							    true, finalList.size(), s, caller);
			    tryThese = new ArrayList();
			    while (nextPass.hasNext()) {
				    DbResultItem item = nextPass.next();
				    tryThese.add(item.getHandle());
				    if (item.getLinkType().equals(linkType))
					    finalList.add(item);
			    }
		    }
                    Utils.addPropertiesToResult(finalList, selectList, s,caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());
		    return finalList;
	    } finally {
	    	closeStatement(s);
	    }
	}
		
	public int getLinkSourceCount(DSHandle thisObject, String linkType, 
				      boolean allAncestors, DbMembership caller)
		throws DatabaseException, DSAuthorizationException {
		if (logger.isDebugEnabled()) logger.debug("Running the query for getLinkSourceCount as a prepared statement, on handle "+thisObject+", with link type "+linkType);
		int rc = 0;
		try {
			// Counting all ancestors needs the full walk; a direct count uses a single prepared
			// statement.
			if(allAncestors) {
				rc = getLinkSources(thisObject,new String[]{linkType}, 
							     allAncestors,
							     DSSelectSet.NO_PROPERTIES,caller).size();
			} else {
				rc = executeGetLinkSourceCountPS(linkType,thisObject);
			}
		} catch (SQLException e2){
			logger.error("DbConnection.getLinkSourceCount: caught exception "+e2.getClass().getName()+" with message: "+e2.getMessage());
			throw new DatabaseException(1502, "Error enumerating SQL result in getLinkSourceCount", e2);
		}
		return rc;
	}


}
