package com.installshield.wizardx.ui;

public interface ChoiceComponentListener {}
