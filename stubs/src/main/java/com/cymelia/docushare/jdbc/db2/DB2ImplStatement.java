/*
 * Stand-in for DB2ImplStatement of the bundled DB2 driver's implementation layer, whose DRDA wire protocol is not
 * shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataReader;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.db2.drda.DRDAPkgNamCsn;
import com.cymelia.docushare.jdbc.db2.drda.DRDAStatementRequest;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

/** A DB2 statement: its DRDA request, package section and result sets. */
public class DB2ImplStatement extends BaseImplStatement {

    public DB2ImplConnection implConn;
    public DRDAStatementRequest request;
    public DB2ImplResultSet resultSet;
    public DB2ImplResultSet[] resultSetArray;
    public DRDAPkgNamCsn packageConsistencyToken;
    public BaseParameters baseParams;
    public boolean isCursorSelect;
    public boolean isStoredProc;
    public boolean settingSpecialRegister;
    protected final int resultSetType;
    protected final int resultSetConcurrency;
    protected final BaseExceptions exceptions;
    protected Boolean cursorHoldability;
    protected String addToCreateTable;
    protected DRDAByteOrderedDataReader reader;
    protected DRDAByteOrderedDataWriter writer;

    public DB2ImplStatement(DB2ImplConnection implConn, int resultSetType, int resultSetConcurrency, BaseExceptions exceptions) {
        this.implConn = implConn;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.exceptions = exceptions;
    }

    public void setup(DB2ImplConnection implConn, BaseWarnings warnings) throws SQLException {
        super.setup(implConn, warnings);
        this.implConn = implConn;
    }

    public void setCursorHoldability(Boolean hold) {
        cursorHoldability = hold;
    }

    public void setAddToCreateTable(String clause) {
        addToCreateTable = clause;
    }

    public void setReader(DRDAByteOrderedDataReader reader) {
        this.reader = reader;
    }

    public void setWriter(DRDAByteOrderedDataWriter writer) {
        this.writer = writer;
    }

    /** Whether no parameter sets are waiting to be sent. */
    public boolean isParameterSetsEmpty() {
        return parameterSets == null || parameterSets.isEmpty();
    }
}
