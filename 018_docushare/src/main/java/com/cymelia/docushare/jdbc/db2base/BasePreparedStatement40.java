/*
 * JDBC 4.0 layer of the prepared statement that sorts NClob and SQLXML arguments out of the
 * setObject calls before handing all other values to the superclass. Every setter takes the
 * statement's synchronizer lock, so binds from several threads are serialized. An NClob from this
 * same connection is bound as is. Any other NClob is re-sent as a character stream. SQLXML values
 * become a Reader wrapped in BaseCharacterStreamWrapper. setRowId always throws, and the Wrapper
 * methods defer to BaseWrapperImpl.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.Wrapper;

/**
 * JDBC 4.0 extensions of the prepared statement
 */
public class BasePreparedStatement40 extends BasePreparedStatement implements Wrapper {
    private static String footprint = "$Revision:   1.4.2.0  $";

    //  setObject methods
    public void setObject (  int parameterIndex,
                             Object x,
                             int targetSqlType,
                             int scale ) throws SQLException {
        synchronized ( synchronizer )
        {
            // The target type is converted once, up front, so the NClob, SQLXML and superclass
            // paths all receive the same converted value.
            int workTargetSqlType = changeExtTypeToSqlType( targetSqlType);
            if( x != null && x instanceof NClob )
            {
                // Only an NClob whose connection is this statement's own connection is bound
                // directly. Checking the type alone would let a clob from another connection be
                // bound by reference.
                if ( x instanceof BaseNClob && ((BaseNClob)x).connection == this.connection )
                {
                    setObjectInternal( parameterIndex, x, 20, workTargetSqlType, scale );
                }
                else
                {
                    // A foreign NClob is read through its own stream and length and bound as
                    // national character data, so the receiving side never needs the other
                    // connection's objects.
                    setNCharacterStream( parameterIndex, ((NClob)x).getCharacterStream() , (int) ((NClob)x).length() );
                }
            }
            else if( x != null && x instanceof SQLXML )
            {
                Reader reader;

                // The driver's own SQLXML is read through its internal stream accessor rather than
                // the public getCharacterStream used for other implementations.
                if ( x instanceof BaseSQLXML )
                {
                    reader = ((BaseSQLXML)x).getCharacterStreamInternal();
                }
                else
                {
                    reader = ((SQLXML)x).getCharacterStream();
                }

                BaseCharacterStreamWrapper wrapper = null;

                // A null reader leaves the wrapper null, so setObjectInternal receives null for
                // this parameter instead of an empty stream.
                if (reader != null)
                {
                    wrapper = new BaseCharacterStreamWrapper( reader, -1L, connection, exceptions );
                    // The wrapper is marked as an input stream before it is bound, so binding
                    // always gets it in that mode.
                    wrapper.setIsInputStream();
                }
                
                setObjectInternal( parameterIndex, wrapper, 18, workTargetSqlType, scale );

            }


            else
            {
                // Anything that is neither an NClob nor an SQLXML, including null, goes to the
                // superclass with the converted target type.
                super.setObject( parameterIndex, x, workTargetSqlType, scale );
            }

        }
    }

    /**
     * Same routing as the four-argument overload, but passes -1 to setObjectInternal for the scale
     * because none is given.
     */
    public void setObject (  int parameterIndex,
                             Object x,
                             int targetSqlType ) throws SQLException {
        synchronized ( synchronizer )
        {
            int workTargetSqlType = changeExtTypeToSqlType( targetSqlType);
            if( x != null && x instanceof NClob )
            {
                if ( x instanceof BaseNClob && ((BaseNClob)x).connection == this.connection )
                {
                    setObjectInternal( parameterIndex, x, 20, workTargetSqlType, -1 );
                }
                else
                {
                    setNCharacterStream( parameterIndex, ((NClob)x).getCharacterStream() , (int) ((NClob)x).length() );
                }
            }
            else if( x != null && x instanceof SQLXML )
            {
                Reader reader;

                if ( x instanceof BaseSQLXML )
                {
                    reader = ((BaseSQLXML)x).getCharacterStreamInternal();
                }
                else
                {
                    reader = ((SQLXML)x).getCharacterStream();
                }

                BaseCharacterStreamWrapper wrapper = null;

                if (reader != null)
                {
                    wrapper = new BaseCharacterStreamWrapper( reader, -1L, connection, exceptions );
                    wrapper.setIsInputStream();
                }
                
                setObjectInternal( parameterIndex, wrapper, 18, workTargetSqlType, -1 );

            }


            else
            {
                super.setObject( parameterIndex, x, workTargetSqlType );
            }

        }
    }

