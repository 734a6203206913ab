/*
 * Wraps a DRDA result-set request so it can act as a JDBC result set. fetchAtPosition pulls rows
 * through the request and getData pulls column values; close drains any unread reply data and ends
 * the server cursor. When implStatement.databaseMetaDataResultSet is nonzero, getData rewrites the
 * raw catalog values the server returns: it trims names, maps server type names and letter flags
 * to numeric codes, and supplies or shifts columns. Its branches depend on comm.serverOS,
 * comm.serverType and comm.supportsStoredProcMetadata. makeResultSetCached swaps in a request that
 * replays buffered reply bytes. The LOB read and write helpers store contents in a
 * RandomAccessFile as a length prefix followed by the raw bytes, so each reader must match its
 * writer's field order.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataReader;
import com.cymelia.docushare.jdbc.db2.drda.DRDACommunication;
import com.cymelia.docushare.jdbc.db2.drda.DRDAPkgNamCsn;
import com.cymelia.docushare.jdbc.db2.drda.DRDAResultSetRequest;
import com.cymelia.docushare.jdbc.db2.drda.DRDAStatementRequest;
import com.cymelia.docushare.jdbc.db2base.BaseColumns;
import com.cymelia.docushare.jdbc.db2base.BaseData;
import com.cymelia.docushare.jdbc.db2base.BaseImplBlob;
import com.cymelia.docushare.jdbc.db2base.BaseImplClob;
import com.cymelia.docushare.jdbc.db2base.BaseImplResultSet;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 *      DESCRIPTION
 *
 *		DB2 result set implementation.  Most of the work is delegated
 *		to the "request" object that this class contains.
 *
 *      request		request that is executed on the server
 */

public class DB2ImplResultSet extends BaseImplResultSet {

  private static String footprint = "$Revision:   3.87.1.1  $";

  /**
   * Row fetching, column decoding and reply processing all go through this object. The
   * constructors and makeResultSetCached assign it, and every method reads the field directly, so
   * a replacement takes effect at once.
   */
  public DRDAResultSetRequest request;

  // for metadata result sets
  BaseData nullBaseData;
  /**
   * These two objects, and nullBaseData above, are created lazily by getData and only for metadata
   * result sets, so they stay null for ordinary queries. The same instances are handed out on
   * every hit, so a change a caller makes to one shows up in later returns.
   */
  BaseData emptyStringBaseData;
    // Define here for performance reasons: to avoid recreating
    // on each call of getData().

  boolean isClosed;

  /**
   * Connection-level state that decides the server-type and server-OS branches in getData,
   * converts exceptions into SQLException, and drives the auto-commit decisions in close.
   */
  DRDACommunication comm;

  /**
   * Set only by makeResultSetCached; both non-empty constructors start it as false.
   */
  boolean isCachedResultSet;

  /**
   * Class Constructor: Class is constructed from an existing result set request
   *
   * @param  pass_request
   * @param  c
   */

  public DB2ImplResultSet(DRDAResultSetRequest pass_request, DRDACommunication c) throws SQLException {

    // The passed request is adopted as it is, without copying any state, so the caller and this
    // result set share the same request object.
    request = pass_request;

    isClosed = false;
    isCachedResultSet = false;

    this.comm = c;

  }

  /**
   * Class Constructor: Class is constructed from the state of a statement request
   *
   * @param  stmt_request
   * @param  c
   */

  public DB2ImplResultSet(DRDAStatementRequest stmt_request, DRDACommunication c) throws SQLException {

    // Builds a fresh request on the statement request's connection, communication object, reader,
    // writer and consistency token, so reading continues on the same reply stream.
    request = new DRDAResultSetRequest(stmt_request.implConn, stmt_request.comm,
      stmt_request.reader, stmt_request.writer, stmt_request.packageConsistencyToken);
    // These are plain field assignments, so description objects and cursor flags start out equal
    // to the statement request's values at this moment. Later changes to the statement request's
    // own fields are not seen here.
    request.columnDescriptions = stmt_request.columnDescriptions;
    request.parameterDescriptions = stmt_request.parameterDescriptions;
    request.chainCommit = stmt_request.chainCommit;
    request.lobLocParam = stmt_request.lobLocParam;
    request.useOUTOVRlob = stmt_request.useOUTOVRlob;
    request.isCursorOpen = stmt_request.isCursorOpen;
    request.isCursorHeldOpen = stmt_request.isCursorHeldOpen;
    request.isStoredProcedure = stmt_request.isStoredProcedure;
    request.moreData = stmt_request.moreData;
    request.hasClobColumns = stmt_request.hasClobColumns;
    request.hasLobCols = stmt_request.hasLobCols;
    request.processingQRYDTA = stmt_request.processingQRYDTA;
    request.lastLobColumnNum = stmt_request.lastLobColumnNum;

    // Leaving the flag false lets fetchAtPosition and close do real work against the request.
    isClosed = false;
    isCachedResultSet = false;

    this.comm = c;

  }

  /**
   * Class Constructor for an empty result set.  The isClosed member is set
   * to true so that fetching rows does nothing.
   */

  public DB2ImplResultSet() throws SQLException {

    // request and comm stay null in this form. close and fetchAtPosition test isClosed before
    // touching either of them, so both return without doing anything.
    isClosed = true; // set close flag so that fetching knows nothing
                     // to do.

  } // end Construct to return empty result set


