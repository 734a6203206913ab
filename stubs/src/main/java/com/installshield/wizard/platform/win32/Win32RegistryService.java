package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the InstallShield wizard API: the Windows registry, read and written through
 * reg.exe.  Roots: 1 HKEY_CLASSES_ROOT, 2 HKEY_CURRENT_USER, 3 HKEY_CURRENT_CONFIG,
 * 4 HKEY_LOCAL_MACHINE, 5 HKEY_USERS.  Outside Windows every call throws ServiceException.
 */
public class Win32RegistryService {

  public static final int HKEY_CLASSES_ROOT = 1;
  public static final int HKEY_CURRENT_USER = 2;
  public static final int HKEY_CURRENT_CONFIG = 3;
  public static final int HKEY_LOCAL_MACHINE = 4;
  public static final int HKEY_USERS = 5;

  private static final String[] ROOTS =
    { null, "HKCR", "HKCU", "HKCC", "HKLM", "HKU" };

  private static String path(int root, String key) throws ServiceException {
    if (root < 1 || root >= ROOTS.length) {
      throw new ServiceException("unknown registry root " + root);
    }
    return ROOTS[root] + "\\" + key.trim();
  }

  public boolean keyExists(int root, String key) throws ServiceException {
    return WindowsCommand.run("reg", "query", path(root, key)).exit == 0;
  }

  /** The names of the subkeys of a key. */
  public String[] getSubkeyNames(int root, String key) throws ServiceException {
    WindowsCommand.Result result = query(root, key, null);
    List<String> names = new ArrayList<String>();
    for (String line : result.lines) {
      if (line.startsWith("HKEY_") && line.length() > 0) {
        String name = line.substring(line.lastIndexOf('\\') + 1);
        if (!line.trim().equalsIgnoreCase(expand(path(root, key)))) {
          names.add(name);
        }
      }
    }
    return names.toArray(new String[names.size()]);
  }

  /** Whether the key has neither subkeys nor values. */
  public boolean isKeyEmpty(int root, String key) throws ServiceException {
    WindowsCommand.Result result = query(root, key, null);
    for (String line : result.lines) {
      String trimmed = line.trim();
      if (trimmed.length() > 0 && !trimmed.equalsIgnoreCase(expand(path(root, key)))) {
        return false;
      }
    }
    return true;
  }

  /** A string value; with expand, %VARIABLE% references are replaced. */
  public String getStringValue(int root, String key, String name, boolean expand) throws ServiceException {
    String value = value(root, key, name);
    if (expand) {
      for (java.util.Map.Entry<String, String> env : System.getenv().entrySet()) {
        value = value.replace("%" + env.getKey() + "%", env.getValue());
      }
    }
    return value;
  }

  public int get32BitValue(int root, String key, String name) throws ServiceException {
    String value = value(root, key, name);
    try {
      return value.startsWith("0x") ? (int) Long.parseLong(value.substring(2), 16) : Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new ServiceException("not a number: " + key + "\\" + name, e);
    }
  }

  public String[] getMultiStringValue(int root, String key, String name) throws ServiceException {
    String value = value(root, key, name);
    return value.isEmpty() ? new String[0] : value.split("\\\\0");
  }

  /** Writes a string value; with expand it is stored as an expandable string. */
  public void setStringValue(int root, String key, String name, boolean expand, String value) throws ServiceException {
    check(WindowsCommand.run("reg", "add", path(root, key), "/v", name, "/t", expand ? "REG_EXPAND_SZ" : "REG_SZ",
      "/d", value == null ? "" : value, "/f"), key);
  }

  public void createKey(int root, String parentKey, String subKey) throws ServiceException {
    check(WindowsCommand.run("reg", "add", path(root, parentKey + "\\" + subKey), "/f"), subKey);
  }

  /** Deletes a key; one with subkeys only when recursive. */
  public void deleteKey(int root, String parentKey, String subKey, boolean recursive) throws ServiceException {
    String key = parentKey + "\\" + subKey;
    if (!recursive && getSubkeyNames(root, key).length > 0) {
      throw new ServiceException("the key " + key + " has subkeys");
    }
    check(WindowsCommand.run("reg", "delete", path(root, key), "/f"), key);
  }

  private static WindowsCommand.Result query(int root, String key, String name) throws ServiceException {
    WindowsCommand.Result result = name == null
      ? WindowsCommand.run("reg", "query", path(root, key))
      : WindowsCommand.run("reg", "query", path(root, key), "/v", name);
    check(result, key);
    return result;
  }

  /** The data of a value, as reg.exe prints it: "    name    REG_TYPE    data". */
  private static String value(int root, String key, String name) throws ServiceException {
    for (String line : query(root, key, name).lines) {
      String trimmed = line.trim();
      if (trimmed.startsWith(name)) {
        String[] parts = trimmed.substring(name.length()).trim().split("\\s+", 2);
        if (parts.length > 0 && parts[0].startsWith("REG_")) {
          return parts.length > 1 ? parts[1] : "";
        }
      }
    }
    throw new ServiceException("no value " + key + "\\" + name);
  }

  private static void check(WindowsCommand.Result result, String key) throws ServiceException {
    if (result.exit != 0) {
      throw new ServiceException("registry operation on " + key + " failed: " + String.join(" ", result.lines));
    }
  }

  /** The full root name reg.exe prints for a short one. */
  private static String expand(String path) {
    return path.replaceFirst("^HKLM", "HKEY_LOCAL_MACHINE").replaceFirst("^HKCU", "HKEY_CURRENT_USER")
      .replaceFirst("^HKCR", "HKEY_CLASSES_ROOT").replaceFirst("^HKCC", "HKEY_CURRENT_CONFIG")
      .replaceFirst("^HKU", "HKEY_USERS");
  }
}
