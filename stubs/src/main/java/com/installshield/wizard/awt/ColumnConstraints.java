package com.installshield.wizard.awt;

/**
 * Stand-in for the InstallShield wizard API: how ColumnLayout places a component in its row:
 * stretched across the width, stretched both ways (taking the spare height), or at its preferred
 * size aligned left, centred or right.
 */
public class ColumnConstraints {

  static final int LEFT = 0;
  static final int CENTER = 1;
  static final int RIGHT = 2;
  static final int HORIZONTAL_FILL = 3;
  static final int BOTH_FILL = 4;

  final int placement;

  private ColumnConstraints(int placement) {
    this.placement = placement;
  }

  public static ColumnConstraints createLeftAlign() {
    return new ColumnConstraints(LEFT);
  }

  public static ColumnConstraints createCenterAlign() {
    return new ColumnConstraints(CENTER);
  }

  public static ColumnConstraints createRightAlign() {
    return new ColumnConstraints(RIGHT);
  }

  public static ColumnConstraints createHorizontalFill() {
    return new ColumnConstraints(HORIZONTAL_FILL);
  }

  public static ColumnConstraints createBothFill() {
    return new ColumnConstraints(BOTH_FILL);
  }
}
