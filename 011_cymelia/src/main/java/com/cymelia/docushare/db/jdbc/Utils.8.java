package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils
{
  private static DSLogger logger = null;
  private static String providerName = null;
  private static JDBCPropertyBean b = null;
  private static String commentStart = null;
  private static String commentEnd = null;



  /**
   * Builds one literal INSERT that links obj to principal as modifiedBy. Both ends are written
   * with isDeleted set to 0.
   */
  public static String getModifiedInsertSQL(DSHandle obj, DSHandle principal)
    throws DatabaseException
	{
		StringBuilder modByInsert = new StringBuilder(
			"INSERT INTO Link_table(" +
				"source_class, source_index, source_id, source_isDeleted, linkType, " +
				"destination_class, destination_index, destination_id, " +
				"destination_isDeleted) VALUES ( ");

		modByInsert.append(
			ClassIDMapper.fromClassName(obj.getClassName() ) +
			", " + obj.getIndex() );
		modByInsert.append(",");
		modByInsert.append(HandleHelper.idFromHandle(obj));
		// The 0 here is source_isDeleted. The next value is the link-type ID for modifiedBy.
		modByInsert.append(
			",0, " +
			LinkIDMapper.fromLinkName("modifiedBy") + ", " );

		modByInsert.append(
			ClassIDMapper.fromClassName(principal.getClassName()) +
			", " + principal.getIndex() );
		modByInsert.append(",");
		modByInsert.append(HandleHelper.idFromHandle(principal));
		modByInsert.append(",0) "); // not deleted

		logger.debug("Batch for insert modifiedBy: " +
			modByInsert.toString() );

    return(modByInsert.toString());
	}


	public static void makeCELinkBatches(
		DSHandle[] sourceIDs,
		String linkType,
		DSHandle targetID,
		Map myClassIDMap,
		ArrayList theBatches
		)
    throws DatabaseException
	{
		// Only owner links produce CE_table updates. Other link types add nothing to theBatches.
		if ( !linkType.equals("owner") )
			return;

		try
		{
            for ( int i=0; i<sourceIDs.length; i++ )
            {
                DbClass c = (DbClass)myClassIDMap.get(sourceIDs[i].getClassName());
                if ( c != null )
                {
                    // Only sources whose mapped DbClass has the original name Rendition get a
                    // CE_table update. Classes not found in myClassIDMap are skipped.
                    if ( c.originalName.equals("Rendition") )
                    {
                        StringBuilder sb = new StringBuilder(
                            "UPDATE CE_table SET ce_owner_index = ");
                        sb.append( targetID.getIndex() );
                        sb.append( " WHERE ce_key = ");
                        sb.append(HandleHelper.idFromHandle(sourceIDs[i]));
                        
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Next makeCELinkBatches batch: " +
                                sb.toString() );
                        }
    
                        theBatches.add(sb.toString());
                    }
                }
            }
		}
		catch(Exception e)
		{
			logger.error( "Got this exception making the makeCELinkBatches: " +
				e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
            // Any failure, including a class cast on the map value, becomes DatabaseException code
            // 1500.
            throw new DatabaseException(
                1500,
                "makeCELinkBatches ", e);
		}
	}

/**
 * This version of getBulkACL retries on database errors (code 1500).
 * Other errors, and a failure on the final retry, rethrow the
 * DatabaseException and let it percolate upwards.
*/
public static Map retryableGetBulkACL(
    AbstractCollection handleSet,
    int chunkSize,
    Statement s )
