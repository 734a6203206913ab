package com.cymelia.docushare.authentication;

import com.cymelia.docushare.authentication.impl.AuthenticationConfigCommon;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory for Authentication Service Provider Interface servers.
 * <p>
 * The SPI factory implementation is loaded from the common authentication
 * configuration. Instances of the SPI factory should not be returned to the
 * public via MBeans, RMI, or any other mechanism.
 *
 */

public final class AuthenticationFactory {

  // Logger category
  private static DSLogger _dscLog = DSLogger.getInstance( "com.cymelia.docushare.authentication" );

  /**
   * Each method's LOG_HEADER, like this constant, is kept for logging but is not used in the shown
   * methods.
   */
  private static final String LOG_CLASS_NAME = "";

  // Instance of this factory service provider
  private static AuthenticationFactorySpi _afsFactorySpi= null;

  // Hash table to store spi factory classes
  private static Map _mSpiFactoryClasses=  Collections.synchronizedMap( new HashMap() );

  // Instantiate default spi Factory
  static {
    String LOG_HEADER = "static: ";

    // The class name comes from the common authentication configuration; any failure here,
    // including a missing class, is only logged.
    try {

      // get spi factory name
      AuthenticationConfigCommon afcConfig = AuthenticationConfigCommon.getConfig();
      String sClassName = afcConfig.getSpiFactory();

      // register found spi implementation. Add to hash
      if ( !_mSpiFactoryClasses.containsKey( sClassName ) )
        _mSpiFactoryClasses.put( sClassName, Class.forName( sClassName ) );

      // Uses a public no-argument constructor. If it fails, _afsFactorySpi stays null and
      // createServer reports error 17.
      _afsFactorySpi = (AuthenticationFactorySpi)((Class)_mSpiFactoryClasses.get( sClassName ) ).newInstance();

    }

    catch ( Throwable ex ) {
        _dscLog.error( "static: Unable to create Authentication SPI factory: " + ex.getMessage() );
    }
  }

  /**
   * Factory method to return instances of available Authentication SPI servers.
   *
   * @param sDomain
   *            Domain that should be used to create the server.
   * @return Implementation of AuthenticationServer interface.
   * @throws AuthenticationException
   */
  public synchronized static AuthenticationServer createServer( String sDomain )
      throws AuthenticationException {

    String LOG_HEADER = "createServer: ";


    // A server is created only while the service is Running and its system state is not Admin.
    ServiceStatus ssStatus = AuthenticationService.getStatus();

    if ( !ssStatus.getServiceState().equals( "Running" ) )
      throw new AuthenticationException( 501, "Invalid service state" );

    if ( ssStatus.getServiceSystemState().equals( "Admin" ) )
      throw new AuthenticationException( 502, "Invalid service mode" );

    if ( _afsFactorySpi == null )
      throw new AuthenticationException( 17, "No factory spi" );

    return _afsFactorySpi.createServer( sDomain );
  }

  /**
   * Return the instance of the authentication service provider interface
   * factory
   *
   * @return Authentication SPI service provider factory
   */
  public static AuthenticationFactorySpi getAuthenticationFactorySpi() {

    String LOG_HEADER = "AuthenticationFactorySpi: ";

    return _afsFactorySpi;
  }

  /**
   * Specify the actual implementation provider factory
   *
   * @param afsFactorySpi
   *            New authentication service provider interface factory
   * @throws AuthenticationException
   */
  public static void setAuthenticationFactorySpi(
      AuthenticationFactorySpi afsFactorySpi ) throws AuthenticationException {

    String LOG_HEADER = "setAuthenticationFactorySpi: ";

    if ( afsFactorySpi == null )
      throw new AuthenticationException( 8, "Invalid agrument" );

    // This replaces the factory without synchronization, so it can race with createServer.
    _afsFactorySpi = afsFactorySpi;
  }

  /**
   * Interface defining all services provided by a standard factory
   * implementation
   * <p>
   * Factory classes implementing this interface provide SPI access to the
   * security service.
   *
   */
  public interface AuthenticationFactorySpi {

    /**
     * This method returns a new AuthenticationServer.
     *
     * @param sDomain
     *            This parameter provides the implementation specific domain
     *            that most manage.
     *
     * @return An object implementing the AuthenticationServer interface.
     * @throws AuthenticationException
     */

    public AuthenticationServer createServer( String sDomain )
        throws AuthenticationException;

  } // inner class AuthenticationFactorySpi

} // class AuthenticationFactory
