package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implementation of <code>DbConnection</code> for the JDBC API.
 */
public class DbConnectionJDBC implements DbConnection {

    private static JDBCPropertyBean b;

    private static DSLogger logger = null;

    private static boolean connectionPingTrace = false;

    private Connection c;
	private int threshold = -1;

    /** Helps trap the culprit SQL query */
    public String currentQuery = null;

    /**
     * Ping the database connection.
     *
     * For SQLServer, MSDE and postgresql a trivial query is executed against
     * the database, if that ping is enabled. For all other providers the
     * connection is checked by switching auto-commit on.
     *
     * @return <code>true</code> if the database is connected and working
     * <code>false</code> otherwise
     */
    public boolean pingConnection() {
        // When pinging is disabled, the connection is reported as working without touching the
        // database.
        if (b.getConnectionPingDisable())
            return true;

        try {
            if ((b.getProviderName().equals("SQLServer"))
                    || (b.getProviderName().equals("MSDE"))  
                    || (b.getProviderName().equals("postgresql"))) {
                // For these three providers, the query runs only when getSQLServerPingEnable is
                // set. Otherwise true is returned without any check.
                if (!b.getSQLServerPingEnable())
                    return true;

                // SQL Server gets the heavyweight query
                if (connectionPingTrace)
                    logger.info(
                        "DbConnectionJDBC.pingConnection: checking SQLServer connection");

                long t1 = System.currentTimeMillis();
                final String theQuery = "SELECT count(*) FROM nextID_table";
                Statement s = null;
                ResultSet rs = null;
                try {
                    s = c.createStatement();
                    currentQuery = theQuery;
                    // currentQuery records the last SQL issued on this connection, so a failing
                    // statement can be identified.
                    rs = s.executeQuery(theQuery);
                    if (rs != null) {
                        // Reading every row makes sure the query actually finished on the server
                        // and did not just start.
                        while (rs.next()) {
                            rs.getInt(1);
                        }
                    }
                } catch (Exception e) {
                    logger.error(
                        "DbConnectionJDBC.pingConnection: failed, SQL Server connection apparently lost, taking " + (System.currentTimeMillis() - t1) + " ms");
                    return false;
                } finally {
                    // Close failures are ignored, so they never change the ping result.
                    try {
                        if (rs != null)
                            rs.close();
                        if (s != null)
                            s.close();
                    } catch (Exception ce) {
                    }
                }
                if (connectionPingTrace)
                    logger.info(
                        "DbConnectionJDBC.pingConnection: SQL Server connection ok, taking " + (System.currentTimeMillis() - t1) + " ms");
            } else {
                // all other DBMS providers
                if (connectionPingTrace)
                    logger.info(
                        "DbConnectionJDBC.pingConnection: checking connection");
                // Under JDBC, switching auto-commit on while a transaction is open commits that
                // transaction. A ping on a connection with pending work therefore also commits
                // that work.
                c.setAutoCommit(true);
                if (connectionPingTrace)
                    logger.info("DbConnectionJDBC.pingConnection: connection ok");
            }

        } catch (Exception e) {
            logger.error("DbConnectionJDBC.pingConnection: failed, connection apparently lost.");
            return false;
        }

        return true;
    }

    /**
     * Returns the JDBC Connection object that this DbConnection uses.
     *
     * @return The JDBC Connection.
     */
    public Connection getConnection() {
        return c;
    }

