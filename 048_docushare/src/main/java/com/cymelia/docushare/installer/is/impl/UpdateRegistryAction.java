/*
 * Renames the Windows uninstall registry entries of this installation so that their display names
 * carry a new prefix, and gives the matching NT service the same new display name. build bundles
 * the log service and InstallConfig, plus the registry and service wrappers when the build runs on
 * Windows. execute reads a semicolon-separated spec from PatchEngineImpl and passes it to
 * updateServiceName. The spec holds a prefix, an optional regex and an optional expected match
 * result. updateServiceName walks the uninstall subkeys, keeps the entries whose uninstall command
 * points into the install home directory, filters them by the regex, and recreates each entry that
 * lacks the prefix.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.platform.win32.Win32Service;
import com.installshield.wizard.platform.win32.win32service.NTServiceConfig;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;

import java.io.IOException;
import java.util.regex.Pattern;

public class UpdateRegistryAction extends DSAsynchronousWizardAction {
  /**
   * Set by execute from the os.name property; updateServiceName computes its own local flag and
   * does not read this field.
   */
  private boolean _isWindows = false;

  @Override
  public void build(WizardBuilderSupport builder) {
    super.build(builder);

    try {
      builder.putRequiredService("logService");
      builder.logEvent(this, "msg1", "added LogService for all platforms for UpdateRegistryAction");
      builder.putClass(InstallConfig.class.getName());
      builder.logEvent(this, "msg1", "bundled InstallConfig for UpdateRegistryAction");

      String sPlatform = System.getProperty("os.name");
      // This check runs while the installer is built, so the Windows services are bundled only
      // when the building machine reports Windows.
      if (sPlatform.startsWith("Windows")) {
        builder.putRequiredService("win32RegistryService");
        builder.logEvent(this, "msg1", "bundled Win32RegistryService for UpdateRegistryAction");

        builder.putRequiredService("win32Service");
        builder.logEvent(this, "msg1", "bundled Win32Service for UnconfigureAction");
      }
    } catch (IOException ioe) {
      // A bundling failure is only logged and does not stop the build.
      builder.logEvent(this, "err", ioe);
    }
  }

  public void execute(WizardBeanEvent ev) {
    _isWindows = System.getProperty("os.name").startsWith("Windows");
    if (_bDebug) {
      logMessage("UpdateRegistryAction.execute: enter _isWindows=" + _isWindows);
    }
    String prefixes = PatchEngineImpl.getPatchWin32RegistryPrefix();
    // A null or empty spec means nothing is renamed.
    if (prefixes != null && prefixes.length() > 0) {
      String[] prefixesDetail = null;
      try {
        // For example, "NewPrefix;Server;false" gives prefix "NewPrefix", regex "Server" and
        // expected result "false". A spec of just ";" splits into an empty array because trailing
        // empty strings are dropped, which is why the length is checked below.
        prefixesDetail = prefixes.split(";");

      } catch (Exception e) {
        // leave prefixesDetail unset; nothing to update
      }
      if (prefixesDetail != null && prefixesDetail.length >= 1) {
        // Only the prefix is trimmed, so "NewPrefix; Server" searches for " Server" with its
        // leading space.
        String newPrefixName = prefixesDetail[0].trim();
        String regxStr = "";
        String pstrResult = "true";
        if (prefixesDetail.length >= 2) {
          regxStr = prefixesDetail[1];
        }
        if (prefixesDetail.length >= 3) {
          pstrResult = prefixesDetail[2];
        }
        updateServiceName(newPrefixName, regxStr, pstrResult);
      }
    }
  }

  /**
   * To update DocuShare service name or registry display name
   */
  public void updateServiceName(final String newRegistryPrefix, final String regxStr, final String pstrResult) {
    Pattern pattern = null;
    boolean isWindows = System.getProperty("os.name").startsWith("Windows");
    if (_bDebug) {
      logMessage("UpdateRegistryAction.updateServiceName: entered _isWindows=" + isWindows + " newRegistryPrefix="
          + newRegistryPrefix + " regxStr=" + regxStr + " patternResult=" + pstrResult);
    }
    if (!isWindows) {
      return;
    }
    // Any value other than "true", compared case-insensitively, means the regex must not match for
    // an entry to be processed.
    boolean expectedResult = pstrResult.toLowerCase().equals("true");
    if (regxStr != null && regxStr.length() > 0) {
      try {
        // If the regex fails to compile, the error is printed to standard output and pattern stays
        // null, so no regex filtering is applied.
        pattern = Pattern.compile(regxStr);
      } catch (Exception e) {
        System.out.println("UpdateRegistryAction.updateServiceName: pattern compile met Exception=" + e.getMessage()
            + " sExtraRegex=" + regxStr + " expectedResult=" + expectedResult);
        pattern = null;
      }
    }
    String homeDir = InstallConfig.getConfig().getHomeDir();

    try {

      // first check the win32 registry to see if DocuShare is installed
      Win32RegistryService w32Reg = (Win32RegistryService) getService("win32RegistryService");

      String prod_dir = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";

      // get the subkeys as an array of Strings
      String[] Subkeys = w32Reg.getSubkeyNames(4, prod_dir);

      String UninstallStr = "UninstallString";
      String DisplayName = "DisplayName";

      for (int i = 0; i < Subkeys.length; i++) {
        if (_bDebug) {
          logMessage("DSInstallSummary.updateServiceName: subKey[" + i + "]=" + Subkeys[i]);
        }
        // see if subkey name contains DocuShare
        if (Subkeys[i].indexOf("DocuShare") >= 0) {

          String key = Subkeys[i];
          // get the registry value for the key returned by getSubkeyNames

          String regUninstallStr = w32Reg.getStringValue(4, prod_dir + "\\" + key, UninstallStr, false);

          // check that this DocuShare was installed in this directory
          if (regUninstallStr.toLowerCase().indexOf(homeDir.toLowerCase()) >= 0) {
            String sProductName = w32Reg.getStringValue(4, prod_dir + "\\" + key, DisplayName, false);

            // "DocuShare - 193"
            String sServiceName = sProductName.substring(sProductName.indexOf("- ") + 2);
            if (_bDebug) {
              logMessage("DSInstallSummary.updateServiceName: find DS Win32 Registry key  >" + key
                  + "< and new Registry Prefix is:[" + newRegistryPrefix + "]");
            }
            // find() succeeds on any substring match. For example, with regex "Server" and
            // expected result false, an entry named "Product - Server" is skipped.
            if (pattern != null && pattern.matcher(sProductName).find() != expectedResult) {
              if (_bDebug) {
                logMessage("DSInstallSummary.updateServiceName: productName >" + sProductName
                    + "< not satisify the regx condition. Skip it");
              }
              continue;
            }
            // Entries whose display name already contains the prefix anywhere are left unchanged,
            // so running this again does not rename them twice.
            if (sProductName.indexOf(newRegistryPrefix) < 0) {
              // remove old key
              if (_bDebug) {
                logMessage("DSInstallSummary.updateServiceName: uninstall key  >" + key + "<");
              }
              // The old key is deleted before the new one is created. The new key is named after
              // the new display name, and only DisplayName and UninstallString are written into
              // it, so other values of the old key are not carried over.
              w32Reg.deleteKey(4, prod_dir, key, false);
              // create new key with new registry prefix
              sProductName = newRegistryPrefix + " - " + sServiceName;
              w32Reg.createKey(4, prod_dir, sProductName);
              w32Reg.setStringValue(4, prod_dir + "\\"
                  + sProductName, DisplayName, false, sProductName);
              w32Reg.setStringValue(4, prod_dir + "\\"
                  + sProductName, UninstallStr, false, regUninstallStr);
              if (_bDebug) {
                logMessage("DSInstallSummary.updateServiceName: install updated key  >" + sProductName + "<");
              }

              // update the nt service display name as well
              if (_bDebug) {
                logMessage("DSInstallSummary.updateServiceName: lets go to update the display name of NT service >"
                    + sServiceName + "< if it exists");

              }

              // Modify the DisplayName of the NTService if it exists
              NTServiceConfig newConfig = null;
              if (_bDebug) {
                logMessage("DSInstallSummary.updateServiceName: lets get the Win32Service service");
              }
              Win32Service service = (Win32Service) getService("win32Service");
              if (_bDebug) {
                logMessage("DSInstallSummary.updateServiceName: got the Win32Service service");
              }
              // The service is found by the name cut from the old display name. Only its display
              // name changes; the service name stays the same.
              if (service.serviceExists(sServiceName)) {
                if (_bDebug) {
                  logMessage("DSInstallSummary.updateServiceName: service >" + sServiceName + "< exists");
                }
                newConfig = service.queryNTServiceConfig(sServiceName);
                newConfig.setDisplayName(sProductName);
                // change installs the NTService config
                service.changeNTServiceConfig(sServiceName, newConfig);
                if (_bDebug) {
                  logMessage("DSInstallSummary.updateServiceName: service >" + sServiceName
                      + "< existed but the display name is changed to " + sProductName);
                }

              } else {
                if (_bDebug) {
                  logMessage("DSInstallSummary.updateServiceName: service >" + sServiceName + "< does not exist");
                }
              }
            }
          }
        }
      } // end for Subkeys

    } catch (Exception e) {

      // Any exception, including one from a single subkey, ends the loop for all remaining subkeys
      // and is logged only in debug mode.
      if (_bDebug) {
        logMessage("DSInstallSummary.updateServiceName: caught an exception trying to get the host id - "
            + e.getMessage());
      }
    } // end catch

  }
}
