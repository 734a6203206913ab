package com.installshield.util;

/**
 * Stand-in for the InstallShield util API: string helpers.
 */
public class StringUtils {

  private StringUtils() {
  }

  /** Whether the text is null, empty or only white space. */
  public static boolean isWhitespace(String text) {
    return text == null || text.trim().isEmpty();
  }
}
