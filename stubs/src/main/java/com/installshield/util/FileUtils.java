package com.installshield.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the InstallShield util API: file helpers.
 */
public class FileUtils {

  private FileUtils() {
  }

  /** The text of a file in the given encoding; UncheckedIOException when it cannot be read. */
  public static String readTextFromFile(String fileName, String encoding) {
    try {
      return new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName(encoding));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
