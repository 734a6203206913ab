package com.installshield.product.wizardbeans;

import com.installshield.wizard.WizardPanel;

/**
 * Stand-in for the InstallShield product API: the panel where the user picks a setup type.
 */
public class SetupTypePanel extends WizardPanel {

  private String selectedSetupTypeId;

  public String getSelectedSetupTypeId() {
    return selectedSetupTypeId;
  }

  public void setSelectedSetupTypeId(String selectedSetupTypeId) {
    this.selectedSetupTypeId = selectedSetupTypeId;
  }
}
