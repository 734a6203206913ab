package com.installshield.wizard.awt;

public class AWTText {}
