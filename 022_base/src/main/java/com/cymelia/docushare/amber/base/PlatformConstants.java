package com.cymelia.docushare.amber.base;

/**
 * Defines platform-wide constants, such as the install home key and directory names.
 */
public abstract class PlatformConstants {
  /**
   * Each value goes through value() so it is not inlined at compile time; dependent classes read
   * it at runtime.
   */
  public static final String FALCON_HOME_KEY = value("com.cymelia.docushare.install");
  public static final String CONFIG_DIR = value("config");
  public static final String LOG_DIR = value("logs");
  
  /**
   * Routes the values through a method so they are not compile-time constants and are not inlined into
   * dependent classes.
   */
  private static String value(String x) {
    return x;
  }
}