  /**
   * Close the resultSet and do other clean up.  Remaining rows are discarded,
   * the cursor is closed on the server if still open, and a commit is done
   * when results are auto-committed.  Sets isClosed to true on success.
   */

  public void close() throws SQLException {

    // A UtilException raised by any reply processing below is converted into an SQLException
    // through comm.exceptions.
    try
    {
      // Calling close a second time skips all server work and only sets the flag again.
      if (isClosed == false)
      {
        // Unread rows are consumed first and then any rest of the current reply. Only after that
        // is a close request sent, so the reply read afterwards belongs to that close request.
        request.discardRemainingRows();
        // clearExceptions runs before each processReply call here, so each call starts with a
        // cleared exception state.
        if (!request.reader.atEndOfReply()) {
          request.clearExceptions();
          request.processReply(warnings);
        }
        if (request.SQLAM6LOBReader != null && !request.SQLAM6LOBReader.atEndOfReply()) {
          request.clearExceptions();
          // The LOB reader is swapped in as request.reader, because processReply reads through
          // that field. The original reader is put back afterwards, since the cleanup step below
          // empties request.reader.
          request.reader = request.SQLAM6LOBReader;
          request.processReply(warnings);
          request.reader = request.originalReader;
        }
  
        //if this query is still open on server
        if (request.isCursorOpen) {
           // For this server type, the result set that is being closed may not be the
           // current result set when more than one result set has been opened.
           if (comm.serverType == 9&&implStatement!=null) {
             // With more than one result set on the statement, the cursor is left open. No close
             // request is sent and the package sections are not updated.
             if (((DB2ImplStatement)implStatement).resultSetArray == null ||
                 ((DB2ImplStatement)implStatement).resultSetArray.length <= 1) {
               // Only close it if there is at most one result set.
               request.closeQuery(warnings);
               // closeQuery is followed by submitRequest and then processReply. The calls run in
               // that order, so the close request is sent before its reply is read.
               request.submitRequest();
               request.processReply(warnings);
               // Update package sections when in auto-commit mode
               if (comm.implConn.inAutoCommit &&
                   comm.implConn.inLocalTransaction) {
                 // Package sections are refreshed only when the connection is both in auto-commit
                 // mode and in a local transaction.
                 comm.implConn.comm.packageManager.updatePackageSections();
               }
             }
           } else {
             // For every other server type, or when there is no statement, an open cursor is
             // always closed and its reply processed.
             request.closeQuery(warnings);
             request.submitRequest();
             request.processReply(warnings);
             // Update package sections when in auto-commit mode
             if (comm.implConn.inAutoCommit &&
                 comm.implConn.inLocalTransaction) {
               comm.implConn.comm.packageManager.updatePackageSections();
             }
           }
        }
  
        //if this query autocommits results...
        else if (comm.implConn.autoCommitResults &&
            comm.implConn.inAutoCommit &&
            comm.implConn.inLocalTransaction &&
            (implStatement == null ||
             ((DB2ImplStatement)implStatement).resultSetArray == null ||
             ((DB2ImplStatement)implStatement).resultSetArray.length <= 1)) {
          // Only commit if not MORE RESULTS
          comm.implConn.commitTransaction();
        }

        //Clean up. Clear reader buffer so that we don't have to re-read these bytes.
        if (request.reader != null ) {
          request.reader.empty();
        }
        if (request.SQLAM6LOBReader != null) {
          // The separate LOB reader is closed, not just emptied like the main reader above.
          request.SQLAM6LOBReader.close();
        }
      }

      // This line is reached only if no exception was thrown above. A failure during server work
      // therefore leaves isClosed false, and a later close call will try again.
      isClosed = true;

    } // end try block
    catch (UtilException e) {
      throw comm.exceptions.getException(e);
    }

    return;

  }

  /** Mark the resultSet as closed without contacting the server */
  public void closeForFailover() throws SQLException {
		// in the case of failover, don't call the server, 
		// since this is now using the wrong server & being 
		// closed by failover
    isClosed = true;
	}


  /**
  * Fetches the next row from the request.
  *
  * @param  row_number
  */
  public boolean fetchAtPosition(int row_number) throws SQLException{

    //if has been closed, then do nothing
    if (isClosed) {
      // A closed or empty result set reports no more rows without any server contact.
      return false;
    }

    /**
     *  Reset necessary variables before moving to next row of data in the columns
     */

    request.hasWarnings = false;

    // A true result from getNextRow means a new row is current and getData will read from it.
    if(request.getNextRow(warnings))
    {
      // if next row worked, then all is well
      return true;
    } // end if

    else
    {
      // still processing query data only if unread bytes remain in the current packet
      request.processingQRYDTA = request.processingQRYDTA
          && request.reader.currentPacketLength > request.reader.numBytesReadFromCurrentPacket;
      // The assignment above keeps processingQRYDTA true only if it was already true and unread
      // bytes remain in the packet. For example, a packet length of 100 with 60 bytes read keeps
      // it true, while 100 of 100 read sets it false.
      return false;

    } // end else

  } // end fetchAtPosition

  /**
   * Returns the data of a column of the current row, adjusting the values
   * of database metadata result sets.
   *
   * @param  column_index
   * @param  desired_type
   */