    /**
     * Starts a transaction by switching auto-commit off. This method should
     * be called once before any changes are made that will be written to the
     * database by calling <code>commit()</code>.
     * <code>rollback()</code> should like-wise be called once if the
     * transaction is to be rolled-back.
     *
     * @exception DatabaseException Thrown if the transaction cannot be
     * started
     */
    public void beginTransaction() throws DatabaseException {
    	// Makes ten attempts in all, because tries counts down from 9 to 0. The logged number is
    	// the count of attempts still left. SQLException and NullPointerException are retried
    	// after a 1 ms pause. Any other exception ends the loop at once with code 1503. Running
    	// out of attempts gives code 1500.
    	for (int tries = 10; tries-- > 0;) {
    	   try {        
        	  c.setAutoCommit(false);
    		  return;
    	   } catch (SQLException sqle) {
    		  logger.error("Got this SQL exception on try # "+tries+
    				       " in beginTransaction: "+sqle.getClass().getName()+
    				       " with this message: "+sqle.getMessage());	
    		  try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
    		  logger.error("Trying again after sleep");
    	   } catch (NullPointerException npe) {
    		  logger.error("Got this NULL POINTER EXCEPTION on try # "+tries+
				           " in beginTransaction: "+npe.getClass().getName()+
				           " with this message: "+npe.getMessage());	
   		      try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
   		      logger.error("Trying NULL POINTER EXCEPTION again after sleep");
    	   } catch (Exception e) {
    		  logger.error("DbConnection.beginTransaction: caught exception "+e.getClass().getName()+
    				       " with message: "+e.getMessage());
    		  throw new DatabaseException(1503,
    				                      "Could not begin transaction because of the following SQLException",
    				                      e);
    	   }
    	}
    	logger.error("Bailed after retries");
        throw new DatabaseException(1500, 
        		                    "Failed to start a transaction");
    }
  
   /**
    * Checks to see if the provider (Microsoft Desktop Engine) maximum database size has been
    * exceeded.
    */
   public boolean databaseLimitExceeded() throws DatabaseException {
	  // Only MSDE is checked. Every other provider returns false. An SQLException during the check
	  // becomes code 1500.
	  if (b.getProviderName().equals("MSDE")) {
		  try {
		      return isMSDEMaxed(b.getDatabase());
		  } catch (SQLException sqle) {
		      logger.error("Got this exception in databaseLimitExceeded: "+sqle.getClass().getName()+
		    		       " with this message: "+sqle.getMessage()); 
            throw new DatabaseException(1500, 
   		                                "Trouble checking database limits");
  	     }
      }
  	  return false;
   }
  
    /**
     * Get a numeric value using the Microsoft Desktop Engine (MSDE) notation.
     */
   public static double parseMSDEValue(String numberString) throws NumberFormatException {
	  // The problem with MSDE is that the query returns numbers with the unit name after 
	  // them, which means we have to separate out the number and then use Double.parseDouble
	  // on only the numeric portion.
	  String digitsOnly = numberString.substring(0, numberString.indexOf(" "));
	  String suffix = numberString.substring(numberString.indexOf(" ")+1);
	  double sizeValue = Double.parseDouble(digitsOnly);
	  if (suffix.equals("KB")) {
         sizeValue = sizeValue * 1000;
	  } else if (suffix.equals("MB")) {
		 sizeValue = sizeValue * 1000000;
	  } else if (suffix.equals("GB")) {
		 sizeValue = sizeValue * 1000000000;
	  }
	  return sizeValue;
   }

   /**
    * @param databaseName which DocuShare database name to check.
    * @return  true if this database is within 5% of the limit imposed by MSDE.
    */
   private boolean isMSDEMaxed(String databaseName) throws SQLException, DatabaseException {
	  Statement s = getStatement();
	  String aQuery = "sp_helpfile";
      currentQuery = aQuery;
      ResultSet rs = s.executeQuery(aQuery);
      try {
         while (rs.next()) {
        	String name = rs.getString("name");
            // A row matches either the data file named databaseName + "_Data" or a file named
            // after the database itself. The comparison trims the name and ignores case. The first
            // matching row decides the result.
            if ((name.trim().equalsIgnoreCase(databaseName+"_Data")) ||
        	    (name.trim().equalsIgnoreCase(databaseName))) {
        	
        	   String maxsize = rs.getString("maxsize");
	    	   String size = rs.getString("size");
	    	   // This default stays in force only when maxsize fails Double.parseDouble.
	    	   double maxSizeValue = 2000000000; // If MSDE doesn't specify a max size, assume the max, which is 2GB.
	    	   boolean maxSizeIsANumber = true;
	    	   try { maxSizeValue = Double.parseDouble(maxsize); } catch (NumberFormatException nfe) { maxSizeIsANumber = false; }
	
	    	   if (maxSizeIsANumber)
	    	      maxSizeValue = parseMSDEValue(maxsize);
	    	
	           double sizeValue = parseMSDEValue(size);
    
	           // Reports true once size passes 95% of the maximum. With the default maximum of
	           // 2000000000, the cut-off is 1900000000, so a size of "1950 MB" counts as maxed.
	           return (sizeValue > (maxSizeValue*.95));
             }
         }
         // If no row names this database, the limit is treated as not reached.
         return false; // If we can't find this database, assume no problems.
      } finally {
    	     // rs is closed before the statement it came from. closeStatement runs even when the
    	     // loop returns early.
    	     if (rs != null)
    	        rs.close();
    	     if (s != null)
    	     	closeStatement(s);
      }
   }
    