throws DatabaseException
{
    int maxRetries = 10;
    int delayInMs = 500;

    while(true)
    {
        try {
            return(getBulkACL(handleSet, chunkSize, s));
        } catch(DatabaseException de)
        {
            // Only error code 1500 is retried. Any other code is rethrown at once. The
            // pre-decrement allows ten calls in all, nine of them retries, before the final
            // failure is rethrown.
            if ((de.getErrorCode() != 1500) ||
                (--maxRetries == 0))
            {
                throw(de);
            } else {
                logger.error( "Utils.retryableGetBulkACL: RETRYING!!!! " +
                "Attempt #" + maxRetries);
                try {
                    // A fixed 500 ms pause between attempts. An interrupt during the sleep is
                    // swallowed, so the retry loop carries on.
                    Thread.currentThread().sleep(delayInMs);
                } catch(InterruptedException ie){};
            }
        }
    }
}

	public static Map getBulkACL (
		AbstractCollection it,
		int chunkSize,
		Statement s )
		 throws DatabaseException
	{
		Map finalList = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
    String theQuery = "";

		try
		{
			// Handles are processed in windows of chunkSize, one query per window. A chunkSize of
			// 0 or less would keep i from advancing.
			for (int i = 0; i < it.size(); i += chunkSize )
			{
        // A fresh Prepster for each chunk, so bind values from an earlier window are not carried
        // into this statement.
        Prepster prepster = new Prepster(b);

				StringBuilder query = new StringBuilder(
					" SELECT " +
					commentAndHint(
						" getBulkACL ",
						"getBulkACL") +
					" handle_id" +
					", user_group_class" +
					", user_group_index" +
					", searcher" +
					",reader" +
					",writer" +
					",manager" +
					",writeLinked" +
					",readLinked" +
					",readHistory" +
					" FROM ACL_table WHERE ( ");

        prepster.appendHandleIDList(
          query, it, i, chunkSize, "handle_id");

        query.append( " ) " );

        ps = prepster.prepareStatement(query.toString(), s);
        
				theQuery = prepster.logQuery();

				if (logger.isDebugEnabled())
				{
					logger.debug("Here's the getBulkACL query: " + theQuery);
				}

        prepster.applyHandles(ps);

        // Both retry wrappers need a log string. The prepared overload runs ps and uses the string
        // only for logging.
        rs = retryableExecuteQuery(ps, prepster.logQuery());

				while( rs.next() )
				{
					// The ResultSet contains at least one Handle.

					long handle_id = rs.getLong( "handle_id" );
					DSHandle nextHandle = HandleHelper.handleFromID(handle_id);

					int user_group_class = rs.getInt( "user_group_class" );
					int user_group_index = rs.getInt( "user_group_index" );
					DSHandle principalHandle =
						Utils.makeHandle(
							ClassIDMapper.toClassName( user_group_class ),
							user_group_index );

					// Next, we want to massage the 0 or 1 set of things
					// into an int bitmask

					int permissions = 0;
					// The bit order is not the column order. searcher, reader, writer, manager
					// take 8, 4, 2, 1, then writeLinked, readLinked, readHistory take 16, 32, 64.
					// Callers that read the mask depend on this mapping.
					permissions |= rs.getInt("searcher") == 1 ? 8 : 0;
					permissions |= rs.getInt("reader") == 1 ? 4 : 0;
					permissions |= rs.getInt("writer") == 1 ? 2 : 0;
					permissions |= rs.getInt("manager") == 1 ? 1 : 0;
					permissions |= rs.getInt("writeLinked") == 1 ? 16 : 0;
					permissions |= rs.getInt("readLinked") == 1 ? 32 : 0;
					permissions |= rs.getInt("readHistory") == 1 ? 64 : 0;

					// OK, we have all of the values.  Put this new
					// DSAclEntry in the ArrayList of the Map finalList.

					DSAclEntry aclEntry =
						new DSAclEntry( principalHandle, permissions );

					// Several ACL rows can share one handle_id, so entries are gathered into one
					// list per handle. Handles with no rows never appear as keys in the result.
					ArrayList goingList = (ArrayList)finalList.get(nextHandle);

					if ( goingList == null )
					{
						goingList = new ArrayList();
						goingList.add( aclEntry );
						finalList.put(
							nextHandle,
							goingList );
					}
					else
					{
						goingList.add( aclEntry  );
					}
				}

				// Closed and nulled here so the finally block does not close them twice. A failure
				// mid-chunk leaves them open for finally to close.
				rs.close();
				rs = null;
				ps.close();
				ps = null;
			}

			return( finalList );
		}
		catch(SQLException e)
		{
			logger.error("Utils.getBulkACL: caught exception " +
				e.getClass().getName() + " with message: " + e.getMessage() );

			// ps is non-null only if the failure came after the current chunk's statement was
			// prepared, so theQuery then holds that chunk's text.
			if (ps != null)
			{
				logger.error("Utils.getBulkACL: this was the query: " +
					theQuery );
			}

			// All SQLExceptions map to code 1500, and that is the code retryableGetBulkACL retries
			// on.
			throw new DatabaseException(
				1500,
				e );
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if ( ps != null ) ps.close();
			} catch( SQLException resetSQLE )
			{}
		}
	}

	// This one is set for a mixed bag of Classes. All we do is append
	// to the given StringBuilder in the correct SQL Syntax.  The search
	// will be on two columns, the Class ID column, and the index
	// column, which have different names for different invocations
	// of this method.  We add the criteria to the end of the query,
	// and we don't include the logical connector ( AND or OR ) at
	// the end (or start) of the list.

