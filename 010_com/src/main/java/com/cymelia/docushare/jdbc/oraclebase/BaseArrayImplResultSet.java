/*
 * Presents an object array as a one-column, read-only, scroll-insensitive result set with one row
 * per element, and returns the element at the inherited row cursor.
 */
package com.cymelia.docushare.jdbc.oraclebase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class BaseArrayImplResultSet extends BaseImplResultSet
{
    static private String footprint = "$Revision:   1.1.3.0  $";

    private Object[] arrayData;
    private int elementType;

    public BaseArrayImplResultSet(Object[] array, int elementTypeParm)
    {
        arrayData = array;
        elementType = elementTypeParm;
        // The cursor is 1-based: 0 is before the first row, and the array length is the last row.
        cursorPosition = 0;    // before first
        maxCursorPosition = arrayData.length; // last position in cursor
    }

    public int getColumnAccess()
    {
        return 2;
    }

    /**
     * Both arguments are ignored because there is only one column. The cursor must be on a row,
     * since cursorPosition-1 turns the 1-based row into the array index.
     */
    public BaseData getData(int columnIndex, int subPos) throws SQLException
    {
        BaseData baseData;
        Object javaObj = null;

        // element type 13 holds timestamps
        if (elementType==13) {
            baseData = new BaseData(elementType, new BaseTimestamp((Timestamp)(arrayData[cursorPosition-1]), null), null);
        }
        else {
            baseData = new BaseData(elementType, arrayData[cursorPosition-1], null);
        }

        return baseData;
    }

    public int getScrollType()
    {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public int getConcurrency()
    {
        return ResultSet.CONCUR_READ_ONLY;
    }
}
