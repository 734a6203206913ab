package com.cymelia.docushare.jdbc.sqlserver.tds;

import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.sqlserver.SQLServerImplStatement;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/**        
 * A TDS Request that contains the code to send an TDS logout Request and
 * process the reply.
 */  
public final class TDSLogoutRequest extends TDSRequest {
	private static String footprint = "$Revision:   3.4.3.0  $";
	
	public TDSLogoutRequest(
	    TDSConnection connection,
	    SQLServerByteOrderedDataReader reader,
	    SQLServerByteOrderedDataWriter writer) 
	{
	    super(connection, reader, writer, 13);
	}

	//
	//	Public API Methods
	//
	//
    public void submitRequest(SQLServerImplStatement statement) throws SQLException {
        try {
     		// Clearing, setting the message type and sending happen under the connection lock so
     		// they go out as one message.
     		synchronized (conn) {
    			clearReplyChannel();
    			// Logout always sends quick logout message.  No data.
    			conn.setMessageType(messageType);
    			writer.send();
     		}
   			// The reply is read after the lock is released, and its contents are never parsed,
   			// since processReply below does nothing.
   			reader.receive();
        } catch (UtilException e) {
            throw conn.exceptions.getException(e);
        }
	}

	// nothing to process for a logout reply
	public void processReply(BaseWarnings warnings) throws SQLException {
	}
}
