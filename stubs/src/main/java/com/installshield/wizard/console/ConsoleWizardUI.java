package com.installshield.wizard.console;

public class ConsoleWizardUI {}
