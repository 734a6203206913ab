/*
 * Stand-in for BaseEscapeParameterList of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** A JDBC escape clause ({call ...}, {fn ...}) whose parameters are read from its parse tree. */
public abstract class BaseEscapeParameterList {

    protected BaseSQLTreeNode escapeRoot;
    protected BaseSQLTreeNode leftmostParameter;
    protected BaseExceptions exceptions;
    protected BaseSQLStringGenerator generator = new BaseSQLStringGenerator();

    public BaseEscapeParameterList(BaseSQLTreeNode escapeRoot, BaseExceptions exceptions) {
        this.escapeRoot = escapeRoot;
        this.exceptions = exceptions;
    }

    /** Points leftmostParameter at the first parameter node of the escape. */
    abstract void setLeftmostparameter();

    public int getEscapeType() {
        return escapeRoot.type;
    }

    /** The SQL text of the parameters; null if it cannot be generated. */
    public String getAllParameters() {
        setLeftmostparameter();
        StringBuilder b = new StringBuilder();
        try {
            for (BaseSQLTreeNode n = leftmostParameter; n != null; n = n.getRightSibling()) {
                b.append(generator.generateSQL(n, false, exceptions));
            }
        } catch (SQLException e) {
            return null;
        }
        return b.toString();
    }

    /** The SQL text of the parameter at the given position (from 1), without its commas or parentheses; null if there is none. */
    public String getParameter(int index) {
        setLeftmostparameter();
        int position = 0;
        try {
            for (BaseSQLTreeNode n = leftmostParameter; n != null; n = n.getRightSibling()) {
                String text = generator.generateSQL(n, false, exceptions).trim();
                if (text.equals("(") || text.equals(",") || text.equals(")")) {
                    continue;
                }
                if (++position == index) {
                    return text;
                }
            }
        } catch (SQLException e) {
            return null;
        }
        return null;
    }
}
