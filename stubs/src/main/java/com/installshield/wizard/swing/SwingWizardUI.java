package com.installshield.wizard.swing;

import com.installshield.wizard.WizardUI;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Stand-in for the InstallShield wizard API: the Swing user interface of a wizard.  The wizard
 * pages have colours of their own; restoreDefaultColors puts the look and feel's colours back
 * for standard dialogs, setWizardColors sets the wizard's again.
 */
public class SwingWizardUI implements WizardUI {

  private static final String[] KEYS = { "Panel.background", "Label.foreground", "Button.background" };

  private final Color[] wizardColors;
  private final Color[] defaultColors = new Color[KEYS.length];

  /** @param wizardColors the colours of the wizard for panels, labels and buttons */
  public SwingWizardUI(Color[] wizardColors) {
    this.wizardColors = wizardColors;
    for (int i = 0; i < KEYS.length; i++) {
      defaultColors[i] = UIManager.getColor(KEYS[i]);
    }
  }

  public void restoreDefaultColors() {
    apply(defaultColors);
  }

  public void setWizardColors() {
    apply(wizardColors);
  }

  private static void apply(Color[] colors) {
    for (int i = 0; i < KEYS.length && colors != null && i < colors.length; i++) {
      if (colors[i] != null) {
        UIManager.put(KEYS[i], colors[i]);
      }
    }
  }
}