public static void appendHandleList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	String classColumnName,
	String indexColumnName )
	throws DatabaseException
{
	appendHandleList(
		queryBuffer,
		handleList,
		0,
		handleList.length,
		classColumnName,
		indexColumnName );
}

/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

public static int appendHandleList(
	StringBuilder queryBuffer,
	AbstractCollection handles,
	int startIndex,
	int thisMany,
	String classColumnName,
	String indexColumnName )
	throws DatabaseException
{
	return appendHandleList(
		queryBuffer,
		(DSHandle[])handles.toArray(
			new DSHandle[ handles.size() ] ),
	 startIndex,
	 thisMany,
	 classColumnName,
	 indexColumnName );
}

/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

public static int appendHandleList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	int startIndex,
	int thisMany,
	String classColumnName,
	String indexColumnName )
	throws DatabaseException
{
	int didThisMany = 0;
	int useInWithThisMany = b.getHandleListThreshold();
	
	// The IN form is used only from the handle-list threshold upward. On Oracle it is also capped
	// at 999 items, so a larger chunk there falls back to the OR-per-handle form below.
	if ( thisMany >= useInWithThisMany &&
		(!providerName.equals("Oracle") || thisMany <= 999) )
	{
    
		// We can group up by Classes.
		// Get all classnames from the ClassIDMap.
		
		Iterator classIter = ClassIDMapper.getClassIDMap().keySet().iterator();
		
		// didAClass persists across classes, so an OR goes before every class group except the
		// first. Classes with no handles in the window emit nothing.
		boolean didAClass = false;
		
		while( classIter.hasNext() )
		{
			String nextClassName = (String)classIter.next();
			boolean gotOne = false;
			boolean didAnIndex = false;
			
			// The window is clamped to the array end. When startIndex + thisMany runs past it,
			// fewer than thisMany items are written, and the return value shows the real count.
			int limit = (startIndex + thisMany > handleList.length) ? handleList.length : startIndex + thisMany;
			
			for ( int i=startIndex; i<limit; i++ )
			{
				DSHandle idHandle = handleList[i];
				
				if ( idHandle.getClassName().equals( nextClassName ) )
				{
					if ( gotOne == false )
					{
						if ( didAClass == true )
							queryBuffer.append( " OR " );
						
						queryBuffer.append( " ( ");
						queryBuffer.append( classColumnName );
						queryBuffer.append( " = " );
						queryBuffer.append(
							ClassIDMapper.fromClassName(nextClassName) );
						
						queryBuffer.append( " AND " );
						
						queryBuffer.append( indexColumnName );
						queryBuffer.append( " IN ( " );
						
						gotOne = true;
					}
					
					if ( didAnIndex )
					{
						queryBuffer.append( "," );
					}
					
					queryBuffer.append( idHandle.getIndex() );
					didThisMany++;
					didAnIndex = true;
					didAClass = true;
				}
			}
			
			if ( gotOne )
			{
				queryBuffer.append( " ) ) " );
			}
		}
	} // end if -- using IN
	else
	{
		// Below the threshold: one ( index = n AND class = c )
		// term per handle, joined by OR.
		
		boolean didOne = false;
		int limit = (startIndex + thisMany > handleList.length) ? handleList.length : startIndex + thisMany;
		
		for ( int i=startIndex; i<limit; i++ )
		{
			DSHandle idHandle = handleList[i];
			if ( didOne )
			{
				queryBuffer.append( " OR " );
			}
			
			queryBuffer.append( " ( " );
			queryBuffer.append( indexColumnName );
			queryBuffer.append( " = " );
			queryBuffer.append( idHandle.getIndex() );
			queryBuffer.append( " AND " );
			queryBuffer.append( classColumnName );
			queryBuffer.append( " = " );
			queryBuffer.append( ClassIDMapper.fromClassName(idHandle.getClassName()) );
			queryBuffer.append( " ) " );
			
			didThisMany++;
			didOne = true;
		}
	}
	
	return( didThisMany );
}



public static int appendHandleIDList(
	StringBuilder queryBuffer,
	AbstractCollection handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
	DSHandle[] handles =
    (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);

	return(appendHandleIDList( queryBuffer, handles, startIndex, thisMany, columnName) );
}

