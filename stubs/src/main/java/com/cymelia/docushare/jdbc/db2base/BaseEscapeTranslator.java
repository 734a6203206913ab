/*
 * Stand-in for BaseEscapeTranslator of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** Translates the JDBC escape clauses of a statement into the database's own SQL. */
public abstract class BaseEscapeTranslator {

    protected BaseExceptions exceptions;
    protected BaseWarnings warnings;
    protected BaseImplStatement implStatement;

    /** How the escape of the given type is handled: 0 left as it is, 1 or 2 translated. */
    public abstract int getTranslationNeeded(int escapeType);

    /** Whether braces start a comment rather than an escape; in JDBC they start an escape. */
    public boolean supportBraceAsCommentSymbol() {
        return false;
    }

    public void setExceptions(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    public void setWarnings(BaseWarnings warnings) {
        this.warnings = warnings;
    }

    public void setImplStatement(BaseImplStatement implStatement) {
        this.implStatement = implStatement;
    }

    public void reset() {
        implStatement = null;
    }
}
