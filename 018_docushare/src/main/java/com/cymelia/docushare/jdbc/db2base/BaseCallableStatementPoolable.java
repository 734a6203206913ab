/*
 * Wraps a BaseCallableStatement so callers use it through the CallableStatement interface, and on
 * close either hands the underlying statement back to a BaseStatementPool or closes it outright.
 * init binds the wrapper to the real statement and its pool, and every parameter registration,
 * setter and getter then forwards to realCallableStatement. close decides among closing and
 * pooling by the poolable flag, the pool's frozen state, the statement's canGoBackToPool flag and
 * how full the pool is. After a return to the pool it clears the references, so the wrapper no
 * longer reaches the pooled statement. Any NullPointerException while forwarding, which is what a
 * cleared reference produces, is rethrown as the exception from closedException, and the typed
 * getObject overloads at the end add a class check on top of the untyped ones.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declared abstract, so only subclasses are created; poolable, pool, realPreparedStatement and
 * closedException are used here without being declared, so they come from
 * BasePreparedStatementPoolable, and this class adds the callable-specific calls on top of them.
 */
public abstract class BaseCallableStatementPoolable extends BasePreparedStatementPoolable
        implements CallableStatement {
   private static String footprint = "$Revision:   1.5.1.0  $";

   /**
    * The same statement object passed to init, kept with its callable type so the forwarding
    * methods can call CallableStatement members directly; close nulls it together with
    * realPreparedStatement after a pool return, and from then on every forwarding method ends in
    * closedException.
    */
   BaseCallableStatement realCallableStatement;

   /**
    * Leaves realCallableStatement null; until init is called, every forwarding method takes the
    * NullPointerException path and throws closedException, and close does nothing.
    */
   BaseCallableStatementPoolable() {
   }

   /**
    * Binds at once by delegating to init, so a wrapper built this way is usable immediately.
    */
   BaseCallableStatementPoolable(BaseCallableStatement sqlStmt,
        BaseStatementPool bsp) {
      init(sqlStmt, bsp);
   }

   /**
    * Runs the superclass init first so the inherited prepared-statement state and pool are set,
    * then records the callable-typed reference; both must refer to one statement because close
    * clears them as a single handle. Calling init again rebinds the wrapper to another statement
    * and pool.
    */
   void init(BaseCallableStatement sqlStmt, BaseStatementPool bsp) {
      super.init(sqlStmt, bsp);
      realCallableStatement = sqlStmt;
   }

   /**
    * Either ends the real statement or parks it in the pool, and never passes a
    * NullPointerException to the caller because the catch ignores it. A second close after a pool
    * return finds realCallableStatement null, reading its connection throws, the catch swallows
    * it, and the call does nothing.
    */
   public void close() throws SQLException {
      try {
         // Locks the statement's connection object so the close-or-return decision and the pool
         // hand-off do not interleave with other code synchronizing on that same connection.
         synchronized (realCallableStatement.connection) {
            // Three outcomes, checked in order: a non-poolable statement is closed; in a frozen
            // pool it is closed if marked unable to go back or if the pool is full; otherwise it
            // is returned. Example: frozen pool with poolSize 10 and maxPoolSize 10 closes it;
            // frozen with poolSize 9 and canGoBackToPool true returns it; an unfrozen pool returns
            // it whatever its size. In both closing branches the references stay set, so later
            // calls reach the closed statement itself rather than closedException.
            if (!poolable)
               realCallableStatement.close();
            else if (pool.isFrozen()
                   && (!realCallableStatement.canGoBackToPool
                       || pool.poolSize == pool.maxPoolSize))
               realCallableStatement.close();
            else if (realCallableStatement != null) {
               // Hands the live statement to the pool for reuse; this wrapper must not touch it
               // afterwards, which is why the next line drops both references.
               pool.putCallableStatement(realCallableStatement);
               // Clearing both the prepared and the callable reference detaches this wrapper, so a
               // later call cannot act on a statement the pool may have given to another caller
               // and instead throws closedException.
               realPreparedStatement = realCallableStatement = null;
            }
         }
      } catch (NullPointerException npe) {
      }
   }

   /**
    * Forwarding pattern shared by every method below: the call goes straight to
    * realCallableStatement, and a NullPointerException, whether from the cleared reference after
    * close or raised inside the delegate, is rethrown as closedException. Per JDBC, each OUT or
    * INOUT parameter is registered before execution, by 1-based index here.
    */
   public void registerOutParameter(int parameterIndex, int sqlType)
        throws SQLException {
      try {
         realCallableStatement.registerOutParameter(parameterIndex, sqlType);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Scale variant, used for DECIMAL and NUMERIC out parameters to fix the digits after the
    * decimal point; forwarded unchanged.
    */
   public void registerOutParameter(int parameterIndex, int sqlType, int scale)
        throws SQLException {
      try {
         realCallableStatement.registerOutParameter(parameterIndex, sqlType,
						    scale);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * The typeName variant serves user-defined and REF out parameters; the name goes to the
    * delegate as given.
    */
   public void registerOutParameter(int parameterIndex, int sqlType,
				    String typeName) throws SQLException {
      try {
         realCallableStatement.registerOutParameter(parameterIndex, sqlType,
						    typeName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Reports on the last out parameter read through any getter, so it only means something right
    * after a getter call; needed because primitive getters such as getInt return 0 or false for
    * SQL NULL.
    */
   public boolean wasNull() throws SQLException {
      try {
         return realCallableStatement.wasNull();
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Indexed getters read out parameters after execution; numbering is 1-based and follows the
    * order of the parameter markers in the call.
    */
   public String getString(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getString(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public boolean getBoolean(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getBoolean(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public byte getByte(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getByte(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public short getShort(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getShort(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public int getInt(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getInt(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public long getLong(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getLong(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public float getFloat(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getFloat(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public double getDouble(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getDouble(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * JDBC overload taking an explicit scale; the one-argument getBigDecimal further down returns
    * the value with its full precision.
    */
   public BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws SQLException {
      try {
         return realCallableStatement.getBigDecimal(parameterIndex, scale);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public byte[] getBytes(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getBytes(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Date getDate(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getDate(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Time getTime(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getTime(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Timestamp getTimestamp(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getTimestamp(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Returns the out value as whatever Java type the delegate maps its SQL type to; the typed
    * getObject overloads at the end of the class build on this method and its by-name twin.
    */
   public Object getObject(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getObject(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getBigDecimal(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * The map gives the delegate custom Java classes for SQL user-defined types and is passed on
    * untouched.
    */
   public Object getObject(int parameterIndex, Map map) throws SQLException {
      try {
         return realCallableStatement.getObject(parameterIndex, map);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Ref getRef(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getRef(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Blob getBlob(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getBlob(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Clob getClob(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getClob(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Array getArray(int parameterIndex) throws SQLException {
      try {
         return realCallableStatement.getArray(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Calendar variants let the delegate interpret the stored value in the calendar's time zone
    * instead of the default one.
    */
   public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
      try {
         return realCallableStatement.getDate(parameterIndex, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
      try {
         return realCallableStatement.getTime(parameterIndex, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Timestamp getTimestamp(int parameterIndex, Calendar cal)
        throws SQLException {
      try {
         return realCallableStatement.getTimestamp(parameterIndex, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
  }

   /**
    * From here on the overloads address parameters by name instead of position; forwarding and the
    * closed handling match the indexed versions.
    */
   public void registerOutParameter(String parameterName, int sqlType)
        throws SQLException {
      try {
	  realCallableStatement.registerOutParameter(parameterName, sqlType);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void registerOutParameter(String parameterName, int sqlType, int scale)
        throws SQLException {
      try {
	  realCallableStatement.registerOutParameter(parameterName, sqlType, scale);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void registerOutParameter(String parameterName, int sqlType, String typeName)
        throws SQLException {
      try {
	  realCallableStatement.registerOutParameter(parameterName, sqlType, typeName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Named setters supply IN values for parameters addressed by the name the procedure declares.
    */
   public void setURL(String parameterName, URL val) throws SQLException {
      try {
	  realCallableStatement.setURL(parameterName, val);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNull(String parameterName, int sqlType) throws SQLException {
       try {
	  realCallableStatement.setNull(parameterName, sqlType);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNull(String parameterName, int sqlType, String typeName)
        throws SQLException {
   }

   public void setBoolean(String parameterName, boolean value)
        throws SQLException {
      try {
	  realCallableStatement.setBoolean(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setByte(String parameterName, byte value) throws SQLException {
       try {
	  realCallableStatement.setByte(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setShort(String parameterName, short value) throws SQLException {
       try {
	  realCallableStatement.setShort(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setInt(String parameterName, int value) throws SQLException {
       try {
	  realCallableStatement.setInt(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setLong(String parameterName, long value) throws SQLException {
       try {
	  realCallableStatement.setLong(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setFloat(String parameterName, float value) throws SQLException {
       try {
	  realCallableStatement.setFloat(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setDouble(String parameterName, double value) throws SQLException {
       try {
	  realCallableStatement.setDouble(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBigDecimal(String parameterName, BigDecimal value)
        throws SQLException {
      try {
	  realCallableStatement.setBigDecimal(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setString(String parameterName, String value)
        throws SQLException {
       try {
	  realCallableStatement.setString(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBytes(String parameterName, byte[] value)
        throws SQLException {
       try {
	  realCallableStatement.setBytes(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setDate(String parameterName, Date value)
        throws SQLException {
       try {
	  realCallableStatement.setDate(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setTime(String parameterName, Time value)
        throws SQLException {
       try {
	  realCallableStatement.setTime(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setTime(String parameterName, Time value, Calendar cal)
        throws SQLException {
       try {
	  realCallableStatement.setTime(parameterName, value, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setTimestamp(String parameterName, Timestamp value)
        throws SQLException {
       try {
	  realCallableStatement.setTimestamp(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setTimestamp(String parameterName, Timestamp value, Calendar cal)
        throws SQLException {
       try {
	  realCallableStatement.setTimestamp(parameterName, value, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * The int length tells the delegate how many bytes to take from the stream; the long-length and
    * no-length overloads further down forward the same way.
    */
   public void setAsciiStream(String parameterName, InputStream value, int length)
        throws SQLException {
       try {
	  realCallableStatement.setAsciiStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBinaryStream(String parameterName, InputStream value, int length)
        throws SQLException {
       try {
	  realCallableStatement.setBinaryStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * The delegate converts the value to targetSqlType, and scale applies when that target is
    * DECIMAL or NUMERIC.
    */
   public void setObject(String parameterName, Object value, int targetSqlType,
			 int scale) throws SQLException {
       try {
	  realCallableStatement.setObject(parameterName, value, targetSqlType, scale);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setObject(String parameterName, Object value, int targetSqlType)
        throws SQLException {
       try {
	  realCallableStatement.setObject(parameterName, value, targetSqlType);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setObject(String parameterName, Object value)
        throws SQLException {
       try {
	  realCallableStatement.setObject(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setCharacterStream(String parameterName, Reader value, int length)
        throws SQLException {
       try {
	  realCallableStatement.setCharacterStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setDate(String parameterName, Date x, Calendar cal)
        throws SQLException {
       try {
	  realCallableStatement.setDate(parameterName, x, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Named getters mirror the indexed ones above and read out parameters after execution.
    */
   public String getString(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getString(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public boolean getBoolean(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getBoolean(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public byte getByte(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getByte(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public short getShort(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getShort(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public int getInt(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getInt(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public long getLong(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getLong(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public float getFloat(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getFloat(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public double getDouble(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getDouble(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public byte[] getBytes(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getBytes(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Date getDate(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getDate(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Time getTime(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getTime(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Timestamp getTimestamp(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getTimestamp(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Object getObject(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getObject(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public BigDecimal getBigDecimal(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getBigDecimal(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Object getObject(String parameterName, Map map)
        throws SQLException {
       try {
	  return realCallableStatement.getObject(parameterName, map);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Ref getRef(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getRef(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Blob getBlob(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getBlob(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Clob getClob(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getClob(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Array getArray(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getArray(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Date getDate(String parameterName, Calendar cal)
        throws SQLException {
       try {
	  return realCallableStatement.getDate(parameterName, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Time getTime(String parameterName, Calendar cal)
        throws SQLException {
       try {
	  return realCallableStatement.getTime(parameterName, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Timestamp getTimestamp(String parameterName, Calendar cal)
        throws SQLException {
       try {
	  return realCallableStatement.getTimestamp(parameterName, cal);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Returns the out parameter as a java.net.URL, by index here and by name in the next method.
    */
   public URL getURL(int parameterIndex)
        throws SQLException {
       try {
	  return realCallableStatement.getURL(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public URL getURL(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getURL(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Reader getCharacterStream(int parameterIndex)
        throws SQLException {
       try {
	  return realCallableStatement.getCharacterStream(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Reader getCharacterStream(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getCharacterStream(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * The N-prefixed readers and setters handle national character set data such as NCHAR, NVARCHAR
    * and NCLOB, and forward like their plain counterparts.
    */
   public Reader getNCharacterStream(int parameterIndex)
        throws SQLException {
       try {
	  return realCallableStatement.getNCharacterStream(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public Reader getNCharacterStream(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getNCharacterStream(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public String getNString(int parameterIndex)
        throws SQLException {
       try {
	  return realCallableStatement.getNString(parameterIndex);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public String getNString(String parameterName)
        throws SQLException {
       try {
	  return realCallableStatement.getNString(parameterName);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * Stream setters without a length leave the delegate to read until the end of the stream.
    */
   public void setAsciiStream(String parameterName, InputStream value)
        throws SQLException {
       try {
	  realCallableStatement.setAsciiStream(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setAsciiStream(String parameterName, InputStream value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setAsciiStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBinaryStream(String parameterName, InputStream value)
        throws SQLException {
       try {
	  realCallableStatement.setBinaryStream(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBinaryStream(String parameterName, InputStream value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setBinaryStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBlob(String parameterName, Blob value)
        throws SQLException {
       try {
	  realCallableStatement.setBlob(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   /**
    * The delegate builds the Blob value from the stream's bytes rather than from an existing Blob
    * object.
    */
   public void setBlob(String parameterName, InputStream value)
        throws SQLException {
       try {
	  realCallableStatement.setBlob(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setBlob(String parameterName, InputStream value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setBlob(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setCharacterStream(String parameterName, Reader value)
        throws SQLException {
       try {
	  realCallableStatement.setCharacterStream(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setCharacterStream(String parameterName, Reader value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setCharacterStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setClob(String parameterName, Clob value)
        throws SQLException {
       try {
	  realCallableStatement.setClob(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setClob(String parameterName, Reader value)
        throws SQLException {
       try {
	  realCallableStatement.setClob(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setClob(String parameterName, Reader value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setClob(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNCharacterStream(String parameterName, Reader value)
        throws SQLException {
       try {
	  realCallableStatement.setNCharacterStream(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNCharacterStream(String parameterName, Reader value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setNCharacterStream(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNClob(String parameterName, Reader value)
        throws SQLException {
       try {
	  realCallableStatement.setNClob(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNClob(String parameterName, Reader value, long length)
        throws SQLException {
       try {
	  realCallableStatement.setNClob(parameterName, value, length);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

   public void setNString(String parameterName, String value)
        throws SQLException {
       try {
	  realCallableStatement.setNString(parameterName, value);
      } catch (NullPointerException npe) {
         throw closedException();
      }
   }

    // JDBC 4.1: the value as an object of the given class, when it is one.
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // Goes through this class's own getObject, so a closed wrapper fails there with
        // closedException before any type check. SQL NULL passes through as null, since the check
        // skips null and Class.cast accepts it. Example: an Integer out value with type Number is
        // returned cast; with type String it throws SQLException with SQLState 22018 naming both
        // classes.
        Object value = getObject(parameterIndex);
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Cannot convert " + value.getClass().getName() + " to " + type.getName(), "22018");
        }
        return type.cast(value);
    }

    /**
     * Same check as the indexed version, applied to the value read by parameter name.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        Object value = getObject(parameterName);
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Cannot convert " + value.getClass().getName() + " to " + type.getName(), "22018");
        }
        return type.cast(value);
    }
}
