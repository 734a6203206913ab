package com.cymelia.docushare.jdbc.oraclebase;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * A java.sql.Array held in memory. The element type picks the Java array type for slices, and the
 * base SQL type is what getBaseType reports.
 */
public class BaseArray implements Array
{
    static final String footprint = "$Revision:   1.2.2.0  $";
    private Object[] m_arrayData;
    private int m_elementType;
    private int m_baseSQLType;
    private BaseColumn m_colDescForArray;
    private BaseStatement m_baseStatement;

    public BaseArray(Object[] arrayData, BaseStatement baseStatement, int baseSQLType, int elementType)
    {
        m_arrayData = arrayData;
        m_baseStatement = baseStatement;
        m_baseSQLType = baseSQLType;
        m_elementType = elementType;
    }

    // BaseArray method
    public void setColumnDescription(BaseColumn colDescForArray) {
        m_colDescForArray = colDescForArray;
    }


    // JDBC methods

    public Object getArray() throws SQLException {
        return m_arrayData;
    }

    /**
     * JDBC indexes are 1-based. With 5 elements, index 4 and count 10 returns elements 4 and 5.
     */
    private Object[] createArray(long index, int count) throws SQLException {

        // if count is too large for our array, just use what is available.
        // if index is before the array begins, or count is less than 1, throw
        // exception.
        long ndx = index - 1;
        if (ndx < 0 || ndx >= m_arrayData.length) {
            String args[] = { "index" };
            throw m_baseStatement.exceptions.getException(6125, args);  // error in argument
        }
        if (count <= 0) {
            String args[] = { "count" };
            throw m_baseStatement.exceptions.getException(6125, args);  // error in argument
        }
        // A request for the whole array returns the backing array itself, not a copy.
        if (ndx==0 && count==m_arrayData.length)
            return m_arrayData;

        // if (count+ndx) goes past end of array, just go to the end of array
        long amt;
        if (count > m_arrayData.length - ndx)
            amt = m_arrayData.length - ndx;
        else
            amt = count;

        // The slice uses the element-typed array, so its runtime type matches the element type.
        Object[] result = BaseData.createObjectArray(m_elementType, (int)amt);
        for (int i=0; i<amt; i++) {
            result[i] = m_arrayData[(int)ndx+i];
        }
        return result;
    }

    public Object getArray(long index, int count) throws SQLException {
        return createArray(index, count);
    }

    public Object getArray(long index, int count, Map map) throws SQLException {
        return createArray(index, count);
    }

    public Object getArray(Map map) throws SQLException {
        return getArray();
    }

    public int getBaseType() throws SQLException {
        return m_baseSQLType;
    }

    public String getBaseTypeName() throws SQLException {
        if (m_colDescForArray==null)
            return "";
        // Empty when no column description was set.
        return m_colDescForArray.typeName;
    }

    private ResultSet createResultSet(Object[] array) throws SQLException {
        // create a BaseImplResultSet with the contents of the array.
        BaseArrayImplResultSet implResultSet = new BaseArrayImplResultSet(array, m_elementType);

        // create  a column (BaseColumns) containing  the contents of the array.
        BaseColumns columns = new BaseColumns();
        // When no description was set, one is made from the element type and kept for later calls.
        if (m_colDescForArray==null)
            m_colDescForArray = new BaseColumn(BaseImplConnection.mapJavaTypeToSQLType(m_elementType));
        columns.add(m_colDescForArray);

        return BaseClassUtility.classCreator.createResultSet(m_baseStatement, columns, implResultSet);
    }

    public ResultSet getResultSet() throws SQLException {
        // returns a ResultSet containing the BaseArray elements
        return createResultSet(m_arrayData);
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        // returns a ResultSet containing the new extracted array
        return createResultSet(createArray(index, count));
    }

    public ResultSet getResultSet(long index, int count, Map map) throws SQLException {
        // returns a ResultSet containing the new extracted array
        return createResultSet(createArray(index, count));
    }

    public ResultSet getResultSet(Map map) throws SQLException {
        // returns a ResultSet containing the BaseArray elements
        return createResultSet(m_arrayData);
    }

    /**
     * Always throws, because freeing is reported as unsupported.
     */
    public void free() throws SQLException {
        String[] args={ "JDBCArray.free()" };
            throw m_baseStatement.exceptions.getException(6137, args); // Method {0} is not supported
    }


}