public static int appendHandleIDList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
  String tableName = chooseTable(b, handleList);
  

  // PostgreSQL without handle-ID support must query on separate class and index columns. Only the
  // six column names listed below can be translated, and any other name throws.
  if ( providerName.equals("postgresql") && (!b.postgresUseHandleID() ))
  {
    // columnName is (tableName.)handle_id,
    // so we have to go convert to tableName.handle_class and <index>.
    // Players are:
    //   handle_id
    //   tableName.handle_id
    //   source_id
    //   Link_table.source_id
    //   destination_id
    //   Link_table.destination_id

    String newClassName = null;
    String newIndexName = null;

    if ( columnName.equals("handle_id") )
    {
      newClassName = "handle_class";
      newIndexName = "handle_index";
    }
    else if ( columnName.equals(tableName + ".handle_id") )
    {
      newClassName = tableName + ".handle_class";
      newIndexName = tableName + ".handle_index";
    }
    else if ( columnName.equals("source_id") )
    {
      newClassName = "source_class";
      newIndexName = "source_index";
    }
    else if ( columnName.equals("Link_table.source_id") )
    {
      newClassName = "Link_table.source_class";
      newIndexName = "Link_table.source_index";
    }
    else if ( columnName.equals("destination_id") )
    {
      newClassName = "destination_class";
      newIndexName = "destination_index";
    }
    else if ( columnName.equals("Link_table.destination_id") )
    {
      newClassName = "Link_table.destination_class";
      newIndexName = "Link_table.destination_index";
    }

    // Reached only when columnName matched none of the known forms.
    if ( newClassName == null || newIndexName == null )
    {
      throw new DatabaseException(
        "Illegal column name passed to appendHandleIDList for postgres: " +
          columnName);
    }

    return(
      appendHandleList(
      queryBuffer,
      handleList,
      startIndex,
      thisMany,
      newClassName,
      newIndexName) );
  }
  else
  {
    return(
      reallyAppendHandleIDList(
      queryBuffer,
      handleList,
      startIndex,
      thisMany,
      columnName) );
  }
}

/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

private static int reallyAppendHandleIDList(
	StringBuilder queryBuffer,
	AbstractCollection handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
	DSHandle[] handles =
    (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);

	return(
    reallyAppendHandleIDList(
      queryBuffer,
      handles,
      startIndex,
      thisMany,
      columnName) );
}

/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

public static int reallyAppendHandleIDList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
	int didThisMany = 0;
	int useInWithThisMany = b.getHandleListThreshold();
	int limit = (startIndex + thisMany > handleList.length) ? handleList.length : startIndex + thisMany;
	
	// The same threshold and Oracle cap of 999 as in appendHandleList. Keep these checks in step
	// across all three list builders.
	if ( thisMany >= useInWithThisMany &&
		(!providerName.equals("Oracle") || thisMany <= 999) )
	{
		queryBuffer.append( columnName );
		queryBuffer.append( " IN ( " );
		
		boolean didOne = false;
		
		for ( int i=startIndex; i<limit; i++ )
		{
			DSHandle idHandle = handleList[i];
			if ( didOne )
			{
				queryBuffer.append( "," );
			}
			
			queryBuffer.append( HandleHelper.idFromHandle(idHandle) );
			didThisMany++;
			didOne = true;
		}
		
		queryBuffer.append( " ) " );
	}
	else
	{
		// Below the threshold: one ( column = id ) term
		// per handle, joined by OR.
		
		boolean didOne = false;
		
		for ( int i=startIndex; i<limit; i++ )
		{
			DSHandle idHandle = handleList[i];
			if ( didOne )
			{
				queryBuffer.append( " OR " );
			}
			
			queryBuffer.append(
				columnName + " = " +
				HandleHelper.idFromHandle(idHandle) );
			
			didThisMany++;
			didOne = true;
		}
	}
	
	return( didThisMany );
}

	/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
	*/
	
