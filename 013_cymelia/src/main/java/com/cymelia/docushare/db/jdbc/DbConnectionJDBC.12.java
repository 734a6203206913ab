package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * JDBC implementation of the database connection.
 */
public class DbConnectionJDBC implements DbConnection {

    // connection properties, also supplies the SQL hints
    private static JDBCPropertyBean b;
   
    private static DSLogger logger = null;
    public String currentQuery = null;

    /**
     * Retrieve the total owned-content byte counts for all users in a particular domain,
     * one row per user.
     *
     * @return JDBC result set with the columns destination_class, destination_index and ByteCount
     */
    private ResultSet doBulkOwnedContentByteCountDomain ( String domainName, Statement statement ) 
    throws
    	SQLException,
    	DatabaseException
    	{
    	StringBuffer query 	= new StringBuffer ( "SELECT " );
    	 query.append ( "Link_table.destination_class, Link_table.destination_index, sum( DSObject_table.content_size ) as ByteCount " );
    	 query.append ( "FROM  DSObject_table, Link_table " );
    	 query.append ( "WHERE DSObject_table.handle_class = Link_table.source_class " );
    	 query.append ( "AND DSObject_table.handle_index = Link_table.source_index " );
    	 // Only non-deleted objects of class 6 count toward the total, with ownership coming
    	 // through link type 11 to users of class 3. A NULL isDeleted counts as not deleted.
    	 query.append ( "AND Link_table.linkType = 11 " );
    	 query.append ( "AND DSObject_table.handle_class = 6 " );
    	 query.append ( "AND Link_table.destination_class = 3 " );
    	 query.append ( "AND ( DSObject_table.Object_isDeleted <> 1 " );
    	 query.append ( "OR DSObject_table.Object_isDeleted IS NULL ) " );
    	 query.append ( "AND Link_table.destination_index IN ( " );
    	 query.append ( "SELECT handle_index FROM DSObject_table WHERE handle_class = 3 AND " );
    	 query.append ( Utils.getColumnMapping ("User.domain"));
    	 query.append ( "= '" );
    	 // The domain name goes into a quoted SQL literal, so it must pass through
    	 // escapePropValue.
    	 query.append ( Utils.escapePropValue(domainName));
    	 query.append ( "' ) " );
    	 query.append ( "GROUP BY Link_table.destination_class, Link_table.destination_index" );

    	 if (logger.isDebugEnabled()) logger.debug ("doBulkOwnedContentByteCountDomain.  Here is the query: " + query.toString());
         // currentQuery keeps the last SQL text sent. Because it is a single shared field, it is
         // overwritten on each call.
         currentQuery = query.toString();
         return statement.executeQuery(query.toString());
        }

    /**
     * Retrieve the total owned-content file counts for all users in a particular domain,
     * one row per user.
     *
     * @return JDBC result set with the columns destination_class, destination_index and FileCount
     */
    private ResultSet doBulkOwnedContentFileCountDomain ( String domainName, Statement statement ) 
    throws
    	SQLException,
    	DatabaseException
    	{
    	 StringBuffer query = new StringBuffer ( "SELECT " );
    	 query.append("Link_table.destination_class, Link_table.destination_index," );
    	 query.append("count( CE_table.ce_key) as FileCount " );
    	 query.append ("FROM  DSObject_table, Link_table, CE_table " );
    	 query.append ( "WHERE DSObject_table.handle_class = Link_table.source_class " );
    	 query.append ( "AND DSObject_table.handle_index = Link_table.source_index " );
    	 // CE_table is joined on the source index alone, so the count is the number of CE_table
    	 // rows per owned object.
    	 query.append ( "AND CE_table.ce_key = Link_table.source_index " );
    	 query.append ( "AND Link_table.linkType = 11 " );
    	 query.append ( "AND DSObject_table.handle_class = 6 " );
    	 query.append ( "AND Link_table.destination_class = 3 " );
    	 query.append ( "AND ( DSObject_table.Object_isDeleted <> 1 " );
    	 query.append ( "OR DSObject_table.Object_isDeleted IS NULL ) " );
    	 query.append ( "AND Link_table.destination_index IN ( " );
    	 query.append ( "SELECT handle_index FROM DSObject_table WHERE handle_class = 3 " );
    	 query.append ( " AND ");
    	 query.append ( Utils.getColumnMapping ("User.domain"));
    	 query.append ( "= '" );
    	 query.append (Utils.escapePropValue(domainName));
    	 query.append ( "' ) " );
    	 query.append ( "GROUP BY Link_table.destination_class, Link_table.destination_index" );

    	 if (logger.isDebugEnabled()) logger.debug ("doBulkOwnedContentFileCountDomain.  Here is the query: " + query.toString());
         currentQuery = query.toString();
         return statement.executeQuery(query.toString());
        }

