package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: a step that does work without a page of its own,
 * reporting its progress in its state.
 */
public class WizardAction extends WizardBean {

  private final WizardBeanState state = new WizardBeanState();

  public WizardBeanState getState() {
    return state;
  }
}