public static int reallyAppendHandleIDListGivenIDs (
  StringBuilder queryBuffer,
  Long[] handleIDs,
  int startIndex,
  int thisMany,
  String columnName )
  throws DatabaseException
{
  int didThisMany = 0;
  int useInWithThisMany = b.getHandleListThreshold();
  int limit = (startIndex + thisMany > handleIDs.length) ? handleIDs.length : startIndex + thisMany;

  // The same threshold and Oracle cap of 999 as the other list builders, applied to raw handle
  // IDs.
  if ( thisMany >= useInWithThisMany &&
          (!providerName.equals("Oracle") || thisMany <= 999) )
  {
    queryBuffer.append( columnName );
    queryBuffer.append( " IN ( " );

    boolean didOne = false;

    for ( int i=startIndex; i<limit; i++ )
    {
      Long idHandle = handleIDs[i];
      if ( didOne )
      {
        queryBuffer.append( "," );
      }

      queryBuffer.append( idHandle.toString() );
      didThisMany++;
      didOne = true;
    }

    queryBuffer.append( " ) " );
  }
  else
  {
    // Below the threshold: one ( column = id ) term
    // per handle ID, joined by OR.

    boolean didOne = false;

    for ( int i=startIndex; i<limit; i++ )
    {
      Long idHandle = handleIDs[i];
      if ( didOne )
      {
        queryBuffer.append( " OR " );
      }

      queryBuffer.append(
              columnName + " = " +
              idHandle.toString()  );

      didThisMany++;
      didOne = true;
    }
  }

  return( didThisMany );
}


/** Runs the query, retrying up to ten times on SQL Server
  * or MSDE. On other providers, and after the final retry,
  * the SQLException is logged and rethrown.
*/
private static ResultSet retryableExecuteQuery(
    Statement s,
    String queryString)
throws SQLException
{
    int maxRetries = 10;
    int delayInMs = 500;

    while(true)
    {
        try {
            return(s.executeQuery(queryString));
        } catch(SQLException sqle)
        {
            // The decrement is evaluated first, so the retry count drops even on non-Microsoft
            // providers. Those providers still give up on the first failure.
            if ((--maxRetries == 0) || (!isMicrosoft()))
            {
                logger.error( "Utils.retryableExecuteQuery giving up " +
                    "with this exception :" +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage() + " on this query: " +
                    queryString);
                throw(sqle);
            } else {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Utils.retryableExecuteQuery: RETRYING!!!!!. " +
                    " Retry #" + maxRetries +
                    ".  Here's the query: " + queryString );
                }
            }

            try {
                Thread.currentThread().sleep(delayInMs);
            } catch(InterruptedException ie){};
        }
    }
}

/** Runs the prepared query, retrying up to ten times on SQL Server
  * or MSDE. On other providers, and after the final retry,
  * the SQLException is logged and rethrown.
*/
private static ResultSet retryableExecuteQuery(
    PreparedStatement ps,
    String queryString)
throws SQLException
{
    int maxRetries = 10;
    int delayInMs = 500;

    while(true)
    {
        try {
            return(ps.executeQuery());
        } catch(SQLException sqle)
        {
            // On SQL Server and MSDE this allows ten executions in all. On any other provider the
            // first SQLException is logged and rethrown.
            if ((--maxRetries == 0) || (!isMicrosoft()))
            {
                logger.error( "Utils.retryableExecuteQuery giving up " +
                    "with this exception :" +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage() + " on this query: " +
                    queryString);
                throw(sqle);
            } else {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Utils.retryableExecuteQuery: RETRYING!!!!!. " +
                    " Retry #" + maxRetries +
                    ".  Here's the query: " + queryString );
                }
            }

            try {
                Thread.currentThread().sleep(delayInMs);
            } catch(InterruptedException ie){};
        }
    }
}


public static boolean isMicrosoft()
{
    return(
        (providerName.equals("SQLServer") ||
        providerName.equals("MSDE")));
}

