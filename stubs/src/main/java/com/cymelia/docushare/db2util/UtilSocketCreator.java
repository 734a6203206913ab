/*
 * Stand-in for UtilSocketCreator of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

public final class UtilSocketCreator {

    private UtilSocketCreator() {
    }

    public static Socket getSocket(String host, int port, Properties connectProps) throws UtilException {
        try {
            return new Socket(host, port);
        } catch (UnknownHostException e) {
            throw new UtilException(UtilLocalMessages.UNKNOWN_HOST, host);
        } catch (IOException e) {
            throw new UtilException(UtilLocalMessages.CANNOT_ESTABLISH_SOCKET,
                    new String[] { host, String.valueOf(port), e.getMessage() });
        }
    }

    public static Socket getSSLSocket(String host, int port, Properties connectProps) throws UtilException {
        return UtilSSLSocketCreator.getSocket(host, port, null, true, null, connectProps);
    }
}
