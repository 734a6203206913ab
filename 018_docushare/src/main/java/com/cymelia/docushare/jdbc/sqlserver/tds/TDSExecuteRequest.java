/*
 * Sends one SQL batch. setSQL stores the text, and submitRequest writes it as UCS-2 under the SQL
 * batch message type, sends it and starts receiving the reply. A cancel already pending on the
 * statement stops the submit before anything is written.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public final class TDSExecuteRequest extends TDSRequest
{
    private static String footprint = "$Revision:   3.12.2.0  $";
    /**
     * Text written by the next submitRequest, so setSQL must be called first.
     */
    private String sql;
    
    /**
     * 1 is TDS_MESSAGE_TYPE_SQLBATCH.
     */
    public TDSExecuteRequest(final TDSConnection connection, final SQLServerByteOrderedDataReader reader, final SQLServerByteOrderedDataWriter writer) {
        super(connection, reader, writer, 1);
    }
    
    public void setSQL(final String sql) {
        this.sql = sql;
    }
    
    public void submitRequest(final SQLServerImplStatement stmt) throws SQLException {
        try {
            // The lock on the connection keeps the cancel check, the writing and the send
            // together; receive runs after the lock is released.
            synchronized (this.conn) {
                // If a prepare was sent and its handle is still null, the handle is read first.
                // Then both cancel flags are cleared and error 6078 with SQLSTATE HY008 is thrown.
                if (stmt != null && stmt.getCancelOnNextRead()) {
                    if (this.prepareSubmitted && this.prepareHandleParam.data.isNull) {
                        this.readPrepareHandle(this.conn.warnings);
                    }
                    stmt.setCancelableWork(false);
                    stmt.setCancelOnNextRead(false);
                    throw this.conn.exceptions.getException(6078, "HY008");
                }
                this.clearReplyChannel();
                this.conn.setMessageType(this.messageType);
                this.writer.writeStringAsUCS2(this.sql);
                this.writer.send();
                // The statement is marked cancelable only once the batch has been sent.
                if (stmt != null) {
                    stmt.setCancelableWork(true);
                }
            }
            this.reader.receive();
        }
        catch (UtilException e) {
            throw this.conn.exceptions.getException(e);
        }
        catch (Error e2) {
            this.conn.connection.close();
            throw e2;
        }
    }
}
