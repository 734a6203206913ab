/*
 * Stand-in for BaseSQLScanner of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/**
 * The lexer of the SQL parser. It keeps the text and the scan position; splitting the text into
 * tokens belongs to the layer that is not shipped, so only the unparsed form (the parser's level 0)
 * works.
 */
public class BaseSQLScanner {

    public int scanPosition;
    public boolean matchComment;
    private String sql;
    private char quote;
    private char openStringEscape;

    public void setup(String sql, char quote, char openStringEscape) {
        this.sql = sql;
        this.quote = quote;
        this.openStringEscape = openStringEscape;
        scanPosition = 0;
    }

    public String getSQL() {
        return sql;
    }

    public BaseSQLToken getNextToken() throws SQLException {
        throw UtilException.sqlNotShipped();
    }
}
