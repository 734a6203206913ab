/*
 * Stand-in for the configuration of the Ranab embedded FTP server, which no package registry
 * serves; the FTP work is handed on to Apache FtpServer (see FtpServer).
 */
package ranab.server.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The server settings, read from a properties file:
 * <ul>
 * <li>port: the control port (21);</li>
 * <li>address: the address to listen on (all addresses when empty);</li>
 * <li>root: the folder that received files are stored under (ftpscan in the temp folder);</li>
 * <li>max.connections: the number of clients at once (10);</li>
 * <li>idle.timeout: seconds before an idle client is dropped (300);</li>
 * <li>user.NAME.password: the accounts a login may be let in as. Without any, every login is let
 * in under the name its connection gives it.</li>
 * </ul>
 */
public class FtpConfig {

    private final int port;
    private final String address;
    private final File root;
    private final int maxConnections;
    private final int idleTimeout;
    private final Map<String, String> accounts = new HashMap<String, String>();

    public FtpConfig(File configFile) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(configFile);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        port = Integer.parseInt(props.getProperty("port", "21").trim());
        String addr = props.getProperty("address", "").trim();
        address = addr.length() == 0 ? null : addr;
        String rootDir = props.getProperty("root", "").trim();
        root = rootDir.length() == 0 ? new File(System.getProperty("java.io.tmpdir"), "ftpscan") : new File(rootDir);
        maxConnections = Integer.parseInt(props.getProperty("max.connections", "10").trim());
        idleTimeout = Integer.parseInt(props.getProperty("idle.timeout", "300").trim());
        for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith("user.") && key.endsWith(".password") && key.length() > "user..password".length()) {
                accounts.put(key.substring("user.".length(), key.length() - ".password".length()), props.getProperty(key));
            }
        }
    }

    public int getPort() {
        return port;
    }

    /** The address to listen on, or null for all. */
    public String getAddress() {
        return address;
    }

    public File getRoot() {
        return root;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    /**
     * Whether the user may log in: its name and password match an account, or no account is set.
     */
    public boolean isAllowed(FtpUser user) {
        if (accounts.isEmpty()) {
            return user.getName() != null;
        }
        String password = accounts.get(user.getName());
        return password != null && password.equals(user.getPassword());
    }
}