    /**
     * Moves the ACL entries and links of one user over to another user.
     * @return the changed links and the handles whose ACLs may have changed, for notification
     */
    public ChangeUserEventInfo changeUser (DSHandle fromUserHandle, DSHandle toUserHandle, DbMembership caller) 
    throws
        DatabaseException,
        DSException,
        DSAuthorizationException {
        Statement statement = null;
        ResultSet rs = null; 
        ArrayList eventInfo = new ArrayList();
        HashSet aclChangedHandles = new HashSet(); // we use this to notify about _possible_ ACL changes, we might not end up changing many
        ChangeUserEventInfo info;
        
        // The notification rows have to be read before anything changes, because afterwards the
        // from-user no longer appears in Link_table.
        try {
        	// For notification purposes we need to collect some info before we start
        	// changing ACLs and Links
        	statement 			= this.getStatement();
        	StringBuffer notifBuffer 	= new StringBuffer();
        	notifBuffer.append("SELECT /* changeUser1 */ " + b.sqlHint("changeUser1") + " DISTINCT Link_table.destination_class, Link_table.destination_index, Link_table.source_class, Link_table.source_index, Link_table.linkType " +			
        		"FROM DSObject_table, Link_table " +
				"WHERE DSObject_table.handle_index = Link_table.destination_index  " +
				"AND DSObject_table.handle_class = Link_table.destination_class  " +
				"AND  ( Link_table.destination_index = ");
			notifBuffer.append(fromUserHandle.getIndex());
			notifBuffer.append(" AND Link_table.destination_class = ");
			notifBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			notifBuffer.append(" OR " +
				"Link_table.source_index = ");
			notifBuffer.append(fromUserHandle.getIndex());
			notifBuffer.append(" AND Link_table.source_class = ");
			notifBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			notifBuffer.append(" ) AND DSObject_table.Object_isDeleted = 0");
			if (logger.isDebugEnabled()) logger.debug("Here's the notif setup query: " + notifBuffer.toString());
			rs = retryableExecuteQuery(statement, notifBuffer.toString());
			while (rs.next()) {
				int destination_class = rs.getInt("destination_class");
				int destination_index = rs.getInt("destination_index");
				DSHandle childHandle = new DSHandle(ClassIDMapper.toClassName(destination_class), destination_index);
				int source_class = rs.getInt("source_class");
				int source_index = rs.getInt("source_index");
				DSHandle parentHandle = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);
				String linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
				// A link from the user to itself is never rewritten by steps #2 and #3, so it is
				// not reported.
				if (childHandle.equals(fromUserHandle) && parentHandle.equals(fromUserHandle)) continue; // who cares about links to itself
				DSHandle theHandle = childHandle;
				// The event records the other end of the link, whichever side the from-user is on.
				if (theHandle.equals(fromUserHandle)) theHandle = parentHandle;
				if (logger.isDebugEnabled()) logger.debug("Notif, this handle: " + theHandle + " changed on this link: " + linkType);
				eventInfo.add(new ChangeUserLinkInfo(theHandle, linkType));
			}
			rs.close();
			rs = null;

			// the follow-on changes in this routine take place in a single jdbc batch
			// 
			// STEP #0: find the objects whose ACLs hold both users
			StringBuffer queryBuffer = new StringBuffer( new StringBuffer().append("SELECT /* changeUser2 */ ")
            		.append(b.sqlHint("changeUser2"))
            		.append(" ACL_table.handle_class, ACL_table.handle_index, ACL_table.searcher, ACL_table.reader, ACL_table.writer, ACL_table.manager, ACL_table.customPermissions, ACL_table2.searcher AS searcher2, ACL_table2.reader AS reader2, ACL_table2.writer AS writer2, ACL_table2.manager AS manager2, ACL_table2.customPermissions AS customPermissions2 from ACL_table, ACL_table ACL_table2 WHERE ACL_table.user_group_index = ")
	   				.toString());
			queryBuffer.append(toUserHandle.getIndex());
			queryBuffer.append(" AND ACL_table.user_group_class = ");
			queryBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			queryBuffer.append(" AND ACL_table2.user_group_index = ");
			queryBuffer.append(fromUserHandle.getIndex());
			queryBuffer.append(" AND ACL_table2.user_group_class = ");
			queryBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			queryBuffer.append(" AND ACL_table.handle_index = ACL_table2.handle_index ");
		    queryBuffer.append(" AND ACL_table.handle_class = ACL_table2.handle_class ");
			if (logger.isDebugEnabled()) logger.debug("Here's the #0 changeUser query to find dups: " + queryBuffer.toString());
			rs = retryableExecuteQuery(statement, queryBuffer.toString());

			ArrayList removeFromTheseACLs = new ArrayList();
			HashMap newPermissions = new HashMap();
			while (rs.next()) {
				int handle_class = rs.getInt("handle_class");
				int handle_index = rs.getInt("handle_index");
				DSHandle affectedHandle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
				aclChangedHandles.add(affectedHandle);
				
				int toPermissions = 0;
				// The flags are packed into a 4-bit mask: searcher 8, reader 4, writer 2, manager
				// 1. For example, searcher and reader set with the others clear gives 8 + 4 = 12.
				toPermissions = (rs.getInt("searcher") == 1) ? toPermissions + 8 : toPermissions;
				toPermissions = (rs.getInt("reader") == 1) ? toPermissions + 4: toPermissions;
				toPermissions = (rs.getInt("writer") == 1) ? toPermissions + 2: toPermissions;
				toPermissions = (rs.getInt("manager") == 1) ? toPermissions + 1: toPermissions;
				int fromPermissions = 0;
				fromPermissions = (rs.getInt("searcher2") == 1) ?fromPermissions + 8: fromPermissions;
				fromPermissions = (rs.getInt("reader2") == 1) ? fromPermissions + 4: fromPermissions;
				fromPermissions = (rs.getInt("writer2") == 1) ? fromPermissions + 2: fromPermissions;
				fromPermissions = (rs.getInt("manager2") == 1) ? fromPermissions + 1: fromPermissions;
				// Now OR toPermissions and fromPermissions and UPDATE the to-user's permissions on that handle
				if (!affectedHandle.equals(fromUserHandle)) {
					removeFromTheseACLs.add(affectedHandle);
				}
				if (toPermissions != fromPermissions) {
					// This row is written only when the two masks differ, and it gets their union.
					// For example, to-user 12 and from-user 3 become 12 | 3 = 15. When the masks
					// are equal, the to-user entry already holds that value.
					newPermissions.put(affectedHandle, new Integer(toPermissions | fromPermissions));
				}
			}
			rs.close();
			rs = null;

			// now perform a bulk delete/manipulation of the ACLs
			ArrayList batchStrings = new ArrayList(3);
			// The DELETE is added only when there are handles to list; an empty OR list would make
			// invalid SQL.
			if (removeFromTheseACLs.size() > 0)  {
                StringBuffer update = new StringBuffer("DELETE FROM ACL_table WHERE ( ");
                for (int i = 0; i < removeFromTheseACLs.size(); i++) {
                    DSHandle nextHandle = (DSHandle) removeFromTheseACLs.get(i);
                    if (i > 0) {
                        update.append(" OR  ");
                    }
                    update.append(" ( handle_class = ");
                    update.append(ClassIDMapper.fromClassName(nextHandle.getClassName()));
                    update.append(" AND handle_index = ");
                    update.append(nextHandle.getIndex());
                    update.append(" ) ");
                }
                update.append(" ) AND  user_group_class = ");
                update.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
                update.append(" AND user_group_index = ");
                update.append(fromUserHandle.getIndex());

                if (logger.isDebugEnabled()) logger.debug ( "Here's the 'removeFromTheseACLs update: " + update.toString());
                batchStrings.add (update.toString());
			}
			if (newPermissions.size() > 0) {
				Iterator iter = newPermissions.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry nextEntry = (Map.Entry) iter.next();
					DSHandle nextAffectedHandle = (DSHandle) nextEntry.getKey();
					int permission = ((Integer) nextEntry.getValue()).intValue();
					StringBuffer update = new StringBuffer // update the toUser on that handle with the above determined permissions
					(" UPDATE ACL_table SET searcher = ");
					update.append((permission & 8) == 8 ? "1, " : "0, ");
					update.append(" reader = ");
					update.append((permission & 4) == 4 ? "1, " : "0, ");
					update.append(" writer = ");
					update.append((permission & 2) == 2 ? "1, " : "0, ");
					update.append(" manager = ");
					update.append((permission & 1) == 1 ? "1 " : "0 ");
					update.append("WHERE handle_class = ");
					update.append(ClassIDMapper.fromClassName(nextAffectedHandle.getClassName()));
					update.append(" AND handle_index = ");
					update.append(nextAffectedHandle.getIndex());
					update.append(" AND  user_group_class = ");
					update.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
					update.append(" AND user_group_index = ");
					update.append(toUserHandle.getIndex());
					if (logger.isDebugEnabled()) logger.debug ( "Here's the 'newPermissions update: " + update.toString());
					batchStrings.add (update.toString());
				}
			}

