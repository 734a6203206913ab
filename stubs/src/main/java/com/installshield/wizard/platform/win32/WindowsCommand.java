package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the InstallShield wizard API: runs the Windows tools (reg.exe, sc.exe)
 * the Win32 services hand on to.
 */
final class WindowsCommand {

  /** The output lines and exit code of a command. */
  static final class Result {
    final int exit;
    final List<String> lines;

    Result(int exit, List<String> lines) {
      this.exit = exit;
      this.lines = lines;
    }
  }

  private WindowsCommand() {
  }

  static Result run(String... command) throws ServiceException {
    if (!System.getProperty("os.name", "").startsWith("Windows")) {
      throw new ServiceException("this service is only available on Windows");
    }
    try {
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      List<String> lines = new ArrayList<String>();
      String line;
      while ((line = in.readLine()) != null) {
        lines.add(line);
      }
      return new Result(process.waitFor(), lines);
    } catch (Exception e) {
      throw new ServiceException("cannot run " + command[0], e);
    }
  }
}