  public BaseData getData(int column_index, int desired_type) throws SQLException {

    // Some metadata columns are answered before the row is read. The value is then fetched from
    // the request, and the switch adjusts it according to the metadata kind. Kinds that are not
    // listed, and ordinary queries, get the fetched value unchanged.
    BaseData baseData;

    // Any nonzero value marks a metadata result set. The specific numbers select the per-kind
    // handling below.
    if (implStatement != null && implStatement.databaseMetaDataResultSet != 0) {
      if (nullBaseData == null) {
        nullBaseData = new BaseData(comm.implConn.connection);
      }
      if (emptyStringBaseData == null) {
        // This holds an empty string and is returned for column 23 of kind 2.
        emptyStringBaseData = new BaseData(10,
            "",
            comm.implConn.connection);
      }
      if (comm.supportsStoredProcMetadata) {
        // For kind 1, any column above 5 gets the shared null object without reading the row.
        if (implStatement.databaseMetaDataResultSet == 1 && column_index > 5) {
          // Return null because not defined for the result set
          return nullBaseData;
        }
        // For kind 2, columns above 18 are answered without reading the row. For example, column
        // 23 gets the empty-string object and column 20 gets the shared null object.
        if (implStatement.databaseMetaDataResultSet == 2 && column_index > 18) {
          // Return null because not defined for the result set
          if (column_index == 23) {
            return emptyStringBaseData;
          }
          return nullBaseData;
        }
      }
    }
    if (implStatement != null && implStatement.databaseMetaDataResultSet == 7) {
      // When the server describes fewer than 8 columns, column 6 is synthesized as integer 0 and
      // higher indices shift down by one. For example, a request for column 7 reads server column
      // 6. The shifted index is the one case 7 below tests.
      if (column_index > 5 && request.columnDescriptions.count(0) < 8) {
        // Column 6 is missing: supply it and shift the following columns down
        if (column_index == 6) {
          return new BaseData(4,
            new Integer(0),
            comm.implConn.connection);
        } else {
          column_index--;
        }
      }
    }

    // desired_type is passed through unchanged. Everything after this line edits the returned
    // object in place or replaces its value.
    baseData = request.getColumnBaseDataObject(column_index, desired_type, warnings);
    if (implStatement != null && implStatement.databaseMetaDataResultSet != 0) {
        switch (implStatement.databaseMetaDataResultSet) {
          // Column 1 is replaced with the connection's database name in upper case when
          // stored-procedure metadata is supported. A non-null column 2 is trimmed.
          case 1:
          {
            if (comm.supportsStoredProcMetadata) {
              if(column_index==1) {
                baseData.setString(comm.implConn.databaseName.toUpperCase());
              }
            }
            if(column_index == 2)
              if(!baseData.isNull())
                baseData.setString(baseData.getString(-1, comm.exceptions).trim());
            return baseData;
          }
          case 2:
          {
            if (comm.supportsStoredProcMetadata) {
              if(column_index==1) {
                baseData.setString(comm.implConn.databaseName.toUpperCase());
              }
            }
        // Null values are left as they are, so only non-null text is trimmed.
        if ((column_index == 2 || column_index == 6)
        && !baseData.isNull()) {
            baseData.setString(baseData.getString(-1, comm.exceptions).trim());
        }
        // Abbreviated server type names read from column 6 are replaced with full names. For
        // example, "TIMESTMP" becomes "TIMESTAMP" and "VARG..." becomes "VARGRAPHIC". The
        // "LONGVARG" test does not overlap the VARG tests, because each match is checked at index
        // 0.
        if (column_index == 6) {
          BaseData colDescBaseData =
              request.getColumnBaseDataObject(6, 10, warnings);
              String typeInDB2 = colDescBaseData.getString(-1, exceptions);
              if (typeInDB2.indexOf("VARBIN") == 0) {
                baseData.setString("VARBINARY");
              }
              if (typeInDB2.indexOf("VARG") == 0) {
                baseData.setString("VARGRAPHIC");
              }
              if (typeInDB2.indexOf("VARGRAPH") == 0) {
                baseData.setString("VARGRAPHIC");
              }
              if (typeInDB2.indexOf("LONGVARG") == 0) {
                baseData.setString("LONG VARGRAPHIC");
              }
              if (typeInDB2.indexOf("TIMESTMP") == 0) {
                baseData.setString("TIMESTAMP");
              }
        }
            // Column 5 is derived from the type name in column 6. First a "FOR BIT DATA" suffix
            // form is chosen when a server-specific bit-data flag is set. The name is then
            // converted to a numeric code that is stored in column 5.
            if(column_index == 5)
            {
              BaseData colDescBaseData =
                     request.getColumnBaseDataObject(column_index + 1, 10, warnings);
              // On serverOS 8, bit data is indicated by column 23 holding the integer 65535.
              if (comm.serverOS == 8) {
                boolean columnIsBitData = request.getColumnBaseDataObject(23, 10,
                  warnings).getIntegerNoConvert()==65535;
                if (columnIsBitData)
                {   String expectedDataType = colDescBaseData.getString(-1, exceptions);
                    // The order of these tests matters: "LONG VARCHAR" contains "VARCHAR", which
                    // contains "CHAR", so the most specific name is tested first. For example,
                    // "VARCHAR" becomes "VARCHAR() FOR BIT DATA".
                    if (expectedDataType.indexOf("LONG VARCHAR") != -1) {
                      expectedDataType = "LONG VARCHAR() FOR BIT DATA";
                    } else if (expectedDataType.indexOf("VARCHAR") != -1) {
                      expectedDataType = "VARCHAR() FOR BIT DATA";
                    } else if (expectedDataType.indexOf("CHAR") != -1) {
                      expectedDataType = "CHAR() FOR BIT DATA";
                    }
                    colDescBaseData.setString(expectedDataType);
                }
              } else {
                // On serverOS 3, bit data is indicated by column 23 holding the letter "B",
                // compared without regard to case.
                if (comm.serverOS == 3) {
                  boolean columnIsBitData = request.getColumnBaseDataObject(23, 10, warnings).
                  getStringNoConvert().equalsIgnoreCase("B");
                  if (columnIsBitData)
                  {   String expectedDataType = colDescBaseData.getString(-1, exceptions);
                    if (expectedDataType.indexOf("LONG VARCHAR") != -1 ||
                        expectedDataType.indexOf("LONGVAR") != -1) {
                      expectedDataType = "LONG VARCHAR() FOR BIT DATA";
                    }
                    else if (expectedDataType.indexOf("VARCHAR") != -1) {
                      expectedDataType = "VARCHAR() FOR BIT DATA";
                    }
                    else if (expectedDataType.indexOf("CHAR") != -1) {
                      expectedDataType = "CHAR() FOR BIT DATA";
                    }
                    colDescBaseData.setString(expectedDataType);
                  }
                } else {
                  // On serverType 8, bit data is indicated by column 24, read as an integer, being
                  // 0.
                  if (comm.serverType == 8) {
                    BaseData binaryEncoding = request.getColumnBaseDataObject(24, 4, warnings);
                    boolean columnIsBitData = binaryEncoding.getInteger(exceptions)==0;
                    String sch = colDescBaseData.getString(-1, exceptions);
                    if (columnIsBitData) {
                      if (sch.indexOf("LONG VARCHAR") != -1 || sch.indexOf("LONGVAR") != -1) {
                        sch = "LONG VARCHAR() FOR BIT DATA";
                      } else {
                        if (sch.indexOf("VARCHAR") != -1) {
                          sch = "VARCHAR() FOR BIT DATA";
                        } else {
                          if (sch.indexOf("CHAR") != -1) {
                            sch = "CHAR() FOR BIT DATA";
                          }
                        }
                      }
                      colDescBaseData.setString(sch);
                    }
                  }
                }
              }
              // The possibly suffixed name is converted by drdaUtil.DB2ToJdbcTypeName and stored
              // in column 5 with setData(4, ...).
              baseData.setData(4,
                request.drdaUtil.DB2ToJdbcTypeName(colDescBaseData.getString(-1, exceptions)));
            }
            // This runs after the conversion above and can override it. XML types take the
            // connection's xmlDescribeType, and the graphic families each pick one of two integer
            // codes depending on getUseJDBC3Types.
            if (column_index == 5 || column_index == 14) {
              // Need to convert data type from SQL92 (DB2) to JDBC
              BaseData colDescBaseData =
                  request.getColumnBaseDataObject(6, 10,
              warnings);
              String columnDataType = colDescBaseData.getString(-1, exceptions);
              if (columnDataType.indexOf("XML") == 0) {
                baseData.setData(4, new Integer(comm.implConn.xmlDescribeType));
              } else {
              // "VARGRAPHIC" does not start with "GRAPHIC", and "LONG VARGRAPHIC" does not start
              // with "VARG", so each type name reaches exactly one branch.
              if (columnDataType.indexOf("GRAPHIC") == 0) {
                if ((implStatement.implConnection.connection.getUseJDBC3Types())) {
                  baseData.setInteger(1);
                } else {
                  baseData.setInteger(-15);
                }
              } else if (columnDataType.indexOf("VARGRAPHIC") == 0 || columnDataType.indexOf("VARGRAPH") == 0 || columnDataType.indexOf("VARG") == 0) {
                if ((implStatement.implConnection.connection.getUseJDBC3Types())) {
                  baseData.setInteger(12);
                } else {
                  baseData.setInteger(-9);
                }
              } else if (columnDataType.indexOf("LONG VARGRAPHIC") == 0 || columnDataType.indexOf("LONGVARG") == 0) {
                if ((implStatement.implConnection.connection.getUseJDBC3Types())) {
                  baseData.setInteger(-1);
                } else {
                  baseData.setInteger(-16);
                }
              }
            }
            }
            // Column 7 for XML types becomes Integer.MAX_VALUE. For graphic types, when
            // stored-procedure metadata is supported, the value is halved; for example, 200
            // becomes 100. Every graphic branch does the same halving, so the only thing that
            // matters is whether a prefix matches.
            if (column_index == 7) {
              BaseData colDescBaseData =
                  request.getColumnBaseDataObject(6, 10,
              warnings);
              String columnDataType = colDescBaseData.getString(-1, exceptions);
              if (columnDataType.indexOf("XML") == 0) {
                baseData.setData(4, new Integer(Integer.MAX_VALUE));
              }
              if (comm.supportsStoredProcMetadata) {
                if (columnDataType.indexOf("GRAPHIC") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("VARGRAPHIC") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("VARGRAPH") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("VARG") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("LONG VARGRAPHIC") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("LONGVARG") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                }
              }
            }

            // Column 8 for XML types is likewise set to Integer.MAX_VALUE.
            if (column_index == 8) {
              BaseData colDescBaseData =
                  request.getColumnBaseDataObject(6, 10,
              warnings);
              String columnDataType = colDescBaseData.getString(-1, exceptions);
              if (columnDataType.indexOf("XML") == 0) {
                baseData.setData(4, new Integer(Integer.MAX_VALUE));
              }
            }

            // Column 13 is halved for graphic types under the same prefix rules as column 7.
            if (column_index == 13) {
              BaseData colDescBaseData =
                  request.getColumnBaseDataObject(6, 10,
              warnings);
              String columnDataType = colDescBaseData.getString(-1, exceptions);
              if (comm.supportsStoredProcMetadata) {
                if (columnDataType.indexOf("GRAPHIC") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("VARGRAPHIC") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("VARGRAPH") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("VARG") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("LONG VARGRAPHIC") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                } else if (columnDataType.indexOf("LONGVARG") == 0) {
                  baseData.setData(4, new Integer(
                    baseData.getIntegerNoConvert() / 2));
                }
              }
            }

            // Column 9 becomes null when column 5, read again from the request as an integer,
            // holds one of the listed codes. For example, 12 makes it null and 4 leaves it
            // unchanged.
            if(column_index == 9)
            {
              BaseData sqlDataTypeValue = request.getColumnBaseDataObject(5, 4, warnings);
              int sqlDataType = sqlDataTypeValue.getInteger(exceptions);
              // character, CLOB and XML types
              switch (sqlDataType)
              {
                case -16:
                case -15:
                case -9:
                case -1:
                case 1:
                case 12:
                case 2005:
                case 2009:
                case 2011:
                {
                     baseData.setNull(4);
                     break;
                }
                default :
                  break;   
              }
            }
            // The flag letter is mapped case-insensitively: "N" becomes 0, "Y" becomes 1, and any
            // other value becomes 2.
            if(comm.serverOS == 8 && column_index == 11)
            {
                 // We expect the binary value to be returned but since
                 // we are requesting that the server parse the sql identifiers,
                 // we are getting the character values instead
                 if(baseData.getString(-1, exceptions).equalsIgnoreCase("N"))
                    baseData.setData(4,new Integer(0));
                 else if(baseData.getString(-1, exceptions).equalsIgnoreCase("Y"))
                    baseData.setData(4,new Integer(1));
                 else
                    baseData.setData(4,new Integer(2));
              }
              // On serverOS 3, column 23 is "YES" when column 13 holds "I". On serverType 8, it is
              // "YES" when column 23 itself holds "A" or "D". Every other server gets an empty
              // string.
              if(column_index == 23)
              {
                if(comm.serverOS == 3) {
                  boolean isStoredProcedure = request.getColumnBaseDataObject(13, 10, warnings).
                        getStringNoConvert().equalsIgnoreCase("I");
                  if(isStoredProcedure)
                    baseData.setString("YES");
                  else
                    baseData.setString("NO");
                } else {
                  if(comm.serverType == 8 ) {
                    String explicitData = request.getColumnBaseDataObject(23, 10, warnings).
                        getStringNoConvert();
                    if(explicitData.equalsIgnoreCase("A") || explicitData.equalsIgnoreCase("D"))
                      baseData.setString("YES");
                    else
                      baseData.setString("NO");  
                  }
                  else
                    baseData.setString("");  
                }
              }
            return baseData;
          }
          case 7: {
              // The type name is taken from column 4 and converted to a numeric code for column 3.
              // An empty or null name sets column 3 to the string "1" and the description object
              // to "CHAR".
              if (column_index == 3) {
                BaseData colDescBaseData =
                  request.getColumnBaseDataObject(column_index + 1,
                    10, warnings);
                // weird trick--move the datatype from the next logical
                // column. Then use the function to convert DB2 type to
                // JDBC type.
                String typeInDB2 = colDescBaseData.getString(-1, exceptions);
                if (typeInDB2 == null || typeInDB2.length() == 0) {
                  baseData.setString("1");
                  colDescBaseData.setString("CHAR");
                }
                else {
                  // Then substitute the name for the number
                  baseData.setData(4, request.drdaUtil.DB2ToJdbcTypeName(
                      typeInDB2));
                }
              }  // end if column == 3
              // A null becomes 0. When the index shift at the top of this method applied, this is
              // the caller's column 8.
              if (column_index == 7 && baseData.isNull) {
                // Set the null value to be zero
                baseData.setInteger(0);
              }  // end if column == 7
            return baseData;
        }
          // Kinds 9 and 14 share this handling: column 1 takes the upper-cased database name when
          // stored-procedure metadata is supported, and a non-null column 2 is trimmed.
          case 9:
          case 14: {
            if (comm.supportsStoredProcMetadata) {
              if (column_index == 1) {
                baseData.setString(comm.implConn.databaseName.toUpperCase());
              }
            }
            if (column_index == 2) {
              if (!baseData.isNull()) {
                baseData.setString(baseData.getString(-1, comm.exceptions).trim());
              }
            }
            return baseData;
          } // end case
          // A non-null column 7 is always turned into a null value. Non-null columns 2, 4, 5 and 6
          // are trimmed.
          case 16:
          {
            if(column_index == 7)
            {
              if(!baseData.isNull())
                 baseData.setNull(10);
            }
            if (column_index == 2 || column_index == 4 || column_index == 5 || column_index == 6) {
              if (!baseData.isNull()) {
                baseData.setString(baseData.getString(-1, comm.exceptions).trim());
              }
            }
            return baseData;
        }
          // Non-null columns 2, 5 and 13 are trimmed.
          case 13:
            {
              if (column_index == 2 || column_index == 5 || column_index == 13) {
                if (!baseData.isNull()) {
                  baseData.setString(baseData.getString(-1, comm.exceptions).trim());
                }
              }
              return baseData;
          }
          // Kind 10 trims columns 4, 6 and 8 and then continues into the kind 11 and 12 code. That
          // code trims column 6 again and also applies the null defaults and the column 11
          // mapping.
          case 10:
            {
              if (column_index == 6 || column_index == 4 || column_index == 8) {
                if (!baseData.isNull()) {
                  baseData.setString(baseData.getString(-1, comm.exceptions).trim());
                }
              }
          }
          // falls through to the shared handling below
          case 11:
            case 12:
            {
                // A null catalog column 1 or 5 is filled with the statement connection's database
                // name in upper case.
                if ((column_index == 1 || column_index == 5) && baseData.isNull) {
                    // use the connection's database name when none is returned
                    baseData.setString(((DB2ImplStatement)implStatement).implConn.databaseName.toUpperCase());
                }
                if ((column_index == 2 || column_index == 6 || column_index == 3)
                        && !baseData.isNull()) {
                    baseData.setString(baseData.getString(-1, comm.exceptions).trim());
                }
                // Null defaults: columns 10 and 11 become 3, and column 14 becomes 7.
                if ((column_index == 10 || column_index == 11) &&
                baseData.isNull) {
                  baseData.setData(4, new Integer(3));
                }
                if (column_index == 14 && baseData.isNull) {
                  baseData.setData(4, new Integer(7));
                }
                if (column_index == 11) {
                  if (comm.serverOS == 8 ) {
                  // Because && binds tighter than ||, this condition is true when stored-procedure
                  // metadata is unsupported, or when imported-keys procedures are disabled and the
                  // kind is 12, or whenever the kind is 10.
                  if ( !comm.supportsStoredProcMetadata || comm.disableImportedKeysSystemProc &&
                          implStatement.databaseMetaDataResultSet==12 || implStatement.databaseMetaDataResultSet==10) {
                    // The rule letters map as follows: "A" to 3, "C" to 0, "N" to 2, "R" to 1, and
                    // any other value to 3.
                    if (baseData.getString(-1, exceptions).equals("A")) {
                      baseData.setData(4, new Integer(3));
                    }
                    else if (baseData.getString(-1, exceptions).equals("C")) {
                      baseData.setData(4, new Integer(0));
                    }
                    else if (baseData.getString(-1, exceptions).equals("N")) {
                      baseData.setData(4, new Integer(2));
                    }
                    else if (baseData.getString(-1, exceptions).equals("R")) {
                      baseData.setData(4, new Integer(1));
                    }
                    else {
                      baseData.setData(4, new Integer(3));
                    }
                } }
                } // 11
            return baseData;
        }// case 12
          // Non-null columns 1 and 2 are trimmed.
          case 15:
            {
              if (column_index == 1 || column_index == 2) {
                if (!baseData.isNull()) {
                  baseData.setString(baseData.getString(-1, comm.exceptions).trim());
                }
              }
            return baseData;
          }
          case 24: {
            // On serverOS 3, an empty column 4 is named "RETURN_TYPE", and execution then
            // continues into the kind 6 handling.
            if (column_index == 4 && comm.serverOS == 3) {
              if (baseData.getString(-1, exceptions).length() == 0) {
                baseData.setString("RETURN_TYPE");
              }
            } else {
              // Column 5 letters are mapped to codes and the method returns at once: "P" becomes 1
              // and "C" becomes 4. "R" becomes 5, except on serverOS 8, where it becomes 4 unless
              // column 18 is "T". Other letters are returned unchanged.
              if (column_index == 5) {
                String sch = baseData.getString(-1, comm.exceptions).trim();
                if (sch.equalsIgnoreCase("P")) {
                  baseData.setInteger(1);
                } else {
                  if (sch.equalsIgnoreCase("C")) {
                    baseData.setInteger(4);
                  } else {
                    if (sch.equalsIgnoreCase("R")) {
                      if (comm.serverOS == 8) {
                        String resultDataType = request.getColumnBaseDataObject(
                          18,
                            10, warnings).getString(-1, exceptions);
                        if (resultDataType.equalsIgnoreCase("T")) {
                          baseData.setInteger(5);
                        } else {
                          baseData.setInteger(4);
                        }
                      } else {
                        baseData.setInteger(5);
                      }
                    }
                  }
                }
                return baseData;
              } else {
                // On serverOS 8, column 15 is 0 for the row whose column 4 is exactly
                // "RETURN_TYPE". Otherwise, when column 5 reads as 5, column 19 is subtracted; for
                // example, 10 minus 2 gives 8. The value then continues into the kind 6 handling.
                if(column_index == 15 && comm.serverOS == 8) {
                  // The return type parameter gets 0 here.
                  BaseData parmBaseData = request.getColumnBaseDataObject(4, 10, warnings);
                  String parm = parmBaseData.getString(-1, exceptions);
                  String returnType = "RETURN_TYPE";
                  if (parm.compareTo(returnType) == 0)
                  {
                    baseData.setInteger(0);
                    return baseData;
                  } else {
                    // For column type 5, subtract the value of column 19.
                    BaseData colDataTypeBaseData = request.getColumnBaseDataObject(5, 10, warnings);
                    if (colDataTypeBaseData.getInteger(exceptions)==5) {
                      BaseData scaleBaseData = request.getColumnBaseDataObject(19, 10, warnings);
                      baseData.setInteger(baseData.intValue-scaleBaseData.getInteger(exceptions));
                    }
                  }
                }
              }
            }
          }
          // falls through to the shared handling below
          case 6:
          {
              // Column 1 is returned as the shared null object on serverType 8 or 9, whatever the
              // server sent.
              if (column_index == 1 && (comm.serverType == 8 || comm.serverType == 9)) { // explicitly return null 
                return(nullBaseData);   
              }
              if (column_index == 2) {  // trim trailing blanks
                if (!baseData.isNull()) {
                  baseData.setString(baseData.getString(-1, comm.exceptions).trim());
                }
              }
              if ((column_index == 4 || column_index == 7) && !baseData.isNull()) {  // trim trailing blanks
                baseData.setString(baseData.getString(-1, comm.exceptions).trim());
              }
              // Column 6 is converted from the type name held in column 7.
              if(column_index == 6)
                {
                  BaseData colDescBaseData =
                         request.getColumnBaseDataObject(column_index+1,
                                                                  10, warnings);
                  baseData.setData(4,
                                   request.drdaUtil.DB2ToJdbcTypeName(
                                    colDescBaseData.getString(-1, exceptions)));
                }
                // Column 5 is only reached here for kind 6, because kind 24 returns earlier. "IN"
                // becomes 1, "INOUT" 2, "OUT" 4 and anything else 0. Column 12 maps "NO" to 0,
                // "YES" to 1 and anything else to 2.
                if(comm.serverOS == 8 ) {
                  if (column_index == 5) {
                    if (baseData.getString(-1, exceptions).equalsIgnoreCase("IN")) {
                      baseData.setData(4, new Integer(1));
                    }
                    else if (baseData.getString(-1, exceptions).equalsIgnoreCase("INOUT")) {
                      baseData.setData(4, new Integer(2));
                    }
                    else if (baseData.getString(-1, exceptions).equalsIgnoreCase("OUT")) {
                      baseData.setData(4, new Integer(4));
                    }
                    else {
                      baseData.setData(4, new Integer(0));
                    }
                  }
                  if (column_index == 12) {
                    if (baseData.getString(-1, exceptions).equalsIgnoreCase("NO")) {
                      baseData.setData(4, new Integer(0));
                    }
                    else if (baseData.getString(-1, exceptions).equalsIgnoreCase("YES")) {
                      baseData.setData(4, new Integer(1));
                    }
                    else {
                      baseData.setData(4, new Integer(2));
                    }
                  }
                }
                  // An empty column 14 string is turned into null.
                  if(column_index == 14)
                  {
                    if(baseData.getString(-1, exceptions).length() == 0 )
                      baseData.setString(null);
                  }
            return baseData;
          }
          case 23: {
            // Column 5 becomes 2 for "T" and 1 otherwise. Every other column continues into the
            // kind 5 handling.
            if (column_index == 5) {
              if (baseData.getString(-1, comm.exceptions).equalsIgnoreCase("T")) {
                baseData.setInteger(2);
              } else {
                baseData.setInteger(1);
              }
              return baseData;
            }
          }
          // other columns fall through to the handling below
          case 5: {
            // Column 1 is null on serverType 8 or 9, and a non-null column 2 is trimmed.
            if (column_index == 1 && (comm.serverType == 8 || comm.serverType == 9)) { // explicitly return null 
              return(nullBaseData);
            }
            if(column_index == 2 &&
              !baseData.isNull())   // trim trailing blanks
                baseData.setString(baseData.getString(-1, comm.exceptions).trim());
            return baseData;
          }
          default:
            return baseData;
        }
    }
        // Fall through for all other columns
        return baseData;
    }