    /**
     * Commits and ends a transaction started with a
     * <code>beginTransaction()</code> call.
     *
     * @exception DatabaseException thrown if the transaction cannot be committed
     */
    public void commit() throws DatabaseException {
       // Uses the same ten-attempt retry as beginTransaction. The commit comes before the return
       // to auto-commit mode, so a retry after a failed setAutoCommit commits again.
       for (int tries = 10; tries-- > 0;) {
          try {        
             c.commit();
             c.setAutoCommit(true);
    		  return;
    	   } catch (SQLException sqle) {
    		  logger.error("Got this SQL exception on try # "+tries+
    				       " in commit: "+sqle.getClass().getName()+
    				       " with this message: "+sqle.getMessage());	
    		  try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
    		  logger.error("Trying again after sleep");
    	   } catch (NullPointerException npe) {
    		  logger.error("Got this NULL POINTER EXCEPTION on try # "+tries+
			               " in commit: "+npe.getClass().getName()+
			               " with this message: "+npe.getMessage());	
   		      try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
   		      logger.error("Trying NULL POINTER EXCEPTION again after sleep");
    	  } catch (Exception e) {
     		 logger.error("DbConnection.commit: caught exception "+e.getClass().getName()+
     				      " with message: "+e.getMessage());
    		 throw new DatabaseException(1503,
    		                             "Could not commit transaction because of the following SQLException",
    		                             e);
    	  }
       }
       logger.error("Bailed after retries");
       throw new DatabaseException(1500, 
                                   "Failed to commit a transaction");
    }

    /**
     * Rollback and end a transaction started with a
     * <code>beginTransaction()</code> call.
     *
     * @exception DatabaseException thrown if the transaction cannot be rolled back
     */
    public void rollback() throws DatabaseException {
       // Uses the same ten-attempt retry as beginTransaction. The rollback comes before the return
       // to auto-commit mode.
       for (int tries = 10; tries-- > 0;) {
          try {        
             c.rollback();
             c.setAutoCommit(true);
    		  return;
    	   } catch (SQLException sqle) {
    		  logger.error("Got this SQL exception on try # "+tries+
    				       " in rollback: "+sqle.getClass().getName()+
    				       " with this message: "+sqle.getMessage());	
    		  try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
    		  logger.error("Trying again after sleep");
    	   } catch (NullPointerException npe) {
    		  logger.error("Got this NULL POINTER EXCEPTION on try # "+tries+
			               " in rollback: "+npe.getClass().getName()+
			               " with this message: "+npe.getMessage());	
   		      try { Thread.currentThread().sleep(1); } catch (InterruptedException ie) {}
   		      logger.error("Trying NULL POINTER EXCEPTION again after sleep");
    	  } catch (Exception e) {
     		 logger.error("DbConnection.rollback: caught exception "+e.getClass().getName()+
     				      " with message: "+e.getMessage());
    		 throw new DatabaseException(1503,
    		                             "Could not roll back transaction because of the following SQLException",
    		                             e);
    	  }
       }
       logger.error("Bailed after retries");
       throw new DatabaseException(1500, 
                                   "Failed to rollback a transaction");
    }

