package com.installshield.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the InstallShield util API: file helpers.
 */
public class FileUtils {

  private FileUtils() {
  }

  /** The text of a file in the given encoding. */
  public static String readTextFromFile(String fileName, String encoding) throws IOException {
    return new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName(encoding));
  }
}
