package com.installshield.wizard.platform.win32.win32service;

/**
 * Stand-in for the InstallShield wizard API: the configuration of a Windows service.
 */
public class NTServiceConfig {

  private String displayName;

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
}
