package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DbConnectionJDBC implements DbConnection {

  private static Map      classes          = null;

  private static String   providerName     = "";

  private static JDBCPropertyBean b;

  private static DSLogger logger        = null;

  private void generateInstancesInsert( ArrayList insertBatch, DSHandle thisObject, DbInstancePropertyInfo propInfo, Map theseProperties, DbMembership caller ) throws DSException {
    Object value = theseProperties.get( propInfo.getPropDesc().getName() );
    // one row per value of a multi-valued property
    int numberOfValues = Utils.getMVValueCount( propInfo.getPropDesc(), value );
    for ( int i = 0; i < numberOfValues; i++ ) {
      // The optional user columns must be added in the same place in both the column list and the
      // VALUES list, or the values would land in the wrong columns.
      StringBuffer insertBuffer = new StringBuffer( "INSERT INTO DSProp_table( handle_class, handle_index, isPrivate, " );
      if ( propInfo.getPropDesc().isPrivate() ) {
        insertBuffer.append( "user_handle_class, user_handle_index," );
      }
      insertBuffer.append( "propName, type, ordering," );
      insertBuffer.append( Utils.getInstancesColumnName(propInfo.getPropDesc().getType()) );
      insertBuffer.append( ") VALUES (" );
      insertBuffer.append( ClassIDMapper.fromClassName( thisObject.getClassName() ) );
      insertBuffer.append( "," );
      insertBuffer.append( thisObject.getIndex() );
      if ( propInfo.getPropDesc().isPrivate() ) {
        // isPrivate is 1 for private properties, which also store the caller's principal as the
        // row's owner. It is 0 for shared ones.
        insertBuffer.append( ",1," );
        insertBuffer.append( ClassIDMapper.fromClassName( caller.getPrincipalHandle().getClassName() ) );
        insertBuffer.append( "," );
        insertBuffer.append( caller.getPrincipalHandle().getIndex() );
        insertBuffer.append( "," );
      } else {
        insertBuffer.append( ",0," );
      }
      insertBuffer.append( "'" );
      insertBuffer.append( propInfo.getPropDesc().getName() );
      insertBuffer.append( "'," );
      insertBuffer.append( "'" );
      insertBuffer.append( propInfo.getPropDesc().getType() );
      insertBuffer.append( "'," );        // index of this prop in MV prop
      insertBuffer.append( "'" );
      // The value index i is stored as ordering. For example, a three-valued property writes rows
      // with ordering 0, 1 and 2.
      insertBuffer.append( i );
      insertBuffer.append( "'," );

      // The value column depends on the property type, and the i-th value is formatted for the
      // configured provider.
      insertBuffer.append( Utils.prepValueForSQL(value, propInfo.getPropDesc(), b.getProviderName(), i) );
      insertBuffer.append( ")" );
      // Statements are only collected here. Running them is left to whoever owns insertBatch.
      insertBatch.add( insertBuffer.toString() );
    }
  }

  private String getPropEqualsSQL( String propName, Object propValue, DbClass thisClass, String classname, String providerName, boolean get ) throws DatabaseException {
    String shortName = Utils.getShortName(propName);
    DSPropDesc propDesc = Utils.getPropDesc(thisClass, shortName);
    StringBuffer s = new StringBuffer(Utils.columnName(propName, classname, getClasses()));
    // on a get, properties of type 11 are matched with LIKE
    if (get && propDesc.getType() == 11) {
      s.append(" LIKE ");
    } else {
      s.append(" = ");
    }
    // The value is formatted without a position, unlike the per-value form used for inserts.
    s.append(Utils.prepValueForSQL(propValue, propDesc, providerName));

    return s.toString();
  }

  /**
  Assure that there are no records in this AbstractCollection.
  @param handles an AbstractCollection handles to check
  @param s the Statement to use
  @exception DatabaseException if there is a problem
  */
  private void assureNoRecords( AbstractCollection handles, Statement s ) throws DatabaseException {
    // Converts the collection to an array so both entry points share the chunked check.
    assureNoRecords( (DSHandle[])handles.toArray( new DSHandle[ handles.size() ] ), s );
  }

  /**
  Assure that there are no records in this array of handles.
  @param handles an array handles to check
  @param s the Statement to use
  @exception DatabaseException if there is a problem
  */
  private void assureNoRecords( DSHandle[] handles, Statement s ) throws DatabaseException {
    // Returns quietly for a null or empty array, so callers with nothing to change need no guard.
    if ( handles == null || handles.length == 0 ) return;
    // Handles are checked in chunks of bulk load chunk size per query. For example, a chunk size
    // of 100 and 250 handles give three queries, starting at offsets 0, 100 and 200.
    for ( int i = 0; i < handles.length; i += b.getBulkLoadChunkSize() ) {

        StringBuffer query = new StringBuffer(new StringBuffer( "SELECT /* assureNoRecords */ " ).append( b.sqlHint("assureNoRecords") ).append( " count( handle_id ) FROM DSObject_table WHERE ( " ).toString() );
        Utils.appendHandleIDList( query, handles, i, b.getBulkLoadChunkSize(), "handle_id" );
        query.append( " ) AND " );
        query.append( Utils.columnName( "isRecord", null, getClasses() ) );
        query.append( " = 1 " );

        if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "Here's the next chunk's assureNoRecords query: " ).append( query.toString() ).toString() );

        ResultSet rs = null;
        try {
          rs = retryableExecuteQuery(s, query.toString());

          // A count query always returns one row, so a missing row is treated like a record being
          // found. Both cases raise error 1533.
          if ( !rs.next() ) {
            throw new DatabaseException( 1533, "cannot change the ownership, ACL, properties, versions of a record" );
          }
          int count = rs.getInt( 1 );
          // Any record among the chunk's handles rejects the whole request, even if the other
          // handles are ordinary objects.
          if ( count > 0 ) {
            throw new DatabaseException( 1533, "cannot change the ownership, ACL, properties, versions of a record" );
          }

        } catch ( SQLException e ) {
          logger.error( new StringBuffer( "DbConnection.assureNoRecords: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
          throw new DatabaseException( 1502, "Error enumerating SQL result", e );

        } finally {
          try {
            if ( rs != null ) rs.close();
          } catch ( SQLException sqle ) { }
        }
    }
  } // assureNoRecords()


  /**
  A little helper class so that we can create a Vector of titles,
  handles and parent handles during a resolvedObjects method call.
  */
  private class Resolvable {
    public String title;
    public DSHandle handle;
    public DSHandle parent;

    public Resolvable( String title, DSHandle handle, DSHandle parent ) {
      this.title = title;
      this.handle = handle;
      this.parent = parent;
    }

    /**
     * No hashCode override accompanies this equals. Only Vector.contains depends on it here.
     */
    public boolean equals( Object obj ) {
      if ( obj == null ) return false;
      if ( !(obj instanceof Resolvable) ) return false;
      Resolvable otherObject = (Resolvable) obj;
      return (
        otherObject.title.equals( this.title ) &&
        otherObject.handle.equals( this.handle ) &&
        otherObject.parent.equals( this.parent ) )
      ;
    }

  } // Resolvable class

  /**
  Get the children of the Vector of DSHandle parameter.
  @param childrenOfThese the DSHandles whose children we want to find
  @param resolvables the Vector of Resolvables used during a resolvedObjects run
  @param namedThis the title the children must have
  @return a Vector with children that match
  */
  private Vector getChildrenOf( Vector childrenOfThese, Vector resolvables, String namedThis ) {
    // Parents are compared with Vector.contains, so membership uses DSHandle.equals. Hits come
    // back in resolvables order, and one handle may appear more than once.
    Vector hitHandles = new Vector();

    Enumeration resolvableEnum = resolvables.elements();
    while ( resolvableEnum.hasMoreElements() ) {
      Resolvable nextResolvable = (Resolvable) resolvableEnum.nextElement();
      if ( !nextResolvable.title.equals( namedThis ) ) continue;

      if ( childrenOfThese.contains( nextResolvable.parent ) ) {
        hitHandles.add( nextResolvable.handle );
          continue;
      }
    }
    return hitHandles;

  }


  /**
  Efficiently return a DbResultIterator of resolved objects based on a
  list of hierarchical paths. This is used to get a list of DSHandles given
  a list of titles (from an associated collection), or just one title (from
  a root collection).
  @param propertyName   the name of the property to match on
  @param titles         a String[] of objects to match with their parents
  @param selectList     the names of the properties to include
  @param caller         the DbMembership of whatever user is searching for a match
  @return a DbResultIterator for all of the objects that match
  */
  public DbResultIterator resolvedObjects( String propertyName, String[] titles, DSSelectSet selectList, DbMembership caller ) throws DatabaseException {

    selectList  = Utils.fixNullSelectList( selectList, (String[]) null, getClasses() );

    // get collections and associated matches up front
    DbResultIterator roots = rootObjects( new DSSelectSet( new String[] { propertyName } ), caller );
    try {
      DbResultIterator assCollections = getLinkDestinations( caller.getPrincipalHandle(), new String[] { "associatedCollection" }, 1, new DSSelectSet( new String[] { propertyName } ), caller );
      roots.add( assCollections );
    } catch ( DSAuthorizationException e ) {
      logger.error( new StringBuffer( "DbConnection.resolvedObjects: caught exception getting the assoc. collection" ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
      throw new DatabaseException( e.errorCode, "This is a very serious internal error in resolvedObjects, getting the associated collection", e );
    }
    DSHandle rootHandle = null;
    // we want the property's short name
    String shortPropertyName = propertyName.substring( propertyName.indexOf( "." ) + 1 );
    String className = null;
    if ( propertyName.indexOf( "." ) != -1 ) {
      className = propertyName.substring( 0, propertyName.indexOf( "." ) );
    }
    DSPropDesc thePropDesc = null;
    // With no class prefix every class is scanned, and the break only leaves the inner loop. So
    // the descriptor kept is the one from the last class in map order that declares the short
    // name. thePropDesc stays null if no class declares it.
    Iterator classIter = classes.keySet().iterator();
    while( classIter.hasNext() ) {
      String nextClassName = (String) classIter.next();
      if ( className != null && !nextClassName.equals( className ) ) continue;
      DbClass theClass = (DbClass) classes.get( nextClassName );
      DSPropDesc[] propDescs = theClass.propDescs;
      for( int j=0; j<propDescs.length; j++ ) {
        if ( propDescs[ j ].getName().equals( shortPropertyName ) ) {
          thePropDesc = propDescs[ j ];
          break;
        }
      }
    }
    while ( roots.hasNext() ) {
      DbResultItem nextItem = roots.next();
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "nextItem is " ).append( nextItem ).toString() );
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "nextItem.getProperties() is " ).append( nextItem.getProperties() ).toString() );
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "nextItem.getProperties().get( shortPropertyName ) is " ).append( nextItem.getProperties().get( shortPropertyName ) ).toString() );
      // Roots are plain root objects plus the caller's associated collections. Only the first one
      // in iterator order whose title equals titles[0] is used as the path's root.
      if ( !nextItem.getProperties().get( shortPropertyName ).equals( titles[ 0 ] ) ) continue;

      // A one-element path is satisfied by the root itself, so no SQL query is needed.
      if ( titles.length == 1 ) {
        DbResultIterator returnThis = new DbResultIterator();
        returnThis.add( nextItem );
        return returnThis;
      }

      // we're here because there are at least two titles, and we've matched the root
      rootHandle = nextItem.getHandle();
      break;
    }

    // a single title that matched no root: nothing found
    if ( titles.length == 1 ) return new DbResultIterator();

    StringBuffer query = new StringBuffer();
    query.append( "SELECT /* resolvedObjects */ " );
    query.append( b.sqlHint("resolvedObjects") );
    query.append( " DSObject_table.handle_class, DSObject_table.handle_index, " );
    query.append( Utils.columnName( propertyName, null, getClasses() ) );
    query.append( " AS title, Link_table.source_class, Link_table.source_index " );
    query.append( "FROM DSObject_table, ACL_table, Link_table " );
    query.append( "WHERE DSObject_table.handle_index = ACL_table.handle_index AND " );
    query.append( "      DSObject_table.handle_class = ACL_table.handle_class AND " );
    query.append( "      DSObject_table.handle_index = Link_table.destination_index  AND " );
    query.append( "      DSObject_table.handle_class = Link_table.destination_class  AND " );
    // the title matches one of the remaining titles
    query.append( "      ( " );
    // One OR term per remaining title. For example, titles {"A","B","C"} produce "title = 'B' OR
    // title = 'C'". titles[0] is handled by the root match, not by this query.
    for ( int i=1; i<titles.length; i++ ) {
      query.append( Utils.columnName( propertyName, null, getClasses() ) );
      query.append( " = " );
      query.append( Utils.prepValueForSQL( titles[ i ], thePropDesc, providerName ) );
      if ( i == titles.length -1 ) {
        query.append( " " );
      } else {
        query.append( " OR " );
      }
    }
    // Link type 1 is the link whose source becomes the Resolvable's parent, so each row is a child
    // with its containing object.
    query.append( "       ) AND Link_table.linkType = 1 AND " );
    boolean didOneClass = false;
    // and the object is either a collection or a document
    query.append( " ( " );
    // Only classes whose originalName is Collection or Document take part, so other object kinds
    // are never path steps.
    Iterator iter = classes.values().iterator();
    while( iter.hasNext() ) {
      DbClass nextClass = (DbClass) iter.next();
      if ( !nextClass.originalName.equals( "Collection" ) && !nextClass.originalName.equals( "Document" ) ) continue;
      if ( didOneClass ) query.append( " OR " );
      didOneClass = true;
      query.append( " DSObject_table.handle_class = " );
      query.append( ClassIDMapper.fromClassName( nextClass.name ) );
    }
    // and the permissions are okay
    query.append( "   )   AND ( " );
    // The caller's membership is checked with access level 4 against ACL_table. Objects the caller
    // cannot reach drop out of the path here.
    query.append( Utils.appendMembership( caller, 4, true ) );
    query.append( "      ) AND DSObject_table.Object_isDeleted = 0" );
    if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "Here's the resolvedObjects query: " ).append( query.toString() ).toString() );

    Statement s = getStatement();
    ResultSet rs = null;
    try {
      Vector resolvables = new Vector();
      // The root goes in with a null parent, so getChildrenOf can never return it as anyone's
      // child. It can still seed the first level of hitHandles.
      Resolvable first = new Resolvable( titles[ 0 ], rootHandle, null );
      resolvables.add( first );

      try {
        rs = retryableExecuteQuery(s, query.toString());

        // collect a Resolvable for each matching object and its parent
        while ( rs.next() ) {
          int handle_class = rs.getInt( "handle_class" );
          int handle_index = rs.getInt( "handle_index" );
          DSHandle handle = new DSHandle( ClassIDMapper.toClassName( handle_class ), handle_index );

          String title = rs.getString( "title" );
          // A row with a null title ends the whole lookup with an empty result, not just that row.
          if ( title == null ) { rs.close(); rs = null; return new DbResultIterator(); }

          int source_class = rs.getInt( "source_class" );
          int source_index = rs.getInt( "source_index" );

          DSHandle parent = new DSHandle( ClassIDMapper.toClassName( source_class ), source_index );
          Resolvable next = new Resolvable( title, handle, parent );
          if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "making a new Resolvable: " ).append( title ).append( ", " ).append( handle ).append( ", " ).append( parent ).toString() );
          // Resolvable.equals compares title, handle and parent. Because of this, the same object
          // reached through the same parent is kept once, while one linked under two parents gives
          // two entries.
          if ( !resolvables.contains( next ) ) {
            if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "In ResultSet processing, we're adding this one: " ).append( next.title ).append( " / " ).append( next.handle ).toString() );
            resolvables.add( next );
          }
        }

        rs.close(); rs = null;

      } catch ( DSException e ) {
        logger.error( new StringBuffer( "Got this exception doing the lookupUser query: " ).append(  e.getClass().getName() ).append( " with this message: " ).append( e.getMessage() ).toString() );
        e.printStackTrace();
        throw new DatabaseException( e.errorCode, "resolvedObjects result set enumeration", e );
      } catch ( Exception e ) {
        logger.error( new StringBuffer( "Got this exception doing the lookupUser query: " ).append(  e.getClass().getName() ).append( " with this message: " ).append( e.getMessage() ).toString() );
        e.printStackTrace();
        throw new DatabaseException( 1500, "resolvedObjects result set enumeration", e );
      }

      if ( logger.isDebugEnabled() ) logger.debug( "" );
      if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "We've got " ).append( resolvables.size() ).append( " resolvables, and titles[ 0 ] is " ).append( titles[ 0 ] ).toString() );

      // we've got a list of Resolved objects, and we want to find which ones match the relative
      // path given in titles. So create a Vector of handles, and find any that have titles that match titles[ 0 ]
      Vector hitHandles = new Vector();
      // The first level is every Resolvable titled titles[0]. This includes the root and any
      // queried object that happens to carry that title.
      Enumeration resolvableEnum = resolvables.elements();
      while ( resolvableEnum.hasMoreElements() ) {
        Resolvable nextResolvable = (Resolvable) resolvableEnum.nextElement();
        if ( nextResolvable.title.equals( titles[ 0 ] ) ) {
          if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "adding this: " ).append( nextResolvable.handle ).append( " to the hitHandles because it matches this title: " ).append( titles[ 0 ] ).toString() );
          hitHandles.add( nextResolvable.handle );
        }
      }

      // and get the next hitHandles if there are any
      for ( int i=1; i<titles.length; i++ ) {
        hitHandles = getChildrenOf( hitHandles, resolvables, titles[ i ] );
      }

      // An empty final level means the path did not resolve, so an empty iterator is returned
      // without loading properties.
      if ( hitHandles.size() == 0 ) return new DbResultIterator();

      // now loadPropertiesInner into a DbResultIterator
      try {
        // Properties are loaded on the same statement s that ran the path query, and the finally
        // block closes it afterwards.
        DbResultIterator results = this.loadPropertiesInner( (DSHandle[]) hitHandles.toArray( new DSHandle[ hitHandles.size() ] ), selectList, s );
        Utils.addPropertiesToResult( results, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize() );
        return results;
      } catch ( DSAuthorizationException e ) {
        logger.error( new StringBuffer( "DbConnection.resolvedObjects: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
        throw new DatabaseException( e.errorCode, "This is a very serious internal error in resolvedObjects", e );
      } catch ( DSException e ) {
        logger.error( new StringBuffer( "DbConnection.resolvedObjects: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
        throw new DatabaseException( e.errorCode, "Retrieving properties for resolvedObjects", e );
      }
    } finally {
      try {
        if ( rs != null ) rs.close();
      } catch ( SQLException sqle ) { }

      closeStatement( s );
    }
  }

  /**
  Get the DSHandle of the User with this username and this domain.
  @param username the name of the user to match
  @param domainName the name of the domain to match
  @return the DSHandle with this name and domain, or null if there's no match
  @exception DatabaseException on error
  */
  public DSHandle lookupUser( String username, String domainName ) throws DatabaseException {
    if (logger.isDebugEnabled()) logger.debug( "Trying the query in lookupUser using a prepared statement" );
    ResultSet rs = null;
    try {
      rs = executeLookupUserPS(username, domainName);
      while ( rs.next() ) {
        int handle_class = rs.getInt( "handle_class" );
        int handle_index = rs.getInt( "handle_index" );
        String className = ClassIDMapper.toClassName( handle_class );
        DbClass thisClass = (DbClass) getClasses().get( className );
        // The same username and domain may match other classes derived from the same rows. Only a
        // class whose originalName is User is returned, and the first such row wins.
        if ( !thisClass.originalName.equals( "User" ) ) continue;
        DSHandle handle = new DSHandle( className, handle_index );
        if ( logger.isDebugEnabled() ) logger.debug( new StringBuffer( "Got this handle: " ).append( handle ).append( " for this user: " ).append( username ).toString() );
        return handle;
      }
    } catch ( SQLException e ) {
      DatabaseException throwThis = new DatabaseException( 1502, "Error enumerating SQL result", e );
      logger.error( new StringBuffer( "DbConnection.lookupUser: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
      logger.error( "DbConnection.lookupUser: Here's the stack trace: " );
      logger.error( new StringBuffer( "DbConnection.lookupUser: " ).append( throwThis.getFullStackTraceString() ).toString() );
      throw throwThis;

    } finally {
      try {
        if( rs != null ) rs.close();
      } catch( SQLException sqle ) { }
    }

    // Null means no User matched, as distinct from a DatabaseException on SQL failure.
    return null;
  }

  /**
  Get the size of an information tree.
  @param handle the information tree to get an overall size for
  @exception DatabaseException on error
  @return the file count and the size in bytes of this information tree
  */
  public DbOwnedContentItem ownedContent( DSHandle handle ) throws DatabaseException {

    ResultSet rs = null;
    try {

      rs = executeOwnedContentPS(handle);
      if ( rs.next() ) {
        // Only the first row's sum is used.
        long byteCount = rs.getLong( "sumTotal" ); // ignores multiple rows of input set
        rs.close(); rs = null;

        // The byte-count result set is closed first so rs always refers to the single open result.
        rs = executeOwnedContentFileCountPS(handle);

        if (rs.next()) {
        	int fileCount = rs.getInt( "fileCount" );
        	return new DbOwnedContentItem(fileCount, byteCount);
        } else {
        	// A tree with bytes but no file-count row reports zero files and drops the byte count
        	// too.
        	return new DbOwnedContentItem(0, (long)0);
        }

      } else {
    	  return new DbOwnedContentItem(0, (long)0);
      }
    } catch ( SQLException e ) {
		logger.error( new StringBuffer( "DbConnection.ownedContentSize: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
		throw new DatabaseException( 1502, "Error enumerating SQL result", e );

    } finally {
      if ( rs != null ) {
        try {
          rs.close();
        } catch( SQLException sqle ) { }
      }
    }
  }


  /**
  Get the size of the information tree owned by all users.
  @param domainName the name of the DocuShare User's domain to use, or null for all domains
  @return a DbResultIterator with principal items that include size information
  @exception DatabaseException on database error
  */
  public DbResultIterator ownedContent( String domainName, DSSelectSet selectList, DbMembership caller ) throws DatabaseException {
	  
	long t1 = System.currentTimeMillis();

    // First, grab all users matching this domainName
    DbInstancesIterator allUsers = null;
    // A null domain selects users from every domain. Otherwise only users whose domain property
    // equals domainName are included.
    if (domainName == null) {
      allUsers = instancesALL("User", selectList, 4, null, null, caller);
    } else {
      allUsers = instancesALL("User", selectList, 4, "domain", domainName, caller);
    }

    // Stick the handles in a hash map
    HashMap allUserMap = new HashMap();
    while (allUsers.hasNext()) {
      DbResultItem nextItem = allUsers.next();
      allUserMap.put(nextItem.getHandle(), nextItem);
    }

    // Reset the DbInstancesIterator
    allUsers.reset();


    ResultSet rs = null;
    Statement s = null;
    try {

      // get all users and their content size in bytes
      t1 = System.currentTimeMillis();
      if (domainName == null) {
        rs = executeBulkOwnedContentByteCountPS();
      } else {
        // Only the domain variants need a statement from this connection, and the same one serves
        // both queries. In the other case s stays null.
        s = getStatement();
        rs = doBulkOwnedContentByteCountDomain(domainName, s);
      }
      while ( rs.next() ) {

        int destination_class = rs.getInt( "destination_class" );
        int destination_index = rs.getInt( "destination_index" );

        DSHandle handle = new DSHandle( ClassIDMapper.toClassName( destination_class ), destination_index );
        long byteCount = rs.getLong( "ByteCount" );
        DbResultItem handlesItem = (DbResultItem) allUserMap.get(handle);
        // Rows for owners outside the selected user set are ignored. Users with no row keep
        // whatever count their item already had.
        if (handlesItem != null) {
          handlesItem.setByteCount(byteCount);
        }
      }
      rs.close();
      rs = null;

      // Get all users and their file counts
      if (domainName == null) {
        rs = executeBulkOwnedContentFileCountPS();
      } else {
        rs = doBulkOwnedContentFileCountDomain(domainName, s);
      }
      while ( rs.next() ) {
        int destination_class = rs.getInt( "destination_class" );
        int destination_index = rs.getInt( "destination_index" );

        DSHandle handle = new DSHandle( ClassIDMapper.toClassName( destination_class ), destination_index );
        int fileCount = rs.getInt( "FileCount" );
        DbResultItem handlesItem = (DbResultItem) allUserMap.get(handle);
        if (handlesItem != null) {
          handlesItem.setFileCount(fileCount);
        }
      }
    } catch ( SQLException e ) {
      logger.error( new StringBuffer( "DbConnection.ownedContentSize: caught exception " ).append( e.getClass().getName() ).append( " with message: " ).append( e.getMessage() ).toString() );
      throw new DatabaseException( 1502, "Error enumerating SQL result", e );

    } finally {
      try {
        if ( rs != null ) {
          rs.close();
        }
      } catch( SQLException sqle ) { }
      closeStatement( s );
    }

    return allUsers;

  }

}
