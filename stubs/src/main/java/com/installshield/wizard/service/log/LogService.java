package com.installshield.wizard.service.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the InstallShield wizard API: the install log.  Lines go to the log file once one
 * is set, else to standard output.
 */
public class LogService {

  private String logOutput = null;

  /** Sends the log to this file, appending. */
  public synchronized void setLogOutput(String fileName) throws ServiceException {
    File file = new File(fileName);
    if (file.getParentFile() != null) {
      file.getParentFile().mkdirs();
    }
    try {
      new FileWriter(file, true).close();
    } catch (IOException e) {
      throw new ServiceException("cannot write the log " + fileName, e);
    }
    logOutput = fileName;
  }

  public synchronized String getLogOutput() {
    return logOutput;
  }

  public synchronized void writeToOutput(String line) throws ServiceException {
    if (logOutput == null) {
      System.out.println(line);
      return;
    }
    try {
      Writer out = new FileWriter(logOutput, true);
      try {
        out.write(line);
        out.write(System.lineSeparator());
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new ServiceException("cannot write the log " + logOutput, e);
    }
  }

  /** Copies the log so far to another file, replacing it when it exists and overwrite is set. */
  public synchronized void copyLogOutput(String target, boolean overwrite) throws ServiceException {
    if (logOutput == null) {
      throw new ServiceException("the log is not written to a file");
    }
    try {
      if (overwrite) {
        Files.copy(new File(logOutput).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
      } else {
        Files.copy(new File(logOutput).toPath(), new File(target).toPath());
      }
    } catch (IOException e) {
      throw new ServiceException("cannot copy the log to " + target, e);
    }
  }
}
