/*
 * Presents the columns described by a BaseResultSetMetaData as rows of a result set, one row per
 * column, each with 23 fields in the order DatabaseMetaData.getColumns defines. The cursor
 * position is the one-based column ordinal: row n reads the BaseColumn at index n - 1 of the
 * metadata's column array. The catalog, owner and table names given at construction repeat on
 * every row. Fields with no source are returned as typed SQL nulls.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class BaseColumnsImplResultSet extends BaseImplResultSet {
    private static String footprint =
        "$Revision:   1.2.2.0  $";
    private BaseColumn resultSetMetaData[];
    ResultSetMetaData rsMetaData;
    private String catalogName;
    private String tableOwner;
    private String tableName;
    public BaseColumnsImplResultSet(ResultSetMetaData rsMetaData,
                                    String catalogName,
                                    String tableOwner,
                                    String tableName)
        throws SQLException {
        this.rsMetaData = rsMetaData;
        this.catalogName = catalogName;
        this.tableOwner = tableOwner;
        this.tableName = tableName;

        cursorPosition = 0;
        // The cast requires a BaseResultSetMetaData, and any other implementation throws
        // ClassCastException; the column array is used as returned, without a copy.
        resultSetMetaData =
            ((BaseResultSetMetaData) rsMetaData).columns.getColumnArray();
        // The row count equals the number of described columns, so the cursor ranges from 1 to
        // getColumnCount().
        maxCursorPosition = rsMetaData.getColumnCount();
    }
    public void close() throws SQLException {
        // Delegates to the inherited reset.
        reset();
    }
    public int getColumnAccess() {
        return 2;
    }
    public BaseData getData(int columnIndex,
                            int columnAccess) throws SQLException {
        // Starts as a null value; an index outside 1 to 23 falls through the switch and returns it
        // unchanged.
        BaseData value = new BaseData(null);
        // Requires the cursor to be on a row, since cursorPosition 0 would index -1.
        BaseColumn currentResultSetMetaData =
            resultSetMetaData[cursorPosition - 1];
    
        switch (columnIndex) {
        case 1:
            value.setString(catalogName);
            break;
        case 2:
            value.setString(tableOwner);
            break;
        case 3:
            value.setString(tableName);
            break;
        case 4:
            value.setString(currentResultSetMetaData.name);
            break;
        case 5 :
            value.setInteger(currentResultSetMetaData.type);
            break;
        case 6 :
            // Type names are reported in upper case.
            value.setString(currentResultSetMetaData.typeName.toUpperCase());
            break;
        case 7:
            value.setInteger(currentResultSetMetaData.precision);
            break;
        case 8:
            // Always 0, whatever the column.
            value.setInteger(0);
            break;
        case 9:
            {
                int type = currentResultSetMetaData.type;
                // Scale is reported only for DECIMAL, DATE and TIMESTAMP; other types get an
                // INTEGER null.
                if (type == Types.DECIMAL ||
                    type == Types.DATE ||
                    type == Types.TIMESTAMP) {
                    value.setInteger(currentResultSetMetaData.scale);
                }
                else {
                    value.setNull(Types.INTEGER);
                }
            }
            break;
        case 10:
            {
                // Radix
                int type = currentResultSetMetaData.type;
                // A radix of 10 is reported only for DOUBLE, REAL and DECIMAL.
                if (type == Types.DOUBLE || 
                    type == Types.REAL || 
                    type == Types.DECIMAL) {
                    value.setInteger(10);
                }
                else {
                    value.setNull(Types.INTEGER);
                }
            }
            break;
        case 11:
            value.setInteger(currentResultSetMetaData.isNullable);
            break;
        case 12:
            value.setNull(Types.CHAR);
            break;
        case 13:
            value.setNull(Types.CHAR);
            break;
        case 14:
            value.setNull(Types.INTEGER);
            break;
        case 15:
            value.setNull(Types.INTEGER);
            break;
        case 16: 
            int type = currentResultSetMetaData.type;
            // For character and national character types the precision is reported here as well;
            // other types get null.
            if (type == Types.CHAR ||
                type == Types.CLOB ||
                type == Types.VARCHAR ||
                type == Types.LONGVARCHAR ||
                type == Types.NCHAR ||
                type == Types.NCLOB ||
                type == Types.NVARCHAR ||
                type == Types.LONGNVARCHAR) {
                value.setInteger(currentResultSetMetaData.precision);
            }
            else {
                value.setNull(Types.INTEGER);
            }
            break;
        case 17:
            // The cursor position doubles as the column's ordinal.
            value.setInteger(cursorPosition);
            break;
        case 18:
            // Only columnNullable gives "YES"; columnNoNulls and columnNullableUnknown both give
            // "NO".
            value.setString((currentResultSetMetaData.isNullable == 
                             ResultSetMetaData.columnNullable) ?
                            "YES" :
                            "NO");
            break;
        case 19:
        case 20:
        case 21:
        case 22:
            value.setNull(Types.CHAR);
            break;
        case 23:
            // Answered by the metadata object itself rather than the BaseColumn array.
            value.setString((rsMetaData.isAutoIncrement(cursorPosition)) ?
                            "YES" :
                            "NO");
            break;
        }
        return value;
    }

}
