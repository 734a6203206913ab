package com.cymelia.docushare.exporter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public final class SmbTransfer implements Transferable {
    /**
     * Folder on the share that uploads go into; null until the private connect succeeds.
     */
    private SmbFile smb;
    String smbUrl;
    String host;
    String user;
    String password;
    /**
     * Path below the host, extended by each cd call.
     */
    String dir;
    /**
     * Adds a 'domain;' prefix to the URL when set; this class itself only ever sets it to null.
     */
    String domain;

    public void disconnect() {
        host = null;
        user = null;
        password = null;
        dir = null;
        smbUrl = null;
        domain = null;
        smb = null;
    }

    /**
     * Builds the URL from the stored fields. A malformed URL is only logged, with the password
     * masked, and smb keeps its previous value.
     */
    private void connect() throws Exception {
        smbUrl = prepareSmbPath(domain, host, user, password, dir);
        try {
            if (smbUrl != null) {
                smb = new SmbFile(smbUrl);
            }
        } catch (IOException e) {
            System.out.println("Connection to "
                    + prepareSmbPath(domain, host, user, "****", dir) + " fail.");
        }
    }

    public void connect(String host, String user, String password)
            throws Exception {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    /**
     * Overwrites the stored connection values, then checks the folder: a plain file fails, a
     * writable folder passes, and otherwise writing and then deleting a file named 'temp' decides
     * the result.
     */
    public boolean testConnection(String host, String user, String password,
            String dir) throws Exception {
        this.host = host;
        this.user = user;
        this.password = password;
        this.dir = dir;

        connect();
        if (smb.isFile()) {
            return false;
        }

        if (smb.canWrite()) {
            return true;
        }

        // write and remove a temporary file to check write access
        OutputStream os = null;
        try {
            SmbFile temp = new SmbFile(smb, "temp");
            os = (OutputStream) new SmbFileOutputStream(temp);
            os.close();
            if (temp.exists()) {
                temp.delete();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Paths accumulate: with dir 'share', cd('out') gives 'share/out', and a second cd('x') gives
     * 'share/out/x'. Each change rebuilds smb, while a null or empty path changes nothing.
     */
    public void cd(String path) throws Exception {
        if ((path != null) && (path.length() > 0)) {
            if ((dir != null) && (dir.length() > 0)) {
                dir = dir + "/" + path;
            } else {
                dir = path;
            }
        } else {
            return;  // stay in current working directory
        }
        connect();
    }

    public void enterLocalPassiveMode() throws Exception {
        // do nothing
    }

    /**
     * Normalizes separators and uploads under the last path segment, so 'C:\out\a.pdf' goes up as
     * 'a.pdf'.
     */
    public void put(String file) throws Exception {
        file = file.replace('\\', '/');

        String remote = file;
        int idx = file.lastIndexOf('/');
        if (idx != -1) {
            remote = file.substring(idx + 1);
        }
        put(file, remote);
    }

    public void put(String file, String remote) throws Exception {
        FileInputStream in = null;
        SmbFileOutputStream out = null;
        if (smb == null) {
            connect();  // no start folder, so cd never connected
        }
        // The new file is named relative to the folder smb points to.
        SmbFile newSmbFile = new SmbFile(smb, remote);

        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            System.out.println("File put failed: Input file " + file
                    + " not found!");
            throw e;
        }
        try {
            // The input stream is closed before each rethrow, so a failed open on the share does
            // not leave the local file open.
            out = (SmbFileOutputStream) newSmbFile.getOutputStream();
        } catch (SmbException e) {
            System.out.println("File put failed: SmbException");
            in.close();
            throw e;
        } catch (MalformedURLException e) {
            System.out.println("File put failed: MalformedURLException");
            in.close();
            throw e;
        } catch (UnknownHostException e) {
            System.out.println("File put failed: UnknownHostException");
            in.close();
            throw e;
        }

        // Copies in 8 KB chunks until read reports the end, and closes both streams only after the
        // whole file is written.
        byte[] b = new byte[8192];
        int n;
        int tot = 0;
        try {
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
                tot += n;
            }
            in.close();
            out.close();
        } catch (IOException e) {
            System.out.println("File put failed: IOException");
            throw e;
        }
    }

    public void get(String file) throws Exception {
    }

    private String prepareSmbPath(String d, String h, String u, String p,
            String sharedDir) {
        sharedDir = h + "/" + (sharedDir == null ? "" : sharedDir);
        sharedDir = sharedDir.replace('\\', '/');
        if (sharedDir.startsWith("//") == true) {
            sharedDir = sharedDir
                    .substring(2, sharedDir.length());
        }
        String domain = (d == null) ? "" : escapeUserInfo(d) + ";";
        String userna = (u == null) ? "" : escapeUserInfo(u) + ":";
        String passwd = (p == null) ? "" : escapeUserInfo(p) + "@";
        String slashf = (sharedDir.endsWith("/") == true) ? "" : "/";
        return "smb://" + domain + userna + passwd + sharedDir + slashf;
    }

    /**
     * Percent-encodes ASCII characters other than letters, digits and '-._~' with lowercase hex,
     * so ':' becomes '%3a'; non-ASCII characters pass through unchanged.
     */
    private static String escapeUserInfo(String str) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 128 && !Character.isLetterOrDigit(c) && "-._~".indexOf(c) < 0)
                buff.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xF, 16));
            else
                buff.append(c);
        }
        return buff.toString();
    }

}
