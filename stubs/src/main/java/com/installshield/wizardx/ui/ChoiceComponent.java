package com.installshield.wizardx.ui;

public class ChoiceComponent {}
