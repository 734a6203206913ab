/*
 * Adds NClob, SQLXML and RowId handling plus Wrapper support to the base result set. Each getter
 * locks on the shared synchronizer, checks that the result set and connection are open and the
 * ordinal is in range, applies the in-order column rule, validates the cursor, closes streams from
 * earlier gets, then fetches a BaseData from implResultSet and converts it. Each updater does the
 * open and ordinal checks, then validateUpdateable and validateCursorPositionForUpdate, and stores
 * a BaseData through implResultSet.updateData. Name-based overloads look up the ordinal and
 * delegate. The RowId methods always throw.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.Wrapper;

public class BaseResultSet40 extends BaseResultSet implements Wrapper
{
    private static String footprint = "$Revision:   1.10.2.0  $"; //$NON-NLS-1$
    
    public Object getObject(int columnIndex) throws SQLException {
        synchronized(synchronizer) {
            // Only null checks here; the other getters in this class also reject a
            // connectionStatus of 1.
            if (implResultSet == null ||
                connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            
            // Ordinals are 1-based, so with 5 columns both 0 and 6 are rejected.
            if(columnIndex <=0 || columnIndex > lastColumnOrdinal) {
                throwBadOrdinal(columnIndex);
            }
            
            // Enforce in-order field access when the result set requires it
            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                // The access mode is read from the implementation once, on the first get, and
                // cached; a mode of 1 switches the in-order rule on.
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess()==1);
            }
            // With the rule on, after reading column 3 a read of column 3 or 2 throws, while
            // column 4 is allowed.
            if (columnIndex<=lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnIndex);
            }

            // Recorded only after the check passes, so a rejected read does not move the
            // high-water mark.
            lastColumnAccessed = columnIndex;

            if (validateCursorPosition) {
                validateCursorPosition();
            }
            
            // Any stream returned by an earlier get is closed before this column is read.
            if (streamsReturned != null) {
                closeStreams(true);
            }
           
            
            // The columns list is indexed directly by the 1-based ordinal.
            BaseColumnInfo column = (BaseColumnInfo)columns.get(columnIndex);
            int t = column.type;
            // SQLXML and NCLOB columns are fetched with type code 20 and built by their own
            // converters, because the generic mapping below is not used for them.
            if (t == Types.SQLXML) {
            	BaseData data = implResultSet.getData(columnIndex, 20);
            	lastGetWasNull = data.isNull;
            	
            	if (lastGetWasNull) return null;
            	return BaseDataConversions40.getSQLXML(data, connection, exceptions);
            }

            if (t == Types.NCLOB) {
            	BaseData data = implResultSet.getData(columnIndex, 20);
            	lastGetWasNull = data.isNull;
            	if (lastGetWasNull) return null;
            	return BaseDataConversions40.getNClob(data, connection, exceptions);
            }
            
            // Other columns get their fetch type from the JDBC type, and the same code is passed
            // again to getObject for the conversion.
            int dataType = BaseData.mapJDBCTypeToJavaObjectType(t);
            BaseData data = implResultSet.getData(columnIndex, dataType);
            lastGetWasNull = data.isNull;
            // SQL NULL returns null, and wasNull reports true through lastGetWasNull.
            if (lastGetWasNull) return null;

            return data.getObject(dataType, maxFieldSize, connection, exceptions);
        }
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        synchronized (synchronizer) {
            if (implResultSet == null || 
                    connection.implConnection == null ||
                    connection.implConnection.connectionStatus == 1) {
                    throw exceptions.getException(6009);
                }
            
            if (columnIndex <= 0 || columnIndex > lastColumnOrdinal) {
                throwBadOrdinal(columnIndex);
            }
            
            // Enforce in-order field access when the result set requires it
            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess()==1);
            }
            if (columnIndex<=lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnIndex);
            }
            lastColumnAccessed = columnIndex;

            if (validateCursorPosition) {
                validateCursorPosition();
            }

            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseColumnInfo column = (BaseColumnInfo)columns.get(columnIndex);
            int t = column.type;
            // Long character columns are accepted as LOBs only when the connection allows it
            if (t != Types.CLOB && t!= Types.NCLOB &&
                !((t==Types.LONGVARCHAR || t==Types.LONGNVARCHAR) && connection.implConnection.enableXlobOnLongVarX()))
            {
                throw exceptions.getException (6008);
            }
            // Fetched with the same type code 20 that getObject uses for NCLOB columns.
            BaseData data = implResultSet.getData (columnIndex, 20);
            lastGetWasNull = data.isNull;
            
            // There is no null short-circuit here, so the converter receives the data even when
            // isNull is set, and its result decides what SQL NULL returns.
            return BaseDataConversions40.getNClob(data, connection, exceptions);
        }
    }
    
    public NClob getNClob (String columnName) throws SQLException {
        // Resolves the label to an ordinal first, so every check in the ordinal version also
        // applies.
        return getNClob(getColumnOrdinal(columnName));
    }
    
    // Not supported; always throws
    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        // Error 6137 takes the method signature as its argument, so the message names the
        // unsupported call.
        String[] methodArray = new String[1];
        methodArray[0] = "ResultSet.getRowId(int columnIndex)"; //$NON-NLS-1$
        throw exceptions.getException(6137, methodArray);
    }
    
    // Not supported; always throws
    public java.sql.RowId getRowId(String columnName) throws SQLException {
        String[] methodArray = new String[1];
        methodArray[0] = "ResultSet.getRowId(String columnLabel)"; //$NON-NLS-1$
        throw exceptions.getException(6137, methodArray);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        synchronized (synchronizer) {
            if (implResultSet == null || 
                connection.implConnection == null ||
                connection.implConnection.connectionStatus == 1) {
               	throw exceptions.getException(6009);
            }
            
            if (columnIndex <= 0 || columnIndex > lastColumnOrdinal) {
            	throwBadOrdinal(columnIndex);
            }
            
            // Enforce in-order field access when the result set requires it
            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess()==1);
            }
            if (columnIndex<=lastColumnAccessed && inOrderFieldAccessOnly) {
            	throwBadOrdinalReRead(columnIndex);
            }
            lastColumnAccessed = columnIndex;

            if (validateCursorPosition) {
                validateCursorPosition();
            }

            if (streamsReturned != null) {
                closeStreams(true);
            }

        	BaseColumnInfo column = (BaseColumnInfo)columns.get(columnIndex);
            int t = column.type;
            // The column type is not checked here, so any column is handed to the SQLXML
            // converter.
            BaseData data = implResultSet.getData(columnIndex, 20);
            lastGetWasNull = data.isNull;
            
            return  BaseDataConversions40.getSQLXML(data, connection, exceptions);
        }
    }
    
    public SQLXML getSQLXML (String columnName) throws SQLException {
        return getSQLXML(getColumnOrdinal(columnName));
    }
 
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        // NClob extends Clob, so the Clob update path is reused unchanged.
        updateClob(columnIndex, x);
    }
    
    public void updateNClob(String columnName, NClob x) throws SQLException {
        updateNClob(getColumnOrdinal(columnName), x);
    }
    
    /**
     * Not supported; always throws.
     * 
     * @param columnName  the label of the column to be updated
     * @param x  the new column value
     */
    public void updateRowId(String columnName, RowId x) throws SQLException {
        String[] methodArray = new String[1];
        methodArray[0] = "ResultSet.updateRowId(String columnLabel, RowId x)"; //$NON-NLS-1$
        throw exceptions.getException(6137, methodArray);
    }

    /**
     * Not supported; always throws.
     * 
     * @param columnIndex  the first column is 1, the second is 2
     * @param x  the new column value
     */
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        String[] methodArray = new String[1];
        methodArray[0] = "ResultSet.updateRowId(int columnIndex, RowId x" ;//$NON-NLS-1$
        throw exceptions.getException(6137, methodArray);
    }
    
    public void updateSQLXML(int columnIndex, java.sql.SQLXML v) 
       throws SQLException {
       synchronized (synchronizer) {
           if (implResultSet == null ||
               connection.implConnection == null ||
               connection.implConnection.connectionStatus == 1) {
              throw exceptions.getException (6009);
           }
           
           if (columnIndex <=0 || columnIndex > lastColumnOrdinal) {
              throwBadOrdinal(columnIndex);
           }
           // Updatability and the update cursor position are checked before any open stream is
           // closed or data is touched.
           validateUpdateable(columnIndex);
           validateCursorPositionForUpdate();
           
           if (streamsReturned != null) {
              closeStreams(true);
           }
           
           Reader in = null;
           // The driver's own SQLXML is read through its internal stream accessor; any other
           // implementation goes through the public getCharacterStream.
           if (v instanceof BaseSQLXML) {
           	in = ((BaseSQLXML) v).getCharacterStreamInternal();
           }
           else {
           	in =  v.getCharacterStream();
           }
           // The reader is stored with type code 18; no length is given and no wrapper is used,
           // unlike the SQLXML branch of updateObject.
           BaseData data = new BaseData(18, in, connection);
           implResultSet.updateData(columnIndex, data);
        }
    }
    
    public void updateSQLXML(String columnName, java.sql.SQLXML v) 
        throws SQLException {
         updateSQLXML(getColumnOrdinal(columnName), v);
    }
    
    /*
     * Called when the scale parameter is present
     */
    public void updateObject(
            int columnIndex, 
            Object x, 
            int scaleOrLength) 
        throws SQLException
    {
        // Same preconditions as updateSQLXML: open, ordinal in range, updatable, cursor on an
        // updatable row.
        synchronized (synchronizer) {
            if (implResultSet == null ||
                connection.implConnection == null ||
                connection.implConnection.connectionStatus == 1) {
               throw exceptions.getException (6009);
            }
               
            if (columnIndex <=0 || columnIndex > lastColumnOrdinal) {
               throwBadOrdinal(columnIndex);
            }
            validateUpdateable(columnIndex);
            validateCursorPositionForUpdate();
            
            if (streamsReturned != null) {
               closeStreams(true);
            }
                       
            // Handle NClob and SQLXML before calling to the super 
            if (x != null && x instanceof NClob) {
                Reader in = ((NClob) x).getCharacterStream();
                // The NClob's reader is stored directly, with no length and no wrapper.
                BaseData data = new BaseData(in, connection);
                implResultSet.updateData(columnIndex, data);
            }
            else if (x != null && x instanceof SQLXML) {
                Reader in = null;
                if (x instanceof BaseSQLXML) {
                	in = ((BaseSQLXML) x).getCharacterStreamInternal();
                }
                else {
                	in =  ((SQLXML) x).getCharacterStream();
                }
               	// If the SQLXML has no reader, the BaseData is built with a null wrapper.
               	BaseCharacterStreamWrapper wrapperStream = null;
               	if (in != null) {	
               		// The reader is wrapped with -1L as the length argument and marked as an input
               		// stream before it is stored.
               		wrapperStream = new BaseCharacterStreamWrapper(in, -1L, connection, exceptions);
               		wrapperStream.setIsInputStream();
               	}	
               	
               	BaseData data = new BaseData(wrapperStream, connection);
               	
                implResultSet.updateData(columnIndex, data);
            }
            else {
               // scaleOrLength is used only on this path; the NClob and SQLXML branches ignore it.
               super.updateObject(columnIndex, x, scaleOrLength);
            }
        }
    }
    
    public void updateObject(int columnIndex, Object x) throws SQLException {
       synchronized (synchronizer) {
          if (implResultSet == null ||
              connection.implConnection == null ||
              connection.implConnection.connectionStatus == 1) {
             throw exceptions.getException (6009);
          }

          if (columnIndex <=0 || columnIndex > lastColumnOrdinal) {
             throwBadOrdinal(columnIndex);
          }
          validateUpdateable(columnIndex);
          validateCursorPositionForUpdate();
          if (streamsReturned != null) {
             closeStreams(true);
          }
          
          // Handle NClob and SQLXML before calling to the super 
          if (x != null && x instanceof NClob) {
              // Mirrors the three-argument overload, without the scale or length value.
              Reader in = ((NClob) x).getCharacterStream();
              BaseData data = new BaseData(in, connection);
              implResultSet.updateData(columnIndex, data);
          }
          else if (x != null && x instanceof SQLXML) {
              Reader in = null;
              if (x instanceof BaseSQLXML) {
                  in = ((BaseSQLXML) x).getCharacterStreamInternal();
              }
              else {
                  in =  ((SQLXML) x).getCharacterStream();
              }
              BaseCharacterStreamWrapper wrapperStream = null;
              if (in != null) {
                  wrapperStream = new BaseCharacterStreamWrapper(in, -1L, connection, exceptions);
                  wrapperStream.setIsInputStream();
              }

              BaseData data = new BaseData(wrapperStream, connection);
              implResultSet.updateData(columnIndex, data);
          }
          else {
             // Values that are neither NClob nor SQLXML, null included, are left to the
             // superclass.
             super.updateObject(columnIndex, x);
          }
       }
    }
    
    public void updateObject(String columnName, Object x, int scaleOrLength) 
       throws SQLException {
         updateObject(getColumnOrdinal(columnName), x, scaleOrLength);
    }
    
    public void updateObject(String columnName, Object x) throws SQLException {
       updateObject(getColumnOrdinal(columnName),x);
    }

    /* (non-Javadoc)
    * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
    */
    public boolean isWrapperFor(Class<?> iface) {
    	// Delegates to the shared wrapper helper, passing this result set as the object to test.
    	return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    /* (non-Javadoc)
    * @see java.sql.Wrapper#unwrap(java.lang.Class)
    */
    public <T> T unwrap(Class<T> iface) throws SQLException {
    	T result = (T) BaseWrapperImpl.unwrap(iface, this);
    	// A null from the helper becomes an SQLException naming the requested interface, so unwrap
    	// never returns null.
    	if (result == null) {
    		throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName()); //$NON-NLS-1$
    	} 
    	return result;  
    }

}