// Maps a property type code to the instance table column that stores it.
public static String getInstancesColumnName( int type )
throws DSException
{
  String propColumn = null;

  // Types 1 and 3 share intBoolVal. Types 22 and 23 share bigDecimalVal. Any other unlisted code
  // throws DSException 1511.
  switch ( type )
  {
  case 1:
  case 3:
    propColumn = "intBoolVal";
    break;
  case 2:
    propColumn = "floatVal";
    break;
  case 4:
    propColumn = "dateVal";
    break;
  case 10:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 20:
    propColumn = "stringVal";
    break;
  case 11:
  case 21:
    propColumn = "textVal";
    break;
  case 22:
  case 23:
    propColumn = "bigDecimalVal";
    break;
  default:
    throw new DSException(
    1511,
    "BAD INSTANCE PROPERTY TYPE" + type);
  }

  return(propColumn);
}

  /**
	Returns the number of values in a multi-value.
	Handles both the single- and multi-value case.
  */

	public static int getMVValueCount(
		DSPropDesc propDesc,
		Object value )
	{
		// A single-valued property always counts as 1, even when value is null.
		if ( propDesc.isMultiValued() == false )
			return( 1 );

		// Multi-valued properties count 0 for null. An unknown type code also counts 0.
		switch(propDesc.getType())
		{
			case 1:
				if (value == null)
					return( 0 );
				else
					return( ((Integer[])value).length );

			case 2:
        if (value == null)
					return( 0 );
				else
					return( ((Float[])value).length );

			case 3:
        if (value == null)
					return( 0 );
				else
					return( ((Boolean[])value).length );

			case 4:
        if (value == null)
					return( 0 );
				else
					return( ((Date[])value).length );

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 20:
			case 21:
        if (value == null)
					return( 0 );
				else
					return( ((String[])value).length );

			case 22:
        if (value == null)
					return( 0 );
				else
					return( ((BigDecimal[])value).length );

			case 23:
				if (value == null)
					return( 0 );
				else
					return( ((Long[])value).length );
		}

		// Reached only for type codes that have no case above.
		return( 0 );
	}


  /**
      Returns nth value from a multi-value. Handles both the single-
      and multi-value cases.
  */

	private static Object getNthMVValue(
		DSPropDesc propDesc,
		Object value,
		int n)
	{
		// A single-valued property returns value itself and ignores n.
		if (propDesc.isMultiValued() == false)
			return(value);

		switch(propDesc.getType())
		{
			case 1:
					return( ((Integer[])value)[n] );

			case 2:
					return( ((Float[])value)[n] );

			case 3:
					return( ((Boolean[])value)[n] );

			case 4:
					return( ((Date[])value)[n] );

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 20:
			case 21:
					return ( ((String[])value)[n] );

			case 22:
					return( ((BigDecimal[])value)[n] );

			case 23:
				return ( ((Long[])value)[n] );
		}

		// An unknown type code yields null rather than an exception.
		return( null );
	}


	/**
	Builds the query comment followed by the provider's SQL hint
	(no hint for DB2).
	*/

	public static String commentAndHint( String whichQuery, String hint )
	{
		// commentStart and commentEnd enclose whichQuery. On DB2 the hint is left out and only the
		// comment is emitted.
		StringBuilder buf = new StringBuilder(commentStart);
		buf.append(whichQuery + commentEnd + " ");
    

		if ( !providerName.equals("DB2") )
		{
			buf.append( b.sqlHint(hint ) );
		}

		return(buf.toString());
	}


  // Maps event type names to a bitmask of event codes.
  public static long getEventMapping(String[] events)
  {
    long eventValue = 0;

    for (int i = 0;i < events.length; i++)
    {
	  
	  // anyChange is matched case-sensitively, while every other name ignores case. The masks OR
	  // together, so repeated or overlapping names add no extra bits.
	  if (events[i].equals("anyChange"))
	  {
		  eventValue |= 4L
			  | 8L
			  | 0x10L
			  | 0x40000L
			  | 0x20L
			  | 0x80000L
			  | 0x200L
			  | 0x400L
			  | 0x40L
			  | 0x100L
			  | 0x800L
			  | 0x2000000L;
	  }
	  else if (events[i].equalsIgnoreCase("changeProps"))
	  {
             eventValue |= 0x80000L
					 | 0x20L
					 | 0x40000L;
      }
	  else if (events[i].equalsIgnoreCase("add"))
	  {
        eventValue |= 4L
					| 0x800L; 
      }
	  else if (events[i].equalsIgnoreCase("changeOwner"))
	  {
        eventValue |= 8L; 
      }
	  else if (events[i].equalsIgnoreCase("changeACL"))
	  {
        eventValue |= 0x10L
					| 0x40000L;
      }
	  else if (events[i].equalsIgnoreCase("changeLocation"))
	  {
        eventValue |= 0x800L ; 
      }
	  else if (events[i].equalsIgnoreCase("addNewVersion"))
	  {
        eventValue |=  4L
					 | 0x20L; 
      }
	  else if (events[i].equalsIgnoreCase("unlock"))
	  {
        eventValue |= 0x400L; 
      }
	  else if (events[i].equalsIgnoreCase("lockCheckout"))
	  {
        eventValue |= 0x200L; 
      }
	  else if (events[i].equalsIgnoreCase("remove"))
	  {
        eventValue |= 0x40L
					| 0x100L; 
      }
	  else throw new IllegalArgumentException("Invalid event value: "+events[i]);

    }

    return eventValue;
  }

}
