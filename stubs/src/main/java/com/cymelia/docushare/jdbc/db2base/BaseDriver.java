/*
 * Stand-in for BaseDriver of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC entry point of a bundled driver (the subclass in com.cymelia.docushare.jdbc.NAME answers
 * URLs that start with jdbc:docushare:NAME:). Talking to the server needs the wire-protocol layer,
 * which is not shipped, so every connection attempt to an accepted URL is refused with SQLState 08001;
 * the DriverManager then goes on to report it.
 */
public class BaseDriver implements Driver {

    protected static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot register " + driver.getClass().getName(), e);
        }
    }

    /** Prints the driver's name, version, URL prefix and compliance. */
    protected static void dumpDriverInfo(Driver driver) {
        System.out.println(driver.getClass().getName() + " " + driver.getMajorVersion() + "." + driver.getMinorVersion());
        if (driver instanceof BaseDriver) {
            System.out.println("URL prefix: " + ((BaseDriver) driver).urlPrefix());
        }
        System.out.println("JDBC compliant: " + driver.jdbcCompliant());
    }

    /** jdbc:docushare: and the last part of the driver's package name, e.g. jdbc:docushare:sqlserver: */
    private String urlPrefix() {
        String pk = getClass().getName();
        pk = pk.substring(0, pk.lastIndexOf('.'));
        return "jdbc:docushare:" + pk.substring(pk.lastIndexOf('.') + 1) + ":";
    }

    public boolean acceptsURL(String url) {
        String prefix = urlPrefix();
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        throw new SQLException(getClass().getName() + " cannot connect to " + url
                + ": the driver's database wire-protocol layer is not part of this build", "08001");
    }

    /** The given properties, one entry each. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        if (info == null) {
            return new DriverPropertyInfo[0];
        }
        DriverPropertyInfo[] result = new DriverPropertyInfo[info.size()];
        int i = 0;
        for (String name : info.stringPropertyNames()) {
            result[i++] = new DriverPropertyInfo(name, info.getProperty(name));
        }
        return result;
    }

    /** The version from the revision mark ("footprint") of the driver class, e.g. 3 and 1 for 3.1.3.0. */
    private int version(int part) {
        try {
            java.lang.reflect.Field f = getClass().getDeclaredField("footprint");
            f.setAccessible(true);
            String rev = ((String) f.get(null)).replaceAll("[^0-9.]", "");
            return Integer.parseInt(rev.split("\\.")[part]);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    public int getMajorVersion() {
        return version(0);
    }

    public int getMinorVersion() {
        return version(1);
    }

    /** Without its wire-protocol layer the driver cannot pass the JDBC compliance tests. */
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging");
    }
}
