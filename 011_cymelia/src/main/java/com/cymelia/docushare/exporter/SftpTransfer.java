/*
 * Transfers files over SFTP with the JSch library. connect opens an SSH session on port 22, checks
 * the host key against the user's known_hosts file and authenticates with the given password, then
 * opens an sftp channel. cd, put and get all use that channel. Session and channel are kept in
 * fields between calls, so connect must come first, and disconnect closes both. MyUserInfo answers
 * JSch's prompts without user interaction, and errors are logged and rethrown as plain Exceptions
 * with the password masked.
 */
package com.cymelia.docushare.exporter;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.util.Hashtable;

public class SftpTransfer implements Transferable {
    Session session;

    /**
     * Set by connect and used by every later call.
     */
    ChannelSftp chSftp;

    /**
     * Runs one connect, two uploads, a download and a disconnect with fixed arguments, printing
     * any failure, and exits the JVM with status 0 in every case.
     */
    public static void main(String[] arg) {
        try {
            SftpTransfer transfer = new SftpTransfer();
            transfer.connect("sftp-host.example", "testuser", "<password>");
            transfer.put("SftpTransfer.java");
            transfer.put("test.zip");
            transfer.get("a.gif");
            transfer.disconnect();
        } catch (Exception e) {
            System.out.println(e);
        }
        System.exit(0);
    }

    public void connect(String host, String user, String password)
            throws Exception {
        try {
            JSch jsch = new JSch();
            // Host keys are checked against this file; new and changed keys are then settled by
            // MyUserInfo.promptYesNo.
            jsch.setKnownHosts(System.getProperty("user.home")
                    + "/.ssh/known_hosts");
            session = jsch.getSession(user, host, 22);
            UserInfo ui = new MyUserInfo(password);
            session.setUserInfo(ui);

            // ciphers offered in both directions
            Hashtable config = new Hashtable();
            config.put("cipher.s2c", "aes128-cbc,3des-cbc,blowfish-cbc");
            config.put("cipher.c2s", "aes128-cbc,3des-cbc,blowfish-cbc");

            // These lists replace JSch's defaults, so the server must support at least one of the
            // three ciphers; the first in this order that it also supports is used.
            session.setConfig(config);
            System.out.println("SftpTransfer.connect():");
            System.out.println("cipher.s2c = " + session.getConfig("cipher.s2c"));
            System.out.println("cipher.c2s = " + session.getConfig("cipher.c2s"));

            // The channel can only be opened on a connected session. chSftp is assigned last, so
            // after a failure it keeps whatever it held before.
            session.connect();

            Channel channel = session.openChannel("sftp");
            channel.connect();
            chSftp = (ChannelSftp) channel;
        } catch (Exception e) {
            System.out.println("SftpTransfer.connect(" + host + ", " + user
                    + ", ****): " + e);
            throw (new Exception("SftpTransfer.connect(" + host + ", " + user
                    + ", ****): " + e));
        }
    }

    /**
     * Returns true or throws and never returns false; the start folder must exist for the test to
     * pass.
     */
    public boolean testConnection(String host, String user, String password,
            String startFolder) throws Exception {
        try {
            connect(host, user, password);
            cd(startFolder);
            disconnect();
            return true; // success
        } catch (Exception e) {
            System.out.println("SftpTransfer.testConnection(" + host + ", "
                    + user + ", ****, " + startFolder + "): " + e);
            throw (e);
        }
    }

    public void cd(String path) throws Exception {
        try {
            if ((path == null) || (path.length() == 0)) // nothing to change to
            {
                return;
            }

            // Changes the remote working folder against which later relative puts and gets
            // resolve.
            chSftp.cd(path);
        } catch (Exception e) {
            System.out.println("SftpTransfer.cd(" + path + "): " + e);
            throw (new Exception("SftpTransfer.cd(" + path + "): " + e));
        }
    }

    public void put(String file) throws Exception {
        try {
            // '.' targets the remote working folder under the source file's own name, and
            // OVERWRITE replaces an existing file there.
            chSftp.put(file, ".", ChannelSftp.OVERWRITE);
        } catch (Exception e) {
            System.out.println("SftpTransfer.put(" + file + "): " + e);
            throw (new Exception("SftpTransfer.put(" + file + "): " + e));
        }
    }

    public void put(String srcFile, String dstFile) throws Exception {
        try {
            // Sanitized before the upload, so the error message shows the name actually tried.
            dstFile = replaceUnsupportedChars(dstFile);
            chSftp.put(srcFile, dstFile, ChannelSftp.OVERWRITE);
        } catch (Exception e) {
            System.out.println("SftpTransfer.put(" + srcFile + ", " + dstFile
                    + "): " + e);
            throw (new Exception("SftpTransfer.put(" + srcFile + ", "
                    + dstFile + "): " + e));
        }
    }

    public void get(String file) throws Exception {
        try {
            // Saves into the local process working folder under the remote file's name.
            chSftp.get(file, ".");
        } catch (Exception e) {
            System.out.println("SftpTransfer.get(" + file + "): " + e);
            throw (new Exception("SftpTransfer.get(" + file + "): " + e));
        }
    }

    public void disconnect() {
        try {
            // The channel runs inside the session, so it is closed first; errors are only logged.
            chSftp.disconnect();
            session.disconnect();
        } catch (Exception e) {
            System.out.println("SftpTransfer.disconnect(): " + e);
        }
    }

    /**
     * Answers JSch's interactive questions from code, supplying the password given to connect.
     */
    public static class MyUserInfo implements UserInfo {
        String passwd = null;

        public MyUserInfo(String password) {
            passwd = password;
        }

        public boolean promptYesNo(String str) {
            // a host met before must keep its key; a new one is stored on first use
            return str.indexOf("HAS CHANGED") < 0;
        }

        /**
         * Returning true makes JSch fetch the password from getPassword.
         */
        public boolean promptPassword(String message) {
            System.out.println("Sftp.promptPassword()");
            return true;
        }

        public String getPassword() {
            return passwd;
        }

        /**
         * Server messages are discarded.
         */
        public void showMessage(String message) {
        }

        /**
         * Accepts the passphrase prompt but offers no passphrase, since getPassphrase returns
         * null.
         */
        public boolean promptPassphrase(String message) {
            System.out.println("promptPassphrase(" + message + ")");
            return true;
        }

        public String getPassphrase() {
            System.out.println("getPassphrase()");
            return null;
        }
    }

    /**
     * SFTP carries its data over the one SSH connection, so there is no passive data mode to
     * switch on.
     */
    public void enterLocalPassiveMode() throws Exception {
        // do nothing
    }

    /**
     * Same mapping as in FtpTransfer: '?' and any character above U+2710 become '#', so 'q?.txt'
     * becomes 'q#.txt'.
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
