package com.installshield.wizard;

import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the InstallShield wizard API: what a bean's build method uses to name the classes,
 * packages, resource bundles and services the built installer must carry.  The stand-in checks
 * that each class and bundle can be loaded and keeps the names; events go to standard output.
 */
public class WizardBuilderSupport {

  private final Set<String> classes = new LinkedHashSet<String>();
  private final Set<String> packages = new LinkedHashSet<String>();
  private final Set<String> bundles = new LinkedHashSet<String>();
  private final Set<String> services = new LinkedHashSet<String>();
  private final PrintStream log = System.out;

  /** Adds a class to the installer; IOException when it cannot be found. */
  public void putClass(String className) throws IOException {
    try {
      Class.forName(className, false, getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IOException("class not found: " + className, e);
    }
    classes.add(className);
  }

  /** Adds a package, with its subpackages when recursive. */
  public void putPackage(String packageName, boolean recursive) throws IOException {
    packages.add(recursive ? packageName + ".*" : packageName);
  }

  /** Adds the resource bundle of that base name and its translations. */
  public void putResourceBundles(String baseName) throws IOException {
    try {
      java.util.ResourceBundle.getBundle(baseName);
    } catch (java.util.MissingResourceException e) {
      throw new IOException("resource bundle not found: " + baseName, e);
    }
    bundles.add(baseName);
  }

  /** Names a service the bean needs at run time, e.g. "fileService". */
  public void putRequiredService(String serviceName) {
    services.add(serviceName);
  }

  public void logEvent(Object source, String type, Object message) {
    String text = message instanceof Throwable ? String.valueOf(((Throwable) message).getMessage()) : String.valueOf(message);
    log.println("[" + type + "] " + (source == null ? "" : source.getClass().getName() + ": ") + text);
  }
}