    /**
     * With no target type, the NClob and SQLXML branches fix the SQL type themselves, to
     * Types.NCLOB and Types.SQLXML respectively.
     */
    public void setObject (  int parameterIndex,
                             Object x )
                        throws SQLException
    {
        synchronized ( synchronizer )
        {
            if( x != null && x instanceof NClob )
            {
                if ( x instanceof BaseNClob && ((BaseNClob)x).connection == this.connection )
                {
                    setObjectInternal( parameterIndex, x, 20, Types.NCLOB, -1 );
                }
                else
                {
                    setNCharacterStream( parameterIndex, ((NClob)x).getCharacterStream() , (int) ((NClob)x).length() );
                }
            }
            else if( x != null && x instanceof SQLXML )
            {
                Reader reader;

                if ( x instanceof BaseSQLXML )
                {
                    reader = ((BaseSQLXML)x).getCharacterStreamInternal();
                }
                else
                {
                    reader = ((SQLXML)x).getCharacterStream();
                }

                BaseCharacterStreamWrapper wrapper = null;

                if (reader != null)
                {
                    wrapper = new BaseCharacterStreamWrapper( reader, -1L, connection, exceptions );
                    wrapper.setIsInputStream();
                }
                
                setObjectInternal( parameterIndex, wrapper, 18, Types.SQLXML, -1 );

            }


            else
            {
                // Here the superclass chooses the type from the object itself, since no target
                // type was supplied.
                super.setObject( parameterIndex, x );
            }

        }
    }

    //methods appearing in JDBC 4.0 interface for PreparedStatement
    /**
     * Sets the designated parameter to the given java.sql.NClob instance.
     *
     * @param parameterIndex
     * @param x
     * @throws java.sql.SQLException
     */
    public void setNClob(int parameterIndex, NClob x)
                          throws SQLException
    {
        synchronized ( synchronizer )
        {
            // By operator precedence this reads as null, or a BaseNClob from this connection. So a
            // null argument is bound directly, and x.getCharacterStream() below is never called on
            // null.
            if ( x == null ||  x instanceof BaseNClob && ((BaseNClob)x).connection == this.connection )
            {
                setObjectInternal( parameterIndex, x, 20, Types.NCLOB, -1 );
            }
            else
            {
                // Any other NClob implementation is copied in as a character stream, as in
                // setObject.
                setNCharacterStream( parameterIndex, x.getCharacterStream() , (int) x.length() );
            }
        }
    }


    /**
     * Sets the designated parameter to the given RowId
     *
     * @param parameterIndex
     * @param x
     * @throws java.sql.SQLException
     */
    public void setRowId(int parameterIndex,
                         RowId x)
                  throws SQLException
    {
        // Row identifiers are never accepted. Every call fails with error 6137, which names the
        // unsupported method.
        throw exceptions.getException(6137,
                    new String[] { "PreparedStatement.setRowId(int parameterIndex, RowId x)" });

    }

    /**
     * Sets the designated parameter to the given SQLXML instance.
     *
     * @param parameterIndex
     * @param x
     * @throws java.sql.SQLException
     */
    public void setSQLXML( int parameterIndex, SQLXML x )
                    throws SQLException
    {
        synchronized ( synchronizer )
        {
            // A null SQLXML is still bound, as a null value with type Types.SQLXML, so the
            // parameter's type stays known.
            if ( x != null )
            {
                Reader reader;

                if( x instanceof BaseSQLXML )
                {
                    reader = ((BaseSQLXML)x).getCharacterStreamInternal();
                }
                else
                {
                    reader = x.getCharacterStream();
                }

                BaseCharacterStreamWrapper wrapper = null;

                if (reader != null)
                {
                    wrapper = new BaseCharacterStreamWrapper( reader, -1L, connection, exceptions );
                    wrapper.setIsInputStream();
                }
                
                // The wrapper is bound with the same internal code 18 and Types.SQLXML that
                // setObject uses, so both routes store SQLXML the same way.
                setObjectInternal( parameterIndex, wrapper , 18, Types.SQLXML, -1 );
            }
            else
            {
                setObjectInternal( parameterIndex, null , 18, Types.SQLXML, -1 );
            }
        }
    }

    /**
     * Determine if unwrap(clazz) will succeed.
     * @param clazz - Class<?> iface
     * @return boolean true if the unwrap method would return an object that
     *   implements the iface interface; false if unwrap is not possible or would not result in an object
     *   that implements the iface interface.
     */
    public boolean isWrapperFor(Class<?> clazz) {
        // All the checking is done by BaseWrapperImpl, with this statement as the object to test.
        return BaseWrapperImpl.isWrapperFor(clazz, this);
    }

    /**
     * Unwrap an interface to a class that implements that interface. This method returns
     * the underlying interface for which this object is a wrapper.
     */
    public <T> T unwrap(Class<T> clazz) throws SQLException {
        Object result = BaseWrapperImpl.unwrap(clazz, this);
        
        // A null result from BaseWrapperImpl becomes an SQLException naming the requested class,
        // so callers never get null back from unwrap.
        if (result == null) {
            // Couldn't unwrap for some reason         
            throw new SQLException("Cannot unwrap object to class " + //exception not internationalized
                    clazz.getCanonicalName());
        }
        // The cast is unchecked, and it relies on BaseWrapperImpl returning an instance of the
        // requested class.
        return (T) result;
    }

}
