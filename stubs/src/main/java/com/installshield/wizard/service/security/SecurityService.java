package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the InstallShield wizard API: security questions about the user running the
 * installer.
 */
public class SecurityService {

  /**
   * Whether the user may administer the system: root (user id 0) on Unix, a member of the
   * Administrators group on Windows.
   */
  public boolean isCurrentUserAdmin() throws ServiceException {
    boolean windows = System.getProperty("os.name", "").startsWith("Windows");
    String[] command = windows ? new String[] { "net", "session" } : new String[] { "id", "-u" };
    try {
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String first = in.readLine();
      while (in.readLine() != null) {
        // read the rest so the process can end
      }
      int exit = process.waitFor();
      // "net session" only succeeds for an administrator
      return windows ? exit == 0 : first != null && first.trim().equals("0");
    } catch (Exception e) {
      throw new ServiceException("cannot tell whether the user is an administrator", e);
    }
  }
}
