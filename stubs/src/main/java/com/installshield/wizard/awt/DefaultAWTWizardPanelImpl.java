package com.installshield.wizard.awt;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

import java.awt.Container;
import java.awt.Panel;

/**
 * Stand-in for the InstallShield wizard API: the AWT page of a wizard panel.  The wizard hands it
 * the panel's events; initialize takes the panel and the wizard from the first one.
 */
public class DefaultAWTWizardPanelImpl extends Panel {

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

  public void exited(WizardBeanEvent event) {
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

  /** The container the page puts its components in: the page itself. */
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

  public void logEvent(Object source, String type, Object message) {
    if (panel != null) {
      panel.logEvent(source, type, message);
    }
  }
}
