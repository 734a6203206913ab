package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The static logger must be set before any method here runs, since every path may log through it.
 */
public class Utils
{
  private static DSLogger logger = null;

  private static String providerName = null;
  private static JDBCPropertyBean b = null;
  private static int postgresVersion = 0;

  /** Collect the rows of the result set into a Map of handle to
    * DbResultItem, skipping handles already seen. Rows past the
    * threshold get an empty property map.
    * 
    * @param rs -- result set to read
    * @param selectList -- properties to fetch for each row
    * @param classes -- mapping of possible handle class names to DbClass
    * @param numberSoFar -- rows already counted before this call
    * @param threshold -- only collect property values for so many rows (-1 for all)
    * @param stopAtThreshold -- stop reading once the threshold is reached
    */
  public static Map retrieveResults( ResultSet rs,
                                     DSSelectSet selectList,
                                     Map classes,
                                     String providerName,
                                     int numberSoFar,
                                     int threshold,
                                     boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    // The result is keyed by handle, so row order from the query is not kept.
    HashMap results = new HashMap();

    while ( rs.next() )
    {
      DSHandle handle = null;
      int score = 0;
      int permissions = 0;
      try
      {
        int handle_class = rs.getInt( "handle_class" );
        long handle_index = rs.getLong( "handle_index" );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResults: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( 1502, "Couldn't retrieve handle from result set", e );
      }

      // already have this one
      if ( results.containsKey( handle ) )
      {
        continue;
      }

      Map properties = null;
      // The post-increment runs only when threshold is not -1, so with -1 the counter never moves.
      // Full properties go to rows whose count before the increment is at most threshold. With
      // numberSoFar 0 and threshold 2, the first three new handles get full properties and later
      // ones get an empty map.
      if ( threshold != -1 && numberSoFar++ > threshold )
      {
        properties = new HashMap();
      }
      else
      {
        properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
      }
      results.put( handle, new DbResultItem( handle, properties, score, null, null, permissions ) );

      // This compares the counter after any increment above. With threshold -1 the counter stays
      // at numberSoFar, so the loop reads every row unless numberSoFar is itself -1.
      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
    return results;
  }

  /** Same as above, but feeds the results into a DbResultIterator.
    * Properties are only fetched for items the iterator accepts.
    */
  public static void retrieveResults( ResultSet rs,
                                      DSSelectSet selectList,
                                      DbResultIterator resultIter,
                                      Map classes,
                                      String providerName,
                                      int numberSoFar,
                                      int threshold,
                                      boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    while ( rs.next() )
    {
      DSHandle handle = null;
      int score = 0;
      int permissions = 0;
      try
      {
        int handle_class = rs.getInt( "handle_class" );
        long handle_index = rs.getLong( "handle_index" );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResults: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( 1502, "Couldn't retrieve handle from result set", e );
      }

      DbResultItem nextItem = new DbResultItem( handle, null, score, null, null, permissions );
      // Properties are read, and the counter advanced, only for items the iterator accepts.
      // Rejected rows still pass through the stop test below.
      if ( resultIter.add( nextItem ) )
      {
        Map properties = null;
        if ( threshold != -1 && numberSoFar++ > threshold )
        {
          properties = new HashMap();
        }
        else
        {
          properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
        }
        nextItem.setProperties( properties );
      }

      // This test runs for every row, including rows the iterator rejected, but only accepted rows
      // move the counter.
      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
  }

  /** Collect the rows of a link query into an array of DbResultItem,
    * each carrying the handle it was linked from (and optionally the
    * link type).
    * 
    * @param fromSource -- linked-from handle is the source (else the destination)
    * @param handle_classColumn -- column holding the result's class id
    * @param handle_indexColumn -- column holding the result's index
    */
  public static DbResultItem[] retrieveResultsWithLink( ResultSet rs,
                                                        DSSelectSet selectList,
                                                        boolean includeLinkType,
                                                        boolean fromSource,
                                                        String handle_classColumn,
                                                        String handle_indexColumn,
                                                        Map classes,
                                                        String providerName,
                                                        int numberSoFar,
                                                        int threshold,
                                                        boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    // There is no duplicate check here, so the same handle can appear several times, once per link
    // it was reached through.
    ArrayList results = new ArrayList();
    String linkedFrom_id = null;
    // The id read as the linked-from handle comes from the link row: source_id when linking from
    // the source, otherwise destination_id.
    if ( fromSource )
    {
      linkedFrom_id = "source_id";
    }
    else
    {
      linkedFrom_id = "destination_id";
    }

    int debugCount = 0;
    while ( rs.next() )
    {
      DSHandle handle = null;
      DSHandle linkedFrom = null;
      int score = 0;
      int permissions = 0;
      String linkType = null;
      try
      {
        long source_id = rs.getLong( linkedFrom_id );
        linkedFrom = HandleHelper.handleFromID( source_id );
        if ( includeLinkType )
        {
          linkType = LinkIDMapper.toLinkName( rs.getInt( "linkType" ) );
        }
        int handle_class = rs.getInt( handle_classColumn );
        long handle_index = rs.getLong( handle_indexColumn );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResultsWithLink: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( 1502, "Couldn't retrieve handle or linkedFrom handle from result set", e );
      }

      Map properties = null;
      // The increment happens before the select-list test, so a row is counted even when its
      // select list is empty. An empty select list always goes to retrieveOneResult, whatever the
      // threshold.
      if ( threshold != -1 && numberSoFar++ > threshold && !selectList.isEmpty() )
      {
        properties = new HashMap();
      }
      else
      {
        properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
      }
      results.add( new DbResultItem( handle, properties, score, linkedFrom, linkType, permissions ) );

      // debug -- report every hundred rows
      debugCount++;
      // Integer division drops the remainder, so this is true only at multiples of 100, for
      // example at 100 and 200 but not at 150.
      if ( debugCount / 100 * 100 == debugCount && logger.isDebugEnabled() )
      {
        logger.debug( "Utils.retrieveResultsWithLink: retrieved another hundred, totaling "+debugCount );
      }

      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
    return (DbResultItem[])results.toArray( new DbResultItem[results.size()] );
  }

  /** Same as above, but feeds the results into a DbResultIterator.
    */
  public static void retrieveResultsWithLink( ResultSet rs,
                                              DSSelectSet selectList,
                                              boolean includeLinkType,
                                              boolean fromSource,
                                              String handle_classColumn,
                                              String handle_indexColumn,
                                              DbResultIterator resultIter,
                                              Map classes,
                                              String providerName,
                                              int numberSoFar,
                                              int threshold,
                                              boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    String linkedFrom_id = null;
    if ( fromSource )
    {
      linkedFrom_id = "source_id";
    }
    else
    {
      linkedFrom_id = "destination_id";
    }

    int debugCount = 0;
    while ( rs.next() )
    {
      DSHandle handle = null;
      DSHandle linkedFrom = null;
      int score = 0;
      int permissions = 0;
      String linkType = null;
      try
      {
        long source_id = rs.getLong( linkedFrom_id );
        linkedFrom = HandleHelper.handleFromID( source_id );
        if ( includeLinkType )
        {
          linkType = LinkIDMapper.toLinkName( rs.getInt( "linkType" ) );
        }
        int handle_class = rs.getInt( handle_classColumn );
        long handle_index = rs.getLong( handle_indexColumn );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResultsWithLink: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( 1502, "Couldn't retrieve handle or linkedFrom handle from result set", e );
      }

      Map properties = null;
      // Unlike the array version, an empty select list does not force a property fetch here once
      // the threshold is passed.
      if ( threshold != -1 && numberSoFar++ > threshold )
      {
        properties = new HashMap();
      }
      else
      {
        properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
      }
      // The return value of add is not used here, so properties are fetched even for items the
      // iterator rejects.
      resultIter.add( new DbResultItem( handle, properties, score, linkedFrom, linkType, permissions ) );

      // debug -- report every hundred rows
      debugCount++;
      if ( debugCount / 100 * 100 == debugCount && logger.isDebugEnabled() )
      {
        logger.debug( "Utils.retrieveResultsWithLink: retrieved another hundred, totaling "+debugCount );
      }

      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
  }

  /** Escape a property value for use inside a quoted SQL literal.
    * Quotes are doubled; for PostgreSQL up to version 8, backslashes
    * are doubled as well.
    */
  public static String escapePropValue( String propValue )
  {
    // Quotes are doubled first. Neither replacement adds the other's character, so the two passes
    // do not interfere. For example, O'Brien\x becomes O''Brien\\x on PostgreSQL 8 or earlier, and
    // O''Brien\x elsewhere.
    String returnThis = searchAndReplace( "'", "''", propValue );
    // This reads the static providerName field, not a method parameter, so that field must be set
    // before this is called.
    if ( !providerName.equals( "postgresql" ) )
    {
      return returnThis;
    }
    // Backslashes are doubled only when postgresVersion is 8 or lower, including the initial 0.
    if ( postgresVersion > 8 )
    {
      return returnThis;
    }
    return searchAndReplace( "\\", "\\\\", returnThis );
  }

  /** Replace every occurrence of findThis in propValue with replaceWithThis.
    */
  private static String searchAndReplace( String findThis, String replaceWithThis, String propValue )
  {
    // findThis must not be empty. indexOf of an empty string returns the start position, so the
    // do-while would never end.
    int foundHere = propValue.indexOf( findThis );
    if ( foundHere == -1 )
    {
      return propValue;
    }

    String returnThis = "";
    int start = 0;
    do
    {
      returnThis = returnThis + propValue.substring( start, foundHere );
      returnThis = returnThis + replaceWithThis;
      // The search resumes after the whole match, so the inserted replacement text is never
      // scanned again. For example, "a'b'" with quote to two quotes gives "a''b''".
      start = foundHere + findThis.length();
      foundHere = propValue.indexOf( findThis, start );
    }
    while ( foundHere != -1 );

    // and the tail after the last match
    int length = propValue.length();
    // If the last match ended the string, there is no tail to add.
    if ( start < length )
    {
      returnThis = returnThis + propValue.substring( start, length );
    }
    return returnThis;
  }

  /** Find the objects linked from each item in the given set through
    * the given link types, restricted to those the caller has the
    * tested permission on. Works through the handles in chunks of
    * chunkSize. Returns a HashSet of unique DSHandle.
    */
  public static HashSet getNextLevel( HashSet handles,
                                      int chunkSize,
                                      String[] linkTypes,
                                      int testPermissionBit,
                                      boolean mustAccessAll,
                                      int deleted,
                                      DbMembership caller,
                                      Statement s,
                                      Map classes,
                                      boolean justIgnoreRecords )
    throws DSAuthorizationException, DatabaseException
  {
    // double check we have something
    if ( handles.size() == 0 )
    {
      // An empty input returns a new empty set without running a query.
      return new HashSet();
    }

    // debug
    long startTime = 0;
    
    if ( logger.isDebugEnabled() )
    {
      startTime = System.currentTimeMillis();
    }

    // collect our results as we chunk-it-through
    HashSet resultsSet = new HashSet();
    // One iterator is shared across all chunks, so each chunk picks up where the previous one
    // stopped.
    Iterator handlesIter = handles.iterator();

    // loop through the chunks....
    for ( int i=0; i<handles.size(); i+=chunkSize )
    {
      // get the chunk
      ArrayList objects = new ArrayList(chunkSize);

      // The j != size bound ends the last, shorter chunk. For 250 handles and chunkSize 100, the
      // chunks are 100, 100 and 50. chunkSize must be positive or the outer loop never advances.
      for ( int j=i; j<i+chunkSize && ( j != handles.size() ); j++ )
      {
        objects.add(handlesIter.next());
      }
      
      // do this chunk, add the results into resultsSet
      getNextLevelChunk( resultsSet, objects, linkTypes, testPermissionBit,
                         mustAccessAll, deleted, caller, 
                         s, classes, chunkSize, justIgnoreRecords );

    } // END - for through the chunks
    
    // debug
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "Total overall time to do getNextLevel on "+handles.size()+
                    " objects, is "+( System.currentTimeMillis() - startTime ) );
    }

    // and return the result
    return resultsSet;
  }

  public static void getNextLevelChunk( HashSet returnedResults,
                                        ArrayList sourceHandles,
                                        String[] linkTypes,
                                        int testPermissionBit,
                                        boolean mustAccessAll,
                                        int deleted,
                                        DbMembership caller,
                                        Statement s,
                                        Map classes,
                                        int chunkSize,
                                        boolean justIgnoreRecords )
    throws DSAuthorizationException, DatabaseException
  {
    // Prepster is built from the static property bean b, which must be set before this runs.
    Prepster prepster = new Prepster( b );
    PreparedStatement ps = null;
    
    String tableName = chooseTable( b, linkTypes, false );
    
    StringBuilder query = new StringBuilder( "SELECT "+commentAndHint( " getNextLevelChunk ", "getNextLevelChunk" )+" " );
    // address the handle class -- our caller wants it
    query.append( "o.handle_class, o.handle_index, o.Object_isRootElement FROM "+tableName+" o, Link_table WHERE " );
    // Passing -1 as deleted drops the delete-state filter altogether. Any other value is compared
    // with Object_isDeleted.
    if ( deleted != -1 )
    {
      query.append( "( o.Object_isDeleted = " + deleted + " ) AND " );
    }
    if ( justIgnoreRecords )
    {
      query.append( "( ( o.Object_isRecord IS NULL ) OR ( o.Object_isRecord <> 1 ) ) AND " );
    }
    // The objects returned are the link destinations, and the handle list below is matched against
    // source_id.
    query.append( " o.handle_id = Link_table.destination_id AND ( " );

    // keep only the handles that can be sources for these link types
    ArrayList doTheseHandles = new ArrayList();
    // Handles whose class cannot be a source for any of these link types are left out of the
    // query. This needs every handle's class to be present in classes.
    for ( int i=0; i<sourceHandles.size(); i++ )
    {
      DSHandle nextHandle = (DSHandle)sourceHandles.get( i );
      if ( isValidSourceFor( nextHandle, linkTypes, classes ) )
      {
        doTheseHandles.add( nextHandle );
      }
    }

    int handleCount = prepster.appendHandleIDList( query, doTheseHandles, 0, doTheseHandles.size(), "source_id" );
    // If no handle survives the filter, the method returns before any statement is prepared.
    // returnedResults is then left unchanged and no permission check is made.
    if ( handleCount == 0 )
    {
      return;
    }
    query.append( " ) AND ( " );

    // add the link type list
    for (int i=0; i<linkTypes.length; i++)
    {
      if (i != 0) query.append( " OR " );
      query.append(" Link_table.linkType = " + LinkIDMapper.fromLinkName( linkTypes[i] ) + " ");
    }
    query.append( " )" );

    // unless the caller is a content admin, only keep objects the
    // caller has the tested permission on
    if ( ! caller.isContentAdmin()
         && ( testPermissionBit !=0 ) )
    {
      query.append(" AND EXISTS (SELECT 1 FROM Acl_table WHERE o.handle_id =Acl_table.handle_id AND " );
      query.append( appendMembership( caller, testPermissionBit ) );
      query.append(")");
    }

    ResultSet rs = null;
    long startTime = 0;

    // and run the query
    try
    {
      // debug
      if ( logger.isDebugEnabled() )
      {
        startTime = System.currentTimeMillis();
      }
      ps = prepster.prepareStatement( query.toString(), s );
      
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "Executing getNextLevelChunk: "+prepster.logQuery() );
      }
      // bind the handles and get the result
      prepster.applyHandles( ps );
      // The handles must be bound after prepareStatement and before execution.
      rs = retryableExecuteQuery( ps, prepster.logQuery() );
      
      // debug
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "Did getNextLevelChunk in "+(System.currentTimeMillis() - startTime) );
      }
      // we'll step through the result set building the result set...
      while (rs.next())
      {
        // we need the class/id to construct the result handle...
        int handle_class = rs.getInt("handle_class");
        long handle_index = rs.getLong("handle_index");

        // exclude root elements
        int isRoot = rs.getInt("Object_isRootElement");
        // Root elements are never added to the results, even when they are linked.
        if ( isRoot == 1 ) continue;

        // and add it in
        DSHandle nextHandle = makeHandle(ClassIDMapper.toClassName(handle_class),handle_index);
        returnedResults.add( nextHandle );
      }
      // The first result set is closed and cleared so the finally block does not close it a second
      // time after rs is reused below.
      rs.close();
      rs = null;

