package com.installshield.wizard.service;

import com.installshield.database.designtime.ISDatabase;
import com.installshield.util.LocalizedStringResolver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Stand-in for the InstallShield wizard API: the services a wizard offers its beans by name
 * (fileService, logService, productService, securityService, win32RegistryService,
 * win32Service), its values, its setup files, messages to the user, and the resolution of the
 * references in texts: $L(bundle, key[, arg...]) gives the text of a resource bundle, $P(name)
 * a property of the product (see ProductService).
 */
public class WizardServices {

  private final Map<String, Object> services = new HashMap<String, Object>();
  private final Map<String, Object> values = new HashMap<String, Object>();
  private final File resourceDirectory;
  private final boolean interactive;

  /**
   * @param resourceDirectory the folder holding the setup files of the installer
   * @param interactive whether messages to the user are shown in a dialog rather than printed
   */
  public WizardServices(File resourceDirectory, boolean interactive) {
    this.resourceDirectory = resourceDirectory;
    this.interactive = interactive;
  }

  public void putService(String name, Object service) {
    services.put(name, service);
  }

  public Object getService(String name) throws ServiceException {
    Object service = services.get(name);
    if (service == null) {
      throw new ServiceException("no service " + name);
    }
    return service;
  }

  public Object getValue(String name) {
    return values.get(name);
  }

  public void setValue(String name, Object value) {
    values.put(name, value);
  }

  public File getResourceDirectory() {
    return resourceDirectory;
  }

  /** The setup files of the installer; ServiceException when it has no resource directory. */
  public ISDatabase getISDatabase() throws ServiceException {
    if (resourceDirectory == null || !resourceDirectory.isDirectory()) {
      throw new ServiceException("the installer has no resource directory");
    }
    return new ISDatabase(resourceDirectory);
  }

  /**
   * Tells the user something: type 1 information, 2 warning, 3 question, 4 error.
   */
  public void displayUserMessage(String title, String message, int type) {
    if (interactive && !java.awt.GraphicsEnvironment.isHeadless()) {
      int messageType = type == 4 ? JOptionPane.ERROR_MESSAGE
        : type == 2 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
      JOptionPane.showMessageDialog(null, message, title, messageType);
    } else {
      System.out.println(title + ": " + message);
    }
  }

  /** Replaces every $L(...) and $P(...) reference in the text. */
  public String resolveString(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder result = new StringBuilder();
    int pos = 0;
    while (pos < text.length()) {
      int start = nextReference(text, pos);
      if (start < 0) {
        result.append(text.substring(pos));
        break;
      }
      result.append(text, pos, start);
      int end = closing(text, start + 2);
      if (end < 0) {
        result.append(text.substring(start));
        break;
      }
      String inner = resolveString(text.substring(start + 3, end));
      result.append(text.charAt(start + 1) == 'L' ? localized(inner) : property(inner));
      pos = end + 1;
    }
    return result.toString();
  }

  private static int nextReference(String text, int from) {
    int l = text.indexOf("$L(", from);
    int p = text.indexOf("$P(", from);
    return l < 0 ? p : (p < 0 ? l : Math.min(l, p));
  }

  /** The index of the parenthesis closing the one at open. */
  private static int closing(String text, int open) {
    int depth = 0;
    for (int i = open; i < text.length(); i++) {
      if (text.charAt(i) == '(') {
        depth++;
      } else if (text.charAt(i) == ')' && --depth == 0) {
        return i;
      }
    }
    return -1;
  }

  private static String localized(String reference) {
    String[] parts = reference.split(",");
    String[] args = new String[Math.max(0, parts.length - 2)];
    for (int i = 0; i < args.length; i++) {
      args[i] = parts[i + 2].trim();
    }
    return LocalizedStringResolver.resolve(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "", args);
  }

  private String property(String name) {
    Object product = services.get("productService");
    if (product instanceof com.installshield.product.service.product.ProductService) {
      Object value = ((com.installshield.product.service.product.ProductService) product)
        .getProductBeanProperty(null, null, name.trim());
      if (value != null) {
        return value.toString();
      }
    }
    Object value = values.get(name.trim());
    return value == null ? "" : value.toString();
  }
}
