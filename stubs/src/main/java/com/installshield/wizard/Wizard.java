package com.installshield.wizard;

import com.installshield.wizard.service.WizardServices;

import java.io.File;

/**
 * Stand-in for the InstallShield wizard API: the running wizard, with its services, its user
 * interface (null when silent), its beans and the bean it is at.
 */
public class Wizard {

  private final WizardServices services;
  private final WizardTree tree = new WizardTree();
  private WizardUI ui;
  private WizardBean currentBean;

  public Wizard(WizardServices services, WizardUI ui) {
    this.services = services;
    this.ui = ui;
  }

  public WizardServices getServices() {
    return services;
  }

  public WizardUI getUI() {
    return ui;
  }

  public WizardTree getWizardTree() {
    return tree;
  }

  public WizardBean getCurrentBean() {
    return currentBean;
  }

  public void setCurrentBean(WizardBean currentBean) {
    this.currentBean = currentBean;
  }

  /** Ends the wizard, and the program, with the exit code. */
  public void exit(int exitCode) {
    exit(exitCode, null);
  }

  /** Ends the wizard, and the program, with the exit code, telling the user why first. */
  public void exit(int exitCode, String message) {
    if (message != null) {
      System.err.println(message);
    }
    System.exit(exitCode);
  }

  /**
   * The file a setup file resource is kept in at run time: the storage key below the resource
   * directory of the services.
   */
  public String getRuntimeFileResourceLocation(String storageKey, boolean extract, WizardServices services) {
    return new File(services.getResourceDirectory(), storageKey).getAbsolutePath();
  }
}
