package com.cymelia.docushare.resource.jdbcdb2.spi;

import com.cymelia.docushare.db2util.UtilDebug;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * The generic implementation of the ManagedConnectionMetaData interface.
 * This returns such information as product name, version, maximum number of
 * connections and user name of the underlying connection per ManagedConnection.
 *
 * @see javax.resource.spi.ManagedConnectionMetaData
 */
public class JCAManagedConnectionMetaData implements ManagedConnectionMetaData
{
   private static String footprint="$Revision:   3.1.2.0  $";

    /**
     * The connection form the ManagedConnection that will be interrogated for
     * information about the physical connection.
     */
    private Connection     physConnectionHandle;
    /**
     * The name of the product, as specified by the connection.
     */
    private String         databaseName;
    /**
     * The version of the vendor's product, as specified by the connection.
     */
    private String         databaseVersion;
    /**
     * The maximum number of connections, as specified by the vendor;
     * -1 until fetched.
     */
    private int maxConnections;
    /**
     * The user name associated to this ManagedConnection.
     */
    private String userName;

    /**
     * The logger associated either to the ManagedConnection or the parent
     * factory.
     */
    protected JCALogger logger;

    /**
     * The exception factory for retrieving exception objects.
     */
    private JCAExceptions exceptions;
    /**
     * The constructor needs an active connection.
     * @param connection  - The connection to interrogate for meta info.
     * @param logger      - The LogWriter to send all logging information to.
     * @param exceptions  - The exception factory.
     */
    public JCAManagedConnectionMetaData(Connection connection,
                                        JCALogger logger,
                                        JCAExceptions exceptions)
    {
        // The connection is used directly and never closed here; the owning ManagedConnection
        // keeps and closes it.
        UtilDebug.ElleFen_assert("physConnecitonHandle must not be null", connection != null);
        UtilDebug.ElleFen_assert("exceptions must not be null", exceptions != null);

        this.physConnectionHandle = connection;
        this.logger = logger;
        this.exceptions = exceptions;

        //cached meta information associated with the physical connection
        this.databaseName = null;
        this.databaseVersion = null;
        // -1 marks "not fetched yet"; 0 is a legitimate JDBC answer meaning no limit or unknown.
        this.maxConnections = -1;
        this.userName = null;
    }
    /**
     * Returns the name of the EIS instance connected through the ManagedConnection
     * represented by this JCAManagedConnectionMetaData instance.  The value is
     * decided by the underlying connection.
     *
     * @return               - The database product name.
     *
     * @throws ResourceException - if the product name could not be fetched!
     */
    public String getEISProductName() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionMetaData.getEISProductName()");
        }

        // Each getter tests only its own field, but fetchMetaData fills all four; if the driver
        // returns null for this value, every call fetches again.
        if ( databaseName == null ) {
            fetchMetaData();
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionMetaData.getEISProductName", databaseName);
        }

        return databaseName;
    }

    /**
     * Returns the version of the EIS instance connected through the ManagedConnection
     * represented by this JCAManagedConnectionMetaData instance. The value is
     * decided by the underlying connection.
     *
     * @return               - The database product version.
     *
     * @throws ResourceException - if the product version could not be fetched!
     */
    public String getEISProductVersion() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionMetaData.getEISProductVersion()");
        }

        if ( databaseVersion == null ) {
            fetchMetaData();
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionMetaData.getEISProductVersion", databaseVersion);
        }

        return databaseVersion;
    }

    /**
     * Returns the maximum number of connections that are allowable
     * to the vendor at any one time, as reported by the underlying connection.
     *
     * @return               - The maximum number of connections.
     *
     * @throws ResourceException - if the maximum number of connections
     *                             could not be fetched
     */
    public int getMaxConnections() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionMetaData.getMaxConnections()");
        }

        if ( maxConnections == -1 ) {
            fetchMetaData();
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionMetaData.getMaxConnections", String.valueOf(maxConnections));
        }

        return maxConnections;
    }

    /**
     * Returns the user name that this ManagedConnection is associated
     * with when interacting with the underlying physical connection.
     *
     * @return               - The user name.
     *
     * @throws ResourceException - if the user name could not be fetched
     */
    public String getUserName() throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionMetaData.getUserName()");
        }

        if ( userName == null ) {
            fetchMetaData();
        }

        if (logger.getLogWriter() != null) {
            logger.printExit("ManagedConnectionMetaData.getUserName", userName);
        }

        return userName;
    }

    //-------------------------------------------------------------------------
    // Helper methods
    //-------------------------------------------------------------------------

    /**
     * Helper method to fetch the meta data associated with the physical connection.
     * This should be called from all of these four get<x> methods to fill in
     * the field with values.
     *
     * @throws ResourceException - if the call to the vendor connection fails
     *                             while fetching the meta info.
     */
    private void fetchMetaData() throws ResourceException{

        DatabaseMetaData metaData = null;

        try {
            // All four values are fetched in one pass, so one call fills the cache for every
            // getter; a failure partway through leaves the earlier fields set.
            metaData = physConnectionHandle.getMetaData();
            databaseName = metaData.getDatabaseProductName();
            databaseVersion = metaData.getDatabaseProductVersion();
            maxConnections = metaData.getMaxConnections();
            userName = metaData.getUserName();
        } catch (SQLException e) {
            throw exceptions.getException(e, 4308, 1);
        }
    }
}
