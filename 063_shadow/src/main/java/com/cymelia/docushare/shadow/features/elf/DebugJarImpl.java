/*
 * Reports a debug flag read once at class load with Boolean.getBoolean, which is true only when
 * the system property equals "true" ignoring case.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.DebugJar;

public class DebugJarImpl implements DebugJar {
  private static final boolean debugJar = Boolean.getBoolean("com.cymelia.docushare.shadow.debugjar");

  @Inject
  DebugJarImpl() {
    // package protected for injector
  }

  @Override
  public boolean isDebugJar() {
    return debugJar;
  }
}
