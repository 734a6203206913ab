package com.installshield.wizard.awt;

public class ColumnLayout {}
