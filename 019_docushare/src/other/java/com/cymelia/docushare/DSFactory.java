package com.cymelia.docushare;

/**
 * This class is the factory used to create server objects.
 */
public final class DSFactory {

    private static DSFactorySpi factorySpi = null;

    // STATIC INITIALIZATION
   static {
      // The system property "docushare.factory" selects the SPI class by name; without it the impl
      // class below is loaded. The class needs a public no-argument constructor for newInstance.
      final String factoryKey = "docushare.factory";
      final String defaultFactory = "com.cymelia.docushare.impl.DSFactorySpiImpl";
      try {
         final String factoryClassName =
            System.getProperty(factoryKey, defaultFactory);
         // Any failure here, including a missing class or a wrong type in the cast, leaves
         // factorySpi null. Loading this class then still succeeds, and the failure appears later
         // as error 1100.
         factorySpi = (DSFactorySpi)Class.forName(factoryClassName).newInstance();
      } catch (Throwable t) {
         // factorySpi stays null; createServer reports the missing factory
      }
   }

    /**
     * convenience-method that calls <code>createServer(host, Registry.REGISTRY_PORT)</code>.
     *
     * @see #createServer(java.lang.String, int)
     */
    public static DSServer createServer(final String host)
        throws DSException, DSInvalidLicenseException {
        // Port 1099 is the default port of the Java RMI registry, which the javadoc above names as
        // Registry.REGISTRY_PORT.
        return createServer(host, 1099);
    }

    public static DSServer createServer(final String host, final int port)
        throws DSException, DSInvalidLicenseException {
        // This guard is needed because the static initializer may have left the SPI unset.
        if (factorySpi == null) {
           throw new DSException(1100, "No factory spi");
        }
        return factorySpi.createServer(host, port);
    }

    public static DSServer createServer(final DSServerID serverID)
        throws DSException, DSInvalidLicenseException {
        if (factorySpi == null) {
           throw new DSException(1100, "No factory spi");
        }
        return factorySpi.createServer(serverID);
    }


    /**
     *
     * @return Returns the current DSFactory spi implementation.
     *
     * @see #setDSFactorySpi
     */
    public static DSFactorySpi getDSFactorySpi() {
        return factorySpi;
    }


    /**
     * Replaces the current DSFactorySpi implementation.
     *
     * @param factorySpi The new DSFactorySpi; must not be null.
     */
    public static void setDSFactorySpi(final DSFactorySpi factorySpi) {
        // Null is rejected so that a successful static load can never be undone into the "No
        // factory spi" state by this setter.
        if ( factorySpi != null ) {
            DSFactory.factorySpi = factorySpi;
        }
        else {
            throw new NullPointerException();
        }
    }


    /**
     * Service provider interface that creates the server objects.
     *
     * @see #getDSFactorySpi
     * @see #setDSFactorySpi
     */
    public interface DSFactorySpi {

        /**
         * @see com.cymelia.docushare.DSFactory#createServer(java.lang.String,int)
         */
        DSServer createServer(String host, int port)
            throws DSException, DSInvalidLicenseException;


        /**
         * @see com.cymelia.docushare.DSFactory#createServer(java.lang.String)
         */
        DSServer createServer(String host)
            throws DSException, DSInvalidLicenseException;


        /**
         * @see com.cymelia.docushare.DSFactory#createServer(com.cymelia.docushare.DSServerID)
         */
        DSServer createServer(DSServerID id)
            throws DSException, DSInvalidLicenseException;
    }
}
