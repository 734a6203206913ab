/*
 * Carries logging settings as a plain bean: seven private fields, each with a getter and setter
 * that store and return the value as given, with no validation and no defaults beyond Java's.
 */
package com.cymelia.docushare.amber.pages.admin.server;

public class LoggingPropertiesBean 
{
    private boolean mEnableLog;
    private String mErrorLog;
    private String mAccessLog;
    /**
     * Sizes are kept as text and reached through the getAccessLogMaxSize and getErrorLogMaxSize
     * pairs, whose names differ from the fields.
     */
    private String mAccessLogSize;
    private String mErrorLogSize;
    /**
     * Rolling indexes stay 0 until set.
     */
    private int mAccessLogRollingIndex;
    private int mErrorLogRollingIndex;

    public void setEnableLog(boolean enableLog)
    {
        mEnableLog = enableLog;
    }

    public boolean getEnableLog()
    {
        return mEnableLog;
    }

    public void setErrorLog(String errorLog)
    {
        mErrorLog = errorLog;
    }

    public String getErrorLog()
    {
        return mErrorLog;
    }

    public void setAccessLog(String accessLog)
    {
        mAccessLog = accessLog;
    }

    public String getAccessLog()
    {
        return mAccessLog;
    }

    public void setAccessLogMaxSize(String size)
    {
        mAccessLogSize = size;
    }

    public String getAccessLogMaxSize()
    {
        return mAccessLogSize;
    }

    public void setErrorLogMaxSize(String size)
    {
        mErrorLogSize = size;
    }

    public String getErrorLogMaxSize()
    {
        return mErrorLogSize;
    }
    
    public void setAccessLogRollingIndex(int index)
    {
        mAccessLogRollingIndex = index;
    }

    public int getAccessLogRollingIndex()
    {
        return mAccessLogRollingIndex;
    }

    public void setErrorLogRollingIndex(int index)
    {
        mErrorLogRollingIndex = index;
    }

    public int getErrorLogRollingIndex()
    {
        return mErrorLogRollingIndex;
    }
}
