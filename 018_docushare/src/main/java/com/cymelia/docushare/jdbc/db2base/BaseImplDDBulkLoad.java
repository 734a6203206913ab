/*
 * Loads rows from a bulk reader into a database table through a prepared insert built from the
 * table's own metadata, and records progress in optional log and discard files. doBulkLoadAndLog
 * resets the counters, opens the log and runs doBulkLoad. doBulkLoad prepares the insert and then
 * repeatedly calls buildParameterSets to bind up to one batch of rows, which it runs either as a
 * batch or as a single statement. Rows that fail parsing, binding or insertion are logged, counted
 * in errorCount and recorded by row number in discardList. After the load, the totals are logged
 * and the listed rows are copied line for line from csvFile into the discard file, with isOneRow
 * used to step over rows that span several lines.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.DateFormat;
import java.util.Arrays;

public class BaseImplDDBulkLoad {
   private static String footprint = "$Revision:   1.15.1.0  $";
   /**
    * CRLF line ending, used for every line written to the log and discard files.
    */
   static String NewLine = "\r\n";
   protected BaseConnection connection;
   protected BaseBulkReader bulkReader;
   protected UtilVectorUnsynced parameterSets;
   protected String tableName;
   protected File csvFile;
   protected long bulkLoadBatchSize;
   protected long rowsInserted;
   protected long rowLimit;
   protected long rows;
   /**
    * Added to the zero-based count of rows read to give the row number that is logged and stored
    * in discardList; with the default 1, the first row read is row 1.
    */
   protected long startPosition = 1L;
   /**
    * Passed to setQueryTimeout only when greater than zero, so the default 0 leaves the
    * statement's own timeout in place.
    */
   protected long timeout = 0L;
   /**
    * Shared by successive isOneRow calls, so a quote opened on one line stays open for the next;
    * the discard copy resets it before each row.
    */
   private boolean quoteOpen = false;
   protected int bulkLoadProtocol = 0;
   /**
    * Set only when the connection reports bulk load protocol 3, which also forces the batch size
    * to 1.
    */
   protected boolean bulkLoadIsSingleInsert = false;
   /**
    * Set by buildParameterSets when the reader has no more rows; it ends the loop in doBulkLoad
    * after that last, possibly partial, batch runs.
    */
   protected boolean bEOF;
   /**
    * Number of non auto-increment columns, and so the number of insert placeholders;
    * buildParameterSets binds at most this many fields per row.
    */
   int realTableColumnCount = 0;
   protected String logFileName;
   protected Writer logFileOutStream;
   protected Date currentDate;
   public BaseWarnings publicWarnings;
   /**
    * Holds Long row numbers with startPosition already applied; it may hold the same row twice,
    * and the discard copy writes such a row once.
    */
   protected UtilVectorUnsynced discardList = new UtilVectorUnsynced();
   // Maps the position of a row inside the current batch to its row number.
   private UtilVectorUnsynced batchLUT = new UtilVectorUnsynced();
   protected String discardFileName;
   protected Writer discardFileOutStream;
   /**
    * -1 means no limit; otherwise the load stops before the next batch once errorCount reaches
    * this value.
    */
   protected long errorTolerance;
   protected long warningTolerance;
   protected long errorCount;
   protected long warningCount;
   /**
    * Once true, doBulkLoad throws at the top of its next loop, after the batch that was being
    * built has run.
    */
   protected boolean parserError;
   protected UtilVectorUnsynced exceptionWarningList;

   public BaseImplDDBulkLoad() {
   }

   /**
    * Tolerances default to -1 (no limit) and the batch size to 1024 rows; the no-arg constructor
    * leaves all of these at zero.
    */
   public BaseImplDDBulkLoad(BaseConnection connection) {
      this.connection = connection;
      this.errorTolerance = -1L;
      this.warningTolerance = -1L;
      this.bulkLoadBatchSize = 1024L;
      this.rowLimit = connection.bulkUnlicensedRowLimit;
   }

   public void setBulkReader(BaseBulkReader bulkReader) {
      this.bulkReader = bulkReader;
   }

   public BaseBulkReader getBulkReader() {
      return this.bulkReader;
   }

   public void setTableName(String tableName) {
      this.tableName = tableName;
   }

   public String getTableName() {
      return this.tableName;
   }

   /**
    * doBulkLoad replaces this with 1 when the connection uses bulk load protocol 3.
    */
   public void setBatchSize(long bulkLoadBatchSize) {
      this.bulkLoadBatchSize = bulkLoadBatchSize;
   }

   public long getBatchSize() {
      return this.bulkLoadBatchSize;
   }

   /**
    * The value is cast to int and given to setQueryTimeout, which JDBC reads as seconds.
    */
   public void setTimeout(long timeout) {
      this.timeout = timeout;
   }

   public void setBulkFile(File csvFile) {
      this.csvFile = csvFile;
   }

   /**
    * Sets the number given to the first row read; it does not skip any input.
    */
   public void setRowOffset(long startPosition) {
      this.startPosition = startPosition;
   }

   /**
    * The log is opened in append mode, so each load adds a section with its own start banner.
    */
   public void setLogFile(String logFileName) {
      this.logFileName = logFileName;
   }

   public String getLogFile() {
      return this.logFileName;
   }

   /**
    * The discard file is opened in append mode; it gets a start banner even when no row was
    * discarded.
    */
   public void setDiscardFile(String discardFileName) {
      this.discardFileName = discardFileName;
   }

   public String getDiscardFile() {
      return this.discardFileName;
   }

   public void setErrorTolerance(long errorTolerance) {
      this.errorTolerance = errorTolerance;
   }

   public long getErrorTolerance() {
      return this.errorTolerance;
   }

   public void setWarningTolerance(long warningTolerance) {
      this.warningTolerance = warningTolerance;
   }

   public long getWarningTolerance() {
      return this.warningTolerance;
   }

   public void setPulicWarnings(BaseWarnings publicWarnings) {
      this.publicWarnings = publicWarnings;
   }

   public BaseWarnings getPublicWarnings() {
      return this.publicWarnings;
   }

   /**
    * Runs a query that returns no rows to read the table's column metadata, then builds an insert
    * naming each non auto-increment column. For table T with columns ID (auto-increment), A and B
    * the result is "insert into T ( A,B) values (?, ?)".
    */
   private String buildInsertStatement() throws SQLException {
      // The always-false WHERE clause returns no rows, so only the metadata is fetched.
      String query = (new StringBuffer()).append("SELECT * FROM ").append(this.tableName).append(" WHERE 0=1").toString();
      BaseStatement statement = (BaseStatement)this.connection.createStatement();
      BaseResultSet resultSet = (BaseResultSet)statement.executeQuery(query);
      BaseResultSetMetaData metaData = (BaseResultSetMetaData)resultSet.getMetaData();
      StringBuffer buffer = new StringBuffer();
      buffer.append((new StringBuffer()).append("insert into ").append(this.tableName).append(" ( ").toString());

      // Auto-increment columns are filled by the database and left out of the insert.
      this.realTableColumnCount = 0;
      for(int column = 1; column <= metaData.getColumnCount(); ++column) {
         if (!metaData.isAutoIncrement(column)) {
            buffer.append((new StringBuffer()).append(metaData.getColumnName(column)).append(",").toString());
            // realTableColumnCount is reset before this loop and incremented here. It sets the
            // number of placeholders and of bound parameters.
            ++this.realTableColumnCount;
         }
      }

      resultSet.close();
      statement.close();

      // Removes the comma left after the last column name.
      buffer.deleteCharAt(buffer.length() - 1);
      buffer.append(") values (");

      // The separator is added before every placeholder except the last; two columns give "?, ?".
      for(int i = 0; i < this.realTableColumnCount; ++i) {
         buffer.append("?");
         if (i != this.realTableColumnCount - 1) {
            buffer.append(", ");
         }
      }

      buffer.append(")");
      return buffer.toString();
   }

   // Tracks open quotes across lines; returns true when the line ends a complete CSV row.
   private boolean isOneRow(String line) {
      // Lines starting with // never end a row and leave the quote state untouched.
      if (line.startsWith("//")) {
         return false;
      } else {
         for(int i = 0; i < line.length(); ++i) {
            if (line.charAt(i) == '"') {
               // Inside a quoted field, a doubled quote stands for one quote character and does
               // not close the field, so a,"x""y" ends with the quote closed. A line a,"start
               // leaves it open, and the row ends on the later line that closes it.
               if (this.quoteOpen && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                  ++i;
               } else {
                  this.quoteOpen = !this.quoteOpen;
               }
            }
         }

         return !this.quoteOpen;
      }
   }

   /**
    * Resets every per-load counter so an instance can run more than one load, writes a start
    * banner to the log, runs doBulkLoad, and then, even if it threw, writes the totals and the
    * discard file and closes both streams.
    */
   protected long doBulkLoadAndLog() throws SQLException {
      long result = 0L;
      this.rowsInserted = 0L;
      this.rows = 0L;
      this.bEOF = false;
      this.errorCount = 0L;
      this.warningCount = 0L;
      this.parserError = false;
      this.discardList.clear();
      this.currentDate = new Date(System.currentTimeMillis());
      // Without a log file name, logExceptions and the log writes in logWarnings do nothing, but
      // errors and warnings are still counted.
      if (this.logFileName != null) {
         File logFile = new File(this.logFileName);
         if (logFile.exists()) {
            if (!logFile.isFile()) {
               throw new SQLException("Log File Name Used By Directory.");
            }

            if (!logFile.canWrite()) {
               throw new SQLException("Log File Write Protected.");
            }
         }

         try {
            this.logFileOutStream = new BufferedWriter(new FileWriter(logFile, true));
            this.logFileOutStream.write((new StringBuffer()).append(NewLine).append("/*----- Load Started: <").toString());
            this.logFileOutStream.write(DateFormat.getDateTimeInstance(2, 1).format(this.currentDate));
            this.logFileOutStream.write((new StringBuffer()).append(">---------------------*/").append(NewLine).toString());
         } catch (IOException e) {
            throw this.connection.getExceptions().getException((Exception)e);
         }
      }

      try {
         result = this.doBulkLoad();
      } finally {
         // These totals must be written before the finally below closes the log stream, since
         // logging stops once the stream is null. Failed rows are worked out as rows read minus
         // rows inserted; 10 read with 7 inserted logs 3.
         this.logExceptions((new StringBuffer()).append("Total number of rows read ").append(this.rows).append(NewLine).toString(), (Exception)null);
         this.logExceptions((new StringBuffer()).append("Total number of rows successfully loaded ").append(this.rowsInserted).append(NewLine).toString(), (Exception)null);
         this.logExceptions((new StringBuffer()).append("Total number of rows that failed to load ").append(this.rows - this.rowsInserted).append(NewLine).toString(), (Exception)null);

         try {
            if (this.discardFileName != null) {
               this.discardFileOutStream = new BufferedWriter(new FileWriter(this.discardFileName, true));
               this.discardFileOutStream.write("//----- Load Started: <");
               this.discardFileOutStream.write(DateFormat.getDateTimeInstance(2, 1).format(this.currentDate));
               this.discardFileOutStream.write((new StringBuffer()).append(">---------------------").append(NewLine).toString());
               if (this.discardList.size() != 0) {
                  long currentRow = 1L;
                  // Discarded rows can be copied only when a source file was given; otherwise the
                  // discard file holds just the banner.
                  if (this.csvFile != null) {
                     // Copy the rejected rows from the source file into the discard file.
                     BufferedReader reader = new BufferedReader(new FileReader(this.csvFile));
                     long discardCount = this.discardList.size();
                     long[] discardRows = new long[(int)discardCount];

                     for(int i = 0; i < discardCount; ++i) {
                        discardRows[i] = ((Long)this.discardList.get(i)).longValue();
                     }

                     // Sorting lets the copy make one forward pass over the file. For rows {5, 3},
                     // it skips two rows to reach row 3, writes row 3, skips row 4 and then writes
                     // row 5.
                     Arrays.sort(discardRows);

                     for(int i = 0; i < discardCount; ++i) {
                        // Each skip starts with no open quote, so a quote left open by the
                        // previous row cannot merge rows.
                        this.quoteOpen = false;

                        // currentRow counts complete rows from 1. It moves forward only when
                        // isOneRow reports a row end, so a quoted field spread over several lines
                        // counts as one row.
                        while(discardRows[i] > currentRow) {
                           String line;
                           if ((line = reader.readLine()) == null) {
                              throw new SQLException("Can't find error row.");
                           }

                           if (this.isOneRow(line)) {
                              ++currentRow;
                           }
                        }

                        this.quoteOpen = false;

                        // Writes every physical line of the row, up to and including the one that
                        // closes its quotes. A repeated row number is already behind currentRow
                        // and is skipped.
                        while(discardRows[i] == currentRow) {
                           String line;
                           if ((line = reader.readLine()) == null) {
                              throw new SQLException("Can't write error row.");
                           }

                           this.discardFileOutStream.write((new StringBuffer()).append(line).append(NewLine).toString());
                           if (this.isOneRow(line)) {
                              ++currentRow;
                           }
                        }
                     }

                     reader.close();
                  }
               }
            }

            this.discardList.clear();
         } catch (IOException e) {
            throw this.connection.getExceptions().getException((Exception)e);
         } finally {
            // Both streams are closed even when writing the discard file fails; errors from
            // closing are not reported.
            try {
               if (this.logFileOutStream != null) {
                  this.logFileOutStream.close();
                  this.logFileOutStream = null;
               }

               if (this.discardFileOutStream != null) {
                  this.discardFileOutStream.close();
                  this.discardFileOutStream = null;
               }
            } catch (IOException e) {
            }

         }
      }

      return result;
   }

   /**
    * Reads up to bulkLoadBatchSize rows from the reader, binds each to the statement and adds it
    * to the batch. It returns early at end of input or on a parser error, and the rows already
    * added still run in doBulkLoad. Every row read, failed or not, increments rows.
    */
   private void buildParameterSets(BasePreparedStatement statement) throws SQLException {
      if (this.bulkReader != null) {
         if (statement != null) {
            int fieldCount = this.bulkReader.getFieldCount();
            // Binds the smaller of the field count and the column count. With 5 fields and 3
            // columns, fields 4 and 5 are ignored; with 2 fields and 3 columns, column 3 is set to
            // NULL below.
            int columnCount = fieldCount < this.realTableColumnCount ? fieldCount : this.realTableColumnCount;
            int batchCount = 0;
            this.batchLUT.clear();
            statement.clearParameters();
            int rowIndex = 0;

            while(rowIndex < this.bulkLoadBatchSize) {
               boolean rowFailed = false;

               try {
                  // When the reader is exhausted, the batch built so far is left for doBulkLoad to
                  // run, and bEOF ends its loop.
                  if (!this.bulkReader.read()) {
                     this.bEOF = true;
                     return;
                  }
               } catch (SQLException e) {
                  SQLException error = e;
                  String sqlState = e.getSQLState();
                  // The reader's "ParserError" state is logged as HY000.
                  if (sqlState != null && sqlState.equals("ParserError")) {
                     error = new SQLException(e.getMessage(), "HY000");
                  }

                  // rows has not yet been incremented for this row, so with startPosition 1 the
                  // first row gives number 1.
                  long rowNumber = this.rows + this.startPosition;
                  this.parserError = true;
                  this.discardList.add(new Long(rowNumber));
                  this.logExceptions((new StringBuffer()).append("Row ").append(rowNumber).append(" Parser Error ").append(NewLine).toString(), error);
                  ++this.errorCount;
                  ++this.rows;
                  // A read failure sets parserError, so this is the last batch doBulkLoad runs
                  // before it throws.
                  return;
               }

               // Parameters are 1-based while reader columns are 0-based, so column 0 binds
               // parameter 1.
               for(int column = 0; column < columnCount; ++column) {
                  int columnType = this.bulkReader.getColumnType(column);

                  try {
                     if (this.bulkReader.isNull(column)) {
                        // The reader's type code is passed on, so the NULL carries the column's
                        // type.
                        statement.setNull(column + 1, columnType);
                     } else {
                        // Chooses the statement setter from the reader's type code; codes not
                        // listed are bound as strings.
                        switch(columnType) {
                        case -16:
                        case -15:
                        case -9:
                        case -1:
                        case 1:
                        case 12:
                        case 2005:
                        case 2009:
                        case 2011:
                           statement.setString(column + 1, this.bulkReader.getString(column));
                           break;
                        case -7:
                        case 16:
                           statement.setBoolean(column + 1, this.bulkReader.getBoolean(column));
                           break;
                        case -6:
                           statement.setByte(column + 1, this.bulkReader.getByte(column));
                           break;
                        case -5:
                           statement.setLong(column + 1, this.bulkReader.getLong(column));
                           break;
                        case -4:
                        case -3:
                        case -2:
                        case 2004:
                           statement.setBytes(column + 1, this.bulkReader.getBytes(column));
                           break;
                        case 2:
                        case 3:
                           statement.setBigDecimal(column + 1, this.bulkReader.getBigDecimal(column));
                           break;
                        case 4:
                           statement.setInt(column + 1, this.bulkReader.getInteger(column));
                           break;
                        case 5:
                           statement.setShort(column + 1, this.bulkReader.getShort(column));
                           break;
                        case 6:
                        case 7:
                           statement.setFloat(column + 1, this.bulkReader.getFloat(column));
                           break;
                        case 8:
                           statement.setDouble(column + 1, this.bulkReader.getDouble(column));
                           break;
                        case 91:
                        case 92:
                        case 93:
                           // A null timestamp from the reader is bound as a null timestamp rather
                           // than read through getTimestamp().
                           BaseTimestamp timestamp = this.bulkReader.getTimestamp(column);
                           if (timestamp != null) {
                              statement.setTimestamp(column + 1, timestamp.getTimestamp());
                              break;
                           }

                           statement.setTimestamp(column + 1, null);
                           break;
                        default:
                           statement.setString(column + 1, this.bulkReader.getString(column));
                        }
                     }
                  } catch (SQLException e) {
                     SQLException error = e;
                     String sqlState = e.getSQLState();
                     if (sqlState != null && sqlState.equals("ParserError")) {
                        this.parserError = true;
                        error = new SQLException(e.getMessage(), "HY000");
                     }

                     // The message gives the column as a 1-based number, matching the parameter
                     // index.
                     long rowNumber = this.rows + this.startPosition;
                     this.logExceptions((new StringBuffer()).append("Row ").append(rowNumber).append(" Error at column =").append(column + 1).append(NewLine).toString(), error);
                     this.discardList.add(new Long(rowNumber));
                     ++this.errorCount;
                     // A parser error while binding a column ends the batch the same way a read
                     // failure does.
                     if (this.parserError) {
                        ++this.rows;
                        return;
                     }

                     // Any other binding error drops only this row: it is not added to the batch,
                     // but it still counts as read.
                     rowFailed = true;
                     break;
                  }
               }

               // Columns missing from the input row are inserted as NULL.
               if (fieldCount < this.realTableColumnCount) {
                  // The bulk reader is not consulted for these columns, so a short row fills the
                  // remaining parameters with NULL.
                  for(int column = fieldCount; column < this.realTableColumnCount; ++column) {
                     statement.setNull(column + 1, 12);
                  }
               }

               // A failed row is left out of the batch, so batch positions can differ from read
               // order; batchLUT keeps the mapping.
               if (!rowFailed) {
                  statement.addBatch();
                  // Stores the zero-based read count of the row. If rows 0 and 2 are added and row
                  // 1 failed, batch position 1 maps to read count 2.
                  this.batchLUT.add(new Long(this.rows));
                  ++batchCount;
               }

               ++rowIndex;
               ++this.rows;
            }

         }
      }
   }

   /**
    * Prepares the insert once and loops until end of input. Before each batch it checks for a
    * parser error, the error tolerance and the warning tolerance, then builds and runs the batch
    * and counts each row as inserted or discarded. The statement is always closed, and the number
    * of inserted rows is returned.
    */
   protected long doBulkLoad() throws SQLException {
      BasePreparedStatement statement = null;

      try {
         this.bulkLoadProtocol = this.connection.getBulkLoadProtocol();
         // In this mode each pass binds one row and runs it through executeOneStatementAtATime.
         if (this.bulkLoadProtocol == 3) {
            this.bulkLoadIsSingleInsert = true;
            this.bulkLoadBatchSize = 1L;
         }

         String insertSql = this.buildInsertStatement();
         statement = (BasePreparedStatement)this.connection.prepareStatement(insertSql);
         if (this.timeout > 0L) {
            statement.setQueryTimeout((int)this.timeout);
         }

         while(!this.bEOF) {
            // Limits are checked before each batch, so errors from the last batch never trigger
            // them.
            if (this.parserError) {
               throw new SQLException("Bulk load operation terminated with errors.", "HY000");
            }

            // With a tolerance of 5, the load stops before the next batch once 5 or more errors
            // have been counted.
            if (this.errorTolerance != -1L && this.errorCount >= this.errorTolerance) {
               this.logExceptions((new StringBuffer()).append("Error tolerance limit exceeded.").append(NewLine).toString(), (Exception)null);
               throw new SQLException("Bulk load operation terminated with errors.", "HY000");
            }

            // Adds the length of the statement's current warning chain to warningCount on every
            // pass.
            this.warningCount += (long)this.logWarnings(statement.getWarnings());
            if (this.warningTolerance != -1L && this.warningCount >= this.warningTolerance) {
               this.logExceptions((new StringBuffer()).append("Warning Error tolerance limit exceeded").append(NewLine).toString(), (Exception)null);
               throw new SQLException("Bulk load operation terminated with warnings.", "HY000");
            }

            this.buildParameterSets(statement);
            if (this.bulkLoadIsSingleInsert) {
               try {
                  int[] updateCounts = statement.executeOneStatementAtATime();
                  // A row counts as inserted when the single update count is non-negative or -2,
                  // which JDBC uses for success without a row count.
                  if (updateCounts != null && updateCounts.length == 1 && (updateCounts[0] >= 0 || updateCounts[0] == -2)) {
                     ++this.rowsInserted;
                  }
               } catch (BatchUpdateException e) {
                  String sqlState = e.getSQLState();
                  if (sqlState != null && sqlState.equals("HYT00")) {
                     // The HYT00 state is not treated as a row failure; it is rethrown as the
                     // connection's exception 6161, which ends the load.
                     throw this.connection.getExceptions().getException(6161);
                  }

                  this.logExceptions((new StringBuffer()).append("Row ").append(this.rows).append(" insertion fail.").append(NewLine).toString(), e);
                  // rows has already been incremented for the row just read, so subtracting 1
                  // gives its read count; with startPosition 1 it matches the number written to
                  // the log.
                  this.discardList.add(new Long(this.rows + this.startPosition - 1L));
                  ++this.errorCount;
               }
            } else {
               int[] updateCounts;
               try {
                  updateCounts = statement.executeBatch();
               } catch (BatchUpdateException e) {
                  String sqlState = e.getSQLState();
                  if (sqlState != null && sqlState.equals("HYT00")) {
                     throw this.connection.getExceptions().getException(6161);
                  }

                  // After a failed batch, the update counts from the exception decide which rows
                  // were inserted and which are discarded.
                  updateCounts = e.getUpdateCounts();
                  this.logExceptions(e);
               }

               // Negative counts other than -2 mark failed rows; batchLUT turns each batch
               // position back into a row number for the log and discardList.
               for(int i = 0; i < updateCounts.length; ++i) {
                  if (updateCounts[i] < 0 && updateCounts[i] != -2) {
                     // This message adds 1 to the read count, whereas the discard entry adds
                     // startPosition; the two agree only when startPosition is 1.
                     this.logExceptions((new StringBuffer()).append("Row ").append((Long)this.batchLUT.get(i) + 1L).append(" insertion fail.").append(NewLine).toString(), (Exception)null);
                     this.discardList.add(new Long(((Long)this.batchLUT.get(i) + this.startPosition)));
                     ++this.errorCount;
                  } else {
                     ++this.rowsInserted;
                  }
               }
            }
         }
      } finally {
         if (statement != null) {
            statement.close();
         }

      }

      return this.rowsInserted;
   }

   /**
    * Does nothing when there is no log stream or no exception.
    */
   public void logExceptions(Exception exception) throws SQLException {
      if (this.logFileOutStream != null) {
         if (exception != null) {
            try {
               if (exception instanceof SQLException) {
                  // Walks the whole getNextException chain, writing the error code, SQL state and
                  // message of each entry.
                  for(SQLException e = (SQLException)exception; e != null; e = e.getNextException()) {
                     this.logFileOutStream.write((new StringBuffer()).append("Error code=").append(e.getErrorCode()).append(NewLine).toString());
                     this.logFileOutStream.write((new StringBuffer()).append("SQL state=").append(e.getSQLState()).append(NewLine).toString());
                     this.logFileOutStream.write((new StringBuffer()).append("Message=").append(e.getMessage()).append(NewLine).toString());
                  }

                  return;
               }

               // Other exception types are written as a stack trace through a PrintWriter over the
               // log stream.
               PrintWriter writer = new PrintWriter(this.logFileOutStream);
               exception.printStackTrace(writer);
            } catch (IOException e) {
               throw this.connection.getExceptions().getException((Exception)e);
            }
         }

      }
   }

   /**
    * Writes the message first, then any exception details; callers pass null when they only want
    * the text.
    */
   public void logExceptions(String message, Exception exception) throws SQLException {
      if (this.logFileOutStream == null) {
         return;
      }

      try {
         this.logFileOutStream.write(message);
      } catch (IOException e) {
         throw this.connection.getExceptions().getException((Exception)e);
      }

      this.logExceptions(exception);
   }

   /**
    * Returns the length of the warning chain and writes each warning's code, state and message
    * when a log is open.
    */
   public int logWarnings(SQLWarning warning) throws SQLException {
      int count = 0;

      try {
         while(warning != null) {
            ++count;
            // Counting happens even without a log file, so the warning tolerance still applies.
            if (this.logFileOutStream != null) {
               this.logFileOutStream.write((new StringBuffer()).append("Error code=").append(warning.getErrorCode()).append(NewLine).toString());
               this.logFileOutStream.write((new StringBuffer()).append("SQL state=").append(warning.getSQLState()).append(NewLine).toString());
               this.logFileOutStream.write((new StringBuffer()).append("Message=").append(warning.getMessage()).append(NewLine).toString());
            }
            warning = warning.getNextWarning();
         }

         return count;
      } catch (IOException e) {
         throw this.connection.getExceptions().getException((Exception)e);
      }
   }

   public void reset() {
   }
}
