/*
 * Runs a command-line tool that turns argument keywords into mode flags and then runs the
 * installation and maintenance tasks those flags select. Most tasks build an UpdateConfig with
 * parsePropertyFile, which copies keys from a Java properties file into setters and fills in
 * defaults. The config and config2 modes pass that object to runConfig or runConfigSecond, and
 * both of those call checkData first to reject missing required values. The parsed file sits in
 * one static Properties that every parse shares. The password, bits, jdbc, nojdbc, migrate and
 * iconfig modes end the process with System.exit, so at most one of them runs and later modes are
 * skipped. The remaining modes run one after another in a fixed order, and the run finishes with
 * exit status 0.
 */
package com.cymelia.docushare.cli;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.AmberProperties;
import com.cymelia.docushare.common.impl.ContentStore;
import com.cymelia.docushare.common.impl.DSCommonProperties;
import com.cymelia.docushare.common.impl.Drala;
import com.cymelia.docushare.common.impl.JDBCProperties;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.common.impl.RMI;
import com.cymelia.docushare.common.impl.Tomcat;
import com.cymelia.docushare.common.impl.TomcatConfig;
import com.cymelia.docushare.common.impl.Utility;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.impl.util.DSHostID;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.license.DSLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;

/**
 * Holds only static helpers and a few instance methods; main builds one instance so that it can
 * reach runConfig, runConfigSecond, testGather and runPatch.
 */
public class ConfigDriver {
    /**
     * Every parsePropertyFile call loads into this one object without clearing it. If a run parses
     * twice, for example config and then config2, keys from the first file stay visible unless the
     * second file sets them again.
     */
    private static Properties _pConfigProperties = new Properties();
    /**
     * Bucket count used when com.cymelia.docushare.contentstore.buckets is missing, empty or not an
     * integer.
     */
    private static final int _iContentStoreBuckets = 512;
    /**
     * Market used when com.cymelia.docushare.market is absent. Any market equal to it (ignoring
     * case) turns three-permission mode on.
     */
    private static final String _sMarket = "XRX";
    /**
     * Market name used when com.cymelia.docushare.market.name is absent. That absence also forces
     * three-permission mode on, even after a non-matching market has turned it off.
     */
    private static final String _sMarketName = "XRX";

    /**
     * Returns true only when all three rules hold: the password has at least 8 characters, it
     * contains at least one letter that upper-casing changes and one that lower-casing changes,
     * and it contains at least one ASCII digit. For example, "Secret12" passes, "secret12" fails
     * the mixed-case rule and "Secretpw" fails the digit rule. A null argument throws
     * NullPointerException at length(), but main calls this only with a non-null value.
     */
    private static boolean passwordStrong(String password) {
        int cntAlphaNumeric = 0;

        if (password.length() < 8) {
            return false;
        }
        // A password equal to its own upper-case form has no lower-case letter, so "ABCD1234" is
        // rejected here.
        if (password.equals(password.toUpperCase())) {
            return false;
        }
        // The mirror check rejects a password that has no upper-case letter, such as "abcd1234".
        if (password.equals(password.toLowerCase())) {
            return false;
        }
        // Each of these ten checks counts one distinct digit that is present, so "Pa55w0rd" counts
        // 2, for the 5 and the 0. Only whether the count is above zero decides the result.
        if (password.indexOf("0") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("1") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("2") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("3") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("4") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("5") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("6") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("7") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("8") != -1) {
            cntAlphaNumeric++;
        }
        if (password.indexOf("9") != -1) {
            cntAlphaNumeric++;
        }
        return (cntAlphaNumeric > 0);
    }

