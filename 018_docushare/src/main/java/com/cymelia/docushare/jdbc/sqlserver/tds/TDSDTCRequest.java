/*
 * Sends distributed-transaction enlist and unenlist requests as DTC messages and waits for the
 * reply. Each public operation clears the reply channel, sets the connection's message type and
 * writes a 16-bit value 1. It then writes a 16-bit cookie length followed by the cookie bytes.
 * Finally it calls submitRequest to send and receive, and processReply to read the answer.
 */
package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

public final class TDSDTCRequest extends TDSRequest
{
    private static String footprint = "$Revision:   3.7.3.0  $";
    BaseWarnings warnings;

    /**
     * 14 is TDS_MESSAGE_TYPE_DTCREQUEST.
     */
    public TDSDTCRequest(final TDSConnection connection, final SQLServerByteOrderedDataReader reader, final SQLServerByteOrderedDataWriter writer) {
        super(connection, reader, writer, 14);
    }
    
    /**
     * Returns 0 once the reply is processed; failures surface as SQLException. A null cookie fails
     * at cookie.length, after the message type has been set but before anything is written.
     */
    public int enlistConnection(final byte[] cookie) throws SQLException {
        try {
            this.clearReplyChannel();
            this.conn.setMessageType(this.messageType);
            this.writer.writeInt16(1);
            this.writer.writeInt16(cookie.length);
            this.writer.writeBytes(cookie);
            this.submitRequest(null);
            this.processReply(3, this.warnings);
            return 0;
        }
        catch (UtilException e) {
            throw this.conn.exceptions.getException(e);
        }
    }
    
    /**
     * The same request as enlistConnection, with a cookie length of 0 and no cookie bytes.
     */
    public int unenlistConnection() throws SQLException {
        try {
            this.clearReplyChannel();
            this.conn.setMessageType(this.messageType);
            this.writer.writeInt16(1);
            this.writer.writeInt16(0);
            this.submitRequest(null);
            this.processReply(3, this.warnings);
            return 0;
        }
        catch (UtilException e) {
            throw this.conn.exceptions.getException(e);
        }
    }
    
    /**
     * An Error from sending or receiving closes the underlying connection before it is rethrown; a
     * UtilException becomes a SQLException.
     */
    public void submitRequest(final SQLServerImplStatement stmt) throws SQLException {
        try {
            this.writer.send();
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
