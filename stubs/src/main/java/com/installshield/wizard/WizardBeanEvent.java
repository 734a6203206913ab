package com.installshield.wizard;

import java.util.EventObject;

/**
 * Stand-in for the InstallShield wizard API: the event the wizard hands to a bean (or to the user
 * interface of a panel) at each step; its source is the bean.
 */
public class WizardBeanEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private final Wizard wizard;

  public WizardBeanEvent(Object source, Wizard wizard) {
    super(source);
    this.wizard = wizard;
  }

  public Wizard getWizard() {
    return wizard;
  }

  /** The user interface the wizard runs with: AWT, Swing, console, or null when silent. */
  public WizardUI getUserInterface() {
    return wizard == null ? null : wizard.getUI();
  }
}
