package com.installshield.wizard.platform.win32;

import com.installshield.wizard.platform.win32.win32service.NTServiceConfig;
import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the InstallShield wizard API: the Windows services of the system, queried and
 * changed through sc.exe.  Outside Windows every call throws ServiceException.
 */
public class Win32Service {

  public boolean serviceExists(String serviceName) throws ServiceException {
    return WindowsCommand.run("sc", "query", serviceName).exit == 0;
  }

  /** The configuration of a service, as "sc qc" shows it. */
  public NTServiceConfig queryNTServiceConfig(String serviceName) throws ServiceException {
    WindowsCommand.Result result = WindowsCommand.run("sc", "qc", serviceName);
    if (result.exit != 0) {
      throw new ServiceException("no service " + serviceName);
    }
    NTServiceConfig config = new NTServiceConfig();
    for (String line : result.lines) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.trim().startsWith("DISPLAY_NAME")) {
        config.setDisplayName(line.substring(colon + 1).trim());
      }
    }
    return config;
  }

  /** Changes the configuration of a service: its display name. */
  public void changeNTServiceConfig(String serviceName, NTServiceConfig config) throws ServiceException {
    WindowsCommand.Result result = WindowsCommand.run("sc", "config", serviceName, "DisplayName=", config.getDisplayName());
    if (result.exit != 0) {
      throw new ServiceException("cannot change the service " + serviceName + ": " + String.join(" ", result.lines));
    }
  }
}
