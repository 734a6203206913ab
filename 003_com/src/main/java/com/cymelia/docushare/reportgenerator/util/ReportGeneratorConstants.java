package com.cymelia.docushare.reportgenerator.util;

import java.io.File;

public class ReportGeneratorConstants {
    /**
     * Get Reportgenerator Servlet logging directory .
     *
     * @return String path of directory where log files will be saved (if no logging, then this will be null)
     */
    public static final String getLogfileDir() {
        // determine where to place log file
        if (System.getProperty("com.cymelia.docushare.install") == null) {
            // no com.cymelia.docushare.install defined
            return null;
        } else {
            // Gives "<install>" + separator + "logs" + separator. When the property is unset the
            // result is null.
            return System.getProperty("com.cymelia.docushare.install") + File.separator +
                    "logs" + File.separator;
        }
    }

    /**
     * Falls back to 9 (DEBUG3, the most verbose level) when "loglevel" is missing or 0.
     */
    public static final int LOGLEVEL = PropertyManager.getPropertyAsInt("loglevel", "9");

    /**
     * Get LogWriter
     */
    public static final LogWriter getLogger() {
        // With no install property the path starts with the text "null", and with no logfilename
        // it ends with "null".
        return new LogWriter(getLogfileDir() + PropertyManager.getProperty("logfilename"),
                             LOGLEVEL);
    }

    /**
     * There is no default here. If "limitToGenerateReport" is missing or not an integer, class
     * initialization fails.
     */
    public static final int LIMIT_TO_GENERATE_REPORT = PropertyManager.getPropertyAsInt("limitToGenerateReport");
    private static final String TRUE_STRING = "true";
    public static boolean IF_INCLUDE_OBJECTS = TRUE_STRING.equalsIgnoreCase(
            PropertyManager.getProperty("ifIncludeObjects")) ? true : false;

    /**
     * These are computed once, when the class initializes.
     */
    public static final String DS_LINK = DSUtils.getURLLink();
    public static final String DS_CONTEXT_ROOT = DSUtils.getContextRoot();

    public static String PATH_SEPERATOR = PropertyManager.getProperty(
            "pathSeperator", ">>");
}
