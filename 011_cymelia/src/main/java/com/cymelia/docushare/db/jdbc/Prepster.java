package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the handle lists of a query as bind variables: appendHandleIDList writes the
 * placeholders and remembers the handles, applyHandles binds them to the prepared statement, and
 * logQuery gives the query with the values written in, for the log.
 */
class Prepster {

    private final JDBCPropertyBean b;
    /**
     * Handle ids in the order their placeholders were appended. The list is never cleared, so one
     * Prepster serves one statement.
     */
    private final List<Long> values = new ArrayList<Long>();
    private String query = null;

    Prepster(JDBCPropertyBean b) {
        this.b = b;
    }

    /**
     * Appends a test that the column holds one of count handles from start on; an IN list from
     * the configured handle list threshold up (at most 999 items on Oracle), else ORed equalities.
     *
     * @return how many handles were appended
     */
    int appendHandleIDList(StringBuilder query, DSHandle[] handles, int start, int count, String column) throws DatabaseException {
        List<DSHandle> window = new ArrayList<DSHandle>();
        // Stops at the array's end; a start past it appends nothing and returns 0.
        for (int i = start; i < handles.length && i < start + count; i++) {
            window.add(handles[i]);
        }
        return appendList(query, window, column);
    }

    int appendHandleIDList(StringBuilder query, Collection<?> handles, int start, int count, String column) throws DatabaseException {
        List<DSHandle> window = new ArrayList<DSHandle>();
        Iterator<?> it = handles.iterator();
        // The first start elements are skipped; every kept element must be a DSHandle or the cast
        // throws.
        for (int i = 0; it.hasNext() && i < start + count; i++) {
            Object next = it.next();
            if (i >= start) {
                window.add((DSHandle) next);
            }
        }
        return appendList(query, window, column);
    }

    private int appendList(StringBuilder query, List<DSHandle> window, String column) throws DatabaseException {
        if (window.isEmpty()) {
            return 0;
        }
        // IN is used from the threshold up, except that on Oracle more than 999 handles fall back
        // to ORs. With a threshold of 3, two handles give "col = ? OR col = ?" and three give "
        // col IN( ?, ?, ? ) ".
        boolean useIn = window.size() >= b.getHandleListThreshold()
                        && (!"Oracle".equals(b.getProviderName()) || window.size() <= 999);
        if (useIn) {
            query.append(" ").append(column).append(" IN( ");
        }
        // The OR form gets no parentheses and no leading space; callers must add them where the
        // test joins other conditions.
        for (int i = 0; i < window.size(); i++) {
            if (i > 0) {
                query.append(useIn ? ", " : " OR ");
            }
            query.append(useIn ? "?" : column + " = ?");
            values.add(Long.valueOf(HandleHelper.idFromHandle(window.get(i))));
        }
        if (useIn) {
            query.append(" ) ");
        }
        return window.size();
    }

    PreparedStatement prepareStatement(String sql, Statement s) throws SQLException {
        // Kept only for logQuery.
        query = sql;
        return s.getConnection().prepareStatement(sql);
    }

    void applyHandles(PreparedStatement ps) throws SQLException {
        // Binding starts at index 1, so the statement must hold no other placeholders ahead of the
        // handle lists.
        for (int i = 0; i < values.size(); i++) {
            ps.setLong(i + 1, values.get(i).longValue());
        }
    }

    String logQuery() {
        if (query == null) {
            return null;
        }
        StringBuilder filled = new StringBuilder();
        int next = 0;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            // Every '?' takes the next value, even one inside a string literal; any past the last
            // value stay as they are.
            if (c == '?' && next < values.size()) {
                filled.append(values.get(next++));
            } else {
                filled.append(c);
            }
        }
        return filled.toString();
    }
}
