package com.installshield.wizard.swing;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

import java.awt.Container;

import javax.swing.JPanel;

/**
 * Stand-in for the InstallShield wizard API: the Swing page of a wizard panel.  The wizard hands
 * it the panel's events; initialize takes the panel and the wizard from the first one.
 */
public class DefaultSwingWizardPanelImpl extends JPanel {

  private static final long serialVersionUID = 1L;

  private WizardPanel panel;
  private Wizard wizard;

  public void initialize(WizardBeanEvent event) {
    if (event.getSource() instanceof WizardPanel) {
      panel = (WizardPanel) event.getSource();
    }
    wizard = event.getWizard();
  }

  public void entering(WizardBeanEvent event) {
  }

  public void exiting(WizardBeanEvent event) {
  }

  public boolean queryExit(WizardBeanEvent event) {
    return true;
  }

  /** Called when a property of the panel changed; the page shows it again. */
  public void propertyChanged(String propertyName) {
    validate();
    repaint();
  }

  public void build(WizardBuilderSupport support) {
    try {
      support.putClass(getClass().getName());
    } catch (java.io.IOException e) {
      support.logEvent(this, "err", e);
    }
  }

  public Container getContentPane() {
    return this;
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
