package com.installshield.database.designtime;

import java.io.File;

/**
 * Stand-in for the InstallShield database API: the database of an installer.
 */
public class ISDatabase {

  private final ISDatabaseDef definition;

  public ISDatabase(File resourceDirectory) {
    definition = new ISDatabaseDef(resourceDirectory);
  }

  public ISDatabaseDef getDatabaseDef() {
    return definition;
  }
}
