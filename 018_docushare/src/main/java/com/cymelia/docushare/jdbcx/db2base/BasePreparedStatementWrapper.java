/*
 * Wraps a driver PreparedStatement and passes each statement call on to it. In each call, any
 * SQLException is first handed to the connection wrapper's handleErrors and then rethrown
 * unchanged, and a NullPointerException is replaced by the exception from closedException(). init
 * binds the wrapper, storing the statement both in the base statement wrapper and in a typed field
 * here; doClose clears that field, so later calls fall into the closed path. executeQuery is the
 * one method that wraps what it returns. The setters from the section marked as outside JDBC 3.0
 * cast the statement to BasePreparedStatementPoolable when it is one, and to BasePreparedStatement
 * otherwise.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BasePreparedStatement;
import com.cymelia.docushare.jdbc.db2base.BasePreparedStatementPoolable;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/** 
 * 
 * A wrapper for a BasePreparedStatement.  Simply delegates every call to the embedded real prepared statement.
 * 
 */
public abstract class BasePreparedStatementWrapper extends com.cymelia.docushare.jdbcx.db2base.BaseStatementWrapper implements PreparedStatement
{
	private static String footprint = "$Revision:   3.7.2.0  $";


    /**
     * The same object that init passes to the base wrapper, held with the PreparedStatement type
     * so the prepared-only calls need no cast. It is null before init and after doClose, and every
     * method below relies on that null raising a NullPointerException, which it reports as
     * closedException().
     */
    protected PreparedStatement realPreparedStatement;
    
    /**
     * Clears the prepared reference before the base class runs its own close steps, so from this
     * point any parameter or execute call here reaches the closed path.
     */
    public void doClose() {
        realPreparedStatement = null;
        super.doClose();
    }

    /**
     * Leaves the wrapper unbound: until init is called, realPreparedStatement is null, so each
     * delegating method answers with closedException() rather than reaching a driver.
     */
    BasePreparedStatementWrapper() {
        super();
    }

    /**
     * Binds at construction through the same init that a wrapper made with the no-argument
     * constructor calls later, so both paths set the same fields.
     */
    public BasePreparedStatementWrapper(BaseConnectionWrapper connectionWrapper, PreparedStatement realPreparedStatement)
    {
        init(connectionWrapper, realPreparedStatement);
    }

    public void init(BaseConnectionWrapper connectionWrapper, PreparedStatement realPreparedStatement)
    {
        // The base wrapper gets the statement as a plain statement for the calls it handles, and
        // the next line keeps the prepared view for the methods in this class.
        super.init(connectionWrapper, realPreparedStatement);
        this.realPreparedStatement = realPreparedStatement;
    }




