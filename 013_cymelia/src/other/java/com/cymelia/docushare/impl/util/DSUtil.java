package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 *
 * DSUtil is the static utility class used by various classes.
 */
public class DSUtil {
    private static final String _sPassword = "<PASSWORD>";

    /*
     * Should not be able to instantiate this.
     */
    private DSUtil() {
    }

    /**
     * Get the location of the specific configuration file.
     * Will check the system property specified by sKey. If that does not
     * exists, will check under the System property com.cymelia.docushare.config.
     * If that does not exists, will check under the System property
     * com.cymelia.docushare.install/config. If that does not exists, will
     * try in the local directory. If that does not exists, will throw an DSException;
     *
     * @param sKey System property key to check.
     *
     * @param sConfigFile The configuration file name.
     *
     * @return The file location to use.
     */
    public static String getConfigLocation(String sKey, String sConfigFile)
            throws DSException {
        // Search order: the sKey property, the config directory, install/config, ./, ./config. The
        // first path that exists wins.
        String sConfigFileLocation = null;

        // First, lookup system property based on the given key
        sConfigFileLocation = System.getProperty(sKey);
        // If sKey is unset, checkFile receives null and the lookup moves on to the next step.
        sConfigFileLocation = checkFile(sConfigFileLocation);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Second, lookup in the config dir
        sConfigFileLocation = checkFile(System.getProperty("com.cymelia.docushare.config") +
                        File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Third, lookup in the docushare/config
        sConfigFileLocation = checkFile(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "config" + File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // fourth, is it local
        sConfigFileLocation = checkFile("." + File.separator +
                               sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // fifth, is it local
        sConfigFileLocation = checkFile("." + File.separator + "config" + File.separator +
                               sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // The exception is reached only when none of the five candidates exists.
        throw new DSException(
            "DSUtil.getConfigLocation(S,S): unable to find configuration file " + sConfigFile);
    }

    /**
     * Get the location of the specific configuration file.
     * Will check under the System property com.cymelia.docushare.config.
     * If that does not exists, will check under the System property
     * com.cymelia.docushare.install/config. If that does not exists, will
     * throw an DSException;
     *
     * @param sConfigFile The configuration file name.
     *
     * @return The file location to use.
     */
    public static String getConfigLocation(String sConfigFile)
            throws DSException {
        String sConfigFileLocation = null;

        // Lookup in the config dir
        sConfigFileLocation = checkFile(System.getProperty("com.cymelia.docushare.config") +
                        File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Lookup in the docushare/config
        sConfigFileLocation = checkFile(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "config" + File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        throw new DSException(
            "DSUtil.getConfigLocation(S): unable to find configuration file " + sConfigFile);
    }

    /**
     * Get a valid location for the specific configuration file.
     * Will check the system property specified by sKey. If that does not
     * exists, will check under the System property com.cymelia.docushare.config.
     * If that does not exists, will check under the System property
     * com.cymelia.docushare.install/config. If that does not exists, will
     * try in the local directory. If that does not exists, will throw an DSException;
     *
     * @param sKey System property key to check.
     *
     * @param sConfigFile The configuration file name.
     *
     * @return The file location to use.
     */
    public static String checkConfigLocation(String sKey, String sConfigFile)
            throws DSException {
        String sConfigFileLocation = null;

        // First, lookup system property based on the given key
        sConfigFileLocation = System.getProperty(sKey);
        // Unlike getConfigLocation, a candidate is accepted here if it is writable or can be
        // created, even if it does not exist yet.
        sConfigFileLocation = checkFileWrite(sConfigFileLocation);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Second, lookup in the config directory
        sConfigFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.config") +
                               File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Third, lookup in the docushare/config directory
        sConfigFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "config" + File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Fourth, is it local
        sConfigFileLocation = checkFileWrite("." + File.separator +
                               sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // fifth, is it local
        sConfigFileLocation = checkFileWrite("." + File.separator + "config" + File.separator +
                               sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        throw new DSException(
            "DSUtil.checkConfigLocation(S,S): unable to find new configuration file location for " +
                                sConfigFile);
    }

    /**
     * Get a valid location for the specific configuration file.
     * Will first check under the System property config. If
     * that does not exists, will check under the System property com.cymelia.docushare.install/config.
     * If that does not exists, will throw an DSException;
     *
     * @param sConfigFile The configuration file name.
     *
     * @return The file location to use.
     */
    public static String checkConfigLocation(String sConfigFile) throws DSException {
        String sConfigFileLocation = null;

        // First, lookup under the config system property
        sConfigFileLocation = checkFileWrite(System.getProperty("config") +
                               File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        // Second, lookup in the docushare/config
        sConfigFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "config" + File.separator + sConfigFile);

        if(sConfigFileLocation != null) {
            return sConfigFileLocation;
        }

        throw new DSException(
            "DSUtil.checkLogLocation(S): unable to find log file location for " + sConfigFile);
    }

    /**
     * Get the location of the specific log file.
     * Will check the system property specified by sKey. If that does not
     * exists, will check under the System property com.cymelia.docushare.log.
     * If that does not exists, will check under the System property
     * com.cymelia.docushare.install/logs. If that does not exists, will
     * try in the local directory. If that does not exists, will throw an DSException;
     *
     * @param sKey System property key to check.
     *
     * @param sLogFile The log file name.
     *
     * @return The file location to use.
     */
    public static String getLogLocation(String sKey, String sLogFile)
            throws DSException {
        // This uses the same five-step order as getConfigLocation, but with the log directories.
        String sLogFileLocation = null;

        // First, lookup system property based on the given key
        sLogFileLocation = System.getProperty(sKey);
        sLogFileLocation = checkFile(sLogFileLocation);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Second, lookup in the logs dir
        sLogFileLocation = checkFile(System.getProperty("com.cymelia.docushare.log") +
                        File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Third, lookup in the docushare/logs
        sLogFileLocation = checkFile(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "logs" + File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Fourth, is it local
        sLogFileLocation = checkFile("." + File.separator +
                               sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // fifth, is it local
        sLogFileLocation = checkFile("." + File.separator + "logs" + File.separator +
                               sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        throw new DSException(
            "DSUtil.getLogLocation(S,S): unable to find log file " + sLogFile);
    }

    /**
     * Get a valid location for the specific log file.
     * Will first check under the System property com.cymelia.docushare.log. If
     * that does not exists, will check under the System property com.cymelia.docushare.install/logs.
     * If that does not exists, will throw an DSException;
     *
     * @param sLogFile The log file.
     *
     * @return The file location to use.
     */
    public static String getLogLocation(String sLogFile) throws DSException {
        String sLogFileLocation = null;

        // First, lookup in the logs dir
        sLogFileLocation = checkFile(System.getProperty("com.cymelia.docushare.log") +
                               File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Second, lookup in the docushare/logs
        sLogFileLocation = checkFile(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "logs" + File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        throw new DSException(
            "DSUtil.getLogLocation(S): unable to find log file " + sLogFile);
    }

    /**
     * Get a valid location for the specific log file.
     * Will check the system property specified by sKey. If that does not
     * exists, will check under the System property com.cymelia.docushare.log.
     * If that does not exists, will check under the System property
     * com.cymelia.docushare.install/logs. If that does not exists, will
     * try in the local directory. If that does not exists, will throw an DSException;
     *
     * @param sKey System property key to check.
     *
     * @param sLogFile The log file name.
     *
     * @return The file location to use.
     */
    public static String checkLogLocation(String sKey, String sLogFile)
            throws DSException {
        String sLogFileLocation = null;

        // First, lookup system property based on the given key
        sLogFileLocation = System.getProperty(sKey);
        sLogFileLocation = checkFileWrite(sLogFileLocation);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Second, lookup in the logs directory
        sLogFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.log") +
                               File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Third, lookup in the docushare/logs directory
        sLogFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "logs" + File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Fourth, is it local
        sLogFileLocation = checkFileWrite("." + File.separator +
                               sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // fifth, is it local
        sLogFileLocation = checkFileWrite("." + File.separator + "logs" + File.separator +
                               sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        throw new DSException(
            "DSUtil.checkLogLocation(S,S): unable to find new log file location for " +
                                sLogFile);
    }

    /**
     * Get a valid location for the specific log file.
     * Will first check under the System property com.cymelia.docushare.log. If
     * that does not exists, will check under the System property logs, then
     * under the System property com.cymelia.docushare.install/logs.
     * If that does not exists, will throw an DSException;
     *
     * @param sLogFile The log file.
     *
     * @return The file location to use.
     */
    public static String checkLogLocation(String sLogFile) throws DSException {
        // Order: the com.cymelia.docushare.log property, the bare "logs" property, then
        // install/logs.
        String sLogFileLocation = null;

        // First, lookup in the logs dir
        sLogFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.log") +
                               File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Second, lookup under the logs system property
        sLogFileLocation = checkFileWrite(System.getProperty("logs") +
                               File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        // Third, lookup in the docushare/logs
        sLogFileLocation = checkFileWrite(System.getProperty("com.cymelia.docushare.install") +
                        File.separator + "logs" + File.separator + sLogFile);

        if(sLogFileLocation != null) {
            return sLogFileLocation;
        }

        throw new DSException(
            "DSUtil.checkLogLocation(S): unable to find log file location for " + sLogFile);
    }

    /**
     * Get the location of the site extensions directory.
     * Will check under the System property com.cymelia.docushare.extension. If
     * that does not exists, will check under the System property com.cymelia.docushare.install/extension.
     * If that does not exists, will throw an DSException;
     *
     * @return The extensions directory.
     */
    public static String getSiteExtensionsLocation()
            throws DSException {

        String sExtensionsLocation = null;

        // An unset property gives null here, which checkFile passes through as null.
        sExtensionsLocation = checkFile(System.getProperty("com.cymelia.docushare.extension"));

        if ( sExtensionsLocation != null ) {
            return sExtensionsLocation;
        }

        // Lookup under the docushare install...
        sExtensionsLocation = checkFile(System.getProperty("com.cymelia.docushare.install") +
                                        File.separator + "extension");

        if ( sExtensionsLocation != null ) {
            return sExtensionsLocation;
        }

        throw new DSException("DSUtil.getSiteExtensionsLocation(S): unable to find extension location");
    }

    /**
     * Check if the file is valid by seeing if it exists.
     *
     * @param sFileLocation The file name.
     *
     * @return Returns the passed file name if the file
     * exists.
     */
    private static String checkFile(String sFileLocation) {
        // Null is passed on as null, so the caller's chain of lookups simply continues.
        if(sFileLocation == null) {
            return null;
        }

        File fCheckFile = new File(sFileLocation);

        // exists() is true for directories as well as files, so a directory path is accepted too.
        if(fCheckFile.exists()) {
            return sFileLocation;
        }

        return null;
    }

    /**
     * Check if the file is valid by seeing if it can be written.
     *
     * @param sFileLocation The file name.
     *
     * @return Returns the passed file name if the file
     * is writable or can be created.
     */
    private static String checkFileWrite(String sFileLocation) {
        if(sFileLocation == null) {
            return null;
        }

        File fCheckFile = new File(sFileLocation);

        // canWrite() is false for a path that does not exist yet, so creation is tried next.
        if(fCheckFile.canWrite()) {
            return sFileLocation;
        }

        try {
            // A probe file is created and removed at once, leaving the filesystem unchanged. This
            // returns false if the file already exists, and throws IOException if the parent
            // directory is missing. Both cases reject the path.
            if(fCheckFile.createNewFile()) {
                // delete if only check
                fCheckFile.delete();

                return sFileLocation;
            }
        } catch(IOException ie) {
            return null;
        }

        return null;
    }

    public static boolean verifyPassword(Object oCredentials) {
        if(oCredentials == null) {
            return false;
        }

        String sCredentials = (String)oCredentials;

        return _sPassword.equals(sCredentials);
    }

    /**
     * Starting up logging for the DSException logging classes.
     *
     * @param sLogFileName The base name of the log file to use.
     *
     * @param sLogHierarchy The base name of the logging hierarchy.
     *
     * @param dslLoggingLevel The logging level to use.
     *
     * @param dslCallingClassLogger The logger of the calling class so that the
     *                              appropriate logging level can be set.
     *
     * @return The actual logging file used.
     */
    public static String startupLogging(String       sLogFileName,
                                        String       sLogHierarchy,
                                        DSLevel  dslLoggingLevel,
                                        DSLogger dslCallingClassLogger)
                                        throws DSException {
        String         sLogFileLocation = null;
        String         sLogPropFile     = null;
        String         sDefaultLogConfig= "log4j.config";

        // An existing log file is preferred. Otherwise a location where one can be created is
        // used.
        try {
            sLogFileLocation = getLogLocation(sLogFileName);
        } catch(DSException dse) {
            try {
                // Not in a valid initialized place, try to use our local
                // log directory.
                sLogFileLocation = checkLogLocation(sLogFileName);
            } catch(DSException dse2) {
                throw new DSException(
                            3301,
                            "Unable to write a log file",dse2);
            }
        }

        try {

            // The log4j configuration must exist; it is never created.
            sLogPropFile = getConfigLocation(sDefaultLogConfig);

            Properties pLogProperties = new Properties();
            FileInputStream fis = new FileInputStream(sLogPropFile);
            pLogProperties.load(fis);

            // Update the location of the log file
            pLogProperties.setProperty("log4j.appender.R.File",sLogFileLocation);
        
            // Configure using the modified properties
            PropertyConfigurator.configure(pLogProperties);
        
            DSLogger dscConversion =
                  (DSLogger)DSLogger.getInstance(sLogHierarchy);

            // The hierarchy logger and the caller's logger are both set to the same level.
            dscConversion.setLevel(dslLoggingLevel);
            if (dslCallingClassLogger != null) {
                dslCallingClassLogger.setLevel(dslLoggingLevel);
            }

        } catch(FileNotFoundException fnfe) {
            throw new DSException(
                    3300,
                    "Logging file not found",fnfe);
        } catch(IOException ioe) {
            throw new DSException(
                    3302,
                    "Logging file io problem",ioe);
        } catch(Exception ex) {
            // Any other failure is reported with code 0, and the original exception is kept as the
            // cause.
            ex.printStackTrace();
            throw new DSException(
                0, ex.getMessage(), ex);
        }

        return sLogFileLocation;
    }

    /**
     * Verifies whether or not the passed in port number can be bound on this
     * host, i.e. is not in use.
     */
    public static boolean isPortOpen(int iPortNumber) {
        boolean bResult = false;

        try {
            // This binds on all local addresses. Port 0 binds to any free port and so always
            // reports true; an out-of-range port throws and yields false.
            ServerSocket ss = new ServerSocket(iPortNumber);
            ss.close();
            bResult = true;
        } catch (Exception e) {
            // defaults to return false if error
        }
        return bResult;
    }


}
