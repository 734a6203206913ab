package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: an action that runs while the wizard shows its
 * progress.
 */
public class AsynchronousWizardAction extends WizardAction {
}
