/*
 * Logs each call on a JDBC prepared statement and passes it on to a wrapped real statement. Every
 * logged method follows the same sequence: print a header naming this object and the method
 * signature, print each argument, call enter(), invoke the real statement, call leave(), then
 * print "OK" with any result. If the real call throws anything, leave() still runs and the
 * Throwable is turned into an exception by the logger's sqlException before being rethrown. Result
 * sets and metadata returned by the real statement are handed back wrapped in spy objects, so
 * their use is logged too. Each instance gets a sequence number from a static counter, used by
 * toString to tell instances apart in the log.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BasePreparedStatement;
import com.cymelia.docushare.jdbcx.db2base.BasePreparedStatementWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.util.Calendar;

/**
 * Extends SpyStatement, whose fields realStatement, spyLogger and spyConnection are filled in by
 * init, so the statement-level methods it holds and the prepared-statement methods here act on the
 * same underlying object.
 */
public class SpyPreparedStatement extends SpyStatement
    implements PreparedStatement
{
  private static String footprint = "$Revision:   1.3.1.0  $";
  /**
   * Typed as PreparedStatement so the parameter setters and execute methods can be called without
   * a cast; it holds the same reference as the inherited realStatement.
   */
  protected PreparedStatement realPreparedStatement;
  /**
   * Sequence number of this instance, fixed in init and shown by toString in every header line
   * this object logs.
   */
  private int id;
  /**
   * Class-wide counter shared by all instances; init increments it before assigning, so the first
   * initialised instance gets 1, the second 2, and so on.
   */
  private static int Id = 0;

  /**
   * Leaves every field unset; init must be called before any other method, because each logging
   * method dereferences spyLogger and would throw a NullPointerException otherwise.
   */
  public SpyPreparedStatement()
  {
  }

  /**
   * Does all of its work through init, so instances built this way and instances built with the
   * no-argument constructor and then init end in the same state.
   */
  public SpyPreparedStatement(PreparedStatement r, SpyLogger l, SpyConnection c)
  {
    init(r, l, c);
  }

  /**
   * Wires this spy to its real statement, logger and owning connection, and draws the next
   * sequence number. Calling it again on the same instance draws a new number and replaces the
   * wrapped statement.
   */
  public void init(PreparedStatement r, SpyLogger l, SpyConnection c)
  {
    realPreparedStatement = r;
    // The inherited field gets the same object, so methods that work through the plain Statement
    // reference reach this same prepared statement.
    realStatement = r;

    spyLogger = l;
    spyConnection = c;
    // Pre-increment means numbering starts at 1, not 0; for example, the third instance
    // initialised gets id 3 and logs as "PreparedStatement[3]".
    id = ++Id;
  }

  /**
   * Runs the real query, then wraps the driver's result set so later row access is logged under
   * this statement. The header line starts with a newline, so each call begins a separate block in
   * the log.
   */
  public final ResultSet executeQuery()
    throws SQLException
  {
    spyLogger.println("\n" + this + ".executeQuery()");
    // enter() and leave() bracket only the call to the real statement, and both paths below call
    // leave(), so every enter is matched whether the call succeeds or fails.
    spyLogger.enter();
    ResultSet result;
    try
    {
      // The catch below takes any Throwable, including runtime exceptions and errors raised by the
      // driver, not just SQLException.
      result = realPreparedStatement.executeQuery();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      // The logger builds the exception to throw from whatever was caught; the original Throwable
      // itself is not rethrown here.
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    // Creating the wrapper happens outside the try block, so a failure there is not passed through
    // sqlException. The result is passed on without a null check, and the spy statement itself is
    // given as the owner.
    SpyResultSet resultset = SpyClassUtility.classCreator.createResultSet(this,
      result, spyLogger, spyConnection);
    // The logged value is the wrapper's string form, not the driver's result set, so later log
    // lines about that result set can be matched to this one.
    spyLogger.println("OK (" + resultset + ")");
    return resultset;
  }

  /**
   * Runs the real update with enter/leave and error conversion as in executeQuery. For example, if
   * the driver reports 5 affected rows, the log shows "OK (5)" and 5 is returned unchanged.
   */
  public final int executeUpdate()
    throws SQLException
  {
    spyLogger.println("\n" + this + ".executeUpdate()");
    spyLogger.enter();
    int result;
    try
    {
      result = realPreparedStatement.executeUpdate();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + result + ")");
    return result;
  }

  /**
   * Returns the driver's flag as is; true means the first result is a result set. Nothing is
   * wrapped here, so any result set fetched later comes through the inherited statement methods.
   */
  public final boolean execute()
    throws SQLException
  {
    spyLogger.println("\n" + this + ".execute()");
    spyLogger.enter();
    boolean result;
    try
    {
      result = realPreparedStatement.execute();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + result + ")");
    return result;
  }

  /**
   * Logs the index and the numeric type code, not a type name, then asks the real statement to
   * bind SQL NULL at that position.
   */
  public final void setNull(int parameterIndex, int sqlType)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setNull(int parameterIndex, int sqlType)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("sqlType = " + sqlType);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setNull(parameterIndex, sqlType);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The three-argument form also logs typeName; the parameter is named paramIndex here, and that
   * name is what appears in the logged lines.
   */
  public final void setNull(int paramIndex, int sqlType, String typeName)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setNull(int paramIndex, int sqlType, String typeName)");
    spyLogger.println("paramIndex = " + paramIndex);
    spyLogger.println("sqlType = " + sqlType);
    // A null typeName is printed as "typeName = null" by string concatenation, so logging never
    // fails on it.
    spyLogger.println("typeName = " + typeName);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setNull(paramIndex, sqlType, typeName);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Each simple setter below follows one shape: log signature, index and value, then bind on the
   * real statement. Booleans print as "true" or "false".
   */
  public final void setBoolean(int parameterIndex, boolean x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setBoolean(int parameterIndex, boolean x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setBoolean(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The byte is widened to int when concatenated, so a value of -1 logs as "x = -1".
   */
  public final void setByte(int parameterIndex, byte x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setByte(int parameterIndex, byte x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setByte(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same shape as setByte; the short value is logged in decimal.
   */
  public final void setShort(int parameterIndex, short x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setShort(int parameterIndex, short x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setShort(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * For example, setInt(2, 42) on instance 3 logs "PreparedStatement[3].setInt(int parameterIndex,
   * int x)", then "parameterIndex = 2", "x = 42" and, after the bind succeeds, "OK".
   */
  public final void setInt(int parameterIndex, int x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setInt(int parameterIndex, int x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setInt(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Longs are logged in full decimal form before the bind, so large values appear exactly as
   * passed in.
   */
  public final void setLong(int parameterIndex, long x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setLong(int parameterIndex, long x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setLong(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The float prints through Java's default conversion, so NaN and infinities appear by name and
   * are still passed on to the driver unchanged.
   */
  public final void setFloat(int parameterIndex, float x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setFloat(int parameterIndex, float x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setFloat(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as setFloat but for double; the log text may show more digits than the float version for
   * the same decimal input.
   */
  public final void setDouble(int parameterIndex, double x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setDouble(int parameterIndex, double x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setDouble(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * A null BigDecimal logs as "x = null" and is still passed to the driver, which decides how to
   * treat it.
   */
  public final void setBigDecimal(int parameterIndex, BigDecimal x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setBigDecimal(int parameterIndex, BigDecimal x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setBigDecimal(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The whole string is written into the log, however long, before the bind is attempted.
   */
  public final void setString(int parameterIndex, String x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setString(int parameterIndex, String x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setString(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Arrays are logged through the logger's bytesToString instead of concatenation, because an
   * array's own toString shows only its type and identity hash, not its contents.
   */
  public final void setBytes(int parameterIndex, byte x[])
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setBytes(int parameterIndex, byte[] x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + spyLogger.bytesToString(x));
    spyLogger.enter();
    try
    {
      realPreparedStatement.setBytes(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The logged signature names java.sql.Date in full so it reads apart from java.util.Date in the
   * log.
   */
  public final void setDate(int parameterIndex, Date x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setDate(int parameterIndex, java.sql.Date x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setDate(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same shape as setDate, logging the Time value's string form before the bind.
   */
  public final void setTime(int parameterIndex, Time x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setTime(int parameterIndex, java.sql.Time x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setTime(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The Timestamp is logged through its own string form, which includes fractional seconds.
   */
  public final void setTimestamp(int parameterIndex, Timestamp x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setTimestamp(int parameterIndex, java.sql.Timestamp x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setTimestamp(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The caller's stream is swapped for the object returned by loggedInputObject, and that
   * replacement, not the original, is both logged and handed to the driver. The cast assumes the
   * logger returns an InputStream for an InputStream argument.
   */
  public final void setAsciiStream(int parameterIndex, InputStream x, int length)
    throws SQLException
  {
    // Wrapping happens before the header is printed, so the "x =" line shows the replacement
    // object's string form.
    InputStream loggedStream = (InputStream)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setAsciiStream(int parameterIndex, java.io.InputStream x, int length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedStream);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try
    {
      // The driver reads from the replacement stream, so anything it reads can pass through the
      // logger rather than bypass it.
      realPreparedStatement.setAsciiStream(parameterIndex, loggedStream, length);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same wrapping as setAsciiStream; the replacement stream goes to the driver's setUnicodeStream
   * with the caller's length unchanged.
   */
  public final void setUnicodeStream(int parameterIndex, InputStream x, int length)
    throws SQLException
  {
    InputStream loggedStream = (InputStream)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setUnicodeStream(int parameterIndex, java.io.InputStream x, int length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedStream);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setUnicodeStream(parameterIndex, loggedStream, length);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same wrapping again; the int length is logged and then passed through without any check.
   */
  public final void setBinaryStream(int parameterIndex, InputStream x, int length)
    throws SQLException
  {
    InputStream loggedStream = (InputStream)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setBinaryStream(int parameterIndex, java.io.InputStream x, int length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedStream);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setBinaryStream(parameterIndex, loggedStream, length);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Takes no arguments, so only the header is logged before the real statement clears its bound
   * values.
   */
  public final void clearParameters()
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".clearParameters()");
    spyLogger.enter();
    try
    {
      realPreparedStatement.clearParameters();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The object goes through loggedInputObject and the returned object is bound in place of the
   * caller's value; no cast is needed since the target type is Object.
   */
  public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
    throws SQLException
  {
    // Wrapping first means the logged value and the value the driver receives are the same object.
    Object loggedObject = spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setObject(int parameterIndex, Object x, int targetSqlType," +
      " int scale)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedObject);
    spyLogger.println("targetSqlType = " + targetSqlType);
    spyLogger.println("scale = " + scale);
    spyLogger.enter();
    try
    {
      // targetSqlType and scale are passed on exactly as given; only the value itself is replaced.
      realPreparedStatement.setObject(parameterIndex, loggedObject, targetSqlType, scale);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as the four-argument form without a scale, so the driver uses its default scale for the
   * target type.
   */
  public final void setObject(int parameterIndex, Object x, int targetSqlType)
    throws SQLException
  {
    Object loggedObject = spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setObject(int parameterIndex, Object x, int targetSqlType)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedObject);
    spyLogger.println("targetSqlType = " + targetSqlType);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setObject(parameterIndex, loggedObject, targetSqlType);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * With no target type, the driver picks the SQL type from the runtime class of the object it
   * receives, which is the replacement returned by loggedInputObject.
   */
  public final void setObject(int parameterIndex, Object x)
    throws SQLException
  {
    Object loggedObject = spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setObject(int parameterIndex, Object x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedObject);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setObject(parameterIndex, loggedObject);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Adds the currently bound parameters to the real statement's batch; bound values are not logged
   * again here.
   */
  public final void addBatch()
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".addBatch()");
    spyLogger.enter();
    try
    {
      realPreparedStatement.addBatch();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The Reader is replaced by the logger's version, and the cast requires the logger to return a
   * Reader for a Reader argument.
   */
  public final void setCharacterStream(int parameterIndex, Reader x, int length)
    throws SQLException
  {
    Reader loggedReader = (Reader)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setCharacterStream(int parameterIndex, java.io.Reader x, int length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedReader);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setCharacterStream(parameterIndex, loggedReader, length);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same replace-then-bind pattern as setObject, with a cast back to Ref so the typed setter can
   * be called.
   */
  public final void setRef(int parameterIndex, Ref x)
    throws SQLException
  {
    Ref loggedRef = (Ref)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setRef(int parameterIndex, Ref x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedRef);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setRef(parameterIndex, loggedRef);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The Blob passed to the driver is the logger's replacement, cast back to Blob.
   */
  public final void setBlob(int parameterIndex, Blob x)
    throws SQLException
  {
    Blob loggedBlob = (Blob)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setBlob(int parameterIndex, Blob x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedBlob);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setBlob(parameterIndex, loggedBlob);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same pattern for Clob; the replacement must still be a Clob or the cast throws before anything
   * is logged.
   */
  public final void setClob(int parameterIndex, Clob x)
    throws SQLException
  {
    Clob loggedClob = (Clob)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setClob(int parameterIndex, Clob x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedClob);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setClob(parameterIndex, loggedClob);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same pattern for Array; the logged "x =" line shows the replacement's string form.
   */
  public final void setArray(int parameterIndex, Array x)
    throws SQLException
  {
    Array loggedArray = (Array)spyLogger.loggedInputObject(x);
    spyLogger.println("\n" + this +
      ".setArray(int parameterIndex, Array x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + loggedArray);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setArray(parameterIndex, loggedArray);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Fetches result-set metadata for the prepared query and wraps it through the shared class
   * creator, passing null back unwrapped.
   */
  public final ResultSetMetaData getMetaData()
    throws SQLException
  {
    ResultSetMetaData resultsetmetadata;
    spyLogger.println("\n" + this +
      ".getMetaData()");
    spyLogger.enter();
    try
    {
      resultsetmetadata = realPreparedStatement.getMetaData();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }

    spyLogger.leave();
    SpyResultSetMetaData spyresultsetmetadata;
    // The null check matters because the driver may return null when it cannot describe the result
    // columns before execution; that case logs "OK (null)" and returns null.
    if (resultsetmetadata != null)
    {
      spyresultsetmetadata = 
	SpyClassUtility.classCreator.createResultSetMetaData(resultsetmetadata, spyLogger);
    }
    else
    {
      spyresultsetmetadata = null;
    }
    spyLogger.println("OK (" + spyresultsetmetadata + ")");
    return spyresultsetmetadata;
  }

  /**
   * The calendar is logged by its own toString, which can be long, then passed to the driver
   * unchanged along with the date.
   */
  public final void setDate(int parameterIndex, Date x, Calendar cal)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.println("cal = " + cal);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setDate(parameterIndex, x, cal);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as setDate with a calendar, for a Time value.
   */
  public final void setTime(int parameterIndex, Time x, Calendar cal)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.println("cal = " + cal);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setTime(parameterIndex, x, cal);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as setDate with a calendar, for a Timestamp value.
   */
  public final void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.println("cal = " + cal);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setTimestamp(parameterIndex, x, cal);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The URL is logged through its string form and not wrapped before binding.
   */
  public final void setURL(int parameterIndex, URL x)
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".setURL(int parameterIndex, java.net.URL x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try
    {
      realPreparedStatement.setURL(parameterIndex, x);
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Unlike getMetaData, the result is handed to SpyLoader without a null check, and whatever that
   * call returns is logged and returned.
   */
  public final ParameterMetaData getParameterMetaData()
    throws SQLException
  {
    spyLogger.println("\n" + this +
      ".getParameterMetaData()");
    spyLogger.enter();
    ParameterMetaData parametermetadata;
    try
    {
      parametermetadata = realPreparedStatement.getParameterMetaData();
    }
    catch (Throwable t)
    {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    // The factory receives the logger so the returned metadata object can log its own calls.
    ParameterMetaData spyParameterMetaData = SpyLoader.NewSpyParameterMetaData(parametermetadata, spyLogger);
    spyLogger.println("OK (" + spyParameterMetaData + ")");
    return spyParameterMetaData;
  }

  /**
   * Used in every header line of this object's log; the text depends only on the sequence number,
   * not on the SQL or the real statement.
   */
  public String toString()
  {
    return "PreparedStatement[" + id + "]";
  }




  /**
   * Unlike the older stream setters above, the stream here is passed through without
   * loggedInputObject, so the driver reads the caller's stream directly.
   */
  public void setAsciiStream(int parameterIndex, InputStream x) 
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setAsciiStream(int parameterIndex, InputStream x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try {
      // The real statement is cast to one of two concrete types before the call. If it is neither,
      // the ClassCastException is thrown inside the try and, like any driver error, goes through
      // leave() and sqlException.
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setAsciiStream(parameterIndex, x);
      else
	((BasePreparedStatement)realPreparedStatement).setAsciiStream(parameterIndex, x);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same dispatch as the form without a length; the long length is logged in full and passed
   * through unchanged.
   */
  public void setAsciiStream(int parameterIndex, InputStream x, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setAsciiStream(int parameterIndex, InputStream x, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setAsciiStream(parameterIndex, x, length);
      else
	((BasePreparedStatement)realPreparedStatement).setAsciiStream(parameterIndex, x, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }
    
  /**
   * Same dispatch; the caller's InputStream is handed to the driver without a logging wrapper.
   */
  public void setBinaryStream(int parameterIndex, InputStream x)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setBinaryStream(int parameterIndex, InputStream x)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setBinaryStream(parameterIndex, x);
      else
	((BasePreparedStatement)realPreparedStatement).setBinaryStream(parameterIndex, x);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as the form above with an added long length, logged before the call.
   */
  public void setBinaryStream(int parameterIndex, InputStream x, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setBinaryStream(int parameterIndex, InputStream x, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("x = " + x);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setBinaryStream(parameterIndex, x, length);
      else
	((BasePreparedStatement)realPreparedStatement).setBinaryStream(parameterIndex, x, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The stream argument is logged under the name inputStream, matching the parameter name, and is
   * not wrapped.
   */
  public void setBlob(int parameterIndex, InputStream inputStream)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setBlob(int parameterIndex, InputStream inputStream)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("inputStream = " + inputStream);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setBlob(parameterIndex, inputStream);
      else
	((BasePreparedStatement)realPreparedStatement).setBlob(parameterIndex, inputStream);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }
  
  /**
   * Same as the two-argument setBlob, with the long length logged on its own line before dispatch.
   */
  public void setBlob(int parameterIndex, InputStream inputStream, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setBlob(int parameterIndex, InputStream inputStream, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("inputStream = " + inputStream);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setBlob(parameterIndex, inputStream, length);
      else
	((BasePreparedStatement)realPreparedStatement).setBlob(parameterIndex, inputStream, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * The argument is logged as "value =" rather than "x =", matching this method's parameter name.
   */
  public void setCharacterStream(int parameterIndex, Reader value)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setCharacterStream(int parameterIndex, Reader value)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("value = " + value);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setCharacterStream(parameterIndex, value);
      else
	((BasePreparedStatement)realPreparedStatement).setCharacterStream(parameterIndex, value);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same dispatch as the two-argument form; the Reader is not wrapped here either.
   */
  public void setCharacterStream(int parameterIndex, Reader value, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setCharacterStream(int parameterIndex, Reader value, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("value = " + value);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setCharacterStream(parameterIndex, value, length);
      else
	((BasePreparedStatement)realPreparedStatement).setCharacterStream(parameterIndex, value, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }
	    
  /**
   * The Reader goes to the concrete type's setClob directly, unlike setClob(int, Clob), which
   * replaces its argument first.
   */
  public void setClob(int parameterIndex, Reader reader)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setClob(int parameterIndex, Reader reader)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("reader = " + reader);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setClob(parameterIndex, reader);
      else
	((BasePreparedStatement)realPreparedStatement).setClob(parameterIndex, reader);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as the two-argument setClob with the long length logged and passed through.
   */
  public void setClob(int parameterIndex, Reader reader, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setClob(int parameterIndex, Reader reader, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("reader = " + reader);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setClob(parameterIndex, reader, length);
      else
	((BasePreparedStatement)realPreparedStatement).setClob(parameterIndex, reader, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Follows the same two-way dispatch; the Reader's toString is what appears in the log, not its
   * content.
   */
  public void setNCharacterStream(int parameterIndex, Reader value)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setNCharacterStream(int parameterIndex, Reader value)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("value = " + value);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setNCharacterStream(parameterIndex, value);
      else
	((BasePreparedStatement)realPreparedStatement).setNCharacterStream(parameterIndex, value);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as the two-argument form, adding the long length.
   */
  public void setNCharacterStream(int parameterIndex, Reader value, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setNCharacterStream(int parameterIndex, Reader value, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("value = " + value);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setNCharacterStream(parameterIndex, value, length);
      else
	((BasePreparedStatement)realPreparedStatement).setNCharacterStream(parameterIndex, value, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same dispatch to the concrete type's setNClob taking a Reader.
   */
  public void setNClob(int parameterIndex, Reader reader)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setNClob(int parameterIndex, Reader reader)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("reader = " + reader);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setNClob(parameterIndex, reader);
      else
	((BasePreparedStatement)realPreparedStatement).setNClob(parameterIndex, reader);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Same as the two-argument setNClob, adding the long length.
   */
  public void setNClob(int parameterIndex, Reader reader, long length)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setNClob(int parameterIndex, Reader reader, long length)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("reader = " + reader);
    spyLogger.println("length = " + length);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setNClob(parameterIndex, reader, length);
      else
	((BasePreparedStatement)realPreparedStatement).setNClob(parameterIndex, reader, length);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

  /**
   * Unlike setString, the call is made on one of the two concrete types, so the dispatch rules
   * above apply; the whole value is logged.
   */
  public void setNString(int parameterIndex, String value)
    throws SQLException {
    spyLogger.println("\n" + this +
		      ".setNString(int parameterIndex, String value)");
    spyLogger.println("parameterIndex = " + parameterIndex);
    spyLogger.println("value = " + value);
    spyLogger.enter();
    try {
      if (realPreparedStatement instanceof BasePreparedStatementWrapper)
	((BasePreparedStatementWrapper)realPreparedStatement).setNString(parameterIndex, value);
      else
	((BasePreparedStatement)realPreparedStatement).setNString(parameterIndex, value);
    }
    catch (Throwable t) {
      spyLogger.leave();
      throw spyLogger.sqlException(t);
    }
    spyLogger.leave();
    spyLogger.println("OK");
  }

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public void setNClob(int p1, NClob p2) throws SQLException { realPreparedStatement.setNClob(p1, p2); }
    /**
     * These write no log lines and call neither enter nor leave, and exceptions from the real
     * statement reach the caller without going through sqlException.
     */
    public void setRowId(int p1, RowId p2) throws SQLException { realPreparedStatement.setRowId(p1, p2); }
    public void setSQLXML(int p1, SQLXML p2) throws SQLException { realPreparedStatement.setSQLXML(p1, p2); }
}
