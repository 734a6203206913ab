/*
 * Reports whether observers should be checked, from a JVM system property read once when the class
 * loads.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.CheckObservers;

public class CheckObserversImpl implements CheckObservers {
  private static final String checkObserversProperty = System.getProperty("com.cymelia.docushare.shadow.checkObservers");
  /**
   * An unset property means true; any set value other than "true" (ignoring case) gives false.
   */
  private static final boolean checkObservers = (checkObserversProperty == null ? true : Boolean.valueOf(checkObserversProperty).booleanValue());

  @Inject
  CheckObserversImpl() {
    // package protected for injector
  }

  @Override
  public boolean checkObservers() {
    return checkObservers;
  }
}
