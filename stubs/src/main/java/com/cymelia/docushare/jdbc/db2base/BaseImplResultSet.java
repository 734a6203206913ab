/*
 * Stand-in for BaseImplResultSet of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The protocol side of a result set. Rows are numbered from 1 up to maxCursorPosition (-1 while
 * the count is unknown); 0 is before the first row. Navigation moves the cursor and asks
 * fetchAtPosition for the row; fetching from the server belongs to the wire protocol, which is not
 * shipped, so subclasses that hold their rows (arrays, column lists) answer it themselves.
 */
public class BaseImplResultSet {

    public int type;
    public int cursorPosition;
    public int maxCursorPosition = -1;
    public BaseWarnings warnings;
    public BaseExceptions exceptions;
    public BaseImplStatement implStatement;
    protected int fetchSize;

    public void setImplStatement(BaseImplStatement implStatement) {
        this.implStatement = implStatement;
    }

    public void setWarnings(BaseWarnings warnings) {
        this.warnings = warnings;
    }

    public void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    public void setMaxCursorPosition(int max) throws SQLException {
        if (max > 0 && (maxCursorPosition < 0 || max < maxCursorPosition)) {
            maxCursorPosition = max;
        }
    }

    public void postSetupInitialize() throws SQLException {
        cursorPosition = 0;
    }

    public void reset() throws SQLException {
        cursorPosition = 0;
    }

    /** Whether the row at the position is there (subclasses fetch it). */
    public boolean fetchAtPosition(int row) throws SQLException {
        if (maxCursorPosition < 0) {
            throw UtilException.sqlNotShipped();
        }
        return row >= 1 && row <= maxCursorPosition;
    }

    public BaseData getData(int column, int desiredType) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public int getColumnAccess() {
        throw UtilException.runtimeNotShipped();
    }

    public int getScrollType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public String getCursorName() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public int getCursorPosition() throws SQLException {
        return cursorPosition;
    }

    public int getRow() throws SQLException {
        return isCursorPositionValid() ? cursorPosition : 0;
    }

    public boolean isCursorPositionValid() throws SQLException {
        return cursorPosition >= 1 && (maxCursorPosition < 0 || cursorPosition <= maxCursorPosition);
    }

    public boolean next() throws SQLException {
        if (maxCursorPosition >= 0 && cursorPosition > maxCursorPosition) {
            return false;
        }
        return fetchAtPosition(++cursorPosition);
    }

    public boolean previous() throws SQLException {
        if (cursorPosition <= 0) {
            return false;
        }
        return --cursorPosition >= 1 && fetchAtPosition(cursorPosition);
    }

    public boolean absolute(int row) throws SQLException {
        if (row < 0) {
            if (maxCursorPosition < 0) {
                throw UtilException.sqlNotShipped();
            }
            row = maxCursorPosition + 1 + row;
        }
        cursorPosition = Math.max(row, 0);
        return row >= 1 && fetchAtPosition(row);
    }

    public boolean relative(int rows) throws SQLException {
        return absolute(Math.max(cursorPosition + rows, 0));
    }

    public boolean first() throws SQLException {
        return absolute(1);
    }

    public boolean last() throws SQLException {
        return absolute(-1);
    }

    public void beforeFirst() throws SQLException {
        cursorPosition = 0;
    }

    public void afterLast() throws SQLException {
        if (maxCursorPosition < 0) {
            throw UtilException.sqlNotShipped();
        }
        cursorPosition = maxCursorPosition + 1;
    }

    public boolean isBeforeFirst() throws SQLException {
        return cursorPosition == 0 && maxCursorPosition != 0;
    }

    public boolean isAfterLast() throws SQLException {
        return maxCursorPosition >= 0 && cursorPosition > maxCursorPosition && maxCursorPosition > 0;
    }

    public boolean isFirst() throws SQLException {
        return cursorPosition == 1 && isCursorPositionValid();
    }

    public boolean isLast() throws SQLException {
        return maxCursorPosition > 0 && cursorPosition == maxCursorPosition;
    }

    public boolean onDeletedRow() throws SQLException {
        return false;
    }

    public boolean setupForNextResultSetInMultipleResult(int columnAccess) throws SQLException {
        return setupForNextResultSetInMultipleResult();
    }

    protected boolean setupForNextResultSetInMultipleResult() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void close() throws SQLException {
        cursorPosition = 0;
    }

    public void closeForFailover() throws SQLException {
        close();
    }

    public void updateData(int column, BaseData data) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void updateRow() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void insertRow() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void deleteRow() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void refreshRow() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void prepareInsertRow() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void cancelInsertRow() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void cancelUpdates() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public BaseImplBlob readBlob(RandomAccessFile log) throws SQLException, IOException {
        throw UtilException.sqlNotShipped();
    }

    public void writeBlob(RandomAccessFile log, BaseImplBlob blob) throws SQLException, IOException {
        throw UtilException.sqlNotShipped();
    }

    public BaseImplClob readClob(RandomAccessFile log) throws SQLException, IOException {
        throw UtilException.sqlNotShipped();
    }

    public void writeClob(RandomAccessFile log, BaseImplClob clob) throws SQLException, IOException {
        throw UtilException.sqlNotShipped();
    }
}
