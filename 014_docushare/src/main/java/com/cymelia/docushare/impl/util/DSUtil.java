/*
 * Resolves where configuration files, log files, the extension directory and the subscription
 * workflow directory live. Each lookup tries an ordered list of candidate paths built from system
 * properties, the install directory and the working directory, returns the first that passes a
 * check, and throws DSException when none does. The get* lookups accept only paths that already
 * exist, checked by checkFile, while the check* lookups accept paths that can be written or
 * created, checked by checkFileWrite. startupLogging combines both kinds of lookup to pick a log
 * file and configure log4j from a properties file, and isPortOpen with findOpenPort probe for a
 * free local TCP port.
 */
package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class DSUtil {

  private static final String _sPassword = "123";

  /**
   * Private constructor: every member is static, so the class is never instantiated.
   */
  private DSUtil(){
  }

  /**
   * Tries five candidates in order and returns the first that exists: the path in the system
   * property named by sKey, then sConfigFile under the com.cymelia.docushare.config directory,
   * under install/config, under the working directory, and under ./config. An unset directory
   * property is concatenated as the text null, so that candidate becomes a relative path starting
   * with null rather than being skipped.
   */
  public static String getConfigLocation( String sKey, String sConfigFile ) throws DSException {
    String sConfigFileLocation = System.getProperty( sKey );
    sConfigFileLocation = checkFile( sConfigFileLocation );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFile( System.getProperty( "com.cymelia.docushare.config" ) + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFile( System.getProperty( "com.cymelia.docushare.install" ) + File.separator + "config" + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFile( "." + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFile( "." + File.separator + "config" + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    throw new DSException( "DSUtil.getConfigLocation(S,S): unable to find configuration file " + sConfigFile );
  }

  /**
   * Shorter search than the two-argument form: only the config-directory property and
   * install/config are tried, so the working directory is never consulted.
   */
  public static String getConfigLocation( String sConfigFile ) throws DSException {
    String sConfigFileLocation = checkFile( System.getProperty( "com.cymelia.docushare.config" ) + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFile( System.getProperty( "com.cymelia.docushare.install" ) + File.separator + "config" + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    throw new DSException( "DSUtil.getConfigLocation(S): unable to find configuration file " + sConfigFile );
  }

  /**
   * Same five-step order as getConfigLocation(String, String), but a candidate only has to be
   * writable or creatable, so it can name a file that does not exist yet.
   */
  public static String checkConfigLocation( String sKey, String sConfigFile ) throws DSException {
    String sConfigFileLocation = System.getProperty(sKey);
    sConfigFileLocation = checkFileWrite(sConfigFileLocation);
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.config") + File.separator + sConfigFile);
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.install") + File.separator + "config" + File.separator + sConfigFile);
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFileWrite(
        "." + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFileWrite( "." + File.separator + "config" + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    throw new DSException( "DSUtil.checkConfigLocation(S,S): unable to find new configuration file location for " + sConfigFile );
  }

  /**
   * The first candidate is built from the property named config, not com.cymelia.docushare.config,
   * before falling back to install/config.
   */
  public static String checkConfigLocation( String sConfigFile ) throws DSException {
    String sConfigFileLocation = checkFileWrite( System.getProperty("config") + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    sConfigFileLocation = checkFileWrite( System.getProperty( "com.cymelia.docushare.install") + File.separator + "config" + File.separator + sConfigFile );
    if ( sConfigFileLocation != null ) {
      return sConfigFileLocation;
    }
    throw new DSException( "DSUtil.checkLogLocation(S): unable to find log file location for " + sConfigFile );
  }

	/**
	 * Same search order as getConfigLocation(String, String), with the com.cymelia.docushare.log
	 * directory and logs subdirectories in place of the config ones; only an existing file is
	 * accepted.
	 */
	public static String getLogLocation (String sKey, String sLogFile)
		throws DSException {
    String sLogFileLocation = System.getProperty(sKey);
    sLogFileLocation = checkFile(sLogFileLocation);
    if (sLogFileLocation != null) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFile(System.getProperty("com.cymelia.docushare.log") + File.separator + sLogFile);
    if (sLogFileLocation != null) {
      return sLogFileLocation;
    }
    sLogFileLocation =
        checkFile(System.getProperty("com.cymelia.docushare.install")
        + File.separator + "logs" + File.separator + sLogFile);
    if (sLogFileLocation != null) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFile("." + File.separator + sLogFile);
    if (sLogFileLocation != null) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFile("." + File.separator + "logs" + File.separator
        + sLogFile);
    if (sLogFileLocation != null) {
      return sLogFileLocation;
    }
		throw new DSException("DSUtil.getLogLocation(S,S): unable to find log file "
				+ sLogFile);
  }

  /**
   * Used first by startupLogging: only the log-directory property and install/logs are tried, and
   * the file must already exist.
   */
  public static String getLogLocation(String sLogFile) throws DSException {
    String sLogFileLocation = checkFile(System.getProperty("com.cymelia.docushare.log") + File.separator + sLogFile);
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFile( System.getProperty( "com.cymelia.docushare.install" ) + File.separator + "logs" + File.separator + sLogFile );
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    throw new DSException("DSUtil.getLogLocation(S): unable to find log file " + sLogFile);
  }

  /**
   * Writable counterpart of getLogLocation(String, String): the same five candidates, each
   * accepted when checkFileWrite can write or create it.
   */
  public static String checkLogLocation(String sKey, String sLogFile) throws DSException {
    String sLogFileLocation = System.getProperty(sKey);
    sLogFileLocation = checkFileWrite(sLogFileLocation);
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFileWrite( System.getProperty( "com.cymelia.docushare.log" ) + File.separator + sLogFile );
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFileWrite( System.getProperty("com.cymelia.docushare.install") + File.separator + "logs" + File.separator + sLogFile);
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFileWrite( "." + File.separator + sLogFile );
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    sLogFileLocation = checkFileWrite( "." + File.separator + "logs" + File.separator + sLogFile );
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    throw new DSException( "DSUtil.checkLogLocation(S,S): unable to find new log file location for " + sLogFile );
  }


  /**
   * Fallback used by startupLogging when no log file exists yet; it tries the
   * com.cymelia.docushare.log directory, then the directory in the property named logs, then
   * install/logs.
   */
  public static String checkLogLocation(String sLogFile) throws DSException {
    // Avoids a doubled separator: with the property set to /var/ds/logs/ and sLogFile ds.log the
    // candidate is /var/ds/logs/ds.log; without a trailing separator one is inserted.
    boolean bEndWithSep = System.getProperty( "com.cymelia.docushare.log" ) == null ? false :
      System.getProperty( "com.cymelia.docushare.log" ).endsWith( File.separator );
    String sLogFileLocation = checkFileWrite( System.getProperty( "com.cymelia.docushare.log" ) +
      ( bEndWithSep ? "" : File.separator ) + sLogFile );
    if ( sLogFileLocation != null )
      return sLogFileLocation;
    boolean bEndWithSepLogDir = System.getProperty( "logs" ) == null ? false :
      System.getProperty( "logs" ).endsWith( File.separator );
    sLogFileLocation = checkFileWrite( System.getProperty( "logs" ) +
      ( bEndWithSepLogDir ? "" : File.separator) + sLogFile );
    if ( sLogFileLocation != null )
      return sLogFileLocation;
    sLogFileLocation = checkFileWrite( System.getProperty( "com.cymelia.docushare.install") + File.separator + "logs" + File.separator + sLogFile );
    if ( sLogFileLocation != null ) {
      return sLogFileLocation;
    }
    throw new DSException( "DSUtil.checkLogLocation(S): unable to find log file location for " + sLogFile );
  }

  /**
   * The com.cymelia.docushare.extension property is taken as a complete path, not a directory to
   * append to; the fallback is the extension directory under the install directory.
   */
  public static String getSiteExtensionsLocation() throws DSException {
    String sExtensionsLocation = checkFile( System.getProperty( "com.cymelia.docushare.extension" ) );
    if ( sExtensionsLocation != null ) {
      return sExtensionsLocation;
    }
    sExtensionsLocation = checkFile( System.getProperty( "com.cymelia.docushare.install" ) + File.separator + "extension" );
    if ( sExtensionsLocation != null ) {
      return sExtensionsLocation;
    }
    throw new DSException( "DSUtil.getSiteExtensionsLocation(S): unable to find extension location" );
  }

	/**
	 * Same pattern as getSiteExtensionsLocation for the SubscriptionWorkflow directory; the
	 * exception message ends with the install-based path that was tried.
	 */
	public static String getSubscriptionWorkflowLocation() throws DSException {
		String workflowAppDir = checkFile(System
				.getProperty("com.cymelia.docushare.subscription"));
		if (null != workflowAppDir) {
			return workflowAppDir;
		}
    workflowAppDir = checkFile(System.getProperty("com.cymelia.docushare.install")
        + File.separator + "SubscriptionWorkflow");
		if (workflowAppDir != null) {
      return workflowAppDir;
    }
    throw new DSException("DSUtil.getSubscriptionWorkflowLocation(S): unable to " +
        "find subscriptions workflow location" + System.getProperty("com.cymelia.docushare.install")
        + File.separator + "SubscriptionWorkflow");
  }

  /**
   * Existence check for the get* lookups: returns the path unchanged when anything exists there,
   * file or directory, and null for a null or missing path.
   */
  private static String checkFile( String sFileLocation ) {
    if ( sFileLocation == null ) {
      return null;
    }
    File fCheckFile = new File( sFileLocation );
    if ( fCheckFile.exists() ) {
      return sFileLocation;
    }
    return null;
  }

  /**
   * Write check for the check* lookups; returns the path unchanged or null.
   */
  private static String checkFileWrite( String sFileLocation ) {
    if ( sFileLocation == null ) {
      return null;
    }
    File fCheckFile = new File( sFileLocation );
    // An existing writable file passes without being touched.
    if ( fCheckFile.canWrite() ) {
      return sFileLocation;
    }
    try {
      // Otherwise the path is probed by creating an empty file and deleting it again.
      // createNewFile returns false when something already exists there, so an existing read-only
      // file is rejected, and a missing parent directory raises IOException, which also yields
      // null.
      if ( fCheckFile.createNewFile() ) {
        fCheckFile.delete();
        return sFileLocation;
      }
      else {
        return null;
      }
    }
    catch ( IOException ioe ) {
      return null;
    }
  }

  /**
   * Returns true only when the credentials are a String equal to the class constant; null gives
   * false, while a non-String object makes the cast throw ClassCastException.
   */
  public static boolean verifyPassword( Object oCredentials ) {
    if ( oCredentials == null ) {
      return false;
    }
    String sCredentials = ( String )oCredentials;
    return _sPassword.equals( sCredentials );
  }

	/**
	 * Setup logging and return the location of the file being logged to.
	 * 
	 * @param sLogFileName -- the name of the logging file
	 * @param sLogHierarchy -- the logging hierarchy
	 * @param dslLoggingLevel -- the level to track
	 * @param dslCallingClassLogger -- the reference of the calling class
	 * @exception DSException -- if an error occurs
	 */
	public static String startupLogging (String sLogFileName, String sLogHierarchy,
			DSLevel dslLoggingLevel, DSLogger dslCallingClassLogger) throws DSException {
		String sLogFileLocation = null;
		String sLogPropFile = null;
		String sDefaultLogConfig = "log4j.config";
		FileInputStream fis;
		// An existing log file is preferred; only when none is found is a writable location looked
		// for, and failure of both is reported as LOGGING_LOG_FILE_NOT_WRITE with the second
		// failure as cause.
		try {
			sLogFileLocation = DSUtil.getLogLocation(sLogFileName);
		} catch (DSException dse) {
			try {
				sLogFileLocation = DSUtil.checkLogLocation(sLogFileName);
			} catch (DSException dse2) {
				throw new DSException(
						DSException.LOGGING_LOG_FILE_NOT_WRITE,
						"Unable to write a log file", dse2);
			}
		}
		try {
			// The log4j properties file must already exist under the config directory or
			// install/config; if it is not found, the DSException reaches the generic catch below
			// and is rethrown as UNKNOWN.
			sLogPropFile = DSUtil.getConfigLocation(sDefaultLogConfig);
			Properties pLogProperties = new Properties();
			fis = new FileInputStream(sLogPropFile);
			pLogProperties.load(fis);
			// Overrides the File setting of the appender named R with the location chosen above,
			// so whatever path the properties file holds is replaced before configure is called.
			pLogProperties.setProperty("log4j.appender.R.File",sLogFileLocation);
			PropertyConfigurator.configure(pLogProperties);
			// Set after configure, so these are the last levels this method applies to the
			// hierarchy logger and, when given, to the caller's logger.
			DSLogger dscConversion = DSLogger.getInstance(sLogHierarchy);
			dscConversion.setLevel(dslLoggingLevel);
			if (dslCallingClassLogger != null) {
				dslCallingClassLogger.setLevel(dslLoggingLevel);
			}
		} catch (FileNotFoundException fnfe) {
			throw new DSException(DSException.LOGGING_LOG_FILE_NOT_FOUND,
					"Logging file not found", fnfe);
		} catch (IOException ioe) {
			throw new DSException(DSException.LOGGING_LOG_IO_FAILURE,
					"Logging file io problem", ioe);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DSException(DSException.UNKNOWN, ex.getMessage(), ex);
		}
		return sLogFileLocation;
	}

	public static boolean isPortOpen(int iPortNumber) {
		boolean bResult = false;
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(iPortNumber);
			ss.close();
			// Backlog 0 lets ServerSocket use its default queue length.
			ss = new ServerSocket(iPortNumber, 0, InetAddress
					.getByName("127.0.0.1"));
			ss.close();
			bResult = true;
		} catch (Exception e) {
			// Not allowed to open this port
		}
		return bResult;
	}

  /**
   * Probes iPortNumber and then every tenth port above it, returning the first free one: starting
   * at 8080 with 8080 and 8090 busy, 8100 is returned. Once the candidate passes 65000 a
   * DSException ILLEGAL_VALUE is thrown, though a free starting port above 65000 is still returned
   * because it is checked before the bound.
   */
  public static int findOpenPort(int iPortNumber) throws DSException {
    boolean bFoundPort = false;
    while (! bFoundPort) {
    	if (isPortOpen(iPortNumber)) {
        bFoundPort = true;
        return iPortNumber;
      }
      iPortNumber += 10;
      if (iPortNumber > 65000) {
        throw new DSException(DSException.ILLEGAL_VALUE, "Port number out of bounds");
      }
    }
    throw new DSException(DSException.ILLEGAL_VALUE, "Port number out of bounds");
  }

}
