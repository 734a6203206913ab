package com.cymelia.docushare.monitor.impl;

/**
 * One class path entry of a controlled java server: the name of the program or class it serves
 * and the jar file or directory that holds it.
 */
public class ServerEnvElem {

  private String _sEnvName = null;
  private String _sEnvValue = null;

  /**
   * Both values are kept as given, null included.
   */
  public ServerEnvElem(String sEnvName, String sEnvValue) {
    _sEnvName = sEnvName;
    _sEnvValue = sEnvValue;
  }

  public String getEnvName() {
    return _sEnvName;
  }

  public String getEnvValue() {
    return _sEnvValue;
  }
}