    /**
     * Parses every argument first and then acts on the collected flags in a fixed order, not in
     * the order the user typed them.
     */
    public static void main(String[] args) {
        String sHome = null;
        String sTargetHome = null;
        String sPatchVersion = null;
        String sPort = null;
        String sPassword = null;
        String sValue = null;
        // Instance used only to call the non-static runConfig, runConfigSecond, testGather and
        // runPatch.
        ConfigDriver cd = new ConfigDriver();
        String sConfigProperties = null;
        // The int flags are set to 1 by their keyword and are only ever compared with 0.
        int iHelp = 0;
        int iConfig = 0;
        boolean bConfigU = false;
        int iConfig2 = 0;
        int iStatus = 0;
        int iGather = 0;
        int iJDBC = 0;
        int iNOJDBC = 0;
        int iPatch = 0;
        int iBits = 0;
        int iPort = 0;
        int iJPSTest = 0;
        int iIConfig = 0;
        int iID = 0;
        int iMigrate = 0;
        boolean bDebug = false;

        
        DSLogger dsLog = DSLogger.getInstance(ConfigDriver.class);
        
        // controlHelp always ends the process, so execution never reaches the args[0] check below
        // with an empty array.
        if (args.length == 0) {
            controlHelp();
        }

        // When help is the first argument, usage is printed and the process exits before logging
        // is set up. When help appears later, it only sets iHelp, and the usage is then shown
        // after the password, jpstest and bits modes have had their turn.
        if (args[0].equals("help")) {
            controlHelp();
        }

        // setup rumtime for logging ... shouldn't really be here
        BasicConfigurator.configure();
        // The log4j console setup just above must run before the level is set, or the INFO output
        // of this logger would have no appender.
        dsLog.setLevel( DSLevel.INFO );

        // A keyword that takes a value consumes the next argument through ++i, so a trailing
        // keyword with no value throws ArrayIndexOutOfBoundsException. Unknown words are skipped
        // without notice. The config, jdbc, nojdbc, config2 and config-upgrader keywords all write
        // sConfigProperties, so the last file named wins for every mode. For example, "config
        // a.properties config2 b.properties" runs both stages against b.properties. The status and
        // testgather keywords likewise share sHome.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("help")) {
                iHelp = 1;
            } else if (args[i].equals("config")) {
                sConfigProperties = args[++i];
                iConfig = 1;
            } else if (args[i].equals("password")) {
                sPassword = args[++i];
            } else if (args[i].equals("jdbc")) {
                sConfigProperties = args[++i];
                iJDBC = 1;
            } else if (args[i].equals("nojdbc")) {
                sConfigProperties = args[++i];
                iNOJDBC = 1;
            } else if (args[i].equals("config2")) {
                sConfigProperties = args[++i];
                iConfig2 = 1;
            } else if (args[i].equals("iconfig")) {
                // iconfig takes no value of its own; its target directory comes from the
                // installdir keyword, or stays null when that keyword is absent.
                iIConfig = 1;
            } else if (args[i].equals("installdir")) {
                sTargetHome = args[++i];
            } else if (args[i].equals("config-upgrader")) {
                sConfigProperties = args[++i];
                bConfigU = true;
            } else if (args[i].equals("status")) {
                sHome = args[++i];
                iStatus = 1;
            } else if (args[i].equals("testport")) {
                sPort = args[++i];
                iPort = 1;
            } else if (args[i].equals("testgather")) {
                sHome = args[++i];
                iGather = 1;
            } else if (args[i].equals("patch")) {
                sPatchVersion = args[++i];
                iPatch = 1;
            } else if (args[i].equals("bits")) {
                sValue = args[++i];
                iBits = 1;
            } else if (args[i].equals("jpstest")) {
                iJPSTest = 1;
            } else if (args[i].equals("uniqueid")) {
                iID = 1;
            } else if (args[i].equals("migrate")) {
                iMigrate = 1;
            } else if (args[i].equals("verbose")) {
                // verbose also sets the install debug system property for code that reads it,
                // while trace only turns on bDebug.
                System.setProperty("com.cymelia.docushare.install.debug","true");
                bDebug = true;
            } else if (args[i].equals("trace")) {
                bDebug = true;
            }
        }

        // Password mode is checked before every other mode and exits with status 0, so any other
        // keywords in the same run are ignored.
        if (sPassword != null) {
            System.out.println("ConfigDriver password test: license string");
            
            boolean passwordStrong = passwordStrong(sPassword);
            
            System.out.println("ConfigDriver password test: password strong >" +
                               passwordStrong + "<");
            System.exit(0);
            
        }

        // Diagnostic mode that lists every JVM system property and the license key. It does not
        // exit, so the modes below still run after it.
        if (iJPSTest != 0) {

            Enumeration<?> propertyEnum = System.getProperties().keys();

            Object oKey = null;
            Object oValue = null;
            String sKey = null;
            String sPropValue = null;

            String sLicense = null;

            while (propertyEnum.hasMoreElements()) {
                sKey = (String)propertyEnum.nextElement();
                sPropValue = System.getProperty(sKey);
            
                System.out.println(sKey + " = >" + sPropValue + "<");
            }

            // Any failure while reading the license, of whatever exception type, is reported as a
            // null license string instead of stopping the run.
            try {
                sLicense = DSLicense.getLicense().getLicenseKey();

                System.out.println("ConfigDriver: license string >" +
                                   sLicense + "<");
            } catch (Exception exJPS) {
                System.out.println("ConfigDriver: license string >null<");
            }
        }

        // Edits config/DSCommon.properties under the home read from the configuration file. A
        // value of "three" or "3" sets threePermissionMode to true, and "seven" or "7" sets it to
        // false. Any other value leaves the key untouched but still rewrites the file. The mode
        // always exits with status 0, even after an exception.
        if (iBits != 0) {
            
            System.out.println("\n\n  Welcome to the DocuShare bit set tool\n\n");
    

            try {
                // This branch only prints a message and execution continues. A null file name then
                // makes the FileInputStream constructor inside parsePropertyFile throw
                // NullPointerException, which lands in the catch below.
                if (sConfigProperties == null) {
                    System.out.println("\n\n  Need a config file\n\n");
                    
                }
                
                // parsePropertyFile itself ends the process with status -1 when the file is
                // missing or unreadable, so the catch below never sees those cases.
                UpdateConfig config = parsePropertyFile(sConfigProperties, bDebug);
                 
                sHome = config.getHome();
                 
                String sFileName = sHome + File.separator + "config" + File.separator + "DSCommon.properties";
                
                PropertyFileWrapper pwfDSCommon = new PropertyFileWrapper();
                
                pwfDSCommon.load(sFileName);
                
                if (sValue.equals("three") || sValue.equals("3")) {
                    System.out.println("about to set three permission to true");
         
                    pwfDSCommon.setValue("threePermissionMode", "true");
                } else if (sValue.equals("seven") || sValue.equals("7")) {
                    System.out.println("about to set three permission to false");
                    
                    pwfDSCommon.setValue("threePermissionMode", "false");
                } else {
                    System.out.println("ConfigDriver: unknown bit mode");
                }
                
                // Written back in every branch, including the unknown-mode branch, so the file is
                // re-saved through PropertyFileWrapper even when no value changed.
                pwfDSCommon.store(sFileName);
            } catch (Exception ex) {
                System.out.println("ConfigDriver: caught an exception");
                ex.printStackTrace(System.out);
            }

            System.exit(0);
        }
        
        // Reached only when help was not the first argument and no earlier mode has already
        // exited.
        if (iHelp != 0) {
            controlHelp();
        }

        // Renames the database-specific template in the config directory to JDBCPropertyBean.xml.
        // The comparison ignores case, so a type of "postgresql" selects
        // JDBCPropertyBean_postgresql.xml. The mode always exits with status 0.
        if (iJDBC != 0) {
            System.out.println("\n\n  Welcome to the DocuShare JDBC XML move tool\n\n");

            UpdateConfig config = parsePropertyFile(sConfigProperties,
                                                          bDebug);

            // Comes from com.cymelia.docushare.config.database.type. When that key is absent this
            // is null, and the first equalsIgnoreCase call throws NullPointerException.
            String sDataBaseType = config.getDataBaseType();
            String sNewFile = null;
            
            if (sDataBaseType.equalsIgnoreCase("Oracle")) {
                sNewFile = "JDBCPropertyBean_oracle.xml";
            } else if (sDataBaseType.equalsIgnoreCase("MSDE")) {
                sNewFile = "JDBCPropertyBean_msde.xml";
            } else if (sDataBaseType.equalsIgnoreCase("SQLServer")) {
                sNewFile = "JDBCPropertyBean_sqlserver.xml";
            } else if (sDataBaseType.equalsIgnoreCase("PostgreSQL")) {
                sNewFile = "JDBCPropertyBean_postgresql.xml";
            } else if (sDataBaseType.equalsIgnoreCase("MySQL")) {
                sNewFile = "JDBCPropertyBean_mysql.xml";
            } else if (sDataBaseType.equalsIgnoreCase("DB2")) {
                sNewFile = "JDBCPropertyBean_db2.xml";
            }

            // A type outside the six known names ends the run with status 0 after printing a
            // message; no file is touched.
            if (sNewFile == null) {
                System.out.println("ConfigDriver.main(JDBC XML move tool): unknows database type");
                System.exit(0);
            } else {
                System.out.println("ConfigDriver.main(JDBC XML move tool): database type >" + sDataBaseType + "<");

                String sConfigDir = config.getHome() +
                    File.separator + "config";

                System.out.println("ConfigDriver.main(JDBC XML move tool): config directory >" +
                                   sConfigDir + "<");
                
                String sCurrentFile = sConfigDir + File.separator + sNewFile;

                System.out.println("ConfigDriver.main(JDBC XML move tool): current xml file >" +
                                   sCurrentFile + "<");

                File fCurrent = new File(sCurrentFile);

                // The existence test only prints a message. The rename below is tried anyway, and
                // File.renameTo returns false when the source is missing, which is then reported
                // as a failed move.
                if (fCurrent.exists()) {
                    System.out.println("ConfigDirver.main(JDBC XML move tool): current xml file exists");
                }

                sNewFile = sConfigDir + File.separator + "JDBCPropertyBean.xml";

                System.out.println("ConfigDriver.main(JDBC XML move tool): new xml file >" +
                                   sNewFile + "<");
                
                File fNew = new File(sNewFile);

                // An existing JDBCPropertyBean.xml is never replaced; the template stays where it
                // is.
                if (fNew.exists()) {
                    System.out.println("ConfigDirver.main(JDBC XML move tool): new xml file exists - not overwrite");
                } else {
                    if (fCurrent.renameTo(fNew)) {
                        System.out.println("ConfigDirver.main(JDBC XML move tool): JDBC XML File move worked");
                    } else {
                        System.out.println("ConfigDirver.main(JDBC XML move tool): JDBC XML File move failed");
                    }
                }
            }

            System.out.println("\n\n  End of the DocuShare JDBC XML move tool");
            System.exit(0);
        }

        // Removes config/JDBCPropertyBean.xml under the configured home when it exists, reports
        // whether File.delete succeeded, and always exits with status 0.
        if (iNOJDBC != 0) {
            System.out.println("\n\n  Welcome to the DocuShare JDBC XML delete tool\n\n");

            UpdateConfig config = parsePropertyFile(sConfigProperties,
                                                          bDebug);

            String sConfigDir = config.getHome() +
                    File.separator + "config";
            System.out.println("ConfigDriver.main(JDBC XML delete tool): config directory >" +
                       sConfigDir + "<");

            String sCurrentFile = sConfigDir + File.separator + "JDBCPropertyBean.xml";

            System.out.println("ConfigDriver.main(JDBC XML delete tool): current xml file >" +
                               sCurrentFile + "<");

            File fCurrent = new File(sCurrentFile);

            if (fCurrent.exists()) {

                System.out.println("ConfigDirver.main(JDBC XML move tool): current xml file exists");

                if (fCurrent.delete()) {
                    System.out.println("ConfigDirver.main(JDBC XML move tool): JDBC XML File delete worked");
                } else {
                    System.out.println("ConfigDirver.main(JDBC XML move tool): JDBC XML File delete failed");
                }
            } else {

                System.out.println("ConfigDirver.main(JDBC XML delete tool): current xml file does not exist");
            }


            System.out.println("\n\n  End of the DocuShare JDBC XML move tool");
            System.exit(0);
        }
        // Joins two Utility.uniqueID results into one string, then prints it along with its
        // Utility.hashID value. This mode does not exit, so later modes still run.
        if (iID != 0) {
            String sTemp1 = Utility.uniqueID();
            String sTemp = sTemp1 + Utility.uniqueID();

            System.out.println("ConfigDriver.main: uniqueID >" + sTemp + "<");

            String sHash = Utility.hashID(sTemp);

            System.out.println("ConfigDriver.main: sHash    >" + sHash + "<");
        }

        // Builds a Drala with every constructor argument null, runs migrate, prints success or
        // failure from the returned boolean, and exits with status 0 in both cases.
        if (iMigrate != 0) {
            System.out.println("\n\n    DocuShare Drala Database Migration Tool\n");

            Drala aDrala = new Drala(null, null, null, null, null, null);

            System.out.println("\n\n       Migrate Data!\n");

            if (aDrala.migrate()) {
               System.out.println("\n\n       Migrate Data Success!\n");
            } else {
               System.out.println("\n\n       Migrate Data Failure\n");
            }

            System.exit(0);
        }
        // Runs the interactive configuration through ConfigIDriver against the installdir target.
        // A false result, a DSException and an IOException are all reported as failure, and the
        // process exits with status 0 in every one of those cases.
        if (iIConfig != 0) {
            System.out.println("\n\n  Welcome to the DocuShare command line configuration tool");
            try {
                ConfigIDriver aDriver = new ConfigIDriver(sTargetHome);
                aDriver.setDebug(bDebug);
                
                if (aDriver.runConfig()) {
                    System.out.println("\n\n    DocuShare command line configuration tool -- success!\n");
                } else {
                    System.out.println("\n\n    DocuShare command line configuration tool -- failure :-( \n");
                }
            } catch (DSException ex) {
                System.out.println("\n\n    DocuShare command line configuration tool caught an exception");
                System.out.println("          " + ex.getMessage());
                System.out.println("\n\n    DocuShare command line configuration tool -- failure :-( \n");
            } catch (IOException ex) {
                System.out.println("\n\n    DocuShare command line configuration tool caught an exception");
                System.out.println("          " + ex.getMessage());
                System.out.println("\n\n    DocuShare command line configuration tool -- failure :-( \n");
            }
            System.exit(0);
        }

        // config and config-upgrader share this path; the upgrader flag is stored on the config so
        // that runConfig can choose the upgrade branch.
        if (iConfig != 0 || bConfigU) {
            UpdateConfig config = parsePropertyFile(sConfigProperties,
                                                          bDebug);

            config.setCommandConfigUpgrade(bConfigU);

            // A configuration failure is printed and ends the run with status -1, before the host
            // ID report and the success line.
            try {
                cd.runConfig(config);
            } catch (UpdateConfigException exConfig) {
                System.out.println("Caught UpdateConfigException " +
                                   exConfig.getMessage());
                exConfig.printStackTrace(System.out);
                System.exit(-1);
            }

            // Runs only after runConfig has returned normally. The host ID report is printed,
            // followed by the success line, even when the license library failed and every value
            // is still null.
            DSHostID id = new DSHostID(config.getHome());

            String sHostID = null;
            String sHostID10 = null;
            String sHostID10From20 = null;
            String sPlatform = null;

            try {
                // If getHostID throws, the three calls after it are skipped. Their variables then
                // stay null and are printed as null.
                sHostID = id.getHostID();
                sHostID10 = id.getHostID("1.0");
                // Converts the 2.0 host ID into its 1.0 form so it can be printed next to the 1.0
                // value obtained directly.
                sHostID10From20 = id.convertHostID(sHostID,"2.0","1.0");
                sPlatform = id.getPlatformFromHostID(sHostID);
            } catch (DSLicenseException ex) {
                System.out.println("Caught DSLicenseException - is the native library ok?");
            }

            System.out.println("Your host id 2.0 is               >" + sHostID + "<");
            System.out.println("Your host id 1.0 is               >" + sHostID10 + "<");
            System.out.println("Your host id 1.0 from 2.0 is      >" + sHostID10From20 + "<");
            System.out.println("Your platform from host id 2.0 is >" + sPlatform + "<");
            System.out.println("ConfigDriver success");
        }
        
        // Second-stage configuration. As with config, a failure is printed and ends the run with
        // status -1.
        if (iConfig2 != 0) {
            // Parses into the same shared Properties. When config ran earlier in the same
            // invocation, keys missing from this file keep their earlier values.
            UpdateConfig config = parsePropertyFile(sConfigProperties,
                                                          bDebug);

            try {
                cd.runConfigSecond(config);
            } catch (UpdateConfigException exConfig) {
                System.out.println("Caught UpdateConfigException " +
                                   exConfig.getMessage());
                exConfig.printStackTrace(System.out);
                System.exit(-1);
            }

            // Only the 2.0 host ID is reported here; a license failure leaves it null and the
            // success line is still printed.
            DSHostID id = new DSHostID(config.getHome());

            String sHostID = null;

            try {
                sHostID = id.getHostID();
            } catch (DSLicenseException ex) {
                System.out.println("Caught DSLicenseException - is the native library ok?");
            }

            System.out.println("Your host id is >" + sHostID + "<");
            System.out.println("ConfigDriver success");
        }
        
        // sHome comes from whichever of status or testgather appeared last, since both keywords
        // write it.
        if (iStatus != 0) {
            getTomcatStatus(sHome);
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric port, which ends main
        // with an uncaught exception. A true result from isPortOpen is printed as "free".
        if (iPort != 0) {
            if (DSUtil.isPortOpen(Integer.parseInt(sPort))) {
                System.out.println("Port " + sPort + " is free");
            } else {
                System.out.println("Port " + sPort + " is blocked");
            }
        }

        // Runs with the same sHome rule as status, after the status report when both keywords are
        // given.
        if (iGather != 0) {
            cd.testGather(sHome);
        }

        // The patch exercise runs last among the modes, just before the final exit.
        if (iPatch != 0) {
            cd.runPatch(sPatchVersion);
        }

        // Every path that reaches this line ends with status 0, whatever the earlier modes
        // reported.
        System.exit(0);
    }

    /**
     * Prints a marker line and ends the whole JVM with status 0.
     */
    public void stopClass() {
        System.out.println("ConfigDriver.stopClass: start");
        System.exit(0);
    }
    
    /**
     * Builds a PatchEngineImpl for the given version with a fixed manifest, source and target
     * path. It turns on debug, backup and overwrite, sets the database to SQLServer, and prints
     * the answer to each engine query. It then calls performPatch("03.00.02") and
     * updateConfigFiles without checking canPatch or any other earlier result. Only IOException is
     * caught here; any other exception propagates out of main.
     */
    private void runPatch(String sPatchVersion) {
        try {
            PatchEngineImpl aEngine = new PatchEngineImpl(sPatchVersion,
                                                      "manifest/langControl.properties",
                                                      "C:\\cvstree_3.0.2\\DocuShare3\\dist", "C:\\");

            aEngine.setDebug(true);
            aEngine.setBackUp(true);
            aEngine.setOverWrite(true);
            aEngine.setCurrentDatabase("SQLServer");

            String sVersion = aEngine.getEngineVersion();

            System.out.println("Engine version = >" + sVersion + "<");

            boolean bValid = aEngine.isValid();

            // new Boolean(b).toString() yields "true" or "false", giving the same text that
            // printing the boolean directly would give.
            System.out.println("Jar is valid = >" + (new Boolean(bValid)).toString() + "<");

            sVersion = aEngine.getJarVersion();

            System.out.println("Jar version = >" + sVersion + "<");

            bValid = aEngine.canPatch();

            System.out.println("Can patch = >" + (new Boolean(bValid)).toString() + "<");

            System.out.println("Effective engine = " + aEngine.getEffectiveEngine());
            System.out.println("Effective server = " + aEngine.getEffectiveServer());
            System.out.println("Effective patch  = " + aEngine.getEffectivePack());

            bValid = aEngine.containsSQLCommands("03.00.02");

            System.out.println("Has SQL commands = >" + (new Boolean(bValid)).toString() + "<");

            bValid = aEngine.canConnectToDatabase();

            System.out.println("Can connect to database = >" + (new Boolean(bValid)).toString() + "<");
            
            // Asks about a fixed list of six versions, one call each, so the printout shows which
            // of them the engine accepts.
            bValid = aEngine.worksWith("03.00.00");

            System.out.println("works with 03.00.00 = >" + (new Boolean(bValid)).toString() + "<");
            
            bValid = aEngine.worksWith("03.00.01");

            System.out.println("works with 03.00.01 = >" + (new Boolean(bValid)).toString() + "<");
            
            bValid = aEngine.worksWith("03.00.02");

            System.out.println("works with 03.00.02 = >" + (new Boolean(bValid)).toString() + "<");
            
            bValid = aEngine.worksWith("03.01.00");

            System.out.println("works with 03.01.00 = >" + (new Boolean(bValid)).toString() + "<");
            
            bValid = aEngine.worksWith("04.00.01");

            System.out.println("works with 04.00.01 = >" + (new Boolean(bValid)).toString() + "<");
            
            bValid = aEngine.worksWith("04.01.00");

            System.out.println("works with 04.01.00 = >" + (new Boolean(bValid)).toString() + "<");
            
            // Root parsing is switched on and the target root name is set before performPatch,
            // since the patch is applied with these settings.
            aEngine.setParseDocuShareRoot(true);
            aEngine.setTargetDocuShareRoot("lawoffice");
            
            aEngine.performPatch("03.00.02");
            aEngine.updateConfigFiles();
        } catch (IOException ex) {
            System.out.println("ConfigDriver.runPatch: caught IOException " +
                               ex.getMessage());
        }
    }

    /**
     * Checks the required values in a fixed order and throws on the first one that is null, with a
     * message naming its property key. Only null is rejected, so an empty string read from the
     * file passes every check.
     */
    private void checkData(UpdateConfig config) 
        throws UpdateConfigException {

        // Reads back the TomcatConfig that parsePropertyFile stored under the name "tomcat" in the
        // Tomcat object. The port, root, bridge and shutdown checks below use it instead of
        // UpdateConfig.
        TomcatConfig tomConfig = config.getTomcatConfig().getConfig("tomcat");

            if (config.getHome() == null) {
                throw new UpdateConfigException("DocuShare home (com.cymelia.docushare.config.home) must be defined");
            }

            if (config.getDataBaseType() == null) {
                throw new UpdateConfigException("DocuShare database type (com.cymelia.docushare.database.type) must be defined");
            }

            if (config.getDataBaseName() == null) {
                throw new UpdateConfigException("DocuShare database name (com.cymelia.docushare.config.database.name) must be defined");
            }

            if (config.getDataBasePort() == null) {
                throw new UpdateConfigException("DocuShare database port (com.cymelia.docushare.config.database.port) must be defined");
            }
            
            if (config.getDataBaseSID() == null) {
                throw new UpdateConfigException("DocuShare database SID (com.cymelia.docushare.config.database.sid) must be defined");
            }

            if (config.getDataBaseHost() == null) {
                throw new UpdateConfigException("DocuShare database host (com.cymelia.docusahare.config.database.host) must be defined");
            }

            if (config.getDataBaseUser() == null) {
                throw new UpdateConfigException("DocuShare database user (com.cymelia.docushare.config.database.user must be defined");
            }

            if (config.getDataBasePassword() == null) {
                throw new UpdateConfigException("DocuShare database password (com.cymelia.docushare.config.database.password) must be defined");
            }

            if (config.getContentStore() == null) {
                throw new UpdateConfigException("DocuShare content store (com.cymelia.docushare.config.contentstore) must be defined");
            }

            if (config.getRMIHost() == null) {
                throw new UpdateConfigException("RMI host name (com.cymelia.docushare.config.rmi.host) must be defined");
            }

            if (config.getRMIPort() == null) {
                throw new UpdateConfigException("RMI port number (com.cymelia.docushare.config.rmi.port) must be defined");
            }
            
            // This check and the new-root, bridge-port and shutdown-port checks cover values that
            // parsePropertyFile placed on the TomcatConfig, not on UpdateConfig.
            if (tomConfig.getHTTPPort() == null) {
                throw new UpdateConfigException("Tomcat port number (com.cymelia.docushare.config.tomcat.port) must be defined");
            }
            
            if (tomConfig.getNewRoot() == null) {
                throw new UpdateConfigException("DocuShare Root (com.cymelia.docushare.config.docushare.root) must be defined");
            }

            if (config.getAdminEmail() == null) {
                throw new UpdateConfigException("DocuShare Admin email (com.cymelia.docushare.admin.email) must be defined");
            }

            if (config.getHostName() == null) {
                throw new UpdateConfigException("DocuShare host name (com.cymelia.docushare.host.name) must be defined");
            }

            if (config.getHostName() == null) {
                throw new UpdateConfigException("Process type (com.cymelia.docushare.process.type) must be defined");
            }

            if (config.getSTMPServer() == null) {
                throw new UpdateConfigException("SMTP Server (com.cymelia.docushare.smtp.server) must be defined");
            }

            if (config.getSTMPPort() == null) {
                throw new UpdateConfigException("SMTP Port (com.cymelia.docushare.smtp.port) must be defined");
            }

            if (tomConfig.getBridgePort() == null) {
                throw new UpdateConfigException("Bridge port (com.cymelia.docushare.config.tomcat.bridge.port) must be defined");
            }
            
            if (tomConfig.getServerShutdownPort() == null) {
                throw new UpdateConfigException("Server port (com.cymelia.docushare.config.tomcat.server.port) must be defined");
            }
            
            // The rest of the checks require every idol port, every idol host and the idol install
            // directory, which parsePropertyFile copies from the
            // com.cymelia.docushare.config.idol.* keys without defaults.
            if (config.getdishPort() == null) {
                throw new UpdateConfigException("IDOL Dish Server port (com.cymelia.docushare.config.idol.dishPort) must be defined");
            }

            if (config.getdishSvcPort() == null) {
                throw new UpdateConfigException("IDOL Dish Server svc port (com.cymelia.docushare.config.idol.dishSvcPort) must be defined");
            }

            if (config.getaciPort() == null) {
                throw new UpdateConfigException("IDOL Server aci port (com.cymelia.docushare.config.idol.aciPort) must be defined");
            }

            if (config.getndxPort() == null) {
                throw new UpdateConfigException("IDOL Server ndx port (com.cymelia.docushare.config.idol.ndxPort) must be defined");
            }

            if (config.getidolSvcPort() == null) {
                throw new UpdateConfigException("IDOL Server svc port (com.cymelia.docushare.config.idol.idolSvcPort) must be defined");
            }

            if (config.getfsfPort() == null) {
                throw new UpdateConfigException("IDOL FSF Server port (com.cymelia.docushare.config.idol.fsfPort) must be defined");
            }

            if (config.getfsfSvcPort() == null) {
                throw new UpdateConfigException("IDOL FSF Server svc port (com.cymelia.docushare.config.idol.fsfSvcPort) must be defined");
            }

            if (config.getsearchPort() == null) {
                throw new UpdateConfigException("IDOL Search Server port (com.cymelia.docushare.config.idol.searchPort) must be defined");
            }

            if (config.getsearchSvcPort() == null) {
                throw new UpdateConfigException("IDOL Search Server svc port (com.cymelia.docushare.config.idol.searchSvcPort) must be defined");
            }

            if (config.getdishHost() == null) {
                throw new UpdateConfigException("IDOL Dish Server hostname (com.cymelia.docushare.config.idol.dishHost) must be defined");
            }

            if (config.getidolHost() == null) {
                throw new UpdateConfigException("IDOL Server hostname (com.cymelia.docushare.config.idol.idolHost) must be defined");
            }

            if (config.getfsfHost() == null) {
                throw new UpdateConfigException("IDOL FSF Server hostname (com.cymelia.docushare.config.idol.fsfHost) must be defined");
            }

            if (config.getsearchHost() == null) {
                throw new UpdateConfigException("IDOL Search Server hostname (com.cymelia.docushare.config.idol.searchHost) must be defined");
            }

            if (config.getIDOLInstallDir() == null) {
                throw new UpdateConfigException("IDOL Server installdir (com.cymelia.docushare.config.idol.IDOLInstallDir) must be defined");
            }
    }

    /**
     * Validates through checkData before anything else, so a missing value throws
     * UpdateConfigException before any system property is set or any configuration step runs.
     */
    public void runConfig(UpdateConfig config)  
        throws UpdateConfigException {

        checkData(config);

        // Sets com.cymelia.docushare.install to this config's home, which parsePropertyFile also
        // did. This keeps the property in line with the object being run even if another file was
        // parsed in between.
        System.setProperty("com.cymelia.docushare.install", config.getHome());

        // The config-upgrader keyword selects runUpgraderConfig; otherwise the normal
        // configuration runs with true as its argument.
        if (config.getCommandConfigUpgrade()) {
            config.runUpgraderConfig();
        } else {
            config.runConfig(true);
        }
    }
    
    /**
     * Same validation and install-property step as runConfig, followed by the second-stage run
     * with true as its argument.
     */
    public void runConfigSecond(UpdateConfig config)  
        throws UpdateConfigException {

        checkData(config);

        System.setProperty("com.cymelia.docushare.install", config.getHome());

        config.runConfigSecond(true);
    }
    
    /**
     * Prints the HTTP and bridge settings for each TomcatConfig in the Hashtable returned by
     * getFullConfig, casting each value. The directory line appears only when there is more than
     * one entry. An HTTP line comes out as "  Tomcat HTTP port  on (8080) not chunked", with a
     * double space because both string pieces carry a space. A disabled connector prints only its
     * label.
     */
    private static void getTomcatStatus(String sHome) {
        Tomcat tComCat = new Tomcat(sHome);
        Hashtable<?,?> hTable = tComCat.getFullConfig();

        Enumeration<?> eConfigs = hTable.elements();

        while (eConfigs.hasMoreElements()) {
            TomcatConfig tConfig = (TomcatConfig)eConfigs.nextElement();

            System.out.println("Current Tomcat configuration");
            if (hTable.size() > 1) {
                System.out.println("  For tomcat at " + tConfig.getDir());
            }

            String sStatus = null;

            sStatus = "  Tomcat HTTP port ";
            if (tConfig.getHTTP()) {

                sStatus = sStatus + " on (" + tConfig.getHTTPPort() + ")";

                if (tConfig.getHTTPChunk()) {
                    sStatus = sStatus + " chunked";
                } else {
                    sStatus = sStatus + " not chunked";
                }
            }
            
            System.out.println(sStatus);

            sStatus = "  Tomcat Bridge port ";
            // Unlike the HTTP line, the bridge line shows no port number, only whether it is on
            // and chunked.
            if (tConfig.getBridge()) {
                sStatus = sStatus + " on ";

                if (tConfig.getBridgeChunk()) {
                    sStatus = sStatus + " chunked";
                } else {
                    sStatus = sStatus + " not chunked";
                }
            }
                
            System.out.println(sStatus);
        }
    }

    /**
     * Sets the install system property to the given home before building any of the objects below,
     * then prints what each one reports. The printed lines use the SystemUpgradeAction prefix.
     */
    private void testGather(String sNewHome) {
        System.setProperty("com.cymelia.docushare.install",sNewHome);
        
        System.out.println("SystemUpgradeAction: About to call ContentStore");

        ContentStore contentStore = new ContentStore();
        System.out.println("SystemUpgradeAction: got ContentStore");
        
        String location = contentStore.location();
        System.out.println("SystemUpgradeAction: location = >" + location +
                           "<");
        
        System.out.println("SystemUpgradeAction: get JDBCProperties");
        // Only the home is passed to JDBCProperties, and the other thirteen arguments are null.
        // init() is called before any getter runs.
        JDBCProperties jdbcProperties =
            new JDBCProperties(sNewHome,null,null,
                               null,null,null,null,
                               null,null,null,null,
                               null,null,null);

        System.out.println("SystemUpgradeAction: got JDBCProperties");
        jdbcProperties.init();
        System.out.println("SystemUpgradeAction: called init");
        
        String sName = jdbcProperties.getHostName();
        System.out.println("SystemUpgradeAction: Datatbase Host Name = >" + sName +
                           "<");
        
        sName = jdbcProperties.getDataBaseName();
        System.out.println("SystemUpgradeAction: Database Name = >" + sName +
                           "<");
        
        sName = jdbcProperties.getUser();
        System.out.println("SystemUpgradeAction: Database User = >" + sName +
                           "<");
        
        // The password value is masked: a non-null password prints as eight asterisks, and a
        // missing one prints as "null".
        sName = jdbcProperties.getPassword();
        // the password itself is never printed
        System.out.println("SystemUpgradeAction: Database Password = >" +
                           (sName == null ? "null" : "********") + "<");
        
        sName = jdbcProperties.getPort();
        System.out.println("SystemUpgradeAction: Database Port = >" + sName +
                           "<");
        
        sName = jdbcProperties.getSID();
        System.out.println("SystemUpgradeAction: Database SID = >" + sName +
                           "<");
        
        sName = jdbcProperties.getType();
        System.out.println("SystemUpgradeAction: Database Type = >" + sName +
                           "<");
        
        System.out.println("SystemUpgradeAction: get DSCommonProperties");
        DSCommonProperties DSCP = new DSCommonProperties();
        System.out.println("SystemUpgradeAction: got DSCommonProperties");
        
        sName = DSCP.getAdminEmail();
        System.out.println("SystemUpgradeAction: admin email = >" + sName +
                           "<");

        String sVersion = DSCP.getCurrentVersion();
        System.out.println("SystemUpgradeAction: current version = >" + sVersion +
                           "<");

        TomcatConfig tomConfig = new TomcatConfig();
        tomConfig.setBridge(true);
        tomConfig.setBridgeChunk(false);
        tomConfig.setHTTP(true);
        tomConfig.setHTTPChunck(false);
        tomConfig.setHTTPPort("8080");
        // Built with the home and two null arguments; the host and port printed below come from
        // this RMI object.
        RMI myRMI = new RMI(sNewHome, null, null);

        String sHost = myRMI.getHost();
        System.out.println("SystemUpgradeAction: RMI host = >" + sHost +
                           "<");

        String sPort = myRMI.getPort();
        System.out.println("SystemUpgradeAction: RMI port = >" + sPort +
                           "<");
    }
    
    /**
     * Lists four of the keywords that main accepts, then exits with status 0. It is called when
     * there are no arguments, when help comes first, and when help appears later and no earlier
     * mode has exited.
     */
    private static void controlHelp() {
        System.out.println("");
        System.out.println("Welcome to the DocuShare 4.1.0 configuration setup program");
        System.out.println("");
        System.out.println("The arguments for this program include:");
        System.out.println("    help                         - this help output");
        System.out.println("    config < file>                - the location of the DocuShare configuration property file");
        System.out.println("    testport <port>              - test if port is free");
        System.out.println("    status <docushare_home>      - the tomcat status");
        System.out.println("");
        System.out.println("end of line");
        System.out.println("");

        System.exit(0);
    }

    /**
     * Loads the named file into the shared Properties, or prints a message and exits with status
     * -1 when the file cannot be found or read. The loaded keys are then copied into a new
     * UpdateConfig, in an order that matters because the Tomcat section reads the home and the
     * amber style set earlier. Defaults apply only where the code below sets one; any other absent
     * key is passed to its setter as null.
     */
    private static UpdateConfig parsePropertyFile(String file, boolean bDebug) {
        try {
            FileInputStream stream = new FileInputStream(file);
            _pConfigProperties.load(stream);
        } catch (FileNotFoundException exNO) {
            System.out.println("did not find the configuration file " + file);
            System.out.println("end of line");
            System.exit(-1);
        } catch (IOException exFile) {
            System.out.println("io error on the configuration file " + file);
            System.out.println("end of line");
            System.exit(-1);
        }
        
        UpdateConfig config = new UpdateConfig();

        config.setDebug(bDebug);

        String sString = null;

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.home");
        config.setHome(sString);
        // System.setProperty rejects a null value with NullPointerException, so a file without
        // com.cymelia.docushare.config.home stops the run here before checkData can report it.
        System.setProperty("com.cymelia.docushare.install",sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.name");
        config.setDataBaseName(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.port");
        config.setDataBasePort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.user");
        config.setDataBaseUser(sString);

        // The stored password is passed through encodeUtility.decodeThis. When decoding throws
        // DSException, the text read from the file is used unchanged.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.password");
        try {
            encodeUtility aEncodeUtility = new encodeUtility();
            sString = aEncodeUtility.decodeThis(sString);
        } catch (DSException ex) {
            // keep the value as read when it cannot be decoded
        }
        config.setDataBasePassword(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.contentstore");
        config.setContentStore(sString);

        // A missing, empty or non-integer value falls back to _iContentStoreBuckets. For example,
        // "1024" gives 1024, while "abc" makes the Integer constructor throw NumberFormatException
        // and gives 512. A negative number such as "-5" parses and is kept.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.contentstore.buckets");

        if (sString == null || sString.equals("")) {
            config.setContentStoreBuckets(_iContentStoreBuckets);
        } else {
            try {
                config.setContentStoreBuckets((new Integer(sString)).intValue());
            } catch (Exception exNFE) {
                config.setContentStoreBuckets(_iContentStoreBuckets);
            }
        }

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.sid");
        config.setDataBaseSID(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.type");
        config.setDataBaseType(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.tablespace");
        config.setDataBaseTablespace(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.tablespace.large");
        config.setDataBaseLargeTablespace(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.indexspace");
        config.setDataBaseIndexspace(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.logging");
        config.setDataBaseLogging(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.rmi.port");
        config.setRMIPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.rmi.host");
        config.setRMIHost(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.host");
        config.setDataBaseHost(sString);

        // Absent or empty keys take a fixed default style string. The value set here is read again
        // below to build AmberProperties.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.amber.style");

        if (sString == null || sString.equals("")) {
            sString = "DocuShare";
        }
        
        config.setAmberStyle(sString);

        // Only a value of "true", ignoring case, calls setDoDatabaseSetup(false). Any other value,
        // including the "false" default, leaves whatever default UpdateConfig already holds.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.upgrade.reinstall");
        
        if (sString == null || sString.equals("")) {
            sString = "false";
        }
        
        if (sString.equalsIgnoreCase("true")) {
            config.setDoDatabaseSetup(false);
        }

        // An absent or empty architecture becomes "32"; any other text is passed through without
        // checking.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.os.architecture");
        
        if (sString == null || sString.equals("")) {
            sString = "32";
        }
        
        config.setOSArchitecture(sString);

        // Set only when the key exists, so an absent key leaves UpdateConfig's own value in place;
        // an empty string is still passed on.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.os.pidquerytool");
        
        if (sString != null) {
            config.setPIDQueryTool(sString);
        }

        TomcatConfig tomConfig = new TomcatConfig();

        // new Boolean(String) is true only for "true" ignoring case. A missing key or any other
        // text such as "yes" turns the IIS bridge off, and the three flags below follow the same
        // rule.
        Boolean bTemp = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.config.setupiis"));

        tomConfig.setBridge(bTemp.booleanValue());

        bTemp = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.config.tomcat.chunking.bridge"));

        tomConfig.setBridgeChunk(bTemp.booleanValue());

        bTemp = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.config.setuphttp"));

        tomConfig.setHTTP(bTemp.booleanValue());

        bTemp = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.config.tomcat.chunking.http"));

        tomConfig.setHTTPChunck(bTemp.booleanValue());

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.tomcat.port");

        tomConfig.setHTTPPort(sString);

        // An absent or empty subscription port copies the HTTP port just set, which is itself null
        // when the tomcat.port key is missing.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.subscription.port");

        if (sString == null || sString.equals("")) {
            tomConfig.setSubScriptPort(tomConfig.getHTTPPort());
        } else {
            tomConfig.setSubScriptPort(sString);
        }

        // Needs the home and amber style already set on config. The current root comes from the
        // existing installation through AmberProperties, while the new root comes from the file.
        AmberProperties ap = new AmberProperties(config.getHome(), null, null, null, -1,
                                                  config.getAmberStyle(), null);

        String sAmberRoot = ap.getDocuShareRoot();

        tomConfig.setCurrentRoot(sAmberRoot);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.docushare.root");
        tomConfig.setNewRoot(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.tomcat.bridge.port");
        tomConfig.setBridgePort(sString);
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.tomcat.server.port");
        tomConfig.setServerShutdownPort(sString);
        // host.name is read twice, once for the Tomcat DNS name and again below for UpdateConfig,
        // so both always get the same value.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.host.name");
        tomConfig.setHostDNSName(sString);

        // Wraps the TomcatConfig in a Tomcat for the configured home; checkData later retrieves it
        // with getConfig("tomcat").
        Tomcat properCat = new Tomcat(config.getHome());
        properCat.setConfig(tomConfig);

        config.setTomcatConfig(properCat);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.iis.port");
        config.setIISPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.admin.email");
        config.setAdminEmail(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.host.name");
        config.setHostName(sString);

        // An absent market takes _sMarket and turns three-permission mode on. A present market
        // turns it on only when it equals that value, ignoring case.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.market");
        if (sString  == null) {
            config.setMarket(_sMarket);
            config.setThreePermissionMode(true);
        } else {
            config.setMarket(sString);
            if (sString.equalsIgnoreCase("XRX")) {
                config.setThreePermissionMode(true);
            } else {
                config.setThreePermissionMode(false);
            }
        }

        // An absent market name sets three-permission mode to true again, overriding the market
        // check above. For example, market "ABC" without a market.name key still ends with the
        // mode on.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.market.name");
        if (sString  == null) {
            config.setMarketName(_sMarketName);
            config.setThreePermissionMode(true);
        } else {
            config.setMarketName(sString);
        }

        // Set only when the key exists; any value other than "true", ignoring case, sets upgrade
        // mode to false.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.upgrade");

        if (sString != null) {
            config.setUpgradeConfig((new Boolean(sString)).booleanValue());
        }

        Boolean bTempWatch = null;

        bTempWatch = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.scan.enabled"));

        // Maps the scan type case-insensitively to 0 for ftp, 1 for watcher, 2 for both, and 99
        // otherwise. With 99, including an absent or unrecognised type, neither scan setter below
        // is called, so UpdateConfig keeps its own defaults.
        String sTempScanType = _pConfigProperties.getProperty("com.cymelia.docushare.scan.type");

        // scan types: 0 = ftp, 1 = watcher, 2 = both, 99 = do not change
        int iScanType = 99;

        if (bDebug) System.out.println("ConfigDriver.main: sTempScanType >" +
                                       sTempScanType + "<");
        
        if (sTempScanType != null) {
            if (bDebug) System.out.println("ConfigDriver.main: DSMainConstants.SCAN_FTP_TYPE            >Scan via FTP<");
            if (bDebug) System.out.println("ConfigDriver.main: DSMainConstants.SCAN_WATCHER_TYPE        >Scan via Shared Folder<");
            if (bDebug) System.out.println("ConfigDriver.main: DSMainConstants.SCAN_BOTH_TYPE           >Scan via Shared Folder and FTP<");
            if (bDebug) System.out.println("ConfigDriver.main: DSMainConstants.SCAN_DO_NOT_CHANGE_TYPE  >Do not change<");

            if (sTempScanType.equalsIgnoreCase("ftp")) {
                if (bDebug) System.out.println("ConfigDriver.main: sTempScanType == >ftp< ?");
                iScanType = 0;
            } else if (sTempScanType.equalsIgnoreCase("watcher")) {
                if (bDebug) System.out.println("ConfigDriver.main: sTempScanType == >watcher< ?");
                iScanType = 1;
            } else if (sTempScanType.equalsIgnoreCase("both")) {
                if (bDebug) System.out.println("ConfigDriver.main: sTempScanType == >both< ?");
                iScanType = 2;
            } else if (sTempScanType.equalsIgnoreCase("Do not change")) {
                if (bDebug) System.out.println("ConfigDriver.main: sTempScanType == >Do not change< ?");
                iScanType = 99;
            } else {
                if (bDebug) System.out.println("ConfigDriver.main: sTempScanType else");
                iScanType = 99;
            }

        } else {
            if (bDebug) System.out.println("ConfigDriver.main: sTempScanType == null");
        }

        if (bDebug) System.out.println("ConfigDriver.main: iScanType >" +
                                       (new Integer(iScanType)).toString() + "<");

        // Types 0 and 2 enable the FTP scan and types 1 and 2 enable the shared-folder scan, so
        // "both" sets both flags and neither setter is ever passed false.
        if (iScanType == 0 ||
            iScanType == 2) {
            config.setFTPScan(true);
        }

        if (iScanType == 1 ||
            iScanType == 2) {
            config.setSMBScan(true);
        }

        // These two Boolean objects follow the new Boolean(String) rule, so a missing key passes
        // Boolean.FALSE, not null.
        bTempWatch = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.sparrow.enabled"));
        config.setSparrow(bTempWatch);

        bTempWatch = new Boolean(_pConfigProperties.getProperty("com.cymelia.docushare.subscriptions"));
        config.setSubscriptions(bTempWatch);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.process.type");
        config.setProcessType(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.sqlserver.instance");
        config.setSQLServerInstance(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.database.jdbc.class");
        config.setDataBaseClass(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.smtp.server");
        config.setSMTPServer(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.smtp.port");
        config.setSMTPPort(sString);

        // The Unix user and group are set only when they are non-empty, so an empty value in the
        // file leaves UpdateConfig's existing value.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.unix.user");
        if (sString != null && !sString.equals("")) {
            config.setUnixUser(sString);
        }

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.unix.group");
        if (sString != null && !sString.equals("")) {
            config.setUnixGroup(sString);
        }

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.dishPort");
        config.setdishPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.dishSvcPort");
        config.setdishSvcPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.aciPort");
        config.setaciPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.ndxPort");
        config.setndxPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.idolSvcPort");
        config.setidolSvcPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.fsfPort");
        config.setfsfPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.fsfSvcPort");
        config.setfsfSvcPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.searchPort");
        config.setsearchPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.searchSvcPort");
        config.setsearchSvcPort(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.dishHost");
        config.setdishHost(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.idolHost");
        config.setidolHost(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.fsfHost");
        config.setfsfHost(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.searchHost");
        config.setsearchHost(sString);

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.idol.IDOLInstallDir");
        config.setIDOLInstallDir(sString);

        // The default "en_US" applies only when the key is absent; an empty value is passed
        // through as it is.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.date.format");
        if (sString == null) {
            config.setDefaultDateFormat("en_US");
        } else {
            config.setDefaultDateFormat(sString);
        }

        // Lower-cases the value and accepts only "http" or "https", falling back to "http"
        // otherwise. For example, "HTTPS" gives "https" and "ftp" gives "http".
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.config.http.protocol");
        String sHTTPProtocol = "http";
        if (sString != null) {
            String sTest = sString.toLowerCase();
            if (sTest.equals("http")) {
                sHTTPProtocol = "http";
            } else if (sTest.equals("https")) {
                sHTTPProtocol = "https";
            } else {
                sHTTPProtocol = "http";
            }
        }
        config.setHTTPProtocol(sHTTPProtocol);

        // Both logging settings are set only when their key is present; otherwise UpdateConfig
        // keeps its own values.
        sString = _pConfigProperties.getProperty("com.cymelia.docushare.monitor.logging");
        if (sString != null) {
            config.setMonitorLogging(sString);
        }

        sString = _pConfigProperties.getProperty("com.cymelia.docushare.conversion.logging");
        if (sString != null) {
            config.setConversionLogging(sString);
        }

        // The returned object carries every value read above. The shared Properties still holds
        // the loaded keys after this returns.
        return config;
    }
}
