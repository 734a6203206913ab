package com.cymelia.docushare;

/**
 *  Creates connections to DocuShare servers through a pluggable
 *  DSFactorySpi.
 */
public final class DSFactory {

    /**
     *  Creates a DocuShare server connection on the specified host and specific
     *  port
     *
     *@param  host                  The host name
     *@param  port                  The port number
     *@exception  DSException       unable to create server
     *@exception  DSInvalidLicenseException  unable to create server
     *@return                       <code>DSServer</code>
     */
    public static DSServer createServer(String host, int port)
            throws DSException, DSInvalidLicenseException {
        // Stays null when the static initializer failed to load a factory and no factory was set
        // since. In that case every createServer call fails here.
        if (factorySpi == null) {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM,
                    "No factory spi");
        }
        return factorySpi.createServer(host, port);
    }

    /**
     *  Creates a DocuShare server connection on the specified host and default
     *  port 1099
     *
     *@param  host                  The host name
     *@exception  DSException       unable to create server
     *@exception  DSInvalidLicenseException  unable to create server
     *@return                       the DSServer
     */
    public static DSServer createServer(String host)
            throws DSException, DSInvalidLicenseException {
        // Falls back to port 1099 and goes through the same null check on the factory.
        return createServer(host, 1099);
    }

    /**
     *  Creates a DocuShare server connection to the server with the given ID,
     *  which is its host name with the port appended after a colon unless it
     *  is the default port 1099.
     *
     *@param  serverID              The server ID
     *@exception  DSException       unable to create server
     *@exception  DSInvalidLicenseException  unable to create server
     *@return                       the DSServer
     */
    public static DSServer createServer(DSServerID serverID)
            throws DSException, DSInvalidLicenseException {
        String id = serverID.toExternalForm();
        int colon = id.lastIndexOf(':');
        if (colon < 0) {
            return createServer(id);
        }
        try {
            return createServer(id.substring(0, colon), Integer.parseInt(id.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, "Invalid server ID " + id);
        }
    }

    /**
     *  DSFactory needs an instance of a DSFactorySpi that implements its
     *  createServer methods.
     *
     *@return    The DSFactorySpi used by this DSFactory
     */
    public static DSFactorySpi getDSFactorySpi() {
        return factorySpi;
    }

    /**
     *  The plugin DSFactory uses to implement the createServer methods.
     */
    public static interface DSFactorySpi {

        /**
         *  Creates a DocuShare server connection.
         *
         *@param  host                  The host name.
         *@param  port                  The port number.
         *@exception  DSException       operation failed
         *@exception  DSInvalidLicenseException  unable to start server
         *@return                       The server.
         */
        public DSServer createServer(String host, int port)
                throws DSException, DSInvalidLicenseException;


        /**
         *  Creates a DocuShare server connection on the default port.
         *
         *@param  host                  The host name
         *@exception  DSException       operation failed
         *@exception  DSInvalidLicenseException  unable to start server
         *@return                       The server.
         */
        public DSServer createServer(String host)
                throws DSException, DSInvalidLicenseException;
    }


    /**
     *  Sets the DSFactorySpi to use when DSFactory is to implement the
     *  createServer method. If this is not done, the factory named by the
     *  "docushare.factory" system property, or the default factory, is used.
     *
     *@param  dsFactorySpi  the DSFactorySpi to use
     */
    public static void setDSFactorySpi(DSFactorySpi dsFactorySpi) {
        // Rejects null so that a factory that loaded cannot later be cleared.
        if (dsFactorySpi == null) {
            throw new NullPointerException();
        }
        factorySpi = dsFactorySpi;
    }

    // The default factory is overridden by the "docushare.factory" system
    // property, which names the factory class.
    private static final String factoryKey = "docushare.factory";
    private static final String defaultFactory =
        "com.cymelia.docushare.impl.DSFactorySpiImpl";

    private static DSFactorySpi factorySpi = null;

    /**
     * Initialize the factory class, ignoring any failure.
     */
    static {
        // Any Throwable, including a missing class, is swallowed so that loading DSFactory never
        // fails. The failure only shows up later as the DSException from createServer.
        try {
            // Reads the "docushare.factory" system property, falling back to the built-in
            // implementation class name.
            String factoryName = System.getProperty(factoryKey, defaultFactory);
            Class factoryClass = Class.forName(factoryName);
            // The named class needs a public no-argument constructor and must implement
            // DSFactorySpi. Otherwise the cast or the instantiation throws.
            factorySpi = (DSFactorySpi) factoryClass.newInstance();
        } catch (Throwable e) {}
    }
}
