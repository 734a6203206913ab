package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: the event of a wizard that ends, with its exit value.
 */
public class WizardBeanExitEvent extends WizardBeanEvent {

  private static final long serialVersionUID = 1L;

  private final int exitValue;

  public WizardBeanExitEvent(Object source, Wizard wizard, int exitValue) {
    super(source, wizard);
    this.exitValue = exitValue;
  }

  public int getExitValue() {
    return exitValue;
  }
}
