package com.installshield.wizardx.ui;

public class FileInputComponent {}