    /**
     * Replaces the request with one that reads from the buffered reply data. The old request's
     * connection, communication object and writer are kept, but its reader and cursor state are
     * dropped.
     */
    public void makeResultSetCached(UtilPagedTempBuffer data, int bufferSize, BaseParameters parameters, DRDAPkgNamCsn pnc)  throws SQLException
    {
      isCachedResultSet = true;
        // The reader is built over the given buffer and size, so everything fetched afterwards
        // comes from the buffer rather than the live connection.
        DRDAByteOrderedDataReader reader = comm.createReader(data, bufferSize);
        request = new DRDAResultSetRequest(request.implConn, request.comm,
          reader, request.writer, pnc);
        // Parameters and flags are set before processReply, so the reply is handled in cached
        // stored-procedure mode with processMode 0.
        request.setParameters(parameters);
        request.isStoredProcedureRS = true;
        request.isCachedRequest = true;
        request.isStoredProcedure = true;
        request.processMode = 0;
        // The start of the buffered reply is processed at once, so column descriptions are
        // available before the first fetch.
        request.processReply(warnings);
  }

  public BaseColumns getColumnDescriptions() {
    // After makeResultSetCached, these are the replacement request's descriptions.
    return request.columnDescriptions;
  }

  protected boolean setupForNextResultSetInMultipleResult() throws SQLException {
    // Always reports success without touching the request.
    return true;
  }

