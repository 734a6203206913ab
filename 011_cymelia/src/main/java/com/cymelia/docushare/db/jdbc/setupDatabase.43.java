package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class setupDatabase {

	/**
	 Enable the Subscriber link for the ImageManager user levels.
	 **/
	private static void upgradeTo7403(DatabaseJDBC db, int databaseType, 
					  int versionNumber, 
					  PrintStream printStream)
		     throws DatabaseException {
		// A null stream means progress messages go to standard output.
		if (printStream == null) {
			printStream = System.out;
		}
		
		// Each step returns early once the stored version has reached its own number, so steps can
		// be called in sequence on any database and skip work already done.
		if (versionNumber >= 7403) {
			printStream.println("Upgrade: This database already was at the '" +
					    "7403" + "' level");
			return;
		}

		printStream.println("Upgrade: About to upgrade the database to the '" +
				    "7403" + "' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Adding the link user level enablement for " +
				    "ImageManager users for the Subscriber link.");

		Connection c = null;
		Statement s = null;		
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			// The config bean is fetched but not used in this step.
			b = (JDBCPropertyBean)db.getConfig("123");
			
			c = db.getRealConnection();
			s = c.createStatement();

			// Auto-commit is off so the link change and the version bump commit together, or both
			// are rolled back on an SQLException.
			c.setAutoCommit(false);
			try {
				// Update the link to have the right enabledUserLevels.
				s.executeUpdate("update linkDesc_table set enabledUserLevels = '4,5,6' where name = 'subscriber'");
				// Also set the version.
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7403 WHERE class_name = 'db version'");				
				c.commit();
				c.setAutoCommit(true);
				printStream.println("Upgrade: Completed step 7403");
			} catch(SQLException sqle) {
				// Rollback runs before the connection is returned to auto-commit, so a failed
				// update leaves neither row changed.
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(1510,
						 "Upgrade: Failed to update because of this exception: " +
						 sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}			
		} 
		catch (Exception d) {
			printStream.println("Upgrade: Failed step 7403 because of this exception: " +
					    d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
						    "Upgrade: Failed step 7403", d);
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException sqle) {}				
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException sqle) {}				
			}
		}
	}
	
	/**
	 No-op upgrade step, which really just increments the version number.
	 **/
	private static void upgradeTo7404(DatabaseJDBC db, int databaseType, 
					  int versionNumber, 
					  PrintStream printStream)
		     throws DatabaseException {
		if (printStream == null) {
			printStream = System.out;
		}
		
		if (versionNumber >= 7404) {
			printStream.println("Upgrade: This database already was at the '" +
					    "7404" + "' level");
			return;
		}

		printStream.println("Upgrade: About to upgrade the database to the '" +
				    "7404" + "' level on " + new java.util.Date().toString());

		Connection c = null;
		Statement s = null;		
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			// With auto-commit on, the single version update commits as soon as it runs.
			c.setAutoCommit(true);
			s.executeUpdate("UPDATE NextID_table SET next_handle = 7404 WHERE class_name = 'db version'");				
			printStream.println("Upgrade: Completed step 7404");
		} 
		catch (Exception d) {
			printStream.println("Upgrade: Failed step 7404 because of this exception: " +
					    d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
						    "Upgrade: Failed step 7404", d);
		}
		finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException sqle) {}				
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException sqle) {}				
			}
		}
	}
	
	/**
	 	Adding the link that allows Bulletins to hold Attachments.
	*/
	private static void upgradeTo7450(DatabaseJDBC db, int databaseType, 
					  int versionNumber, 
					  PrintStream printStream)
		     throws DatabaseException {
		if (printStream == null) {
			printStream = System.out;
		}
		
		if (versionNumber >= 7450) {
			printStream.println("Upgrade: This database already was at the '" +
					    "7450" + "' level");
			return;
		}

		printStream.println("Upgrade: About to upgrade the database to the '" +
				    "7450" + "' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Enabling Bulletin classes for the attach link.");

		Connection c = null;
		Statement s = null;		
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig("123");

			// These three mapping setups run before the query loop because
			// linkNameStringToIDString("attach") below depends on them.
			setupClassIDMapper(s, b.getProviderName());
		    setupDatabase.getCloneMap(s, b.getProviderName());
		    setupLinkIDMapper(s, b.getProviderName());
		    
		    // Loop through and update all the bulletin classes.
		    rs = s.executeQuery("SELECT class_name, originalName, sourceLinkTypes, destinationLinkTypes, containerLinkTypes FROM Class_Def_Table WHERE originalName = 'Bulletin'");
		    // For batch updating.
		    ArrayList updateStrings = new ArrayList();
		    // Zero matching Bulletin rows is allowed; the batch then holds only the version
		    // update.
		    while (rs.next()) {
		    	String class_name = rs.getString("class_name");
		    	String sourceLinkTypes = rs.getString("sourceLinkTypes");
		    	// Add to the source link types.
		    	sourceLinkTypes = sourceLinkTypes + "," + 
		    					  linkNameStringToIDString("attach");
		    	// Save this update for later.
		    	updateStrings.add("UPDATE Class_Def_Table SET sourceLinkTypes = '" +
		    					  sourceLinkTypes + "' WHERE class_name = '" +
		    					  class_name + "'");
		    }
		    // The result set is closed and nulled before addBatch, so the same Statement can be
		    // reused for the batch and the finally block does not close it twice.
		    rs.close();
		    rs = null;
		    // Also set the version.
		    updateStrings.add("UPDATE NextID_table SET next_handle = 7450 WHERE class_name = 'db version'");
		    for (int i = 0; i < updateStrings.size(); i++) {
		    	String nextUpdate = (String)updateStrings.get(i);
				printStream.println("Upgrade: adding this batch: " + nextUpdate);
				s.addBatch(nextUpdate);		    	
		    }
			try {
				c.setAutoCommit(false);
				// Auto-commit is switched off only here, after the statements are queued, so the
				// batch runs as one transaction.
				s.executeBatch();
				c.commit();
				c.setAutoCommit(true);
			} catch(SQLException sqle) {
				// After a rollback auto-commit is turned back on before the connection is closed
				// in the finally block.
				c.rollback();
				c.setAutoCommit(true);
				throw new DatabaseException(1510,
						 "Upgrade: Failed to update because of this exception: " +
						 sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}			
			
			printStream.println("Upgrade: Completed step 7450");
		} 
		catch (Exception d) {
			printStream.println("Upgrade: Failed step 7450 because of this exception: " +
					    d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
						    "Upgrade: Failed step 7450", d);
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException sqle) {}				
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException sqle) {}				
			}
		}
	}

	/** Adding the tables for the new listener/notification/event system.
	 */
	private static void upgradeTo7575(DatabaseJDBC db, int databaseType, 
					  int versionNumber, 
					  PrintStream printStream)
		     throws DatabaseException {
		if (printStream == null) {
			printStream = System.out;
		}
		
		if (versionNumber >= 7575) {
			printStream.println("Upgrade: This database already was at the '" +
					    "7575" + "' level");
			return;
		}

		printStream.println("Upgrade: About to upgrade the database to the '" +
				    "7575" + "' level on " + new java.util.Date().toString());
		printStream.println("Upgrade: Adding the tables for the new event system.");

		Connection c = null;
		Statement s = null;		
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			b = (JDBCPropertyBean)db.getConfig("123");
			
			c = db.getRealConnection();
			s = c.createStatement();

			c.setAutoCommit(true);
			try {
				StringBuilder createStatement1 = new StringBuilder();
				StringBuilder createStatement2 = new StringBuilder();
				if (b.getProviderName().equals("Oracle"))
				{
				    createStatement1.append(
					" CREATE TABLE eventTable ( queueName VARCHAR( 128 ), eventObj CLOB, eventOrder INTEGER, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );

				    createStatement2.append(
					" CREATE TABLE NamedListeners( queueName  VARCHAR( 128 ), eventTypes NUMERIC( 6 ) )");

				    // Oracle places both tables in the data tablespace only when a non-empty name
				    // is configured; otherwise the default tablespace is used.
				    if( b.getDataTablespace() != null  &&
					b.getDataTablespace().length() > 0 )
				    {
					createStatement1.append( " TABLESPACE " +
								 b.getDataTablespace() );
					createStatement2.append( " TABLESPACE " +
								 b.getDataTablespace() );
				    }

				} else if (b.getProviderName().equals("DB2"))
				{
				    createStatement1.append(
					" CREATE TABLE eventTable ( queueName VARCHAR( 128 ), eventObj CLOB, eventOrder BIGINT, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );

				    createStatement2.append(
					" CREATE TABLE NamedListeners( queueName  VARCHAR( 128 ), eventTypes NUMERIC( 6 ) )");

				    if( b.getDataTablespace() != null  &&
					b.getDataTablespace().length() > 0 )
				    {
					createStatement1.append( " IN " +
								 b.getDataTablespace() );
					createStatement2.append( " IN " +
								 b.getDataTablespace() );
				    }

				    // DB2 adds its IN, INDEX IN and LONG IN clauses independently, each only when
				    // its tablespace name is non-empty, and always in this order.
				    if( b.getIndexTablespace() != null  &&
					b.getIndexTablespace().length() > 0 )
				    {
					createStatement1.append(
					    " INDEX IN " + b.getIndexTablespace() );
					createStatement2.append(
					    " INDEX IN " + b.getIndexTablespace() );
				    }

				    if( b.getLargeTablespace() != null  &&
					b.getLargeTablespace().length() > 0 )
				    {
					createStatement1.append(
					    " LONG IN " + b.getLargeTablespace() );
					createStatement2.append(
					    " LONG IN " + b.getLargeTablespace() );
				    }
				} else if (b.getProviderName().equals("SQLServer") ||
							   b.getProviderName().equals("MSDE") ||
							   b.getProviderName().equals("postgresql"))
				{
				    createStatement1.append(
					"CREATE TABLE eventTable ( queueName VARCHAR( 128 ), eventObj TEXT, eventOrder bigint, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );

				    createStatement2.append(
					"CREATE TABLE NamedListeners( queueName VARCHAR( 128 ), eventTypes  NUMERIC( 6 ) )");

				} else if (b.getProviderName().equals("MySQL"))
				{
				    createStatement1.append(
					"CREATE TABLE eventTable ( queueName VARCHAR( 128 ), eventObj LONGTEXT, eventOrder bigint, batchID VARCHAR( 128 ), seqNo NUMERIC( 6 ) )" );

				    createStatement2.append(
					"CREATE TABLE NamedListeners( queueName VARCHAR( 128 ), eventTypes  NUMERIC( 6 ) )");

				} else {
					// Any provider name not listed here stops the step before any table is
					// created, and the version stays unchanged.
					throw new DatabaseException(1510,
							"Upgrade: Unrecognized provider: " + b.getProviderName());
				}

				// The two tables are created with auto-commit on, so they are not transactional;
				// cleanup on failure is done by hand below.
				String createStatement = null;
				boolean didOne = false;
				try
				{				
					createStatement = createStatement1.toString();
					printStream.println("Upgrade: creating event table: " + createStatement);
					s.executeUpdate( createStatement );
					// didOne records that eventTable exists, so a failure after this point names
					// NamedListeners and drops eventTable again.
					didOne = true;
					createStatement = createStatement2.toString();
					printStream.println("Upgrade: creating event table: " + createStatement);
				    s.executeUpdate( createStatement );
				}			
				catch( SQLException sqle)
				{
					printStream.println("Upgrade: Failed to create new table " +
						    (didOne ? "NamedListeners" : "eventTable") +
						    " using this command: " + createStatement);
					sqle.printStackTrace();
					if (didOne) {
						try {
							// Dropping eventTable lets the step be rerun from the start; if the
							// drop also fails, the table must be removed by hand before the rerun,
							// as the message says.
							s.executeUpdate("DROP TABLE eventTable");
						} catch (SQLException e2) {
							printStream.println("Upgrade: Failed to drop table eventTable" +
								        "because of this exception: " +
									e2.getClass().getName() + " with this message: " +
									e2.getMessage());
							printStream.println("Upgrade: IMPORTANT: You must remove " +
									"this table by hand before repeating " +
									"this upgrade step.");
						}
					}
					throw new DatabaseException(1510,
						    "Upgrade: Failed to create new table " +
						    (didOne ? "NamedListeners" : "eventTable") +
						    " because of this exception: " +
						    sqle.getClass().getName() + " with this message: " +
						    sqle.getMessage());
				}
				// Also set the version.
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7575 WHERE class_name = 'db version'");				
				printStream.println("Upgrade: Completed step 7575");				
			} catch(SQLException sqle) {
				throw new DatabaseException(1510,
						 "Upgrade: Failed to update because of this exception: " +
						 sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		} 
		catch (Exception d) {
			printStream.println("Upgrade: Failed step 7575 because of this exception: " +
					    d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
						    "Upgrade: Failed step 7575", d);
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException sqle) {}				
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException sqle) {}				
			}
		}
	}

	/** Replace the NamedListeners table with one using a wider eventTypes column.
	 */
	private static void upgradeTo7576(DatabaseJDBC db, int databaseType, 
					  int versionNumber, 
					  PrintStream printStream)
		     throws DatabaseException {
		if (printStream == null) {
			printStream = System.out;
		}
		
		if (versionNumber >= 7576) {
			printStream.println("Upgrade: This database already was at the '" +
					    "7576" + "' level on " + new java.util.Date().toString());
			return;
		}

		printStream.println("Upgrade: About to upgrade the database to the '" +
				    "7576" + "' level");
		printStream.println("Upgrade: Replacing the named listener table for the new event system.");

		Connection c = null;
		Statement s = null;		
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			b = (JDBCPropertyBean)db.getConfig("123");
			
			c = db.getRealConnection();
			s = c.createStatement();

			c.setAutoCommit(true);
			try {
				// NamedListeners is dropped before the provider check; with an unrecognized
				// provider the table is already gone and the version stays at 7575.
				s.executeUpdate("DROP TABLE NamedListeners");
				StringBuilder createStatement2 = new StringBuilder();
				if (b.getProviderName().equals("Oracle") ||
					    b.getProviderName().equals("DB2"))
				    {
					// The new eventTypes column is NUMERIC(10), replacing NUMERIC(6) from step
					// 7575; rows in the old table are not copied over.
					createStatement2.append(
								" CREATE TABLE NamedListeners( queueName  VARCHAR( 128 ), eventTypes NUMERIC( 10 ) )");
					// Oracle takes only a data tablespace clause; DB2 may take data, index and
					// large-object tablespaces, each only when non-empty.
					if (b.getProviderName().equals("Oracle") &&
						    b.getDataTablespace() != null  &&
						    b.getDataTablespace().length() > 0 )
					    {
						createStatement2.append( " TABLESPACE " +
									 b.getDataTablespace() );
					    }
					else if (b.getProviderName().equals("DB2"))
					    {
						if (b.getDataTablespace() != null &&
							    b.getDataTablespace().length() > 0) {
						    createStatement2.append(" IN " +
									    b.getDataTablespace() );
						}
						if (b.getIndexTablespace() != null  &&
							    b.getIndexTablespace().length() > 0 )
						    {
							createStatement2.append(
										" INDEX IN " + b.getIndexTablespace() );
						    }
						if (b.getLargeTablespace() != null  &&
							    b.getLargeTablespace().length() > 0 )
						    {
							createStatement2.append(
										" LONG IN " + b.getLargeTablespace() );
						    }
					    }
				    } else if (b.getProviderName().equals("SQLServer") ||
							   b.getProviderName().equals("MSDE") ||
							   b.getProviderName().equals("postgresql") ||
							   b.getProviderName().equals("MySQL"))
				{
				    createStatement2.append(
							    "CREATE TABLE NamedListeners( queueName VARCHAR( 128 ), eventTypes  NUMERIC( 10 ) )");
				    } else {
							throw new DatabaseException(1510,
									"Upgrade: Unrecognized provider: " + b.getProviderName());
					}

				String createStatement = null;
				try
				{				
					createStatement = createStatement2.toString();
					printStream.println("Upgrade: creating NamedListeners table: " + createStatement);
				    // If this create fails, the table is not rebuilt and the old one has already
				    // been dropped; the version is not updated.
				    s.executeUpdate( createStatement );
				}			
				catch( SQLException sqle)
				{
					printStream.println("Upgrade: Failed to create the table using this command: " + createStatement);
					sqle.printStackTrace();
					throw new DatabaseException(1510,
						    "Upgrade: Failed to create new table" +
						    " because of this exception: " +
						    sqle.getClass().getName() + " with this message: " +
						    sqle.getMessage());
				}
				// Also set the version.
				s.executeUpdate("UPDATE NextID_table SET next_handle = 7576 WHERE class_name = 'db version'");				
				printStream.println("Upgrade: Completed step 7576");				
			} catch(SQLException sqle) {
				throw new DatabaseException(1510,
						 "Upgrade: Failed to update because of this exception: " +
						 sqle.getClass().getName() + " with this message: " + sqle.getMessage());
			}
		} 
		catch (Exception d) {
			printStream.println("Upgrade: Failed step 7576 because of this exception: " +
					    d.getClass().getName() + " with this message: " + d.getMessage());
			d.printStackTrace();
			throw new DatabaseException(1510,
						    "Upgrade: Failed step 7576", d);
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException sqle) {}				
			}
			if (c != null) {
				try {
					c.close();
				} catch (SQLException sqle) {}				
			}
		}
	}
}
