package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The <code>BaseArrayImplResultSet</code> implements array data as a ResultSet.
 * Each row of the <code>ResultSet</code> is an element of one Array.
 **/
public class BaseArrayImplResultSet extends BaseImplResultSet {
	 
   /**
    * Variable for storing the version information.
    */
   private static String  footprint = "$Revision:   1.1.3.0  $";


   /**
    * Instance variable for containing data in the Array.
    */

	private Object [] arrayData;
	private int elementType;

	/**
	 * Constructor
	 * @param arrayData - The data in the array.
	 * @param elementType - The element type.
	 */
	public BaseArrayImplResultSet(Object [] arrayData, int elementType){
		this.arrayData = arrayData;
		this.elementType = elementType;
		// Position 0 is before the first row; rows run from 1 to the array length, so an empty
		// array has no rows.
		cursorPosition = 0;
		maxCursorPosition = this.arrayData.length;
	}

	/**
	 * Returns the column access mode for this <code>BaseImplResultSet</code>.
	 * @return the column access mode
	 */
	public int getColumnAccess() {
		// Fixed access mode code reported for every array result set.
		return 2;
	}

	/**
	 * Overridden method for getting a data given
	 *     the cursorPosition and column index (colIndex).
	 * @param rowIndex - The index for the row
	 * @param colIndex - The index for the column
	 * @return the contructed BaseData object
	 * @exception SQLException
	 */

	public BaseData getData (int rowIndex, int colIndex) throws SQLException{
		// rowIndex is not used; the element comes from the current cursor position, which is
		// 1-based, hence the minus one.
		Object tmp = null;
		BaseData data;
		
		// timestamp elements are wrapped in a BaseTimestamp
		if (elementType == 13)
			data = new BaseData(elementType, new BaseTimestamp((Timestamp)arrayData[cursorPosition-1], null), null);
		else
			data = new BaseData(elementType, arrayData[cursorPosition-1], null);
		return data;
	}

	/**
	 * Returns the type of scrolling for this <code>BaseImplResultSet</code>.
	 * @return the scroll type
	 */
	public int getScrollType(){
		// since arrays are kept in memory, everything is scrollable
		return 1004;
	}

	/**
	 * Returns the type of concurrency for this <code>BaseImplResultSet</code>.
	 * @return the concurrency
	 */
	public int getConcurrency(){
		// Fixed concurrency code; the rows are only read from the array.
		return 1007;
	}
}
