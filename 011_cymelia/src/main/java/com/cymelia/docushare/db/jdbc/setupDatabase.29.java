package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

public class setupDatabase  {
  

	/**
	 * Creates the XML tables (nxscope, nxxml) for Oracle and SQL Server sites.
	 */
	private static void upgradeTo7060(
			DatabaseJDBC db,
			int databaseType,
			int oldVersion,
			PrintStream output) throws DatabaseException
	{
		// Modify input and output parameters if necessary
		if (output == null) {
			output = System.out;
		}
		// Each step is guarded by the stored version, so rerunning the upgrade over an
		// already-upgraded database only logs and returns; the same pattern applies in every
		// upgradeTo method.
		if (oldVersion >= 7060) {
			output.println("Upgrade: This database already was at the '" + 7060 + "' level");
			return;
		}

		output.println("Upgrade: About to upgrade the database to the '"
					   + 7060 + "' level on " + new Date().toString());

		Connection conn = null;
		Statement stmt = null;
		JDBCPropertyBean propertyBean = null;
		ResultSet resultSet = null;

		try {
			conn = db.getRealConnection();

			// set up writing statements to the database
			stmt = conn.createStatement();

			propertyBean = (JDBCPropertyBean)db.getConfig("123");


      // shouldDoXDBStuff drops and recreates both XML tables, losing any rows; shouldDoXDBIndex
      // only adds the SQL Server full-text catalog and index on top of that.
      boolean shouldDoXDBStuff = false;
      boolean shouldDoXDBIndex = false;
      if( propertyBean.getProviderName().equals("SQLServer") ||
          propertyBean.getProviderName().equals("MSDE")) {
        // The SQL Server probe uses its own connection and closes it in the finally block, so a
        // failed probe leaves the main connection and statement usable.
        Connection sserverC = null;
        Statement sserverS = null;
        ResultSet sserverRS = null;
        try {
          sserverC = db.getRealConnection();
          DatabaseMetaData meta = sserverC.getMetaData();
          int dbMajorVersion = meta.getDatabaseMajorVersion();
          // Any SQL Server or MSDE site gets the tables recreated, whatever its major version;
          // only the full-text index depends on the version and on the installed-feature check
          // below.
          shouldDoXDBStuff = true;
          if(dbMajorVersion < 9) {
            output.println("SQLServer version: " + dbMajorVersion + " is not supported for XDB.");
            shouldDoXDBIndex = false;
          } else {
            sserverS = sserverC.createStatement();
            sserverRS = sserverS.executeQuery("SELECT fulltextserviceproperty('IsFulltextInstalled')");
            if(sserverRS.next()) {
              // The full-text index is built only when the query returns exactly 1; any other
              // value, or no row, leaves it off.
              shouldDoXDBIndex = sserverRS.getInt(1) == 1;
              output.println("Is SQL Server's full-text subsystem installed and enabled?: " + shouldDoXDBIndex);
            }
            if(!shouldDoXDBIndex) {
              output.println("Though this is SQL Server, the 'Full-Text extensions' are " +
                             "not installed to this site, so this upgrade step will skip the " +
                             "fulltext index");
            }
          }
        } catch(SQLException sqle) {
          // A failure here is logged and not rethrown, so the upgrade goes on without the
          // full-text index; shouldDoXDBStuff is already true unless getMetaData itself threw.
          output.println("Got this exception asking SQL Server about 'IsFulltextInstalled'." +
                         "  Assuming it's not, and continuing...: " + sqle.getClass().getName() +
                         " with this message: " + sqle.getMessage());
        } finally {
          try {
            if(sserverRS != null) sserverRS.close();
            if(sserverS != null) sserverS.close();
            if(sserverC != null) sserverC.close();
          } catch (SQLException sqle) {}
        }
      }
      else if( propertyBean.getProviderName().equals("Oracle") ) {
				// rowcount stays 0 when the count query fails, which marks the tables as missing
				// and skips the in-place column update below.
				int rowcount = 0;
        try {
					resultSet = stmt.executeQuery("SELECT count(*) FROM nxxml");
					if(resultSet.next()) {
						rowcount = resultSet.getInt(1);
            // With fewer than 2 rows the table holds at most the master document row, so it is
            // cheaper to recreate it than to migrate it; 2 or more rows keep the existing data.
            if(rowcount < 2) {
              shouldDoXDBStuff = true;
            }
            resultSet.close();
            resultSet = null;
					}
        } catch (Exception e) {
          // tables do not exist
          output.println("Upgrade: XDB tables do not exist...let's create them");
          shouldDoXDBStuff = true;
          if(resultSet != null) {
            resultSet.close();
            resultSet = null;
          }
        }

        // Existing XML tables are kept: add the context_nodeid column,
        // rename the indexes and fill the new column.
        if(rowcount > 1) {
          // Adding the column fails when it already exists, which happens when an earlier run
          // stopped partway; the failure is logged and the data fill still runs.
          try {
					  output.println("Upgrade: adding CONTEXT_NODEID column to NXXML table...");
            stmt.executeUpdate("ALTER TABLE nxxml ADD context_nodeid NUMBER");
          } catch (SQLException e) {
            output.println("Upgrade: NXXML already contains column CONTEXT_NODEID...continue to update column data");
          }

          // The renames run in order in one try block, so the first failing rename stops the rest;
          // later indexes keep their old names and the step is not treated as failed.
          try {
					  output.println("Upgrade: Renaming NXSCOPE and NXXML table indexes...");
						// rename nxscope index
						stmt.executeUpdate("alter index nxscope_handle_idx rename to nxscope_handle");
						stmt.executeUpdate("alter index nxscope_scope_idx rename to nxscope_scope");
						// rename nxxml index
						stmt.executeUpdate("alter index nxxml_parent_idx rename to nxxml_parent");
						stmt.executeUpdate("alter index nxxml_parent_nodeid_idx rename to nxxml_parent_nodeid");
						stmt.executeUpdate("alter index nxxml_context_idx rename to nxxml_context");
						stmt.executeUpdate("alter index nxxml_class_index_idx rename to nxxml_handle");
						stmt.executeUpdate("alter index nxxml_nodename_idx rename to nxxml_nodename");
						stmt.executeUpdate("alter index nxxml_nodedata_idx rename to nxxml_nodedata");
          } catch (SQLException e) {
					  output.println("Upgrade: Fail to rename index...continue anyways..");
          }

          //Now update the columns
				  stmt.executeUpdate("UPDATE nxxml x1 SET x1.context_nodeid = (SELECT x2.nodeid FROM nxxml x2 WHERE x2.rowid = x1.context)");
					output.println("Upgrade: Done updating CONTEXT_NODEID for NXXML table.");
        }
      }


      // Recreate the XML tables if needed
      if(shouldDoXDBStuff) {
        output.println("Upgrade: Create the XML tables for Oracle and SQL Server sites");

        // Both drops may fail because the tables do not exist, which is the normal case on a first
        // run; the failure is only logged.
        try {
          stmt.executeUpdate("DROP TABLE nxscope");
        } catch(SQLException sqle) {
          output.println("Upgrade: assured that old nxscope table was not left over from previous attempt");
        }
        try {
          stmt.executeUpdate("DROP TABLE nxxml");
        } catch(SQLException sqle) {
          output.println("Upgrade: assured that old nxxml table was not left over from previous attempt");
        }
        // Only Oracle uses a sequence for node ids, so it is dropped here to let CREATE SEQUENCE
        // below succeed on a rerun.
        if( propertyBean.getProviderName().equals("Oracle") ) {
          try {
            stmt.executeUpdate("drop sequence nodeid_seq");
          } catch(SQLException sqle) {
            output.println("Upgrade: assured that old 'sequence' was not left over from previous attempt");
          }
        }

        output.println("Upgrade: Adding nxscope and nxxml");

        if( propertyBean.getProviderName().equals("SQLServer") ||
            propertyBean.getProviderName().equals("MSDE")) {
          output.println("Creating 'nxscope'");
          stmt.executeUpdate("CREATE TABLE nxscope ( " +
                             "handle_class NUMERIC(6), " +
                             "handle_index INTEGER, " +
                             "scope_class NUMERIC(6), " +
                             "scope_index INTEGER )");

          output.println("Creating 'nxscope_handle'");
          stmt.executeUpdate("CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)");

          output.println("Creating 'nxscope_scope'");
          stmt.executeUpdate("CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)");

          output.println("Creating 'nxxml'");
          // On SQL Server nodeid is an identity column, so the master document row inserted below
          // gets nodeid 1 without naming it.
          stmt.executeUpdate("CREATE TABLE nxxml ( " +
                             "nodeid BIGINT identity(1,1) " +
                             "CONSTRAINT nxxml_pk primary key nonclustered, " +
                             "handle_class NUMERIC(6), " +
                             "handle_index INTEGER, " +
                             "nodetype CHAR(1), " +
                             "    nodename NVARCHAR(500), " +
                             "nodedata NTEXT, " +
                             "parent_nodeid BIGINT, " +
                             "context_nodeid BIGINT )");

          output.println("Creating 'nxxml_context_nodeid'");
          stmt.executeUpdate("CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)");

          output.println("Creating 'nxxml_parent_nodeid'");
          stmt.executeUpdate("CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)");

          output.println("Creating 'nxxml_handle'");
          stmt.executeUpdate("CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)");

          output.println("Inserting master document row");
          // The master row belongs to handle class 1, index 1, and has node type 3 with data
          // 'xml'; the Oracle branch inserts the same row with nodeid 1 given explicitly.
          stmt.executeUpdate("INSERT INTO nxxml(handle_class, handle_index, nodetype, nodedata) "
                             + "values(1,1, 3, 'xml')");
          if(shouldDoXDBIndex) {
            output.println("Doing: CREATE FULLTEXT CATALOG NXDBCatalog AS DEFAULT");
            // The catalog must exist before the full-text index, and the index needs nxxml_pk as
            // its key, so this order follows the table creation.
            stmt.executeUpdate("CREATE FULLTEXT CATALOG NXDBCatalog AS DEFAULT");

            output.println("Doing: CREATE FULLTEXT INDEX ON nxxml(nodename, nodedata) "
                             + "KEY INDEX nxxml_pk WITH CHANGE_TRACKING AUTO");
            stmt.executeUpdate(" CREATE FULLTEXT INDEX ON nxxml(nodename, nodedata) "
                               + "KEY INDEX nxxml_pk WITH CHANGE_TRACKING AUTO");
          }
          output.println("SQL Server basic steps complete.");

        } else if( propertyBean.getProviderName().equals("Oracle") )  {
          output.println("Creating 'nxscope'");

          // create table nxscope
          if ((propertyBean.getDataTablespace() != null) && (propertyBean.getDataTablespace().length() > 0)) {
						stmt.executeUpdate("CREATE TABLE nxscope ( " +
															 "handle_class integer, " +
															 "handle_index integer, " +
															 "scope_class integer, " +
															 "scope_index integer ) " +
															 "TABLESPACE " + propertyBean.getDataTablespace());
          } else {
						stmt.executeUpdate("CREATE TABLE nxscope ( " +
															 "handle_class integer, " +
															 "handle_index integer, " +
															 "scope_class integer, " +
															 "scope_index integer )");
          }

          output.println("Creating 'nxscope_handle");
          stmt.executeUpdate("CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)");

          output.println("Creating 'nxscope_scope");
          stmt.executeUpdate("CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)");

          // create table nxxml
          output.println("Creating 'nxxml");
          stmt.executeUpdate("CREATE TABLE nxxml ( " +
                             "nodeid number, " +
                             "handle_class integer, " +
                             "handle_index integer, " +
                             "  nodetype char(1), "+
                             "  nodename varchar2(500), " +
                             "nodedata clob, " +
                             "parent rowid, " +
                             "parent_nodeid number, " +
                             "context rowid, " +
                             "context_nodeid number, " +
                             "Constraint nxxml_pk primary key(nodeid) )");

          output.println("Creating 'nxxml_context_nodeid");
          stmt.executeUpdate("CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)");

          output.println("Creating 'nxxml_parent_nodeid");
          stmt.executeUpdate("CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)");

          output.println("Creating 'nxxml_handle");
          stmt.executeUpdate("CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)");

          output.println("Creating 'nxxml_parent");
          stmt.executeUpdate("CREATE INDEX nxxml_parent on nxxml(parent)");

          output.println("Creating 'nxxml_context");
          stmt.executeUpdate("CREATE INDEX nxxml_context on nxxml(context)");

          output.println("Creating 'nxxml_nodename");
          // These two indexes use the Oracle Text context index type, which gives the same text
          // search the SQL Server full-text index provides.
          stmt.executeUpdate("CREATE INDEX nxxml_nodename on nxxml(nodename) indextype is ctxsys.context");

          output.println("Creating 'nxxml_nodedata");
          stmt.executeUpdate("CREATE INDEX nxxml_nodedata on nxxml(nodedata) indextype is ctxsys.context");

          // insert the master document row
          output.println("Inserting master document row");
          stmt.executeUpdate("INSERT INTO nxxml(handle_class, handle_index, nodeid, nodetype, nodedata) "
                             + "VALUES(1, 1, 1, 3, 'xml')");

          // create sequence
          output.println("Creating sequence");
          // The sequence starts at 1 even though the master row above already holds nodeid 1.
          stmt.executeUpdate("CREATE SEQUENCE nodeid_seq MINVALUE 1 START WITH 1 INCREMENT "
                             + "BY 1 CACHE 20");

          output.println("Oracle basic steps complete.");
        }

      }

			// change 'db version' to new database version
			output.println("Upgrade: Upgrading the database version...");
			// The version row is only written once every step before it has succeeded, so a failed
			// run stays at the old level and can be rerun. This step runs without a transaction,
			// so DDL done before a failure stays in place.
			stmt.executeUpdate("UPDATE NextID_table SET next_handle = 7060 WHERE class_name = 'db version'");

			output.println("Upgrade: Completed step 7060");

		} catch (SQLException sqlException) {
			output.println("Upgrade: Failed step 7060 because of this exception: " +
										 sqlException.getClass().getName() + " with this message: " +
										 sqlException.getMessage());
			sqlException.printStackTrace();
			throw new DatabaseException(1510,
										"Upgrade: Failed step 7060", sqlException);

		} catch (Exception e) {
			output.println("Upgrade: Failed step 7060 because of this exception: " +
										 e.getClass().getName() + " with this message: " +
										 e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1510,
										"Upgrade: Failed step 7060", e);

		} finally {
			// clean up the statement and connection
			try {
				// resultSet is normally closed and nulled right after use; this only covers a
				// failure in the middle of a query.
				if (resultSet != null)
					resultSet.close();

				if (stmt != null)
					stmt.close();

				if (conn != null)
					conn.close();

			} catch (SQLException sqle) {
				// just eat it
			}
		}
	}

