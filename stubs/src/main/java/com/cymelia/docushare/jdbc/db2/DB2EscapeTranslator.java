/*
 * Stand-in for DB2EscapeTranslator of the bundled DB2 driver's implementation layer, whose DRDA wire protocol is not
 * shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2base.BaseEscapeTranslator;

/** Translates JDBC escape clauses into DB2 SQL; which escapes DB2 needs translated belongs to the layer that is not shipped. */
public class DB2EscapeTranslator extends BaseEscapeTranslator {

    private final DB2ImplConnection implConn;

    public DB2EscapeTranslator(DB2ImplConnection implConn) {
        this.implConn = implConn;
    }

    public int getTranslationNeeded(int escapeType) {
        throw UtilException.runtimeNotShipped();
    }
}
