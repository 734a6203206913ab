package com.cymelia.docushare.directory;

import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DirectoryFactory creates DirectoryServer objects.  Classes that need to synchronize
 * data with an external directory or to authenticate users should use this 
 * Factory's method <i>createServer</i> to create an object which implements 
 * the DirectoryServer Service Provider Interface (SPI).
 *
 * @see DirectoryServer
 * @see DirectoryFactorySpi
 * @see DirectoryConfigCommon
 */

public final class DirectoryFactory
{
  /**
   * Creates a DirectoryServer object
   * Classes that need to synchronize data with an external directory or
   * to authenticate users should use this factory method to create an object
   * that implements the DirectoryServer SPI.
   *
   * @param sDomain     domain
   * @exception         DirectoryException
   * @return            a DirectoryServer
   * @see               DirectoryServer
   */
  public synchronized static DirectoryServer createServer(String sDomain)
    throws DirectoryException
  {
    // Check to see if the Directory is up and running.
    ServiceStatus ssStatus = DirectoryService.getStatus();
    // Servers are handed out only while the Directory service is "Running" and not in "Admin"
    // mode; any other state gives error 1701 and admin mode gives 1702.
    if (!ssStatus.getServiceState().equals("Running"))
    {
      throw new DirectoryException(
        1701, 
            "Directory Factory - Invalid service state: " + ssStatus.getServiceState());
    }
    // If the Directory is in admin mode throw an exception
    if (ssStatus.getServiceSystemState().equals("Admin"))
    {
      throw new DirectoryException(
        1702, "Invalid service mode");      
    }
    // The SPI stays null if the static initializer failed to load it, and then every call ends in
    // error 17.
    if (_dfsFactorySpi != null)
      return _dfsFactorySpi.createServer(sDomain);
    else
      throw new DirectoryException(17, "No factory spi");
  }

  /**
   * Return a DirectoryFactorySpi object
   * 
   * @return SPI object
   * @see    DirectoryFactorySpi 
   */
  public static DirectoryFactorySpi getDirectoryFactorySpi()
  {
    // May return null when the static loading of the SPI failed.
    return _dfsFactorySpi;
  }

  /**
   * Replaces the DirectoryFactorySpi object. An exception is thrown
   * when the given factory SPI is null.
   *
   * @param dfsFactorySpi DirectoryFactorySpi object
   * @exception DirectoryException
   * @see DirectoryFactorySpi 
   */
  public static void setDirectoryFactorySpi (DirectoryFactorySpi dfsFactorySpi)
    throws DirectoryException
  {
      // A null argument is refused, so createServer never finds a null SPI that was set here.
      if(dfsFactorySpi == null)
      {
          throw new DirectoryException(8, "Invalid Factory SPI");
      }
      _dfsFactorySpi = dfsFactorySpi;
  }
  
  /**
   * The interface for the object which creates DirectoryServer objects.
   * Only one method is defined, <em>createServer</em>.  It takes one argument --
   * the domain--and will return an object which implements the DirectoryServer
   * Service Provider Interface.
   *
   */
  public interface DirectoryFactorySpi
  {
    public DirectoryServer createServer(String sDomain) throws
      DirectoryException;
  }


  // Constants and static variables
  private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("com.cymelia.docushare.directory");
	/**
	 * Empty, so log lines start with just the method header.
	 */
	private static final String LOG_CLASS_NAME = "";
  private static DirectoryFactorySpi _dfsFactorySpi = null;
  /**
   * Caches loaded classes by name, so a name already present is not loaded again with
   * Class.forName.
   */
  private static Map _mSpiFactoryClasses = Collections.synchronizedMap(new HashMap());

  // Static initialization block
  // Loads the spi object for the target directory service
  static
  {
	  	String LOG_HEADER = LOG_CLASS_NAME + "static: ";
    try {
      DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
      String sClassName = dcCommon.getSpiFactory();

      if(!_mSpiFactoryClasses.containsKey(sClassName)) {
          _mSpiFactoryClasses.put(sClassName, Class.forName(sClassName));
      }

      // Builds the SPI through its no-argument constructor. Any failure, including a missing class
      // or a failed cast, is only logged and leaves _dfsFactorySpi null.
      _dfsFactorySpi = (DirectoryFactorySpi) (((Class)_mSpiFactoryClasses.get(sClassName)).newInstance());
    } catch(Throwable ex) {
      //if it fails we all need to know about it
      _dscLog.error(LOG_HEADER + "Unable to create Directory SPI factory: " + ex.getMessage());
    }
  }
}
