package com.installshield.wizardx.ui;

import java.util.EventListener;

/**
 * Stand-in for the InstallShield wizardx API: told when the selection of a ChoiceComponent
 * changes.
 */
public interface ChoiceComponentListener extends EventListener {

  void choiceComponentStateChanged(ChoiceComponentEvent event);
}
