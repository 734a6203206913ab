package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DbConnectionJDBC implements DbConnection {

	private static Map classes = null;

	// Name of the database provider, e.g. "Oracle", "SQLServer", "MSDE" or "postgresql".
	private static String providerName = "";

	private static JDBCPropertyBean b;

	private static DSLogger logger = null;

	private int threshold = -1;

	// -- ivars for debugging
	public String currentQuery = null;

	
	public int getInstanceCount (String className, boolean excludeDeleted,
					    boolean filterAgainstACL,
					    DbMembership caller) throws DatabaseException {
	   // Without ACL filtering the count comes from prepared statements; with filtering it is
	   // built as literal SQL below with the membership clause inlined.
	   if(!filterAgainstACL){
	  if(logger.isDebugEnabled()) logger.debug("getInstanceCount running prepared statement");
	   
	   ResultSet rs = null;
		 try{
			if(className != null) {
			   rs = executeInstanceCountClassPS(className , excludeDeleted);
			   
			}
		 else{
			   rs = executeInstanceCountAllPS(excludeDeleted);
		 }
		 // The result of next() is not checked, so a count query returning no rows raises
		 // SQLException here and is reported as error 1502.
		 rs.next();
		 int totalCount = rs.getInt("totalCount");
		if(logger.isDebugEnabled()) logger.debug("getInstanceCount got this: " + totalCount + " for class " + className);
		return totalCount;
	     }
		 
	     catch (SQLException e) {
		logger.error("DbConnection.getInstanceCount: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage());
		throw new DatabaseException(1502, "Error enumerating SQL result", e);
	     }
	finally
	{   try {
		if (rs != null) 
		rs.close();
		} catch (SQLException sqle) {}
	}
	   }
	   
	   
		  StringBuffer query = new StringBuffer(
			"SELECT /* getInstanceCount3 */ " +
			  b.sqlHint("getInstanceCount3") +
			  " COUNT( handle_id ) FROM DSObject_table WHERE " +
			  "DSObject_table.handle_class = ");
	   // This branch uses className directly, so it expects a non-null name unlike the unfiltered
	   // branch above.
	   query.append(ClassIDMapper.fromClassName(className));    
	   if(excludeDeleted){
	      query.append(" AND DSObject_table.Object_isDeleted = 0 ");     
	   }
	   
	   query.append(" AND ");
	   query.append(" EXISTS ( SELECT 1 FROM ACL_table WHERE (");
	   // Permission value 4 is passed here regardless of the caller, and the EXISTS subquery
	   // carries no handle join of its own.
	   query.append(Utils.appendMembership (caller, 4, true));
	   query.append(" ))");


		   if(logger.isDebugEnabled()) logger.debug("Here's the getInstanceCount 3 query: " + query.toString());
		
		   Statement s = getStatement();
			ResultSet rs = null;
			try
			{
				rs = retryableExecuteQuery(s, query.toString());
				if(rs.next())
				{
					return rs.getInt(1);
				}
				// Returns -1 when the count query yields no row.
				return -1; // bad!
			}
			catch (SQLException e)
			{
				logger.error("DbConnection.getInstanceCount: caught exception " + e.getClass().getName() +
					" with message: " + e.getMessage());
				throw new DatabaseException(1502, "Error enumerating SQL result", e);
			}
			finally
			{
				try
				{
					if (rs != null)
					{
						rs.close();
					}
				}
				catch (SQLException sqle)
				{
					// Swallow this here. If the original code threw an exception we want the original
					// one to percolate
				}
				// Statement is closed even when the query throws; rs is closed first because it
				// belongs to s.
				closeStatement(s);
			}
	}	
  

	/**
	 * Returns the non-deleted instances of the given class, one chunk at a time starting after
	 * the given handle index.
	 */
	 public DbInstancesIterator instances(String classname,
					      DSSelectSet selectList,
					      int permissions,
					      int size, long offset,
					      DbMembership caller)
	  throws DatabaseException {

	   return instances(classname, selectList, permissions, null, null, size, offset, caller);
	  }

	 
	 
	 
	 public DbInstancesIterator instances(String classname,
					      DSSelectSet selectList,
					      int permissions,
					      String filterPropname,
					      Object filterValue,
					      int size, long offset,
					      DbMembership caller)
	  throws DatabaseException {

	   // Falls back to instancesALL when size is negative or a non-empty filter property is given;
	   // chunked paging is only used for unfiltered requests.
	   if (!((size >= 0) && ((filterPropname == null) || (filterPropname.length() <= 0)))) {
	      return instancesALL(classname, selectList, permissions, filterPropname, filterValue, caller);
	   }
	   if(size == 0){
		   size = b.getInstancesChunkSize();//Chunk size configuration
	   }
	   selectList = Utils.fixNullSelectList(selectList, new String[] {classname}, getClasses());

	   StringBuffer query = new StringBuffer();
	   query.append(" SELECT /* instances1 */ ");
	   query.append(b.sqlHint("instances1"));

	   // SQLServer and MSDE cap the chunk with TOP; Oracle and postgresql cap it with the
	   // handle_index upper bound added further down, and any other provider gets no cap at all.
	   if (providerName.equals("SQLServer") || providerName.equals("MSDE")) {
	      query.append(" TOP ");
	      query.append(size);
	      query.append(" ");
	   }
	   query.append(Utils.generateSelect(selectList, getClasses(), true));
	   query.append(" FROM DSObject_table  ");
	   query.append(" WHERE DSObject_table.handle_class = ?");
	   query.append(" AND DSObject_table.Object_isDeleted = 0 ");
	   query.append(" AND ");
	   // Paging is keyed on handle_index, so each chunk must start strictly after the highest
	   // index already returned; the ORDER BY below keeps TOP on SQLServer taking the lowest
	   // indexes first.
	   query.append("DSObject_table.handle_index > ?");
	   if (providerName.equals("Oracle") || providerName.equals("postgresql")) {
	      query.append(" AND ");
	      query.append("DSObject_table.handle_index < ?");//This is the criteria that will limit the number of objects brought into memory.
	   }
	   // Content administrators skip the ACL subquery entirely and see every non-deleted instance
	   // of the class.
	   if(!caller.isContentAdmin()){
	   query.append(" AND EXISTS (SELECT 1 FROM ACL_table WHERE ");
	   query.append(Utils.appendMembership (caller, permissions, true));
	   query.append(" AND DSObject_table.handle_index = ACL_table.handle_index ");
	   query.append(" AND DSObject_table.handle_class = ACL_table.handle_class) ");
	   }
	   
	   if (filterPropname != null) {
	      query.append(" AND ");

	      // Uses the static classes map directly rather than getClasses(), so it relies on that
	      // map already being populated.
	      DbClass thisClass = (DbClass)classes.get(classname);
	      query.append(getPropEqualsSQL(filterPropname, filterValue, thisClass, classname, providerName, true));
	   }


	  query.append(" ORDER BY DSObject_table.handle_index ");

	   if(logger.isDebugEnabled()) logger.debug("Here's the new instances query string: {{query}}:" + query.toString());
	   if(logger.isDebugEnabled()) logger.debug("Handle_class=" + ClassIDMapper.fromClassName(classname) + " and handle_index > " + offset);
	   if(logger.isDebugEnabled()) {
	      if (providerName.equals("Oracle") || providerName.equals("postgresql")) {
		 logger.debug(" and handle_index < " + (offset + size + 1));
	      }
	   }

	   Statement s = getStatement();
	   PreparedStatement ps = getPreparedStatement(query.toString());
	   ResultSet rs = null;
	   try {
	      try {
		 ps.setInt(1, ClassIDMapper.fromClassName(classname));
	    	 //Setting values on the defined indices
		 ps.setLong(2, offset);
		 // Parameter 3 exists only when the upper-bound clause was appended above; the two
		 // provider checks must stay in step or the parameter count will not match the SQL.
		 if (providerName.equals("Oracle") || providerName.equals("postgresql")) {
		    // Upper bound is offset + size + 1, so with offset 100 and size 50 the window is
		    // handle_index 101 through 150, matching the TOP 50 limit used for SQLServer and MSDE.
		    ps.setLong(3, offset + size + 1);
		 }
		 rs = retryableExecuteQuery(ps, query.toString());

	      } catch(Exception e) {
		 logger.error("Got this exception doing the instances query: " + e.getClass().getName() +
			      " with this message: " + e.getMessage());
		 e.printStackTrace();
		 throw new DatabaseException(1501, "Error doing the instances query", e);
	      } // doing the query

	      Map resultsMap = null;

	      long highestHandleIndex = -1;
	      long classNextID = 0;

	      try {
		 // Results arrive keyed by handle, so the insertion loop below does not rely on SQL order.
		 resultsMap = Utils.retrieveResults(rs, selectList, getClasses(), providerName, 0, threshold);
		 rs.close();

	      } catch (SQLException e) {
		logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage() +
			     ", while retrieving from this query: " + query.toString());
		 throw new DatabaseException(1502, "Error enumerating SQL result", e);
	      }

	      // this is in a try/catch because it's now a call to the jdbc driver
	      try {
		 // Read after the results are consumed, using the plain statement s rather than ps.
		 classNextID = getNextClassID(classname, s);
	      } catch (SQLException e) {
		 logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			      " with message: " + e.getMessage() +
			      ", while retrieving from this query: " + query.toString());
		 throw new DatabaseException(1502, "Error getting next id in instances call", e);
	      }


	      // Construct the result iterator from the Map we got back.

	      DbInstancesIterator returnThis = new DbInstancesIterator(classname,
								       selectList, permissions,
								       highestHandleIndex,
								       filterPropname, filterValue,
								       classNextID,
								       b.getInstancesChunkSize());


	      // loop over retrieved instances and set them into returnThis
	      Iterator handleIter = resultsMap.keySet().iterator();
	      DSHandle nextHandle;
	      long nextIndex;
	      while (handleIter.hasNext()) {
		 nextHandle = (DSHandle)handleIter.next();
		 nextIndex = nextHandle.getIndex();
		 if (nextIndex > highestHandleIndex) {
		    highestHandleIndex = nextIndex;
		 }
		 returnThis.add((DbResultItem)resultsMap.get(nextHandle));
	      }
	      // highestHandle is derived from the keys actually returned, not from offset + size, so
	      // the next chunk resumes after the last object the caller could see; it stays -1 when
	      // nothing came back.
	      returnThis.highestHandle = highestHandleIndex;

	      Utils.addPropertiesToResult(returnThis, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

	      return returnThis;


	   } finally {
	      // Closes both statements here; rs was already closed after retrieval on the success
	      // path.
	      closeThisPreparedStatement(ps);
	      closeStatement(s);
	   }

	}

	/**
	 * Returns all non-deleted instances of the given class that the caller may access,
	 * optionally filtered by a single-valued property.
	 */
	 public DbInstancesIterator instancesALL(String classname,
					      DSSelectSet selectList,
					      int permissions,
					      String filterPropname,
					      Object filterValue,
					      DbMembership caller)
	  throws DatabaseException {
      
	    
	  // The filter property must exist on the class and be single-valued; checked before any SQL
	  // runs so bad input fails with 1106 or 1536.
	  if ((classname != null) && (filterPropname != null)) {
	     DbClass theClass = (DbClass)getClasses().get(classname);
	     DSPropDesc thePropDesc = theClass.getPropDesc(filterPropname);
	     if (thePropDesc == null) {
		throw new DatabaseException(1106, filterPropname);
	     }

	     // Multi-valued properties can't be used as the filter.
	     if (thePropDesc.isMultiValued()) {
		throw new DatabaseException(1536, filterPropname);
	     }
	  }

	  // Oracle, SQLServer and MSDE fetch all rows first and apply ACL checks in chunks; other
	  // providers join ACL_table in one query and rely on DISTINCT to collapse duplicate ACL rows.
	  if (b.getProviderName().equals("Oracle") || 
	      b.getProviderName().equals("SQLServer") || 
	      b.getProviderName().equals("MSDE")) {
	     return instancesALLPiecemeal(classname, selectList, permissions, filterPropname, filterValue, caller);
	  }

	  selectList = Utils.fixNullSelectList(selectList, new String[] {classname}, getClasses());

	  StringBuffer query = new StringBuffer();
	  query.append("SELECT /* instancesALL1 */ DISTINCT ");
	  query.append(b.sqlHint("instancesALL1"));
	  query.append(" ");
	   
	  query.append(Utils.generateSelect(selectList, getClasses(), true));
	  query.append("FROM DSObject_table, ACL_table ");
	  query.append("WHERE DSObject_table.handle_index = ACL_table.handle_index AND ");
	  query.append("      DSObject_table.handle_class = ACL_table.handle_class AND ");
	  query.append("      DSObject_table.handle_class = ");
	  query.append(ClassIDMapper.fromClassName(classname));
	  query.append(" AND ");

	  query.append("( ");
	  query.append(Utils.appendMembership(caller, permissions, true));
	  query.append(") AND ");

	  query.append("DSObject_table.Object_isDeleted = 0");

	  if (filterPropname != null) {
	     query.append(" AND ");

	     DbClass thisClass = (DbClass)classes.get(classname);
	     query.append(getPropEqualsSQL(filterPropname, filterValue, thisClass, classname, providerName, true));
	  }

	  if (logger.isDebugEnabled()) logger.debug("Here's the instances query string: " + query.toString());


	  Statement s = getStatement();
	  ResultSet rs = null;
	  try {

	     long classNextID = 0;
	     try {
		// The next class ID is read before the main query, unlike the chunked path, which reads it
		// afterwards.
		classNextID = getNextClassID(classname, s);
	     } catch (SQLException e) {
		logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage() +
			     ", while retrieving from this query: " + query.toString());
		throw new DatabaseException(1502, "Error getting next id in instances call", e);
	     }

	     // this next part is retryable statements. in other words, if the sql server is cycled after the driver loads
	     // (or for any number of reasons), the requested statement will be run one more time.
	     try {
		rs = retryableExecuteQuery(s, query.toString());
	     } catch(Exception e) {
		logger.error("Got this exception doing the instances query: " + e.getClass().getName() +
			     " with this message: " + e.getMessage());
		e.printStackTrace();
		throw new DatabaseException(1501, "Error doing the instances query", e);
	     } // doing the query


	     long highestHandleIndex = -1;

	     // Construct the result iterator and fill it from the result set.

	     DbInstancesIterator returnThis = new DbInstancesIterator(classname,
								      selectList, permissions,
								      highestHandleIndex,
								      filterPropname, filterValue,
								      classNextID,
								      b.getInstancesChunkSize());
	     try {
		// This overload fills returnThis directly instead of returning a map.
		Utils.retrieveResults(rs, selectList, returnThis, getClasses(), providerName, 0, threshold);

	     } catch (SQLException e) {
		logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage() +
			     ", while retrieving from this query: " + query.toString());
		throw new DatabaseException(1502, "Error enumerating SQL result", e);
	     }

	     // Extra properties are loaded on the same statement s, so it must stay open until this
	     // returns.
	     Utils.addPropertiesToResult(returnThis, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

	     return returnThis;
	  } 
	  finally {
	     try {
		if (rs != null)
		   rs.close();
	     } catch (SQLException sqle) {
		// Swallow this here. If the original code threw an exception we want the original
		// one to percolate
	     } 

	     closeStatement(s);
	  } //   finally
	}


	 /**
	  * The query has no ACL condition; access is filtered afterwards in Java by
	  * canReadOrSearchAll, processed in chunks of the link chunk size.
	  */
	 private DbInstancesIterator instancesALLPiecemeal(String classname,
							   DSSelectSet selectList,
							   int permissions,
							   String filterPropname,
							   Object filterValue,
							   DbMembership caller)
	  throws DatabaseException 
	 {


	    selectList = Utils.fixNullSelectList(selectList, new String[] {classname}, getClasses());

	    StringBuffer query = new StringBuffer();
	    query.append("SELECT /* instancesALLPiecemeal */ DISTINCT ");
	    query.append(b.sqlHint("instancesALLPiecemeal"));
	    query.append(" ");

	    query.append(Utils.generateSelect(selectList, getClasses(), true));
	    query.append("FROM DSObject_table ");
	    query.append("WHERE DSObject_table.handle_class = ");
	    query.append(ClassIDMapper.fromClassName(classname));
	    query.append(" AND DSObject_table.Object_isDeleted = 0");


	    if (filterPropname != null) {
	       query.append(" AND ");

	       DbClass thisClass = (DbClass)classes.get(classname);
	       query.append(getPropEqualsSQL(filterPropname, filterValue, thisClass, classname, providerName, true));
	    }

	    if (logger.isDebugEnabled()) logger.debug("Here's the instancesALLPiecemeal step #1 query string: " + query.toString());


	    Statement s = getStatement();
	    ResultSet rs = null;
	    try {

	       Map resultsMap = null; // map<handle,DbResultItem>
	       try {
		  rs = retryableExecuteQuery(s, query.toString());
	       } catch(Exception e) {
		  logger.error("Got this exception doing the instancesALLPiecemeal query: " + e.getClass().getName() +
			       " with this message: " + e.getMessage());
		  e.printStackTrace();
		  throw new DatabaseException(1501, "Error doing the instances query", e);
	       } // doing the query

	       long highestHandleIndex = -1;
	       long classNextID = 0;
	       try {
		  resultsMap = Utils.retrieveResults(rs, selectList, getClasses(), providerName, 0, threshold);
		  rs.close();

	       } catch (SQLException e) {
		  logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			       " with message: " + e.getMessage() +
			       ", while retrieving from this query: " + query.toString());
		  throw new DatabaseException(1502, "Error enumerating SQL result", e);
	       }

	       // this is in a try/catch because it's now a call to the jdbc driver
	       try {
		  classNextID = getNextClassID(classname, s);
	       } catch (SQLException e) {
		  logger.error("DbConnection.instances: caught exception " + e.getClass().getName() +
			       " with message: " + e.getMessage() +
			       ", while retrieving from this query: " + query.toString());
		  throw new DatabaseException(1502, "Error getting next id in instances call", e);
	       }


	       // Construct the result iterator from the Map we got back.

	       DbInstancesIterator returnThis = new DbInstancesIterator(classname,
                                selectList, permissions,
                                highestHandleIndex,
                                filterPropname, filterValue,
                                classNextID,
                                b.getInstancesChunkSize());


	       // If there's a caller, the user is not a system administrator and needs to have read permission...
	       if ((caller != null) && (!caller.isContentAdmin())) {


		  long t1 = System.currentTimeMillis();
		  Set handleSet = resultsMap.keySet();
		  DSHandle [] instanceHandles = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);
		  if (logger.isDebugEnabled()) logger.debug("DANG, instancesALLPiecemeal, took " + (System.currentTimeMillis()-t1) + " just to make the array of " + instanceHandles.length + " elements ");
		  

		  DSHandle [] winners = Utils.canReadOrSearchAll(instanceHandles, 0, b.getLinkChunkSize(), caller, s, b.getProviderName(), permissions, true);

		  DbResultItem nextWinner = null;
		  // Only handles that pass the permission check are added; order follows the winners
		  // array, not handle_index.
		  for (int i = 0; (i < winners.length); i++) {
		     nextWinner = (DbResultItem)resultsMap.get(winners[i]);
		     returnThis.add(nextWinner);		    
		  }
	       } else {
		  Iterator iter = resultsMap.values().iterator();
		  while (iter.hasNext()) { 
		     returnThis.add((DbResultItem) iter.next());
		  }
	       }


	       return returnThis;
	    } finally {
	       try {
		  if (rs != null) 
		     rs.close();
	       } catch (SQLException sqle) {
	       }

	       closeStatement(s);
	    } // nested try/catch
	 }

	private long getNextClassID(String classname, Statement s)
			throws java.sql.SQLException {
		long classID = 0;
		// single quotes are doubled so the class name stays a literal
		String theQuery = "SELECT /* getNextClassID" + " */ " + b.sqlHint("getNextClassID") + " next_handle FROM NextID_table WHERE class_name = '" + String.valueOf(classname).replace("'", "''") + "'";
		currentQuery = theQuery; // debug or exception info ...
		ResultSet rs = s.executeQuery(theQuery);
		while (rs.next()) {
			classID = rs.getLong("next_handle");
		}
		rs.close();
		return classID;
	}

	

	public DbResultIterator orphanObjects(DSSelectSet selectList, DbMembership caller)
	  throws DatabaseException, DSException{
	  // When non-normalized fields are off, the work is delegated to the handle-ID variant.
	  if (!b.getUseNonNormalizedFields()) {
	    return orphanObjects_HANDLE_ID(selectList, caller);
	  }

	  selectList = Utils.fixNullSelectList(selectList, (String [])null, getClasses());
	  Map classes = getClasses();
	  // The IN list always contains the two fixed link types, so it stays valid even when
	  // containerLinks() is empty; the closing parenthesis is appended only inside the loop,
	  // though, so an empty array leaves it unclosed.
	  StringBuffer containmentClause = new StringBuffer("linkType IN ( ");
	  containmentClause.append(LinkIDMapper.fromLinkName("associatedCollection"));
	  containmentClause.append(",");
	  containmentClause.append(LinkIDMapper.fromLinkName("favorite"));
	  containmentClause.append(",");
	  String[] clinks = containerLinks();
	  for(int i = 0; i< clinks.length; i++)
	  	{
		  containmentClause.append(LinkIDMapper.fromLinkName(clinks[i]));
		  if (i < clinks.length-1)
		  {
			  containmentClause.append(",");
		  }
		  else containmentClause.append(" ) ");
	  }
	  StringBuffer skipClause = new StringBuffer("handle_class NOT IN( ");

	  boolean didOne = false; // cheesy little flag
	  DbClass theClass;
	  Iterator classIter = classes.keySet().iterator();
	  while (classIter.hasNext()) {
	     theClass = (DbClass)classes.get((String)classIter.next());

	     // Classes that cannot be contained, plus Object, Version and Rendition, are excluded from
	     // orphan detection; if none match, the NOT IN list is empty.
	     if ((theClass.name.equals("Object")) ||
		 (theClass.originalName.equals("Version")) ||
		 (theClass.originalName.equals("Rendition")) ||
		 (theClass.containerLinkTypes == null) ||
		 (theClass.containerLinkTypes.length == 0)) {
		if (didOne) {
		   skipClause.append(",");
		}
		skipClause.append(ClassIDMapper.fromClassName(theClass.name));
		didOne = true;
	     }
	  }

	  skipClause.append(")");

	  StringBuffer query = new StringBuffer("SELECT /* orphanObjects */ ");
	  query.append(b.sqlHint("orphanObjects"));
	  query.append(" handle_id FROM DSObject_table ");
	  query.append("WHERE Object_isDeleted = 0 ");
	  // Root elements are never orphans; a NULL flag counts as not root.
	  query.append(" AND (Object_isRootElement=0 OR Object_isRootElement IS NULL) AND ");
	  query.append(skipClause.toString());
	  query.append(" AND NOT EXISTS (SELECT 1 FROM link_table WHERE ");
	  query.append(containmentClause.toString());
	  // An object is an orphan only when no non-deleted source holds it through a containment
	  // link.
	  query.append(" AND source_isdeleted=0 AND destination_id=handle_id)");

	  if (logger.isDebugEnabled()) logger.debug("Here's the #1 orphan query: ");
	  if (logger.isDebugEnabled()) logger.debug(query.toString());


	  Statement s = getStatement();
	  ResultSet rs = null;
	  // A HashSet drops duplicate handle IDs before the property load.
	  Set handleSet = new HashSet();
	  try {
	     try {
	        rs = retryableExecuteQuery(s, query.toString());

	        DSHandle handle;
	        long handle_id;
	     
	        while (rs.next()) {
	           handle_id = rs.getLong("handle_id");
		   handle = HandleHelper.handleFromID(handle_id);
		
		   handleSet.add(handle);
	        }
	        rs.close();
	        // Set to null so the finally block does not close it a second time.
	        rs = null;

	     } catch (SQLException e) {
	        logger.error("DbConnection.orphanObjects: caught exception " + e.getClass().getName() +
			     " with message: " + e.getMessage());
	        throw new DatabaseException(1501, "orphanObjects query 1", e);

	     } catch (DSException e2) {
	        logger.error("DbConnection.orphanObjects: caught exception " + e2.getClass().getName() +
			     " with message: " + e2.getMessage());
	        throw new DatabaseException(e2.errorCode, "orphanObjects getting props", e2);
	     }
   
	     DSHandle [] candidates = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);

	     // Candidates are narrowed to the objects the caller can read before their properties are
	     // added.
	     DbResultIterator listFinalists = loadPropertiesReadableObjects(candidates, selectList, caller);

	    
	    Utils.addPropertiesToResult((DbResultIterator)listFinalists, selectList, s, caller.getPrincipalHandle(), getClasses(),b.getBulkLoadChunkSize());
	    return listFinalists;

	  } finally {
	    
	     try {
		if (rs != null) 
		   rs.close();
	     } catch (SQLException sqle) {
		// Swallow this here. If the original code threw an exception we want the original
		// one to percolate
	     } 
	    
	     closeStatement(s);
	  }
	  
	}
}
