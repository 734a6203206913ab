package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

/**
 * Stand-in for the InstallShield wizard API: the console page of a wizard panel.  The wizard
 * hands it the panel's events; initialize takes the panel and the wizard from the first one, and
 * consoleInteraction is where the page talks with the user.
 */
public class DefaultConsoleWizardPanelImpl {

  private WizardPanel panel;
  private Wizard wizard;

  public void initialize(WizardBeanEvent event) {
    if (event.getSource() instanceof WizardPanel) {
      panel = (WizardPanel) event.getSource();
    }
    wizard = event.getWizard();
  }

  /** Shows the page on the console: the panel's description; called by consoleInteraction(event). */
  public void consoleInteraction(TTYDisplay display) {
    if (panel != null && panel.getDescription() != null) {
      display.printLine(panel.getDescription());
      display.printLine();
    }
  }

  public void consoleInteraction(WizardBeanEvent event) {
    consoleInteraction(new TTYDisplay());
  }

  public boolean queryExit(WizardBeanEvent event) {
    return true;
  }

  public void build(WizardBuilderSupport support) {
    try {
      support.putClass(getClass().getName());
    } catch (java.io.IOException e) {
      support.logEvent(this, "err", e);
    }
  }

  public WizardPanel getPanel() {
    return panel;
  }

  public Wizard getWizard() {
    return wizard != null ? wizard : panel == null ? null : panel.getWizard();
  }

  public String resolveString(String text) {
    return getWizard() == null ? text : getWizard().getServices().resolveString(text);
  }
}
