package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the InstallShield util API: the text of a key in a resource bundle, for the
 * default locale, with its {0}, {1} ... arguments filled in.  A missing bundle or key gives the
 * key itself.
 */
public class LocalizedStringResolver {

  private LocalizedStringResolver() {
  }

  public static String resolve(String bundle, String key) {
    return resolve(bundle, key, new String[0]);
  }

  public static String resolve(String bundle, String key, String[] args) {
    String text;
    try {
      text = ResourceBundle.getBundle(bundle).getString(key);
    } catch (MissingResourceException e) {
      text = key;
    }
    return args == null || args.length == 0 ? text : MessageFormat.format(text, (Object[]) args);
  }
}