    /**
     * Prepares this instance to be placed back in the Connection Pool at the
     * end of a database method call.
     *
     * @exception DatabaseException database error.
     */
    public void resetForRelease() throws DatabaseException {

        // Sets the threshold back to -1 before checkStatements runs. Any limit set through
        // setThreshold lasts only until the connection goes back to the pool.
        threshold = -1;
        checkStatements();

        // Used prepared statements are closed here only for the Oracle provider.
        if (b.getProviderName().equals("Oracle")) {
            // only close the used ones
            closeUsedPreparedStatements();
        }

    }

    /**
     * Sets the threshold for open Statements on this connection;
     * <code>resetForRelease()</code> sets it back to -1.
     *
     * @param threshold Set the release threshold.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }


    /**
     * Lock that serializes handle allocation and reservation.
     */
    private static Boolean uniqueID = new Boolean(true);
 
    static public final String classNameString = "class name";

    static public final String classNamePluralString = "class name plural";

    static public final String linkTypeName = "link type name";

    static public final String linkSourceName = "link source name";

    static public final String linkDestinationName = "link destination name";

    static public final String linkSourceHelp = "link source help";

    static public final String linkDestinationHelp = "link destination help";

    static public final String propertyName = "property name";

    static public final String propertyHelp = "property help";

    /**
     * Reserve the handle index in the database.
     * @param handle the handle to reserve
     * @exception DatabaseException Thrown on any database error.  Also thrown if the index to be
     * reserved is already taken.
     */
    public void reserveHandle(DSHandle handle) throws DatabaseException {
    	// uniqueID is static, so this lock serializes handle reservation and allocation across
    	// every DbConnectionJDBC instance in the JVM. It does not cover other processes that share
    	// the database.
    	synchronized (uniqueID) {
           Statement s = null;
           ResultSet rs = null;
           try {
        	  beginTransaction();
              s = getStatement();
              long nextIndex = handle.getIndex();
              String className = handle.getClassName();
              // Indices above Integer.MAX_VALUE are refused with code 1514. allocateHandle reads
              // next_handle back as an int.
              if (nextIndex > Integer.MAX_VALUE) {
                  throw new DatabaseException(1514,
                		  new StringBuffer("Handle index is too big: ").append(handle).toString());
              }
          
              StringBuffer query = new StringBuffer("SELECT /* reserveHandle */ ");
              query.append(b.sqlHint("reserveHandle"));
              query.append(" COUNT(handle_index) as gotOne FROM DSObject_table WHERE handle_index = ");
              query.append(nextIndex).append(" AND handle_class = ");
              query.append(ClassIDMapper.fromClassName(className));
              
              if (logger.isDebugEnabled()) {
            	 logger.debug(" reserveHandle existence query: "+query.toString());
              }
          
              rs = retryableExecuteQuery(s, query.toString()); // Check for availability of the handle, exception if the index is in use.
              int gotOne = 0;
              if (rs.next()) {
            	 gotOne = rs.getInt("gotOne");
              }
              // A non-zero count means an object with this index and class already exists. That
              // throws code 4, which the catch below rewraps as 1514 after rolling back.
              if (gotOne != 0) {
            	 throw new DatabaseException(4, "Attempt to reserve handle that is already taken: "+handle);
              }
        	  
              StringBuffer update = new StringBuffer("UPDATE NextID_table SET next_handle = ");
              update.append(nextIndex);
              update.append(" WHERE class_name = '").append(className).append("'");
              // The "next_handle <" condition means this update only ever raises next_handle and
              // never lowers it. Reserving index 50 when next_handle is 80 changes nothing. When
              // next_handle is 20, it becomes 50, so later allocations go past the reserved index.
              // Zero rows updated is not an error here.
              update.append("AND next_handle < ").append(nextIndex);
              if (logger.isDebugEnabled()) {
            	logger.debug(" reserveHandle update SQL: "+update.toString());
              }
              retryableUpdate(s, update.toString());

              commit();
           } catch (Exception e) {
              rollback();
              logger.error("Got this exception reserving the handle index: "+e.getClass().getName()+
            		       " with this message: "+e.getMessage());
              e.printStackTrace();
              throw new DatabaseException(1514, e);
           } finally {
        	  // A close failure on the result set is ignored, so closeStatement still runs.
        	  try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
              closeStatement(s);
           }
        }
     }

