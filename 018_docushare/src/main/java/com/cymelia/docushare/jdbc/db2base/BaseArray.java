package com.cymelia.docushare.jdbc.db2base;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * <code>BaseArray</code> implements the <code>Array</code> interface.
 */
public class BaseArray implements Array {
   /**
    * Variable for storing the version information.
    */
   static final String    footprint = "$Revision:   1.2.2.0  $";
   private Object [] m_arrayData;
   private int       m_elementType;
   private int       m_baseSQLType;
   private BaseColumn m_colDescForArray;
   private BaseStatement m_baseStatement;

   /**
    * Constructor
    * @param arrayData - The data in the array.
    * @param baseStatement - the grandparent object of this object, the BaseStatement from which the connection can be obtained
    * @param baseSQLType - The SQL base type.
    * @param elementType - The element type.
    */
   public BaseArray (Object[] arrayData, BaseStatement baseStatement, int baseSQLType, int elementType){
      m_arrayData = arrayData;
      m_baseStatement = baseStatement;
      m_baseSQLType = baseSQLType;
      m_elementType = elementType;
   }

	/**
	 * Sets the <code>BaseColumn</code> used to describe this <code>Array</code>
	 * @param colDesc the <code>BaseColumn</code> used to describe this <code>Array</code>
	 * 
	 */
	public void setColumnDescription (BaseColumn colDesc) {
		m_colDescForArray = colDesc;
	}

	/**
	 * Returns the underlying array
	 * @return the underlying array
	 *
	 * @exception SQLException
	 */
	public Object getArray() throws SQLException {
		return m_arrayData;	
	}

	/**
	 * Returns a slice of the underlying array
	 * @index start index of the array
	 * @count number of elements taken from the index
	 * @return Array data
	 *
	 * @exception SQLException
	 */
	private Object[] createArray(long index, int count) throws SQLException {
		// JDBC array indexes start at 1, so index 1 maps to slot 0; index 0 or anything past the
		// last element is rejected before count is checked.
		long startLocation = index - 1; // first element is index 1 to access the array
		
		if ((startLocation < 0) || (startLocation >= m_arrayData.length)){
			String[] details = {"index"};
			throw m_baseStatement.exceptions.getException (6125, details);
		}
		
		
		if (count <= 0){
			String[] details = {"count"};
			throw m_baseStatement.exceptions.getException (6125, details);
		}

		// A request covering the whole array returns the backing array itself rather than a copy,
		// so callers share the elements with this object.
		if ((startLocation == 0) && (count == m_arrayData.length))
			return m_arrayData;
		
		Object[] data;
		long numElements;
		
		// A count running past the end is clipped rather than rejected; with 5 elements, index 4
		// and count 10 yield 2 elements (slots 3 and 4).
		if (count > (m_arrayData.length - startLocation))
			numElements = (m_arrayData.length - startLocation);
		else
			numElements = count;
			
		// The slice array is typed from the element type code, not always a plain Object array.
		data = BaseData.createObjectArray(m_elementType, (int)(numElements));

		for (int i = 0; i < numElements; i++) {
			data[i] = m_arrayData[(int)startLocation + i];
		}
		
		return data;
	 }

	/**
	 * Returns a slice of the underlying array
	 * @param index start index of the array
	 * @param count number of elements taken from the index
	 *
	 * @return the specified slice of the underlying array
	 * @exception SQLException
	 */
	public Object getArray(long index,
						   int count) throws SQLException {
		return createArray(index, count);
	}

	/**
	 * Returns a slice of the underlying array
	 * @param index start index of the array
	 * @param count number of elements taken from the index
	 * @param map maps table name of an SQL UDT to a java class
	 * @return the specified slice of the underlying array
	 *
	 * @exception SQLException
	 */
	public Object getArray(long index,
						   int count,
						   Map map) throws SQLException {
		// The type map is ignored; the slice is the same as with no map.
		return createArray(index, count);
	}

	/**
	 * Returns the underlying array
	 * @param map maps table name of an SQL UDT to a java class
	 * @return the underlying array
	 *
	 * @exception SQLException
	 */
	public Object getArray(Map map) throws SQLException {
		// The type map is ignored and the whole backing array is returned.
		return getArray();
	}

	/**
	 * Returns the SQL type of the elements in this <code>Array</code>
	 * @return the type of the elements in this <code>Array</code>
	 *
	 * @exception SQLException
	 */
	public int getBaseType() throws SQLException {
		return m_baseSQLType;
	}

	/**
	 * Returns the name of the SQL type of the elements in this <code>Array</code>
	 * @return the name of the SQL type of the elements in this <code>Array</code>
	 *
	 * @exception SQLException
	 */
	public String getBaseTypeName() throws SQLException {
		// Before a column description is set this gives an empty name, not null.
		if (m_colDescForArray == null)
			return "";
		else
			return m_colDescForArray.typeName;
	}
	
	/**
	 * Creates a <code>ResultSet</code> over the given array data
	 * @array array data on which to create the <code>ResultSet</code> object
	 * @return ResultSet created on the array
	 *
	 * @exception SQLException
	 */
	private ResultSet createResultSet(Object[] array) throws SQLException {
		BaseArrayImplResultSet arrayImplResultSet = new BaseArrayImplResultSet(array, m_elementType);
		BaseColumns columns = new BaseColumns();
	
		// A default column built from the element type is stored on first use, so later calls and
		// getBaseTypeName see it too.
		if (m_colDescForArray == null)
			m_colDescForArray = new BaseColumn(BaseImplConnection.mapJavaTypeToSQLType(m_elementType));
			
		columns.add(m_colDescForArray);
		return BaseClassUtility.classCreator.createResultSet(m_baseStatement, columns, arrayImplResultSet);
	}
	
	/**
	 * Create a <code>ResultSet</code> object containing the elements of this <code>Array</code>.
	 * @return the <code>ResultSet</code> over the elements
	 *
	 * @exception SQLException
	 */
	public ResultSet getResultSet() throws SQLException {
		return createResultSet(m_arrayData);
	}

	/**
	 * Create a <code>ResultSet</code> object containing a slice of the elements of this <code>Array</code>.
	 * @param index start index of the array
	 * @param count number of elements taken from the index
	 *
	 * @return the <code>ResultSet</code> over the slice
	 * @exception SQLException
	 */
	public ResultSet getResultSet(long index,
								  int count) throws SQLException {
		return createResultSet(createArray(index, count));
	}

	/**
	 * Create a <code>ResultSet</code> object containing a slice of the elements of this <code>Array</code>.
	 * @param index start index of the array
	 * @param count number of elements taken from the index
	 * @param map maps table name of an SQL UDT to a java class
	 *
	 * @return the <code>ResultSet</code> over the slice
	 * @exception SQLException
	 */
	public ResultSet getResultSet(long index,
								  int count,
								  Map map) throws SQLException {
		return createResultSet(createArray(index, count));
	}

	/**
	 * Create a <code>ResultSet</code> object containing the elements of this <code>Array</code>.
	 * @param map maps table name of an SQL UDT to a java class
	 *
	 * @return the <code>ResultSet</code> over the elements
	 * @exception SQLException
	 */
	public ResultSet getResultSet(Map map) throws SQLException {
		return createResultSet(m_arrayData);
	}
	
	/**
	 * Not supported; always throws an exception.
	 */
	public void free() throws SQLException {
		// Always throws; the array holds no resources of its own to release.
		String[] details = {"JDBCArray.free()"};
		throw m_baseStatement.exceptions.getException (6137, details);
	}
}
