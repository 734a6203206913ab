/*
 * Stand-in for the client connection of the Ranab embedded FTP server, which no package registry
 * serves; the FTP work is handed on to Apache FtpServer (see FtpServer).
 */
package ranab.server.ftp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import ranab.io.StreamConnector;

/**
 * One FTP client. The server (FtpServer) calls the hooks: handleSetUsername/handleSetPassword at
 * login, handleMakeDirs for MKD, createStreamConnector for each file received, and handleStop once
 * the client has gone and the work begun for its files (setthreadCount) has ended.
 */
public class FtpConnection {

    private final FtpConfig config;
    private final Socket socket;
    private String remoteAddrPort;
    private FtpUser user;
    private int threadCount = 0;

    public FtpConnection(FtpConfig cfg, Socket soc) {
        config = cfg;
        socket = soc;
        if (soc != null && soc.getInetAddress() != null) {
            remoteAddrPort = soc.getInetAddress().getHostAddress() + ":" + soc.getPort();
        }
    }

    public FtpConfig getConfig() {
        return config;
    }

    /** The client's "address:port", or null when not known. */
    public String getRemoteAddrPort() {
        return remoteAddrPort;
    }

    void setRemoteAddress(InetSocketAddress address) {
        if (address != null && address.getAddress() != null) {
            remoteAddrPort = address.getAddress().getHostAddress() + ":" + address.getPort();
        }
    }

    /** The user logged in on this connection, or null. */
    public FtpUser getUser() {
        return user;
    }

    void setUser(FtpUser user) {
        this.user = user;
    }

    /**
     * Counts work started (1) or ended (-1) for this connection's files; handleStop waits for the
     * count to drop to 0.
     */
    public synchronized void setthreadCount(int delta) {
        threadCount += delta;
        notifyAll();
    }

    synchronized void waitForThreads() throws InterruptedException {
        while (threadCount > 0) {
            wait();
        }
    }

    /** Login: the name the user logs in as. */
    protected void handleSetUsername(FtpUser user, String userName) {
        user.setName(userName);
    }

    /** Login: the password the user logs in with. */
    protected void handleSetPassword(FtpUser user, String pass) {
        user.setPassword(pass);
    }

    /**
     * MKD: true when the directories were made here; false leaves it to the server, which makes
     * the one directory.
     */
    protected boolean handleMakeDirs(String physicalName) {
        return false;
    }

    /**
     * The connector for a file received from the client into requestedFile.
     */
    protected StreamConnector createStreamConnector(InputStream is, OutputStream os, File requestedFile, FtpUser user) {
        return new StreamConnector(is, os);
    }

    /** The client has gone. */
    protected void handleStop() {
    }

    /** The socket of the client, when the server gave one. */
    public Socket getSocket() {
        return socket;
    }
}
