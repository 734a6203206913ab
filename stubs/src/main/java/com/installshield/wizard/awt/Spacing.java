package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Stand-in for the InstallShield wizard API: empty space between the components of a panel.
 */
public class Spacing extends Component {

  private static final long serialVersionUID = 1L;

  private final Dimension size;

  private Spacing(int width, int height) {
    size = new Dimension(width, height);
  }

  /** An empty component of that height. */
  public static Spacing createVerticalSpacing(int height) {
    return new Spacing(0, height);
  }

  public Dimension getPreferredSize() {
    return size;
  }

  public Dimension getMinimumSize() {
    return size;
  }
}
