/*
 * Stand-in for the Ranab embedded FTP server, which no package registry serves; the FTP protocol
 * work is handed on to Apache FtpServer (org.apache.ftpserver).
 */
package ranab.server.ftp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.AnonymousAuthentication;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import ranab.io.StreamConnector;

/**
 * An FTP server configured by a properties file (see FtpConfig). Each client gets the
 * FtpConnection that handleServeRequest makes (none: the client is turned away); logins, MKD,
 * stored files and the end of the client go to that connection's hooks. The received files are
 * written under the configured root by Apache FtpServer; the connection's StreamConnector then
 * runs its hooks over each stored file.
 */
public class FtpServer {

    private static final String CONNECTION = "ranab.server.ftp.FtpConnection";

    private final FtpConfig config;
    private org.apache.ftpserver.FtpServer server;

    public FtpServer(File configFile) throws Exception {
        config = new FtpConfig(configFile);
    }

    public FtpConfig getConfig() {
        return config;
    }

    /**
     * The connection for a new client; null turns the client away.
     */
    protected FtpConnection handleServeRequest(FtpConfig cfg, Socket soc) {
        return new FtpConnection(cfg, soc);
    }

    /**
     * Starts listening (again after doStop).
     */
    public synchronized void doGo() {
        if (server != null && !server.isStopped()) {
            return;
        }
        if (!config.getRoot().isDirectory() && !config.getRoot().mkdirs()) {
            throw new IllegalStateException("FtpServer: cannot create root " + config.getRoot());
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(config.getPort());
        if (config.getAddress() != null) {
            listener.setServerAddress(config.getAddress());
        }
        listener.setIdleTimeout(config.getIdleTimeout());
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setMaxLogins(config.getMaxConnections());
        factory.setConnectionConfig(connections.createConnectionConfig());
        factory.setFileSystem(new NativeFileSystemFactory());
        factory.setUserManager(new RootUserManager());
        Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
        ftplets.put("connection", new ConnectionFtplet());
        factory.setFtplets(ftplets);
        server = factory.createServer();
        try {
            server.start();
        } catch (FtpException e) {
            server = null;
            throw new IllegalStateException("FtpServer: cannot listen on port " + config.getPort(), e);
        }
    }

    /**
     * Stops listening and drops the clients.
     */
    public synchronized void doStop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null && !server.isStopped();
    }

    /**
     * The user manager of the Apache server: the login is checked by ConnectionFtplet (through
     * the connection's hooks and the configured accounts) before Apache asks for the user, so
     * every authenticated user gets the root folder with write permission.
     */
    private class RootUserManager implements UserManager {

        public User authenticate(Authentication authentication) throws AuthenticationFailedException {
            if (authentication instanceof UsernamePasswordAuthentication) {
                return user(((UsernamePasswordAuthentication) authentication).getUsername());
            }
            if (authentication instanceof AnonymousAuthentication) {
                return user(UserManager.ANONYMOUS);
            }
            throw new AuthenticationFailedException("Unknown kind of login");
        }

        private User user(String name) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setHomeDirectory(config.getRoot().getAbsolutePath());
            user.setEnabled(true);
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            authorities.add(new ConcurrentLoginPermission(0, 0));
            authorities.add(new TransferRatePermission(0, 0));
            user.setAuthorities(authorities);
            return user;
        }

        public User getUserByName(String name) {
            return user(name);
        }

        public String[] getAllUserNames() {
            return new String[0];
        }

        public void delete(String name) throws FtpException {
            throw new FtpException("Users are not kept");
        }

        public void save(User user) throws FtpException {
            throw new FtpException("Users are not kept");
        }

        public boolean doesExist(String name) {
            return name != null;
        }

        public String getAdminName() {
            return null;
        }

        public boolean isAdmin(String name) {
            return false;
        }
    }

    /**
     * Hands the events of each client to its FtpConnection.
     */
    private class ConnectionFtplet extends DefaultFtplet {

        private FtpConnection connection(FtpSession session) {
            return (FtpConnection) session.getAttribute(CONNECTION);
        }

        public FtpletResult onConnect(FtpSession session) throws FtpException, IOException {
            // The socket is always null here, unlike the Ranab server, which hands this method the
            // client's socket; Apache FtpServer keeps the sockets, so an override must not use it.
            FtpConnection conn = handleServeRequest(config, null);
            if (conn == null) {
                session.write(new DefaultFtpReply(421, "Service not available, closing control connection."));
                return FtpletResult.DISCONNECT;
            }
            conn.setRemoteAddress(session.getClientAddress());
            session.setAttribute(CONNECTION, conn);
            return FtpletResult.DEFAULT;
        }

        public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
            if ("PASS".equalsIgnoreCase(request.getCommand())) {
                FtpConnection conn = connection(session);
                FtpUser user = new FtpUser();
                conn.handleSetUsername(user, session.getUserArgument());
                conn.handleSetPassword(user, request.getArgument());
                if (!config.isAllowed(user)) {
                    session.write(new DefaultFtpReply(530, "Authentication failed."));
                    return FtpletResult.SKIP;
                }
                conn.setUser(user);
                return FtpletResult.DEFAULT;
            }
            return super.beforeCommand(session, request);
        }

        public FtpletResult onMkdirStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
            FtpConnection conn = connection(session);
            if (conn == null || !request.hasArgument()) {
                return FtpletResult.DEFAULT;
            }
            FtpFile dir = session.getFileSystemView().getFile(request.getArgument());
            if (dir == null || !(dir.getPhysicalFile() instanceof File)) {
                return FtpletResult.DEFAULT;
            }
            if (conn.handleMakeDirs(((File) dir.getPhysicalFile()).getAbsolutePath())) {
                session.write(new DefaultFtpReply(257, "\"" + dir.getAbsolutePath() + "\" created."));
                return FtpletResult.SKIP;
            }
            return FtpletResult.DEFAULT;
        }

        public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply)
            throws FtpException, IOException {
            if ("STOR".equalsIgnoreCase(request.getCommand()) && reply != null && reply.getCode() == 226) {
                FtpConnection conn = connection(session);
                FtpFile stored = session.getFileSystemView().getFile(request.getArgument());
                if (conn != null && stored != null && stored.getPhysicalFile() instanceof File) {
                    // Apache has written the whole file; the connector only runs its hooks on it
                    StreamConnector connector = conn.createStreamConnector(InputStream.nullInputStream(),
                        OutputStream.nullOutputStream(), (File) stored.getPhysicalFile(), conn.getUser());
                    connector.run();
                }
            }
            return super.afterCommand(session, request, reply);
        }

        public FtpletResult onDisconnect(FtpSession session) throws FtpException, IOException {
            final FtpConnection conn = connection(session);
            if (conn != null) {
                session.removeAttribute(CONNECTION);
                Thread stopper = new Thread(new Runnable() {
                    public void run() {
                        try {
                            conn.waitForThreads();
                        } catch (InterruptedException e) {
                            return;
                        }
                        conn.handleStop();
                    }
                }, "FtpConnection-stop");
                stopper.start();
            }
            return FtpletResult.DEFAULT;
        }
    }
}