    /**
     * Allocate the next sequential index number based on the table name.
     * @return  the allocated DSHandle
     * @param className The handle class
     * @exception DatabaseException Thrown on any database error
     */
    public DSHandle allocateHandle(String className)
        throws DatabaseException {
        int handle_index = -1;
        synchronized(uniqueID) {
        	ResultSet rs = null;
        	try {
                beginTransaction();
                // Exactly one NextID_table row must change for this class. Zero rows, for example
                // an unknown class name, throws 1513.
                if (executeUpdateNextID(className) != 1) {
              	   throw new DatabaseException(
                      1513,
                      "Unable to get next index.");
                }
        		// The read follows the increment inside the same transaction and under the same
        		// lock. The value returned is therefore the one this call just claimed.
        		rs = executeGetNextID(className);
        		// The boolean result is not checked. If no row comes back, getInt throws, and the
        		// catch turns that into a rollback and code 1513.
        		rs.next();
        		handle_index = rs.getInt("next_handle");
                commit();

        	} catch (Exception e) {
        		rollback();
        		logger.error("Got this exception getting the handle index: "+e.getClass().getName()+
        				     " with this message: "+e.getMessage());  
                e.printStackTrace();
        		throw new DatabaseException(1513, e);
        	}  finally {
        	   try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
        	}
        }
        return new DSHandle(className, handle_index);
    }
    
    /*
     * Use the underlying SQL database to find the highest_version_used, increment it while adding
     * count and then return the old value of highest_version_used + 1.  This runs without
     * beginTransaction and commit.
     */
    public int allocateNextVersionNumbers(DSHandle handle, int count, DbMembership caller)
      throws DatabaseException, DSAuthorizationException {
      Statement s = null;
      ResultSet rs = null;
      int nextVersion = 0;
      try {
         s = getStatement();
         // The column name comes from Utils.columnName for the handle's class. The same name is
         // used in the SELECT, the getInt and the UPDATE.
         String highestVersionColumnName = Utils.columnName("highest_version_used", handle.getClassName(), getClasses());
         StringBuffer queryString = new StringBuffer("SELECT /* allocateNextVersionNumbers */ ");
         queryString.append(b.sqlHint("allocateNextVersionNumbers"));
         queryString.append(" ");
         queryString.append(highestVersionColumnName);
         queryString.append(" FROM DSObject_table WHERE handle_index = ");
         queryString.append(handle.getIndex());
         queryString.append(" AND handle_class = ");
         queryString.append(ClassIDMapper.fromClassName(handle.getClassName()));
         
         rs = retryableExecuteQuery(s, queryString.toString());
         rs.next();
         nextVersion = rs.getInt(highestVersionColumnName)+1; // return this as the first integer in the block
         StringBuffer buf = new StringBuffer("UPDATE DSObject_table SET ");
         buf.append(highestVersionColumnName);
         buf.append(" = ");
         buf.append(highestVersionColumnName);
         buf.append(" + ");
         buf.append(count);
         buf.append(" WHERE handle_index = ");
         buf.append(handle.getIndex());
         buf.append(" AND handle_class = ");
         buf.append(ClassIDMapper.fromClassName(handle.getClassName()));         
         // The update must touch exactly one row. Otherwise code 5 is thrown and then rewrapped
         // with that same code by the DSException catch.
         if (retryableUpdate(s, buf.toString()) != 1) {
             throw new DatabaseException(5,
                 "Unable to update highest_version_used.");
         }
      } catch (DSException dse1) {
          rollback();
          logger.error("Got this exception getting the handle index: "+dse1.getClass().getName()+
    				   " with this message: "+dse1.getMessage());  
          dse1.printStackTrace(); 
    	  throw new DatabaseException(dse1.errorCode, dse1);
      } catch (Exception e) {
          rollback();
          logger.error("Got this exception getting the handle index: "+e.getClass().getName()+
				       " with this message: "+e.getMessage());  
          e.printStackTrace();
		  throw new DatabaseException(1500, e);
      } finally {
       	 try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
    	 closeStatement(s);
      }
      return nextVersion;
    }

