/*
 * Holds the lifecycle manager's shared settings: labels for database and custom event types, time
 * spans in milliseconds, numeric result codes, and values read from PropertyManager and DSUtils
 * when the class is first loaded. Static initializers run top to bottom. The property-backed
 * fields therefore hold the values present when the class loads, and the static block reloads the
 * properties before it reads the user group name.
 */
package com.cymelia.docushare.lifecyclemanager.constants;

import com.cymelia.docushare.lifecyclemanager.util.DSUtils;
import com.cymelia.docushare.lifecyclemanager.util.PropertyManager;

import java.io.File;

public class LifecycleManagerConstants {

    /**
     * @return  the logs directory below the DocuShare install directory,
     *          or null if the install directory is not set
     */
    public static final String getLogfileDir() {
        // Appends logs and a trailing separator to the install directory, so /opt/ds becomes
        // /opt/ds/logs/ where the separator is a slash.
        if(System.getProperty("com.cymelia.docushare.install")==null){
            return null;
        }
        return System.getProperty("com.cymelia.docushare.install")
                + File.separator + "logs" + File.separator;
    }

    public static final String DATABASE_TYPE_ORACLE = "oracle";
    public static final String DATABASE_TYPE_SQLSERVER = "sqlserver";
    public static final String DATABASE_TYPE_POSTGRES = "postgres";
    public static final String DATABASE_TYPE_DB2 = "db2";
    public static final String expectedDbVersionNumber = "1.0";
    /**
     * A missing mailFontFamily or mailFontSize property gives an empty string instead of null, so
     * callers always get a string.
     */
    public static final String MAIL_FONT_FAMILY = PropertyManager
            .getProperty("mailFontFamily") != null ? PropertyManager
            .getProperty("mailFontFamily") : "";
    public static final String MAIL_FONT_SIZE = PropertyManager
            .getProperty("mailFontSize") != null ? PropertyManager
            .getProperty("mailFontSize") : "";

    public static final String POLICY_EVENT_TYPE = "com.cymelia.docushare.lifecyclemanager.customEvent.eventpolicy";

    public static final String APPLICATION_TYPE = "com.cymelia.docushare.lifecyclemanager.customEvent.application";

    /**
     * These limits are read once through getPropertyAsInt when the class loads; later edits to the
     * property file don't change them.
     */
    public static final int MAX_OBJECTS_IN_EVENT_QUEUE = PropertyManager
            .getPropertyAsInt("maxObjectInEventQueue");

    public static final int NO_OF_USERS_TO_SHOW_IN_DROP_DOWN = 10;

    public static final int NO_OF_SEARCH_RESULTS_IN_ONE_GO = PropertyManager
            .getPropertyAsInt("searchLimitForResultsWithLists");

    public static final int LIMIT_TO_GENERATE_REPORT = PropertyManager
            .getPropertyAsInt("limitToGenerateReport");

    public static final long LCM_LICENCE = 84;

    public static final long ONE_SECOND = 1000;
    /**
     * Each span is built from the one before: ONE_MINUTE is 60000, ONE_HOUR is 3600000 and ONE_DAY
     * is 86400000.
     */
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    static{
        // This block runs before the LCM_USERS_GROUP declaration below. That field has no
        // initializer, so the value set here is kept and not reset.
        loadLCMUserGroup();
    }
    public static String LCM_USERS_GROUP;

    public static int TIME_START_CRON_THREAD_IN_HOURS = PropertyManager
                                .getPropertyAsInt("timeForCronJobThreadInHours");
    public static int TIME_START_CRON_THREAD_IN_MIN=PropertyManager
            .getPropertyAsInt("timeForCronJobThreadInMin");
    /**
     * The property is given in minutes and scaled to milliseconds, so a value of 5 gives 300000.
     */
    public static final long SLEEP_TIME_4_DOCUSHARE_NOT_READY = PropertyManager
                               .getPropertyAsInt("sleepTimeInMinToStartScheduledTaskIfDSIsInReadOnlyMode") * ONE_MINUTE;
    public static int numOfRetries4DSNotReady = PropertyManager
                                    .getPropertyAsInt("numOfRetries4DSNotReady");

    /**
     * Result codes: SUCCESS is zero and each failure has its own value from 1 to 6.
     */
    public static int EVENT_CREATION_UNSUCCESSFUL = 0x00000001;
    public static int DB_VERSION_MISMATCH = 0x00000002;
    public static int URL_NOT_CREATED_SUCCESSFULLY = 0x00000003;
    public static int SEARCH_RESULT_TABLE_NOT_CREATED_SUCCESSFULLY = 0x00000004;
    public static int PREVIEW_RESULT_TABLE_NOT_CREATED_SUCCESSFULLY = 0x00000005;
    public static int RUN_NOW_RESULT_TABLE_NOT_CREATED_SUCCESSFULLY = 0x00000006;
    public static int SUCCESS = 0x00000000;

    public static final String DS_LINK = DSUtils.getURLLink();

    public static final String DS_CONTEXT_ROOT = DSUtils.getContextRoot();

    public static String LCM_EXCLUDED_OBJECTS = PropertyManager
                                    .getProperty("excludeLCMObjectsList");

    public static void loadLCMUserGroup(){
        //This method reloads the properties and refreshes the LCMUsersGroup property
        //whenever needed by the caller.
        PropertyManager.reLoadProperties();
        // Only this field is refreshed; the other property-backed fields above keep the values
        // read at class load.
        LCM_USERS_GROUP = PropertyManager.getProperty("LCMUsersGroup");
    }
}
