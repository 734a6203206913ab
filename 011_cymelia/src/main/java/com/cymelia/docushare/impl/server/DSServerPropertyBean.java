package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.object.DSPasswordConstraints;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class DSServerPropertyBean implements Serializable, DSPasswordConstraints
{
     static final long serialVersionUID = -1444094719828841854L;
    private Properties valueMap = new Properties();
    
    public static final int FIRST_LOGIN_PASSWORD_CHANGE_ON = 1,
                            FIRST_LOGIN_PASSWORD_CHANGE_OFF = 2,
                            FIRST_LOGIN_PASSWORD_CHANGE_OPTIONAL = 3;
    
    public static final String FILTER_SEARCH_RESULT = "filterSearchResult";
    public static final String STRICT_CLASS_MATCH = "strictClassMatch";
    public static final String ZONE_SEARCH = "zoneSearch";
    public static final String CLASS_WEIGHTS = "classWeights";
    public static final String DSINDEX_SEARCH_COVERAGE = "dsindexSearchCoverage";
    public static final String DSINDEX_SEARCH_RESULT_MERGE = "dsindexSearchResultMerge";
    
    
    public DSServerPropertyBean()
    {
    }

    public int getVersionNumber()
    {
        
        if (valueMap.getProperty("versionNumber") == null)
            return 1;
        else     
            return Integer.parseInt(valueMap.getProperty("versionNumber").trim());
    }
    
    public void setVersionNumber(int versionNumber)
    {
        valueMap.setProperty("versionNumber", Integer.toString(versionNumber));
    }
    
    public String getDBClassname()
    {
        return valueMap.getProperty("dbClassname");
    }

    public void setDBClassname(String dbClassnameString)
    {
        valueMap.setProperty("dbClassname", dbClassnameString);
    }
    
    public boolean getGuessFileType()
    {
        if (valueMap.getProperty("guessFileType") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("guessFileType"))).booleanValue();
    }
    
    public void setGuessFileType(boolean guessFileTypeBool)
    {
        valueMap.setProperty("guessFileType", (new Boolean(guessFileTypeBool)).toString());
    }

    public String getDefaultMimeType()
    {
        return valueMap.getProperty("defaultMimeType");
    }

    public void setDefaultMimeType(String defaultMimeTypeString)
    {
        valueMap.setProperty("defaultMimeType", defaultMimeTypeString);
    }

    public String getLogLevel()
    {
        return valueMap.getProperty("logLevel");
    }
    
    public void setLogLevel(String logLevelString)
    {
         valueMap.setProperty("logLevel", logLevelString);
    }

    public boolean getEnableEventSystemLogging()
    {
        if (valueMap.getProperty("enableEventSystemLogging") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("enableEventSystemLogging"))).booleanValue();
    }
    
    public void setEnableEventSystemLogging(boolean enableEventSystemLogging)
    {
        valueMap.setProperty("enableEventSystemLogging", (new Boolean(enableEventSystemLogging)).toString());
    }
    
    public boolean getAccessTrackInternalAccesses()
    {
        if (valueMap.getProperty("accessTrackInternalAccesses") == null)
            return false;
        else
            return (new Boolean(valueMap.getProperty("accessTrackInternalAccesses"))).booleanValue();
    }
    
    public void setAccessTrackInternalAccesses(boolean accessTrackInternalAccesses)
    {
        valueMap.setProperty("accessTrackInternalAccesses", (new Boolean(accessTrackInternalAccesses)).toString());
    }
    
    public int[] getEnabledAccessOps()
    {
        String opString = valueMap.getProperty("enabledAccessOps");
        if (opString == null)
        {
            return new int[0];
        }
        
        StringTokenizer st = new StringTokenizer(opString, ", ", false);
        ArrayList list = new ArrayList();
        while (st.hasMoreTokens())
        {
            list.add(new Integer(st.nextToken()));
        } 
        int[] returnThis = new int[list.size()];
        for(int i = 0; i < list.size(); i++)
            returnThis[i] = ((Integer )list.get(i)).intValue();
        
        return returnThis;
    }
    
    public void setEnabledAccessOps(int[] ops)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < ops.length; i++)
        {
            if (i > 0) 
                sb.append(",");
            sb.append(Integer.toString(ops[i]));
        }
        valueMap.setProperty("enabledAccessOps", sb.toString());
    }
    
    public int[] getSupportedAccessOps()
    {
        return new int[] {   0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12,
                             14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                             28, 29, 30, 31,
                             500, 501, 502, 503, 504
                          };
        
    }
    
    public int[] getCPXRequiredAccessOps()
    {
    	return new int[0];
    }

    public int getNumberOfAccessDaysToKeep()
    {
        if (valueMap.getProperty("numberOfAccessDaysToKeep") == null)
            return 365;
        return Integer.parseInt(valueMap.getProperty("numberOfAccessDaysToKeep").trim());
    }
    
    public void setNumberOfAccessDaysToKeep(int numberOfAccessDaysToKeep)
    {
        valueMap.setProperty("numberOfAccessDaysToKeep", Integer.toString(numberOfAccessDaysToKeep));
    }
    
    /**
     * Returns the number of milliseconds between queue flushes.
     *
    */
    public int getAccessFlushEveryMS()
    {
        if (valueMap.getProperty("accessFlushEveryMS") == null)
            return 10000; 
        return Integer.parseInt(valueMap.getProperty("accessFlushEveryMS").trim());
    }
    
    public void setAccessFlushEveryMS(int accessFlushEveryMS)
    {
        valueMap.setProperty("accessFlushEveryMS", Integer.toString(accessFlushEveryMS));
    }

    public int getRemoteServerPingSleepTime()
    {
        if (valueMap.getProperty("remoteServerPingSleepTime") == null)
            return 1;
        return Integer.parseInt(valueMap.getProperty("remoteServerPingSleepTime").trim());
    }
    
    public void setRemoteServerPingSleepTime(int remoteServerPingSleepTime)
    {
        valueMap.setProperty("remoteServerPingSleepTime", Integer.toString(remoteServerPingSleepTime));
    }
    
    /**
     * Returns false if we are not generally gathering access data.
     */
    public boolean getEnableAccessDataCapture()
    {
        if (valueMap.getProperty("enableAccessDataCapture") == null)
            return true; 
        return (new Boolean(valueMap.getProperty("enableAccessDataCapture"))).booleanValue();
    }
    
    public void setEnableAccessDataCapture(boolean enableAccessDataCapture)
    {
        valueMap.setProperty("enableAccessDataCapture", (new Boolean(enableAccessDataCapture)).toString());
    }
    
    //
    // Password Policy
    //
    
    /** 
     *
     * The minimum length all passwords should be enforced to.
    */
    @Override
    public int getMinimumPasswordLength()
    {
        if (valueMap.getProperty("minimumPasswordLength") == null)
        {
            return 1;
        }
        else     
        {
            return Integer.parseInt(valueMap.getProperty("minimumPasswordLength").trim());
        }
        
    }
    
    public void setMinimumPasswordLength(int minimumPasswordLength)
    {
        valueMap.setProperty("minimumPasswordLength", Integer.toString(minimumPasswordLength));
    }

    
    /** 
     *
     * True if the password must contain an alphabetical character in order to pass.
    */
    @Override
    public boolean getMustContainAlpha()
    {
        if (valueMap.getProperty("mustContainAlpha") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("mustContainAlpha"))).booleanValue();
    }
    
    public void setMustContainAlpha(boolean mustContainAlpha)
    {
        valueMap.setProperty("mustContainAlpha", (new Boolean(mustContainAlpha)).toString());
    }

    
    
    /** 
     *
     * True if the password must contain a number in order to pass.
    */
    @Override
    public boolean getMustContainNumeric()
    {
        if (valueMap.getProperty("mustContainNumeric") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("mustContainNumeric"))).booleanValue();
    }
    
    public void setMustContainNumeric(boolean mustContainNumeric)
    {
        valueMap.setProperty("mustContainNumeric", (new Boolean(mustContainNumeric)).toString());
    }

    
    /** 
     *
     * True if the password must contain punctuation marks in order to pass.
    */
    @Override
    public boolean getMustContainPunctuation()
    {
        if (valueMap.getProperty("mustContainPunctuation") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("mustContainPunctuation"))).booleanValue();
    }
    
    public void setMustContainPunctuation(boolean mustContainPunctuation)
    {
        valueMap.setProperty("mustContainPunctuation", (new Boolean(mustContainPunctuation)).toString());
    }
    
    /** 
     *
     * True if the password must contain a lower case AND upper case letter in order to pass.
    */
    @Override
    public boolean getMustContainMixedCase()
    {
        if (valueMap.getProperty("mustContainMixedCase") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("mustContainMixedCase"))).booleanValue();
    }
    
    public void setMustContainMixedCase(boolean mustContainMixedCase)
    {
        valueMap.setProperty("mustContainMixedCase", (new Boolean(mustContainMixedCase)).toString());
    }

    
   /** 
     *
     * True if the user is allowed to set his password to be the same as his/her current password.
    */
    @Override
    public boolean getMayReuseCurrentPassword()
    {
        if (valueMap.getProperty("mayReuseCurrentPassword") == null)
            return true; 
        return (new Boolean(valueMap.getProperty("mayReuseCurrentPassword"))).booleanValue();
    }
    
    public void setMayReuseCurrentPassword(boolean mayReuseCurrentPassword)
    {
        valueMap.setProperty("mayReuseCurrentPassword", (new Boolean(mayReuseCurrentPassword)).toString());
    }

    
    /** 
     *
     * True if the password may contain a variant of the username.
    */
    @Override
    public boolean getMayUseUsernameVariants()
    {
        if (valueMap.getProperty("mayUseUsernameVariants") == null)
            return true; 
        return (new Boolean(valueMap.getProperty("mayUseUsernameVariants"))).booleanValue();
    }
    
    public void setMayUseUsernameVariants(boolean mayUseUsernameVariants)
    {
        valueMap.setProperty("mayUseUsernameVariants", (new Boolean(mayUseUsernameVariants)).toString());
    }
    
    
    public int getChangePasswordAtFirstLogin()
    {
        if (valueMap.getProperty("changePasswordAtFirstLogin") == null)
            return FIRST_LOGIN_PASSWORD_CHANGE_OFF;
        else     
            return Integer.parseInt(valueMap.getProperty("changePasswordAtFirstLogin").trim());
    }
    
    public void setChangePasswordAtFirstLogin(int changePasswordAtFirstLogin)
    {
        valueMap.setProperty("changePasswordAtFirstLogin", Integer.toString(changePasswordAtFirstLogin));
    }

    
    
    public boolean getEnablePasswordLoginFailMax()
    {
        if (valueMap.getProperty("enablePasswordLoginFailMax") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("enablePasswordLoginFailMax"))).booleanValue();
    }
    
    public void setEnablePasswordLoginFailMax(boolean enablePasswordLoginFailMax)
    {
        valueMap.setProperty("enablePasswordLoginFailMax", (new Boolean(enablePasswordLoginFailMax)).toString());
    }
    
    
    public int getFailedLoginMaxTries()
    {
        if (valueMap.getProperty("failedLoginMaxTries") == null)
            return Integer.MAX_VALUE;
        else     
            return Integer.parseInt(valueMap.getProperty("failedLoginMaxTries").trim());
    }
    
    public void setFailedLoginMaxTries(int failedLoginMaxTries)
    {
        valueMap.setProperty("failedLoginMaxTries", Integer.toString(failedLoginMaxTries));
    }

    
    public boolean getEnablePasswordAging()
    {
        if (valueMap.getProperty("enablePasswordAging") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("enablePasswordAging"))).booleanValue();
    }
    
    public void setEnablePasswordAging(boolean enablePasswordAging)
    {
        valueMap.setProperty("enablePasswordAging", (new Boolean(enablePasswordAging)).toString());
    }

    
    public int getPasswordAgeInterval()
    {
        if (valueMap.getProperty("passwordAgeInterval") == null)
            return Integer.MAX_VALUE;
        else     
            return Integer.parseInt(valueMap.getProperty("passwordAgeInterval").trim());
    }
    
    public void setPasswordAgeInterval(int passwordAgeInterval)
    {
        valueMap.setProperty("passwordAgeInterval", Integer.toString(passwordAgeInterval));
    }

    
    public boolean getAdminChangePasswordReset()
    {
        String key = "adminChangeUserPasswordSetsExpireNow";
        
        if (valueMap.getProperty(key) == null)
            return false; 
        return (new Boolean(valueMap.getProperty(key))).booleanValue();
    }
    
    public void setAdminChangePasswordReset(boolean adminChangePasswordReset)
    {
        String key = "adminChangeUserPasswordSetsExpireNow";
        valueMap.setProperty(key, (new Boolean(adminChangePasswordReset)).toString());
    }
    
    public int[] getEnabledAuditOps()
    {
        String opString = valueMap.getProperty("enabledAuditOps");
        if (opString == null)
        {
            return new int[0];
        }
        
        StringTokenizer st = new StringTokenizer(opString, ", ", false);
        ArrayList list = new ArrayList();
        while (st.hasMoreTokens())
        {
            list.add(new Integer(st.nextToken()));
        } 
        int[] returnThis = new int[list.size()];
        for(int i = 0; i < list.size(); i++)
            returnThis[i] = ((Integer )list.get(i)).intValue();
        
        return returnThis;
    }
    
    public void setEnabledAuditOps(int[] ops)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < ops.length; i++)
        {
            if (i > 0) 
                sb.append(",");
            sb.append(Integer.toString(ops[i]));
        }
        valueMap.setProperty("enabledAuditOps", sb.toString());
    }
    
    public boolean getEnableAuditDataCapture()
    {
        if (valueMap.getProperty("enableAuditDataCapture") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("enableAuditDataCapture"))).booleanValue();
    }
    
    public void setEnableAuditDataCapture(boolean enableAuditDataCapture)
    {
        valueMap.setProperty("enableAuditDataCapture", (new Boolean(enableAuditDataCapture)).toString());
    }
    
    public boolean getenableEventsLog() 
    {
        if (valueMap.getProperty("enableEventsLog") == null)
            return true; 
        return (new Boolean(valueMap.getProperty("enableEventsLog"))).booleanValue();
    }
    
    public void setenableEventsLog(boolean enableEventsLog)
    {
        valueMap.setProperty("enableEventsLog", (new Boolean(enableEventsLog)).toString());
    }
    
    public String getEventLogMaxFileSize()
    {
        if (valueMap.getProperty("eventLogMaxFileSize") == null || valueMap.getProperty("eventLogMaxFileSize").equals(""))
            return "10MB";
        return valueMap.getProperty("eventLogMaxFileSize");
    }
    
    public void setEventLogMaxFileSize(String eventLogMaxFileSize)
    {
        valueMap.setProperty("eventLogMaxFileSize", eventLogMaxFileSize);
    }
    
    public int getEventLogMaxBackupIndex()
    {
        if (valueMap.getProperty("eventLogMaxBackupIndex") == null)
            return 10; 
        return Integer.parseInt(valueMap.getProperty("eventLogMaxBackupIndex").trim());
    }
    
    public void setEventLogMaxBackupIndex(int eventLogMaxBackupIndex)
    {
        valueMap.setProperty("eventLogMaxBackupIndex", Integer.toString(eventLogMaxBackupIndex));
    }
    
    public int getLlicenseLimitPercentageAlert()
    {
        if (valueMap.getProperty("licenseLimitPercentageAlert") == null)
            return 90; 
        return Integer.parseInt(((String)valueMap.getProperty("licenseLimitPercentageAlert")).trim());
    }
    
    public void setLlicenseLimitPercentageAlert(int licenseLimitPercentageAlert)
    {
        valueMap.setProperty("licenseLimitPercentageAlert", Integer.toString(licenseLimitPercentageAlert));
    }
    
    /**
     * Returns the commands stored in the comma-separated
     * runAloneOverrideCommands property.
     */
    public String[] getRunAloneOverrideCommands()
    {
        if(valueMap.getProperty("runAloneOverrideCommands") == null) {
            return new String[0];
        }
        
        return valueMap.getProperty("runAloneOverrideCommands").trim().split("\\s*,\\s*");
    }
    
    public void setRunAloneOverrideCommands(String[] runAloneOverrideCommands)
    {
    	StringBuffer s = new StringBuffer();
    	for(int i = 0; i < runAloneOverrideCommands.length; i++) {
    		if(i!=0) s.append(", ");
    		s.append(runAloneOverrideCommands[i]);
    	}
    	valueMap.setProperty("runAloneOverrideCommands", (s.toString()));
    }
    
    /**
     * Returns the application names stored in the comma-separated
     * uiAppNames property.
     */
    public String[] getUIAppNames()
    {
        if(valueMap.getProperty("uiAppNames") == null) {
            return new String[0];
        }
        
        return valueMap.getProperty("uiAppNames").trim().split("\\s*,\\s*");
    }
    
    public void setUIAppNames(String[] UIAppNames)
    {
    	StringBuffer s = new StringBuffer();
    	for(int i = 0; i < UIAppNames.length; i++) {
    		if(i!=0) s.append(", ");
    		s.append(UIAppNames[i]);
    	}
    	valueMap.setProperty("uiAppNames", (s.toString()));
    }
    
    /**
     * This returns the longest amount of time that the governing mechanism will allow something
     * to block.
     */
    public long getLongestBlockingTime()
    {
        if(valueMap.getProperty("longestBlockingTime") == null) {
            return 10000;
        }
        
        return Long.parseLong(valueMap.getProperty("longestBlockingTime").trim());
    }
    
    public void setLongestBlockingTime(long longestBlockingTime)
    {
        valueMap.setProperty("longestBlockingTime", Long.toString(longestBlockingTime));
    }
    
    public boolean getEnableGovernorLogging()
    {
        if (valueMap.getProperty("enableGovernorLogging") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("enableGovernorLogging"))).booleanValue();
    }
    
    public void setEnableGovernorLogging(boolean enableGovernorLogging)
    {
        valueMap.setProperty("enableGovernorLogging", (new Boolean(enableGovernorLogging)).toString());
    }

    
    /**
     * Always returns true.
     */
    public boolean getEnableGovernor()
    {
    	// We will never run with the Governor disabled
    	return true;
    }
    
    public void setEnableGovernor(boolean enableGovernor)
    {
    	// We will never run with the Governor disabled
    	valueMap.setProperty("enableGovernor", (new Boolean(true)).toString());
    }

    /**
     * Returns true if affected handles are enabled.
     */
    public boolean getEnableAffectedHandles()
    {
        if (valueMap.getProperty("enableAffectedHandles") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("enableAffectedHandles"))).booleanValue();
    }
    
    public void setEnableAffectedHandles(boolean enableAffectedHandles)
    {
        valueMap.setProperty("enableAffectedHandles", (new Boolean(enableAffectedHandles)).toString());
    }

    /**
     * The number of milliseconds to wait after a System.gc() call to allow the
     * collector to finish before going on
     */
    public long getWaitAfterGCms()
    {
        if (valueMap.getProperty("waitAfterGCms") == null)
            return 1000; 
        return Long.parseLong(valueMap.getProperty("waitAfterGCms").trim());
    }
    
    public void setWaitAfterGCms(long waitAfterGCms)
    {
        valueMap.setProperty("waitAfterGCms", Long.toString(waitAfterGCms));
    }

    
    /**
     * The required percent of free memory before a class can return.
     */
    public double getRequiredPercentFreeMemory()
    {
        if (valueMap.getProperty("requiredPercentFreeMemory") == null)
            return 3; 
        return Double.parseDouble(valueMap.getProperty("requiredPercentFreeMemory").trim());
    }
    
    public void setRequiredPercentFreeMemory(double requiredPercentFreeMemory)
    {
        valueMap.setProperty("requiredPercentFreeMemory", Double.toString(requiredPercentFreeMemory));
    }

    
    public int getRegularRunnerThrottle()
    {
        if (valueMap.getProperty("regularRunnerThrottle") == null)
            return 1; 
        return Integer.parseInt(valueMap.getProperty("regularRunnerThrottle").trim());
    }
    
    public void setRegularRunnerThrottle(int regularRunnerThrottle)
    {
        valueMap.setProperty("regularRunnerThrottle", Integer.toString(regularRunnerThrottle));
    }

    public boolean getEnableExclusiveWithinSet()
    {
        if (valueMap.getProperty("enableExclusiveWithinSet") == null)
            return true; 
        return (new Boolean(valueMap.getProperty("enableExclusiveWithinSet"))).booleanValue();
    }
    
    public void setEnableExclusiveWithinSet(boolean enableExclusiveWithinSet)
    {
        valueMap.setProperty("enableExclusiveWithinSet", (new Boolean(enableExclusiveWithinSet)).toString());
    }

    
    public long getUIPatienceTime()
    {
        if (valueMap.getProperty("UIPatenceTime") == null)
            return 1000; 
        return Long.parseLong(valueMap.getProperty("UIPatenceTime").trim());
    }
    
    public void setUIPatenceTime(long UIPatenceTime)
    {
        valueMap.setProperty("UIPatenceTime", Long.toString(UIPatenceTime));
    }
    

    /**
     * How frequently does the the run governor expect a signal from all members of the governing set. 
     */
    public long getGovernorHeartbeat()
    {
        if (valueMap.getProperty("governorHeartbeat") == null)
            return 1000; 
        return Long.parseLong(valueMap.getProperty("governorHeartbeat").trim());
    }
    
    public void setGovernorHeartbeat(long governorHeartbeat)
    {
        valueMap.setProperty("governorHeartbeat", Long.toString(governorHeartbeat));
    }
    
    public int getGovernorEventFullMargin()
    {
        if (valueMap.getProperty("governorEventFullMargin") == null)
            return 500; 
        return Integer.parseInt(valueMap.getProperty("governorEventFullMargin").trim());
    }
    
    public void setGovernorEventFullMargin(int governorEventFullMargin)
    {
        valueMap.setProperty("governorEventFullMargin", Integer.toString(governorEventFullMargin));
    }

    
    public int getGovernorEventBlockWriterMargin()
    {
        if (valueMap.getProperty("governorEventBlockWriterMargin") == null)
            return 700; 
        return Integer.parseInt(valueMap.getProperty("governorEventBlockWriterMargin").trim());
    }
    
    public void setGovernorEventBlockWriterMargin(int governorEventBlockWriterMargin)
    {
        valueMap.setProperty("governorEventBlockWriterMargin", Integer.toString(governorEventBlockWriterMargin));
    }

        
    public long getCommitEventMaxLatencyMS()
    {
        if (valueMap.getProperty("commitEventMaxLatencyMS") == null)
            return 10000; 
        return Long.parseLong(valueMap.getProperty("commitEventMaxLatencyMS").trim());
    }
    
    public void setCommitEventMaxLatencyMS(long commitEventMaxLatencyMS)
    {
        valueMap.setProperty("commitEventMaxLatencyMS", Long.toString(commitEventMaxLatencyMS));
    }
    
    public long getUserSessionDemotionDuration()
    {
        if (valueMap.getProperty("userSessionDemotionDuration") == null)
            return 2*60*1000; 
        return Long.parseLong(valueMap.getProperty("userSessionDemotionDuration").trim());
    }
    
    public void setUserSessionDemotionDuration(long userSessionDemotionDuration)
    {
        valueMap.setProperty("userSessionDemotionDuration", Long.toString(userSessionDemotionDuration));
    }
    
    public long getEmitAndBlockSleepTime()
    {
        if (valueMap.getProperty("emitAndBlockSleepTime") == null)
            return 5000; 
        return Long.parseLong(valueMap.getProperty("emitAndBlockSleepTime").trim());
    }
    
    public void setEmitAndBlockSleepTime(long emitAndBlockSleepTime)
    {
        valueMap.setProperty("emitAndBlockSleepTime", Long.toString(emitAndBlockSleepTime));
    }
    
    public int getEmitAndBlockBlockAtPercentFull()
    {
        if (valueMap.getProperty("emitAndBlockBlockAtPercentFull") == null)
            return 50; 
        return Integer.parseInt(valueMap.getProperty("emitAndBlockBlockAtPercentFull").trim());
    }
    
    public void setEmitAndBlockBlockAtPercentFull(int emitAndBlockBlockAtPercentFull)
    {
        valueMap.setProperty("emitAndBlockBlockAtPercentFull", Integer.toString(emitAndBlockBlockAtPercentFull));
    }

    public int getEmitAndBlockBlockAtHandleCount()
    {
        if (valueMap.getProperty("emitAndBlockBlockAtHandleCount") == null)
            return 10000; 
        return Integer.parseInt(valueMap.getProperty("emitAndBlockBlockAtHandleCount").trim());
    }
    
    public void setEmitAndBlockBlockAtHandleCount(int emitAndBlockBlockAtHandleCount)
    {
        valueMap.setProperty("emitAndBlockBlockAtHandleCount", Integer.toString(emitAndBlockBlockAtHandleCount));
    }
    
    
    public int getAttendedHandleThreshold()
    {
        if (valueMap.getProperty("attendedHandleThreshold") == null)
            return 100; 
        return Integer.parseInt(valueMap.getProperty("attendedHandleThreshold").trim());
    }
    
    public void setAttendedHandleThreshold(int attendedHandleThreshold)
    {
        valueMap.setProperty("attendedHandleThreshold", Integer.toString(attendedHandleThreshold));
    }
    
    public String getBeginHLTag()
    {
        return valueMap.getProperty("beginHLTag");

    }

    public void setBeginHLTag(String beginHLTagString)
    {
        valueMap.setProperty("beginHLTag", beginHLTagString);
    }
    
    public String getEndHLTag()
    {
        return valueMap.getProperty("endHLTag");

    }

    public void setEndHLTag(String endHLTagString)
    {
        valueMap.setProperty("endHLTag", endHLTagString);
    }

    public String getLogFileName()
    {
        if (valueMap.getProperty("logFileName") == null)
            return "DSServerDirect.log";
        else
            return valueMap.getProperty("logFileName");
    }

    public void setLogFileName(String logFileName)
    {
        valueMap.setProperty("logFileName", logFileName);
    }

    public String getLogDirect()
    {
        if (valueMap.getProperty("logDirect") == null)
            return "false";
        else
            return valueMap.getProperty("logDirect");
    }

    public void setLogDirect(String logDirect)
    {
        valueMap.setProperty("logDirect", logDirect);
    }
    /**
     * This property requests that additional security classifications with
     * markings be added for the RM identity manager. The default of this is false.
     */
    public boolean getEnableRMSupplementalMarkings()
    {
        if (valueMap.getProperty("enableRMSupplementalMarkings") == null)
            return false; 
        return (new Boolean(valueMap.getProperty("enableRMSupplementalMarkings"))).booleanValue();
    }
    
    public void setEnableRMSupplementalMarkings(boolean enableRMSupplementalMarkings)
    {
        valueMap.setProperty("enableRMSupplementalMarkings", (new Boolean(enableRMSupplementalMarkings)).toString());
    }


    
    public String[] getQueuesNotWantingUnindexedProperties()
    {
        if(valueMap.getProperty("queuesNotWantingUnindexedProperties") == null) {
            return new String[] {"indexingQ"};
        }
        
        return valueMap.getProperty("queuesNotWantingUnindexedProperties").trim().split("\\s*,\\s*");
    }
        
    public void setQueuesNotWantingUnindexedProperties(String[] queuesNotWantingUnindexedProperties)
    {
        StringBuffer s = new StringBuffer();
        for(int i = 0; i < queuesNotWantingUnindexedProperties.length; i++) {
            if(i!=0) s.append(", ");
            s.append(queuesNotWantingUnindexedProperties[i]);
        }
        valueMap.setProperty("queuesNotWantingUnindexedProperties", (s.toString()));
    }
    
    public long getEventReceiverHeartbeat()
    {
        if (valueMap.getProperty("eventReceiverHeartbeat") == null)
            return 10*60*1000; 
        return Long.parseLong(valueMap.getProperty("eventReceiverHeartbeat").trim());
    }
    
    public void setEventReceiverHeartbeat(long eventReceiverHeartbeat)
    {
        valueMap.setProperty("eventReceiverHeartbeat", Long.toString(eventReceiverHeartbeat));
    }


    
    // 
    // The (not-so-)raw data
    //
    
    public String getProperty(String key)
    {
        return valueMap.getProperty(key);
    }
    
    public void setProperty(String key, String value)
    {
        valueMap.setProperty(key, value);
    }
    
    public void store(String fileName)
        throws IOException, FileNotFoundException
    {
        try (FileOutputStream os = new FileOutputStream(new File(fileName)))
        {
            valueMap.store(os, "DSServer Properties - DO NOT EDIT");
        }
    }
    
    public void load(String fileName)
        throws IOException, FileNotFoundException
    {
        try (FileInputStream is = new FileInputStream(new File(fileName)))
        {
            valueMap.load(is);
        }

    }
    
    public static void main(String[] args)
    {
        DSServerPropertyBean b = new DSServerPropertyBean();
        try
        {
            b.load("C:\\temp\\DSServer.properties");
            System.out.println("Here's the dbClassname: " + b.getDBClassname());
            b.setDBClassname("Bozo");
            System.out.println("Here's NEW dbClassname: " + b.getDBClassname());
            System.out.println("Here's guessFileType: " + b.getGuessFileType());
            b.setGuessFileType(true);
            System.out.println("Here's NEW getGuessFileType: " + b.getGuessFileType());
            System.out.println("Here's the defaultMimeType: " + b.getDefaultMimeType());
            b.setDefaultMimeType("nuthin");
            System.out.println("Here's NEW defaultMimeType: " + b.getDefaultMimeType());
            System.out.println("Here's the logLevel: " + b.getLogLevel());
            b.setLogLevel("blowout");
            System.out.println("Here's NEW logLevel: " + b.getLogLevel());
            b.store("C:\\temp\\junk.properties");
        }
        catch (FileNotFoundException e)
        {
            System.out.println("Couldn't find file");
        }
        catch (IOException e)
        {
            System.out.println("Got an IOException");
        }
    }
        
    
}
