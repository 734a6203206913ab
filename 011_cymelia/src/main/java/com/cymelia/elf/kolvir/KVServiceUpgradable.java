package com.cymelia.elf.kolvir;

import org.jdom.Document;

/**
 * Defines how a service might need upgrading.
 * Not everyone does.
 */
public interface KVServiceUpgradable {
  /** should we upgrade the configuration? **/
  public boolean needsUpgrade(Document config) throws KVException;

  /** update the configuration **/
  public void upgrade(Document config) throws KVException;
} // KVServiceUpgradable