	/**
	 * Convert uses of associatedGroup to membershipGroup.
	 */
	private static void upgradeTo7061(
			DatabaseJDBC db,
			int databaseType,
			int oldVersion,
			PrintStream output) throws DatabaseException
	{
		// Modify input and output parameters if necessary
		if (output == null) {
			output = System.out;
		}
		if (oldVersion >= 7061) {
			output.println("Upgrade: This database already was at the '" + 7061 + "' level");
			return;
		}

		output.println("Upgrade: About to upgrade the database to the '"
					   + 7061 + "' level on " + new Date().toString());
		output.println("Upgrade: Adding membershipGroup link and removing associatedGroup link.");

		Connection conn = null;
		Statement stmt = null;
		JDBCPropertyBean propertyBean = null;
		ResultSet resultSet = null;

		try {
			conn = db.getRealConnection();

			// set up writing statements to the database
			stmt = conn.createStatement();

			propertyBean = (JDBCPropertyBean)db.getConfig("123");

			// The 7061 changes run in one transaction, together with the version update, so a
			// failure rolls back both.
			conn.setAutoCommit(false);

			// convert existing uses of associatedGroup to use membershipGroup as the link type:
			// the link id of associatedGroup is looked up and reused for membershipGroup

			int assGroupID = 999;
			resultSet = stmt.executeQuery("SELECT link_id FROM Linkdesc_table WHERE name = 'associatedGroup'");
			while(resultSet.next()) {
				assGroupID = resultSet.getInt("link_id");
			}
			resultSet.close();
			resultSet = null;
			
			int uses = 0;
			resultSet = stmt.executeQuery("SELECT count(*) AS uses FROM Link_table where linkType = "+assGroupID);
			while(resultSet.next()) {
				uses = resultSet.getInt("uses");
			}
			resultSet.close();
			resultSet = null;
			
			// Nothing in Link_table is rewritten: membershipGroup reuses the associatedGroup link
			// id, so existing links keep their linkType and take the new name. The count only
			// decides whether to log that.
			if (uses > 0) {
				output.println("Upgrade: Converted uses of the associatedGroup link to membershipGroup.");
			}
			

			// The old descriptor must be deleted before the insert below, which reuses the same
			// link_id.
			stmt.executeUpdate("DELETE FROM Linkdesc_table WHERE name = 'associatedGroup'");
			stmt.executeUpdate("DELETE FROM StringTable WHERE stringKey = 'associatedGroup'");
			
			// The values after the name and link id set the link descriptor's columns in table
			// order; any change to Linkdesc_table's columns breaks this positional insert.
			stmt.executeUpdate("INSERT INTO Linkdesc_table VALUES( 'membershipGroup', "+
							   "  "+assGroupID+", 1, 0, 1, 1, 0, '', 0, 0, 14, 0, 1, 1, 2, 4, 0 )");
			
			// SQL Server gets unicode (N'...') literals
			
				if( propertyBean.getProviderName().equals("SQLServer") ||
						propertyBean.getProviderName().equals("MSDE"))
				{
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'membershipGroup', N'membershipGroup' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'membershipGroup', N'Membership Group' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'membershipGroup', N'Membership Group For' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'membershipGroup', N'The object which holds a membership group' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'membershipGroup', N'The group which is membership group for a particular object' )");
				}
				else
				{
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link type name', '', 'membershipGroup', 'membershipGroup' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link source name', '', 'membershipGroup', 'Membership Group' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link destination name', '', 'membershipGroup', 'Membership Group For' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link source help', '', 'membershipGroup', 'The object which holds a membership group' )");
					stmt.executeUpdate("INSERT INTO StringTable VALUES ( 'en', 'link destination help', '', 'membershipGroup', 'The group which is membership group for a particular object' )");
				}

