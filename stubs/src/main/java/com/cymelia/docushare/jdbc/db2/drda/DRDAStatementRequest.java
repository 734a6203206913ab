/*
 * Stand-in for DRDAStatementRequest of the bundled DB2 driver's DRDA wire protocol, which is not shipped; this holds
 * only the members the driver calls. Requests are never sent: no connection is ever opened.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.db2util.UtilPagedTempBuffer;
import com.cymelia.docushare.db2util.UtilTransliterator;
import com.cymelia.docushare.db2util.UtilVectorUnsynced;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2.DB2ImplResultSet;
import com.cymelia.docushare.jdbc.db2base.BaseColumns;
import com.cymelia.docushare.jdbc.db2base.BaseParameters;

import java.sql.SQLException;

/** A request about a statement (prepare, execute, open a query) and the state its replies set. */
public class DRDAStatementRequest extends DRDARequest {

    public DRDAPkgNamCsn packageConsistencyToken;
    public DRDAPkgNamCsn[] packageNameCsnList;
    public BaseColumns columnDescriptions;
    public BaseParameters parameterDescriptions;
    public UtilVectorUnsynced DRDAParams;
    public Object lobLocParam;
    public int[] lobColumns;
    public int lobInsertPos;
    public int lastLobColumnNum;
    public int numParams;
    public int numResultSets;
    public int numRowsAffected;
    public int numExceptions;
    public int resultType;
    public int sqlCode;
    public int processMode;
    public DB2ImplResultSet[] resultSetArray;
    public boolean chainCommit;
    public boolean hasClobColumns;
    public boolean hasLobCols;
    public boolean isCursorOpen;
    public boolean isCursorHeldOpen;
    public boolean isStoredProcedure;
    public boolean isStoredProcedureRS;
    public boolean moreData;
    public boolean processingQRYDTA;
    public boolean useOUTOVRlob;
    public boolean executingNativeBatch;

    public DRDAStatementRequest(DB2ImplConnection implConn, DRDACommunication comm, DRDAByteOrderedDataReader reader,
            DRDAByteOrderedDataWriter writer, DRDAPkgNamCsn packageConsistencyToken) {
        super(implConn, comm, reader, writer);
        this.packageConsistencyToken = packageConsistencyToken;
    }

    /**
     * Like every request method here, this throws, so the description, count and cursor fields
     * above keep their defaults unless a caller sets them.
     */
    public void setToPrepared() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void setParameters(BaseParameters parameters) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void updateParameterData() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void writeFDODSC() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void writeFDODTA() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void writeFDODSCUsingNativeDescriptions() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void writeFDODTAUsingNativeDescriptions() throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void processFDODSC(int length, boolean parameters) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public void processEXTDTAParam(DRDAParameter parameter, boolean last) throws SQLException {
        throw UtilException.sqlNotShipped();
    }

    public UtilPagedTempBuffer cacheEXTDTA(int columnType, UtilTransliterator transliterator, int length) throws SQLException {
        throw UtilException.sqlNotShipped();
    }
}
