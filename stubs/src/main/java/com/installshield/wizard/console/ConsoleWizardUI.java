package com.installshield.wizard.console;

import com.installshield.wizard.WizardUI;

/**
 * Stand-in for the InstallShield wizard API: the console user interface of a wizard.
 */
public class ConsoleWizardUI implements WizardUI {
}
