package com.cymelia.docushare.db2util;

import com.cymelia.docushare.jdbcsnoopdb2.SnoopSocket;

import java.net.Socket;
import java.util.Properties;

/**
 * Gives access to the snoop facility through plain sockets.
 */
public final class UtilSnoopIndirection {

  private static String footprint =
        "$Revision:   1.2.3.0  $";

	/**
	 * Returns a new socket that can log the data streaming through it.
	 * 
	 * @param socket The socket that is connected to the server.
	 * @param connectProps the connect properties.
	 * 
	 * @return a new SnoopSocket of this socket.
	 */
	public static Socket createSocket(Socket socket, Properties connectProps)
	throws UtilException
	{
		try{
			// Any Throwable, errors included, from building the SnoopSocket becomes ERR_SNOOP with
			// its message.
			return new SnoopSocket(socket, connectProps);
		}catch(Throwable e){
			throw new UtilException(UtilLocalMessages.ERR_SNOOP,e.getMessage());
		}
	}


	/**
	 * @param socket Socket wo buffer the snooping messages to.
	 * @param offset the offset into the stream to insert the buffer.
	 * @param message the message to write to the stream.
	 * @param active set to true to enabling snooping from this point.
	 */
	public static void addTextToSendStream(Socket socket, int offset, String message, boolean active)
	{
		// The socket must be one returned by createSocket; any other socket fails this cast with
		// ClassCastException.
		SnoopSocket sSock = (SnoopSocket)socket;
		sSock.addTextToSendStream(offset, message, active);
	}
	/**
	 * @param socket Socket wo buffer the snooping messages to.
	 * @param offset the offset into the stream to insert the buffer.
	 * @param length the number of bytes to bypass from the stream.
	 * @param context a context string for the message.
	 */
	public static void doNotLogBytesInSendStream(Socket socket, int offset, int length, String context)
	{
		// Same requirement as addTextToSendStream: only a SnoopSocket passes the cast.
		SnoopSocket sSock = (SnoopSocket)socket;
		sSock.doNotLogBytesInSendStream(offset, length, context);
	}

}
