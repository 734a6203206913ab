package com.installshield.database.designtime;

/**
 * Stand-in for the InstallShield database API: a file carried by the installer (a license text,
 * release notes ...), named by its id, and the key it is stored under.
 */
public class ISSetupFileDef {

  private final String id;
  private final String storageKey;

  public ISSetupFileDef(String id, String storageKey) {
    this.id = id;
    this.storageKey = storageKey;
  }

  public String getId() {
    return id;
  }

  public String getStorageKey() {
    return storageKey;
  }
}