	/**
	 * Reads the layout writeBlob produces: an 8-byte length, then that many bytes, copied in
	 * chunks of up to 32000 into a paged temporary buffer at a running offset. For example, 70000
	 * bytes are read as 32000, 32000 and 6000, while a length of 0 yields an empty buffer.
	 */
	public BaseImplBlob readBlob(RandomAccessFile log) throws SQLException, IOException {
		try {
			long lengthInBytes = log.readLong();

			UtilPagedTempBuffer data = new UtilPagedTempBuffer();

			int chunkSize = 32000;
			byte[] stringBuffer = new byte[chunkSize];

			int bytesRead = 0;
			long position = 0;

			int size = new Long(lengthInBytes).intValue();
			while (size > 0) {
				bytesRead = log.read(stringBuffer, 0, Math.min(chunkSize,
						size));
				// Each chunk is written at position, which advances by the bytes actually read, so
				// short reads still produce contiguous data.
				data.write(position, stringBuffer, 0, bytesRead);
				size -= bytesRead;
				position += bytesRead;
			}
			return new DB2ImplBlob(lengthInBytes, comm.implConn, data);
		} catch (UtilException utilExcept) {
			// UtilException is wrapped in a plain SQLException carrying its message, not
			// translated through comm.exceptions.
			throw new SQLException(utilExcept.getMessage());
		}
	}

