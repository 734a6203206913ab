/*
 * Stand-in for the user of the Ranab embedded FTP server, which no package registry serves; the
 * FTP work is handed on to Apache FtpServer (see FtpServer).
 */
package ranab.server.ftp;

/**
 * The account an FTP login is let in as (name and password), and the repository credentials
 * (DC user id and password) the connection keeps for the files received over it.
 */
public class FtpUser {

    private String name;
    private String password;
    private String dcUserId;
    private String dcPassword;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDCUserId() {
        return dcUserId;
    }

    public void setDCUserId(String dcUserId) {
        this.dcUserId = dcUserId;
    }

    public String getDCPassword() {
        return dcPassword;
    }

    public void setDCPassword(String dcPassword) {
        this.dcPassword = dcPassword;
    }

    public String toString() {
        return "FtpUser[" + name + "]";
    }
}
