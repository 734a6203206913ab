package com.cymelia.docushare;

/**
 * This class represents a factory to create the proxy-stubs of remote DocuShare servers.
 */
public final class DSFactory {


    /**
     * This stays null when the class named by the property cannot be loaded or instantiated.
     * createServer then throws until setDSFactorySpi installs a factory.
     */
    private static DSFactorySpi factorySpi = null;


      /*
       * storage key for the java/system property to set if you want to replace the
       * default factory
       */
      private static final String factoryKey = "docushare.factory";

      /*
       * default factory, should you not set your own via the property set in
       * 'factoryKey'
       */
      private static final String defaultFactory =
        "com.cymelia.docushare.impl.DSFactorySpiImpl";


      static {
        // Catching Throwable, not only Exception, means that linkage errors and failures inside
        // the factory's constructor leave the factory unset instead of failing the loading of
        // DSFactory itself.
        try {
          // use the factory in the property or the default if no property given.
          String className = System.getProperty(factoryKey, defaultFactory);
          // The class needs a public no-argument constructor and must implement DSFactorySpi, or a
          // cast or instantiation error leaves factorySpi null.
          factorySpi = (DSFactorySpi)Class.forName(className).newInstance();
        } catch (Throwable thr) {
          // leave factorySpi null; createServer reports the missing factory
        }
      }


    /**
        * This method returns a remote stub of the remote server specified using the default port 1099.
        *
        * @param serverName   The host name of the server.
        * @return             An object of type DSServer representing the remote server
        * @exception DSException if server cannot be not instantiated.
        * @exception DSInvalidLicenseException
        *                        if the license is missing or misconfigured.
        */

    public static DSServer createServer(String serverName)
        throws DSException, DSInvalidLicenseException {
        // 1099 is the default port of the Java RMI registry.
        return createServer(serverName, 1099);
    }


    /**
     * This method returns a remote stub of the remote server specified
     *
     * @param serverName   The host name of the server.
     * @param regPort      The port # of the registry where the server's
     *                     stub has been placed
     * @return             An object of type DSServer representing the remote server
     * @exception DSException   If server cannot be not instantiated.
     * @exception DSInvalidLicenseException
     *                        if the license is missing or misconfigured.
     */

    public static DSServer createServer(String serverName, int regPort)
        throws DSException, DSInvalidLicenseException {

        // Error code 1100 signals that no factory could be set up at class load and none has been
        // set since.
        if ( factorySpi == null )
          throw new DSException(
              1100, "No factory spi");
        // Calls the factory's two-argument form, so this class never uses the factory's
        // single-argument createServer.
        return factorySpi.createServer(serverName, regPort);

    }
    /**
        * This method returns a remote stub of the remote server specified
        *
        * @param serverID     The identifier of the server
        * @return             An object of type DSServer representing the remote server
        * @exception DSException if server cannot be not instantiated.
        * @exception DSInvalidLicenseException
        *                        if the license is missing or misconfigured.
        */

    public static DSServer createServer(DSServerID serverID)
        throws DSException, DSInvalidLicenseException {

        if ( factorySpi == null )
          throw new DSException(
              1100, "No factory spi");
        return factorySpi.createServer(serverID);

    }




    /**
     *
     * Returns the Factory spi instance.
     *
     * @return     The spi instance
     *
     */
    public static DSFactorySpi getDSFactorySpi(){
      // May return null when no factory is available.
      return factorySpi;
    }




    /**
     *
     * Sets the Factory spi instance. It may also
     * be used to replace the current spi with a new one.
     *
     * @param spi  The spi instance. Can not be null.
     * @exception NullPointerException if 'spi' is null
     */
    public static void setDSFactorySpi( DSFactorySpi spi ){
      // Rejecting null keeps createServer from hitting a null factory once one has been installed.
      // Replacing the factory affects only servers created afterwards.
      if( spi == null )
        throw new NullPointerException();

      // The field is static and not volatile, and no locking is done, so this change is global and
      // is not guaranteed to be seen by other threads.
      factorySpi = spi;
    }



    /**
     * An interface that defines a factory to create DSServer instances.
     */
    public interface DSFactorySpi {

        /**
         * This method returns an implemention of DSServer for a remote server.
         *
         * @param serverName  The host name of the server.
         * @return            An DSServer instance
         * @exception DSException  will be thrown if the server cannot be reached.
         * @exception DSInvalidLicenseException
         *                        if the license is invalid.
         */
        public DSServer createServer(String serverName)
            throws DSException, DSInvalidLicenseException;

        /**
         * This method returns an implementation of DSServer for a particular server.
         *
         * @param serverName  The host name of the server.
         * @param regPort     The port number of the registry where the server's stub
         *                    has been placed.
         * @return            An DSServer instance
         * @exception DSException  will be thrown if the server cannot be reached.
         * @exception DSInvalidLicenseException
         *                        if the license is invalid.
         */
        public DSServer createServer(String serverName, int regPort)
            throws DSException, DSInvalidLicenseException;

        /**
         * This method returns an implementation of DSServer for a particular server.
         *
         * @param serverID The identifier of the server.
         * @return         An DSServer instance
         * @exception DSException  will be thrown if the server cannot be reached.
         * @exception DSInvalidLicenseException
         *                        if the license is invalid.
         */
        public DSServer createServer(DSServerID serverID)
            throws DSException, DSInvalidLicenseException;

    }
}
