package com.installshield.wizard.awt;

public class DefaultAWTWizardPanelImpl {}
