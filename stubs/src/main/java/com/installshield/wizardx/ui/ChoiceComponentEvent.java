package com.installshield.wizardx.ui;

public class ChoiceComponentEvent {}
