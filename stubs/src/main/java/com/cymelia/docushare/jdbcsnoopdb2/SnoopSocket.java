/*
 * Stand-in for SnoopSocket of the DB2 driver's socket snooping (wire trace) layer, which is not shipped
 * with the drivers' wire-protocol layer; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbcsnoopdb2;

import java.net.Socket;
import java.util.Properties;

/** A socket that traces the bytes it carries; tracing belongs to the layer that is not shipped, so none can be made. */
public class SnoopSocket extends Socket {

    public SnoopSocket(Socket socket, Properties connectProps) {
        throw new UnsupportedOperationException("Socket snooping is not part of this build");
    }

    public void addTextToSendStream(int offset, String message, boolean active) {
        throw new UnsupportedOperationException("Socket snooping is not part of this build");
    }

    public void doNotLogBytesInSendStream(int offset, int length, String context) {
        throw new UnsupportedOperationException("Socket snooping is not part of this build");
    }
}
