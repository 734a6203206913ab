/*
 * Adapts a lower-level cursor object (implResultSet) to the java.sql.ResultSet interface, adding
 * argument checks, locking and stream bookkeeping around it. init wires the object to its
 * statement, column list and cursor; until then no other method can work, because every check
 * dereferences fields that init sets. After that, each typed getter follows one path: closed
 * check, ordinal range check, an optional rule that columns be read in ascending order, a cursor
 * position check, closing of earlier streams, then implResultSet.getData with a type code and a
 * conversion on the returned BaseData. Navigation methods clear warnings and streams and cancel
 * pending updates before moving the cursor. Update methods wrap each value in a BaseData and pass
 * it to implResultSet.updateData, and a null implResultSet is what marks the result set as closed.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Column names are resolved to 1-based ordinals by getColumnOrdinal, usually before the lock is
 * taken, so an unknown name throws before any closed or cursor check runs.
 */
public abstract class BaseResultSet
  implements ResultSet
{
  private static String footprint = "$Revision:   3.48.2.0  $";

  /**
   * After init this is the same object the cursor holds, so warnings the cursor adds appear in
   * getWarnings; commonFetchInitialize clears it before every cursor move.
   */
  BaseWarnings warnings;

  protected BaseExceptions exceptions;

  /**
   * Owning statement: it supplies the exception factory, maxRows and the fetch settings at init,
   * and is told through resultSetClosed when this result set closes.
   */
  BaseStatement statement;

  BaseConnection connection;

  /**
   * When true, getStatement returns null instead of the owning statement.
   */
  boolean databaseMetaDataResultSet = false;

  private int resultSetType;

  private int resultSetConcurrency;

  protected boolean lastGetWasNull;

  /**
   * Column descriptors, read for writability, JDBC type, transliterator and name-to-ordinal
   * lookup.
   */
  BaseColumns columns;

  /**
   * Highest valid 1-based column index, taken from cols.count(1) in init; any index outside
   * 1..lastColumnOrdinal goes to throwBadOrdinal.
   */
  protected int lastColumnOrdinal;

  /**
   * Set from the statement at init and by setFetchSize; getFetchSize returns this copy rather than
   * asking the cursor.
   */
  private int rowsFetchSize;

  /**
   * Only stored and returned here; no code in this class passes it to the cursor.
   */
  private int fetchDirection = ResultSet.FETCH_UNKNOWN;

  BaseImplResultSet implResultSet;

  /**
   * True between moveToInsertRow and moveToCurrentRow; while set, the cursor position checks are
   * skipped and deleteRow and refreshRow are refused.
   */
  private boolean onInsertRow = false;

  /**
   * -1 before the first fetch, reset to 0 by each fetch, then holds the index of the most recent
   * getter call; the in-order rule compares new indexes against it.
   */
  int lastColumnAccessed = -1;

  /**
   * Streams and readers handed out by the stream getters, kept so they can be closed when the row
   * changes or the result set closes; null while none are open.
   */
  protected UtilVectorUnsynced streamsReturned;

  /**
   * Size limit passed to every string, byte and stream conversion; setMaxFieldSize maps 0 to
   * Integer.MAX_VALUE, so the default means no limit.
   */
  protected int maxFieldSize = Integer.MAX_VALUE;

  /**
   * Lock object, set to the connection in init, so calls on this result set are serialized with
   * any other code that locks the same connection.
   */
  protected Object synchronizer;

  /**
   * True for forward-only, read-only cursors; next then turns cursor validation off while a row is
   * current.
   */
  private boolean forwardReadOnly_Opt = false;

  /**
   * True when the cursor reports column access mode 1; then columns of a row may only be read in
   * ascending order, and reading a later column closes streams from earlier ones.
   */
  protected boolean inOrderFieldAccessOnly;

  /**
   * The access mode is asked of the cursor only once, on the first getter or closeStreams call,
   * and then cached in inOrderFieldAccessOnly.
   */
  protected boolean inOrderFieldAccessOnlyIsNotSet = true;

  /**
   * When false, getters skip validateCursorPosition; only next changes it, and only for
   * forward-only, read-only cursors.
   */
  protected boolean validateCursorPosition = true;

  /**
   * Set when isBeforeFirst has already advanced a forward-only cursor onto row 1 that the client
   * has not yet reached with next; while set, position queries answer as if the cursor were still
   * before the first row.
   */
  private boolean firstRowPrefetchedFromForwardOnlyImplResultSet;

  /**
   * Leaves every field at its default; init must run before any other method, since the checks
   * dereference connection and implResultSet.
   */
  public BaseResultSet()
  {
  }

  public BaseResultSet( BaseStatement stat, BaseColumns cols,
			BaseImplResultSet implResSet ) throws SQLException
  {
    init( stat, cols, implResSet );
  }

  /**
   * Must run before use; it copies the statement's exception factory, fetch size, fetch direction
   * and connection, and reads the scroll type and concurrency from the cursor, which later checks
   * rely on.
   */
  void init( BaseStatement stat, BaseColumns cols,
	     BaseImplResultSet implResSet ) throws SQLException
  {
    exceptions = stat.exceptions;
    statement = stat;
    columns = cols;
    lastColumnOrdinal = cols.count( 1 );
    // The warnings object is shared: a new one is created and given to the cursor only when the
    // cursor has none, so both sides always add to and clear the same chain.
    if( implResSet.warnings == null ) {
      warnings = new BaseWarnings( exceptions.getMessages() );
      implResSet.setWarnings( warnings );
    }
    else {
      warnings = implResSet.warnings;
    }
    implResultSet = implResSet;
    // If the JDBC client has set setMaxRows(), update implResultSet
    // so that the ResultSet size is limited
    if( stat.maxRows > 0 ) {
      // maxRows of 0 means no limit, so the cursor is only capped when the value is positive; a
      // cap of 50 makes the cursor stop at its 50th row.
      implResSet.setMaxCursorPosition( stat.maxRows );
    }
    rowsFetchSize = stat.getFetchSize();
    resultSetType = implResSet.getScrollType();
    resultSetConcurrency = implResSet.getConcurrency();
    // Only the forward-only, read-only combination enables the optimisation that next uses to skip
    // cursor checks on each getter.
    if( ( resultSetType == ResultSet.TYPE_FORWARD_ONLY ) &&
	( resultSetConcurrency == ResultSet.CONCUR_READ_ONLY ) ) {
      forwardReadOnly_Opt = true;
    }
    fetchDirection = stat.getFetchDirection();
    connection = stat.connection;
    // Called only after this object has given the cursor its warnings and any row cap.
    implResSet.postSetupInitialize();
    // Locking the connection object instead of this object makes result set calls on one
    // connection wait for each other.
    synchronizer = connection;

    this.firstRowPrefetchedFromForwardOnlyImplResultSet = false;

  }

  // java.sql.ResultSet

  public boolean isClosed()
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Closed means any of three conditions: this result set was closed (implResultSet null), the
      // connection has dropped its implementation, or the connection's status is 1.
      return ( implResultSet == null ) ||
	( connection.implConnection == null ) ||
	( connection.implConnection.connectionStatus == 1 );
    }
  }

  /**
   * Rejects cursor movement and related calls on forward-only result sets, reporting the caller's
   * method name in the 6003 message; the same code is used below for features not supported at
   * all.
   */
  void validateScrollable( String from )
    throws SQLException
  {
    if( resultSetType == ResultSet.TYPE_FORWARD_ONLY ) {
      String args[] = new String[1];
      args[0] = from;
      throw connection.exceptions.getException( 6003, args );
    }
  }

  /**
   * Pass -1 to check only that the result set is updatable, as the row-level methods do; a real
   * column index also requires that column to be writable.
   */
  void validateUpdateable( int columnIndex )
    throws SQLException
  {
    if( resultSetConcurrency != ResultSet.CONCUR_UPDATABLE ) {
      throw connection.exceptions.getException( 6054 );
    }
    if( columnIndex != -1 ) {
      if( !columns.get( columnIndex ).isWritable ) {
	throw connection.exceptions.getException( 6055 );
      }
    }
  }

  /**
   * Ordering matters here: streams are closed first, then the cursor, then the statement is told
   * and its pre-failover row list cleared.
   */
  public void close()
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Close all the InputStream's returned to the client
      if( null != streamsReturned ) {
	// Passing false closes every tracked stream whatever the column access mode.
	closeStreams( false );
      }
      if( null != implResultSet ) {
	// If closing the cursor fails and no failover takes place, the exception propagates and the
	// steps below are skipped, so implResultSet stays set and the statement is not notified.
	try {
	  implResultSet.close();
	}
	catch( SQLException e ) {
	  // Connection could be aware that the server has gone away
	  // in which case attempt to reconnect now
	  if( !connection.doFailoverConnectAnyTime( e ) ) {
	    throw e;
	  }
	  connection.recoverAfterFailover( statement );
	}
	// From here on isClosed is true and every method that tests implResultSet throws 6009.
	implResultSet = null;
      }
      // Runs on every close call, including a second close of an already closed result set.
      statement.resultSetClosed( this );
      // Clear the list of rows fetched before a failover
      if( ( statement.implStatement != null ) &&
	  ( statement.implStatement.rowsFetchedPreFailoverList != null ) ) {
	statement.implStatement.rowsFetchedPreFailoverList.clear();
      }
    }

  }

  /*
   * Closes the streams returned to the client; with closeIfJustInTimeAccess
   * set, only when columns must be read in order.
   */
  protected void closeStreams( boolean closeIfJustInTimeAccess )
  {
    if( null == streamsReturned ) {
      return;
    }
    // The access mode may not have been read yet if no getter ran before close or a fetch, so it
    // is computed here as well.
    if( inOrderFieldAccessOnlyIsNotSet ) {
      inOrderFieldAccessOnlyIsNotSet = false;
      inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
    }
    // Getters pass true: in free access mode earlier streams stay open while other columns are
    // read, and only a fetch or close releases them.
    if( closeIfJustInTimeAccess && !inOrderFieldAccessOnly ) {
      return;
    }
    int length = streamsReturned.size();
    for( int f = 0; f < length; f++ ) {
      Object o = streamsReturned.elementAt( f );
      // Anything not an InputStream is cast to Reader, because the stream getters only ever add
      // these two kinds.
      try {
	if( o instanceof java.io.InputStream ) {
	  ( (InputStream)o ).close();
	}
	else {
	  ( (Reader)o ).close();
	}
      }
      catch( java.io.IOException ex ) {
	// Doesn't matter
      }
    }
    // Dropping the list means the next stream getter starts a fresh one.
    streamsReturned = null;
  }

  /**
   * Shared preamble of every cursor move: it rejects closed result sets, discards warnings from
   * the previous row, closes all streams from that row and resets lastColumnAccessed to 0, so
   * column 1 can be read again under the in-order rule.
   */
  private void commonFetchInitialize()
    throws SQLException
  {
    if( implResultSet == null ||
	( connection.implConnection == null ) ||
	( connection.implConnection.connectionStatus == 1 ) )
      throw exceptions.getException( 6009 );
    warnings.clear();
    if( streamsReturned != null ) {
      closeStreams( false );
    }
    lastColumnAccessed = 0;
  }

  /**
   * Called before each move by next, previous, absolute, relative, first and last, so column
   * changes made with updateXxx but not applied are dropped rather than carried to the next row;
   * on read-only result sets it does nothing.
   */
  public void cancelPendingUpdates()
    throws SQLException
  {
    if( resultSetConcurrency == ResultSet.CONCUR_UPDATABLE ) {
      implResultSet.cancelUpdates();
      // Leaving the insert row here means a move made from the insert row lands back on a normal
      // row.
      if( onInsertRow ) {
	moveToCurrentRow();
      }
    }
  }

  /**
   * Returns whether the most recent getter read SQL NULL; for stream getters that means the
   * returned stream was null.
   */
  public boolean wasNull()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      return lastGetWasNull;
    }
  }

  // not to be used outside implResultSet != null synchronized block

  void validateCursorPosition()
    throws SQLException
  {
    // On the insert row there is no fetched row to check, so both checks are skipped.
    if( !onInsertRow ) {
      // A prefetched first row counts as invalid because, for the client, the cursor is still
      // before the first row until next is called.
      if( !implResultSet.isCursorPositionValid()
	  || firstRowPrefetchedFromForwardOnlyImplResultSet ) {
	throw exceptions.getException( 6004, "24000" );
      }
      if( implResultSet.onDeletedRow() ) {
	throw exceptions.getException( 6089, "24000" );
      }
    }
  }

  /**
   * Same checks as validateCursorPosition except that a row prefetched by isBeforeFirst is not
   * rejected.
   */
  void validateCursorPositionForUpdate()
    throws SQLException
  {
    if( !onInsertRow ) {
      if( !implResultSet.isCursorPositionValid() ) {
	throw exceptions.getException( 6004, "24000" );
      }
      if( implResultSet.onDeletedRow() ) {
	throw exceptions.getException( 6089, "24000" );
      }
    }
  }

  /**
   * Despite its name this throws when the cursor is on the insert row; deleteRow and refreshRow
   * use it to refuse that position.
   */
  void validateInsertRow()
    throws SQLException
  {
    if( onInsertRow ) {
      throw exceptions.getException( 6058 );
    }
  }

  /**
   * Columns.getOrdinal returns 0 for an unknown name, and since real ordinals start at 1, 0 is
   * turned into error 6005 carrying the name.
   */
  int getColumnOrdinal( String s )
    throws SQLException
  {
    int ordinal = columns.getOrdinal( s );
    if( ordinal == 0 ) {
      String args[] = { s, };
      throw exceptions.getException( 6005, args, "42S22" );
    }
    return ordinal;
  }

  /**
   * Error 6006 carries the offending index as text, for example "0" or "12" when only 11 columns
   * exist.
   */
  protected void throwBadOrdinal( int ordinal )
    throws SQLException
  {
    Integer i = new Integer( ordinal );
    String args[] = { i.toString() };
    throw exceptions.getException( 6006, args, "42S22" );
  }

  /**
   * Error 6007 is raised when the in-order rule forbids going back to a column already read on
   * this row.
   */
  protected void throwBadOrdinalReRead( int ordinal )
    throws SQLException
  {
    Integer i = new Integer( ordinal );
    String args[] = { i.toString() };
    throw exceptions.getException( 6007, args, "HY010" );
  }

  /**
   * Typed getter template shared by the getters below: it validates, records the column as
   * accessed, then asks the cursor for the column converted to type code 10 and truncates the text
   * to maxFieldSize.
   */
  public String getString( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      // Indexes are 1-based: 0, negatives and anything above lastColumnOrdinal fail.
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      // The test uses <=, so reading the same column twice is refused too; with in-order access,
      // reading column 3 and then column 2 or 3 on the same row throws, while column 4 would be
      // allowed.
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      // Recorded before the cursor check, so a read that then fails the position check still
      // counts as an access for the in-order rule.
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	// With in-order access, moving on to another column closes every stream returned for earlier
	// columns of this row.
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 10 );
      // The null flag is taken from the data before conversion so wasNull reports SQL NULL, not
      // the converted value.
      lastGetWasNull = data.isNull;
      return data.getString( maxFieldSize, exceptions );
    }
  }

  public String getString( String columnName )
    throws SQLException
  {
    return getString( getColumnOrdinal( columnName ) );

  }

  /**
   * Same template as getString, fetching the column with type code 9 and converting it through
   * BaseData.getBoolean.
   */
  public boolean getBoolean( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 9 );
      lastGetWasNull = data.isNull;
      return data.getBoolean( exceptions );
    }
  }

  public boolean getBoolean( String columnName )
    throws SQLException
  {
    return getBoolean( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 1 and BaseData.getByte doing the conversion.
   */
  public byte getByte( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 1 );
      lastGetWasNull = data.isNull;
      return data.getByte( exceptions );
    }
  }

  public byte getByte( String columnName )
    throws SQLException
  {
    return getByte( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 3 and BaseData.getShort.
   */
  public short getShort( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 3 );
      lastGetWasNull = data.isNull;
      return data.getShort( exceptions );
    }
  }

  public short getShort( String columnName )
    throws SQLException
  {
    return getShort( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 4; BaseData.getInteger decides how out-of-range or non-numeric
   * values are reported.
   */
  public int getInt( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 4 );
      lastGetWasNull = data.isNull;
      return data.getInteger( exceptions );
    }
  }

  public int getInt( String columnName )
    throws SQLException
  {
    return getInt( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 5 and BaseData.getLong.
   */
  public long getLong( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 5 );
      lastGetWasNull = data.isNull;
      return data.getLong( exceptions );
    }
  }

  public long getLong( String columnName )
    throws SQLException
  {
    return getLong( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 6 and BaseData.getFloat.
   */
  public float getFloat( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 6 );
      lastGetWasNull = data.isNull;
      return data.getFloat( exceptions );
    }
  }

  public float getFloat( String columnName )
    throws SQLException
  {
    return getFloat( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 7 and BaseData.getDouble.
   */
  public double getDouble( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 7 );
      lastGetWasNull = data.isNull;
      return data.getDouble( exceptions );
    }
  }

  public double getDouble( String columnName )
    throws SQLException
  {
    return getDouble( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template, with type code 8; the returned value keeps the scale chosen by
   * BaseData.getBigDecimal.
   */
  public BigDecimal getBigDecimal( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 8 );
      lastGetWasNull = data.isNull;
      return data.getBigDecimal( exceptions );
    }
  }

  public BigDecimal getBigDecimal( String columnName )
    throws SQLException
  {
    return getBigDecimal( getColumnOrdinal( columnName ) );
  }

  // deprecated
  public BigDecimal getBigDecimal( int columnIndex, int scale )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Only a null cursor or a null connection implementation counts as closed in this getter;
      // connection status is not consulted here or in the getters that follow.
      if( implResultSet == null ||
	  ( connection.implConnection == null ) )
	throw exceptions.getException( 6009 );
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 8 );
      lastGetWasNull = data.isNull;
      return data.getBigDecimal( scale, exceptions );
    }
  }

  /**
   * Same template with type code 2; the column's transliterator is passed along so BaseData can
   * turn the stored value into bytes, limited to maxFieldSize.
   */
  public byte[] getBytes( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 2 );
      lastGetWasNull = data.isNull;
      return data.getBytes( maxFieldSize, columns.get( columnIndex ).getTransliterator(), exceptions );
    }
  }

  public byte[] getBytes( String columnName )
    throws SQLException
  {
    return getBytes( getColumnOrdinal( columnName ) );
  }

  /**
   * Same template with type code 11; the Date is built by BaseData.getDate without a caller
   * calendar.
   */
  public Date getDate( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 11 );
      lastGetWasNull = data.isNull;
      return data.getDate( exceptions );
    }

  }

  /**
   * Same template with type code 12, returning BaseData.getTime.
   */
  public Time getTime( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 12 );
      lastGetWasNull = data.isNull;
      return data.getTime( exceptions );
    }
  }

  /**
   * Same template with type code 13; the value comes back wrapped in a BaseTimestamp, which is
   * unwrapped unless it is null.
   */
  public Timestamp getTimestamp( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 13 );
      lastGetWasNull = data.isNull;
      BaseTimestamp bts = data.getTimestamp( exceptions );
      // A null wrapper is returned as a null Timestamp; wasNull already reflects data.isNull from
      // the line above.
      if( bts == null ) {
	return null;
      }
      return bts.getTimestamp();
    }

  }

  /**
   * Stream getter: after the usual checks it obtains an ASCII stream limited to maxFieldSize and
   * registers it in streamsReturned so it is closed on the next fetch, on close, or, with in-order
   * access, when a later column is read.
   */
  public InputStream getAsciiStream( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 15 );
      InputStream stream = data.getASCIIStream( maxFieldSize, connection, exceptions, true );
      // Here nullness comes from the stream itself, not from data.isNull: a null stream sets
      // wasNull to true.
      if( stream != null ) {
	if( streamsReturned == null ) {
	  // The list is created lazily, so streamsReturned is null whenever no stream from the current
	  // row is tracked.
	  streamsReturned = new UtilVectorUnsynced();
	}
	streamsReturned.addElement( stream );
	lastGetWasNull = false;
      }
      else {
	lastGetWasNull = true;
      }
      return stream;
    }
  }

  // deprecated
  public InputStream getUnicodeStream( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( !connection.implConnection.shouldExposeGetSetUnicodeStream() ) {
	String args[] = new String[1];
	args[0] = "ResultSet.getUnicodeStream";
	throw connection.exceptions.getException( 6003, args );
      }
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 17 );
      InputStream stream = data.getUCS2InputStream( maxFieldSize, connection, exceptions );
      if( stream != null ) {
	if( streamsReturned == null ) {
	  streamsReturned = new UtilVectorUnsynced();
	}
	streamsReturned.addElement( stream );
	lastGetWasNull = false;
      }
      else {
	lastGetWasNull = true;
      }
      return stream;
    }
  }

  /**
   * Like getAsciiStream, but with type code 14 and a binary stream from BaseData.
   */
  public InputStream getBinaryStream( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 14 );
      InputStream stream = data.getBinaryStream( maxFieldSize, connection, exceptions, true );
      if( stream != null ) {
	if( streamsReturned == null ) {
	  streamsReturned = new UtilVectorUnsynced();
	}
	streamsReturned.addElement( stream );
	lastGetWasNull = false;
      }
      else {
	lastGetWasNull = true;
      }
      return stream;
    }
  }

  /**
   * The name is resolved before the ordinal overload takes the lock, so an unknown name fails with
   * 6005 even on a closed result set.
   */
  public BigDecimal getBigDecimal( String columnName, int scale )
    throws SQLException
  {
    return getBigDecimal( getColumnOrdinal( columnName ), scale );
  }

  public Date getDate( String columnName )
    throws SQLException
  {
    return getDate( getColumnOrdinal( columnName ) );
  }

  public Time getTime( String columnName )
    throws SQLException
  {
    return getTime( getColumnOrdinal( columnName ) );
  }

  public Timestamp getTimestamp( String columnName )
    throws SQLException
  {
    return getTimestamp( getColumnOrdinal( columnName ) );
  }

  public InputStream getAsciiStream( String columnName )
    throws SQLException
  {
    return getAsciiStream( getColumnOrdinal( columnName ) );
  }

  // deprecated
  public InputStream getUnicodeStream( String columnName )
    throws SQLException
  {
    return getUnicodeStream( getColumnOrdinal( columnName ) );
  }

  public InputStream getBinaryStream( String columnName )
    throws SQLException
  {
    return getBinaryStream( getColumnOrdinal( columnName ) );
  }

  /**
   * Returns the head of the shared warning chain, which holds only warnings raised since the last
   * cursor move.
   */
  public SQLWarning getWarnings()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ||
	  ( connection.implConnection.connectionStatus == 1 ) ) {
	throw exceptions.getException( 6009 );
      }
      return warnings.get();
    }
  }

  /**
   * Clears the chain shared with the cursor, so the cursor's own view of its warnings is cleared
   * as well.
   */
  public void clearWarnings()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      warnings.clear();
    }
  }

  /**
   * Delegates to the cursor; this class keeps no cursor name of its own.
   */
  public String getCursorName()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null || connection.implConnection == null ) {
	throw exceptions.getException( 6009 );
      }
      return implResultSet.getCursorName();
    }
  }

  /**
   * The metadata object is built by the connection implementation from this result set each time
   * it is called.
   */
  public ResultSetMetaData getMetaData()
    throws SQLException
  {
    synchronized( synchronizer ) {
      // fail if connection has gone away
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      return connection.implConnection.createResultSetMetaData( this, exceptions );
    }
  }

  /**
   * Unlike the typed getters, the type code here is derived from the column's JDBC type, so the
   * returned Java class follows the column definition.
   */
  public Object getObject( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseColumn col = columns.get( columnIndex );
      int type = BaseData.mapJDBCTypeToJavaObjectType( col.type );
      BaseData data = implResultSet.getData( columnIndex, type );
      lastGetWasNull = data.isNull;
      // SQL NULL returns null at once, without asking BaseData to convert anything.
      if( lastGetWasNull ) {
	return null;
      }
      return data.getObject( type, maxFieldSize, connection, exceptions );
    }
  }

  public Object getObject( String columnName )
    throws SQLException
  {
    return getObject( getColumnOrdinal( columnName ) );
  }

  /**
   * Same lookup as getColumnOrdinal, but with a closed check first and without the column name in
   * the 6005 error.
   */
  public int findColumn( String inColumnName )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      int ordinal = columns.getOrdinal( inColumnName );

      if( ordinal == 0 ) {
	throw exceptions.getException( 6005, "42S22" );
      }
      return ordinal;
    }

  }

  /**
   * Like the other stream getters, with type code 18; the Reader is tracked in streamsReturned, so
   * it shares their closing rules.
   */
  public Reader getCharacterStream( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal )
	throwBadOrdinal( columnIndex );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( columnIndex <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( columnIndex );
      }
      lastColumnAccessed = columnIndex;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( columnIndex, 18 );
      Reader rdr = data.getCharacterStreamReader( maxFieldSize, connection, exceptions, true );
      if( rdr != null ) {
	lastGetWasNull = false;
	if( streamsReturned == null ) {
	  streamsReturned = new UtilVectorUnsynced();
	}
	streamsReturned.addElement( rdr );
      }
      else {
	lastGetWasNull = true;
      }
      return rdr;
    }
  }

  public Reader getCharacterStream( String columnName )
    throws SQLException
  {
    return getCharacterStream( getColumnOrdinal( columnName ) );
  }

  // ////////////////////////
  // scrollable
  // ////////////////////////

  public boolean next()
    throws SQLException
  {
    // Order: fetch preamble, then dropping pending updates, then either consuming a prefetched row
    // or asking the cursor for the next row.
    synchronized( synchronizer ) {
      commonFetchInitialize();
      cancelPendingUpdates();

      // A row already fetched by isBeforeFirst() becomes the current row
      if( firstRowPrefetchedFromForwardOnlyImplResultSet ) {
	firstRowPrefetchedFromForwardOnlyImplResultSet = false;
	return true;
      }

      // Failover on next()
      boolean nextStatus = false;
      // If next fails and the connection performs a failover, the cursor is recovered and next is
      // retried once; a second failure propagates.
      try {
	nextStatus = implResultSet.next();
      }
      catch( SQLException e ) {
	if( !connection.doFailoverConnectAnyTime( e ) ) {
	  throw e;
	}
	connection.recoverAfterFailover( statement );
	nextStatus = implResultSet.next();
      }
      // For forward-only read-only result sets, validate the cursor
      // only once no row is current
      if( forwardReadOnly_Opt ) {
	// While next returns true a valid row is current, so getters skip validateCursorPosition;
	// after next returns false, getters validate again and report the position error.
	validateCursorPosition = !nextStatus;
      }
      return nextStatus;
    }
  }

  /**
   * Scrolling methods below all check scrollability first, so a forward-only result set throws
   * 6003 naming the method before any state is touched.
   */
  public boolean previous()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.previous" );
      commonFetchInitialize();
      cancelPendingUpdates();
      return implResultSet.previous();
    }
  }

  public boolean absolute( int row )
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.absolute" );
      commonFetchInitialize();
      cancelPendingUpdates();
      return implResultSet.absolute( row );
    }
  }

  public boolean relative( int row )
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.relative" );
      commonFetchInitialize();
      cancelPendingUpdates();
      return implResultSet.relative( row );
    }
  }

  public boolean first()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.first" );
      commonFetchInitialize();
      cancelPendingUpdates();
      return implResultSet.first();
    }
  }

  public boolean last()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.last" );
      commonFetchInitialize();
      cancelPendingUpdates();
      return implResultSet.last();
    }
  }

  /**
   * beforeFirst and afterLast run the fetch preamble but do not call cancelPendingUpdates.
   */
  public void beforeFirst()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.beforeFirst" );
      commonFetchInitialize();
      implResultSet.beforeFirst();
    }
  }

  public void afterLast()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateScrollable( "ResultSet.afterLast" );
      commonFetchInitialize();
      implResultSet.afterLast();
    }
  }

  /**
   * A prefetched row is not reported as first, because the client still sees the cursor before the
   * first row.
   */
  public boolean isFirst()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( firstRowPrefetchedFromForwardOnlyImplResultSet ) {
	return false;
      }

      return implResultSet.isFirst();
    }
  }

  /**
   * Allowed only on scrollable result sets; the check happens after the closed check.
   */
  public boolean isLast()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      validateScrollable( "ResultSet.isLast" );
      return implResultSet.isLast();
    }
  }

  /**
   * On forward-only cursors this can move the real cursor: when it is before the first row, next
   * is called to learn whether any row exists.
   */
  public boolean isBeforeFirst()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( firstRowPrefetchedFromForwardOnlyImplResultSet ) {
	return true;
      }
      if( implResultSet.isBeforeFirst() ) {
	// A forward-only cursor fetches the first row here to find out
	// whether there is any row at all
	if( resultSetType == ResultSet.TYPE_FORWARD_ONLY ) {
	  // Example: for an empty forward-only result the cursor's next returns false, the flag stays
	  // false and false is returned; with rows it returns true and next later consumes the flag
	  // instead of advancing.
	  firstRowPrefetchedFromForwardOnlyImplResultSet = implResultSet.next();
	  return firstRowPrefetchedFromForwardOnlyImplResultSet;
	}
	// Scrollable cursors answer from their position without fetching.
	return true;
      }
      return false;
    }
  }

  public boolean isAfterLast()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      return implResultSet.isAfterLast();
    }
  }

  public int getRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }

      // While a prefetched row is pending the client is before row 1, so the row number is 0.
      if( firstRowPrefetchedFromForwardOnlyImplResultSet ) {
	return 0;
      }
      return implResultSet.getRow();

    }
  }

  /**
   * Called from package code rather than the public interface; 0 means no limit and becomes
   * Integer.MAX_VALUE, any other value is used as given.
   */
  void setMaxFieldSize( int size )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( size == 0 ) {
	maxFieldSize = Integer.MAX_VALUE;
      }
      else {
	maxFieldSize = size;
      }
    }
  }

  /**
   * Forward-only result sets refuse a direction change with error 6003, even to the forward
   * direction.
   */
  public void setFetchDirection( int direction )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      validateScrollable( "ResultSet.setFetchDirection" );
      fetchDirection = direction;
    }
  }

  public int getFetchDirection()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      return fetchDirection;
    }

  }

  /**
   * Accepts 0 and any positive value up to the statement's maxRows when that is positive; with
   * maxRows 100, a size of 200 or -1 throws 6002, while 100 is passed on to the cursor.
   */
  public void setFetchSize( int rows )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( ( rows < 0 ) ||
	  ( ( statement.maxRows > 0 ) &&
	    ( rows > statement.maxRows ) ) ) {
	String args[] = new String[1];
	args[0] = "setFetchSize";
	throw exceptions.getException( 6002, args );
      }
      rowsFetchSize = rows;
      implResultSet.setFetchSize( rows );
    }
  }

  public int getFetchSize()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      return rowsFetchSize;
    }

  }

  /**
   * No closed check, so the type set at init can be read after close.
   */
  public int getType()
    throws SQLException
  {
    synchronized( synchronizer ) {
      return resultSetType;
    }
  }

  public int getConcurrency()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      return resultSetConcurrency;
    }

  }

  /**
   * Always returns false; the empty synchronized block only waits for the connection lock.
   */
  public boolean rowUpdated()
    throws SQLException
  {
    synchronized( synchronizer ) {
    }
    return false;
  }

  /**
   * Always returns false, as rowUpdated does.
   */
  public boolean rowInserted()
    throws SQLException
  {
    synchronized( synchronizer ) {
    }
    return false;
  }

  /**
   * Asks the cursor directly without a closed check.
   */
  public boolean rowDeleted()
    throws SQLException
  {
    synchronized( synchronizer ) {
      return implResultSet.onDeletedRow();
    }
  }

  /**
   * Update template used below: closed check, range check, writability, cursor position (the
   * prefetch-tolerant variant), stream closing, then a BaseData carrying the value is given to the
   * cursor for this column.
   */
  public void updateNull( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseColumn col = columns.get( columnIndex );
      // A null is stored with the type code derived from the column's JDBC type, so the cursor
      // sees a typed null rather than an untyped one.
      int javaObjectType = BaseData.mapJDBCTypeToJavaObjectType( col.type );
      BaseData data = new BaseData( javaObjectType, null, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  /**
   * Writes the value as type code 9; the other typed update methods below differ only in the code
   * and the boxed value.
   */
  public void updateBoolean( int columnIndex, boolean x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 9, new Boolean( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateByte( int columnIndex, byte x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 1, new Byte( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateShort( int columnIndex, short x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 3, new Short( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateInt( int columnIndex, int x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 4, new Integer( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateLong( int columnIndex, long x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 5, new Long( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateFloat( int columnIndex, float x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 6, new Float( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateDouble( int columnIndex, double x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 7, new Double( x ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateBigDecimal( int columnIndex, BigDecimal x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      // The BigDecimal is stored as given, null included, with type code 8.
      BaseData data = new BaseData( 8, x, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateString( int columnIndex, String x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      // Type code 10; a null string is stored as a null value of that type.
      BaseData data = new BaseData( 10, x, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateBytes( int columnIndex, byte x[] )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      // Type code 2; the array is stored as given.
      BaseData data = new BaseData( 2, x, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateDate( int columnIndex, Date x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 11, x, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateTime( int columnIndex, Time x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) || ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( ( columnIndex <= 0 ) || ( columnIndex > lastColumnOrdinal ) ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( null != streamsReturned ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 12, x, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateTimestamp( int columnIndex, Timestamp x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) || ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( ( columnIndex <= 0 ) || ( columnIndex > lastColumnOrdinal ) ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( null != streamsReturned ) {
	closeStreams( true );
      }
      // A null timestamp must not be wrapped, so it becomes a null value of type code 13;
      // otherwise it is wrapped in a BaseTimestamp with a null second argument.
      BaseData data;
      // if timestamp is null, set the data obj
      // to new BaseData(constructor with null)
      if( x == null )
	data = new BaseData( 13, null, connection );
      else
	data = new BaseData( 13, new BaseTimestamp( x, null ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  /**
   * The int length is widened to long and the long overload does all the checks.
   */
  public void updateAsciiStream( int columnIndex, java.io.InputStream x, int length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Delegate to the long length variant
      updateAsciiStream( columnIndex, x, (long)length );
    }
  }

  public void updateBinaryStream( int columnIndex, java.io.InputStream x, int length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Delegate to the long length variant
      updateBinaryStream( columnIndex, x, (long)length );
    }
  }

  public void updateCharacterStream( int columnIndex, java.io.Reader x, int length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Delegate to the long length variant
      updateCharacterStream( columnIndex, x, (long)length );
    }
  }

  /**
   * The value is wrapped without a type code, letting BaseData choose it from the object, and then
   * replaced by its BigDecimal form at the requested scale; values BaseData cannot turn into a
   * BigDecimal fail here.
   */
  public void updateObject( int columnIndex, Object x, int scale )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( x, connection );
      data.setBigDecimal( data.getBigDecimal( scale, exceptions ) );
      implResultSet.updateData( columnIndex, data );
    }
  }

  /**
   * BaseData picks the type code from the object's class; no scaling is applied.
   */
  public void updateObject( int columnIndex, Object x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 ||
	  columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( x, connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateNull( String columnName )
    throws SQLException
  {
    updateNull( getColumnOrdinal( columnName ) );
  }

  public void updateBoolean( String columnName, boolean x )
    throws SQLException
  {
    updateBoolean( getColumnOrdinal( columnName ), x );
  }

  public void updateByte( String columnName, byte x )
    throws SQLException
  {
    updateByte( getColumnOrdinal( columnName ), x );
  }

  public void updateShort( String columnName, short x )
    throws SQLException
  {
    updateShort( getColumnOrdinal( columnName ), x );
  }

  public void updateInt( String columnName, int x )
    throws SQLException
  {
    updateInt( getColumnOrdinal( columnName ), x );
  }

  public void updateLong( String columnName, long x )
    throws SQLException
  {
    updateLong( getColumnOrdinal( columnName ), x );
  }

  public void updateFloat( String columnName, float x )
    throws SQLException
  {
    updateFloat( getColumnOrdinal( columnName ), x );
  }

  public void updateDouble( String columnName, double x )
    throws SQLException
  {
    updateDouble( getColumnOrdinal( columnName ), x );
  }

  public void updateBigDecimal( String columnName, BigDecimal x )
    throws SQLException
  {
    updateBigDecimal( getColumnOrdinal( columnName ), x );
  }

  public void updateString( String columnName, String x )
    throws SQLException
  {
    updateString( getColumnOrdinal( columnName ), x );
  }

  public void updateBytes( String columnName, byte x[] )
    throws SQLException
  {
    updateBytes( getColumnOrdinal( columnName ), x );
  }

  public void updateDate( String columnName, Date x )
    throws SQLException
  {
    updateDate( getColumnOrdinal( columnName ), x );
  }

  public void updateTime( String columnName, Time x )
    throws SQLException
  {
    updateTime( getColumnOrdinal( columnName ), x );
  }

  public void updateTimestamp( String columnName, Timestamp x )
    throws SQLException
  {
    updateTimestamp( getColumnOrdinal( columnName ), x );
  }

  /**
   * The int length is widened so this resolves to the long-length overload taking an ordinal.
   */
  public void updateAsciiStream( String columnName, java.io.InputStream x, int length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateAsciiStream( getColumnOrdinal( columnName ), x, (long)length );
    }
  }

  public void updateBinaryStream( String columnName, java.io.InputStream x, int length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( getColumnOrdinal( columnName ), x, (long)length );
    }
  }

  /**
   * The int length widens to long, so this reaches the unlocked long-length updateCharacterStream,
   * which runs inside this method's lock.
   */
  public void updateCharacterStream( String columnName, java.io.Reader reader, int length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( getColumnOrdinal( columnName ), reader, length );
    }
  }

  public void updateObject( String columnName, Object x, int scale )
    throws SQLException
  {
    updateObject( getColumnOrdinal( columnName ), x, scale );
  }

  public void updateObject( String columnName, Object x )
    throws SQLException
  {
    updateObject( getColumnOrdinal( columnName ), x );
  }

  /**
   * Must be on the insert row, else 6061; onInsertRow stays true afterwards, so further inserts
   * can follow until moveToCurrentRow.
   */
  public void insertRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      validateUpdateable( -1 );
      if( !onInsertRow ) {
	throw exceptions.getException( 6061 );
      }
      implResultSet.insertRow();
    }
  }

  /**
   * Uses the stricter position check, so a row prefetched by isBeforeFirst but not yet reached
   * with next is refused.
   */
  public void updateRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      validateUpdateable( -1 );
      validateCursorPosition();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      implResultSet.updateRow();
    }
  }

  /**
   * The updatability check runs before the closed check, so a read-only result set reports 6054
   * even when closed.
   */
  public void deleteRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateUpdateable( -1 );
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      validateInsertRow();
      implResultSet.deleteRow();
    }
  }

  /**
   * Order of checks: not on the insert row, scrollable, then a real row; before-first and
   * after-last positions raise 6004.
   */
  public void refreshRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      validateInsertRow();
      // There is no method in the spec
      // called isScrollable(), and so
      // the error message is a little
      // misleading in the case when
      // type_forward_only is hit.
      validateScrollable( "ResultSet.refreshRow" );
      if( implResultSet.isBeforeFirst() || implResultSet.isAfterLast() ) {
	throw exceptions.getException( 6004 );
      }
      implResultSet.refreshRow();
    }
  }

  public void cancelRowUpdates()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      validateUpdateable( -1 );
      validateCursorPositionForUpdate();
      implResultSet.cancelUpdates();
    }
  }

  /**
   * Sets the flag before the cursor prepares the insert row, so the position checks already treat
   * the cursor as on the insert row.
   */
  public void moveToInsertRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      onInsertRow = true;
      implResultSet.prepareInsertRow();
    }
  }

  /**
   * Clears the flag and cancels the insert row even if moveToInsertRow was never called.
   */
  public void moveToCurrentRow()
    throws SQLException
  {
    synchronized( synchronizer ) {
      onInsertRow = false;
      implResultSet.cancelInsertRow();
    }
  }

  public Statement getStatement()
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( databaseMetaDataResultSet ) {
	return null;
      }
      // A prepared statement hands back its external reference rather than itself, so the client
      // gets the object it created.
      if( statement instanceof BasePreparedStatement ) {
	return ( (BasePreparedStatement)statement ).getExternalReference();
      }
      else {
	return statement;
      }
    }
  }

  /**
   * The type map is ignored; this is plain getObject.
   */
  public Object getObject( int i, java.util.Map map )
    throws SQLException
  {
    synchronized( synchronizer ) {
      return getObject( i );
    }
  }

  /**
   * Always throws 6003; REF values are not supported.
   */
  public Ref getRef( int i )
    throws SQLException
  {
    synchronized( synchronizer ) {
      String args[] = new String[1];
      args[0] = "ResultSet.getRef";
      throw connection.exceptions.getException( 6003, args );
    }
  }

  /**
   * Follows the getter template but only for BLOB columns, or LONGVARBINARY when the connection
   * enables LOB access for them; other types throw 6008 after the access has already been
   * recorded.
   */
  public Blob getBlob( int i )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal )
	throwBadOrdinal( i );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( i <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( i );
      }
      lastColumnAccessed = i;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseColumn col = columns.get( i );
      if( col.type == java.sql.Types.BLOB ||
	  ( ( col.type == java.sql.Types.LONGVARBINARY ) &&
	    connection.implConnection.enableXlobOnLongVarX() ) ) {
	BaseData data = implResultSet.getData( i, 19 );
	lastGetWasNull = data.isNull;
	return data.getBlob( connection, exceptions );
      }
      else {
	throw exceptions.getException( 6008 );
      }
    }
  }

  /**
   * Accepts CLOB and NCLOB, plus LONGVARCHAR and LONGNVARCHAR when the connection enables LOB
   * access for them; anything else throws 6008.
   */
  public Clob getClob( int i )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal )
	throwBadOrdinal( i );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( i <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( i );
      }
      lastColumnAccessed = i;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseColumn col = columns.get( i );
      if( col.type == java.sql.Types.CLOB ||
	  col.type == java.sql.Types.NCLOB ||
	  ( ( col.type == java.sql.Types.LONGVARCHAR ||
	      col.type == java.sql.Types.LONGNVARCHAR ) &&
	    connection.implConnection.enableXlobOnLongVarX() ) ) {
	BaseData data = implResultSet.getData( i, 20 );
	lastGetWasNull = data.isNull;
	return data.getClob( connection, exceptions );
      }
      else {
	throw exceptions.getException( 6008 );
      }
    }
  }

  /**
   * Always throws 6003; ARRAY values are not supported, by index or by name.
   */
  public Array getArray( int i )
    throws SQLException
  {
    synchronized( synchronizer ) {
      String args[] = new String[1];
      args[0] = "ResultSet.getArray";
      throw connection.exceptions.getException( 6003, args );
    }
  }

  public Object getObject( String colName, java.util.Map map )
    throws SQLException
  {
    synchronized( synchronizer ) {
      return getObject( colName );
    }
  }

  public Ref getRef( String colName )
    throws SQLException
  {
    synchronized( synchronizer ) {
      String args[] = new String[1];
      args[0] = "ResultSet.getRef";
      throw connection.exceptions.getException( 6003, args );
    }
  }

  public Blob getBlob( String colName )
    throws SQLException
  {
    return getBlob( getColumnOrdinal( colName ) );
  }

  public Clob getClob( String colName )
    throws SQLException
  {
    return getClob( getColumnOrdinal( colName ) );
  }

  public Array getArray( String colName )
    throws SQLException
  {
    synchronized( synchronizer ) {
      String args[] = new String[1];
      args[0] = "ResultSet.getArray";
      throw connection.exceptions.getException( 6003, args );
    }
  }

  /**
   * Same template as getDate(int) with type code 11, but the calendar is passed to BaseData for
   * the conversion.
   */
  public java.sql.Date getDate( int i, java.util.Calendar cal )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( ( implResultSet == null ) || ( connection.implConnection == null ) ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal )
	throwBadOrdinal( i );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( i <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( i );
      }
      lastColumnAccessed = i;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( i, 11 );
      lastGetWasNull = data.isNull;
      return data.getDate( cal, exceptions );
    }
  }

  public java.sql.Date getDate( String colName, java.util.Calendar cal )
    throws SQLException
  {
    return getDate( getColumnOrdinal( colName ), cal );
  }

  /**
   * Calendar form of getTime, type code 12.
   */
  public java.sql.Time getTime( int i, java.util.Calendar cal )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal )
	throwBadOrdinal( i );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( i <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( i );
      }
      lastColumnAccessed = i;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( i, 12 );
      lastGetWasNull = data.isNull;
      return data.getTime( cal, exceptions );
    }
  }

  public java.sql.Time getTime( String colName, java.util.Calendar cal )
    throws SQLException
  {
    return getTime( getColumnOrdinal( colName ), cal );
  }

  /**
   * Calendar form of getTimestamp; a null wrapper again yields null.
   */
  public java.sql.Timestamp getTimestamp( int i, java.util.Calendar cal )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( implResultSet == null ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal )
	throwBadOrdinal( i );
      // Find out if column fields are accessed in order
      if( inOrderFieldAccessOnlyIsNotSet ) {
	inOrderFieldAccessOnlyIsNotSet = false;
	inOrderFieldAccessOnly = ( implResultSet.getColumnAccess() == 1 );
      }
      if( ( i <= lastColumnAccessed ) &&
	  inOrderFieldAccessOnly ) {
	throwBadOrdinalReRead( i );
      }
      lastColumnAccessed = i;
      if( validateCursorPosition ) {
	validateCursorPosition();
      }
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = implResultSet.getData( i, 13 );
      lastGetWasNull = data.isNull;
      lastGetWasNull = data.isNull;
      BaseTimestamp bts = data.getTimestamp( cal, exceptions );
      if( bts == null ) {
	return null;
      }
      return bts.getTimestamp();
    }
  }

  public java.sql.Timestamp getTimestamp( String colName, java.util.Calendar cal )
    throws SQLException
  {
    return getTimestamp( getColumnOrdinal( colName ), cal );
  }

  /**
   * Always throws 6003; URL values are not supported by either overload.
   */
  public java.net.URL getURL( int i )
    throws SQLException
  {
    String args[] = new String[1];
    args[0] = "ResultSet.getURL";
    throw exceptions.getException( 6003, args );
  }

  public java.net.URL getURL( String colName )
    throws SQLException
  {
    String args[] = new String[1];
    args[0] = "ResultSet.getURL";
    throw exceptions.getException( 6003, args );
  }

  /**
   * Always throws 6003; REF updates are not supported.
   */
  public void updateRef( int i, Ref x )
    throws SQLException
  {
    String args[] = new String[1];
    args[0] = "ResultSet.updateRef";
    throw exceptions.getException( 6003, args );
  }

  public void updateRef( String colName, Ref x )
    throws SQLException
  {
    String args[] = new String[1];
    args[0] = "ResultSet.updateRef";
    throw exceptions.getException( 6003, args );
  }

  /**
   * Stores the Blob object as given with type code 19.
   */
  public void updateBlob( int i, Blob x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal ) {
	throwBadOrdinal( i );
      }
      validateUpdateable( i );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 19, x, connection );
      implResultSet.updateData( i, data );
    }
  }

  public void updateBlob( String colName, Blob x )
    throws SQLException
  {
    updateBlob( getColumnOrdinal( colName ), x );
  }

  /**
   * Stores the Clob object as given with type code 20.
   */
  public void updateClob( int i, Clob x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( i <= 0 ||
	  i > lastColumnOrdinal ) {
	throwBadOrdinal( i );
      }
      validateUpdateable( i );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 20, x, connection );
      implResultSet.updateData( i, data );
    }
  }

  public void updateClob( String colName, Clob x )
    throws SQLException
  {
    updateClob( getColumnOrdinal( colName ), x );
  }

  /**
   * Always throws 6003; ARRAY updates are not supported.
   */
  public void updateArray( int i, Array x )
    throws SQLException
  {
    String args[] = new String[1];
    args[0] = "ResultSet.updateArray";
    throw exceptions.getException( 6003, args );
  }

  public void updateArray( String colName, Array x )
    throws SQLException
  {
    String args[] = new String[1];
    args[0] = "ResultSet.updateArray";
    throw exceptions.getException( 6003, args );
  }

  /**
   * Asked of the cursor directly, without a closed check.
   */
  public int getHoldability()
    throws SQLException
  {
    return implResultSet.getHoldability();
  }

  /**
   * National-character readers go through the same path and type code as getCharacterStream.
   */
  public Reader getNCharacterStream( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      return getCharacterStream( columnIndex );
    }
  }

  public Reader getNCharacterStream( String columnLabel )
    throws SQLException
  {
    synchronized( synchronizer ) {
      return getCharacterStream( columnLabel );
    }
  }

  /**
   * National strings are read exactly as getString reads them.
   */
  public String getNString( int columnIndex )
    throws SQLException
  {
    synchronized( synchronizer ) {
      return getString( columnIndex );
    }
  }
  
  public String getNString( String columnLabel )
    throws SQLException
  {
    synchronized( synchronizer ) {
      return getString( columnLabel );
    }
  }

  public void updateAsciiStream( int columnIndex, InputStream x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Call next method with a negative length
      updateAsciiStream( columnIndex, x, -1L );
    }
  }

  public void updateAsciiStream( String columnLabel, InputStream x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Call next method with a negative length
      updateAsciiStream( getColumnOrdinal( columnLabel ), x, -1L );
    }
  }

  /**
   * The stream is wrapped with its declared length, which is -1 when one of the no-length
   * overloads called; reading the stream is left to the wrapper and the cursor.
   */
  public void updateAsciiStream( int columnIndex, InputStream x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 || columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 15, new BaseInputStreamWrapper( x, length, connection, exceptions ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateAsciiStream( String columnLabel, InputStream x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateAsciiStream( getColumnOrdinal( columnLabel ), x, length );
    }
  }

  /**
   * Calls the long-length variant with -1.
   */
  public void updateBinaryStream( int columnIndex, InputStream x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( columnIndex, x, -1L );
    }
  }

  public void updateBinaryStream( String columnLabel, InputStream x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( getColumnOrdinal( columnLabel ), x, -1L );
    }
  }

  /**
   * Same as updateAsciiStream(int, InputStream, long) but stored with type code 14.
   */
  public void updateBinaryStream( int columnIndex, InputStream x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
	throw exceptions.getException( 6009 );
      }
      if( columnIndex <= 0 || columnIndex > lastColumnOrdinal ) {
	throwBadOrdinal( columnIndex );
      }
      validateUpdateable( columnIndex );
      validateCursorPositionForUpdate();
      if( streamsReturned != null ) {
	closeStreams( true );
      }
      BaseData data = new BaseData( 14, new BaseInputStreamWrapper( x, length, connection, exceptions ), connection );
      implResultSet.updateData( columnIndex, data );
    }
  }

  public void updateBinaryStream( String columnLabel, InputStream x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( getColumnOrdinal( columnLabel ), x, length );
    }
  }

  /**
   * Blob updates from a stream are binary-stream updates, not Blob objects, so they store type
   * code 14 rather than 19.
   */
  public void updateBlob( int columnIndex, InputStream inputStream )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( columnIndex, inputStream );
    }
  }

  public void updateBlob( String columnLabel, InputStream inputStream )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( columnLabel, inputStream );
    }
  }

  public void updateBlob( int columnIndex, InputStream inputStream, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( columnIndex, inputStream, length );
    }
  }

  public void updateBlob( String columnLabel, InputStream inputStream, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateBinaryStream( columnLabel, inputStream, length );
    }
  }

  public void updateCharacterStream( int columnIndex, Reader x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Call next method w/ a negative length 
      updateCharacterStream( columnIndex, x, -1L );
    }
  }

  public void updateCharacterStream( String columnLabel, Reader x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      // Call next method w/ a negative length 
      updateCharacterStream( getColumnOrdinal( columnLabel ), x, -1L );
    }
  }

  /**
   * Not wrapped in a lock itself; every overload shown that reaches it holds the connection lock
   * when it calls.
   */
  public void updateCharacterStream( int columnIndex, Reader x, long length )
    throws SQLException
  {
    if( ( implResultSet == null ) ||
	  ( connection.implConnection == null ) ) {
      throw exceptions.getException( 6009 );
    }
    if( columnIndex <= 0 || columnIndex > lastColumnOrdinal ) {
      throwBadOrdinal( columnIndex );
    }
    validateUpdateable( columnIndex );
    validateCursorPositionForUpdate();
    if( streamsReturned != null ) {
      closeStreams( true );
    }
    // The reader is wrapped with its declared length, which is -1 for the no-length overloads, and
    // stored with type code 18.
    BaseData data = new BaseData( 18, new BaseCharacterStreamWrapper( x, length, connection, exceptions ),
				  connection );
    implResultSet.updateData( columnIndex, data );
  }

  public void updateCharacterStream( String columnLabel, Reader x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( getColumnOrdinal( columnLabel ), x, length );
    }
  }

  /**
   * Clob updates from a Reader become character-stream updates with type code 18.
   */
  public void updateClob( int columnIndex, Reader reader )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( columnIndex, reader, -1L );
    }
  }

  public void updateClob( String columnLabel, Reader reader )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( columnLabel, reader, -1L );
    }
  }

  public void updateClob( int columnIndex, Reader reader, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( columnIndex, reader, length );
    }
  }

  public void updateClob( String columnLabel, Reader reader, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( columnLabel, reader, length );
    }
  }

  /**
   * The int -1 widens to long, so this reaches updateNCharacterStream(int, Reader, long).
   */
  public void updateNCharacterStream( int columnIndex, Reader x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( columnIndex, x, -1 );
    }
  }

  public void updateNCharacterStream( String columnLabel, Reader x )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( columnLabel, x, -1 );
    }
  }

  /**
   * National-character streams are stored exactly like ordinary character streams.
   */
  public void updateNCharacterStream( int columnIndex, Reader x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateCharacterStream( columnIndex, x, length );
    }
  }

  public void updateNCharacterStream( String columnLabel, Reader x, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( getColumnOrdinal( columnLabel ), x, length );
    }
  }

  /**
   * NClob updates from a Reader end up as character-stream updates via the national-stream
   * overloads.
   */
  public void updateNClob( int columnIndex, Reader reader )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( columnIndex, reader, -1 );
    }
  }

  public void updateNClob( String columnLabel, Reader reader )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( columnLabel, reader, -1 );
    }
  }

  public void updateNClob( int columnIndex, Reader reader, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( columnIndex, reader, length );
    }
  }

  public void updateNClob( String columnLabel, Reader reader, long length )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateNCharacterStream( columnLabel, reader, length );
    }
  }

  /**
   * National strings are stored as ordinary strings with type code 10.
   */
  public void updateNString( int columnIndex, String nString )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateString( columnIndex, nString );
    }
  }

  public void updateNString( String columnLabel, String nString )
    throws SQLException
  {
    synchronized( synchronizer ) {
      updateString( columnLabel, nString );
    }
  }

    // JDBC 4.1: the value as an object of the given class, when it is one.
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // No conversion is attempted: the value keeps the class getObject chose, so an Integer
        // column requested as Long throws with SQLSTATE 22018, while SQL NULL returns null for any
        // requested type.
        Object value = getObject(columnIndex);
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Cannot convert " + value.getClass().getName() + " to " + type.getName(), "22018");
        }
        return type.cast(value);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // Same check for the name form; the name is resolved inside getObject(String).
        Object value = getObject(columnLabel);
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Cannot convert " + value.getClass().getName() + " to " + type.getName(), "22018");
        }
        return type.cast(value);
    }
}
