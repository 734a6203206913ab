package com.installshield.wizardx.ui;

import java.util.EventObject;

/**
 * Stand-in for the InstallShield wizardx API: the selection of a ChoiceComponent changed; its
 * source is the component.
 */
public class ChoiceComponentEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  public ChoiceComponentEvent(ChoiceComponent source) {
    super(source);
  }
}
