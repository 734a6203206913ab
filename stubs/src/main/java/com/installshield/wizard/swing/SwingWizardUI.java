package com.installshield.wizard.swing;

public class SwingWizardUI {}
