package com.cymelia.elf.kolvir;

/**
 * The interface that defines any service that relies on, or
 * manages, a relational database. Only one service should implement
 * this interface.
 */
public interface KVServiceDatabase {
  /**
   * find the location of the database configuration file.
   */
  public String getDatabaseConfigFileName() throws KVException;
} // KVServiceDatabase
