/*
 * Wraps an int code choosing keyword extraction, readable through intValue.
 */
package xerox.copyFinder.engine.objects;

/**
 * Mechanism to use to extract keywords
 *
 */

public class ExtractionMechanism {

  public static final int STANDARD = 0;
  public static final int LINGUISTIC = 1;
  private int type;

  /**
   * Any int is stored; no range check against the two constants.
   */
  public ExtractionMechanism(int type) {
    this.type = type;
  }

  public int intValue() {
    return type;
  }

}