			// ok, we still need to notify for EVERY handle that we changed the ACL on, find them, and
			// rubberstamp every one of them in the notification
            queryBuffer = new StringBuffer();
            queryBuffer.append("SELECT handle_id FROM ACL_table WHERE user_group_class = ");
            queryBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
            queryBuffer.append(" AND user_group_index = ");
            queryBuffer.append(fromUserHandle.getIndex());
            if (logger.isDebugEnabled()) logger.debug ( "Here's the changeUser query to get ACL event info: " + queryBuffer.toString());
            rs = retryableExecuteQuery(statement, queryBuffer.toString());
            while (rs.next()) {
                long handle_id = rs.getLong("handle_id");
                DSHandle h = HandleHelper.handleFromID(handle_id);
                aclChangedHandles.add(h);
            }
            rs.close();
            rs = null;

            // STEP#1:  the batch way of changing it
			StringBuffer updateBuffer = new StringBuffer();
			updateBuffer.append("UPDATE ACL_table ");
			updateBuffer.append(" SET user_group_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			updateBuffer.append(" , user_group_index = ");
			updateBuffer.append(toUserHandle.getIndex());
			updateBuffer.append(" WHERE ( user_group_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND user_group_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			// The from-user's own ACL entry on its own object stays with it. Only entries on other
			// objects are rewritten.
			updateBuffer.append(" ) AND NOT ");
			updateBuffer.append(" ( handle_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND handle_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			updateBuffer.append(" )");
			if (logger.isDebugEnabled()) logger.debug ( "Here's the #1 changeUser query: " + updateBuffer.toString());
            batchStrings.add (updateBuffer.toString());


            // STEP#2:
			updateBuffer = new StringBuffer();
			updateBuffer.append(" UPDATE Link_table ");
			updateBuffer.append(" SET destination_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			updateBuffer.append(",  destination_index = ");
			updateBuffer.append(toUserHandle.getIndex());
			updateBuffer.append(", destination_id = ");
			updateBuffer.append(HandleHelper.idFromHandle(toUserHandle));
			updateBuffer.append(" WHERE ( destination_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND destination_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			// This excludes a link whose source is also the from-user. Without it, a self-link
			// would be half rewritten here, and step #3 would then no longer match it.
			updateBuffer.append(") AND NOT ");
			updateBuffer.append(" ( source_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND source_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			updateBuffer.append(" )");
			if (logger.isDebugEnabled()) logger.debug ( "Here's the #2 changeUser query: " + updateBuffer.toString());
            batchStrings.add (updateBuffer.toString());


			// STEP#3:
			updateBuffer = new StringBuffer();
			updateBuffer.append(" UPDATE Link_table ");
			updateBuffer.append(" SET source_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(toUserHandle.getClassName()));
			updateBuffer.append(", source_index = ");
			updateBuffer.append(toUserHandle.getIndex());
			updateBuffer.append(", source_id = ");
			updateBuffer.append(HandleHelper.idFromHandle(toUserHandle));
			updateBuffer.append(" WHERE ( source_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND source_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			// This is the mirror of step #2's exclusion, so links from the from-user to itself
			// stay untouched.
			updateBuffer.append(" ) AND NOT ");
			updateBuffer.append(" ( destination_index = ");
			updateBuffer.append(fromUserHandle.getIndex());
			updateBuffer.append(" AND destination_class = ");
			updateBuffer.append(ClassIDMapper.fromClassName(fromUserHandle.getClassName()));
			updateBuffer.append(" )");
			if (logger.isDebugEnabled()) logger.debug ( "Here's the #3 changeUser query: " + updateBuffer.toString());
            batchStrings.add (updateBuffer.toString());


            // Any check on record-bearing handles is done before the transaction opens, so a
            // failure here never leaves partial changes behind.
            if (Utils.careAboutRecords(aclChangedHandles, getClasses())) {
                assureNoRecords(aclChangedHandles, statement);
            }

			// Every ACL and Link change runs inside one transaction; if any statement fails,
			// rollback undoes all of them, so a user is never left half moved.
			try {
				beginTransaction();
				retryableExecuteBatch(statement, batchStrings);
				commit();
                info = new ChangeUserEventInfo((ChangeUserLinkInfo[]) eventInfo.toArray (new ChangeUserLinkInfo[eventInfo.size()]), (DSHandle []) aclChangedHandles.toArray(new DSHandle [aclChangedHandles.size()]));
            } catch (Exception e) {
				rollback();
                throw e;
            }
        } catch (DSException e) {
            logger.error("Got this exception in changeUser: " + e.getClass().getName() + " with this message: "  + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(e.errorCode, "changeUser", e);
        } catch (Exception e) {
            logger.error("Got this exception in changeUser: " + e.getClass().getName() + " with this message: "  + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500, "changeUser", e);
        } finally {
        	try {
        		if (rs != null) rs.close();
        	}
        	catch (SQLException sqle) {}
            closeStatement(statement);
        }
        // The method reaches this line only after a successful commit, which is what assigns info.
        return info;
    }

    /**
     * Get an array of the ACL entries for an object
     *
     * @param forThisObject the object to get the ACL for
     * @param caller the caller, who needs reader permission on the ACL or gets an exception
     * @return DSAclEntry[] the ACL entries read from the db
     */
    public DSAclEntry[] getAclEntries (DSHandle forThisObject, DbMembership caller) 
    throws 
  		DatabaseException,
  		DSAuthorizationException {

		if (logger.isDebugEnabled()) logger.debug("\nRunning the getAclEntries query using a prepared statement");
		ResultSet rs = null;
		DSAclEntry[] entries;

		HashSet aclEntrySet = new HashSet();
		try {
			// One shared budget of 10 tries covers both retries on empty results and retries on
			// SQLException.
			int tries = 10;
			while (true) // retry loop
			{
				try {
					rs = executeGetAclEntriesPS (forThisObject);
					while (rs.next()) {
						int pclass = rs.getInt("user_group_class");
						int pindex = rs.getInt("user_group_index");
						DSHandle principal = new DSHandle(ClassIDMapper.toClassName(pclass), pindex);
						int permissions = 0;
						int searcher = rs.getInt("searcher");
						int reader = rs.getInt("reader");
						int writer = rs.getInt("writer");
						int manager = rs.getInt("manager");
						// Any non-zero flag counts as set here, while changeUser only counts a
						// value of exactly 1.
						if (searcher != 0)
							permissions = permissions | 8;
						if (reader != 0)
							permissions = permissions | 4;
						if (writer != 0)
							permissions = permissions | 2;
						if (manager != 0)
							permissions = permissions | 1;
						DSAclEntry entry = new DSAclEntry(principal, permissions);
						aclEntrySet.add(entry);
					}
					// because of the SS bug this function has a checkpoint to give it another
					// try if we got nothing we think we should have gotten
					if (aclEntrySet.size()==0) {
						logger.error("getAclEntries: There's that possible SS bug where we read zero entries for ACL on object "+ forThisObject + ".  Trying again in try #" + tries);
						if (--tries == 0) {
							throw new DatabaseException(1502,"getAclEntries got zero entries for " + forThisObject);
						}
					} else {
						break; // OK, didn't get a zero row result
					}
				} catch  (SQLException sqle) {
					// check for deadlock retryable exception first
					if (--tries==0) {
						logger.error("getAclEntries: giving up after (10) deadlock retries");
						throw sqle;
					} else {
						if (rs != null) try { rs.close(); } catch (SQLException eee) {} // close open result set
						rs = null;
						// Rows from a failed attempt are thrown away, so a partial read never
						// mixes with the next try.
						aclEntrySet = new HashSet(); // flush set and try again
						logger.debug("getAclEntries: RETRYING #" + tries );
					}
				}
			} // end retry loop
		} catch (Exception e) {
			logger.error("DbConnection.getACLEntries: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			throw new DatabaseException(1501, "Unable to get ACL", e );
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException sqle) {
			}
		}	
		if (aclEntrySet.size() == 0) {
			entries= new DSAclEntry[0];
		} else {
			entries = (DSAclEntry[]) aclEntrySet.toArray(new DSAclEntry[aclEntrySet.size()]);
		}
		// The permission check runs on the entries just read, so a caller without reader (4) on
		// this ACL sees nothing and gets an authorization exception.
		if (!Utils.assureACLPermission (entries, caller, 4 )) { // 4 is reader
			throw new DSAuthorizationException(5, "getAclEntries");
		}
		return entries;
	}

}