	/**
	 * Writes the length as a long, then the bytes in chunks of up to 16 KB. For example, 40000
	 * bytes go out as 16384, 16384 and 7232. The layout has no chunk markers, so the differing
	 * chunk size used by readBlob does not matter.
	 */
	public void writeBlob(RandomAccessFile log, BaseImplBlob blob) throws SQLException, IOException {
		try {
			UtilPagedTempBuffer data = ((DB2ImplBlob)blob).getData();

			long lengthInBytes = data.getSize();
			log.writeLong(lengthInBytes);

			InputStream stream = data.getInputStream();

			int bytesRead = 0;
			int chunkSize = 16 * 1024;
			byte[] stringBuffer = new byte[chunkSize];
			int currentTotal = 0;
			int size = new Long(lengthInBytes).intValue();
			while (size > 0) {
				bytesRead = stream.read(stringBuffer, 0, Math.min(
						chunkSize, size));
				log.write(stringBuffer, 0, bytesRead);
				size -= bytesRead;
				currentTotal += bytesRead;
			}
		} catch (IOException err) {
			// IOException from the stream or the file is translated through comm.exceptions into
			// an SQLException.
			throw comm.exceptions.getException(err);
		}
	}

	/**
	 * The emulation flag comes first and the length second, matching the order in writeClob.
	 * Swapping either side would misread every field that follows.
	 */
	public BaseImplClob readClob(RandomAccessFile log) throws SQLException, IOException {
		try {
			boolean isEmulated = log.readBoolean();
			long lengthInBytes = log.readLong();

			UtilPagedTempBuffer data = new UtilPagedTempBuffer();

			int chunkSize = 32000;
			byte[] stringBuffer = new byte[chunkSize];

			int bytesRead = 0;
			long position = 0;

			int size = new Long(lengthInBytes).intValue();
			while (size > 0) {
				bytesRead = log.read(stringBuffer, 0, Math.min(chunkSize,
						size));
				data.write(position, stringBuffer, 0, bytesRead);
				size -= bytesRead;
				position += bytesRead;
			}
			// The clob is rebuilt over the filled buffer, and the emulation flag is restored
			// before it is returned.
			DB2ImplClob clob = new DB2ImplClob(comm.implConn, data);
			clob.setIsEmulatedClob(isEmulated);
			return clob;
		} catch (UtilException utilExcept) {
			throw new SQLException(utilExcept.getMessage());
		}
	}

