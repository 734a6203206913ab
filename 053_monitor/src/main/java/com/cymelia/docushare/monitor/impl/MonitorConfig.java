package com.cymelia.docushare.monitor.impl;
import com.cymelia.docushare.monitor.MonitorException;
public class MonitorConfig {
  public static MonitorConfig getConfig() throws MonitorException { return null; }
  public static MonitorConfig getConfig(String s) throws MonitorException { return null; }
  public static MonitorConfig initConfig() throws MonitorException { return null; }
  public static MonitorConfig initConfig(String s) throws MonitorException { return null; }
}
