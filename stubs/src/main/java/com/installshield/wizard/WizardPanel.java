package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: a step that shows a page, with the navigation
 * buttons it offers.
 */
public class WizardPanel extends WizardBean {

  private int navigationOptions = 0;

  public void setNavigationOptions(int navigationOptions) {
    this.navigationOptions = navigationOptions;
  }

  public int getNavigationOptions() {
    return navigationOptions;
  }
}