	/**
	 * Writes the emulation flag, the length and then the bytes in chunks of up to 16 KB, the
	 * layout readClob expects.
	 */
	public void writeClob(RandomAccessFile log, BaseImplClob clob) throws SQLException, IOException {
		try {
			UtilPagedTempBuffer data = ((DB2ImplClob)clob).getData();

			long lengthInBytes = data.getSize();
			log.writeBoolean(((DB2ImplClob)clob).getIsEmulatedClob());
			log.writeLong(lengthInBytes);

			InputStream stream = data.getInputStream();

			int bytesRead = 0;
			int chunkSize = 16 * 1024;
			byte[] stringBuffer = new byte[chunkSize];
			int currentTotal = 0;
			int size = new Long(lengthInBytes).intValue();
			while (size > 0) {
				bytesRead = stream.read(stringBuffer, 0, Math.min(
						chunkSize, size));
				log.write(stringBuffer, 0, bytesRead);
				size -= bytesRead;
				currentTotal += bytesRead;
			}
		} catch (IOException err) {
			throw comm.exceptions.getException(err);
		}
	}

	public int getHoldability() throws SQLException {
		// Holdability is whatever the current request holds, which may have been replaced by
		// makeResultSetCached.
		return request.holdability;
	}
  
  public int getColumnAccess() {
     // Always returns the constant 2.
     return 2;
  }

}
