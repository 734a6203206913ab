package com.installshield.wizard.console;

public class DefaultConsoleWizardPanelImpl {}
