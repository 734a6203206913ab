package com.installshield.wizard.awt;

import java.awt.TextArea;

/**
 * Stand-in for the InstallShield wizard API: a label whose text wraps over several lines.
 */
public class FlowLabel extends TextArea {

  private static final long serialVersionUID = 1L;

  public FlowLabel() {
    super("", 3, 60, TextArea.SCROLLBARS_NONE);
    setEditable(false);
  }
}
