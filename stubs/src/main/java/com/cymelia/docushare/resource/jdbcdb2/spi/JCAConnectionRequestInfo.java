/*
 * Stand-in for JCAConnectionRequestInfo of the JCA resource adapter of the bundled JDBC drivers, which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the adapter calls.
 */
package com.cymelia.docushare.resource.jdbcdb2.spi;

import java.util.Objects;

import javax.resource.spi.ConnectionRequestInfo;

/** The user name and password a connection is asked for with. */
public class JCAConnectionRequestInfo implements ConnectionRequestInfo {

    private final String username;
    private final String password;

    public JCAConnectionRequestInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object o) {
        return o instanceof JCAConnectionRequestInfo && Objects.equals(username, ((JCAConnectionRequestInfo) o).username)
                && Objects.equals(password, ((JCAConnectionRequestInfo) o).password);
    }

    public int hashCode() {
        return Objects.hash(username, password);
    }
}
