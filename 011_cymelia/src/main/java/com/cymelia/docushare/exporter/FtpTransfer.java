/*
 * Moves files to and from an FTP server through one Apache Commons Net FTPClient that every method
 * shares. A caller connects, optionally calls cd and enterLocalPassiveMode, then runs put or get,
 * and ends with disconnect. Connecting sets the control encoding, opens the socket, checks the
 * greeting reply and logs in. Transfers run in binary mode, and an upload the server refuses is
 * retried once under a name with '?' and high characters replaced by '#'. Failures are logged to
 * standard output and rethrown as plain Exceptions whose message names the call and its arguments,
 * with the password masked.
 */
package com.cymelia.docushare.exporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public final class FtpTransfer implements Transferable {
    /**
     * Shared by all calls, so one instance serves one connection at a time.
     */
    private FTPClient ftp;

    public FtpTransfer() {
        ftp = new FTPClient();
    }

    /**
     * Logs out first, because logout needs the open control connection, and then closes the
     * socket. Every error is swallowed or only logged, so this can run after a half-finished
     * connect.
     */
    public void disconnect() {
        try {
            ftp.logout();
        } catch (Exception e) {
        }
        try {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException f) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            System.out.println("FtpTransfer.disconnect(): " + e);
        }
    }

    public void connect(String host, String user, String password)
            throws Exception {
        // Uses the standard FTP port 21 and an empty encoding, which the full connect replaces
        // with UTF8.
        connect(host, 21, "", user, password);
    }

    public void connect(String host, int port, String controlEncoding,
            String user, String password) throws Exception {
        String msg = "FtpTransfer.connect(" + host + ", " + port + ", "
                + controlEncoding + ", " + user + ", ****): ";
        // Fallback used when controlEncoding is null or only whitespace.
        String usedEncoding = "UTF8";
        try {
            if ((controlEncoding != null)
                    && (!controlEncoding.trim().equals(""))) {
                usedEncoding = controlEncoding;
            }
            // Set before ftp.connect so the greeting and login commands already use it; a failure
            // here is only logged and the connection goes ahead anyway.
            ftp.setControlEncoding(usedEncoding);
            System.out.println("After ftp.setControlEncoding(" + usedEncoding
                    + ")");
        } catch (Exception e) {
            System.out.println("ftp.setControlEncoding(" + usedEncoding + "): " + e);
        }

        try {
            // Port 21 takes the single-argument connect, which uses the client's default port.
            if (port == 21) {
                ftp.connect(host);
            } else {
                ftp.connect(host, port);
            }
            System.out.println("Connected to " + host + " with port " + port);
            // An open socket is not enough, because a greeting reply outside 2xx means the server
            // turned the session away. This Exception is not an IOException, so it leaves the
            // method without passing through the catch below.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                ftp.disconnect();
                throw new Exception(msg + "FTP server refused connection.");
            }
        } catch (IOException e) {
            // Socket-level failures are reported as the target being unavailable, after the client
            // is reset.
            disconnect();
            throw new Exception(msg
                    + "The transfer location was unavailable or down.");
        }

        try {
            // A rejected login throws inside this try, so the catch below disconnects again and
            // wraps it. The final message then holds msg twice, ending with the wrapped "Could not
            // login." text.
            if (!ftp.login(user, password)) {
                disconnect();
                throw new Exception(msg + "Could not login.");
            }
            System.out.println("Remote system is " + ftp.getSystemName());
        } catch (Exception e) {
            disconnect();
            throw new Exception(msg + e);
        }
    }

    /**
     * Proves a target works by connecting, entering startFolder and disconnecting. It returns true
     * or throws and never returns false, so callers learn the reason from the exception.
     */
    public boolean testConnection(String host, int port,
            String controlEncoding, String user, String password,
            String startFolder) throws Exception {
        try {
            connect(host, port, controlEncoding, user, password);
            cd(startFolder);
            disconnect();
            return true; // success
        } catch (Exception e) {
            System.out
                    .println("FtpTransfer.testConnection(" + host + ", "
                            + port + ", " + controlEncoding + ", " + user
                            + ", ****, " + startFolder + "): " + e);
            throw (e);
        }
    }

    public void cd(String path) throws Exception {
        try {
            if ((path == null) || (path.length() == 0)) // nothing to change to
            {
                return;
            }

            System.out.println("FtpTransfer.cd(" + path + ")");
            // changeWorkingDirectory reports failure as false rather than as an exception, so it
            // is turned into one; the catch then wraps it a second time with the call and path.
            if (!ftp.changeWorkingDirectory(path)) {
                throw new Exception("changeWorkingDirectory(" + path
                        + ") failed!");
            }
        } catch (Exception e) {
            System.out.println("FtpTransfer.cd(" + path + "): " + e);
            throw (new Exception("FtpTransfer.cd(" + path + "): " + e));
        }
    }

    /**
     * Affects the data connections of later transfers, so it belongs after connect and before put
     * or get; errors are only logged.
     */
    public void enterLocalPassiveMode() throws Exception {
        try {
            ftp.enterLocalPassiveMode();
        } catch (Exception e) {
            System.out.println("FtpTransfer.enterLocalPassiveMode(): " + e);
        }
    }

    /**
     * Normalizes Windows separators and uploads under the last path segment. For example,
     * 'C:\out\a.pdf' becomes local 'C:/out/a.pdf' and remote 'a.pdf' in the current remote folder.
     */
    public void put(String file) throws Exception {
        file = file.replace('\\', '/');
        System.out.println("FtpTransfer.put(" + file + ")");
        String remote = file;
        int idx = file.lastIndexOf('/');
        if (idx != -1) {
            remote = file.substring(idx + 1);
        }
        put(file, remote);
    }

    public void put(String localFile, String remoteFile) throws Exception {
        try {
            // Binary mode keeps the bytes unchanged; it is set on every upload because the client
            // keeps the last file type chosen.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            localFile = localFile.replace('\\', '/');
            InputStream input = new FileInputStream(localFile);
            if (ftp.storeFile(remoteFile, input) == true) // boolean
            {
                System.out
                        .println("FtpTransfer.put: successfully uploaded "
                                + remoteFile);
            } else {
                // A false storeFile is retried once under a sanitized name. The first stream has
                // already been read, so it is closed and the file is reopened from the start.
                System.out
                        .print("FtpTransfer.put: failed to upload " + remoteFile);
                // try with replace unsupported chars
                remoteFile = replaceUnsupportedChars(remoteFile);
                System.out.println(", try " + remoteFile + " instead ...");
                input.close();
                input = new FileInputStream(localFile);
                if (ftp.storeFile(remoteFile, input) == true) {
                    System.out.println("FtpTransfer.put: successfully uploaded "
                                    + remoteFile);
                } else {
                    System.out.println("FtpTransfer.put: failed to upload "
                                    + remoteFile);
                    throw new Exception("FtpTransfer.put: failed to upload "
                                    + remoteFile);
                }
            }
            input.close();
        } catch (Exception e) {
            System.out.println("FtpTransfer.put(" + localFile + ", "
                    + remoteFile + "): " + e);
            throw (new Exception("FtpTransfer.put(" + localFile + ", "
                    + remoteFile + "): " + e));
        }
    }

    /**
     * Reads the remote file of this name from the current remote folder into a local file at the
     * same path, resolved against the process working folder when relative.
     */
    public void get(String file) throws Exception {
        try {
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            OutputStream output = new FileOutputStream(file);
            boolean retrieved = ftp.retrieveFile(file, output);
            output.close();
            // The stream is closed before the check, so on a false result the partial or empty
            // local file can be deleted before throwing.
            if (!retrieved) {
                new File(file).delete();
                throw new Exception("retrieveFile(" + file + ") failed!");
            }
        } catch (Exception e) {
            System.out.println("FtpTransfer.get(" + file + "): " + e);
            throw (new Exception("FtpTransfer.get(" + file + "): " + e));
        }
    }

    /**
     * Replaces '?' and every character above U+2710 with '#', one for one, so the name keeps its
     * length; for example 'rapport?.pdf' becomes 'rapport#.pdf'.
     */
    private String replaceUnsupportedChars(String oldFileName) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < oldFileName.length(); ++i) {
            char c = oldFileName.charAt(i);
            if (c == '?' || c > '\u2710') {
                sb.append('#');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
