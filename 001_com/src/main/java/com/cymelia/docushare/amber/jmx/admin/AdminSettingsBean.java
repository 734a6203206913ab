/*
 * Serializable holder for administration settings: log pattern layout, priority level, default
 * locale, log file, maximum log size, rolling log index and a JavaScript menu flag. Each getter
 * returns exactly what its setter stored, with no validation or conversion.
 */
package com.cymelia.docushare.amber.jmx.admin;

import java.io.Serializable;

public class AdminSettingsBean implements Serializable
{
  /**
   * String settings start as null and the numbers as 0 until they are set, and the menu flag
   * defaults to false.
   */
  private String mPatternLayout = null;
  private String mPriorityLevel = null;
  private String mDefaultLocale = null;
  private String mLogFile = null;

  private boolean mJavascriptMenu;
  private int     mLogSize      = 0;
  private int     mRollingIndex = 0;


  public AdminSettingsBean() { }

  public String getPatternLayout()
  {
    return mPatternLayout;
  }
  public void setPatternLayout(String pattern)
  {
    this.mPatternLayout = pattern;
  }
  public String getPriorityLevel()
  {
    return mPriorityLevel;
  }
  public void setPriorityLevel(String level)
  {
    this.mPriorityLevel = level;
  }
  public boolean getJavascriptMenu()
  {
    return mJavascriptMenu;
  }
  public void setJavascriptMenu(boolean javascriptMenu)
  {
    this.mJavascriptMenu = javascriptMenu;
  }
  public String getDefaultLocale()
  {
    return mDefaultLocale;
  }
  public void setDefaultLocale(String locale)
  {
    this.mDefaultLocale = locale;
  }
  /**
   * The maxLogSize and rollingLogIndex properties map onto the fields mLogSize and mRollingIndex.
   */
  public int getMaxLogSize()
  {
    return mLogSize;
  }
  public void setMaxLogSize(int size)
  {
    this.mLogSize = size;
  }
  public int getRollingLogIndex()
  {
    return mRollingIndex;
  }
  public void setRollingLogIndex(int index)
  {
    this.mRollingIndex = index;
  }
  public String getLogFile()
  {
    return mLogFile;
  }
  public void setLogFile(String file)
  {
    this.mLogFile = file;
  }
}