    public ResultSet executeQuery() throws SQLException
	{
        try {
            // The driver's result set is not handed out directly: it goes to the classCreator
            // factory together with this wrapper and the connection wrapper, and the caller gets
            // the factory's object.
            ResultSet realResultSet  = realPreparedStatement.executeQuery();
            return BaseClassUtility.classCreator.createResultSetWrapper(this, realResultSet, connectionWrapper);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           		// handleErrors sees the error before the caller does; the same SQLException object
           		// is then rethrown, so callers still get the driver's error code and state.
           		connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public int executeUpdate() throws SQLException
	{
		try {
			// Returns the driver's update count as is.
			return realPreparedStatement.executeUpdate();
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           		connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }      
   }

    public boolean execute() throws SQLException
	{
		try {
			// Returns the driver's flag as is (true when the first result is a ResultSet); no
			// result set is wrapped by this call.
			return realPreparedStatement.execute();
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           		connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }		

	}

    public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		try {
			// JDBC parameter indexes start at 1, so the first marker of "UPDATE t SET a = ? WHERE
			// b = ?" is index 1. Index checks are left to the driver, whose SQLException goes
			// through handleErrors like any other.
			realPreparedStatement.setNull(parameterIndex, sqlType);
        } catch (NullPointerException  npe) {
   	 		throw closedException();
        } catch (SQLException sqle) {
			connectionWrapper.handleErrors(sqle);
			throw sqle;
        }


    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		try {
			// The typeName form is the JDBC variant for user-defined and REF types; the name is
			// passed through unchanged.
			realPreparedStatement.setNull(parameterIndex, sqlType, typeName);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		try {
			realPreparedStatement.setBoolean(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException
	{
		try {
			realPreparedStatement.setByte(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException
	{
		try {
			realPreparedStatement.setShort(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException
	{
		try {
			realPreparedStatement.setInt(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException
	{
		try {
			realPreparedStatement.setLong(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException
	{
		try {
			realPreparedStatement.setFloat(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException
	{
		try {
			realPreparedStatement.setDouble(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		try {
			// A null BigDecimal is passed to the driver as is; only a null statement reference
			// leads to closedException().
			realPreparedStatement.setBigDecimal(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setString(int parameterIndex, String x) throws SQLException
	{
		try {
			realPreparedStatement.setString(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setBytes(int parameterIndex, byte x [ ]) throws SQLException
	{
		try {
			// The array reference is passed as is; it is not copied here.
			realPreparedStatement.setBytes(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException
	{
		try {
			realPreparedStatement.setDate(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException
	{
		try {
			realPreparedStatement.setTime(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		try {
			realPreparedStatement.setTimestamp(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try {
			// The int length is the number of bytes the driver reads from the stream; the
			// long-length and no-length forms further down take the driver-class path instead.
			realPreparedStatement.setAsciiStream(parameterIndex,x,length);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try {
			// setUnicodeStream is deprecated in JDBC; the wrapper still forwards it unchanged.
			realPreparedStatement.setUnicodeStream(parameterIndex, x, length);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try {
			realPreparedStatement.setBinaryStream(parameterIndex, x, length);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void clearParameters() throws SQLException
	{
		try {
			// Clears the values on the driver statement; the wrapper keeps no copy of parameters,
			// so there is nothing of its own to reset.
			realPreparedStatement.clearParameters();
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		try {
			// In the JDBC contract, scale counts the digits after the decimal point for DECIMAL
			// and NUMERIC targets; the value reaches the driver untouched.
			realPreparedStatement.setObject(parameterIndex,x,targetSqlType,scale);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		try {
			realPreparedStatement.setObject(parameterIndex,x,targetSqlType);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setObject(int parameterIndex, Object x) throws SQLException
	{
		try {
			realPreparedStatement.setObject(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void addBatch() throws SQLException
	{
		try {
			// Adds the current parameter set to the driver's batch; the wrapper keeps no batch
			// state of its own.
			realPreparedStatement.addBatch();
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException
	{
		try {
			// The int length is a count of characters read from the Reader, not bytes.
			realPreparedStatement.setCharacterStream(parameterIndex,x,length);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException
	{
		try {
			realPreparedStatement.setRef(parameterIndex,x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException
	{
		try {
			realPreparedStatement.setBlob(parameterIndex,x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException
	{
		try {
			realPreparedStatement.setClob(parameterIndex,x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException
	{
		try {
			realPreparedStatement.setArray(parameterIndex,x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException
	{
		try {
			// Unlike executeQuery, the metadata object comes straight from the driver without a
			// wrapper.
			return realPreparedStatement.getMetaData();
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		try {
			// The Calendar supplies the time zone the driver uses to build the date value; with
			// the plain setDate form the driver uses its default zone instead.
			realPreparedStatement.setDate(parameterIndex, x, cal);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		try {
			realPreparedStatement.setTime(parameterIndex, x, cal);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		try {
			realPreparedStatement.setTimestamp(parameterIndex, x, cal);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException
	{
		try {
			realPreparedStatement.setURL(parameterIndex, x);
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }

    // Methods from JDBC 3.0
    public ParameterMetaData getParameterMetaData() throws SQLException
	{
		try {
			// The parameter metadata is also returned as the driver's own object, not wrapped.
			return realPreparedStatement.getParameterMetaData();
		} catch (NullPointerException  npe) {
			throw closedException();
        } catch (SQLException sqle) {
           			connectionWrapper.handleErrors(sqle);
           		throw sqle;
        }
    }


    // The methods below are not on the JDBC 3.0 interface, so the real statement is cast to a driver class
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
     		try {
	   			// The check picks the pooled class first; any other object is cast to
	   			// BasePreparedStatement, so the statement must be one of the two driver classes,
	   			// and a ClassCastException from that cast is not caught. A null reference fails
	   			// instanceof, passes the cast, and then throws NullPointerException on the call,
	   			// which becomes closedException().
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setAsciiStream(parameterIndex,x);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setAsciiStream(parameterIndex,x);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
     		try {
	   			// The long length allows sizes above Integer.MAX_VALUE, which the int form at the
	   			// top of the class cannot express; the choice of driver class works as in the
	   			// two-argument form.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setAsciiStream(parameterIndex,x,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setAsciiStream(parameterIndex,x,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

	}


    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
     		try {
	   			// With no length, the JDBC contract has the driver read the stream until it ends.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setBinaryStream(parameterIndex,x);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setBinaryStream(parameterIndex,x);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}


    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
     		try {
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setBinaryStream(parameterIndex,x,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setBinaryStream(parameterIndex,x,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
     		try {
	   			// Under the JDBC contract, this form sends the InputStream's bytes as BLOB data;
	   			// it does not take a java.sql.Blob object.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setBlob(parameterIndex,inputStream);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setBlob(parameterIndex,inputStream);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    // setBlob(int, InputStream, long) for using an InputStream for LOBs
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
     		try {
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setBlob(parameterIndex,inputStream,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setBlob(parameterIndex,inputStream,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
     		try {
	   			// The driver reads the Reader until it ends; the same Poolable-or-Base cast
	   			// decides which driver class receives the call.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setCharacterStream(parameterIndex,reader);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setCharacterStream(parameterIndex,reader);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    // setCharacterStream(int, Reader, long) for using a Reader for LOBs
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
     		try {
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setCharacterStream(parameterIndex,reader,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setCharacterStream(parameterIndex,reader,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    
    public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
     		try {
	   			// Sends the Reader's characters as CLOB data through whichever driver class the
	   			// instanceof check picks.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setClob(parameterIndex,reader);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setClob(parameterIndex,reader);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    // setClob(int, Reader, long) for using a Reader for LOBs
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
     		try {
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setClob(parameterIndex,reader,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setClob(parameterIndex,reader,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}
	}

    /** New method for JDBC 4 */
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
     		try {
	   			// The N forms target national character set columns under JDBC 4.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setNCharacterStream(parameterIndex,reader);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setNCharacterStream(parameterIndex,reader);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

	}

    /** New method for JDBC 4 */
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
     		try {
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setNCharacterStream(parameterIndex,reader,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setNCharacterStream(parameterIndex,reader,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

    }
    
    /** New method for JDBC 4 */
    public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
     		try {
	   			// The same national-character handling as setNCharacterStream, but the value is
	   			// sent as NCLOB data.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setNClob(parameterIndex,reader);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setNClob(parameterIndex,reader);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

	}
    
    /** New method for JDBC 4 */
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
     		try {
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setNClob(parameterIndex,reader,length);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setNClob(parameterIndex,reader,length);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

	}
    
    /** New method for JDBC 4 */
    public void setNString(int parameterIndex, String value) throws SQLException
	{
     		try {
	   			// A String goes to a national character parameter; a null value is passed through
	   			// to the driver rather than treated as a closed statement.
	   			if (realPreparedStatement instanceof BasePreparedStatementPoolable) {
					((BasePreparedStatementPoolable)realPreparedStatement).setNString(parameterIndex,value);
	   			} else {    		
	   				((BasePreparedStatement)realPreparedStatement).setNString(parameterIndex,value);
	   			}    
				return;
			} catch (NullPointerException  npe) {
				throw closedException();
			} catch (SQLException sqle) {
				connectionWrapper.handleErrors(sqle);
	           	throw sqle;
			}

    }

   

}