			// change 'db version' to new database version
			stmt.executeUpdate("UPDATE NextID_table SET next_handle = 7061 WHERE class_name = 'db version'");
			conn.commit();
			conn.setAutoCommit(true);
			
			output.println("Upgrade: Completed step 7061");

		} catch (SQLException sqlException) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException rollback) {
				// Exception will be rethrown ...
			}
			output.println("Upgrade: Failed step 7061 because of this exception: " +
										 sqlException.getClass().getName() + " with this message: " +
										 sqlException.getMessage());
			sqlException.printStackTrace();
			throw new DatabaseException(1510,
										"Upgrade: Failed step 7061", sqlException);

		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException rollback) {
				// Exception will be rethrown ...
			}
			output.println("Upgrade: Failed step 7061 because of this exception: " +
										 e.getClass().getName() + " with this message: " +
										 e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1510,
										"Upgrade: Failed step 7061", e);

		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException sqle) {}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {}
			}
		}
	}
	
	/**
	 * Adds the favorite link to the source link types of the Workspace class
	 * and makes the originalRendition link read-write.
	 */
	private static void upgradeTo7062(
		DatabaseJDBC db,
		int databaseType,
		int oldVersion,
		PrintStream output) throws DatabaseException
	{
		// Modify input and output parameters if necessary
		if (output == null) {
			output = System.out;
		}
		if (oldVersion >= 7062) {
			output.println("Upgrade: This database already was at the '" + 7062 + "' level");
			return;
		}

		output.println("Upgrade: About to upgrade the database to the '"
					   + 7062 + "' level on " + new Date().toString());
		output.println("Upgrade: Adding favorite to Workspace source links, making originalRendition link readwrite.");

		Connection conn = null;
		Statement stmt = null;
		JDBCPropertyBean propertyBean = null;
		ResultSet resultSet = null;

		try {
			conn = db.getRealConnection();

			// set up writing statements to the database
			stmt = conn.createStatement();

			propertyBean = (JDBCPropertyBean)db.getConfig("123");

			conn.setAutoCommit(false);

			// ensure that the id mapping code is set up
			setupClassIDMapper(stmt, propertyBean.getProviderName());
			setupLinkIDMapper(stmt, propertyBean.getProviderName());
			ArrayList updateStrings = new ArrayList();
			
			//get all of the Workspace records in the system
			resultSet = stmt.executeQuery(
					"SELECT class_name, sourceLinkTypes " +
					"FROM Class_Def_Table " +
					"WHERE originalName = 'Workspace'");
			// Every Workspace class definition gets the favorite link id appended to its
			// comma-separated list; a null list becomes the text "null" followed by the id, and a
			// rerun would append it a second time.
			while(resultSet.next()) {
				String className = resultSet.getString("class_name");
				String sourceLinkTypes = resultSet.getString("sourceLinkTypes");
				sourceLinkTypes += 
					"," + LinkIDMapper.fromLinkName("favorite");
				// quotes in the values are doubled for the SQL literals
				updateStrings.add(
					"UPDATE Class_Def_Table " +
					"SET sourceLinkTypes = '" + sourceLinkTypes.replace("'", "''") + "' " +
					"WHERE class_name = '" + String.valueOf(className).replace("'", "''") + "'");
			}
			resultSet.close();
			resultSet = null;

			updateStrings.add("UPDATE Linkdesc_table SET readOnly = 0 WHERE name = 'originalRendition'");
			
			//	perform updates all in a batch
			for (int i = 0; i < updateStrings.size(); i++) {
				String nextUpdate = (String)updateStrings.get(i);
				output.println("Upgrade: adding this batch: " + nextUpdate);
				stmt.addBatch(nextUpdate);
			}
			// The batch runs inside the transaction, so a failed update is rolled back together
			// with the version change.
			stmt.executeBatch();
			
			//TODO: should we check the num updated from each statement and log 0 updates as a warning??
				output.println("Upgrade: Successfully executed the batch.");
			// change 'db version' to new database version
			stmt.executeUpdate("UPDATE NextID_table SET next_handle = 7062 WHERE class_name = 'db version'");
			conn.commit();
			conn.setAutoCommit(true);
			
			output.println("Upgrade: Completed step 7062");

		} catch (SQLException sqlException) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException rollback) {
				// Exception will be rethrown ...
			}
			output.println("Upgrade: Failed step 7062 because of this exception: " +
										 sqlException.getClass().getName() + " with this message: " +
										 sqlException.getMessage());
			sqlException.printStackTrace();
			throw new DatabaseException(1510,
										"Upgrade: Failed step 7062", sqlException);

		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException rollback) {
				// Exception will be rethrown ...
			}
			output.println("Upgrade: Failed step 7062 because of this exception: " +
										 e.getClass().getName() + " with this message: " +
										 e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1510,
										"Upgrade: Failed step 7062", e);

		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException sqle) {}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqle) {}
			}
		}
	}
}