      // the caller must be able to access every destination
      if ( mustAccessAll && !caller.isContentAdmin() )
      {
        // count all destinations of these sources, without the permission
        // restriction, and compare with what the caller could see
        StringBuilder mustAccessQuery = new StringBuilder( "SELECT DISTINCT "+commentAndHint( " mustAccessQuery ", "mustAccessQuery" )+" " );
        mustAccessQuery.append( "destination_id FROM Link_table WHERE " );
        
        mustAccessQuery.append( " ( " );
        
        for (int i=0; i<linkTypes.length; i++)
        {
          if (i != 0) mustAccessQuery.append( " OR " );
          mustAccessQuery.append(" Link_table.linkType = " + LinkIDMapper.fromLinkName( linkTypes[i] ) + " ");
        }
        mustAccessQuery.append( " ) AND " );
        
        // add the delete state clause except where it is set to 'ignore'
        if ( deleted != -1 )
        {
          mustAccessQuery.append( "( destination_isDeleted = " + deleted + " ) AND " );
        }
        mustAccessQuery.append( " ( " );
 
        // add the source handles
        appendHandleIDList( mustAccessQuery, doTheseHandles, 0, doTheseHandles.size(), "source_id" );

        // stop the query...
        mustAccessQuery.append( " )" );
        
        // debug
        if ( logger.isDebugEnabled() )
        {
          logger.debug( "Executing getNextLevelChunk's 'mustAccessQuery' query: " + mustAccessQuery.toString() );
        }
        
        // get the result
        rs = retryableExecuteQuery( s, mustAccessQuery.toString() );
        
        // compare the counts
        int destsThisTime = 0;

        while ( rs.next() ) 
        {
          destsThisTime++;
        }
        // returnedResults holds results from all chunks processed so far, not only this one, so
        // the comparison uses the accumulated size.
        if ( destsThisTime != returnedResults.size() )
        {
          // turn the permission bit into something textual to complain about
          StringBuilder perm = new StringBuilder();

          // Each bit adds one name. For example, testPermissionBit 6 gives " Write Read".
          if ( ( testPermissionBit & 1 ) != 0 )
          {
            perm.append( " Manage" );
          }
          if ( ( testPermissionBit & 2 ) != 0 )
          {
            perm.append( " Write" );
          }
          if ( ( testPermissionBit & 4 ) != 0 )
          {
            perm.append( " Read" );
          }
          if ( ( testPermissionBit & 8 ) != 0 )
          {
            perm.append( " Search" );
          }
          throw new DSAuthorizationException
            ( 5,
              "caller didn't have the necessary following permission on a contained object: "+perm.toString() );
        }
      } // end of checking for the must-access requirement
    }
    catch ( SQLException e )
    {
      // turn  this into one of ours
      logger.error( "Got this exception doing the getNextLevelChunk query: "
                    +e.getClass().getName()+" with this message: "+e.getMessage() );
      e.printStackTrace();
      throw new DatabaseException( 1502, "Error getting destinations", e );
    }
    finally
    {
      // Errors while closing are ignored so that an exception thrown in the try block is the one
      // that reaches the caller.
      try 
      {
        if ( rs != null )
        {
          rs.close();
        }
        if ( ps != null )
        {
          ps.close();
        }
      }
      catch( SQLException sqle )
      {
        
      }
    }
  }

  /** Return true IFF the input handle has as a source one of the
    * passed link types.
    * 
    * @param handle -- object to check
    * @param linkTypes -- names of links (one or more)
    * @param classMap -- a mapping of class names to DbClass
    */
  public static boolean isValidSourceFor( DSHandle handle, String[] linkTypes, Map classMap )
  {
    // The class name must be a key in classMap. Unlike isValidDestinationFor, there is no
    // null-handle guard here.
    DbClass theClass = (DbClass)classMap.get( handle.getClassName() );
    String[] sourceTypes = theClass.sourceLinkTypes;

    for (int i=0; i<sourceTypes.length; i++)
    {
      for (int j=0; j<linkTypes.length; j++)
      {
        // One shared link type is enough. An empty linkTypes array always gives false.
        if (linkTypes[j].equals(sourceTypes[i])) return true;
      }
    }
    return false;
  }

  /** Return true IFF the input handle has as a destination one of the
    * passed link types. A null handle returns false silently.
    * 
    * @param handle -- object to check
    * @param linkTypes -- names of links (one or more)
    * @param classMap -- a mapping of class names to DbClass
    */
  public static boolean isValidDestinationFor( DSHandle handle, String[] linkTypes, Map classMap )
  {
    // A null handle is simply not a valid destination, which lets getValidDestinationsFor drop
    // nulls from its input.
    if ( handle == null ) return false;
    
    DbClass theClass = (DbClass)classMap.get( handle.getClassName() );
    String[] destinationTypes = theClass.destinationLinkTypes;

    for (int i=0; i<destinationTypes.length; i++)
    {
      for (int j=0; j<linkTypes.length; j++)
      {
        if (linkTypes[j].equals(destinationTypes[i])) return true;
      }
    }
    return false;
  }

  /** Filter the input list returning only the handles that are legal
    * as sources for the given link types. Return as an ArrayList
    * 
    * @param handles -- handles to filter
    * @param linkTypes -- names of links
    * @param classes -- map of class names to DbClass
    */
  public static ArrayList getValidSourcesFor( ArrayList handles,
                                              String[] linkTypes,
                                              Map classes )
  {
    ArrayList returnThese = new ArrayList();

    for (int i=0; i<handles.size(); i++)
    {
      DSHandle nextHandle = (DSHandle)handles.get(i);
      if (isValidSourceFor( nextHandle, linkTypes, classes ))
      {
        returnThese.add(nextHandle);
      }
    }
    return returnThese;
  }

  /** Filter the input list returning only the handles that are legal
    * as destinations for the given link types. Return as an ArrayList
    * 
    * @param handles -- handles to filter
    * @param linkTypes -- names of links
    * @param classes -- map of class names to DbClass
    */
  public static ArrayList getValidDestinationsFor( ArrayList handles,
      String[] linkTypes, Map classes )
  {
    ArrayList returnThese = new ArrayList();

    for (int i=0; i<handles.size(); i++)
    {
      DSHandle nextHandle = (DSHandle)handles.get(i);
      if ( isValidDestinationFor( nextHandle, linkTypes, classes ) )
      {
        returnThese.add( nextHandle );
      }
    }
    return returnThese;
  }

  /** A different version that takes an array not ArrayList
    * 
    * @param handles -- handles to filter
    * @param linkTypes -- names of links
    * @param classes -- map of class names to DbClass
    */
  public static ArrayList getValidDestinationsFor( DSHandle[] handles,
                                                   String[] linkTypes, Map classes )
  {
    // The array is copied into a list so the ArrayList version does the filtering.
    ArrayList newList = new ArrayList( handles.length );
    for ( int i=0; i<handles.length; i++ )
    {
      newList.add( handles[i] );
    }
    return getValidDestinationsFor( newList, linkTypes, classes );
  }

  /** Go through the list of handles (looking at their class), and
    * throw out any link types for which none of them can be a source
    * 
    * @param linkTypes -- the link types to filter
    * @param handles -- the list of handles
    * @param classes -- a mapping of class names to DbClass
    */
  public static String[] filterLegalSourceLinks( String[] linkTypes,
                                                 ArrayList handles,
                                                 Map classes )
  {
    ArrayList returnThese = new ArrayList();

    // The order of the surviving link types follows the input. An empty handle list gives an empty
    // array.
    for ( int i=0; i<linkTypes.length; i++ )
    {
      boolean possible = false;
      for ( int j=0; j<handles.size(); j++ )
      {
        DSHandle nextHandle = (DSHandle)handles.get( j );
        if ( isValidSourceFor( nextHandle, new String[]{ linkTypes[i] }, classes ) )
        {
          // one legal source is enough
          possible = true;
          break;
        }
      }
      if ( possible )
      {
        returnThese.add( linkTypes[i] );
      }
    }
    return (String[])returnThese.toArray( new String[returnThese.size()] );
  }

  /** Go through the list of handles (looking at their class), and
    * throw out any link types for which none of them can be a destination
    * 
    * @param linkTypes -- the link types to filter
    * @param handles -- the list of handles
    * @param classes -- a mapping of class names to DbClass
    */
  public static String[] filterLegalDestinationLinks( String[] linkTypes,
                                                      ArrayList handles,
                                                      Map classes )
  {
    ArrayList returnThese = new ArrayList();

    // The order of the surviving link types follows the input. An empty handle list gives an empty
    // array.
    for (int i=0; i<linkTypes.length; i++)
    {
      boolean possible = false;
      for (int j=0; j<handles.size(); j++)
      {
        DSHandle nextHandle = (DSHandle)handles.get(j);
        if (isValidDestinationFor( nextHandle, new String[]{ linkTypes[i] }, classes ))
        {
          // one legal destination is enough
          possible = true;
          break;
        }
      }
      if (possible)
      {
        returnThese.add(linkTypes[i]);
      }
    }
    return (String[])returnThese.toArray( new String[returnThese.size()] );
  }

  /** Find the link parents of the given handles, working through them
    * in chunks of chunkSize.
    * 
    * @param handles -- the handles to find parents for
    * @param linkTypes -- array of link types to traverse
    * @param selectList -- properties we want to have in the result set
    * @param deleted -- are we fishing for deleted links? 0, 1, or -1.
    * @param classes -- mapping of possible handle class names to DbClass
    * @param threshold -- how many rows to return information for...
    */
  public static HandleLinkTuple[] getLinkParents( DSHandle handles[],
                                                  String[] linkTypes,
                                                  DSSelectSet selectList,
                                                  int deleted,
                                                  Map classes,
                                                  Statement s,
                                                  String providerName,
                                                  int chunkSize,
                                                  int threshold   )
                                           throws DatabaseException
  {

    // double-check
    if ( handles.length == 0 )
    {
      return new HandleLinkTuple[0];
    }

    // debug
    long startTime = 0;
    if ( logger.isDebugEnabled() )
    {
      startTime = System.currentTimeMillis();
    }
    // collect our results as we chunk-it-through
    ArrayList resultsArrayList = new ArrayList();

    // loop through the chunks....
    for ( int i=0; i<handles.length; i+=chunkSize )
    {
      // get the chunk
      ArrayList objects = new ArrayList( chunkSize );

      // As in getNextLevel, the last chunk is shorter. For 250 handles and chunkSize 100, the
      // chunks are 100, 100 and 50.
      for ( int j=i; j<i+chunkSize && ( j != handles.length ); j++ )
      {
        objects.add( handles[j] );
      }
      
      // debug
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "getLinkParents (chunk driver): starting at "+i+", doing "+
                      objects.size()+" in this chunk" );
      }
      // do this chunk, add the results into resultsArrayList
      getLinkParentsChunk( resultsArrayList, objects, linkTypes,
                           selectList, deleted, classes, s, providerName,
                           threshold );
    } // END - for through the chunks
    // debug
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "Total overall time to do getLinkParents on "
                    +handles.length+" objects, is "+
                    ( System.currentTimeMillis() - startTime ) );
    }

    // turn into the right class of array
    return (HandleLinkTuple[])resultsArrayList.
      toArray( new HandleLinkTuple[resultsArrayList.size()] );
  }  

}