    /* Doesn't do transactions */
    /* Throws DatabaseException with error code 4 if the Version with the given version number exists */
    public boolean reserveVersionNumber(DSHandle handle, int versionNumber, DbMembership caller)
    throws DatabaseException, DSAuthorizationException {
       Statement s = null;
       ResultSet rs = null;
       int highestVersionUsed = 0;
       try {
    	  s = getStatement();
          long index = handle.getIndex();
          int classID = ClassIDMapper.fromClassName(handle.getClassName());
          String highestVersionColumnName = Utils.columnName("highest_version_used", handle.getClassName(), getClasses());
          String versionNumberColumnName = Utils.columnName("version_number", "Version", getClasses());
          StringBuffer queryString = new StringBuffer("SELECT /* reserveVersionNumber */ ");
          queryString.append(b.sqlHint("reserveVersionNumber"));
          queryString.append(" count(*) AS totalCount FROM DSObject_table, Link_table ");
          queryString.append(" WHERE ( Link_table.source_index = ").append(index);
          queryString.append(" AND Link_table.source_class = ").append(classID).append(" ) ");
          queryString.append(" AND linkType IN (8,9) AND ( ");
          queryString.append(" ( Link_table.source_index = DSObject_table.handle_index ) ");
          queryString.append(" AND ( Link_table.source_class = DSObject_table.handle_class ) )");
          queryString.append(" AND ").append(versionNumberColumnName).append(" = ").append(versionNumber);
          
          if (logger.isDebugEnabled())
        	  logger.debug(" Here's the query for reserveVersionNumber: "+queryString.toString());
          
          rs = retryableExecuteQuery(s, queryString.toString());
          rs.next();
          int totalCount = rs.getInt("totalCount"); 
          // The result set is closed early so the same Statement can run the update. The finally
          // block closes it a second time.
          rs.close();

          // An existing match throws code 4. The DSException catch preserves that code after
          // rolling back.
          if (totalCount > 0) {
        	 // There is already a version with the same version number, so we can't reserve the version number
             // throw DatabaseException(4) and let the client deal with it.
             throw new DatabaseException(4,
        		                         "Attempt to recreate version with a version number which has already been used for this document.");
          }
      
          StringBuffer update = new StringBuffer("UPDATE DSObject_table SET ");
          update.append(highestVersionColumnName + " = " + versionNumber);
          update.append(" WHERE DSObject_table.handle_index = " + index);
          update.append(" AND DSObject_table.handle_class = " + classID);
          // This update only raises highest_version_used and never lowers it. Reserving version 3
          // when the column is already 7 leaves it at 7.
          update.append(" AND " + highestVersionColumnName + " < " + versionNumber);
          if (logger.isDebugEnabled())
        	  logger.debug(" Here's the updatequery for reserveVersionNumber: "+update.toString());
          retryableUpdate(s, update.toString());
       
          // totalCount is always 0 here, so a normal return is always true.
          return (totalCount == 0);
       }  catch (DSException dse1) {
    	   rollback();
           logger.error("Got this exception in reserveVersionNumber: "+dse1.getClass().getName()+
           				       " with this message: "+dse1.getMessage());  
           dse1.printStackTrace();
    	   throw new DatabaseException(dse1.errorCode, dse1);
       } catch (Exception e) {
    	   rollback();
           logger.error("Got this exception in reserveVersionNumber: "+e.getClass().getName()+
                		" with this message: "+e.getMessage());
           e.printStackTrace();
    	   throw new DatabaseException(1500, e);
       } finally {
    	  try { if (rs != null) rs.close(); } catch (SQLException sqe) {}
	      closeStatement(s);
       }
    }


}
