package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: the user interface a wizard runs with.
 */
public interface WizardUI {
}
