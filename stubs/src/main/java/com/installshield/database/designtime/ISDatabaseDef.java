package com.installshield.database.designtime;

import java.io.File;

/**
 * Stand-in for the InstallShield database API: the definitions of the installer; its setup files
 * are the files of the resource directory, stored under their own names.
 */
public class ISDatabaseDef {

  private final File resourceDirectory;

  public ISDatabaseDef(File resourceDirectory) {
    this.resourceDirectory = resourceDirectory;
  }

  /** The setup file of that id, or null when the installer has none. */
  public ISSetupFileDef getSetupFile(String id) {
    return resourceDirectory != null && new File(resourceDirectory, id).isFile() ? new ISSetupFileDef(id, id) : null;
  }
}
