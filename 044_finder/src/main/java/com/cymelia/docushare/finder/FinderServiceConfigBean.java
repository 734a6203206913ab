/*
 * Holds the copy-finder settings: keyword length, whether to start the finder listener, and a log
 * level. The no-argument constructor leaves them at 0, false and null.
 */
package com.cymelia.docushare.finder;

import com.cymelia.docushare.config.LoggingSetter;

import java.io.Serializable;

public class FinderServiceConfigBean
    implements LoggingSetter, Serializable
{

    public FinderServiceConfigBean()
    {
    }

    /**
     * This form leaves logLevel null until setLogLevel is called.
     */
    public FinderServiceConfigBean(int len, boolean isLi)
    {
        keywordsLength = len;
        startFinderListener = isLi;
    }

    public void setKeywordsLength(int length)
    {
        keywordsLength = length;
    }

    public void setStartFinderListener(boolean listener)
    {
        startFinderListener = listener;
    }

    public void setLogLevel(String level)
    {
        logLevel = level;
    }

    public int getKeywordsLength()
    {
        return keywordsLength;
    }

    public boolean getStartFinderListener()
    {
        return startFinderListener;
    }

    public String getLogLevel()
    {
        return logLevel;
    }

    private int keywordsLength;
    private boolean startFinderListener;
    private String logLevel;
}
