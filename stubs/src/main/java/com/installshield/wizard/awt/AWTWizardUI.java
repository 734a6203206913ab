package com.installshield.wizard.awt;

import com.installshield.wizard.WizardUI;

import java.awt.Frame;

/**
 * Stand-in for the InstallShield wizard API: the AWT user interface of a wizard, a frame that
 * shows the page of the current panel.
 */
public class AWTWizardUI implements WizardUI {

  private final Frame frame;

  public AWTWizardUI(Frame frame) {
    this.frame = frame;
  }

  public Frame getFrame() {
    return frame;
  }
}
